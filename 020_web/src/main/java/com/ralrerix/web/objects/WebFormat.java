package com.ralrerix.web.objects;

/**
 * Represents the format of a particular grid, header, subtotal header, or
 * subtotal grid.
 * <p>
 * An object that implements this interface represents a tree structure
 * as follows:
 * <pre>
 * <i>propertySet</i><br>
 *     <i>property</i>
 *     <i>...</i>
 * </pre>
 * For example, in the grid format
 * <pre>
 * alignment<br>
 *     horizontal_alignment
 * </pre>
 * </p>
 */
public interface WebFormat extends com.ralrerix.web.objects.WebObjectInfo {
    /**
     * Retrieves the value of a specified grid format property as a String.
     * <p>
     * This method first determines whether that format property is to be 
     * inherited from the default settings. If so, this method returns the
     * value of the default setting; otherwise, it returns the value of the
     * specified property.</p>
     * @param aPropertySetName The name of the property set to retrieve a 
     *                         value from
     * @param aPropertyName The name of the property whose value is to be
     *                      retrieved
     * @return String The value of the specified property 
     * @see #hasPropertySet(String)
     * @see #hasProperty(String, String)
     * @see #getFloatValue(String, String, float)
     * @see #getFloatValue(String, String)
     * @see #getIntValue(String, String, int)
     * @see #getIntValue(String, String)
     * @see #getBoolValue(String, String, boolean)
     * @see #getBoolValue(String, String)
     * @see #setValue(String, String, boolean)
     * @see #setValue(String, String, int)
     * @see #setValue(String, String, String)
     * @see #setIfNotEmpty(String, String, String)
     * @see #getUseDefault
     * @see #setUseDefault
     * @see #getValue(String, String, String)
     */
    public String getValue(String aPropertySetName, String aPropertyName)
        throws WebObjectsException, IllegalArgumentException;

    /**
     * Retrieves the value of a specified grid format property as a String,
     * or the default string if that value cannot be obtained for any reason.
     * <p>
     * This method otherwise functions exactly as 
     * <code>getValue(String aPropertySetName, String aPropertyName)</code>.
     * </p>
     * @param aPropertySetName The name of the property set to retrieve a 
     *                         value from
     * @param aPropertyName The name of the property whose value is to be
     *                      retrieved
     * @param aDefault The default string to return if the property name
     *                 specified does not exist or cannot be accessed 
     * @return String The value of the specified property with the specified
     *         name, or the default string
     * @see #hasPropertySet(String)
     * @see #hasProperty(String, String)
     * @see #getFloatValue(String, String, float)
     * @see #getFloatValue(String, String)
     * @see #getIntValue(String, String, int)
     * @see #getIntValue(String, String)
     * @see #getBoolValue(String, String, boolean)
     * @see #getBoolValue(String, String)
     * @see #setValue(String, String, boolean)
     * @see #setValue(String, String, int)
     * @see #setValue(String, String, String)
     * @see #setIfNotEmpty(String, String, String)
     * @see #getUseDefault
     * @see #setUseDefault
     * @see #getValue(String, String)
     */
    public String getValue(
        String aPropertySetName,
        String aPropertyName,
        String aDefault);

    /**
     * Retrieves the value of a specified grid format property as a float.
     * <p>
     * This method first determines whether that format property is to be 
     * inherited from the default settings. If so, this method returns the
     * value of the default setting; otherwise, it returns the value of the
     * specified property.</p>
     * @param aPropertySetName The name of the property set to retrieve a 
     *                         value from
     * @param aPropertyName The name of the property whose value is to be
     *                      retrieved
     * @return float The value of the specified property
     * @see #hasPropertySet(String)
     * @see #hasProperty(String, String)
     * @see #getFloatValue(String, String, float)
     * @see #getIntValue(String, String, int)
     * @see #getIntValue(String, String)
     * @see #getBoolValue(String, String, boolean)
     * @see #getBoolValue(String, String)
     * @see #setValue(String, String, boolean)
     * @see #setValue(String, String, int)
     * @see #setValue(String, String, String)
     * @see #setIfNotEmpty(String, String, String)
     * @see #getUseDefault
     * @see #setUseDefault
     * @see #getValue(String, String, String)
     */
    public float getFloatValue(String aPropertySetName, String aPropertyName)
        throws
            WebObjectsException,
            IllegalArgumentException,
            NumberFormatException;

