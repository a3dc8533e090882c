/*
 * Holds a string as a US_VARCHAR, read and written as a two-byte character count followed by
 * UTF-16LE characters; null is written as a zero count.
 */
package com.norrirex.server.sql.lang;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * US_VARCHAR: a two-byte character count followed by that many UTF-16LE characters.
 */
public class GenUSVarChar implements PacketDataWriter {
	private final String value;

	public GenUSVarChar(String value) {
		this.value = value;
	}

	public String getString() {
		return value;
	}

	public static GenUSVarChar read(PacketReader r) throws PacketRWException {
		// readUShort gives 0 to 65535 characters, so up to twice that many bytes are read.
		int len = r.readUShort();
		return new GenUSVarChar(r.readUnicode(len));
	}

	@Override
	public void write(PacketDataOutput out) throws PacketRWException, IOException {
		String s = value == null ? "" : value;
		// The limit counts Java chars, each of which becomes two UTF-16LE bytes.
		if (s.length() > 0xffff) {
			throw new PacketRWException("US_VARCHAR value longer than 65535 characters.");
		}
		out.writeShort(s.length());
		out.writeBytes(s.getBytes(StandardCharsets.UTF_16LE));
	}

	@Override
	public String toString() {
		return value;
	}
}
