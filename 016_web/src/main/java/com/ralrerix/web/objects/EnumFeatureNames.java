package com.ralrerix.web.objects;

/**
 * Certain feature controlled by Intelligence Server, the name of which maybe used by different
 * modules.
 */
public interface EnumFeatureNames
{

    /**
     * Controls MSTR file exporting.
     */
    public String FEATURE_DS_MSTR_EXPORTING = "DS/MSTRFile";

    /**
     * Controls the Hadoop gateway.
     */
    public String FEATURE_BD_HADOOP_GATEWAY = "BD/HadoopGateway";

    /**
     * Controls the hierarchy-attribute feature with key "DM/FROnDB".
     */
    public String FEATURE_DM_HIERARCHY_ATTRIBUTE_DB = "DM/FROnDB";

    /**
     * Controls the new export option.
     */
    public String FEATURE_EE_NEE_EXPORT_OPTION = "EE/NewEEExportOption";

    /**
     * Indicate if Publish with PDF security setting is enabled
     */
    public String FEATURE_EE_NEE_ENCRYPT = "EE/PDFEncrypt";

    /**
     * Indicate if the shortcut node identifiers should be guids, or internal MIDs.
     */
    public String FEATURE_DS_GUIDASNODEIDENTIFIER = "DocServices/GUIDAsNodeIdentifier";

    /**
     * Indicate if the shortcut should be cached internally based on unique session id or not
     */
    public String FEATURE_DS_SHORTCUT_CACHE = "DocServices/ShortcutCache";

    /**
     * Indicate whether the mobile application is enabled.
     */
    public String FEATURE_APP_SCHEMA = "AppSchema";

    /**
     * Specifies the support for CData driver feature on Intelligence Server. This feature is named
     * as "SAPHanaSQL/CData" in IServer configuration
     */
    public String FEATURE_CDATA_ODATA = "SAPHanaSQL/CData";

    /**
     * Specifies the support for Cloud Connector driver feature on Intelligence Server. This feature
     * is named as "GW/CloudConnector" in IServer configuration
     */
    public String FEATURE_CLOUD_CONNECTOR = "GW/CloudConnector";

    /**
     * Indicates whether Gateway agent feature is enabled or not.
     */
    public String FEATURE_GD_GATEWAY_AGENT = "GD/DataGatewayAgent";

    /**
     * Indicates whether LiveConnectWithCache is enabled or not.
     */
    public String FEATURE_ENGINE_LIVE_CONNECT_WITH_CACHE = "Engine/LiveConnectWithCache";

    /**
     * Indicates whether HTML content is allowed on the Server or not.
     */
    public String FEATURE_SERVER_ALLOW_HTML_CONTENT = "Server/AllowHTMLContent";

    /**
     * Indicates whether salesforce search feature is enabled or not.
     */
    public String FEATURE_SF_SEARCH = "SF/Search";

    /**
     * Specifies whether the time zone support feature is enabled or not.
     */
    public String FEATURE_OM_SUPPORT_TIMEZONES = "OM/TimezoneSupport";

    /**
     * Indicates whether Workday data gateway feature is enabled or not.
     */
    public String FEATURE_GD_WORKDAY = "GD/Workday";

    /**
     * Specifies whether the Group By real time aggregation SQL generation feature is enabled or not.
     * Applies only to xDBC data sources.
     */
    public String FEATURE_REALTIME_ANALYTICS = "GD/RealtimeAnalytics";

    /**
     * Specifies whether the cloud connector table versions feature is enabled or not.
     */
    public String FEATURE_CLOUD_CONNECTOR_TABLE_VERSIONS = "CC/TableVersions";

    /**
     * Indicates whether IAM feature is enabled or not.
     */
    public String FEATURE_IAM = "GD/IAM";
}
