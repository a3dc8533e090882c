/*
 * Holds one subscription delivery address: its value, name, description, default flag, delivery
 * mode and the device it goes through. It loads from and saves to the subscription server as XML.
 * populate fetches the address XML by ID and passes it to AddressHandler, which copies the address
 * attributes and sets the device field from the device element. save needs a device first: a new
 * address is sent inside address_info and takes its server ID from the reply, and an existing one
 * is sent as a contact_info change. buildBody writes the XML state, and doFlatState reads or
 * writes a short token list of version, new flag, ID, device, name and value.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.GUID_Generator;
import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.web.objects.admin.users.WebUser;
import com.ralrerix.webapi.IDSSXMLSubscriptionServer;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.SAXException;

/**
 * subscription address object
 */
class WebIServerSubscriptionAddressImpl extends WebIServerSubscriptionComponentImpl implements WebSubscriptionAddress, WebSubscriptionLocation, IServerSubscriptionLocationHost {

	/**
	 * True for an address made by the one-argument constructor; it picks the outer save tag,
	 * decides whether the id is written, and is cleared by saveNew once the reply names an
	 * address.
	 */
	boolean isNew = false;
	private String addressValue;
	private boolean isDefault;
	private WebIServerSubscriptionDeviceImpl device;
	
	/**
	 * Maps rfd keys to object infos; AddressHandler fills it when the address element starts, and
	 * getDependent reads it to find a device that is given only by rfd.
	 */
	private Map rfdMap;	

	static private final String CLASSNAME = "com.ralrerix.web.objects.WebIServerSubscriptionAddressImpl";
	
	/**
	 * Comes from the delivery_type attribute or setDeliveryMode; getDeliveryMode reports it only
	 * while no device is set, and it is pushed to the device only when positive.
	 */
	private int delMode;
	/**
	 * Set from is_transient; a transient address is left out of the XML body unless metadata-only
	 * output is requested.
	 */
	private boolean isTransient = false;
	
	private WebUser user;

	/** the id of the contact this address is saved under, or null for none */
	private String contactId;
	
	/**
	 * constructor
	 *
	 */
	WebIServerSubscriptionAddressImpl(WebObjectsFactory factory) {
		// Uses a fresh GUID and the same type code that getType returns; isNew is set after
		// delegating, so the first save goes through saveNew.
		this(factory, GUID_Generator.getGUID(), 1006);
		isNew = true;
	}
	
	/**
	 * constructor
	 *
	 * @param id
	 */
	WebIServerSubscriptionAddressImpl(WebObjectsFactory factory, String id, int type) {
		super(factory, id, type);
	}
	/**
	 * @see WebSubscriptionAddress#getDevice()
	 */
	public WebSubscriptionDevice getDevice() throws WebObjectsException {
		return device;
	}
	/**
	 * @see WebSubscriptionAddress#setDevice(WebSubscriptionDevice)
	 */
	public void setDevice(WebSubscriptionDevice d) {
		// Any other WebSubscriptionDevice implementation fails the cast; unlike setDevice(String),
		// this does not push delMode to the device.
		device = (WebIServerSubscriptionDeviceImpl)d;
	}
	
	/**
	 * @see WebSubscriptionAddress#getDeliveryWindow()
	 */
	public String getDeliveryWindow() {
		return null;
	}
	/**
	 * @see WebSubscriptionAddress#setDeliveryWindow(String)
	 */
	public void setDeliveryWindow(String s) {

	}
	/**
	 * @see WebSubscriptionAddress#getPIN()
	 */
	public String getPIN() {
		return null;
	}
	/**
	 * @see WebSubscriptionAddress#setPIN(String)
	 */
	public void setPIN(String pin) {

	}
	/**
	 * @see WebSubscriptionAddress#isDefault()
	 */
	public boolean isDefault() {
		return isDefault;
	}
	/**
	 * @see WebSubscriptionAddress#setDefault()
	 */
	public void setDefault() {
		setDefault(true);

	}

