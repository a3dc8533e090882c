package com.ralrerix.web.app;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.FileHandler;
import com.ralrerix.utils.log.Handler;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.log.LogRecord;
import com.ralrerix.utils.log.Logger;
import com.ralrerix.utils.log.LoggerHelper;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.preferences.PreferencesMgr;

import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is a Handler. Handlers publish LogRecords. We attach this handler to loggers so
 * that it can collect stats for a thread.
 */
public class StatsHandler extends FileHandler implements StatsHandlerSupport 
{
    public static final String APPLICATION_REQUEST = "com.ralrerix.web.app.ServletEventHandler";
    
    public static final String APPLICATION_METHOD = "mstrWeb";

    public static final String FORWARDED_REQUEST = "ForwardedRequest";

    public static final int FORMAT_HTML = 1;
    public static final int FORMAT_TEXT_TAB_DELIMITED = 2;
    
    private static final String KEY_NAME_STATS_MODE = "stats.mode";
    private static final String KEY_NAME_STATS_FILE = "stats.file";
    private static final String KEY_NAME_STATS_COMMENTS = "stats.comments";
    

    private static final String CLASS_NAME = "com.ralrerix.web.app.StatsHandler";
    private StatsTimerWrapper statsTimerWrapper;
    
    // 8 = stats disabled
    private int _mode = 8;
    
    private LoggerManager loggerManager;
    private Level previousLevel;
    private boolean havePreviousLevel = false;
    
    private static final StatsHandler _instance = new StatsHandler();
    
    private String userNameFilter;
    
    private StatsHandler() {
    	statsTimerWrapper = new StatsTimerWrapper();
    	loggerManager = new LoggerManager(this);
    }
    
    /*
     * Using the singleton pattern to create an instance of this class
     */
    public static StatsHandlerSupport getInstance() {
        return _instance;
    }
    
    public synchronized void setMode(int mode) {
        configureLoggers(mode);
        _mode = mode;
    }    
    
    public void setLogFileName(String logFileName) {
        if (logFileName != null && logFileName.length() > 0) {
            setBaseFileName(logFileName);
        }
    }
    
    public void publish(LogRecord record) {
        statsTimerWrapper.process(record);
    }
    
    public void startRequest(String application, RequestKeys rk) {
        startRequest(application,rk,System.currentTimeMillis());
    }
    
    /**
     * fire a start request event to Stats Handler
     */
    public void startRequest(String application, RequestKeys rk, long timeInMilliseconds) {
        int mode = initRequestObject(rk);
        if (isDisabled(mode)) {
            return;
        }
        
        configureRequestObjectWhenStatsEnabled(rk);
        
        boolean acceptRequest = rk == null ? true : rk.getValue(FORWARDED_REQUEST) == null;

        if ( acceptRequest ) 
        {
            clear();
            statsTimerWrapper.startRequest();
            
            LogRecord lr = new LogRecord(Level.FINE, 
                "ENTRY", 
                APPLICATION_REQUEST, APPLICATION_METHOD);
            lr.setlogTimeMs(timeInMilliseconds);
            lr.setParameters(new RequestKeys[] { rk });
            publish(lr);
        }
    } // end START_REQUEST
    
    public boolean isDisabled() {
        return (getMode() & 8) == 8 || isUserFilteredOut();
    }
    
    public Data indicateEndOfApp(String application) {
        return indicateEndOfAppImpl(application);
    }
    
    /**
     * end a request to Stats Handler
     * @param application
     * @return entire dataset
     */
    StatsTimer.DataImpl indicateEndOfAppImpl(String application) {
        LogRecord lr = new LogRecord(   Level.FINE, 
        "RETURN", 
        APPLICATION_REQUEST, APPLICATION_METHOD);
        lr.setlogTimeMs(System.currentTimeMillis());
        publish(lr);
        StatsTimer.DataImpl data = statsTimerWrapper.computeElapsedTimes();
        statsTimerWrapper.endRequest();
        return data;
    } // end ENDREQUEST
    
    
    public Data endRequest(String application) {
        return endRequest(application, null);
    }
    
    public void saveStatsToHeaders(int mode,ContainerServices cs) {
        statsTimerWrapper.saveStatsToHeaders(mode, cs);
    }
    
    /**
     * end a request to Stats Handler
     * @param application the name of the application  
     * @param pw the Writer to use; if <code>null</code> no output will be written by this method
     * @return entire DataImpl object
     */
    public Data endRequest(String application, Writer pw) {
        if (isDisabled()) {
            return null;
        }
        
        StatsTimer.DataImpl data = indicateEndOfAppImpl(application);
        int mode = getMode();
        
        if (pw != null) {
            if ((mode & FORMAT_HTML) == FORMAT_HTML) {
                statsTimerWrapper.print(pw, FORMAT_HTML, data);
            }
        }
        
        if ((mode & FORMAT_TEXT_TAB_DELIMITED) == FORMAT_TEXT_TAB_DELIMITED) {
            if (getWriter() != null) {
                setupFile();
                statsTimerWrapper.print(getWriter(), FORMAT_TEXT_TAB_DELIMITED, data);
            }
        }
        
        // DataImpl is an inner class, so once it's no longer referenced
        // it will be automatically deleted.
        return data;
    } // end ENDREQUEST

    public void clear() {
        // remove everything from the tables
        statsTimerWrapper.clear();
    }

