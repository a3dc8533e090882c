package com.ralrerix.web.objects;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.SimpleListObj;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The Class WebSubscriptionRecipientListImpl.
 */
class WebSubscriptionRecipientListImpl implements WebSubscriptionRecipientList {

	/** The factory. */
	private WebObjectsFactory factory = null;

	/** The recipient list. */
	private ArrayList recipientList = null;

	/** The internal recipient list. */
	private HashList internalRecipientList = null;

	/** The changeable mask. */
	private int changeableMask;

	/** The delivery mode. */
	private int deliveryMode;

	/**
	 * 1 when the subscription goes to every consumer of the cache rather than to the listed
	 * recipients; read from and written to the subscription's "isAllConsumers" value.
	 */
	private int isAllConsumers;

	/**
	 * Set for the recipients of a bursting subscription; written as "is_bursting" on the
	 * contacts element.
	 */
	private boolean isBursting;

	/** The Constant CLASSNAME. */
	private static final String CLASSNAME = WebSubscriptionRecipientListImpl.class
			.getName();

	/**
	 * Instantiates a new web subscription recipient list impl.
	 * 
	 * @param factory
	 *            the factory
	 */
	WebSubscriptionRecipientListImpl(WebObjectsFactory factory) {
		this.factory = factory;
		this.recipientList = new ArrayList();
		this.internalRecipientList = new HashList();
	}

	/**
	 * Instantiates a new web subscription recipient list impl.
	 * 
	 * @param factory
	 *            the factory
	 * @param mode
	 *            the mode
	 */
	WebSubscriptionRecipientListImpl(WebObjectsFactory factory, int mode) {
		this(factory);
		this.deliveryMode = mode;
	}

	/**
	 * Size.
	 * 
	 * @return int The number of recipients in the list.
	 * @see com.ralrerix.web.objects.WebSubscriptionRecipientList#size()
	 */
	public int size() {
		return recipientList.size();
	}

	/**
	 * Removes the recipient in the list whose contactID is the same as the
	 * passed in contactID and which has no location of its own.
	 * 
	 * @param contactID
	 *            The contact ID of the recipient to be removed.
	 * @return boolean true if a recipient is removed.
	 * @see com.ralrerix.web.objects.WebSubscriptionRecipientList#remove(java.lang.String)
	 */
	public boolean remove(String contactID) {
		// A null address id makes this match only a recipient whose contact id equals contactID
		// and whose location is null or transient.
		return removeAddress(contactID, null);
	}

	/**
	 * Removes the <tt>Recipient</tt> whose addressID is the same as the
	 * passed-in addressID and whose contactID is not set.
	 * 
	 * @param addressID
	 *            the address id
	 * @return boolean true if it is removed successfully.
	 * @see com.ralrerix.web.objects.WebSubscriptionRecipientList#removeAddress(java.lang.String)
	 */
	public boolean removeAddress(String addressID) {
		return remove(null, addressID, null, false);
	}

	/**
	 * For a Subscription admin to unsubscribe the address. If the user holds
	 * the required privilege, the default contact check is skipped.
	 * 
	 * @param addressID
	 *            the address id
	 * @return true, if successful
	 * @see com.ralrerix.web.objects.WebSubscriptionRecipientList#forceRemoveAddress(java.lang.String)
	 */
	public boolean forceRemoveAddress(String addressID) {
		try {
			// With the privilege the default contact check is skipped; if the check throws, the
			// error is logged and the call falls through to the ordinary removal below.
			if (factory.checkUserPrivilege(109)) {
				return remove(null, addressID, null, true);
			}
		} catch (WebObjectsException e) {
			Log.logger.logp(Level.SEVERE, CLASSNAME, "forceRemoveAddress",
					"EXCEPTION", e);
		}

		return remove(null, addressID, null, false);
	}

