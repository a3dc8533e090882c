package com.ralrerix.web.objects;

import com.ralrerix.utils.GUID_Generator;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;

/**
 * The Class WebSubscriptionRecipientImpl.
 */
class WebSubscriptionRecipientImpl implements WebSubscriptionRecipient {

	/** The factory. */
	private WebObjectsFactory factory;

	/** The contact. */
	private WebIServerSubscriptionContactImpl contact;

	/** The location. */
	private WebSubscriptionLocation location;

	/** The subscription id. */
	private String subscriptionId;

	/** The Constant CLASSNAME. */
	private static final String CLASSNAME = WebSubscriptionRecipientImpl.class
			.getName();

	/**
	 * Instantiates a new web subscription recipient impl.
	 * 
	 * @param factory
	 *            the factory
	 */
	WebSubscriptionRecipientImpl(WebObjectsFactory factory) {
		this.factory = factory;
		this.location = null;
		this.contact = new WebIServerSubscriptionContactImpl(this.factory);
		// Each new recipient gets a freshly generated subscription id, so two recipients never
		// share one unless setSubscriptionID overwrites it.
		this.subscriptionId = GUID_Generator.getGUID();
	}

	/**
	 * Gets the location.
	 * 
	 * @return the location
	 * @see com.ralrerix.web.objects.WebSubscriptionRecipient#getLocation()
	 */
	public WebSubscriptionLocation getLocation() {
		return location;
	}

	/**
	 * Sets the location.
	 * 
	 * @param location
	 *            the new location
	 */
	void setLocation(WebSubscriptionLocation location) {
		this.location = location;
	}

	/**
	 * Gets the contact.
	 * 
	 * @return the contact
	 * @see com.ralrerix.web.objects.WebSubscriptionRecipient#getContact()
	 */
	public WebSubscriptionContact getContact() {
		return contact;
	}

	/**
	 * Sets the contact.
	 * 
	 * @param contactId
	 *            the new contact
	 */
	void setContact(String contactId) {
		this.contact = new WebIServerSubscriptionContactImpl(this.factory,
				contactId);
		// The contact is replaced before populate runs; if populate throws, this recipient already
		// holds the new, unpopulated contact.
		this.contact.populate();
	}

	/**
	 * Gets the subscription id.
	 * 
	 * @return the subscription id
	 * @see com.ralrerix.web.objects.WebSubscriptionRecipient#getSubscriptionID()
	 */
	public String getSubscriptionID() {
		return subscriptionId;
	}

	/**
	 * Sets the subscription id.
	 * 
	 * @param subscriptionValue
	 *            the new subscription id
	 */
	void setSubscriptionID(String subscriptionValue) {
		subscriptionId = subscriptionValue;
	}

	/**
	 * Builds the destination.
	 * 
	 * @param builder
	 *            the builder
	 * @param isSubscribe
	 *            the is subscribe
	 */
	void buildDestination(WebXMLBuilder builder, boolean isSubscribe) {
		builder.addChild("contact");
		// Attributes must be added right after the child element opens and before any nested
		// location body, or they would land on the wrong element.
		contact.addContactAttributes(builder);
		// if it contains location: subscribe to a different location
		if (location != null) {
			((IServerSubscriptionLocationHost) location).buildBody(builder,
					isSubscribe, subscriptionId);
		} else if (isSubscribe) {
			// Without a location the subscription id goes on the contact element itself, and only
			// when subscribing.
			builder.addAttribute("subscription_id", subscriptionId);
		}
		builder.closeElements("contact", true);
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
		if (location != null) {
			((IServerSubscriptionLocationHost) location).buildOis(builder);
		}
	}

	/**
	 * Sets the contact.
	 * 
	 * @param contact
	 *            the new contact
	 */
	void setContact(WebIServerSubscriptionContactImpl contact) {
		this.contact = contact;
	}

	/**
	 * Sets the address.
	 * 
	 * @param addressID
	 *            the new address
	 * @throws WebObjectsException
	 *             the web objects exception
	 */
	void setAddress(String addressID) throws WebObjectsException {
		// The lookup result is cast to the address implementation, so an id that resolves to
		// another object type fails here with a ClassCastException.
		location = (WebIServerSubscriptionAddressImpl) this.factory
				.getSubscriptionsSource().getObject(addressID, 1006);
	}

	/**
	 * Gets the key for include type map.
	 * 
	 * @return the key for include type map
	 */
	String getKeyForIncludeTypeMap() {
		try {
			// An empty subscription id is normalized to "", so a null id still yields a usable map
			// key.
			return (StringUtils.isEmpty(subscriptionId) ? "" : subscriptionId);
		} catch (java.lang.ClassCastException e) {
			Log.logger.logp(Level.SEVERE, CLASSNAME,
					"getKeyForIncludeTypeMap", "EXCEPTION", e);
			throw new WebObjectsRuntimeException(e);
		}
	}

	/**
	 * Checks if is user default contact.
	 * 
	 * @return true, if is user default contact
	 * @throws WebObjectsException
	 *             the web objects exception
	 */
	public boolean isUserDefaultContact() throws WebObjectsException {
		return contact.isDefaultContact();
	}

	/**
	 * This returns true if the location does not exist. location does not exist
	 * means: location is null, or location is transient.
	 * 
	 * @return true, if is default location
	 * @throws WebObjectsException
	 *             the web objects exception
	 */
	public boolean isDefaultLocation() throws WebObjectsException {
		// A null location and a transient location both count as the default location.
		boolean result = (location == null) ? true
				: ((IServerSubscriptionLocationHost) location).isTransient();

		return result;
	}
}
