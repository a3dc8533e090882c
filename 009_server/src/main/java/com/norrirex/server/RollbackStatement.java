/*
 * Holds a ROLLBACK query's text and, for ROLLBACK TO SAVEPOINT, the savepoint name.
 */
package com.norrirex.server;

/**
 * ROLLBACK, with the savepoint name of ROLLBACK TO SAVEPOINT, or null.
 */
public class RollbackStatement extends AStatement {
	private final String savepointName;

	RollbackStatement(ASession session, String query, String savepointName) {
		super(session, query);
		this.savepointName = savepointName;
	}

	public String getSavepointName() {
		return savepointName;
	}

	@Override
	public final Type getType() {
		return Type.ROLLBACK;
	}

	@Override
	public String toString() {
		// For a plain ROLLBACK the name prints as null, since String.format renders a null
		// argument as the text null.
		return String.format("%s{query = %s, savepointName = %s}", getType(), query, savepointName);
	}
}
