/*
 * History-list delivery properties, reported as mode 16, built on the mobile properties so they
 * share the ReuseHL, cache and rerun flags, and adding history link URL and web server entries.
 * Its own HLDelProps set replaces the mobile set in isDeliverySettingsProperty.
 */
package com.ralrerix.web.objects;

import java.util.HashMap;

class WebIServerSubscriptionDeliveryModeHistoryListPropertiesImpl extends WebIServerSubscriptionDeliveryModeMobilePropertiesImpl implements WebSubscriptionDeliveryModeHistoryListProperties {
    private static final HashMap<String,String> HLDelProps = new HashMap<String,String>(2);
    static
    {
        HLDelProps.put("ReuseHL", null);
        HLDelProps.put("DoNotCreateUpdateCaches", null);
        HLDelProps.put("ReRunHistoryList", null);
        HLDelProps.put("HistoryLinkUrl", null);
        HLDelProps.put("HistoryLinkWebServer", null);
        HLDelProps.put("expiration_date", null);
        HLDelProps.put("ExecutionFlags", null);
        HLDelProps.put("ContactCollectionMode", null);
    }


    /**
     * Runs after the mobile constructor has set ReuseHL to true and replaces that value with null,
     * so isOverwriteOlderVersionSet reports false on a new instance.
     */
    WebIServerSubscriptionDeliveryModeHistoryListPropertiesImpl()
    {
        // Leave "overwrite older version" unset by default
        propsMap.put("ReuseHL", null);
    }

    boolean isDeliverySettingsProperty(String name)
    {
        return HLDelProps.containsKey(name);
    }

    public int getMode()
    {
        return 16;
    }

    @Override
    public Object clone()
    {
        // Returns a new default instance, so ReuseHL is unset again in the result.
        return new WebIServerSubscriptionDeliveryModeHistoryListPropertiesImpl();
    }

    public void setHistoryLinkURL(String historyLinkURL)
    {
        setStringValue("HistoryLinkUrl", historyLinkURL);
    }

    public void setHistoryLinkWebServer(String historyLinkWebServer)
    {
        setStringValue("HistoryLinkWebServer", historyLinkWebServer);
    }

    public String getHistoryLinkURL()
    {
        return getStringValue("HistoryLinkUrl");
    }

    public String getHistoryLinkWebServer()
    {
        return getStringValue("HistoryLinkWebServer");
    }

    /**
     * Tells an unset ReuseHL entry, held as null, from one set to either value, by reading
     * propsMap directly instead of through the boolean getter.
     */
    public boolean isOverwriteOlderVersionSet()
    {
        return (propsMap.get("ReuseHL") != null);
    }

}
