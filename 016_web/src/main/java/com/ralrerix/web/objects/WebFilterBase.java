package com.ralrerix.web.objects;

/**
 * A filter that carries a filter type next to its expression: the filters and custom groups kept
 * in one object, where type 2 is a rank filter and type 1 a plain one.
 */
public interface WebFilterBase {

    /**
     * Returns the filter type: 1 for a plain filter, 2 for a rank filter.
     */
    public int getFilterType();

    /**
     * Returns the expression of the filter.
     */
    public WebExpression getExpression();
}
