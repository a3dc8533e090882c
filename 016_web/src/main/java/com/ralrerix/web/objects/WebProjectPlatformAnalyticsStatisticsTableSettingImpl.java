package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;

/**
 * A setting of the project's platform analytics statistics tables (a "stat_pa_tbl_setting" of the
 * project reference). Changes are mirrored into the owning server definition's delta as a platform
 * analytics statistics table setting.
 */
class WebProjectPlatformAnalyticsStatisticsTableSettingImpl extends WebProjectSettingImpl {

    WebProjectPlatformAnalyticsStatisticsTableSettingImpl(WebObjectsFactory factory, WebServerDefImpl ownerServerDef, WebProjectReferenceImpl ownerProject, int settingId, int settingDataType, String settingValue) {
        super(factory, ownerServerDef, ownerProject, settingId, settingDataType, settingValue);
    }

    /**
     * The delta is appended before the local value changes, so if appending throws, the old value
     * stays.
     */
    public void setValue(String s) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebProjectPlatformAnalyticsStatisticsTableSettingImpl", "setValue", "ENTRY", s);
        try {
            ownerServerDef.getServerDefDelta().appendSetProjectStatisticsPATableSetting(ownerProject.getProjectDSSID(), id, dataType, s);
            value = s;
        } finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebProjectPlatformAnalyticsStatisticsTableSettingImpl", "setValue", "RETURN");
        }
    }
}
