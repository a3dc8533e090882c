/*
 * Describes FTP delivery: getMode reports 8192, and the delivery-setting keys are those in
 * ftpDelProps. The backup location, backup use, folder creation and file overwrite values are read
 * and written as keys in the shared property map. The space delimiter is held in a field.
 */
package com.ralrerix.web.objects;

import java.util.HashMap;

class WebIServerSubscriptionDeliveryModeFTPPropertiesImpl extends
        WebIServerSubscriptionDeliveryModePropertiesImpl implements
        WebSubscriptionDeliveryModeFTPProperties, Cloneable {

    /**
     * Only key membership matters; every value is null.
     */
    private static final HashMap<String, String> ftpDelProps = new HashMap<String, String>(
            15);
    static {
        ftpDelProps.put("fileName", null);
        ftpDelProps.put("zipFileName", null);
        ftpDelProps.put("zipPassword", null);
        ftpDelProps.put("ProtectZipFile", null);
        ftpDelProps.put("expiration_date", null);
        ftpDelProps.put("expiration_timezone", null);
        ftpDelProps.put("zip", null);
        ftpDelProps.put("ExecutionFlags", null);
        ftpDelProps.put("ContactCollectionMode", null);
        ftpDelProps.put("SpaceDelimiter", null);
        ftpDelProps.put("BackupLocation", null);
        ftpDelProps.put("UseBackupLocation", null);
        ftpDelProps.put("CreateFolders", null);
        ftpDelProps.put("OverwriteFiles", null);
    }

    private String _spaceDelimiter;

    @Override
    public int getMode() {
        return 8192;
    }

    @Override
    public Object clone() {
        return new WebIServerSubscriptionDeliveryModeFTPPropertiesImpl();
    }

    @Override
    boolean isDeliverySettingsProperty(String property) {
        return ftpDelProps.containsKey(property);
    }

    /**
     * Set only by the server's delivery settings; there is no setter.
     */
    public String getBackupLocation() {
        return getStringValue("BackupLocation");
    }

    /**
     * The backup, folder and overwrite flags each map to a key of the same name through the base
     * boolean helpers.
     */
    public boolean useBackupLocation() {
        return getBooleanValue("UseBackupLocation");
    }

    public void setUseBackupLocation(boolean bool) {
        setBooleanValue("UseBackupLocation", bool);
    }

    public boolean createFolders() {
        return getBooleanValue("CreateFolders");
    }

    public void setCreateFolders(boolean bool) {
        setBooleanValue("CreateFolders", bool);
    }

    public boolean overwriteFiles() {
        return getBooleanValue("OverwriteFiles");
    }

    public void setOverwriteFiles(boolean bool) {
        setBooleanValue("OverwriteFiles", bool);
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

}
