/*
 * Provides the package's shared logger, used by the transforms for warnings.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Logger;
import com.ralrerix.utils.log.LoggerConfigurator;

class Log
  extends LoggerConfigurator
{
  public static final Logger logger = new Log().createLogger();
}
