/*
 * Defines the application context that page code and beans share on top of BeanContext. It has
 * three parts. First, string constants that name configuration parameters, resource files and
 * resource folders. Second, get and set pairs for shared services such as external security, the
 * session manager, preferences, the page manager and browser settings. Third, helpers that load
 * files and resources, read and write configuration parameters, and report locale and font
 * settings for the current browser. The interface does not say when the setters must be called.
 * Each implementation decides whether a getter may return null before its setter has run.
 */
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
 * An implementation must satisfy BeanContext as well as every method declared here.
 */
public interface AppContext extends BeanContext
{
  /**
   * Every constant below is a compile-time String constant, so Java copies its value into any
   * class that uses it. If you change a value, recompile those classes, or they keep the old text.
   * The first three constants name parameters whose values are class names.
   */
  public static final String CONFIG_CONTROLLER_CLASS = "controllerClass";
  public static final String CONFIG_EXTERNAL_SECURITY_CLASS = "externalSecurityClass";
  public static final String CONFIG_GLOBAL_FEATURES_CLASS = "globalFeaturesClass";

  /**
   * The parameter name and the default resource file name are separate constants. The first names
   * a setting and the second is a file name ending in .xml.
   */
  public static final String CONFIG_PAGE_MANAGER = "configFile";
  public static final String CONFIG_PAGE_MANAGER_RESOURCE = "pageConfig.xml";

  /**
   * These are plain file names. They are not parameter keys.
   */
  public static final String CONFIG_SYS_DEFINITONS_RESOURCE = "sys_definitions.xml";
  public static final String CONFIG_SYS_SERVER_DEFAULTS_RESOURCE = "sys_defaults.xml";
  public static final String CONFIG_PREFERENCES_GROUPS_RESOURCE = "preferencesGroups.xml";

  /**
   * Properties resource names for the subscription features. They are file names, not parameter
   * keys.
   */
  public static final String CONFIG_SUBSCRIPTION_PORTAL_RESOURCE = "subscriptionPortal.properties";
  public static final String CONFIG_SUBSCRIPTION_API_RESOURCE = "subscriptionapi.properties";
  public static final String CONFIG_SUBSCRIPTION_API_TEMPLATE_RESOURCE = "subscriptionapi.properties";
  public static final String CONFIG_SUBSCRIPTION_ENGINE_RESOURCE = "subscriptionEngine.properties";

  /**
   * Parameter names for servlet deployment and component names. They are separate from the
   * resource-folder constants further down.
   */
  public static final String CONFIG_SERVLET_NAME = "servletDeploymentName";
  public static final String CONFIG_SERVLET_COMPONENT_NAME = "servletWebComponentName";
  public static final String CONFIG_SERVLET_EVENT_HANDLER_NAME = "servletEventHandler";
  public static final String CONFIG_WEB_SERVLET_NAME = "webServletDeploymentName";
  public static final String CONFIG_ADMIN_SERVLET_NAME = "adminServletDeploymentName";
  public static final String CONFIG_SERVER_ADMIN_SERVLET_NAME = "serverAdminServletDeploymentName";

  /**
   * A parameter name whose value points to the locales file.
   */
  public static final String CONFIG_MESSAGES= "localesFile";

  public static final String CONFIG_STYLE_CATALOG= "styleCatalogFile";
  public static final String CONFIG_STYLE_CATALOG_RESOURCE = "styleCatalog.xml";

  public static final String CONFIG_IFRAME_RESOURCE = "iframe.jsp";

  public static final String CONFIG_PREFERENCES= "preferencesFile";
  public static final String CONFIG_PREFERENCES_GROUPS = "preferencesGroupsFile";

  public static final String CONFIG_SERVLET_PATH = "configServletPath";
  public static final String CONFIG_APP_BEANS_EVENTS = "appBeanEventsFile";
  public static final String CONFIG_MD_BEANS_EVENTS = "mdBeanEventsFile";

  /**
   * Parameter names from here down hold debug, reload, server, logging, cache and path settings.
   */
  public static final String CONFIG_DEBUG_FLAGS_MASK = "debugFlagsMask";
  public static final String CONFIG_RELOAD_CONFIG = "reloadConfigurationFiles";
  public static final String CONFIG_SERVER_TYPE = "serverType";

