package com.norrirex.server;

import java.sql.Connection;

/**
 * A client session of one of the servers; statements parsed for it reach the back-end
 * connection through it.
 */
public abstract class ASession {

	/**
	 * @return the connection to the back end opened at login, or null before login.
	 */
	public abstract Connection getJdbcConnection();
}
