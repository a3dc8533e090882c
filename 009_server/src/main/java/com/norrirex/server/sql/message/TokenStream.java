package com.norrirex.server.sql.message;

import com.norrirex.server.sql.SqlSession;
import com.norrirex.server.sql.lang.PacketDataWriter;

/**
 * A token of a tabular response sent by the session.
 */
public abstract class TokenStream implements PacketDataWriter {
	protected final SqlSession session;

	protected TokenStream(SqlSession session) {
		this.session = session;
	}

	public abstract Token getToken();
}
