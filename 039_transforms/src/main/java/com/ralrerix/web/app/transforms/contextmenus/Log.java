/*
 * Holds one logger for this package, created once when the class is first loaded.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.utils.log.Logger;
import com.ralrerix.utils.log.LoggerConfigurator;

class Log extends LoggerConfigurator {
	public static final Logger logger; 
	static {
		Log log = new Log();
		logger = log.createLogger();
	}
}
