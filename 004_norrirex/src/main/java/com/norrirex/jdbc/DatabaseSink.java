/*
 * Copies a result set into a new temporary table whose columns are built from that result set's
 * metadata. dump quotes each column label, gets its type text from getColumnDefinition and adds
 * one placeholder per column. It then declares the table in SESSION, sends every row through one
 * prepared insert in batches, and commits only when the connection is not in auto-commit mode. The
 * rows survive that commit because the table is declared to preserve rows on commit.
 */
package com.norrirex.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import net.sf.jsqlparser.schema.Table;

import org.apache.log4j.Logger;

/**
 * Copies the rows of a result set into a local temporary table of the connection's in-memory
 * HSQLDB database (schema SESSION), which is declared from the result set's metadata.
 */
public class DatabaseSink implements IResultSetSink {

	private static final Logger LOGGER = Logger.getLogger(DatabaseSink.class);

	// Rows sent to the database in one batch.
	private static final int BATCH_SIZE = 1000;

	private final Connection dbConn;

	private final Table table;

	public DatabaseSink(Connection dbConn, Table table) {
		if (dbConn == null)
			throw new NullPointerException("Parameter dbConn is null.");
		if (table == null || table.getName() == null)
			throw new NullPointerException("Parameter table or its name is null.");
		this.dbConn = dbConn;
		this.table = table;
	}

	@Override
	public void dump(ResultSet rs) throws SQLException {
		ResultSetMetaData md = rs.getMetaData();
		int n = md.getColumnCount();
		// Each embedded double quote is doubled so the name stays one delimited identifier; a
		// table named a"b becomes "SESSION"."a""b".
		String tableName = String.format("\"SESSION\".\"%s\"", table.getName().replace("\"", "\"\""));
		
		StringBuilder columns = new StringBuilder();
		StringBuilder params = new StringBuilder();
		for (int i = 1; i <= n; i++) {
			if (i > 1) {
				columns.append(", ");
				params.append(", ");
			}
			// Labels rather than names are used, so select aliases become the column names; the
			// same quote doubling applies.
			columns.append('"').append(md.getColumnLabel(i).replace("\"", "\"\"")).append("\" ")
				.append(getColumnDefinition(md, i));
			params.append('?');
		}
		
		try (Statement stmt = dbConn.createStatement()) {
			stmt.execute(String.format("DECLARE LOCAL TEMPORARY TABLE %s (%s) ON COMMIT PRESERVE ROWS", 
				tableName, columns));
		}
		
		int rows = 0;
		// The insert is prepared only after the table exists; placeholder i, result set column i
		// and table column i all refer to the same column.
		try (PreparedStatement pStmt = dbConn.prepareStatement(
				String.format("INSERT INTO %s VALUES(%s)", tableName, params))) {
			while (rs.next()) {
				for (int i = 1; i <= n; i++) {
					Object value = rs.getObject(i);
					// setNull needs an SQL type code, so the source column's metadata type is
					// used.
					if (value == null)
						pStmt.setNull(i, md.getColumnType(i));
					else
						pStmt.setObject(i, value);
				}
				pStmt.addBatch();
				// With 2500 rows, batches run after rows 1000 and 2000, and the check after the
				// loop sends the last 500. With zero rows, no batch runs but the empty table is
				// still declared.
				if (++rows % BATCH_SIZE == 0)
					pStmt.executeBatch();
			}
			if (rows % BATCH_SIZE != 0)
				pStmt.executeBatch();
		}
		if (!dbConn.getAutoCommit())
			dbConn.commit();
		
		if (LOGGER.isDebugEnabled())
			LOGGER.debug(String.format("Dumped %d rows into %s.", rows, tableName));
	}

	// The HSQLDB column type for column i of the metadata.
	private static String getColumnDefinition(ResultSetMetaData md, int i) throws SQLException {
		int type = md.getColumnType(i);
		int precision = md.getPrecision(i);
		switch (type) {
			case Types.CHAR:
			case Types.NCHAR:
			case Types.VARCHAR:
			case Types.NVARCHAR:
				return String.format("VARCHAR(%d)", precision > 0 ? precision : JdbcDataType.VARCHAR_LENGTH);
			case Types.DECIMAL:
			case Types.NUMERIC:
				return String.format("DECIMAL(%d, %d)", precision > 0 ? precision : JdbcDataType.DECIMAL_PRECISION, 
					Math.max(md.getScale(i), 0));
			case Types.SMALLINT:
			case Types.INTEGER:
			case Types.BIGINT:
			case Types.REAL:
			case Types.DOUBLE:
			case Types.FLOAT:
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
			case Types.BOOLEAN:
				return JdbcDataType.typeToName(type);
			default:
				return "LONGVARCHAR";
		}
	}
}
