package com.ralrerix.web.objects;

import java.util.List;

/**
 * A contact in the subscription address book; through members and memberships it can also act as a
 * group of other contacts.
 */
public interface WebSubscriptionContact extends WebSubscriptionComponent
{


	int getContactType();

	/**
	 * Get a list of addresses within an address book by delivery mode
	 * 
	 * @param iDeliveryModeID delivery mode id
	 *
	 * @return a WebSubscriptionAddress object list containing all addresses that match the delivery mode id
	 * @exception WebObjectsException - on errors calling the web object interfaces
	 */
	public SimpleList getAddressesByDeliveryMode(int iDeliveryModeID) throws WebObjectsException;
	
	/**
	 * Get a list of subscriptions by a given filtering style.
	 * 
	 * @param iSubscriptionFilterType subscription filtering style
	 *
	 * @return a WebSubscription object list matching the subscription filtering style
	 * @exception WebObjectsException - on errors calling the web object interfaces
	 */
	public SimpleList getSubscriptions(int iSubscriptionFilterType) throws WebObjectsException;

	/**
	 * Get a list of subscriptions by a given filtering style starting from an offset in the list and a number of child objects returned
	 * 
	 * @param iSubscriptionFilterType subscription filtering style
	 * @param nOffset starting point to iterate through the list of subscriptions
	 * @param nLimit maximum number of subscriptions to be returned
	 * @return a WebSubscription object list matching the subscription filtering style and boundaries
	 *
	 * @exception WebObjectsException - on errors calling the web object interfaces
	 */
	public SimpleList getSubscriptions(int iSubscriptionFilterType, int nOffset, int nLimit) throws WebObjectsException;
	
	/**
	 * Returns a list of subscriptions which meet a certain criteria and filter selection, with options for both offset and limit
	 * 
	 * @param subscriptionsFilter criteria to selectively retrieve or ignore objects from the result set
	 * @param iSubscriptionFilterType subscription filtering style
	 * @param nOffset starting point to iterate through the list of subscriptions
	 * @param nLimit maximum number of subscriptions to be returned
	 * @return a WebSubscription object list matching the subscription filtering style and boundaries
	 * @exception WebObjectsException - on errors calling the web object interfaces
	 */
	public SimpleList getSubscriptions(WebSubscriptionsFilter subscriptionsFilter, int iSubscriptionFilterType, int nOffset, int nLimit) throws WebObjectsException;

	/**
	 * Get the list of locations matching a particular delivery mode id
	 * 
	 * @param iDeliveryModeID delivery mode id
	 *
	 * @return a WebSubscriptionLocation object list matching the delivery mode id
	 * @exception WebObjectsException - on errors calling the web object interfaces
	 */
	public SimpleList getLocationsByDeliveryMode(int iDeliveryModeID) throws WebObjectsException;
	
	/**
	 * Setters change only the local object; the visible interface offers save() to store changes.
	 */
	public void setName(String sName);

	public String getLinkedUserName();
	
	public String getLinkedUserId();

	public void save()
	throws WebObjectsException;

	public void setDescription(String sDescription);

	public void addAddress(WebSubscriptionAddress address);

	public void updateAddress(WebSubscriptionAddress address);

	public void removeAddress(WebSubscriptionAddress address) throws WebObjectsException;

	/**
	 * The method name is spelled as shown, and callers depend on that spelling.
	 */
	public List<WebSubscriptionAddress> getAddreses();
	
	public void setLinkedUser(String username);

	/**
	 * getStatus returns the flag set here.
	 */
	public void setStatus(boolean status);

	/**
	 * Members are themselves contacts, so groups can contain other groups.
	 */
	public void addMember(WebSubscriptionContact contact);

	public WebSubscriptionContacts getMembers();

	public WebSubscriptionContacts getMemberships();

	public void removeMember(WebSubscriptionContact contact) throws WebObjectsException;
	
	public boolean getStatus();
	
	/**
	 * Paired with setIsAllInfo; the flag is kept as is and is not worked out from other fields.
	 */
	public boolean getIsAllInfo();
	
	public void setIsAllInfo(boolean bIsAllInfo);
}
