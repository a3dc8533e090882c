/*
 * Reads a whole message eagerly in the constructor, joining the payloads of packets up to the one
 * with EOM in its status and keeping the first header. After that, every read comes from the
 * in-memory payload through a cursor that each read advances. need checks the bounds before any
 * byte is taken, so a short message fails with PacketRWException. Message classes read themselves
 * through read, which hands them this reader.
 */
package com.norrirex.server.sql.lang;

import com.norrirex.server.sql.SqlSession;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads one whole TDS message: the packets up to the one flagged end-of-message are joined into
 * one payload, which the message classes then read from the front, little-endian.
 */
public class PacketReader {
	private final PacketHeader header;
	private final byte[] payload;
	/**
	 * Cursor into the payload; setPosition and need keep it between 0 and payload.length.
	 */
	private int pos = 0;

	public PacketReader(SqlSession session) throws PacketRWException, IOException {
		this(session.getSqlSocket().getInputStream());
	}

	public PacketReader(InputStream in) throws PacketRWException, IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		PacketHeader first = null;
		PacketHeader ph;
		do {
			ph = PacketHeader.read(in);
			// Every later packet must have the first packet's type, or the message is rejected.
			if (first == null)
				first = ph;
			else if (ph.getType() != first.getType())
				throw new PacketRWException("Packet of type %s inside a %s message.", ph.getType(), first.getType());
			// The header length includes its own 8 bytes, e.g. a length of 4096 leaves 4088
			// payload bytes.
			byte[] b = new byte[ph.getLength().intValue() - PacketHeader.LENGTH];
			int n = 0;
			// Loops because a stream read may return fewer bytes than asked.
			while (n < b.length) {
				int c = in.read(b, n, b.length - n);
				if (c < 0)
					throw new EOFException(String.format("Stream closed after %d of %d packet bytes.", n, b.length));
				n += c;
			}
			bos.write(b);
		} while (!ph.isEOM());
		this.header = first;
		this.payload = bos.toByteArray();
	}

	public PacketHeader getHeader() {
		return header;
	}

	public <T extends PacketDataReader> T read(T reader) throws PacketRWException, IOException {
		reader.read(this);
		return reader;
	}

	public int getPosition() {
		return pos;
	}

	public void setPosition(int pos) throws PacketRWException {
		if (pos < 0 || pos > payload.length)
			throw new PacketRWException("Position %d outside of the %d byte message.", pos, payload.length);
		this.pos = pos;
	}

	public int getPayloadLength() {
		return payload.length;
	}

	public int remaining() {
		return payload.length - pos;
	}

	private void need(int n) throws PacketRWException {
		// Negative counts are refused as well, so a bad length taken from the message cannot move
		// the cursor backwards.
		if (n < 0 || pos + n > payload.length)
			throw new PacketRWException("Message too short: %d bytes needed at offset %d of %d.", n, pos, payload.length);
	}

	public int readUByte() throws PacketRWException {
		need(1);
		return payload[pos++] & 0xff;
	}

	public int readUShort() throws PacketRWException {
		need(2);
		int v = (payload[pos] & 0xff) | ((payload[pos + 1] & 0xff) << 8);
		pos += 2;
		return v;
	}

	/**
	 * Big-endian two-byte number, as in the pre-login option table.
	 */
	public int readUShortBE() throws PacketRWException {
		need(2);
		int v = ((payload[pos] & 0xff) << 8) | (payload[pos + 1] & 0xff);
		pos += 2;
		return v;
	}

	public int readInt() throws PacketRWException {
		need(4);
		int v = (payload[pos] & 0xff) | ((payload[pos + 1] & 0xff) << 8) | ((payload[pos + 2] & 0xff) << 16)
				| ((payload[pos + 3] & 0xff) << 24);
		pos += 4;
		return v;
	}

	public long readLong() throws PacketRWException {
		// Masking keeps the low half from sign-extending into the high one.
		long lo = readInt() & 0xffffffffL;
		long hi = readInt() & 0xffffffffL;
		// The low int comes first, e.g. bytes 01 00 00 00 02 00 00 00 give 0x0000000200000001.
		return (hi << 32) | lo;
	}

	public byte[] readBytes(int n) throws PacketRWException {
		need(n);
		byte[] b = new byte[n];
		System.arraycopy(payload, pos, b, 0, n);
		pos += n;
		return b;
	}

	/**
	 * Reads a count of UTF-16LE characters, two bytes each.
	 */
	public String readUnicode(int chars) throws PacketRWException {
		return new String(readBytes(chars * 2), StandardCharsets.UTF_16LE);
	}
}
