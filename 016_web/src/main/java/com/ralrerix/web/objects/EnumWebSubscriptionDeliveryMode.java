package com.ralrerix.web.objects;

/**
 * Specifies the type of delivery.
 * 
 * Deprecated. The native one is EnumIServerSubscriptionDeliveryMode.
 */
@Deprecated
public interface EnumWebSubscriptionDeliveryMode
{

    /**
     * Indicates that the email delivery type is selected.
     */
    public static final int SUBSCRIPTION_DELIVERY_MODE_EMAIL = 0x0001;

    /**
     * Indicates that the file delivery type is selected.
     */
    public static final int SUBSCRIPTION_DELIVERY_MODE_FILE = 0x0002;

    /**
     * Indicates that the print delivery type is selected.
     */
    public static final int SUBSCRIPTION_DELIVERY_MODE_PRINT = 0x0004;

    /**
     * Indicates that the inbox delivery type is selected.
     */
    public static final int SUBSCRIPTION_DELIVERY_MODE_INBOX = 0x0010;
}
