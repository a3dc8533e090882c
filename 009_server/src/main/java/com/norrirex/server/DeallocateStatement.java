/*
 * Holds the name of the prepared statement a DEALLOCATE query refers to, next to the query text.
 */
package com.norrirex.server;

/**
 * DEALLOCATE [PREPARE] name of a prepared statement.
 */
public class DeallocateStatement extends AStatement {
	private final String stmtName;

	DeallocateStatement(ASession session, String query, String stmtName) {
		super(session, query);
		this.stmtName = stmtName;
	}

	public String getStmtName() {
		return stmtName;
	}

	@Override
	public final Type getType() {
		return Type.DEALLOCATE;
	}

	@Override
	public String toString() {
		// Prints the type, the raw query and the statement name on one line.
		return String.format("%s{query = %s, stmtName = %s}", getType(), query, stmtName);
	}
}
