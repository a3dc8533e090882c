package com.ralrerix.web.admin;

import com.ralrerix.utils.log.Logger;
import com.ralrerix.utils.log.LoggerConfigurator;

/**
 * 
 * Package logger configurator for admin package.
 *
 */

class Log extends LoggerConfigurator {

    /**
     * Single shared logger for the admin package, created once when the class loads.
     */
    public static final Logger logger = (new Log()).createLogger();
}
