package com.ralrerix.web.controller;

import com.ralrerix.utils.CustomizationInfo;
import com.ralrerix.utils.Customizations;
import com.ralrerix.utils.FileDispenser;
import com.ralrerix.utils.FileLoader;
import com.ralrerix.utils.FilePathHelper;
import com.ralrerix.utils.FileUtil;
import com.ralrerix.utils.FormatUtils;
import com.ralrerix.utils.MSTRAccessDeniedException;
import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.MSTRJMXManager;
import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.SmartProperties;
import com.ralrerix.utils.StdOutErrToFile;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.ValidationHelper;
import com.ralrerix.utils.WebTools;
import com.ralrerix.utils.WebURLEncoder;
import com.ralrerix.utils.WebUtilsException;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.cache.CacheRegistry;
import com.ralrerix.utils.certificate.RefineSSLClientUtil;
import com.ralrerix.utils.config.ConfigException;
import com.ralrerix.utils.config.ConfigFileManager;
import com.ralrerix.utils.config.ConfigurationFilesCache;
import com.ralrerix.utils.encryptedobject.EncryptedObjectException;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.log.LogManager;
import com.ralrerix.utils.log.LoggerConfigObserver;
import com.ralrerix.utils.ssl.TLSHelper;
import com.ralrerix.utils.xml.DefaultMessageRouter;
import com.ralrerix.web.app.AbstractBrowserSettings;
import com.ralrerix.web.app.BrowserSettings;
import com.ralrerix.web.app.CookieBrowserSettings;
import com.ralrerix.web.app.DefaultExternalSecurity;
import com.ralrerix.web.app.DynamicMenus;
import com.ralrerix.web.app.ExternalSecurity;
import com.ralrerix.web.app.PageManager;
import com.ralrerix.web.app.PreferenceBrowserSettings;
import com.ralrerix.web.app.PropertySetHelper;
import com.ralrerix.web.app.StatsHandler;
import com.ralrerix.web.app.StatsHandlerSupport;
import com.ralrerix.web.app.WebAppConfigurationRuntimeException;
import com.ralrerix.web.app.WebAppException;
import com.ralrerix.web.app.beans.AppBeanError;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.HttpRequestKeys;
import com.ralrerix.web.app.beans.PageComponent;
import com.ralrerix.web.app.beans.ServletWebComponent;
import com.ralrerix.web.app.beans.WebAppFactory;
import com.ralrerix.web.app.utils.ClientLog;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.app.utils.JavaScriptDependencyAnalyzer;
import com.ralrerix.web.app.utils.log.ExtendedFormatterEx;
import com.ralrerix.web.beans.AggregatedWebFeatures;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.MessagesManager;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockRegistry;
import com.ralrerix.web.objects.WebFeatures;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.platform.GenericCookie;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.web.preferences.SysPrefType;
import com.ralrerix.web.transform.StyleCatalog;
import com.ralrerix.web.transform.StyleCatalogImpl;
import com.ralrerix.webapi.EncryptionMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.MissingResourceException;
import java.util.Set;
import java.util.stream.Collectors;

import org.w3c.dom.Document;

/**
 * Provides utility methods for the main WebLobby controller.
 * 
 */
public class ControllerHelper {

    private static final String CLASS_NAME = "com.ralrerix.web.controller.ControllerHelper";
    private static Boolean redirectOnLogin = null;

    /**
     * Parameter names are stored lower-cased so that the check at line 112 matches them whatever
     * their case: "UID", "uid" and "Uid" are all removed.
     */
    private static final Set<String> RedirectUrlParametersToRemove = Arrays
            .asList("Uid", "Pwd", "ConnMode", "tsvc", "idToken", "usherLogin", "Server", "ServerAlias", "Project", "Port",
                    "validateRandNum", "encryptedByRedir")
            .stream().map(value -> value.toLowerCase()).collect(Collectors.toSet());

    /**
     * Drops the login and connection parameters listed above from a query string, so they are not
     * carried into the URL used to redirect after login. For example, "Uid=a&page=x&Pwd=b" becomes
     * "page=x&". A null queryString throws, and an empty one returns "".
     */
    public static String filterQueryStringForRedirectOnLogin(String queryString) {
        String filteredStr = Arrays.stream(queryString.split("&")).filter(pair -> {
            // A fragment with no "=" has no name to test, so it is always kept as it stands.
            if (pair.contains("=")) {
                // Only the text before the first "=" is the name, so a value that itself contains
                // "=" does not affect the match.
                String name = pair.substring(0, pair.indexOf("=")).toLowerCase();
                return !RedirectUrlParametersToRemove.contains(name);
            }
            return true;

        }).collect(Collectors.joining("&"));

        // A trailing "&" lets callers append further parameters directly. When nothing is left
        // after filtering, the result stays empty rather than becoming "&".
        if (StringUtils.isNotEmpty(filteredStr) && !filteredStr.endsWith("&")) {
            filteredStr = filteredStr + "&"; // append "&" if necessary
        }
        return filteredStr;
    }

    /**
     * Reads a required parameter from the WEB.XML configuration file, warning if it is not present.
     * 
     * @param context A context bean with WEB.XML configuration parameters.
     * @param key The name of the parameter to be loaded.
     * @return The parameter value.
     */
    public static String getRequiredParameter(AppContext context, String key) {
        String s = context.getConfigParameter(key);

        // A missing parameter is not an error: null is returned. The synthetic exception only
        // attaches a stack trace to the warning so the caller can be found.
        if (s == null && Log.logger.isLoggable(Level.WARNING)) {
            Exception e = new Exception("Required parameter '" + key + "' can not be found.");
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getRequiredParameter", e.getMessage(), e);
        }

        return s;
    }

