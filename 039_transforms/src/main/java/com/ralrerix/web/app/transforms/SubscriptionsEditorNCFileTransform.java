/*
 * Drives the subscription editor for subscriptions of type 4, using the same flow as the other
 * editor transforms. Eligibility comes from canTransform and the disabled state from isDisabled.
 * The dialog is a SubscriptionFileWidget filled by inherited helpers. Send now and delivery
 * notification both depend on feature switches and not only on the bean, and the save event
 * carries "4" in argument 3031.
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

public class SubscriptionsEditorNCFileTransform extends AbstractSubscriptionsEditorTransform {
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.SubscriptionsEditorNCFileTransform";

    /**
     * Returns the bean's event 256012, or null if the bean has none.
     */
    protected WebEvent getUpdatePropertiesEvent(SubscriptionBean editorBean) {
    	return editorBean.getWebEvent(256012);
    }
	
    public String getSubscriptionCountMessage()
    {
    	// We use a message for Document and another for Report
    	String msg = "";
    	// Reports and other targets each have their own pair of descriptors. A count of 1 takes
    	// the second of the pair, and every other count takes the first. For example, a non-report
    	// target with 0 subscriptions gives descriptor 3108.
    	int subscriptionsCount = getSubscriptionEditorBean().getSubscriptionsCount();
    	
    	if (getSubscriptionEditorBean().getTargetBean() instanceof ReportBean) {
    		msg = (subscriptionsCount != 1) ? getDescriptor(3109) : getDescriptor(11877);
    	} else {
    		msg = (subscriptionsCount != 1) ? getDescriptor(3108) : getDescriptor(11878);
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
    	// The recipient counts as single only when there is exactly one and its contact type is 2.
    	// A WebBeanException while reading it keeps the flag false.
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
    	// Beans of any other subscription type are reported as enabled.
    	if (subType == 4) {
    		// Here a missing or empty trigger list, an error message or a user who may not
    		// subscribe is enough to disable the editor.
    		if (isSingleRecipient) {
    			disabled = 
    				bean.getSubscriptionTriggers() == null ||
    				bean.getSubscriptionTriggers().size() == 0 ||
    				bean.getErrorMessage() != null ||
    				!bean.isUserAllowedToSubscribe(); 
    		} else {
    			// The same four tests apply, plus a location test: a static recipient list with a
    			// null or empty location list also disables the editor, while a dynamic list skips
    			// that check.
    			disabled = 
    				(bean.getSubscriptionTriggers() == null || bean.getSubscriptionTriggers().size() == 0) ||
    				bean.getErrorMessage() != null ||
    				((!WebSubscriptionTransformHelper.isDynamicRecipientList(bean.getSubscriptionBean())) && (bean.getAvailableLocations() == null || bean.getAvailableLocations().size() == 0)) ||
    				!bean.isUserAllowedToSubscribe();
    		}
    	}
    	if(Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.exiting(CLASS_NAME, "isDisabled", disabled ? Boolean.TRUE : Boolean.FALSE);;
    	}
    	return disabled;
    }
    
    /**
     * Returns a fresh widget on every call; subclasses may override this to change the widget.
     */
    protected SubscriptionFileWidget getSubscriptionFileWidget() {
    	SubscriptionFileWidget widget = new SubscriptionFileWidgetImpl();
    	return widget;
    }
    
    
    public void renderSusbcriptionDialog(MarkupOutput output) {
    	if(Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.entering(CLASS_NAME, "renderSusbcriptionDialog", output);
    	}
    	
    	SubscriptionEditorBean bean = getSubscriptionEditorBean();
    	if (bean != null) {
    		SubscriptionFileWidget widget = getSubscriptionFileWidget();
    		widget.setAppContext(bean.getAppContext());
    		
    		WebEvent webEvent = bean.getWebEvent(39001);
    		// If any requirement fails, or event 39001 is absent, a warning is logged and nothing
    		// is appended.
    		if (bean.getSubscriptionTriggers() != null && bean.getAddresses() != null && bean.getErrorMessage() == null && webEvent != null) {
    			if (bean.getSubscriptionTriggers().size() > 0) 
    				renderSubscriptionsCountMessage(output);
    			
    			setWidgetCommonProperties(widget, webEvent);
    			setWidgetFileAndPrintProperties(widget, webEvent);
    			
    			// Unlike send now, the two delivery options below are governed by features shared
    			// with the print transform.
    			boolean isSendNowAvailable = isFeatureAvailable("file-send-now");
    			widget.setIsSendNowAvailable(isSendNowAvailable);
    			
    			boolean useImmediateDelivery = isFeatureAvailable("use-immediate-delivery");
    			widget.setUseImmediateDelivery(useImmediateDelivery);
    			
    			boolean useSendPreviewNow =  isFeatureAvailable("use-send-preview-now");
    			widget.setUseSendPreviewNow(useSendPreviewNow);
    			
    			// The widget markup must precede the hidden inputs that renderHiddenInputs writes.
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
    	
    	msg = getDescriptor(3103);
        
    	if(Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.exiting(CLASS_NAME, "getSaveMessage");
    	}
    	
    	return msg;
    }
    
    public boolean canTransform(Transformable p_transformable) {
    	boolean can = false;
    
    	if (p_transformable != null) {
    		// Callers must pass a SubscriptionEditorBean, or the cast fails; a null argument
    		// returns false.
    		SubscriptionEditorBean bean = (SubscriptionEditorBean) p_transformable;
    		
    		if (bean.getSubscriptionType() == 4) 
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
    	// The inherited save event is tagged with "4" in argument 3031; a null event is returned
    	// untouched.
    	WebEvent event = super.getSaveEvent();
    	
    	if (event != null) 
    		event.setArgumentValue(3031, "4");
    	
    	return event;
    }
    
    void setWidgetDeliveryNotification(SubscriptionFileWidget p_widget) {
    	// Both the bean's flag and the "file-subscription-notification" feature must be true;
    	// either one false turns notification off.
    	boolean isDeliveryNotificationAvailable = getSubscriptionEditorBean().getIsDeliveryNotificationAvailable() &&
    												isFeatureAvailable("file-subscription-notification");
    	p_widget.setIsDeliveryNotificationAvailable(isDeliveryNotificationAvailable);
    }

}
