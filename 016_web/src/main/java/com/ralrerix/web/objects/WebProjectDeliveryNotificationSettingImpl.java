package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;

/**
 * A delivery notification setting of one delivery notification module of the project (a
 * "delivery_notification_setting" under "delivery_notification_module"). Changes are mirrored into
 * the owning server definition's delta as a delivery notification setting of that module.
 */
class WebProjectDeliveryNotificationSettingImpl extends WebProjectSettingImpl {

    private final int moduleID;

    WebProjectDeliveryNotificationSettingImpl(WebObjectsFactory factory, WebServerDefImpl ownerServerDef, WebProjectReferenceImpl ownerProject, int settingId, int settingDataType, String settingValue, int moduleID) {
        super(factory, ownerServerDef, ownerProject, settingId, settingDataType, settingValue);
        this.moduleID = moduleID;
    }

    /**
     * The delta is appended before the local value changes, so if appending throws, the old value
     * stays.
     */
    public void setValue(String s) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebProjectDeliveryNotificationSettingImpl", "setValue", "ENTRY", s);
        try {
            ownerServerDef.getServerDefDelta().appendSetProjectDeliveryNotificationSetting(ownerProject.getProjectDSSID(), id, dataType, s, moduleID);
            value = s;
        } finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebProjectDeliveryNotificationSettingImpl", "setValue", "RETURN");
        }
    }
}
