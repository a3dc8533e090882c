package com.norrirex.server.sql.message;

import com.norrirex.server.sql.lang.GenUByte;

/**
 * Token types of a tabular response; each token opens with its one-byte code.
 */
public enum Token {
	COLMETADATA((byte) 0x81),
	ERROR((byte) 0xAA),
	INFO((byte) 0xAB),
	LOGINACK((byte) 0xAD),
	RETURNSTATUS((byte) 0x79),
	RETURNVALUE((byte) 0xAC),
	ROW((byte) 0xD1),
	ENVCHANGE((byte) 0xE3),
	SSPI((byte) 0xED),
	DONE((byte) 0xFD),
	DONE_PROC((byte) 0xFE),
	DONE_IN_PROC((byte) 0xFF);

	private final GenUByte value;

	private Token(byte value) {
		this.value = new GenUByte(value);
	}

	public GenUByte getValue() {
		return value;
	}
}
