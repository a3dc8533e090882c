/*
 * Turns a subclass's one-way row reader into a JDBC ResultSet that only moves forward and never
 * changes data. next() asks hasNext() and then doNext() for each row and counts rows in a shared
 * cursor field, which the position queries read back; close() calls doClose() once. Each typed
 * getter goes through getValue, which checks that the set is open, is on a row and has a valid
 * 1-based column, fetches the cell with the column's JDBC type from the metadata, and records
 * wasNull. Numeric getters then share getNumber, and date and time getters fall back to parseValue
 * for text; label-based getters resolve the label with findColumn before calling the index form.
 * Scrolling, streams, LOBs, calendar-aware getters and all updates raise
 * SQLFeatureNotSupportedException.
 */
package com.norrirex.jdbc;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLType;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Map;

/**
 * Base of the read-forward result sets (ARF): a read-only, forward-only result set over rows that
 * a subclass reads one at a time. Subclasses give {@link #hasNext()}, {@link #doNext()},
 * {@link #doClose()} and {@link #getCellValue(int, int)}; the getters convert the cell values to
 * the requested Java types, and {@link #parseValue(String, int, int)} converts text cells.
 */
public abstract class ARFJdbcResultSet implements ResultSet {

	/**
	 * Returned as is by getStatement; stays null when the no-argument constructor is used and
	 * setParentStatement is never called.
	 */
	private Statement parentStmt;

	/**
	 * Supplies the column count, each column's JDBC type passed to getCellValue, and the labels
	 * searched by findColumn; getValue refuses to read while it is null.
	 */
	private ResultSetMetaData rsMetaData;

	/**
	 * Set by the first close(); checkOpen reads it, so next(), findColumn and every getter that
	 * goes through getValue fail afterwards.
	 */
	private boolean closed = false;

	/**
	 * Holds the outcome of the most recent getValue call that reached getCellValue; a call that
	 * throws earlier leaves the previous value in place.
	 */
	private boolean wasNull = false;

	// 0 before the first row; set to -1 once next() has run past the last row.
	private int row = 0;

	/**
	 * Leaves statement and metadata null, so a subclass has to call setMetaData before any getter
	 * or findColumn is used.
	 */
	protected ARFJdbcResultSet() {
	}

	protected ARFJdbcResultSet(Statement parentStmt, ResultSetMetaData rsMetaData) {
		this.parentStmt = parentStmt;
		this.rsMetaData = rsMetaData;
	}

	protected void setParentStatement(Statement parentStmt) {
		this.parentStmt = parentStmt;
	}

	/**
	 * getValue and findColumn read this field on every call, so metadata set later applies to all
	 * reads that follow.
	 */
	protected void setMetaData(ResultSetMetaData rsMetaData) {
		this.rsMetaData = rsMetaData;
	}

	/**
	 * @return whether there is another row to read.
	 */
	protected abstract boolean hasNext() throws SQLException;

	/**
	 * Reads the next row, which {@link #hasNext()} has reported.
	 */
	protected abstract void doNext() throws SQLException;

	/**
	 * Frees what the rows are read from.
	 */
	protected abstract void doClose() throws SQLException;

	/**
	 * @param columnIndex 1-based column index.
	 * @param type the JDBC type of the column, see {@link Types}.
	 * @return the value of the cell in the current row, or null.
	 */
	protected abstract Object getCellValue(int columnIndex, int type) throws SQLException;

