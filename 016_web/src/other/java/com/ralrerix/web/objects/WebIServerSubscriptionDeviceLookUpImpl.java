package com.ralrerix.web.objects;

import com.ralrerix.utils.SimpleListObj;

import java.util.HashMap;
import java.util.Map;

class WebIServerSubscriptionDeviceLookUpImpl implements WebIServerSubscriptionDeviceLookUp
{
    private SimpleListObj deviceList = null;
    private Map<String, WebIServerSubscriptionDevice> devicesById = new HashMap<String, WebIServerSubscriptionDevice>();
    
    /**
     * Takes a list of devices and populates the internal lookup maps/lists. Assumes the list is not readonly and will make it readonly.
     * @param deviceList a list of WebIServerSubscriptionDevice
     */
    void populate(SimpleListObj deviceList)
    {
        // The caller's list is sorted and made read-only in place, so it must not be read-only on
        // entry and cannot be changed afterwards.
        this.deviceList = deviceList;

        WebSubscriptionComparatorHelper ch = new WebSubscriptionComparatorHelper(true);
        WebSubscriptionComparatorHelper.DeviceComparator comp = ch.new DeviceComparator();
        this.deviceList.sort(comp);
        this.deviceList.setReadOnly(true);

        int numOfItems = deviceList.size();
        for (int i = 0; i < numOfItems; i++)
        {
            WebIServerSubscriptionDevice device = (WebIServerSubscriptionDevice) deviceList.item(i);
            // A duplicate ID keeps the later device in sorted order; the list still holds both.
            devicesById.put(device.getID(), device);
        }
    }
    
    public WebIServerSubscriptionDevice getDeviceByID(String deviceID)
    {
        return devicesById.get(deviceID);
    }

    public SimpleList getDevicesByDeliveryMode(int bitmask)
    {
        // When every bit in mask 0x6fff (28671) is set, the whole list is returned with no
        // filtering.
        if ((bitmask & 0x6fff) == 28671)
        {
            return deviceList; // no change -- the same sorted, read-only list
        }
        
        SimpleListObj filteredDevices = new SimpleListObj();
        final int devListSize = deviceList.size();
        for (int i=0 ; i < devListSize ; i++)
        {
            WebIServerSubscriptionDevice device = (WebIServerSubscriptionDevice)deviceList.item(i);
            // A device is kept if any of its mode bits overlaps the mask; a zero mask returns an
            // empty list.
            if ((device.getDeliveryMode() & bitmask) != 0)
            {
                filteredDevices.add(device);
            }
        }
        
        filteredDevices.setReadOnly(true); // keeps the order of the sorted device list
        return filteredDevices;

    }
}
