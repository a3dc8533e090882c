/*
 * Declares the diagnostics page component, which is also request-persistable. It holds the logging
 * configuration being edited: type, level, file locations, statistics settings, and the editable
 * default and named advanced loggers. It also holds the state for browsing log entries: a from and
 * to date range, a page number, a sort code and a display mask. Field validation failures are
 * recorded and read back by field name.
 */
package com.ralrerix.web.admin.beans;

import com.ralrerix.utils.log.editor.EditableLogger;
import com.ralrerix.web.app.beans.AppComponent;
import com.ralrerix.web.beans.RequestPersistable;

import java.util.List;

public interface DiagnosticsBean extends RequestPersistable, AppComponent
{

    /**
     * Sentinel lying well outside the 0 to 2 range of the three real types below, so it cannot be
     * mistaken for one of them.
     */
    public final static int DIAGNOSTICS_TYPE_NOT_INITIALIZED = -9999;

    public final static int DIAGNOSTICS_TYPE_DEFAULT = 0;

    public final static int DIAGNOSTICS_TYPE_CUSTOM = 1;

    public final static int DIAGNOSTICS_TYPE_STATISTICS = 2;

    /**
     * Sorting by timestamp descending is 0, and each other sort code is a distinct single bit from
     * 0x01 up to 0x40, so no two codes share a value.
     */
    public final static int SORT_BY_TIMESTAMP_DESCENDING = 0x00;

    public final static int SORT_BY_TIMESTAMP_ASCENDING = 0x01;

    public final static int SORT_BY_LEVEL_DESCENDING = 0x02;

    public final static int SORT_BY_LEVEL_ASCENDING = 0x04;

    public final static int SORT_BY_USER_NAME_DESCENDING = 0x08;

    public final static int SORT_BY_USER_NAME_ASCENDING = 0x10;

    public final static int SORT_BY_USER_IP_DESCENDING = 0x20;

    public final static int SORT_BY_USER_IP_ASCENDING = 0x40;

    /**
     * These are the distinct bits 1, 2 and 4, so they can be combined: errors plus warnings is 1 |
     * 4 = 5, and each one is tested with mask & flag.
     */
    public final static int LOCAL_SHOW_ERRORS = (1 << 0);

    public final static int LOCAL_SHOW_MESSAGES = (1 << 1);

    public final static int LOCAL_SHOW_WARNINGS = (1 << 2);
    
    /**
     * Page states 0 to 2 share their numbers with the DIAGNOSTICS_TYPE values above but form a
     * separate set.
     */
    public final static int STATE_SHOW_CONFIGURATION = 0;
    public final static int STATE_SHOW_LOGS = 1;   
    public final static int STATE_SHOW_STATISTICS = 2;
    
    /**
     * Property keys are plain strings, so a typo is not caught at compile time. The three fileH
     * keys (pattern here, limit and count below) share one prefix.
     */
    public static final String PATTERN_PROPERTY_NAME = "fileH.pattern";
    public static final String LEVEL_PROPERTY_NAME = "level";
    public static final String DIAGNOSTICS_CONFIG_DEFAULT_FILE = "logger.properties";
    //will defind the default log file name start with
    public static final String LOG_DEFAULT_FILE_PREFIX = "MSTRLog";
    //will defind the default log file name part2
    public static final String LOG_DEFAULT_FILE_SUFFIX = "_1.log";

    /**
     * Handler names are strings; advanced loggers are likewise addressed by String name through
     * getAdvancedLogger.
     */
    public static final String ADVANCED_LOGGER_HANDLER = "AdvancedLoggerHandler";
    
    public static final String ADVANCED_LOGGER_CONSOLE_HANDLER = "ConsoleHandler";
    public static final String ADVANCED_LOGGER_JAVA_CONSOLE_HANDLER = "JavaConsoleHandler";
    
    public static final  String DEFAULT_LOGGER_NAME = "" ;
    
    public static final String LIMIT_PROPERTY_NAME = "fileH.limit";
    
    public static final String COUNT_PROPERTY_NAME = "fileH.count" ;
    
    public abstract int getCurrentPage();

    public abstract void setCurrentPage(int theCurrentPage);

    public abstract String getErrorField();

    public abstract void setErrorField(String theErrorField);

    public abstract boolean isValidField(String fieldName);

    /**
     * Validation failures are keyed by field name: addValidationFailure records one, and
     * isValidField and getValidationFailureValue query by that same name.
     */
    public abstract void addValidationFailure(String fieldName, String property);

    public abstract String getValidationFailureValue(String fieldName);

    public abstract void setShowState(int theShowState);

    public abstract int getShowState();
    
    public abstract int getDiagnosticType();

    public abstract String getDiagnosticLevel();

    public abstract String getLogFileFolder();
    
    public abstract String getDefaultDiagnosticsFileLocation();

    public abstract String getDefaultDiagnosticsFileLocation(boolean isFullPath);

    public abstract String getCustomDiagnosticsFileLocation();

    public abstract String getStatisticsFileLocation();

    public abstract String getStatisticsMode();

    /**
     * The date range is held as six separate ints rather than dates, so nothing here checks that a
     * day fits its month or that the from date comes before the to date.
     */
    public abstract void setFromDay(int fromDay);

    public abstract int getFromDay();

    public abstract void setFromYear(int fromYear);

    public abstract int getFromYear();

    public abstract void setFromMonth(int fromMonth);

    public abstract int getFromMonth();

    public abstract void setToDay(int toDay);

    public abstract int getToDay();

    public abstract void setToYear(int toYear);

    public abstract int getToYear();

    public abstract void setToMonth(int toMonth);

    public abstract int getToMonth();

    public abstract void setDisplayFlag(int displayFlag);

    public abstract int getDisplayFlag();

    public abstract void setSort(int sort);

    public abstract int getSort();

    public abstract void setDiagnosticType(int diagnosticsType);

    public abstract void setDiagnosticLevel(String diagnosticsLevel);

    public abstract void setLogFileFolder(String logFileFolder);

    public abstract void setCustomDiagnosticsFileLocation(String customDiagnosticsLogFileLocation);

    public abstract void setStatisticsFileLocation(String statisticsFileLocation);

    public abstract void setStatisticsMode(String statisticsMode);

    public abstract List getAdvancedLoggerNames();
    
    public abstract EditableLogger getDefaultLogger();
    
    public abstract EditableLogger getAdvancedLogger(String name);
}
