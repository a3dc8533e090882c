/*
 * Delivery properties for mobile delivery, reported as mode 128. The overwrite, cache and rerun
 * flags and the message title are kept in propsMap, while client type, device id and app id are
 * plain fields. A new instance has client type 2, overwrite on, and cache creation and rerun off.
 * The history list properties inherit these defaults through this constructor.
 */
package com.ralrerix.web.objects;

import java.util.HashMap;

public class WebIServerSubscriptionDeliveryModeMobilePropertiesImpl extends
        WebIServerSubscriptionDeliveryModePropertiesImpl implements
        WebSubscriptionDeliveryModeMobileProperties, Cloneable {
    private static final HashMap mobileDelProps;
    /**
     * Held outside propsMap, so it is not one of the named properties; it defaults to 2.
     */
    private int mobileClientType;
    private String mobileAppDeviceId;
    private String mobileAppId;

    static {
        mobileDelProps = new HashMap(2);
        mobileDelProps.put("ReuseHL", null);
        mobileDelProps.put("DoNotCreateUpdateCaches", null);
        mobileDelProps.put("ReRunHistoryList", null);
        mobileDelProps.put("expiration_date", null);
        mobileDelProps.put("ExecutionFlags", null);
        // Subject is the key behind getMessageTitle and setMessageTitle.
        mobileDelProps.put("Subject", null);
        mobileDelProps.put("ContactCollectionMode", null);
    }

    WebIServerSubscriptionDeliveryModeMobilePropertiesImpl() {
        mobileClientType = 2;

        setOverwriteOlderVersion(true);
        setDoNotCreateUpdateCaches(false);
        setReRunHL(false);
    }

    boolean isDeliverySettingsProperty(String name) {
        return mobileDelProps.containsKey(name);
    }


    public void setOverwriteOlderVersion(boolean overwrite) {
        setBooleanValue("ReuseHL", overwrite);
    }

    public boolean isOverwriteOlderVersion()    {
        return getBooleanValue("ReuseHL");
    }

    public void setDoNotCreateUpdateCaches(boolean doNotCreate)    {
        setBooleanValue("DoNotCreateUpdateCaches", doNotCreate);
    }

    public boolean isDoNotCreateUpdateCaches()   {
        return getBooleanValue("DoNotCreateUpdateCaches");
    }

    public void setReRunHL(boolean rerun)    {
        setBooleanValue("ReRunHistoryList", rerun);
    }


    public boolean isReRunHL()   {
        return getBooleanValue("ReRunHistoryList");
    }


    public int getMode() {
        return 128;
    }

    public Object clone() {
        // Builds a default instance instead of copying, so client type returns to 2 and the device
        // and app ids to null.
        return new WebIServerSubscriptionDeliveryModeMobilePropertiesImpl();
    }

    public int getMobileClientType() {
        return this.mobileClientType;
    }

    public void setMobileClientType(int mobileClientType) {
        this.mobileClientType = mobileClientType;
    }

    public String getMessageTitle()
    {
        return getStringValue("Subject");
    }

    public void setMessageTitle(String title)
    {
        setStringValue("Subject", title);
    }

    public String getMobileAppDeviceId() {
        return mobileAppDeviceId;
    }

    public void setMobileAppDeviceId(String mobileAppDeviceId) {
        this.mobileAppDeviceId = mobileAppDeviceId;
    }

    public String getMobileAppId() {
        return mobileAppId;
    }

    public void setMobileAppId(String mobileAppId) {
        this.mobileAppId = mobileAppId;
    }

}
