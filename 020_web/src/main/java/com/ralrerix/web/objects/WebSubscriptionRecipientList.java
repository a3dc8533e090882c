package com.ralrerix.web.objects;

/**
 * This interface defines the list of <tt>WebSubscriptionRecipient</tt>. Each item in this list can be an
 * address, a location or just a contact.
 * <p/>
 * The <tt>remove</tt> methods remove the first recipient in the list that
 * matches the given ids.
 * <p/>
 */

public interface WebSubscriptionRecipientList {
	/**
	 * Returns the number of recipients in this list.
	 * 
	 * @return int The number of recipients in the list.
	 */
	public int size();

	/**
	 * Removes the recipient in the list whose contactID is the same as the
	 * passed in contactID and which has no location of its own.
	 * 
	 * @param contactID
	 *            The contact ID of the recipient to be removed.
	 * @return boolean true if a recipient is removed.
	 */
	public boolean remove(String contactID);

	/**
	 * Removes the given <tt>Recipient</tt> from the list.

	 * 
	 * @param recipient
	 *            The recipient to be removed from the list.
	 *            <p/>
	 *            Notice: To set and get subscription, this method should be
	 *            invoked with the exact same "recipient" instance as the one
	 *            returned by addRecipient or addAddress.
	 * @return boolean true if it is removed successfully.
	 */
	public boolean remove(WebSubscriptionRecipient recipient);

	/**
	 * Removes the <tt>Recipient</tt> whose addressID is the same as the
	 * passed-in addressID and whose contactID is not set.
	 * 
	 * @param addressID
	 *            The address ID to be removed from the list.
	 * @return boolean true if it is removed successfully.
	 */
	public boolean removeAddress(String addressID);

	/**
	 * <p>
	 * Enables a Subscriptions Admin to unsubscribe recipients from the
	 * schedule.
	 * </p>
	 * 
	 * @param addressID
	 *            the address id
	 * 
	 * @return boolean true if it is removed successfully.
	 */
	public boolean forceRemoveAddress(String addressID);

	/**
	 * Removes the <tt>Recipient</tt> whose contactID is the same as the passed
	 * in contactID and addressID is the same as the passed in addressID.
	 * 
	 * @param contactID
	 *            The contact ID of the recipient to be removed.
	 * @param addressID
	 *            The address ID of the recipient to be removed.
	 * @return boolean true if it is removed successfully.
	 */
	public boolean removeAddress(String contactID, String addressID);

	/**
	 * Removes the <tt>Recipient</tt> with the given locationID whose
	 * contactID is not set.
	 * 
	 * @param locationID
	 *            The location ID of the recipient to be removed.
	 * @return boolean true if it is removed successfully.
	 */
	public boolean removeLocation(String locationID);

	/**
	 * Removes the <tt>Recipient</tt> whose contactID is the same as the
	 * passed in contactID and locationID is the same as the passed in locationID.
	 * 
	 * @param contactID
	 *            The contact ID of the recipient to be removed.
	 * @param locationID
	 *            The location ID of the recipient to be removed.
	 * @return boolean true if it is removed successfully.
	 */
	public boolean removeLocation(String contactID, String locationID);

	/**
	 * Get the <tt>Recipient</tt> at the given position.
	 * <p>
	 * Since there is no guarantee about the order of the recipient is
	 * guaranteed by Intelligence Server, this method is not strongly
	 * recommended in Subscription creation or edit.
	 * 
	 * @param position
	 *            The position of the recipient in the list.
	 * @return Recipient
	 */
	public WebSubscriptionRecipient get(int position);

	/**
	 * Sets the properties of the recipient list that can be edited by the user.
	 * 
	 * @param changeableMask
	 *            The properties that can be edited
	 */
	public void setChangeableMask(int changeableMask);

	/**
	 * Returns a mask that indicate which Recipient properties can be changed by
	 * the user.
	 * 
	 * @return int The properties the user can edit.
	 */
	public int getChangeableMask();

	/**
	 * Adds an <tt>WebSubscriptionRecipient</tt> to the list.
	 * 
	 * @param address
	 *            the address
	 * 
	 * @return Recipient object added to the list.
	 */
	public WebSubscriptionRecipient addAddress(WebSubscriptionAddress address);

	/**
	 * Adds an <tt>WebSubscriptionRecipient</tt> to the list.
	 * 
	 * @param contactID
	 *            The contact ID you wish to add to the Recipient list.
	 * @return Recipient object added to the list.
	 */
	public WebSubscriptionRecipient add(String contactID);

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
	 */
	public WebSubscriptionRecipient addAddress(String contactID, String addressID)
			throws WebObjectsException;

	/**
	 * Adds an <tt>WebSubscriptionRecipient</tt> to the list.
	 * 
	 * @param addressID
	 *            The address ID you wish to add to the Recipient list.
	 * @return Recipient object added to the list.
	 * @throws WebObjectsException
	 *             the web objects exception
	 */
	public WebSubscriptionRecipient addAddress(String addressID)
			throws WebObjectsException;

	/**
	 * Adds an <tt>WebSubscriptionRecipient</tt> to the list.
	 * 
	 * @param locationID
	 *            The location ID you wish to add to the Recipient list.
	 * @return Recipient object added to the list.
	 * @throws WebObjectsException
	 *             the web objects exception
	 */
	public WebSubscriptionRecipient addLocation(String locationID)
			throws WebObjectsException;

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
	 */
	public WebSubscriptionRecipient addLocation(String contactID, String locationID)
			throws WebObjectsException;

	/**
	 * Gets a filtered list of matching <tt>Recipient</tt> objects with the
	 * matching address.
	 * 
	 * @param contactID
	 *            The contact ID you need to search for.
	 * @param addressID
	 *            The address ID you wish to search for.
	 * @return SimpleList of matching address recipients
	 */
	public SimpleList filterByAddress(String contactID, String addressID);

	/**
	 * Gets a filtered list of matching <tt>Recipient</tt> objects with the
	 * matching location.
	 * 
	 * @param contactID
	 *            The contact ID you need to search for.
	 * @param locationID
	 *            The location ID you wish to search for.
	 * @return SimpleList of matching location recipients
	 */
	public SimpleList filterByLocation(String contactID, String locationID);

	/**
	 * Clears all recipients in the list.
	 */
	public void clear();

	/**
	 * Sets whether the subscription goes to every consumer of the cache (1) rather than to the
	 * listed recipients (0).
	 * 
	 * @param isAllConsumers
	 *            1 for all consumers, 0 for the listed recipients
	 */
	public void setIsAllConsumers(int isAllConsumers);

	/**
	 * Marks the recipients as those of a bursting subscription, whose addresses come from an
	 * attribute of the content.
	 */
	public void setIsBursting();
}
