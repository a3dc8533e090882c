package com.ralrerix.web.blocks;

import com.ralrerix.utils.log.Logger;
import com.ralrerix.utils.log.LoggerConfigurator;

/**
 * Shared logger for this package; BlockDependencyAnalyzer logs the exceptions it throws through
 * it.
 */
class Log extends LoggerConfigurator {
    /**
     * Shared logger instance. Use Log.logger.[logging method] to add logging to
     * application classes.
     */
    static final Logger logger = new Log().createLogger();

}
