/*
 * Pushes statistics and client telemetry settings to the server and reads them back. The modify
 * method changes server setting 179 on the active server definition. It also queues per-project
 * statistics table settings into that definition's delta for every accessible project, then saves
 * the definition once. The two read methods get the result: one reads setting 179 back, and the
 * other sends an XML command built by statisticXMLCommand and lets a response handler decide
 * whether statistics collection is on. The class keeps no state of its own; each call works only
 * from the session it is given.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.actions.PlatformAnalyticsStatisticsTableSettingResponseHandler;
import com.ralrerix.webapi.ACMSessionIdResolver;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.MSTRWebAPIException;

import org.xml.sax.SAXException;

public class PlatformAnalyticsStatisticsTableSettingsXMLUtil {

    public static final String DEFAULT_CLIENT_TELEMETRY_SWITCH_RAW_TEXT = "{}";

    /**
     * The constructor throws, so even a reflective instantiation fails with IllegalStateException;
     * all members are static.
     */
    private PlatformAnalyticsStatisticsTableSettingsXMLUtil() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Sets the client telemetry switch and the statistics table settings of all accessible projects,
     * using the server definition delta object to update metadata.
     */
    public static void modifyBasicStatsAndClientTelemetryForAllProjects(WebIServerSession session, String value, String strClientTelemetrySwitchTextSetting) throws WebObjectsException {
        // Only projects accessible in the cluster get table settings; if the list is empty, only
        // the setting 179 change is saved.
        WebProjectInstances projInstances = session.getFactory().getProjectSource().getAccessibleProjectsInCluster();
        WebObjectSource source = session.getFactory().getObjectSource();
        WebServerDef oWebServerDef = source.getActiveServerDef();

        // Set the client telemetry switch section
        oWebServerDef.getServerSettings().getItemByID(179).setValue(strClientTelemetrySwitchTextSetting);

        // The cast requires the active definition to be a WebServerDefImpl, otherwise
        // ClassCastException. The delta only collects changes; nothing reaches the server until
        // source.save below.
        WebServerDefDelta delta = ((WebServerDefImpl)oWebServerDef).getServerDefDelta();
        for (int i = 0; i < projInstances.size(); i++) {
            String strGUID = projInstances.get(i).getProjectDSSID();
            // Every project gets the same value for 13 tables (1 to 4, 7, 8, 11, 12, 14, 16, 17,
            // 18 and 22), each with a second argument of 0.
            delta.appendSetProjectStatisticsPATableSetting(strGUID, 1, 0, value);
            delta.appendSetProjectStatisticsPATableSetting(strGUID, 2, 0, value);
            delta.appendSetProjectStatisticsPATableSetting(strGUID, 3, 0, value);
            delta.appendSetProjectStatisticsPATableSetting(strGUID, 4, 0, value);
            delta.appendSetProjectStatisticsPATableSetting(strGUID, 7, 0, value);
            delta.appendSetProjectStatisticsPATableSetting(strGUID, 8, 0, value);
            delta.appendSetProjectStatisticsPATableSetting(strGUID, 11, 0, value);
            delta.appendSetProjectStatisticsPATableSetting(strGUID, 12, 0, value);

            delta.appendSetProjectStatisticsPATableSetting(strGUID, 14, 0, value);
            delta.appendSetProjectStatisticsPATableSetting(strGUID, 16, 0, value);
            delta.appendSetProjectStatisticsPATableSetting(strGUID, 17, 0, value);
            delta.appendSetProjectStatisticsPATableSetting(strGUID, 18, 0, value);
            delta.appendSetProjectStatisticsPATableSetting(strGUID, 22, 0, value);

            // 157 is the same id that statisticXMLCommand computes as 8 + 149 when asked for the
            // platform analytics variant.
            delta.appendSetProjectSetting(strGUID, 157, 3 , value);
        }

        // The apply-on-save flag is set before save so that this save runs with it already on.
        oWebServerDef.setApplyOnSave(true);
        source.save(oWebServerDef);
    }

    public static String getClientTelemetrySwitchRawText(WebIServerSession session) throws WebObjectsException {
        // Returns the stored value of setting 179 cast to String; a non-String value fails with
        // ClassCastException.
        return (String) session.getFactory().getObjectSource().getServerSettings().get(179);
    }

    public static boolean isStatsCollectionOnForProject(WebIServerSession session, String projDSSID) throws WebObjectsException, MSTRWebAPIException, SAXException {

        // The gprs element carries the resolved session id, while the transport call below passes
        // the raw session id.
        String sessID = ACMSessionIdResolver.resolveSessionId(session.getSessionID()).getSessionId();
        SAXSupport saxSupport = SAXSupport.getInstance();

        // Passing true selects the stat_pa_ tags and property id 157 in the command.
        String response =
                DSSXMLClassFactory.getServerSessionInstance().sendXMLCommand(
                        PlatformAnalyticsStatisticsTableSettingsXMLUtil.statisticXMLCommand(true, sessID, projDSSID), session.getSessionID(), null, null);

        // A new handler is made for each call, and its result is read only after parse has
        // finished.
        PlatformAnalyticsStatisticsTableSettingResponseHandler srHandler = new PlatformAnalyticsStatisticsTableSettingResponseHandler();
        saxSupport.parse(response, srHandler);
        return srHandler.isStatsCollectionOn();
    }

    /**
     * For true, "sid" and "pgd" it yields the st/sst/st/cmd wrapper around gprs sid="sid"
     * pgd="pgd", which holds a pss list of ps ix="157" and ps ix="135", then stat_pa_tbl_settings
     * with stat_pa_tbl_setting ix 19, 20 and 21. For false, the ps id is 8 and the tags lose
     * "_pa".
     */
    public static String statisticXMLCommand(boolean isPlatformAnalyticsSetting, String strServerSessionID, String strProjectID) {

        final String STATISTIC_TABLE_SETTINGS = isPlatformAnalyticsSetting ? "stat_pa_tbl_settings" : "stat_tbl_settings";
        final String STATISTIC_TABLE_SETTING = isPlatformAnalyticsSetting ? "stat_pa_tbl_setting" : "stat_tbl_setting";
        final int PLATFORM_ANALYTICS_PROPERTY_SET_ID = 8;
        // Evaluates to 8 + 149 = 157.
        final int USE_PLATFORM_ANALYTICS_PROPERTY_ID = PLATFORM_ANALYTICS_PROPERTY_SET_ID + 149;

        // Requests exactly the three table entries with ix 19, 20 and 21, using whichever tag pair
        // the flag chose.
        String statisticsTableSettingsString = String.format("<%s><%s ix=\"%d\"/><%s ix=\"%d\"/><%s ix=\"%d\"/></%s>",
                STATISTIC_TABLE_SETTINGS,
                STATISTIC_TABLE_SETTING, 19,
                STATISTIC_TABLE_SETTING, 20,
                STATISTIC_TABLE_SETTING, 21,
                STATISTIC_TABLE_SETTINGS
        );

        String getSettingsCommand = String.format("<prjref><pss><ps ix=\"%d\"/><ps ix=\"%d\"/></pss>%s</prjref>",
                (isPlatformAnalyticsSetting ? USE_PLATFORM_ANALYTICS_PROPERTY_ID : PLATFORM_ANALYTICS_PROPERTY_SET_ID),
                135,
                statisticsTableSettingsString
        );

        // The project's settings request is nested inside the session and command wrappers;
        // session and project ids are inserted as given.
        String xmlCommand =
                String.format("<st><sst><st><cmd><gprs sid=\"%s\" pgd=\"%s\">%s</gprs></cmd></st></sst></st>",
                        strServerSessionID, strProjectID, getSettingsCommand
                );
        return xmlCommand;
    }

}
