/*
 * History-list form built on the mobile subscription flow. It overrides that flow's add and update
 * event ids, builds a history-list widget and shows fixed error text. Before delivery notification
 * is enabled it also requires the distribution-services feature.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebEvent;

public class SubscriptionEditInboxTransform extends SubscriptionEditMobileTransform {
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.SubscriptionEditInboxTransform";

    protected void displayError(final MarkupOutput out) {
        displayError(out, CLASS_NAME, "transformForRequestInError", null, 
        		"Subscriptions to history list is currently unavailable",
                "Subscriptions to history list are unavailable", true); 
    }

    protected int getUpdatePropertiesEventId()
    {
        return 256016;
    }
    
    protected int getAddEventId()
    {
        return 256017;
    }
    
    void setupWidgetNotificationProperties(SubscriptionFileWidget fileWidget, WebEvent event)
    {
        // All three features must be on; turning off any one hides the notification option.
        boolean widgetNotificationAvailable =  getSubscriptionBean().isFeatureAvailable("subscription-notification") 
					                        && isFeatureAvailable("history-list-subscription-notification") 
					                        && isFeatureAvailable("use-distribution-services");

        fileWidget.setIsDeliveryNotificationAvailable(widgetNotificationAvailable);
    }

    /**
     * Picked up by the inherited getSubscriptionFileWidget, so the cached widget is the
     * history-list kind.
     */
    SubscriptionFileWidgetImpl getWidgetImpl() {
        return new SubscriptionHistoryListWidgetImpl();
    }
}
