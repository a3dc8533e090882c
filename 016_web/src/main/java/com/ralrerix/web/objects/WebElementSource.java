package com.ralrerix.web.objects;

import java.util.List;
import java.util.Map;

/**
 * A source of elements: the object they come from (attribute, hierarchy or system hierarchy), plus
 * the optional filter, search pattern, block window and forms that shape which elements are read.
 * getObject stays null until setObject is called.
 */
public interface WebElementSource {

	/**
	 * Sets the WebObjectInfo for the element source. The ID of the WebObjectInfo must 
	 * identify a valid attribute, hierarchy, or system hierarchy.
	 * 
	 * @param newSource the new element source WebObjectInfo.
	 * @exception IllegalArgumentException Thrown if newSource is not a valid attribute or 
	 * 				hierarchy.
	 * @exception UnsupportedOperationException Thrown if this operation is not supported by the implementing object.
	 */
	public void setObject(WebObjectInfo newSource) throws IllegalArgumentException, UnsupportedOperationException;
	
	/**
	 * Retrieves the WebObjectInfo specifying the source of elements. This is 
	 * null if no source has been set.
	 * @return the current element source WebObjectInfo.
	 */
	public WebObjectInfo getObject();
	
    /**
     * Returns the filter of the attribute.
     *
     * @return The filter to be applied when read the values of this 
     * 		   attribute or for WebElementSourceObject getAttributeElements()
     * 		   methods.
     */
    public WebFilter getFilter(); 

    /**
     * Changes the filter on the attribute.
     *
     * @param newFilter The filter object of the attributes. 
	 * @exception WebObjectsException If something went wrong.
     */
    public void setFilter(WebFilter newFilter) throws WebObjectsException;
    /**
     * Updates the attribute elements to only contain elements that either begin
     * with or include the elements set in this parameter.
     *
     * @param pattern a String containing the search system pattern, can be null.
     */
    public void setSearchPattern(String pattern);
    /**
     * Returns the search string used to restrict the elements into the search
     * box.
     *
     * @return a String containing the search system pattern.
     */
    public String getSearchPattern();

	/**
	 * Changes whether the pattern used for wildcard searches matches case.
	 * @param newMatchCase Whether the search pattern should match the case
	 * of the elements when searching for them
	 */
	public void setSearchMatchCase(boolean newMatchCase);

	/**
	 * Reports the value last given to setSearchMatchCase, which governs whether the search pattern
	 * is compared with case.
	 */
	public boolean getSearchMatchCase();

	/**
	 * Declared to throw WebObjectsException, so callers must handle a failed read of the elements.
	 */
	public WebElements getElements() throws WebObjectsException;

	public String getElementsXML() throws WebObjectsException;

	/**
	 * Pairs with getBlockCount to describe the window of elements to read. No exception is
	 * declared for out-of-range values in either setter.
	 */
	public int getBlockBegin();

	public void setBlockBegin(int blockBegin);

	public int getBlockCount();

	public void setBlockCount(int blockCount);
	
	public int getFlags();
	
	public void setFlags(int flags);
	
	public void setUseBrowseForm(boolean useBrowseForm);
	
	public boolean getUseBrowseForm();
	
	public void setUseClientForms(boolean useClientForms);
	
	public boolean getUseClientForms();

	/**
	 * Gets the level of the attribute, if the type is attribute.
	 * @return The level that has been set.
	 */
	public int getLevel();

	/**
	 * Sets the level of the attribute, if the type is attribute.
	 * Only used in drill-down on multiple attribute forms.
	 * <p>
	 * @param newLevel The level of the attributes. 
	 */
	public void setLevel(int newLevel);

	/**
	 * Returns the attribute forms to display on the client.
	 * @return The forms XML string.
	 */
	public String getAttributeFormsXML();
	
	/**
	 * Sets the attribute forms to display on the client. If null then the ones
	 * specified in the metadata are used (the configured set or ID form).
	 * @param formsXML The forms XML string.
	 */
	public void setAttributeFormsXML(String formsXML);
	
	/**
	 * This is a helper method.  It sets the Forms property, based
	 * upon a list of Form Ids.  The format is the same as in 
	 * getAttributeFormsXML.
	 */
	public void setAttributeForms(List<String> formIds);
	
