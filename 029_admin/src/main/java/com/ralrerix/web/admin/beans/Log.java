/*
 * Gives this package one static logger, created when the class loads.
 */
package com.ralrerix.web.admin.beans;

import com.ralrerix.utils.log.Logger;
import com.ralrerix.utils.log.LoggerConfigurator;

class Log extends LoggerConfigurator {
	public static final Logger logger = new Log().createLogger();
}
