package com.norrirex.server.ntlm;

import java.io.IOException;

/**
 * NEGOTIATE (type 1) message: the client's flags, and optionally its domain and workstation.
 */
public class NTLMNegotiate extends NTLMMessage {
	private long flags;
	private String domain;
	private String workstation;

	NTLMNegotiate() {
	}

	@Override
	public MessageType getMessageType() {
		return MessageType.NEGOTIATE;
	}

	/**
	 * Domain and workstation of a negotiate message are OEM (single-byte) strings.
	 */
	@Override
	void read(byte[] data) {
		flags = readUInt(slice(data, 12, 4));
		domain = readOemField(data, 16);
		workstation = readOemField(data, 24);
	}

	static byte[] slice(byte[] data, int offset, int length) {
		byte[] b = new byte[length];
		if (offset + length <= data.length)
			System.arraycopy(data, offset, b, 0, length);
		return b;
	}

	private static String readOemField(byte[] data, int fieldOffset) {
		if (fieldOffset + 8 > data.length)
			return null;
		int len = readUShort(slice(data, fieldOffset, 2));
		int off = (int) readUInt(slice(data, fieldOffset + 4, 4));
		if (len == 0 || off + len > data.length)
			return null;
		return new String(data, off, len, java.nio.charset.StandardCharsets.US_ASCII);
	}

	/**
	 * Reads a security buffer field (length, max length, offset) as a UTF-16LE string, or null
	 * when empty.
	 */
	static String readUnicodeField(byte[] data, int fieldOffset) {
		if (fieldOffset + 8 > data.length)
			return null;
		int len = readUShort(slice(data, fieldOffset, 2));
		int off = (int) readUInt(slice(data, fieldOffset + 4, 4));
		if (len == 0 || off + len > data.length)
			return null;
		try {
			return readString(data, off, len);
		} catch (IOException ex) {
			return null;
		}
	}

	public long getFlags() {
		return flags;
	}

	public String getDomain() {
		return domain;
	}

	public String getWorkstation() {
		return workstation;
	}
}
