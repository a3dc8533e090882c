/*
 * Holds the cursor name parsed from a CLOSE query together with that query's text.
 */
package com.norrirex.server;

/**
 * CLOSE cursor.
 */
public class CloseStatement extends AStatement {
	private final String cursorName;

	CloseStatement(ASession session, String query, String cursorName) {
		super(session, query);
		this.cursorName = cursorName;
	}

	public String getCursorName() {
		return cursorName;
	}

	@Override
	public final Type getType() {
		return Type.CLOSE;
	}

	@Override
	public String toString() {
		// Formats as CLOSE{query = ..., cursorName = ...}, using the query field inherited from
		// AStatement.
		return String.format("%s{query = %s, cursorName = %s}", getType(), query, cursorName);
	}
}
