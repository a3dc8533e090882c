/*
 * Extends the JDBC table model with an integer object id that is set by the full constructor and
 * readable only within this package.
 */
package com.norrirex.server.sql;

import com.norrirex.jdbc.JdbcSchema;
import com.norrirex.jdbc.JdbcTable;

import java.sql.SQLException;

/**
 * Table that keeps its sys.all_objects object_id.
 */
class SqlTable extends JdbcTable<SqlColumn> {
	private static final long serialVersionUID = 1L;
	/**
	 * Stays 0 when the no-argument constructor is used.
	 */
	private int objectId;

	SqlTable() { }

	SqlTable(JdbcSchema<SqlColumn> schema, String name, String type, int objectId) throws SQLException {
		super(schema, name, type);
		this.objectId = objectId;
	}

	int getObjectId() {
		return objectId;
	}
}
