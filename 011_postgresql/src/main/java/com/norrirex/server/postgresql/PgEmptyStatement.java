package com.norrirex.server.postgresql;

/**
 * A query with nothing left to run once comments are removed.
 */
class PgEmptyStatement extends PgStatement {

	PgEmptyStatement(PgSession session) {
		super(session, "");
	}

	@Override
	final Type getType() {
		return Type.EMPTY;
	}
}
