package com.norrirex.server.sql.message;

import com.norrirex.server.sql.SqlSession;

/**
 * DONEPROC: closes a remote procedure call.
 */
public class DoneProc extends Done {

	public DoneProc(SqlSession session) {
		super(session);
	}

	@Override
	public Token getToken() {
		return Token.DONE_PROC;
	}
}
