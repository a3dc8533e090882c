/*
 * Drives the subscription editor for subscriptions of type 8. canTransform accepts only editor
 * beans of that type, and isDisabled judges the bean's triggers, error message, permission,
 * recipient and locations. renderSusbcriptionDialog fills a SubscriptionFTPWidget through
 * inherited helpers and appends its markup. Everything reads the bean from
 * getSubscriptionEditorBean, so that bean must be attached before any of these methods runs.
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

public class SubscriptionsEditorNCFTPTransform extends AbstractSubscriptionsEditorTransform
{
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.SubscriptionsEditorNCFTPTransform";
    
    /**
     * Asks the bean for event 256023 and returns whatever comes back, null included.
     */
    protected WebEvent getUpdatePropertiesEvent(SubscriptionBean editorBean) {
    	return editorBean.getWebEvent(256023);
    }
	
    public String getSubscriptionCountMessage()
    {
    	// We use a message for Document and another for Report
    	String msg = "";
    	// A ReportBean target selects the first pair of descriptors and any other target the
    	// second. Within a pair, a count of exactly 1 takes the second descriptor and any other
    	// count, 0 included, takes the first. For example, a report with 3 subscriptions yields
    	// descriptor 11731.
    	int subscriptionsCount = getSubscriptionEditorBean().getSubscriptionsCount();
    	
    	if (getSubscriptionEditorBean().getTargetBean() instanceof ReportBean) {
    		msg = (subscriptionsCount != 1) ? getDescriptor(11731) : getDescriptor(11873);
    	} else {
    		msg = (subscriptionsCount != 1) ? getDescriptor(11733) : getDescriptor(11874);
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
    	
    	// Each link of the chain is null-checked. Only a subscription with exactly one recipient
    	// qualifies, and only if that recipient's contact type is 2. A WebBeanException leaves the
    	// flag false, so the stricter multi-recipient rules apply.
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
    	// For any type other than 8, disabled stays false.
    	if (subType == 8) {
    		if (isSingleRecipient) {
    			disabled = 
    				bean.getSubscriptionTriggers() == null ||
    				bean.getSubscriptionTriggers().size() == 0 ||
    				bean.getErrorMessage() != null ||
    				!bean.isUserAllowedToSubscribe(); 
    		} else {
    			boolean hasNotTrigger = 
    				bean.getSubscriptionTriggers() == null || 
    				bean.getSubscriptionTriggers().size() == 0 ||
    				bean.getErrorMessage() != null ||
    				!bean.isUserAllowedToSubscribe();
    			
    			// Locations matter only for a non-dynamic recipient list. Example: one recipient
    			// of contact type 1, three triggers, no error, user allowed, static list and no
    			// locations gives hasNotHost true, so the editor is disabled.
    			boolean hasNotHost = 
    				!WebSubscriptionTransformHelper.isDynamicRecipientList(bean.getSubscriptionBean()) &&
    				(bean.getAvailableLocations() == null ||
    					bean.getAvailableLocations().size() == 0);
    			
    			disabled = hasNotTrigger || hasNotHost; 
    		}
    	}
    	
    	if(Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.exiting(CLASS_NAME, "isDisabled", disabled ? Boolean.TRUE : Boolean.FALSE);;
    	}
    	
    	return disabled;
    }	
     
    /**
     * Builds a new widget on each call; a subclass can override this to supply another
     * implementation.
     */
    protected SubscriptionFTPWidget getSubscriptionFTPWidget() {
    	SubscriptionFTPWidget widget = new SubscriptionFTPWidgetImpl();
    	return widget;
    }

    public void renderSusbcriptionDialog(MarkupOutput output) {
    	if(Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.entering(CLASS_NAME, "renderSusbcriptionDialog", output);
    	}
    	
    	SubscriptionEditorBean bean = getSubscriptionEditorBean();
    	// With no editor bean, nothing is written and no warning is logged.
    	if (bean != null) {
    		SubscriptionFTPWidget widget = getSubscriptionFTPWidget();
    		widget.setAppContext(bean.getAppContext());
    		
    		WebEvent webEvent = bean.getWebEvent(39001);
    		// Triggers, addresses and event 39001 must all exist and no error may be set;
    		// otherwise only a warning is logged and no markup is written.
    		if ((bean.getSubscriptionTriggers() != null) && (bean.getAddresses() != null) && 
    				bean.getErrorMessage() == null && webEvent != null) {
    			if (bean.getSubscriptionTriggers().size() > 0) 
    				renderSubscriptionsCountMessage(output);
    			
    			setWidgetCommonProperties(widget, webEvent);
    			setWidgetFileAndPrintProperties(widget, webEvent);
    			
    			// Send now is enabled unconditionally, with no feature check.
    			widget.setIsSendNowAvailable(true);
    			
    			boolean useImmediateDelivery = isFeatureAvailable("use-immediate-delivery"); 
    			widget.setUseImmediateDelivery(useImmediateDelivery);
    			
    			boolean useSendPreviewNow = isFeatureAvailable("use-send-preview-now");
    			widget.setUseSendPreviewNow(useSendPreviewNow);
    			
    			// Output order is count message, widget markup, then hidden inputs.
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
    		// The cast expects a SubscriptionEditorBean; any other Transformable throws
    		// ClassCastException. Null gives false.
    		SubscriptionEditorBean bean = (SubscriptionEditorBean) p_transformable;
    		
    		if (bean.getSubscriptionType() == 8) 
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
    	// A null event from the parent is returned as is; otherwise argument 3031 is set to "12"
    	// on that same object.
    	WebEvent event = super.getSaveEvent();
    	
    	if (event != null) 
    		event.setArgumentValue(3031, "12");
    	
    	return event;
    }

    void setWidgetDeliveryNotification(SubscriptionFileWidget p_widget) {
    	// Passes the bean's flag through without any feature check.
    	p_widget.setIsDeliveryNotificationAvailable(getSubscriptionEditorBean().getIsDeliveryNotificationAvailable());
    }
    
}
