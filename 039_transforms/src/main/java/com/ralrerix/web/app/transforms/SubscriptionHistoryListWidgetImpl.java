/*
 * Renders the subscription form for history-list delivery by reusing the mobile widget's sections
 * and changing a few of its hooks. renderElement builds one fieldset in a fixed order: type, name,
 * schedule and trigger, locations, delivery formats in RWD mode only, send-now, advanced options,
 * notification and then the on-load script. The overwrite checkbox, which the parent leaves empty,
 * is filled here, with its default worked out by isReuseHLMsg. shouldRenderHTMLFormat can also
 * turn the HTML format off through a project setting.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.objects.WebProjectSetting;
import com.ralrerix.web.objects.WebProjectSettings;
import com.ralrerix.web.objects.WebSubscriptionDeliveryModeHistoryListProperties;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.tags.Tag;

public class SubscriptionHistoryListWidgetImpl extends SubscriptionMobileWidgetImpl {

	String getFieldSetLabel ()
	{
		return "&nbsp;&nbsp;" + getDescriptor(5558) + "&nbsp;&nbsp;";
	}

	public MarkupOutput renderElement ()
 	{
 	    MarkupOutput output = WebBeanFactory.getInstance().newMarkupOutput();
 	    
 	    //isDHTML depends on the web component's output format; false when there is no component
 	    if(getWebComponent() != null){
 	    	 isDHTML = getWebComponent().getOutputFormat() == 2;
 	    } else {
 	    	isDHTML = false;
 	    }

        // When validation fails, nothing else is rendered, so the output holds only what
        // validateProjectSchedules wrote.
        if (validateProjectSchedules(output)) {
     	    Tag tag = getTagsFactory().newTag("fieldSet");
            tag.setId("fsSubscription");
     	    
            //render subscription type and name
     	    renderSubscriptionType(tag.getContent());
     	    renderSubscriptionName(tag.getContent());     
     	  
    	    //render subscription and trigger
            renderSubscriptionAndTrigger(tag);
             
            //render destination
            renderLocations(tag.getContent());
            
            //render delivery formats - specific to RWD
            if (isRWD())
            {
            	renderDeliveryFormats(tag.getContent());
            }
            
            //render send now check box
            renderSendNow(tag);
             
            //render advance options
            renderAdvancedOptions(tag.getContent());
            
            //render notification options
            renderDeliveryNotification(tag);

            //JavaScript to be rendered after the UI
            renderOnLoadJavascript(tag.getContent());
            
            tag.render(output);
	    }
        return output;
    }
	
    /**
     * Wraps the hidden app-path input in its own div so it sits as a separate block inside the
     * notification section.
     */
    void renderExtraOptionsForNotification(MarkupOutput output)
    {
    	Tag tag = getTagsFactory().newDivTag();
    	renderHiddenInputForAppPath(tag.getContent());
		tag.render(output);
    }
    
	String getDeliveryFormatLabel()	{
		return getDescriptor(5947);
	}

	/**
	 * In RWD mode the HTML format is shown as "none" instead of being offered as a normal choice.
	 */
	protected boolean renderHTMLFormatAsNone() {
		return isRWD();
	}
	
	
	/**
	 * Fills the first advanced-options cell that the parent leaves empty.
	 */
	void renderOverwriteOption(MarkupOutput output)
	{
		Tag overwriteMessage = getTagsFactory().newDivTag();
		overwriteMessage.setId("DIV_overwrite");
		
		overwriteMessage.addChild(HTMLHelper.newInputCheck(getArg(256063), "1", isReuseHLMsg(), newNamespaceEncoder()));
		// An unchecked checkbox is not submitted with an HTML form, so this hidden input with the
		// same name still posts "0".
		overwriteMessage.addChild(HTMLHelper.newInputHidden(getArg(256063), "0", newNamespaceEncoder()));
		
		Tag title = getTagsFactory().newSpanTag();
		title.addTextChild(getDescriptor(1091));
		overwriteMessage.addChild(title);
		
		overwriteMessage.render(output);
	}
	
	/**
	 * A new subscription whose delivery mode has no explicit overwrite flag takes the
	 * "inboxReuseMessage" preference, where only the exact value "1" means reuse. Otherwise it
	 * takes the delivery mode's own flag. An existing subscription with no delivery mode gives
	 * false.
	 */
	private boolean isReuseHLMsg()
	{
		boolean reuse = false;

		WebSubscriptionDeliveryModeHistoryListProperties deliveryMode = (WebSubscriptionDeliveryModeHistoryListProperties)subscription.getDeliveryMode();
		
		if (subscription.isNew() && (deliveryMode == null || !deliveryMode.isOverwriteOlderVersionSet()))
		{
			Preferences prefs = getAppContext().getPreferences();

			if (prefs != null && "1".equals(prefs.getValue("inboxReuseMessage")))
			{
				reuse = true;
			}	
		}
		else if (deliveryMode != null)
		{
			reuse = deliveryMode.isOverwriteOlderVersion();
		}
		return reuse;
	}
	
	/**
	 * This can only narrow the parent's answer. A false from super stays false. A true becomes the
	 * check of setting 109 against "1", and stays true when the settings or that setting are
	 * missing.
	 */
	protected boolean shouldRenderHTMLFormat() {
		boolean shouldRenderHTMLFormat = super.shouldRenderHTMLFormat();
		
		if (shouldRenderHTMLFormat) {
			WebProjectSettings projSettings = this.getProjectSettings(-1, 0);
			WebProjectSetting setting;
			if (projSettings != null) {
				setting = projSettings.getItemByID(109);
				if (setting != null) {
					shouldRenderHTMLFormat = "1".equals(setting.getValue());
				}
			}
		}
		
		return shouldRenderHTMLFormat;
	}

}
