package com.norrirex.server;

/**
 * A query with nothing left to run once comments are removed.
 */
public class EmptyStatement extends AStatement {

	EmptyStatement(ASession session) {
		super(session, "");
	}

	@Override
	public final Type getType() {
		return Type.EMPTY;
	}
}