	public void setDefault(boolean d) {
		isDefault = d;
	}
	/**
	 * @see WebSubscriptionAddress#setValue(String)
	 */
	public void setValue(String v) {
		addressValue = v;

	}
	/**
	 * @see WebSubscriptionAddress#getValue()
	 */
	public String getValue() {
		return addressValue;
	}

	public void setDevice(String deviceid) throws WebObjectsException{
		// Looks the device up through the factory's subscriptions source, then passes any positive
		// delMode already held to it.
		device = (WebIServerSubscriptionDeviceImpl)_factory.getSubscriptionsSource().getDevice(deviceid);
		setDelModeOnDevice();
	}
	
	/**
	 * @see WebSubscriptionAddress#getTranspropsID()
	 */
	public String getTranspropsID() {
		return null;
	}
	/**
	 * @see WebSubscriptionAddress#setTranspropsID(String)
	 */
	public void setTranspropsID(String id) {

	}
	
	/**
	 * The device's mode takes precedence; delMode is used only without a device, so an address
	 * parsed with delivery_type 2 and no device reports 2.
	 */
	public int getDeliveryMode() throws WebObjectsException {
		int mode;
		if (getDevice()!= null)
			mode = getDevice().getDeliveryMode();
		else 
			mode = delMode;
		return mode;
	}
	
	public boolean isNew() {
		return isNew;
	}

	public int getType() {
		// Reports 1006 whatever type was passed to the constructor.
		return 1006;
	}
	
	public void populate() throws WebObjectsException {
		// _isPopulated is set only when the server returns non-empty XML, so after an empty reply
		// a later call asks the server again.
		if (!isPopulated()) {
			IDSSXMLSubscriptionServer sub = WebUtils.getSubscriptionServer();
			try {
				String adrXML = sub.GetAddress(_factory.getIServerSession().getSessionID(), getID());
				if (StringUtils.isNotEmpty(adrXML)) {
					// The state handler overwrites ID, name, value and flags from the XML and may
					// replace the device.
					WebUtils.parseXML(adrXML, getStateHandler());
					_isPopulated = true;
				}
			} catch (MSTRWebAPIException e) {
				throw new WebObjectsException(e);
			} catch (SAXException e) {
				throw new WebObjectsException(e);
			}
		}
	}
	
	public void save() throws WebObjectsException {
		// A device is required because the save XML embeds the device's object info through
		// buildMi.
		if (device == null) {
			final WebObjectsException exc = new WebObjectsException("Please set a valid device for the address before saving the address.");
			Log.logger.logp(Level.SEVERE, CLASSNAME, "save", "EXCEPTION", exc);
			throw exc;
		}
		// A first save gets an ID back from the server; an update is sent as a change to the
		// owning contact.
		if (isNew()) {
			saveNew();
		} else {
			saveInternal();
		}
	}
	
	/**
	 * Saves the address under a new name and description.
	 */
	public void save(String newName, String newDesc) throws WebObjectsException {
		// The setters mark the object stale before it is saved.
		setName(newName);
		setDescription(newDesc);
		save();
	}

	private void saveNew() throws WebObjectsException {
		// Returns without saving when there is no device, or when the value is empty and the
		// device has no path; for example, value "" with device.hasPath() true goes on, and value
		// "" with false stops here.
		if (device == null || (!StringUtils.isNotEmpty(addressValue) && !(StringUtils.isEmpty(addressValue) && device.hasPath()))) return;
		String contXML = getXMLForSave();
		try {
			IDSSXMLSubscriptionServer sub = WebUtils.getSubscriptionServer();	
			// The user ID is sent only after setUser; otherwise null is sent.
			String retVal = sub.SaveAddress(_factory.getIServerSession().getSessionID(), (user==null? null:user.getID()), contXML);
			// Takes the id of an address element in the reply in place of the constructor GUID and
			// clears isNew, so the next save goes through saveInternal; without such an element
			// nothing changes.
			WebUtils.parseXML(retVal, new AbstractHandler(){
											protected void doStartElement(String uri, String node, String name, AttributesXt attrs) throws SAXException {
												if ("address".equals(node)) {
													_id = attrs.getValue("id"); 
													isNew = false;
												}
											}
													
											protected void doEndElement(String uri, String node, String name) throws Exception {
											}									
										});
		} catch (MSTRWebAPIException e) {
			throw new WebObjectsException(e);
		} catch (SAXException e) {
			throw new WebObjectsException(e);
		}		
	}

