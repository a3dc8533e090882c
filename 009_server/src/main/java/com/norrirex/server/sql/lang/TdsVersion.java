package com.norrirex.server.sql.lang;

/**
 * TDS protocol versions as the login acknowledgement sends them.
 */
public enum TdsVersion {
	TDS70(0x70000000),
	TDS71(0x71000001),
	TDS72(0x72090002),
	TDS73A(0x730A0003),
	TDS73B(0x730B0003),
	TDS74(0x74000004);

	private final int value;

	private TdsVersion(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
