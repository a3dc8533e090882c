package com.norrirex.server.postgresql;

/**
 * DISCARD {ALL | PLANS | TEMP | TEMPORARY}.
 */
class PgDiscardStatement extends PgStatement {

	enum Scope {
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

	PgDiscardStatement(PgSession session, String query, String scope) {
		super(session, query);
		this.scope = Scope.parse(scope);
	}

	Scope getScope() {
		return scope;
	}

	@Override
	final Type getType() {
		return Type.DISCARD;
	}
}
