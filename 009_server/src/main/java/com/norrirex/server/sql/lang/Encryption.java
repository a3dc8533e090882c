/*
 * Maps each pre-login ENCRYPTION byte to a constant and back; fromValue scans the constants in
 * order and throws for a byte that none of them holds.
 */
package com.norrirex.server.sql.lang;

/**
 * The ENCRYPTION option of a pre-login message.
 */
public enum Encryption {
	ENCRYPT_OFF((byte) 0x00),
	ENCRYPT_ON((byte) 0x01),
	ENCRYPT_NOT_SUP((byte) 0x02),
	ENCRYPT_REQ((byte) 0x03),
	ENCRYPT_CLIENT_CERT_OFF((byte) 0x80),
	ENCRYPT_CLIENT_CERT_ON((byte) 0x81),
	ENCRYPT_CLIENT_CERT_REQ((byte) 0x83);

	private final byte value;

	private Encryption(byte value) {
		this.value = value;
	}

	public byte getValue() {
		return value;
	}

	public static Encryption fromValue(byte value) throws EnumValueLookupException {
		for (Encryption e : values()) {
			if (e.value == value)
				return e;
		}
		// Masking makes a byte such as 0x80 print as 80 rather than sign-extended.
		throw new EnumValueLookupException("Unknown encryption option 0x%02X.", value & 0xff);
	}
}
