package com.ralrerix.web.objects;

/**
 * This class represents an individual piece of the graph
 * description that can be sent to the I-Server.
 * 
 */
class WebGraphPropertyImpl
	implements WebGraphProperty
{
	private int objectID;
	private int attributeID;
	private String value;
	// flag to determine whether changes may be made to attributes
    private boolean       readOnly;
    private WebObjectsFactory factory;
    
    /**
     * Constructor for WebGraphPropertyImpl
     * 
     * @param factory default WebObjects factory
     * @param objectID object ID applying to this property
     * @param attributeID attribute identifier applying to this property
     * @param value string which represents the value of this property
     */
	WebGraphPropertyImpl(WebObjectsFactory factory, int objectID, int attributeID, String value)
	{
		// Null is stored as given; getValue reports it as an empty string.
		this.value = value;
		this.objectID = objectID;
		this.attributeID = attributeID;
		this.readOnly = false;
		this.factory = factory;
	}
	
	/**
	 *	 Get the value of the chart property. Each property has only a single value.
	 */
	public String getValue()
	{
	    // Callers and XML generation never see null; a null value reads back as "".
	    if (value == null)
	        return "";
		return value;
	}
	
	   /**
	    * Set the value of the chart property. Each property has only a single value.
	    */
      public void setValue(String value)
      	throws UnsupportedOperationException
      {
          // The flag is normally set by the parent collection's setReadOnly, so a property in a
          // read-only collection rejects direct edits too.
          if (readOnly)
          {
        	  throw new UnsupportedOperationException("Cannot set a value to a read-only object");
		  }
		  
          this.value = value;
      }
          
     /**
      * Get the objectID of the chart property. Graph formatting properties tend to be
      * either graph-level properties (graphType, as an example) or &quot;per object&quot;
      * properties which apply to a particular metric or element of a metric - as
      * background colors, for instance.
      */
      public int getObjectID()
      {
         return objectID;
      }
      
     /**
      * Gets the attributeID of the chart property. Each property has only a single attribute.
      */
      public int getAttributeID()
      {
         return attributeID;
      }


    /**
     * Set the readOnly flag. Users should avoid making calls to this object which is controlled
     * by its parent - make all changes to the parent. The value of the flag is returned in 
     * <code>getReadOnly</code>
     * 
     * @param bParam true set property to read-only
     * @see #getReadOnly()
     */
    void setReadOnly(boolean bParam) 
    {
        // Only the flag changes; the value is left alone.
        readOnly = bParam;
    }
                
        
    /**
     * Get the readOnly flag.
     *  
     * @return true if this property is read-only
     * @see #setReadOnly(boolean)
     */
    boolean getReadOnly()
    {
    	return readOnly;
    }
}
