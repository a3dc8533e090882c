package com.norrirex.server;

/**
 * FETCH [FORWARD] [count | ALL] [FROM | IN] cursor; a fetch size of 0 means all rows.
 */
public class FetchStatement extends AStatement {
	private final String cursorName;
	private final int fetchSize;

	FetchStatement(ASession session, String query, String cursorName, int fetchSize) {
		super(session, query);
		this.cursorName = cursorName;
		this.fetchSize = fetchSize;
	}

	public String getCursorName() {
		return cursorName;
	}

	public int getFetchSize() {
		return fetchSize;
	}

	@Override
	public final Type getType() {
		return Type.FETCH;
	}

	@Override
	public String toString() {
		return String.format("%s{query = %s, cursorName = %s, fetchSize = %s}", getType(), query, cursorName, fetchSize);
	}
}
