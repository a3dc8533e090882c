package com.norrirex.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Keeps the result set it is given, unread, for the caller to hand out.
 */
public class NoopSink implements IResultSetSink {

	private ResultSet rs;

	@Override
	public void dump(ResultSet rs) throws SQLException {
		this.rs = rs;
	}

	public ResultSet getResultSet() {
		return rs;
	}
}
