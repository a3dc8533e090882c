package com.ralrerix.web.objects;

public interface WebSubscriptionRecipient {

    /**
     * Gets the location.
     * 
     * @return the location
     * @see com.ralrerix.web.objects.WebSubscriptionRecipient#getLocation()
     */
    public WebSubscriptionLocation getLocation();

    /**
     * Gets the contact.
     * 
     * @return the contact
     * @see com.ralrerix.web.objects.WebSubscriptionRecipient#getContact()
     */
    public WebSubscriptionContact getContact();

    /**
     * Gets the subscription id.
     * 
     * @return the subscription id
     * @see com.ralrerix.web.objects.WebSubscriptionRecipient#getSubscriptionID()
     */
    public String getSubscriptionID();

    /**
     * Checks if is user default contact.
     * 
     * @return true, if is user default contact
     * @throws WebObjectsException
     *             the web objects exception
     */
    public boolean isUserDefaultContact() throws WebObjectsException;

    /**
     * This returns true if the location does not exist. location does not exist
     * means: location is null, or location is transient.
     * 
     * @return true, if is default location
     * @throws WebObjectsException
     *             the web objects exception
     */
    public boolean isDefaultLocation() throws WebObjectsException;
}
