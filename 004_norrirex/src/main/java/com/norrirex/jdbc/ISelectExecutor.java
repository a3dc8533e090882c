package com.norrirex.jdbc;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Runs one select: prepare it once under an id, then read its metadata and execute it.
 */
public interface ISelectExecutor extends IExecutor {

	public void prepare(String id, String sql) throws SQLException;

	public ResultSetMetaData getMetaData() throws SQLException;

	public ResultSet executeQuery() throws SQLException;
}
