package com.norrirex.server;

/**
 * SET [SESSION | LOCAL] name {= | TO} value. The value may be bound later from a parameter of an
 * extended query.
 */
public class SetStatement extends AStatement {
	private final String paramName;
	private String paramValue;

	SetStatement(ASession session, String query, String paramName, String paramValue) {
		super(session, query);
		this.paramName = paramName;
		this.paramValue = paramValue;
	}

	public String getParamName() {
		return paramName;
	}

	public String getParamValue() {
		return paramValue;
	}

	public void setParamValue(String paramValue) {
		this.paramValue = paramValue;
	}

	@Override
	public final Type getType() {
		return Type.SET;
	}

	@Override
	public String toString() {
		return String.format("%s{query = %s, paramName = %s, paramValue = %s}", getType(), query, paramName, paramValue);
	}
}
