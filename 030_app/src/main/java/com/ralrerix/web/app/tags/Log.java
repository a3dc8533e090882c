/*
 * Holds a single shared logger for the tags package, created when the class loads.
 */
package com.ralrerix.web.app.tags;

import com.ralrerix.utils.log.Logger;
import com.ralrerix.utils.log.LoggerConfigurator;

/**
 * class for creating Tags Logger
 * 
 */
public class Log extends LoggerConfigurator {
    public static final Logger logger = new Log().createLogger();

}
