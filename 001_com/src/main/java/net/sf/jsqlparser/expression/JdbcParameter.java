/*
 * Represents a positional ? placeholder and turns its bound value into an inline SQL literal.
 * toString still yields ?, while getValueString picks a rendering by the data type's category
 * (number, string, date, boolean) and then by the exact java.sql.Types code. Equality and hashing
 * use only the index, so parameters at the same position compare equal whatever their values.
 */
package net.sf.jsqlparser.expression;

import com.norrirex.jdbc.JdbcDataType;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class JdbcParameter implements Expression {
	/**
	 * Shared by the string and date branches of getValueString, which wrap each formatted value in
	 * single quotes.
	 */
	public static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
	public static final DateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss.S");
	public static final DateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
	
	private Integer index;
	private JdbcDataType dataType;
	private int mode;
	private Object value;
	
	public Integer getIndex() {
		return index;
	}

	public void setIndex(Integer index) {
		this.index = index;
	}

	public JdbcDataType getDataType() {
		return dataType;
	}

	public void setDataType(JdbcDataType paramDataType) {
		this.dataType = paramDataType;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int paramMode) {
		this.mode = paramMode;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object paramVal) {
		this.value = paramVal;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		JdbcParameter other = (JdbcParameter) obj;
		// A null index makes the parameter equal only to itself, through the identity check above.
		if (index == null) {
			return false;
		} else if (!index.equals(other.index))
			return false;
		return true;
	}
	
	@Override
	public int hashCode() {
		// Consistent with equals: equal indexes give equal hashes, and the index value itself is
		// the hash.
		return (this.index == null) ? 0 : this.index.intValue();
	}
	
	@Override
	public void accept(ExpressionVisitor expressionVisitor) {
		expressionVisitor.visit(this);
	}

	@Override
	public String toString() {
		return "?";
	}

	public String getValueString() throws SQLException {
		// Checked before dataType is read, so a null value renders as the SQL keyword even with no
		// type set.
		if (value == null)
			return "null";
		if (dataType.isNumber()) {
			if (!(value instanceof Number) && !(value instanceof String))
				throw new SQLException(String.format("Cannot convert value %s(%s) to parameter %d(%s).", 
						value, value.getClass().getSimpleName(), dataType.getType(), dataType.getTypeName()));
			// Text is parsed as BigDecimal, so a non-numeric string fails with
			// NumberFormatException rather than SQLException.
			Number n = (value instanceof Number) ? (Number)value : new BigDecimal((String)value);
			switch (dataType.getType()) {
				case Types.BIGINT:
					if (value instanceof BigInteger)
						return value.toString();
					// Other numbers go through longValue, dropping any fraction: 12.9 becomes 12.
					return BigInteger.valueOf(n.longValue()).toString();
				case Types.DECIMAL:
				case Types.NUMERIC:
				case Types.DOUBLE:
				case Types.REAL:
				case Types.FLOAT:
					return n.toString();
				case Types.INTEGER:
					// Narrowing can wrap: for SMALLINT below, 70000 becomes 4464.
					return Integer.toString(n.intValue());
				case Types.SMALLINT:
					return Short.toString(n.shortValue());
				default:
					throw new SQLException(String.format("Unexpected parameter data type %d(%s).", 
							dataType.getType(), dataType.getTypeName()));
			}
		} else if (dataType.isString()) {
			// Numbers stay unquoted; strings are quoted with each single quote doubled, so O'Brien
			// becomes 'O''Brien'.
			if (value instanceof Number)
				return value.toString();
			else if (value instanceof String)
				return "'" + ((String)value).replaceAll("'", "''") + "'";
			else if (value instanceof java.sql.Date)
				return "'" + DATE_FORMAT.format(value) + "'";
			else if (value instanceof java.sql.Time)
				return "'" + TIME_FORMAT.format(value) + "'";
			else if (value instanceof java.sql.Timestamp)
				return "'" + TIMESTAMP_FORMAT.format(value) + "'";
			else
				throw new SQLException(String.format("Cannot convert value %s(%s) to parameter %d(%s).", 
						value, value.getClass().getSimpleName(), dataType.getType(), dataType.getTypeName()));
		} else if (dataType.isDate()) {
			// Any java.util.Date is accepted; the format follows the column type, and every date
			// type other than DATE and TIME gets the timestamp format.
			if (!(value instanceof java.util.Date))
				throw new SQLException(String.format("Cannot convert value %s(%s) to parameter %d(%s).", 
						value, value.getClass().getSimpleName(), dataType.getType(), dataType.getTypeName()));
			switch (dataType.getType()) {
				case Types.DATE:
					return "'" + DATE_FORMAT.format(value) + "'";
				case Types.TIME:
					return "'" + TIME_FORMAT.format(value) + "'";
				default:
					return "'" + TIMESTAMP_FORMAT.format(value) + "'";
			}
		} else if (dataType.getType() == Types.BOOLEAN) {
			if (!(value instanceof java.lang.Boolean))
				throw new SQLException(String.format("Cannot convert value %s(%s) to parameter %d(%s).", 
						value, value.getClass().getSimpleName(), dataType.getType(), dataType.getTypeName()));
			// Boolean.toString gives the literal true or false.
			return value.toString();
		} else {
			throw new SQLException(String.format("Unexpected data type %d(%s).", dataType.getType(), dataType.getTypeName()));
		}
	}
}
