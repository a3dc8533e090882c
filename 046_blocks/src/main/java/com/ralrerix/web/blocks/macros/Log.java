package com.ralrerix.web.blocks.macros;

import com.ralrerix.utils.log.Logger;
import com.ralrerix.utils.log.LoggerConfigurator;

/**
 * Logging functionality for the classes in com.ralrerix.web.blocks.macros
 * 
 */
class Log extends LoggerConfigurator {
	// Create the logger object
	static final Logger logger = new Log().createLogger();
}
