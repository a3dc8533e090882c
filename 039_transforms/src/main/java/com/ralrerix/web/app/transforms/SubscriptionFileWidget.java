/*
 * Subscription widget with bulk-export and delivery-notification switches set by file transforms.
 */
package com.ralrerix.web.app.transforms;

public interface SubscriptionFileWidget extends SubscriptionWidget {
    public abstract void setIsBulkExport(boolean flag);
    public abstract void setIsDeliveryNotificationAvailable(boolean flag);
}
