/*
 * Statement of the DSI driver stack that creates ULDataEngine instances and keeps each one, so
 * closing the statement closes them all. Creation and close are synchronized on the statement, so
 * no data engine can be added while the list is being walked and cleared. Runtime exceptions are
 * logged to log4j with their class name and then rethrown unchanged.
 */
package com.norrirex.odbc.simba;

import com.norrirex.odbc.simba.dataengine.ULDataEngine;
import com.simba.dsi.core.impl.DSIStatement;
import com.simba.dsi.dataengine.interfaces.IDataEngine;
import com.simba.support.ILogger;
import com.simba.support.LogLevel;
import com.simba.support.LogUtilities;
import com.simba.support.exceptions.ErrorException;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * ULStatement class
 */
public class ULStatement extends DSIStatement {
  private static final Logger LOGGER = Logger.getLogger(ULStatement.class);
  private final ILogger m_log;

  List<ULDataEngine> m_dataEngines = new ArrayList<ULDataEngine>();

  public ULStatement(final ULConnection i_connection) throws ErrorException {
    super(i_connection);
    if (LogUtilities.shouldLogLevel(LogLevel.DEBUG, i_connection.getConnectionLog())) {
      // The connection's log is read directly here because m_log is only assigned on the next
      // statement.
      LogUtilities.logDebug(String.format("%s.<init>(%s)", this, i_connection), i_connection.getConnectionLog());
    }
    m_log = i_connection.getConnectionLog();
  }

  @Override
  public synchronized void close() {
    try {
      if (LogUtilities.shouldLogLevel(LogLevel.DEBUG, m_log)) {
        LogUtilities.logDebug(String.format("%s.close()", this), m_log);
      }
      for (ULDataEngine de : m_dataEngines) {
        de.close();
      }
      // Clearing after the loop means a second close finds nothing to close; if one engine's close
      // throws, the loop stops and the list is not cleared.
      m_dataEngines.clear();
    } catch (RuntimeException e) {
      LOGGER.error(String.format("ULStatement.close() error, caused by exception '%s'.", e.getClass().getName()), e);
      throw e;
    }
  }

  @Override
  public synchronized IDataEngine createDataEngine() {
    try {
      ULDataEngine de = new ULDataEngine(this);
      // The engine is tracked before it is returned, so close() reaches it even if the caller
      // never closes it.
      m_dataEngines.add(de);
      if (LogUtilities.shouldLogLevel(LogLevel.DEBUG, m_log)) {
        LogUtilities.logDebug(String.format("%s.createDataEngine() => %s", this, de), m_log);
      }
      return de;
    } catch (RuntimeException e) {
      LOGGER.error(String.format("ULStatement.createDataEngine() error, caused by exception '%s'.", e.getClass().getName()), e);
      throw e;
    }
  }
  
  private static int id = 0;
  private String pid = (id++) + "$" + ManagementFactory.getRuntimeMXBean().getName();
  @Override
  public String toString() {
    return super.toString() + "$" + pid;
  }
}
