/*
 * Base for parsed SQL statements: each instance holds the session it belongs to and its query
 * text, which setQuery can replace. Subclasses report a Type, and that Type drives both toString
 * and the silent-statement check.
 */
package com.norrirex.server;

import java.util.Arrays;
import java.util.HashSet;

import org.apache.log4j.Logger;

public abstract class AStatement {
	private static final Logger LOG = Logger.getLogger(AStatement.class);

	// Boolean values recogonized by Postgres server
	static final HashSet<String> TRUE_VALUES = new HashSet<>(Arrays.asList("TRUE", "T", "YES", "Y", "ON", "1"));
	static final HashSet<String> FALSE_VALUES = new HashSet<>(Arrays.asList("FALSE", "F", "NO", "N", "OFF", "0"));

	private final ASession parentSession;
	String query;

	public AStatement(ASession parentSession, String query) {
		if (LOG.isTraceEnabled()) {
			// The message is built only when trace logging is on, so String.format does not run on
			// every statement; formatting this calls toString, which calls the subclass's getType.
			LOG.trace(String.format("%s.init<>(parentSession = %s, query = %s).", this, parentSession, query));
		}
		this.parentSession = parentSession;
		this.query = query;
	}

	public ASession getSession() {
		return parentSession;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public abstract Type getType();

	@Override
	public String toString() {
		return String.format("%s{query = %s}", getType(), query);
	}

	/**
	 * Returns true only for the six transaction-control types; every other type, including EMPTY
	 * and UNSUPPORTED, returns false. A null statement or null type throws NullPointerException
	 * from the switch.
	 */
	static boolean isSilentStatement(AStatement pgStmt) {
		switch (pgStmt.getType()) {
			// transaction control statements
			case BEGIN:
			case START:
			case COMMIT:
			case ROLLBACK:
			case SAVEPOINT:
			case RELEASE:
				return true;
			default:
				return false;
		}
	}


	public enum Type {
		BEGIN,
		CLOSE,
		COMMIT,
		DEALLOCATE,
		DISCARD,
		DECLARE,
		EMPTY,
		FETCH,
		OPEN,
		RELEASE,
		ROLLBACK,
		SAVEPOINT,
		SELECT,
		SET,
		SHOW,
		START,
		UNSUPPORTED
	}

}
