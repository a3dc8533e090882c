package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;

/**
 * A statistics setting of one statistics module of the project (a "statss" under "smdl"). Changes
 * are mirrored into the owning server definition's delta as a statistics setting of that module.
 */
class WebProjectStatisticsSettingImpl extends WebProjectSettingImpl {

    private final int moduleID;

    WebProjectStatisticsSettingImpl(WebObjectsFactory factory, WebServerDefImpl ownerServerDef, WebProjectReferenceImpl ownerProject, int settingId, int settingDataType, String settingValue, int moduleID) {
        super(factory, ownerServerDef, ownerProject, settingId, settingDataType, settingValue);
        this.moduleID = moduleID;
    }

    /**
     * The delta is appended before the local value changes, so if appending throws, the old value
     * stays.
     */
    public void setValue(String s) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebProjectStatisticsSettingImpl", "setValue", "ENTRY", s);
        try {
            ownerServerDef.getServerDefDelta().appendSetProjectStatisticsSetting(ownerProject.getProjectDSSID(), id, dataType, s, moduleID);
            value = s;
        } finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebProjectStatisticsSettingImpl", "setValue", "RETURN");
        }
    }
}
