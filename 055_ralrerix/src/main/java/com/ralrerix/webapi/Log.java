package com.ralrerix.webapi;

import com.ralrerix.utils.log.Logger;
import com.ralrerix.utils.log.LoggerConfigurator;

/**
 * Gives this package one shared logger built by the configurator.
 */
class Log extends LoggerConfigurator
{
    public static final Logger logger = new Log().createLogger();
}
