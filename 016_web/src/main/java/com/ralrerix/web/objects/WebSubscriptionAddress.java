package com.ralrerix.web.objects;

import com.ralrerix.utils.serialization.Persistable;

/**
 * <p>WebSubscriptionAddress is an abstract interface for the addressing information that is needed for a subscription.
 * You can return subclasses based on the delivery type of the subscription.
 * For example, WebSubscriptionDeviceDefaultPrinters</p>
 *
 * <h4>WebSubscriptionAddress methods</h4>
 *
 * <p>The following method applies to all subscriptions:</p>
 *
 * <ul>
 *     <li>getDevice()</li>
 * </ul>
 *
 * @see <code>WebSubscriptionDevice</code>
 */
public interface WebSubscriptionAddress extends WebSubscriptionComponent, EditableObject, Persistable
{
    //
    // addresses
    //

    /**
     * <p>Returns a WebSubscriptionDevice object to retrieve the delivery device for this subscription address.</p>
     *
     *  @return The WebSubscriptionDevice object, null if it does not exist.
     * @throws WebFeatureUnsupportedException if this feature is not supported. Use access control
     * list (ACL) to set feature support.
     * @see WebSubscriptionDevice
     */
    public WebSubscriptionDevice getDevice() throws WebObjectsException;

    /**
     * <p>Sets the WebSubscriptionDevice object that this subscription address uses to deliver its object.</p>
     *
     * @param device A WebSubscriptionDevice object representing the device.
     *
     * Note: To update the database field of Web Task Recipient based on Devices, check this flag.
     *         SECURITY ASSUMPTION: for system owned objects like Web Address,
     *              don't have the ACL privilege to grant the users, it doesn't mean that:
     *              those system-owned objects are not configurable, by the way,
     *              because, address has 1-to-many relationship with Subscriptions, so it is configurable
     * @see WebSubscriptionDevice
     */
    public void setDevice(WebSubscriptionDevice device);

    /**
     * <p>Sets the WebSubscriptionDevice object that this subscription address uses to deliver its object
     * based on the deviceId.</p>
     *
     * @param deviceId A String containing the ID of the delivery device.
     *
     * @throws WebFeatureUnsupportedException if this feature is not supported. Use access control
     * list (ACL) to set feature support.
     * @see WebSubscriptionDevice
     */
    public void setDevice(String deviceId) throws WebObjectsException;

    /**
     * <p>Sets the address as the default.</p>
     *
     * @see #isDefault
     * @deprecated Use {@link WebSubscriptionAddress#setDefault(boolean)}
     */
    @Deprecated
    public void setDefault();

    /**
     * <p>Sets whether the address is the default address.
     * This method will automatically make all other addresses with the same transmission properties
     * and used by the same user non-default.</p>
     *
     * @param isDefault A boolean for whether the address is the default address.
     * @see #isDefault
     */
    public void setDefault(boolean isDefault);

    //
    // transpropsId
    //

    /**
     * <p>Returns the identifier of the transmission properties used for this address.
     * The returned id will match with one of the ids in WebDistributionServices.getTransPropForDSvrType(_deviceId).</p>
     *
     * <p><b>Note:</b>This method applies to email addresses.</p>
     *
     * @return  The String that specifies the transmission properties identifier.
     *
     * @see WebDistributionService
     * @see WebDistributionServices
     * @see WebDistributionServers
     * @see WebDistributionServer
     */
    public String getTranspropsID();

    //
    // delivery window
    //

    /**
     * <p>Returns the time frame when this subscription will be delivered.</p>
     *
     * <p>This is an arbitrary string that can be set at the user level or at the recipient level.
     * It is only needed on the Intelligence Server to allow the timezone of the user to be honored. The
     * Narrowcast Server does not use this information..</p>
     *
     *  @return A string that describes the valid time frame for delivery.
     * @throws WebFeatureUnsupportedException if this feature is not supported. Use access control
     * list (ACL) to set feature support.
     */
    public String getDeliveryWindow();

    /**
     * <p>Sets the time frame when this subscription will be delivered.</p>
     *
     * <p>This is an arbitrary string that can be set at the user level or at the recipient level.
     * It is only needed on the Intelligence Server to allow the timezone of the user to be honored. The
     * Narrowcast Server does not use this information..</p>
     *
     * @param deliveryWindow A string describing the time range valid for delivery to this subscription address.
     * @throws WebFeatureUnsupportedException if this feature is not supported. Use access control
     * list (ACL) to set feature support.
     */
    public void setDeliveryWindow(String deliveryWindow);

    //
    // pin
    //

    /**
     * <p>Returns the address for a wireless BlackBerry wireless pager in this subscription.</p>
     *
     * @return A string representing the wireless pager ID.
     * @throws WebFeatureUnsupportedException if this feature is not supported. Use access control
     * list (ACL) to set feature support.
     */
    public String getPIN();

    /**
     * <p>Sets the address for a Blackberry wireless pager as part of this subscription's device.</p>
     *
     * <p>This method does not apply to email devices.</p>
     *
     *  @param pin A string representing the wireless pager ID.
     * @throws WebFeatureUnsupportedException if this feature is not supported. Use access control
     * list (ACL) to set feature support.
     */
    public void setPIN(String pin);

    //
    // default
    //

    /**
     * <p>Returns a Boolean value that indicates whether this address is the user's default address for its delivery type.</p>
     *
     * <p><b>Note:</b>The default recipient terminology does not exist in this release.</p>
     *
     * <p>If this address is set as the default for its type, this method true.</p>
     *
     * <p>A default address is optional and depends on the server definition.
     * For example, each user has one default email address that cannot be changed
     * and its transaction properties can be overridden when it is used in a subscription.</p>
     *
     * @return True if this address is the default address for its notification type.
     *
     * @throws WebFeatureUnsupportedException if this feature is not supported. Use access control
     * list (ACL) to set feature support.
     */
    public boolean isDefault();

