/*
 * Wraps a 16-bit short as an unsigned Number. shortValue gives the raw signed short, the other
 * getters and toString give 0 to 65535, and write sends two bytes.
 */
package com.norrirex.server.sql.lang;

import java.io.IOException;

/**
 * Unsigned 16-bit number of a TDS message, written little-endian.
 */
public class GenUShort extends Number implements PacketDataWriter {
	private static final long serialVersionUID = 1L;
	/**
	 * Mutable through setShort, which changes equality and hash.
	 */
	private short value;

	public GenUShort(short value) {
		this.value = value;
	}

	public void setShort(short value) {
		this.value = value;
	}

	@Override
	public short shortValue() {
		return value;
	}

	@Override
	public int intValue() {
		// E.g. the short -1, bits 0xFFFF, gives 65535.
		return value & 0xffff;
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
		out.writeShort(value);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof GenUShort && ((GenUShort) obj).value == value;
	}

	@Override
	public int hashCode() {
		// Hashes the signed short; equal values still hash equally.
		return value;
	}

	@Override
	public String toString() {
		return String.valueOf(intValue());
	}
}
