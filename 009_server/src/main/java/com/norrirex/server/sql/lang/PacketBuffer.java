/*
 * Serializes writers into an in-memory byte array with the same little-endian encoding as the
 * packet writer. The caller can then use size to learn a token's length before sending it, and
 * toByteArray to get the bytes themselves.
 */
package com.norrirex.server.sql.lang;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Collects written data in memory, for tokens that send their own length before their data.
 */
public class PacketBuffer implements PacketDataOutput {
	private final ByteArrayOutputStream bos = new ByteArrayOutputStream();

	@Override
	public void write(PacketDataWriter data) throws PacketRWException, IOException {
		data.write(this);
	}

	@Override
	public void writeBytes(byte[] b) {
		bos.write(b, 0, b.length);
	}

	@Override
	public void writeByte(int b) {
		bos.write(b);
	}

	@Override
	public void writeShort(int s) {
		writeBytes(new byte[] { (byte) s, (byte) (s >> 8) });
	}

	@Override
	public void writeInt(int i) {
		writeBytes(new byte[] { (byte) i, (byte) (i >> 8), (byte) (i >> 16), (byte) (i >> 24) });
	}

	@Override
	public void writeLong(long l) {
		// Writes the low four bytes first and then the high four, keeping all eight bytes
		// little-endian.
		writeInt((int) l);
		writeInt((int) (l >> 32));
	}

	public int size() {
		return bos.size();
	}

	public byte[] toByteArray() {
		return bos.toByteArray();
	}
}
