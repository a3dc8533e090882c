package com.ralrerix.web.app.beans;

/**
 * <code>WebHyperLinkEditorBean</code> has methods that allow you to set and get properties of 
 * active and target units in a hyperlink editor. 
 *
 */
public interface WebHyperLinkEditorBean extends AppComponent
{
	/**
	 * @param activeUnitID	ID of the hyperlink. 
	 * <code>setActiveUnitID()</code> sets the active unit ID.
	 */
	public void setActiveUnitID (String activeUnitID);

	/**
	 * <code>getActiveUnitID()</code> retrieves the active unit ID.
	 */
	public String getActiveUnitID ();

    /**
     * Set the ObjKey of the object to be edited in hyperlink editor
     * 
     * @param objKey
     */
    public void setActiveObjKey(String objKey);

    /**
     * Get the ObjKey of the object being edited in the hyperlink editor.
     * 
     * @return objKey
     */
    public String getActiveObjKey();

	/** 
	 * @param activeUnitType Type of the hyperlink.
	 * <code>setActiveUnitType()</code> sets the active unit type.
	 */
	public void setActiveUnitType (String activeUnitType);

	/**
	 * <code>getActiveUnitType()</code> retrieves the active unit type.
	 */
	public String getActiveUnitType ();
	
	/** 
	 * @param renderPromptsOnly true to render promts only, otherwise false.
	 * <code>setRenderPromptsOnly()</code> - sets the renderPrompts only property.
	 */
	public void setRenderPromptsOnly (boolean renderPromptsOnly);
	
	/**
	 * <code>isRenderPromptsOnly()</code> retrieves the render prompts only value. 
	 */
	public boolean isRenderPromptsOnly (); 
	
	/**
	 * @param targetID ID of the target hyperlink
	 * <code>setTargetID()</code> sets the target hyperlink id. 
	 */
	public void setTargetID (String targetID);

	/**
	 * @param targetType Type of the target hyperlink.
	 * <code>setTargetType()</code> sets the hyperlink target type.
	 */
	public void setTargetType (int targetType); 
	
	/**
	 * <code>getTargetID()</code> retrieves the target hyperlink's ID. 
	 */
	public String getTargetID (); 
	
	/**
	 * <code>getTargetType()</code> retrieves the target hyperlink's type.  
	 */
	public int getTargetType (); 
}
