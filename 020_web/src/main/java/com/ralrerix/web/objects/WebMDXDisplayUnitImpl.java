/*
 * Shared base for the MDX display units. It holds the factory, the optional source object and the
 * isContainer and isPrunable flags that subclass constructors set, and answers the display-unit
 * properties the units share. Names and IDs come from the source object, display XML and its
 * fragment are null, the display name cannot be set, and the path component is empty; subclasses
 * override these where they differ.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Base class for MDX display units
 */
abstract class WebMDXDisplayUnitImpl extends WebDisplayUnitImpl implements WebMDXDisplayUnit
{
    /**
     * Package-visible so subclasses and their inner handlers can pass it to the objects they
     * create.
     */
    WebObjectsFactory factory;
    private WebObjectInfo sourceObject;
    /**
     * Defaults returned by isPrunable and isContainer; subclass constructors overwrite them.
     */
    boolean isPrunable = false;
    boolean isContainer = false; 

    // For Tracing/Logging purpose 
    private static final String CLASSNAME = WebMDXDisplayUnitImpl.class.getName();
	
	WebMDXDisplayUnitImpl(WebObjectsFactory factory, WebObjectInfo sourceObject)
    {
       this.factory = factory;
       this.sourceObject = sourceObject;
    }
	
	/**
	 * Leaves the source object null; subclasses set it later through setSourceObject, for example
	 * while parsing XML.
	 */
	WebMDXDisplayUnitImpl(WebObjectsFactory factory)
    {
       this.factory = factory;
       sourceObject = null;
    }

    /**
	 * @see com.ralrerix.web.objects.WebDisplayUnit#addDetails(boolean)
	 */
	public void addDetails(boolean includeDetails) throws WebObjectsException
	{
	    // if is container and ask for details
 			if (includeDetails && isContainer())
 				getChildUnits();
	}
    /**
     * @see com.ralrerix.web.objects.WebDisplayUnit#getDisplayName()
     */
    public String getDisplayName()
    {
       // Needs a source object; subclasses whose source object can be null override this method.
       return getSourceObject().getDisplayName();
    }

    /**
     * No display XML for MDX units
     */
    public String getDisplayXML()
    {
        return null;
    }

    /**
     * @see com.ralrerix.web.objects.WebIServerObject#getID()
     */
    public String getID()
    {
        // Null when no source object is set, as for the metrics dimension or a metric folder.
        return (getSourceObject() != null) ? getSourceObject().getID() : null;
    }

    /**
     * @see com.ralrerix.web.objects.WebDisplayUnit#setDisplayName(java.lang.String)
     */
    public void setDisplayName(String displayName)
    {
       // Read-only for every unit on this base unless a subclass overrides it, as the metric
       // folder does.
       throw new UnsupportedOperationException("Display Name is read-only");
    }

    /**
     * No-op
     */
    public Element generateDisplayXMLFragment(Node containerElement)
    {
        return null;
    }

    
    //*******************************************************
    //
    // IWebMDX* methods
    //
    //*******************************************************
    
    /**
     * @see com.ralrerix.web.objects.WebMDXDisplayUnit#getSourceObject()
     */
    public WebObjectInfo getSourceObject()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "getSourceObject", "Property value", sourceObject);
        }
        return sourceObject;
    }   
    
    void setSourceObject(WebObjectInfo o)
    {
        sourceObject = o;
    }
    
    /**
     * @see com.ralrerix.web.objects.WebMDXDisplayUnit#isContainer()
     */
    public boolean isContainer()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "isContainer", "Property value", String.valueOf(isContainer));
        }
        return isContainer;
    }
    
    /**
     * Returns if this MDX object is prunable or not
     * by default it's not prunable
     */
    public boolean isPrunable()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "isPrunable", "Property value", String.valueOf(isPrunable));
        }
        return isPrunable;
    }

    /**
     * @see com.ralrerix.web.objects.WebDisplayUnit#getPathComponent()
     */
     public String getPathComponent()
    {
        // by default there is no path component
        return "";
    }
}
