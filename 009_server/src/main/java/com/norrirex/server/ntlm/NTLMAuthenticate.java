/*
 * Parses a client's AUTHENTICATE message. read pulls each field from the header's security
 * buffers, using NTLMNegotiate's helpers for slicing and UTF-16LE strings.
 */
package com.norrirex.server.ntlm;

/**
 * AUTHENTICATE (type 3) message: the responses to the challenge and the client's domain, user
 * and workstation names.
 */
public class NTLMAuthenticate extends NTLMMessage {
	private byte[] lmResponse;
	private byte[] ntResponse;
	private String domain;
	private String userName;
	private String workstation;
	private long flags;

	NTLMAuthenticate() {
	}

	@Override
	public MessageType getMessageType() {
		return MessageType.AUTHENTICATE;
	}

	@Override
	void read(byte[] data) {
		lmResponse = readBytesField(data, 12);
		ntResponse = readBytesField(data, 20);
		domain = NTLMNegotiate.readUnicodeField(data, 28);
		userName = NTLMNegotiate.readUnicodeField(data, 36);
		workstation = NTLMNegotiate.readUnicodeField(data, 44);
		// These are the four bytes at offset 60, read as unsigned. A message shorter than 64 bytes
		// reads 0, because slice then returns zeros.
		flags = readUInt(NTLMNegotiate.slice(data, 60, 4));
	}

	/**
	 * Reads a two-byte length at fieldOffset and a four-byte offset four bytes later. For example,
	 * length 24 at offset 88 in a 200-byte message yields bytes 88 to 111. An out-of-range buffer
	 * gives an empty array, and an offset above the int range turns negative in the cast and is
	 * caught by off < 0.
	 */
	private static byte[] readBytesField(byte[] data, int fieldOffset) {
		int len = readUShort(NTLMNegotiate.slice(data, fieldOffset, 2));
		int off = (int) readUInt(NTLMNegotiate.slice(data, fieldOffset + 4, 4));
		if (off < 0 || off + len > data.length)
			return new byte[0];
		return NTLMNegotiate.slice(data, off, len);
	}

	public byte[] getLmResponse() {
		return lmResponse;
	}

	public byte[] getNtResponse() {
		return ntResponse;
	}

	public String getDomain() {
		return domain;
	}

	public String getUserName() {
		return userName;
	}

	public String getWorkstation() {
		return workstation;
	}

	public long getFlags() {
		return flags;
	}
}
