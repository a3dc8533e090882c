package com.norrirex.server.sql.lang;

/**
 * SQL sort orders of a collation; 0 means a Windows collation with no SQL sort order.
 */
public enum SortId {
	NONE((byte) 0),
	SQL_Latin1_General_Cp1_CS_AS((byte) 51),
	SQL_Latin1_General_Cp1_CI_AS((byte) 52);

	private final byte value;

	private SortId(byte value) {
		this.value = value;
	}

	public byte getValue() {
		return value;
	}
}
