/*
 * Each typed setter runs checkParameter against the declared JdbcDataType of the addressed
 * parameter, then stores the value on that JdbcParameter; nothing reaches a database at set time.
 * Later, bindParameters walks a parameter list in order, converts each stored value to its
 * declared JDBC type and calls the matching setter on the target statement. A value accepted at
 * set time can still be narrowed or rejected at bind time. The required order is: prepare (which
 * fills jParams), set the values, then bind.
 */
package com.norrirex.jdbc;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLType;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

import net.sf.jsqlparser.expression.JdbcParameter;

import org.apache.log4j.Logger;

/**
 * Base PreparedStatement: it keeps the statement's ? parameters (collected by the subclass when it
 * prepares the statement), answers their metadata, takes their values through the setters and binds
 * them to a statement of the local database. Its other methods throw UnsupportedOperationException,
 * like the Statement methods of {@link AJdbcStatement}; subclasses override only what they need.
 */
public abstract class AJdbcPreparedStatement extends AJdbcStatement implements PreparedStatement {
	/**
	 * Named after the runtime class, so log lines show the concrete subclass; the debug calls
	 * below also print this statement through its toString.
	 */
	private final Logger LOGGER = Logger.getLogger(getClass());
	// parameters for all the ? in the sql excluding RunReport() and OpenTable()
	protected final List<JdbcParameter> jParams = new ArrayList<>();


	/**
	 * From here through setUnicodeStream each method throws UnsupportedOperationException, which
	 * is unchecked and so passes callers that catch only SQLException; execute, executeQuery and
	 * executeUpdate need a subclass override before the statement can run.
	 */
	@Override
	public void addBatch() throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void clearParameters() throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public boolean execute() throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public long executeLargeUpdate() throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public ResultSet executeQuery() throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public int executeUpdate() throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public ResultSetMetaData getMetaData() throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setArray(int index, Array x) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setAsciiStream(int index, InputStream x, int scaleOrLength) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setAsciiStream(int index, InputStream x, long length) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setAsciiStream(int index, InputStream x) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setBinaryStream(int index, InputStream x, int scaleOrLength) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setBinaryStream(int index, InputStream x, long length) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setBinaryStream(int index, InputStream x) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setBlob(int index, InputStream x, long length) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setBlob(int index, InputStream x) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setBlob(int index, Blob x) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setBytes(int index, byte[] x) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setCharacterStream(int index, Reader x, int scaleOrLength) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setCharacterStream(int index, Reader x, long length) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setCharacterStream(int index, Reader x) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setClob(int index, Reader x, long length) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setClob(int index, Reader x) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setClob(int index, Clob x) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setDate(int index, Date x, Calendar cal) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setNCharacterStream(int index, Reader x, long length) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setNCharacterStream(int index, Reader x) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setNClob(int index, Reader x, long length) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setNClob(int index, Reader x) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setNClob(int index, NClob x) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	/**
	 * This typed-name overload throws; setNull(int, int) below is the form that stores a null on
	 * the parameter.
	 */
	@Override
	public void setNull(int index, int sqlType, String typeName) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setObject(int index, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setObject(int index, Object x, int targetSqlType) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setObject(int index, Object x, SQLType targetSqlType, int scaleOrLength) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setObject(int index, Object x, SQLType targetSqlType) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	/**
	 * No setObject form stores a value, so generic callers have to use a typed setter such as
	 * setString or setInt.
	 */
	@Override
	public void setObject(int index, Object x) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setRef(int index, Ref x) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setRowId(int index, RowId x) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setSQLXML(int index, SQLXML x) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setTime(int index, Time x, Calendar cal) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setTimestamp(int index, Timestamp x, Calendar cal) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setURL(int index, URL x) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setUnicodeStream(int index, InputStream x, int scaleOrLength) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public ParameterMetaData getParameterMetaData() throws SQLException {
		// Debug output lists every parameter as ?index(type) = value, joined by commas; the stream
		// and the string building run only when debug is enabled.
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(String.format(
					"%s.%s() => %s",
					this,
					"getParameterMetaData",
					jParams.stream()
							.map((p) -> "?" + p.getIndex() + "(" + p.getDataType().toString() + ") = " + p.getValue())
							.collect(Collectors.joining(", "))
			));
		}

		// A new metadata object is made on each call and handed jParams, the list the subclass
		// filled while preparing.
		JdbcParameterMetaData jpmd = new JdbcParameterMetaData();
		jpmd.setParams(jParams);
		return jpmd;
	}

