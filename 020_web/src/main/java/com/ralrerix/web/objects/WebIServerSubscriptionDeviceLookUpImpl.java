/*
 * Holds one sorted, read-only device list and an ID index over it, both filled by populate, which
 * must run before either query. getDeviceByID answers from the map and returns null for unknown
 * IDs. getDevicesByDeliveryMode filters the sorted list by a bitwise AND against the requested
 * mode.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.SimpleListObj;

import java.util.HashMap;
import java.util.Map;

class WebIServerSubscriptionDeviceLookUpImpl
    implements WebIServerSubscriptionDeviceLookUp
{

    private SimpleListObj deviceList;
    private Map devicesById;

    WebIServerSubscriptionDeviceLookUpImpl()
    {
        deviceList = null;
        devicesById = new HashMap();
    }

    void populate(SimpleListObj devices)
    {
        // The list passed in is sorted and made read-only in place, not copied, so the caller's
        // list changes too.
        deviceList = devices;
        WebSubscriptionComparatorHelper comparatorHelper = new WebSubscriptionComparatorHelper(true);
        WebSubscriptionComparatorHelper.DeviceComparator comparator = comparatorHelper.new DeviceComparator();
        deviceList.sort(comparator);
        deviceList.setReadOnly(true);
        for(int index = 0; index < devices.size(); index++)
        {
            WebIServerSubscriptionDevice device = (WebIServerSubscriptionDevice)devices.item(index);
            // If two devices share an ID, the map keeps the later one in sorted order.
            devicesById.put(device.getID(), device);
        }

    }

    public WebIServerSubscriptionDevice getDeviceByID(String id)
    {
        return (WebIServerSubscriptionDevice)devicesById.get(id);
    }

    public SimpleList getDevicesByDeliveryMode(int deliveryMode)
    {
        // When all twelve low bits are set, as in 4095 or 0x1fff, the full sorted list is
        // returned; otherwise mode 6, for example, matches every device whose mode includes bit 2
        // or bit 4.
        if((deliveryMode & 0xfff) == 4095)
            return deviceList;
        SimpleListObj matching = new SimpleListObj();
        for(int index = 0; index < deviceList.size(); index++)
        {
            WebIServerSubscriptionDevice device = (WebIServerSubscriptionDevice)deviceList.item(index);
            if((device.getDeliveryMode() & deliveryMode) != 0)
                matching.add(device);
        }

        // The filtered list keeps the sorted order and is returned read-only, like the full list.
        matching.setReadOnly(true);
        return matching;
    }
}
