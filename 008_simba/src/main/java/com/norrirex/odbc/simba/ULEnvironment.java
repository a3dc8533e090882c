/*
 * Environment object of the DSI driver stack that hands out a new ULConnection for each
 * createConnection call and logs construction, close and connection creation at debug level when
 * the log allows it. Its toString adds a per-instance counter and the JVM runtime name, so log
 * lines can tell instances apart.
 */
package com.norrirex.odbc.simba;

import com.simba.dsi.core.impl.DSIEnvironment;
import com.simba.dsi.core.interfaces.IConnection;
import com.simba.support.LogLevel;
import com.simba.support.LogUtilities;
import com.simba.support.exceptions.ErrorException;

import java.lang.management.ManagementFactory;

import org.apache.log4j.Logger;

public class ULEnvironment extends DSIEnvironment {
  private static final Logger LOGGER = Logger.getLogger(ULEnvironment.class);

  public ULEnvironment(final ULDriver i_driver) throws ErrorException {
    super(i_driver);
    if (LogUtilities.shouldLogLevel(LogLevel.DEBUG, i_driver.getDriverLog())) {
      // The pid field is already set here, because field initializers run right after super(), so
      // the logged name includes the counter suffix.
      LogUtilities.logDebug(String.format("%s.<init>(%s)", this, i_driver), i_driver.getDriverLog());
    }
  }

  @Override
  public void close() {
    if (LogUtilities.shouldLogLevel(LogLevel.DEBUG, getLog())) {
      LogUtilities.logDebug(String.format("%s.close()", this), getLog());
    }
  }

  /*
   * @see com.simba.dsi.core.impl.DSIEnvironment#createConnection()
   */
  @Override
  public IConnection createConnection() throws ErrorException {
    try {
      if (LogUtilities.shouldLogLevel(LogLevel.DEBUG, getLog())) {
        LogUtilities.logDebug(String.format("%s.createConnection()", this), getLog());
      }
      return new ULConnection(this);
    } catch (RuntimeException e) {
      LOGGER.error(String.format("ULEnvironment.createConnection() error, caused by exception '%s'.", e.getClass().getName()), e);
      throw e;
    }
  }
  
  private static int id = 0;
  /**
   * The first instance gets "0$" followed by the JVM runtime name, the next gets "1$", and so on,
   * since the counter is a static shared by every instance of this class.
   */
  private String pid = (id++) + "$" + ManagementFactory.getRuntimeMXBean().getName();
  @Override
  public String toString() {
    return super.toString() + "$" + pid;
  }
}
