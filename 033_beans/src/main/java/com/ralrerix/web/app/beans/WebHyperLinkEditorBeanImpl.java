package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;

/**
 *
 * Implementation of the WebHyperLinkEditorBean.
 */
class WebHyperLinkEditorBeanImpl extends AbstractPersistableAppComponent implements WebHyperLinkEditorBean
{
	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.WebHyperLinkEditorBeanImpl";
	/*** active items ***/
	private String _activeUnitID = ""; 
	private String _activeUnitType; 
	private boolean _renderPromptsOnly = false;
	private String _currHLTargetID = ""; 
	private int _currHLTargetType = -1;
	private String _objKey = "";

	/**
	 * Create a new WebHyperLinkEditorBean.
	 */
	public WebHyperLinkEditorBeanImpl ()
	{
	}

	/**
	 * <code>setActiveUnitID()</code> sets the active unit ID.
	 */
	public void setActiveUnitID (String activeUnitID)
	{
		_activeUnitID = activeUnitID; 
	}
	
	/**
	 * <code>getActiveUnitID()</code> retrieves the active unit ID. 
	 */
	public String getActiveUnitID ()
	{
		return _activeUnitID; 
	}

	/**
     * Set the ObjKey of the object to be edited in hyperlink editor
     * 
     * @param objKey
     */
    public void setActiveObjKey(String objKey)
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "setActiveObjKey" , objKey);
        
        _objKey = objKey;
        // Changing the edited object invalidates dependent child state, which the other setters do
        // not do.
        invalidateChildrenState();
        
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "setActiveObjKey");
    }

    /**
     * Get the ObjKey of the object being edited in the hyperlink editor.
     * 
     * @return objKey
     */
    public String getActiveObjKey()
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASS_NAME, "getActiveObjKey", "Property value",  _objKey);

        return _objKey;
    }
	/**
	 * <code>setActiveUnitType()</code> sets the active unit type.
	 */
	public void setActiveUnitType (String activeUnitType)
	{
		_activeUnitType = activeUnitType;
	}
	
	/**
	 * <code>getActiveUnitType()</code> retrieves the active unit type. 
	 */
	public String getActiveUnitType ()
	{
		return _activeUnitType; 
	}

	/**
	 * @see com.ralrerix.web.app.beans.AbstractPersistableAppComponent#doFlatState(com.ralrerix.utils.serialization.FlatStateSerializer, int, com.ralrerix.utils.serialization.FlatStateTokenizer)
	 */
	protected void doFlatState (FlatStateSerializer serializer, int version, FlatStateTokenizer tokenizer)
	{
		// The superclass state is handled before this bean's fields, so the token stream starts
		// with the parent's tokens.
		super.doFlatState (serializer, version, tokenizer);
		
		// serialize
		if (serializer != null)
		{
            // The write order here must match the read order below token for token; inserting or
            // reordering a field shifts every later value.
            serializer.addStr(_objKey);
			serializer.addStr (_activeUnitID ); 
			serializer.addStr (_activeUnitType); 
			serializer.addBoolean(_renderPromptsOnly); 
			serializer.addStr(_currHLTargetID); 
			serializer.addInt(_currHLTargetType); 
		}

		// deserialize
		else
		{
            // Restoring goes through the setter, so invalidateChildrenState runs during
            // deserialization too.
            setActiveObjKey(tokenizer.nextStr());
			setActiveUnitID (tokenizer.nextStr ());
			setActiveUnitType (tokenizer.nextStr ());
			// The boolean is read back as a string and compared with "true", so any other token
			// restores false.
			setRenderPromptsOnly ("true".equals(tokenizer.nextStr ())); 
			setTargetID(tokenizer.nextStr()); 
			// A non-numeric token throws NumberFormatException and aborts restoring the remaining
			// state.
			setTargetType(Integer.parseInt(tokenizer.nextStr())); 
		}
	}

	/**
	 * @see com.ralrerix.web.app.beans.WebHyperLinkEditorBean#isRenderPromptsOnly()
	 */
	public boolean isRenderPromptsOnly () 
	{
		return _renderPromptsOnly; 
	}

	/**
	 * @see com.ralrerix.web.app.beans.WebHyperLinkEditorBean#setRenderPromptsOnly(boolean)
	 */
	public void setRenderPromptsOnly (boolean renderPromptsOnly) 
	{
		_renderPromptsOnly = renderPromptsOnly; 
	}

	/**
	 * @see com.ralrerix.web.app.beans.WebHyperLinkEditorBean#setTargetID(String)
	 */
	public void setTargetID (String targetID) 
	{
		_currHLTargetID = targetID; 
	}

	/**
	 * @see com.ralrerix.web.app.beans.WebHyperLinkEditorBean#setTargetType(int)
	 */
	public void setTargetType (int targetType) 
	{
		_currHLTargetType = targetType; 
	}
	
	/**
	 * @see com.ralrerix.web.app.beans.WebHyperLinkEditorBean#getTargetID()
	 */
	public String getTargetID () 
	{
		return _currHLTargetID;  
	}

	/**
	 * @see com.ralrerix.web.app.beans.WebHyperLinkEditorBean#getTargetType()
	 */
	public int getTargetType () 
	{
		return _currHLTargetType; 
	}

	/**
	 * @see com.ralrerix.web.app.beans.AbstractPersistableAppComponent#haveChildrenChanged()
	 */
	protected boolean haveChildrenChanged () 
	{
		// this component has no children.  
		return false; 
	}

	/**
	 * @see com.ralrerix.web.app.beans.AbstractPersistableAppComponent#hasTargetBeanChanged()
	 */
	protected boolean hasTargetBeanChanged () 
	{
		// Always false, so changes to the target bean never mark this component changed.
		return false;
	}

}
