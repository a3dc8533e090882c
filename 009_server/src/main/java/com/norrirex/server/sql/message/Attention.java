/*
 * Reads an attention request from the client and accepts it only when no bytes remain after the
 * reader's position; the session is kept only to name it in the error.
 */
package com.norrirex.server.sql.message;

import com.norrirex.server.sql.SqlSession;
import com.norrirex.server.sql.lang.PacketDataReader;
import com.norrirex.server.sql.lang.PacketRWException;
import com.norrirex.server.sql.lang.PacketReader;

/**
 * Attention (cancel) request; it has no payload.
 */
public class Attention implements PacketDataReader {
	private final SqlSession session;

	public Attention(SqlSession session) {
		this.session = session;
	}

	@Override
	public void read(PacketReader r) throws PacketRWException {
		// Even one leftover byte fails the read instead of being ignored, so a malformed cancel
		// ends in a PacketRWException.
		if (r.remaining() != 0)
			throw new PacketRWException("%s: Unexpected %d bytes in attention message.", session, r.remaining());
	}
}
