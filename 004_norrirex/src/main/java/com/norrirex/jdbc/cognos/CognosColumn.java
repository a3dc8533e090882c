package com.norrirex.jdbc.cognos;

import com.norrirex.jdbc.JdbcColumn;
import com.norrirex.jdbc.JdbcDataType;
import com.norrirex.jdbc.JdbcTable;

import java.sql.SQLException;

/**
 * A column of a Cognos table: a query item, calculation, level, level property, hierarchy,
 * measure or report field, with its reference in the package (e.g. [Sales].[Products].[Product])
 * and, for levels, its level number (-1 for none).
 */
public class CognosColumn extends JdbcColumn {

	private static final long serialVersionUID = 1L;

	private String ref;
	private ColumnUsage columnUsage;
	private ColumnType columnType;
	private int level;

	public CognosColumn() {
	}

	@SuppressWarnings("rawtypes")
	public CognosColumn(JdbcTable table, String name, JdbcDataType dataType, String ref, ColumnUsage columnUsage,
			ColumnType columnType, int level) throws SQLException {
		super(table, name, null, dataType);
		this.ref = ref;
		this.columnUsage = columnUsage;
		this.columnType = columnType;
		this.level = level;
	}

	@Override
	public CognosColumn copy() throws SQLException {
		CognosColumn c = new CognosColumn(null, name, dataType.copy(), ref, columnUsage, columnType, level);
		c.setLabel(label);
		return c;
	}

	public String getRef() {
		return ref;
	}

	public CognosDataType getCognosDataType() {
		return CognosDataType.fromSqlType(dataType.getType());
	}

	public ColumnUsage getColumnUsage() {
		return columnUsage;
	}

	public ColumnType getColumnType() {
		return columnType;
	}

	public int getLevel() {
		return level;
	}
}
