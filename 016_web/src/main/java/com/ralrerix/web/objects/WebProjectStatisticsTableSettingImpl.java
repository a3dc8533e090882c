package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;

/**
 * A setting of the project's statistics tables (a "stat_tbl_setting" of the project reference).
 * Changes are mirrored into the owning server definition's delta as a statistics table setting.
 */
class WebProjectStatisticsTableSettingImpl extends WebProjectSettingImpl {

    WebProjectStatisticsTableSettingImpl(WebObjectsFactory factory, WebServerDefImpl ownerServerDef, WebProjectReferenceImpl ownerProject, int settingId, int settingDataType, String settingValue) {
        super(factory, ownerServerDef, ownerProject, settingId, settingDataType, settingValue);
    }

    /**
     * The delta is appended before the local value changes, so if appending throws, the old value
     * stays.
     */
    public void setValue(String s) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebProjectStatisticsTableSettingImpl", "setValue", "ENTRY", s);
        try {
            ownerServerDef.getServerDefDelta().appendSetProjectStatisticsTableSetting(ownerProject.getProjectDSSID(), id, dataType, s);
            value = s;
        } finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebProjectStatisticsTableSettingImpl", "setValue", "RETURN");
        }
    }
}
