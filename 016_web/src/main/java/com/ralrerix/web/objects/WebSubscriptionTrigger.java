package com.ralrerix.web.objects;

/**
 * What starts the deliveries of a subscription: a schedule, or "send now".
 */
public interface WebSubscriptionTrigger extends WebSubscriptionComponent {

    public String getDisplayName();

    /**
     * Returns true for the trigger that delivers at once rather than on a schedule.
     */
    public boolean isSendNow();
}
