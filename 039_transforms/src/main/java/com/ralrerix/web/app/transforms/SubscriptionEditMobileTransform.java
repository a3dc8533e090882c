/*
 * Adapts the file subscription form for mobile delivery by overriding the file transform's hooks:
 * event ids, widget class, error text and notification feature. The OK-button check here depends
 * only on triggers and ignores the location and allow checks of the file version. Its send-now,
 * immediate-delivery and send-preview hooks always switch those options on for the widget.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.SimpleList;

public class SubscriptionEditMobileTransform extends SubscriptionEditFileTransform {
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.SubscriptionEditMobileTransform";

    protected int getUpdatePropertiesEventId() {
        return 256020;
    }

    protected void displayError(MarkupOutput out) {
        displayError(out, CLASS_NAME, "transformForRequestInError", null, 
        		"Error:", 
        		"Subscriptions to mobile are unavailable",
        		true);	
    }

    protected int getAddEventId() {
        return 256019;
    }

    /**
     * Overridden as a no-op, so no expand-page properties are set for this form.
     */
    protected void setExpandPageByProperties(DefaultSubscriptionWidget widget, WebEvent event) {
        return;
    }

    protected boolean shouldRenderOkButton() {
        boolean shouldRenderOkButton = true;
        SimpleList triggers = null;
        boolean isEmptyTrigger = false;

        triggers = getAvailableTriggers();

        // The button is hidden only when there are no triggers, which covers both a null list and
        // an empty list.
        isEmptyTrigger = (triggers == null) || (triggers.size() == 0);

        if (isEmptyTrigger) {
            shouldRenderOkButton = false;
        }

        return shouldRenderOkButton;
    }

    /**
     * Makes the inherited widget getter build and cache a mobile widget.
     */
    SubscriptionFileWidgetImpl getWidgetImpl() {
        return new SubscriptionMobileWidgetImpl();
    }

    @Deprecated
    protected void setSendNowProperty(SubscriptionWidget w) {
        w.setIsSendNowAvailable(true);
    }

    protected void setImmediateDeliveryProperty(SubscriptionWidget w) {
        w.setUseImmediateDelivery(true);
    }

    protected void setSendPreviewNow(SubscriptionWidget w) {
        w.setUseSendPreviewNow(true);
    }

    void setupWidgetNotificationProperties(SubscriptionFileWidget fileWidget, WebEvent event) {
        // Needs the bean-level notification feature plus the mobile-specific one.
        boolean widgetNotificationAvailable = getSubscriptionBean().isFeatureAvailable("subscription-notification")
        									&&isFeatureAvailable("mobile-subscription-notification");
        
        fileWidget.setIsDeliveryNotificationAvailable(widgetNotificationAvailable);
    }
    

}
