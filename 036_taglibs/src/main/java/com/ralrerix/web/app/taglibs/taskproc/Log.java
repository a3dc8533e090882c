package com.ralrerix.web.app.taglibs.taskproc;

import com.ralrerix.utils.log.Logger;
import com.ralrerix.utils.log.LoggerConfigurator;

/**
 * Log class sets up the logger singleton used by this package <BR>
 * 	{@link LoggerConfigurator}
 */
class Log extends LoggerConfigurator 
{
	public final static Logger logger = new Log().createLogger();
}