    private synchronized void configureLoggers(int mode) {
        if ((mode & 8) == 8) {
            loggerManager.turnOff();
            if (havePreviousLevel) {
                setLevel(previousLevel);
                havePreviousLevel = false;
            }
        }
        else if (mode > 0) {
            loggerManager.turnOn();
            if (!havePreviousLevel) {
                previousLevel = getLevel();
                havePreviousLevel = true;
            }
            setLevel(Level.FINE);
        }
    }
    
    private int initRequestObject(RequestKeys rk) {
        int mode = 0;
        if (rk != null) {
            String value = rk.getValue(KEY_NAME_STATS_MODE);
            if (StringUtils.isNotEmpty(value)) {
                try {
                    mode = Integer.parseInt(value);
                    if (mode == 0) {
                        // If '0' passed in, turn off stats
                        mode = 8;
                    }
                }
                catch (NumberFormatException nfe) {
                    Log.logger.logp(Level.WARNING, CLASS_NAME, "initRequestObject", "Malformed integer for parameter '" + KEY_NAME_STATS_MODE +"': " + value);
                }
    
                // Check for stats file name in request
                String logFileName = rk.getValue(KEY_NAME_STATS_FILE);
                if (StringUtils.isNotEmpty(logFileName)) {
                    mode |= FORMAT_TEXT_TAB_DELIMITED;
                    setBaseFileName(logFileName);
                }
                
                setMode(mode);
            }
        }
    
        return mode;
    }

    private void configureRequestObjectWhenStatsEnabled(RequestKeys rk) {
        if (rk != null) {
            // Check for comment value
            ThreadSessionMap.getSessionObjects().comments =
               rk.getValue(KEY_NAME_STATS_COMMENTS);
        }
    }
    
    private int getMode() {
        int mode = ThreadSessionMap.getSessionObjects().mode;
        return getMode(mode);
    }

    /**
     * Obtain "the" mode. If the session doesn't have set one, then the
     * instance mode is used.
     *
     * @param mode
     * @return
     */
    private int getMode(int mode) {
        return mode != 0 ? mode : _mode;
    }

    /**
     * Determine if stats are disabled
     *
     * @param mode
     * @return <code>true</code> if disabled. Otherwise, <code>false
     * </code>.
     */
    private boolean isDisabled(int mode) {
        return (getMode(mode) & 8) == 8
                || isUserFilteredOut();
    }

    private boolean isUserFilteredOut() {
        String userName = ThreadLocalSession.getUserName();
        if (StringUtils.isNotEmpty(userName)) {
            /*
             * only use system default preferences when running on web, determined by session related objects initialization
             */
            if (ThreadSessionMap.getSessionObjects().mode != 0) {
                return false;
            }
            return StringUtils.isNotEmpty(getUserNameFilter()) && !userName.equals(getUserNameFilter());
        }
        return false;
    }
    

    private String getUserNameFilter() {
        if (userNameFilter == null) {
            try {
                userNameFilter = PreferencesMgr.getInstance()
                        .getSysDefaultPreferences().getValue("statisticsUser");
                Log.logger.logp(Level.INFO, CLASS_NAME, "getUserNameFilter", 
                        "Statistics filtered for user \"" + userNameFilter + "\" only.");
            } catch (Exception ex) {
                userNameFilter = "";
            }
        }
        return userNameFilter;
    }

    /**
     * Encapsulates a logger and related characteristics.
     */
    private static class LoggerInfo {
        private Logger logger;
        private Level levelWhenEnabled;
        private Level previousLevel;
        private Handler handler;

        LoggerInfo(String loggerName, Level levelWhenEnabled, Handler handler) {
            this.logger = LoggerHelper.getLogger(loggerName);
            this.levelWhenEnabled = levelWhenEnabled;
            this.handler = handler;
        }

        boolean isValid() {
            return logger != null;
        }

        void turnOn() {
            previousLevel = logger.getLevel();
            logger.setLevel(levelWhenEnabled);
            addHandlerToLogger(handler);
        }

        public void turnOff() {
            logger.setLevel(previousLevel);
            logger.removeHandler(handler);
        }

        private void addHandlerToLogger(Handler handler) {
            // Make sure the handler isn't already in the list.
            Handler[] handlers = logger.getHandlers();
            if (handlers != null) {
                for (Handler element : handlers) {
                    if (handler == element) {
                        // It's already on the list. Nothing to do.
                        return;
                    }
                }
            }
            logger.addHandler(handler);
        }
    }

    /**
     * Manages a collection of <code>LoggerInfo</code> objects.
     */
    private static class LoggerManager {

        private List<LoggerInfo> loggerInfos;
        private boolean loggersOn = false;
        private Handler handler;

        LoggerManager(Handler handler) {
            loggerInfos = new ArrayList<LoggerInfo>(2);
            this.handler = handler;

            // Log records from following loggers will be processed by handler
            // when turned on
            addLogger("com.ralrerix.webapi.Log", Level.FINE);
            addLogger("com.ralrerix.utils.log.StatsLog", Level.FINE);
        }

        void turnOn() {
            if (!loggersOn) {
                for (LoggerInfo loggerInfo : loggerInfos) {
                    loggerInfo.turnOn();
                }
                loggersOn = true;
            }
        }

        void turnOff() {
            if (loggersOn) {
                for (LoggerInfo loggerInfo : loggerInfos) {
                    loggerInfo.turnOff();
                }
                loggersOn = false;
            }
        }

        private void addLogger(String name, Level levelWhenEnabled) {
            LoggerInfo loggerInfo = new LoggerInfo(name, levelWhenEnabled, handler);
            if (loggerInfo.isValid()) {
                loggerInfos.add(loggerInfo);
            }
        }
    }

}
