/*
 * Base for the three NTLM message kinds. A factory finds the signature in a raw buffer, drops any
 * bytes before it, and reads the little-endian type number at offset 8. It then passes the trimmed
 * bytes to the matching subclass's read method. Static helpers decode little-endian unsigned
 * shorts, ints and UTF-16LE strings for subclasses in this package.
 */
package com.norrirex.server.ntlm;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public abstract class NTLMMessage {
	public enum MessageType {NEGOTIATE, CHALLENGE, AUTHENTICATE};

	private static final Charset CS_UTF16LE = Charset.forName("UTF-16LE");
	/**
	 * Compared byte by byte against the buffer in trimMessage; each character widens to its
	 * numeric value for the comparison.
	 */
	private static final char[] SIGNATURE = "NTLMSSP\0".toCharArray();

	NTLMMessage() {
	}

	public abstract MessageType getMessageType();
	abstract void read(byte[] data);
	
	public static NTLMMessage readMessage(byte[] data) {
		NTLMMessage msg = null;
		
		data = NTLMMessage.trimMessage(data);
		
		byte[] b = new byte[4];
		// Expects at least 12 bytes from the signature onward; otherwise arraycopy throws
		// IndexOutOfBoundsException.
		System.arraycopy(data, 8, b, 0, b.length);
		
		switch ((int) NTLMMessage.readUInt(b)) {
		case 1: msg = new NTLMNegotiate();
			break;
		case 2: msg = new NTLMChallenge();
			break;
		case 3: msg = new NTLMAuthenticate();
			break;
		default:
			throw new IllegalArgumentException(String.format("Invalidate message type %s does not match %s.", new String(data, 0, 8), new String(SIGNATURE)));
		}
		msg.read(data);
		
		return msg;
	}

	static int readUShort(byte[] b) {
		// Little-endian: bytes {0x34, 0x12} give 0x1234.
		return ((b[1] & 0xff) << 8 ) | (b[0] & 0xff);
	}

	static int readUShort(InputStream in) throws IOException {
		byte[] b = new byte[2];
		in.read(b);
		return ((b[1] & 0xff) << 8 ) | (b[0] & 0xff);
	}

	static long readUInt(byte[] b) {
		// Little-endian: bytes {3, 0, 0, 0} give 3, which readMessage maps to an authenticate
		// message.
		return ((b[3] & 0xff) << 24) | ((b[2] & 0xff) << 16) | ((b[1] & 0xff) << 8) | (b[0] & 0xff);
	}

	static long readUInt(InputStream in) throws IOException {
		byte[] b = new byte[4];
		in.read(b);
		return ((b[3] & 0xff) << 24) | ((b[2] & 0xff) << 16) | ((b[1] & 0xff) << 8) | (b[0] & 0xff);
	}

	static String readString(byte[] data, int offset, int length) throws IOException {
		return CS_UTF16LE.decode(ByteBuffer.wrap(data, offset, length)).toString();
	}
	
	public static byte[] trimMessage(byte[] data) {
		int index = -1;
		// The last start index tried is data.length - 8, so the inner loop never reads past the
		// end. A buffer shorter than 8 bytes runs no iterations and throws below.
		check: for (int i=0; i<data.length - SIGNATURE.length + 1; i++) {
			boolean found = true;
			for (int j=0; j<SIGNATURE.length; j++) {
				if (data[i+j] != SIGNATURE[j]) {
					found = false;
					break;
				}
			}
			if (found) {
				index = i;
				break check;
			}
		}

		if (index == -1) {
			throw new IllegalArgumentException(String.format("Invalidate NTLM message, signature %s not found.", new String(SIGNATURE)));
		}

		byte[] b = new byte[data.length - index];
		System.arraycopy(data, index, b, 0, b.length);

		return b;
	}

}
