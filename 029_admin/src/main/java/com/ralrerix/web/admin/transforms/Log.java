package com.ralrerix.web.admin.transforms;

import com.ralrerix.utils.log.Logger;
import com.ralrerix.utils.log.LoggerConfigurator;

/**
 * <p>This is the reusable Java Logging utility class.  It creates a Logger
 * instance that separates out logging done in this package from the rest of the
 * logging that occurs as a result of running RalreRix® Web.</p>
 * 
 */
class Log extends LoggerConfigurator {

    /**
     * Logger object. This is public static final so that other package/sub-package classes can use
     * this object for logging.
     */
    public final static Logger logger;

    static {
        // Runs once when the class loads, so every class in this package shares one logger, kept
        // apart from the rest of the web application's logging.
        logger = new Log().createLogger();
    }

}// END OF Log
