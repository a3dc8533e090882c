package com.ralrerix.web.objects;

/**
 * The settings of a delivery to the history list.
 */
public interface WebSubscriptionDeliveryModeHistoryListProperties extends WebSubscriptionDeliveryModeMobileProperties {

    public void setHistoryLinkURL(String url);

    public void setHistoryLinkWebServer(String webServer);

    public String getHistoryLinkURL();

    public String getHistoryLinkWebServer();

    public boolean isOverwriteOlderVersionSet();

}
