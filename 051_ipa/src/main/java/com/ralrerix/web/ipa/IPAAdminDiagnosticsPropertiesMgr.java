/*
 * Applies and stores diagnostics settings submitted from an admin form, chosen by a numeric
 * diagnosticType. Type 0 edits the default logger and its per-package advanced tracing loggers in
 * the logger properties file. Type 1 loads a logging configuration file named by the caller, and
 * type 2 sets the shared statistics handler's mode and output file. One eagerly built instance is
 * shared: saveProperties validates a map and copies whitelisted keys into a SmartProperties
 * object, while applyProperties pushes the same map into live logging and system default
 * preferences. Both record the AppContext first, because message lookups and the lazily resolved
 * logger properties file read it; validation failures are kept for getInvalidateProperties.
 */
package com.ralrerix.web.ipa;

import com.ralrerix.utils.FileFinder;
import com.ralrerix.utils.SmartProperties;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.ValidationHelper;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.log.LogManager;
import com.ralrerix.utils.log.Logger;
import com.ralrerix.utils.log.LoggerHelper;
import com.ralrerix.utils.log.editor.EditableFilter;
import com.ralrerix.utils.log.editor.EditableHandler;
import com.ralrerix.utils.log.editor.EditableLogger;
import com.ralrerix.utils.log.editor.LoggingManagementBean;
import com.ralrerix.web.app.StatsHandler;
import com.ralrerix.web.app.StatsHandlerSupport;
import com.ralrerix.web.app.WebAppException;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.tags.Log;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Saves properties to the configuration interface configuration file based on type of diagnostics to be performed.
 * Streamlined approach designed for use with the IPA setup utility.
 */
public class IPAAdminDiagnosticsPropertiesMgr {

    /**
     * Passed to every entering, exiting and logp call here so that trace records name this class.
     */
    private static final String CLASS_NAME =
        "com.ralrerix.web.ipa.IPAAdminDiagnosticsPropertiesMgr";

    /** delimiter in advanced package list */
    private static final String ADVANCED_PACKAGE_DELIMITER = ",";

    /**
     * Key of the default logger's file handler pattern; it is rewritten when the log directory
     * changes and read to place advanced logger files in that same directory.
     */
    private String PATTERN_PROPERTY_NAME = "fileH.pattern";

    /**
     * Marker searched from the end of the current pattern; everything from its last occurrence on
     * is kept as the file name part.
     */
    private String LOG_DEFAULT_FILE_PREFIX = "MSTRLog";

    
    /** Stores validation errors. The value will be cleared after each validation. */
    private Map<String,String> validationErrors = new ConcurrentHashMap<String,String>();
    
    /** The singleton of this class. */
    private static IPAAdminDiagnosticsPropertiesMgr managerSingleton = new IPAAdminDiagnosticsPropertiesMgr();
    /**
     * Created lazily by getLoggingManagementBean and then reused, so all logger edits go through
     * one bean bound to one properties file.
     */
    private LoggingManagementBean _loggingBean;
    /**
     * Cached location of the logger properties file; it stays null until a lookup finds the file,
     * so later lookups with setIfNotSet retry.
     */
    private String _defaultDiagnosticFileLocation;
    /**
     * Context from the most recent applyProperties or saveProperties call; message lookups and the
     * properties file lookup read configuration from it, so one of those calls must come first.
     */
    private AppContext mAppContext;
    /**
     * Whitelist of form keys, in this order, that saveProperties copies into the target
     * SmartProperties; getProperties hands out a copy of it.
     */
    private static List<String> mDiagnosticsProperties = new ArrayList<String>();
    static {
        // Keys for the default logger settings used by diagnostic type 0.
        mDiagnosticsProperties.add("diagnosticType");
        mDiagnosticsProperties.add("internalLogLevel");
        mDiagnosticsProperties.add("internalLogPath");
        mDiagnosticsProperties.add("maxOutputFileSize");
        mDiagnosticsProperties.add("numOfFileOutputs");
        mDiagnosticsProperties.add("advLogger");
        
        // User name for the web API tracing logger created when advLogger is "1".
        mDiagnosticsProperties.add("XMLAPILogUserName");
        
        // Settings for per-package tracing loggers when advLogger is "2"; packages holds a
        // comma-separated list.
        mDiagnosticsProperties.add("packagesLogUserName");
        mDiagnosticsProperties.add("packagesLogLevel");
        mDiagnosticsProperties.add("packagesLogPath");
        mDiagnosticsProperties.add("packages");
        mDiagnosticsProperties.add("pattern");

        // Configuration file loaded for diagnostic type 1.
        mDiagnosticsProperties.add("customLogPath");
        
        // Statistics settings for diagnostic type 2; statisticsMode is compared against localized
        // labels, not numbers.
        mDiagnosticsProperties.add("statisticsMode");
        mDiagnosticsProperties.add("statisticsFile");
        // Saved as a system preference while type 0 settings are applied, not with the statistics
        // settings.
        mDiagnosticsProperties.add("profileFlashDocs");
    }

