/*
 * Wraps a 64-bit long as a Number and writes it as eight payload bytes. Every getter reads the
 * value as signed, so values above the signed range come out negative.
 */
package com.norrirex.server.sql.lang;

import java.io.IOException;

/**
 * 64-bit number of a TDS message, written little-endian.
 */
public class GenULongLong extends Number implements PacketDataWriter {
	private static final long serialVersionUID = 1L;
	private long value;

	public GenULongLong(long value) {
		this.value = value;
	}

	@Override
	public int intValue() {
		// Keeps only the low 32 bits.
		return (int) value;
	}

	@Override
	public long longValue() {
		return value;
	}

	@Override
	public float floatValue() {
		return value;
	}

	@Override
	public double doubleValue() {
		return value;
	}

	@Override
	public void write(PacketDataOutput out) throws PacketRWException, IOException {
		out.writeLong(value);
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
