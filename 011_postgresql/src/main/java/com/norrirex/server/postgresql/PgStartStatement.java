/*
 * Holds a parsed START statement's query and its optional transaction mode, and reports Type.START
 * so callers can dispatch on the statement kind.
 */
package com.norrirex.server.postgresql;

/**
 * START [TRANSACTION] [mode]; the mode is kept as written, or null.
 */
class PgStartStatement extends PgStatement {
	private final String transactionMode;

	PgStartStatement(PgSession session, String query, String transactionMode) {
		super(session, query);
		this.transactionMode = transactionMode;
	}

	String getTransactionMode() {
		return transactionMode;
	}

	@Override
	final Type getType() {
		// Final, so subclasses keep reporting START.
		return Type.START;
	}

	@Override
	public String toString() {
		return String.format("%s{query = %s, transactionMode = %s}", getType(), query, transactionMode);
	}
}
