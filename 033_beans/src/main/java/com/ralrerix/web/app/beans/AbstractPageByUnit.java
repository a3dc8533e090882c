package com.ralrerix.web.app.beans;

import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebTitle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

/**
 * This class builds a linked list of these objects.
 * This class contains a list of lists of elements.
 *
 */
abstract class AbstractPageByUnit implements PageByUnit
{

	/** The object this PageBy unit represents */
	protected WebObjectInfo _target;

	/** A reference to the next item in the list */
	protected PageByUnit _next = null;

	/** A reference to the previous item in the list */
	protected PageByUnit _previous = null;

	/**
	 * A list of element lists associated with this Page By context.
	 */
	protected ArrayList _lists;

	/**
	 * Returns the object this PageBy element represents
	 */
	public WebObjectInfo getTarget()
	{
		return _target;
	}

	/**
	 * Returns null if this is the last element in the list
	 *
	 */
	public PageByUnit getNext()
	{
		return _next;
	}

	/**
	 * Sets the next object in the list.
	 *
	 * @param newNext
	 */
	protected void setNext(PageByUnit newNext)
	{
		_next = newNext;
	}

	/**
	 * Returns null if this is the first element in the list
	 *
	 */
	public PageByUnit getPrevious()
	{
		return _previous;
	}

	/**
	 * Sets the previous object in the list.
	 *
	 * @param newPrevious
	 */
	protected void setPrevious(PageByUnit newPrevious)
	{
		_previous = newPrevious;
	}

	/**
	 * Returns true if this object represents a PageUnit that can be pivoted against
	 */
	public boolean isPivotAvailable()
	{
		// Short-circuits on the first available pivot direction. The order matters only for which
		// checks run.
		return isPivotAvailable(3)
			|| isPivotAvailable(1)
			|| isPivotAvailable(2)
			|| isPivotAvailable(4);

	}

	/**
	 * Returns true if this PageUnit object represents the last PageUnit context
	 *
	 */
	public boolean isLast()
	{
		// A null _next marks the tail. setNext and setPrevious update only this node, so callers
		// must link both sides.
		if (_next == null)
			return true;
		else
			return false;
	}

	/**
	 * Returns true if this PageUnit object represents the first PageUnit context
	 *
	 */
	public boolean isFirst()
	{
		if (_previous == null)
			return true;
		else
			return false;
	}

	/*
	 * @see com.ralrerix.web.app.beans.PageByUnit#getElementLists()
	 */
	public Enumeration getElementLists()
	{
		// Requires _lists to be set, since Collections.enumeration throws NullPointerException on
		// null.
		return Collections.enumeration(_lists);
	}

	/**
	 * returns a title object describing the list.
	 */
	public WebTitle getTitle()
	{
		// Without an override, units have no title.
		return null;
	}

}
