/*
 * Builds the HTML or DHTML markup for a subscription delivery form: recipient address choice,
 * device, subject, file names, custom message, delivery format with compression and page-by
 * options, and server-side delivery settings. Callers first fill the widget through its setters
 * with data lists, current values and the form-field names held in the "Arg" fields, then call the
 * render methods, which read that state and write tags into a MarkupOutput. The isDHTML flag
 * switches between panes that client script shows and hides, and plain layouts driven by radio
 * buttons. The isServerSource flag, set by setIServerAsNCSSource, enables the file name,
 * compressed file name, delivery content and advanced option sections.
 */
package com.ralrerix.web.app.gui;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSubscriptionAddress;
import com.ralrerix.web.objects.WebSubscriptionContentFormat;
import com.ralrerix.web.objects.WebSubscriptionDevice;
import com.ralrerix.web.platform.ParameterBuilder;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;
import com.ralrerix.web.tags.UnmodifiableException;

/**
 * This is the default implementation class of the {@link DefaultSubscriptionWidget} interface. This class contains all the
 * common members and implementations of those getter and setter methods defined in the interface.
 * 
 * @see com.ralrerix.web.app.gui.DefaultSubscriptionWidget
 */
abstract class AbstractSubscriptionWidget
	extends AbstractGuiElement
	implements DefaultSubscriptionWidget
{

	// CLASS VARIABLES

	private static final String CLASS_NAME = "com.ralrerix.web.app.gui.AbstractSubscriptionWidget"; //$NON-NLS-1$

	// MEMBER VARIABLES
	
		// Member variables retained on behalf of the client...
		// the client sets these. This bean has no ability to maintain them.
		private SimpleList _addresses;
		private SimpleList _devices;
		private SimpleList _availableFormats;
		private String _addressId;
		private String _addressValue;
		private String _deviceId;
		private String _subject;
		private String _objectName;
		private String _customMessage;
		private WebSubscriptionContentFormat _currentFormat;
		/**
		 * Object type code; renderObjectName picks its label for 3 and for 55 or 14081, and leaves
		 * the label empty for any other value.
		 */
		private int _subscriptionObjectType;
		/**
		 * View type code, with cases 1 to 3 handled; it decides which format view modes count as
		 * unsupported in getStyleFromViewMode and getFormatNotSupportedInView.
		 */
		private int _subscriptionObjectViewType;
		private boolean _compressed;
		private boolean _isCustomMessageAvailable;
		private boolean _isRWD = false;
		private boolean _isCreateEmailAddress = true;
		private SimpleList _notificationAddresses;
		private SimpleList _notificationDevices;
		private String _notificationAddressId;
		private String _notificationAddressValue;
		private String _notificationDeviceId;
		
		// Form Element polymorphic names passed by the client...
		// the client sets these. This bean may or may not maintain them
		private String _addressArg;
		private String _addressTypeArg;
		private String _newAddressArg;
		private String _subjectArg;
		private String _customMessageArg;
		private String _deviceArg;
		private String _compressedArg;
		private String _currentFormatArg;
		private String _notificationAddressArg;
		private String _notificationAddressTypeArg;
		private String _notificationNewAddressArg;
		private String _notificationDeviceArg;
		private boolean _useDeliveryNotification = false;
		private String _useDeliveryNotificationArg;
		private boolean _isDeliveryNotificationAvailable = false;
        private boolean _isExpandPageByAvailable = false;
        /**
         * The page-by checkbox is rendered checked when this is 0; any other value leaves it
         * unchecked.
         */
        private int _expandPageBy ;
        private String _expandPageByArg;
        /**
         * The separate-sheets checkbox is rendered checked when this is 0; any other value leaves
         * it unchecked.
         */
        private int _expandUseSeparateSheets;
        private String _expandUseSeparateSheetsArg ;
		private String _fileName;
		private String _fileNameArg;
		private String _compressedFileName;
		private String _compressedFileNameArg;
		/**
		 * Address-choice state values. They are written into the input named by addressArg, both
		 * as the hidden state value and as the radio button values, and are also passed as the
		 * last argument of each switchWidget call.
		 */
		private static final int ADDRESS_EXISTING=0;
		private static final int ADDRESS_NEW=1;
		private static final int ADDRESS_CONTACT=2;
		/**
		 * Pane ids, used both as the id and name of each pane div and as arguments of the
		 * switchWidget calls, so renaming one means changing both uses together.
		 */
		protected static String EXISTING_ADDRESSES_PANE="addressListTable";
		protected static String NEW_ADDRESSES_PANE="newAddressTable";
		protected static String CONTACTS_PANE="contactsTable";
	
		// Information needed for building events...
		private WebEvent _openAddressesEvent;
		private String _imageBasePath;
	
		// other basic members
		protected boolean isDHTML = false;	// default to HTML in case we fail to specify
		/**
		 * Indent level passed to HTMLHelper while generating markup; initializeElement resets it
		 * to 0 and setInitialiIndent changes it.
		 */
		int indent;
		/**
		 * Stays false until setIServerAsNCSSource is called; while false, the file name,
		 * compressed file name, delivery content and advanced option sections write nothing.
		 */
		boolean isServerSource=false; 
	
		// support multiple recipient
		private boolean isMultiRecipient=false;
		/**
		 * Cache filled by getDefaultAddress, used only for lookups on the same list object that is
		 * held in _addresses.
		 */
		private WebSubscriptionAddress _defaultAddress=null;
		
		// Location 
		private SimpleList _locations;
		private String _locationID;
		private String _locationArg;
	
		private boolean includeLink;
		private boolean sendToInbox;
		private boolean includeData;
		private boolean protectZipFile;
		private String includeLinkArg;
		private String sendToInboxArg;
	    private String includeDataArg;
	    private String zipP;		
	    private String zipPArg;
	    private String protectZipFileArg;
	    private String expirationDate;
	    private String expirationDateArg;
		private String allowChangeDelSettingsArg;
		private String allowChangePersonalizationArg;
		private String allowUnsubscribeArg;
		/**
		 * Bit mask read by the advanced options: bit 1 checks the change-delivery-settings box,
		 * bit 2 the change-personalization box, bit 4 the unsubscribe box.
		 */
		private int changeableMask;
		private WebEvent openContactsBrowserEvent;
		/**
		 * Created lazily by renderCalendar on first use and reused after that.
		 */
		GGCalendar _calendar;
	    
	// CONSTRUCTORS

	/**
	 * General constructor.
	 */
	AbstractSubscriptionWidget()
	{
		// call the inherited constructor...
		super();

		// perform initialization...
		initializeElement();
	}

	// MEMBER FUNCTIONS

	/**
	 * Resets the member variables passed in by the client to their defaults.
	 */
	void initializeElement()
	{
		// block out all inherited members...
		_addresses = null;
		// The Arg defaults assigned below are the form-field names used until the client sets its
		// own; Arg fields not assigned here stay null.
		_devices = null;
		_addressId = "";
		_deviceId = "";
		_subject = "";
		_objectName = "";
		_customMessage = "";
		_addressArg = "addressId";
		_deviceArg = "deviceId";
		_subjectArg = "subject";
		_customMessageArg = "customMessage";
		_newAddressArg = "addressValue";
		_addressTypeArg = "addressType";

		// control indentation at 0 to start...
		indent = 0;
		
		_locations = null;
	}

	/**
	 * Interface methods...
	 */
	@Override
	public void renderAddressList(MarkupOutput output, SimpleList existingAddresses, String existingAddressId, String existingAddressSelectId,
									String addressArg, String newAddressValue, String newAddressArg, 
									SimpleList devicesList, String currentDeviceId, String deviceArg)
	{
		// Delegates with enable and the default-address hint both turned on and useStringKey
		// turned off.
		renderAddressList(output, existingAddresses, existingAddressId, existingAddressSelectId,
				addressArg, newAddressValue, newAddressArg, devicesList, currentDeviceId, deviceArg, true, true, false);
	}

	/**
	 * Writes the address chooser inside a DIV_Address div: a state input, the existing-address
	 * pane when the list is non-empty, an OR separator, and, when new addresses may be created,
	 * the new-address pane and contacts pane. The existing list is the current choice only when it
	 * has entries and newAddressValue is empty; for example, a non-empty list with newAddressValue
	 * "a@b" starts on the new-address choice. useStringKey decides whether a defaulted id is taken
	 * from the address string key or from its ID.
	 */
	void renderAddressList(MarkupOutput output, SimpleList existingAddresses, String existingAddressId, String existingAddressSelectId,
			String addressArg, String newAddressValue, String newAddressArg, 
			SimpleList devicesList, String currentDeviceId, String deviceArg, boolean enable, boolean showDefaultEmailAddrHint, boolean useStringKey)
	{
		// This method renders the email address element with the SELECT/INPUT tags
		// for either a creating new email address,
		// or for selecting an existing email address
		Tag addressesDivTag =  TagsFactory.getInstance().newDivTag();
		addressesDivTag.setId("DIV_Address");

		// Are there existingAddresses to display?
		boolean hasExistingAddresses = existingAddresses != null && existingAddresses.size() > 0;

		// Taken before any default id is filled in below, so it reflects only what the caller
		// passed; the new-address pane uses it to pick its hint text.
		boolean hasAddressId = existingAddressId != null && existingAddressId.length() > 0;

		boolean showAddressList = hasExistingAddresses && (newAddressValue == null || newAddressValue.length() == 0);
		
		// Is Create Email available?        
		int state = -9999;
		// state starts at the sentinel -9999, which means no hidden state input is written. With
		// creation allowed, DHTML records ADDRESS_EXISTING or ADDRESS_NEW from showAddressList,
		// while plain HTML sets ADDRESS_NEW only when there are no existing addresses and
		// otherwise keeps the sentinel, because the radio buttons then carry the choice. Without
		// creation the state is always ADDRESS_EXISTING.
		if(getIsCreateEmailAvailable())
		{
			if (isDHTML) {
		// we need to preserve the state of the show/hide addresses list pane
		state = (showAddressList)? ADDRESS_EXISTING : ADDRESS_NEW;
			} else {
				state = hasExistingAddresses ? state : ADDRESS_NEW;
			}
		}
		else
		{
			state = ADDRESS_EXISTING;
		}
		if (state != -9999) {
		HTMLHelper.newInputHidden(addressArg, String.valueOf(state), newNamespaceEncoder()).render(addressesDivTag.getContent());	
		}    
		
		// When no existing address ID is passed, select the default address if there is one
		if (hasExistingAddresses)
		{
			// if exisitingAddressId is not provided see if there are a default address
			if (existingAddressId == null || existingAddressId.length() == 0)
			{
				// The default address is looked up only when the caller gave no id, so an explicit
				// choice always wins over the default.
				WebSubscriptionAddress webSubscriptionAddress = getDefaultAddress(existingAddresses);
				if(webSubscriptionAddress!= null)
					existingAddressId = useStringKey? webSubscriptionAddress.getStringKey():webSubscriptionAddress.getID();
			}

			// Render the existing address list SELECT tag with its RADIO button
				renderExistingAddressesPane(addressesDivTag.getContent(), existingAddresses, showAddressList, existingAddressId, existingAddressSelectId, addressArg, enable, useStringKey);
		}
		// Render the OR text
		renderOr(addressesDivTag,hasExistingAddresses); 
		// Render the new email address INPUT text element with its RADIO button
		if (getIsCreateEmailAvailable())
		{
			// Both the new-address pane and the contacts pane are skipped when address creation is
			// turned off.
			renderNewAddressPane(addressesDivTag.getContent(), existingAddresses, addressArg, 
				newAddressValue, showAddressList, newAddressArg, 
				devicesList, currentDeviceId, deviceArg, hasExistingAddresses, hasAddressId, enable, showDefaultEmailAddrHint);
			// The contacts pane is written straight to output, while the other panes go into the
			// div's content, so it appears ahead of DIV_Address, which is rendered on the next
			// line.
			renderMultipleRecipientsPane(output, showAddressList,newAddressArg);	
		}	
		addressesDivTag.render(output); 
	}
	/**
	 * Writes the localized OR separator only in plain HTML with existing addresses and address
	 * creation on, which is exactly when both the existing and the new-address radio buttons are
	 * shown.
	 */
	private void renderOr(Tag tag,boolean hasExistingAddresses){
		if(hasExistingAddresses  && !isDHTML && getIsCreateEmailAvailable()){
			HTMLHelper.generateIndent(tag.getContent(), indent);
			tag.getContent().append("<SPAN CLASS=\"subscription-or\">&nbsp;&nbsp;&nbsp;&nbsp;");	
			tag.getContent().append(getDescriptor(2344));
			tag.getContent().append("&nbsp;</SPAN>");
			tag.getContent().append("<BR />\n");

			}
	}
	/**
	 * Builds the existing-address pane, appends the DHTML switch links to it and renders it into
	 * the given output, which is the address div's content.
	 */
	private void renderExistingAddressesPane(MarkupOutput output, SimpleList existingAddresses, boolean showAddressList, String existingAddressId, 
			String existingAddressSelectId, String addressArg, boolean enable, boolean useStringKey){
		Tag existingAddressesPane = addExistingAddressesPane(existingAddresses, showAddressList, existingAddressId, existingAddressSelectId, addressArg, enable, getGotoAddressListMessage());

		addAddressDivSwitchLinks(addressArg, enable,existingAddressesPane);
		existingAddressesPane.render(output);
	}
	/**
	 * In DHTML with address creation on, adds a link calling switchWidget with the new-address
	 * pane id, the existing pane id, addressArg and ADDRESS_NEW; when isMultiRecipient is set, a
	 * second link to the contacts pane follows. A disabled widget still gets the links, styled
	 * with a default cursor.
	 */
	private void addAddressDivSwitchLinks(String addressArg, boolean enable, Tag pane){
		//Add Or Email New Address
		if(isDHTML){
			//DHTML and Create New Email Available
			if(getIsCreateEmailAvailable()){
				Tag pageByDiv = getTagsFactory().newDivTag();
				Tag label = getTagsFactory().newTag("label");
				label.setIsClosedRequired(true);
				pageByDiv.addChild(label);
				Tag switchLink = getTagsFactory().newTag("a");
				if(!enable)
					switchLink.setAttribute("style", "cursor: default");
				switchLink.setAttribute("href", "#");
				String[] newAddressToExistAddressParams = new String[]{NEW_ADDRESSES_PANE, EXISTING_ADDRESSES_PANE,addressArg,String.valueOf(ADDRESS_NEW)};
				switchLink.setAttribute("onclick", HTMLHelper.generateJavaScriptMethodCall("switchWidget", newAddressToExistAddressParams, true, -1/*indent*/));
				switchLink.setCssClass("mstrLink");
				switchLink.addTextChild(getDescriptor(2346));
				pageByDiv.addChild(switchLink);
				if (isMultiRecipient){
					addMultipleRecipientLink(pageByDiv, addressArg,enable);}
				pane.addChild(pageByDiv);
			}
		}

		
	}
	/**
	 * Returns, unrendered, a div holding a label, an optional radio button, a one-line SELECT of
	 * addresses and the goto-address message. In DHTML the pane is hidden with display:none when
	 * showAddressList is false, mirroring the new-address pane, which is hidden when it is true.
	 */
	private Tag addExistingAddressesPane(SimpleList existingAddresses, boolean showAddressList, String existingAddressId, String existingAddressSelectId, String addressArg, boolean enable, String gotoAddress){
		//Render the existing address list SELECT tag with its RADIO button
		Tag pane = getTagsFactory().newDivTag();
		pane.setId(EXISTING_ADDRESSES_PANE);
		pane.setAttribute("name", EXISTING_ADDRESSES_PANE);
		if(!enable)
			pane.setAttribute("disabled", "true"); 
		if(!showAddressList && isDHTML)
			pane.setStyle("display:none");
		Tag label = getTagsFactory().newTag("label");
		label.addTextChild( getDescriptor(3317));
		pane.addChild(label);
		if(!isDHTML){
			if(getIsCreateEmailAvailable()){
				// The ADDRESS_EXISTING radio is checked when showAddressList is true, and is
				// emitted only in plain HTML when the new-address choice exists beside it.
				HTMLHelper.newInputRadio(addressArg, String.valueOf(ADDRESS_EXISTING),showAddressList, newNamespaceEncoder()).render(pane.getContent());
			}
		}		 
		SelectTag select = getTagsFactory().newSelectTag();
		select.setId(existingAddressSelectId);
		select.setAttribute("size", "1");
		if(!enable)
			select.setAttribute("disabled", "true");
		// Each option uses the address ID as its value and is selected when that ID equals
		// existingAddressId; if none matches, no option is marked selected.
		for (int idx = 0; idx < existingAddresses.size(); idx++)
		{
			WebSubscriptionAddress webSubscriptionAddress = (WebSubscriptionAddress)existingAddresses.item(idx);
			HTMLHelper.generateOPTION(select.getContent(),0, webSubscriptionAddress.getID(), webSubscriptionAddress.getName(), webSubscriptionAddress.getID().equals(existingAddressId), "");
		}
		pane.addChild(select);

		// The goto message may carry raw anchor markup from getGotoAddressListMessage and is
		// appended after a non-breaking space.
		pane.addTextChild("&nbsp;" + gotoAddress);
		return pane;
	}

	/**
	 * Turns the localized message's markers into a link: "###" becomes the closing anchor tag and
	 * "##" the opening tag whose HREF carries the open-addresses event. Without that event, or
	 * with creation off, the whole message becomes a single space, so no markers reach the page.
	 */
	private String getGotoAddressListMessage(){
		String aboutToOpenAddressesMessage = getDescriptor(3318);
		String beginOpenAddressesAnchor = "";
		String endOpenAddressesAnchor = "";
		if (_openAddressesEvent != null && getIsCreateEmailAvailable())
		{
			endOpenAddressesAnchor = "</A>";
			ParameterBuilder paramBuilder1 = newURIBuilder();
			paramBuilder1.addEventInfo(_openAddressesEvent, 880, 0);
			beginOpenAddressesAnchor = "<A HREF=\"" + paramBuilder1.toString() + "\" CLASS=\"mstrLink\">";
		}
		else
		{
			// If the client link event is null,
			// ensure the string never contains the anchor markers
			aboutToOpenAddressesMessage = " ";
		}
		// The "###" replacement must run first: replacing "##" first would also match the first
		// two characters of "###", leaving an opening anchor followed by a stray "#".
		return StringUtils.replaceString(StringUtils.replaceString(aboutToOpenAddressesMessage, "###", endOpenAddressesAnchor), "##", beginOpenAddressesAnchor);
	}
	/**
	 * Appends four non-breaking spaces and a link calling switchWidget with the contacts pane id,
	 * the existing pane id, addressArg and ADDRESS_CONTACT.
	 */
	private void addMultipleRecipientLink(Tag pane, String addressArg,boolean enable){
		//Render the multiple recipients switch link
		Tag switchLink = getTagsFactory().newTag("a");
		if(!enable)
			switchLink.setAttribute("style", "cursor: default");
		switchLink.setAttribute("href", "#");
		String[] newAddressToExistAddressParams = new String[]{CONTACTS_PANE, EXISTING_ADDRESSES_PANE,addressArg,String.valueOf(ADDRESS_CONTACT)};
		switchLink.setAttribute("onclick", HTMLHelper.generateJavaScriptMethodCall("switchWidget", newAddressToExistAddressParams, true, -1/*indent*/));
		switchLink.setCssClass("mstrLink");
		switchLink.addTextChild(getDescriptor(4382));
		pane.getContent().append("&nbsp;&nbsp;&nbsp;&nbsp;");	
		pane.addChild(switchLink);
	}
	/**
	 * Renders the new-address pane: label, optional radio, a text input of size 25 limited to 250
	 * characters, an optional device SELECT, a hint line and, in DHTML with existing addresses, a
	 * link back to the existing list. In DHTML the pane is hidden whenever the existing list is
	 * the current choice.
	 */
	private void renderNewAddressPane(MarkupOutput output, SimpleList existingAddresses, String addressArg,
			String newAddressValue, boolean showAddressList, String newAddressArg, SimpleList devicesList, String currentDeviceId, String deviceArg, 
			boolean hasExistingAddresses, boolean hasAddressId, boolean enable, boolean showDefaultEmailAddrHint)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "renderNewAddressPane", new Object[] { output, existingAddresses, addressArg,
					newAddressValue, newAddressArg, devicesList, currentDeviceId, deviceArg, String.valueOf(hasExistingAddresses), String.valueOf(hasAddressId) });
		}
		Tag pane = getTagsFactory().newDivTag();
		pane.setId(NEW_ADDRESSES_PANE);
		pane.setAttribute("name", NEW_ADDRESSES_PANE);
		if(!enable)
			pane.setAttribute("disabled", "true");
		if(showAddressList && isDHTML)
			pane.setStyle("display:none");
		Tag label = getTagsFactory().newTag("label");
		label.setAttribute("for", getNewAddressArg());
		label.addTextChild(getDescriptor(3463));
		pane.addChild(label);
		if(!isDHTML){
			// The ADDRESS_NEW radio is needed only when an existing-address radio sits beside it;
			// with no existing addresses, plain HTML has a single choice and the hidden
			// ADDRESS_NEW state records it.
			if (hasExistingAddresses)
				HTMLHelper.newInputRadio(addressArg, String.valueOf(ADDRESS_NEW),!showAddressList, newNamespaceEncoder()).render(pane.getContent());
		}
		InputTag inputText = HTMLHelper.newInputText(newAddressArg, newAddressValue, "25", "250", newNamespaceEncoder());
		// Only DHTML disables the text input itself; in plain HTML a disabled widget gets the
		// disabled attribute on the pane only.
		if(isDHTML && !enable)
				inputText.setAttribute("disabled", "true");
		inputText.render(pane.getContent());
		
		//Render the device selection if needed...
		if (devicesList != null)
		{
				// The selected device comes from currentDeviceId, else from the default address's
				// device, else from a constant device ID.
				String devId = currentDeviceId;


				// if currentDeviceId is not provided
				// see if there are a default email address,
				// and set the val to be that address's DeviceId
				if (devId == null || devId.length() == 0)
				{
					WebSubscriptionAddress def = getDefaultAddress(existingAddresses);
					// A failure while reading the default address's device is logged at WARNING
					// and the lookup falls through to the constant ID, so rendering goes on.
					try
					{
						if (def != null && def.getDevice() != null)
							devId = def.getDevice().getID();
					}
					catch (WebObjectsException we)
					{
						Log.logger.logp(Level.WARNING, CLASS_NAME, "renderNewAddressPane", "Could not read device of default address.", we);
					}
				}

				// for a select element, if user didn't choose one and there is no default, set it to be
				// ID_Email. 
				if (devId == null || devId.length() == 0)
					devId = "1D2E6D168A7711D4BE8100B0D04B6F0B";

				// render the select tag for device list
				SelectTag selectTag = getTagsFactory().newSelectTag();
				selectTag.setId(deviceArg);
				selectTag.setAttribute("name", deviceArg);
				selectTag.setAttribute("size", "1");
				if(!enable)
					selectTag.setAttribute("disabled", "true");
				// use for loop to update OPTION list
				for (int order = 0; order < devicesList.size(); order++)
				{
					WebSubscriptionDevice webSubscriptionDevice = (WebSubscriptionDevice) devicesList.item(order);
					// Options are matched on device ID, so an option is selected only if devId
					// appears in devicesList.
					HTMLHelper.generateOPTION(selectTag.getContent(), indent, webSubscriptionDevice.getID(), webSubscriptionDevice.getName(), webSubscriptionDevice.getID().equals(devId), "");
				}
				pane.addChild(selectTag);
		}
			Tag enterEmailAddressDiv = getTagsFactory().newDivTag();
			Tag descriptionLabel = getTagsFactory().newTag("label");
			enterEmailAddressDiv.addChild(descriptionLabel);
			Tag descriptionSpan = getTagsFactory().newSpanTag();
			// The hint is descriptor 2312 when the caller passed an address id, else descriptor
			// 3260 when showDefaultEmailAddrHint is set, else the span stays empty; notification
			// lists always pass false for the hint.
			if(hasAddressId){
			descriptionSpan.addTextChild(getDescriptor(2312));
			}else if( showDefaultEmailAddrHint)
			descriptionSpan.addTextChild(getDescriptor(3260));
			
			enterEmailAddressDiv.addChild(descriptionSpan);
			pane.addChild(enterEmailAddressDiv);
		if(hasExistingAddresses && isDHTML){
			Tag vtSwitchDiv = getTagsFactory().newDivTag();
			Tag label1 = getTagsFactory().newTag("label");
			label1.setIsClosedRequired(true);
			vtSwitchDiv.addChild(label1);
			Tag switchLink = getTagsFactory().newTag("a");
			if(!enable)
				switchLink.setAttribute("style", "cursor: default");
			switchLink.setAttribute("href", "#");
			// This link calls switchWidget with the existing pane first and ADDRESS_EXISTING, the
			// reverse of the link added by addAddressDivSwitchLinks.
			String[] newAddressToExistAddressParams = new String[]{EXISTING_ADDRESSES_PANE, NEW_ADDRESSES_PANE,addressArg,String.valueOf(ADDRESS_EXISTING)};
			switchLink.setAttribute("onclick", HTMLHelper.generateJavaScriptMethodCall("switchWidget", newAddressToExistAddressParams, true, -1/*indent*/));
			switchLink.setCssClass("mstrLink");
			switchLink.addTextChild(getDescriptor(2347));
			vtSwitchDiv.addChild(switchLink);
			pane.addChild(vtSwitchDiv);
		}
		pane.render(output);
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "renderNewAddressPane");
		}
	}

	/**
	 * Writes the contacts pane straight to output: TO, CC and BCC sections whose inputs all share
	 * the name toccbcc, then a div of links that reveal CC and BCC. CC and BCC start hidden only
	 * in DHTML, while the whole pane is hidden in either mode whenever the existing list is the
	 * current choice.
	 */
	private void renderMultipleRecipientsPane(MarkupOutput output, boolean showAddressList, String newAddressArg)
	{
		Tag pane = getTagsFactory().newDivTag();
		pane.setId(CONTACTS_PANE);
		pane.setAttribute("name", CONTACTS_PANE);
		if(showAddressList)
			pane.setStyle("display:none");
		//Render the multiple recipients
		Tag div1 = renderEmailRecipientSection("toccbcc","TO",5745,false);
		Tag div2 = renderEmailRecipientSection("toccbcc","CC",4373,isDHTML);
		Tag div3 = renderEmailRecipientSection("toccbcc","BCC",4374,isDHTML);
		Tag div4 = getTagsFactory().newDivTag();
		addCcOrBccLink(div4, "CCLINK", "CC",4371);
		addCcOrBccLink(div4, "BCCLINK", "BCC",4372);
		pane.addChild(div1);
		pane.addChild(div2);
		pane.addChild(div3);
		pane.addChild(div4);
		pane.render(output);
	}

	/**
	 * Wraps a link in a span whose id is divId; the link calls showCcOrBcc with the section id (CC
	 * or BCC) and that span's id.
	 */
	private void addCcOrBccLink(Tag pane, String divId,String type, int descriptorId){
		Tag layer1 = getTagsFactory().newSpanTag();
		layer1.setId(divId);
		
		Tag ccLink = getTagsFactory().newTag("a");
		ccLink.setAttribute("href", "#");
		String[] newAddressToExistAddressParams = new String[]{type, divId};
		ccLink.setAttribute("onclick", HTMLHelper.generateJavaScriptMethodCall("showCcOrBcc", newAddressToExistAddressParams, true, -1/*indent*/));
		ccLink.setCssClass("mstrLink");
		ccLink.addTextChild(getDescriptor(descriptorId));
		layer1.addChild(ccLink);
		layer1.getContent().append("&nbsp;&nbsp;&nbsp;&nbsp;");
		pane.addChild(layer1);
	}
	/**
	 * Returns an unrendered div with id divId and a text input of size 100 limited to 250
	 * characters. Without a contacts browser event the caption is a plain label; with one, the
	 * caption is an anchor generated from that event, inside a span of class toccbcc.
	 */
	private Tag renderEmailRecipientSection(String inputId,String divId,int descripoterId,boolean hide){
		InputTag input = HTMLHelper.newInputText(inputId, "", "100", "250", newNamespaceEncoder());
		Tag plane = getTagsFactory().newDivTag();
		if(hide)
			plane.setStyle("display:none");
		plane.setId(divId);
		Tag label = getTagsFactory().newTag("label");

		label.addTextChild(getDescriptor(descripoterId));
		if(openContactsBrowserEvent == null){
			label.setAttribute("for", "toccbc");
			plane.addChild(label);
			input.render(plane.getContent());
		}else{
			Tag layer = getTagsFactory().newSpanTag();
			AnchorTag anchor = getEventManager().generateAnchor(openContactsBrowserEvent);
			anchor.addTextChild(getDescriptor(descripoterId));
			layer.setCssClass("toccbcc");
			layer.addChild(anchor);
			plane.addChild(layer);
			plane.addChild(input);
		}
		return plane;
		
	}
	/**
	 * subject
	 */
	@Override
	public void renderSubjectField(MarkupOutput output, String subject, String subjectArg)
	{
		// This method renders the subject field element with the INPUT tag.
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderSubjectField", new Object[] { output, subject, subjectArg });

		// Renders a DIV_Subject div with a label tied to subjectArg and a text input of size 100,
		// limited to 250 characters and prefilled with subject.
		Tag tag = getTagsFactory().newDivTag();
		tag.setId("DIV_Subject");
		Tag label = getTagsFactory().newTag("label");
		label.setAttribute("for", subjectArg);
		label.addTextChild(getDescriptor(3471));
		tag.addChild(label);
		HTMLHelper.newInputText(subjectArg, subject, "100", "250", newNamespaceEncoder()).render(tag.getContent());
		tag.render(output);

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderSubjectField");
	}

	/**
	 * file name
	 */
	public void renderFileNameField(MarkupOutput output, String fileName, String fileNameArg)
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderFileNameField", new Object[] { output, fileName, fileNameArg });

		Tag tag = null;
		// Returns early, before the exit trace, writing nothing unless the server source flag has
		// been set.
		if (!isServerSource)
		{
			return;
		}
		
			tag = getTagsFactory().newDivTag();

			tag.setId("DIV_FileName");

			// The div stays in the page but is hidden when isHTMLSelected matches; the format
			// SELECT's DHTML OnChange call receives the id DIV_FileName.
			if(isHTMLSelected())
			{
				tag.setStyle("display:none");
			}
			Tag label = getTagsFactory().newTag("label");
			label.setAttribute("for", fileNameArg);
			label.addTextChild(getDescriptor(3292));
			tag.addChild(label);

			HTMLHelper.newInputText(fileNameArg, fileName, "100", "250", newNamespaceEncoder()).render(tag.getContent());
	
		tag.render(output);
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderFileNameField");
	}
	
	/*
	 * @return whether the selected format is HTML
	 */
	private boolean isHTMLSelected()
	{
		// Compares the current format's type with 4, falling back to the first available format
		// when no current format is set; any exception while looking the format up, for instance
		// from a null format list, yields false.
		WebSubscriptionContentFormat webSubscriptionContentFormat;
		
		try
		{
			if (getCurrentFormat() == null)
			{
				webSubscriptionContentFormat = (WebSubscriptionContentFormat) getAvailableFormats().item(0);
				return (webSubscriptionContentFormat.getType() == 4);
			}

			WebSubscriptionContentFormat currentFormat = getCurrentFormat();

			return (currentFormat.getType() == 4);
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * Renders a label chosen by object type, then the name in a span of class name. objectName is
	 * inserted as passed in; getObjectName already returns an HTML-encoded value.
	 */
	@Override
	public void renderObjectName(MarkupOutput output, String objectName)
	{
		// This method renders the HTML/JavaScript for the objectName , 
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "renderObjectName", new Object[] { output, objectName });
		}
		
		Tag tag = getTagsFactory().newDivTag();
		Tag label = getTagsFactory().newTag("label");
		//Render the label "Report:"/"Document:" ....
		if(getSubscriptionObjectType() == 3)
			label.addTextChild(getDescriptor(1226));
		else if(getSubscriptionObjectType() == 55
				|| getSubscriptionObjectType() == 14081)
			label.addTextChild(getDescriptor(3314));
		tag.addChild(label);

		Tag span = getTagsFactory().newSpanTag();
		span.setCssClass("name");
		span.addTextChild(objectName);
		tag.addChild(span);
		tag.render(output);
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderObjectName");
	}
	
	/**
	 * customMessage
	 */
	@Override
	public void renderCustomMessageField(MarkupOutput output, String customMessage, String customMessageArg)
	{
		// This method renders the custom message field element with the INPUT tag.
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderCustomMessageField", new Object[] { output, customMessage, customMessageArg });

		// The limit starts at 250 characters; the customMessageLength preference, when an
		// AppContext and preferences exist, replaces it through HTTPHelper.fixInt with 250 as the
		// fallback argument.
		int textLength = 250;

		Tag tag = getTagsFactory().newDivTag();
		Tag label = getTagsFactory().newTag("label");
		label.setAttribute("for", customMessageArg);
		label.addTextChild(getDescriptor(2773));
		tag.addChild(label);
		
		//Get the max length from preferences
		if(getAppContext() != null){
			Preferences preferences = getAppContext().getPreferences();
			if(preferences!= null)
			{
				textLength = HTTPHelper.fixInt(preferences.getValue("customMessageLength"), textLength);
			}
		}
		//Truncate message
		String text = ""; //$NON-NLS-1$
		if(customMessage != null)
		{
			// Cuts the message to the limit: with a limit of 250, a 300-character message keeps
			// its first 250 characters; a null message becomes an empty string.
			if (customMessage.length() > textLength)
			{
				text = customMessage.substring(0, textLength);
			}
			else
			{
				text = customMessage;
			}
		}
		//Render Text Area for Custom Message
		//Add the Max Length Script for Message only when DHTML.
		Tag textarea = tag.addChild(TagsFactory.getInstance().newTag("textarea"));
		textarea.setAttribute("name", customMessageArg);//$NON-NLS-1$
		textarea.setAttribute("cols", "100");//$NON-NLS-1$
		textarea.setAttribute("rows", "3");//$NON-NLS-1$
		// Only DHTML adds the key handlers that receive the same limit on the client; plain HTML
		// depends on the server-side truncation above.
		if (isDhtml())
		{
			textarea.setAttribute("onkeydown", "return CheckTextAreaMaxLengthForMessage(this," + textLength+");");
			textarea.setAttribute("onkeyup", "return LimitTextAreaMaxLengthForMessage(this," +textLength+");");
		}
		textarea.addTextChild(text);
		tag.render(output);
			
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderCustomMessageField");
	}
	
	/**
	 * Render just the content format elements...
	 */
	public void renderDeliveryFormats(MarkupOutput output)
	{
		// Renders the format section from the widget's own state, with the encoded object name as
		// the default compressed file name.
		renderDeliveryFormats(output,
				getAvailableFormats(),
				getCurrentFormat(),
				getCompressed(),
				getFormatArg(),
				getCompressedArg(), getObjectName());
	}

	/**
	 * Render just the content format elements...
	 */
	@Deprecated
	public void renderDeliveryFormats(MarkupOutput output, SimpleList formats, WebSubscriptionContentFormat format, boolean compressed, String formatArg, String compressedArg)
	{
		// Delegates to the private overload, adding the encoded object name as the last argument.
		renderDeliveryFormats(output,
				formats,
				format,
				compressed,
				formatArg,
				compressedArg, getObjectName());
	}

	/**
	 * Render just the content format elements...
	 * @param objectName 
	 */
	private void renderDeliveryFormats(MarkupOutput output, SimpleList formats, WebSubscriptionContentFormat format, boolean compressed, String formatArg, String compressedArg, String objectName)
	{
		// Builds DIV_deliveryFormats as a table. Its first row holds the format label with a
		// SELECT or a single fixed format, then the compression checkbox and compressed file name
		// cells; its second row holds the page-by options. An unsupported-view message may follow.
		// zipPrinted becomes true once any listed format has a compression status other than 1 and
		// 8, and selIndex records the list index of the entry matching format by type, staying 0
		// when nothing matches.
		boolean zipPrinted = false;
		int selIndex=0;
		StringBuffer formatsWithSubDelivery = new StringBuffer();
		
		Tag divTag = getTagsFactory().newDivTag();
		divTag.setId("DIV_deliveryFormats");

		TableTag table = getTagsFactory().newTableTag();
		RowTag row = table.addRow();
		CellTag formatTextCell = row.addCell() ;
		formatTextCell.setAttribute("valign", "top");
		Tag label = getTagsFactory().newTag("label");
		label.setAttribute("for", getFormatArg());
		label.addTextChild(getDescriptor(2770));
		formatTextCell.addChild(label);

		// With one format no SELECT is drawn; the format's saved state goes into a hidden input
		// named by the format arg, and its name is shown as plain text.
		if (getAvailableFormats().size() > 1)
		{
			// pulldown selector if more than one format
			SelectTag selectTag = renderDeliveryFormatOptions();

			// This first pass only looks for a type-11 entry, because the second pass must know
			// that before deciding whether to list type 10.
			boolean isXMLOptionPresent = false;
			for (int i = 0; i < getAvailableFormats().size(); i++)
			{
				WebSubscriptionContentFormat webSubscriptionContentFormat = (WebSubscriptionContentFormat) getAvailableFormats().item(i);

				if (webSubscriptionContentFormat != null)
				{
					switch (webSubscriptionContentFormat.getType())
					{
						case 11:
							isXMLOptionPresent = true;
							break;
						default :
							break;
					}
				}
			}

			for (int i = 0; i < getAvailableFormats().size(); i++)
			{
				WebSubscriptionContentFormat webSubscriptionContentFormat = (WebSubscriptionContentFormat) getAvailableFormats().item(i);

				if (webSubscriptionContentFormat != null)
				{
					/**
					 * Format 10 is skipped when format 11 is also available, so the same entry is not listed twice.
					 */
					String displayName;
					switch (webSubscriptionContentFormat.getType())
					{
						case 10 :
						{
							// continue also skips the selection, zip and unsupported-view handling
							// for the dropped entry, so it leaves no trace in the output.
							if (isXMLOptionPresent) continue;
							displayName = getDescriptor(14513);
							break;								
						}
						case 11 :
						{
							if (!isXMLOptionPresent) continue;
							displayName = getDescriptor(14513);
							break;								
						}
							
						default :
						{
							displayName = webSubscriptionContentFormat.getName(); 
						}
					}
					// render format option
					StringBuffer additionalOptionAttributes = new StringBuffer();
					// PageBy is 1 for types 8 and 3 and Separate is 1 only for type 3, matching
					// isPDFOrExcel and isExcel; a type-3 entry gets PageBy 1 and Separate 1, a
					// type-8 entry PageBy 1 and Separate 0.
					additionalOptionAttributes.append(" PageBy = \"" + (isPDFOrExcel(webSubscriptionContentFormat) ? "1" : "0") + "\""); 
					additionalOptionAttributes.append(" Separate = \"" + (isExcel(webSubscriptionContentFormat) ? "1" : "0") + "\"");
					
					
					boolean selected = false;
					// Selection matches on type only, and selIndex keeps the raw list index i,
					// counting skipped entries, so item(selIndex) below returns this same format.
					if (format != null && format.getType() == webSubscriptionContentFormat.getType())
					{
						selected = true;
						selIndex = i;
					}

					// The option value is the format's saveState(0) string, and SUPPORTEDVIEW and
					// ZIPVALUE copy its view mode and compression status onto the option.
					HTMLHelper.generateOPTION(selectTag.getContent(),
						0,
						webSubscriptionContentFormat.saveState(0),
						displayName,
						selected,
						"SUPPORTEDVIEW=\"" + webSubscriptionContentFormat.getViewMode() + "\" ZIPVALUE=\"" + webSubscriptionContentFormat.getCompressionStatus() + "\"  " + additionalOptionAttributes.toString(),
						true);	

					// render compression option
					if (!zipPrinted)
					{
						if (webSubscriptionContentFormat.getCompressionStatus() != 1
							&& webSubscriptionContentFormat.getCompressionStatus() != 8)
						{
							zipPrinted = true;
						}
					}
					// The unsupported-format list is collected only in plain HTML, where it
					// becomes a static message; DHTML shows a single descriptor text instead.
					if(!isDHTML)
						getFormatNotSupportedInView(formatsWithSubDelivery, webSubscriptionContentFormat);
				}
			}

			formatTextCell.addChild(selectTag);

		}
		else
		{
			// non-pulldown format display
			WebSubscriptionContentFormat webSubscriptionContentFormat = (WebSubscriptionContentFormat) getAvailableFormats().item(0);
			if (webSubscriptionContentFormat != null)
			{
				HTMLHelper.newInputHidden(getFormatArg(), webSubscriptionContentFormat.saveState(0), newNamespaceEncoder()).render(formatTextCell.getContent());
				if (!zipPrinted)
				{
					if (webSubscriptionContentFormat.getCompressionStatus() != 1
						&& webSubscriptionContentFormat.getCompressionStatus() != 8)
					{
						zipPrinted = true;
					}
				}
				formatTextCell.addTextChild(webSubscriptionContentFormat.getName());
				if(!isDHTML)
					getFormatNotSupportedInView(formatsWithSubDelivery, webSubscriptionContentFormat);
			}
		}

		//compression option
		CellTag compressionTextCell = row.addCell();
		// selectedFormat is the matched entry, or the first list entry when format is null or
		// matches nothing; it drives the zip, file name and page-by styles.
		WebSubscriptionContentFormat selectedFormat = (WebSubscriptionContentFormat) getAvailableFormats().item(selIndex);
		// The zip checkbox and the compressed file name cell appear only when some format allows
		// compression and a compressed arg name has been set.
		if (zipPrinted)
		{
			// render a checkbox 
			if ((getCompressedArg() != null) && getCompressedArg().length() > 0)
				{
					
					renderZipOptions(format, compressionTextCell, selectedFormat);
					CellTag compressedFileNameCell = row.addCell();
					// renderZipFileNameSection writes nothing unless the server source flag is
					// set, leaving this cell empty.
					renderZipFileNameSection(objectName, format, compressedFileNameCell.getContent());
				}
		}

		// The second row's first cell stays blank, so the page-by options sit in the second column
		// beside it.
		RowTag row2 = table.addRow();
		row2.addCell() ;
		CellTag expandPageByCell = row2.addCell() ;
		renderExpandPageBySection(expandPageByCell, selectedFormat);

	
		divTag.addChild(table);
		// The condition reduces to DHTML, or a view type of 1, 2 or 3. DHTML always adds the
		// NCVIEWERROR div, styled by getStyleFromViewMode, and that id is also passed to the
		// format SELECT's OnChange call; plain HTML adds it only when format names were collected.
		if ((((getSubscriptionObjectViewType() == 1
				|| (getSubscriptionObjectViewType() == 2)
					|| (getSubscriptionObjectViewType() == 3))
					&& !isDHTML) || isDHTML))
		{

			Tag ncViewError = getTagsFactory().newDivTag();
			ncViewError.setId("NCVIEWERROR");
			if (isDHTML)
			{

				ncViewError.setStyle(getStyleFromViewMode(selectedFormat));
				ncViewError.addTextChild(getDescriptor(2800));
				divTag.addChild(ncViewError);
			}
			else
			{
				if (formatsWithSubDelivery.length() > 1)
				{
					// Drops the trailing comma and space: names A and B collect as "A, B, " and
					// become "A, B", which replaces "##" in the message. The length test passes
					// for any non-empty list, since each entry adds at least two characters.
					String msg =
						StringUtils.replaceString(
							getDescriptor(2799),
							"##",
							formatsWithSubDelivery.substring(0, formatsWithSubDelivery.length() - 2));
					ncViewError.addTextChild(msg + "&nbsp;");
					divTag.addChild(ncViewError);
				}
			}
		}
		divTag.render(output);
	}

	/**
	 * Creates the one-line format SELECT with the format arg as id. In DHTML its OnChange passes
	 * the ids and names the client handler works on: NCZIPFORMAT, NCVIEWERROR, the compressed arg,
	 * the view type, DIV_FileName, DIV_ZipFileName, the protect-zip arg and the zip password arg.
	 */
	private SelectTag renderDeliveryFormatOptions() {
		SelectTag selectTag = getTagsFactory().newSelectTag();
		selectTag.setId(getFormatArg());
		selectTag.setAttribute("size", "1");
		if (isDHTML)
		{
			StringBuffer changeOption = new StringBuffer();
			changeOption.append("UpdateZipCheckboxandMessage(this,'NCZIPFORMAT','NCVIEWERROR','").append(getCompressedArg()).append("','").append(String.valueOf(getSubscriptionObjectViewType()))
				.append("', 'DIV_FileName', 'DIV_ZipFileName', '").append(getProtectZipFileArg())
				.append("','").append(getZipPasswordArg()).append("' );");
			// The page-by handlers are chained only when page-by is available and the widget is
			// not in RWD mode, the same case in which renderExpandPageBySection draws the
			// NCSeparateSheets box.
			if(_isExpandPageByAvailable && !getIsRWD())
			{
				changeOption.append("UpdatePageByCheckbox(this,'NCExpandPageBy');");
				changeOption.append("UpdateExpandUseSeparateSheetsCheckbox(this,'").append(getExpandPageByArg()).append("','NCSeparateSheets');");
			}
			selectTag.setAttribute("OnChange", changeOption.toString() );
		}
		return selectTag;
	}

	/**
	 * Returns display:inline when the selected format cannot be delivered for the current view
	 * type, else display:none. View mode 3 suits every view type; view type 1 also accepts mode 1
	 * and type 2 accepts mode 2. For example, view type 2 with mode 1 gives inline. Unknown view
	 * types always give none.
	 */
	private String getStyleFromViewMode(WebSubscriptionContentFormat selectedFormat)
	{
		String newLineDsstyle = "display:none";

		switch (getSubscriptionObjectViewType())
		{
			case 1 :
				if (selectedFormat.getViewMode() != 3)
				{
					if (selectedFormat.getViewMode() != 1)
					{
						newLineDsstyle = "display:inline";
					}
				}
				break;
			case 2 :
				if (selectedFormat.getViewMode() != 3)
				{
					if (selectedFormat.getViewMode() != 2)
					{
						newLineDsstyle = "display:inline";
					}
				}
				break;
			case 3 :
				if (selectedFormat.getViewMode() != 3)
				{
					newLineDsstyle = "display:inline";
				}
				break;
		}
		return newLineDsstyle;
	}

	/**
	 * Draws the page-by checkbox in NCExpandPageBy and, outside RWD mode, the separate-sheets
	 * checkbox in NCSeparateSheets; nothing is drawn unless page-by is available and its arg name
	 * is non-empty.
	 */
	private void renderExpandPageBySection(CellTag expandPageByCell, WebSubscriptionContentFormat selectedFormat){
		if (_isExpandPageByAvailable && _expandPageByArg != null && _expandPageByArg.length() >0)
		{
			Tag pageByDiv = getTagsFactory().newDivTag();
			pageByDiv.setId("NCExpandPageBy");
			setExpandPageByStyle(selectedFormat, pageByDiv);

			// Checked when getExpandPageBy is 0. In DHTML outside RWD mode, clicking it calls
			// UpdateExpandUseSeparateSheetsCheckbox with the format arg and NCSeparateSheets.
			InputTag pageByCheck = HTMLHelper.newInputCheck(getExpandPageByArg(), "1", getExpandPageBy() == 0, newNamespaceEncoder());
			if (_isExpandPageByAvailable && !getIsRWD() && isDHTML)
			{
				String[] expandUseSeparateSheetsParams = new String[]{getFormatArg(), "NCSeparateSheets"};
				pageByCheck.setAttribute("onclick", HTMLHelper.generateJavaScriptMethodCall("UpdateExpandUseSeparateSheetsCheckbox", expandUseSeparateSheetsParams, true, 1/*indent*/));
			}
			pageByCheck.render(pageByDiv.getContent()) ;
			// The hidden input shares the checkbox name with value 0, so the field is posted even
			// when the box is unchecked; when it is checked, both 1 and 0 are posted.
			HTMLHelper.newInputHidden(getExpandPageByArg(), "0", newNamespaceEncoder()).render(pageByDiv.getContent()) ;
			pageByDiv.addTextChild(getDescriptor(3452));
			pageByDiv.addChild("br");
			expandPageByCell.addChild(pageByDiv);
			if(!getIsRWD()){
				Tag separateSheetsdiv = getTagsFactory().newDivTag();
				separateSheetsdiv.setId("NCSeparateSheets");
				separateSheetsdiv.addTextChild("&nbsp;&nbsp;&nbsp;");
				setExpandPageByStyle(selectedFormat, separateSheetsdiv);
				InputTag separateSheetsCheck = HTMLHelper.newInputCheck(getExpandUseSeparateSheetsArg(), "1", getExpandUseSeparateSheets() == 0, newNamespaceEncoder());
				separateSheetsCheck.render(separateSheetsdiv.getContent());
				// Same paired hidden 0 as for the page-by box, so the separate-sheets field is
				// always posted.
				HTMLHelper.newInputHidden(getExpandUseSeparateSheetsArg(), "0", newNamespaceEncoder()).render(separateSheetsdiv.getContent()) ;
				separateSheetsdiv.addTextChild(getDescriptor(3882));
				// In DHTML the separate-sheets div starts disabled unless page-by is 0 and the
				// selected format is type 3, the only type isExcel accepts.
				if (isDHTML && (getExpandPageBy() != 0 || selectedFormat.getType() != 3))
					separateSheetsdiv.setAttribute("disabled", "true");
				expandPageByCell.addChild(separateSheetsdiv);
			}
		}
	}
	/**
	 * With the server source flag only, renders DIV_ZipFileName, kept in layout but hidden with
	 * visibility:hidden unless compression applies. Its text input is prefilled with the stored
	 * compressed file name or, when that is empty, with fileName.
	 */
	private void renderZipFileNameSection(String fileName, WebSubscriptionContentFormat currentSelectedFormat, MarkupOutput output)
	{
		Tag tag = null;
		if (!isServerSource) 
		{	
			return;
		}
		tag = getTagsFactory().newDivTag();
		tag.setId("DIV_ZipFileName");
		if (!shouldRenderCompressedFileNameTextField(currentSelectedFormat))
		{
			tag.setStyle("visibility:hidden");
		}
		Tag label = getTagsFactory().newTag("label");
		label.setAttribute("for", getCompressedFileNameArg());
		label.addTextChild(getDescriptor(4362));
		tag.addChild(label);
		
		HTMLHelper.newInputText(getCompressedFileNameArg(), StringUtils.isEmpty(getCompressedFileName())? fileName : getCompressedFileName(), "48", "250", newNamespaceEncoder()).render(tag.getContent());
		tag.render(output);
	}

	/**
	 * True only for a non-null format whose compression status is 2 while compression is requested
	 * through setCompressed.
	 */
	private boolean shouldRenderCompressedFileNameTextField(WebSubscriptionContentFormat currentSelectedFormat) {
		return currentSelectedFormat != null && currentSelectedFormat.getCompressionStatus() == 2 && getCompressed();
	}
	 /**
	  * Draws the NCZIPFORMAT div with the compression checkbox, a same-named hidden 0 and its
	  * label. compressState names an extra attribute set to 1: DISABLED when format has status 1
	  * in DHTML, CHECKED when its status is 2 and compression is on, none otherwise.
	  */
	 private void renderZipOptions(WebSubscriptionContentFormat format, CellTag cell,
			WebSubscriptionContentFormat selectedFormat) {      
		 String compressState = null;
	        String style = "";
	        
	        if (format != null)
	        {
	        	if (format.getCompressionStatus() == 1)
	        	{
	        		if (isDHTML)
	        		{
	        			compressState = "DISABLED";
	        		} else {
	        			compressState = null;
	        		}
	        	}
	        	else if (format.getCompressionStatus() == 2 && getCompressed())
	        	{
	        		compressState = "CHECKED";
	        	}
	        }

	        // In DHTML the selected format's status decides visibility: 2 and 4 show the box, 1
	        // and 8 hide it, and 4 also forces DISABLED, overriding an earlier CHECKED. Any other
	        // status logs a warning and hides it.
	        if (isDHTML)
	        {
	            switch (selectedFormat.getCompressionStatus())
	            {
	                case 2:
	                	style = "display:inline";
	                    break;
	                case 8:
	                    style = "display:none";
	                    break;
	                case 4:
	                    style = "display:inline";
	                    compressState = "DISABLED";
	                    break;
					case 1:
						style = "display:none";
					    break;

	                default:
	                    // we should never execute this part of the code.
	                    Log.logger.logp(Level.WARNING, CLASS_NAME, "renderZipOptions", "the SubscriptionContentCompressionStatus is not valid so we use the default value");
	                    style = "display:none";
	                    break;
	            }
	        }
	    	Tag divTag2 = getTagsFactory().newDivTag();
	    	divTag2.setId("NCZIPFORMAT");
	        if(isDHTML)
	        {
	        	divTag2.setStyle(style);
	        }
	        // The checkbox is created unchecked; its checked or disabled state comes only from
	        // compressState.
	        InputTag zipCheck = HTMLHelper.newInputCheck(getCompressedArg(), "1", false, newNamespaceEncoder());
	        if(compressState != null )
	        	zipCheck.setAttribute(compressState, "1");
	        
	        // The click handler is attached only for server-source DHTML, where it receives the
	        // compressed arg, the DIV_ZipFileName id and the protect-zip and password arg names.
	        if (isDhtml() && isServerSource)
	        {
	        	String[] compressCheckBoxClickedParams = new String[]{getCompressedArg(), "DIV_ZipFileName", getProtectZipFileArg(), getZipPasswordArg()};
	        	zipCheck.setAttribute("onclick", HTMLHelper.generateJavaScriptMethodCall("compressCheckBoxClicked", compressCheckBoxClickedParams, true, -1/*indent*/));
	        }
	        zipCheck.render(divTag2.getContent());
	        HTMLHelper.newInputHidden(getCompressedArg(), "0", newNamespaceEncoder()).render(divTag2.getContent()) ;
	        divTag2.addTextChild(getDescriptor(2771));	     
	        divTag2.addChild("br");
	        cell.addChild(divTag2);
	    }
	 
	private boolean isExcel(WebSubscriptionContentFormat format)
	{
		return (format.getType() == 3);
	}

	private boolean isPDFOrExcel(WebSubscriptionContentFormat format)
	{
	    	return ((format.getType() == 8) || (format.getType() == 3));		
	}
	 
	private void setExpandPageByStyle( WebSubscriptionContentFormat selectedFormat, Tag divTag) throws UnmodifiableException {
		if (isDHTML) {
			divTag.setStyle("display:inline");
		}
	}
	/**
	 * Build the String listing the formats that are not supported in the current view
	 * 
	 * @param formatsWithSubDelivery
	 * @param webSubscriptionContentFormat
	 */
	private void getFormatNotSupportedInView(StringBuffer formatsWithSubDelivery, WebSubscriptionContentFormat webSubscriptionContentFormat)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "getFormatNotSupportedInView", new Object[] { formatsWithSubDelivery, webSubscriptionContentFormat });
		}

		// Appends the format's name plus ", " when its view mode is not accepted for the current
		// view type, using the same rules as getStyleFromViewMode; a null format or an unknown
		// view type adds nothing.
		switch (getSubscriptionObjectViewType())
		{
			case 1 :
			{
				if (webSubscriptionContentFormat != null
					&& webSubscriptionContentFormat.getViewMode() != 3
					&& webSubscriptionContentFormat.getViewMode() != 1)
				{
					formatsWithSubDelivery.append(webSubscriptionContentFormat.getName()).append(", ");
				}

				break;
			}
			case 2 :
			{
				if (webSubscriptionContentFormat != null
					&& webSubscriptionContentFormat.getViewMode() != 3
					&& webSubscriptionContentFormat.getViewMode() != 2)
				{
					formatsWithSubDelivery.append(webSubscriptionContentFormat.getName()).append(", ");
				}
				break;
			}
			case 3 :
			{
				if (webSubscriptionContentFormat != null
					&& webSubscriptionContentFormat.getViewMode() != 3)
				{
					formatsWithSubDelivery.append(webSubscriptionContentFormat.getName()).append(", ");
				}
				break;
			}
		}
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "getFormatNotSupportedInView");
		}
	}
	

	// HELPERS...

	/**
	 * Helper to loop through an address list, returning the default address
	 * 
	 * @param addressList
	 * @return the default address, or null
	 */
	WebSubscriptionAddress getDefaultAddress(SimpleList addressList)
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getDefaultAddress", new Object[] { addressList });

		// Returns the first address flagged as default, or null. Lookups on the very list object
		// held in _addresses reuse and fill the _defaultAddress cache; any other list is scanned
		// again on every call.
		WebSubscriptionAddress ws = null;
		// A reference comparison, not equals, so a different list with the same contents does not
		// use the cache.
		if(addressList == _addresses){
			ws = _defaultAddress;
		}
		if (ws == null && addressList!= null)
		{
			for (int idx = 0; idx < addressList.size(); idx++)
			{
				WebSubscriptionAddress webSubscriptionAddress = (WebSubscriptionAddress) addressList.item(idx);

				if (webSubscriptionAddress.isDefault())
				{
					ws = webSubscriptionAddress;
					if(addressList == _addresses){
						_defaultAddress = ws;
					}
					break;
				}
			}
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getDefaultAddress", ws);

		return ws;
	}

	/**
	 * Interface methods...
	 */
	@Override
	public void setDevices(SimpleList availDevices)
	{
		_devices = availDevices;
	}

	@Override
	public SimpleList getDevices()
	{
		return _devices;
	}

	@Override
	public void setAddresses(SimpleList availAddresess)
	{
		_addresses = availAddresess;
	}

	@Override
	public SimpleList getAddresses()
	{
		return _addresses;
	}

	@Override
	public void setAddressId(String addressId)
	{
		_addressId = addressId;
	}

	@Override
	public String getAddressId()
	{
		return _addressId;
	}

	@Override
	public void setNewAddressValue(String newAddrValue)
	{
		_addressValue = newAddrValue;
	}

	@Override
	public String getNewAddressValue()
	{
		return _addressValue;
	}

	@Override
	public void setDeviceId(String deviceId)
	{
		_deviceId = deviceId;
	}

	@Override
	public String getDeviceId()
	{
		return _deviceId;
	}

	@Override
	public void setSubject(String subject)
	{
		_subject = subject;
	}

	@Override
	public String getSubject()
	{
		return _subject;
	}

	@Override
	public void setObjectName(String objectName)
	{
		_objectName =objectName;
	}

	@Override
	public String getObjectName()
	{
		// Returns the name HTML-encoded, while the setter stores it raw, so callers must not
		// encode the result again.
		return HTMLHelper.encode(_objectName);
	}

	@Override
	public void setCustomMessage(String customMessage)
	{
		_customMessage = customMessage;
	}

	@Override
	public String getCustomMessage()
	{
		return _customMessage;
	}

	@Override
	public void setIsCustomMessageAvailable(boolean isCustomMessageAvailable)
	{
		_isCustomMessageAvailable = isCustomMessageAvailable;
	}

	@Override
	public boolean getIsCustomMessageAvailable()
	{
		return _isCustomMessageAvailable;
	}

	@Override
	public void setDeviceArg(String deviceArg)
	{
		_deviceArg = deviceArg;
	}

	@Override
	public String getDeviceArg()
	{
		return _deviceArg;
	}

	@Override
	public void setAddressArg(String addressArg)
	{
		_addressArg = addressArg;
	}

	@Override
	public String getAddressArg()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "getAddressArg");
		}
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "getAddressArg", _addressArg);
		}
		return _addressArg;
	}
	@Override
	public void setAddressTypeArg(String addressTypeArg)
	{
		_addressTypeArg = addressTypeArg;
	}

	@Override
	public String getAddressTypeArg()
	{
		return _addressTypeArg;
	}
	@Override
	public void setNewAddressArg(String newAddrArg)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "setNewAddressArg", new Object[] { newAddrArg });
		}
		_newAddressArg = newAddrArg;

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "setNewAddressArg");
		}
	}

	@Override
	public String getNewAddressArg()
	{
		return _newAddressArg;
	}

	@Override
	public void setSubjectArg(String subjectArg)
	{
		_subjectArg = subjectArg;
	}

	@Override
	public String getSubjectArg()
	{
		return _subjectArg;
	}

	@Override
	public void setCustomMessageArg(String customMsgArg)
	{
		_customMessageArg = customMsgArg;
	}

	@Override
	public String getCustomMessageArg()
	{
		return _customMessageArg;
	}

	/**
	 * setOpenAddressesEvent
	 * @param The openAddressesEvent to set.
	 */
	@Override
	public void setOpenAddressesEvent(WebEvent openAddressesEvent)
	{
		_openAddressesEvent = openAddressesEvent;
	}

	/**
	 * getOpenAddressesEvent
	 * @return Returns the openAddressesEvent.
	 */
	@Override
	public WebEvent getOpenAddressesEvent()
	{
		return _openAddressesEvent;
	}
	/**
	 * Sets the indent used by later HTMLHelper calls in the render methods.
	 */
	@Override
	public void setInitialiIndent(int i)
	{
		this.indent = i;
	}
	
	@Override
	public int getInitialiIndent(){
		return this.indent;		
	}
	@Override
	public void setSubscriptionObjectType(int i)
	{
		_subscriptionObjectType = i;
	}

	@Override
	public int getSubscriptionObjectType()
	{
		return _subscriptionObjectType;
	}

	@Override
	public void setSubscriptionObjectViewType(int i)
	{
		_subscriptionObjectViewType = i;
	}

	@Override
	public int getSubscriptionObjectViewType()
	{
		return _subscriptionObjectViewType;
	}

	
	@Override
	public void setAvailableFormats(SimpleList formats)
	{
		_availableFormats = formats;
	}

	@Override
	public SimpleList getAvailableFormats()
	{
		return _availableFormats;
	}

	@Override
	public void setCurrentFormat(WebSubscriptionContentFormat format)
	{
		_currentFormat = format;
	}

	@Override
	public WebSubscriptionContentFormat getCurrentFormat()
	{
		return _currentFormat;
	}

	@Override
	public void setCompressed(boolean compressed)
	{
		_compressed = compressed;
	}

	@Override
	public boolean getCompressed()
	{
		return _compressed;
	}

	@Override
	public void setFormatArg(String formatArg)
	{
		_currentFormatArg = formatArg;
	}

	@Override
	public String getFormatArg()
	{
		return _currentFormatArg;
	}

	@Override
	public void setCompressedArg(String compressedArg)
	{
		_compressedArg = compressedArg;
	}

	@Override
	public String getCompressedArg()
	{
		return _compressedArg;
	}

	@Override
	public void setImageBasePath(String basePath)
	{
		_imageBasePath = basePath;
	}

	@Override
	public String getImageBasePath()
	{
		return _imageBasePath;
	}

	@Override
	public void setIsRWD(boolean isRWD)
	{
		_isRWD = isRWD;
	}

	@Override
	public boolean getIsRWD()
	{
		return _isRWD;
	}
	
	
	/**
	 * Flags whether or not the new e-mail address input box is rendered.
	 * 
	 * @param value
	 */
	@Override
	public void setIsCreateEmailAvailable(boolean value)
	{
		// When false, renderAddressList leaves out the new-address and contacts panes and always
		// records ADDRESS_EXISTING.
		_isCreateEmailAddress = value;
	}

	@Override
	public boolean getIsCreateEmailAvailable()
	{
		return _isCreateEmailAddress;
	}

	/**
	 * Reuses the main address renderer for notification addresses, with the default-address hint
	 * off and the default taken by ID, not string key.
	 */
	public void renderNotificationAddressList(MarkupOutput output, SimpleList notificationAddresses, String notificationAddressId, String notificationAddressSelectId, String addressArg, String notificationNewAddressValue, String newAddressArg, SimpleList devicesList, String notificationDeviceId, String notificationDeviceArg, boolean enable)
	{
		renderAddressList(output ,notificationAddresses,notificationAddressId,notificationAddressSelectId,addressArg,notificationNewAddressValue,newAddressArg,devicesList,notificationDeviceId,notificationDeviceArg, enable, false, false);
	}	


	public void setNotificationDevices(SimpleList notificatonDevicesList)
	{
		_notificationDevices = notificatonDevicesList;
	}

	public SimpleList getNotificationDevices()
	{
		return _notificationDevices;
	}

	public void setNotificationAddresses(SimpleList notificatonAddresses)
	{
		_notificationAddresses = notificatonAddresses;
	}

	public SimpleList getNotificationAddresses()
	{
		return _notificationAddresses;
	}

	public void setNotificationAddressId(String notificatonAddrId)
	{
		_notificationAddressId = notificatonAddrId;
	}

	public String getNotificationAddressId()
	{
		return _notificationAddressId;
	}

	public void setNotificationNewAddressValue(String notificatonAddrValue)
	{
		_notificationAddressValue = notificatonAddrValue;
	}

	public String getNotificationNewAddressValue()
	{
		return _notificationAddressValue;
	}

	public void setNotificationDeviceId(String notificatonDeviceId)
	{
		_notificationDeviceId = notificatonDeviceId;
	}

	public String getNotificationDeviceId()
	{
		return _notificationDeviceId;
	}

	public void setNotificationAddressArg(String notificatonAddressArg)
	{
		_notificationAddressArg = notificatonAddressArg;
	}

	public String getNotificationAddressArg()
	{
		return _notificationAddressArg;
	}	
	
	public void setNotificationAddressTypeArg(String notificatonAddressTypeArg)
	{
		_notificationAddressTypeArg = notificatonAddressTypeArg;
	}

	public String getNotificationAddressTypeArg()
	{
		return _notificationAddressTypeArg;
	}
	public void setNotificationDeviceArg(String notificatonDeviceArg)
	{
		_notificationDeviceArg = notificatonDeviceArg;
	}

	public String getNotificationDeviceArg()
	{
		return _notificationDeviceArg;
	}

	public void setNotificationNewAddressArg(String notificationNewAddrArg)
	{
		_notificationNewAddressArg = notificationNewAddrArg;
	}

	public String getNotificationNewAddressArg()
	{
		return _notificationNewAddressArg;
	}
	
	public void setUseDeliveryNotification(boolean useNotification)
	{
		_useDeliveryNotification = useNotification;
	}

	public boolean getUseDeliveryNotification()
	{
		return _useDeliveryNotification;
	}

	public void setUseDeliveryNotificationArg(String useNotificationArg)
	{
		_useDeliveryNotificationArg = useNotificationArg;
	}

	public String getUseDeliveryNotificationArg()
	{
		return _useDeliveryNotificationArg;
	}

	public void setIsDeliveryNotificationAvailable(boolean isDeliveryNotificationAvailable)
	{
		_isDeliveryNotificationAvailable = isDeliveryNotificationAvailable;
	}

	public boolean getIsDeliveryNotificationAvailable()
	{
		return _isDeliveryNotificationAvailable;
	}

	@Override
	public void setIsExpandPageByAvailable(boolean value)
	{
		_isExpandPageByAvailable = value;
	}

	@Override
	public boolean getIsExpandPageByAvailable(){
		return _isExpandPageByAvailable ;
	}
	
	@Override
	public void setExpandPageByArg(String pageByArg)
	{
		_expandPageByArg = pageByArg;
	}

	@Override
	public String getExpandPageByArg()
	{
		return _expandPageByArg;
	}
	
	@Override
	public void setExpandPageBy(int expandPageBy)
	{
		_expandPageBy = expandPageBy;
	}

	@Override
	public int getExpandPageBy()
	{
		return _expandPageBy;
	}
	@Override
	public void setExpandUseSeparateSheetsArg(String expandUseSeparateSheetsArg)
	{
		_expandUseSeparateSheetsArg = expandUseSeparateSheetsArg;
	}

	@Override
	public String getExpandUseSeparateSheetsArg()
	{
		return _expandUseSeparateSheetsArg;
	}
	
	@Override
	public void setExpandUseSeparateSheets(int separateSheets)
	{
		_expandUseSeparateSheets = separateSheets;
	}

	@Override
	public int getExpandUseSeparateSheets()
	{
		return _expandUseSeparateSheets;
	}
	
	@Override
	public void setAvailableLocations(SimpleList locations)
	{
		_locations = locations;
	}
	
	@Override
	public SimpleList getAvailableLocations()
	{
		return _locations;
	}	
	
	@Override
	public String getLocationID()
	{
		return _locationID;
	}	
		
	@Override
	public void setLocationID(String locationId)
	{
		_locationID = locationId;
	}
	
	@Override
	public void setLocationArg(String locationArg)
	{
		_locationArg = locationArg;
	}
	
	@Override
	public String getLocationArg()
	{
		return _locationArg;
	}

	@Override
	public void setFileName(String name)
	{
		_fileName = name;
	}
	
	@Override
	public void setFileNameArg(String fileNameArg)
	{
		_fileNameArg = fileNameArg;
	}
	
	@Override
	public String getFileNameArg()
	{
		return _fileNameArg;
	}

	@Override
	public String getFileName()
	{
		return _fileName;
	}

	@Override
	public void setCompressedFileName(String name)
	{
		_compressedFileName = name;
	}

	@Override
	public String getCompressedFileName()
	{
		return _compressedFileName;
	}
	@Override
	public void setCompressedFileNameArg(String fileNameArg)
	{
		_compressedFileNameArg = fileNameArg;
	}
	
	@Override
	public String getCompressedFileNameArg()
	{
		return _compressedFileNameArg;
	}
	/**
	 * Sets the server source flag; no method in this class sets it back to false.
	 */
	@Override
	public void setIServerAsNCSSource(){
		this.isServerSource = true;
	}

	@Override
	public void setIncludeLink(boolean value) 
	{
		this.includeLink = value;	
	}

	@Override
	public boolean isIncludeLinkSet() 
	{
		return includeLink;
	}

	@Override
	public void setSendToInbox(boolean value) 
	{
		this.sendToInbox = value;	
	}

	@Override
	public boolean isSendToInboxSet() 
	{
		return this.sendToInbox;
	}

	@Override
        public void setIncludeData(boolean value)
        {
		this.includeData = value;	
        }

        @Override
	public boolean isIncludeDataSet()
        {
		return this.includeData;
        }

	@Override
	public void setZipPassword(String value)
	{
		this.zipP = value;
	}

	@Override
	public String getZipPassword(){
		return this.zipP;
	}

	@Override
	public void setExpirationDate(String value)
	{
		this.expirationDate = value;
	}

	@Override
	public String getExpirationDate()
	{
		return this.expirationDate;
	}

	@Override
	public void setIncludeLinkArg(String value)
	{
		this.includeLinkArg = value;
	}

	public String getIncludeLinkArg(){
		return this.includeLinkArg;
	}

	@Override
	public void setSendToInboxArg(String value)
	{
		this.sendToInboxArg = value;
	}

        public String getSendToInboxArg(){
                return this.sendToInboxArg;
        }

	@Override
	public void setIncludeDataArg(String value)
	{
	    this.includeDataArg=value;
	}

        public String getIncludeDataArg(){
		return this.includeDataArg;
        }

	@Override
	public void setZipPasswordArg(String value)
	{
		this.zipPArg = value;
	}

	public String getZipPasswordArg(){
		return this.zipPArg;
	}

	@Override
	public void setExpirationDateArg(String value)
	{
		this.expirationDateArg = value;
	}

	public String getExpirationDateArg(){
		return this.expirationDateArg;
	}
  
	/**
	 * With the server source flag only, renders NCSDATADEL with three checkboxes, each followed by
	 * a span of class emailDelFormat. The first checkbox's DHTML onclick calls changeSendToHistory
	 * with its own arg name and the send-to-inbox arg name.
	 */
	void renderEmailDeliveryContentCheckboxes(MarkupOutput output) {
		if (!isServerSource) {
			return;
		}
		Tag delContent = getTagsFactory().newDivTag();
		delContent.setId("NCSDATADEL");
		String tagClass = "emailDelFormat";
		// Include report as link
		addCheckboxWithLabel(delContent, 4363, getIncludeLinkArg(), isIncludeLinkSet(),
				tagClass,"return changeSendToHistory('" + getIncludeLinkArg() + "', '" + getSendToInboxArg() + "')");

		// Send the report to My History repository
		addCheckboxWithLabel(delContent, 4364, getSendToInboxArg(), isSendToInboxSet(),
				tagClass, null);
		
		// Include report as attachment
		addCheckboxWithLabel(delContent, 4365, getIncludeDataArg(), isIncludeDataSet(),
				tagClass, null);
		delContent.addChild("br");
		delContent.render(output);
	}

	/**
	 * With the server source flag only, writes the advanced options header, then an NCSADVOPTS
	 * div, hidden at first in DHTML, holding a three-row table: zip password controls, then a
	 * blank cell and the personalization option, then the expiration date. The mask checkboxes
	 * appear only when isMultiRecipient is set.
	 */
	void renderAdvancedOptions(MarkupOutput output){
		if (!isServerSource)
		{
			return;
		}

		renderAdvancedOptionsStart(output);

		TableTag advancedSettingsTable = getTagsFactory().newTableTag();
		RowTag zip = advancedSettingsTable.addRow();
		Tag settingsContent = getTagsFactory().newDivTag();
		settingsContent.setId("NCSADVOPTS");

		if (isDhtml())
		{
			settingsContent.setStyle("display:none");
		}

		String tagClass = "delSettingsChkBx";

		// zip.addCell() is evaluated before the call, so the password cell comes first and the
		// optional mask cell added inside follows it.
		addAdvancedOptionsFirstRow(zip, zip.addCell(), tagClass);

		RowTag forthRow = advancedSettingsTable.addRow();
		forthRow.addCell();
		CellTag forthCell = forthRow.addCell();

		addAdvancedOptionsSecondRow(forthCell, tagClass);

		RowTag fifthRow = advancedSettingsTable.addRow();
		CellTag fifthCell = fifthRow.addCell();

		addAdvancedOptionsThirdRow(fifthRow, fifthCell, tagClass);

		settingsContent.addChild(advancedSettingsTable);
		settingsContent.render(output);
	}

	private void renderAdvancedOptionsStart(MarkupOutput output) {
		Tag advancedElementTxt = getTagsFactory().newDivTag();
		advancedElementTxt.setId("advOptionTxt");

		advancedElementTxt.addChild("br");
		if (isDHTML)
		{
			// The image folder comes from getAppContext(), which is used here without a null
			// check, so DHTML rendering of this header needs an AppContext.
			String remainName = getAppContext().getResourcesFolder("Image");
			Tag remainImageTag = HTMLHelper.newImageTag(remainName + "treeExpand.gif", "12", "12",
					getDescriptor(3296));
			// The click handler gets the NCSADVOPTS id of the settings div built in
			// renderAdvancedOptions, the expand and collapse image paths and two descriptor texts.
			String[] renderParams = new String[]{"NCSADVOPTS", remainName + "treeExpand.gif", remainName + "treeCollapse.gif", getDescriptor(3296), getDescriptor(1995)};
			remainImageTag.setAttribute("onclick", HTMLHelper.generateJavaScriptMethodCall("advancedOptionImageClicked", renderParams, true, 0/*indent*/));
			remainImageTag.setCssClass("mstrImageLink");

			advancedElementTxt.addChild(remainImageTag);
		}

		advancedElementTxt.addTextChild(getDescriptor(3653));
		advancedElementTxt.addChild("br");

		// NCS header end
		advancedElementTxt.addChild("br");
		advancedElementTxt.render(output);
	}
  
	/**
	 * Adds the DIV_Expiration label and a text input of size 20 limited to 250 characters, then in
	 * DHTML renders the calendar into the same div's content. With isMultiRecipient, an extra cell
	 * holds the unsubscribe checkbox, checked when mask bit 4 is set.
	 */
	private void addAdvancedOptionsThirdRow(RowTag fifthRow, CellTag fifthCell, String tagClass) {
		Tag expirationDateDiv = getTagsFactory().newDivTag();
		expirationDateDiv.setId("DIV_Expiration");

		Tag expirationLabel = getTagsFactory().newTag("label");
		expirationLabel.setAttribute("for", getExpirationDateArg());
		expirationLabel.addTextChild(getDescriptor(4367));
		expirationDateDiv.addChild(expirationLabel);

		expirationDateDiv.addChild(HTMLHelper.newInputText(getExpirationDateArg(), getExpirationDate(), "20", "250", newNamespaceEncoder()));

		fifthCell.addChild(expirationDateDiv);
		if (isDHTML)
		{
			renderCalendar(expirationDateDiv.getContent());
		}

		if(isMultiRecipient){
			CellTag cell =fifthRow.addCell();
			cell.setCssClass("delSettingsCol");
			// For example, a mask of 5 sets bits 1 and 4, checking the delivery settings and
			// unsubscribe boxes and leaving personalization unchecked.
			boolean allowUnsubscribe=(getChangeableMask() & 4) != 0;
			addCheckboxWithLabel(cell, 4370, getAllowUnsubscribeArg(), allowUnsubscribe, tagClass, null);
		}
	}
  
	private void addAdvancedOptionsSecondRow(CellTag forthCell, String tagClass) {
		if(isMultiRecipient){
			forthCell.setCssClass("delSettingsCol");
			// Bit 2 of the mask decides whether the personalization box is checked.
			boolean allowChangePersonalization=(getChangeableMask() & 2) != 0;
			addCheckboxWithLabel(forthCell, 4369, getAllowChangePersonalizationArg(),allowChangePersonalization , tagClass, null);
		}else{
			// Writes a non-breaking space so the cell is not empty when there is no
			// personalization option.
			forthCell.getContent().append("&nbsp");
		}
	}
  
	/**
	 * Builds DIV_ZipFilePwd with the protect-zip checkbox, created unchecked with class protectZip
	 * and a protectZipFileClicked onclick in DHTML, followed by the password text box prefilled
	 * from getZipPassword.
	 */
	private void addAdvancedOptionsFirstRow(RowTag zip, CellTag zip1, String tagClass) {
		Tag zipFilePassword = getTagsFactory().newDivTag();
		zipFilePassword.setId("DIV_ZipFilePwd");
		
		String[] clickCheckboxParmas = new String[]{getProtectZipFileArg(), getZipPasswordArg()};
		String onclick = HTMLHelper.generateJavaScriptMethodCall("protectZipFileClicked", clickCheckboxParmas, true, -1/*indent*/);
		InputTag protectZip = addCheckboxWithLabel(zipFilePassword, 4366, getProtectZipFileArg(), false, "protectZip", onclick);

		InputTag zipPasswordTextBox = HTMLHelper.newInputText(getZipPasswordArg(), getZipPassword(), "20", "250", newNamespaceEncoder());
		// In DHTML both controls start disabled unless compression applies to the current format,
		// the same test that shows the compressed file name field; with no current format set they
		// are disabled.
		if (isDhtml() && !shouldRenderCompressedFileNameTextField(getCurrentFormat()))
		{
			protectZip.setAttribute("disabled", "true");
			zipPasswordTextBox.setAttribute("disabled", "true");
		}
		zipFilePassword.addChild(zipPasswordTextBox);
		zip1.addChild(zipFilePassword);

		if(isMultiRecipient){
			CellTag cell =zip.addCell();
			cell.setCssClass("delSettingsCol");
			// Bit 1 of the mask decides whether the delivery settings box is checked.
			boolean allowChangeDelSettings=(getChangeableMask() & 1) != 0;
			addCheckboxWithLabel(cell, 4368, getAllowChangeDeliverySettingsArg(), allowChangeDelSettings, tagClass, null);
		}
	}
	/**
	 * Creates the calendar once from the AppContext, using calendar.gif from the image folder,
	 * then writes its markup and a button named Calendar_button bound to the expiration date arg.
	 * If no calendar exists and there is no AppContext, nothing is written and null is returned.
	 */
	protected GGCalendar renderCalendar(MarkupOutput output)
	{
		//if it is not initialized, create a new one
		if(_calendar == null)
		{
			AppContext context = getAppContext();
			if(context != null)
			{
				_calendar = GuiElementFactory.getInstance().newCalendar(context);
				String imgFolder = getAppContext().getResourcesFolder("Image");
				_calendar.setImage(imgFolder+"calendar.gif"); //$NON-NLS-1$
			}
		}
		
		//Display the calendar with associated image and descriptor
		if(_calendar != null)
		{
			_calendar.setCalendarButtonName("Calendar_button");
			_calendar.showCalendar(output, getExpirationDateArg());
			_calendar.showCalendarButton(output, "Calendar_button");
			_calendar.displayDescriptors(output);
		}
		return _calendar;
	}
	
  
	/**
	 * Adds a checkbox with value 1 and a descriptor span to plane, and returns the checkbox so
	 * callers can add attributes. The onclick is set only in DHTML and only when non-empty, and
	 * the span class only when non-empty.
	 */
	private InputTag addCheckboxWithLabel(Tag plane, int descriptorId, String name, boolean checked, String spamLabelClass, String onclickEvent){
		InputTag input = HTMLHelper.newInputCheck(name, "1", checked, newNamespaceEncoder());

		if(isDHTML && StringUtils.isNotEmpty(onclickEvent))
		{
			input.setAttribute("onclick", onclickEvent);
		}

		plane.addChild(input);
		Tag textDiv = getTagsFactory().newSpanTag();
                if(StringUtils.isNotEmpty(spamLabelClass)) {
			textDiv.setCssClass(spamLabelClass);
		}

		textDiv.addTextChild(getDescriptor(descriptorId));
		plane.addChild(textDiv);
		return input;
	}
	@Override
	public void setAllowChangeDeliverySettingsArg(String value)
	{
		this.allowChangeDelSettingsArg = value;
	}

	public String getChangeableMaskArg() {
		return allowChangeDelSettingsArg;
	}

	@Override
	public void setChangeableMask(int value)
	{
		this.changeableMask=value;
	}
	@Override
	public int getChangeableMask() {
		return changeableMask;
	}

	@Override
	public void setProtectZipFile(boolean value)
	{
		this.protectZipFile = value;	
	}
	@Override
	public boolean isProtectZipFile()
	{
		return this.protectZipFile;
	}
	@Override
	public void setProtectZipFileArg(String value)
	{
		this.protectZipFileArg = value;
	}
	public String getProtectZipFileArg(){
		return this.protectZipFileArg;
	}
	@Override
	public void setAllowChangePersonalizationArg(String value)
	{
		this.allowChangePersonalizationArg = value;
	}

	public String getAllowChangePersonalizationArg(){
		return this.allowChangePersonalizationArg;
	}
	public String getAllowChangeDeliverySettingsArg(){
		return this.allowChangeDelSettingsArg;
	}

	@Override
	public void setAllowUnsubscribeArg(String value)
	{
		this.allowUnsubscribeArg = value;
	}

	public String getAllowUnsubscribeArg(){
		return this.allowUnsubscribeArg;
	}

	/**
	 * When non-null, this event turns each recipient caption into a contacts browser anchor in
	 * renderEmailRecipientSection.
	 */
	@Override
	public void setOpenContactsBrowserEvent(WebEvent searchEvent) {
		openContactsBrowserEvent = searchEvent;
	}
	@Override
	public void setOpenContactsBrowser(boolean flag) 
	{
	}
}
