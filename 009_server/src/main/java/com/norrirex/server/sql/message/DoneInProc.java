package com.norrirex.server.sql.message;

import com.norrirex.server.sql.SqlSession;

/**
 * DONEINPROC: closes a statement run inside a procedure.
 */
public class DoneInProc extends Done {

	public DoneInProc(SqlSession session) {
		super(session);
	}

	@Override
	public Token getToken() {
		return Token.DONE_IN_PROC;
	}
}
