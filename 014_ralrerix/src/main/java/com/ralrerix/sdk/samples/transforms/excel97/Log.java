package com.ralrerix.sdk.samples.transforms.excel97;

import com.ralrerix.utils.log.Logger;
import com.ralrerix.utils.log.LoggerConfigurator;

/**
 * Gives this package its static logger; being package-private, it is used only by these samples.
 */
class Log extends LoggerConfigurator {
	/**
	 * Use this to log!
	 * 
	 * @see LoggerConfigurator
	 */
	public static final Logger logger = new Log().createLogger();
}
