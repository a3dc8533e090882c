package com.norrirex.jdbc;

/**
 * A simple wrapper class to store Server, UID, PWD and Database.
 * 
 * @title JdbcConnectionSettings
 */
public class JdbcConnectionSettings<S extends JdbcDataSourceConfiguration.Server, D extends JdbcDataSourceConfiguration.Database> {

	protected S svr = null;

	protected String uid = null;

	/**
	 * The password is transient, so a serialised copy of these settings does not include it.
	 */
	protected transient String pwd = null;

	protected D db = null;

	/**
	 * The statement timeout in seconds a client sets for the connection; 0 or less is none.
	 */
	protected long statementTimeout = 0;

	/**
	 * @return the server
	 */
	public S getServer() {
		return svr;
	}

	/**
	 * @return the uid
	 */
	public String getUid() {
		return uid;
	}

	/**
	 * @return the password
	 */
	public String getPwd() {
		return pwd;
	}

	/**
	 * @return the database
	 */
	public D getDatabase() {
		return db;
	}

	/**
	 * @return the statement timeout in seconds; 0 or less is none.
	 */
	public long getStatementTimeout() {
		return statementTimeout;
	}

	public void setStatementTimeout(long statementTimeout) {
		this.statementTimeout = statementTimeout;
	}
}
