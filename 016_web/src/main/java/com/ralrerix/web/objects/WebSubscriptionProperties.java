package com.ralrerix.web.objects;

/**
 * The settings of a subscription that are kept on the subscription itself: its delivery mode,
 * the send-now flag and custom message, the mobile push settings, the content properties and the
 * bursting settings.
 *
 * @see WebSubscription
 */
public interface WebSubscriptionProperties
{
    /**
     * Gets the delivery mode settings of the subscription. A subscription with no delivery mode
     * set yet is an email subscription.
     *
     * @return the delivery mode properties.
     */
    public WebSubscriptionDeliveryModeProperties getDeliveryMode();

    /**
     * Sets whether the subscription is to be sent as soon as it is saved.
     *
     * @param isSendNowSet true to send the subscription on save.
     */
    public void setSendNow(boolean isSendNowSet);

    /**
     * @return true if the subscription is to be sent as soon as it is saved.
     */
    public boolean isSendNowSet();

    /**
     * Sets the message sent with the subscription.
     *
     * @param message the custom message.
     */
    public void setCustomMessage(String message);

    /**
     * @return the message sent with the subscription, or null if none was set.
     */
    public String getCustomMessage();

    /**
     * @return true if a mobile subscription pushes a notification to the device.
     */
    public boolean isPushNotify();

    /**
     * Sets whether a mobile subscription pushes a notification to the device.
     */
    public void setIsPushNotify(boolean isPushNotify);

    /**
     * @return true if a mobile subscription updates the badge of the application icon.
     */
    public boolean isUpdateBadge();

    /**
     * Sets whether a mobile subscription updates the badge of the application icon.
     */
    public void setIsUpdateBadge(boolean isUpdateBadge);

    /**
     * @return the ID of the metric whose value is shown in the badge.
     */
    public String getBadgeMetricId();

    /**
     * Sets the ID of the metric whose value is shown in the badge.
     */
    public void setBadgeMetricId(String badgeMetricId);

    /**
     * @return the properties of the subscription's content.
     */
    public WebSubscriptionContentProperties getContentProperties();

    /**
     * Gets the content properties of a multi content subscription.
     *
     * @param index the index of the content.
     * @return the properties of that content, or null if there is no content at that index.
     */
    public WebSubscriptionContentProperties getContentPropertiesMCS(int index);

    /**
     * @return the time the subscription was last modified, as the server gave it.
     */
    public String getModificationTime();

    /**
     * @return the time the subscription was created, as the server gave it.
     */
    public String getCreationTime();

    /**
     * @return true if the subscription is bursted.
     */
    public boolean isBursting();

    /**
     * Sets whether the subscription is bursted.
     */
    public void setIsBursting(boolean isBursting);

    /**
     * @return the lower bound of the bursting range.
     */
    public int getBurstingLowerBound();

    /**
     * Sets the lower bound of the bursting range.
     */
    public void setBurstingLowerBound(int lowerBound);

    /**
     * @return the upper bound of the bursting range.
     */
    public int getBurstingUpperBound();

    /**
     * Sets the upper bound of the bursting range.
     */
    public void setBurstingUpperBound(int upperBound);
}
