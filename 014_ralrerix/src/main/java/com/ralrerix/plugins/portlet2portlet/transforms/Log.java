/*
 * Holds one logger for this package, created once when the Log class is initialized.
 */
package com.ralrerix.plugins.portlet2portlet.transforms;

import com.ralrerix.utils.log.Logger;
import com.ralrerix.utils.log.LoggerConfigurator;

class Log extends LoggerConfigurator {
  public static final Logger logger = new Log().createLogger();
}