    /**
     * It is a singleton class, it should have only one instance.
     */
    private IPAAdminDiagnosticsPropertiesMgr() {
    }

    
    /**
     * Returns this class's one and only instance.
     * @return IPAAdminDiagnosticsPropertiesMgr The singleton of this class.
     */
    public static IPAAdminDiagnosticsPropertiesMgr getInstance() {
        // The instance is built during class initialization, so every caller shares the same
        // validation errors, context and cached file location.
        return managerSingleton;
    }

    /**
     * Pushes submitted settings into live logging and system default preferences, dispatching on
     * diagnosticType. It is synchronized on the singleton so that two submissions cannot
     * interleave on the shared context and error map. For example "1" stores the type preference
     * and then loads customLogPath, while "2" configures statistics without storing diagnosticType
     * here. Any WebAppException from a branch propagates after the FINEST exit trace.
     */
    protected synchronized void applyProperties(String session, Map<String,String> propsMap, AppContext context)
    throws WebAppException
    {
        if(Log.logger.isLoggable(Level.FINEST))
            Log.logger.entering(CLASS_NAME, "updateProperties", new Object[]{session});

        // Clear the validationErrors, and then start the validation process
        // for the properties
        validationErrors.clear();

        // Stored before dispatch because every branch may look up messages or the logger
        // properties file through the context.
        mAppContext = context;
        try {
            String diagnosticType = propsMap.get("diagnosticType");
            // fixInt substitutes -9999 for a missing or non-integer value, so such input takes the
            // default branch and applies nothing.
            int type = HTTPHelper.fixInt(diagnosticType, -9999);
            switch (type) {
            case 0:
                // The type is saved before the logger edits, so it stays stored even if the later
                // step throws.
                setAdminProperty("diagnosticType", diagnosticType);
                saveDefaultLoggerProperties(session,propsMap); 
                break;
            case 1:
                setAdminProperty("diagnosticType", diagnosticType);
                saveCustomProperties(session,propsMap); 
                break;
            case 2:
                saveStatisticsProperties(session, propsMap);
            default:
                break;
            }
        } finally {
            if(Log.logger.isLoggable(Level.FINEST))
                Log.logger.exiting(CLASS_NAME, "applyProperties");
        }
    }

    
    /**
     * Validates the submitted map for the selected type, then copies each whitelisted key with a
     * non-empty value into smartProps. Empty or absent keys leave any existing entry there
     * untouched. A validation failure throws before anything is copied, and its key can then be
     * read from getInvalidateProperties. Live logging and preferences are not touched here.
     */
    protected synchronized void saveProperties(Map<String,String> propsMap, AppContext context, SmartProperties smartProps) 
    throws WebAppException {

        if(Log.logger.isLoggable(Level.FINEST))
            Log.logger.entering(CLASS_NAME, "saveProperties");

        // Clear the validationErrors, and then start the validation process for the properties
        validationErrors.clear();
        mAppContext = context;

        // Unknown or non-numeric types skip validation, but the whitelisted keys are still copied.
        int type = HTTPHelper.fixInt(propsMap.get("diagnosticType"), -9999);
        switch (type) {
        case 0:
            validateDefaultLoggerProperties(propsMap);
            break;
        case 1:
            validateCustomProperties(propsMap);
            break;
        case 2:
            validateStatisticsLoggerProperties(propsMap);
        default:
            break;
        }
        
        // Iterates the whitelist rather than the map, so extra keys in propsMap are never copied.
        for (String key : mDiagnosticsProperties) {
            String value = propsMap.get(key);
            if (StringUtils.isNotEmpty(value))
                smartProps.setProperty(key, value);

        }
            
        if(Log.logger.isLoggable(Level.FINEST))
            Log.logger.exiting(CLASS_NAME, "saveProperties");
    }
    
    
    
    /**
     * Returns the invalidate properties.
     * @return java.util.Map The invalidate properties. It contains key-value pairs.
     */
    public synchronized Map<String,String> getInvalidateProperties() {
        // Returns a snapshot copy, so later clears or additions do not change what the caller
        // holds.
        Map<String,String> invalidateProps = new HashMap<String,String>();
        invalidateProps.putAll(validationErrors);
        return invalidateProps;
    }
    
    public synchronized List<String> getProperties() {
        // A copy, so callers cannot alter the whitelist that saveProperties relies on.
        List<String> list = new ArrayList<String>();
        list.addAll(mDiagnosticsProperties);
        return list;
}
    
    /**
     * Checks that both file handler numbers parse as integers through ValidationHelper. The first
     * bad value is recorded under its key and a WebAppException is thrown at once, so at most one
     * failure is reported per call. For example, a bad maxOutputFileSize stops the method before
     * numOfFileOutputs is checked.
     */
    private void validateDefaultLoggerProperties(Map<String,String> propsMap) throws WebAppException {

        String temp = propsMap.get("internalLogPath");
        propsMap.put("internalLogPath", temp);
            
        temp = propsMap.get("maxOutputFileSize");
        if (!ValidationHelper.isValidInt(temp)) {
            addValidationFailure("maxOutputFileSize", temp);
            WebAppException we = new WebAppException("invalidate properties");
            Log.logger.logp(Level.WARNING, CLASS_NAME, "validateDefaultLoggerProperties", temp + ":" + we.getMessage(), we);
            throw we;
        }
            
        temp = propsMap.get("numOfFileOutputs");
        if (!ValidationHelper.isValidInt(temp)) {
            addValidationFailure("numOfFileOutputs", temp);
            WebAppException we = new WebAppException("invalidate properties");
            Log.logger.logp(Level.WARNING, CLASS_NAME, "validateDefaultLoggerProperties", temp + ":" + we.getMessage(), we);
            throw we;
        }
            
    }


