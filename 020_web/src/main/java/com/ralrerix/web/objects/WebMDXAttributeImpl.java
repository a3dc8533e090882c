package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;

/**
 * Package-private class, which is the implementation of WebMDXAttribute
 * interface.
 */
class WebMDXAttributeImpl extends WebMDXDisplayUnitImpl {

    private static final String CLASSNAME = "com.ralrerix.web.objects.WebMDXAttributeImpl";

    /**
     * the parent of myself, which is a WebMDXHierarchy
     */
    private WebMDXDisplayUnit parent;

	/**
	 * Constructor.
	 *
	 * @param factory
	 * @param info WebObjectInfo
	 * @param parent the parent hierarchy
	 */
	public WebMDXAttributeImpl(WebObjectsFactory factory, WebObjectInfo info, WebMDXHierarchyImpl parent) 
	{
		super(factory, info);
		// Accepted as a hierarchy but stored and returned as a plain display unit.
		this.parent = parent;
		
		//properties
		this.isPrunable = false;
		this.isContainer = false;
	}

	/**
	 * @return int
	 */
	public int getDisplayUnitType() 
	{		
		// Every attribute reports this fixed type code; a catalog reports a different one.
		final int result = 1048588;
		
		// The guard skips building the String argument when FINE logging is off.
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getDisplayUnitType",
				"Property value", String.valueOf(result));
		}
		
		return result;
	}
	
	/** 
	 * @return WebMDXDisplayUnit
	 */
	public WebMDXDisplayUnit getParent() 
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getParent",
				"Property value", parent);
		}
		
		return parent;
	}
}
