package com.ralrerix.web.objects;

/**
 * Contains constants that feature IDs in the site wide listed.
 */
public interface EnumFeatureIDs
{

    /**
     * Indicates whether "Live Connect with Cache" feature is enabled or not.
     */
    public String FEATURE_ENGINE_LIVE_CONNECT_WITH_CACHE = "E920AE31F1734BAD8022C426B3050701";

    /**
     * Indicates whether Gateway agent feature is enabled or not.
     */
    public String FEATURE_GD_GATEWAY_AGENT = "CCAC5160463E472469A588A63C883C82";

    /**
     * Indicates whether salesforce search feature is enabled or not.
     */
    public String FEATURE_SF_SEARCH = "E225A58949E710C617BE2898ADE43F7D";

    /**
     * Indicates whether Workday feature is enabled or not.
     */
    public String FEATURE_GD_WORKDAY = "5244A2433B504C3E85B50BB6EDA00E25";

    /**
     * Indicates whether allow HTML content feature is enabled or not.
     */
    public String FEATURE_SF_ALLOW_HTML_CONTENT = "A296489949161E79AFA328BECDD86BCA";

    /**
     * Specifies whether the Group By real time aggregation SQL generation feature is enabled or not.
     * Applies only to xDBC data sources.
     */
    public String FEATURE_REALTIME_ANALYTICS = "05317C94D0394702A6418C2375A217B2";

    /**
     * The key for the cloud connector table versions feature. Each key in this interface has a
     * same-named counterpart in EnumFeatureNames, which holds the feature's name form.
     */
    public String FEATURE_CLOUD_CONNECTOR_TABLE_VERSIONS = "B60F88B80B4047AEBEE09A36D0E36D65";

    /**
     * Specifies whether the calendar support feature is enabled or not.
     */
    public String FEATURE_SUPPORT_CALENDAR = "490B8A62022A49C9BEDF023DB9A8EF41";

    /**
     * Specifies whether the time zone support feature is enabled or not.
     */
    public String FEATURE_SUPPORT_TIMEZONE = "6AD4EB6E47499E51A1E671921A8426EC";

    /**
     * Indicates whether IAM feature is enabled or not.
     */
    public String FEATURE_IAM = "2371D5E44A5FC386EF4FD68BBF159EE8";

}
