package com.ralrerix.web.objects;

import java.util.HashMap;

/**
 * Delivery properties for mode 4096, the delivery of a personal view. The personal view mode
 * tells which client the view is for: 1 for the desktop, 0 (the default) for mobile devices; it
 * travels as the subscription's "pv_mode" attribute.
 */
public class WebIServerSubscriptionDeliveryModePersonalViewPropertiesImpl extends
        WebIServerSubscriptionDeliveryModePropertiesImpl implements
        WebSubscriptionDeliveryModeProperties {

    /**
     * Used only as a key set; the values are always null.
     */
    private static final HashMap<String, String> delProps = new HashMap<String, String>(
            4);
    static {
        // properties that belong to the delivery settings
        delProps.put("expiration_date", null);
        delProps.put("ExecutionFlags", null);
        delProps.put("expiration_timezone", null);
    }

    private int personalViewMode = 0;

    WebIServerSubscriptionDeliveryModePersonalViewPropertiesImpl() {
    }

    @Override
    boolean isDeliverySettingsProperty(String property) {
        return delProps.containsKey(property);
    }

    @Override
    public int getMode() {
        return 4096;
    }

    /**
     * @return 1 when the personal view is for the desktop, 0 when it is for mobile devices
     */
    public int getPersonalViewMode() {
        return this.personalViewMode;
    }

    public void setPersonalViewMode(int personalViewMode) {
        this.personalViewMode = personalViewMode;
    }
}
