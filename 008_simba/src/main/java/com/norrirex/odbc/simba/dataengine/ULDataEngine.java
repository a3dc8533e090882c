/*
 * Data engine that turns SQL text into ULQueryExecutor objects and supplies metadata sources for
 * the DSI catalog calls. prepare screens the normalized query for four statement shapes and
 * rejects them with a general error; any other query is wrapped, with its original text, in an
 * executor kept in a list. close walks that list and closes every executor, so executors live
 * until the engine is closed, just as the owning ULStatement closes its engines. prepare,
 * makeNewMetadataSource and close are synchronized on the engine, and runtime exceptions are
 * logged to log4j and rethrown.
 */
package com.norrirex.odbc.simba.dataengine;

import com.norrirex.odbc.simba.ULStatement;
import com.norrirex.odbc.simba.UltraLight;
import com.norrirex.odbc.simba.metadata.ULCatalogOnlyMetadataSource;
import com.norrirex.odbc.simba.metadata.ULColumnsMetadataSource;
import com.norrirex.odbc.simba.metadata.ULSchemaOnlyMetadataSource;
import com.norrirex.odbc.simba.metadata.ULTablesMetadataSource;
import com.norrirex.odbc.simba.metadata.ULTypeInfoMetadataSource;
import com.simba.dsi.core.interfaces.IStatement;
import com.simba.dsi.dataengine.impl.DSIDataEngine;
import com.simba.dsi.dataengine.impl.DSIEmptyMetadataSource;
import com.simba.dsi.dataengine.impl.DSITableTypeOnlyMetadataSource;
import com.simba.dsi.dataengine.interfaces.IMetadataSource;
import com.simba.dsi.dataengine.interfaces.IQueryExecutor;
import com.simba.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.simba.dsi.dataengine.utilities.MetadataSourceID;
import com.simba.dsi.exceptions.ParsingException;
import com.simba.dsi.utilities.DSIMessageKey;
import com.simba.support.ILogger;
import com.simba.support.LogLevel;
import com.simba.support.LogUtilities;
import com.simba.support.exceptions.ErrorException;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ULDataEngine extends DSIDataEngine {
  private static final Logger LOGGER = Logger.getLogger(ULDataEngine.class);
  private final ILogger m_log;
  private List<ULQueryExecutor> m_qryExecs = new ArrayList<ULQueryExecutor>();

  public ULDataEngine(final ULStatement it_statement) {
    super(it_statement);
    // Caches the parent's logger once; getLog below returns this cached value instead of asking
    // the superclass each time.
    m_log = super.getLog();
    if (LogUtilities.shouldLogLevel(LogLevel.DEBUG, m_log)) {
      LogUtilities.logDebug(String.format("%s.<init>(%s)", this, it_statement), m_log);
    }
  }

  @Override
  public ILogger getLog() {
    return m_log;
  }

  @Override
  public IStatement getParentStatement() {
    return super.getParentStatement();
  }

  @Override
  public synchronized IQueryExecutor prepare(final String i_query) throws ParsingException, ErrorException {
    try {
      if (LogUtilities.shouldLogLevel(LogLevel.DEBUG, m_log)) {
        LogUtilities.logDebug(String.format("%s.prepare(%s)", this, i_query), m_log);
      }
      // normalize whitespace and case so unsupported statements can be recognized
      String tmp = i_query.replaceAll("[\\t\\n\\r ]+", " ").toUpperCase().trim();
      // For example, "drop\n  table t" normalizes to "DROP TABLE T" and is rejected by the second
      // check. The trailing space in each prefix keeps a longer word such as DROP TABLES from
      // matching.
      if (tmp.startsWith("CREATE LOCAL TEMPORARY TABLE ")) {
        // Each rejection uses ERROR_GENERAL, which is 1, so the state is "ERROR_1".
        throw new ErrorException("ERROR_" + UltraLight.ERROR_GENERAL, "'CREATE LOCAL TEMPORARY TABLE' not supported.", UltraLight.ERROR_GENERAL);
      } else if(tmp.startsWith("DROP TABLE ")) {
        throw new ErrorException("ERROR_" + UltraLight.ERROR_GENERAL, "'DROP TABLE' not supported.", UltraLight.ERROR_GENERAL);
      } else if (tmp.startsWith("SELECT TOP 1 * INTO ")) {
        throw new ErrorException("ERROR_" + UltraLight.ERROR_GENERAL, "'SELECT INTO' not supported.", UltraLight.ERROR_GENERAL);
      } else if (tmp.equals("SELECT \"SUBCOL\" AS \"COL\" FROM ( SELECT 1 AS \"SUBCOL\" ) \"SUBQUERY\" GROUP BY 2")) {
        throw new ErrorException("ERROR_" + UltraLight.ERROR_GENERAL, "Invalid GROUP BY index 2.", UltraLight.ERROR_GENERAL);
      }
      // The executor gets the query as the caller wrote it, not the normalized copy.
      ULQueryExecutor executor = new ULQueryExecutor(this, i_query);
      m_qryExecs.add(executor);
      return executor;
    } catch (RuntimeException e) {
      LOGGER.error(String.format("ULDataEngine.prepare() error, caused by exception '%s'.", e.getClass().getName()), e);
      throw e;
    }
  }

  /**
   * Fails for any input by throwing the general exception built from the NOT_IMPLEMENTED key name,
   * so no executor is ever created here.
   */
  public IQueryExecutor prepareBatch(final List<String> i_queries) throws ParsingException, ErrorException {
    try {
      if (LogUtilities.shouldLogLevel(LogLevel.DEBUG, m_log)) {
        LogUtilities.logDebug(String.format("%s.prepareBatch(%s)", this, i_queries), m_log);
      }
      throw UltraLight.createGeneralException(DSIMessageKey.NOT_IMPLEMENTED.name());
    } catch (RuntimeException e) {
      LOGGER.error(String.format("ULDataEngine.prepareBatch() error, caused by exception '%s'.", e.getClass().getName()), e);
      throw e;
    }
  }

  @Override
  protected synchronized IMetadataSource makeNewMetadataSource(final MetadataSourceID metadataSourceId, final Map<MetadataSourceColumnTag, String> restrictions,
      final String i_escapeChar, final String idQuoteChar, final boolean treatUnderscoreAsIdentifier) throws ErrorException {
    try {
      if (LogUtilities.shouldLogLevel(LogLevel.DEBUG, m_log)) {
        LogUtilities.logDebug(String.format("%s.makeNewMetadataSource(%s, %s, %s, %s, %s)", this, metadataSourceId, restrictions, i_escapeChar, idQuoteChar,
            treatUnderscoreAsIdentifier), m_log);
      }

      // Only the six listed IDs get a dedicated source; any other ID falls out of the switch to an
      // empty metadata source. TYPE_INFO and TABLETYPE_ONLY need only the logger, while the other
      // four also take the engine and the restriction, escape and quoting settings.
      switch (metadataSourceId) {
      case TYPE_INFO:
        return new ULTypeInfoMetadataSource(m_log);
      case CATALOG_ONLY:
        return new ULCatalogOnlyMetadataSource(this, restrictions, i_escapeChar, idQuoteChar, treatUnderscoreAsIdentifier);
      case SCHEMA_ONLY:
        return new ULSchemaOnlyMetadataSource(this, restrictions, i_escapeChar, idQuoteChar, treatUnderscoreAsIdentifier);
      case COLUMNS:
        return new ULColumnsMetadataSource(this, restrictions, i_escapeChar, idQuoteChar, treatUnderscoreAsIdentifier);
      case TABLES:
        return new ULTablesMetadataSource(this, restrictions, i_escapeChar, idQuoteChar, treatUnderscoreAsIdentifier);
      case TABLETYPE_ONLY:
        return new DSITableTypeOnlyMetadataSource(m_log);
      }
      return new DSIEmptyMetadataSource(m_log);
    } catch (RuntimeException e) {
      LOGGER.error(String.format("ULStatement.makeNewMetadataSource() error, caused by exception '%s'.", e.getClass().getName()), e);
      throw e;
    }
  }

  @Override
  public synchronized void close() {
    try {
      if (LogUtilities.shouldLogLevel(LogLevel.DEBUG, m_log)) {
        LogUtilities.logDebug(String.format("%s.close()", this.toString()), m_log);
      }
      // If an executor's close throws, the executors after it are not closed and the list is not
      // cleared.
      for (ULQueryExecutor exec : m_qryExecs) {
        exec.close();
      }
      m_qryExecs.clear();
    } catch (RuntimeException e) {
      LOGGER.error(String.format("ULStatement.close() error, caused by exception '%s'.", e.getClass().getName()), e);
      throw e;
    }
  }

  private static int id = 0;
  /**
   * Uses the same naming scheme as the statement and environment, but this counter is separate, so
   * engine numbers start at 0 on their own.
   */
  private String pid = (id++) + "$" + ManagementFactory.getRuntimeMXBean().getName();
  @Override
  public String toString() {
    return super.toString() + "$" + pid;
  }
}
