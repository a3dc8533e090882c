package com.ralrerix.webapi.acm;

import com.ralrerix.utils.log.Logger;
import com.ralrerix.utils.log.LoggerConfigurator;

/**
 * Holds the one logger for this package, created once when the class loads.
 */
public class Log extends LoggerConfigurator {
	public static final Logger logger = new Log().createLogger();
}
