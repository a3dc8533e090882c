/*
 * Reads and writes the pre-login exchange in either of two forms. read first peeks at one byte. If
 * it is a TLS record type, the whole rest of the message is kept as an opaque payload. Otherwise
 * read walks the option table, jumping to each option's data and back to the next entry. write
 * does the reverse: a set payload is written unchanged; otherwise each non-null field becomes one
 * table entry and one data block, and the offsets are computed once the table size is known.
 */
package com.norrirex.server.sql.message;

import com.norrirex.server.sql.SqlSession;
import com.norrirex.server.sql.lang.Encryption;
import com.norrirex.server.sql.lang.EnumValueLookupException;
import com.norrirex.server.sql.lang.GenUByte;
import com.norrirex.server.sql.lang.GenUShort;
import com.norrirex.server.sql.lang.PacketDataOutput;
import com.norrirex.server.sql.lang.PacketDataReader;
import com.norrirex.server.sql.lang.PacketDataWriter;
import com.norrirex.server.sql.lang.PacketRWException;
import com.norrirex.server.sql.lang.PacketReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * PRELOGIN message: a table of options (token, big-endian offset and length) closed by 0xFF,
 * then the option data. While TLS is negotiated the message carries TLS handshake bytes instead,
 * recognised by a first byte that is a TLS record type (20-23) rather than an option token.
 */
public class PreLogin implements PacketDataReader, PacketDataWriter {
	private static final int VERSION = 0x00;
	private static final int ENCRYPTION = 0x01;
	private static final int INSTOPT = 0x02;
	private static final int THREADID = 0x03;
	private static final int MARS = 0x04;
	private static final int TRACEID = 0x05;
	private static final int FEDAUTHREQUIRED = 0x06;
	private static final int NONCEOPT = 0x07;
	private static final int TERMINATOR = 0xFF;

	private final SqlSession session;
	private GenUByte majorVersion;
	private GenUByte minorVersion;
	private GenUShort build;
	private GenUShort subBuild;
	private Encryption encryption;
	private byte[] instValidity;
	private Integer threadId;
	private GenUByte mars;
	private byte[] traceId;
	private GenUByte fedAuthRequired;
	private byte[] nonce;
	/**
	 * This is set by read when it sees a TLS record byte, or by the setter; while it is non-null
	 * it replaces everything else in write.
	 */
	private byte[] sslPayload;

	public PreLogin(SqlSession session) {
		this.session = session;
	}

	@Override
	public void read(PacketReader r) throws PacketRWException {
		if (r.remaining() > 0) {
			// Peeks at the first byte and steps back, so both branches start at the same position.
			int first = r.readUByte();
			r.setPosition(r.getPosition() - 1);
			if (first >= 20 && first <= 23) {
				sslPayload = r.readBytes(r.remaining());
				return;
			}
		}
		// Option offsets count from this position, the start of the table.
		int start = r.getPosition();
		// The loop's only exit is the 0xFF terminator.
		for (int token = r.readUByte(); token != TERMINATOR; token = r.readUByte()) {
			// Offset and length are read big-endian.
			int offset = r.readUShortBE();
			int length = r.readUShortBE();
			// Saves where the next table entry starts, because reading the option data moves the
			// reader.
			int next = r.getPosition();
			r.setPosition(start + offset);
			switch (token) {
			case VERSION:
				// The version needs 6 bytes: the major and minor bytes, then build and sub-build
				// as big-endian shorts.
				if (length < 6)
					throw new PacketRWException("%s: Pre-login version of %d bytes.", session, length);
				majorVersion = new GenUByte((byte) r.readUByte());
				minorVersion = new GenUByte((byte) r.readUByte());
				build = new GenUShort((short) r.readUShortBE());
				subBuild = new GenUShort((short) r.readUShortBE());
				break;
			case ENCRYPTION:
				// An unknown encryption value is rethrown as a PacketRWException that keeps the
				// lookup exception as its cause.
				try {
					encryption = Encryption.fromValue((byte) r.readUByte());
				} catch (EnumValueLookupException ex) {
					throw new PacketRWException(ex, "%s: %s", session, ex.getMessage());
				}
				break;
			case INSTOPT:
				instValidity = r.readBytes(length);
				break;
			case THREADID:
				// A thread id shorter than 4 bytes is left null, so write will not send it.
				threadId = length >= 4 ? r.readInt() : null;
				break;
			// Single-byte options read one byte whatever length the table gives.
			case MARS:
				mars = new GenUByte((byte) r.readUByte());
				break;
			case TRACEID:
				traceId = r.readBytes(length);
				break;
			case FEDAUTHREQUIRED:
				fedAuthRequired = new GenUByte((byte) r.readUByte());
				break;
			case NONCEOPT:
				nonce = r.readBytes(length);
				break;
			default:
				// Options this server does not know are skipped.
				break;
			}
			// Returns to the next table entry; any data bytes a case did not read are skipped.
			r.setPosition(next);
		}
	}

