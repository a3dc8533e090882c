package com.ralrerix.web.objects.rw;

import com.ralrerix.web.objects.WebExpression;

/**
 * The runtime object of a condition selector.
 */
public interface RWConditionSelectorControlObject extends RWSelectorControlObject {

    public WebExpression getExpression();

    public int getDataType();

    public String getMin();

    public String getMax();

    public int getCount();
}
