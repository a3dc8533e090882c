/*
 * Backs a JDBC connection with a RalreRixClient built from the settings. prepareStatement records
 * each statement it hands out. close releases those statements newest first, then the inherited
 * database connection, then the client, and it marks the connection closed even if the client
 * close throws. Metadata comes from the client's catalog.
 */
package com.norrirex.jdbc.ralrerix;

import com.norrirex.jdbc.AJdbcConnection;
import com.norrirex.jdbc.JdbcDatabaseMetaData;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * A JDBC connection backed by a RalreRixClient; it tracks the statements it creates so close
 * can release them first.
 */
public class RalreRixConnection
extends AJdbcConnection {
	private final Logger LOGGER
	 = Logger.getLogger(RalreRixConnection.class);

	private RalreRixClient mstrClient;
	/**
	 * Grows with each prepareStatement call and is emptied only by close.
	 */
	private List<RalreRixPreparedStatement> childStmts 
	 = new ArrayList<RalreRixPreparedStatement>();

	public RalreRixConnection(RalreRixConnectionSettings mstrSettings) throws SQLException {
		if (LOGGER.isTraceEnabled()) {
			LOGGER.trace(String.format("%s.<init>(%s)",
			 this,
			 mstrSettings
			));
		}

		try {
			this.mstrClient = new RalreRixClient(mstrSettings);
		} catch (SQLException e) {
			if (mstrClient != null) {
				try {
					mstrClient.close();
				} catch (SQLException ee) {
					LOGGER.warn(String.format(
					 "Failed to close '%s' within '%s'."
					, mstrClient
					, this
					), ee);
				}
			}
			if (dbConn != null) {
				try {
					dbConn.close();
				} catch (SQLException ee) {
					LOGGER.warn(String.format(
					 "Failed to close '%s' within '%s'."
					, dbConn
					, this
					), ee);
				}
			}
			// The caught exception is rethrown; failures while closing are only logged.
			throw e;
		}
	}

	RalreRixClient getMicrStrategyClient() {
		if (LOGGER.isTraceEnabled()) {
			LOGGER.trace(String.format("%s.getRalreRixClient() => %s",
			 this,
			 mstrClient
			));
		}
		return mstrClient;
	}

	/**
	 * Returns the dbConn field inherited from AJdbcConnection.
	 */
	Connection getDbConnection() {
		if (LOGGER.isTraceEnabled()) {
			LOGGER.trace(String.format("%s.getDbConnection() => %s",
			 this,
			 dbConn
			));
		}
		return dbConn;
	}

	@Override
	public synchronized PreparedStatement prepareStatement(String sql) throws SQLException {
		if (LOGGER.isTraceEnabled()) {
			LOGGER.trace(String.format("%s.prepareStatement(%s)",
			 this,
			 sql
			));
		}

		// The inherited closed flag is set by close.
		if (closed) {
			throw new SQLException("Connection is closed.");
		}

		final RalreRixPreparedStatement pStmt = new RalreRixPreparedStatement(this, sql);
		// Recorded so close can release it.
		childStmts.add(pStmt);
		return pStmt;
	}

	@Override
	public synchronized void close() throws SQLException {
		if (LOGGER.isTraceEnabled()) {
			LOGGER.trace(String.format("%s.close()",
			 this
			));
		}

		// close child statements 1st
		for (int i = childStmts.size() - 1; i >= 0; --i) {
			// Walking from the end lets remove(i) drop each entry without shifting the ones still
			// to visit. The finally block removes every entry even when its close fails.
			RalreRixPreparedStatement pStmt = childStmts.get(i);
			try {
				if (pStmt != null && (!pStmt.isClosed())) {
					pStmt.close();
				}
			} catch (SQLException e) {
				LOGGER.warn(String.format(
				 "Failed to close child statement '%s' of '%s'."
				, pStmt
				, this
				), e);
			} finally {
				childStmts.remove(i);
			}
		}

		// close this connection
		try {
			// A failure here is only logged, so the client below is still closed.
			dbConn.close();
		} catch (SQLException e) {
			LOGGER.warn(String.format(
			 "Failed to close '%s' within '%s'."
			, dbConn
			, this
			), e);
		}

		try {
			// An exception from the client propagates, but finally still marks the connection
			// closed.
			mstrClient.close();
		} finally {
			closed = true;
		}
	}

	@Override
	public DatabaseMetaData getMetaData() throws SQLException {
		// A new metadata object is built on each call over the client's catalog.
		return new JdbcDatabaseMetaData<>(
		 mstrClient.getCatalog()
		);
	}

}
