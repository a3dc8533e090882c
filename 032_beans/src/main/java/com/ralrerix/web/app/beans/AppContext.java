package com.ralrerix.web.app.beans;

import com.ralrerix.web.app.BrowserSettings;
import com.ralrerix.web.app.ExternalSecurity;
import com.ralrerix.web.app.PageManager;
import com.ralrerix.web.app.SessionManager;
import com.ralrerix.web.app.WebAppSessionManager;
import com.ralrerix.web.app.gui.ContextMenuManager;
import com.ralrerix.web.beans.BeanContext;
import com.ralrerix.web.preferences.Preferences;

import java.util.Locale;

import org.w3c.dom.Document;

/**
 * <p>
 * Title: AppContext
 * </p>
 * <p>
 * Description: This extends the base BeanContext interface for Web Application
 * specific usage
 * </p>
 *
 */
public interface AppContext extends BeanContext
{
    /**
     * Contains the concrete classe that for external security (including login
     * page).
     */
    final public static String CONFIG_EXTERNAL_SECURITY_CLASS = "externalSecurityClass";

    /**
     * Contains the concrete classe that defines which global features should be
     * included or excluded.
     */
    final public static String CONFIG_GLOBAL_FEATURES_CLASS = "globalFeaturesClass";

    /**
     * Contains the concrete classe that controls the application overall
     * navigation flow, defines a entry point for events and further default
     * processing.
     */
    final public static String CONFIG_CONTROLLER_CLASS = "controllerClass";

    /**
     * Contains the location of the page manager (pageConfig.xml) configuration
     * file.
     */
    final public static String CONFIG_PAGE_MANAGER = "configFile";

    /**
     * default location of the page manager (pageConfig.xml) configuration file
     * inside jar.
     */
    final public static String CONFIG_PAGE_MANAGER_RESOURCE = "pageConfig.xml";

    /**
     * default location and name of the system definitions xml configuration
     * file.
     */
    final public static String CONFIG_SYS_DEFINITONS_RESOURCE = "sys_definitions.xml";
    /**
     * Default resource name for the system server defaults XML. It pairs with
     * CONFIG_SYS_SERVER_DEFAULTS, the configuration key that can name a different file.
     */
    final public static String CONFIG_SYS_SERVER_DEFAULTS_RESOURCE = "sys_defaults.xml";

    /**
     * default location of the preference groups definitions xml file.
     */
    final public static String CONFIG_PREFERENCES_GROUPS_RESOURCE = "preferencesGroups.xml";

    /**
     * default location of the Subscription UI preferences
     */
    final public static String CONFIG_SUBSCRIPTION_PORTAL_RESOURCE = "subscriptionPortal.properties";

    /**
     * default location of the subscription api properties file.
     */
    final public static String CONFIG_SUBSCRIPTION_API_RESOURCE = "subscriptionapi.properties";

    /**
     * default location of the subscription api template properties file.
     */
    final public static String CONFIG_SUBSCRIPTION_API_TEMPLATE_RESOURCE = "subscriptionapi.properties";

    /**
     * contains the location of the XstyleEngine (subscriptionEngine.properties)
     * configuration file.
     */
    final public static String CONFIG_SUBSCRIPTION_ENGINE_RESOURCE = "subscriptionEngine.properties";

    /**
     * contains the name of the servlet that processes the requests in the MVC
     * framework
     */
    final public static String CONFIG_SERVLET_NAME = "servletDeploymentName";

    /**
     * contains the name of the servlet that created a Web Component from within
     * the MVC framework, and is associated to a URL Address
     */
    final public static String CONFIG_SERVLET_COMPONENT_NAME = "servletWebComponentName";

    /**
     * contains the name of the servlet that processes Event Handlers
     */
    final public static String CONFIG_SERVLET_EVENT_HANDLER_NAME = "servletEventHandler";

    /**
     * contains the name of the servlet for web (portal) pages
     */
    final public static String CONFIG_WEB_SERVLET_NAME = "webServletDeploymentName";

