/*
 * A JDBC connection built around a CognosClient created from connection settings. It creates
 * CognosPreparedStatement objects, keeps a list of them, and closes them before its own resources
 * on close. Metadata is built from the client's catalog. The dbConn and closed fields are
 * inherited. prepareStatement and close are synchronized, so the statement list is not changed by
 * both at once.
 */
package com.norrirex.jdbc.cognos;

import com.norrirex.jdbc.AJdbcConnection;
import com.norrirex.jdbc.IExecutor;
import com.norrirex.jdbc.JdbcDatabaseMetaData;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class CognosConnection extends AJdbcConnection {

	private final Logger LOGGER = Logger.getLogger(CognosConnection.class);

	private CognosClient cogClient;
	/**
	 * Holds statements created by this connection until close removes them.
	 */
	private List<CognosPreparedStatement> childStmts = new ArrayList<CognosPreparedStatement>();
	
	/////////////////////////////////////////////////////////////////////////
	/////////////////// Constructor(s) ///////////////////
	/////////////////////////////////////////////////////////////////////////
	public CognosConnection (CognosConnectionSettings cogSettings) throws SQLException {
		if(LOGGER.isTraceEnabled()) {
			LOGGER.trace(String.format("%s.<init>(%s)", this, cogSettings));
		}
		try {
			cogClient = new CognosClient(cogSettings);
		} catch (SQLException e) {
			// When client creation fails, any resources already open are closed and the original
			// exception is rethrown. Failures during this cleanup are only logged.
			if (cogClient != null && !IExecutor.Status.closed.equals(cogClient.getStatus())) {
				try {
					cogClient.close();
				} catch (SQLException ee) {
					LOGGER.warn(String.format("Failed to close '%s' within '%s'.", cogClient, this), ee);
				}
			}
			if (dbConn != null && !dbConn.isClosed()) {
				try {
					dbConn.close();
				} catch (SQLException ee) {
					LOGGER.warn(String.format("Failed to close '%s' within '%s'.", dbConn, this), ee);
				}
			}
			throw e;
		}
	}
	
	
	/////////////////////////////////////////////////////////////////////////
	/////////////////// Package-local Method(s) ///////////////////
	/////////////////////////////////////////////////////////////////////////
	CognosClient getCognosClient() {
		if(LOGGER.isTraceEnabled()) {
			LOGGER.debug(String.format("%s.%s() => %s", this, "getCognosClient", cogClient));
		}
		return cogClient;
	}

	Connection getDbConnection() {
		if(LOGGER.isTraceEnabled()) {
			LOGGER.debug(String.format("%s.%s() => %s", this, "getDbConnection", dbConn));
		}
		return dbConn;
	}
	
	
	/////////////////////////////////////////////////////////////////////////
	/////////////////// Public Method(s) ///////////////////
	/////////////////////////////////////////////////////////////////////////
	@Override
	public synchronized PreparedStatement prepareStatement(String sql) throws SQLException {
		if(LOGGER.isTraceEnabled()) {
			LOGGER.trace(String.format("%s.%s(%s)", this, "prepareStatement", sql));
		}
		// Statements cannot be created once the inherited closed flag is set.
		if(closed) {
			throw new SQLException("Connection is closed.");
		}
		// The statement receives this connection and is tracked so close can close it later.
		CognosPreparedStatement pStmt = new CognosPreparedStatement(this, sql);
		childStmts.add(pStmt);
		return pStmt;
	}
	

	@Override
	public synchronized void close() throws SQLException {
		if(LOGGER.isTraceEnabled()) {
			LOGGER.trace(String.format("%s.%s()", this, "close"));
		}
		// The loop walks backwards so that remove(i) in the finally block does not shift entries
		// not yet visited. Each entry is removed whether or not its close succeeded.
		for(int i = childStmts.size() - 1; i >= 0; i--) {
			CognosPreparedStatement pStmt = childStmts.get(i);
			try {
				if(pStmt != null && !pStmt.isClosed()) {
					pStmt.close();
				}
			} catch (SQLException e) {
				LOGGER.warn(String.format("Failed to close child statement '%s' of '%s'.", pStmt, this), e);
			} finally {
				childStmts.remove(i);
			}
		}

		// A failure closing the database connection is only logged, so the client is still closed.
		// dbConn is set to null only when closing succeeds.
		try {
			if (dbConn != null && !dbConn.isClosed()) {
				dbConn.close();
			}
			dbConn = null;
		} catch (SQLException e) {
			LOGGER.warn(String.format("Failed to close '%s' of '%s'.", dbConn, this), e);
		}
		// A failure closing the client reaches the caller, but the finally block still marks the
		// connection closed.
		try {
			if (cogClient != null && !IExecutor.Status.closed.equals(cogClient.getStatus())) {
				cogClient.close();
			}
			cogClient = null;
		} finally {
			closed = true;
		}
	}


	@Override
	public DatabaseMetaData getMetaData() throws SQLException {
		// Builds a new metadata object on every call, backed by the client's catalog.
		return new JdbcDatabaseMetaData<CognosColumn>(cogClient.getCatalog());
	}
}
