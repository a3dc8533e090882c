/*
 * Wraps a 32-bit int as an unsigned Number. intValue gives the raw bits, longValue and toString
 * give the unsigned value, and write sends four bytes.
 */
package com.norrirex.server.sql.lang;

import java.io.IOException;

/**
 * Unsigned 32-bit number of a TDS message, written little-endian.
 */
public class GenULong extends Number implements PacketDataWriter {
	private static final long serialVersionUID = 1L;
	private int value;

	public GenULong(int value) {
		this.value = value;
	}

	@Override
	public int intValue() {
		return value;
	}

	@Override
	public long longValue() {
		// Masking widens without sign, e.g. bits 0xFFFFFFFF give 4294967295 rather than -1.
		return value & 0xffffffffL;
	}

	@Override
	public float floatValue() {
		return longValue();
	}

	@Override
	public double doubleValue() {
		return longValue();
	}

	@Override
	public void write(PacketDataOutput out) throws PacketRWException, IOException {
		// Byte order comes from the output, which is little-endian in both the buffer and the
		// packet writer.
		out.writeInt(value);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof GenULong && ((GenULong) obj).value == value;
	}

	@Override
	public int hashCode() {
		return value;
	}

	@Override
	public String toString() {
		return String.valueOf(longValue());
	}
}
