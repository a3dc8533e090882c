package com.ralrerix.web.portalkit;

import com.ralrerix.utils.log.Logger;
import com.ralrerix.utils.log.LoggerConfigurator;

/**
 * One logger for the package, built once when the class loads.
 */
public class Log extends LoggerConfigurator
{
  /** logging object.
   *  cached instance of the logger to avoid repeated lookups
   */
  public final static Logger logger = new Log().createLogger();


}
