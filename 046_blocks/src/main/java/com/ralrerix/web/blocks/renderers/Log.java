package com.ralrerix.web.blocks.renderers;

import com.ralrerix.utils.log.Logger;
import com.ralrerix.utils.log.LoggerConfigurator;

/**
 * Class to handle logging. (for creation of a Logger object)
 *
 */
class Log extends LoggerConfigurator 
{
	/**
	 * Single logger shared by this package.
	 */
	static final Logger logger = new Log().createLogger();
}
