/*
 * Shows the subscription edit form in send-now mode, using a SendNowWidget and its own add and
 * return events. The events and the widget are created on first request and kept in fields. After
 * the inherited schedule pane renders, the add event gets argument 256011 set to 1.
 * shouldRenderOkButton decides from the available triggers, addresses, devices and features
 * whether the form can be submitted.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.SimpleList;

public class SubscriptionSendNowTransform extends SubscriptionEditTransform
{
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.SubscriptionSendNowTransform";
    
    /**
     * Stays null until getSendNowWidget finds an app context.
     */
    private SendNowWidget _widget;
    
    public void renderSchedulePane(MarkupOutput markupout)
    {    	
    	super.renderSchedulePane(markupout);

    	// Runs after super has rendered the pane and sets the value on the cached add event.
    	_addEvent.setArgumentValue(256011, "1");
    }

    DefaultSubscriptionWidget getWidget()
    {
    	return getSendNowWidget();
    }
    
    public WebEvent getAddEvent()
    {
        if(_addEvent == null)
            _addEvent = getSubscriptionBean().getWebEvent(256001);
        return _addEvent;
    }
    
    public WebEvent getReturnEvent()
    {
        if(_returnEvent == null)
            _returnEvent = getSubscriptionBean().getWebEvent(3108);
        return _returnEvent;
    }
    
    public SendNowWidget getSendNowWidget()
    {
    	// Without an app context nothing is cached and null is returned, so a later call tries
    	// again.
    	if (_widget == null)
    	{        
        	AppContext appContext = getAppContext();
        	if (appContext != null)
        	{
        		_widget = new SendNowWidgetImpl();
        		_widget.setAppContext(appContext);
        	}
        } 
        return _widget;
    }
    
    public String getDescription()
    {
        return "This presents a form to create a Narrowcast Send Now Subscription.";
    }
    
    boolean shouldRenderOkButton()
    {
    	boolean requiredFieldsOK = true;
    	SimpleList addresses = null;
    	SimpleList devices = null;
        SimpleList triggers = getAvailableTriggers();
       
        
        // If fetching addresses throws, devices is never fetched and both stay null; the warning
        // is logged and the check below then fails.
        try
        {
            addresses = getSubscriptionBean().getAvailableAddresses();
            devices = getSubscriptionBean().getAvailableDevices();
        }
        catch (WebBeanException e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME,
                    "shouldRenderOkButton",
                    "Couldn't retrieve information for subscription", e);
        }
        
        // False when triggers, addresses or devices are null, subscribing is not allowed, both
        // lists are empty, or there are no addresses and the create-email-address feature is off.
        // Example: 0 addresses and 2 devices give true with the feature on and false with it off.
        if (triggers == null || !_allowSubscription || addresses == null || devices == null || 
                (addresses.size() == 0 && devices.size() == 0) || (addresses.size() == 0 && 
                        !getSubscriptionBean().isFeatureAvailable("create-email-address")))
        {
            requiredFieldsOK = false;
        }
        return requiredFieldsOK;
    }

    public String getTitle()
    {
        return this.getDescriptor(2331);
    }

}
