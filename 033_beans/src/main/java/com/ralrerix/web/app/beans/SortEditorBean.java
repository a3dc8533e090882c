package com.ralrerix.web.app.beans;

import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSorts;

import java.util.ArrayList;

/**
 * The <code>SortEditorBean</code> interface represents the data structures
 * needed to present a list of units for sorting in the UI.
 * 
 */
public interface SortEditorBean extends ViewBeanParserBean, ReportFrameElement {
	
	/**
	 * Separator used when joining parts of a sort key into one string.
	 */
	static final String SORT_KEY_SEPERATOR = "!";
	/**
	 * Values distinguishing template units from group-by units in the sort-type arguments.
	 */
	static final int SORT_TEMPLATE_UNITS = 1;
	static final int SORT_GROUP_BY_UNITS = 2;	
	
	/**
	 * Tab indices for rows and columns, as used by the docking-point arguments.
	 */
	static final int ROW_TAB = 0;
	static final int COL_TAB = 1;	

	/**
	 * Gets the list of available report units for sorting for a tab.
	 * If there are multiple groups by units on a tab, *all* of those groupbyunits will be returned,
	 * along with the template units.	
	 * 
	 * @param dockingPoint the tab to get sort units for
	 * @return the list of available report units for sorting for a tab
	 */
	ArrayList getSortByUnits(int dockingPoint);
	
    /**
     * Returns the array of sort units for rows or columns depending
     * on the axis enum passed in. Optionally includes the
     * appended templateID or not as determined
     * the second argument.
     * @param dockingPoint integer enum for TOP or LEFT
     * @param ignoreTemplateID determines if templateID is appended to return array or not.
     * @return returns an array of SortDefinitions for the given axis
     */
    ArrayList getSortByUnitsByAxis(int dockingPoint, int ignoreTemplateID);
	
	/**
	 * Gets the list of available groupby for specified by unit. 
	 * @param groupByID the unit ID
	 * @return a list of available groupby for specified by unit
	 */
	ArrayList getGroupByForms (String groupByID);
	
	/**
	  * Gets the list of applied sorts for a tab.
	  * If there are multiple groupbyUnits on a tab, they will *all*
	  * be returned sorted, along with the the sorts for the template units.
	  * 
	  * @deprecated
	 * @param dockingPoint the tab to get applied sorts for
	 * @return the list of applied sorts for a tab
	 */
	ArrayList getAppliedSorts(int dockingPoint);	
	
    /**
     * Returns the array of applied 
     * sorts for the specified docking point and sort by type.
     * If there are multiple groupbyUnits on a tab, they will *all*
     * be returned sorted, along with the the sorts for the template units.
     * @param dockingPoint the tab to get applied sorts for
     * @param sortType determine whether applied sorts includes sorts from groupby and templated units or not
     * @return the array of applied sorts for the specified docking point and sort by type
     */
    ArrayList getAppliedSortsByAxis(int dockingPoint, int sortType);	
	
	/**
	 * Gets the maximum number of sorts allowable on a tab.  If this limit is hit,
	 * special messaging should be displayed. 
	 * 
	 * This limit determines the maximum number of sorts that can be applied to a row
	 * or column of a report.
	 * 
	 * @deprecated
	 * @return the maximum number of sorts allowable on a tab
	 */
	int getMaxSortAllowed();
	
	/**
	 * Sets the maximum number of sorts allowable on a tab.
	 * This limit determines the maximum number of sorts that can be applied to a row
	 * or column of a report.
	 * @see #getMaxSortAllowed()
	 * 
	 * @param max the max to set
	 */
	void setMaxSortAllowed(int max);

	
	/**
	 * Get the current tab (docking point) where sorting is being edited
	 * @return the current tab (docking point) where sorting is being edited
	 */
	int getCurrentTab ();
	
	/**
	 * Set the current tab (docking point) where sorting is being edited
	 * @param tabIndex the current tab (docking point) where sorting is being edited
	 */
	void setCurrentTab (int tabIndex);
	
    /**
     * Gets the WebSorts collection for tab.
     * @param dockingPoint the docking point to get
	 *                     the sorts for
     * @return collection of WebSorts that are active on the passed in docking point
     * @throws WebBeanException 
     * @throws WebObjectsException 
     */	
    WebSorts getSorts(int dockingPoint) throws WebObjectsException, WebBeanException;
    
    /*
     * Used to get the section name needed for the advance options screen, 
     * which works slightly differently between xtab and grid. 
     * @return the xml section name used for advance sorting.
     */
    String getDetailsSectionKey();
	

}
