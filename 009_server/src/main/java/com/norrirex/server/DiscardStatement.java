package com.norrirex.server;

/**
 * DISCARD {ALL | PLANS | TEMP | TEMPORARY}.
 */
public class DiscardStatement extends AStatement {

	public enum Scope {
		ALL, PLANS, TEMP;

		/**
		 * TEMPORARY is read as TEMP; case is ignored.
		 */
		static Scope parse(String scope) {
			if ("TEMPORARY".equalsIgnoreCase(scope))
				return TEMP;
			return valueOf(scope.toUpperCase());
		}
	}

	private final Scope scope;

	DiscardStatement(ASession session, String query, String scope) {
		super(session, query);
		this.scope = Scope.parse(scope);
	}

	public Scope getScope() {
		return scope;
	}

	@Override
	public final Type getType() {
		return Type.DISCARD;
	}
}
