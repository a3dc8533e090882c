/*
 * Sends error, info and warning messages to one static portal logger, shared by all instances and
 * installed by MasterMSTRPortlet.init. Each method drops its message when no logger is set or the
 * logger is inactive.
 */
package com.ralrerix.web.portlets.sap;

import com.ralrerix.web.portlets.AbstractPortletLogHandler;
import com.sapportals.portal.prt.logger.ILogger;

public class PortletLogHandler extends AbstractPortletLogHandler { private static ILogger log = null;

  /**
   * Synchronized together with the getter, so a logger set during init is visible to other
   * threads.
   */
  public static synchronized void setPortletLog(ILogger aLogger) {
    log = aLogger;
  }

  private static synchronized ILogger getPortletLogger() {
    return log;
  }

  public void logError(String aMessage) {
    ILogger logger = getPortletLogger();
    if ((logger != null) && (logger.isActive()))
      logger.severe(aMessage);
  }

  public void logInfo(String aMessage)
  {
    ILogger logger = getPortletLogger();
    if ((logger != null) && (logger.isActive()))
      logger.info(aMessage);
  }

  public void logWarning(String aMessage)
  {
    ILogger logger = getPortletLogger();
    if ((logger != null) && (logger.isActive()))
      logger.warning(aMessage);
  }
}
