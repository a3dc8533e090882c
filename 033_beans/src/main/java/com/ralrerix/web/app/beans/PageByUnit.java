/*
 * Contract for one page-by unit: its key, alias, target and title, its neighbours in the unit
 * chain, which editing actions are available, its sort type and display forms, and the element
 * lists it offers for selection.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebTitle;

import java.util.Enumeration;

public interface PageByUnit {
	/**
	 * Named sort-type values, from 0 for SORT_EMPTY up to 3 for SORT_DESCENDING.
	 */
	public final static int SORT_EMPTY = 0;
	public final static int SORT_DEFAULT = 1;
	public final static int SORT_ASCENDING = 2;
	public final static int SORT_DESCENDING = 3;

	public String getAlias();
	
	public WebObjectInfo getTarget();
	
	public int getUnitType();

	public String getKey();

	public Object getUnit();

	public WebTitle getTitle();

	public boolean isFirst();

	public boolean isLast();

	/**
	 * In PageByBeanImpl's helpers, units are linked in build order, and the first unit is given a
	 * null previous.
	 */
	public PageByUnit getPrevious();

	public PageByUnit getNext();

	public boolean isSortAvailable();

	public boolean isPivotAvailable(int toPosition);
	
	public boolean isPivotAvailable();

	public boolean isRemoveAvailable();

	public boolean isDeleteAvailable();

	public boolean isRenameAvailable();

	public boolean isPropertiesEditorAvailable();

	public int getSortType();

	public String getRenameKey();

	/**
	 * Returns the element lists offered for this unit; PageByElementList exposes each list's
	 * elements, current element and alias.
	 */
	public Enumeration getElementLists();

	public WebComponent getTargetBean();
	
	public int getDisplayType();
	
	public WebAttributeForms getDisplayAttrForms();
}