    /**
     * Performs no check on customLogPath; that file is only checked when applyProperties loads it.
     */
    private void validateCustomProperties(Map<String,String> propsMap) throws WebAppException {

        String temp = (String) propsMap.get("customLogPath");
        propsMap.put("customLogPath", temp);
    }
    
    /**
     * Reads the statistics file only when the mode label maps to 2 or 3, the modes for which
     * saveStatisticsProperties also requires a checked path; no check is made here.
     */
    private void validateStatisticsLoggerProperties(Map<String,String> propsMap) throws WebAppException {
        String temp = (String) propsMap.get("statisticsMode");
        String path = (String) propsMap.get("statisticsFile");
        int mode = getStatisticMode(temp);
            if (mode == 3 ||
                     mode == 2) {
                propsMap.put("statisticsFile", path);
            }
    }

    
    /**
     * Turns backslashes into forward slashes, then has FileFinder.check accept the path with flag
     * 0 and returns the normalized form, for example C:\logs becomes C:/logs. Both failure kinds
     * are wrapped with error code -16; only the not-found case is logged, and it is logged under
     * the saveCustomProperties method name.
     */
    String validatePath(String path) throws WebAppException {
        path = StringUtils.replaceString(path, "\\", "/");
        try {
            FileFinder.check(path, 0);
            return path;
        } catch (FileNotFoundException e) {
            WebAppException we = new WebAppException(-16, e);
            Log.logger.logp(Level.SEVERE, 
                CLASS_NAME,
                "saveCustomProperties",
                we + "(" + we.getErrorCode()
                    + ") SmartProperties instance could not be initialized properly with " + path
                    + ": " + we.getMessage(),
                e);
            throw we;
        } catch (IOException e) {
            throw new WebAppException(-16, e) ;
        }
    }
    