	private void saveInternal() throws WebObjectsException {
		// Same skip rule as saveNew.
		if (device == null || (!StringUtils.isNotEmpty(addressValue) && !(StringUtils.isEmpty(addressValue) && device.hasPath()))) return;
		String contXML = getXMLForSave();
		try {
			IDSSXMLSubscriptionServer sub = WebUtils.getSubscriptionServer();			
			// The reply is not read, so ID and isNew stay unchanged.
			sub.SaveContact(_factory.getIServerSession().getSessionID(), (user==null? null:user.getID()), contXML);
		} catch (MSTRWebAPIException e) {
			throw new WebObjectsException(e);
		}		
	}

	/**
	 * Writes mi/in with the device's object info inside; device must be non-null, which save
	 * checks first.
	 */
	private void buildMi(WebXMLBuilder builder) {
		builder.addChild("mi");
		builder.addChild("in");
		device.addOi(builder, true);
		builder.closeElements("mi", true);
	}
	
	/**
	 * A new address gives address_info containing mi and address; an existing one gives
	 * contact_info containing mi and a contact element (id from setContact, contact_type 4,
	 * user_id) that wraps the address.
	 */
	private String getXMLForSave() {
		StringBuffer sb = new StringBuffer();
		WebXMLBuilder builder = new WebXMLBuilder(sb);
		builder.addChild(getSaveOuterTag());
		buildMi(builder);
		if (!isNew()) {
			builder.addChild("contact");
			if (contactId != null) {
				builder.addAttribute("id", contactId);
			}
			builder.addAttribute("contact_type", 4);
			if (user != null) {
				builder.addAttribute("user_id", user.getID());
			}
		}
		// metaOnly false writes only the stored attributes and the device object node; a transient
		// address is left out here.
		saveXMLState(builder, false);
		if (!isNew()) {
			builder.closeElements("contact", true);
		}
		builder.closeElements(getSaveOuterTag(), true);
		return sb.toString();
	}

	/**
	 * Reads and writes with one method. The writing flag is true when a tokenizer is given, and
	 * that branch reads fields from it; otherwise fields are appended to the serializer. Both
	 * branches must keep the same order: version, isNew, ID, device, name, value.
	 */
	protected void doFlatState(FlatStateSerializer serializer, int flags, FlatStateTokenizer tokenizer) {
		int version = 0;
		boolean writing = tokenizer != null;		
		if (writing) {
			version = tokenizer.nextInt();
			if (version != 0) {
				// Only version 0 is ever written, so any other version token is refused.
				throw new UnsupportedOperationException("Only minimal flat state is supported");
			}
		} else {
			serializer.addInt(version);
		}
		if (writing) {
			isNew = tokenizer.nextBoolean();
		} else {
			serializer.addBoolean(isNew);
		}
		if (writing) {
			_id = tokenizer.nextStr();
			// load it as a populated object only when the object is saved in the database
			if (!isNew()) {
				// An existing address is reloaded from the server, and a failed load is swallowed;
				// name and value are read after this, so the token values replace what populate
				// loaded.
				try {
					populate();
				} catch (WebObjectsException e) {
				}
			}
		} else {
			serializer.addStr(_id);
		}
		if (writing) {
			String olid = tokenizer.nextStr();
			// An empty token means no device is attached; otherwise the device is rebuilt from its
			// own state, and lookup errors are swallowed.
			if (!StringUtils.isEmpty(olid)) {
				try {
					setDevice((WebSubscriptionDevice)_factory.getObjectSource().getObjectFromState(olid));
				} catch (WebObjectsException e) {
				}
			}
		} else {
			serializer.addObject(device);
		}
		if (writing) {
			_name = tokenizer.nextStr();
		} else {
			// Null name and value become empty strings before writing, which also changes the
			// fields themselves.
			if (_name == null) 
				_name = "";
			serializer.addStr(_name);
		}
		if (writing) {
			addressValue = tokenizer.nextStr();
		} else {
			if (addressValue == null)
				addressValue = "";
			serializer.addStr(addressValue);
		}
	}

