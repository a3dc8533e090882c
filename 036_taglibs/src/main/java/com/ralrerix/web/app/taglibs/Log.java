/*
 * Provides one package-wide logger, built through the inherited configurator.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Logger;
import com.ralrerix.utils.log.LoggerConfigurator;

class Log extends LoggerConfigurator
{
	/**
	 * Created once at class load and shared by every user.
	 */
	public static final Logger logger = new Log().createLogger();
}
