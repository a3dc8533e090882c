package com.norrirex.server.sql.lang;

import java.io.IOException;

/**
 * Payload sink of a TDS message; multi-byte numbers are written little-endian, as TDS sends them.
 */
public interface PacketDataOutput {

	void write(PacketDataWriter data) throws PacketRWException, IOException;

	void writeBytes(byte[] b) throws PacketRWException, IOException;

	void writeByte(int b) throws PacketRWException, IOException;

	void writeShort(int s) throws PacketRWException, IOException;

	void writeInt(int i) throws PacketRWException, IOException;

	void writeLong(long l) throws PacketRWException, IOException;
}
