/*
 * Holds the name given by a SAVEPOINT query next to its query text; the type is always SAVEPOINT.
 */
package com.norrirex.server;

/**
 * SAVEPOINT name.
 */
public class SavepointStatement extends AStatement {
	private final String savepointName;

	SavepointStatement(ASession session, String query, String savepointName) {
		super(session, query);
		this.savepointName = savepointName;
	}

	public String getSavepointName() {
		return savepointName;
	}

	@Override
	public final Type getType() {
		return Type.SAVEPOINT;
	}

	@Override
	public String toString() {
		// One-line form with the type, the query and the savepoint name.
		return String.format("%s{query = %s, savepointName = %s}", getType(), query, savepointName);
	}
}