    /**
     * contains the deploy name of the admin servlet
     */
    final public static String CONFIG_ADMIN_SERVLET_NAME = "adminServletDeploymentName";

    /**
     * contains the deploy name of the server admin servlet.
     */
    final public static String CONFIG_SERVER_ADMIN_SERVLET_NAME = "serverAdminServletDeploymentName";

    /**
     * contains the location of the messages bundle properties file
     */
    final public static String CONFIG_MESSAGES = "localesFile";

    /**
     * contains the location of the xstylecatalog.xml configuration file.
     */
    final public static String CONFIG_STYLE_CATALOG = "styleCatalogFile";

    /**
     * contains the default location of the xstylecatalog.xml configutation file.
     */
    final public static String CONFIG_STYLE_CATALOG_RESOURCE = "styleCatalog.xml";

    /**
     * contains the default location of iframe JSP
     */
    final public static String CONFIG_IFRAME_RESOURCE = "iframe.jsp";

    /**
     * contains the location of the user Preferences configuration file.
     */
    final public static String CONFIG_PREFERENCES = "preferencesFile";

    /**
     * contains the location of the user Preferences Groups configuration file.
     */
    final public static String CONFIG_PREFERENCES_GROUPS = "preferencesGroupsFile";

    /**
     * contains the path to the config (events) servlet
     */
    final public static String CONFIG_SERVLET_PATH = "configServletPath";

    /**
     * contains the location of additional application bean events classes
     * configuration file.
     */
    final public static String CONFIG_APP_BEANS_EVENTS = "appBeanEventsFile";

    /**
     * contains the location of additional metadata bean events classes
     * configuration file.
     */
    final public static String CONFIG_MD_BEANS_EVENTS = "mdBeanEventsFile";

    /**
     * contains the mask for flags to debug
     */
    final public static String CONFIG_DEBUG_FLAGS_MASK = "debugFlagsMask";

    /**
     * contains the value of the reload configuration files flag
     */
    final public static String CONFIG_RELOAD_CONFIG = "reloadConfigurationFiles";

    /**
     * contains the value of the server type
     */
    final public static String CONFIG_SERVER_TYPE = "serverType";

    /**
     * contains the name of the iframe jsp file
     */
    final public static String CONFIG_IFRAME_JSP = "iframeJSP";

    /**
     * contains the name of the xhr jsp file
     */
    final public static String CONFIG_XHR_JSP = "xhrJSP";

    /**
     * contains the location of xml file containing admin servers
     */
    final public static String CONFIG_ADMIN_SERVERS = "adminServersFile";

    /**
     * contains the config variable that indicates the location of the IPA
     * admin cfg file
     */
    final public static String CONFIG_IPAADMIN_FILE = "IPAAdminCfgFile";

    /**
     * contains the config variable that indicates the location of the IPA
     * environments file
     */
    final public static String CONFIG_IPAENV_FILE = "IPAEnvironmentsFile";

    /**
     * contains the config variable that indicates the location of the system
     * preference definitions xml files (defaults, etc)
     */
    final public static String CONFIG_SYS_PREFERENCE_DEFINITION = "sysPreferenceDefinitionFile";
    /**
     * Configuration key naming the system server defaults file. When it is unset,
     * CONFIG_SYS_SERVER_DEFAULTS_RESOURCE gives the default resource name.
     */
    final public static String CONFIG_SYS_SERVER_DEFAULTS = "sysServerDefaultsFile";

    /**
     * Configuration key for how often the Intelligence Server is polled. The value is read as a
     * string through getConfigParameter.
     */
    final public static String CONFIG_ISERVER_POLLING_FREQUENCY = "intelligenceServerPollingFrequency";

    /**
     * Configuration key naming the server log properties file.
     */
    final public static String CONFIG_LOG_PROPERTIES_FILE = "serverLogPropertiesFile";

