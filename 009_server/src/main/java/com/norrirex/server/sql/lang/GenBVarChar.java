/*
 * Holds a string as a B_VARCHAR: read takes a one-byte count and that many UTF-16LE characters,
 * and write sends the count and the encoded characters back.
 */
package com.norrirex.server.sql.lang;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * B_VARCHAR: a one-byte character count followed by that many UTF-16LE characters, so at most
 * 255 characters.
 */
public class GenBVarChar implements PacketDataWriter {
	private final String value;

	public GenBVarChar(String value) {
		this.value = value;
	}

	public String getString() {
		return value;
	}

	public static GenBVarChar read(PacketReader r) throws PacketRWException {
		int len = r.readUByte();
		return new GenBVarChar(r.readUnicode(len));
	}

	@Override
	public void write(PacketDataOutput out) throws PacketRWException, IOException {
		// Null is sent as an empty string, a single zero count byte.
		String s = value == null ? "" : value;
		// The limit counts Java chars, so a character outside the BMP uses two of the 255.
		if (s.length() > 255) {
			throw new PacketRWException("B_VARCHAR value longer than 255 characters: %s.", s);
		}
		out.writeByte(s.length());
		out.writeBytes(s.getBytes(StandardCharsets.UTF_16LE));
	}

	@Override
	public String toString() {
		return value;
	}
}
