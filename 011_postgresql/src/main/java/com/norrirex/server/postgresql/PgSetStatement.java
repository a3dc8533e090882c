package com.norrirex.server.postgresql;

/**
 * SET [SESSION | LOCAL] name {= | TO} value. The value may be bound later from a parameter of an
 * extended query.
 */
class PgSetStatement extends PgStatement {
	private final String paramName;
	private String paramValue;

	PgSetStatement(PgSession session, String query, String paramName, String paramValue) {
		super(session, query);
		this.paramName = paramName;
		this.paramValue = paramValue;
	}

	String getParamName() {
		return paramName;
	}

	String getParamValue() {
		return paramValue;
	}

	void setParamValue(String paramValue) {
		this.paramValue = paramValue;
	}

	@Override
	final Type getType() {
		return Type.SET;
	}

	@Override
	public String toString() {
		return String.format("%s{query = %s, paramName = %s, paramValue = %s}", getType(), query, paramName, paramValue);
	}
}
