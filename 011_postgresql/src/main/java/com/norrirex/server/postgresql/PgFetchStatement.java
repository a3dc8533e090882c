package com.norrirex.server.postgresql;

/**
 * FETCH [FORWARD] [count | ALL] [FROM | IN] cursor; a fetch size of 0 means all rows.
 */
class PgFetchStatement extends PgStatement {
	private final String cursorName;
	private final int fetchSize;

	PgFetchStatement(PgSession session, String query, String cursorName, int fetchSize) {
		super(session, query);
		this.cursorName = cursorName;
		this.fetchSize = fetchSize;
	}

	String getCursorName() {
		return cursorName;
	}

	int getFetchSize() {
		return fetchSize;
	}

	@Override
	final Type getType() {
		return Type.FETCH;
	}

	@Override
	public String toString() {
		return String.format("%s{query = %s, cursorName = %s, fetchSize = %s}", getType(), query, cursorName, fetchSize);
	}
}
