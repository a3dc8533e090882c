package com.ralrerix.sdk.tools.styleeditor;

import com.ralrerix.utils.log.Logger;
import com.ralrerix.utils.log.LoggerConfigurator;

/**
 * sample project root class(including log init method in this sample project)
 */
public class Log extends LoggerConfigurator {
	/**
	 * One shared logger for the whole sample project, created once when this class is first
	 * loaded.
	 */
	public final static Logger logger = (new Log()).createLogger();
}
