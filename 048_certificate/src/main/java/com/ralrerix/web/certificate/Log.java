/*
 * Holds one logger, built once through LoggerConfigurator, for this package's classes.
 */
package com.ralrerix.web.certificate;

import com.ralrerix.utils.log.Logger;
import com.ralrerix.utils.log.LoggerConfigurator;

class Log extends LoggerConfigurator {
    static final Logger logger = new Log().createLogger();
}