    /**
     * Retrieves the value of a specified grid format property as a float, or
     * the default value if that value cannot be obtained for any reason.
     * <p>
     * This method functions otherwise exactly as 
     * <code>getFloatValue(aPropertySetName, aPropertyName)</code>, except in 
     * providing an alternative to an exception being thrown in some
     * exceptional circumstances.</p>
     * @param aPropertySetName The name of the property set to retrieve a
     *                         value from
     * @param aPropertyName The name of the property whose value is to be 
     *                      retrieved
     * @param aDefault A default value to be returned if the requested value 
     *                 cannot be retrieved
     * @return float The value of the specified property with the specified
     *         name, or the default value
     */
    public float getFloatValue(
        String aPropertySetName,
        String aPropertyName,
        float aDefault)
        throws WebObjectsException, NumberFormatException;

    /**
     * Retrieves the value of a specified grid format property as an int.
     * <p>
     * This method first determines if that format property is to be 
     * inherited from the default settings. If so, this method returns the
     * value of the default settings; otherwise, it returns the value of the
     * specified property.</p>
     * @param aPropertySetName The name of the property set to retrieve a 
     *                         value from
     * @param aPropertyName The name of the property whose value is to be
     *                      retrieved
     * @return int The value of the specified property 
     * @see #hasPropertySet(String)
     * @see #hasProperty(String, String)
     * @see #getFloatValue(String, String, float)
     * @see #getFloatValue(String, String)
     * @see #getIntValue(String, String, int)
     * @see #getBoolValue(String, String, boolean)
     * @see #getBoolValue(String, String)
     * @see #setValue(String, String, boolean)
     * @see #setValue(String, String, int)
     * @see #setValue(String, String, String)
     * @see #setIfNotEmpty(String, String, String)
     * @see #getUseDefault
     * @see #setUseDefault
     * @see #getValue(String, String, String)
     */
    public int getIntValue(String aPropertySetName, String aPropertyName)
        throws
            WebObjectsException,
            IllegalArgumentException,
            NumberFormatException;

    /**
     * Retrieves the value of a specified grid format property as an int,
     * or the default value if that value cannot be obtained for any reason.
     * <p>
     * This method functions otherwise exactly as 
     * <code>getIntValue(String aPropertySetName, String aPropertyName)</code>, 
     * except in providing an alternative to an exception being thrown in some
     * exceptional circumstances.</p>
     * @param aPropertySetName The name of the property set to retrieve a
     *                         value from
     * @param aPropertyName The name of the property whose value is to be 
     *                      retrieved
     * @param aDefault A default value to be returned if the requested value 
     *                 cannot be retrieved
     * @return int The value of the specified property with the specified
     *         name, or the default value
     */
    public int getIntValue(
        String aPropertySetName,
        String aPropertyName,
        int aDefault)
        throws WebObjectsException, NumberFormatException;
    /**
     * Retrieves the value of a specified grid format property as a boolean.
     * <p>
     * This method first determines whether that format property is to be 
     * inherited from the default settings. If so, this method returns the
     * value of the default setting; otherwise, it returns the value of the
     * specified property.</p>
     * @param aPropertySetName The name of the property set to retrieve a 
     *                         value from
     * @param aPropertyName The name of the property whose value is to be
     *                      retrieved
     * @return boolean The value of the specified property 
     * @see #hasPropertySet(String)
     * @see #hasProperty(String, String)
     * @see #getFloatValue(String, String, float)
     * @see #getFloatValue(String, String)
     * @see #getIntValue(String, String, int)
     * @see #getIntValue(String, String)
     * @see #getBoolValue(String, String, boolean)
     * @see #setValue(String, String, boolean)
     * @see #setValue(String, String, int)
     * @see #setValue(String, String, String)
     * @see #setIfNotEmpty(String, String, String)
     * @see #getUseDefault
     * @see #setUseDefault
     * @see #getValue(String, String, String)
     */
    public boolean getBoolValue(String aPropertySetName, String aPropertyName)
        throws
            WebObjectsException,
            IllegalArgumentException,
            NumberFormatException;

    /**
     * Retrieves the value of a specified grid format property as a boolean, 
     * or the default value if that value cannot be obtained for any reason.
     * <p>
     * This method functions otherwise exactly as 
     * <code>getBoolValue(String aPropertySetName, String aPropertyName)</code>, 
     * except in providing an alternative to an exception being thrown in some
     * exceptional circumstances.</p>
     * @param aPropertySetName The name of the property set to retrieve a
     *                         value from
     * @param aPropertyName The name of the property whose value is to be 
     *                      retrieved
     * @param aDefault A default value to be returned if the requested value 
     *                 cannot be retrieved
     * @return boolean The value of the specified property with the specified
     *         name, or the default value
     */
    public boolean getBoolValue(
        String aPropertySetName,
        String aPropertyName,
        boolean aDefault)
        throws WebObjectsException, NumberFormatException;

