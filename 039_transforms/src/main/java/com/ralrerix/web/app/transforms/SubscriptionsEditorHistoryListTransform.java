/*
 * Editor for history list subscriptions, built on the mobile editor. It overrides the supported
 * subscription type, the widget, the update event and notification support. It also tags the save
 * event with its own type value.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.web.beans.SubscriptionBean;
import com.ralrerix.web.beans.WebEvent;

public class SubscriptionsEditorHistoryListTransform extends SubscriptionsEditorMobileTransform{
        
    int getSupportedSubscriptionType() {
        return 1;
    }
    
    boolean isNotificationSupported() {
        return true;
    }
    
    protected WebEvent getUpdatePropertiesEvent(SubscriptionBean sb) {
        return sb.getWebEvent(256016);
    }
    
    protected SubscriptionFileWidget getSubscriptionFileWidget(){
        return new SubscriptionHistoryListWidgetImpl();
    }
    
    /**
     * Notification is offered only when the bean reports it available and both the history-list
     * notification feature and the distribution services feature are on.
     */
    void setWidgetDeliveryNotification(SubscriptionFileWidget widget) {
       boolean isDeliveryNotificationAvailable =
        getSubscriptionEditorBean().getIsDeliveryNotificationAvailable()&&
        isFeatureAvailable("history-list-subscription-notification") &&
        isFeatureAvailable("use-distribution-services");
        widget.setIsDeliveryNotificationAvailable(isDeliveryNotificationAvailable);
    }
    
    //adds the history list subscription type to the save event
    protected WebEvent getSaveEvent() {
        WebEvent saveEvent = super.getSaveEvent();
        if (saveEvent != null) {
            // This runs after the parent has set 3031 to "6", so the history list value "3" is the
            // one the event keeps; a null event is passed through unchanged.
            saveEvent.setArgumentValue(3031, "3");
        }
        return saveEvent;
    }
}
