/*
 * Renders the editor form for a subscription that delivers to a file, as one fieldset of sections.
 * renderElement appends each section in a fixed order: type legend, name, triggers, locations,
 * formats or delimiters, file name, compression, burst, send-now, advanced options, delivery
 * notification and onload scripts. Most getters read from the subscription's delivery mode, cast
 * to file-delivery properties. _isBulkExport is set from outside and switches several sections.
 * _isDeliveryNotificationAvailable is also set from outside, and the notification getters clear it
 * when the notification object throws.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.SimpleListObj;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSubscriptionContact;
import com.ralrerix.web.objects.WebSubscriptionDeliveryModeFileProperties;
import com.ralrerix.web.objects.WebSubscriptionLocation;
import com.ralrerix.web.objects.WebSubscriptionNotification;
import com.ralrerix.web.objects.WebSubscriptionTrigger;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;

/**
 * This widget renders the subscription editor controls used to create/edit a
 * subscription whose delivery mode is file.
 */
public class SubscriptionFileWidgetImpl extends SubscriptionWidgetImpl implements SubscriptionFileWidget{
	/**
	 * Passed as the source-class argument of every Log.logger.logp call in this class.
	 */
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.SubscriptionFileWidgetImpl";
    /**
     * Stays false unless setIsBulkExport is called. When true, delimiters are always rendered, the
     * compress checkbox may appear, burst is hidden, zip options are forced on and send-now falls
     * back to a send-now trigger.
     */
    private boolean _isBulkExport = false;
    /**
     * Starts false, so the delivery-notification section stays hidden until
     * setIsDeliveryNotificationAvailable(true) is called.
     */
    private boolean _isDeliveryNotificationAvailable = false;

	/**
	 * constructor called by AppBeanFactory
	 */
	protected SubscriptionFileWidgetImpl()
	{
		super();
	}

	void initializeElement()
	{
		super.initializeElement();
	}

	/**
	 * The order of calls below is the order of sections in the output, because each renderer
	 * appends to the same fieldset content. If schedule validation fails, the method returns only
	 * what validateProjectSchedules wrote, with no fieldset.
	 */
	public MarkupOutput renderElement()
	{
		MarkupOutput markupOutput = WebBeanFactory.getInstance().newMarkupOutput();

		// Without a web component isDHTML is false, so the script include, the send-now div style
		// and the notification onclick handlers are all skipped.
		if (getWebComponent() != null) { 
			// output format 2 is DHTML
			isDHTML = getWebComponent().getOutputFormat() == 2;
		} else {
			isDHTML = false;
		}

		// validate the schedule
		if(validateProjectSchedules(markupOutput) == false)
            return markupOutput;
        
		// render some header scripts:
		if (isDHTML) {
				HTMLHelper.generateDynamicScript(markupOutput, getAppContext(), "NCScripts.js", "ncScript"); 
		}

		// The root fieldset tag
		Tag tagFSubscriptionStyle = getTagsFactory().newTag("fieldSet");
		tagFSubscriptionStyle.setId("fsSubscription");
		
		// Subscription Type --- File
		renderSubscriptionType(tagFSubscriptionStyle.getContent());
		renderSubscriptionName(tagFSubscriptionStyle.getContent());
		
		// Subscription --- Any
		renderSubscriptionAndTrigger(tagFSubscriptionStyle);

		// Locations: Project (filesystem) and Server
		renderLocations(tagFSubscriptionStyle.getContent());

        // Delivery Formats - defines filename extension. plaintext extension depends on 'delimiters' in Report Options
        if (_isBulkExport)
        {
            // bulk export always renders the delimiters
            renderDelimiters(tagFSubscriptionStyle);
            }
            else
            {
            	// set compression options
            	setCompressionOptions();
            	
            	// render other options
            	renderDeliveryFormats(tagFSubscriptionStyle.getContent());
            	// Delimiters are shown for reports unless this is a recipient instance whose
            	// current format is not plain text. For example, a recipient instance exporting
            	// plain text still gets delimiters, but one exporting another format does not.
            	if ((isReport() == true) && ((isRecipientInstance() == false) || isReportPlainText(getCurrentFormat()) )){
            		renderDelimiters(tagFSubscriptionStyle);
            	}
            }

		// filename for export
		renderFileName(tagFSubscriptionStyle);
		
		// Compress options
		if(_isBulkExport && isCompressionEnabled()){
			// Only the bulk path renders this checkbox here; the non-bulk path called
			// setCompressionOptions earlier instead.
			renderCompressCheckBox(getCurrentFormat(),tagFSubscriptionStyle.getContent());	
		}

		// Burst option is not shown for bulk export or dossiers
		if (!_isBulkExport && !isDossier()) {
			
			renderBurst(tagFSubscriptionStyle);
		}
		//
		// Send now
		//
		renderSendNow(tagFSubscriptionStyle);

		//
		// Advanced Option
		//

		renderAdvancedOptions(tagFSubscriptionStyle.getContent());

		// Adds nothing unless shouldRenderDeliveryNotification is true at this point.
		renderDeliveryNotification(tagFSubscriptionStyle);

		// JS window initOnLoadJS blocks GO HERE
		renderOnLoadJavascript(tagFSubscriptionStyle.getContent());

		// The fieldset and all of its children are written to the output only once, here at the
		// end.
		tagFSubscriptionStyle.render(markupOutput);

		return markupOutput;
	}
	
