/*
 * Describes file delivery: getMode reports 2, and the delivery-setting keys come from
 * fileDelProps. The burst subfolder is stored under "BurstSubFolder" in the shared property map,
 * while the space delimiter is held in a field.
 */
package com.ralrerix.web.objects;

import java.util.HashMap;

class WebIServerSubscriptionDeliveryModeFilePropertiesImpl extends
        WebIServerSubscriptionDeliveryModePropertiesImpl implements
        WebSubscriptionDeliveryModeFileProperties, Cloneable {

    /**
     * Only key membership matters; every value is null.
     */
    private static final HashMap<String, String> fileDelProps = new HashMap<String, String>(
            16);
    static {
        fileDelProps.put("fileName", null);
        fileDelProps.put("zipFileName", null);
        fileDelProps.put("zipPassword", null);
        fileDelProps.put("ProtectZipFile", null);
        fileDelProps.put("expiration_date", null);
        fileDelProps.put("expiration_timezone", null);
        fileDelProps.put("zip", null);
        fileDelProps.put("ExecutionFlags", null);
        fileDelProps.put("ContactCollectionMode", null);
        fileDelProps.put("SpaceDelimiter", null);
        fileDelProps.put("BurstSubFolder", null);

    }

    private String _spaceDelimiter;

    @Override
    public int getMode() {
        return 2;
    }

    @Override
    public Object clone() {
        return new WebIServerSubscriptionDeliveryModeFilePropertiesImpl();
    }

    @Override
    boolean isDeliverySettingsProperty(String property) {
        return fileDelProps.containsKey(property);
    }

    @Override
    public String getSpaceDelimiter() {
        // This value lives in a field, not in the property map.
        return _spaceDelimiter;
    }

    @Override
    public void setSpaceDelimiter(String spaceDelimiter) {
        _spaceDelimiter = spaceDelimiter;
    }

    @Override
    public String getBurstSubFolder() {
        // The subfolder is read from and written to the "BurstSubFolder" key.
        return getStringValue("BurstSubFolder");
    }

    @Override
    public void setBurstSubFolder(String folder) {
        setStringValue("BurstSubFolder", folder);
    }

}
