/*
 * Loads two property files into one static map when the class initializes, and serves typed
 * lookups over that map through one shared instance. The common file is read before the specific
 * one, so a key found in both keeps the specific value. Each getter reads the map on every call.
 * Most return the raw string, a few join two values into a URL, and some parse a boolean or an
 * int. The nested CMSFileUploadConfig is built once from the merged map and gives each allowed
 * upload extension a byte limit and an optional prefix.
 */
package com.ralrerix.web.tasks.ipa;

import com.ralrerix.utils.cache.PropertiesCache;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class IPAConfig
{
    // ////////////////////////////////////////////////////////////////////////////
    // //
    // // static fields and methods
    // //
    // ////////////////////////////////////////////////////////////////////////////

    private static IPAConfig singleton = new IPAConfig();
    /**
     * Static initializers run in text order, so this map must be declared above the static block
     * that fills it. HashMap.put replaces the value of a repeated key, and that is how the second
     * file overrides the first.
     */
    private static Map<String, String> cmsConfigProps = new HashMap<String, String>();

    /**
     * Read second, so its keys win over the same keys in CMS_CONFIG_COMMON_PROPS.
     */
    private static final String CMS_CONFIG_PROPS = "cmsConfig.properties";
    private static final String CMS_CONFIG_COMMON_PROPS = "cmsConfigCommon.properties";

    /**
     * Key names are package-private, so other classes in this package can look up the same
     * entries.
     */
    static final String PARAM_NAME_BASE_URL_CMS = "baseURLCMS";
    static final String PARAM_NAME_BASE_URL_eCWS = "baseURLeCWS";
    static final String PARAM_NAME_BASE_URL_ALERT = "baseURLAlert";
    static final String PARAM_NAME_BASE_URL_ALERT_INTERNAL = "baseURLAlertInternal";
    static final String PARAM_NAME_BASE_URL_CDN_SCRIPT = "baseURLCDNScript";
    static final String PARAM_NAME_BASE_URL_VIDEO_UPLOAD = "baseURLVideoUpload";
    static final String PARAM_NAME_FILE_UPLOAD_SCRIPT_CDN = "fileUploadScriptCDN";
    static final String PARAM_NAME_VIDEO_UPLOAD_SCRIPT_CDN = "videoUploadScriptCDN";
    static final String PARAM_NAME_VIDEO_UPDATE_SCRIPT_CDN = "videoUpdateScriptCDN";
    static final String PARAM_NAME_GENERATE_IMAGES_SCRIPT_CDN = "generateImagesScriptCDN";

    static final String PARAM_NAME_FB_CMS_APP_ID = "cmsAppID";
    static final String PARAM_NAME_FB_CMS_APP_SECRET = "cmsAppSecret";
    static final String PARAM_NAME_AAID = "aaid";

    static final String PARAM_NAME_FB_ALERT_APP_ID = "alertAppID";

    static final String PARAM_NAME_DEEP_LINK_URL = "deepLinkURL";

    static final String PARAM_NAME_QR_CODE_URL_PATH = "QRCodeURLPath";

    static final String PARAM_NAME_SHARED_FILE_LOCATION = "sharedFileLocation";

    static final String PARAM_NAME_CDN_PASSWORD = "cdnPassword";
    static final String PARAM_NAME_CDN_SERVICE = "cdnService";
    static final String PARAM_NAME_CDN_PATH = "cdnPath";

    static final String PARAM_NAME_DEBUG_LOG_INTRANET_ONLY = "debugLogIntranetOnly";
    static final String PARAM_NAME_MIN_INTRANET_ADDRESS = "minIntranetAddress";
    static final String PARAM_NAME_MAX_INTRANET_ADDRESS = "maxIntranetAddress";

    static final String PARAM_NAME_ENABLE_DEMO = "enableDemo";
    static final String PARAM_NAME_ALLOW_WHITE_LABEL_CREATION = "allowWhiteLabelStoreCreation";

    static final String PARAM_NAME_IMG_RESIZE_PATH = "imgResizePath";

    // Dashboard server, project and password
    static final String PARAM_NAME_DASHBOARD_ISERVER_NAME = "dashBoard.iServerName";
    static final String PARAM_NAME_DASHBOARD_ISERVER_PORT = "dashBoard.iServerPort";
    static final String PARAM_NAME_DASHBOARD_PROJECT = "dashBoard.project";
    static final String PARAM_NAME_DASHBOARD_PASSWORD = "dashBoard.password";
    static final String PARAM_NAME_DASHBOARD_STARTING_DOCUMENT_ID = "dashBoard.startingDocId";

    // HTTP client connection pool management parameters
    static final String PARAM_NAME_HTTPCLIENT_MAX_CONN_PER_ROUTE = "httpClient.maxConnectionsPerRoute";
    static final String PARAM_NAME_HTTPCLIENT_MAX_TOTAL_CONN = "httpClient.maxTotalConnections";
    static final String PARAM_NAME_HTTPCLIENT_HTTPS_PROTOCOLS = "httpClient.httpsProtocols";

    // Login and password for filter-based segments
    static final String PARAM_NAME_FILTER_BASED_SEGMENTS_LOGIN = "filterBasedSegments.login";
    static final String PARAM_NAME_FILTER_BASED_SEGMENTS_PASSWORD = "filterBasedSegments.password";

    // Help link
    static final String PARAM_NAME_HELP_LINK = "helpLink";

    // File upload support
    private static CMSFileUploadConfig cmsFileUploadConfig;

    /**
     * The order matters. The common file loads first so the specific file can override it, and the
     * upload config is built last because it reads the merged map. An exception here, such as a
     * missing cdnUpload.extensions entry, fails class initialization with
     * ExceptionInInitializerError, and later uses of the class then throw NoClassDefFoundError.
     */
    static
    {
        initWithPropertyFile(CMS_CONFIG_COMMON_PROPS);
        initWithPropertyFile(CMS_CONFIG_PROPS);
        initFileUploadConfig();
    }

    private static void initFileUploadConfig()
    {
        cmsFileUploadConfig = new CMSFileUploadConfig(cmsConfigProps);
    }

    /**
     * Copies each entry of the cached Properties into the shared map, and a null result adds
     * nothing without raising an error. Keys and values are cast to String, so a non-string entry
     * throws ClassCastException. keys() and get() see only the entries stored directly, not any
     * chained defaults.
     */
    private static void initWithPropertyFile(String propertyFile)
    {
        Properties properties = PropertiesCache.getProperties(propertyFile);
        if (properties != null)
        {
            Enumeration<Object> keys = properties.keys();
            while (keys.hasMoreElements())
            {
                Object key = keys.nextElement();
                cmsConfigProps.put((String) key, (String) properties.get(key));
            }
        }
    }

    // //////////////////////////////////////////////////////////////////////
    // //
    // // non-static fields and methods
    // //
    // //////////////////////////////////////////////////////////////////////
    private IPAConfig()
    {

    }

    /**
     * All state is static, so every caller reads the same map through this one instance.
     */
    public static IPAConfig getInstance()
    {

        return singleton;
    }

    public String getBaseURLCMS()
    {
        return cmsConfigProps.get(PARAM_NAME_BASE_URL_CMS);
    }

    public String getBaseURLeCommerce()
    {
        return cmsConfigProps.get(PARAM_NAME_BASE_URL_eCWS);
    }

    public String getBaseURLAlert()
    {
        return cmsConfigProps.get(PARAM_NAME_BASE_URL_ALERT);
    }

    public String getBaseURLAlertInternal()
    {
        return cmsConfigProps.get(PARAM_NAME_BASE_URL_ALERT_INTERNAL);
    }

    /**
     * Joins the CDN script base and the upload script name with no separator, e.g. ab/ and up.js
     * give ab/up.js. A missing key is joined as the text null.
     */
    public String getFileUploadURLCDN()
    {
        return cmsConfigProps.get(PARAM_NAME_BASE_URL_CDN_SCRIPT)
                + cmsConfigProps.get(PARAM_NAME_FILE_UPLOAD_SCRIPT_CDN);
    }

    /**
     * Reads the CDN script base key, the same value that starts the result of getFileUploadURLCDN.
     */
    public String getImgResizePath()
    {
        return cmsConfigProps.get(PARAM_NAME_BASE_URL_CDN_SCRIPT);
    }

    /**
     * Video upload, video update and image generation URLs share the video upload base and differ
     * only in the script key joined after it.
     */
    public String getVideoUploadURLCDN()
    {
        return cmsConfigProps.get(PARAM_NAME_BASE_URL_VIDEO_UPLOAD)
                + cmsConfigProps.get(PARAM_NAME_VIDEO_UPLOAD_SCRIPT_CDN);
    }

    public String getVideoUpdateURLCDN()
    {
        return cmsConfigProps.get(PARAM_NAME_BASE_URL_VIDEO_UPLOAD)
                + cmsConfigProps.get(PARAM_NAME_VIDEO_UPDATE_SCRIPT_CDN);
    }

    public String getGenerateImagesURLCDN()
    {
        return cmsConfigProps.get(PARAM_NAME_BASE_URL_VIDEO_UPLOAD)
                + cmsConfigProps.get(PARAM_NAME_GENERATE_IMAGES_SCRIPT_CDN);
    }

    public String getCDNPassword()
    {
        return cmsConfigProps.get(PARAM_NAME_CDN_PASSWORD);
    }

    public String getCDNService()
    {
        return cmsConfigProps.get(PARAM_NAME_CDN_SERVICE);
    }

    /**
     * Package-private, unlike the getters around it.
     */
    String getCDNPath()
    {
        return cmsConfigProps.get(PARAM_NAME_CDN_PATH);
    }

    public String getFBCMSAppID()
    {
        return cmsConfigProps.get(PARAM_NAME_FB_CMS_APP_ID);
    }

    public String getFBCMSAppSecret()
    {
        return cmsConfigProps.get(PARAM_NAME_FB_CMS_APP_SECRET);
    }

    public String getAaid()
    {
        return cmsConfigProps.get(PARAM_NAME_AAID);
    }

    public String getDeepLinkURL()
    {
        return cmsConfigProps.get(PARAM_NAME_DEEP_LINK_URL);
    }

    /**
     * Joins the alert base from getBaseURLAlert and the QR code path exactly as stored, so any
     * slash between them must come from the values themselves.
     */
    public String getQRCodeUrl()
    {
        return getBaseURLAlert() + (String) cmsConfigProps.get(PARAM_NAME_QR_CODE_URL_PATH);
    }

    public String getSharedFileLocation()
    {
        return cmsConfigProps.get(PARAM_NAME_SHARED_FILE_LOCATION);
    }

    /**
     * Boolean.parseBoolean returns true only for "true" in any letter case, and a missing key or
     * any other text gives false.
     */
    public boolean debugLogIntranetOnly()
    {
        return Boolean.parseBoolean(cmsConfigProps.get(PARAM_NAME_DEBUG_LOG_INTRANET_ONLY));
    }

    public String getMinIntranetAddress()
    {
        return cmsConfigProps.get(PARAM_NAME_MIN_INTRANET_ADDRESS);
    }

    public String getMaxIntranetAddress()
    {
        return cmsConfigProps.get(PARAM_NAME_MAX_INTRANET_ADDRESS);
    }

    /**
     * Parsed as in debugLogIntranetOnly, so the result is false unless the value is true.
     */
    public boolean getEnableDemo()
    {
        return Boolean.parseBoolean(cmsConfigProps.get(PARAM_NAME_ENABLE_DEMO));
    }

    public boolean getEnableWhiteLabelCreation()
    {
        return Boolean.parseBoolean(cmsConfigProps.get(PARAM_NAME_ALLOW_WHITE_LABEL_CREATION));
    }

    public String getDashboardIServerName()
    {
        return cmsConfigProps.get(PARAM_NAME_DASHBOARD_ISERVER_NAME);
    }

    /**
     * Parsed on every call. A missing key or non-numeric text throws NumberFormatException and no
     * default is returned. The two connection-count getters below behave the same way.
     */
    public int getDashboardIServerPort()
    {
        return Integer.parseInt(cmsConfigProps.get(PARAM_NAME_DASHBOARD_ISERVER_PORT));
    }

    public String getDashboardProject()
    {
        return cmsConfigProps.get(PARAM_NAME_DASHBOARD_PROJECT);
    }

    public String getDashboardPassword()
    {
        return cmsConfigProps.get(PARAM_NAME_DASHBOARD_PASSWORD);
    }

    public String getDashboardStartingDocumentID()
    {
        return cmsConfigProps.get(PARAM_NAME_DASHBOARD_STARTING_DOCUMENT_ID);
    }

    public int getMaxConnectionsPerRoute()
    {
        return Integer.parseInt(cmsConfigProps.get(PARAM_NAME_HTTPCLIENT_MAX_CONN_PER_ROUTE));
    }

    public int getMaxTotalConnections()
    {
        return Integer.parseInt(cmsConfigProps.get(PARAM_NAME_HTTPCLIENT_MAX_TOTAL_CONN));
    }

    public String getHttpsProtocols()
    {
        return cmsConfigProps.get(PARAM_NAME_HTTPCLIENT_HTTPS_PROTOCOLS);
    }

    public String getFilterBasedSegmentsLogin()
    {
        return cmsConfigProps.get(PARAM_NAME_FILTER_BASED_SEGMENTS_LOGIN);
    }

    public String getFilterBasedSegmentsPassword()
    {
        return cmsConfigProps.get(PARAM_NAME_FILTER_BASED_SEGMENTS_PASSWORD);
    }

    public String getHelpLink()
    {
        return cmsConfigProps.get(PARAM_NAME_HELP_LINK);
    }

    /**
     * Returns the object built once during class initialization, and this call does not reload it.
     */
    public CMSFileUploadConfig getFileUploadConfig()
    {
        return cmsFileUploadConfig;
    }

    // ////////////////////////////////////////////////////////////////////////////
    // //
    // // CMSFileUploadConfig
    // //
    // ////////////////////////////////////////////////////////////////////////////
    public static class CMSFileUploadConfig
    {
        /**
         * Holds a comma-separated list of extensions. Per-extension keys are this name, a dot, the
         * extension as written, then .limit or .prefix.
         */
        static final String PARAM_NAME_CDNUPLOAD_EXTENSIONS = "cdnUpload.extensions";

        /**
         * Keys are the extensions lowercased with Locale.US, and each FileType keeps the original
         * spelling.
         */
        Map<String, FileType> extensions = new HashMap<String, FileType>();

        /**
         * Builds one FileType per listed extension. For example, cdnUpload.extensions=PDF,png with
         * cdnUpload.extensions.PDF.limit=2.5 gives key pdf with 2621440 bytes, plus key png with
         * limit 0. Neither gets a prefix. The list key must be present, because split on a null
         * value throws NullPointerException.
         */
        public CMSFileUploadConfig(Map<String, String> cmsConfigProps)
        {
            String extensionsString = cmsConfigProps.get(PARAM_NAME_CDNUPLOAD_EXTENSIONS);

            // The regex matches a literal comma, and the entries are not trimmed, so "pdf, png"
            // yields " png". String.split drops trailing empty strings, so "pdf,png," yields two
            // entries.
            String[] extensionArray = extensionsString.split("\\,");

            for (String ext : extensionArray)
            {
                // Stays 0 when this extension has no limit key.
                double limit = 0;
                String limitKey = PARAM_NAME_CDNUPLOAD_EXTENSIONS + "." + ext + ".limit";
                if (cmsConfigProps.containsKey(limitKey))
                    limit = Double.parseDouble(cmsConfigProps.get(limitKey));

                String magicPrefix = null;
                String prefixKey = PARAM_NAME_CDNUPLOAD_EXTENSIONS + "." + ext + ".prefix";
                if (cmsConfigProps.containsKey(prefixKey))
                    magicPrefix = cmsConfigProps.get(prefixKey);

                FileType fileType = new FileType(ext, limit, magicPrefix);
                // Extensions that differ only in case collapse to one key, and the later one in
                // the list replaces the earlier.
                extensions.put(ext.toLowerCase(Locale.US), fileType);
            }
        }

        /**
         * Returns an unmodifiable view of the map's keys, so callers cannot add or remove
         * extensions through it.
         */
        public Set<String> getSupportedExtensions()
        {
            return Collections.unmodifiableSet(extensions.keySet());
        }

        /**
         * Looks up the key exactly, so callers must lowercase first: "PDF" returns null but "pdf"
         * finds the entry. An unknown extension also returns null.
         */
        public FileType getSupportedFileType(String extension)
        {
            return extensions.get(extension);
        }

        public static class FileType
        {
            private String extension;
            /**
             * Stays 0 when the given limit is zero or negative.
             */
            private long maximumSizeInBytes = 0;
            private String magicPrefix = null;

            public FileType(String extension, double maximumSizeInMb, String magicPrefix)
            {
                this.extension = extension;
                // Converts megabytes to bytes by multiplying by 1024 × 1024, e.g. 2.5 gives
                // 2621440. The cast drops any fraction, and values beyond the long range clamp to
                // Long.MAX_VALUE.
                if (maximumSizeInMb > 0)
                    this.maximumSizeInBytes = (long) (maximumSizeInMb * 1024 * 1024);
                this.magicPrefix = magicPrefix;
            }

            /**
             * Returns 0 when the configured limit was absent, zero or negative.
             */
            public long getMaximumSizeInBytes()
            {
                return maximumSizeInBytes;
            }

            public String getExtension()
            {
                return extension;
            }

            /**
             * Returns null when this extension has no prefix key.
             */
            public String getMagicPrefix()
            {
                return magicPrefix;
            }

        }
    }
}
