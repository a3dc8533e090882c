package com.norrirex.server.sql.lang;

import java.io.IOException;

/**
 * A client message that reads itself from the payload of a TDS message.
 */
public interface PacketDataReader {
	void read(PacketReader r) throws PacketRWException, IOException;
}