	@Override
	public void setBigDecimal(int index, BigDecimal x) throws SQLException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(String.format("%s.%s(%d, %s)", this, "setBigDecimal", index, x));
		}

		// Setter indexes are 1-based and map to jParams in the order the ? markers appear.
		checkParameter(index, BigDecimal.class);
		// A null BigDecimal still passes checkParameter, because the check uses the class argument
		// rather than the value; it is stored as null and bindParameters then binds it with
		// setNull.
		jParams.get(index - 1).setValue(x);
	}

	@Override
	public void setBoolean(int index, boolean x) throws SQLException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(String.format("%s.%s(%d, %s)", this, "setBoolean", index, x));
		}

		// Boolean is neither a Number nor a Date, so number and date parameters reject it; string
		// parameters and those of unlisted types take it.
		checkParameter(index, Boolean.class);
		jParams.get(index - 1).setValue(x);
	}

	@Override
	public void setByte(int index, byte x) throws SQLException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(String.format("%s.%s(%d, %s)", this, "setByte", index, x));
		}

		// Byte is a Number, so numeric parameters accept it; the exact JDBC setter is chosen only
		// at bind time, from the declared type.
		checkParameter(index, Byte.class);
		jParams.get(index - 1).setValue(x);
	}

	@Override
	public void setDate(int index, Date x) throws SQLException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(String.format("%s.%s(%d, %s)", this, "setDate", index, x));
		}

		// java.sql.Date extends java.util.Date, so any date-like parameter accepts it; on a
		// date-like parameter other than DATE or TIME it is later bound as a Timestamp with the
		// same millisecond time.
		checkParameter(index, Date.class);
		jParams.get(index - 1).setValue(x);
	}

	@Override
	public void setDouble(int index, double x) throws SQLException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(String.format("%s.%s(%d, %s)", this, "setDouble", index, x));
		}

		checkParameter(index, Double.class);
		// The double is boxed as a Double and narrowing happens at bind, so 2.9 set on an INTEGER
		// parameter is bound as intValue() 2.
		jParams.get(index - 1).setValue(new Double(x));
	}

	@Override
	public void setFloat(int index, float x) throws SQLException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(String.format("%s.%s(%d, %s)", this, "setFloat", index, x));
		}

		checkParameter(index, Float.class);
		// Bound to DECIMAL or NUMERIC, the float goes through doubleValue, so 0.1f becomes
		// BigDecimal 0.10000000149011612 rather than 0.1.
		jParams.get(index - 1).setValue(new Float(x));
	}

	@Override
	public void setInt(int index, int x) throws SQLException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(String.format("%s.%s(%d, %s)", this, "setInt", index, x));
		}

		checkParameter(index, Integer.class);
		// An int bound to a SMALLINT parameter goes through shortValue, which keeps the low 16
		// bits: 70000 becomes 4464.
		jParams.get(index - 1).setValue(new Integer(x));
	}

	@Override
	public void setLong(int index, long x) throws SQLException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(String.format("%s.%s(%d, %s)", this, "setLong", index, x));
		}

		checkParameter(index, Long.class);
		// Stored as a Long; on an INTEGER parameter the bind uses intValue, which keeps the low 32
		// bits, so 4294967297 becomes 1.
		jParams.get(index - 1).setValue(new Long(x));
	}

	@Override
	public void setNString(int index, String x) throws SQLException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(String.format("%s.%s(%d, %s)", this, "setNString", index, x));
		}

		// String is not a Number, so number, date and boolean parameters reject it here. The N
		// setters are chosen at bind from the NCHAR or NVARCHAR declared type, not from which
		// setter was called.
		checkParameter(index, String.class);
		jParams.get(index - 1).setValue(x);
	}

	@Override
	public void setNull(int index, int sqlType) throws SQLException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(String.format("%s.%s(%d, %s)", this, "setNull", index, sqlType));
		}

		// The type check is skipped for null. sqlType is not stored; the parameter's own declared
		// type is used when the null is bound.
		checkParameter(index, null);
		jParams.get(index - 1).setValue(null);
	}

	@Override
	public void setShort(int index, short x) throws SQLException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(String.format("%s.%s(%d, %s)", this, "setShort", index, x));
		}

		checkParameter(index, Short.class);
		// Stored as a Short; like the other integer setters it is accepted by any numeric
		// parameter, including DECIMAL and DOUBLE.
		jParams.get(index - 1).setValue(new Short(x));
	}

	@Override
	public void setString(int index, String x) throws SQLException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(String.format("%s.%s(%d, %s)", this, "setString", index, x));
		}

		checkParameter(index, String.class);
		// Any String, empty ones included, passes for string parameters; a null passes too and is
		// bound later with setNull.
		jParams.get(index - 1).setValue(x);
	}

	@Override
	public void setTime(int index, Time x) throws SQLException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(String.format("%s.%s(%d, %s)", this, "setTime", index, x));
		}

		// Time extends java.util.Date, so a DATE parameter accepts it, and bindParameters rebinds
		// it as a java.sql.Date built from its milliseconds.
		checkParameter(index, Time.class);
		jParams.get(index - 1).setValue(x);
	}

	@Override
	public void setTimestamp(int index, Timestamp x) throws SQLException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(String.format("%s.%s(%d, %s)", this, "setTimestamp", index, x));
		}

		// Timestamp.getTime carries only whole milliseconds, so nanoseconds below a millisecond
		// are not kept when bindParameters rebuilds the value.
		checkParameter(index, Timestamp.class);
		jParams.get(index - 1).setValue(x);
	}

	/**
	 * Checks that the index is in range 1..size. Number types need a Number, date types accept any
	 * java.util.Date subclass, and boolean needs Boolean. String parameters and other types accept
	 * anything.
	 */
	protected void checkParameter(int index, Class<?> cls) throws SQLException {
		// With two parameters, index 3 throws "Index 3 is out of range 1 to 2."; with no
		// parameters, every index throws.
		if (index < 1 || index > jParams.size()) {
			throw new SQLException(
					String.format("Index %d is out of range 1 to %d.", index, jParams.size()));
		}

		if (cls == null) {
			return;
		}

		JdbcDataType jDt = jParams.get(index - 1).getDataType();
		// The branches are tried in the order number, string, date, then Types.BOOLEAN; a declared
		// type that matches none of them accepts any class.
		if (jDt.isNumber()) {
			// Only the class is tested, so Integer.class or BigDecimal.class passes, while
			// String.class and Boolean.class throw.
			if (!Number.class.isAssignableFrom(cls)) {
				throw new SQLException(
						String.format("Cannot set %s value to parameter %d, target parameter is %s.",
								cls.getSimpleName(), index, jDt.getTypeName()));
			}
		} else if (jDt.isString()) {
			// string parameters accept any value
		} else if (jDt.isDate()) {
			if (!java.util.Date.class.isAssignableFrom(cls)) {
				throw new SQLException(
						String.format("Cannot set %s value to parameter %d, target parameter is %s.",
								cls.getSimpleName(), index, jDt.getTypeName()));
			}
		} else if (jDt.getType() == Types.BOOLEAN) {
			// An exact class match, unlike the isAssignableFrom tests above.
			if (cls != Boolean.class) {
				throw new SQLException(
						String.format("Cannot set %s value to parameter %d, target parameter is boolean.",
								cls.getSimpleName(), index));
			}
		}
	}

	/**
	 * Binds the values of the parameters, in their order, to a statement of the local database.
	 */
	public static void bindParameters(PreparedStatement pStmt, List<JdbcParameter> l) throws SQLException {
		// Static, so it binds any list, not only this statement's jParams. JDBC indexes start at 1
		// and the list at 0, so parameter i is read from l.get(i - 1), and the list order fixes
		// the placeholder positions.
		for (int i = 1; i <= l.size(); i++) {
			JdbcParameter jParam = l.get(i - 1);
			JdbcDataType jDt = jParam.getDataType();
			Object value = jParam.getValue();

			if (value == null) {
				// Null is bound with the declared parameter type, not the type the caller gave to
				// setNull.
				pStmt.setNull(i, jParam.getDataType().getType());
			} else if (jDt.isNumber()) {
				// A number parameter takes a Number or a String; anything else, such as a Boolean,
				// throws here.
				if (!(value instanceof Number) && !(value instanceof String)) {
					throw new SQLException(String.format(
							"Cannot convert value %s(%s) to parameter %d(%s).",
							value,
							value.getClass().getSimpleName(),
							jDt.getType(),
							jDt.getTypeName()
					));
				} else {
					// A string value for a numeric parameter is parsed as BigDecimal. Text that is
					// not a number throws NumberFormatException, not SQLException.
					Number n = value instanceof Number?
							(Number) value:
							new BigDecimal((String) value);
					// The declared JDBC type, not the stored value's class, picks the setter: a
					// Short set on a DOUBLE parameter is bound with setDouble.
					switch (jDt.getType()) {
						case Types.DECIMAL:
						case Types.NUMERIC:
							// The value passes through double first. For example, 0.1 is bound as
							// BigDecimal 0.1 from its double form.
							pStmt.setBigDecimal(i, BigDecimal.valueOf(n.doubleValue()));
							break;
						case Types.REAL:
							// REAL goes through floatValue, so a Double 0.1 is bound as the float
							// 0.1f.
							pStmt.setFloat(i, n.floatValue());
							break;
						// JDBC FLOAT and DOUBLE share the double setter, while REAL above takes a
						// float.
						case Types.FLOAT:
						case Types.DOUBLE:
							pStmt.setDouble(i, n.doubleValue());
							break;
						case Types.SMALLINT:
							pStmt.setShort(i, n.shortValue());
							break;
						case Types.INTEGER:
							// intValue drops any fraction: the String "12.7", parsed as
							// BigDecimal, binds 12.
							pStmt.setInt(i, n.intValue());
							break;
						case Types.BIGINT:
							pStmt.setLong(i, n.longValue());
							break;
						// A numeric declared type not named in these cases throws here, after
						// checkParameter has already accepted its value.
						default:
							throw new SQLException(String.format(
									"Unexpected parameter data type %d(%s).",
									jDt.getType(),
									jDt.getTypeName()
							));
					}
				}
			} else if (jDt.isString()) {
				if (value instanceof String) {
					// Only NCHAR and NVARCHAR use setNString; every other string type uses
					// setString.
					switch (jDt.getType()) {
						case Types.NCHAR:
						case Types.NVARCHAR:
							pStmt.setNString(i, (String) value);
							break;
						default:
							pStmt.setString(i, (String) value);
					}
				} else {
					// Non-string values for string parameters are bound as their String.valueOf
					// text; for example, 42 becomes "42".
					pStmt.setString(i, String.valueOf(value));
				}
			} else if (jDt.isDate()) {
				// Any java.util.Date subclass is accepted; a String value is rejected rather than
				// parsed.
				if (!(value instanceof java.util.Date)) {
					throw new SQLException(String.format("Cannot convert value %s(%s) to %s parameter.",
							value,
							value.getClass().getSimpleName(), jDt.getTypeName()
					));
				} else {
					switch (jDt.getType()) {
						case Types.DATE:
							// Each case rebuilds the value from getTime(), so the bound object is
							// made from milliseconds whatever Date subclass was stored.
							pStmt.setDate(i, new Date(((java.util.Date) value).getTime()));
							break;
						case Types.TIME:
							pStmt.setTime(i, new Time(((java.util.Date) value).getTime()));
							break;
						default:
							// Date-like types other than DATE and TIME are bound as timestamps,
							// using the value's millisecond time.
							pStmt.setTimestamp(i, new Timestamp(((java.util.Date) value).getTime()));
							break;
					}
				}
			} else if (jDt.getType() == Types.BOOLEAN) {
				// Only Boolean values bind to a BOOLEAN parameter; a String "true" or an Integer 1
				// throws here.
				if (!(value instanceof Boolean)) {
					throw new SQLException(String.format("Cannot convert value %s(%s) to %s parameter.",
							value,
							value.getClass().getSimpleName(), jDt.getTypeName()
					));
				} else {
					// The cast unboxes the Boolean checked just above.
					pStmt.setBoolean(i, (boolean) value);
				}
			} else {
				// checkParameter lets any value through for such types, so an unhandled declared
				// type shows up only here, when binding.
				throw new SQLException(String.format("Unexpected data type %d(%s).",
						jDt.getType(), jDt.getTypeName()
				));
			}
		}
	}
}
