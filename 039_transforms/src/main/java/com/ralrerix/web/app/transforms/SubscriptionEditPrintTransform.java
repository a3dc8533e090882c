/*
 * Print-delivery form built on the file transform. It keeps its own print widget cache and exposes
 * a collate option as a formal parameter. The constructor marks that parameter usable.
 * setupDeliverySpecificWidgetProperties first runs the shared subscription and notification setup,
 * then copies the parameter's Boolean value (default true) onto the widget. Event ids are fixed
 * inside the overridden event getters instead of going through the id hooks, and errors always
 * show one fixed descriptor message.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.beans.BeanContext;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

public class SubscriptionEditPrintTransform extends SubscriptionEditFileTransform {
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.SubscriptionEditPrintTransform";

    /**
     * Hides the parent's _widget field; getWidget here returns this print widget instead.
     */
    private SubscriptionPrintWidget _widget;

    public SubscriptionEditPrintTransform() {
        // showCollateOption is already set here because instance field initializers run before the
        // constructor body, even though the field is declared lower down.
        setAnnotation(showCollateOption, FormalParameterAnnotation.USABLE);
    }

    protected WebEvent getUpdatePropertiesEvent() {
        // The event id is fixed here, so overriding getUpdatePropertiesEventId has no effect on
        // this transform.
        if (_updatePropertiesEvent == null && getSubscriptionBean() != null) {
            _updatePropertiesEvent = getSubscriptionBean().getWebEvent(256013);
        }
        return _updatePropertiesEvent;
    }

    public void transformForRequestInError(MarkupOutput out) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "transformForRequestInError", new Object[] { out });
        displayError(out, CLASS_NAME, "transformForRequestInError", null, getDescriptor(0xc22),
                getDescriptor(0x1c8),
                true);
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "transformForRequestInError");
    }

    void setupDeliverySpecificWidgetProperties(DefaultSubscriptionWidget widget, WebEvent event) throws WebBeanException {
        // The widget comes from getWidget, which here returns the print widget. Passing it where a
        // SubscriptionFileWidget is expected shows that the print widget type extends the file
        // widget type.
        SubscriptionPrintWidget printWidget = (SubscriptionPrintWidget)widget;
        setupSubscriptionWidgetProperties(printWidget, event);
        setupWidgetNotificationProperties(printWidget, event);
        // The parameter value must be a Boolean, as its default is, or this cast fails.
        printWidget.showCollateOption(((Boolean)showCollateOption.getValue()).booleanValue());
    }

    void setupWidgetNotificationProperties(SubscriptionFileWidget fileWidget, WebEvent event) {
        boolean widgetNotificationAvailable = getSubscriptionBean().isFeatureAvailable("subscription-notification") 
							                  && isFeatureAvailable("print-subscription-notification");
        
        fileWidget.setIsDeliveryNotificationAvailable(widgetNotificationAvailable);
    }
    
    String getSendNowFeatureId() {
    	return "print-send-now";
    }

    public SubscriptionPrintWidget getSubscriptionPrintWidget() {
        if (_widget == null) {
            BeanContext ctx = getSubscriptionBean().getBeanContext();
            // Same rule as the file widget getter: without an AppContext, null is returned and
            // nothing is cached.
            if (ctx != null && (ctx instanceof AppContext)) {
                _widget = new SubscriptionPrintWidgetImpl();
                _widget.setAppContext((AppContext)ctx);
            }
        }

        return _widget;
    }

    DefaultSubscriptionWidget getWidget() {
        return getSubscriptionPrintWidget();
    }

    public String getDescription() {
        return "This presents a form to create or edit a Narrowcast Print Subscription.";
    }

    /**
     * Registered under the key that FP_SHOW_COLLATE_OPTION names, with Boolean.TRUE as the
     * default, so collate shows unless the parameter is changed.
     */
    public FormalParameter showCollateOption = addFormalParameter("showCollateOption", 4, Boolean.TRUE,
            "Indicates if we need to show the collate option for print properties");
    public static final String FP_SHOW_COLLATE_OPTION = "showCollateOption";

    public WebEvent getAddEvent() {
        // Also uses a fixed id, so getAddEventId is not consulted here.
        if (_addEvent == null && getSubscriptionBean() != null) {
            _addEvent = getSubscriptionBean().getWebEvent(256011);
        }
        return _addEvent;
    }

}