    /**
     * Sets the value of the specified property to a String.
     * @param aPropertySetName The name of the property set to update 
     * @param aPropertyName The name of the property whose value is to be set
     * @param aValue The value to set as a String.
     * @see #hasPropertySet(String)
     * @see #hasProperty(String, String)
     * @see #getFloatValue(String, String, float)
     * @see #getFloatValue(String, String)
     * @see #getIntValue(String, String, int)
     * @see #getIntValue(String, String)
     * @see #getBoolValue(String, String, boolean)
     * @see #getBoolValue(String, String)
     * @see #setValue(String, String, int)
     * @see #setValue(String, String, String)
     * @see #setIfNotEmpty(String, String, String)
     * @see #getUseDefault
     * @see #setUseDefault
     * @see #getValue(String, String, String)
     */
    public void setValue(
        String aPropertySetName,
        String aPropertyName,
        String aValue)
        throws WebObjectsException, IllegalArgumentException;

    /**
     * Sets the value of the specified property to an int.
     * @param aPropertySetName The name of the property set to update 
     * @param aPropertyName The name of the property whose value is to be set
     * @param aValue The value to set as an int.
     * @see #hasPropertySet(String)
     * @see #hasProperty(String, String)
     * @see #getFloatValue(String, String, float)
     * @see #getFloatValue(String, String)
     * @see #getIntValue(String, String, int)
     * @see #getIntValue(String, String)
     * @see #getBoolValue(String, String, boolean)
     * @see #getBoolValue(String, String)
     * @see #setValue(String, String, boolean)
     * @see #setValue(String, String, String)
     * @see #setIfNotEmpty(String, String, String)
     * @see #getUseDefault
     * @see #setUseDefault
     * @see #getValue(String, String, String)
     */
    public void setValue(
        String aPropertySetName,
        String aPropertyName,
        int aValue)
        throws WebObjectsException, IllegalArgumentException;

    /**
     * Sets the specified property to a boolean
     * @param aPropertySetName The name of the property set to update 
     * @param aPropertyName The name of the property whose value is to be set
     * @param aValue The value to set as a boolean.
     * @see #hasPropertySet(String)
     * @see #hasProperty(String, String)
     * @see #getFloatValue(String, String, float)
     * @see #getFloatValue(String, String)
     * @see #getIntValue(String, String, int)
     * @see #getIntValue(String, String)
     * @see #getBoolValue(String, String, boolean)
     * @see #getBoolValue(String, String)
     * @see #setValue(String, String, String)
     * @see #setValue(String, String, int)
     * @see #setIfNotEmpty(String, String, String)
     * @see #getUseDefault
     * @see #setUseDefault
     * @see #getValue(String, String, String)
     */
    public void setValue(
        String aPropertySetName,
        String aPropertyName,
        boolean aValue)
        throws WebObjectsException, IllegalArgumentException;
     
    /**
     * Sets the value of the specified property to that specified, as long as
     * that value is not empty or null. 
     * <p>
     * If it is empty, the specified property in the property set is set to
     * use its default value (if it is currently set explicitly). If it is
     * not empty, the method sets the specified property in the property set
     * to use the value that it specified (or the default value if the value
     * specified does not exist). </p>
     * @param aPropertySetName The name of the property set to update 
     * @param aPropertyName The name of the property whose value is to be set
     * @param aValue The value to set.
     * @see #hasProperty(String, String)
     * @see #getFloatValue(String, String, float)
     * @see #getFloatValue(String, String)
     * @see #getIntValue(String, String, int)
     * @see #getIntValue(String, String)
     * @see #getBoolValue(String, String, boolean)
     * @see #getBoolValue(String, String)
     * @see #setValue(String, String, boolean)
     * @see #setValue(String, String, int)
     * @see #setValue(String, String, String)
     * @see #getUseDefault
     * @see #setUseDefault
     * @see #getValue(String, String, String)
     */
    public void setIfNotEmpty(
        String aPropertySetName,
        String aPropertyName,
        String aValue)
        throws WebObjectsException, IllegalArgumentException;

    /**
     * Returns a boolean value indicating whether the value for a specified 
     * property is to use the default value.
     * @param aPropertySetName The name of the property set to retrieve from 
     * @param aPropertyName The name of the property to retrieve a setting for
     * @return boolean true if the specified property is set to use the
     *         default; otherwise, false 
     * @see #hasPropertySet(String)
     * @see #hasProperty(String, String)
     * @see #getFloatValue(String, String, float)
     * @see #getFloatValue(String, String)
     * @see #getIntValue(String, String, int)
     * @see #getIntValue(String, String)
     * @see #getBoolValue(String, String, boolean)
     * @see #getBoolValue(String, String)
     * @see #setValue(String, String, boolean)
     * @see #setValue(String, String, int)
     * @see #setValue(String, String, String)
     * @see #setIfNotEmpty(String, String, String)
     * @see #setUseDefault
     * @see #getValue(String, String, String)
     */
    public boolean getUseDefault(String aPropertySetName, String aPropertyName)
        throws WebObjectsException, IllegalArgumentException;

