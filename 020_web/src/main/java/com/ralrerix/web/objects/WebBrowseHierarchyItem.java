/*
 * Declares one item of a hierarchy browse. It ties an attribute to a dimension and holds parent
 * and child lists, a filter, selected elements keyed by string, and lock settings. It also offers
 * the display-unit operations: highlighting, selection, visitors and display XML.
 */
package com.ralrerix.web.objects;

import java.util.Map;

public interface WebBrowseHierarchyItem {

    public Map<String, WebElement> getSelectedWebElements();

    public WebElement add(String sElementID, String sElementDisplayName);

    public WebAttribute getAttribute();

    public SimpleList getChildren();

    public WebDimension getDimension();

    public WebDisplayUnits getDrillableUnits();

    public WebFilter getFilter();

    public SimpleList getFilters();

    public int getLockLimit();

    public String getLockReason();

    public int getLockType();

    public SimpleList getParents();

    public boolean isEntryPoint();

    /**
     * Only setting the filter declares WebObjectsException; getFilter declares none.
     */
    public void setFilter(WebFilter filter) throws WebObjectsException;

    public void addDetails(boolean populateObjects) throws WebObjectsException;

    public void applyVisitor(DisplayUnitsVisitor visitor, boolean routeVisitor) throws WebObjectsException;

    public boolean canHighlight();

    public WebDisplayUnits getChildUnits() throws WebObjectsException;

    public String getDisplayName();

    public int getDisplayUnitType();

    public String getDisplayXML() throws WebObjectsException;

    public String getID();

    public boolean hasDetails();

    public void highlightUnit();

    /**
     * Unlike the no-argument form, this overload declares WebObjectsException.
     */
    public void highlightUnit(boolean clearable) throws WebObjectsException;

    public boolean isHighlighted();

    public boolean isObjectInfo();

    public boolean isSelected();

    public void setDisplayName(String name);

    public void setSelected(boolean selected);

    public Object _getObKey();

    /**
     * There are two copying forms: clone returns Object, while copy returns the implementation
     * type directly.
     */
    public Object clone();

    public WebBrowseHierarchyItemImpl copy();

    /**
     * Returns the filters as display units, alongside the SimpleList form given by getFilters.
     */
    public WebDisplayUnits getDiplayUnitFilters();
}
