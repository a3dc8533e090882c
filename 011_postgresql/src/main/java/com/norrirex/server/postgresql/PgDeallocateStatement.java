/*
 * Holds a parsed DEALLOCATE statement with the name of the prepared statement to drop. getType
 * reports DEALLOCATE, and toString shows the query and that name.
 */
package com.norrirex.server.postgresql;

/**
 * DEALLOCATE [PREPARE] name of a prepared statement.
 */
class PgDeallocateStatement extends PgStatement {
	private final String stmtName;

	PgDeallocateStatement(PgSession session, String query, String stmtName) {
		super(session, query);
		this.stmtName = stmtName;
	}

	String getStmtName() {
		return stmtName;
	}

	@Override
	final Type getType() {
		return Type.DEALLOCATE;
	}

	@Override
	public String toString() {
		return String.format("%s{query = %s, stmtName = %s}", getType(), query, stmtName);
	}
}
