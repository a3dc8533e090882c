package com.ralrerix.web.objects;

/**
 * WebDimtyUnit encapsulates the properties of a single unit in a Dimty object.
 * 
 */
public interface WebDimtyUnit {
	
	/**
	 * Gets the key of this WebDimtyUnit within the containing WebDimty object.
	 * 
	 * @return the key for this WebDimtyUnit.
	 */
	public int getKey();
	
	/**
	 * Gets the unit type of this WebDimtyUnit.
	 * 
	 * @return the unit mode of the unit.
	 */
	public int getUnitType();

	/**
	 * Gets the display name of this WebDimtyUnit.
	 * 
	 * @return the display name of the unit.
	 */
	public String getDisplayName();

	/**
	 * Gets whether this WebDimtyUnit is highlighted.
	 * 
	 * @return true if the unit is highlighted.
	 */
	public boolean isHighlighted();
	
	/**
	 * Gets the aggregation for this WebDimtyUnit.
	 * 
	 * @return the aggregation of the WebDimtyUnit
	 */
	public int getAggregation();
	
	/**
	 * Sets the aggregation for this WebDimtyUnit.
	 * 
	 * @param aggregation the aggregation for this WebDimtyUnit.
	 */
    public void setAggregation(int aggregation);
    
    /**
     * Gets the filtering for this WebDimtyUnit.
     * 
     * @return the filtering for this WebDimtyUnit.
     */
    public int getFiltering();
    
    /**
     * Sets the filtering for this WebDimtyUnit.
     * 
     * @param filtering the filtering for this WebDimtyUnit.
     */
    public void setFiltering(int filtering);    
    
    
    /**
     * Evaluates whether this WebDimtyUnit is used for grouping.
     * 
     * @return true if this WebDimtyUnit is used for grouping, false if not
     */
    public boolean getGroupBy();
    
    /**
     * Sets whether this WebDimtyUnit should be used for grouping.
     * 
     * @param groupBy true if this WebDimtyUnit should be used for grouping, false if not
     */
    public void setGroupBy(boolean groupBy);
    
    
    /**
     * Gets the relative position of this WebDimtyUnit.
     * 
     * @return the relative position of this WebDimtyUnit
     */
    public int getRelativePosition();
    
    /**
     * Sets the relative position of this WebDimtyUnit.
     * 
     * @param relativePosition the relative position of this WebDimtyUnit
     */
    public void setRelativePosition(int relativePosition);
    
    
    /**
     * Gets the target object of this WebDimtyUnit.
     * 
     * @return the target object of this WebDimtyUnit
     */
    public WebObjectInfo	getTarget();
    
    /**
     * Sets the target object of this WebDimtyUnit.
     * 
     * @param target the target object of this WebDimtyUnit.
     */
    public void setTarget(WebObjectInfo  target) throws UnsupportedOperationException;

}
