/*
 * Renders the email-delivery subscription editor as markup and supplies the email-specific values
 * its parent widget asks for. renderElement first checks validateProjectSchedules, then builds one
 * fieldset by calling the section renderers in a fixed order. Most values are read from the
 * subscription's delivery mode, cast to email delivery properties, and fall back to the object
 * name when empty. Burst address and device ids are written twice: as hidden inputs in renderBurst
 * and as JSON bone properties in setBoneProperties. Section renderers can queue script with
 * addToOnLoadJSCalls, and that script is emitted by renderOnLoadJavascript after the fieldset is
 * rendered.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.GenericJsonGenerator;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebSubscription;
import com.ralrerix.web.objects.WebSubscriptionContentFormat;
import com.ralrerix.web.objects.WebSubscriptionDeliveryModeEmailProperties;
import com.ralrerix.web.objects.WebSubscriptionDevice;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;

/**
 * Email variant of SubscriptionWidgetImpl; it mostly overrides hooks and adds email-only sections,
 * while the shared fields such as subscription come from the parent.
 */
class EmailSubscriptionWidgetImpl extends SubscriptionWidgetImpl {

    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.EmailSubscriptionWidgetImpl";

    /**
     * If validateProjectSchedules returns false, the output holds only the dynamic script (in
     * DHTML mode) and no form. renderOnLoadJavascript must run after every section, because
     * renderDataAndHistoryListOptions queues its onload call while the fieldset is being built.
     */
    @Override
    public MarkupOutput renderElement() {
        MarkupOutput result = WebBeanFactory.getInstance().newMarkupOutput();

        if (isDHTML) {
            HTMLHelper.generateDynamicScript(result, getAppContext(), "NCScripts.js", "ncScript");
        }

        if (validateProjectSchedules(result)) {
            Tag fieldSet = getTagsFactory().newTag("fieldSet");
            fieldSet.setId("fsSubscription");
            Tag legend = getTagsFactory().newTag("legend");
            legend.addTextChild(getFieldSetLabel());
            fieldSet.addChild(legend);

            renderSubscriptionName(fieldSet.getContent());
            renderObjectName(fieldSet.getContent(),getObjectName());
            renderTriggersSection(fieldSet);
            renderAddressList(fieldSet.getContent());
            renderDataAndHistoryListOptions(fieldSet.getContent());

            // setCompressionOptions runs before renderDeliveryFormats so the format section sees
            // the compression settings; neither runs for other object kinds.
            if (isReport() || isRWD()) {
                setCompressionOptions();
                renderDeliveryFormats(fieldSet.getContent());
            }
            // Reports get delimiter fields in every case except a recipient instance whose current
            // format is not plain text.
            if (isReport() && (!isRecipientInstance() || isReportPlainText(getCurrentFormat()))) {
                renderDelimiters(fieldSet);
            }

            renderFileNameField(fieldSet.getContent());

            if (shouldRenderHTMLFormat()) {
                renderBurst(fieldSet);
            }

            renderSubjectField(fieldSet.getContent());

            if (getIsCustomMessageAvailable()) {
                renderCustomMessageField(fieldSet.getContent());
            }

            renderOtherOptions(fieldSet);
            fieldSet.addChild("br");
            renderAdvancedOptions(fieldSet.getContent());
            fieldSet.render(result);

            renderOnLoadJavascript(result);
        }

        return result;
    }

    /**
     * Package-level hook for the trailing options; in this class it adds only the send-preview
     * checkbox.
     */
    void renderOtherOptions(Tag parent) {
        renderSendPreviewCheckbox(parent);
    }

    /**
     * Return true if the subscriptionBean support burst subscriptions
     *
     * @return boolean True if the subscriptionBean case support burst
     */
    @Override
    protected boolean canBurst() {
        // True only when the subscription bean reports the "subscribe-others" feature and this
        // widget is not a recipient instance.
        boolean canBurst = false;

        if (getSubscriptionBean().isFeatureAvailable("subscribe-others") && !isRecipientInstance()) {
            canBurst = true;
        }
        return canBurst;
	}

	/**
	 * Renders the subject field
	 */
	void renderSubjectField(MarkupOutput markup) {
	    String strSubject = getSubject();
		String subjectArg = getArg(256010);

		// The subject block is a div holding a label, a text input and an info image; the label's
		// for attribute matches the input name from getArg(256010).
		Tag divTag = getTagsFactory().newDivTag();
		divTag.setId("DIV_Subject");

		Tag labelTag = getTagsFactory().newTag("label");
		labelTag.setAttribute("for", subjectArg);
		labelTag.addTextChild(getDescriptor(3471));
		divTag.addChild(labelTag);

		InputTag subjectTag = HTMLHelper.newInputText(subjectArg, strSubject, "100", "250", newNamespaceEncoder());
		subjectTag.render(divTag.getContent());

		renderInfoImage(divTag);

		divTag.render(markup);
	}

