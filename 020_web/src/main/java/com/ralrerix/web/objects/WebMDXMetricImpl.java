/*
 * Represents a single metric as a leaf display unit. It wraps the referenced source object,
 * reports a fixed type code and returns the dimension or metric folder that created it as its
 * parent. Because isContainer is false, addDetails never asks it for children.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;

class WebMDXMetricImpl extends WebMDXDisplayUnitImpl
{

    /**
     * The dimension or metric folder whose handler created this metric.
     */
    private WebMDXDisplayUnit parent; 
    // For Tracing/Logging purpose 
    private static final String CLASSNAME = WebMDXMetricImpl.class.getName();
    
    public WebMDXMetricImpl(WebObjectsFactory factory, 
                            WebObjectInfo sourceObject, 
                            WebMDXDisplayUnit parent)
    {
        super(factory, sourceObject);
        this.parent      = parent;
        this.isContainer = false;
        this.isPrunable = false; 
    }
    
    
    /**
     * @see com.ralrerix.web.objects.WebDisplayUnit#getDisplayUnitType()
     */
   public int getDisplayUnitType()
    {
    		int retval =  1048589 ; 
    	    if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.logp(Level.FINE, CLASSNAME, "getDisplayUnitType", "Property value", String.valueOf(retval));
                
            }
    	    return retval; 
    }
    
    
    /**
     * @see com.ralrerix.web.objects.WebDisplayUnit#getParent()
     */
    public WebMDXDisplayUnit getParent()
    {
    	    if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.logp(Level.FINE, CLASSNAME, "getParent", "Property value", parent);
            }
    		return parent;
    }
    
}
