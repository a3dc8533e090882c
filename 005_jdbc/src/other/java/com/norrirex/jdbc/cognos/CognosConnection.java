/*
 * Implements a Cognos-backed JDBC connection that, on connect, briefly borrows a pooled Cognos
 * client to capture catalog metadata and the list of available databases. Prepared statements it
 * creates are recorded so that closing the connection also closes them, newest first.
 */
package com.norrirex.jdbc.cognos;

import com.norrirex.jdbc.AJdbcConnection;
import com.norrirex.jdbc.JdbcDataSourceConfiguration;
import com.norrirex.jdbc.JdbcDatabaseMetaData;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class CognosConnection extends AJdbcConnection {
  private final Logger  LOGGER = Logger.getLogger(CognosConnection.class);
  private JdbcDatabaseMetaData<CognosColumn> dbMetaData;
  private List<JdbcDataSourceConfiguration.Database> availableDatabases;
  /**
   * Filled by prepareStatement and emptied by doClose.
   */
  private List<CognosPreparedStatement> childStmts = new ArrayList<CognosPreparedStatement>();
  public CognosConnection(CognosConnectionSettings cogSettings) throws SQLException {
    super(cogSettings);
  }
  
  /**
   * Exposes the inherited database connection to the package; the debug message is written only
   * when trace logging is on.
   */
  Connection getDbConnection() {
    if (LOGGER.isTraceEnabled()) {
      LOGGER.debug(String.format("%s.%s() => %s", this, "getDbConnection", dbConn));
      
    }
    return dbConn;
  }

  @Override
  public synchronized PreparedStatement prepareStatement(String sql) throws SQLException {
    if (LOGGER.isTraceEnabled()) {
      LOGGER.trace(String.format("%s.%s(%s)", this, "prepareStatement", sql));
    }
    // Statements cannot be created once doClose has set the closed flag.
    if (closed) {
      throw new SQLException("Connection is closed.");
    }
    
    CognosPreparedStatement pStmt = new CognosPreparedStatement(this, sql);
    childStmts.add(pStmt);
    return pStmt;
  }

  @Override
  protected void doClose() throws SQLException {
    if (LOGGER.isTraceEnabled()) {
      LOGGER.trace(String.format("%s.%s()", this, "doClose"));
    }
    // Walking backwards lets each entry be removed by index without shifting the ones not yet
    // visited; a failed close is only logged, and finally still drops the entry.
    for (int i = childStmts.size() - 1; i >= 0; i--) {
      CognosPreparedStatement pStmt = childStmts.get(i);
      
      try {
        if (pStmt != null && !pStmt.isClosed()) {
          pStmt.close();
        }
      }
      catch (SQLException e) {
        LOGGER.warn(String.format("Failed to close child statement '%s' of '%s'.", pStmt, this), e);
      }
      finally {
        childStmts.remove(i);
      }
    }
    
    closed = true;
  }

  @Override
  public DatabaseMetaData getMetaData() throws SQLException {
    return dbMetaData;
  }

  @Override
  protected void doConnect() throws SQLException {
    CognosClientPool cogClientPool = CognosClientPool.getIntance();
    CognosClient cogClient = null;
    try {
      // The client is held only while metadata and databases are read; the finally block returns
      // it to the pool under the same settings key, even if reading fails.
      cogClient = cogClientPool.borrowObject((CognosConnectionSettings)connSettings);
      dbMetaData = new JdbcDatabaseMetaData<CognosColumn>(this, cogClient.getCatalog());
      availableDatabases = new ArrayList<JdbcDataSourceConfiguration.Database>();
      availableDatabases.addAll(cogClient.getAvailableDatabases());
    }
    catch (Exception e) {
      // SQL exceptions pass through unchanged; any other failure is wrapped with the server's
      // dispatcher list in the message.
      if (e instanceof SQLException) {
        throw (SQLException) e;
      }
      throw new SQLException(String.format("Failed connecting to Cognos at '%s', inner exception: %s", ((CognosDataSourceConfiguration.Server)((CognosConnectionSettings)connSettings).getServer()).getDispatchers(), e.getMessage()), e);
    }
    finally {
      if (cogClient != null) {
        cogClientPool.returnObject((CognosConnectionSettings)connSettings, cogClient);
      }
    }
  }

  @Override
  protected List<JdbcDataSourceConfiguration.Database> getAvailableDatabases() {
    return availableDatabases;
  }
}
