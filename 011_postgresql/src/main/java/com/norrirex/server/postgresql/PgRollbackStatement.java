package com.norrirex.server.postgresql;

/**
 * ROLLBACK, with the savepoint name of ROLLBACK TO SAVEPOINT, or null.
 */
class PgRollbackStatement extends PgStatement {
	private final String savepointName;

	PgRollbackStatement(PgSession session, String query, String savepointName) {
		super(session, query);
		this.savepointName = savepointName;
	}

	String getSavepointName() {
		return savepointName;
	}

	@Override
	final Type getType() {
		return Type.ROLLBACK;
	}

	@Override
	public String toString() {
		return String.format("%s{query = %s, savepointName = %s}", getType(), query, savepointName);
	}
}
