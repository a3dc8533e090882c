/*
 * A COMMIT query carries no fields beyond the query text kept by AStatement.
 */
package com.norrirex.server;

/**
 * COMMIT [WORK | TRANSACTION].
 */
public class CommitStatement extends AStatement {

	CommitStatement(ASession session, String query) {
		super(session, query);
	}

	@Override
	public final Type getType() {
		return Type.COMMIT;
	}
}
