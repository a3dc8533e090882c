/*
 * Models a packet header, with defaults of status NORMAL, length 8, SPID 0, packet id 1 and a zero
 * window. read fills a header from eight stream bytes, decoding length and SPID big-endian and
 * rejecting unknown types and lengths below 8; toBytes encodes the header back the same way. The
 * type has no default and must be set before toBytes is called.
 */
package com.norrirex.server.sql.lang;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * The 8-byte header opening every TDS packet: type, status, length, SPID, packet id and window.
 * Unlike the payload, length and SPID are sent big-endian; the length counts the header itself.
 */
public class PacketHeader {
	public static final int LENGTH = 8;

	public enum Type {
		SQL_BATCH((byte) 1),
		PRE_TDS7_LOGIN((byte) 2),
		RPC((byte) 3),
		TABULAR((byte) 4),
		ATTENTION((byte) 6),
		BULK_LOAD((byte) 7),
		FED_AUTH_TOKEN((byte) 8),
		TRANSACTION_MANAGER((byte) 14),
		TDS7_LOGIN((byte) 16),
		SSPI((byte) 17),
		PRE_LOGIN((byte) 18);

		private final GenUByte value;

		private Type(byte value) {
			this.value = new GenUByte(value);
		}

		public GenUByte getValue() {
			return value;
		}

		/**
		 * Compares unsigned, so callers pass the raw byte masked with 0xff.
		 */
		public static Type fromValue(int value) throws PacketRWException {
			for (Type t : values()) {
				if (t.value.intValue() == value)
					return t;
			}
			throw new PacketRWException("Unknown packet type 0x%02X.", value);
		}
	}

	public enum StatusFlag {
		NORMAL((byte) 0x00),
		EOM((byte) 0x01),
		IGNORE((byte) 0x02),
		RESET_CONNECTION((byte) 0x08),
		RESET_CONNECTION_SKIP_TRAN((byte) 0x10);

		private final byte value;

		private StatusFlag(byte value) {
			this.value = value;
		}

		public byte getValue() {
			return value;
		}
	}

	private Type type;
	private GenUByte status = new GenUByte(StatusFlag.NORMAL.getValue());
	/**
	 * Counts the header plus its payload, so a header alone has length 8.
	 */
	private GenUShort length = new GenUShort((short) LENGTH);
	private GenUShort spid = new GenUShort((short) 0);
	private GenUByte packetID = new GenUByte((byte) 1);
	/**
	 * The default GenNull window is written by toBytes as a zero byte; only a GenUByte window
	 * sends its own byte.
	 */
	private PacketDataWriter window = GenNull.NULL;

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public GenUByte getStatus() {
		return status;
	}

	public void setStatus(GenUByte status) {
		this.status = status;
	}

	/**
	 * True when the status carries end-of-message, so this is the last packet of its message.
	 */
	public boolean isEOM() {
		return (status.intValue() & StatusFlag.EOM.getValue()) != 0;
	}

	public GenUShort getLength() {
		return length;
	}

	public void setLength(GenUShort length) {
		this.length = length;
	}

	public GenUShort getSPID() {
		return spid;
	}

	public void setSPID(GenUShort spid) {
		this.spid = spid;
	}

	public GenUByte getPacketID() {
		return packetID;
	}

	public void setPacketID(GenUByte packetID) {
		this.packetID = packetID;
	}

	public PacketDataWriter getWindow() {
		return window;
	}

	public void setWindow(PacketDataWriter window) {
		this.window = window;
	}

	/**
	 * Reads the next header; the stream must hold all eight bytes.
	 */
	public static PacketHeader read(InputStream in) throws PacketRWException, IOException {
		byte[] b = new byte[LENGTH];
		int n = 0;
		// A stream read can return fewer bytes than asked, so this loops until all eight bytes
		// arrive.
		while (n < LENGTH) {
			int c = in.read(b, n, LENGTH - n);
			if (c < 0)
				throw new EOFException(String.format("Stream closed after %d of %d packet header bytes.", n, LENGTH));
			n += c;
		}
		PacketHeader ph = new PacketHeader();
		ph.type = Type.fromValue(b[0] & 0xff);
		ph.status = new GenUByte(b[1]);
		// Big-endian: the bytes 0x00 0x10 give 16, which is a packet with 8 payload bytes.
		ph.length = new GenUShort((short) (((b[2] & 0xff) << 8) | (b[3] & 0xff)));
		// A length below 8 would give a negative payload size once the header is subtracted.
		if (ph.length.intValue() < LENGTH)
			throw new PacketRWException("Invalid packet length %d.", ph.length.intValue());
		ph.spid = new GenUShort((short) (((b[4] & 0xff) << 8) | (b[5] & 0xff)));
		ph.packetID = new GenUByte(b[6]);
		// The window byte that was read is kept as a GenUByte, so toBytes sends it back unchanged.
		ph.window = new GenUByte(b[7]);
		return ph;
	}

	public byte[] toBytes() {
		int len = length.intValue();
		int sp = spid.intValue();
		// Any other window writer, such as the default GenNull, becomes 0.
		byte win = (window instanceof GenUByte) ? ((GenUByte) window).getByte() : 0;
		// Length and SPID are split high byte first, e.g. length 4096 gives 0x10 0x00.
		return new byte[] { type.getValue().getByte(), status.getByte(), (byte) (len >> 8), (byte) len, (byte) (sp >> 8),
				(byte) sp, packetID.getByte(), win };
	}

	@Override
	public String toString() {
		return String.format("%s{type = %s, status = %s, length = %s, spid = %s, packetID = %s}", getClass().getSimpleName(), type,
				status, length, spid, packetID);
	}
}
