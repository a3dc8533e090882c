/*
 * Wraps one byte as a Number that reads it unsigned, writes it as a single payload byte and
 * compares by that byte.
 */
package com.norrirex.server.sql.lang;

import java.io.IOException;

/**
 * Unsigned byte (0-255) of a TDS message; the byte 0xA5 reads as 165.
 */
public class GenUByte extends Number implements PacketDataWriter {
	private static final long serialVersionUID = 1L;
	/**
	 * Mutable through setByte, so changing it changes the equality and hash of an instance already
	 * held in a set or map.
	 */
	private byte value;

	public GenUByte(byte value) {
		this.value = value;
	}

	public byte getByte() {
		return value;
	}

	public void setByte(byte value) {
		this.value = value;
	}

	@Override
	public int intValue() {
		return value & 0xff;
	}

	@Override
	public long longValue() {
		return intValue();
	}

	@Override
	public float floatValue() {
		return intValue();
	}

	@Override
	public double doubleValue() {
		return intValue();
	}

	@Override
	public void write(PacketDataOutput out) throws PacketRWException, IOException {
		out.writeByte(value);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof GenUByte && ((GenUByte) obj).value == value;
	}

	@Override
	public int hashCode() {
		// Hashes the signed byte, e.g. -91 for 0xA5; equal values still hash equally.
		return value;
	}

	@Override
	public String toString() {
		return String.valueOf(intValue());
	}
}
