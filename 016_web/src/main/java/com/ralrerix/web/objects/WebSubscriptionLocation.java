package com.ralrerix.web.objects;

/**
 * Where a subscription delivers to: an address of a contact or a user, on a device.
 */
public interface WebSubscriptionLocation {

    public String getID();

    public String getDisplayName();

    /**
     * Returns the key that identifies this location in a saved state.
     */
    public String getStringKey();

    /**
     * Returns the address this location stands for.
     */
    public WebSubscriptionAddress getAddress() throws WebObjectsException;

    /**
     * Returns the device the deliveries go through.
     */
    public WebSubscriptionDevice getDevice() throws WebObjectsException;

    /**
     * Returns true if a delivery here needs an address value (an e-mail address, a path).
     */
    public boolean requiresAddress();

    /**
     * Returns true if the prefix of the address can be browsed (a folder of a file device).
     */
    public boolean isAddressPrefixBrowsable();

    public boolean hasPath();

    public String getPath();
}
