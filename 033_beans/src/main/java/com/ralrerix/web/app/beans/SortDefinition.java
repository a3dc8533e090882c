package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;

/**
 * The <code>SortDefinition</code> class represents a single sort to be applied to
 * a rwd XML document.
 * 
 */
public class SortDefinition {
	
	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.SortDefinition";
	
	/**
	 * define no sort in xtab or simple grid
	 */
	public static final int SORT_NONE       = 0;
	
	/**
	 * define ascending sort in xtab or simple grid
	 */
	public static final int SORT_ASCENDING  = 1;
	
	/**
	 * define descending sort in xtab or simple grid
	 */
	public static final int SORT_DESCENDING = 2;
	
	private String _display = "";
	private String _value   = "";
    /**
     * A new definition starts unsorted, with empty display, value and group-by ID.
     */
    private int _sortType   = SORT_NONE;
    private boolean _defaultSort = false;
    /**
     * Default unit type when no group-by unit sets one; the getter notes it only matters with a
     * group-by ID.
     */
    private int _unitType   = 12;
    /**
     * Empty string rather than null, so "no group-by" is an empty ID until a setter passes null.
     */
    private String _groupByID = "";
    private int _index      = 0;
	
	public SortDefinition () {
		super ();
	}
	

	public void setDisplay(String display) {
        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.logp(Level.FINE, CLASS_NAME, "setDisplay", "Property value", display);
        }
		
		_display = display;
	}
	
	/**
	 * Gets the text to display for this sort.
	 * 
	 * @return the text to display for this sort
	 */
	public String getDisplay () {
        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.logp(Level.FINE, CLASS_NAME, "getDisplay", "Property value", _display);
        }
		
		return _display;
	}

	
	public void setValue(String value) {
        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.logp(Level.FINE, CLASS_NAME, "setValue", "Property value", value);
        }

		_value = value;
	}
    
	/**
	 * Gets the "value" for this sort. The value is a pattern to
	 * distinguish different sorts
	 * 
	 * @return the value of this sort
	 */
	public String getValue () {
        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.logp(Level.FINE, CLASS_NAME, "getValue", "Property value", _value);
        }
		
		return _value;
	}
	
	
	/**
	 * Sets the sort type of this sort definition. 
	 * 
	 * @param sortType the sort type (increasing, decreasing, none)
	 */
	public void setSortType(int sortType) {
        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.logp(Level.FINE, CLASS_NAME, "setSortType", "Property value", String.valueOf(sortType));
        }

		// Not range-checked; any int is stored, though only SORT_NONE, SORT_ASCENDING and
		// SORT_DESCENDING are defined.
		_sortType = sortType;
	}
	
	/**
	 * Gets the sort type of this sort.
	 * 
	 * @return the sort type of this sort definition (increasing, decreasing, none)
	 */
	public int getSortType () {
        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.logp(Level.FINE, CLASS_NAME, "getSortType", "Property value", String.valueOf(_sortType));
        }

		
		return _sortType;
	}
    
    
    public void setIsDefaultSort(boolean isDefaultSort) {
        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.logp(Level.FINE, CLASS_NAME, "setIsDefaultSort", "Property value", String.valueOf(isDefaultSort));
        }
        
        _defaultSort = isDefaultSort;
    }
    
	/**
	 * returns whether this sort definition defines the default sort or not.
	 * 
	 * @return true if this is a default sort
	 */
	public boolean getIsDefaultSort () {
        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.logp(Level.FINE, CLASS_NAME, "getIsDefaultSort", "Property value", String.valueOf(_defaultSort));
        }
        
		return _defaultSort;
	}
	
	
	public void setUnitType(int type) {
        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.logp(Level.FINE, CLASS_NAME, "setUnitType", "Property value", String.valueOf(type));
        }
		
		_unitType = type;
	}

	/**
	 * Get the unit type for the unit being sorted, this is only used
	 * if the GroupByID is non-null
	 * 
	 * @return The unit type for the unit being sorted
	 */
	public int getUnitType () {
        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.logp(Level.FINE, CLASS_NAME, "getUnitType", "Property value", String.valueOf(_unitType));
        }
		
		return _unitType;
	}
	
	public void setGroupByID(String id) {
        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.logp(Level.FINE, CLASS_NAME, "setGroupByID", "Property value", id);
        }
		
		_groupByID = id;
	}
	
	/**
	 * Gets the group by id for this sort if it is a groupby sort
	 * 
	 * @return the group by id for this sort if it is a groupby sort
	 */
	public String getGroupByID () {
        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.logp(Level.FINE, CLASS_NAME, "getGroupByID", "Property value", _groupByID);
        }
		
		return _groupByID;
	}
	
	public void setIndex(int index) {
        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.logp(Level.FINE, CLASS_NAME, "setIndex", "Property value", String.valueOf(index));
        }
		
		_index = index;
	}
    
    
    public int getIndex() {
        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.logp(Level.FINE, CLASS_NAME, "getIndex", "Property value", String.valueOf(_index));
        }
        
		return _index;
	}

}
