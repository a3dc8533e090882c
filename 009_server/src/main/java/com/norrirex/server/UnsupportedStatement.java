package com.norrirex.server;

/**
 * A statement the server does not run; the feature names what was refused.
 */
public class UnsupportedStatement extends AStatement {
	private final String feature;

	UnsupportedStatement(ASession session, String query, String feature) {
		super(session, query);
		this.feature = feature;
	}

	public String getFeature() {
		return feature;
	}

	@Override
	public final Type getType() {
		return Type.UNSUPPORTED;
	}

	@Override
	public String toString() {
		return String.format("%s{query = %s, feature = %s}", getType(), query, feature);
	}
}
