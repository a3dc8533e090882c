package com.ralrerix.web.app.beans;

import com.ralrerix.web.objects.WebDisplayUnit;
import com.ralrerix.web.objects.WebMDXDisplayUnit;

/**
 * Object explorer bean that browses MDX data sources by browse level.
 */
public interface XDADataExplorerBean extends ObjectExplorerBean {

    /* Browsing location indicators
     *  
     *  The BROWSE_LEVEL_XXXX constants identify the levels of the MDX objects space
     *  that can be browsed, from the data sources down to the elements.
     */
    int BROWSE_LEVEL_DATA_SOURCES = 0; // The Data Sources Level
    /**
     * The levels are ordered, and each value is one step deeper than the one before it, from data
     * sources at 0 down to elements at 5.
     */
    int BROWSE_LEVEL_CATALOGS = 1; // The MDX Objects Catalog Level
    int BROWSE_LEVEL_CUBES = 2; // The MDX Cubes / Relational Tables Level
    int BROWSE_LEVEL_DIMENSIONS = 3; // The Dimensions Folder Level
    int BROWSE_LEVEL_HIERARCHIES = 4; // The Hierarchies Level
    int BROWSE_LEVEL_ELEMENTS = 5; // The Elements Browser Level
    
    
    /**
     * Returns one of the BROWSE_LEVEL constants.
     */
    int getCurrentBrowseLevel();
    
    /**
     * Sets the current browse level.
     * 
     * @param requestedBrowseLevel New level
     */
    void setCurrentBrowseLevel(int requestedBrowseLevel);

    /**
     * This stores the current unit under the given level
     * 
     */
    void setCurrentUnitProperties(int browseLevel, String unitPropertiesStr);
    
 

	/**
	 * Given a target item, return the browse level at which this unit is ancestral
	 * to the current browse path.
	 * 
	 * @param targetItem
	 * @return Closest matching browse level 
	 */
	public int getAncestorBrowseLevel(WebDisplayUnit targetItem);
	
	
	/**
	 * Flags whether the target of the selection is the filter.
	 */
	public boolean isTargetingFilter();

	/**
	 * Returns the current browse path.
	 * 
	 * @return the current path
	 */
	public String getCurrentPath();


	/**
	 * Given a target item, return the path of its ancestors in the current
	 * browse path.
	 * 
	 * @param targetItem
	 * @return The path to the target item.
	 */
	public String getAncestorPath(WebMDXDisplayUnit targetItem);
	
}