	/**
	 * Converts the text of a cell to the Java class of the JDBC type: strings stay strings, numbers
	 * become Short, Integer, Long, Float, Double or BigDecimal, dates java.sql.Date, Time and
	 * Timestamp in their JDBC escape forms, booleans Boolean (true, 1 or yes).
	 */
	protected Object parseValue(String str, int columnIndex, int type) throws SQLException {
		// A null text gives null before the type is looked at, so no branch below has to handle
		// null.
		if (str == null)
			return null;
		try {
			// Each numeric and temporal branch trims first, so ' 42 ' under INTEGER becomes
			// Integer 42; the default branch returns the text untouched, keeping surrounding
			// spaces for any type not listed.
			switch (type) {
				// TINYINT shares the Short branch, so '200' parses as Short 200 rather than
				// failing a byte range.
				case Types.TINYINT:
				case Types.SMALLINT:
					return Short.valueOf(str.trim());
				case Types.INTEGER:
					return Integer.valueOf(str.trim());
				case Types.BIGINT:
					return Long.valueOf(str.trim());
				// REAL maps to Float, while FLOAT and DOUBLE both map to Double; the JDBC type
				// code decides the class, not the Java type name.
				case Types.REAL:
					return Float.valueOf(str.trim());
				case Types.FLOAT:
				case Types.DOUBLE:
					return Double.valueOf(str.trim());
				case Types.DECIMAL:
				case Types.NUMERIC:
					return new BigDecimal(str.trim());
				// Date.valueOf, Time.valueOf and Timestamp.valueOf accept only the escape layouts
				// yyyy-[m]m-[d]d, hh:mm:ss and yyyy-[m]m-[d]d hh:mm:ss[.f...]; any other layout
				// throws IllegalArgumentException, which the catch below turns into SQLException.
				case Types.DATE:
					return Date.valueOf(str.trim());
				case Types.TIME:
					return Time.valueOf(str.trim());
				case Types.TIMESTAMP:
					return Timestamp.valueOf(str.trim());
				case Types.BIT:
				case Types.BOOLEAN:
					String b = str.trim();
					// Any text other than the three accepted spellings gives false, not an error:
					// 'no', '0' and 'Y' all yield Boolean.FALSE.
					return Boolean.valueOf(b.equalsIgnoreCase("true") || b.equals("1") || b.equalsIgnoreCase("yes"));
				default:
					return str;
			}
		} catch (IllegalArgumentException e) {
			// NumberFormatException from the number parsers is a subclass of
			// IllegalArgumentException, so this one catch covers both number and date failures and
			// keeps the cause attached.
			throw new SQLException(String.format("Failed to read value '%s' of column %d as '%s'.", 
				str, columnIndex, JdbcDataType.typeToName(type)), e);
		}
	}

	/**
	 * Shared guard for operations that need an open set; the position queries and getMetaData do
	 * not call it, so they still answer after close().
	 */
	private void checkOpen() throws SQLException {
		if (closed)
			throw new SQLException("Result set is closed.");
	}

	// The cell of the current row, converted for the column's JDBC type; records wasNull.
	private Object getValue(int columnIndex) throws SQLException {
		// The order of checks decides the message: a closed set reports being closed even when it
		// is not on a row, and the column range is checked only once a row is current.
		checkOpen();
		// row is 0 before the first next() and -1 after the last, so both cases land here; for
		// example, getInt(1) on an empty set after next() returned false throws this error.
		if (row <= 0)
			throw new SQLException("Result set is not positioned on a row.");
		if (rsMetaData == null)
			throw new SQLException("Result set has no metadata.");
		// With 3 columns, index 0 or 4 throws here, for example 'Column index 4 is out of range 1
		// to 3.', before the subclass is asked for the cell.
		if (columnIndex < 1 || columnIndex > rsMetaData.getColumnCount())
			throw new SQLException(String.format("Column index %d is out of range 1 to %d.", 
				columnIndex, rsMetaData.getColumnCount()));
		// The declared JDBC type from the metadata goes to the subclass with the index, so it can
		// convert the cell, for instance through parseValue.
		Object value = getCellValue(columnIndex, rsMetaData.getColumnType(columnIndex));
		wasNull = (value == null);
		return value;
	}

	/**
	 * Brings any cell to a Number for the primitive and BigDecimal getters; null passes through so
	 * each caller picks its own default.
	 */
	private Number getNumber(int columnIndex) throws SQLException {
		Object value = getValue(columnIndex);
		if (value == null)
			return null;
		if (value instanceof Number)
			return (Number) value;
		// Boolean true becomes Integer 1 and false Integer 0, so getInt on a cell holding true
		// returns 1.
		if (value instanceof Boolean)
			return ((Boolean) value) ? 1 : 0;
		try {
			// Other objects are read through their text: a String ' 12.50 ' becomes BigDecimal
			// 12.50, while text such as 'abc' ends in the SQLException below.
			return new BigDecimal(value.toString().trim());
		} catch (NumberFormatException e) {
			throw new SQLException(String.format("Failed to read value '%s' of column %d as a number.", value, columnIndex), e);
		}
	}

	@Override
	public boolean next() throws SQLException {
		// Calling next() on a closed set throws rather than returning false.
		checkOpen();
		// Once the end has been seen, hasNext() is not asked again, so the subclass is never
		// queried past the end and repeated calls keep returning false.
		if (row < 0)
			return false;
		// doNext() runs before row is incremented, so if it throws, row keeps its old value; for
		// three rows, row goes 1, 2, 3, and the fourth call sets it to -1.
		if (hasNext()) {
			doNext();
			row++;
			return true;
		}
		// The -1 marker is what makes isAfterLast true and getRow fall back to 0.
		row = -1;
		return false;
	}

