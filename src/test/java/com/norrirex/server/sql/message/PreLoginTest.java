/*
 * Tests the packet layer against hand-built byte images. A PacketWriter with a small packet size
 * splits one payload into several packets. Each packet has an 8-byte header with the type, status,
 * big-endian length, SPID and a packet ID that rises by one per packet, and a PacketReader joins
 * the packets back. A client pre-login payload is decoded through its option table, and a server
 * pre-login written through PacketWriter reads back with the same field values. In both writer
 * tests the status is set to end-of-message only after the payload is written and before flush,
 * and only the last packet shows it.
 */
package com.norrirex.server.sql.message;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrirex.server.sql.lang.Encryption;
import com.norrirex.server.sql.lang.GenUByte;
import com.norrirex.server.sql.lang.GenUShort;
import com.norrirex.server.sql.lang.PacketHeader;
import com.norrirex.server.sql.lang.PacketReader;
import com.norrirex.server.sql.lang.PacketWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class PreLoginTest {

	/**
	 * Builds a header with packet ID 1; as the first test's bytes show, the writer raises the ID
	 * on each following packet (2, then 3).
	 */
	private static PacketHeader header(PacketHeader.Type type, short spid) {
		PacketHeader ph = new PacketHeader();
		ph.setType(type);
		ph.setSPID(new GenUShort(spid));
		ph.setPacketID(new GenUByte((byte) 1));
		return ph;
	}

	@Test
	void messageIsSplitIntoPacketsWithBigEndianHeadersAndJoinedAgain() throws Exception {
		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		PacketHeader ph = header(PacketHeader.Type.TABULAR, (short) 0x0102);
		// The packet size of 16 includes the 8-byte header, leaving 8 payload bytes per packet, so
		// the 20 bytes go out as 8, 8 and 4, giving 3 headers plus 20 bytes, or 44 in all.
		PacketWriter w = new PacketWriter(wire, 16, ph);
		byte[] payload = new byte[20];
		for (int i = 0; i < payload.length; i++)
			payload[i] = (byte) (i + 1);
		w.writeBytes(payload);
		// The two full packets already carry status 0 in the asserted bytes, so setting
		// end-of-message here, before flush, reaches only the final 4-byte packet.
		ph.setStatus(new GenUByte(PacketHeader.StatusFlag.EOM.getValue()));
		w.flush();

		byte[] b = wire.toByteArray();
		assertEquals(3 * 8 + 20, b.length);
		// first packet: type 4, status NORMAL, length 16, SPID 0x0102, packet id 1
		assertArrayEquals(new byte[] { 4, 0, 0, 16, 1, 2, 1, 0 }, Arrays.copyOfRange(b, 0, 8));
		// The second header starts at offset 16 (8 header plus 8 payload bytes), and the last at
		// 32; its length 12 is 8 header bytes plus the 4 left over.
		assertArrayEquals(new byte[] { 4, 0, 0, 16, 1, 2, 2, 0 }, Arrays.copyOfRange(b, 16, 24));
		// last packet: 4 payload bytes, end of message
		assertArrayEquals(new byte[] { 4, 1, 0, 12, 1, 2, 3, 0 }, Arrays.copyOfRange(b, 32, 40));

		PacketReader r = new PacketReader(new ByteArrayInputStream(b));
		assertEquals(PacketHeader.Type.TABULAR, r.getHeader().getType());
		assertEquals(0x0102, r.getHeader().getSPID().intValue());
		// The reader's remaining count spans all three packets, so one read of 20 bytes returns
		// the joined payload without the headers in between.
		assertArrayEquals(payload, r.readBytes(r.remaining()));
	}

	@Test
	void clientPreLoginIsDecodedFromItsOptionTable() throws Exception {
		// The option table holds entries of token, 2-byte offset and 2-byte length, ending in
		// 0xFF: token 0 at offset 16 for 6 bytes, token 1 at 22 for 1 byte, token 4 at 23 for 1
		// byte. At 16 the version reads 14, 0, build 0x07EB = 2027 big-endian, then sub-build 0;
		// byte 22 is the encryption value and byte 23 the MARS value, for 24 bytes in all.
		byte[] payload = { 0x00, 0x00, 0x10, 0x00, 0x06, 0x01, 0x00, 0x16, 0x00, 0x01, 0x04, 0x00, 0x17, 0x00, 0x01, (byte) 0xFF,
				0x0E, 0x00, 0x07, (byte) 0xEB, 0x00, 0x00, 0x02, 0x00 };
		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		// Type 0x12, status 1 for end-of-message, then length 8 + 24 = 32 as two big-endian bytes
		// whose high byte is 0, SPID 0 and packet ID 1.
		wire.write(new byte[] { 0x12, 0x01, 0x00, (byte) (8 + payload.length), 0x00, 0x00, 0x01, 0x00 });
		wire.write(payload);

		PacketReader r = new PacketReader(new ByteArrayInputStream(wire.toByteArray()));
		assertEquals(PacketHeader.Type.PRE_LOGIN, r.getHeader().getType());
		PreLogin p = r.read(new PreLogin(null));
		assertEquals(14, p.getMajorVersion().intValue());
		assertEquals(0, p.getMinorVersion().intValue());
		assertEquals(2027, p.getBuild().intValue());
		assertEquals(Encryption.ENCRYPT_NOT_SUP, p.getEncryption());
		assertEquals(0, p.getMars().intValue());
	}

	@Test
	void serverPreLoginReadsBackAsWritten() throws Exception {
		PreLogin out = new PreLogin(null);
		out.setMajorVersion(new GenUByte((byte) 14));
		out.setMinorVersion(new GenUByte((byte) 0));
		out.setBuild(new GenUShort((short) 2027));
		out.setSubBuild(new GenUShort((short) 0));
		out.setEncryption(Encryption.ENCRYPT_CLIENT_CERT_REQ);
		out.setInstValidity(new byte[] { 0 });
		out.setMars(new GenUByte((byte) 1));
		out.setFedAuthRequired(new GenUByte((byte) 0));

		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		PacketHeader ph = header(PacketHeader.Type.PRE_LOGIN, (short) 0);
		// A packet size of 4096 leaves room for the whole pre-login, so it goes out as one
		// end-of-message packet.
		PacketWriter w = new PacketWriter(wire, 4096, ph);
		w.write(out);
		ph.setStatus(new GenUByte(PacketHeader.StatusFlag.EOM.getValue()));
		w.flush();

		PreLogin in = new PacketReader(new ByteArrayInputStream(wire.toByteArray())).read(new PreLogin(null));
		assertEquals(14, in.getMajorVersion().intValue());
		assertEquals(2027, in.getBuild().intValue());
		assertEquals(Encryption.ENCRYPT_CLIENT_CERT_REQ, in.getEncryption());
		assertEquals(1, in.getMars().intValue());
		assertEquals(0, in.getFedAuthRequired().intValue());
	}
}