	/**
	 * Removes the <tt>Recipient</tt> whose contactID is the same as the passed
	 * in contactID and addressID is the same as the passed in addressID.
	 * 
	 * @param contactID
	 *            The contact ID of the recipient to be removed.
	 * @param addressID
	 *            The address ID of the recipient to be removed.
	 * @return boolean true if it is removed successfully.
	 * @see com.ralrerix.web.objects.WebSubscriptionRecipientList#removeAddress(java.lang.String,
	 *      java.lang.String)
	 */
	public boolean removeAddress(String contactID, String addressID) {
		return remove(contactID, addressID, null, false);
	}

	/**
	 * Removes the <tt>Recipient</tt> with given recipient.
	 * 
	 * @param recipient
	 *            The recipient to be removed from the list.
	 * @return boolean true if it is removed successfully.
	 * @see com.ralrerix.web.objects.WebSubscriptionRecipientList#remove(com.ralrerix.web.objects.WebSubscriptionRecipient)
	 */
	public boolean remove(WebSubscriptionRecipient recipient) {

		if (recipient == null) {
			return false;
		}
		// The recipient is removed by instance, and the internal map is updated even when it was
		// not in the list.
		boolean result = recipientList.remove(recipient);
		this.removeRecipientFromInternalList(recipient);
		return result;
	}

	/**
	 * Removes a single matching subscription recipient, if one is found.
	 * 
	 * @param contactID
	 *            The contact ID of the recipient to be removed.
	 * @param addressID
	 *            The address ID of the recipient to be removed.
	 * @param locationID
	 *            The location ID of the recipient to be removed.
	 * @param byPass
	 *            Whether or not to skip the default contact check.
	 * @return true, if successful
	 */
	private boolean remove(String contactID, String addressID,
			String locationID, boolean byPass) {

		// With all three ids empty nothing can match, so the call returns false without scanning.
		if (StringUtils.isEmpty(contactID) && StringUtils.isEmpty(addressID)
				&& StringUtils.isEmpty(locationID)) {
			return false;
		}

		// only the first matching recipient is removed
		for (int i = 0; i < recipientList.size(); i++) {
			WebSubscriptionRecipient recipient = (WebSubscriptionRecipient) recipientList
					.get(i);

			if (matchRecipient(contactID, addressID, locationID, recipient,
					byPass)) {
				recipientList.remove(i);
				// Both structures must be kept in step; buildBody reads only the internal map, so
				// a recipient left there would still be written out.
				removeRecipientFromInternalList(recipient);
				return true;
			}
		}
		return false;

	}

	/**
	 * Removes the matching recipient from internal recipient list.
	 * 
	 * @param recipient
	 *            The recipient object to remove.
	 */
	private void removeRecipientFromInternalList(WebSubscriptionRecipient recipient) {
		// The map is keyed by the contact id the recipient has now; if that id changed after it
		// was added, the lookup may return null and the next line throws a NullPointerException.
		String key = recipient.getContact().getID();
		SimpleList recipList = (SimpleList) internalRecipientList.get(key);
		recipList.remove(recipient);
	}

	/**
	 * Make a check on whether the recipient is the one try to remove or not.
	 * 
	 * @param contactID
	 *            The contact ID of the recipient to remove.
	 * @param addressID
	 *            The address ID of the recipient to remove.
	 * @param locationID
	 *            The location ID of the recipient to remove.
	 * @param recipient
	 *            The recipient we wish to check.
	 * @return true, if successful
	 */
	private boolean matchRecipient(String contactID, String addressID,
			String locationID, WebSubscriptionRecipient recipient, boolean byPass) {

		// The three rules are tried in order and the first true one wins: address or location
		// without a contact, contact alone at its default location, then contact plus address or
		// location.
		return matchByPersonalList(contactID, addressID, locationID, recipient,
				byPass)
				|| matchByContact(contactID, addressID, locationID, recipient)
				|| matchByContactAndPersonalList(contactID, addressID,
						locationID, recipient);
	}

