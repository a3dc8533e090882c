package com.norrirex.server.sql.message;

import com.norrirex.server.sql.lang.PacketRWException;
import com.norrirex.server.sql.lang.PacketReader;

/**
 * ALL_HEADERS opening SQL batch and RPC requests: a total length that counts itself, then the
 * headers, which the server skips.
 */
final class AllHeaders {

	private AllHeaders() {
	}

	static void skip(PacketReader r) throws PacketRWException {
		int start = r.getPosition();
		int total = r.readInt();
		if (total < 4 || total > r.getPayloadLength() - start)
			throw new PacketRWException("Invalid ALL_HEADERS length %d.", total);
		r.setPosition(start + total);
	}
}
