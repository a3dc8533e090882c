/*
 * Holds a parsed SHOW statement's query text and the runtime parameter it asks for, and reports
 * Type.SHOW so callers can dispatch on the kind.
 */
package com.norrirex.server.postgresql;

/**
 * SHOW name of a runtime parameter.
 */
class PgShowStatement extends PgStatement {
	private final String paramName;

	PgShowStatement(PgSession session, String query, String paramName) {
		super(session, query);
		this.paramName = paramName;
	}

	String getParamName() {
		return paramName;
	}

	@Override
	final Type getType() {
		// Final, so subclasses cannot change the kind.
		return Type.SHOW;
	}

	@Override
	public String toString() {
		return String.format("%s{query = %s, paramName = %s}", getType(), query, paramName);
	}
}
