package com.norrirex.server.postgresql;

/**
 * Format code of a parameter or result column: 0 for text, 1 for binary.
 */
enum PgFormat {
	TEXT((short) 0),
	BINARY((short) 1);

	private final short shortValue;

	private PgFormat(short shortValue) {
		this.shortValue = shortValue;
	}

	short getShortValue() {
		return shortValue;
	}

	static PgFormat fromShortValue(short value) {
		for (PgFormat f : values()) {
			if (f.shortValue == value)
				return f;
		}
		throw new IllegalArgumentException(String.format("Invalid format code %d.", value));
	}
}
