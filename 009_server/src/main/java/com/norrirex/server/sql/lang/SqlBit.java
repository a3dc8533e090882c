/*
 * Holds a boolean as a Boolean SqlValue, read back with booleanValue.
 */
package com.norrirex.server.sql.lang;

/**
 * A bit value.
 */
public class SqlBit extends SqlValue {

	public SqlBit(boolean value) {
		super(Boolean.valueOf(value));
	}

	public boolean booleanValue() {
		return (Boolean) value;
	}
}
