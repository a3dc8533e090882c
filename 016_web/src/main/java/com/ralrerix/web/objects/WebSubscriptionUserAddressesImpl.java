/*
 * Keeps a user's subscription addresses in three lists: those loaded from the subscriptions
 * source, those waiting to be saved, and those waiting to be deleted. populate fills the loaded
 * list for an existing user. addNewAddress, saveAddress and setDefaultAddress put addresses on the
 * to-save list, and remove puts stored addresses on the to-delete list; each of these marks the
 * owning user's body dirty. save writes the pending addresses, then deletes, then empties both
 * pending lists. Only the two pending lists are carried in flat and XML state; restoring XML state
 * takes each restored address out of the loaded list so it is not counted twice.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.SimpleListObj;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.serialization.AbstractPersistable;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.serialization.XMLStateSerializer;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.admin.users.WebSubscriptionUserAddresses;

import org.apache.commons.validator.routines.EmailValidator;

class WebSubscriptionUserAddressesImpl extends AbstractPersistable implements WebSubscriptionUserAddresses {

	/**
	 * Owner of these addresses; supplies the factory, is attached to each address before it is
	 * saved or deleted, and has its body marked dirty on every change.
	 */
	WebUserImpl user;
	private SimpleList m_addressesToBeSaved;
	private SimpleList m_addressesToBeDeleted;
	/**
	 * Replaced as a whole by populate; for a new user it stays the empty list made in the
	 * constructor.
	 */
	private SimpleList m_addressesFromServer;
	// Mask of every delivery mode handled in isAddressValid
	private final static int ALL_MODES = 26119;

	WebSubscriptionUserAddressesImpl(WebUserImpl parID) {
		this.user = parID;
		m_addressesToBeSaved = new SimpleListObj();
		m_addressesToBeDeleted = new SimpleListObj();
		m_addressesFromServer = new SimpleListObj();
	}

	private void setUserDirty() {
		this.user.setBodyDirty(true);
	}

	/**
	 * The lookup passes the ALL_MODES mask together with the user, so one call loads the addresses
	 * of every handled delivery mode.
	 */
	void populate() throws WebObjectsException {
		if (!this.user.isNew()) {
			m_addressesFromServer = getFactory().getSubscriptionsSource().getAddressesByDeliveryMode(ALL_MODES, this.user);
		}
	}
	WebObjectsFactory getFactory(){
	    return this.user.getFactory();
	}
	

	@Override
	public WebSubscriptionAddress addNewAddress(int deliveryMode) throws WebObjectsException {
		WebSubscriptionAddress addr = null;

		// 1006 is the address object type
		addr = (WebSubscriptionAddress) getFactory().getSubscriptionsSource().getNewObject(1006);
		// setUser is called only for this kind of source, but the cast below runs in every case,
		// so getNewObject must return a WebIServerSubscriptionAddressImpl.
		if (getFactory().getSubscriptionsSource().isIServerNCSSource()) {
			((WebIServerSubscriptionAddressImpl) addr).setUser(this.user);
		}
		((WebIServerSubscriptionAddressImpl) addr).setDeliveryMode(deliveryMode);
		// The address is queued at once, even with no name or value yet; save checks it later.
		m_addressesToBeSaved.add(addr);
		setUserDirty();
		return addr;
	}

	@Override
	public void remove(WebSubscriptionAddress address) {
		// A null address returns early, before the user is marked dirty.
		if (address == null)
			return;
		setUserDirty();
		if (m_addressesToBeSaved.contains(address))
			m_addressesToBeSaved.remove(address);
		if (m_addressesFromServer.contains(address))
			m_addressesFromServer.remove(address);
		// New addresses were never stored, so they are just dropped from the lists; only stored
		// ones are queued for deletion.
		if (!address.isNew())
			m_addressesToBeDeleted.add(address);
	}

	@Override
	public int size() {
		return (m_addressesToBeSaved.size() + m_addressesFromServer.size());
	}

	@Override
	public WebSubscriptionAddress get(int i) throws WebObjectsException, IllegalArgumentException{
		// Loaded addresses come first, then pending ones: with 3 loaded and 2 pending, i = 3 gives
		// pending item 0, i = 4 gives pending item 1, and i = 5 throws.
		if (i < m_addressesFromServer.size())
			return (WebSubscriptionAddress) m_addressesFromServer.item(i);
		else if (i < size())
			return (WebSubscriptionAddress) m_addressesToBeSaved.item(i - m_addressesFromServer.size());
		else
			throw new IllegalArgumentException("Invalid index");
	}

	@Override
	public void save() throws WebObjectsException {

		// This first pass writes at most one default address, the first that passes the checks,
		// before any non-default one; any later default address is written by neither pass.
		for (int i = 0; i < m_addressesToBeSaved.size(); i++) {
			WebIServerSubscriptionAddressImpl addr = (WebIServerSubscriptionAddressImpl) m_addressesToBeSaved.item(i);

			// An address is written only if it is stored already or has a device, has a non-empty
			// name, and its value is valid for its mode; the others are not written, and the clear
			// at the end drops them.
			if (addr.isDefault()
					&& (addr.isNew() == false || addr.getDevice() != null)
					&& StringUtils.isNotEmpty(addr.getName()) && isAddressValid(addr.getValue(),addr.getDeliveryMode())) {
				addr.setUser(this.user);
				addr.save();
				break;
			}
		}

		for (int i = 0; i < m_addressesToBeSaved.size(); i++) {
			WebIServerSubscriptionAddressImpl addr = (WebIServerSubscriptionAddressImpl) m_addressesToBeSaved.item(i);
			if (!addr.isDefault()
					&& (addr.isNew() == false || addr.getDevice() != null)
					&& StringUtils.isNotEmpty(addr.getName()) && isAddressValid(addr.getValue(),addr.getDeliveryMode())) {
				addr.setUser(this.user);
				addr.save();
			}
		}
		// Deletes run after all saves.
		for (int i = 0; i < m_addressesToBeDeleted.size(); i++) {
			WebIServerSubscriptionAddressImpl addr = (WebIServerSubscriptionAddressImpl) m_addressesToBeDeleted
					.item(i);
			addr.setUser(this.user);
			addr.delete();
		}

		// The loaded list is left as it was, so addresses saved here drop out of size and get
		// until populate runs again.
		m_addressesToBeSaved.clear();
		m_addressesToBeDeleted.clear();
	}
	
	/**
	 * Any delivery mode without a case returns false, whatever the value.
	 */
	private boolean isAddressValid(String value,int deliveryMode) {
		boolean isValid = false;
		switch(deliveryMode) {
			case 1:{
				String emailRegex = "^([&+a-zA-Z0-9_.-])+@(([&a-zA-Z0-9-])+[.])++([a-zA-Z0-9])+$";
				EmailValidator validator = EmailValidator.getInstance();		
				// Accepts a non-empty value that passes the commons EmailValidator or matches the
				// looser pattern, which also allows & and + characters.
				isValid = StringUtils.isNotEmpty(value) && (validator.isValid(value) || value.matches(emailRegex));
				break;
			}
			case 2:
			case 8192:
				String localPathRegex = "^([a-zA-Z]:|\\\\\\\\[^:*?\"<>|/\\\\]+|[^:*?\"<>|/\\\\]*)(\\\\[^:*?\"<>|/\\\\]+)*+(\\\\){0,1}$";
				String remotePathRegex = "^(/){0,1}([^:*?\"<>|/\\\\]+/)*+([^:*?\"<>|/\\\\]+){0,1}$";
				// An empty value is accepted, as is a drive or backslash path, or a
				// slash-separated path, with no part containing : * ? " < > or |.
				isValid = (StringUtils.isEmpty(value) || value.matches(localPathRegex) || value.matches(remotePathRegex));
				break;
			case 4:{
				String fileNameRegex = "^[^$%:*?\"<>|/\\\\]+$";
				String pathRegex = "^((/|\\\\\\\\)[^$%:*?\"<>|/\\\\]+)((/|\\\\)[^$%:*?\"<>|/\\\\]+)*(/|\\\\){0,1}$";
				// An empty value is accepted, as is a single name or a path beginning with / or a
				// double backslash, with no part containing $, %, : or other reserved characters.
				isValid = (StringUtils.isEmpty(value) || value.matches(fileNameRegex) || value.matches(pathRegex));
				break;
			}
			case 512:
			case 1024:
			case 16384:
				// The pattern matches any string of one or more characters, so only the emptiness
				// check decides the result.
				isValid = StringUtils.isNotEmpty(value) && value.matches("^[\\s\\S]+$");
				break;
		}
		return isValid;
	}

	@Override
	protected void doFlatState(FlatStateSerializer fss, int mode, FlatStateTokenizer fstok) {

		// Read when a tokenizer is given, otherwise write; to-save comes before to-delete in both
		// directions, so the reader takes groups in the order they were written.
		boolean read = (fstok != null);

		if (read) {
			if (fstok.hasMoreTokens()) {
				FlatStateTokenizer t1 = fstok.nextTokenizer();

				// The list is replaced only when its group has tokens, so an empty group keeps the
				// current list. A token whose restore throws is skipped.
				if (t1.hasMoreTokens())
					m_addressesToBeSaved = new SimpleListObj();
				while (t1.hasMoreTokens()) {
					try {
						m_addressesToBeSaved.add(getFactory().getSubscriptionsSource().restoreObject(
								t1.nextStr(), 1006));
					} catch (WebObjectsException wex) { /* Do nothing here */
					}

				}
			}
		} else {
			fss.addObjects(m_addressesToBeSaved.elements());
		}

		if (read) {
			if (fstok.hasMoreTokens()) {
				FlatStateTokenizer t3 = fstok.nextTokenizer();
				if (t3.hasMoreTokens())
					m_addressesToBeDeleted = new SimpleListObj();
				while (t3.hasMoreTokens()) {
					try {
						m_addressesToBeDeleted.add(getFactory().getSubscriptionsSource()
								.restoreObject(t3.nextStr(), 1006));
					} catch (WebObjectsException wex) { /* Do nothing here */
					}
				}
			}
		}else{
			fss.addObjects(m_addressesToBeDeleted.elements());
		}

	}

	@Override
	protected void saveXMLBody(XMLStateSerializer ss, int mode) {

		// A list with no entries writes no element at all.
		saveAddressesState(m_addressesToBeSaved, "toSave", ss, mode);

		saveAddressesState(m_addressesToBeDeleted, "toDelete", ss, mode);

	}

	@Override
	protected AbstractHandler getStateHandler() throws UnsupportedOperationException {
		return new UserAddressStateHandler();
	}

	private void saveAddressesState(SimpleList t, String n, XMLStateSerializer ss, int mode) {
		if (t != null && t.size() > 0) {
			ss.addChild(n);
			for (int i = 0; i < t.size(); i++) {
				WebSubscriptionAddress addr = (WebSubscriptionAddress) t.item(i);
				// Each address becomes an address element with its id attribute and its own state
				// nested inside it; the state handler reads it back by that id.
				ss.addChild("address").addAttribute("id", addr.getID());
				ss.addChildStage(addr, mode);
				ss.closeElement();

			}
			ss.closeElement();
		}
	}

	@Override
	public WebSubscriptionAddress getAddress(String id) throws WebObjectsException,IllegalArgumentException{
		// Searches in get order, loaded addresses first, and returns null when no id matches.
		for (int i = 0; i < size(); i++) {
			WebSubscriptionAddress addr = get(i);

			if (addr.getID().equals(id))
				return addr;
		}
		return null;
	}

	/**
	 * Within the given address's delivery mode, sets it as the default and clears any other
	 * default. Both are then queued through saveAddress. For example, with loaded A (default) and
	 * B in one mode, choosing B clears A, sets B, and moves both to the to-save list. saveAddress
	 * ignores a null, so when no other default existed only the chosen address is queued.
	 */
	public void setDefaultAddress(WebSubscriptionAddress address) throws WebObjectsException {
		WebSubscriptionAddress unsetDefaultAddress = null;

		for (int i = 0; i < size(); i++) {
			WebSubscriptionAddress sourceAddress = get(i);

			if (sourceAddress.getDeliveryMode() == address.getDeliveryMode()) {
				if (sourceAddress.equals(address) && sourceAddress.isDefault() == false)
					sourceAddress.setDefault(true);
				else if (sourceAddress.isDefault() && !sourceAddress.equals(address)) {
					sourceAddress.setDefault(false);
					unsetDefaultAddress = sourceAddress;
				}

			}
		}
		saveAddress(address);
		saveAddress(unsetDefaultAddress);
	}

	@Override
	public void remove(String id) throws WebObjectsException, IllegalArgumentException {
		remove(getAddress(id));
	}

	@Override
	public void setDefaultAddress(String id) throws WebObjectsException {
		setDefaultAddress(getAddress(id));
	}

	/**
	 * Routes address elements under toSave or toDelete to the matching pending list; other
	 * elements go to the base handler.
	 */
	protected class UserAddressStateHandler extends AbstractHandler {

		@Override
		protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) {
			try {
				if ("toSave".equals(localName)) {
					currentList = m_addressesToBeSaved;
				} else if ("toDelete".equals(localName)) {
					currentList = m_addressesToBeDeleted;
				} else if ("address".equals(localName) && currentList != null) {
					String addrID = attrs.getValue("id");
					WebSubscriptionAddress addr = (WebSubscriptionAddress) getFactory().getSubscriptionsSource()
							.getObject(addrID, 1006);

					addr.restoreState(parser, uri, localName, qName, attrs);

					currentList.add(addr);

					// Without this removal the address would be counted both as loaded and as
					// pending.
					if (m_addressesFromServer.contains(addr)) {
						m_addressesFromServer.remove(addr);
					}

				} else {
					super.doStartElement(uri, localName, qName, attrs);
				}
			} catch (Exception ex) {

			}
		}

		protected void doEndElement(String uri, String localName, String qName) {
			// Closing a group clears the current list, so later address elements are passed to the
			// base handler.
			if ("toSave".equals(localName) || "toDelete".equals(localName))
				currentList = null;
		}

		SimpleList currentList;

		protected UserAddressStateHandler(SAXSupport parser) {
			super(parser);
			this.currentList = null;
		}

		protected UserAddressStateHandler() {
			this.currentList = null;
		}
	}

	/**
	 * Only constructs a handler with the parser; any effect comes from the AbstractHandler
	 * constructor.
	 */
	void handleAddresses(SAXSupport parser) {
		new UserAddressStateHandler(parser);
	}

	@Override
	public void saveAddress(WebSubscriptionAddress addr) {
		// The address is taken out of whichever list held it and added once to the end of the
		// to-save list, so saving it again never duplicates it.
		if(addr != null) {			
			if (m_addressesToBeSaved.contains(addr))
				m_addressesToBeSaved.remove(addr);
			else if (m_addressesFromServer != null && m_addressesFromServer.contains(addr))
				m_addressesFromServer.remove(addr);


			m_addressesToBeSaved.add(addr);
			setUserDirty();
		}
	}
}
