package com.norrirex.server.postgresql;

/**
 * A statement the server does not run; the feature names what was refused.
 */
class PgUnsupportedStatement extends PgStatement {
	private final String feature;

	PgUnsupportedStatement(PgSession session, String query, String feature) {
		super(session, query);
		this.feature = feature;
	}

	String getFeature() {
		return feature;
	}

	@Override
	final Type getType() {
		return Type.UNSUPPORTED;
	}

	@Override
	public String toString() {
		return String.format("%s{query = %s, feature = %s}", getType(), query, feature);
	}
}
