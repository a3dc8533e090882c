package com.ralrerix.web.objects.rw;

import com.ralrerix.web.objects.WebExpression;

/**
 * A selector on several units at once, which keeps its selection as an expression.
 */
public interface RWMultiUnitSelector extends RWSelectorControl {

    public WebExpression getExpression();
}
