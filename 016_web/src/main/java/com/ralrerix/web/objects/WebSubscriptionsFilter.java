package com.ralrerix.web.objects;

/**
 * Chooses which subscriptions a subscriptions list holds, by delivery type.
 */
public interface WebSubscriptionsFilter {

    /**
     * Returns the delivery types (EnumWebSubscriptionDeliveryMode values, or-ed) the list keeps;
     * 0 keeps every type.
     */
    public int getDeliveryType();

    public void setDeliveryType(int deliveryType);
}
