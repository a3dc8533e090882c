/*
 * Drives the subscription editor for subscriptions of type 5 and renders a
 * SubscriptionPrintWidget. It works like the other editor transforms, with one addition: a formal
 * parameter, showCollateOption, whose value is passed to the widget during rendering. Send now and
 * delivery notification each depend on print-specific feature switches. The save event is tagged
 * with "5".
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.SubscriptionEditorBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.SubscriptionBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

public class SubscriptionsEditorNCPrintTransform extends AbstractSubscriptionsEditorTransform
{
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.SubscriptionsEditorNCPrintTransform";
    /**
     * Registered when the instance is created, with type 4 and default Boolean.TRUE;
     * renderSusbcriptionDialog reads its current value.
     */
    public FormalParameter showCollateOption = addFormalParameter(FP_SHOW_COLLATE_OPTION, 4, Boolean.TRUE,
    		"Indicates if we need to show the collate option for print properties");
    
	public static final String FP_SHOW_COLLATE_OPTION = "showCollateOption";
    
	public SubscriptionsEditorNCPrintTransform()
	{
		// Marks the collate parameter as usable; the constructor runs after the field initializer,
		// so the parameter already exists here.
		setAnnotation(showCollateOption, FormalParameterAnnotation.USABLE);
	}
    
    protected WebEvent getUpdatePropertiesEvent(SubscriptionBean editorBean) {
    	// Fetches event 256013 from the bean; the result is returned unchecked.
    	return editorBean.getWebEvent(256013);
    }
	
    public String getSubscriptionCountMessage()
    {
    	// We use a message for Document and another for Report
    	String msg = "";
    	// Descriptors 3112 and 11875 serve ReportBean targets, and 3111 and 11876 serve all
    	// others. The second of each pair is used only when the count is exactly 1, so a report
    	// with 1 subscription shows 11875.
    	int subscriptionsCount = getSubscriptionEditorBean().getSubscriptionsCount();
    	
    	if (getSubscriptionEditorBean().getTargetBean() instanceof ReportBean) {
    		msg = (subscriptionsCount != 1) ? getDescriptor(3112) : getDescriptor(11875);
    	} else {
    		msg = (subscriptionsCount != 1) ? getDescriptor(3111) : getDescriptor(11876);
    	}
    	
    	return msg;
    }
     
    public boolean isDisabled() {
    	if(Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.entering(CLASS_NAME, "isDisabled");
    	}

    	boolean disabled = false;
    	SubscriptionEditorBean bean = getSubscriptionEditorBean();
    	
    	boolean isSingleRecipient = false;
    	// Single-recipient status needs exactly one recipient whose contact type is 2. A
    	// WebBeanException raised while reading it is caught and treated as not single.
    	try {
    	if (bean.getSubscriptionBean() != null &&
    			bean.getSubscriptionBean().getSubscription() != null &&
    			bean.getSubscriptionBean().getSubscription().getRecipients() != null &&
    			bean.getSubscriptionBean().getSubscription().getRecipients().size() == 1) {
    			isSingleRecipient = bean.getSubscriptionBean().getSubscription().getRecipients().get(0).getContact().getContactType() == 2;
    		}
    	} catch (WebBeanException	e) {
    		isSingleRecipient = false;
    	}
    	
    	int subType = bean.getSubscriptionType();
    	// Only subscription type 5 can be disabled; every other type returns false.
    	if (subType == 5) {
    		if (isSingleRecipient) {
    			// For the single recipient, locations are not consulted.
    			disabled = 
    				bean.getSubscriptionTriggers() == null ||
    				bean.getSubscriptionTriggers().size() == 0 ||
    				bean.getErrorMessage() != null ||
    				!bean.isUserAllowedToSubscribe(); 
    		} else {
    			// Otherwise the permission test comes before the location test. A static recipient
    			// list with no available locations disables the editor even when triggers exist
    			// and no error is set.
    			disabled = 
    				(bean.getSubscriptionTriggers() == null || bean.getSubscriptionTriggers().size() == 0) ||
    				bean.getErrorMessage() != null ||
    				!bean.isUserAllowedToSubscribe() ||
    				((!WebSubscriptionTransformHelper.isDynamicRecipientList(bean.getSubscriptionBean())) && (bean.getAvailableLocations() == null || bean.getAvailableLocations().size() == 0));
    		}
    	}
    	
    	if(Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.exiting(CLASS_NAME, "isDisabled", disabled ? Boolean.TRUE : Boolean.FALSE);;
    	}
    	
    	return disabled;
    }	
 
    protected SubscriptionPrintWidget getSubscriptionPrintWidget() {
    	// Creates a new widget each time; subclasses can override this to swap the implementation.
    	SubscriptionPrintWidget widget = new SubscriptionPrintWidgetImpl();
    	return widget;
    }	
     
    public void renderSusbcriptionDialog(MarkupOutput output) {
    	if(Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.entering(CLASS_NAME, "renderSusbcriptionDialog", output);
    	}
    	
    	SubscriptionEditorBean bean = getSubscriptionEditorBean();
    	// A null editor bean produces no output at all.
    	if (bean != null) {
    		SubscriptionPrintWidget widget = getSubscriptionPrintWidget();
    		widget.setAppContext(bean.getAppContext());
    		
    		WebEvent webEvent = bean.getWebEvent(39001);
    		// Any missing piece, including event 39001, leads to a logged warning instead of
    		// markup.
    		if ((bean.getSubscriptionTriggers() != null) && (bean.getAddresses() != null) && 
    				bean.getErrorMessage() == null && webEvent != null) {
    			if (bean.getSubscriptionTriggers().size() > 0) 
    				renderSubscriptionsCountMessage(output);
    			
    			setWidgetCommonProperties(widget, webEvent);
    			setWidgetFileAndPrintProperties(widget, webEvent);

    			// Governed by the "print-send-now" feature.
    			boolean isSendNowAvailable = isFeatureAvailable("print-send-now");
    			widget.setIsSendNowAvailable(isSendNowAvailable);

    			boolean useImmediateDelivery = isFeatureAvailable("use-immediate-delivery");
    			widget.setUseImmediateDelivery(useImmediateDelivery);

    			boolean useSendPreviewNow =  isFeatureAvailable("use-send-preview-now");
    			widget.setUseSendPreviewNow(useSendPreviewNow);

    			// Casts the parameter value to Boolean; the widget decides whether to show
    			// collation from it, and it is true unless configured otherwise.
    			widget.showCollateOption((Boolean) showCollateOption.getValue());

    			// The widget is appended after the count message and before the hidden inputs.
    			output.append(widget.renderElement());
     			
    			renderHiddenInputs(output);
    		} else {
    			Log.logger.logp(Level.WARNING, CLASS_NAME, "renderSusbcriptionDialog", "Could not retrieve the NC Schedules or Address list from the project, or the NC Subscribe Event is not defined.");
    		}
    	}
    	
    	if(Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.exiting(CLASS_NAME, "renderSusbcriptionDialog");
    	}
    }	
     
    public String getSaveMessage() {
    	String msg = "";
    	
    	if(Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.entering(CLASS_NAME, "getSaveMessage");
    	}
    	
    	// Print uses descriptor 3104 for its save message.
    	msg = getDescriptor(3104);
        
    	if(Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.exiting(CLASS_NAME, "getSaveMessage");
    	}
    	
    	return msg;
    }
    
    public boolean canTransform(Transformable p_transformable) {
    	boolean can = false;
    
    	if (p_transformable != null) {
    		// The argument must be a SubscriptionEditorBean for the cast to succeed; null yields
    		// false.
    		SubscriptionEditorBean bean = (SubscriptionEditorBean) p_transformable;
    		
    		if (bean.getSubscriptionType() == 5) 
    			can = true;
    	}
    	
    	return can;
    }
    
    public String getDescription() {
    	String description = "This transform used by the subscriptions NC bean, will allow the user to edit or rename derived metrics or template units in currently selected grid or graph.";
        
    	if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.logp(Level.FINE, CLASS_NAME, "getDescription", "Property value", description); 
    	}
    	
    	return description;
    }
    
    public WebEvent getSaveEvent() {
    	WebEvent event = super.getSaveEvent();
    	
    	// Sets argument 3031 to "5" on the parent's event when there is one; a null event passes
    	// through.
    	if (event != null) 
    		event.setArgumentValue(3031, "5");
    	
    	return event;
    }

    void setWidgetDeliveryNotification(SubscriptionFileWidget p_widget) {
    	// Notification is offered only when the bean allows it and the
    	// "print-subscription-notification" feature is on.
    	boolean isDeliveryNotificationAvailable = getSubscriptionEditorBean().getIsDeliveryNotificationAvailable() &&
    												isFeatureAvailable("print-subscription-notification");
    	p_widget.setIsDeliveryNotificationAvailable(isDeliveryNotificationAvailable);
    }
      
}