    /**
     * Configuration key naming the server formatter file.
     */
    final public static String CONFIG_FORMATTER_FILE = "serverFormatterFile";

    /**
     * Configuration key for the format properties mapping.
     */
    final public static String CONFIG_FORMAT_PROPERTIES_MAPPING = "formatPropertiesMapping";

    /**
     * Configuration key naming the object browser folder links configuration file.
     */
    final public static String CONFIG_OBJBROWSER_FOLDERLINKS_FILE = "objBrowserFolderLinksConfigFile";

    /**
     * This constant holds a file name, unlike its neighbours, which hold configuration key names.
     * Look up CONFIG_CACHE_SETTINGS_PROP to find where the value is set.
     */
    final public static String CONFIG_CACHE_SETTINGS_FILE = "CacheConfig.properties";

    /**
     * Configuration key for the cache settings. CONFIG_CACHE_SETTINGS_FILE holds the related file
     * name.
     */
    final public static String CONFIG_CACHE_SETTINGS_PROP = "CacheConfig";

    /**
     * default location of the server config files
     */
    final public static String CONFIG_CONFIG_FILES_DEFAULT_LOCATION = "serverConfigFilesDefaultLocation";

    /**
     * Configuration key for the default folder of server log files. It is the log-file counterpart
     * of CONFIG_CONFIG_FILES_DEFAULT_LOCATION.
     */
    final public static String CONFIG_LOG_FILES_DEFAULT_LOCATION = "serverLogFilesDefaultLocation";

    /**
     * Configuration key for the size limit of the diagnostics file. The key name states the unit
     * as megabytes, so the value is a number of MB, not bytes.
     */
    final public static String CONFIG_LOG_FILE_MB_SIZE_LIMIT = "diagnosticsFileMbSizeLimit";

    /**
     * Configuration key for the subscription setup folder.
     */
    final public static String CONFIG_SUBSCRIPTION_FOLDER = "subscriptionSetupFolder";

    /**
     * Configuration key for the default event. setDefaultEvent sets this value at run time as an
     * int.
     */
    final public static String CONFIG_DEFAULT_EVENT = "defaultEvent";

    /**
     * Configuration key for the default folder of images used in PDF output.
     */
    final public static String CONFIG_DEFAULT_PDF_IMAGES_FOLDER = "defaultPDFImagesFolder";

    /**
     * Configuration key for the Excel direct export setting.
     */
    final public static String CONFIG_EXCEL_DIRECT_EXPORT = "excelDirectExport";

    /** Blank report writing ID. */
    final public static String CONFIG_DEFAULT_BLANK_REPORT_WRITING_ID = "blankReportWritingId";

    /** It's Report. */
    final public static String CONFIG_DEFAULT_BLANK_REPORT_ID = "blankReportId";

    /** It's Analysis. */
    final public static String CONFIG_DEFAULT_BLANK_ANALYSIS_ID = "blankAnalysisId";

    /** It's HPA XDA. */
    final public static String CONFIG_DEFAULT_BLANK_XDA_REPORT_ID = "blankXdaReportId";

    /** It's HTML5 Dashboard */
    final public static String CONFIG_DEFAULT_BLANK_HTML5_DASHBOARD_ID = "blankHtml5DashboardId";

    /** Location for customized errors for Web API */
    final public static String CONFIG_WEBAPIERRORS_FOLDER = "webApiErrorsFolder";
    /** Class path for fetching customized errors for Web API */
    final public static String CONFIG_WEBAPIERRORS_CLASSPATH = "webApiErrorsClassPath";

    /** Location of Block Library */
    final public static String CONFIG_BLOCK_LIBRARY = "blockLibrary";
    /** Location of Block Library */
    final public static String CONFIG_WIDGET_LIBRARY = "blockLibrary";

