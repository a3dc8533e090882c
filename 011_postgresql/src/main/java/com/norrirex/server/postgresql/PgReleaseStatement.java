/*
 * Holds a parsed RELEASE statement with the savepoint name to release. getType reports RELEASE,
 * and toString shows the query and that name.
 */
package com.norrirex.server.postgresql;

/**
 * RELEASE [SAVEPOINT] name.
 */
class PgReleaseStatement extends PgStatement {
	private final String savepointName;

	PgReleaseStatement(PgSession session, String query, String savepointName) {
		super(session, query);
		this.savepointName = savepointName;
	}

	String getSavepointName() {
		return savepointName;
	}

	@Override
	final Type getType() {
		return Type.RELEASE;
	}

	@Override
	public String toString() {
		return String.format("%s{query = %s, savepointName = %s}", getType(), query, savepointName);
	}
}