    @Override
    protected void renderBurst(Tag parent) {
        // The parent renders the burst section first; the two hidden inputs are then appended to
        // the same parent so they carry the current burst address and device ids, each an empty
        // string when the subscription cannot be read.
        super.renderBurst(parent);
        //Hidden inputs to pass current Burst Address and Burst Device
        InputTag burstAddressTag = getTagsFactory().newInputHiddenTag();
        burstAddressTag.setId(getBurstAddressIdArg());
        burstAddressTag.setValue(getBurstAddressId());
        burstAddressTag.render(parent.getContent());
        InputTag burstDeviceTag = getTagsFactory().newInputHiddenTag();
        burstDeviceTag.setId(getBurstDevicedIdArg());
        burstDeviceTag.setValue(getBurstDevicedId());
        burstDeviceTag.render(parent.getContent());
    }

    /**
     * Gets the subject string
     */
    String getSubject() {
        // Only delivery mode 1 has a stored email subject. For any other mode, or when the stored
        // subject is null or empty, the object name is used; for example, mode 1 with subject ""
        // gives the object name.
        String subject = "";

        // delivery mode 1 is email delivery
        if (subscription.getDeliveryMode().getMode() == 1) {
            subject = getEmailDeliveryProperties().getEmailSubject();
        }

        if (StringUtils.isEmpty(subject)) {
            subject = getSubjectFromObjectName();
        }
        return subject;
    }

    /**
     * Package-level so other code can change the fallback subject; here it is just the object name
     * from the bean.
     */
    String getSubjectFromObjectName() {
        return getObjectNameFromBean();
    }

    /**
     * The file name input uses the name from getArg(256021), but the div id is built from
     * getFileNameArg. The value comes from getFileName, so it is never the raw stored name.
     */
    void renderFileNameField(MarkupOutput markup) {
        String fileName = getFileName();
        String fileNameArg = getArg(256021);

        Tag divTag = getTagsFactory().newDivTag();
        divTag.setId("DIV_" + getFileNameArg());
        // The block starts hidden only when HTML is the selected format and the page is rendered
        // in DHTML mode; in any other case it is visible.
        if (isHTMLSelected() && isDhtml() ) {
            divTag.setStyle("display:none");
        }

        Tag labelTag = getTagsFactory().newTag("label");
        labelTag.setAttribute("for", fileNameArg);
        labelTag.addTextChild(getDescriptor(3292));
        divTag.addChild(labelTag);

        InputTag fileNameTag = HTMLHelper.newInputText(fileNameArg,
                fileName, "60", "250", newNamespaceEncoder());
        // FLD carries the same label text as the visible label, and DTY is set to the fixed value
        // "102".
        fileNameTag.setAttribute("FLD", getDescriptor(3292));
        fileNameTag.setAttribute("DTY", "102");
        fileNameTag.render(divTag.getContent());

        renderInfoImage(divTag);

        // The space-delimiter field is rendered inside the same div, so it is hidden and shown
        // together with the file name.
        renderFileNameSpaceDelimiter(divTag);

        divTag.render(markup);
    }


