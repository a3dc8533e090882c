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

/**
 * @return true when the expression of the filter has no qualification
 */
public abstract boolean isEmpty();
//Return the expression of this filter.

public abstract WebDisplayHelper getDisplayHelper();

/**
 * Replaces the expression of the filter by the one of its short XML form (an "exp" element).
 */
public abstract void populateFromShortXML(String xml) throws WebObjectsException;
}