	// render the filename + optional extension.
	protected void renderFileName(Tag tag){
		// div tag encapsulating the section drawn by this function
		Tag divTagFLocationFileName = getTagsFactory().newDivTag();
		// The "DIV_" prefix plus the argument name gives scripts a predictable id for the section.
		divTagFLocationFileName.setId("DIV_" + getFileNameArg());
	
		Tag tagLabelFileNameLabel = getTagsFactory().newTag("label");
		tagLabelFileNameLabel.setAttribute("for", getFileNameArg());
		tagLabelFileNameLabel.addTextChild(getDescriptor(3292));
		
        divTagFLocationFileName.addChild(tagLabelFileNameLabel);
  
        // Restrict the length of the file name
        String filename = getFileName();
        // A name longer than 250 characters keeps its first 249 characters, since the end index of
        // substring is exclusive. Null and shorter names pass through unchanged.
        if ((filename != null) && (filename.length() > 250)) {
            filename = filename.substring(0, 250 - 1);
        }
        InputTag myInput = HTMLHelper.newInputText(
                getFileNameArg(), filename, "25",
                "250", newNamespaceEncoder());
        myInput.setAttribute("FLD", getDescriptor(3292));
        myInput.setAttribute("DTY", "102");  // DataType.DATATYPE_STRING
    	
		myInput.render(divTagFLocationFileName.getContent());
		renderInfoImage(divTagFLocationFileName);
		// The space delimiter and burst subfolder controls are nested inside the file-name div,
		// after its info image.
		renderFileNameSpaceDelimiter(divTagFLocationFileName);
		renderBurstSubFolder(divTagFLocationFileName);
		
		tag.addChild(divTagFLocationFileName);
	}
	