	/**
	 * Make a check on whether the contact should match the recipient or not. A
	 * contact matches a recipient if: (1) addressID and locationID are empty;
	 * (2) contactID matches recipient's contactID; (3) the recipient has the
	 * default location;
	 * 
	 * @param contactID
	 *            The contact ID to match against the recipient.
	 * @param addressID
	 *            The address ID to match against the recipient.
	 * @param locationID
	 *            The location ID to match against the recipient.
	 * @param recipient
	 *            The recipient we wish to check.
	 * @return boolean true if contact match recipient.
	 */
	private boolean matchByContact(String contactID, String addressID,
			String locationID, WebSubscriptionRecipient recipient) {
		try {
			// The empty checks run first, so contactID is dereferenced only when no address or
			// location was given; a null contactID reaching the equals call still throws.
			return (StringUtils.isEmpty(addressID) && StringUtils
					.isEmpty(locationID)
					&& contactID.equals(recipient.getContact().getID()) && recipient
					.isDefaultLocation());
		} catch (WebObjectsException e) {
			return false;
		}
	}

	/**
	 * Make a check on whether the address should match the recipient or not. An
	 * address matches a recipient if: (1) contactID is empty; (2) the
	 * recipient's contact is the user's default contact, unless byPass is set;
	 * (3) addressID or locationID matches the recipient;
	 * 
	 * @param contactID
	 *            The contact ID to match against the recipient.
	 * @param addressID
	 *            The address ID to match against the recipient.
	 * @param locationID
	 *            The location ID to match against the recipient.
	 * @param recipient
	 *            The recipient we wish to check.
	 * @param byPass
	 *            Whether or not to skip the default contact check.
	 * @return true, if successful
	 */
	private boolean matchByPersonalList(String contactID, String addressID,
			String locationID, WebSubscriptionRecipient recipient, boolean byPass) {
		try {
			// Without byPass only recipients whose contact is the user's default contact can match
			// by address or location alone.
			boolean isUserDefault = byPass ? true : recipient
					.isUserDefaultContact();
			return (StringUtils.isEmpty(contactID) && isUserDefault && matchAddressOrLocation(
					addressID, locationID, recipient));
		} catch (WebObjectsException e) {
			return false;
		}
	}

	/**
	 * Make a check on whether the contact/address combination should match the
	 * recipient or not. An address matches a recipient if: (1) addressID or
	 * locationID matches the recipient; (2) contactID is not empty; (3)
	 * contactID matches recipient's contactID;
	 * 
	 * @param contactID
	 *            The contact ID to match against the recipient.
	 * @param addressID
	 *            The address ID to match against the recipient.
	 * @param locationID
	 *            The location ID to match against the recipient.
	 * @param recipient
	 *            The recipient we wish to check.
	 * @return boolean true if contactID and addressID or locationID match the
	 *         recipient.
	 */
	private boolean matchByContactAndPersonalList(String contactID,
			String addressID, String locationID,
			WebSubscriptionRecipient recipient) {
		return (StringUtils.isNotEmpty(contactID)
				&& contactID.equals(recipient.getContact().getID()) && matchAddressOrLocation(
				addressID, locationID, recipient));
	}

	/**
	 * Matches either address or location.
	 * 
	 * @param addressID
	 *            The addressID to match against the recipient.
	 * @param locationID
	 *            The locationID to match against the recipient.
	 * @param recipient
	 *            The recipient to match against.
	 * @return true, if the addressID or locationID matches the recipient.
	 */
	private boolean matchAddressOrLocation(String addressID, String locationID,
			WebSubscriptionRecipient recipient) {
		return matchAddress(addressID, recipient)
				|| matchLocation(locationID, recipient);
	}

	/**
	 * Makes a check to see if the input addressID matches the recipient or not.
	 * 
	 * @param addressID
	 *            The addressID to match against the recipient.
	 * @param recipient
	 *            The recipient to match against.
	 * @return true, if the addressID matches the recipient.
	 */
	private boolean matchAddress(String addressID,
			WebSubscriptionRecipient recipient) {
		try {
			// Any exception, such as a null location or a location without an address, counts as
			// no match.
			return (StringUtils.isNotEmpty(addressID) && addressID
					.equals(recipient.getLocation().getAddress().getID()));
		} catch (Exception e) {
			return false;
		}

	}

