/*
 * Supplies one package-wide Logger, created once when the class is loaded.
 */
package com.ralrerix.sdk.samples.writeback;

import com.ralrerix.utils.log.Logger;
import com.ralrerix.utils.log.LoggerConfigurator;

class Log extends LoggerConfigurator {


  public static final Logger logger = new Log().createLogger();

}
