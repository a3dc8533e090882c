/*
 * Answers JDBC result set metadata from a fixed list of driver columns, where column i maps to
 * list element i-1. The constructor copies the list, so later changes to the caller's list do not
 * alter the metadata. Each per-column method goes through getColumn for the range check, then
 * reads either the column itself (label, name, nullability, precision, scale, writability) or its
 * data type (SQL type code, signedness, display size, Java class name). Table, schema and catalog
 * names come from the column's links up the tree and fall back to an empty string where a link is
 * missing.
 */
package com.norrirex.jdbc;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Result set metadata over a list of driver columns; each column's data type gives the type,
 * size and flags.
 */
public class JdbcResultSetMetaData implements ResultSetMetaData {

	private final List<? extends JdbcColumn> columns;

	public JdbcResultSetMetaData(List<? extends JdbcColumn> columns) {
		// A null list is rejected with NullPointerException, not SQLException, unlike the index
		// checks.
		if (columns == null) {
			throw new NullPointerException("Parameter columns is null.");
		}
		this.columns = new ArrayList<JdbcColumn>(columns);
	}

	/**
	 * @return the columns in their order, unmodifiable.
	 */
	public List<? extends JdbcColumn> getColumns() {
		// Callers get a read-only view, so the column order cannot be changed through it.
		return Collections.unmodifiableList(columns);
	}

	// column is 1-based
	private JdbcColumn getColumn(int column) throws SQLException {
		// With three columns, index 0 or 4 throws, and index 3 reads element 2.
		if (column < 1 || column > columns.size()) {
			throw new SQLException(String.format("Column index %d is out of range 1 to %d.", column, columns.size()));
		}
		return columns.get(column - 1);
	}

	@Override
	public int getColumnCount() throws SQLException {
		return columns.size();
	}

	@Override
	public boolean isAutoIncrement(int column) throws SQLException {
		return getColumn(column).isAutoIncrement();
	}

	@Override
	public boolean isCaseSensitive(int column) throws SQLException {
		return getColumn(column).isCaseSensitive();
	}

	@Override
	public boolean isSearchable(int column) throws SQLException {
		return getColumn(column).isSearchable();
	}

	@Override
	public boolean isCurrency(int column) throws SQLException {
		// The call only checks the index; no column is reported as currency.
		getColumn(column);
		return false;
	}

	@Override
	public int isNullable(int column) throws SQLException {
		return getColumn(column).isNullable();
	}

	@Override
	public boolean isSigned(int column) throws SQLException {
		return getColumn(column).getDataType().isSigned();
	}

	@Override
	public int getColumnDisplaySize(int column) throws SQLException {
		return getColumn(column).getDataType().getDisplaySize();
	}

	@Override
	public String getColumnLabel(int column) throws SQLException {
		return getColumn(column).getLabel();
	}

	@Override
	public String getColumnName(int column) throws SQLException {
		return getColumn(column).getName();
	}

	@Override
	public String getSchemaName(int column) throws SQLException {
		JdbcTable<?> t = getColumn(column).getTable();
		// A column without a table, or whose table has no schema, yields "" rather than null.
		return (t == null || t.getSchema() == null) ? "" : t.getSchema().getName();
	}

	@Override
	public int getPrecision(int column) throws SQLException {
		// Precision and scale come from the column, whereas signedness and display size come from
		// its data type.
		return getColumn(column).getPrecision();
	}

	@Override
	public int getScale(int column) throws SQLException {
		return getColumn(column).getScale();
	}

	@Override
	public String getTableName(int column) throws SQLException {
		JdbcTable<?> t = getColumn(column).getTable();
		return (t == null) ? "" : t.getName();
	}

	@Override
	public String getCatalogName(int column) throws SQLException {
		JdbcTable<?> t = getColumn(column).getTable();
		// Each link from table to schema to catalog is checked in turn, so any missing one gives
		// "".
		return (t == null || t.getSchema() == null || t.getSchema().getCatalog() == null) ? "" 
			: t.getSchema().getCatalog().getName();
	}

	@Override
	public int getColumnType(int column) throws SQLException {
		return getColumn(column).getDataType().getType();
	}

	@Override
	public String getColumnTypeName(int column) throws SQLException {
		// The type name is read from the column, while getColumnType reads the code from the
		// column's data type.
		return getColumn(column).getDataTypeName();
	}

	@Override
	public boolean isReadOnly(int column) throws SQLException {
		// Defined as the negation of isWritable, so the two never agree for the same column.
		return !getColumn(column).isWritable();
	}

	@Override
	public boolean isWritable(int column) throws SQLException {
		return getColumn(column).isWritable();
	}

	@Override
	public boolean isDefinitelyWritable(int column) throws SQLException {
		return getColumn(column).isDefinitelyWritable();
	}

	@Override
	public String getColumnClassName(int column) throws SQLException {
		return getColumn(column).getDataType().getJavaClassName();
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Only this object itself can be returned, since no other object is wrapped.
		if (iface.isInstance(this))
			return iface.cast(this);
		throw new SQLException(String.format("Not a wrapper for %s.", iface.getName()));
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}
}
