package com.norrirex.jdbc;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * A result set of an inner JDBC connection (the in-memory database) handed out as the result of
 * the driver's own statement: it reports the parent statement instead of the inner one.
 */
public class J2JResultSet extends WrapperResultSet {

	private final Statement parentStmt;

	public J2JResultSet(Statement parentStmt, ResultSet rs) {
		this(parentStmt, rs, null);
	}

	public J2JResultSet(Statement parentStmt, ResultSet rs, ResultSetMetaData rsMetaData) {
		super(rs, rsMetaData);
		this.parentStmt = parentStmt;
	}

	@Override
	public Statement getStatement() throws SQLException {
		return parentStmt;
	}
}