    /**
     * Sets whether a property value is to use the default or not.
     * @param aPropertySetName The name of the property set to retrieve from 
     * @param propertyName The name of the property to retrieve a setting for
     * @param useDefault true to use the default; otherwise, false
     * @see #hasPropertySet(String)
     * @see #hasProperty(String, String)
     * @see #getFloatValue(String, String, float)
     * @see #getFloatValue(String, String)
     * @see #getIntValue(String, String, int)
     * @see #getIntValue(String, String)
     * @see #getBoolValue(String, String, boolean)
     * @see #getBoolValue(String, String)
     * @see #setValue(String, String, boolean)
     * @see #setValue(String, String, int)
     * @see #setValue(String, String, String)
     * @see #setIfNotEmpty(String, String, String)
     * @see #getUseDefault
     * @see #getValue(String, String, String)
     */
    public void setUseDefault(
        String aPropertySetName,
        String propertyName,
        boolean useDefault)
        throws WebObjectsException, IllegalArgumentException;

    /**
     * Detects whether a specified property set is of those in this grid format.
     * @param aPropertySetName The property set to search for
     * @return boolean true if the specified property set exists; otherwise, 
     *         false
     * @see #hasPropertySet(String)
     * @see #hasProperty(String, String)
     * @see #getFloatValue(String, String, float)
     * @see #getFloatValue(String, String)
     * @see #getIntValue(String, String, int)
     * @see #getIntValue(String, String)
     * @see #getBoolValue(String, String, boolean)
     * @see #getBoolValue(String, String)
     * @see #setValue(String, String, boolean)
     * @see #setValue(String, String, int)
     * @see #setValue(String, String, String)
     * @see #setIfNotEmpty(String, String, String)
     * @see #getUseDefault
     * @see #setUseDefault
     * @see #getValue(String, String, String)
     */
    public boolean hasPropertySet(String aPropertySetName);

    /**
     * Determines whether a specified property set has a specified property.
     * @param aPropertySetName The name of the property set to check
     * @param aPropertyName The name of the property to search for
     * @return boolean true if the specified property set has a property
     *         with the specified name; otherwise, false
     * @see #hasPropertySet(String)
     * @see #hasProperty(String, String)
     * @see #getFloatValue(String, String, float)
     * @see #getFloatValue(String, String)
     * @see #getIntValue(String, String, int)
     * @see #getIntValue(String, String)
     * @see #getBoolValue(String, String, boolean)
     * @see #getBoolValue(String, String)
     * @see #setValue(String, String, boolean)
     * @see #setValue(String, String, int)
     * @see #setValue(String, String, String)
     * @see #setIfNotEmpty(String, String, String)
     * @see #getUseDefault
     * @see #setUseDefault
     * @see #getValue(String, String, String)
     */
    public boolean hasProperty(String aPropertySetName, String aPropertyName);

    /**
     * Retrieves the definition of this grid format.
     * <p>
     * This information describes the properties available. The hierarchy
     * is as given in the description of this interface. </p>
     * @return WebFormat The definition of this grid format
     * @see #hasPropertySet(String)
     * @see #hasProperty(String, String)
     * @see #getFloatValue(String, String, float)
     * @see #getFloatValue(String, String)
     * @see #getIntValue(String, String, int)
     * @see #getIntValue(String, String)
     * @see #getBoolValue(String, String, boolean)
     * @see #getBoolValue(String, String)
     * @see #setValue(String, String, boolean)
     * @see #setValue(String, String, int)
     * @see #setValue(String, String, String)
     * @see #setIfNotEmpty(String, String, String)
     * @see #getUseDefault
     * @see #setUseDefault
     * @see #getValue(String, String, String)
     */
    public WebFormat getDefinition();

    /**
     * Retrieves an iterator over this format.
     */
    public WebFormatIterator getIterator();

    /**
     * If a WebPropertySet is retrieved from one WebFormat, it may be tested against
     * a WebPropertySet retrieved from another instance of the WebFormat to see whether
     * the values of the property set differ in any way.
     * 
     * @param aRhsFormat The format to compare with
     * @param aPropertySetName The name of the property set to compare
     */
    public boolean propertySetEqual(
        WebFormat aRhsFormat,
        String aPropertySetName);
    /**
     * Determines whether the specified property is set on this format itself.
     */
    public boolean hasOwnProperty(String aPropertySetName, String aPropertyName);

    /**
     * Writes the format's pending changes into the delta, in an element named after the format.
     * 
     * @param delta the delta being built
     * @param clearModifications whether the written changes are then marked as sent
     */
    public void generateDeltaBody(RWDelta delta, boolean clearModifications);
}
