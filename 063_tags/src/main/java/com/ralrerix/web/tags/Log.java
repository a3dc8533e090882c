package com.ralrerix.web.tags;

import com.ralrerix.utils.log.Logger;
import com.ralrerix.utils.log.LoggerConfigurator;

/**
 * 
 * Logger configurator for this package. Use "Log.logger" to log.
 * 
 */

class Log extends LoggerConfigurator {
	// shared logger for this package
    public static final Logger logger = (new Log()).createLogger();
}
