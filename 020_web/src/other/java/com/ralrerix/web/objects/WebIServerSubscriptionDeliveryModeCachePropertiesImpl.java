/*
 * Delivery properties for the cache mode, reported as mode 64, where only expiration_date and
 * ExecutionFlags count as delivery settings; the map serves as a set of names and its values are
 * always null.
 */
package com.ralrerix.web.objects;

import java.util.HashMap;

class WebIServerSubscriptionDeliveryModeCachePropertiesImpl extends
        WebIServerSubscriptionDeliveryModePropertiesImpl implements
        WebSubscriptionDeliveryModeProperties {
    private static final HashMap<String,String> delProps;
    static
    {
        delProps = new HashMap<String,String>(1);
        delProps.put("expiration_date", null);
        delProps.put("ExecutionFlags", null);
    }


    boolean isDeliverySettingsProperty(String name)
    {
        return delProps.containsKey(name);
    }

    public int getMode()
    {
        return 64;
    }
}