    /**
     * Loads an external logging configuration for type 1. The normalized path is checked with
     * FileFinder flag 4 and read into SmartProperties, and its stream is handed to
     * LogManager.readConfiguration. The path is stored as diagnosticFileLocation only after the
     * configuration has been read, so a failed load leaves the previous preference in place. I/O
     * failures become WebAppException code -16 after a SEVERE log entry.
     */
    private void saveCustomProperties(String session, Map<String,String> propsMap) throws WebAppException {

        if(Log.logger.isLoggable(Level.FINEST))
            Log.logger.entering(CLASS_NAME, "saveCustomProperties", new Object[]{session});
        
        try {
            String path = (String) propsMap.get("customLogPath");
            // Normalizing here means the stored preference always uses forward slashes.
            path = StringUtils.replaceString(path, "\\", "/");
            SmartProperties advProps = null;
            try {
                FileFinder.check(path, 4);
                advProps = new SmartProperties(path);
                LogManager.getLogManager().readConfiguration(advProps.getInputStream());
                setAdminProperty("diagnosticFileLocation", path);

            } catch (FileNotFoundException e) {
                WebAppException we = new WebAppException(-16, e);
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "saveCustomProperties", we + "(" + we.getErrorCode()
                    + ") SmartProperties instance could not be initialized properly with " 
                    + path + ": " + we.getMessage(), e);
                throw we;
            } catch (IOException e) {
                WebAppException we = new WebAppException(-16, e);
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "saveCustomProperties", we + "(" + we.getErrorCode()
                    + ") SmartProperties instance could not be initialized properly with " 
                    + path + ": " + we.getMessage(), e);
                throw we;
            }
        } finally {
            if(Log.logger.isLoggable(Level.FINEST))
                Log.logger.exiting(CLASS_NAME, "saveCustomProperties");
        }
    }

    /**
     * Applies type 0. It resolves the logger properties file, edits the default logger and then
     * the advanced loggers through the management bean, and finally saves the bean and
     * reconfigures logging. If the properties file cannot be located, the method does nothing and
     * reports no error. Any IOException from the edits becomes WebAppException code -16 after a
     * SEVERE log entry.
     */
    private void saveDefaultLoggerProperties(String session, Map<String,String> propsMap) throws WebAppException {
        
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.entering(CLASS_NAME, "saveDefaultLoggerProperties", new Object[]{session});
        }

        try {
            String defaultLogFile = null;
            try {

                defaultLogFile = getDefaultDiagnosticsFileLocation(true);
                if (defaultLogFile != null) {
                    setDefaultLoggerProperties(session, propsMap);
                    setAdvancedLoggers(session, propsMap, defaultLogFile);
                    
                    // Save and reconfigure run after all edits, so each happens once per
                    // submission, with save first.
                    getDefaultLogger().getManager().save();
                    getDefaultLogger().getManager().reconfigureLogging();
                }

            } catch (FileNotFoundException e) {
            WebAppException we = new WebAppException(-16, e);
            Log.logger.logp(Level.SEVERE,
                CLASS_NAME,
                "saveDefaultLoggerProperties",
                we + "(" + we.getErrorCode()
                    + ") SmartProperties instance could not be initialized properly with "
                    + defaultLogFile + ": " + we.getMessage(),
                e);
            throw we;
            } catch (IOException e) {
                WebAppException we = new WebAppException(-16, e);
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "saveDefaultLoggerProperties",
                    we + "(" + we.getErrorCode() + ") SmartProperties instance could not be initialized properly with "
                        + defaultLogFile + ": " + we.getMessage(), e);
                throw we;
            }
        } finally {
            if (Log.logger.isLoggable(Level.FINEST)) {
                Log.logger.exiting(CLASS_NAME, "saveDefaultLoggerProperties");
            }
        }
        
    }


    /**
     * Applies type 2 to the shared StatsHandler. For modes 2 and 3 the statisticsFile path must
     * pass checkFile; otherwise the WebAppException propagates before either the handler or the
     * preferences change. For other modes the path is used as given. The file name is set before
     * the mode, and each value is also saved as a system preference.
     */
    private void saveStatisticsProperties(String session, Map<String,String> propsMap) throws WebAppException {

        if(Log.logger.isLoggable(Level.FINEST))
            Log.logger.entering(CLASS_NAME, "saveStatisticsProperties", new Object[]{session});
        
        try {
            StatsHandlerSupport stats = StatsHandler.getInstance();
        
        String value = (String) propsMap.get("statisticsMode");
        String path = (String) propsMap.get("statisticsFile");
        try {
            // getStatisticMode maps the localized label to 1, 2, 3 or 8.
            int mode = getStatisticMode(value);
            if (mode == 3 ||
                     mode == 2) {

                //Validate path
                try {
                    path = checkFile(path);
            
                } catch (WebAppException w) {
                    Log.logger.logp(Level.WARNING,
                        CLASS_NAME,
                        "saveStatisticsProperties",
                        w + "(" + w.getErrorCode() + ") Error verifying path for statistics file (" + path
                            + "): " + w.getMessage(),
                        w);
                    throw w;
                }
            } 
            
                stats.setLogFileName(path);
                setAdminProperty("statisticsFile", path);
            
                stats.setMode(mode);
                // The label is stored as typed rather than as the mode number, so the preference
                // holds the localized text.
                setAdminProperty("statisticsMode", value);
        } catch (NumberFormatException nfe) {
            Log.logger.logp(Level.WARNING,
                CLASS_NAME,
                "saveStatisticsProperties",
                "Error processing mode value (" + value + "): " + nfe.getMessage(),
                nfe);
        }
        } finally {
            if(Log.logger.isLoggable(Level.FINEST))
                Log.logger.exiting(CLASS_NAME, "saveStatisticsProperties");
        }
    }

    
    /**
     * Accepts a path only if it is non-blank and has a parent directory that FileFinder.check
     * accepts with flag 2; the path is returned unchanged and the file itself is not checked. For
     * example, logs/stats.txt checks the directory logs, while a bare name such as stats.txt has
     * no parent and is rejected. Failures raise WebAppException code -16 with localized text after
     * a SEVERE log entry.
     */
    private String checkFile(String path) throws WebAppException {
        if(Log.logger.isLoggable(Level.FINEST))
            Log.logger.entering(CLASS_NAME, "checkFile", path);
        
        try {
        if (path == null || path.trim().length() <= 0) {
            WebAppException we =
                new WebAppException(getDescriptor(3064), -16);
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "checkFile", we + "(" + we.getErrorCode() + ") Path not provided: "
                + we.getMessage(), we);
            throw we;
        }
        
        File file = new File(path);
        String parentDir = file.getParent();
        if (parentDir == null) {
            WebAppException we =
                new WebAppException(getDescriptor(3064), -16);
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "checkFile", we + "(" + we.getErrorCode()
                + ") Valid path not provided: " + we.getMessage(), we);
            throw we;
        }
        
        try {
            FileFinder.check(parentDir, 2);
        } catch (FileNotFoundException e) {
            // The localized text gets the underlying exception message appended in parentheses.
            String desc = getDescriptor(3619).toString();
            desc = desc + "(" + e.getLocalizedMessage() + ")";
            WebAppException we = new WebAppException(desc, -16, e);
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "checkFile", we + "(" + we.getErrorCode()
                + ") Error finding " + parentDir + ": " + we.getMessage(), e);
            throw we;
        } catch (IOException e) {
            String desc = getDescriptor(3619).toString();
            desc = desc + "(" + e.getLocalizedMessage() + ")";
            WebAppException we = new WebAppException(desc, -16, e);
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "checkFile", we + "(" + we.getErrorCode()
                + ") Error finding " + parentDir + ": " + we.getMessage(), e);
            throw we;
        }
        return path;
        } finally {
            if(Log.logger.isLoggable(Level.FINEST))
                Log.logger.exiting(CLASS_NAME, "checkFile", path);
        }
    }

    /**
     * Looks up localized text under mstrWeb.<id> in the context's messages; without a context or
     * message bundle it returns a blank string rather than null.
     */
    private String getDescriptor(int id) {
        String message = "";
        if (mAppContext != null && mAppContext.getMessages() != null)
        message = mAppContext.getMessages().getString("mstrWeb." + id);
        return message;
    }


    /**
     * Applies the default logger settings. internalLogLevel goes to the logger and its
     * configurable handlers, internalLogPath replaces the directory part of the file handler
     * pattern, and the size and count go to fileH.limit and fileH.count as given. The directory is
     * checked with FileFinder flag 0 before use, so a bad path throws before the pattern changes,
     * although the level edits already made remain. profileFlashDocs is saved straight to system
     * preferences.
     */
    private void setDefaultLoggerProperties(String session, Map<String,String> propsMap) throws IOException,
        FileNotFoundException, WebAppException {

        EditableLogger logger = getDefaultLogger();

        String temp =  (String) propsMap.get("internalLogLevel"); 
        logger.setLevel(temp);

        EditableHandler[] objs = logger.getHandlers();
        EditableHandler h;
        // Only the fileH and consoleH handlers follow the logger level; other handlers keep their
        // own level.
        for (int i = 0; i < objs.length; i++) {
            h = objs[i];
            if (isConfigurable(h)) {
                h.setLevel(temp);
            }
        }

        temp = propsMap.get("internalLogPath"); 
        FileFinder.check(temp, 0);
        String pattern = logger.getProperty(PATTERN_PROPERTY_NAME);
        // Keeps only the file name part of the current pattern, from the last MSTRLog on, and
        // falls back to the default name when that prefix is absent. Example:
        // /old/MSTRLog%systemdate%.log with internalLogPath /new/logs gives
        // /new/logs/MSTRLog%systemdate%.log.
        if (pattern == null || pattern.length() <=0 || pattern.lastIndexOf(LOG_DEFAULT_FILE_PREFIX) < 0) {
            pattern = "MSTRLog%systemdate%.log";
        } else  {
            String fileName = pattern.substring(pattern.lastIndexOf(LOG_DEFAULT_FILE_PREFIX));
            pattern = fileName;
        }
        // Appends a slash unless the path already ends in one. For /new/logs the last slash is at
        // index 0, below 8, so one is added; for /new/logs/ it is at index 9, equal to 9, so none
        // is added.
        if (temp.lastIndexOf("/") < temp.length() - 1) {
            temp += "/";
        }
        pattern = temp + pattern;
        logger.setProperty(PATTERN_PROPERTY_NAME, pattern);
        
        temp = propsMap.get("maxOutputFileSize"); 
        logger.setProperty("fileH.limit", temp);
            
        temp = propsMap.get("numOfFileOutputs"); 
        logger.setProperty("fileH.count", temp);

        String profileDocs = propsMap.get("profileFlashDocs");
        setAdminProperty("profileFlashDocs", profileDocs);
    }
    

    
    
    
    /*******************************************************************************************************************************************/
    /*******************************************************************************************************************************************/
    /* Configuration for advanced logger is started from here. */
    /*******************************************************************************************************************************************/
    /*******************************************************************************************************************************************/
    
    public void addValidationFailure(String key, String value) {
        // Guards against a null map by creating a HashMap before recording.
        if(validationErrors == null) {
            validationErrors = new HashMap<String,String>();
        }
        // A later failure for the same key overwrites the earlier value.
        validationErrors.put(key, value);
    }

    /**
     * Matches handlers by alias, so only handlers aliased fileH or consoleH take the default
     * logger's level; a null handler is never configurable.
     */
    private static boolean isConfigurable(EditableHandler h) {
        if (h != null) {
            return "fileH".equals(h.getAlias()) || "consoleH".equals(h.getAlias());
        } else {
            return false;
        }
    }
    
    /**
     * Set advanced loggers 
     * @param session 
     * @param propsMap the submitted diagnostics properties
     * @param defaultLogFile the logger.properties file location
     * @throws IOException
     * @throws WebAppException 
     */
    private void setAdvancedLoggers( String session,
        Map<String,String> propsMap,
        String defaultLogFile) throws IOException, WebAppException {

        // advLogger picks the mode: 0 removes every advanced logger, 1 replaces them with one web
        // API tracing logger, and 2 keeps only the listed packages and configures each. Any other
        // value only stores the preference.
        String temp = propsMap.get("advLogger");
            
        // user has choose to delete all customized advanced loggers
        setAdminProperty("advLogger", temp);
        if ("0".equals(temp)) {
            deleteAdvancedLoggersNotInList(null);

        }
        // for XML API, trace the web API package
        else if ("1".equals(temp)) {
            deleteAdvancedLoggersNotInList(null);
            // Traces the web API package at level ALL, limited to the XML API user if one is
            // given, with a fixed class#method filter pattern.
            createAdvancedLogger("com.ralrerix.webapi", propsMap.get("XMLAPILogUserName"), "ALL",
                "*Server*#*;*Inbox#*;*Command#SendandReceive");
        } else if ("2".equals(temp)) {
         
            String value = propsMap.get("packages"); 
            // Deletion compares the entries exactly as split, while creation trims each entry.
            String packages[] = StringUtils.split(value, ADVANCED_PACKAGE_DELIMITER);
            
            // remove the packages which are not in the list
            deleteAdvancedLoggersNotInList(packages);
            // When the list is empty nothing matches it, so all advanced loggers have been removed
            // and none are created.
            if (StringUtils.isEmpty(value)) return;
            
            String user = propsMap.get("packagesLogUserName");
            String level = propsMap.get("packagesLogLevel");
            String pattern = propsMap.get("pattern");
            for (int i = 0; i < packages.length; i++) {
                createAdvancedLogger(packages[i].trim(), user, level, pattern);
            }
        }
    }

    /**
     * Removes each configured advanced logger whose package name, after the .Log suffix is
     * dropped, is not exactly in list; a null list removes them all. Each logger is fetched
     * through getAdvancedLogger, which adds any missing advanced handlers before the check. A
     * removal that fails with IOException is logged and the loop continues.
     */
    private void deleteAdvancedLoggersNotInList(String[] list) {
        List advancedLoggerNames = getAdvancedLoggerNames();
        if (advancedLoggerNames == null)
            return;

        EditableLogger alogger;
        for (int i = 0; i < advancedLoggerNames.size(); i++) {
            alogger = getAdvancedLogger((String) advancedLoggerNames.get(i));
            
            if (!isInList(getPackageName(alogger.getName()), list)) {
                try {
                    alogger.remove();
                } catch (IOException e) {
                    Log.logger.logp(Level.WARNING, CLASS_NAME, "deleteAdvancedLoggersNotInList",
                        "Error deleting '" + alogger.getName() + "' logger: "
                           + e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Create a new advanced logger based on the parameters passed in
     * @param filePattern the tracing filter pattern
     */
    private void createAdvancedLogger(String packageName, String user, String level, String filePattern)
        throws IOException {

        // Advanced loggers are named after the package plus .Log, which getPackageName strips
        // again when deciding deletions; getAdvancedLogger adds the three handlers fetched below
        // if they are missing.
        EditableLogger newLogger = getAdvancedLogger(packageName + ".Log");
        EditableHandler h = newLogger.getHandler("AdvancedLoggerHandler");
        EditableHandler h2 = newLogger.getHandler("ConsoleHandler");
        EditableHandler h3 = newLogger.getHandler("JavaConsoleHandler");

        // Set Log level
        newLogger.setLevel(level);

        // Set File handler
        h.setLevel(level);
        h.setProperty("formatter", "com.ralrerix.web.app.XMLTracingFormatter");
        h.setProperty("pattern", getAdvancedLoggerFilePattern(packageName));
        // Reset to default
        h.setProperty("limit", "0");
        h.setProperty("count", "1");
        h.setProperty("append", "true");

        h2.setLevel(level);
        h2.setProperty("formatter", "com.ralrerix.utils.log.ExtendedFormatter");
        // The Java console handler is configured but switched OFF, so only the file and console
        // handlers trace at the chosen level.
        h3.setLevel("OFF");
        h3.setProperty("formatter", "com.ralrerix.utils.log.ExtendedFormatter");
            
        // Set filter properties
        EditableFilter f;
        try {
            // Filter edits are best effort: a missing filter class or an I/O error is logged, and
            // the handler settings made above remain.
            f = newLogger.getFilter();
            f.setFilterClassName("com.ralrerix.web.app.utils.log.GlobClassMethodTracingFilter");
            f.setProperty("trace", "true");
        
            if (StringUtils.isNotEmpty(filePattern)) {
                f.setProperty("pattern", filePattern);
            } else {
                // An empty pattern removes the property rather than storing an empty one.
                f.removeProperty("pattern");
            }
        
        // Restrict tracing to the given users, if any.
            if (StringUtils.isNotEmpty(user)) {
                f.setProperty("userNames", user);
                // With a user list, sessionless requests are excluded; without one, the user
                // restriction is removed and sessionless requests are included.
                f.setProperty("includeSessionless", "false");
            } else {
                f.removeProperty("userNames");
                f.setProperty("includeSessionless", "true");
            }
        } catch (ClassNotFoundException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "createAdvancedLogger",
                "Error saving advanced filter properties: "+ e.getMessage(), e);
        } catch (IOException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "createAdvancedLogger",
                "Error saving advanced filter properties: "+ e.getMessage(), e);
        }
    }

    /**
     * Builds the advanced file path in the default logger's log directory, which is everything up
     * to and including the last slash of its fileH.pattern. Example:
     * /new/logs/MSTRLog%systemdate%.log and package com.ralrerix.webapi give
     * /new/logs/AdvMSTRLogwebapi%systemdate%.log. A pattern with no slash yields just the file
     * name.
     */
    private String getAdvancedLoggerFilePattern(String fileName) {

        String pattern = "";
        // e.g. AdvMSTRLog<package>%systemdate%.log in the default log directory
        fileName = "AdvMSTRLog" + getCleanPackageNameForFile(fileName) + "%systemdate%.log";
        pattern = getDefaultLogger().getProperty(PATTERN_PROPERTY_NAME);
        String parent = pattern.substring(0, pattern.lastIndexOf("/") + 1);
        pattern = parent + fileName;
        return pattern; 
    }

    private String getCleanPackageNameForFile(String name) {
        // The common prefix is dropped and the remaining dots become underscores. For example,
        // "com.ralrerix.web.app" becomes "web_app", and the file name becomes
        // "AdvMSTRLogweb_app%systemdate%.log".
        return StringUtils.replaceString( StringUtils.replaceString(name, "com.ralrerix.", ""), ".", "_");
    }
    
    /**
     * Strips a trailing .Log, so com.ralrerix.webapi.Log becomes com.ralrerix.webapi; other names
     * are returned unchanged.
     */
    private String getPackageName(String loggerName) {

        if (loggerName.endsWith(".Log")) {
            loggerName = loggerName.substring(0, loggerName.length() - ".Log".length());
        }
        return loggerName;
    }

    /**
     * Exact, case-sensitive membership; an empty item or a null list never matches, which is what
     * makes a null list mean "delete all".
     */
    private boolean isInList(String item, String[] list) {

        if (!StringUtils.isNotEmpty(item) || list == null)
            return false;

        for (int i = 0; i < list.length; i++) {
            if (item.equals(list[i]))
                return true;
        }
        return false;
    }

    
    
    
    /**
     * Lists configured loggers that carry a handler aliased AdvancedLoggerHandler; it always
     * returns a list, which is empty if none match.
     */
    public List<String> getAdvancedLoggerNames() {

        EditableLogger allLoggers[] = getLoggingManagementBean().getConfiguredLoggers();

        List<String> advancedLoggerNames = new ArrayList<String>();
        for (int i = 0; i < allLoggers.length; i++) {
            if (isAdvancedLogger(allLoggers[i]))
                advancedLoggerNames.add(allLoggers[i].getName());
        }

        return advancedLoggerNames;
    }

    /**
     * An IOException while reading handlers is logged and the logger is treated as not advanced,
     * so it is neither listed nor deleted.
     */
    private boolean isAdvancedLogger(EditableLogger logger) {
        try {
            EditableHandler handlers[] = logger.getHandlers();
            for (int j = 0; j < handlers.length; j++) {
                if (handlers[j].getAlias().equals("AdvancedLoggerHandler")) {
                    return true;
                }
            }

            return false;

        } catch (IOException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "isAdvancedLogger",
                "New advanced logger could not be created: " + e.getMessage(),
                e);
            return false;
        }
    }

    /**
     * Resolves the name through LoggerHelper, fetches its editable form, and adds any of the three
     * advanced handlers that are missing, by alias and handler class. Handler creation errors are
     * only logged, so the returned logger may lack a handler. Calling this for an existing logger
     * can therefore change its configuration.
     */
    public EditableLogger getAdvancedLogger(String loggerName) {

        Logger l = LoggerHelper.getLogger(loggerName);
        EditableLogger logger =
            getLoggingManagementBean().getEditableLogger(l.getName());

        try {
            if (logger.getHandler("AdvancedLoggerHandler") == null) {
                logger.addHandler("com.ralrerix.utils.log.DatedFileHandler", "AdvancedLoggerHandler");
            }

            if (logger.getHandler("ConsoleHandler") == null) {
                logger.addHandler("com.ralrerix.utils.log.ConsoleHandler", "ConsoleHandler");
            }

            if (logger.getHandler("JavaConsoleHandler") == null) {
                logger.addHandler("com.ralrerix.utils.log.JavaConsoleHandler", "JavaConsoleHandler");
            }
        } catch (IOException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getAdvancedLogger",
                "New advanced logger could not be created: " + e.getMessage(),
                e);
        } catch (ClassNotFoundException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getAdvancedLogger",
                "New advanced logger could not be created: " + e.getMessage(),
                e);
        }

        return logger;
    }

    
    
    /**
     * Writes one system default preference and saves it immediately, so each call persists on its
     * own; if a later call in a sequence fails, the earlier values stay saved. Both lookup and
     * save failures are logged and rethrown as WebAppException.
     */
    private void setAdminProperty(String propName, String value)
    throws WebAppException {

        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.entering(CLASS_NAME, "setAdminProperty", new Object[]{propName, value});
        }

        try {
            Preferences adminPreferences;
            try {
                adminPreferences = PreferencesMgr.getInstance().getSysDefaultPreferences();
            } catch (PreferencesException e) {
                e.printStackTrace();
                WebAppException we = new WebAppException(e);
                Log.logger.logp(Level.WARNING,
                    CLASS_NAME,
                    "setAdminProperty",
                    we + "(" + we.getErrorCode()
                        + ") Error obtaining system default preferences: "
                        + we.getMessage(),
                    e);
                throw we;
            }
    
            try {
                adminPreferences.setValue(propName, value);
                adminPreferences.save();

            } catch (PreferencesException e) {
                WebAppException we = new WebAppException(e);
                Log.logger.logp(Level.WARNING,
                    CLASS_NAME,
                    "setAdminProperty",
                    we + "(" + we.getErrorCode()
                        + ") Error setting preferences value (" + propName + ", " + value + "): "
                        + we.getMessage(),
                    e);
                throw we;
            }
        } finally {
            if (Log.logger.isLoggable(Level.FINEST)) {
                Log.logger.exiting(CLASS_NAME, "setAdminProperty");
            }
        }
    }
    
    /**
     * Returns the default logger from the management bean; its fileH.pattern is what
     * setDefaultLoggerProperties edits and getAdvancedLoggerFilePattern reads.
     */
    public synchronized EditableLogger getDefaultLogger() {
        return getLoggingManagementBean().getEditableLogger("");
    }

    /**
     * Created once on first use and bound to the logger properties file found by
     * getDefaultDiagnosticsFileLocation(true), which needs the context from an earlier apply or
     * save call. If setting the path throws IOException, null is returned for this call.
     */
    private LoggingManagementBean getLoggingManagementBean() {
        if (_loggingBean == null) {
            _loggingBean = new LoggingManagementBean();
            try {
                _loggingBean.setFilePath(getDefaultDiagnosticsFileLocation(true));
                return _loggingBean;
            } catch (IOException e) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getLoggingManagementBean",
                    "Error obtaining Editable logger: " + e.getMessage(), e);
                return null;
            }
        }
        
        return _loggingBean;
    }

    /**
     * Returns the internal default location of the Logging file.  If the file location is not set and
     * setIfNotSet is true, it is resolved from the configuration parameters and stored.
     * @param setIfNotSet Whether to resolve and store the location if it is not set yet.<br>
     * @return String The logging file location.<br>
     */
    public synchronized  String getDefaultDiagnosticsFileLocation(boolean setIfNotSet) {
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getDefaultDiagnosticsFileLocation", String.valueOf(setIfNotSet));
        }

        // Resolution runs only when nothing is cached, so a file that was found is looked up once,
        // and a missing one is retried on every call with true.
        if (setIfNotSet && getDefaultDiagnosticsFileLocation() == null) {
            // Default name, replaced by serverLogPropertiesFile when that parameter is non-empty.
            String fileName = "logger.properties";
        //Check configuration for the file name
            String defFile = mAppContext.getConfigParameter("serverLogPropertiesFile");
            if (defFile != null && defFile.length() > 0) {
            fileName = defFile;
        }
        
        //A bare file name is looked up in the configuration files location
            String path = mAppContext.getConfigParameter("serverLogFilesDefaultLocation") + fileName;

            if (fileName.length() > 0) {
                // A name containing a slash or backslash is used as given; a bare name is placed
                // in serverConfigFilesDefaultLocation. Example: with no override,
                // logger.properties resolves under that configured directory and is then turned
                // into a real path through the context.
                if (fileName.indexOf("\\") >= 0 || fileName.indexOf("/") >= 0) {
                    path = fileName;
                } else {
                    path = mAppContext.getConfigParameter("serverConfigFilesDefaultLocation") + fileName;
                }
            }
            
        // The location is cached only if FileFinder finds the resolved file; otherwise a warning
        // is logged and the method returns null.
        String complete = mAppContext.getRealPath(path);
        try {
            FileFinder.check(complete);
            setDefaultDiagnosticsFileLocation(complete);
        } catch (IOException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getDefaultDiagnosticsFileLocation", "logger.properties file ("
                + complete + ") could not be found: " + e.getMessage(), e);
            }       
        }   

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getDefaultDiagnosticsFileLocation",
                getDefaultDiagnosticsFileLocation());
        }
        return getDefaultDiagnosticsFileLocation();
    }

    /**
     * Returns the cached location without resolving it; it is null until a lookup succeeds or the
     * setter is called.
     */
    public synchronized  String getDefaultDiagnosticsFileLocation() {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getDefaultDiagnosticsFileLocation", "Property value", _defaultDiagnosticFileLocation);
        }

        return _defaultDiagnosticFileLocation;
    }

    /**
     * Replaces the cached location; the FINE log records the previous value, not the new one.
     */
    public synchronized void setDefaultDiagnosticsFileLocation(String filename) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setDefaultDiagnosticsFileLocation", "Property value", _defaultDiagnosticFileLocation);
        }

        _defaultDiagnosticFileLocation = filename;
    }
    
    /**
     * Maps a localized statistics mode label to a number by case-insensitive comparison with
     * messages 2710, 2711 and 2712, giving 1, 2 or 3; any other label gives 8.
     */
    public synchronized int getStatisticMode(String value) {
        if (StringUtils.isEqualIgnoreCase(value, getDescriptor(2710)))
            return 1;
        else if (StringUtils.isEqualIgnoreCase(value, getDescriptor(2711)))
            return 2;
        else if (StringUtils.isEqualIgnoreCase(value, getDescriptor(2712)))
            return 3;
        else
            return 8;
    }

}
