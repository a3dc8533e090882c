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
}
