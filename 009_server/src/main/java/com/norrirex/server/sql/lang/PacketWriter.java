package com.norrirex.server.sql.lang;

import com.norrirex.server.sql.SqlSession;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes one TDS message. The payload is cut into packets of the session's packet size: each
 * full packet is sent as soon as it fills, with the header's status as it is then, and flush
 * sends the rest with the header's status at that time, which callers set to EOM just before.
 * Every packet gets its own length, and the packet id counts up from the header's.
 */
public class PacketWriter implements PacketDataOutput {
	private final OutputStream out;
	private final int packetSize;
	private final PacketHeader header;
	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	public PacketWriter(SqlSession session, PacketHeader header) throws IOException {
		this(session.getSqlSocket().getOutputStream(), session.getPacketSize(), header);
	}

	public PacketWriter(OutputStream out, int packetSize, PacketHeader header) {
		this.out = out;
		this.packetSize = packetSize;
		this.header = header;
	}

	public PacketHeader getHeader() {
		return header;
	}

	@Override
	public void write(PacketDataWriter data) throws PacketRWException, IOException {
		data.write(this);
	}

	@Override
	public void writeBytes(byte[] b) throws PacketRWException, IOException {
		buffer.write(b);
		sendFullPackets();
	}

	@Override
	public void writeByte(int b) throws PacketRWException, IOException {
		buffer.write(b);
		sendFullPackets();
	}

	@Override
	public void writeShort(int s) throws PacketRWException, IOException {
		writeBytes(new byte[] { (byte) s, (byte) (s >> 8) });
	}

	@Override
	public void writeInt(int i) throws PacketRWException, IOException {
		writeBytes(new byte[] { (byte) i, (byte) (i >> 8), (byte) (i >> 16), (byte) (i >> 24) });
	}

	@Override
	public void writeLong(long l) throws PacketRWException, IOException {
		writeInt((int) l);
		writeInt((int) (l >> 32));
	}

	/**
	 * A full packet is sent only while more bytes follow it, so the last packet of the message is
	 * always left for flush.
	 */
	private void sendFullPackets() throws IOException {
		int max = packetSize - PacketHeader.LENGTH;
		if (buffer.size() <= max)
			return;
		byte[] b = buffer.toByteArray();
		int off = 0;
		while (b.length - off > max) {
			sendPacket(b, off, max, header.getStatus());
			off += max;
		}
		buffer.reset();
		buffer.write(b, off, b.length - off);
	}

	private void sendPacket(byte[] b, int off, int len, GenUByte status) throws IOException {
		GenUByte saved = header.getStatus();
		header.setStatus(status);
		header.setLength(new GenUShort((short) (PacketHeader.LENGTH + len)));
		out.write(header.toBytes());
		out.write(b, off, len);
		header.setStatus(saved);
		header.setPacketID(new GenUByte((byte) (header.getPacketID().intValue() + 1)));
	}

	public void flush() throws PacketRWException, IOException {
		byte[] b = buffer.toByteArray();
		buffer.reset();
		sendPacket(b, 0, b.length, header.getStatus());
		out.flush();
	}
}
