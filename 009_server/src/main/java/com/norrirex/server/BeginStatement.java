package com.norrirex.server;

/**
 * BEGIN [WORK | TRANSACTION] [mode]; the mode is kept as written, or null.
 */
public class BeginStatement extends AStatement {
	private final String transactionMode;

	BeginStatement(ASession session, String query, String transactionMode) {
		super(session, query);
		this.transactionMode = transactionMode;
	}

	public String getTransactionMode() {
		return transactionMode;
	}

	@Override
	public final Type getType() {
		return Type.BEGIN;
	}

	@Override
	public String toString() {
		return String.format("%s{query = %s, transactionMode = %s}", getType(), query, transactionMode);
	}
}
