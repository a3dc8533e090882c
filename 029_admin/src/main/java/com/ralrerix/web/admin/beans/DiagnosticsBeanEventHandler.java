/*
 * Handles the admin diagnostics page's events. handleRequest maps event IDs 62001 to 62005 to
 * save, show-log, navigate, sort and load-defaults steps. Those steps read request values, update
 * the shared DiagnosticsBean, write system default preferences, and reconfigure the statistics
 * handler and the editable loggers. Saving the default logger runs in a fixed order: set its
 * level, file pattern and limits, then rebuild the advanced loggers from that new pattern, then
 * save and reconfigure. setWebComponent must run before any event, because every step reads _bean.
 * Failures become WebAppExceptions, usually after the bean's error field is set to the offending
 * request argument.
 */
package com.ralrerix.web.admin.beans;

import com.ralrerix.utils.FileFinder;
import com.ralrerix.utils.SmartProperties;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.ValidationHelper;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.log.LogManager;
import com.ralrerix.utils.log.editor.EditableFilter;
import com.ralrerix.utils.log.editor.EditableHandler;
import com.ralrerix.utils.log.editor.EditableLogger;
import com.ralrerix.web.app.StatsHandler;
import com.ralrerix.web.app.StatsHandlerSupport;
import com.ralrerix.web.app.WebAppException;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.beans.GenericWebEvent;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.SysEventHandler;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DiagnosticsBeanEventHandler extends SysEventHandler implements
        EnumDiagnosticsBeanEvents {

    /**
     * Separates the package names typed for advanced loggers in mode "2", e.g. "a.b,c.d" gives two
     * loggers.
     */
    private static final String ADVANCED_PACKAGE_DELIMITER = ",";

    /**
     * Key of the default logger's file-name pattern. setDefaultLoggerProperties rewrites it, and
     * getAdvancedLoggerFilePattern reads its directory part.
     */
    private String PATTERN_PROPERTY_NAME = "fileH.pattern";
    /**
     * Marker searched in the current pattern; the text from its last occurrence onward is kept as
     * the log file name when the directory changes.
     */
    private String LOG_DEFAULT_FILE_PREFIX = "MSTRLog";

    /**
     * Fully qualified name passed to every entering, exiting and logp call as the source class.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.admin.beans.DiagnosticsBeanEventHandler";

    /**
     * The same component given to setWebComponent, kept already cast so each step can call
     * DiagnosticsBean methods directly.
     */
    private DiagnosticsBean _bean;

    public DiagnosticsBeanEventHandler() {
        super();
        // Handler type 62 shares its leading digits with the 62001 to 62005 event IDs that
        // handleRequest routes.
        setHandlerType(62);
    }

    public void setWebComponent(WebComponent component) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "setWebComponent", component);
        super.setWebComponent(component);
        // Throws ClassCastException for any component that is not a DiagnosticsBean, which matches
        // getSupportedWebComponentType.
        _bean = (DiagnosticsBean) component;
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "setWebComponent");
    }

    public WebComponent getWebComponent() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASS_NAME, "getWebComponent", "Property value", _bean);
        return _bean;
    }

    /**
     * Returns false for null keys or when no event is found, and true for any found event, even an
     * ID that no case handles. Exceptions from a step propagate, and the finally block still logs
     * the exit.
     */
    public boolean handleRequest(RequestKeys keys) throws WebException {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "handleRequest", keys);
        boolean ret = false;
        try {
            if (keys == null)
                return false;

            WebEvent event = getWebEvent(keys);
            if (event != null) {
                switch (event.getID()) {
                case 62001:
                    // Each case casts to GenericWebEvent, so an event of another WebEvent type
                    // fails here with ClassCastException.
                    processSaveDiagnostics((GenericWebEvent) event, keys);
                    break;
                case 62002:
                    processShowLogFile((GenericWebEvent) event, keys);
                    break;
                case 62003:
                    processNavigate((GenericWebEvent) event, keys);
                    break;
                case 62004:
                    processSort((GenericWebEvent) event, keys);
                    break;
                case 62005:
                    processLoadDefaults((GenericWebEvent) event, keys);
                    break;
                default:
                    break;
                }
                ret = true;
            }

            return ret;
        } finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASS_NAME, "handleRequest", String.valueOf(ret));
        }
    }

    /**
     * Resets one of two areas. Show state 2 clears the statistics file and mode on both the bean
     * and the preferences. Any other state resets the log-view dates to today and restores the
     * default logger's level and file settings.
     */
    private void processLoadDefaults(WebEvent event, RequestKeys keys) throws WebAppException {
        if (Log.logger.isLoggable(Level.FINEST))
            Log.logger.entering(CLASS_NAME, "processLoadDefaults");
        try {

            // The statistics mode is stored as the string "8" on both the bean and the preference,
            // so later reads see the same text.
            if (_bean.getShowState() == 2) {
                _bean.setStatisticsFileLocation("");
                _bean.setStatisticsMode(String.valueOf(8));
                setAdminProperty("statisticsFile", "");
                setAdminProperty("statisticsMode", String.valueOf(8));
            } else {
                Date date = new Date();
                Calendar c = Calendar.getInstance();
                c.setTime(date);
                _bean.setFromDay(c.get(Calendar.DAY_OF_MONTH));
                // Calendar.MONTH is zero-based, so January is read as 0 and stored as 1, matching
                // the 1-based months that processShowLogFile receives.
                _bean.setFromMonth(c.get(Calendar.MONTH) + 1);
                _bean.setFromYear(c.get(Calendar.YEAR));
                _bean.setToDay(c.get(Calendar.DAY_OF_MONTH));
                _bean.setToMonth(c.get(Calendar.MONTH) + 1);
                _bean.setToYear(c.get(Calendar.YEAR));
                // Display flag is "1" read as an int with 0 as the default argument.
                _bean.setDisplayFlag(HTTPHelper.fixInt("1", 0));
                _bean.setCurrentPage(0);
                _bean.setDiagnosticType(0);
                try {
                    _bean.getDefaultLogger().setLevel("SEVERE");
                    String folder = _bean.getAppContext().getConfigParameter(
                            "serverLogFilesDefaultLocation");
                    String value = _bean.getAppContext().getRealPath(folder);
                    // The pattern becomes the real path of the configured default folder.
                    // setDefaultLoggerProperties later keeps only the text from the last "MSTRLog"
                    // onward, so a folder-only value loses any old file name.
                    _bean.getDefaultLogger().setProperty(PATTERN_PROPERTY_NAME, value);
                    _bean.getDefaultLogger().setProperty("fileH.limit", "10000000");
                    _bean.getDefaultLogger().setProperty("fileH.count", "100");
                    // Sits inside the try, so an IOException from any earlier logger call also
                    // skips resetting this preference. This method does not call savePreferences
                    // itself.
                    setAdminProperty("advLogger", "0");
                } catch (IOException e) {
                    Log.logger.logp(Level.WARNING, CLASS_NAME, "processLoadDefaults",
                            "Errors initializing project defaults", e);
                }

            }
        } finally {
            if (Log.logger.isLoggable(Level.FINEST))
                Log.logger.exiting(CLASS_NAME, "processLoadDefaults");
        }
    }

    /**
     * Validates a from and to date range plus severity checkboxes taken from the request, then
     * switches the bean to show state 1 on page 0. The bean's date fields are set before
     * validation, so the form shows the rejected values next to the error.
     */
    private void processShowLogFile(WebEvent event, RequestKeys keys) throws WebAppException {
        if (Log.logger.isLoggable(Level.FINEST))
            Log.logger.entering(CLASS_NAME, "processShowLogFile", new Object[] { event, keys });
        try {
            String strName = event.getArgumentName(62006);
            // Each date part is read as an int with 0 as the default argument, so a missing field
            // becomes 0.
            int day = HTTPHelper.fixInt(keys, strName, 0);

            String strName2 = event.getArgumentName(62007);
            int month = HTTPHelper.fixInt(keys, strName2, 0);

            String strName3 = event.getArgumentName(62008);
            int year = HTTPHelper.fixInt(keys, strName3, 0);

            String strName4 = event.getArgumentName(62009);
            int day2 = HTTPHelper.fixInt(keys, strName4, 0);

            String strName5 = event.getArgumentName(62010);
            int month2 = HTTPHelper.fixInt(keys, strName5, 0);

            String strName6 = event.getArgumentName(62011);
            int year2 = HTTPHelper.fixInt(keys, strName6, 0);

            Calendar o1 = Calendar.getInstance();
            // A lenient Calendar rolls out-of-range days forward. Day 31 with month 2 becomes
            // early March, so DAY_OF_MONTH no longer equals 31 and the check below rejects it. Day
            // 0 rolls back to the previous month's last day and is rejected the same way.
            o1.set(year, month - 1, day);

            Calendar o2 = Calendar.getInstance();
            o2.set(year2, month2 - 1, day2);

            _bean.setFromDay(day);
            _bean.setFromMonth(month);
            _bean.setFromYear(year);

            _bean.setToDay(day2);
            _bean.setToMonth(month2);
            _bean.setToYear(year2);

            // Only the day of month is compared, so an invalid day is reported on the "from" day
            // field.
            if (day != o1.get(Calendar.DAY_OF_MONTH)) {
                _bean.setErrorField(strName);
                WebAppException e = new WebAppException(_bean.getDescriptor(2671), -18);
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "processShowLogFile", "EXCEPTION", e
                        + "(" + e.getErrorCode() + "): " + e.getMessage());
                throw e;
            }
            if (day2 != o2.get(Calendar.DAY_OF_MONTH)) {
                _bean.setErrorField(strName4);
                WebAppException e = new WebAppException(_bean.getDescriptor(2671), -18);
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "processShowLogFile", e
                        + "(" + e.getErrorCode() + "): " + e.getMessage());
                throw e;
            }
            // Both calendars keep the current time of day from getInstance, and o1 is created
            // first. Equal from and to dates therefore never count as "after".
            if (o1.after(o2)) {
                _bean.setErrorField(strName);
                WebAppException e = new WebAppException(_bean.getDescriptor(2672), -18);
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "processShowLogFile", e
                        + "(" + e.getErrorCode() + "): " + e.getMessage());
                throw e;
            }

            String name = event.getArgumentName(62005);
            int countParams = keys.getValueCount(name);

            // Severity values are bitwise ORed together, e.g. checked values "4" and "8" give 12.
            // A value that does not parse contributes its default 0.
            int flags = 0;
            for (int i = 0; i < countParams; ++i) {
                String value = keys.getValue(name, i);
                int severity = HTTPHelper.fixInt(value, 0);
                flags |= severity;
            }

            // With nothing checked, or only zero values, the filter falls back to the SEVERE
            // level's int value.
            if (flags == 0) {
                flags = Level.SEVERE.intValue();
            }

            _bean.setDisplayFlag(flags);
            _bean.setShowState(1);
            _bean.setCurrentPage(0);
        } finally {
            if (Log.logger.isLoggable(Level.FINEST))
                Log.logger.exiting(CLASS_NAME, "processShowLogFile");
        }
    }

    /**
     * Stores the requested sort column, defaulting to 0, without changing the page or the show
     * state.
     */
    private void processSort(WebEvent event, RequestKeys keys) {
        if (Log.logger.isLoggable(Level.FINEST))
            Log.logger.entering(CLASS_NAME, "processSort", new Object[] { event, keys });

        String name = event.getArgumentName(62013);
        int sort = HTTPHelper.fixInt(keys, name, 0);

        _bean.setSort(sort);

        if (Log.logger.isLoggable(Level.FINEST))
            Log.logger.exiting(CLASS_NAME, "processSort");
    }

    /**
     * Sets the page index from the request, defaulting to 0. No range check is done here.
     */
    private void processNavigate(WebEvent event, RequestKeys keys) {
        if (Log.logger.isLoggable(Level.FINEST))
            Log.logger.entering(CLASS_NAME, "processNavigate", new Object[] { event, keys });

        String name = event.getArgumentName(62012);
        int page = HTTPHelper.fixInt(keys, name, 0);
        _bean.setCurrentPage(page);

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "processNavigate");
    }

    /**
     * Persists the system default preferences. A failure is printed and logged as a warning but
     * not rethrown, so the save event still reports success.
     */
    private void savePreferences() {
        try {
            PreferencesMgr.getInstance().getSysDefaultPreferences().save();
        } catch (PreferencesException e) {
            e.printStackTrace();
            Log.logger.logp(Level.WARNING, CLASS_NAME, "savePreferences",
                    "Error saving system default preferences: ", e);
        }
    }

    /**
     * Changes one value in the system default preferences; persisting it needs a later
     * savePreferences. Fetching the preferences and setting the value are wrapped separately so
     * the log says which step failed, and both rethrow as WebAppException.
     */
    private void setAdminProperty(String name, String value) throws WebAppException {
        if (Log.logger.isLoggable(Level.FINEST))
            Log.logger.entering(CLASS_NAME, "setAdminProperty", new Object[] { name, value });
        try {
            Preferences preferences = null;
            try {
                preferences = PreferencesMgr.getInstance().getSysDefaultPreferences();
            } catch (PreferencesException e) {
                e.printStackTrace();
                WebAppException e1 = new WebAppException(e);
                Log.logger.logp(Level.WARNING, CLASS_NAME, "setAdminProperty", e1 + "("
                        + e1.getErrorCode() + ") Error obtaining system default preferences: "
                        + e1.getMessage(), e);
                throw e1;
            }
            try {
                preferences.setValue(name, value);
            } catch (PreferencesException e) {
                WebAppException e1 = new WebAppException(e);
                Log.logger.logp(Level.WARNING, CLASS_NAME, "setAdminProperty", e1 + "("
                        + e1.getErrorCode() + ") Error setting preferences value (" + name + ", "
                        + value + "): " + e1.getMessage(), e);
                throw e1;
            }
        } finally {
            if (Log.logger.isLoggable(Level.FINEST))
                Log.logger.exiting(CLASS_NAME, "setAdminProperty");
        }
    }

    /**
     * Chooses what to save by the diagnostic type argument. Types 0 and 1 also record that type in
     * the preferences; type 2 saves statistics settings only. Any other value, including an
     * unparsable one that falls to the -9999 default, saves nothing specific.
     */
    private void processSaveDiagnostics(WebEvent event, RequestKeys keys)
            throws WebAppException {
        if (Log.logger.isLoggable(Level.FINEST))
            Log.logger.entering(CLASS_NAME, "processSaveDiagnostics",
                    new Object[] { event, keys });
        try {
            String name = event.getArgumentName(62001);
            String value = keys.getValue(name);

            int diagnosticType = HTTPHelper.fixInt(value, -9999);
            switch (diagnosticType) {
            case 0:
                setAdminProperty("diagnosticType", value);
                saveDefaultLoggerProperties(event, keys);
                break;
            case 1:
                setAdminProperty("diagnosticType", value);
                saveCustomProperties(event, keys);
                break;
            case 2:
                saveStatisticsProperties(event, keys);
                break;
            default:
                break;
            }

            // Reached only if the chosen step did not throw. A validation or file error therefore
            // leaves the already-set preferences unsaved.
            savePreferences();

        } finally {
            if (Log.logger.isLoggable(Level.FINEST))
                Log.logger.exiting(CLASS_NAME, "processSaveDiagnostics");
        }
    }

    /**
     * Applies the statistics mode and file to the live StatsHandler and to the preferences. The
     * file is set before the mode, so the handler already has its path when the mode changes.
     */
    private void saveStatisticsProperties(WebEvent event, RequestKeys keys)
            throws WebAppException {
        if (Log.logger.isLoggable(Level.FINEST))
            Log.logger.entering(CLASS_NAME, "saveStatisticsProperties",
                    new Object[] { event, keys });
        try {
            StatsHandlerSupport statsHandler = StatsHandler.getInstance();
            String nameMode = event.getArgumentName(62014);
            String valueMode = keys.getValue(nameMode);

            String nameFileLocation = event.getArgumentName(62015);
            String valueFileLocation = keys.getValue(nameFileLocation);
            try {
                int mode = Integer.parseInt(valueMode);

                // only the file-based modes need a valid statistics file path
                if ((mode == 3) || (mode == 2)) {
                    try {
                        valueFileLocation = checkFile(valueFileLocation);
                    } catch (WebAppException e) {
                        _bean.setErrorField(nameFileLocation);
                        Log.logger.logp(Level.WARNING, CLASS_NAME, "saveStatisticsProperties", e
                                + "(" + e.getErrorCode()
                                + ") Error verifying path for statistics file ("
                                + valueFileLocation + "): " + e.getMessage(), e);
                        throw e;
                    }
                }

                // For other modes the file value is stored as received, even when null or empty.
                statsHandler.setLogFileName(valueFileLocation);
                setAdminProperty("statisticsFile", valueFileLocation);

                statsHandler.setMode(mode);
                setAdminProperty("statisticsMode", valueMode);
            } catch (NumberFormatException e) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "saveStatisticsProperties",
                        "Error processing mode value (" + valueMode + "): " + e.getMessage(), e);
            }
        } finally {
            if (Log.logger.isLoggable(Level.FINEST))
                Log.logger.exiting(CLASS_NAME, "saveStatisticsProperties");
        }
    }

    /**
     * Returns the path with slashes normalized once its parent directory passes FileFinder.check.
     * E.g. "C:\\stats\\s.log" becomes "C:/stats/s.log" and "C:/stats" is checked. A bare "s.log"
     * has no parent and is rejected.
     */
    private String checkFile(String path) throws WebAppException {
        if (Log.logger.isLoggable(Level.FINEST))
            Log.logger.entering(CLASS_NAME, "checkFile", path);
        try {
            if ((path == null) || (path.trim().length() <= 0)) {
                WebAppException e = new WebAppException(_bean.getDescriptor(3064), -16);
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "checkFile", e + "(" + e.getErrorCode()
                        + ") Path not provided: " + e.getMessage(), e);
                throw e;
            }
            path = StringUtils.replaceString(path, "\\", "/");
            File file = new File(path);
            String filePath = file.getParent();

            // File.getParent returns null when the path has no separator, so a file name alone
            // cannot be used.
            if (filePath == null) {
                WebAppException e = new WebAppException(_bean.getDescriptor(3064), -16);
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "checkFile", e + "(" + e.getErrorCode()
                        + ") Valid path not provided: " + e.getMessage(), e);
                throw e;
            }
            try {
                FileFinder.check(filePath, 2);
            } catch (FileNotFoundException e) {
                String errorMsg = _bean.getDescriptor(3619) + "(" + e.getLocalizedMessage() + ")";
                WebAppException e1 = new WebAppException(errorMsg, -16, e);
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "checkFile", e1 + "(" + e1.getErrorCode()
                        + ") Error finding " + filePath + ": " + e1.getMessage(), e);
                throw e1;
            } catch (IOException e) {
                String errorMsg = _bean.getDescriptor(3619) + "(" + e.getLocalizedMessage() + ")";
                WebAppException e1 = new WebAppException(errorMsg, -16, e);
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "checkFile", e1 + "(" + e1.getErrorCode()
                        + ") Error finding " + filePath + ": " + e1.getMessage(), e);
                throw e1;
            }
        } finally {
            if (Log.logger.isLoggable(Level.FINEST))
                Log.logger.exiting(CLASS_NAME, "checkFile", path);
        }

        return path;
    }

    /**
     * Loads a user-chosen logging configuration file into LogManager. The file's location is
     * recorded in the preferences only after it has been checked and read, so a bad path leaves
     * the old location in place.
     */
    private void saveCustomProperties(WebEvent event, RequestKeys keys) throws WebAppException {
        if (Log.logger.isLoggable(Level.FINEST))
            Log.logger.entering(CLASS_NAME, "saveCustomProperties", new Object[] { event, keys });

        try {
            String nameFile = event.getArgumentName(62004);
            String valueFile = keys.getValue(nameFile);
            
            valueFile = StringUtils.replaceString(valueFile, "\\", "/");

            try {
                // The second argument differs from the 0 and 2 used for the other path checks in
                // this handler; its meaning is not shown here.
                FileFinder.check(valueFile, 4);

                SmartProperties smartProperties = null;

                smartProperties = new SmartProperties(valueFile);

                LogManager.getLogManager().readConfiguration(smartProperties.getInputStream());
                setAdminProperty("diagnosticFileLocation", valueFile);
            } catch (FileNotFoundException e) {
                _bean.setErrorField(nameFile);
                WebAppException e1 = new WebAppException(-16, e);
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "saveCustomProperties", e1 + "("
                        + e1.getErrorCode()
                        + ") SmartProperties instance could not be initialized properly with "
                        + valueFile + ": " + e1.getMessage(), e);
                throw e1;
            } catch (IOException e) {
                _bean.setErrorField(nameFile);
                WebAppException e1 = new WebAppException(-16, e);
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "saveCustomProperties", e1 + "("
                        + e1.getErrorCode()
                        + ") SmartProperties instance could not be initialized properly with "
                        + valueFile + ": " + e1.getMessage(), e);
                throw e1;
            }
        } finally {
            if (Log.logger.isLoggable(Level.FINEST))
                Log.logger.exiting(CLASS_NAME, "saveCustomProperties");
        }
    }

    /**
     * Rewrites the default logger and the advanced loggers, then saves and reconfigures logging.
     * If no default diagnostics file location is returned, the method does nothing and reports no
     * error.
     */
    private void saveDefaultLoggerProperties(WebEvent event, RequestKeys keys)
            throws WebAppException {
        if (Log.logger.isLoggable(Level.FINEST))
            Log.logger.entering(CLASS_NAME, "saveDefaultLoggerProperties",
                    new Object[] { event, keys });

        try {
            String path = null;
            try {
                path = _bean.getDefaultDiagnosticsFileLocation(true);
                if (path != null) {
                    // Must run before setAdvancedLoggers, which takes its directory from the
                    // default logger's pattern that this call has just rewritten.
                    setDefaultLoggerProperties(event, keys);

                    setAdvancedLoggers(event, keys, path);

                    // Saving comes before reconfiguring so the reload picks up the saved settings.
                    // A validation exception from the earlier steps skips both.
                    _bean.getDefaultLogger().getManager().save();
                    _bean.getDefaultLogger().getManager().reconfigureLogging();
                }
            } catch (FileNotFoundException e) {
                // Any I/O failure is reported against the log-folder argument (62003), whichever
                // step raised it.
                _bean.setErrorField(event.getArgumentName(62003));
                WebAppException e1 = new WebAppException(-16, e);
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "saveDefaultLoggerProperties", e1 + "("
                        + e1.getErrorCode()
                        + ") SmartProperties instance could not be initialized properly with "
                        + path + ": " + e1.getMessage(), e);
                throw e1;
            } catch (IOException e) {
                _bean.setErrorField(event.getArgumentName(62003));
                WebAppException e1 = new WebAppException(-16, e);
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "saveDefaultLoggerProperties", e1 + "("
                        + e1.getErrorCode()
                        + ") SmartProperties instance could not be initialized properly with "
                        + path + ": " + e1.getMessage(), e);
                throw e1;
            }
        } finally {
            if (Log.logger.isLoggable(Level.FINEST))
                Log.logger.exiting(CLASS_NAME, "saveDefaultLoggerProperties");
        }
    }

    /**
     * Only handlers aliased "fileH" or "consoleH" follow the logger's level. Null and other
     * aliases keep their own.
     */
    private static boolean isConfigurable(EditableHandler paramHandler) {
        if (paramHandler != null) {
            return "fileH".equals(paramHandler.getAlias())
                    || "consoleH".equals(paramHandler.getAlias());
        } else
            return false;
    }

    /**
     * Applies the submitted level, log folder, file size limit and file count to the default
     * logger. The folder is checked before the pattern is rebuilt. The limit and count are both
     * validated before the single error is thrown, so one submit can report both failures.
     */
    private void setDefaultLoggerProperties(WebEvent event, RequestKeys keys) throws IOException,
            FileNotFoundException, WebAppException {
        EditableLogger logger = _bean.getDefaultLogger();
        String nameLevel = event.getArgumentName(62002);
        String valueLevel = keys.getValue(nameLevel);
        // The same level text goes to the logger and to each configurable handler, so they change
        // together.
        logger.setLevel(valueLevel);
        EditableHandler[] h = logger.getHandlers();
        for (int i = 0; i < h.length; i++) {
            if (isConfigurable(h[i])) {
                h[i].setLevel(valueLevel);
            }
        }

        String nameFile = event.getArgumentName(62003);
        String valueFile = keys.getValue(nameFile);

        valueFile = StringUtils.replaceString(valueFile, "\\", "/");
        
        FileFinder.check(valueFile, 0);

        String pattern = logger.getProperty(PATTERN_PROPERTY_NAME);
        // Used when the current pattern is empty or lacks the prefix. Otherwise the old file name
        // is kept, e.g. "a/b/MSTRLog_x%systemdate%.log" keeps "MSTRLog_x%systemdate%.log".
        String pfn = "MSTRLog%systemdate%.log";
        if ((pattern != null) && (pattern.length() > 0)
                && (pattern.lastIndexOf(LOG_DEFAULT_FILE_PREFIX) >= 0)) {
            int i = pattern.lastIndexOf(LOG_DEFAULT_FILE_PREFIX);
            pfn = pattern.substring(i);
        }

        // Adds a slash only when the last "/" is not the final character. "C:/logs" becomes
        // "C:/logs/", "C:/logs/" is unchanged, and an empty value stays empty.
        if (valueFile.lastIndexOf("/") < (valueFile.length() - 1)) {
            valueFile = valueFile + "/";
        }

        String filePattern = valueFile + pfn;
        logger.setProperty(PATTERN_PROPERTY_NAME, filePattern);

        String nameLimit = event.getArgumentName(62023);
        String value = keys.getValue(nameLimit);
        boolean error = false;

        if (ValidationHelper.isValidInt(value)) {
            // A valid limit is set even when the count later fails, so an error can leave the
            // logger partly updated.
            logger.setProperty("fileH.limit", value);
        } else {
            _bean.addValidationFailure(nameLimit, value);
            error = true;
        }

        String nameCount = event.getArgumentName(62022);
        String valueCount = keys.getValue(nameCount);

        if (ValidationHelper.isValidInt(valueCount)) {
            logger.setProperty("fileH.count", valueCount);
        } else {
            _bean.addValidationFailure(nameCount, valueCount);
            error = true;
        }

        // Stored whether or not validation fails, because the error is thrown only after this
        // line.
        setAdminProperty("profileFlashDocs", keys.getValue(event.getArgumentName(62024)));

        if (error) {
            throw new WebAppException(_bean.getDescriptor(460));
        }

    }

    /**
     * Rebuilds advanced loggers for mode "0" (none), "1" (one fixed logger), "2" (a user package
     * list) or "3" (the session logger). The mode is saved to the preferences first. Any other
     * value changes no loggers.
     */
    private void setAdvancedLoggers(WebEvent event, RequestKeys keys, String path)
            throws IOException, WebAppException {

        String id = event.getArgumentName(62021);
        String advLogValue = keys.getValue(id);

        setAdminProperty("advLogger", advLogValue);

        if ("0".equals(advLogValue)) {
            // A null list matches no name in isInList, so every advanced logger is removed.
            deleteAdvancedLoggersNotInList(null);
        } else if ("1".equals(advLogValue)) {
            deleteAdvancedLoggersNotInList(null);
            String userNames = keys.getValue(event.getArgumentName(62019));
            createAdvancedLogger("com.ralrerix.webapi", userNames, "ALL",
                    "*Server*#*;*Inbox#*;*Command#SendandReceive");
        } else if ("2".equals(advLogValue)) {
            String listPackages = keys.getValue(event.getArgumentName(62017));
            // The names are compared untrimmed when deciding which loggers to keep, but trimmed
            // when the loggers are created below.
            String[] arrayPackages = StringUtils.split(listPackages, ADVANCED_PACKAGE_DELIMITER);

            deleteAdvancedLoggersNotInList(arrayPackages);

            // Deletion happens before this check, so an empty list removes all advanced loggers
            // and creates none.
            if (StringUtils.isEmpty(listPackages)) {
                return;
            }

            String userNames = keys.getValue(event.getArgumentName(62016));
            String level = keys.getValue(event.getArgumentName(62020));
            String pattern = keys.getValue(event.getArgumentName(62018));

            for (int i = 0; i < arrayPackages.length; i++) {
                createAdvancedLogger(arrayPackages[i].trim(), userNames, level, pattern);
            }
        } else if ("3".equals(advLogValue)) {
            deleteAdvancedLoggersNotInList(null);
            // Create the session logger.
            createSessionLogger("com.ralrerix.utils.log.SessionLogger", null, "ALL", null);
        }
    }

    /**
     * Creates or updates the advanced logger named "<package>.Log". It writes XML trace output to
     * its own file, mirrors to the console at the same level, and turns the Java console handler
     * off. Filter problems are only logged, so the logger and handler settings still stand.
     */
    private void createAdvancedLogger(String paramLoggerName, String userNames, String level,
            String pattern) throws IOException {
        EditableLogger newLogger = _bean.getAdvancedLogger(paramLoggerName + ".Log");

        EditableHandler fileHandler = newLogger.getHandler("AdvancedLoggerHandler");
        EditableHandler consoleHandler = newLogger.getHandler("ConsoleHandler");
        EditableHandler jaConsoleHandler = newLogger.getHandler("JavaConsoleHandler");

        newLogger.setLevel(level);

        fileHandler.setLevel(level);
        fileHandler.setProperty("formatter", "com.ralrerix.web.app.XMLTracingFormatter");
        // The file goes in the default logger's current directory, e.g. package
        // "com.ralrerix.webapi" gives "AdvMSTRLogwebapi%systemdate%.log" there.
        fileHandler.setProperty("pattern", getAdvancedLoggerFilePattern(paramLoggerName));
        // Limit 0, count 1 and append "true" keep one file that later runs add to.
        fileHandler.setProperty("limit", "0");
        fileHandler.setProperty("count", "1");
        fileHandler.setProperty("append", "true");

        consoleHandler.setLevel(level);
        consoleHandler.setProperty("formatter", "com.ralrerix.utils.log.ExtendedFormatter");

        jaConsoleHandler.setLevel("OFF");
        jaConsoleHandler.setProperty("formatter", "com.ralrerix.utils.log.ExtendedFormatter");

        try {
            EditableFilter filter = newLogger.getFilter();
            filter.setFilterClassName("com.ralrerix.web.app.utils.log.GlobClassMethodTracingFilter");
            filter.setProperty("trace", "true");

            // An empty pattern removes the property instead of leaving a value from an earlier
            // save.
            if (StringUtils.isNotEmpty(pattern)) {
                filter.setProperty("pattern", pattern);
            } else {
                filter.removeProperty("pattern");
            }

            // Naming users also turns includeSessionless off. With no users the property is
            // removed and includeSessionless is turned on.
            if (StringUtils.isNotEmpty(userNames)) {
                filter.setProperty("userNames", userNames);
                filter.setProperty("includeSessionless", "false");
            } else {
                filter.removeProperty("userNames");
                filter.setProperty("includeSessionless", "true");
            }
        } catch (ClassNotFoundException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "createAdvancedLogger",
                    "Error saving advanced filter properties: " + e.getMessage(), e);
        } catch (IOException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "createAdvancedLogger",
                    "Error saving advanced filter properties: " + e.getMessage(), e);
        }

    }

    /**
     * Same setup as createAdvancedLogger, but the logger name has no ".Log" suffix and the file
     * handler uses SessionFormatter. The one caller passes null users and pattern, so the filter
     * always drops both and includes sessionless entries.
     */
    private void createSessionLogger(String paramLoggerName, String userNames, String level,
            String pattern) throws IOException {
        EditableLogger newLogger = _bean.getAdvancedLogger(paramLoggerName);

        EditableHandler fileHandler = newLogger.getHandler("AdvancedLoggerHandler");
        EditableHandler consoleHandler = newLogger.getHandler("ConsoleHandler");
        EditableHandler jaConsoleHandler = newLogger.getHandler("JavaConsoleHandler");

        newLogger.setLevel(level);

        fileHandler.setLevel(level);
        fileHandler.setProperty("formatter", "com.ralrerix.utils.log.SessionFormatter");
        fileHandler.setProperty("pattern", getAdvancedLoggerFilePattern(paramLoggerName));
        fileHandler.setProperty("limit", "0");
        fileHandler.setProperty("count", "1");
        fileHandler.setProperty("append", "true");

        consoleHandler.setLevel(level);
        consoleHandler.setProperty("formatter", "com.ralrerix.utils.log.ExtendedFormatter");

        jaConsoleHandler.setLevel("OFF");
        jaConsoleHandler.setProperty("formatter", "com.ralrerix.utils.log.ExtendedFormatter");

        try {
            EditableFilter filter = newLogger.getFilter();
            filter.setFilterClassName("com.ralrerix.web.app.utils.log.GlobClassMethodTracingFilter");
            filter.setProperty("trace", "true");

            if (StringUtils.isNotEmpty(pattern)) {
                filter.setProperty("pattern", pattern);
            } else {
                filter.removeProperty("pattern");
            }

            if (StringUtils.isNotEmpty(userNames)) {
                filter.setProperty("userNames", userNames);
                filter.setProperty("includeSessionless", "false");
            } else {
                filter.removeProperty("userNames");
                filter.setProperty("includeSessionless", "true");
            }
        } catch (ClassNotFoundException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "createAdvancedLogger",
                    "Error saving advanced filter properties: " + e.getMessage(), e);
        } catch (IOException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "createAdvancedLogger",
                    "Error saving advanced filter properties: " + e.getMessage(), e);
        }

    }

    /**
     * Takes the directory from the default logger's pattern, up to and including its last "/".
     * With no "/" the index is -1+1=0, so only the file name is returned. Expects that pattern to
     * be non-null.
     */
    private String getAdvancedLoggerFilePattern(String paramLoggerName) {
        String filePattern = "AdvMSTRLog"
                + getCleanPackageNameForFile(paramLoggerName)
                + "%systemdate%.log";
        String filePath = "";
        String currentPattern = _bean.getDefaultLogger().getProperty(PATTERN_PROPERTY_NAME);
        filePath = currentPattern.substring(0, currentPattern.lastIndexOf("/") + 1);
        return filePath + filePattern;
    }

    /**
     * Strips "com.ralrerix." and turns dots into underscores for use in a file name, e.g.
     * "com.ralrerix.utils.log.SessionLogger" gives "utils_log_SessionLogger".
     */
    private String getCleanPackageNameForFile(String paramLoggerName) {
        String result = StringUtils.replaceString(paramLoggerName, "com.ralrerix.", "");
        result = StringUtils.replaceString(result, ".", "_");

        return result;
    }

    /**
     * Removes each advanced logger whose package, after dropping any ".Log" suffix, is not an
     * exact entry of packages. A failed removal is logged and the loop goes on to the remaining
     * loggers.
     */
    private void deleteAdvancedLoggersNotInList(String[] packages) {

        List allLoggers = _bean.getAdvancedLoggerNames();

        if (allLoggers == null) {
            return;
        }

        for (int i = 0; i < allLoggers.size(); i++) {
            EditableLogger loggerObj = _bean.getAdvancedLogger((String) allLoggers.get(i));
            String currentLoggerPackage = getPackageName(loggerObj.getName());
            if (!isInList(currentLoggerPackage, packages)) {
                try {
                    loggerObj.remove();
                } catch (IOException e) {
                    Log.logger.logp(Level.WARNING, CLASS_NAME,
                            "deleteAdvancedLoggersNotInList", "Error deleting '" + loggerObj.getName()
                                    + "' logger: " + e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Reverses the ".Log" suffix that createAdvancedLogger adds, e.g. "com.ralrerix.webapi.Log"
     * gives "com.ralrerix.webapi". The session logger's name has no suffix and is returned
     * unchanged.
     */
    private String getPackageName(String loggerName) {
        if (loggerName.endsWith(".Log")) {
            return loggerName.substring(0, loggerName.length() - ".Log".length());
        }
        return loggerName;
    }

    /**
     * Exact, case-sensitive match. An empty name or a null list always gives false, which marks
     * the logger for removal.
     */
    private boolean isInList(String name, String[] list) {
        if (StringUtils.isNotEmpty(name) && (list != null)) {
            for (int i = 0; i < list.length; i++) {
                if (name.equals(list[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Declares the component type this handler accepts, matching the cast in setWebComponent.
     */
    public Class getSupportedWebComponentType() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASS_NAME, "getSupportedWebComponentType", "Property value",
                    DiagnosticsBean.class);
        return DiagnosticsBean.class;
    }

}