  public static final String CONFIG_IFRAME_JSP = "iframeJSP";
  public static final String CONFIG_XHR_JSP = "xhrJSP";
  public static final String CONFIG_ADMIN_SERVERS = "adminServersFile";
  public static final String CONFIG_IPAADMIN_FILE = "IPAAdminCfgFile";
  public static final String CONFIG_IPAENV_FILE = "IPAEnvironmentsFile";
  public static final String CONFIG_SYS_PREFERENCE_DEFINITION = "sysPreferenceDefinitionFile";
  public static final String CONFIG_SYS_SERVER_DEFAULTS = "sysServerDefaultsFile";
  public static final String CONFIG_ISERVER_POLLING_FREQUENCY = "intelligenceServerPollingFrequency";
  public static final String CONFIG_LOG_PROPERTIES_FILE = "serverLogPropertiesFile";
  public static final String CONFIG_FORMATTER_FILE = "serverFormatterFile";
  public static final String CONFIG_FORMAT_PROPERTIES_MAPPING = "formatPropertiesMapping";
  public static final String CONFIG_OBJBROWSER_FOLDERLINKS_FILE = "objBrowserFolderLinksConfigFile";
  /**
   * This one is a file name ending in .properties. The next constant, CONFIG_CACHE_SETTINGS_PROP,
   * is the parameter key, and the two hold different strings.
   */
  public static final String CONFIG_CACHE_SETTINGS_FILE = "CacheConfig.properties";
  public static final String CONFIG_CACHE_SETTINGS_PROP = "CacheConfig";
  public static final String CONFIG_CONFIG_FILES_DEFAULT_LOCATION = "serverConfigFilesDefaultLocation";
  public static final String CONFIG_LOG_FILES_DEFAULT_LOCATION = "serverLogFilesDefaultLocation";
  public static final String CONFIG_LOG_FILE_MB_SIZE_LIMIT = "diagnosticsFileMbSizeLimit";

  public static final String CONFIG_SUBSCRIPTION_FOLDER = "subscriptionSetupFolder";
  public static final String CONFIG_DEFAULT_EVENT = "defaultEvent";
  public static final String CONFIG_DEFAULT_PDF_IMAGES_FOLDER = "defaultPDFImagesFolder";
  public static final String CONFIG_EXCEL_DIRECT_EXPORT = "excelDirectExport";
  public static final String CONFIG_DEFAULT_BLANK_REPORT_ID = "blankReportId";
  public static final String CONFIG_DEFAULT_BLANK_REPORT_WRITING_ID = "blankReportWritingId";
  public static final String CONFIG_DEFAULT_BLANK_ANALYSIS_ID = "blankAnalysisId";
  public static final String CONFIG_DEFAULT_BLANK_XDA_REPORT_ID = "blankXdaReportId";
  public static final String CONFIG_DEFAULT_BLANK_HTML5_DASHBOARD_ID = "blankHtml5DashboardId";
  public static final String CONFIG_WEBAPIERRORS_FOLDER = "webApiErrorsFolder";
  public static final String CONFIG_WEBAPIERRORS_CLASSPATH = "webApiErrorsClassPath";
  public static final String CONFIG_BLOCK_LIBRARY = "blockLibrary";
  /** 
   * @deprecated Use CONFIG_BLOCK_LIBRARY instead
   */
  @Deprecated
  public static final String CONFIG_WIDGET_LIBRARY = "blockLibrary";
  /**
   * Parameter names for SSL trust store and client key store locations, each paired with a key for
   * its password.
   */
  public static final String CONFIG_SSL_TRUSTSTORE = "sslTruststore";
  public static final String CONFIG_SSL_TRUSTSTORE_PWD = "sslTruststorePwd";
  public static final String CONFIG_SSL_KEYSTORE = "sslClientKeystore";
  public static final String CONFIG_SSL_KEYSTORE_PWD = "sslClientKeystorePwd";
  public static final String CONFIG_REFINE_SSL_TRUSTSTORE = "refineSSLTruststore";
  public static final String CONFIG_REFINE_SSL_TRUSTSTORE_PWD = "refineSSLTruststorePwd";

  // Javascript and images folder
  public static final String JAVASCRIPT_RESOURCES_FOLDER = "JavaScript";
  /**
   * Folder names for the resource kinds that getResourcesFolder is meant to resolve, such as JSP,
   * custom content, help, images and styles.
   */
  public static final String JSP_RESOURCES_FOLDER = "JSP";
  public static final String CUSTOM_RESOURCES_FOLDER = "Custom";
  public static final String HELP_RESOURCES_FOLDER = "Help";
  public static final String CUSTOM_HELP_RESOUCRCES_FOLDER = "CustomHelp";
  public static final String IMAGE_RESOURCES_FOLDER = "Image";
  public static final String STYLE_RESOURCES_FOLDER = "Style";
  public static final String RESOURCE_FOLDER_PREFIX = "resourcesFolder";
  public static final String STYLE_FIXED_FONT_RESOURCES_FOLDER = "StyleFixedFont";
  public static final String STYLE_FIXED_FONT_DB_RESOURCES_FOLDER = "StyleFixedFontDB";
  public static final String STYLE_DB_RESOURCES_FOLDER = "StyleDB";
    
  /**
   * A parameter name that controls maximum state compression.
   */
  public static final String CONFIG_DISABLE_MAX_STATE_COMPRESSION = "disableMaxStateCompression";