	private void renderBurstSubFolder(Tag tag)
	{
		Tag spanTagFSubFolder = getTagsFactory().newSpanTag();
		// This argument name is used for the span id, the label target and the input name, so all
		// three stay consistent.
		String burstSubFolderArg = getArg(256090);
		spanTagFSubFolder.setId("DIV_" + burstSubFolderArg);
	
		Tag tagLabelBurstSubFolderLabel = getTagsFactory().newTag("label");
		tagLabelBurstSubFolderLabel.setAttribute("for", burstSubFolderArg);
		tagLabelBurstSubFolderLabel.addTextChild(getDescriptor(14330));
		
		spanTagFSubFolder.addChild(tagLabelBurstSubFolderLabel);
		spanTagFSubFolder.addChild(HTMLHelper.newInputText(
				burstSubFolderArg, getBurstSubFolder(), "50",
				"250", newNamespaceEncoder()));
		
		ImageTag imageTagLocationsInfo = TagsFactory.getInstance().newImageTag();
		imageTagLocationsInfo.setSrc(getImageBasePath() + "info.gif");
		imageTagLocationsInfo.setWidth("15");
		imageTagLocationsInfo.setHeight("15");
		// The tooltip is two descriptors joined by the " \r\n " separator below.
		StringBuilder tooltipText = new StringBuilder();
		String BR = " \r\n "; // don't change this line to something like {@link com.ralrerix.utils.StringUtils#LINE_BREAK}. The seperator should be same between assemble and render logic in JAVA
		tooltipText.append(getDescriptor(3120));
		tooltipText.append(BR);
		tooltipText.append(getDescriptor(9280));
		// The alt text of the info image carries the joined tooltip.
		imageTagLocationsInfo.setAlt(tooltipText.toString());
		imageTagLocationsInfo.setAttribute("align", "top");
		
		spanTagFSubFolder.addChild(imageTagLocationsInfo);

		tag.addChild(spanTagFSubFolder);
		
		
	}
	
	/**
     * @param tagFSubscriptionStyle
     */
    protected void renderSubscriptionType(MarkupOutput tagFSubscriptionStyle)
    {
        // The legend text already includes the padding added by getFieldSetLabel.
        Tag legend = getTagsFactory().newTag("legend");
        legend.addTextChild(getFieldSetLabel());
        legend.render(tagFSubscriptionStyle);
    }
    
    /**
     * @param tag
     */
    protected void renderSubscriptionAndTrigger(Tag tag)
    {
        // Subscription name
        renderObjectName(tag.getContent(), getObjectName());
        
        // Triggers: once off and/or many recurring from bean
        renderTriggersSection(tag);
        
    }

	protected void renderSendNow(Tag tag)
	{

		// send now checkbox (when getUseSendPreviewNow() returns true)
		if (getUseSendPreviewNow()) {
			
			Tag divTag = getTagsFactory().newDivTag();
			
			/*
			 * There is no useful reason for this div to have an ID, but we need some reliable way
			 * to get this div from within a JavaScript function.  The getArg method provides a
			 * nice consistent way of doing that.
			 */
			if (isDHTML) {
				// The style comes from getSendNowDivStyle. It hides the div when no trigger exists
				// or the selected trigger is a send-now trigger.
				divTag.setStyle(getSendNowDivStyle());				
			}
			divTag.setId("DIV_" + getSendNowArg());
			divTag.setCssClass("chk");

			// The checkbox (value "1") and the hidden input (value "0") share a name. The field is
			// therefore still submitted, as "0", when the box is unchecked.
			HTMLHelper.newInputCheck(getSendNowArg(), "1", isSendNowSet(), newNamespaceEncoder()).render(divTag.getContent());
			HTMLHelper.newInputHidden(getSendNowArg(), "0", newNamespaceEncoder()).render(divTag.getContent());
			
			// Label (text) for the checkbox
			Tag labelTag = getTagsFactory().newTag("label");
			labelTag.setAttribute("for", getSendNowArg());
			labelTag.addTextChild(getPreviewDescriptor());
			divTag.addChild(labelTag);
			
			tag.addChild(divTag);	
		}
	}
	
	String getPreviewDescriptor()
	{
		return getDescriptor(2502);
	}

