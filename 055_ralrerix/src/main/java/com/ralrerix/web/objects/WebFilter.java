package com.ralrerix.web.objects;

import com.ralrerix.utils.serialization.Persistable;

/**
 * Filter object whose condition is held as a WebExpression.
 */
public interface WebFilter extends WebObjectInfo, Persistable
{
public abstract int getFilterType();
//Return Filter type.

public abstract WebExpression getExpression();
//Return the expression of this filter.

public abstract WebDisplayHelper getDisplayHelper();
}
