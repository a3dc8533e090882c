package com.ralrerix.sdk.wpspik;

import com.ralrerix.utils.log.Logger;
import com.ralrerix.utils.log.LoggerConfigurator;

/**
 * sample project root class ( including log method in this sample project )
 */
public class Log extends LoggerConfigurator {
	/**
	 * One shared logger for the whole portal kit package, created once when this class is first
	 * loaded; every class here logs through it.
	 */
	public final static Logger logger = (new Log()).createLogger();
}