	/**
	 * Determines if HTML is the selected content format
	 */
    private boolean isHTMLSelected() {
        // With no current format, the first available format decides. Type 4 means HTML. Any
        // exception, for example an empty format list or an item that is not a
        // WebSubscriptionContentFormat, gives false.
        try {
            // Get the current format - use the first one if the choice is not set
            // content format type 4 is HTML
            if (getCurrentFormat() == null) {
                return ((WebSubscriptionContentFormat)getAvailableFormats().item(0)).getType() == 4;
            } else {
                return getCurrentFormat().getType() == 4;
            }
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
	 * Renders the custom message field
	 */
	void renderCustomMessageField(MarkupOutput markup) {
		String customMessage = getCustomMessage();
		String customMessageArg = getArg(256015);

        Tag divTag = getTagsFactory().newDivTag();

        Tag labelTag = getTagsFactory().newTag("label");
        labelTag.setAttribute("for", customMessageArg);
        labelTag.addTextChild(getDescriptor(2773));
        divTag.addChild(labelTag);

		// The limit starts at 250, and the "customMessageLength" preference can override it.
		// HTTPHelper.fixInt receives 250 as its fallback, and the preference is read only when
		// both the app context and its preferences are present.
		int maxMessageLen = 250;
		if (getAppContext() != null) {
			Preferences curPref = getAppContext().getPreferences();
			if (curPref != null){
				String valueStr = curPref.getValue("customMessageLength");
				maxMessageLen = HTTPHelper.fixInt(valueStr, maxMessageLen);
			}
		}

        String message = "";
        if (customMessage != null) {
            // A null message becomes an empty string. A longer message is cut to the limit: 300
            // characters with a limit of 250 keeps the first 250.
            if (customMessage.length() > maxMessageLen) {
                message = customMessage.substring(0, maxMessageLen);
            } else {
                message = customMessage;
            }
        }

	    // The textarea comes from TagsFactory.getInstance() instead of getTagsFactory(), unlike
	    // the other tags in this class.
	    Tag textTag = divTag.addChild(TagsFactory.getInstance().newTag("textarea"));
        textTag.setAttribute("name", customMessageArg);
        textTag.setAttribute("id", customMessageArg);
        textTag.setAttribute("cols", "97");
        textTag.setAttribute("rows", "3");
        // Both key handlers get the same limit as the server-side cut, so the text stays within
        // that length on the client too.
        textTag.setAttribute("onkeydown", "return CheckTextAreaMaxLengthForMessage(event, this," + maxMessageLen + ");");
        textTag.setAttribute("onkeyup", "return LimitTextAreaMaxLengthForMessage(this," + maxMessageLen + ");");
	    // The message passes through a MarkupOutput with appendHtml before being copied back as a
	    // string. CR and LF are then rewritten as the references &#13; and &#10; so line breaks
	    // survive inside the textarea text.
	    MarkupOutput tempMarkup = WebBeanFactory.getInstance().newMarkupOutput();
        tempMarkup.appendHtml(message);
	    textTag.addTextChild(tempMarkup.getCopyAsString().replaceAll("\r", "&#13;").replaceAll("\n", "&#10;"));

        renderInfoImage(divTag);

        divTag.render(markup);
    }

	/**
	 * Renders the data, history list and link delivery options
	 */
	void renderDataAndHistoryListOptions(MarkupOutput markup) {
		// Each option value joins three 0/1 flags in the order link, inbox, data. For example,
		// link off with inbox and data on gives "0,1,1", which selects the second option. If the
		// current combination matches no option that was added, none is marked selected.
		Tag divTag = getTagsFactory().newDivTag();
		divTag.setId("NCSDATADEL");

		Tag labelTag = divTag.addChild("label");
		labelTag.addTextChild(getDescriptor(5358));

		Tag spanTag = divTag.addChild("span");
		SelectTag select = (SelectTag) spanTag.addChild("select");
		String selectId = getArg(256062);
		select.setId(selectId);

		String includeLink = isIncludeLinkSet() ? "1" : "0";
		String includeInbox = isSendToInboxSet() ? "1" : "0";
		String includeData = isIncludeDataSet() ? "1" : "0";
		String selectedValue = includeLink + "," + includeInbox + "," + includeData;

		// "0,0,1" is always offered, "0,1,1" needs the scheduling feature, and "1,1,1" and "1,1,0"
		// need both send-link-in-email and scheduling.
		String sel1 = "0,0,1";
		String label1 = getDescriptor(5560);
		generateOptionForDataInboxLink(select, selectedValue, sel1, label1);

		if (getWebComponent().isFeatureAvailable("scheduling")) {
			String sel2 = "0,1,1";
			String label2 = getDescriptor(5561);
			generateOptionForDataInboxLink(select, selectedValue, sel2, label2);
		}

		if (getWebComponent().isFeatureAvailable("send-link-in-email") && getWebComponent().isFeatureAvailable("scheduling")) {
			String sel3 = "1,1,1";
			String label3 = getDescriptor(5562);
			generateOptionForDataInboxLink(select, selectedValue, sel3, label3);
			String sel4 = "1,1,0";
			String label4 = getDescriptor(5563);
			generateOptionForDataInboxLink(select, selectedValue, sel4, label4);
			if (isDhtml()) {
				// In DHTML mode the page script gets the select id and the "1,1,0" value twice:
				// once on load to set up the page for the current choice, and once on every
				// change.
				String js = "updatePageByDataAndHistoryList('" + selectId + "', '" + sel4 + "');";
				addToOnLoadJSCalls(js);
				String onChange = "return onChangeDataAndHistoryList(this, '" + sel4 + "')";
				select.setAttribute("onchange", onChange);
			}
		}

		divTag.addChild("br");
		
		//Set application Path
		renderHiddenInputForAppPath(divTag.getContent());

        divTag.render(markup);
	}

	/**
	 * Adds one option with the given value and label, and marks it selected when the value equals
	 * selectedValue, ignoring case.
	 */
	protected void generateOptionForDataInboxLink(SelectTag select, String selectedValue, String attrValue, String label) {
		Tag option = select.addOption();
		option.setAttribute("value", attrValue);
		option.addTextChild(label);
		if (attrValue.equalsIgnoreCase(selectedValue)) {
			option.setAttribute("selected", "1");
		}
	}

	private boolean isSendToInboxSet() {
		return getEmailDeliveryProperties().isSendToInbox();
	}

	private boolean isIncludeLinkSet() {
		return getEmailDeliveryProperties().isLinkIncluded();
	}

	private boolean isIncludeDataSet() {
		return getEmailDeliveryProperties().isDataIncluded();
	}

	/**
	 * Casts the current delivery mode. If the mode object is not
	 * WebSubscriptionDeliveryModeEmailProperties, the cast throws ClassCastException, so every
	 * getter built on it assumes email delivery.
	 */
	WebSubscriptionDeliveryModeEmailProperties getEmailDeliveryProperties() {
	    return (WebSubscriptionDeliveryModeEmailProperties) subscription.getDeliveryMode();
	}

	@Override
	String getCompressedFileName() {
		String compressedFileName;
        compressedFileName = getEmailDeliveryProperties().getZipFileName();
        if (StringUtils.isEmpty(compressedFileName)) {
		    compressedFileName = getObjectNameFromBean();
        }
        compressedFileName = StringUtils.replaceFileName(compressedFileName);
		return compressedFileName;
	}
	
	@Override
	String getFileName() {
        String fileName = getEmailDeliveryProperties().getFileName();
        if(StringUtils.isEmpty(fileName)) {
            fileName = getObjectNameFromBean();
        }
        fileName = StringUtils.replaceFileName(fileName);
		return fileName;
	}

	@Override
	String getZipPassword() {
		return getEmailDeliveryProperties().getZipFilePassword();
	}

	@Override
	boolean isZipProtected() {
		return getEmailDeliveryProperties().isZipFileProtected();
	}

	/**
	 * Display type 1 renders a single address and type 2 renders owner addresses. Type 3 looks at
	 * the first recipient, so it needs at least one recipient. Any other type renders nothing.
	 */
	private void renderAddressList(MarkupOutput markup){

	    SubscriptionWidgetAddressComponentTypes.EmailAddressComponent component = null;
	    switch(getSubscriptionDisplayType()) {
		    case 1:
		        component = new SubscriptionWidgetAddressComponentTypes.SingleEmailAddress(this);
		        break;
		    case 2:
		        component = new SubscriptionWidgetAddressComponentTypes.MultipleOwnerEmailAddress(this);
		        break;
		    case 3:
                // contact type 2 is a user group
                if (subscription.getRecipients().get(0).getContact().getContactType() == 2) {
                    SubscriptionWidgetAddressComponentTypes.MultipleRecipientGroup tmpComponent = new SubscriptionWidgetAddressComponentTypes.MultipleRecipientGroup(this);
                    tmpComponent.renderComponent(markup);
                    return;
                } else {
                    component = new SubscriptionWidgetAddressComponentTypes.MultipleRecipientEmailAddress(this);
                    break;
                }
	    }
	    if (component != null){
            component.setMultipleAddressSupported(true);
	        component.setEnableLists(true);
	        component.renderComponent(markup);
	    }
	}

    @Override
    protected boolean checkCompressionEnabled() {
        // Delegates to the parent check with the fixed value 81.
        return checkCompressionEnabled(81);
    }

    @Override
    String getFieldSetLabel() {
        // Pads the descriptor text with two non-breaking spaces on each side.
        return "&nbsp;&nbsp;"+getDescriptor(5556)+"&nbsp;&nbsp;";
    }

    @Override
    String getNoAddressMsg() {
        // The message depends on whether creating an email address is allowed.
        if (isCreateEmailAddress()){
            return getDescriptor(5646);
        }  else {
            return getDescriptor(5649);
        }
    }
    @Override
    int getOpenContactButtonLabel(){
        // Returns a descriptor id rather than text; the caller is expected to resolve it.
        return 5745;
    }

    /**
     * Performs the same cast as getEmailDeliveryProperties and has the same requirement that the
     * mode is email delivery.
     */
    WebSubscriptionDeliveryModeEmailProperties getFileDeliveryProperties() {
        return (WebSubscriptionDeliveryModeEmailProperties)subscription.getDeliveryMode();
    }

    @Override
    String getFileNameSpaceDelimiter() {
        // A null or empty delimiter becomes "", so callers never get null.
        String spaceDelim = getEmailDeliveryProperties().getSpaceDelimiter();
        if (StringUtils.isEmpty(spaceDelim)) {
            spaceDelim = "";
        }
        return spaceDelim;
    }
    
    @Override
    protected void setBoneProperties(JsonGenerator jgen) {
        super.setBoneProperties(jgen);
        jgen.setProperty("isEmailSub", true);
        // adding burst address and device id properties to bone
        jgen.setProperty("burstEvtAddressIdArgName", getBurstAddressIdArg());
        jgen.setProperty("burstEvtAddressIdArgValue", getBurstAddressId());
        jgen.setProperty("burstEvtDeviceIdArgName", getBurstDevicedIdArg());
        jgen.setProperty("burstEvtDeviceIdArgValue", getBurstDevicedId());
        jgen.setProperty("burstDevices", getBurstDevices());
    }
    
    public String getBurstAddressIdArg() {
        return getArg(256088);
    }
    
    public String getBurstDevicedIdArg() {
        return getArg(256089);
    }
    
    /**
     * Index 0 always holds a "none" entry with tp and stp set to -1, and device i goes to index
     * i+1, so the array is one longer than the device list. Only a device whose id equals the
     * subscription's burst device id gets isDefault. On a WebBeanException the warning is logged,
     * and the result is null if the array was not yet created.
     */
    private GenericJsonGenerator[] getBurstDevices() {
        GenericJsonGenerator[] jsonDevices = null;
        
        WebSubscription nativeSub = null;
        SimpleList deviceList = null;
        WebSubscriptionDevice device;
        GenericJsonGenerator jgen = null;
        try {
            nativeSub = this.getSubscriptionBean().getSubscription();
            deviceList = this.getSubscriptionBean().getAvailableDevices();

            jsonDevices = new GenericJsonGenerator[deviceList.size()+1];
            
            //Add None option in index 0
            jgen = new GenericJsonGenerator();
            jgen.setProperty("n", getDescriptor(11620));
            jgen.setProperty("id", "00000000000000000000000000000000");
            jgen.setProperty("tp", -1);
            jgen.setProperty("stp", -1);
            
            jsonDevices[0] = jgen;
            
            
            if (deviceList.size() > 0) {
                for(int i = 0; i < deviceList.size(); i++)
                {
                    device = (WebSubscriptionDevice) deviceList.item(i);
                    // device subtype 3 is skipped
                    if(device.getSubtype() != 3) {
                        jgen = new GenericJsonGenerator();

                        //Add very basic information... good enough to valid actions or user selection
                        jgen.setProperty("n", device.getName());
                        jgen.setProperty("id", device.getID());
                        jgen.setProperty("tp", device.getType());
                        jgen.setProperty("stp", device.getSubtype());
                        
                        String defaultDevice = nativeSub.getBurstDeviceId();
                        boolean defaultD = device.getID().equals(defaultDevice);
                        if(defaultD) {
                            jgen.setProperty("isDefault", defaultD);
                        }
                    }
                    
                    jsonDevices[i+1]= jgen;
                }
            }

        } catch (WebBeanException we) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getBurstDevices", we.getMessage());
        }

        return jsonDevices;
    }
    
    /**
     * Joins the burst address attribute id and the form id with "~" when both are non-null; for
     * example, "A1" and "F2" give "A1~F2". In every other case, including a WebBeanException, the
     * result is "".
     */
    private String getBurstAddressId() {
        WebSubscription subscription = null;
        String addressId = null;

        try {
            subscription = this.getSubscriptionBean().getSubscription();

            if(subscription.getBurstAddressAttributeId() != null && subscription.getBurstFormId() != null)
            {
                addressId = subscription.getBurstAddressAttributeId() + "~" + subscription.getBurstFormId();
            }
            
            else {
                addressId = "";
            }
        } catch (WebBeanException we) {
            addressId = "";
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getBurstAddressId", "Could not read Burst Address ID", we);
        }

        return addressId;

    }
    
    /**
     * Returns the subscription's burst device id, or "" when it is null or the subscription cannot
     * be read.
     */
    private String getBurstDevicedId() {
        WebSubscription subscription = null;
        String deviceId = null;

        try {
            subscription = this.getSubscriptionBean().getSubscription();

            if(subscription.getBurstDeviceId() != null)
            {
                deviceId = subscription.getBurstDeviceId();
            }
            
            else {
                deviceId = "";
            }
        } catch (WebBeanException we) {
            deviceId = "";
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getBurstDevicedId", "Could not read Burst Device ID", we);
        }
        
        return deviceId;

    }

}
