package com.norrirex.server.sql.lang;

/**
 * A value read from or written to a TDS message, held as a Java object: Long, Double,
 * BigDecimal, String, byte[], java.sql date/time or Boolean.
 */
public class SqlValue {
	protected Object value;

	public SqlValue(Object value) {
		this.value = value;
	}

	public Object getObject() {
		return value;
	}

	/**
	 * Binary values give null, since they have no text form.
	 */
	public String stringValue() {
		return (value == null || value instanceof byte[]) ? null : String.valueOf(value);
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
