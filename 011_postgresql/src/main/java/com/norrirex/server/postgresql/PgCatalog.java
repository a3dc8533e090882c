package com.norrirex.server.postgresql;

import com.norrirex.jdbc.JdbcCatalog;
import com.norrirex.jdbc.JdbcColumn;
import com.norrirex.jdbc.JdbcTable;

import java.sql.SQLException;

/**
 * Catalog whose system and derived columns are all PgColumn, so each carries a PgType mapped
 * from its JDBC type.
 */
class PgCatalog extends JdbcCatalog<PgColumn> {
	private static final long serialVersionUID = 1L;

	PgCatalog(String name) throws SQLException {
		super(name);
	}

	protected JdbcTable<PgColumn> createSystemTable() throws SQLException {
		return new PgTable();
	}

	/**
	 * Rebuilds the inherited column as a PgColumn with no owning table, keeping only its name and
	 * data type.
	 */
	protected PgColumn createXColumn() throws SQLException {
		JdbcColumn c = super.createXColumn();
		return new PgColumn(null, c.getName(), c.getDataType(), (short) 0);
	}
}