    /**
     * Loads an XML document referred to by an initialization parameter.
     * 
     * @param context A context bean with WEB.XML configuration parameters.
     * @param key The name of the parameter to be loaded.
     * @return The loaded XML document.
     * @exception WebAppException Error when loading the document.
     */
    public static Document loadConfigDocument(AppContext context, String key) throws WebAppException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "loadConfigDocument", new Object[] { context, key });
        }
        Document xml = null;

        String resource = resolveFilePathParameter(context, "", key);
        // An empty resolved path is an error here, because no default file name is passed.
        if (resource != null && resource.length() > 0) {
            xml = context.getDocumentFromFileResource(resource);
        } else {
            throw new WebAppException("Configuration parameter " + key + " not found.");
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "loadConfigDocument", xml);
        }
        return xml;
    }

    /**
     * Initializes a custom logger utility reading logging settings from admin preferences.
     * 
     * @param context A context bean with WEB.XML configuration parameters.
     * 
     */
    public static void initializeCustomLogging(AppContext context) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "initializeCustomLogging", context);
        }

        FileInputStream fis = null;
        Preferences prefs = getAdminPrefs();
        // Custom logging is used only when the admin preferences exist and "diagnosticType" parses
        // to a non-zero number. A missing or non-numeric value counts as 0, which means default
        // logging.
        boolean useDefaultLogging = (prefs == null || HTTPHelper.fixInt(prefs.getValue("diagnosticType"), 0) == 0);

        // Load custom configuration file. Otherwise use default logger settings.
        if (!useDefaultLogging && prefs != null) {
            try {
                String loggingFileName = prefs.getValue("diagnosticFileLocation");
                // Backslashes in the configured location are turned into forward slashes before
                // the file is opened.
                loggingFileName = StringUtils.replaceString(loggingFileName, "\\", "/");
                fis = FileUtil.newFileInputStream(loggingFileName);
                // A failure while reading the configuration is reported, not thrown, and the
                // logging configuration that was already active stays in place.
                LogManager.getLogManager().readConfiguration(fis);
                if (Log.logger.isLoggable(Level.FINE)) {
                    Log.logger.entering(CLASS_NAME, "initializeCustomLogging", new Object[] { context });
                }
            } catch (IOException | MSTRAccessDeniedException e) {
                LogManager.generateLogSettingError(e);
            } catch (IllegalArgumentException e) {
                LogManager.generateLogSettingError(e);
            } finally {
                // The stream is closed on every path. A failure to close is only logged.
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        Log.logger.logp(Level.WARNING, CLASS_NAME, "initializeCustomLogging", e.getMessage());
                    }
                }
            }
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "initializeCustomLogging");
        }
    }

    /**
     * Initializes a default logger properties file, specifying default values when they are not present in the file.
     * 
     * @param context A context bean with WEB.XML configuration parameters.
     * @param LOGGER_FILE_PATH_PARAM The file name of the Logger properties file parameter for the default Logger
     * @param LOGGER_FILE_DISPENSER_PARAM The name of the Logger file dispenser.
     * @param LOG_PATH_PARAM The name of the Log Path parameter.
     */
    public static void initializeDefaultLogging(AppContext context, String LOGGER_FILE_PATH_PARAM,
            String LOGGER_FILE_DISPENSER_PARAM, String LOG_PATH_PARAM) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "initializeDefaultLogging", context);
        }
        try {
            String dispenserName = LOGGER_FILE_DISPENSER_PARAM;
            // "logger.properties" under the default configuration folder is used unless the path
            // parameter names another file.
            String configFileName = resolveLogPathParameter(context, "logger.properties", LOGGER_FILE_PATH_PARAM);
            configureLoggerProperties(context, dispenserName, LOG_PATH_PARAM, configFileName);
        } catch (IOException e) {
            LogManager.generateLogSettingError(e);
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "initializeDefaultLogging");
        }
    }

    static ConfigFileManager loggerConfigManager;

    private static void configureLoggerProperties(AppContext context, String dispenserName, String LOG_PATH_PARAM,
            String configFileName) throws IOException {
        String fileName = context.getRealPath(configFileName);

        // Logger configuration happens only on the first call. Once the manager exists, later
        // calls do nothing and do not re-read the path parameters.
        if (loggerConfigManager == null) {
            // Defaults are written into the properties file before the manager loads it, so the
            // first configuration already contains every default.
            configureLoggerProperties(fileName, getLogPath(context, LOG_PATH_PARAM));
            configureLoggerConfigManager(dispenserName, fileName);
        }
    }

    private static void configureLoggerConfigManager(String dispenserName, String fileName) throws IOException {
        // The manager watches this file. Changes are delivered to the observer, which re-applies
        // the logging configuration.
        loggerConfigManager = ConfigFileManager.manage(fileName);
        loggerConfigManager.setDispenser(new FileDispenser(dispenserName));
        loggerConfigManager.addObserver(new LoggerConfigObserver());
        // to apply log configuration for the 1st time
        loggerConfigManager.getFile();
    }

    /**
     * A configured path overrides "/WEB-INF/log/". Backslashes become forward slashes before the
     * real path is looked up. If the container gives no real path (for example, an unexpanded
     * archive), the normalized configured path is returned as it is.
     */
    private static String getLogPath(AppContext context, String LOG_PATH_PARAM) {
        String defLogPath = "/WEB-INF/log/";
        String strLogPath = getRequiredParameter(context, LOG_PATH_PARAM);
        if (strLogPath != null) {
            defLogPath = strLogPath;
        }
        strLogPath = context.getRealPath(defLogPath = StringUtils.replaceString(defLogPath, "\\", "/"));
        if (strLogPath == null) {
            strLogPath = defLogPath;
        }
        return strLogPath;
    }

    /**
     * Fills in every handler setting that is missing or empty with a default. The file is saved
     * only when at least one value was added, so an already complete file is never rewritten.
     * Values already present are never overwritten.
     */
    private static void configureLoggerProperties(String configFileName, String strLogPath) {
        SmartProperties props = null;
        try {

            boolean dirty = false;
            props = new SmartProperties(configFileName);

            String s = props.getProperty("level");
            if (s == null || s.length() == 0) {
                dirty = true;
                props.setProperty("level", "SEVERE");
            }
            s = props.getProperty("handlers");
            if (s == null || s.length() == 0) {
                dirty = true;
                props.setProperty("handlers", "fileH,consoleH");
            } else {
                // An existing handler list keeps its entries, and "fileH" is appended when it is
                // not there, so the file handler is always configured. For example, "consoleH"
                // becomes "consoleH,fileH".
                if (s.indexOf("fileH") < 0) {
                    if (s.length() == 0) {
                        s = "fileH";
                    } else {
                        s += ",fileH";
                    }
                    props.setProperty("handlers", s);
                }
            }
            s = props.getProperty("fileH.class");
            if (s == null || s.length() == 0) {
                dirty = true;
                props.setProperty("fileH.class", "com.ralrerix.utils.log.DatedFileHandler");
            }
            s = props.getProperty("fileH.formatter");
            if (s == null || s.length() == 0) {
                dirty = true;
                props.setProperty("fileH.formatter", "com.ralrerix.web.app.XMLFormatterEx");
            }
            s = props.getProperty("fileH.level");
            if (s == null || s.length() == 0) {
                dirty = true;
                props.setProperty("fileH.level", "SEVERE");
            }
            s = props.getProperty("fileH.pattern");
            if (s == null || s.length() == 0) {
                // The log path is joined with the file pattern, so the log files go into the
                // folder resolved by getLogPath.
                props.setProperty("fileH.pattern", FilePathHelper.getJoinedPath(strLogPath, "MSTRLog%systemdate%.log"));
                dirty = true;
            }
            s = props.getProperty("fileH.append");
            if (s == null || s.length() == 0) {
                dirty = true;
                props.setProperty("fileH.append", "true");
            }
            s = props.getProperty("fileH.limit");
            if (s == null || s.length() == 0) {
                dirty = true;
                props.setProperty("fileH.limit", "10000000");
            }
            s = props.getProperty("fileH.count");
            if (s == null || s.length() == 0) {
                dirty = true;
                props.setProperty("fileH.count", "100");
            }
            s = props.getProperty("consoleH.level");
            if (s == null || s.length() == 0) {
                dirty = true;
                props.setProperty("consoleH.level", "OFF");
            }
            s = props.getProperty("consoleH.class");
            if (s == null || s.length() == 0) {
                dirty = true;
                props.setProperty("consoleH.class", "com.ralrerix.utils.log.ConsoleHandler");
            }
            s = props.getProperty("consoleH.formatter");
            if (s == null || s.length() == 0) {
                dirty = true;
                props.setProperty("consoleH.formatter", ExtendedFormatterEx.class.getName());
            }

            // added options for auth logger
            s = props.getProperty("authH.class");
            if (s == null || s.length() == 0) {
                dirty = true;
                props.setProperty("authH.class", "com.ralrerix.utils.log.DatedFileHandler");
            }
            s = props.getProperty("authH.formatter");
            if (s == null || s.length() == 0) {
                dirty = true;
                props.setProperty("authH.formatter", "com.ralrerix.web.app.utils.log.AuthFormatter");
            }
            s = props.getProperty("authH.level");
            if (s == null || s.length() == 0) {
                dirty = true;
                props.setProperty("authH.level", "SEVERE");
            }
            s = props.getProperty("authH.pattern");
            if (s == null || s.length() == 0) {
                props.setProperty("authH.pattern", FilePathHelper.getJoinedPath(strLogPath, "MSTRAuthLog%systemdate%.log"));
                dirty = true;
            }
            s = props.getProperty("authH.append");
            if (s == null || s.length() == 0) {
                dirty = true;
                props.setProperty("authH.append", "true");
            }
            s = props.getProperty("authH.limit");
            if (s == null || s.length() == 0) {
                dirty = true;
                props.setProperty("authH.limit", "1000000");
            }
            s = props.getProperty("authH.count");
            if (s == null || s.length() == 0) {
                dirty = true;
                props.setProperty("authH.count", "3");
            }
            s = props.getProperty("authH.filter");
            if (s == null || s.length() == 0) {
                dirty = true;
                props.setProperty("authH.filter", "com.ralrerix.web.app.utils.log.GlobClassMethodTracingFilter");
            }
            s = props.getProperty("authH.filter.errorCodesInclude");
            if (s == null || s.length() == 0) {
                dirty = true;
                props.setProperty("authH.filter.errorCodesInclude", "-2147216959");
            }
            // usher user registration logger
            s = props.getProperty("com.ralrerix.web.app.tasks.LogUsherUserRegistration.level");
            if (s == null || s.length() == 0) {
                dirty = true;
                props.setProperty("com.ralrerix.web.app.tasks.LogUsherUserRegistration.level", Level.INFO.toString());
            }
            s = props.getProperty("com.ralrerix.web.app.tasks.LogUsherUserRegistration.handlers");
            if (s == null || s.length() == 0) {
                dirty = true;
                props.setProperty("com.ralrerix.web.app.tasks.LogUsherUserRegistration.handlers", "fileH");
            }
            s = props.getProperty("com.ralrerix.web.app.tasks.LogUsherUserRegistration.fileH.class");
            if (s == null || s.length() == 0) {
                dirty = true;
                props.setProperty("com.ralrerix.web.app.tasks.LogUsherUserRegistration.fileH.class",
                        "com.ralrerix.utils.log.DatedFileHandler");
            }
            s = props.getProperty("com.ralrerix.web.app.tasks.LogUsherUserRegistration.fileH.formatter");
            if (s == null || s.length() == 0) {
                dirty = true;
                props.setProperty("com.ralrerix.web.app.tasks.LogUsherUserRegistration.fileH.formatter",
                        "com.ralrerix.utils.log.ExtendedFormatter2");
            }
            s = props.getProperty("com.ralrerix.web.app.tasks.LogUsherUserRegistration.fileH.level");
            if (s == null || s.length() == 0) {
                dirty = true;
                props.setProperty("com.ralrerix.web.app.tasks.LogUsherUserRegistration.fileH.level", Level.OFF.toString());
            }
            s = props.getProperty("com.ralrerix.web.app.tasks.LogUsherUserRegistration.fileH.pattern");
            if (s == null || s.length() == 0) {
                props.setProperty("com.ralrerix.web.app.tasks.LogUsherUserRegistration.fileH.pattern",
                        FilePathHelper.getJoinedPath(strLogPath, "MSTRUsherUserRegistration%systemdate%.log"));
                dirty = true;
            }
            s = props.getProperty("com.ralrerix.web.app.tasks.LogUsherUserRegistration.fileH.append");
            if (s == null || s.length() == 0) {
                dirty = true;
                props.setProperty("com.ralrerix.web.app.tasks.LogUsherUserRegistration.fileH.append", "true");
            }
            s = props.getProperty("com.ralrerix.web.app.tasks.LogUsherUserRegistration.fileH.limit");
            if (s == null || s.length() == 0) {
                dirty = true;
                props.setProperty("com.ralrerix.web.app.tasks.LogUsherUserRegistration.fileH.limit", "1000000");
            }

            s = props.getProperty("fileH.count");
            if (s == null || s.length() == 0) {
                dirty = true;
                props.setProperty("fileH.count", "3");
            }
            // kerberos log
            s = props.getProperty("com.ralrerix.utils.kerberos.LogKrb.level");
            if (s == null || s.length() == 0) {
                dirty = true;
                props.setProperty("com.ralrerix.utils.kerberos.LogKrb.level", Level.SEVERE.toString());
            }
            s = props.getProperty("com.ralrerix.utils.kerberos.LogKrb.handlers");
            if (s == null || s.length() == 0) {
                dirty = true;
                props.setProperty("com.ralrerix.utils.kerberos.LogKrb.handlers", "consoleH");
            }
            s = props.getProperty("com.ralrerix.utils.kerberos.LogKrb.consoleH.class");
            if (s == null || s.length() == 0) {
                dirty = true;
                props.setProperty("com.ralrerix.utils.kerberos.LogKrb.consoleH.class",
                        "com.ralrerix.utils.log.ConsoleHandler");
            }
            s = props.getProperty("com.ralrerix.utils.kerberos.LogKrb.consoleH.level");
            if (s == null || s.length() == 0) {
                dirty = true;
                props.setProperty("com.ralrerix.utils.kerberos.LogKrb.consoleH.level", Level.ALL.toString());
            }
            s = props.getProperty("com.ralrerix.utils.kerberos.LogKrb.consoleH.formatter");
            if (s == null || s.length() == 0) {
                dirty = true;
                props.setProperty("com.ralrerix.utils.kerberos.LogKrb.consoleH.formatter", ExtendedFormatterEx.class.getName());
            }

            // IOException from reading or saving is reported through the log-setting error path
            // rather than thrown, so startup continues with whatever was loaded.
            if (dirty) {
                props.save();
            }
        } catch (IOException ex) {
            LogManager.generateLogSettingError(ex);
        }
    }

    /**
     * reload the Logging configuration file.
     */
    public static void reloadLoggingProperties() {
        // The cached state is reset before the update, so the file is re-read and observers are
        // notified even if its timestamp has not changed.
        if (loggerConfigManager != null) {
            loggerConfigManager.reset();
            loggerConfigManager.update();
        }
    }

    /**
     * Initializes preferences definitions.
     * 
     * @param context A context bean with WEB.XML configuration parameters.
     * @param KEY_PREF_DEF_LOCATION The name of the parameter that contains the definitions file name.
     */
    public static void initializeSysAdminPrefs(AppContext context, String KEY_PREF_DEF_LOCATION) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "initializeSysAdminPrefs", new Object[] { context, KEY_PREF_DEF_LOCATION });
        }
        // The file is looked up in the folder's real path and then the file name is appended, so a
        // path with characters such as "%20" keeps its file name unchanged.
        String location = resolveFilePathParameter(context, "sys_definitions.xml", KEY_PREF_DEF_LOCATION);
        try {
            if (location != null) {
                String folderPath = FilePathHelper.removeFileName(location);
                String fileName = setFileName(location, folderPath);
                location = context.getRealPath(folderPath);
                // If the folder has no real path, location stays null and is passed to
                // dispenseFile as it is.
                if (location != null) {
                    location = location.concat(fileName);
                }
                // The file is dispensed before its path is registered, so the definitions are read
                // from the dispensed copy.
                context.dispenseFile(location, "sys_definitions.xml");
                SysPrefType.getDefinition().setFilePath(location);
            }
        } catch (FileNotFoundException ex) {
            throw new WebAppConfigurationRuntimeException("System preferences File not found at: " + location, ex);
        } catch (IOException e) {
            throw new WebAppConfigurationRuntimeException(e);
        } catch (IllegalArgumentException e) {
            throw new WebAppConfigurationRuntimeException(e);
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "initializeSysAdminPrefs");
        }
    }

    /**
     * Initializes the preferences groups file.
     * 
     * @param context A context bean with WEB.XML configuration parameters.
     * @param KEY_PREF_GROUPS_LOCATION The name of the parameter that contains the preferences groups file name.
     */
    public static void initializePrefsGroups(AppContext context, String KEY_PREF_GROUPS_LOCATION) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "initializePrefsGroups", new Object[] { context, KEY_PREF_GROUPS_LOCATION });
        }
        String location = resolveFilePathParameter(context, "preferencesGroups.xml", KEY_PREF_GROUPS_LOCATION);
        try {
            // A missing parameter falls back to "preferencesGroups.xml" under the default
            // configuration folder.
            context.dispenseFile(context.getRealPath(location), "preferencesGroups.xml");
        } catch (IllegalArgumentException e) {
            throw new WebAppConfigurationRuntimeException(e);
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "initializePrefsGroups");
        }
    }

    /**
     * Initializes the server formatter.
     * 
     * @param context A context bean with WEB.XML configuration parameters.
     */
    public static void initializeFormatter(AppContext context) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "initializeFormatter", context);
        }
        // No default name is given, so without the parameter FormatUtils.init receives "" and no
        // real path is looked up.
        String formatterFile = resolveFilePathParameter(context, "", "serverFormatterFile");
        if (formatterFile != null && formatterFile.length() > 0) {
            formatterFile = context.getRealPath(formatterFile);
        }
        try {
            FormatUtils.init(formatterFile);
        } catch (WebUtilsException e) {
            // ignored
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "initializeFormatter");
        }
    }

    /**
     * Initializes the format properties mapping.
     * 
     * @param context A context bean with WEB.XML configuration parameters.
     */
    public static void initializeFormatPropertiesMapping(AppContext context) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "initializeFormatPropertiesMapping", context);
        }
        // The path is passed as resolved, without being turned into a real path.
        PropertySetHelper.init(resolveFilePathParameter(context, "formattingProperties.xml", "formatPropertiesMapping"));
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "initializeFormatPropertiesMapping");
        }
    }

    /**
     * Does nothing.
     * 
     * @param context A context bean with WEB.XML configuration parameters.
     * @deprecated
     */
    @Deprecated
    public static void initializeObjBrowserFolderLinks(AppContext context) {}

    /**
     * Initializes the cache configuration.
     * 
     * @param context A context bean with WEB.XML configuration parameters.
     */
    public static void initializeCacheConfig(AppContext context) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "initializeCacheConfig", context);
        }
        // Cache configuration is skipped entirely unless "CacheConfig" is set, because no default
        // file name is given.
        String cacheConfigFile = resolveFilePathParameter(context, "", "CacheConfig");
        if (cacheConfigFile != null && cacheConfigFile.length() > 0) {
            String realPath = context.getRealPath(cacheConfigFile);
            // The file is dispensed before CacheRegistry reads it.
            context.dispenseFile(realPath, "CacheConfig.properties");
            CacheRegistry.init(realPath);
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "initializeCacheConfig");
        }
    }

    /**
     * Initializes the server default preferences.
     * 
     * @param context A context bean with WEB.XML configuration parameters.
     * @param KEY_SERVER_DEFAULTS_LOCATION The name of the parameter that contains the server defaults file name.
     */
    public static void initializeSysServerDefaultPrefs(AppContext context, String KEY_SERVER_DEFAULTS_LOCATION) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "initializeSysServerDefaultPrefs", new Object[] { context, KEY_SERVER_DEFAULTS_LOCATION });
        }
        // Resolved the same way as in initializeSysAdminPrefs: the real folder path plus the
        // untouched file name.
        String location = resolveFilePathParameter(context, "sys_defaults.xml", KEY_SERVER_DEFAULTS_LOCATION);
        try {
            if (location != null) {
                String folderPath = FilePathHelper.removeFileName(location);
                String fileName = setFileName(location, folderPath);
                location = context.getRealPath(folderPath);
                if (location != null) {
                    location = location.concat(fileName);
                }
                // Dispensed before the path is set so that the unsessioned defaults load the
                // dispensed file.
                context.dispenseFile(location, "sys_defaults.xml");
                SysPrefType.getUnsessionedDefaults().setFilePath(location);
            }
        } catch (FileNotFoundException ex) {
            throw new WebAppConfigurationRuntimeException("Server default preferences file not found at: " + location);
        } catch (IOException e) {
            throw new WebAppConfigurationRuntimeException(e);
        } catch (IllegalArgumentException e) {
            throw new WebAppConfigurationRuntimeException(e);
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "initializeSysServerDefaultPrefs");
        }
    }

    /**
     * Sets the name of the file based on the full file path and the folder path.
     * 
     * @param fullPath A {@link String} with the path of the file.
     * @param folderPath A {@link String} with the folder path extracted from the full path of the file.
     * @return A {@link String} with the file name.
     */
    private static String setFileName(String fullPath, String folderPath) {
        // Returns the file-name part of fullPath with a leading File.separator, ready to be
        // appended to a real folder path. For example, "/WEB-INF/xml/sys_definitions.xml" with
        // folderPath "/WEB-INF/xml" gives "/sys_definitions.xml" on Unix.
        String fileName = "";
        // When the folder path equals the full path, there is no folder part, and the whole value
        // is used as the file name.
        if (folderPath.equals(fullPath)) {
            // path is same as file name eg: application%20info.xml
            fileName = folderPath;
        } else if (fullPath != null) {
            // The "+ 1" skips the separator between the folder and the file name.
            fileName = File.separator + fullPath.substring(folderPath.length() + 1);
        }
        return fileName;
    }

    /**
     * Initializes the page configuration manager
     * 
     * @param context A context bean with WEB.XML configuration parameters.
     * @param PAGE_CONFIG_KEY The name of the parameter that contains the page configuration file name.
     * @param DEF_PAGE_CONFIG_FILE The default name for the page configuration file, to be used if not found in WEB.XML.
     * @return The page configuration manager.
     */
    @Deprecated
    public static PageManager initializePageManager(AppContext context, String PAGE_CONFIG_KEY, String DEF_PAGE_CONFIG_FILE) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "initializePageManager", new Object[] { context, PAGE_CONFIG_KEY, DEF_PAGE_CONFIG_FILE });
        }

        String pageManagerFile = resolveFilePathParameter(context, DEF_PAGE_CONFIG_FILE, PAGE_CONFIG_KEY);
        PageManager pm = null;
        try {
            // The manager comes from the configuration cache, so repeated calls with the same file
            // share one instance. Any cache failure stops startup with a runtime exception.
            pm = (PageManager) ConfigurationFilesCache.getConfiguration(pageManagerFile, PageManager.class);
        } catch (CacheException ex) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "initializePageManager", "EXCEPTION", ex);
            throw new WebAppConfigurationRuntimeException("Error while loading page manager: " + pageManagerFile, ex);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "initializePageManager", pm);
        }
        return pm;
    }

    /**
     * Initializes the page configuration manager
     * 
     * @param context A context bean with WEB.XML configuration parameters.
     * @param PAGE_CONFIG_KEY The name of the parameter that contains the page configuration file name.
     * @return The page configuration manager.
     */
    @Deprecated
    public static PageManager initializePageManager(AppContext context, String PAGE_CONFIG_KEY) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "initializePageManager", new Object[] { context, PAGE_CONFIG_KEY });
        }

        PageManager pm = initializePageManager(context, PAGE_CONFIG_KEY, "pageConfig.xml");

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "initializePageManager", pm);
        }
        return pm;
    }

    /**
     * Initializes dynamic menus configuration.
     * 
     * @param context A context bean with WEB.XML configuration parameters.
     * @param DYNAMIC_MENU_KEY The name of the parameter that contains the dynamic menus configuration file name.
     * @return The DynamicMenus initialized object.
     */
    @Deprecated
    public static DynamicMenus initializeDynamicMenus(AppContext context, String DYNAMIC_MENU_KEY) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "initializeDynamicMenus", new Object[] { context, DYNAMIC_MENU_KEY });
        }

        Document xml = null;
        DynamicMenus menus = null;
        try {
            // The document loader throws when the parameter resolves empty. Here that becomes a
            // runtime exception carrying only the message.
            xml = loadConfigDocument(context, DYNAMIC_MENU_KEY);
            if (xml != null) {
                menus = new DynamicMenus(xml);
            }
        } catch (WebAppException e) {
            throw new WebAppConfigurationRuntimeException(e.getMessage());
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "initializeDynamicMenus", menus);
        }
        return menus;
    }

    /**
     * Initializes messages manager.
     * 
     * @param context A context bean with WEB.XML configuration parameters.
     * @param MESSAGES_LOC_KEY The name of the parameter that contains the messages configuration location.
     * @return The initialized {@link MessagesManager}.
     */
    public static MessagesManager initializeMessagesManager(AppContext context, String MESSAGES_LOC_KEY) {
        // The real path is used for dispensing, but MessagesManager receives the unresolved path.
        String messagesLocation = resolveFilePathParameter(context, "locales.xml", MESSAGES_LOC_KEY);
        context.dispenseFile(context.getRealPath(messagesLocation), "locales.xml");

        MessagesManager.init(messagesLocation);
        MessagesManager mgr = MessagesManager.getInstance();
        return mgr;
    }

    /**
     * Initializes the WidgetFactory using options in the application configuration file. This method is deprecated, use
     * initializeBlockFactory().
     * 
     * @param context A context bean with WEB.XML configuration parameters.
     * @param WIDGET_FACTORY_CONFIG_KEY The widget factory configuration.
     * @deprecated Use initializeBlockFactory()
     */
    @Deprecated
    public static void initializeWidgetFactory(AppContext context, String WIDGET_FACTORY_CONFIG_KEY) {
        initializeBlockFactory(context, WIDGET_FACTORY_CONFIG_KEY);
    }

    /**
     * Initializes the BlockFactory using options in the application configuration file.
     * 
     * @param context A context bean with WEB.XML configuration parameters.
     * @param WIDGET_FACTORY_CONFIG_KEY The block factory configuration.
     * 
     * @return A {@link BlockLibraryInfo} object containing information about the library file and included files.
     */
    public static BlockLibraryInfo initializeBlockFactory(AppContext context, String WIDGET_FACTORY_CONFIG_KEY) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "initializeBlockFactory", new Object[] { context, WIDGET_FACTORY_CONFIG_KEY });
        }
        BlockLibraryInfo libraryInfo = null;
        // The block library path is always taken from the default configuration folder plus the
        // parameter value. The ABSOLUTE:/RELATIVE: rules of resolveFilePathParameter do not apply
        // here.
        String configLocation = FilePathHelper.getJoinedPath(ControllerHelper.getRequiredParameter(context, "serverConfigFilesDefaultLocation"),
                ControllerHelper.getRequiredParameter(context, WIDGET_FACTORY_CONFIG_KEY));
        String configFileName = context.getRealPath(configLocation);

        try {
            File libraryFile = FileUtil.newFile(configFileName);
            BlockRegistry registry = BlockRegistry.loadConfigurationFile(configLocation, new DefaultMessageRouter());
            // Errors collected while loading are rethrown so they reach the catch below. The
            // factory keeps its previous registry, and null is returned.
            if (registry.hasException()) {
                throw registry.getException();
            }
            BlockFactory.getInstance().setBlockRegistry(registry);

            libraryInfo = new BlockLibraryInfo(libraryFile, registry.getIncludedBlockFiles(),
                    registry.getIncludedBlockDirectories());

        } catch (Exception e) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "initializeBlockFactory", "Failed to load the specified Block Library.", e);
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASS_NAME, "initializeBlockFactory");
            }
        }
        return libraryInfo;
    }

    /**
     * Informs WebLobby where to find the configuration file with the application's event handlers.
     * 
     * @param context A context bean with WEB.XML configuration parameters.
     * @param APP_EVENTS_KEY The name of the parameter that contains the event handlers file name.
     * @deprecated use events.xml deltas
     */
    @Deprecated
    public static void initializeAppEventHandlers(AppContext context, String APP_EVENTS_KEY) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "initializeAppEventHandlers", new Object[] { context, APP_EVENTS_KEY });
        }
        String appEventsFile = resolveFilePathParameter(context, "", APP_EVENTS_KEY);
        if (appEventsFile != null && appEventsFile.length() > 0) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "initializeAppEventHandlers",
                    "Parameter " + APP_EVENTS_KEY + " has been deprecated. "
                            + "To customize application bean's events, simply provide deltas for events.xml");
            // A load failure is only logged, and the remaining handlers stay in effect.
            try {
                context.getEventHandlersCatalog().load(appEventsFile);
            } catch (ConfigException cfgEx) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "initializeAppEventHandlers", "EXCEPTION", cfgEx);
            }
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "initializeAppEventHandlers");
        }
    }

    /**
     * Informs WebLobby where to find the configuration file with the SDK event handlers.
     * 
     * @param context A context bean with WEB.XML configuration parameters.
     * @param SDK_EVENTS_KEY The name of the parameter that contains the event handlers file name.
     * @deprecated use events.xml deltas
     */
    @Deprecated
    public static void initializeSDKEventHandlers(AppContext context, String SDK_EVENTS_KEY) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "initializeSDKEventHandlers", new Object[] { context, SDK_EVENTS_KEY });
        }

        String sdkEventsFile = resolveFilePathParameter(context, "", SDK_EVENTS_KEY);

        // if a file is present, load it in
        if (StringUtils.isNotEmpty(sdkEventsFile)) {
            try {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "initializeSDKEventHandlers",
                        "Parameter " + SDK_EVENTS_KEY + " has been deprecated. "
                                + "To custoization sdk bean's events, simply provide deltas for events.xml");
                context.getEventHandlersCatalog().load(sdkEventsFile);
            } catch (ConfigException cfgEx) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "initializeSDKEventHandlers", "EXCEPTION", cfgEx);
            }
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "initializeSDKEventHandlers");
        }
    }

    /**
     * Initializes the {@link StyleCatalog}.
     * 
     * @param context A context bean with WEB.XML configuration parameters.
     * @param CATALOG_KEY The name of the parameter that contains the catalog file name.
     * @param DEF_CATALOG_FILE The default name for the catalog file, to be used if not found in WEB.XML.
     * @return The initialized {@link StyleCatalog}.
     * @deprecated
     */
    @Deprecated
    public static StyleCatalog initializeStyleCatalog(AppContext context, String CATALOG_KEY, String DEF_CATALOG_FILE) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "initializeStyleCatalog", new Object[] { context, CATALOG_KEY, DEF_CATALOG_FILE });
        }

        String styleCatalogFile = resolveFilePathParameter(context, DEF_CATALOG_FILE, CATALOG_KEY);
        StyleCatalog sc = null;
        try {
            sc = (StyleCatalog) ConfigurationFilesCache.getConfiguration(styleCatalogFile, StyleCatalogImpl.class);
        } catch (CacheException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "initializeStyleCatalog", "EXCEPTION", e);
            throw new WebAppConfigurationRuntimeException("Error while loading style catalog: " + styleCatalogFile, e);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "initializeStyleCatalog", sc);
        }
        return sc;
    }

    /**
     * Verifies that the Iframe JSP file has content at the location specified in the configuration file.
     * 
     * @param context A context bean with WEB.XML configuration parameters.
     * @param IFRAME_PATH_KEY The name of the parameter in web.xml that contains the path to the iframe page in custom JSP
     *            mode.
     * @param IFRAME_JSP_DYN_DATA The name of the dynamic data in the JSP file.
     * @return <code>true</code> if the Iframe JSP is valid.
     */
    public static boolean isIframeJSPValid(AppContext context, String IFRAME_PATH_KEY, String IFRAME_JSP_DYN_DATA) {
        boolean isIframeJSPValid = false;

        String location = resolveFilePathParameter(context, "", IFRAME_PATH_KEY);

        // if empty location
        if (context.getFileContentsAsString(location).length() == 0)
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "isIframeJSPValid",
                    IFRAME_JSP_DYN_DATA + " was not found in the specified path: " + location);
        else {
            isIframeJSPValid = true;
        }

        return isIframeJSPValid;
    }

    /**
     * Initializes external security class if found in configuration file and creates an instance of it.
     * 
     * @param context A context bean with WEB.XML configuration parameters.
     * @param EXT_SEC_CLASS_KEY The name of the parameter in web.xml that contains the external security class parameter.
     * @deprecated
     */
    @Deprecated
    public static void initializeExternalSecurityClass(AppContext context, String EXT_SEC_CLASS_KEY) {

        String externalSecurityClassName = getRequiredParameter(context, EXT_SEC_CLASS_KEY);

        try {
            if (StringUtils.isNotEmpty(externalSecurityClassName)) {
                // fetch the class
                ReflectionHelper.addAllowedClassName(externalSecurityClassName);
                ReflectionHelper.newInstance(externalSecurityClassName);
            }
        } catch (ClassNotFoundException ex) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "initializeExternalSecurityClass",
                    "The  external security class: " + externalSecurityClassName
                            + " was not found. Make sure the " + "package and class name are spelled "
                            + "correctly.",
                    ex);
            throw new WebAppConfigurationRuntimeException("The  external security class: " + externalSecurityClassName
                    + " was not found. Make sure the " + "package and class name are spelled " + "correctly.", ex);
        }
    }

    /**
     * Initializes the subscriptions source with the subscription configuration folder.
     * 
     * @param context A context bean with WEB.XML configuration parameters.
     * @param SUB_CONTACTS_CONFIG_KEY the name of the parameter that contains the email contact list configuration file.
     * @param DEF_SUB_CONTACTS_CONFIG_FILE the name of the default email contact list configuration file.
     * @param SUB_CONFIG_FILE_KEY the name of the parameter that contains the subscription-related configuration file.
     * @param DEF_SUB_CONFIG_FILE the name of the default subscription-related configuration file.
     * @param SUB_DISPENSER_KEY the name of the parameter that contains the dispenser configuration.
     */
    public static void initializeSubscriptionSetup(AppContext context, String SUB_CONTACTS_CONFIG_KEY, String DEF_SUB_CONTACTS_CONFIG_FILE,
            String SUB_CONFIG_FILE_KEY, String DEF_SUB_CONFIG_FILE, String SUB_DISPENSER_KEY) {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "initializeSubscriptionSetup",
                    new Object[] { context, SUB_CONTACTS_CONFIG_KEY, DEF_SUB_CONTACTS_CONFIG_FILE, SUB_CONFIG_FILE_KEY,
                            DEF_SUB_CONFIG_FILE, SUB_DISPENSER_KEY });
        }

        String subConfigFolder = getRequiredParameter(context, "serverConfigFilesDefaultLocation");
        String subConfigParam = getRequiredParameter(context, SUB_DISPENSER_KEY);
        // A dispenser location, when given, replaces the default configuration folder as the
        // subscription folder.
        if (subConfigParam != null) {
            subConfigFolder = getRequiredParameter(context, SUB_DISPENSER_KEY);
        }

        // Subscriptions are not initialized when neither parameter is set.
        if (subConfigFolder != null) {
            WebObjectsFactory.getInstance().getSubscriptionsSource().init(context.getRealPath(subConfigFolder));
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "initializeSubscriptionSetup");
        }
    }

    /**
     * Used to initialize client log from configuration file
     * 
     * @param context A context bean with WEB.XML configuration parameters.
     * @param CLIENTLOG_MONITORLEVEL Client log monitor level parameter.
     * @param CLIENTLOG_VIEWMODE Client view level parameter.
     * @param CLIENTLOG_MONITORTYPE Client monitor type parameter.
     * @param CLIENTLOG_MONITORLOGFILE Client monitor log file parameter.
     * @param CLIENTLOG_LOGGINGPAGE parameter.
     * @param CLIENTLOG_LOGGINGFORM parameter.
     */
    public static void initializeClientLog(AppContext context, String CLIENTLOG_MONITORLEVEL, String CLIENTLOG_VIEWMODE,
            String CLIENTLOG_MONITORTYPE, String CLIENTLOG_MONITORLOGFILE, String CLIENTLOG_LOGGINGPAGE, String CLIENTLOG_LOGGINGFORM) {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "initializeClientLog",
                    new Object[] { context, CLIENTLOG_MONITORLEVEL, CLIENTLOG_VIEWMODE, CLIENTLOG_MONITORTYPE, CLIENTLOG_MONITORLOGFILE,
                            CLIENTLOG_LOGGINGPAGE, CLIENTLOG_LOGGINGFORM });
        }
        // Each client-log setting is applied only when its parameter is present. A non-numeric
        // level, view mode or type becomes 0.
        String s = "";
        s = getRequiredParameter(context, CLIENTLOG_MONITORLEVEL);
        if (s != null) {
            ClientLog.setMonitorLevel(ValidationHelper.fixInt(s, 0));
        }
        s = getRequiredParameter(context, CLIENTLOG_VIEWMODE);
        if (s != null) {
            ClientLog.setViewMode(ValidationHelper.fixInt(s, 0));
        }
        s = getRequiredParameter(context, CLIENTLOG_MONITORTYPE);
        if (s != null) {
            ClientLog.setMonitorType(ValidationHelper.fixInt(s, 0));
        }
        s = getRequiredParameter(context, CLIENTLOG_MONITORLOGFILE);
        if (s != null) {
            ClientLog.setMonitorLogFile(s);
        }
        s = getRequiredParameter(context, CLIENTLOG_LOGGINGPAGE);
        if (s != null) {
            ClientLog.setLoggingPage(s);
        }
        s = getRequiredParameter(context, CLIENTLOG_LOGGINGFORM);
        if (s != null) {
            ClientLog.setLoggingForm(s);
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "initializeClientLog");
        }
    }

    /**
     * Creates and configures the instance of {@link RequestKeys} to be used by the application.
     * 
     * @param services The container services object.
     * @return The {@link RequestKeys} object.
     */
    public static RequestKeys initializeRequestKeys(ContainerServices services) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "initializeRequestKeys", services);
        }

        HttpRequestKeys keys = new HttpRequestKeys(services);
        // default key spaces
        int keySpace = 6;

        // The cookie key space is added only when the admin preferences load and cookies are
        // enabled. Missing preferences mean no cookie key space.
        Preferences p = getAdminPrefs();
        boolean useCookies = (p != null && ControllerHelper.isCookiesEnabled(p));
        if (useCookies) {
            // add the cookie key space
            keySpace |= 1;
        }

        keys.setKeySpace(keySpace);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "initializeRequestKeys", keys);
        }

        return keys;
    }

    /**
     * Initializes the JavaScript dependency file for the application.
     * 
     * @param context A context bean with WEB.XML configuration parameters.
     */
    public static void initializeJavaScriptDependencyAnalyzer(AppContext context) {
        // set the name of the generated resource bundles
        String JS_FILEDEPS_BUNDLE_NAME = "jsfiledeps";
        String JS_CLASSINFO_BUNDLE_NAME = "jsclassinfo";
        // load the bundles from the appropriate resources
        try {
            // Each bundle is loaded on its own, so a missing file-dependency bundle does not stop
            // the class information from loading.
            JavaScriptDependencyAnalyzer.loadFileDependencies(context, JS_FILEDEPS_BUNDLE_NAME);
        } catch (MissingResourceException e) { // the bundle does not exist
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "initializeJavaScriptDependencyAnalyzer",
                    "Missing resource bundle: " + JS_FILEDEPS_BUNDLE_NAME);
        }
        try {
            JavaScriptDependencyAnalyzer.loadClassInformation(context, JS_CLASSINFO_BUNDLE_NAME);
        } catch (MissingResourceException e) { // the bundle does not exist
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "initializeJavaScriptDependencyAnalyzer",
                    "Missing resource bundle: " + JS_CLASSINFO_BUNDLE_NAME);
        }
    }

    /**
     * Initializes the External Security application component (or the default component if no class is specified).
     * 
     * @param context A context bean with WEB.XML configuration parameters.
     * @return The external security component.
     */
    public static ExternalSecurity initializeExternalSecurityComponent(AppContext context) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "initializeExternalSecurityComponent", context);
        }

        String s = context.getConfigParameter("externalSecurityClass");
        ExternalSecurity es = null;

        // An empty or missing class name selects DefaultExternalSecurity. A configured class that
        // is not found stops startup.
        if (StringUtils.isNotEmpty(s)) {
            // fetch the class
            try {
                ReflectionHelper.addAllowedClassName(s);
                es = (ExternalSecurity) ReflectionHelper.newInstance(s);
            } catch (ClassNotFoundException ex) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "initializeExternalSecurityComponent", "The  external security class: " + s
                        + " was not found. Make sure the " + "package and class name are spelled " + "correctly.", ex);
                throw new WebAppConfigurationRuntimeException("The  external security class: " + s + " was not found. "
                        + "Make sure the package and class name " + "are spelled correctly.", ex);
            }
        } else {
            es = new DefaultExternalSecurity();
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "initializeExternalSecurityComponent", es);
        }
        return es;
    }

    /**
     * Initializes the BrowserSetting object that manages the set of browser settings. It uses cookies unless both the
     * useCookies and useDeprecatedFeatures properties are set to 1, otherwise it persists the settings in preferences.
     * 
     * @param pageManager The pageManager containing the browser settings to persist.
     * @param p The preferences object with.
     * @param services A services object obtained from context.getContainerServices()
     * @return The browser setting object.
     */
    public static BrowserSettings initializeBrowserSettings(PageManager pageManager, Preferences p, ContainerServices services) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "initializeBrowserSettings", new Object[] { pageManager, p, services });
        }

        AbstractBrowserSettings bs = null;
        boolean useCookies = isCookiesEnabled(p); // global useCookies property
        // Only "true" (ignoring case) turns on temporary settings in cookies. Any other value or a
        // missing value means false.
        boolean saveTemp = Boolean.valueOf(p.getValue("saveTempSettingsInCookies", "false"));

        // Without a page manager there are no setting definitions, and null is returned.
        if (pageManager != null) {
            if (useCookies) { // saves setting to Cookies
                bs = new CookieBrowserSettings(pageManager.getBrowserSettingDefinitionList(), p, services, saveTemp);
            } else { // use preferences to persist settings
                bs = new PreferenceBrowserSettings(pageManager.getBrowserSettingDefinitionList(), p, services);
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "initializeBrowserSettings", bs);
        }

        return bs;
    }

    /**
     * Returns <code>false</code> only if both useCookies and useDeprecatedFeatures are set to 1.
     * 
     * @param p The preferences object
     * @return value for useCookies flag storing/reading settings from cookies
     */
    @Deprecated
    public static boolean isCookiesEnabled(Preferences p) {
        String useCookiesString = p.getValue("useCookies");
        String useDeprecatedFeatures = p.getValue("useDeprecatedFeatures");
        // The result is false only when both preferences are exactly "1". A missing value, or any
        // other value, keeps cookies enabled. A null p throws, so callers such as line 1051 check
        // for null first.
        return !"1".equals(useCookiesString) || !"1".equals(useDeprecatedFeatures);
    }

    /**
     * Initializes {@link WebFeatures} object that is currently by the application.
     *
     * @param context A context bean with WEB.XML configuration parameters.
     * @return The currently initialized {@link WebFeatures} object.
     */
    public static WebFeatures initializeFeatures(AppContext context) {
        WebFeatures webFeatures = null;

        // look for a global features definition
        String featureClassName = context.getConfigParameter("globalFeaturesClass");
        if (StringUtils.isNotEmpty(featureClassName)) {
            ReflectionHelper.addAllowedClassName(featureClassName);
            try {
                try {
                    // A constructor taking AppContext is tried first. If there is none, the
                    // no-argument constructor is used.
                    webFeatures = (WebFeatures) ReflectionHelper.newInstance(featureClassName, new Class[] {AppContext.class}, new Object[] {context});
                } catch (IllegalArgumentException | NoSuchMethodException e) {
                    webFeatures = (WebFeatures) ReflectionHelper.newInstance(featureClassName);
                }
            } catch (ClassNotFoundException e) {
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "initializeFeatures", "Class was not found for the Global Features "
                        + "component (" + featureClassName + "). Please make sure the name and package "
                        + "are spelled correctly.", e);
            }
        }

        // Without a custom class, the factory default is used. An aggregating class also receives
        // the defaults, so both sets of features apply.
        if (webFeatures == null) {
            webFeatures = WebAppFactory.getInstance().newFeatures(context);
        } else if (webFeatures instanceof AggregatedWebFeatures) { // if the global features are aggregate feature aggregate the feature by adding the defaults
            ((AggregatedWebFeatures) webFeatures).aggregateFeatures(WebAppFactory.getInstance().newFeatures(context));
        }
        return webFeatures;
    }

    /**
     * Initializes servlet web component.
     * 
     * @param ctx A context bean with WEB.XML configuration parameters.
     * @param p The preference object to be used by the component.
     * @param reparseURL The component's reparse URL.
     * @return The initialized component, or <code>null</code> if the component could not be created.
     */
    public static ServletWebComponent initializeServletWebComponent(AppContext ctx, Preferences p, String reparseURL) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "initializeServletWebComponent", new Object[] { ctx, p, reparseURL });
        }

        ServletWebComponent comp = null;

        String name = getRequiredParameter(ctx, "servletWebComponentName");
        String useSessionURL = "";
        // With no configured class, a plain ServletWebComponent is created with the same reparse
        // URL.
        if (name != null) {
            name = getRequiredParameter(ctx, "servletWebComponentName");
            ReflectionHelper.addAllowedClassName(name);

            try {
                // The class must have a constructor taking a single String. Otherwise the error is
                // logged and null is returned.
                comp = (ServletWebComponent) ReflectionHelper.newInstance(name, new Class[] { String.class }, new Object[] { reparseURL });
            } catch (ClassNotFoundException e) {
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "init", "The '" + name + "' class was not found: " + e.getMessage());
            } catch (NoSuchMethodException e) {
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "init", "No such constructor in the '" + name + "' class: " + e.getMessage());
            }
        } else {
            comp = new ServletWebComponent(reparseURL);
        }

        // Null means the configured class could not be created. Callers must check for it.
        if (comp == null) {
            return null;
        }
        // The context must be set before state is restored from the request keys.
        comp.setBeanContext(ctx);
        comp.restoreStateFromRequest(ctx.getRequestKeys());

        // Only "1" selects the session-URL persist mode. Anything else, including a missing value,
        // selects the other mode.
        useSessionURL = p.getValue("includeSessionUrl");
        if (useSessionURL != null && useSessionURL.equals("1")) {
            // persist state in the session URL
            comp.setPersistMode(2);
        } else {
            comp.setPersistMode(1);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "initializeServletWebComponent", comp);
        }
        return comp;
    }

    /**
     * Initializes the page handling the application's errors.
     * 
     * @param ctx The web component bean context.
     * @param comp The web component.
     * @return Always <code>null</code>.
     * @deprecated
     */
    @Deprecated
    public static PageComponent initializeErrorPage(AppContext ctx, WebComponent comp) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "initializeErrorPage", new Object[] { ctx, comp });
        }

        PageComponent pageComp = null;

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "initializeErrorPage", pageComp);
        }
        return pageComp;
    }

    /**
     * Initializes error message properties files for all WebAPI based errors. These properties files are loaded into
     * the ErrorMsgLib object.
     * 
     * @param ctx The web component bean's context.
     */
    public static void dispenseWebAPIErrorProperties(AppContext ctx) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "dispenseWebAPIErrorProperties");
        }
        try {
            String errorsFolder = getRequiredParameter(ctx, "webApiErrorsFolder");
            String classPath = getRequiredParameter(ctx, "webApiErrorsClassPath");
            ErrorMsgLib.dispenseWebAPIErrors(ctx.getRealPath(errorsFolder), classPath);
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASS_NAME, "dispenseWebAPIErrorProperties");
            }
        }
    }

    /*********************** System preferences handling ********************/

    /**
     * Returns the current Admin preferences.
     * 
     * @return Admin preferences.
     */
    public static Preferences getAdminPrefs() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getAdminPrefs");
        }
        Preferences p = null;
        try {
            // A preferences failure is logged, and null is returned instead of throwing. Callers
            // in this class test for null.
            p = PreferencesMgr.getInstance().getSysDefaultPreferences();
        } catch (PreferencesException pEx) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getAdminPrefs",
                    "There was an unexpected Exception while trying to retrieve the " + "Admin preferences:" + pEx.getMessage());
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getAdminPrefs", p);
        }
        return p;
    }

    /**
     * Returns the setting for using Session Cookies.
     * 
     * @param adminPrefs The Admin Preferences Object.
     * @return <code>true</code> if the Admin Preferences allow the use of Session Cookies, <code>false</code> otherwise.
     */
    public static boolean getSessionCookieUsage(Preferences adminPrefs) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getSessionCookieUsage", adminPrefs);
        }
        boolean allowSessionCookie = false;
        if (adminPrefs != null) {
            String prefVal = adminPrefs.getValue("useSessionCookie");
            // Session cookies are allowed only when cookies are enabled as well as
            // "useSessionCookie" being "1".
            allowSessionCookie = ControllerHelper.isCookiesEnabled(adminPrefs) && "1".equals(prefVal);
        } else {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getSessionCookieUsage", "The Admin Preferences object provided was null. Property "
                    + "could not be read, default to false.");
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getSessionCookieUsage", String.valueOf(allowSessionCookie));
        }
        return allowSessionCookie;
    }

    public static void setEncryption(Preferences admin) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "setEncryption", admin);
        }

        try {
            String s = admin.getValue("useEncryption");
            if (s != null) {
                // Encryption is changed only when the value parses. A missing or unparsable value
                // leaves the current mode unchanged.
                EncryptionMode em = EncryptionMode.parse(s);

                if (em != null) {
                    WebObjectsFactory.getInstance().getClusterAdmin().setEncryptionMode(em);
                }
            }
        }

        finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASS_NAME, "setEncryption");
            }
        }

    }

    /**
     * Saves session and admin preferences.
     * 
     * @param context A context bean with WEB.XML configuration parameters.
     * @param p The preferences object to be saved.
     * @param page The original page component.
     */
    public static void savePreferences(AppContext context, Preferences p, PageComponent page) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "savePreferences", new Object[] { context, p, page });
        }
        try {
            WebIServerSession mis = context.getAppSessionManager().getActiveSession();
            // Nothing is saved without an active session connected to its server.
            if (mis != null) {

                if (WebTools.isConnected(mis.getServerName(), mis.getServerPort())) {
                    // -5: preferences could not be saved
                    try {
                        Preferences connectionPrefs = context.getPreferences();
                        if (connectionPrefs != null) {
                            connectionPrefs.save();
                        }
                    } catch (PreferencesException pEx) {
                        page.setErrorInfo(new AppBeanError(-5, pEx.getMessage()));
                    }

                    try {
                        p.save();
                    } catch (PreferencesException pEx) {
                        page.setErrorInfo(new AppBeanError(-5, pEx));
                    }
                    try {
                        if (WebTools.isConnected(mis.getServerName(), mis.getServerPort())) {
                            String serverName = mis.getServerName();
                            // System default preferences are saved only for a session with a
                            // non-empty server name.
                            if (serverName != null && serverName.length() > 0) {
                                PreferencesMgr.getInstance().getSysDefaultPreferences(mis).save();
                            }
                        }
                    } catch (PreferencesException pEx) {
                        page.setErrorInfo(new AppBeanError(-5, pEx));
                    }
                }
            }
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASS_NAME, "savePreferences");
            }
        }
    }

    /**
     * Saves session information according to preferences.
     * 
     * @param context A context bean with WEB.XML configuration parameters.
     * @param useSessionCookies If <code>true</code> then a cookie should be used, otherwise the session storage is used.
     * @param SESSION_STORAGE_DATA_KEY A key under which the session information is to be stored.
     */
    public static void saveSessionManager(AppContext context, boolean useSessionCookies, String SESSION_STORAGE_DATA_KEY) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "saveSessionManager", new Object[] { context, String.valueOf(useSessionCookies), SESSION_STORAGE_DATA_KEY });
        }

        // A null state from the session manager means nothing is written, and neither the cookie
        // nor the session attribute is touched.
        String sessionInfo = context.getAppSessionManager().saveState();
        if (sessionInfo != null) {
            try {
                ContainerServices services = null;
                GenericCookie cookie = null;

                services = context.getContainerServices();

                // The state is URL-encoded as UTF-8 before it is stored in either place, so
                // readers must decode it whether it comes from the cookie or from the session.
                sessionInfo = WebURLEncoder.encode(sessionInfo, "UTF-8");
                // The Secure flag follows the current request: state saved over HTTPS is only sent
                // back over HTTPS.
                boolean isSecure = services != null && services.isRequestSecure();

                if (services != null) {
                    // A cookie that already exists is updated in place rather than duplicated
                    // under the same name.
                    if (useSessionCookies) {
                        cookie = services.getCookie(SESSION_STORAGE_DATA_KEY);
                        if (cookie != null) {
                            cookie.setValue(sessionInfo);
                        } else {
                            cookie = services.newCookie(SESSION_STORAGE_DATA_KEY, sessionInfo);
                        }
                        // session cookie
                        cookie.setMaxAge(-1);
                        cookie.setSecure(isSecure);
                        cookie.setHttpOnly(true);
                        services.addCookieToResponse(cookie);
                        // reset session storage, so cookie has to be through.
                        context.getContainerServices().setSessionAttribute(SESSION_STORAGE_DATA_KEY, null);

                    } else {
                        // put session info to session storage
                        services.setSessionAttribute(SESSION_STORAGE_DATA_KEY, sessionInfo);
                        // remove cookie
                        cookie = services.getCookie(SESSION_STORAGE_DATA_KEY);
                        if (cookie != null) {
                            // A max age of zero tells the browser to delete the cookie. The value
                            // only replaces the old state in this last response.
                            cookie.setValue("@=@");
                            cookie.setMaxAge(0);
                            cookie.setSecure(isSecure);
                            services.addCookieToResponse(cookie);
                        }
                    }
                }

            } catch (UnsupportedEncodingException ex) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "saveSessionManager", "Error rsetting the session: " + ex.getMessage());
            }
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "saveSessionManager");
        }
    }

    /**
     * Handles binary pages.
     * 
     * @param services The servlet's container services.
     * @param rootPage The root page.
     * @see ContainerServices
     */
    public static void handleBinaryPage(ContainerServices services, PageComponent rootPage) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "handleBinaryPage", new Object[] { services, rootPage });
        }
        try {
            String binaryBlockID = rootPage.getPageInfo().getBinaryDisplayBean();

            WebComponent binaryComp = rootPage.getRoot().searchChild(binaryBlockID);
            MarkupOutput bo = binaryComp.generateOutput();

            StatsHandlerSupport statsHdl = StatsHandler.getInstance();

            // Statistics are written to the response headers before the binary body is sent.
            if (!statsHdl.isDisabled()) {
                statsHdl.indicateEndOfApp(null);
                statsHdl.saveStatsToHeaders(79, services);
            }
            // Content is sent when the container has no output stream yet, or when the output has
            // a non-zero length.
            if ((!services.hasOutputStream()) || (bo.getContentLength() != 0)) {
                services.sendBinaryContent(bo);
            }
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASS_NAME, "handleBinaryPage");
            }
        }
    }

    /*************************** File paths configuration handling *************************/

    /**
     * Resolves a file path parameter using the default location provided in a properties file if it was not entered as an
     * absolute location.
     * 
     * @param context A context bean with WEB.XML configuration parameters.
     * @param DEFAULT_FILE_NAME The name of the default file to be used.
     * @param PARAM_NAME The name of the WEB.XML parameter entry holding the desired file.
     * @return The resolved file path parameter.
     */
    public static String resolveFilePathParameter(AppContext context, String DEFAULT_FILE_NAME, String PARAM_NAME) {
        // Resolution order: a value containing "\" or "/" is used as given; a value with the
        // "ABSOLUTE:" or "RELATIVE:" prefix is used as given; otherwise the value is joined to
        // "serverConfigFilesDefaultLocation". For example, "pageConfig.xml" with that location set
        // to "/WEB-INF/xml/" becomes the joined path of the two. An empty parameter falls back to
        // DEFAULT_FILE_NAME. When both are empty or null, the result is "".
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "resolveFilePathParameter", new Object[] { context, DEFAULT_FILE_NAME, PARAM_NAME });
        }
        String filePath = "";
        String paramValue = getRequiredParameter(context, PARAM_NAME);
        if (StringUtils.isEmpty(paramValue)) {
            paramValue = DEFAULT_FILE_NAME;
        }
        if (StringUtils.isNotEmpty(paramValue)) {
            if (paramValue != null && (paramValue.indexOf("\\") >= 0 || paramValue.indexOf("/") >= 0)) {
                filePath = paramValue;
            } else if (paramValue != null && (paramValue.startsWith("ABSOLUTE:") || paramValue.startsWith("RELATIVE:"))) {
                filePath = paramValue;
            } else {
                String basePath = getRequiredParameter(context, "serverConfigFilesDefaultLocation");
                // When no default location is configured, the bare file name is returned without
                // change.
                filePath = basePath == null ? paramValue : FilePathHelper.getJoinedPath(basePath, paramValue);
            }
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "resolveFilePathParameter", filePath);
        }

        return filePath;
    }

    /**
     * Resolves a file path parameter using the default location provided in a properties file if it was not entered as an
     * absolute location. This method is similar to resolveFilePathParameter though it does not recognize the ABSOLUTE:
     * and RELATIVE: prefixes.
     * 
     * @param context A context bean with WEB.XML configuration parameters.
     * @param DEFAULT_FILE_NAME The name of the default file to be used.
     * @param PARAM_NAME The name of the entry holding the desired file.
     * @return The resolved file path parameter.
     */
    public static String resolveLogPathParameter(AppContext context, String DEFAULT_FILE_NAME, String PARAM_NAME) {
        // The default file name is joined by plain string concatenation, so
        // "serverConfigFilesDefaultLocation" must end with a separator for this path to be well
        // formed. A configured value replaces the default completely.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "resolveLogPathParameter", new Object[] { context, DEFAULT_FILE_NAME, PARAM_NAME });
        }
        String filePath = "";

        // prepend the default configuration folder to the default file name
        if (DEFAULT_FILE_NAME != null && DEFAULT_FILE_NAME.length() > 0) {
            filePath = getRequiredParameter(context, "serverConfigFilesDefaultLocation") + DEFAULT_FILE_NAME;
        }

        String paramValue = getRequiredParameter(context, PARAM_NAME);
        if (paramValue != null && paramValue.length() > 0) {
            if (paramValue.indexOf("\\") >= 0 || paramValue.indexOf("/") >= 0) {
                filePath = paramValue;
            } else {
                // Unlike the default case above, a bare configured name is joined with
                // FilePathHelper, which handles the separator.
                filePath = FilePathHelper.getJoinedPath(getRequiredParameter(context, "serverConfigFilesDefaultLocation"), paramValue);
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "resolveLogPathParameter", filePath);
        }

        return filePath;
    }

    /**
     * Returns the path to the file locales.xml.
     * 
     * @param context A context bean with WEB.XML configuration parameters.
     * @return The path to the file 'locales.xml'.
     */
    public static String getLocalesXMLPath(AppContext context) {
        return resolveFilePathParameter(context, "locales.xml", "localesFile");
    }

    /******************************* SSL Initialization *******************************/

    /**
     * Initializes SSL.
     * 
     * @param context A context bean with WEB.XML configuration parameters.
     */
    public static void initializeSSL(AppContext context) {
        // The truststore is set before the keystore and the refine truststore.
        configureTruststore(context);
        configureKeystore(context);
        configureRefineTruststore(context);
    }

    /**
     * Configures the keystore if values have been set in the WEB.XML.
     * 
     * @param context A context bean with WEB.XML configuration parameters.
     */
    private static void configureKeystore(AppContext context) {
        String keystore = context.getConfigParameter("sslClientKeystore");
        String keystorePwd = context.getConfigParameter("sslClientKeystorePwd");

        // Both parameters must be present. Otherwise the keystore is skipped without any log
        // entry.
        if (keystore != null && keystorePwd != null) {
            try {
                // The parameter is resolved again so that a bare file name is joined to the
                // default configuration folder.
                keystore = resolveFilePathParameter(context, null, "sslClientKeystore");
                String keyStorePath = FileLoader.getRealPath(keystore, context.getContainerServices());

                TLSHelper.getInstance().setKeystore(keyStorePath, keystorePwd.toCharArray());

            } catch (MSTRCheckedException e) {
                // ignored
            } catch (Exception e) {
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "configureKeystore", "EXCEPTION", e);
            }
        }
    }

    /**
     * Configures the truststore if values have been set in the WEB.XML.
     * 
     * @param context A context bean with WEB.XML configuration parameters.
     */
    private static void configureTruststore(AppContext context) {
        String truststore = context.getConfigParameter("sslTruststore");
        String truststorePwd = context.getConfigParameter("sslTruststorePwd");

        // A missing truststore parameter is logged as SEVERE, because encrypted links to the
        // Intelligence Server cannot be set up without it.
        if (truststore != null && truststorePwd != null) {
            try {
                truststore = resolveFilePathParameter(context, null, "sslTruststore");

                TLSHelper.getInstance().setTruststore(FileLoader.getRealPath(truststore, context.getContainerServices()),
                        truststorePwd.toCharArray());

            } catch (MSTRCheckedException e) {
                // ignored
            } catch (Exception e) {
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "configureTruststore", "EXCEPTION", e);
            }
        } else {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "configureTruststore",
                    "SSL link encryption with Intelligence Server cannot be setup. Parameters 'sslTruststore' " + "and/or 'sslTruststorePwd' not found "
                            + "in ralrerix.xml  - you may be using an older version of the file");
        }
    }

    private static void configureRefineTruststore(AppContext context) {
        String truststore = context.getConfigParameter("refineSSLTruststore");
        String truststorePwd = context.getConfigParameter("refineSSLTruststorePwd");

        if (truststore != null && truststorePwd != null) {
            try {

                truststore = resolveFilePathParameter(context, null, "refineSSLTruststore");
                // An empty password is passed as null rather than as an empty array.
                RefineSSLClientUtil.setTruststoreDetails(FileLoader.getRealPath(truststore, context.getContainerServices()),
                        StringUtils.isNotEmpty(truststorePwd) ? truststorePwd.toCharArray() : null);

            } catch (EncryptedObjectException e) {
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "configureRefineTruststore", "EXCEPTION", e);
            }
        } else {
            // A missing refine truststore is logged only at CONFIG level, because it is optional.
            Log.logger.logp(Level.CONFIG, CLASS_NAME, "configureRefineTruststore",
                    "SSL link encryption with Refine Server cannot be setup. Parameters 'sslTruststore' " + "and/or 'sslTruststorePwd' not found "
                            + "in ralrerix.xml  - you may be using an older version of the file");
        }

    }

    public static void initializeStdOutRedirect(AppContext context) {
        // Standard output and error are redirected only when the management bean is registered.
        StdOutErrToFile stdIOMBean = MSTRJMXManager.get(StdOutErrToFile.class);
        if (stdIOMBean != null) {
            File logFile = null;
            try {
                // The file goes into the server log folder, or "/WEB-INF/log/" when that parameter
                // is missing. Failures are ignored, and the redirect keeps its previous file.
                logFile = FileUtil.newFile(ControllerHelper.getLogPath(context, "serverLogFilesDefaultLocation"),
                        "mstrStdOutErr.txt");
                stdIOMBean.setFile(logFile);

            } catch (IOException | MSTRAccessDeniedException ex) {}
        }

    }

    /**
     * Returns a system default preference value.
     * 
     * @param prefName The name of the preference.
     * @return Value of preference, or <code>null</code> if the system default preferences are not available.
     */
    public static String getDefaultPreference(String prefName) {
        PreferencesMgr prefMgr = null;
        Preferences p = null;
        try {
            prefMgr = PreferencesMgr.getInstance();
            p = prefMgr.getSysDefaultPreferences();
        } catch (PreferencesException ex) {}

        // Null is returned when the system default preferences cannot be loaded.
        return p != null ? p.getValue(prefName) : null;
    }

    /**
     * The preference is read once and cached in a static field, so later changes to
     * "redirectOnLogin" are not seen until the class is reloaded. A missing preference means
     * redirect; any value other than "1" (ignoring case) means do not redirect.
     */
    public static boolean shouldRedirectOnLogin() {
        if (redirectOnLogin == null) {
            String useRedirect = getDefaultPreference("redirectOnLogin");

            if (useRedirect != null) {
                redirectOnLogin = StringUtils.isEqualIgnoreCase(useRedirect, "1");
            } else {
                redirectOnLogin = true;
            }
        }

        return redirectOnLogin.booleanValue();
    }

    /**
     * A class holding configuration information about the block library file or library definition in web.xml.
     * 
     *
     */
    public static class BlockLibraryInfo {

        private File libraryFile;
        private List<File> includedBlockFiles;
        private List<File> includedBlockDirectories;
        private long libraryLastModified;
        private HashMap<File, Long> lastModifiedMap;
        private long lastLibraryLoad;

        /**
         * Records the library file and the blocks it includes.
         * 
         * @param libraryFile The block library file.
         * @param includedBlockFiles The block files included individually in the library.
         * @param includedBlockDirectories The block directories included in the library.
         */
        public BlockLibraryInfo(File libraryFile, List<File> includedBlockFiles, List<File> includedBlockDirectories) {
            recordLibraryInfo(libraryFile);
            recordIncludedBlocksAndDirInfo(includedBlockFiles, includedBlockDirectories);

        }

        private void recordLibraryInfo(File libraryFile) {
            this.libraryFile = libraryFile;
            libraryLastModified = libraryFile.lastModified();
            // The load time is the cut-off used later to detect block files added to included
            // directories.
            lastLibraryLoad = new Date().getTime();
        }

        private void recordIncludedBlocksAndDirInfo(List<File> includedBlockFiles, List<File> includedBlockDirectories) {
            this.includedBlockFiles = includedBlockFiles;
            this.includedBlockDirectories = includedBlockDirectories;
            lastModifiedMap = new HashMap<File, Long>();
            // Timestamps are taken at construction. Every file in includedBlockFiles therefore has
            // an entry in the map, which lets line 1802 unbox without a null check.
            for (int i = 0; i < includedBlockFiles.size(); i++) {
                File blockFile = includedBlockFiles.get(i);
                lastModifiedMap.put(blockFile, blockFile.lastModified());
            }
        }

        /**
         * Returns true if
         * <ul>
         * <li>the block library has been changed since the library was loaded,</li>
         * <li>if one or more of the blocks included individually in the library has changed (more recent last modified file in the
         * file system),</li>
         * <li>or if a new block has been added to a folder or one of its sub-folders.</li>
         * </ul>
         * 
         * @return True if a block or the library has changed.
         */
        public boolean hasChanged() {

            // if the library has been changed on disk, must reload
            if (libraryFile.lastModified() > libraryLastModified) {
                return true;
            }

            // if any one of the individual block files included has changed, must reload
            for (int i = 0; i < includedBlockFiles.size(); i++) {
                File blockFile = includedBlockFiles.get(i);
                // A deleted block file counts as a change.
                if (!blockFile.exists()) {
                    return true;
                }
                Long lastModifiedVal = lastModifiedMap.get(blockFile);
                long lastModified = blockFile.lastModified();
                if (lastModified > lastModifiedVal) {
                    return true;
                }
            }

            ArrayList<File> list = new ArrayList<File>();

            CustomizationInfo[] customInfoList = Customizations.getInstance().getCustomizations();

            // check if any new files or sub-folders have been added to the included blocks directories (in the library or its sub-directories)
            // if so, we need to reload the library
            for (int j = 0; j < includedBlockDirectories.size(); j++) {
                File blockDir = includedBlockDirectories.get(j);
                // default customization
                addBlockFilesInDirectoryToList(blockDir, list, true);

                // obtain list of customizations's
                // and check each of customizations
                String path = FileLoader.getInstance().getRelativePath(blockDir.getAbsolutePath());

                for (CustomizationInfo custInfo : customInfoList) {
                    String customPath = FileLoader.getInstance().getRealPath(custInfo.getCustomPath(path));

                    File customDir = null;
                    try {
                        // A customization folder that cannot be accessed is logged and skipped,
                        // and the scan continues.
                        customDir = FileUtil.newFile(customPath);
                    } catch (MSTRAccessDeniedException e) {
                        Log.logger.logp(Level.SEVERE, CLASS_NAME, "hasChanged", e.getMessage(), e);
                    }

                    if (customDir != null && customDir.exists() && customDir.isDirectory()) {
                        addBlockFilesInDirectoryToList(customDir, list, true);
                    }
                }
            }
            // Any new block file found in any directory means the library must be reloaded.
            return !list.isEmpty();
        }

        private void addBlockFilesInDirectoryToList(File file, ArrayList<File> list, boolean addDirectories) {
            // listFiles returns null for a path that is not a readable directory. Callers pass
            // only included directories and customization folders already checked to be
            // directories.
            File[] blockFileList = file.listFiles();
            for (int k = 0; k < blockFileList.length; k++) {
                File newBlockFile = blockFileList[k];
                if (newBlockFile.isDirectory() && addDirectories) {
                    addBlockFilesInDirectoryToList(newBlockFile, list, addDirectories);
                } else {
                    // A file counts as new only when it ends in ".xml", is not an individually
                    // tracked block file, and was modified after the library was loaded.
                    if (newBlockFile.getName().endsWith(".xml") && !lastModifiedMap.containsKey(newBlockFile)
                            && newBlockFile.lastModified() > lastLibraryLoad) {
                        list.add(newBlockFile);
                    }
                }
            }
        }

    }

}
