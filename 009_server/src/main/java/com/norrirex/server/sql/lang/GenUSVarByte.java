/*
 * Holds a byte array as a US_VARBYTE and writes a two-byte length followed by the bytes; a null
 * array becomes an empty one at construction.
 */
package com.norrirex.server.sql.lang;

import java.io.IOException;

/**
 * US_VARBYTE: a two-byte length followed by that many bytes.
 */
public class GenUSVarByte implements PacketDataWriter {
	private final byte[] value;

	public GenUSVarByte(byte[] value) {
		this.value = value == null ? new byte[0] : value;
	}

	public byte[] getBytes() {
		return value;
	}

	@Override
	public void write(PacketDataOutput out) throws PacketRWException, IOException {
		// Lengths over 65535 cannot be encoded in the two-byte prefix.
		if (value.length > 0xffff) {
			throw new PacketRWException("US_VARBYTE value longer than 65535 bytes: %d.", value.length);
		}
		out.writeShort(value.length);
		out.writeBytes(value);
	}
}
