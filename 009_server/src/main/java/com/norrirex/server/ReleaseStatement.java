/*
 * Holds the savepoint name parsed from a RELEASE query, together with the query text passed to
 * AStatement.
 */
package com.norrirex.server;

/**
 * RELEASE [SAVEPOINT] name.
 */
public class ReleaseStatement extends AStatement {
	private final String savepointName;

	ReleaseStatement(ASession session, String query, String savepointName) {
		super(session, query);
		this.savepointName = savepointName;
	}

	public String getSavepointName() {
		return savepointName;
	}

	@Override
	public final Type getType() {
		return Type.RELEASE;
	}

	@Override
	public String toString() {
		// Gives RELEASE{query = ..., savepointName = ...} as the text form.
		return String.format("%s{query = %s, savepointName = %s}", getType(), query, savepointName);
	}
}
