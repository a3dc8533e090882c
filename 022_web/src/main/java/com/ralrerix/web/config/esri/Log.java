/*
 * Gives the package's classes one shared logger, created once when the class loads.
 */
package com.ralrerix.web.config.esri;

import com.ralrerix.utils.log.Logger;
import com.ralrerix.utils.log.LoggerConfigurator;

class Log extends LoggerConfigurator {
	static final Logger logger = new Log().createLogger();
}
