/*
 * Describes history list delivery on top of the mobile properties: getMode reports 16, and only
 * the HLDelProps keys count as delivery settings. The history link URL, web server, cache update
 * and re-run flags are stored as keys in the shared property map. A null "ReuseHL" entry marks the
 * overwrite choice as not set.
 */
package com.ralrerix.web.objects;

import java.util.HashMap;

class WebIServerSubscriptionDeliveryModeHistoryListPropertiesImpl extends
        WebIServerSubscriptionDeliveryModeMobilePropertiesImpl implements
        WebSubscriptionDeliveryModeHistoryListProperties {

    /**
     * Only key membership matters; every value is null.
     */
    private static final HashMap<String, String> HLDelProps = new HashMap<String, String>(
            13);
    static {
        HLDelProps.put("ReuseHL", null);
        HLDelProps.put("DoNotCreateUpdateCaches", null);
        HLDelProps.put("ReRunHistoryList", null);
        HLDelProps.put("HistoryLinkUrl", null);
        HLDelProps.put("HistoryLinkWebServer", null);
        HLDelProps.put("expiration_date", null);
        HLDelProps.put("expiration_timezone", null);
        HLDelProps.put("ExecutionFlags", null);
        HLDelProps.put("ContactCollectionMode", null);
    }

    WebIServerSubscriptionDeliveryModeHistoryListPropertiesImpl() {
        // "ReuseHL" is stored as null so that isOverwriteOlderVersionSet reports false until a
        // value is written. The two flags are then written as false so that they have explicit
        // entries.
        propsMap.put("ReuseHL", null);
        setDoNotCreateUpdateCaches(false);
        setReRunHL(false);
    }

    @Override
    boolean isDeliverySettingsProperty(String property) {
        return HLDelProps.containsKey(property);
    }

    @Override
    public int getMode() {
        return 16;
    }

    @Override
    public Object clone() {
        // Relies on the parent's clone returning an object of this class; otherwise the cast
        // throws ClassCastException.
        return (WebIServerSubscriptionDeliveryModeHistoryListPropertiesImpl) super
                .clone();
    }

    @Override
    public void setHistoryLinkURL(String url) {
        setStringValue("HistoryLinkUrl", url);
    }

    @Override
    public void setHistoryLinkWebServer(String webServer) {
        setStringValue("HistoryLinkWebServer", webServer);
    }

    @Override
    public String getHistoryLinkURL() {
        return getStringValue("HistoryLinkUrl");
    }

    @Override
    public String getHistoryLinkWebServer() {
        return getStringValue("HistoryLinkWebServer");
    }

    @Override
    public boolean isOverwriteOlderVersionSet() {
        // "Set" means that any non-null value is stored, whether true or false.
        return propsMap.get("ReuseHL") != null;
    }

    @Override
    public void setDoNotCreateUpdateCaches(boolean doNotCreateUpdateCaches) {
        setBooleanValue("DoNotCreateUpdateCaches", doNotCreateUpdateCaches);

    }

    @Override
    public boolean isDoNotCreateUpdateCaches() {
        return getBooleanValue("DoNotCreateUpdateCaches");
    }

    @Override
    public void setReRunHL(boolean reRun) {
        setBooleanValue("ReRunHistoryList", reRun);
    }

    @Override
    public boolean isReRunHL() {
        return getBooleanValue("ReRunHistoryList");
    }

}