    /**
     * Configuration key for the SSL truststore location. It is read together with
     * CONFIG_SSL_TRUSTSTORE_PWD.
     */
    final public static String CONFIG_SSL_TRUSTSTORE = "sslTruststore";
    /**
     * Configuration key under which the truststore password is looked up. Only the key name is
     * defined here, not the value.
     */
    final public static String CONFIG_SSL_TRUSTSTORE_PWD = "sslTruststorePwd";

    /**
     * contains the folder name that has the javascript code.
     */
    final public static String JAVASCRIPT_RESOURCES_FOLDER = "JavaScript";

    /**
     * contains the folder name that has the JSP pages.
     */
    final public static String JSP_RESOURCES_FOLDER = "JSP";

    /**
     * contains the folder name that has the custome resources configuration
     * files.
     */
    final public static String CUSTOM_RESOURCES_FOLDER = "Custom";

    /**
     * contains the folder name that has the help resources.
     */
    final public static String HELP_RESOURCES_FOLDER = "Help";

    /**
     * Folder name for custom help resources, kept apart from HELP_RESOURCES_FOLDER. The spelling
     * of the name is part of the constant identifier, so callers must use it as written.
     */
    final public static String CUSTOM_HELP_RESOUCRCES_FOLDER = "CustomHelp";

    /**
     * contains the folder name that has the images resources.
     */
    final public static String IMAGE_RESOURCES_FOLDER = "Image";

    /**
     * contains the folder name that has the style resources.
     */
    final public static String STYLE_RESOURCES_FOLDER = "Style";

    /**
     * prefix prepended to the resource folder config option
     */
    final public static String RESOURCE_FOLDER_PREFIX = "resourcesFolder";

    /**
     * contains the folder name that has the fixed font style resources.
     */
    final public static String STYLE_FIXED_FONT_RESOURCES_FOLDER = "StyleFixedFont";

    /**
     * contains the folder name that has the fixed font double byte style resources.
     */
    final public static String STYLE_FIXED_FONT_DB_RESOURCES_FOLDER = "StyleFixedFontDB";

    /** contains the folder name that has the double byte style resources. */
    final public static String STYLE_DB_RESOURCES_FOLDER = "StyleDB";

    /**
     * contains the flag to disable maximum state compression
     */
    final public static String CONFIG_DISABLE_MAX_STATE_COMPRESSION = "disableMaxStateCompression";

    /**
     * contains the default location and name of the events xml configuration
     * file.
     */
    final public static String DEFAULT_EVENT_XML = "/WEB-INF/xml/config/events.xml";

    /**
     * contains to enums that define the display mode. HTML is for html frame.
     * JSON is for the AJAX framework.
     */
    final public static String DISPLAY_MODE_HTML = "html";
    /**
     * Display mode value for the AJAX framework. It pairs with DISPLAY_MODE_HTML, and the two
     * strings must stay distinct.
     */
    final public static String DISPLAY_MODE_JSON = "json";

    /**
     * returns a reference to the ExternalSecurity being used, or null if none
     * was defined.
     *
     * @return
     */
    ExternalSecurity getExternalSecurity();
    /**
     * Sets the ExternalSecurity to be used.
     *
     * @param security
     */
    void setExternalSecurity(ExternalSecurity security);

    /**
     * Returns the web application instance of the session manager.
     *
     * @return the session manager, or null if not created yet
     */
    public SessionManager getSessionManager();

    /**
     * Returns the web application session manager set through setAppSessionManager. This is a
     * separate object from the one returned by getSessionManager.
     */
    public WebAppSessionManager getAppSessionManager();

    /**
     * Sets the web application session manager.
     *
     * @param appSessionManager
     *            is the application session manager being hooked to the context
     */
    public void setAppSessionManager(WebAppSessionManager appSessionManager);

    /**
     * Sets the web application instance of the session manager.
     *
     * @param sm
     *            is the basic session manager being hooked to the context
     */
    public void setSessionManager(SessionManager sm);

