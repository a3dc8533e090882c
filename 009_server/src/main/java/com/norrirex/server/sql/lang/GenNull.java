package com.norrirex.server.sql.lang;

import java.io.IOException;

/**
 * A field sent as a single zero byte, such as the window byte of a packet header.
 */
public final class GenNull implements PacketDataWriter {
	public static final GenNull NULL = new GenNull();

	private GenNull() {
	}

	@Override
	public void write(PacketDataOutput out) throws PacketRWException, IOException {
		out.writeByte(0);
	}

	@Override
	public String toString() {
		return "NULL";
	}
}