	/**
	 * Makes a check to see if the input locationID matches the recipient or
	 * not.
	 * 
	 * @param locationID
	 *            The locationID to match against the recipient.
	 * @param recipient
	 *            The recipient to match against.
	 * @return true, if the locationID matches the recipient.
	 */
	private boolean matchLocation(String locationID,
			WebSubscriptionRecipient recipient) {
		try {
			// Location ids are compared with the location's string key, not its address id.
			return (StringUtils.isNotEmpty(locationID) && locationID
					.equals(recipient.getLocation().getStringKey()));
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Get the <tt>Recipient</tt> at the given position.
	 * <p>
	 * Since there is no guarantee about the order of the recipient is
	 * guaranteed by Intelligence Server, this method is not strongly
	 * recommended in Subscription creation or edit.
	 * 
	 * @param pos
	 *            The position of the recipient in the list.
	 * @return Recipient
	 * @see com.ralrerix.web.objects.WebSubscriptionRecipientList#get(int)
	 */
	public WebSubscriptionRecipient get(int pos) {
		return (WebSubscriptionRecipient) recipientList.get(pos);
	}

	/**
	 * Sets the properties of the recipient list that can be edited by the user.
	 * 
	 * @param changeableMask
	 *            The mask indicating what properties can be edited.
	 * @see com.ralrerix.web.objects.WebSubscriptionRecipientList#setChangeableMask(int)
	 */
	public void setChangeableMask(int changeableMask) {
		this.changeableMask = changeableMask;
	}

	int getIsAllConsumers() {
		return isAllConsumers;
	}

	public void setIsAllConsumers(int isAllConsumers) {
		this.isAllConsumers = isAllConsumers;
	}

	public void setIsBursting() {
		this.isBursting = true;
	}

	/**
	 * Returns a mask that indicate which Recipient properties can be changed by
	 * the user.
	 * 
	 * @return int The properties the user can edit.
	 * @see com.ralrerix.web.objects.WebSubscriptionRecipientList#getChangeableMask()
	 */
	public int getChangeableMask() {
		return changeableMask;
	}

	/**
	 * Adds an <tt>WebSubscriptionRecipient</tt> to the list.
	 * 
	 * @param contactID
	 *            The contact ID you wish to add to the Recipient list.
	 * @return Recipient object added to the list.
	 * @see com.ralrerix.web.objects.WebSubscriptionRecipientList#add(java.lang.String)
	 */
	public WebSubscriptionRecipient add(String contactID) {
		WebSubscriptionRecipientImpl recipient = getNewRecipient();
		recipient.setContact(contactID);
		// The recipient is added with its contact already set, since the internal map is keyed by
		// contact id when added.
		addRecipientInternal(recipient);
		return recipient;
	}

	/**
	 * Clear all recipients.
	 */
	void clearRecipients() {
		recipientList.clear();
		// Both collections are cleared together so the map never holds recipients the list has
		// dropped.
		internalRecipientList.clear();
	}

	/**
	 * Adds an <tt>WebSubscriptionRecipient</tt> to the internal list.
	 * 
	 * @param recipient
	 *            The recipient you wish to add to the Recipient list.
	 */
	void addRecipientInternal(WebSubscriptionRecipientImpl recipient) {
		recipientList.add(recipient);

		// Recipients are grouped by contact id in insertion order; buildContacts walks these
		// groups rather than recipientList.
		String key = recipient.getContact().getID();
		if (internalRecipientList.containsKey(key)) {
			((SimpleList) internalRecipientList.get(key)).add(recipient);
		} else {
			SimpleList recipList = new SimpleListObj();
			recipList.add(recipient);
			internalRecipientList.add(key, recipList);
		}
	}

	/**
	 * Sets the properties of the recipient list that can be edited by the user.
	 * 
	 * @param changeableMask
	 *            the new mask internal
	 */
	void setMaskInternal(int changeableMask) {
		this.changeableMask = changeableMask;
	}

	/**
	 * Builds the body.
	 * 
	 * @param builder
	 *            the builder
	 * @param isSubscribe
	 *            the is subscribe
	 */
	void buildBody(WebXMLBuilder builder, boolean isSubscribe) {

		WebXMLBuilder xmlBuilder = new WebXMLBuilder();
		int cnsContact;

		builder.addChild("contacts");
		// Contacts are written to a separate builder first because the count attribute must be set
		// on the contacts element before its children are appended.
		cnsContact = buildContacts(xmlBuilder, isSubscribe);
		builder.addAttribute("cn", cnsContact);
		if (isBursting) {
			builder.addAttribute("is_bursting", "1");
		}

		// append the sub elements
		builder.addRawXML(xmlBuilder.toString());
		builder.closeElements("contacts", true);
	}

	/**
	 * Builds the contact part of the recipients.
	 * 
	 * @param builder
	 *            the builder
	 * @param isSubscribe
	 *            the isSubscribe
	 * @return cnsContact
	 */
	private int buildContacts(WebXMLBuilder builder, boolean isSubscribe) {
		int cnsContact = 0;
		List deliveredToDefaultLocation = new ArrayList();

		for (int i = 0; i < internalRecipientList.size(); i++) {
			SimpleList recipList = (SimpleList) internalRecipientList.get(i);
			// Tracks whether every located recipient seen so far in this contact group has a
			// transient location.
			boolean isOnlyDefaultlocation = true;
			boolean newContactTag = true;

			if (recipList.size() > 0) {
				for (int recipientItem = 0; recipientItem < recipList.size(); recipientItem++) {

					// A contact element is opened only at the start of a group or after a
					// recipient without a location closed the previous one.
					if (newContactTag) {
						WebIServerSubscriptionContactImpl contact = (WebIServerSubscriptionContactImpl) ((WebSubscriptionRecipientImpl) recipList
								.item(recipientItem)).getContact();
						cnsContact++;
						builder.addChild("contact");
						contact.addContactAttributes(builder);
					}

					WebSubscriptionRecipientImpl impl = (WebSubscriptionRecipientImpl) recipList
							.item(recipientItem);
					if (impl.getLocation() != null) {
						IServerSubscriptionLocationHost locationHost = (IServerSubscriptionLocationHost) impl
								.getLocation();
						// Non-short-circuit AND; once any non-transient location is seen the flag
						// stays false for the rest of the group.
						isOnlyDefaultlocation = isOnlyDefaultlocation
								& locationHost.isTransient();

						// deliver to non-default destination
						if (isSubscribe || !locationHost.isTransient()
								|| (isOnlyDefaultlocation && recipientItem == recipList
										.size() - 1)) {

							locationHost.buildBody(builder, isSubscribe, impl
									.getSubscriptionID());
						}
						// other transient locations are delivered by contact
						// only, as separate contact elements
						else {
							// Deferred recipients are written after all groups as their own
							// contact elements with no location body.
							deliveredToDefaultLocation.add(impl);
						}
						newContactTag = false;
					} else {
						if (isSubscribe) {
							builder.addAttribute("subscription_id", impl
									.getSubscriptionID());
						}
						// A recipient without a location closes its contact element at once, so
						// the next recipient opens a new one.
						builder.closeElement();
						newContactTag = true;
					}
				}
				// this contact should be delivered to its location
				if (!newContactTag) {
					builder.closeElement();
				}
			}
		}

		// contacts delivered to their default location
		cnsContact += deliveredToDefaultLocation.size();
		for (Iterator iterator = deliveredToDefaultLocation.iterator(); iterator
				.hasNext();) {
			WebSubscriptionRecipientImpl impl = (WebSubscriptionRecipientImpl) iterator.next();
			WebIServerSubscriptionContactImpl contact = (WebIServerSubscriptionContactImpl) impl
					.getContact();

			builder.addChild("contact");
			contact.addContactAttributes(builder);
			builder.closeElement();
		}
		return cnsContact;
	}

	/**
	 * Builds the ois.
	 * 
	 * @param builder
	 *            the builder
	 * @throws WebObjectsException
	 *             the web objects exception
	 */
	void buildOis(WebXMLBuilder builder) throws WebObjectsException {
		int i, n;
		n = this.size();
		for (i = 0; i < n; i++) {
			((WebSubscriptionRecipientImpl) (this.get(i))).buildOis(builder);
		}
	}

	/**
	 * Creates a new WebSubscriptionRecipientImpl for the delivery mode.
	 * 
	 * @param deliveryMode
	 *            the delivery mode
	 * @param factory
	 *            the factory
	 * @return a new instance of WebSubscriptionRecipientImpl
	 */
	static WebSubscriptionRecipientImpl getInstance(int deliveryMode,
			WebObjectsFactory factory) {

		WebSubscriptionRecipientImpl recipient = null;
		switch (deliveryMode) {
		case 1: // email delivery
			// Only delivery mode 1 creates email recipients; buildDestinations casts recipients to
			// the email type, and it depends on this.
			recipient = new WebSubscriptionRecipientEmailImpl(factory);
			break;
		default:
			recipient = new WebSubscriptionRecipientImpl(factory);
			break;
		}
		return recipient;
	}

	/**
	 * Clears all recipients in the list.
	 * 
	 * @see com.ralrerix.web.objects.WebSubscriptionRecipientList#clear()
	 */
	public void clear() {
		this.clearRecipients();
	}

	/**
	 * Adds an <tt>WebSubscriptionRecipient</tt> to the list.
	 * 
	 * @param contactID
	 *            The contact ID you wish to add to the Recipient list.
	 * @param addressID
	 *            The address ID you wish to add to the Recipient list.
	 * @return Recipient object added to the list.
	 * @throws WebObjectsException
	 *             the web objects exception
	 * @see com.ralrerix.web.objects.WebSubscriptionRecipientList#addAddress(java.lang.String,
	 *      java.lang.String)
	 */
	public WebSubscriptionRecipient addAddress(String contactID, String addressID)
			throws WebObjectsException {
		WebSubscriptionRecipientImpl recipient = (WebSubscriptionRecipientImpl) this
				.add(contactID);
		// The recipient is already in both lists before the address lookup; if setAddress throws,
		// it stays there with no location.
		recipient.setAddress(addressID);
		return recipient;
	}

	/**
	 * Adds an <tt>WebSubscriptionRecipient</tt> to the list.
	 * 
	 * @param addressID
	 *            The address ID you wish to add to the Recipient list.
	 * @return Recipient object added to the list.
	 * @throws WebObjectsException
	 *             the web objects exception
	 * @see com.ralrerix.web.objects.WebSubscriptionRecipientList#addAddress(java.lang.String)
	 */
	public WebSubscriptionRecipient addAddress(String addressID)
			throws WebObjectsException {
		WebSubscriptionRecipientImpl recipient = getNewRecipient();
		recipient.setAddress(addressID);
		addRecipientInternal(recipient);
		return recipient;
	}

	/**
	 * Gets the new recipient.
	 * 
	 * @return the new recipient
	 */
	private WebSubscriptionRecipientImpl getNewRecipient() {
		return getInstance(this.deliveryMode, this.factory);
	}

	/**
	 * Adds location to the recipient list. If the given locationID identifies
	 * an address, the address is set; otherwise the location is looked up
	 * from the subscriptions source.
	 *  
	 * @param locationID
	 * 			The location Id to be added to the recipient list
	 * @return the web subscription recipient
	 * @throws WebObjectsException
	 * 			the web objects exception
	 */
	public WebSubscriptionRecipient addLocation(String locationID)
			throws WebObjectsException {
		WebSubscriptionRecipientImpl recipient = getNewRecipient();
		addLocationInternal(recipient, locationID); 
		return recipient;
	}

	/**
	 * Adds location internally using the input recipient 
	 * @param recipient
	 * @param locationID
	 * @throws WebObjectsException
	 */	
	private void addLocationInternal(WebSubscriptionRecipientImpl recipient, String locationID) 
			throws WebObjectsException {
		String addressId = WebSubscriptionHelper.getAddressID(locationID);
		// An id that yields an address id is treated as an address; otherwise it is looked up as a
		// location.
		if (StringUtils.isNotEmpty(addressId)) {
			recipient.setAddress(addressId);
		} else {
			WebIServerSubscriptionsSourceImpl subscriptionsSourceImpl = 
							(WebIServerSubscriptionsSourceImpl) factory.getSubscriptionsSource();
			recipient.setLocation(subscriptionsSourceImpl.getLocation(locationID));
		}
		// Unlike the two-argument addLocation, the one-argument path reaches this point with the
		// recipient not yet added.
		addRecipientInternal(recipient);
	}
	
	/**
	 * Removes the <tt>Recipient</tt> with the given locationID whose
	 * contactID is not set.
	 * 
	 * @param locationID
	 *            The location ID of the recipient to be removed.
	 * @return boolean true if it is removed successfully.
	 * @see com.ralrerix.web.objects.WebSubscriptionRecipientList#removeLocation(java.lang.String)
	 */
	public boolean removeLocation(String locationID) {
		return removeLocation(null, locationID);
	}

	/**
	 * Removes the <tt>Recipient</tt> whose contactID is the same as the passed
	 * in contactID and locationID is the same as the passed in locationID.
	 * 
	 * @param contactID
	 *            The contact ID of the recipient to be removed.
	 * @param locationID
	 *            The location ID of the recipient to be removed.
	 * @return boolean true if it is removed successfully.
	 * @see com.ralrerix.web.objects.WebSubscriptionRecipientList#removeLocation(java.lang.String,
	 *      java.lang.String)
	 */
	public boolean removeLocation(String contactID, String locationID) {
		return remove(contactID, null, locationID, false);
	}

	/**
	 * Adds an <tt>WebSubscriptionRecipient</tt> to the list.
	 * 
	 * @param contactID
	 *            The contact ID you wish to add to the Recipient list.
	 * @param locationID
	 *            The location ID you wish to add to the Recipient list.
	 * @return Recipient object added to the list.
	 * @throws WebObjectsException
	 *             the web objects exception
	 * @see com.ralrerix.web.objects.WebSubscriptionRecipientList#addLocation(java.lang.String,
	 *      java.lang.String)
	 */
	public WebSubscriptionRecipient addLocation(String contactID, String locationID)
			throws WebObjectsException {
		WebSubscriptionRecipientImpl recipient = (WebSubscriptionRecipientImpl) this
				.add(contactID);
		// add(contactID) has already inserted this recipient, and addLocationInternal inserts it
		// again, so it appears twice in both lists.
		addLocationInternal(recipient, locationID);
		return recipient;
	}

	/**
	 * Gets a filtered list of matching <tt>Recipient</tt> objects with the
	 * matching address.
	 * 
	 * @param contactID
	 *            The contact ID you need to search for.
	 * @param address
	 *            The address ID you wish to search for.
	 * @return SimpleList of matching address recipients
	 * @see com.ralrerix.web.objects.WebSubscriptionRecipientList#filterByAddress(java.lang.String,
	 *      java.lang.String)
	 */
	public SimpleList filterByAddress(String contactID, String address) {

		SimpleListImpl listRecipients = new SimpleListImpl();
		WebSubscriptionRecipient proxyObj = null;
		int size = recipientList.size();

		for (int i = 0; i < size; i++) {
			WebSubscriptionRecipient item = (WebSubscriptionRecipient) recipientList
					.get(i);
			// Filtering uses the same rules as removal without bypass, but collects every match
			// instead of the first.
			if (matchRecipient(contactID, address, null, item, false)) {
				listRecipients.add(item);
			}
		}
		return listRecipients;
	}

	/**
	 * Gets a filtered list of matching <tt>Recipient</tt> objects with the
	 * matching location.
	 * 
	 * @param contactID
	 *            The contact ID you need to search for.
	 * @param location
	 *            The location ID you wish to search for.
	 * @return SimpleList of matching location recipients
	 * @see com.ralrerix.web.objects.WebSubscriptionRecipientList#filterByLocation(java.lang.String,
	 *      java.lang.String)
	 */
	public SimpleList filterByLocation(String contactID, String location) {

		SimpleListImpl listRecipients = new SimpleListImpl();
		WebSubscriptionRecipient proxyObj = null;
		int size = recipientList.size();

		for (int i = 0; i < size; i++) {
			WebSubscriptionRecipient item = (WebSubscriptionRecipient) recipientList
					.get(i);
			if (matchRecipient(contactID, null, location, item, false)) {
				listRecipients.add(item);
			}
		}
		return listRecipients;
	}


	/**
	 * Adds an <tt>WebSubscriptionRecipient</tt> to the list.
	 * 
	 * @param address
	 *            the address
	 * @return Recipient object added to the list.
	 * @see com.ralrerix.web.objects.WebSubscriptionRecipientList#addAddress(com.ralrerix.web.objects.WebSubscriptionAddress)
	 */	
	public WebSubscriptionRecipient addAddress(WebSubscriptionAddress address) {

		WebSubscriptionRecipientImpl recipient = getNewRecipient();
		// The cast requires the passed address to be the server address implementation; any other
		// implementation throws ClassCastException.
		recipient.setLocation((WebIServerSubscriptionAddressImpl) address);
		addRecipientInternal(recipient);
		return recipient;
	}



	/**
	 * Gets the delivery mode.
	 * 
	 * @return the deliveryMode
	 */
	int getDeliveryMode() {
		return deliveryMode;
	}

	/**
	 * @param mode
	 *            the deliveryMode to set
	 */
	void setDeliveryMode(int mode) {
		this.deliveryMode = mode;
	}

	/**
	 * Builds the destinations.
	 * 
	 * @param builder
	 *            the builder
	 * @param isSubscribe
	 *            the is subscribe
	 */
	void buildDestinations(WebXMLBuilder builder, boolean isSubscribe) {
		// destinations are only built for email delivery
		if (deliveryMode != 1) {
			// Destination elements exist only for email delivery, the only mode whose recipients
			// carry an include type.
			return;
		}

		List toDestinations = new ArrayList();
		List ccDestinations = new ArrayList();
		List bccDestinations = new ArrayList();

		// classify destination list per IncludeType
		getDestinationLists(toDestinations, ccDestinations, bccDestinations);

		// build each destination
		buildDestination(builder, toDestinations, 1, isSubscribe);
		buildDestination(builder, ccDestinations, 2, isSubscribe);
		buildDestination(builder, bccDestinations, 4, isSubscribe);
	}

	/**
	 * Builds the destination.
	 * 
	 * @param builder
	 *            the builder
	 * @param recipients
	 *            the recipients
	 * @param includeType
	 *            the include type
	 * @param isSubscribe
	 *            the is subscribe
	 */
	private void buildDestination(WebXMLBuilder builder, List recipients,
			int includeType, boolean isSubscribe) {

		// if the "include" collection is empty, there is no need to build the
		// <destinations> in XML
		if (recipients.isEmpty()) {
			// An empty group writes no destination element at all.
			return;
		}

		// build the destination start element
		builder.addChild("destination").addAttribute("tp", includeType);

		for (Iterator iterator = recipients.iterator(); iterator.hasNext();) {
			// This cast holds only because buildDestinations returns early unless the mode is
			// email.
			WebSubscriptionRecipientEmailImpl recipient = (WebSubscriptionRecipientEmailImpl) iterator
					.next();
			recipient.buildDestination(builder, isSubscribe);
		}

		// close the destination element
		builder.closeElements("destination", true);
	}

	/**
	 * Gets the destination lists classified by their "include type".
	 * 
	 * @param toDestinations
	 *            the to destinations
	 * @param ccDestinations
	 *            the cc destinations
	 * @param bccDestinations
	 *            the bcc destinations
	 */
	private void getDestinationLists(List toDestinations, List ccDestinations,
			List bccDestinations) {

		int size = this.size();
		for (int i = 0; i < size; i++) {
			// this.get(i) gives us WebSubscriptionRecipient
			WebSubscriptionRecipientEmailImpl recipient = (WebSubscriptionRecipientEmailImpl) this
					.get(i);

			switch (recipient.getIncludeType()) {
			case 1: // to
				toDestinations.add(recipient);
				break;
			case 2: // cc
				ccDestinations.add(recipient);
				break;
			case 4: // bcc
				bccDestinations.add(recipient);
				break;
			// Include types other than 1, 2 or 4 are left out of every destination element.
			default: // simply ignore the address if we cannot classify it
				break;
			}
		}
	}

}
