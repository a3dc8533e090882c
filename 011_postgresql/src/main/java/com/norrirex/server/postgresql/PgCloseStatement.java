/*
 * Holds a parsed CLOSE statement with its query text and the cursor name to close. getType reports
 * CLOSE, and toString shows the type, the query and the cursor name.
 */
package com.norrirex.server.postgresql;

/**
 * CLOSE cursor.
 */
class PgCloseStatement extends PgStatement {
	private final String cursorName;

	PgCloseStatement(PgSession session, String query, String cursorName) {
		super(session, query);
		this.cursorName = cursorName;
	}

	String getCursorName() {
		return cursorName;
	}

	@Override
	final Type getType() {
		return Type.CLOSE;
	}

	@Override
	public String toString() {
		return String.format("%s{query = %s, cursorName = %s}", getType(), query, cursorName);
	}
}