	/**
	 * Options left null are not sent.
	 */
	@Override
	public void write(PacketDataOutput out) throws PacketRWException, IOException {
		// A TLS payload replaces the whole message, so no option table is written.
		if (sslPayload != null) {
			out.writeBytes(sslPayload);
			return;
		}
		List<int[]> table = new ArrayList<>();
		List<byte[]> data = new ArrayList<>();
		if (majorVersion != null) {
			// The version is sent only when the major version is set; a missing minor version,
			// build or sub-build is sent as 0.
			int b = build == null ? 0 : build.intValue();
			int sb = subBuild == null ? 0 : subBuild.intValue();
			add(table, data, VERSION, new byte[] { majorVersion.getByte(), minorVersion == null ? 0 : minorVersion.getByte(),
					(byte) (b >> 8), (byte) b, (byte) (sb >> 8), (byte) sb });
		}
		if (encryption != null)
			add(table, data, ENCRYPTION, new byte[] { encryption.getValue() });
		if (instValidity != null)
			add(table, data, INSTOPT, instValidity);
		// The thread id goes out low byte first.
		if (threadId != null)
			add(table, data, THREADID, new byte[] { (byte) (int) threadId, (byte) (threadId >> 8), (byte) (threadId >> 16),
					(byte) (threadId >> 24) });
		if (mars != null)
			add(table, data, MARS, new byte[] { mars.getByte() });
		if (traceId != null)
			add(table, data, TRACEID, traceId);
		if (fedAuthRequired != null)
			add(table, data, FEDAUTHREQUIRED, new byte[] { fedAuthRequired.getByte() });
		if (nonce != null)
			add(table, data, NONCEOPT, nonce);
		// Data starts after the table, which takes 5 bytes per entry (token, two-byte offset,
		// two-byte length) plus the terminator byte. With version and encryption set, offset
		// starts at 2*5+1 = 11, the version occupies bytes 11 to 16, and encryption starts at 17.
		int offset = table.size() * 5 + 1;
		for (int i = 0; i < table.size(); i++) {
			out.writeByte(table.get(i)[0]);
			// Offset and length are written high byte first, matching readUShortBE in read.
			out.writeBytes(new byte[] { (byte) (offset >> 8), (byte) offset });
			int len = data.get(i).length;
			out.writeBytes(new byte[] { (byte) (len >> 8), (byte) len });
			// Each block starts where the previous one ends, in the order the entries were added.
			offset += len;
		}
		out.writeByte(TERMINATOR);
		// Blocks are written in table order, so the offsets computed above point at them.
		for (byte[] d : data)
			out.writeBytes(d);
	}

	/**
	 * An entry holds only its token; its offset and length come at write time from the data block
	 * at the same index.
	 */
	private static void add(List<int[]> table, List<byte[]> data, int token, byte[] d) {
		table.add(new int[] { token });
		data.add(d);
	}

	public GenUByte getMajorVersion() {
		return majorVersion;
	}

	public void setMajorVersion(GenUByte majorVersion) {
		this.majorVersion = majorVersion;
	}

	public GenUByte getMinorVersion() {
		return minorVersion;
	}

	public void setMinorVersion(GenUByte minorVersion) {
		this.minorVersion = minorVersion;
	}

	public GenUShort getBuild() {
		return build;
	}

	public void setBuild(GenUShort build) {
		this.build = build;
	}

	public GenUShort getSubBuild() {
		return subBuild;
	}

	public void setSubBuild(GenUShort subBuild) {
		this.subBuild = subBuild;
	}

	public Encryption getEncryption() {
		return encryption;
	}

	public void setEncryption(Encryption encryption) {
		this.encryption = encryption;
	}

	public void setInstValidity(byte[] instValidity) {
		this.instValidity = instValidity;
	}

	public GenUByte getMars() {
		return mars;
	}

	public void setMars(GenUByte mars) {
		this.mars = mars;
	}

	public GenUByte getFedAuthRequired() {
		return fedAuthRequired;
	}

	public void setFedAuthRequired(GenUByte fedAuthRequired) {
		this.fedAuthRequired = fedAuthRequired;
	}

	public void setNonce(byte[] nonce) {
		this.nonce = nonce;
	}

	public byte[] getSslPayload() {
		return sslPayload;
	}

	public void setSslPayload(byte[] sslPayload) {
		this.sslPayload = sslPayload;
	}
}
