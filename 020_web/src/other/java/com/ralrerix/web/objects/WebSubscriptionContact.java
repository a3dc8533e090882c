package com.ralrerix.web.objects;

/**
 * A recipient of subscriptions. getContactType returns a bitmask, so a single contact can match
 * more than one type flag.
 */
public interface WebSubscriptionContact extends WebSubscriptionComponent {

    /**
     * @return the bitmask of the type(s) of the contact. Valid values of the
     *         bitmask are defined in WebSubscriptionConstants, including
     *         CONTACT_TYPE_USER and CONTACT_TYPE_GROUP
     */
    int getContactType();

    /**
     * This method returns the addresses which have at least one subscription
     * from this WebSubscriptionContact, and with a specific delivery mode.
     */
    public SimpleList getAddressesByDeliveryMode(int deliveryMode) throws WebObjectsException;

    /**
     * This method returns the subscriptions of this WebSubscriptionContact
     * 
     * @param deliveryMode
     *            One of WebSubscriptionConstants.DELIVERY_MODE_*
     * @return SimpleList of WebSubscription objects
     */
    public SimpleList getSubscriptions(int deliveryMode) throws WebObjectsException;

    /**
     * This method returns the subscriptions of this WebSubscriptionContact.
     * listing is filter by paging options
     * 
     * @param deliveryMode
     *            One of WebSubscriptionConstants.DELIVERY_MODE_*
     * @param startRowNum
     *            - Row number of the first record to list
     * @param pageSize
     *            - Number of rows to return
     * @return SimpleList of WebSubscription objects
     */
    public SimpleList getSubscriptions(int deliveryMode, int startRowNum, int pageSize) throws WebObjectsException;

    /**
     * This method returns the filtered subscriptions of this
     * WebSubscriptionContact
     * 
     * @param filter
     *            containing the filter condition(s) for the search
     * @return SimpleList of WebSubscription objects
     */
    public SimpleList getSubscriptions(WebSubscriptionsFilter filter, int startRowNum, int pageSize) 
    throws WebObjectsException;

    /**
     * This method returns the locations which have at least one subscription
     * from this WebSubscriptionContact, and with a specific delivery mode.
     * 
     * @param deliveryMode
     */
    public SimpleList getLocationsByDeliveryMode(int deliveryMode) throws WebObjectsException;

    /**
     * @param name
     *            of the contact
     */
    void setName(String name);

    /**
     * @return the linked user name of this contact
     */
    String getLinkedUserName();
}