  /**
   * A path from the web application root to the default events XML file.
   */
  public static final String DEFAULT_EVENT_XML = "/WEB-INF/xml/config/events.xml";
  
  /**
   * Two display-mode names. AppTransformKeyMapper keys each transform by its display-mode string,
   * so any lookup that uses these values matches exact text only, and case counts.
   */
  public static final String DISPLAY_MODE_HTML = "html";
  public static final String DISPLAY_MODE_JSON = "json";

  /**
   * The get and set pair for the external security object held by the context.
   */
  public ExternalSecurity getExternalSecurity();
  public void setExternalSecurity(ExternalSecurity ext);

  /**
   * Deprecated. getAppSessionManager and setAppSessionManager are the supported pair, and they use
   * the WebAppSessionManager type.
   */
  @Deprecated
  public SessionManager getSessionManager();
  public WebAppSessionManager getAppSessionManager();
  public void setAppSessionManager(WebAppSessionManager appSm);

  /**
   * @deprecated Use setAppSessionManager instead
   */
  @Deprecated
  public void setSessionManager(SessionManager sm);

  /**
   * The get and set pairs for preferences, the page manager and browser settings follow the same
   * pattern as external security.
   */
  public Preferences getPreferences(); 
  public void setPreferences(Preferences prefs);

  public PageManager getPageManager();
  public void setPageManager(PageManager pm);

  public BrowserSettings getBrowserSettings();
  public void setBrowserSettings(BrowserSettings settings);

  /**
   * Takes a resource name and returns a W3C DOM Document, which is a parsed XML tree.
   */
  public Document getDocumentFromFileResource(String resourceName);

  /**
   * Get the folder for the resources. For example:
   * gets the whole path for JavaScript folder.
   */
  public String getResourcesFolder(String sourceName);

  /**
   * Only a setter is declared for the servlet path. The config servlet path below has both a
   * setter and a getter.
   */
  public void setServletPath(String path);

  public void setConfigServletPath(String path);
  public String getConfigServletPath();

  /**
   * Returns the context menu manager for the given id.
   */
  public ContextMenuManager getContextMenuManager(String id);

  /**
   * Takes a relative path and a resource path and returns the file's contents as one String.
   */
  public String getResourceFileAsString(String relativePath,String resourcePath);

  /**
   * The one-argument form does not take an encoding. The two-argument overload lets the caller
   * name the encoding used to read the file.
   */
  public String getFileContentsAsString(String relativePath);
  public String getFileContentsAsString(String relativePath,String encoding);

  /**
   * Turns a path relative to the application into a path the implementation can open.
   */
  public String getRealPath(String relativePath);

  /**
   * Gets the browser locale id, which is used to index the messagecatalog
   * when retrieving locale-sensitive messages or other data.
   *
   * @return the locale id
   */
  public String getBrowserLocaleId();

  /**
   * Gets the browser locale id, which is accepted by the IServer. The returned locale
   * id must be one of IServer-supported locale id, regardless of whether
   * the messagecatalog has the corresponding locale string.
   *
   * @return the IServer-accepted locale id
   */
  public String getBrowserServerLocaleId();

  /**
   * Gets the browser locale id, which is accepted by the HTML header. The returned locale
   * id must be one of HTML-supported locale ids, regardless of whether
   * the messagecatalog has the corresponding locale string.
   *
   * @return the HTML-accepted locale id
   */
  public String getBrowserHeaderLocaleId();

  /**
   * Gets the browser locale id, which is accepted by the HTML header.  The returned locale
   * id must be one of HTML-supported locale ids, regardless of whether
   * the messagecatalog has the corresponding locale string.
   *
   * @return the HTML-accepted locale id
   */
  public String getBrowserHeaderLocaleId(Locale locale);
  
  /**
   * Marking the parameters final in an interface has no effect on implementations, because final
   * is not part of a method's signature in Java. The get and put methods work with the same
   * string-keyed parameter set.
   */
  public String getConfigParameter(final String key);
  public void putConfigParameter(final String key,final String value);

  /**
   * Takes a template file name and a destination file name, both relative, which are passed
   * through to the implementation.
   */
  public void dispenseFile(String templateRelativeFileName,
                           String destRelativeFileName);
  
  /**
   * Takes an int event id. The CONFIG_DEFAULT_EVENT parameter, by contrast, is a string key.
   */
  public void setDefaultEvent(int eventId);
  
  /**
   * Font name, font size and the double-byte flag are returned by separate methods, so a caller
   * that needs all three makes three calls.
   */
  public String getFontSize();

  public String getFontName();
  
  public boolean isDoubleByte();
  
  /**
   * Returns the root name as a String.
   */
  public String getRootName();

  /**
   * PageComponent is used without an import, so it resolves within this package. Its getter and
   * setter hold the page the context treats as current.
   */
  public PageComponent getCurrentPage();
  public void setCurrentPage(PageComponent _page);

}
