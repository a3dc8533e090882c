/*
 * Renders a user's subscription addresses as four panels, one for each delivery mode 1, 2, 4 and
 * 8192, and then registers the client-side script object with a JSON map of those addresses
 * grouped by mode. Before each panel, both the current type and the bean's delivery mode are
 * switched. The title, the new-address label, the save event arguments and the input data-type
 * attribute are all derived from that current mode. Edit mode is narrowed to panels whose mode
 * matches the active address. While the parent reports edit mode, the new and delete links are
 * disabled.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.JavaScriptHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.AddressListBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSubscriptionAddress;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.Tag;

public class UserAddressListTransform extends AddressListTransform {

	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.UserAddressListTransform";
	// The AddressListBean context for this transform
	private AddressListBean _userAddressListBean;
	/**
	 * Set by renderAddressListInformation before each panel is built. It is read by getTitle,
	 * getNewLinkLabel, getEventSave and renderNewLink.
	 */
	private int _type; // the kind of devices currently being rendered

	public UserAddressListTransform() {
		// Inherited property defaults are set at construction, before any bean is attached.
		levelFlag.setValue(65023);
		scriptClass.setValue("mstrUserAddressListImpl");
	}

	protected void setCurrentAddressType(int type) {
		_type = type;
	}

	protected int getCurrentAddressType() {
		return _type;
	}
	
	/**
	 * The result stays true only if the parent reports edit mode and an active address exists
	 * whose delivery mode equals the bean's current mode. For example, bean mode 2 with an active
	 * address in mode 4 gives false. If the lookup throws, a warning is logged and the parent's
	 * true value is returned.
	 */
	protected boolean isEditMode() {
		boolean editMode = super.isEditMode();
		if (!editMode) {
			return false;
		}
		
		try {
			if (getAddressListBean().getActiveAddress() != null) {
				if (getAddressListBean().getDeliveryMode() != getAddressListBean().getActiveAddress().getDeliveryMode()) {
					editMode = false;
				}
			} else {
				editMode = false;
			}
		} catch (WebObjectsException e) {
			Log.logger.logp(Level.WARNING,
			        CLASS_NAME, "isEditMode", e.getLocalizedMessage());
		}

		return editMode;
	}
	
	protected AddressListBean getUserAddressListBean() {
		return _userAddressListBean;
	}

	@Override
	public void initializeTransform(Transformable bean) {
		super.initializeTransform(bean);
		// The parent is initialized first. A bean that is not an AddressListBean makes the cast
		// throw ClassCastException.
		_userAddressListBean = (AddressListBean) bean;
	}

	/**
	 * The parent's decision is used only when there is no active address or the active address has
	 * the same delivery mode as the given one. Otherwise, or if the lookup throws, the result is
	 * false.
	 */
	protected boolean isAddressInEditMode(WebSubscriptionAddress address) {
		boolean isInEditMode = false;
		try {
			if ((getAddressListBean().getActiveAddress() == null) ||
				(getAddressListBean().getActiveAddress().getDeliveryMode() == address.getDeliveryMode())) {
					isInEditMode = super.isAddressInEditMode(address);
			}
		}
		catch (WebObjectsException e) {
			Log.logger.logp(Level.WARNING,
			        CLASS_NAME, "isAddressInEditMode", e.getLocalizedMessage());
		}
		
		return isInEditMode;
	}
	
	public void renderFormStart(MarkupOutput output) {
		// When the bean's XML status is 6, the form posts the save event. For any other status it
		// posts the set-default event.
		if (getAddressListBean().getXMLStatus() == 6) {
			getEventManager().generateIframeOpenFormForEvent(output, 0, getEventSave());
		} else {
			getEventManager().generateIframeOpenFormForEvent(output, 0, this.getEventSetDefault());
		}
		output.append("\n");
	}

	protected void renderAddressesTable(MarkupOutput output) {
		super.renderAddressesTable(output);
	}

	/**
	 * Render the panel with the addresses of the given delivery mode.
	 * 
	 * @param output
	 *            the output stream to render to.
	 * @param currentAddressType
	 *            the delivery mode whose addresses are rendered.
	 */
	protected void renderAddressListInformation(MarkupOutput output, int currentAddressType) {
		try {
			// Both the type and the bean's delivery mode must be set before the addresses are
			// fetched. That way getAddresses returns this mode's list, and the header and save
			// event use this mode.
			this.setCurrentAddressType(currentAddressType);
			getUserAddressListBean().setDeliveryMode(currentAddressType);
			setAddresses(getUserAddressListBean().getAddresses());

			Tag panel = getTagsFactory().newDivTag();
			panel.setCssClass("mstrPanelPortrait");

			Tag panelHeader = getTagsFactory().newDivTag();
			panelHeader.setCssClass("mstrPanelTitleBar");

			Tag titleDiv = panelHeader.addChild("div");
			titleDiv.setCssClass("mstrPanelTitle");

			transformHeader(titleDiv.getContent());
			panel.addChild(panelHeader);

			Tag body = getTagsFactory().newDivTag();
			body.setCssClass("mstrPanelBody");

			// The parent's version is called directly. This class's override would render all four
			// panels again and recurse without end.
			super.transformForRequestWaitingForUserInput(body.getContent());
			panel.addChild(body);

			panel.render(output);
		}
		catch (WebBeanException e1) {
			Log.logger.logp(Level.WARNING,
			        CLASS_NAME, "renderAddressListInformation", e1.getLocalizedMessage());
		}
	}

	/**
	 * The panels are rendered in a fixed order, which leaves the bean's delivery mode at 8192.
	 * renderRegisterBone then cycles through the modes again to build the client-side address map.
	 */
	public void transformForRequestWaitingForUserInput(MarkupOutput output) {
		renderAddressListInformation(output, 1);		
		renderAddressListInformation(output, 2);		
		renderAddressListInformation(output, 4);		
		renderAddressListInformation(output, 8192);
		
		renderRegisterBone(output);
	}
	
	public String getTitle() {
		String header = "";
		// Modes 2, 4 and 8192 have their own descriptor. Mode 1 and any unlisted value fall to the
		// default.
		switch (getCurrentAddressType()) {
		case 2:
			header = getDescriptor(3128);
			break;

		case 4:
			header = getDescriptor(5208);
			break;

		case 8192:
			header = getDescriptor(11774);
			break;

		default:
			header = getDescriptor(3127);
			break;
		}

		return header;
	}
	
	private String getNewLinkLabel() {
		String header = "";
		// This uses the same mapping as getTitle, but with the new-link descriptors.
		switch (getCurrentAddressType()) {
		case 2:
			header = getDescriptor(5742);
			break;

		case 4:
			header = getDescriptor(5741);
			break;

		case 8192:
			header = getDescriptor(13233);
			break;

		default:
			header = getDescriptor(2328);
			break;
		}

		return header;
	}

	@Override
	protected void setBoneProperties(JsonGenerator bonePropertiesGenerator) {
		// This uses the parent's edit state, not the per-mode result of isEditMode. It is set
		// before the parent adds its own properties.
		bonePropertiesGenerator.setProperty("isEditMode", super.isEditMode());
		super.setBoneProperties(bonePropertiesGenerator);
	}
	
	private void disableLinks(Tag tag) {
		// The link is neutralized in three ways: a tooltip descriptor, an onclick that returns
		// false to cancel the click, and styles that dim it.
		tag.setAttribute("title", getDescriptor(5983));
		tag.setAttribute("onclick","return false;");
		tag.setStyle("cursor:default !important;text-decoration:none;opacity:0.3;FILTER: progid:DXImageTransform.Microsoft.Alpha(opacity=30);");

	}
	
	protected void renderNewLink(MarkupOutput output) {
		WebEvent event = getEventAdd();
		// Without an add event, no button is rendered. The device attribute tells the client which
		// delivery mode the button belongs to.
		if (event != null) {
            InputTag tag = HTMLHelper.newInputSubmit(
                                    String.valueOf(event.getID()),
                                    getNewLinkLabel(),
                                    newNamespaceEncoder());
            tag.setCssClass("mstrButton");
            tag.setAttribute("device", String.valueOf(getCurrentAddressType()));
            addAttributesToLinkAnchor(tag);
            tag.render(output);
		}
	}

	protected void addAttributesToLinkAnchor(Tag tag) {
		// The check uses the parent's edit state rather than the per-mode check in isEditMode.
		if (super.isEditMode()) {
			disableLinks(tag);
		}
	}
	
	protected boolean renderDeleteLink(MarkupOutput output, WebSubscriptionAddress address) {
		// Without level 16, nothing is rendered and false tells the caller that no link was
		// written.
		if (checkLevel(16)) {
			Tag tag = this.getTagsFactory().newAnchorTag();
			tag.addTextChild(getDescriptor(629));

			if (super.isEditMode()) {
				disableLinks(tag);
			} else {
				tag.setAttribute("href", "#");
				tag.setCssClass("mstrLink");

				boolean confirm = isTrue(confirmDelete);
				// The name is escaped for JavaScript first and then HTML-encoded. The browser
				// HTML-decodes the attribute before it runs the script, so the quoted string
				// argument arrives JavaScript-escaped.
				String name = HTMLHelper.encode(JavaScriptHelper
						.encodeJSCode(address.getName()));

				// Delete script support.
				tag.setAttribute("onclick", "ralrerix.bone('" + getID()
						+ "').requestDelete('" + name + "', '"
						+ address.getID() + "', " + confirm + ");");
			}
			
			tag.render(output);

			return true;
		}

		return false;
	}
	

	public WebEvent getEventCancel() {
		return getAddressListBean().getWebEvent(64007);
	}

	protected void renderHeaderContent(MarkupOutput output, int errorStatus) {
		// Status 32 gets this class's own message. Every other status is left to the parent.
		switch (errorStatus) {

		case 32:
			output.append(getDescriptor(3265));
			break;

		default:
			super.renderHeaderContent(output, errorStatus);
			break;
		}
	}

	public Class getSupportedBeanType() {
		return AddressListBean.class;
	}

	public String getDescription() {
		return "This transform is used to list and edit Narrowcast Email Addresses " +
			"associated to a user";
	}
	
	public WebEvent getEventSave() {
		// The parent's event is changed in place. Argument 64011 carries the current mode.
		// Argument 64005 is "1" only when there is exactly one address, and "0" otherwise,
		// including when the bean or the list is null.
		WebEvent event = super.getEventSave();
		
		// Device type
		event.setArgumentValue(64011,
				String.valueOf(getCurrentAddressType()));
		
		// Is only one address
		if (getAddressListBean() != null && getAddresses() != null && getAddresses().size() == 1) {
			event.setArgumentValue(64005, "1");
		} else {
			event.setArgumentValue(64005, "0");
		}
		
		return event;
	}
	
	public void renderEditInfo(MarkupOutput output, WebSubscriptionAddress address, boolean edit) {
		super.renderEditInfo(output, address, edit);
		
		// In edit mode, a hidden input named after the save event's argument 64006 carries the
		// edited address ID, so the save request identifies which address changed.
		if (edit) {
			InputTag activeAddressIDInput = this.getTagsFactory()
			        .newInputHiddenTag();
			String id = getEventSave().getArgumentName(64006);
			activeAddressIDInput.setAttribute("id", id);
			activeAddressIDInput.setAttribute("name", id);
			activeAddressIDInput.setAttribute("value", address.getID());
			activeAddressIDInput.render(output);
		}
	}
	
	public void renderEmtpyList(MarkupOutput output) {
		// Nothing is rendered for an empty list
	}
	
	protected void renderSetDefaultButton(MarkupOutput output) {
		
		// A null or empty list gets the emptyCell() placeholder instead of the button.
		if (getAddresses() != null && getAddresses().size() > 0) {
			super.renderSetDefaultButton(output);
		} else {
			output.append(emptyCell());
		}
	}
	
	public InputTag getEditPhysicalAddressInput(WebSubscriptionAddress address) {
		InputTag addressInput = super.getEditPhysicalAddressInput(address);

		// Set DataType
		switch (getUserAddressListBean().getDeliveryMode()) {
		case 1:
			addressInput.setAttribute("DTY", "103");
			break;
		
		case 2:
		case 8192:
			addressInput.setAttribute("DTY", "104");
			break;
			
		case 4:
			addressInput.setAttribute("DTY", "101");
			break;
		}
		
		addressInput.setAttribute("FLD", getDescriptor(5951));

		return addressInput;
	}

	public InputTag getEditDisplayNameField(WebSubscriptionAddress address) {
		InputTag nameInput = super.getEditDisplayNameField(address);
		
		// Both attributes are added on top of the field the parent builds.
		nameInput.setAttribute("NONZERO", "1");
		nameInput.setAttribute("FLD", getDescriptor(1398));
		
		return nameInput;
	}

	
	protected boolean renderSaveButton(MarkupOutput output) {
		WebEvent event = getEventSave();
		if (event != null) {
			String _id = String.valueOf(event.getID());
			InputTag button = HTMLHelper.newInputSubmit(_id,
			        getDescriptor(118),
			        newNamespaceEncoder());
			
			// Onclick handler
			button.setAttribute("onclick", "return ralrerix.bone('" + getID() +
					"').onSave(this," + getUserAddressListBean().getDeliveryMode() + ");");
			
			button.setCssClass("mstrButton");
			button.render(output);

			return true;
		}

		return false;
	}
	

	protected void renderRegisterBone(MarkupOutput output) {
		// Add additional element for addresses info
		getClientSideHelper().getBonePropertiesGenerator().setProperty("addrList", getAddressesInfo());
		super.renderRegisterBone(output);
	}
	
	private JsonGenerator getAddressesInfo() {
		JsonGenerator generator = new JsonGenerator();
		// Generate information for each supported notification device (delivery mode)
		final int[] supportedDeliveryModes = new int[] { 1, 2, 4, 8192 };
		for (int i = 0; i < supportedDeliveryModes.length; i++) {
			try {
				JsonGenerator addressesListByDelMode = getAddressesInfoByDelMode(supportedDeliveryModes[i]);
				generator.setProperty(String.valueOf(supportedDeliveryModes[i]), addressesListByDelMode);
			} catch (WebBeanException e) {
				// Error occurs. Information isn't added
			} catch (WebObjectsException e) {
				// Error occurs. Information isn't added
			}
		}
		
		return generator;
	}
	
	private JsonGenerator getAddressesInfoByDelMode(int deliveryMode) throws WebBeanException, WebObjectsException {
		JsonGenerator generator = new JsonGenerator();

		final String PROPERTY_VALUE = "v";
		final String PROPERTY_DEVICE = "dev";
		
		// This changes the shared bean state that the rest of the transform reads.
		getUserAddressListBean().setDeliveryMode(deliveryMode);
				
		SimpleList addresses = getUserAddressListBean().getAddresses();
		WebSubscriptionAddress activeAddress = getUserAddressListBean().getActiveAddress();
		
		for (int j=0; j<addresses.size(); j++) {
			WebSubscriptionAddress address = (WebSubscriptionAddress)addresses.item(j);
			// The active address is left out of the map. When there is no active address, every
			// address is included, keyed by its name.
			if (activeAddress == null || !StringUtils.isEqual(activeAddress.getID(), address.getID())) {
				JsonGenerator addressGenerator = new JsonGenerator();
				addressGenerator.setProperty(PROPERTY_VALUE, address.getValue());

				// Store device info if exists
				if (address.getDevice() != null) {
					// The device ID is written only when the address has a device.
					addressGenerator.setProperty(PROPERTY_DEVICE, address.getDevice().getID());
				}

				generator.setProperty(address.getName(), addressGenerator);
			}
		}

		return generator;
	}
}
