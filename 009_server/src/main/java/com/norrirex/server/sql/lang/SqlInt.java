package com.norrirex.server.sql.lang;

/**
 * A 4-byte int value; equal values are equal, so it can key a map of prepared handles.
 */
public class SqlInt extends SqlValue {

	public SqlInt(int value) {
		super(Integer.valueOf(value));
	}

	public int intValue() {
		return (Integer) value;
	}

	public void setValue(int value) {
		this.value = Integer.valueOf(value);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof SqlInt && ((SqlInt) obj).value.equals(value);
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}
}
