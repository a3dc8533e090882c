package com.norrirex.server.postgresql;

import com.norrirex.jdbc.JdbcSchema;
import com.norrirex.jdbc.JdbcTable;

import java.sql.SQLException;

/**
 * Table that keeps its pg_class oid, which its columns report as their relation id.
 */
class PgTable extends JdbcTable<PgColumn> {
	private static final long serialVersionUID = 1L;
	private int oid;

	PgTable() { }

	PgTable(JdbcSchema<PgColumn> schema, String name, String type, int oid) throws SQLException {
		super(schema, name, type);
		this.oid = oid;
	}

	int getOid() {
		return oid;
	}
}
