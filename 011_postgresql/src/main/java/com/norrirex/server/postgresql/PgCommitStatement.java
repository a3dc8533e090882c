/*
 * Parsed COMMIT statement; it carries only the query text and reports type COMMIT.
 */
package com.norrirex.server.postgresql;

/**
 * COMMIT [WORK | TRANSACTION].
 */
class PgCommitStatement extends PgStatement {

	PgCommitStatement(PgSession session, String query) {
		super(session, query);
	}

	@Override
	final Type getType() {
		return Type.COMMIT;
	}
}
