package com.norrirex.jdbc;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;

/**
 * A result set of one row with one column holding a single value, such as the answer to SHOW.
 */
public class ValueResultSet extends ARFJdbcResultSet {

	private final Object value;

	private boolean read = false;

	public ValueResultSet(Statement parentStmt, JdbcColumn column, Object value) throws SQLException {
		super(parentStmt, new JdbcResultSetMetaData(Arrays.asList(column)));
		this.value = value;
	}

	@Override
	protected boolean hasNext() throws SQLException {
		return !read;
	}

	@Override
	protected void doNext() throws SQLException {
		read = true;
	}

	@Override
	protected void doClose() throws SQLException {
	}

	@Override
	protected Object getCellValue(int columnIndex, int type) throws SQLException {
		if (value instanceof String)
			return parseValue((String) value, columnIndex, type);
		return value;
	}
}