	/**
	 * Returns the XML of the current browse path (used only for attributes
	 * that need to resolve to their IDs).
	 * @return The browse path XML as a String.
	 */
	public String getBrowsePathXML();
	
	/**
	 * Sets the XML of the current browse path (used only for attributes that
	 * need to resolve to their IDs).
	 * @param browsePathXML The browse path XML as a String.
	 */
	public void setBrowsePathXML(String browsePathXML);
	
	/**
	 * Returns the XML showing how the hierarchy resolves when locked on a
	 * given browse path.
	 * @return The resolution XML as a String.
	 */
	public String getResolutionXML();
	
	/**
	 * Sets the XML showing how the hierarchy resolves when locked on a given
	 * browse path.
	 * @param resolutionXML The resolution XML as a String.
	 */
	public void setResolutionXML(String resolutionXML);

	/**
	 * Returns the type of elements source object.
	 * @return The type of selected element source.
	 * @see EnumWebElementSourceType
	 */
	public int getType();

	/**
	 * Sets the element source message ID used to identify results returned from 
	 * WebIntelligenceServer. 
	 * @param messageID String representing the selected messageID.
	 */
	public void setMessageID(String messageID);

	/**
	 * Returns the element source message ID used to identify results returned from 
	 * WebIntelligenceServer.
	 * @return String representing the element source message ID.
	 */
	public String getMessageID();

	/**
	 * Changes the type of this element source. This is used to select the type
	 * based on external input. Note that even if you set this, a type based on
	 * the element source WebObjectInfo may be created when you populate the element 
	 * source, if the info is different from the type specified here.
     *
     * @param newType one of the values in the EnumWebElementSourceType class.
     */
    public void changeType(int newType) throws IllegalArgumentException;

    /**
     * Same rule as changeType(int): newType is one of the EnumWebElementSourceType values, and
     * populating may still replace it with the type derived from the source WebObjectInfo. The
     * longer overloads only add the listed fields.
     */
    public void changeType(int newType, String newDisplayName) throws IllegalArgumentException;

    public void changeType(int newType, String newDisplayName, String newComments) throws IllegalArgumentException;

    public void changeType(int newType, String newDisplayName, String newComments, String newODBCName) throws IllegalArgumentException;

    public void changeType(int newType, String newDisplayName, String newComments, String newODBCName, String newODBCDate) throws IllegalArgumentException;

    public void setDataSources(String newDataSources);

	/**
	 * Returns the current browse path (used only for attributes that need to
	 * resolve to their IDs) in object form.
	 * @return The browse path object.
	 */
	public WebBrowsePath getBrowsePath() throws UnsupportedOperationException;
	
	/**
	 * Sets the current browse path (used only for attributes that need to
	 * resolve to their IDs) as an object.  If this object is null, the current
	 * browse path is removed.
	 * @param browsePath The browse path object.
	 */
	public void setBrowsePath(WebBrowsePath browsePath);
	
	public WebBrowsePath createBrowsePath(WebDimension dimension);
	
	/**
	 * Sets the WebAttributes to use when searching for value input by the user
	 */
	public void setSearchForms(WebAttributeForm[] forms);
	
	/**
	 * Gets the WebAttributes used when searching for value input by the user
	 */
	public WebAttributeForm[] getSearchForms();
	
	/**
	 * sets the raw user input (search string or a list of elementIDs) associated with the
	 * source object.  This input is assumed to be used to populate a links list where
	 * the elements are resolved on the server based on this original input string
	 * @param newInput	The unqualified and unparsed user input string
	 */
	public void setRawInput(String newInput);
	
	/**
	 * Retrieves the raw user input string associated with the element source (if applicable)
	 * @return	The unqualified and unparsed user input string
	 */
	public String getRawInput();
	
     /**
      * Set the current condition of the object.
      * 
	 * @param selected the current attribute values specified in the condition 
	 * @param exp the expressions for the new values 
     */   	
    public void setObjectCurrentCondition(Map<String, List<String>> selected, Map<String, WebExpression> exp);

}