	private String getSaveOuterTag() {
		return (isNew()? "address_info": "contact_info");
	}
	
	/**
	 * Deletion is sent as a contact change with a remove_address child that carries this address
	 * ID.
	 */
	private String getContactXMLForDelete() {
		StringBuffer sb = new StringBuffer();
		WebXMLBuilder builder = new WebXMLBuilder(sb);
		builder.addChild("contact_info");
		builder.addChild("contact");
		builder.addAttribute("contact_type", 4);
		builder.addChild("remove_address");
		builder.addAttribute("id", getID());
		builder.closeElements("contact_info", true);
		return sb.toString();
	}
	
	public void delete() throws WebObjectsException {
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, "delete");
			}
			try {
				String contXML = getContactXMLForDelete();
				IDSSXMLSubscriptionServer sub = WebUtils.getSubscriptionServer();			
				sub.SaveContact(_factory.getIServerSession().getSessionID(), (user==null? null:user.getID()), contXML);
			} catch (Exception exc) {
				final WebObjectsException e = new WebObjectsException(exc);
				Log.logger.logp(Level.SEVERE, CLASSNAME, "delete", "EXCEPTION", e);
				throw e;
			}		
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "delete");
			}
		}
	}
	
	/**
	 * @see com.ralrerix.web.objects.WebSubscriptionLocation#getAddress()
	 */
	public WebSubscriptionAddress getAddress() throws WebObjectsException {
		return (WebSubscriptionAddress)this;
	}
	/**
	 * @see com.ralrerix.web.objects.WebSubscriptionLocation#getDisplayName()
	 */
	public String getDisplayName() {
		return this._name;
	}
	
	/**
	 * Loads the current element's attributes, then pushes an AddressHandler to take the nested
	 * device and mi elements.
	 */
	void handleAddress(SAXSupport parser, String elementName, AttributesXt attributes) throws SAXException {
		loadAttributes(attributes);
		parser.pushContentHandler(new AddressHandler(_factory));
	}

	private void loadAttributes(AttributesXt attributes) throws SAXSupportException {
		_id = attributes.getValue("id");
		isNew = attributes.getBoolValue("isNew", false);
		_name = attributes.getValue("address_name");
		addressValue = attributes.getValue("address_value");
		// isd must be present; only "-1" marks the default, matching what addAttributes writes.
		isDefault = attributes.getValue("isd").equalsIgnoreCase("-1");
		isTransient = attributes.getBoolValue("is_transient", false);
		_description = attributes.getValue("des");
		// Defaults to 1 when delivery_type is missing.
		delMode = attributes.getIntValue("delivery_type", 1);
	}
	
	public boolean isTransient() {
		return isTransient;
	}
	
	public void buildBody(WebXMLBuilder builder, boolean metaOnly, String subs_id) {
		// A transient address is written only in metadata-only output.
		if (!isTransient || metaOnly) {
			builder.addChild("address");
			addAttributes(builder, metaOnly, subs_id);
			builder.closeElement();
		}
	}
	
	public void buildBody(WebXMLBuilder builder, boolean metaOnly) {
		buildBody(builder, metaOnly, null);
	}
	
	private void addAttributes(WebXMLBuilder builder, boolean metaOnly, String subs_id) {
		// A new address has no server ID yet, so its GUID is written only in metadata output,
		// which also carries isNew so loadAttributes can restore it.
		if (metaOnly || !isNew())
			builder.addAttribute("id", getID());
		if (metaOnly) {
			builder.addAttribute("isNew", (isNew? "1": "0"));
			builder.addAttribute("delivery_type", getDeliveryModeForState());
			if (isTransient) {
				builder.addAttribute("is_transient", "1");
			}
			if (StringUtils.isNotEmpty(subs_id)) {
				builder.addAttribute("subscription_id", subs_id);
			}
		}

		builder.addAttribute("address_name", getName());
		builder.addAttribute("address_value", addressValue);
		builder.addAttribute("isd", isDefault()? "-1" : "0");
		builder.addAttribute("des", getDescription());
		if (device != null) {
			// Metadata output nests the full device XML under a device element with its id; save
			// output writes only the device's object node.
			if (metaOnly) {
				builder.addChild("device").addAttribute("id", device.getID());
				device.buildXML(builder);
				builder.closeElement();
			} else {
				device.buildObjectNode(builder);
			}
		}
	}
	
	/**
	 * Gives the mode as text only when it is positive: 3 gives "3", while 0 or a lookup error
	 * gives null.
	 */
	private String getDeliveryModeForState() {
		String delMode = null;
		try {
			int mode = getDeliveryMode();
			if (mode > 0) {
				delMode = String.valueOf(getDeliveryMode());
			}
		} catch (WebObjectsException e) {
		}
		return delMode;
	}
	
	/**
	 * Any depth produces metadata-only state.
	 */
	protected void saveXMLState(WebXMLBuilder builder, int depth) {
		saveXMLState(builder, true);
	}

	protected void saveXMLState(WebXMLBuilder builder, boolean metaOnly) {
		buildBody(builder, metaOnly);
	}
	
	protected AbstractHandler getStateHandler() throws UnsupportedOperationException {
		return new AddressHandler(_factory);
	}
	
	void setRfdMap(Map r) {
		rfdMap = r;
	}
	
	/**
	 * Resolves an rfd reference against rfdMap; an unknown rfd is logged and raised as a parse
	 * error.
	 */
	WebObjectInfoImpl getDependent(String rfd) throws SAXSupportException {
		WebObjectInfoImpl wo = (WebObjectInfoImpl)myRfdMap().get(rfd);
		if (wo == null) {
			SAXSupportException exc = new SAXSupportException("dependent object with id=" + rfd + " not found");
			Log.logger.logp(Level.SEVERE, CLASSNAME, "getDependent", "EXCEPTION", exc);
			throw exc;
		}
		return wo;
	}

	private Map myRfdMap() {
		if (rfdMap == null) {
			rfdMap = new HashMap();
		}
		return rfdMap;
	}
	
	/**
	 * Parses an address element together with its device and object info.
	 */
	private class AddressHandler extends OIStructureHandler {
		AddressHandler(WebObjectsFactory factory) {
			super(factory);
		}
		
		protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws SAXException {
			// Loads the address attributes and hands this handler's rfd map to the address, so
			// later device elements can resolve rfd references.
			if (localName.equals("address")) {
				loadAttributes(attrs);
				setRfdMap(this.rfdMap);
			} else if (localName.equals("device")) {
				String deviceId = attrs.getValue("id");
				String deviceRFD = attrs.getValue("rfd");
				
				// A device without an id is taken from the rfd map; the rfd must already be there,
				// or getDependent throws.
				if (StringUtils.isEmpty(deviceId)) {
					WebIServerSubscriptionDeviceImpl dev = (WebIServerSubscriptionDeviceImpl) getDependent(deviceRFD);
					deviceId = dev.getID();
				}

				if (StringUtils.isNotEmpty(deviceId)) {
				    try {
				    	WebSubscriptionDevice dev = factory.getSubscriptionsSource().getDevice(deviceId);
				    	// Reuses a device the subscriptions source knows; otherwise one is made
				    	// through the object source with type 9 and its state is read from this
				    	// element.
				    	if (dev instanceof WebIServerSubscriptionDeviceImpl)
				    		device = (WebIServerSubscriptionDeviceImpl)dev;
				    	else {
				    	    device = (WebIServerSubscriptionDeviceImpl)factory.getObjectSource().getObject(deviceId, 9);			
				    	    device.restoreState(parser, uri, localName, qName , attrs);
				    	}
						// Then any positive delMode from the address attributes is pushed onto the
						// device.
						setDelModeOnDevice();
					} catch (WebObjectsException e) {
						throw new SAXException(e);
					}
				}
			} else if (localName.equals("mi")) {
				// mi elements go to the base handler; any other element is ignored.
				super.doStartElement(uri, localName, qName, attrs);
			}
		}
		
		protected void doEndElement(String uri, String localName, String qName) throws SAXException {
		}		
	}
	
	public boolean requiresAddress() {
		return false;
	}
	
	public String getAddressPrefix() {
		return null;
	}
	
	public String getAddressSuffix() {
		return null;
	}
	
	public boolean isAddressPrefixBrowsable() {
		return false;
	}
	
	public boolean hasPath() {
		return true;
	}
	
	public String getPath() { 
		String path = "";
		// The path comes from the device, so it is empty with no device or with a device that has
		// no path, even though hasPath returns true.
		if (device != null && device.hasPath())
			path = device.getPath();
		return path;
	}
	
	public void buildOis(WebXMLBuilder builder) throws WebObjectsException {
		if (getDevice() != null) {
			// Passes false as the flag, where buildMi passes true.
			WebIServerSubscriptionDeviceImpl device = (WebIServerSubscriptionDeviceImpl)getDevice();
			device.addOi(builder, false);
		}
	}
	
	public String getStringKey() {
		try {
			if (getDevice() != null) {
				// The key is deviceID:addressID, or just the ID when there is no device; a
				// WebObjectsException is rethrown unchecked because the method declares none.
				return getDevice().getID() +":"+ getID();
			} else 
				return getID();
		} catch (WebObjectsException e) {
			throw new MSTRUncheckedException(e);
		}
	}
	
	public void setUser(WebUserImpl user) {
		this.user = user;
	}
	
	public void setContact(String contact) {
		this.contactId = contact;
	}

	public void setDeliveryMode(int delMode) {
		try {
			// delMode is stored first so it still applies to a device set later through
			// setDevice(String) or parsing; a value of 0 or less is kept but never pushed.
			this.delMode = delMode;
			if (getDevice() != null) {			
				setDelModeOnDevice();
			}
		} catch (WebObjectsException e) {
			Log.logger.logp(Level.WARNING, CLASSNAME, "setDeliveryMode", e.getLocalizedMessage());
		}
	}
	
	private void setDelModeOnDevice() {
		// Only positive modes are pushed, so the default 0 never overwrites the device's own mode;
		// device must be non-null.
		if (delMode > 0) {
			device.setDeliveryMode(delMode);
		}
	}
	
	public SimpleList getSubscriptions() throws WebObjectsException {
		return getSubscriptions(0, 0);
	}

	public int getSubscriptionsCount() throws WebObjectsException {
		// Counts by fetching the whole list through getSubscriptions(0, 0).
		return getSubscriptions().size();
	}
	
	public SimpleList getSubscriptions(int recursionType, int maxCount)	throws WebObjectsException {
		return getSubscriptions(null, recursionType, maxCount);
	}
	
	public SimpleList getSubscriptions(WebSubscriptionsFilter filter, int recursionType, int maxCount) throws WebObjectsException {
		WebSubscriptionsFilterImpl subsFilter = (filter == null) ? new WebSubscriptionsFilterImpl() : (WebSubscriptionsFilterImpl) filter;
		// clearInternal also runs on a filter the caller passes, and delivery type and address are
		// then set, so both criteria always come from this address.
		subsFilter.clearInternal();
		subsFilter.setDeliveryType(getDeliveryMode());
		subsFilter.setAddress(this);
		
		return WebIServerSubscriptionContentHelper.getSubscriptions(_factory, subsFilter, recursionType, maxCount);
	}
}
