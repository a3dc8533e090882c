/*
 * Holds the runtime parameter name a SHOW query asks for, with the query text kept by AStatement.
 */
package com.norrirex.server;

/**
 * SHOW name of a runtime parameter.
 */
public class ShowStatement extends AStatement {
	private final String paramName;

	ShowStatement(ASession session, String query, String paramName) {
		super(session, query);
		this.paramName = paramName;
	}

	public String getParamName() {
		return paramName;
	}

	@Override
	public final Type getType() {
		return Type.SHOW;
	}

	@Override
	public String toString() {
		// Prints the type, the query and the parameter name on one line.
		return String.format("%s{query = %s, paramName = %s}", getType(), query, paramName);
	}
}
