package com.ralrerix.web.objects;

import java.util.HashMap;

/**
 * This class implements the WebSubscriptionDeliveryModeProperties for print delivery by wrapping the underlying HashList that stores
 * the property values. The properties are stored in the generic HashList of the parent class
 * WebIServerSubscriptionDeliveryModePropertiesImpl so that there is no need to manually serialize them.
 */
class WebIServerSubscriptionDeliveryModePrintPropertiesImpl 
    extends WebIServerSubscriptionDeliveryModePropertiesImpl implements WebSubscriptionDeliveryModePrintProperties, Cloneable
{
    /**
     * Only the keys matter; every value is null, so lookups go through containsKey.
     */
    private static final HashMap<String, String> printDelProps = new HashMap<String, String>(13);
    
    static
    {
        printDelProps.put("number_of_copies", null);
        printDelProps.put("first_page", null);
        printDelProps.put("last_page", null);
        printDelProps.put("use_print_range", null);
        printDelProps.put("collate", null);
        printDelProps.put("ExecutionFlags", null);    
        printDelProps.put("expiration_date", null);
        printDelProps.put("expiration_timezone", null);
        
        //contact_security
        printDelProps.put("ContactCollectionMode", null);
    }
    
    /**
     * Seeds defaults so the getters never see a missing key: collate "true", range off, pages 1 to
     * 1, one copy.
     */
    WebIServerSubscriptionDeliveryModePrintPropertiesImpl()
    {
        setCollate(true);
        setUsePrintRange(false);
        setRangeStart(1);
        setRangeEnd(1);
        setCopies(1);
    }
    
    /**
     * Returns the number of copies for printing.
     * @return     the number of copies for printing.
     */
    public int getCopies()
    {
        // Returns -1 if the key was never set or is empty.
        return getIntValue("number_of_copies");
    }

    /**
     * Sets the number of copies for printing
     * @param copies         the number of copies to print
     */
    public void setCopies(int copies)
    {
        setIntValue("number_of_copies", copies);
    }

    /**
     * Returns the beginning page number of the document print range.
     * @return     the beginning page number of the document print range.
     */
    public int getRangeStart()
    {
        return getIntValue("first_page");
    }

    /**
     * Sets the beginning page number for print range. This value is used only if the usePrintRange property is set.
     * @param rangeStart         the beginning page number for print range.
     */
    public void setRangeStart(int rangeStart)
    {
        setIntValue("first_page", rangeStart);
    }

    /**
     * Returns true if the print range is going to be used for printing.
     * @return     true if the print range is going to be used for printing, false otherwise.
     */
    public boolean usePrintRange()
    {
        // Stored as "true"/"false", unlike the "1"/"0" of setBooleanValue, so getBooleanValue
        // would read it as false. Throws NullPointerException if the key is unset; the constructor
        // always sets it.
        return getStringValue("use_print_range").equals("true") ? true : false;
    }

    /**
     * If set to true, print range will be used for printing. The start page and end page of the print range must be
     * set before calling this method.
     * @param usePrintRange         if set to true, print range will be used for printing.
     */
    public void setUsePrintRange(boolean usePrintRange)
    {
        setStringValue("use_print_range", usePrintRange ? "true" : "false");
    }

    /**
     * Returns the ending page number of the document print range.
     * @return     the ending page number of the document print range.
     */
    public int getRangeEnd()
    {
        return getIntValue("last_page");
    }

    /**
     * Sets ending page number for print range. This value is used only if the usePrintRange property is set.
     * @param rangeEnd         the ending page number for print range.
     */
    public void setRangeEnd(int rangeEnd)
    {
        setIntValue("last_page", rangeEnd);
    }

    /**
     * This property is not supported, always returns false
     * @return     false
     */
    public boolean isPortrait()
    {
        return false;
    }

    /**
     * This property is not supported, method does nothing
     * @param portrait         the flag if the portrait orientation is used for printing.
     */
    public void setPortrait(boolean portrait)
    {
    }

    /**
     * Returns true if the collated property is set.
     * @return     true if the collated property is set, false otherwise.
     */
    public boolean isCollated()
    {
        // Same "true"/"false" encoding as use_print_range; a null value throws, so the constructor
        // default is required.
        return getStringValue("collate").equals("true") ? true : false; 
    }

    /**
     * Sets the collate property. Setting the collated property prints the copies of a document in
     * as single runs. For example, in a three-page document, two collated copies are printed as 1,2,3,1,2,3. You
     * want this page order if you are printing a report and the pages need to be together. Clearing the
     * collated property prints the copies in the following manner: 1,1,2,2,3,3. You want this page order
     * if you are printing the individual labels that make up a sheet of labels.
     * @param collate         the Collated property.
     */
    public void setCollate(boolean collate)
    {
        setStringValue("collate", collate ? "true" : "false");
    }

    /**
     * Returns the delivery mode of these properties, which is the print mode.
     * @return the mode of the delivery mode properties
     */
    public int getMode()
    {
        return 4;
    }

    /**
     * Returns a new print properties object holding the default values.
     * @return Object        the new print properties object.
     */
    public Object clone()
    {
        // Returns a fresh object with constructor defaults; the current property values are not
        // copied.
        return new WebIServerSubscriptionDeliveryModePrintPropertiesImpl();
    }

    boolean isDeliverySettingsProperty(String key)
    {
        return printDelProps.containsKey(key);
    }
}
