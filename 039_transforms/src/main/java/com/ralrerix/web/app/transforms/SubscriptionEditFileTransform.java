/*
 * Drives the create-or-edit form for file-delivered subscriptions. It lazily builds a file widget
 * bound to the bean's application context, passes it delivery and notification settings, and
 * decides whether the OK button is shown. Subclasses change its behaviour by overriding small
 * hooks here: event ids, the widget factory, the send-now feature id, the notification check and
 * the error text. The event fields are inherited and are filled from the subscription bean on
 * first use, so the id hooks should return stable values. Without an AppContext no widget is
 * created and the getter returns null.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.beans.BeanContext;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebSubscription;
import com.ralrerix.web.objects.WebSubscriptionContact;
import com.ralrerix.web.objects.WebSubscriptionRecipientList;

public class SubscriptionEditFileTransform extends SubscriptionEditTransform {
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.SubscriptionEditFileTransform";
    /**
     * Cached widget, created at most once by getSubscriptionFileWidget and then reused by
     * getWidget.
     */
    SubscriptionFileWidget _widget;

    public void transformForRequestInError(MarkupOutput out) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "transformForRequestInError", new Object[] { out });
        displayError(out);
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "transformForRequestInError");
    }

    protected void displayError(MarkupOutput out) {
        // Picks between two message descriptors. The first is used only for the one bean error
        // code tested here; the other covers any other code and the case of no error info. The
        // second descriptor argument is the same in both branches.
        if (getSubscriptionBean().getErrorInfo() != null
                && getSubscriptionBean().getErrorInfo().getErrorCode() == -2147205011)
            displayError(out, CLASS_NAME, "transformForRequestInError", null, getDescriptor(0xee6),
                    getDescriptor(0x1c8),
                    true);
        else
            displayError(out, CLASS_NAME, "transformForRequestInError", null, getDescriptor(0xc21),
                    getDescriptor(0x1c8),
                    true);
    }

    DefaultSubscriptionWidget getWidget() {
        return getSubscriptionFileWidget();
    }

    protected WebEvent getUpdatePropertiesEvent() {
        // Lazy and cached: if the bean is absent, the field stays null and the next call tries
        // again.
        if (_updatePropertiesEvent == null && getSubscriptionBean() != null)
            _updatePropertiesEvent = getSubscriptionBean().getWebEvent(getUpdatePropertiesEventId());
        return _updatePropertiesEvent;
    }

    /**
     * The mobile and history-list transforms override this id, and getUpdatePropertiesEvent then
     * fetches their event with no other change.
     */
    protected int getUpdatePropertiesEventId() {
        return 256012;
    }

    void setupDeliverySpecificWidgetProperties(DefaultSubscriptionWidget widget, WebEvent event) throws WebBeanException {
        // The passed widget must implement SubscriptionFileWidget, or this cast throws
        // ClassCastException.
        SubscriptionFileWidget fileWidget = (SubscriptionFileWidget)widget;
        setupSubscriptionWidgetProperties(fileWidget, event);
        setupWidgetNotificationProperties(fileWidget, event);

        // Bulk export is on only when the view mode equals 6; any other mode switches it off on
        // each setup.
        fileWidget.setIsBulkExport(getViewMode() == 6);
    }

    String getSendNowFeatureId() {
    	return "file-send-now";
    }

    void setupWidgetNotificationProperties(SubscriptionFileWidget fileWidget, WebEvent event) {
        // Notification needs both the bean-level feature and this transform's own feature;
        // subclasses swap in their own feature name.
        boolean widgetNotificationAvailable = getSubscriptionBean().isFeatureAvailable("subscription-notification") 
						          			&& isFeatureAvailable("file-subscription-notification");
        fileWidget.setIsDeliveryNotificationAvailable(widgetNotificationAvailable);
    }
    
    public SubscriptionFileWidget getSubscriptionFileWidget() {
        // If the context is missing or not an AppContext, nothing is cached and null is returned,
        // so a later call tries again.
        if (_widget == null) {
            BeanContext ctx = getSubscriptionBean().getBeanContext();
            if (ctx != null && (ctx instanceof AppContext)) {
                _widget = getWidgetImpl();
                _widget.setAppContext((AppContext)ctx);
            }
        }

        return _widget;
    }

    /**
     * Factory hook; the mobile and history-list transforms return their own widget classes, so the
     * shared setup above configures them too.
     */
    SubscriptionFileWidgetImpl getWidgetImpl() {
        return new SubscriptionFileWidgetImpl();
    }

    public String getDescription() {
        return "This presents a form to create or edit a Narrowcast File Subscription.";
    }

    public SimpleList getAvailableLocations() {
        SimpleList objToReturn = null;

        // A WebBeanException is swallowed and null is returned, which shouldRenderOkButton treats
        // as no locations.
        try {
            objToReturn = getSubscriptionBean().getAvailableLocations();
        } catch (WebBeanException e) {
        }

        return objToReturn;
    }
    
    boolean shouldRenderOkButton() {
        boolean shouldRenderOkButton = true;
        SimpleList triggers = null;
        boolean isEmptyTrigger = false;
        boolean isEmptyLocation = false;

        triggers = getAvailableTriggers();

        isEmptyTrigger = (triggers == null) || (triggers.size() == 0);
        // Locations count as empty when the list is null, or when it is empty and the first
        // recipient is not of an accepted contact type. For example, an empty list with a type-2
        // recipient still counts as not empty.
        isEmptyLocation = getAvailableLocations() == null || (getAvailableLocations().size() == 0 && !isRecipientTypeCorrect());
        
        // Any one of the three conditions hides the button, including a false inherited
        // _allowSubscription flag.
        if (isEmptyTrigger || isEmptyLocation || !_allowSubscription) {
            shouldRenderOkButton = false;
        }

        return shouldRenderOkButton;
    }
    
    /**
     * Looks only at the first recipient. It returns true for contact type 2 or 32, and false when
     * there is no subscription, no recipients or a bean error; the error is logged as a warning,
     * not thrown.
     */
    private boolean isRecipientTypeCorrect() {
        boolean isRecipientTypeCorrect = false;
        try {
        	WebSubscription subscription = getSubscriptionBean().getSubscription();
        	if ( subscription == null ) {
        		return isRecipientTypeCorrect;
        	}
            WebSubscriptionRecipientList recipients = subscription.getRecipients();
            if ( recipients != null && recipients.size() > 0 ) {
                WebSubscriptionContact contact = recipients.get(0).getContact();
                if ( contact.getContactType() == 2 || contact.getContactType() == 32) {
                    isRecipientTypeCorrect = true;
                }
            }
        } catch (WebBeanException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "isOnlyRecipientAContactGroup", e.getLocalizedMessage());
        }
        
        return isRecipientTypeCorrect;
    }

    public WebEvent getAddEvent() {
        // Same lazy pattern as the update event, with the id taken from getAddEventId so
        // subclasses can redirect it.
        if (_addEvent == null && getSubscriptionBean() != null)
            _addEvent = getSubscriptionBean().getWebEvent(getAddEventId());
        return _addEvent;
    }

    protected int getAddEventId() {
        return 256010;
    }

}
