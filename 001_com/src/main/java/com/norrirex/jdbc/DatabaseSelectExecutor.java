/*
 * Runs one SQL query through a statement prepared on dbConn and reports each step through Status.
 * prepare must come first: it prepares the SQL once and reads the result metadata before any
 * execution, which getMetaData then serves. executeQuery wraps each driver result set in a
 * J2JResultSet bound to parentStmt. cancel and close set their final status even when the driver
 * call throws.
 */
package com.norrirex.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * @title DatabaseSelectExecutor
 */
public class DatabaseSelectExecutor implements ISelectExecutor {

	/**
	 * Passed to every J2JResultSet this executor creates, rather than the internal pStmt.
	 */
	private final PreparedStatement parentStmt;

	private final Connection dbConn;

	private Status status;

	private String id;

	private String sql;

	private PreparedStatement pStmt;

	ResultSetMetaData rsMetaData;

	/**
	 * Default constructor
	 * 
	 * @param parentStmt
	 * @param dbConn
	 * @throws SQLException
	 */
	public DatabaseSelectExecutor(final PreparedStatement parentStmt, final Connection dbConn) throws SQLException {
		this.parentStmt = parentStmt;
		this.dbConn = dbConn;
		this.status = Status.initialized;
	}

	/* (non-Javadoc)
	 * @see com.norrirex.jdbc.IExecutor#getStatus()
	 */
	@Override
	public Status getStatus() {
		return status;
	}

	/* (non-Javadoc)
	 * @see com.norrirex.jdbc.ISelectExecutor#prepare(java.lang.String, java.lang.String)
	 */
	@Override
	public final synchronized void prepare(String id, String sql) throws SQLException {
		// A non-null id marks a completed prepare, so each instance serves a single SQL text.
		if (this.id != null) {
			throw new SQLException("Prepare method is already invoked and this object cannot be re-used for different sql. Please instantiate another instance.");
		}
		try {
			status = Status.preparing;
			this.id = id;
			this.sql = sql;
			this.pStmt = dbConn.prepareStatement(sql);
			this.rsMetaData = pStmt.getMetaData();
			status = Status.prepared;
		} catch (SQLException se) {
			// Undo the partial state so a later prepare call can try again.
			status = Status.initialized;
			this.id = null;
			this.sql = null;
			this.pStmt = null;
			this.rsMetaData = null;
			throw se;
		}
	}

	/* (non-Javadoc)
	 * @see com.norrirex.jdbc.ISelectExecutor#getMetaData()
	 */
	@Override
	public final synchronized ResultSetMetaData getMetaData() throws SQLException {
		if (rsMetaData == null) {
			throw new SQLException("prepare() method is not called yet.");
		}
		return rsMetaData;
	}

	/* (non-Javadoc)
	 * @see com.norrirex.jdbc.ISelectExecutor#executeQuery()
	 */
	@Override
	public final synchronized ResultSet executeQuery() throws SQLException {
		// Status becomes succeeded once the wrapped result set exists, before any row is read; a
		// driver error sets failed and rethrows.
		status = Status.executing;
		try {
			ResultSet rs = pStmt.executeQuery();
			rs = new J2JResultSet(parentStmt, rs);
			status = Status.succeeded;
			return rs;
		} catch (SQLException se) {
			status = Status.failed;
			throw se;
		}
	}

	/* (non-Javadoc)
	 * @see com.norrirex.jdbc.IExecutor#cancel()
	 */
	@Override
	public void cancel() throws SQLException {
		status = Status.canceling;
		try {
			pStmt.cancel();
		} finally {
			status = Status.cancelled;
		}
	}

	/* (non-Javadoc)
	 * @see com.norrirex.jdbc.IExecutor#close()
	 */
	@Override
	public void close() throws SQLException {
		try {
			pStmt.close();
		} finally {
			status = Status.closed;
		}
	}
}
