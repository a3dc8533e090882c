/*
 * Supplies the package's shared logger, created once at class load.
 */
package com.ralrerix.web.app.gui;

import com.ralrerix.utils.log.Logger;
import com.ralrerix.utils.log.LoggerConfigurator;

class Log extends LoggerConfigurator {

    public static final Logger logger = new Log().createLogger();
}
