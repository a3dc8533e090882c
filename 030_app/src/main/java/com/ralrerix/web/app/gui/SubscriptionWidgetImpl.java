/*
 * Builds the HTML form for a subscription. renderElement first sets the inherited isDHTML flag
 * from the web component's output format. Then, only when a non-empty trigger list has been set,
 * it assembles one fieldset holding the object name, the trigger drop-down, the address list,
 * optional delivery formats, file name, subject, optional custom message, content checkboxes, the
 * "Send Now" checkbox and the advanced options. renderTriggerList reads isDHTML, so its script
 * hook depends on renderElement having set the flag first.
 */
package com.ralrerix.web.app.gui;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebSubscriptionTrigger;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.Tag;

class SubscriptionWidgetImpl extends AbstractSubscriptionWidget implements SubscriptionWidget {
	
	private static final String CLASS_NAME = "com.ralrerix.web.app.gui.SubscriptionWidgetImpl";
	
	private SimpleList _triggers;
	
	private String _triggerId;
	
	private boolean _isSendNow;
	
	private boolean _isSendNowAvailable = false;

	private String _triggerArg;
	
	private String _sendNowArg;
	

	/**
	 * Resets the trigger state after the parent reset: no trigger list, an empty selected trigger
	 * ID, the default trigger argument name, and "Send Now" unchecked. The availability flag and
	 * the send-now argument name are left as they were.
	 */
	void initializeElement() {
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "initializeElement");
		}
		super.initializeElement();
		_triggers = null;
		_triggerId = "";
		// This default name becomes both the select's id and the label's for target in
		// renderTriggerList.
		_triggerArg = "tridId";
		_isSendNow = false;
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "initializeElement");
		}
	}
	
	public MarkupOutput renderElement() {
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderElement");
		}
		
		MarkupOutput output = WebBeanFactory.getInstance().newMarkupOutput();
		
		// Output format 2 is DHTML
		if(getWebComponent() != null){
			isDHTML = (getWebComponent().getOutputFormat() == 2);
		}
		else{
			isDHTML = false;
		}
		
		//If there are no triggers, we cant create a subscription
		if (_triggers != null && _triggers.size() != 0) {
			// In DHTML mode a script include goes to the output ahead of the fieldset markup.
			if(isDHTML)
				HTMLHelper.generateDynamicScript(output, getAppContext(), "NCScripts.js", "ncScript");
			Tag fsSubscription = getTagsFactory().newTag("fieldSet");
			fsSubscription.setId("fsSubscription");
			
				Tag subLegend = getTagsFactory().newTag("legend");
				subLegend.addTextChild(getDescriptor(3462));
				
			fsSubscription.addChild(subLegend);
			
				// Object Name
				renderObjectName(fsSubscription.getContent(), getObjectName());
				// Each "br" child separates one section of the form from the next.
				fsSubscription.addChild("br");
				
				// Triggers
				renderTriggerList(fsSubscription.getContent(), getTriggers(), getTriggerId(), getTriggerArg());
				fsSubscription.addChild("br");
				
				//Subscription Addresses
				renderAddressList(fsSubscription.getContent(), 
						getAddresses(), 
						getLocationID(), 
						getLocationArg(), 
						getAddressTypeArg(),
						getNewAddressValue(), 
						getNewAddressArg(), 
						getDevices(),
						getDeviceId(),
						getDeviceArg(),
						true,true,true);
				
				// Formats
				if ((getSubscriptionObjectType() == 3 || 
						getSubscriptionObjectType() == 14081) && 
					getAvailableFormats() != null && getAvailableFormats().size() > 0) {
						// Delivery formats appear only for object types 3 and 14081, and only when
						// at least one format is available.
						fsSubscription.addChild("br");
						renderDeliveryFormats(fsSubscription.getContent());
				}
				
				//File Name
				renderFileNameField(fsSubscription.getContent(), getFileName(), getFileNameArg());
				
				// Subject Line
				renderSubjectField(fsSubscription.getContent(), getSubject(), getSubjectArg());
				
				// Custom message Line
				if (getIsCustomMessageAvailable() == true) {
				    renderCustomMessageField(fsSubscription.getContent(), getCustomMessage(), getCustomMessageArg());
				}
				
				//Checkboxes
				fsSubscription.addChild("br");
				renderEmailDeliveryContentCheckboxes(fsSubscription.getContent());
				fsSubscription.addChild("br");
				
				renderSendPreviewCheckbox(fsSubscription);
				
				// Advanced Options
				fsSubscription.addChild("br");
				renderAdvancedOptions(fsSubscription.getContent());
			
			fsSubscription.render(output);
			
		} else {
			// With a null or empty trigger list no form is built. The output gets only the indent
			// and descriptor 1237 inside NOBR, followed by descriptor 456.
			HTMLHelper.generateIndent(output, indent);
			output.append("<NOBR>");
			output.append(getDescriptor(1237));
			output.append("</NOBR>");
			output.append(getDescriptor(456));
			output.append("\n");
		}
		
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderElement", output);
		}
		return output;
	}

	/**
	 * Adds the "Send Now" checkbox to the given tag when it is available
	 */
	private void renderSendPreviewCheckbox(Tag fsSubscription) {
		// Adds nothing unless "Send Now" is available. The checkbox (value 1) and the hidden input
		// (value 0) share one name. Browsers skip unchecked checkboxes, so an unchecked box still
		// submits "0". The div id "DIV_" plus the argument name matches the id that the trigger
		// list's onchange handler passes.
		if (getIsSendNowAvailable()) {
		    Tag sendNowDiv = getTagsFactory().newDivTag();
		    sendNowDiv.setId("DIV_" + getSendNowArg());
		    sendNowDiv.setCssClass("chk");
		    
		    sendNowDiv.addChild(HTMLHelper.newInputCheck(getSendNowArg(), "1", isSendNowSet(), newNamespaceEncoder()));
		    sendNowDiv.addChild(HTMLHelper.newInputHidden(getSendNowArg(), "0", newNamespaceEncoder()));
		    
		    Tag sendNowLabel = getTagsFactory().newTag("label");
		    sendNowLabel.setAttribute("for", getSendNowArg());
		    sendNowLabel.addTextChild(getDescriptor(2502));

		    sendNowDiv.addChild(sendNowLabel);
		    
		    fsSubscription.addChild(sendNowDiv);
		}
	}
	
	public void renderTriggerList(MarkupOutput output, SimpleList triggers, String curTriggerId, String triggerArg) {
	    // Passes false for the send-preview flag, so an option is selected only when its ID equals
	    // curTriggerId.
	    renderTriggerList(output, triggers, curTriggerId, triggerArg, false);
	}
	
	public void renderTriggerList(MarkupOutput output, SimpleList triggers, String curTriggerId, String triggerArg, boolean isOnSelectSendPreview) {
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderTriggerList", new Object[]{output,triggers,curTriggerId,triggerArg});
		}
		
		Tag triggerDiv= getTagsFactory().newDivTag();
		triggerDiv.setId("DIV_SCHEDULE");

		Tag triggerLabel = getTagsFactory().newTag("label");
		triggerLabel.setAttribute("for", triggerArg);
		triggerLabel.addTextChild(getDescriptor(3464));
		triggerDiv.addChild(triggerLabel);

		SelectTag scheduleList = getTagsFactory().newSelectTag();
		
		scheduleList.setId(triggerArg);
		scheduleList.setAttribute("size", "1");
		// Only in DHTML mode, changing the schedule calls a client-side function with this
		// widget's "Send Now" div id.
		if(isDHTML)
		    scheduleList.setAttribute("onchange", "disableSendPreview(this, 'DIV_" + getSendNowArg() + "');");
		
		// triggers must be non-null, and each item is cast to WebSubscriptionTrigger. Every option
		// also carries a SendNow attribute with that trigger's flag.
		for (int i = 0; i < triggers.size(); i++) {
			WebSubscriptionTrigger st = (WebSubscriptionTrigger) triggers.item(i);
			// When the flag is set and no trigger is chosen, every send-now trigger is marked
			// selected. For example, a null curTriggerId with two send-now triggers selects both.
			// Otherwise matching uses equals, so a null curTriggerId selects nothing.
			if (isOnSelectSendPreview && (curTriggerId == null || curTriggerId.length() == 0) && st.isSendNow()) {
			    HTMLHelper.generateOPTION(scheduleList.getContent(), indent, st.getID(), st.getName(), true, " SendNow=\"" + st.isSendNow() + "\"");
			} else {
			    HTMLHelper.generateOPTION(scheduleList.getContent(), indent, st.getID(), st.getName(), st.getID().equals(curTriggerId), " SendNow=\"" + st.isSendNow() + "\"");
			}
		}
		triggerDiv.addChild(scheduleList);
		triggerDiv.render(output);
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderTriggerList");
		}
	}

	public void setTriggers(SimpleList triggers) {
		_triggers = triggers;
	}

	public SimpleList getTriggers() {
		return _triggers;
	}

	public void setTriggerArg(String triggerArg) {
		_triggerArg = triggerArg;
	}

	public String getTriggerArg() {
		return _triggerArg;
	}

	public void setTriggerId(String triggerId) {
		_triggerId = triggerId;
	}

	public String getTriggerId() {
		return _triggerId;
	}

	public void setSendNow(boolean isSendNow) {
		_isSendNow = isSendNow;
	}

	public boolean isSendNowSet() {
		return _isSendNow;
	}

	public void setSendNowArg(String sendNowArg) {
		_sendNowArg = sendNowArg;
	}

	public String getSendNowArg() {
		return _sendNowArg;
	}

	/**
	 * Availability decides whether the checkbox is rendered at all. setSendNow only decides
	 * whether it starts checked.
	 */
	public void setIsSendNowAvailable(boolean isSendNowAvailable) {
		_isSendNowAvailable = isSendNowAvailable;
	}

	public boolean getIsSendNowAvailable() {
		return _isSendNowAvailable;
	}
	
}
