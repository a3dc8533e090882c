/*
 * Gives the package one shared logger, made once at class load by createLogger on a throwaway
 * instance.
 */
package com.ralrerix.web.app.utils.usher;

import com.ralrerix.utils.log.Logger;
import com.ralrerix.utils.log.LoggerConfigurator;

class Log extends LoggerConfigurator {
	public static final Logger logger = createLoggerObject();
	
	private static Logger createLoggerObject() {
		Log log = new Log();
		return log.createLogger();
	}
}