	@Override
	public void close() throws SQLException {
		// closed is set before doClose(), so if doClose() throws, the set still counts as closed
		// and a second close() does nothing rather than retrying.
		if (!closed) {
			closed = true;
			doClose();
		}
	}

	@Override
	public boolean isClosed() throws SQLException {
		return closed;
	}

	@Override
	public boolean wasNull() throws SQLException {
		return wasNull;
	}

	@Override
	public ResultSetMetaData getMetaData() throws SQLException {
		return rsMetaData;
	}

	@Override
	public Statement getStatement() throws SQLException {
		return parentStmt;
	}

	@Override
	public int findColumn(String columnLabel) throws SQLException {
		// Labels are compared ignoring case and the lowest matching index wins, so with columns
		// labelled 'ID' and 'id' both lookups return the first; every label-based getter repeats
		// this linear scan.
		checkOpen();
		for (int i = 1; i <= rsMetaData.getColumnCount(); i++) {
			if (rsMetaData.getColumnLabel(i).equalsIgnoreCase(columnLabel))
				return i;
		}
		throw new SQLException(String.format("Invalid column label '%s'.", columnLabel));
	}

	@Override
	public int getRow() throws SQLException {
		// Maps the after-last marker -1 to 0, so getRow is 0 both before the first row and after
		// the last; on a row it equals the number of successful next() calls.
		return Math.max(row, 0);
	}

	@Override
	public boolean isBeforeFirst() throws SQLException {
		// Also true for an empty set until next() first returns false, after which row is -1 and
		// this turns false.
		return row == 0;
	}

	@Override
	public boolean isAfterLast() throws SQLException {
		return row < 0;
	}

	@Override
	public boolean isFirst() throws SQLException {
		// Stays false for an empty set, since row reaches 1 only through a successful next().
		return row == 1;
	}

	@Override
	public int getType() throws SQLException {
		// Matches next() being the only cursor move; every scrolling method further down throws.
		return ResultSet.TYPE_FORWARD_ONLY;
	}

	@Override
	public int getConcurrency() throws SQLException {
		return ResultSet.CONCUR_READ_ONLY;
	}

	@Override
	public int getFetchDirection() throws SQLException {
		return ResultSet.FETCH_FORWARD;
	}

	@Override
	public void setFetchDirection(int direction) throws SQLException {
		// FETCH_REVERSE or FETCH_UNKNOWN throws; FETCH_FORWARD is accepted and changes nothing,
		// because the direction is never stored.
		if (direction != ResultSet.FETCH_FORWARD)
			throw new SQLFeatureNotSupportedException("Only FETCH_FORWARD is supported.");
	}

	@Override
	public int getFetchSize() throws SQLException {
		// The hint given to setFetchSize is discarded, so this stays 0 whatever was passed.
		return 0;
	}

	@Override
	public void setFetchSize(int rows) throws SQLException {
	}

	@Override
	public SQLWarning getWarnings() throws SQLException {
		// No warnings are collected, so this is always null and clearWarnings has nothing to
		// clear.
		return null;
	}

	@Override
	public void clearWarnings() throws SQLException {
	}

	@Override
	public int getHoldability() throws SQLException {
		return ResultSet.CLOSE_CURSORS_AT_COMMIT;
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Only this object itself counts: unwrap succeeds for ResultSet, this class, the concrete
		// subclass or any other type it implements, and throws for anything else; no inner object
		// is consulted.
		if (iface.isInstance(this))
			return iface.cast(this);
		throw new SQLException(String.format("Not a wrapper for %s.", iface.getName()));
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}

	@Override
	public Object getObject(int columnIndex) throws SQLException {
		// Returns whatever getCellValue produced, without conversion, so the Java class depends on
		// the subclass.
		return getValue(columnIndex);
	}

	@Override
	public String getString(int columnIndex) throws SQLException {
		Object value = getValue(columnIndex);
		// Uses the cell object's toString(), so a Timestamp cell comes back in its escape form
		// with fractional seconds.
		return (value == null) ? null : value.toString();
	}

	@Override
	public boolean getBoolean(int columnIndex) throws SQLException {
		Object value = getValue(columnIndex);
		// A null cell maps to false while wasNull() reports true, the only way to tell it from a
		// stored false.
		if (value == null)
			return false;
		if (value instanceof Boolean)
			return (Boolean) value;
		if (value instanceof Number)
			return ((Number) value).doubleValue() != 0;
		String b = value.toString().trim();
		// Same spellings as parseValue: 'TRUE', 'Yes' and ' 1 ' after trimming give true; anything
		// else gives false without an error.
		return b.equalsIgnoreCase("true") || b.equals("1") || b.equalsIgnoreCase("yes");
	}

