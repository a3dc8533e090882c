/*
 * Holds the transaction mode text of a START query, unparsed, together with its query text.
 */
package com.norrirex.server;

/**
 * START [TRANSACTION] [mode]; the mode is kept as written, or null.
 */
public class StartStatement extends AStatement {
	private final String transactionMode;

	StartStatement(ASession session, String query, String transactionMode) {
		super(session, query);
		// Null when the query named no mode; the text is not checked or split here.
		this.transactionMode = transactionMode;
	}

	public String getTransactionMode() {
		return transactionMode;
	}

	@Override
	public final Type getType() {
		return Type.START;
	}

	@Override
	public String toString() {
		return String.format("%s{query = %s, transactionMode = %s}", getType(), query, transactionMode);
	}
}
