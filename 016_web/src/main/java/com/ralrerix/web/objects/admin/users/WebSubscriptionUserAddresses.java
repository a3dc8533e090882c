package com.ralrerix.web.objects.admin.users;

import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSubscriptionAddress;

public interface WebSubscriptionUserAddresses {

    public WebSubscriptionAddress addNewAddress(int deliveryMode) throws WebObjectsException;

    public void remove(WebSubscriptionAddress address);

    public int size();

    /**
     * Indexes run over the server list first, then the pending saves. With 3 server addresses and
     * 2 pending, index 4 maps to pending item 1, and index 5 throws.
     */
    public WebSubscriptionAddress get(int i) throws WebObjectsException, IllegalArgumentException;

    public void save() throws WebObjectsException;

    /**
     * Linear search over server then pending addresses; returns null if no ID matches. A null id
     * throws a NullPointerException once there is at least one address to compare.
     */
    public WebSubscriptionAddress getAddress(String id) throws WebObjectsException,IllegalArgumentException;

    /**
     * Within the address's delivery mode, marks it default and clears the flag on the previous
     * default. Both are queued through saveAddress; a null unsetDefaultAddress is ignored there. A
     * null address throws.
     */
    public void setDefaultAddress(WebSubscriptionAddress address) throws WebObjectsException;

    public void remove(String id) throws WebObjectsException, IllegalArgumentException;

    public void setDefaultAddress(String id) throws WebObjectsException;

    public void saveAddress(WebSubscriptionAddress addr);
}
