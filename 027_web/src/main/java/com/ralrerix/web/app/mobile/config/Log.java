package com.ralrerix.web.app.mobile.config;

import com.ralrerix.utils.log.Logger;
import com.ralrerix.utils.log.LoggerConfigurator;

/**
 * Holds the one logger for this package, created once when the class loads.
 */
class Log extends LoggerConfigurator {
	static final Logger logger = new Log().createLogger();
}
