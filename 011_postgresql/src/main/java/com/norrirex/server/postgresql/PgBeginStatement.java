package com.norrirex.server.postgresql;

/**
 * BEGIN [WORK | TRANSACTION] [mode]; the mode is kept as written, or null.
 */
class PgBeginStatement extends PgStatement {
	private final String transactionMode;

	PgBeginStatement(PgSession session, String query, String transactionMode) {
		super(session, query);
		this.transactionMode = transactionMode;
	}

	String getTransactionMode() {
		return transactionMode;
	}

	@Override
	final Type getType() {
		return Type.BEGIN;
	}

	@Override
	public String toString() {
		return String.format("%s{query = %s, transactionMode = %s}", getType(), query, transactionMode);
	}
}
