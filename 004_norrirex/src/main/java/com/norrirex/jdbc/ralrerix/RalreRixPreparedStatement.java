package com.norrirex.jdbc.ralrerix;

import com.norrirex.jdbc.AJdbcPreparedStatement;

import java.sql.Connection;
import java.sql.ParameterMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.UUID;

import org.apache.log4j.Logger;

/**
 * A select of a RalreRix connection, prepared when made and run by a {@link RalreRixSelectExecutor}.
 * Its ? parameters are those the executor collects when it prepares the select.
 */
public class RalreRixPreparedStatement extends AJdbcPreparedStatement {
	private static final Logger LOGGER = Logger.getLogger(RalreRixPreparedStatement.class);

	private final RalreRixConnection parentConn;
	// names the query and its temporary tables
	private final String uuid;
	private final RalreRixSelectExecutor executor;

	RalreRixPreparedStatement(RalreRixConnection parentConn, String sql) throws SQLException {
		if (parentConn.isClosed()) {
			throw new SQLException("Parent connection is closed.");
		}
		this.parentConn = parentConn;
		// Hyphens become underscores so the id can be used inside table names.
		this.uuid = UUID.randomUUID().toString().toLowerCase().replace("-", "_");
		this.executor = new RalreRixSelectExecutor(this);
		this.executor.prepare(uuid, sql);
		this.jParams.addAll(this.executor.getParameters());
	}

	private void checkOpen() throws SQLException {
		if (closed) {
			throw new SQLException("Statement is closed.");
		}
	}

	@Override
	public Connection getConnection() throws SQLException {
		return parentConn;
	}

	@Override
	public ResultSetMetaData getMetaData() throws SQLException {
		checkOpen();
		return executor.getMetaData();
	}

	@Override
	public ParameterMetaData getParameterMetaData() throws SQLException {
		checkOpen();
		return super.getParameterMetaData();
	}

	@Override
	public ResultSet executeQuery() throws SQLException {
		checkOpen();
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(String.format("%s.%s()", this, "executeQuery"));
		}
		return executor.executeQuery();
	}

	@Override
	public void cancel() throws SQLException {
		executor.cancel();
	}

	/**
	 * Closing twice does nothing; the statement counts as closed even when the executor fails to
	 * close.
	 */
	@Override
	public void close() throws SQLException {
		if (closed) {
			return;
		}
		try {
			executor.close();
		} finally {
			closed = true;
		}
	}

	@Override
	public String toString() {
		return String.format("%s(uuid = %s)", this.getClass().getSimpleName(), uuid);
	}
}