    /**
     * Retrieves the preferences currently being used in the context. These
     * preferences should be assigned based on the query string parameters that
     * the user passed and the ones that are stored in the user's cookie. Since
     * there is no interface to catch the extraction of user preferences or the
     * update of each one of them, it needs to cache the Preferences object in
     * the application context. <br>
     * <br>
     * Any modification in the preferences or an explicit call to update them
     * should be graceful published by using a method defined to get the
     * preferences objeect and update the local member.
     *
     * @see Preferences
     *
     * @return a reference to the User Preferences being used. Should always be
     *         != null
     */
    public Preferences getPreferences();

    /**
     * Sets the web application Instance of the Preferences used in the Context.
     *
     * @see Preferences
     *
     * @param pref
     *            is the Preferences object being used in the context
     */
    public void setPreferences(Preferences pref);

    /**
     * Retrieves the Page Manager that controls the application mode pages.
     *
     * @see PageManager
     *
     * @return the Page Manager being used in current context
     */
    public PageManager getPageManager();

    /**
     * Sets the Page Mangaer that controls the application mode pages.
     *
     * @param pageManager
     *            is the Page Manager used in the current context
     */
    public void setPageManager(PageManager pageManager);

    /**
     * Retrieves the Browser Settings of what is being used in the context.
     *
     * @return the Browser Settings being used
     */
    public BrowserSettings getBrowserSettings();

    /**
     * Sets the new Browser Settings for the context.
     *
     * @param settings
     *            are the settings for the current context
     */
    public void setBrowserSettings(BrowserSettings settings);

    /**
     * Retrieves a DOM created XML document from a configuration file resource.
     *
     * @param strTemplate
     *            is the name of a file containing the XML contents
     * @return the Document DOM object or null if error getting the InputStream
     *         for the file resource, or the creation of the XML DOM document
     *         failed
     */
    public Document getDocumentFromFileResource(String strTemplate);

    /**
     * Retrieves the Resources folder name associated with the parameter, such
     * as javascript, style, images,etc. The RESOURCE_FOLDER_PREFIX provides
     * the prefix of the variable, such as resourcesFolderstyle, and to that is
     * concatenated the url (i.e. /RalreRix/style/). If the variables is
     * undefined, it will try to retrieve it and save it into the context. (It
     * should be cached as far as the context is cached (i.e. the application
     * server is up and running). The resulting prefix is
     * /RalreRix/asp/style/. This applies for other resources that are
     * based on the servlet context real path (like Help). <br>
     * <br>
     * If the variable is not defined or does not exist, an empty string will be
     * returned.
     *
     * @param strFolderParam
     *            is the name of the folder being requested
     * @return the path and subfolder name
     */
    public String getResourcesFolder(String strFolderParam);

    /**
     * Sets the servlet path name provided in the URL request.
     *
     * @param strPath
     *            is the servlet path being used
     */
    public void setServletPath(String strPath);

    /**
     * Sets the configured config servlet path name (i.e mstrConfig).
     *
     * @param strPath
     *            is the servlet path being used
     */
    public void setConfigServletPath(String strPath);

    /**
     * Returns the configured config servlet path name (i.e mstrConfig).
     *
     * @return
     */
    public String getConfigServletPath();

    /**
     * Retrieves the current context menu manager for a certain name.
     *
     * @param strName
     *            is the name of the Menu Manager
     * @return the menu manager associated with the name, or null if none
     */
    public ContextMenuManager getContextMenuManager(String strName);

    /**
     * Retrieves the contents of a resource file. The XML resource file needs
     * to consist on a bulk of text, and as such it cannot contain any specific
     * line break.
     *
     * @param strResource
     *            is the File name Resource
     * @param strType
     *            is the type of List Manager being used (i.e. "Header")
     * @return the contents of the file, or null if not found
     */
    public String getResourceFileAsString(String strResource, String strType);

    /**
     * this method retrieves the contents of the given file from
     * the hard-disk (not from a jar file).
     * If any exception occurs the loading, the exception is
     * logged.
     *
     * @param strResource is <code>String</code> (relative path to
     * the servlet's root directory)
     * @return String
     */
    public String getFileContentsAsString(String strResource);

