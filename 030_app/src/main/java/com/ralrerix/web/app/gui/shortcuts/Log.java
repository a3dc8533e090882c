/*
 * Holds the package's shared logger, created once when the class loads.
 */
package com.ralrerix.web.app.gui.shortcuts;

import com.ralrerix.utils.log.Logger;
import com.ralrerix.utils.log.LoggerConfigurator;

class Log extends LoggerConfigurator {
    public static final Logger logger = new Log().createLogger();
}
