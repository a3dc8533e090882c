/* Stand-in for the Simba ODBC SDK (not available): only the members the Norrirex ODBC layer calls. */
package com.simba.dsi.dataengine.utilities;

import com.simba.dsi.exceptions.IncorrectTypeException;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * One value passed between the driver and the client, with its JDBC type; null is a value of
 * its own type.
 */
public class DataWrapper {
	private int type = Types.NULL;
	private Object value;

	private void set(int type, Object value) {
		this.type = type;
		this.value = value;
	}

	public int getType() {
		return type;
	}

	public boolean isNull() {
		return value == null;
	}

	public Object getObject() {
		return value;
	}

	public void setNull(int type) {
		set(type, null);
	}

	public void setBoolean(boolean v) {
		set(Types.BOOLEAN, v);
	}

	public void setSmallInt(int v) {
		set(Types.SMALLINT, (short) v);
	}

	public void setInteger(long v) {
		set(Types.INTEGER, (int) v);
	}

	public void setBigInt(long v) {
		set(Types.BIGINT, v);
	}

	public void setReal(float v) {
		set(Types.REAL, v);
	}

	public void setDouble(double v) {
		set(Types.DOUBLE, v);
	}

	public void setDecimal(BigDecimal v) {
		set(Types.DECIMAL, v);
	}

	public void setChar(String v) {
		set(Types.CHAR, v);
	}

	public void setVarChar(String v) {
		set(Types.VARCHAR, v);
	}

	public void setDate(Date v) {
		set(Types.DATE, v);
	}

	public void setTime(Time v) {
		set(Types.TIME, v);
	}

	public void setTimestamp(Timestamp v) {
		set(Types.TIMESTAMP, v);
	}

	private Number number() throws IncorrectTypeException {
		if (!(value instanceof Number))
			throw new IncorrectTypeException(String.format("%s is not a number.", value));
		return (Number) value;
	}

	private <T> T as(Class<T> c) throws IncorrectTypeException {
		if (value != null && !c.isInstance(value))
			throw new IncorrectTypeException(String.format("%s is not a %s.", value, c.getSimpleName()));
		return c.cast(value);
	}

	public boolean getBoolean() throws IncorrectTypeException {
		return (value instanceof Boolean) ? (Boolean) value : number().intValue() != 0;
	}

	public short getSmallInt() throws IncorrectTypeException {
		return number().shortValue();
	}

	public int getInteger() throws IncorrectTypeException {
		return number().intValue();
	}

	public long getBigIntAsLong() throws IncorrectTypeException {
		return number().longValue();
	}

	public float getReal() throws IncorrectTypeException {
		return number().floatValue();
	}

	public double getDouble() throws IncorrectTypeException {
		return number().doubleValue();
	}

	public BigDecimal getDecimal() throws IncorrectTypeException {
		return (value instanceof BigDecimal) ? (BigDecimal) value : new BigDecimal(number().toString());
	}

	public String getChar() throws IncorrectTypeException {
		return as(String.class);
	}

	public String getVarChar() throws IncorrectTypeException {
		return as(String.class);
	}

	public Date getDate() throws IncorrectTypeException {
		return as(Date.class);
	}

	public Time getTime() throws IncorrectTypeException {
		return as(Time.class);
	}

	public Timestamp getTimestamp() throws IncorrectTypeException {
		return as(Timestamp.class);
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
