/*
 * Holds the package's shared logger, created once when this class loads.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Logger;
import com.ralrerix.utils.log.LoggerConfigurator;

class Log extends LoggerConfigurator
{
  public static final Logger logger;

  static
  {
    logger = new Log().createLogger();
  }
}
