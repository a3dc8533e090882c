package com.ralrerix.web.objects;

public interface WebIServerSubscriptionDeviceLookUp {

    public WebIServerSubscriptionDevice getDeviceByID(String id);

    /**
     * When all of the low 12 bits are set, the full shared list is returned. Otherwise a device
     * matches when it shares any bit with the mask, e.g. mask 6 matches modes 2 and 4. A mask of 0
     * gives an empty list.
     */
    public SimpleList getDevicesByDeliveryMode(int deliveryMode);
}
