package com.norrirex.server.sql.lang;

import java.io.IOException;

/**
 * Anything that writes itself into the payload of a TDS message.
 */
public interface PacketDataWriter {
	void write(PacketDataOutput out) throws PacketRWException, IOException;
}
