package com.ralrerix.web.objects;

/**
 * Holds the format objects for one grid. Implementations may reject the subtotal formats and the
 * single-property defaults with UnsupportedOperationException.
 */
public interface WebFormatContainer {

    /**
     * Get the object for editing the formatting options for the column headers
     * @return the object used to mnipulate the formatting options
     */
    WebFormat getHeaderFormat();

    /**
     * Get the object for editing the formatting options for the grid cells
     *  excluding the subtotal cells
     * 
     * @return the object used to mnipulate the formatting options
     */
    WebFormat getGridFormat();

    /**
     * Get the object for editing the formatting options for the subtotal column headers
     * @return the object used to mnipulate the formatting options for the subtotal headers
     */
    WebFormat getSubtotalHeaderFormat()
        throws UnsupportedOperationException;

    /**
     * Get the object for editing the formatting options for the subtotal grid cells.
     * @return the object used to mnipulate the formatting options for the subtotal grid cells.
     */
    WebFormat getSubtotalGridFormat()
        throws UnsupportedOperationException;

    /**
     * Sets the defaults for all the Web Format objects in the container.
     */
    void setDefaultFormats();

    /**
     * Sets the defaults for all the Web Format objects in the container.
     */
    void setDefaultFormats(boolean includeColorAxis);
    
    /**
     * Sets the defaults for one Web Format objects in the container.
     * @param formatType - the id of the type of format object we want to reset to default.
     * @throws IllegalArgumentException
     */
    void setDefaultFormat(int formatType)
        throws IllegalArgumentException;

    /**
     * Sets the defaults for one Web Format objects in the container.
     * @param formatType - the id of the type of format object we want to reset to default.
     * @param colorAxis - boolean to set against adhoc or color axis.
     * @throws IllegalArgumentException
     */
    void setDefaultFormat(int formatType, boolean colorAxis)
        throws IllegalArgumentException;

    /**
     * Set the default value for a single property within a group of formatting options
     *
     * @param formatType the type of formatting options group
     * @param propertySetName the name for the property set that uniquely identifies the property set.
     *             The format type and the property set name uniquely identify the property
     * @param value the value of the property
     * @exception IllegalArgumentException if and of the input parameters is invalid.
     * @throws UnsupportedOperationException
     */
    void setDefaultForProperty(int formatType, String propertySetName, String value)
        throws IllegalArgumentException,UnsupportedOperationException;

    /**
     * Set the default value for a single property within a group of formatting options
     *
     * @param formatType the type of formatting options group
     * @param propertySetName the name for the property set that uniquely identifies the property set.
     *             The format type and the property set name uniquely identify the property
     * @param value the value of the property
     * @param colorAxis - boolean to set against adhoc or color axis.
     * @exception IllegalArgumentException if and of the input parameters is invalid.
     * @throws UnsupportedOperationException
     */
    void setDefaultForProperty(int formatType, String propertySetName, String value, boolean colorAxis)
        throws IllegalArgumentException,UnsupportedOperationException;
    
    /**
     * Sets one property, named by property set and property name, in the format group selected by
     * formatType.
     */
    void setFormatProperty(int formatType, String propSetName, String propName, String value);

    /**
     * Same as the other overload, with colorAxis choosing between the two format sets described
     * for setDefaultFormat.
     */
    void setFormatProperty(int formatType, String propSetName, String propName, String value,
                           boolean colorAxis);
}