    /**
     * Same as the one-argument form, but reads the file with the given character encoding.
     */
    public String getFileContentsAsString(String strResource, String strFileEncoding);
    
    /**
     * Return the real path of this file by the putting its path in servlet dir.
     * 
     * @param strSubPath
     *            Path
     * @return <code>String</code> real path
     */
    public String getRealPath(String strSubPath);

    /**
     * Returns the locale id of the current context's browser.
     *
     * @return
     */
    public String getBrowserLocaleId();

    /**
     * Returns a String containing the server supported locale id most
     * appropriate for the current context's browser. It is usually derived from
     * the Request Header "ext-locale-language" or the Accept-Language header.
     *
     * @return a String containing the server supported language name, or null
     *         if no appropriate language found (browser does not support
     *         locale information)
     */
    public String getBrowserServerLocaleId();

    /**
     * Returns the Accept-Language header String that matches the preferred
     * locale's language.
     *
     * @return the String containing the Accept-Language header value that is
     *         best for current locale.
     */
    public String getBrowserHeaderLocaleId();

    /**
     * Returns the Accept-Language Header String that should be set for the
     * given Locale.
     *
     * @param l
     *            is the java.util.Locale used to compare the browser locale
     *            with
     * @return the String containing the Accept-Language header value that is
     *         best for the given locale.
     */
    public String getBrowserHeaderLocaleId(Locale l);

    /**
     * Retrieves from the configuration the value being used for an specific
     * parameter and returns it. This is used for retrieving configuration
     * options such as the locales file, or the administration server info.
     *
     * @param strParam
     *            is the parameter name to retrieve
     * @return the value of the parameter being requested, or null if not found
     */
    public String getConfigParameter(String strParam);

    /**
     * Stores a value in the context and will be available to all the
     * application and/or subsystems that have access to the context object.
     * This is generally use to store global parameter that could be used in
     * pointcut. This storage should not be used intensely since it may over
     * load session memory.
     *
     * @param strParam
     * @param strValue
     */
    public void putConfigParameter(String strParam, String strValue);

    /**
     * Copy a file from a source location (shared/package jar files) to a
     * target location in application/visualizationTarget location. The target
     * location is relative to the web/WEBAPP directory.
     *
     * @param strSource
     *            is the name of the source file which is normally located in a
     *            package in a jar file (i.e. /com/ralrerix/xxx/txn.etx/).
     *            This will be used also by the class loader bean according to
     *            the source location to retrieve the name of the jar from which
     *            this file is extracted.
     * @param strTarget
     *            is the location of the target file relative to the web/WEBAPP
     *            directory. If this name start by / then web directory name is
     *            appended first
     */
    public void dispenseFile(String strSource, String strTarget);

    /**
     * Set the value for the default event. The value can be to
     * EnumDefaultEvents.GO_HOME_PAGE or EnumDefaultEvents.SPLASH_PAGE to
     * determine which page will be displayed to the user when clicking on HOME
     * button.
     *
     * @param defaultEvent
     *            contains the name or id of the default event. Default is home
     *            page.
     */
    public void setDefaultEvent(int defaultEvent);

    /**
     * Retrieves the Font Size parameter
     *
     * @return the value of the font size attribute
     */
    public String getFontSize();

    /**
     * Retrieves the Font Name parameter
     *
     * @return the value of the font name attribute
     */
    public String getFontName();

    /**
     * Returns whether or not the browser's locale is double byte.
     *
     * @return true if the browser's locale is double byte, false otherwise.
     */
    public boolean isDoubleByte();

    /**
     * Returns the root name of the context.
     */
    String getRootName();

    /**
     * Returns the page component set through setCurrentPage.
     */
    public PageComponent getCurrentPage();
    /**
     * Stores the page component that getCurrentPage returns.
     */
    public void setCurrentPage(PageComponent currentPage);

}
