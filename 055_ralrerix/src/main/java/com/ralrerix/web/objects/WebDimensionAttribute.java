package com.ralrerix.web.objects;

/**
 *  This interface provides methods for dealing with a Dimension attribute.
 *
 */
public interface WebDimensionAttribute extends WebDisplayUnit {

    /**
     * Returns the Attribute represented by this DimensionAttribute object.
     */
    public WebAttribute getAttribute();

    /**
     * If the Attribute is at the top level in the Dimension, then this returns true.
     * Returns false otherwise
     */
    public boolean isEntryPoint();
    
    /**
     * Returns the parents for this DimensionAttribute in the Dimension
     * Each parent is a WebDimensionAttribute
     */
    public SimpleList getParents();
    
    /**
     * Returns the children for this DimensionAttribute in the Dimension
     * Each child is a WebDimensionAttribute
     */
    public SimpleList getChildren();
    
    /**
     * Returns the filter applied to this attribute within the dimension.
     * Can be used to retrieve the element source.
     */
    public WebFilter getFilter();

    /**
     * Returns the filters set on this attribute.
     */
    public SimpleList getFilters();

    /**
     * Applies one of the filters of getFilters() to the attribute's element source; null clears it.
     */
    public void setFilter(WebFilter filter) throws WebObjectsException;

    /**
     * Returns the lock type on an attribute
     * 
     * @return locked or not.
     */
    public int getLockType();

    /**
     * Returns a lock limit of unlocked element number currently
     * in lock type of locked and unlocked.
     * 
     * @return locked limit value
     */
    public int getLockLimit();

    /**
     * Returns a lock reason
     * 
     * @return lock reason description
     */
    public String getLockReason();
    
    /**
     * Returns the WebDimension this attribute belongs to.
     * 
     * @return the parent dimension
     */
    public WebDimension getDimension();
}
