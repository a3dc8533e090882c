/*
 * Delivery properties for the email mode, reported as mode 1, kept as named entries in the
 * inherited propsMap and reached through typed getters and setters. The static emailDelProps map
 * names the entries that isDeliverySettingsProperty reports as delivery settings; only its keys
 * matter. A new instance starts with IncludeData set, and the space delimiter is held in a plain
 * field outside propsMap.
 */
package com.ralrerix.web.objects;

import java.util.HashMap;

class WebIServerSubscriptionDeliveryModeEmailPropertiesImpl extends WebIServerSubscriptionDeliveryModePropertiesImpl implements WebSubscriptionDeliveryModeEmailProperties,Cloneable
{
    private static final HashMap<String,String> emailDelProps;
    private String _spaceDelimiter;

    static
    {
        emailDelProps = new HashMap<String,String>(9);
        emailDelProps.put("IncludeData", null);
        emailDelProps.put("Subject", null);
        emailDelProps.put("IncludeLink", null);
        emailDelProps.put("fileName", null);
        emailDelProps.put("zipFileName", null);
        emailDelProps.put("zipPassword", null);
        emailDelProps.put("SendToHistory", null);
        emailDelProps.put("expiration_date", null);
        emailDelProps.put("zip", null);
        emailDelProps.put("HistoryLinkUrl", null);
        emailDelProps.put("HistoryLinkWebServer", null);
        emailDelProps.put("ExecutionFlags", null);
        emailDelProps.put("ProtectZipFile", null);
        emailDelProps.put("ContactCollectionMode", null);
    }

    WebIServerSubscriptionDeliveryModeEmailPropertiesImpl()
    {
        // IncludeData starts as the string "1", written straight into propsMap rather than through
        // setIncludeData.
        propsMap.put("IncludeData", "1");
    }

    @Override
    public Object clone()
    {
        // Returns a new instance with defaults, not a copy: values set on this object, including
        // the space delimiter, are not carried over.
        return new WebIServerSubscriptionDeliveryModeEmailPropertiesImpl();
    }

    public String getEmailSubject()
    {
        return getStringValue("Subject");
    }

    public void setEmailSubject(String emailSubject)
    {
        setStringValue("Subject", emailSubject);
    }

    public boolean isLinkIncluded()
    {
        return getBooleanValue("IncludeLink");
    }

    public void setIncludeLink(boolean link)
    {
        setBooleanValue("IncludeLink", link);
    }

    public boolean isDataIncluded()
    {
        return getBooleanValue("IncludeData");
    }

    public void setIncludeData(boolean includeData)
    {
        setBooleanValue("IncludeData", includeData);
    }

    /**
     * The inbox flag is stored under the SendToHistory key.
     */
    public boolean isSendToInbox()
    {
        return getBooleanValue("SendToHistory");
    }

    public void setSendToInbox(boolean sendToInbox)
    {
        setBooleanValue("SendToHistory", sendToInbox);
    }

    public int getMode()
    {
        return 1;
    }

    boolean isDeliverySettingsProperty(String name)
    {
        return emailDelProps.containsKey(name);
    }

    public void setHistoryLinkURL(String historyLinkURL)
    {
        setStringValue("HistoryLinkUrl", historyLinkURL);
    }

    public void setHistoryLinkWebServer(String historyLinkWebServer)
    {
        setStringValue("HistoryLinkWebServer", historyLinkWebServer);
    }

    /**
     * Stored under ReuseHL, which is not among emailDelProps, so isDeliverySettingsProperty
     * reports it as false.
     */
    public void setOverwriteOlderVersion(boolean overwrite)
    {
        setBooleanValue("ReuseHL", overwrite);
    }

    public boolean isOverwriteOlderVersion()
    {
        return getBooleanValue("ReuseHL");
    }

    public String getSpaceDelimiter()
    {
        return _spaceDelimiter;
    }

    public void setSpaceDelimiter(String spaceDelimiter)
    {
        _spaceDelimiter = spaceDelimiter;
    }
}
