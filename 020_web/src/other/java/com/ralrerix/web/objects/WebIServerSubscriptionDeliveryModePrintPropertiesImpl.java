/*
 * Print-mode delivery properties, reported as mode 4. Copies and page range are stored as ints,
 * and collate and use_print_range as the strings "true" or "false", in propsMap. The constructor
 * writes each of these so the getters find a value: collated, no print range, range 1 to 1, one
 * copy. Orientation is not stored: isPortrait always returns false and setPortrait ignores its
 * argument.
 */
package com.ralrerix.web.objects;

import java.util.HashMap;

class WebIServerSubscriptionDeliveryModePrintPropertiesImpl extends WebIServerSubscriptionDeliveryModePropertiesImpl implements WebSubscriptionDeliveryModePrintProperties,Cloneable
{
    private static final HashMap<String,String> printDelProps;
    static
    {
        printDelProps = new HashMap<String,String>(4);
        printDelProps.put("collate", null);
        printDelProps.put("number_of_copies", null);
        printDelProps.put("first_page", null);
        printDelProps.put("last_page", null);
        printDelProps.put("expiration_date", null);
        printDelProps.put("ExecutionFlags", null);
        printDelProps.put("use_print_range", null);
        printDelProps.put("ContactCollectionMode", null);
    }

    WebIServerSubscriptionDeliveryModePrintPropertiesImpl()
    {
        setCollate(true);
        setUsePrintRange(false);
        setRangeStart(1);
        setRangeEnd(1);
        setCopies(1);
    }

    public int getCopies()
    {
        return getIntValue("number_of_copies");
    }

    public void setCopies(int copies)
    {
        setIntValue("number_of_copies", copies);
    }

    public int getRangeStart()
    {
        return getIntValue("first_page");
    }

    public void setRangeStart(int start)
    {
        setIntValue("first_page", start);
    }

    public boolean usePrintRange()
    {
        // Only the exact text "true" counts, and the constructor's setUsePrintRange(false) ensures
        // the entry exists from the start.
        return getStringValue("use_print_range").equals("true") ;
    }

    public void setUsePrintRange(boolean usePrintRange)
    {
        setStringValue("use_print_range", usePrintRange ? "true" : "false");
    }

    public int getRangeEnd()
    {
        return getIntValue("last_page");
    }

    public void setRangeEnd(int end)
    {
        setIntValue("last_page", end);
    }

    public boolean isPortrait()
    {
        return false;
    }

    public void setPortrait(boolean portrait)
    {
    }

    public boolean isCollated()
    {
        return getStringValue("collate").equals("true");
    }

    public void setCollate(boolean collate)
    {
        setStringValue("collate", collate ? "true" : "false");
    }

    public int getMode()
    {
        return 4;
    }

    @Override
    public Object clone()
    {
        // Returns a new instance with the constructor defaults, not a copy of this one's settings.
        return new WebIServerSubscriptionDeliveryModePrintPropertiesImpl();
    }

    boolean isDeliverySettingsProperty(String name)
    {
        return printDelProps.containsKey(name);
    }

}