    //
    // value
    //

    /**
     * <p>Sets an address value as part of a subscription.</p>
     *
     *  @param value A String representing the subscription address.
     *
     * @throws WebFeatureUnsupportedException if this feature is not supported. Use access control
     * list (ACL) to set feature support.
     */
    public void setValue(String value);

    /**
     * <p>Sets the name of the address as part of a subscription.</p>
     *
     * @param name The name to assign to this address.
     *
     * @throws WebFeatureUnsupportedException if this feature is not supported. Use access control
     * list (ACL) to set feature support.
     */
    public void setName(String name);

    /**
     * <p>Returns an address value as part of a subscription.</p>
     *
     *  @return A String representing the subscription address.
     *
     * @throws WebFeatureUnsupportedException if this feature is not supported. Use access control
     * list (ACL) to set feature support.
     * @see <code>WebSubscriptionDevice</code>
     */
    public String getValue();

    //
    // delivery mode
    //

    /**
     * <p>Returns the type of addressing information needed by the subscription (that is, email, printer, and so on.)</p>
     *
     *  @return An integer that corresponds to one of the following constants:
     *    <code>DELIVERY_TO_EMAIL, <code>DELIVERY_TO_PRINTER, <code>DELIVERY_TO_FILE</code>,
     *    <code>DELIVERY_TO_HISTORYLIST</code>, <code>DELIVERY_TO_CACHE</code>.
     * @throws WebFeatureUnsupportedException if this feature is not supported. Use access control
     * list (ACL) to set feature support.
     *
     * @see WebSubscriptionEmailList
     */
    public int getDeliveryMode() throws WebObjectsException;

    /**
     * <p>Checks whether this WebSubscriptionAddress object will be saved to the metadata repository.</p>
     *
     * <p>To indicate that the object has been saved to the metadata repository, call the WebJob.save() method.</p>
     *
     *  @return true, if the object is not yet saved.
     * @throws WebFeatureUnsupportedException if this feature is not supported. Use access control
     * list (ACL) to set feature support.
     */
    public boolean isNew();

    /**
     * <p>Returns the set of WebSubscription objects that use this WebSubscriptionAddress object.</p>
     *
     *  @return a WebSubscriptionList object
     * @throws WebFeatureUnsupportedException if this feature is not supported. Use access control
     * list (ACL) to set feature support.
     */
    public SimpleList getSubscriptions() throws WebObjectsException;

    /**
     * <p>Returns the set of WebSubscription objects that use this WebSubscriptionAddresss beginning at the
     * specified index.</p>
     *
     *  @param start0 The index of first object to return.
     * @param count0 The index of the last object to return.
     *
     * @return  A WebSubscriptionList object.
     *
     * @throws WebFeatureUnsupportedException if this feature is not supported. Use access control
     * list (ACL) to set feature support.
     */
    public SimpleList getSubscriptions(int start0, int count0) throws WebObjectsException;

    /**
     * <p>Returns the set of WebSubscription objects that use this WebSubscriptionAddress object.</p>
     *
     *  @param filter A WebSubscriptionsFilter object specifying how to filter the list.
     * @param start The index of first object to return.
     * @param count The index of the last object to return.
     * @return  A WebSubscriptionList object.
     *
     *  @throws WebFeatureUnsupportedException if this feature is not supported. Use access control
     * list (ACL) to set feature support.
     */
    public SimpleList getSubscriptions(WebSubscriptionsFilter filter,
                                       int start,
                                       int count) throws WebObjectsException;

    /**
     * <p>Returns the number of WebSubscription objects that use this WebSubscriptionAddress object.</p>
     *
     * @return  An integer representing the number of subscriptions.
     *
     * @throws WebFeatureUnsupportedException if this feature is not supported. Use access control
     * list (ACL) to set feature support.
     */
    public int getSubscriptionsCount() throws WebObjectsException;

    /**
     * <p>Sets the delivery mode of the subscription.</p>
     *
     * @param mode  An integer that represents the delivery mode of the subscription.
     * The valid values for the delivery modes are:
     *
     *  <code>DELIVERY_TO_EMAIL, <code>DELIVERY_TO_PRINTER, <code>DELIVERY_TO_FILE</code>,
     *    <code>DELIVERY_TO_HISTORYLIST, <code>DELIVERY_TO_CACHE, <code>DELIVERY_TO_FTP,
     *    <code>DELIVERY_TO_MOBILE</code>, <code>DELIVERY_TO_S3</code>,<code>DELIVERY_TO_HDFS</code>
     *
     */
    public void setDeliveryMode(int mode);

    /**
     * <p>Updates the contact and delivery mode information of this subscription address.
     * If the map data is erased by mistake, it will generate default map data.</p>
     *
     * <p><b>Note:</b> The write-back strategy is used to avoid writing back data to the database.
     * In common situations (including the positive terminal job), users don't know or don't need to know
     * any information about address.</p>
     *
     * <p>Call one of the following methods to make the address entity initialized immediately:</p>
     * <ul>
     *   <li>WebSubscription.getAddress()</li>
     *   <li>SubscriptionsManager.getAddresses()</li>
     *   <li>SubscriptionsManager.setAddress()</li>
     * </ul>
     *
     * <p>Do not instantiate an object of this interface directly, use one of the methods above to get that object.</p>
     */
    public void setContact(String contact);

}
