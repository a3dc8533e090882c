/*
 * Describes email delivery: getMode reports 1, and isDeliverySettingsProperty accepts only the
 * keys listed in emailDelProps. Subject, message, link, data, inbox, history link and overwrite
 * accessors each read or write one key in the shared property map through the base get/set
 * helpers. The space delimiter is kept in a field instead.
 */
package com.ralrerix.web.objects;

import java.util.HashMap;

class WebIServerSubscriptionDeliveryModeEmailPropertiesImpl extends
        WebIServerSubscriptionDeliveryModePropertiesImpl implements
        WebSubscriptionDeliveryModeEmailProperties, Cloneable {

    /**
     * Only key membership matters; every value is null.
     */
    private static final HashMap<String, String> emailDelProps = new HashMap<String, String>(
            25);
    static {
        emailDelProps.put("IncludeData", null);
        emailDelProps.put("Subject", null);
        emailDelProps.put("Message", null);
        emailDelProps.put("IncludeLink", null);
        emailDelProps.put("fileName", null);
        emailDelProps.put("zipFileName", null);
        emailDelProps.put("zipPassword", null);
        emailDelProps.put("SendToHistory", null);
        emailDelProps.put("expiration_date", null);
        emailDelProps.put("expiration_timezone", null);
        emailDelProps.put("zip", null);
        emailDelProps.put("HistoryLinkUrl", null);
        emailDelProps.put("HistoryLinkWebServer", null);
        emailDelProps.put("ExecutionFlags", null);
        emailDelProps.put("ProtectZipFile", null);
        emailDelProps.put("ContactCollectionMode", null);
        emailDelProps.put("SpaceDelimiter", null);
        emailDelProps.put("ReuseHL", null);

    }

    private String _spaceDelimiter;

    WebIServerSubscriptionDeliveryModeEmailPropertiesImpl() {
        // Each new instance starts with "IncludeData" stored as "1".
        propsMap.put("IncludeData", "1");
    }

    @Override
    public Object clone() {
        return new WebIServerSubscriptionDeliveryModeEmailPropertiesImpl();
    }

    @Override
    public String getEmailSubject() {
        return getStringValue("Subject");
    }

    @Override
    public void setEmailSubject(String subject) {
        setStringValue("Subject", subject);
    }

    @Override
    public String getEmailMessage() {
        return getStringValue("Message");
    }

    @Override
    public void setEmailMessage(String message) {
        setStringValue("Message", message);
    }

    @Override
    public boolean isLinkIncluded() {
        // Booleans are read and written through the base helpers under the listed keys.
        return getBooleanValue("IncludeLink");
    }

    @Override
    public void setIncludeLink(boolean includeLink) {
        setBooleanValue("IncludeLink", includeLink);
    }

    @Override
    public boolean isDataIncluded() {
        return getBooleanValue("IncludeData");
    }

    @Override
    public void setIncludeData(boolean includeData) {
        setBooleanValue("IncludeData", includeData);
    }

    @Override
    public boolean isSendToInbox() {
        // The inbox flag is stored under the "SendToHistory" key.
        return getBooleanValue("SendToHistory");
    }

    @Override
    public void setSendToInbox(boolean sendToInbox) {
        setBooleanValue("SendToHistory", sendToInbox);
    }

    @Override
    public int getMode() {
        return 1;
    }

    @Override
    boolean isDeliverySettingsProperty(String property) {
        return emailDelProps.containsKey(property);
    }

    @Override
    public void setHistoryLinkURL(String str) {
        setStringValue("HistoryLinkUrl", str);
    }

    @Override
    public void setHistoryLinkWebServer(String str) {
        setStringValue("HistoryLinkWebServer", str);
    }

    @Override
    public void setOverwriteOlderVersion(boolean overwrite) {
        // The overwrite flag is stored under the "ReuseHL" key, which is also listed as a delivery
        // setting.
        setBooleanValue("ReuseHL", overwrite);
    }

    @Override
    public boolean isOverwriteOlderVersion() {
        return getBooleanValue("ReuseHL");
    }

    @Override
    public String getSpaceDelimiter() {
        // This value lives in a field, not in the property map.
        return _spaceDelimiter;
    }

    @Override
    public void setSpaceDelimiter(String spaceDelimiter) {
        _spaceDelimiter = spaceDelimiter;
    }

}