	@Override
	public byte getByte(int columnIndex) throws SQLException {
		Number n = getNumber(columnIndex);
		// A null cell yields 0; out-of-range values narrow through byteValue, so Integer 300
		// becomes 44 (300 minus 256).
		return (n == null) ? 0 : n.byteValue();
	}

	@Override
	public short getShort(int columnIndex) throws SQLException {
		Number n = getNumber(columnIndex);
		return (n == null) ? 0 : n.shortValue();
	}

	@Override
	public int getInt(int columnIndex) throws SQLException {
		Number n = getNumber(columnIndex);
		// Fractions are cut toward zero: BigDecimal 3.7 gives 3 and -3.7 gives -3.
		return (n == null) ? 0 : n.intValue();
	}

	@Override
	public long getLong(int columnIndex) throws SQLException {
		Number n = getNumber(columnIndex);
		return (n == null) ? 0 : n.longValue();
	}

	@Override
	public float getFloat(int columnIndex) throws SQLException {
		Number n = getNumber(columnIndex);
		// Float keeps about seven significant digits, so Integer 16777217 comes back as
		// 16777216.0.
		return (n == null) ? 0 : n.floatValue();
	}

	@Override
	public double getDouble(int columnIndex) throws SQLException {
		Number n = getNumber(columnIndex);
		return (n == null) ? 0 : n.doubleValue();
	}

