package com.ralrerix.web.objects;

/**
 * The settings of a delivery to a mobile device.
 */
public interface WebSubscriptionDeliveryModeMobileProperties extends WebSubscriptionDeliveryModeProperties {

    public void setOverwriteOlderVersion(boolean overwrite);

    public boolean isOverwriteOlderVersion();

    public void setDoNotCreateUpdateCaches(boolean set);

    public boolean isDoNotCreateUpdateCaches();

    /**
     * Sets the re-run history list property
     * @param reRunHL         if set to true, common history list will not be reused.
     */
    public void setReRunHL(boolean reRunHL);

    /**
     * Returns true if the re-run history list property is set
     * @return     true if common history list will not be used.
     *        false otherwise
     */
    public boolean isReRunHL();

    public int getMobileClientType();

    public void setMobileClientType(int clientType);

    public String getMessageTitle();

    public void setMessageTitle(String messageTitle);

    public String getMobileAppDeviceId();

    public void setMobileAppDeviceId(String mobileAppDeviceId);

    public String getMobileAppId();

    public void setMobileAppId(String mobileAppId);
}
