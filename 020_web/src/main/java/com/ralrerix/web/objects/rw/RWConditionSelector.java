package com.ralrerix.web.objects.rw;

import com.ralrerix.web.objects.WebExpression;
import com.ralrerix.web.objects.WebObjectInfo;

/**
 * A selector that filters its targets on a condition of its source (a slider or a qualification).
 */
public interface RWConditionSelector extends RWSelectorControl {

    public WebObjectInfo getSource();

    public WebExpression getExpression();

    public void setExpression(WebExpression expression);

    /** The data type of the source, a data type code. */
    public int getDataType();

    public String getMin();

    public String getMax();

    public int getCount();

    public int getMetricConditionalityType();
}