	@Override
	public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		Number n = getNumber(columnIndex);
		if (n == null)
			return null;
		// Other numbers go through their text, so Double 0.1 becomes exactly 0.1 rather than its
		// binary expansion, and a Boolean-derived Integer 1 becomes 1.
		return (n instanceof BigDecimal) ? (BigDecimal) n : new BigDecimal(n.toString());
	}

	@Override
	@Deprecated
	public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
		BigDecimal d = getBigDecimal(columnIndex);
		// HALF_UP rounds ties away from zero: 2.345 at scale 2 gives 2.35 and -2.345 gives -2.35;
		// a negative scale such as -1 turns 15 into 2E+1.
		return (d == null) ? null : d.setScale(scale, RoundingMode.HALF_UP);
	}

	@Override
	public Date getDate(int columnIndex) throws SQLException {
		Object value = getValue(columnIndex);
		// A null or already-typed cell is returned directly; casting null gives null.
		if (value == null || value instanceof Date)
			return (Date) value;
		// Timestamp and Time are subclasses of java.util.Date, so a Timestamp cell read with
		// getDate is rebuilt from its milliseconds and the Date object keeps that time of day.
		if (value instanceof java.util.Date)
			return new Date(((java.util.Date) value).getTime());
		// Anything else is read as text and parsed as DATE, so a String cell has to be in
		// yyyy-[m]m-[d]d form or parseValue throws SQLException naming the column.
		return (Date) parseValue(value.toString(), columnIndex, Types.DATE);
	}

	@Override
	public Time getTime(int columnIndex) throws SQLException {
		Object value = getValue(columnIndex);
		if (value == null || value instanceof Time)
			return (Time) value;
		if (value instanceof java.util.Date)
			return new Time(((java.util.Date) value).getTime());
		// Text has to be hh:mm:ss; parseValue trims it first, so surrounding spaces are allowed.
		return (Time) parseValue(value.toString(), columnIndex, Types.TIME);
	}

	@Override
	public Timestamp getTimestamp(int columnIndex) throws SQLException {
		Object value = getValue(columnIndex);
		if (value == null || value instanceof Timestamp)
			return (Timestamp) value;
		// A java.sql.Date cell becomes a Timestamp with the same milliseconds, so its time part is
		// whatever that Date carried.
		if (value instanceof java.util.Date)
			return new Timestamp(((java.util.Date) value).getTime());
		return (Timestamp) parseValue(value.toString(), columnIndex, Types.TIMESTAMP);
	}

	@Override
	public boolean absolute(int row) throws SQLException {
		// Cursor moves other than next() are not offered: absolute, afterLast, beforeFirst, first,
		// last, previous and relative all throw.
		throw new SQLFeatureNotSupportedException("absolute");
	}

	@Override
	public void afterLast() throws SQLException {
		throw new SQLFeatureNotSupportedException("afterLast");
	}

	@Override
	public void beforeFirst() throws SQLException {
		throw new SQLFeatureNotSupportedException("beforeFirst");
	}

	@Override
	public void cancelRowUpdates() throws SQLException {
		throw new SQLFeatureNotSupportedException("cancelRowUpdates");
	}

	@Override
	public void deleteRow() throws SQLException {
		throw new SQLFeatureNotSupportedException("deleteRow");
	}

	@Override
	public boolean first() throws SQLException {
		throw new SQLFeatureNotSupportedException("first");
	}

	@Override
	public Array getArray(String columnLabel) throws SQLException {
		// Label overloads resolve the label first, so an unknown label raises 'Invalid column
		// label' before the index form's unsupported-feature exception.
		return getArray(findColumn(columnLabel));
	}

	@Override
	public Array getArray(int columnIndex) throws SQLException {
		throw new SQLFeatureNotSupportedException("getArray");
	}

	@Override
	public InputStream getAsciiStream(String columnLabel) throws SQLException {
		return getAsciiStream(findColumn(columnLabel));
	}

	@Override
	public InputStream getAsciiStream(int columnIndex) throws SQLException {
		throw new SQLFeatureNotSupportedException("getAsciiStream");
	}

	@Override
	public BigDecimal getBigDecimal(String columnLabel, int scaleOrLength) throws SQLException {
		// Passes the scale through to the deprecated index form, which rounds HALF_UP.
		return getBigDecimal(findColumn(columnLabel), scaleOrLength);
	}

	@Override
	public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
		return getBigDecimal(findColumn(columnLabel));
	}

	@Override
	public InputStream getBinaryStream(String columnLabel) throws SQLException {
		return getBinaryStream(findColumn(columnLabel));
	}

	@Override
	public InputStream getBinaryStream(int columnIndex) throws SQLException {
		throw new SQLFeatureNotSupportedException("getBinaryStream");
	}

	@Override
	public Blob getBlob(String columnLabel) throws SQLException {
		return getBlob(findColumn(columnLabel));
	}

	@Override
	public Blob getBlob(int columnIndex) throws SQLException {
		throw new SQLFeatureNotSupportedException("getBlob");
	}

	@Override
	public boolean getBoolean(String columnLabel) throws SQLException {
		return getBoolean(findColumn(columnLabel));
	}

	@Override
	public byte getByte(String columnLabel) throws SQLException {
		return getByte(findColumn(columnLabel));
	}

	@Override
	public byte[] getBytes(String columnLabel) throws SQLException {
		// getBytes throws in both forms, even for text cells.
		return getBytes(findColumn(columnLabel));
	}

	@Override
	public byte[] getBytes(int columnIndex) throws SQLException {
		throw new SQLFeatureNotSupportedException("getBytes");
	}

	@Override
	public Reader getCharacterStream(String columnLabel) throws SQLException {
		return getCharacterStream(findColumn(columnLabel));
	}

	@Override
	public Reader getCharacterStream(int columnIndex) throws SQLException {
		throw new SQLFeatureNotSupportedException("getCharacterStream");
	}

	@Override
	public Clob getClob(String columnLabel) throws SQLException {
		return getClob(findColumn(columnLabel));
	}

	@Override
	public Clob getClob(int columnIndex) throws SQLException {
		throw new SQLFeatureNotSupportedException("getClob");
	}

	@Override
	public String getCursorName() throws SQLException {
		throw new SQLFeatureNotSupportedException("getCursorName");
	}

	@Override
	public Date getDate(String columnLabel, Calendar cal) throws SQLException {
		// Resolves the label and then reaches the Calendar-taking index form, which throws; the
		// Calendar is never read.
		return getDate(findColumn(columnLabel), cal);
	}

	@Override
	public Date getDate(String columnLabel) throws SQLException {
		return getDate(findColumn(columnLabel));
	}

	@Override
	public Date getDate(int columnIndex, Calendar cal) throws SQLException {
		// With the Calendar forms throwing, getDate without a Calendar is the only date read
		// available.
		throw new SQLFeatureNotSupportedException("getDate");
	}

	@Override
	public double getDouble(String columnLabel) throws SQLException {
		return getDouble(findColumn(columnLabel));
	}

	@Override
	public float getFloat(String columnLabel) throws SQLException {
		return getFloat(findColumn(columnLabel));
	}

	@Override
	public int getInt(String columnLabel) throws SQLException {
		return getInt(findColumn(columnLabel));
	}

	@Override
	public long getLong(String columnLabel) throws SQLException {
		return getLong(findColumn(columnLabel));
	}

	@Override
	public Reader getNCharacterStream(String columnLabel) throws SQLException {
		return getNCharacterStream(findColumn(columnLabel));
	}

	@Override
	public Reader getNCharacterStream(int columnIndex) throws SQLException {
		throw new SQLFeatureNotSupportedException("getNCharacterStream");
	}

	@Override
	public NClob getNClob(String columnLabel) throws SQLException {
		return getNClob(findColumn(columnLabel));
	}

	@Override
	public NClob getNClob(int columnIndex) throws SQLException {
		throw new SQLFeatureNotSupportedException("getNClob");
	}

	@Override
	public String getNString(String columnLabel) throws SQLException {
		return getNString(findColumn(columnLabel));
	}

	@Override
	public String getNString(int columnIndex) throws SQLException {
		// getNString throws while getString works for the same cell, so text is read here only
		// through getString.
		throw new SQLFeatureNotSupportedException("getNString");
	}

	@Override
	public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
		// Unlike the other label overloads, the typed and mapped getObject forms throw without
		// calling findColumn, so an unknown label is not reported as such.
		throw new SQLFeatureNotSupportedException("getObject");
	}

	@Override
	public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException {
		throw new SQLFeatureNotSupportedException("getObject");
	}

	@Override
	public Object getObject(String columnLabel) throws SQLException {
		// Only this plain label form resolves the label and returns the raw cell object.
		return getObject(findColumn(columnLabel));
	}

	@Override
	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
		throw new SQLFeatureNotSupportedException("getObject");
	}

	@Override
	public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
		throw new SQLFeatureNotSupportedException("getObject");
	}

	@Override
	public Ref getRef(String columnLabel) throws SQLException {
		return getRef(findColumn(columnLabel));
	}

	@Override
	public Ref getRef(int columnIndex) throws SQLException {
		throw new SQLFeatureNotSupportedException("getRef");
	}

	@Override
	public RowId getRowId(String columnLabel) throws SQLException {
		return getRowId(findColumn(columnLabel));
	}

	@Override
	public RowId getRowId(int columnIndex) throws SQLException {
		throw new SQLFeatureNotSupportedException("getRowId");
	}

	@Override
	public SQLXML getSQLXML(String columnLabel) throws SQLException {
		return getSQLXML(findColumn(columnLabel));
	}

	@Override
	public SQLXML getSQLXML(int columnIndex) throws SQLException {
		throw new SQLFeatureNotSupportedException("getSQLXML");
	}

	@Override
	public short getShort(String columnLabel) throws SQLException {
		return getShort(findColumn(columnLabel));
	}

	@Override
	public String getString(String columnLabel) throws SQLException {
		return getString(findColumn(columnLabel));
	}

	@Override
	public Time getTime(String columnLabel, Calendar cal) throws SQLException {
		return getTime(findColumn(columnLabel), cal);
	}

	@Override
	public Time getTime(String columnLabel) throws SQLException {
		return getTime(findColumn(columnLabel));
	}

	@Override
	public Time getTime(int columnIndex, Calendar cal) throws SQLException {
		throw new SQLFeatureNotSupportedException("getTime");
	}

	@Override
	public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
		return getTimestamp(findColumn(columnLabel), cal);
	}

	@Override
	public Timestamp getTimestamp(String columnLabel) throws SQLException {
		return getTimestamp(findColumn(columnLabel));
	}

	@Override
	public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
		throw new SQLFeatureNotSupportedException("getTimestamp");
	}

	@Override
	public URL getURL(String columnLabel) throws SQLException {
		return getURL(findColumn(columnLabel));
	}

	@Override
	public URL getURL(int columnIndex) throws SQLException {
		throw new SQLFeatureNotSupportedException("getURL");
	}

	@Override
	public InputStream getUnicodeStream(String columnLabel) throws SQLException {
		return getUnicodeStream(findColumn(columnLabel));
	}

	@Override
	public InputStream getUnicodeStream(int columnIndex) throws SQLException {
		throw new SQLFeatureNotSupportedException("getUnicodeStream");
	}

	@Override
	public void insertRow() throws SQLException {
		throw new SQLFeatureNotSupportedException("insertRow");
	}

	@Override
	public boolean isLast() throws SQLException {
		// isLast throws, so the end can be detected only by next() returning false, after which
		// isAfterLast() is true.
		throw new SQLFeatureNotSupportedException("isLast");
	}

	@Override
	public boolean last() throws SQLException {
		throw new SQLFeatureNotSupportedException("last");
	}

	@Override
	public void moveToCurrentRow() throws SQLException {
		throw new SQLFeatureNotSupportedException("moveToCurrentRow");
	}

	@Override
	public void moveToInsertRow() throws SQLException {
		throw new SQLFeatureNotSupportedException("moveToInsertRow");
	}

	@Override
	public boolean previous() throws SQLException {
		throw new SQLFeatureNotSupportedException("previous");
	}

	@Override
	public void refreshRow() throws SQLException {
		throw new SQLFeatureNotSupportedException("refreshRow");
	}

	@Override
	public boolean relative(int row) throws SQLException {
		throw new SQLFeatureNotSupportedException("relative");
	}

	@Override
	public boolean rowDeleted() throws SQLException {
		throw new SQLFeatureNotSupportedException("rowDeleted");
	}

	@Override
	public boolean rowInserted() throws SQLException {
		throw new SQLFeatureNotSupportedException("rowInserted");
	}

	@Override
	public boolean rowUpdated() throws SQLException {
		throw new SQLFeatureNotSupportedException("rowUpdated");
	}

	@Override
	public void updateArray(String columnLabel, Array x) throws SQLException {
		// Every update method throws SQLFeatureNotSupportedException, in line with
		// CONCUR_READ_ONLY; the label forms do so without calling findColumn, so even an unknown
		// label yields this exception.
		throw new SQLFeatureNotSupportedException("updateArray");
	}

	@Override
	public void updateArray(int columnIndex, Array x) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateArray");
	}

	@Override
	public void updateAsciiStream(String columnLabel, InputStream x, int scaleOrLength) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateAsciiStream");
	}

	@Override
	public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateAsciiStream");
	}

	@Override
	public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateAsciiStream");
	}

	@Override
	public void updateAsciiStream(int columnIndex, InputStream x, int scaleOrLength) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateAsciiStream");
	}

	@Override
	public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateAsciiStream");
	}

	@Override
	public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateAsciiStream");
	}

	@Override
	public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateBigDecimal");
	}

	@Override
	public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateBigDecimal");
	}

	@Override
	public void updateBinaryStream(String columnLabel, InputStream x, int scaleOrLength) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateBinaryStream");
	}

	@Override
	public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateBinaryStream");
	}

	@Override
	public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateBinaryStream");
	}

	@Override
	public void updateBinaryStream(int columnIndex, InputStream x, int scaleOrLength) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateBinaryStream");
	}

	@Override
	public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateBinaryStream");
	}

	@Override
	public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateBinaryStream");
	}

	@Override
	public void updateBlob(String columnLabel, InputStream x, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateBlob");
	}

	@Override
	public void updateBlob(String columnLabel, InputStream x) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateBlob");
	}

	@Override
	public void updateBlob(String columnLabel, Blob x) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateBlob");
	}

	@Override
	public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateBlob");
	}

	@Override
	public void updateBlob(int columnIndex, InputStream x) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateBlob");
	}

	@Override
	public void updateBlob(int columnIndex, Blob x) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateBlob");
	}

	@Override
	public void updateBoolean(String columnLabel, boolean x) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateBoolean");
	}

	@Override
	public void updateBoolean(int columnIndex, boolean x) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateBoolean");
	}

	@Override
	public void updateByte(String columnLabel, byte x) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateByte");
	}

	@Override
	public void updateByte(int columnIndex, byte x) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateByte");
	}

	@Override
	public void updateBytes(String columnLabel, byte[] x) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateBytes");
	}

	@Override
	public void updateBytes(int columnIndex, byte[] x) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateBytes");
	}

	@Override
	public void updateCharacterStream(String columnLabel, Reader x, int scaleOrLength) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateCharacterStream");
	}

	@Override
	public void updateCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateCharacterStream");
	}

	@Override
	public void updateCharacterStream(String columnLabel, Reader x) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateCharacterStream");
	}

	@Override
	public void updateCharacterStream(int columnIndex, Reader x, int scaleOrLength) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateCharacterStream");
	}

	@Override
	public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateCharacterStream");
	}

	@Override
	public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateCharacterStream");
	}

	@Override
	public void updateClob(String columnLabel, Reader x, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateClob");
	}

	@Override
	public void updateClob(String columnLabel, Reader x) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateClob");
	}

	@Override
	public void updateClob(String columnLabel, Clob x) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateClob");
	}

	@Override
	public void updateClob(int columnIndex, Reader x, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateClob");
	}

	@Override
	public void updateClob(int columnIndex, Reader x) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateClob");
	}

	@Override
	public void updateClob(int columnIndex, Clob x) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateClob");
	}

	@Override
	public void updateDate(String columnLabel, Date x) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateDate");
	}

	@Override
	public void updateDate(int columnIndex, Date x) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateDate");
	}

	@Override
	public void updateDouble(String columnLabel, double x) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateDouble");
	}

	@Override
	public void updateDouble(int columnIndex, double x) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateDouble");
	}

	@Override
	public void updateFloat(String columnLabel, float x) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateFloat");
	}

	@Override
	public void updateFloat(int columnIndex, float x) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateFloat");
	}

	@Override
	public void updateInt(String columnLabel, int scaleOrLength) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateInt");
	}

	@Override
	public void updateInt(int columnIndex, int scaleOrLength) throws SQLException {
		// updateInt and updateLong throw whatever their arguments; no value is checked or stored.
		throw new SQLFeatureNotSupportedException("updateInt");
	}

	@Override
	public void updateLong(String columnLabel, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateLong");
	}

	@Override
	public void updateLong(int columnIndex, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateLong");
	}

	@Override
	public void updateNCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateNCharacterStream");
	}

	@Override
	public void updateNCharacterStream(String columnLabel, Reader x) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateNCharacterStream");
	}

	@Override
	public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateNCharacterStream");
	}

	@Override
	public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateNCharacterStream");
	}

	@Override
	public void updateNClob(String columnLabel, Reader x, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateNClob");
	}

	@Override
	public void updateNClob(String columnLabel, Reader x) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateNClob");
	}

	@Override
	public void updateNClob(String columnLabel, NClob x) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateNClob");
	}

	@Override
	public void updateNClob(int columnIndex, Reader x, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateNClob");
	}

	@Override
	public void updateNClob(int columnIndex, Reader x) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateNClob");
	}

	@Override
	public void updateNClob(int columnIndex, NClob x) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateNClob");
	}

	@Override
	public void updateNString(String columnLabel, String x) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateNString");
	}

	@Override
	public void updateNString(int columnIndex, String x) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateNString");
	}

	@Override
	public void updateNull(String columnLabel) throws SQLException {
		// updateNull is rejected as well, so no column can be cleared through this result set.
		throw new SQLFeatureNotSupportedException("updateNull");
	}

	@Override
	public void updateNull(int columnIndex) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateNull");
	}

	@Override
	public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException {
		// updateObject throws in all eight forms, with or without a target SQLType.
		throw new SQLFeatureNotSupportedException("updateObject");
	}

	@Override
	public void updateObject(String columnLabel, Object x, SQLType targetSqlType, int scaleOrLength) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateObject");
	}

	@Override
	public void updateObject(String columnLabel, Object x, SQLType targetSqlType) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateObject");
	}

	@Override
	public void updateObject(String columnLabel, Object x) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateObject");
	}

	@Override
	public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateObject");
	}

	@Override
	public void updateObject(int columnIndex, Object x, SQLType targetSqlType, int scaleOrLength) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateObject");
	}

	@Override
	public void updateObject(int columnIndex, Object x, SQLType targetSqlType) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateObject");
	}

	@Override
	public void updateObject(int columnIndex, Object x) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateObject");
	}

	@Override
	public void updateRef(String columnLabel, Ref x) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateRef");
	}

	@Override
	public void updateRef(int columnIndex, Ref x) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateRef");
	}

	@Override
	public void updateRow() throws SQLException {
		// updateRow, insertRow and deleteRow all throw, so the subclass only has to read rows
		// through hasNext, doNext and getCellValue and free them in doClose.
		throw new SQLFeatureNotSupportedException("updateRow");
	}

	@Override
	public void updateRowId(String columnLabel, RowId x) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateRowId");
	}

	@Override
	public void updateRowId(int columnIndex, RowId x) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateRowId");
	}

	@Override
	public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateSQLXML");
	}

	@Override
	public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateSQLXML");
	}

	@Override
	public void updateShort(String columnLabel, short x) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateShort");
	}

	@Override
	public void updateShort(int columnIndex, short x) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateShort");
	}

	@Override
	public void updateString(String columnLabel, String x) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateString");
	}

	@Override
	public void updateString(int columnIndex, String x) throws SQLException {
		// updateString throws even for text columns; because update calls only throw, the cursor
		// position and wasNull stay as they were.
		throw new SQLFeatureNotSupportedException("updateString");
	}

	@Override
	public void updateTime(String columnLabel, Time x) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateTime");
	}

	@Override
	public void updateTime(int columnIndex, Time x) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateTime");
	}

	@Override
	public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException {
		throw new SQLFeatureNotSupportedException("updateTimestamp");
	}

	@Override
	public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
		// Like every other update form, this one only throws, so closed, row and wasNull stay as
		// they were.
		throw new SQLFeatureNotSupportedException("updateTimestamp");
	}

}
