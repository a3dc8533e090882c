package com.ralrerix.utils;

import com.ralrerix.utils.log.Logger;
import com.ralrerix.utils.log.LoggerConfigurator;

/**
 * Holds the package's shared logger, created once when the class loads.
 */
class Log extends LoggerConfigurator
{
  public static final Logger logger = new Log().createLogger();
}