	/**
	 * Keeps only locations whose getAddress is non-null. A location whose getAddress throws is
	 * logged and dropped rather than failing the whole list. An empty input yields an empty list.
	 */
	SimpleList filterAvailableLocations(SimpleList locations) {
		SimpleList filtered = new SimpleListObj();
		for (int i=0; i<locations.size(); i++) {
			WebSubscriptionLocation location = (WebSubscriptionLocation)locations.item(i);
			try {
				if (location.getAddress() != null)
					filtered.add(location);
			}
			catch (WebObjectsException woe) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "filterAvailableLocations", "Error in filtering locations:"+ woe.getMessage());
			}
		}
		return filtered;
	}
	

	/**
	 * Being allowed to create file locations is what lets addressless locations stay in the list.
	 */
	boolean hasPrivilegeToCreateAddress() {
		return isCreateFileLocation();
	}

	/**
	 * Returns null when the bean throws, so callers must handle both null and an empty list.
	 */
	SimpleList getAvailableLocations()
	{
		try {
			SimpleList locations = getSubscriptionBean().getAvailableLocations();
			if (!hasPrivilegeToCreateAddress())
				locations = filterAvailableLocations(locations);
			return locations;
		}
		catch (WebBeanException wbe) {
			return null;
		}
	}

	/**
	 * Returns null when the subscription has no location or the bean throws. Otherwise it returns
	 * the location's string key.
	 */
	String getLocationID()
	{
		try {
			WebSubscriptionLocation loc = getSubscriptionBean().getSubscription().getLocation();
			if (loc==null) {
				return null;
			}
			return getSubscriptionBean().getSubscription().getLocation().getStringKey();
		}
		catch (WebBeanException wbe) {
		}
		return null;
	}

	String getLocationArg()
	{
		return getArg(256020);
	}

	
	    public void setIsBulkExport(boolean isBulk)
		{
			_isBulkExport = isBulk;
		}

	/**
	 * Picks a trigger in this order: the one whose id matches getTriggerId ignoring case, then
	 * (bulk only) the first send-now trigger, then the first trigger. For example, with triggers
	 * [A send-now, B] and id "b", B is picked and the style is "". With no matching id and no bulk
	 * export, A is picked and the div is hidden.
	 */
	String getSendNowDivStyle() {
		
		String divStyle = "";		// Default
		
		SimpleList triggers = getTriggers();
		String selectedTriggerID = getTriggerId();
		WebSubscriptionTrigger selectedTrigger=null;
		
		
		boolean selectedTriggerFound = false;
		
		// Look for user-selected item
		for (int i=0; i<triggers.size(); i++) {
			WebSubscriptionTrigger wst = (WebSubscriptionTrigger)triggers.item(i);
			if (wst.getID().equalsIgnoreCase(selectedTriggerID)) {
				selectedTrigger = wst;
				selectedTriggerFound = true;
				break;
			}
		}
				
		// For bulk export, fall back to a send-now trigger.
		if (selectedTriggerFound == false && _isBulkExport) {
		
			// Look for a "sendnow" trigger, and if found, use it
			for (int i=0; i<triggers.size(); i++) {
				WebSubscriptionTrigger wst = (WebSubscriptionTrigger)triggers.item(i);
				if (wst.isSendNow()) {
					selectedTrigger = wst;
					selectedTriggerFound = true;
					break;
				}
			}
			
		}
		
		
		// If no trigger was found, use the first one.
		if (selectedTriggerFound == false && triggers.isEmpty() == false) {
			selectedTrigger = (WebSubscriptionTrigger)triggers.item(0);
		}
		
		// A null selection happens only when the trigger list is empty, and that also hides the
		// div.
		if (selectedTrigger == null || selectedTrigger.isSendNow()) {
			divStyle = "display:none";
		}
		
		return divStyle;
	}

    /**
     * Returns null both when no notification exists and when fetching addresses throws. The
     * exception also clears the availability flag, so a later shouldRenderDeliveryNotification
     * check returns false.
     */
    SimpleList getNotificationAddresses()
    {
        WebSubscriptionNotification notification = subscription.getNotification();
        try {
            return notification == null ? null : notification.getAvailableAddresses();
        } catch (WebObjectsException woe) {
            // we will hide this option when exception occurs
            _isDeliveryNotificationAvailable = false;
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getNotificationAddresses", "Exception Occurred while getting Notification Information", woe);
            return null;
        }
    }

    SimpleList getNotificationDevices()
    {
        WebSubscriptionNotification notification = subscription.getNotification();
        try {
            return notification == null ? null : notification.getAvailableDevices();
        } catch (WebObjectsException woe) {
            // we will hide this option when exception occurs
            _isDeliveryNotificationAvailable = false;
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getNotificationDevices", "Exception Occurred while getting Notification Information", woe);

            return null;
        }
    }

    /**
     * Returns null when there is no notification or no address; the same guard is used by the next
     * getter.
     */
    String getNotificationAddressId()
    {
        WebSubscriptionNotification notification = subscription.getNotification();
        return (notification != null && notification.getAddress() != null) ? notification.getAddress().getID() : null;
    }

    String getNotificationNewAddressValue()
    {
        WebSubscriptionNotification notification = subscription.getNotification();
        return (notification != null && notification.getAddress() != null) ? notification.getAddress().getValue() : null;
    }

    String getNotificationDeviceId()
    {
        WebSubscriptionNotification notification = subscription.getNotification();
        try {
            return (notification != null && notification.getAddress() != null && notification.getAddress().getDevice() != null) ? notification.getAddress().getDevice().getID() : null;
        } catch (WebObjectsException woe) {
            // we will hide this option when exception occurs
            _isDeliveryNotificationAvailable = false;
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getNotificationDeviceId", "Exception Occurred while getting Notification Information", woe);
            return null;
        }
    }

    /**
     * The checkbox starts checked when notification is enabled, or when an address with an id is
     * already attached even though notification is disabled.
     */
    protected boolean getUseDeliveryNotification()
    {
        WebSubscriptionNotification notification = subscription.getNotification();
        if (notification != null)
            return notification.isEnabled() || (notification.getAddress() != null && notification.getAddress().getID() != null);
        else
            return false;
    }

    @Override
    public void setIsDeliveryNotificationAvailable(boolean value)
    {
        _isDeliveryNotificationAvailable = value;
    }

    /**
     * Both conditions must hold: the flag set from outside, and, for recipient instances,
     * notification enabled on the parent.
     */
    private boolean shouldRenderDeliveryNotification()
    {
        return _isDeliveryNotificationAvailable && isEnabledOnParentForChildInstance();
    }

    private boolean isEnabledOnParentForChildInstance()
    {
        // Because && binds tighter than ||, non-recipient instances always pass. Recipient
        // instances need a non-null notification that is enabled on the parent.
        return !isRecipientInstance() || subscription.getNotification() != null && subscription.getNotification().isEnabledOnParent();
    }

    void renderAddressList(Tag tag)
    {

        Tag divTag = getTagsFactory().newDivTag();
        // Names both the notify checkbox and its hidden "0" companion, so an unchecked box still
        // submits a value.
        String arg = getArg(256039);

        divTag.setCssClass("chk");
        divTag.setId("chk_notify");

        InputTag input = HTMLHelper.newInputCheck(arg, "1", getUseDeliveryNotification(), newNamespaceEncoder());

        if(isDHTML) {
            // The same pane-toggling call runs on click and is also queued for page load. Queuing
            // it makes the panes' initial visibility match the checkbox's starting state.
            input.setAttribute("onclick", "return updateAddressListsForNotification(this,'" + EXISTING_ADDRESSES_PANE + "','" + NEW_ADDRESSES_PANE + "');");
            addToOnLoadJSCalls("updateAddressListsForNotification('" + arg + "','" + EXISTING_ADDRESSES_PANE + "','" + NEW_ADDRESSES_PANE + "');");
        }
        divTag.addChild(input);
        divTag.addChild(HTMLHelper.newInputHidden(arg, "0", newNamespaceEncoder()));

        Tag labelTag = getTagsFactory().newTag("label");
        labelTag.setAttribute("for", arg);

        // for single recipient, always allow single email address
        // for recipient instances, allow it only when notification addresses are available
        boolean allowSingleEmailAddr = !isMultiRecipient();

        // Multi-recipient subscriptions normally get no single address. A multi-recipient
        // recipient instance gets one only if getNotificationAddresses returns a non-empty list;
        // null or empty keeps it disallowed.
        if (!allowSingleEmailAddr && isRecipientInstance() ) {
            SimpleList notificationAddresses = getNotificationAddresses();
            allowSingleEmailAddr = (notificationAddresses != null && !notificationAddresses.isEmpty());
        }

        if(allowSingleEmailAddr)
            labelTag.addTextChild(getDescriptor(6061));
        else
            labelTag.addTextChild(getDescriptor(6062));

        divTag.addChild(labelTag);

        // The address list follows the allow flag, but renderExtraOptionsForNotification is called
        // either way.
        if(allowSingleEmailAddr)
        	renderNotificationAddressList(divTag.getContent(), false);

        renderExtraOptionsForNotification(divTag.getContent());

        tag.addChild(divTag);
    }
    
    protected void renderDeliveryNotification(Tag tag)
    {
        if (shouldRenderDeliveryNotification()) {
            Tag divTag = getTagsFactory().newDivTag();
          
            Tag fsDelivery = getTagsFactory().newTag("fieldSet");
            fsDelivery.setId("fsDeliveryNotification");

            Tag legendDelivery = getTagsFactory().newTag("legend");
            legendDelivery.addTextChild(getDescriptor(3465));
            fsDelivery.addChild(legendDelivery);

            renderAddressList(fsDelivery);
            divTag.addChild(fsDelivery);
            
            tag.addChild(divTag);
        }
    }

    protected boolean checkCompressionEnabled(){
    	return checkCompressionEnabled(78);
    }
    
    /**
     * Adds no output here.
     */
    void renderExtraOptionsForNotification(MarkupOutput out)
    {
    }

    void renderNotificationAddressList(MarkupOutput out,boolean needSumbitBrowse)
    {
        // The component is limited to one address, and its lists are enabled only when rendering
        // DHTML.
        SubscriptionWidgetAddressComponentTypes.NotificationEmailAddress component = new SubscriptionWidgetAddressComponentTypes.NotificationEmailAddress(this);
        component.setMultipleAddressSupported(false);
        component.setEnableLists(isDHTML);
        component.renderComponent(out);
    }

    WebSubscriptionDeliveryModeFileProperties getFileDeliveryProperties()
    {
        // Assumes the delivery mode is the file-properties type, so the cast throws for any other
        // mode. Every file getter below goes through this method.
        return (WebSubscriptionDeliveryModeFileProperties) subscription.getDeliveryMode();
    }

    /**
     * An empty zip name falls back to the object name, and replaceFileName is applied in both
     * cases.
     */
    String getCompressedFileName()
    {
        String compressFileName = getFileDeliveryProperties().getZipFileName();
		// fall back to the object name
		if(StringUtils.isEmpty(compressFileName))
		{
			compressFileName = getObjectNameFromBean();
		}
		return StringUtils.replaceFileName(compressFileName);
    }
    
    String getFileName()
	{
		// fall back to the object name when no file name is set
    	String fileName = getFileDeliveryProperties().getFileName();
		// StringUtils.isEmpty covers the case of no file name being set, so the object name is
		// used instead.
		if(StringUtils.isEmpty(fileName))
		{
			fileName = getObjectNameFromBean();
		}
		return StringUtils.replaceFileName(fileName);
	}
    
    String getFileNameSpaceDelimiter()
    {
    	String spaceDelimiter = getFileDeliveryProperties().getSpaceDelimiter();
		// Null or empty values are normalised to "", so callers never receive null;
		// getBurstSubFolder does the same.
		if(StringUtils.isEmpty(spaceDelimiter))
		{
			spaceDelimiter = "";
		}
		return spaceDelimiter;
    }
    
    String getBurstSubFolder()
    {
    	String burstSubFolder = getFileDeliveryProperties().getBurstSubFolder();
		if(StringUtils.isEmpty(burstSubFolder))
		{
			burstSubFolder = "";
		}
		return burstSubFolder;
    }

    String getZipPassword(){
    	return getFileDeliveryProperties().getZipFilePassword();
    }

    boolean isZipProtected(){
    	return getFileDeliveryProperties().isZipFileProtected();
    }
    
	protected void renderLocations(MarkupOutput out)
	{
		SubscriptionWidgetAddressComponentTypes.FileAddressComponent component = null;
		
		
		// Type 2 is a distribution list and type 3 is a read-only recipient; every other value
		// gets a single file address component.
		switch (getSubscriptionDisplayType())
		{
			case 2: //distribution list subscription
				component = new SubscriptionWidgetAddressComponentTypes.MultipleOwnerFileAddress(this);
				break;
			case 3: //recipient mode-- read only user
			{
		
				// Recipient mode reads only the first recipient's contact and expects at least one
				// recipient to exist.
				WebSubscriptionContact contact = subscription.getRecipients().get(0).getContact();
				// contact groups render their own component
				if (contact.getContactType() == 2) {
					// Contact groups render their own component and return early, so the
					// new-address label below is not applied to them.
					new SubscriptionWidgetAddressComponentTypes.MultipleRecipientGroup(this).renderComponent(out);
					return;
				}
				component = new SubscriptionWidgetAddressComponentTypes.SingleFileAddress(this);
						
				//all users is not a type of address, so prevent "No address selected." from showing:
				if (contact.getContactType() == 32) {
			
					// Type 32 contacts still get the single address component, but without the "no
					// address" message.
					component.setDisplayNoAddressMessage(false);
				}
				break;
			}
			default:
				component = new SubscriptionWidgetAddressComponentTypes.SingleFileAddress(this);
				break;
		}
		
		// The label descriptor must be set before renderComponent, since rendering happens on the
		// next line.
		component.setNewAddressLabelDescriptor((getNewAddressLabel()));
		component.renderComponent(out);
		
	}
	
	int getNewAddressLabel()
	{
		return 4486;
	}
	int getOpenContactButtonLabel()
	{
		return 689;
	}

	String getFieldSetLabel()
	{
		// The descriptor is padded with two non-breaking spaces on each side.
		return "&nbsp;&nbsp;"+getDescriptor(5557)+"&nbsp;&nbsp;";
	}

		// used to display zipOptions; always shown for bulk export.
	@Override
	protected boolean displayZipOptions() {
		// Bulk export forces zip options on even when the base class would hide them.
		return super.displayZipOptions() || _isBulkExport;
	}
	
	/**
	 * Returns a user-friendly message that can be displayed when no addresses are available for the user
	 * to select from.
	 * 
	 * @return The message text.
	 */
	String getNoAddressMsg()
	{
        // With the create-file-location privilege, a different descriptor is returned than without
        // it.
        if (isCreateFileLocation()) {
            return getDescriptor(5647);
        }

        return getDescriptor(5650);
	}
	
    /**
     * Re-implement the method from base class. Renders the send now option only for delivery
     * modes 2, 4 and 8192 and only when immediate delivery is used.
     */
	protected void renderSendNowTrigger(SelectTag trigger, boolean isSelected)
	{
		
		try {
			// The option is added only when the bean, subscription and delivery mode all exist,
			// the mode is 2, 4 or 8192, and immediate delivery is used. If the bean throws, the
			// option is left out silently.
			if (getSubscriptionBean() != null && getSubscriptionBean().getSubscription() != null
					&& getSubscriptionBean().getSubscription().getDeliveryMode() != null &&
					(getSubscriptionBean().getSubscription().getDeliveryMode().getMode() == 2 || getSubscriptionBean().getSubscription()
							.getDeliveryMode().getMode() == 4 || getSubscriptionBean().getSubscription().getDeliveryMode().getMode() == 8192)
							&& getUseImmediateDelivery())
				HTMLHelper.generateOPTION(trigger.getContent(),indent,"", getDescriptor(2331), isSelected, " SendNow=\"true\"");
		} catch (WebBeanException e) {
			// the option is left out
		}

	}
}
