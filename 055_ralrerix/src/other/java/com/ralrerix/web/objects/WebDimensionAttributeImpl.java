package com.ralrerix.web.objects;

/**
 * One attribute's place in a dimension, filled in field by field by WebDimensionImpl.unCache.
 */
class WebDimensionAttributeImpl implements WebDimensionAttribute {

    WebAttributeImpl       attribute;
    WebFilterImpl          filter;
    boolean                entryPointFlag;
    WebDimensionImpl       parent;
    SimpleListImpl         children = new SimpleListImpl();
    SimpleListImpl         parents = new SimpleListImpl();
    int lockType;
    int lockLimit;
    String lockReason;
    
    /**
     * Defaults used when the ad node has no lt, ll or lr attribute: lock type 1, limit 0, empty
     * reason.
     */
    WebDimensionAttributeImpl(WebDimensionImpl parentDim) {
        super();
        parent = parentDim;
        lockType = 1;  
        lockLimit = 0 ;
        lockReason = "";
    }

    /*
     * Returns the lock type on a dimension attribute
     */
    public int getLockType() {
    	return lockType;
    }
    
    /*
     * Returns the lock limit on a dimension attribute
     */
    public int getLockLimit() {
    	return lockLimit;
    }

    /*
     * Returns the lock reason of a dimension attribute
     */
    public String getLockReason() {
    	return lockReason;
    }

    /*
     * Returns parent dimension of this dimension attribute
     */
    public WebDimension getDimension() {
    	return parent;
    }
    
    /*
     * Returns the attribute represented by this DimensionAttribute.
     */
    public WebAttribute getAttribute() {
        return attribute;
    }

    /*
     * Returns true if the Attribute is at the top level in the Dimension, false otherwise
     */
    public boolean isEntryPoint() {
        return entryPointFlag;
    }

    /*
     * Returns the parents for this DimensionAttribute in the Dimension
     * Each parent is a WebDimensionAttribute
     */
    public SimpleList getParents() {
        // Returns the live list, so changes by callers change this object.
        return parents;
    }

    /*
     * Returns the children for this DimensionAttribute in the Dimension
     * Each child is a WebDimensionAttribute
     */
    public SimpleList getChildren() {
        return children;
    }
    
    /*
     * Returns the filter applied to this attribute within the dimension.
     * Can be used to retrieve the element source.
     */
    public WebFilter getFilter() {
        return filter;
    }
    
}
