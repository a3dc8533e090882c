/*
 * Holds a parsed SAVEPOINT statement with the name of the savepoint to create. getType reports
 * SAVEPOINT, and toString shows the query and that name.
 */
package com.norrirex.server.postgresql;

/**
 * SAVEPOINT name.
 */
class PgSavepointStatement extends PgStatement {
	private final String savepointName;

	PgSavepointStatement(PgSession session, String query, String savepointName) {
		super(session, query);
		this.savepointName = savepointName;
	}

	String getSavepointName() {
		return savepointName;
	}

	@Override
	final Type getType() {
		return Type.SAVEPOINT;
	}

	@Override
	public String toString() {
		return String.format("%s{query = %s, savepointName = %s}", getType(), query, savepointName);
	}
}
