/*
 * An abstract JDBC Connection base that gives each instance its own private in-memory HSQLDB
 * database and keeps session state both there and in memory. The constructor numbers the instance,
 * opens the HSQLDB connection and records user, catalog and schema in an environment map. It then
 * calls the subclass hook doConnect and creates two session temporary tables: DUAL with one row,
 * and DATABASE with one row per available database name. Report results are tracked per table and
 * parameter map, each pointing to the name of a cache table. getCache and putCache use this cache
 * under the instance lock, while a daemon thread drops tables whose entries are more than an hour
 * old.
 */
package com.norrirex.jdbc;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.log4j.Logger;

public abstract class AJdbcConnection implements Connection {

	private static final Logger LOGGER = Logger.getLogger(AJdbcConnection.class);
	
	/**
	 * Names of the environment entries; ENV_NAMES holds exactly these three as the only keys
	 * setEnv and getEnv accept.
	 */
	public static final String ENV_USER = "USER";
	public static final String ENV_CURRENT_DATABASE = "CURRENT_DATABASE";
	public static final String ENV_CURRENT_SCHEMA = "CURRENT_SCHEMA";

	/**
	 * checkEnvKey trims and upper-cases a key before looking it up here, so the entries must stay
	 * upper case.
	 */
	private static final Set<String> ENV_NAMES = new HashSet<String>();

	static {
		ENV_NAMES.addAll(Arrays.asList(ENV_USER, ENV_CURRENT_DATABASE, ENV_CURRENT_SCHEMA));
	}

	/**
	 * Counter shared by all instances; each constructor pre-increments it and pads it to twelve
	 * digits, so the first connection gets 000000000001, which names both its HSQLDB memory
	 * database and its cleanup threads.
	 */
	private static int SEQUENCE = 0;

	/**
	 * Read by isClosed and polled by the cache-cleanup loop, which keeps running while it is
	 * false.
	 */
	protected boolean closed = false;

	private final String seq;
	/**
	 * Connection to this instance's private HSQLDB memory database, which holds the SESSION tables
	 * and is used by the cleanup thread to drop cache tables.
	 */
	protected Connection dbConn;
	/**
	 * Supplies the user id, the selected database name and the server whose database list fills
	 * SESSION.DATABASE.
	 */
	protected JdbcConnectionSettings<?,?> connSettings;

	public JdbcConnectionSettings<?,?> getConnectionSettings() {
		return connSettings;
	}

	/**
	 * Two-level report cache: the outer key is the table, the inner key is a sorted map from
	 * parameter name to value set, and each ReportCache holds a cache table name and the time it
	 * was last stored; lookups use map equality, so an equal parameter map built separately finds
	 * the same entry.
	 */
	protected Map<JdbcTable<? extends JdbcColumn>, Map<TreeMap<String, Set<String>>, ReportCache>> rptCacheMap = new HashMap<JdbcTable<? extends JdbcColumn>, Map<TreeMap<String, Set<String>>, ReportCache>>();

	/**
	 * Environment values keyed by the names in ENV_NAMES; reached through setEnv and getEnv, which
	 * normalise the key first.
	 */
	protected Map<String, String> env = new HashMap<String, String>();

	/**
	 * Worker pool that runs the cache cleanup loop; close shuts it down.
	 */
	private final ExecutorService cleanupService;

	/**
	 * Subclass hook run by the constructor after the HSQLDB connection and environment are set up
	 * and before the session tables are created.
	 */
	protected abstract void doConnect() throws SQLException;
	/**
	 * Subclass hook run first by close; the pool shutdown and HSQLDB close in its finally block
	 * still run if it throws.
	 */
	protected abstract void doClose() throws SQLException;

	/**
	 * Copies the configured server's databases into a new list; the constructor loads their names
	 * into SESSION.DATABASE, and as a protected method a subclass can override it to change that
	 * set.
	 */
	protected List<JdbcDataSourceConfiguration.Database> getAvailableDatabases() {
		final List<JdbcDataSourceConfiguration.Database> list = new ArrayList<JdbcDataSourceConfiguration.Database>();
		for (JdbcDataSourceConfiguration.Database d : this.connSettings.getServer().getDatabases()) {
			list.add(d);
		}
		return list;
	}

	protected AJdbcConnection(final JdbcConnectionSettings<?,?> connSettings) throws SQLException {
		if (LOGGER.isTraceEnabled())
			LOGGER.trace(String.format("%s.<init>(%s)", this, connSettings));

		// private in-memory HSQLDB database for this connection
		this.seq = String.format("%012d", ++SEQUENCE);
		// SA with an empty password is HSQLDB's default admin user; shutdown=true makes HSQLDB
		// shut the memory database down once its last connection closes.
		this.dbConn = DriverManager.getConnection("jdbc:hsqldb:mem:" + this.seq + ";shutdown=true;sql.nulls_order=false", "SA", "");
		this.connSettings = connSettings;

		// setCatalog and setSchema also write through setEnv; the catalog comes from the settings'
		// database name and the schema is fixed to SESSION, where HSQLDB places local temporary
		// tables.
		this.setEnv(ENV_USER, connSettings.getUid());
		this.setCatalog(connSettings.getDatabase().getName());
		this.setSchema("SESSION");

		doConnect();

		// DUAL gives queries a one-row table to select constants from; ON COMMIT PRESERVE ROWS
		// keeps its row across the commit that follows, and the table is visible only to this
		// HSQLDB session.
		try (final Statement stmt = this.dbConn.createStatement()) {
			// create dual table with a single row
			stmt.execute(String.format("DECLARE LOCAL TEMPORARY TABLE %s (%s CHAR(1)) ON COMMIT PRESERVE ROWS",
					"DUAL", "X"));
			stmt.execute(String.format("INSERT INTO %s.%s VALUES('%s')",
					"SESSION", "DUAL", "X"));
			this.dbConn.commit();
		}

		try (final Statement stmt = this.dbConn.createStatement()) {
			// create database table
			stmt.execute(String.format("DECLARE LOCAL TEMPORARY TABLE %s (%s VARCHAR(%d)) ON COMMIT PRESERVE ROWS",
					"DATABASE", "DATABASE", 255));
			this.dbConn.commit();
		}

		// The case-insensitive sorted set keeps one of names differing only in case, so of Sales
		// and SALES only the first added is inserted, and names go in alphabetical order.
		final TreeSet<String> dbs = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		for (JdbcDataSourceConfiguration.Database d : this.getAvailableDatabases()) {
			dbs.add(d.getName());
		}

		final String sql = String.format("INSERT INTO %s.%s VALUES(?)",
				"SESSION", "DATABASE");

		// All names go in as one batch followed by a single commit.
		try (final PreparedStatement pStmt = this.dbConn.prepareStatement(sql)) {
			for (String d : dbs) {
				pStmt.clearParameters();
				pStmt.setString(1, d);
				pStmt.addBatch();
			}
			pStmt.executeBatch();
			this.dbConn.commit();
		}

		// Threads are daemons so an open connection does not keep the JVM alive, and each is named
		// with this instance's sequence number.
		this.cleanupService = Executors.newFixedThreadPool(2, new ThreadFactory() {
			public Thread newThread(final Runnable r) {
				Thread t = Executors.defaultThreadFactory().newThread(r);
				t.setDaemon(true);
				t.setName("cache-cleanup-" + AJdbcConnection.this.seq);
				return t;
			}
		});

		// thread to clean up report cache table
		this.cleanupService.execute(new Runnable() {
			public void run() {
				while (!AJdbcConnection.this.closed) {
					try {
						// An interrupt only cuts the sleep short; the loop then runs its pass and
						// continues while closed is false.
						Thread.sleep(1000 * 60);
					}
					catch (InterruptedException ex) {
						// do nothing
					}

					// remove report caches older than one hour
					for (Map<TreeMap<String, Set<String>>, ReportCache> m : AJdbcConnection.this.rptCacheMap.values()) {
						for (ReportCache rptCache : m.values()) {
							// 1000 * 60 * 60 is 3,600,000 ms, one hour, which fits in an int.
							if (rptCache.refreshDate.before(new Date(System.currentTimeMillis() - 1000 * 60 * 60))) {
								try (final Statement stmt = AJdbcConnection.this.dbConn.createStatement()) {
									stmt.execute(String.format("DROP TABLE %s", rptCache.cacheTable));
									AJdbcConnection.this.dbConn.commit();
								}
								catch (SQLException ex) {
									// A failed drop is logged without the exception and the pass
									// moves on to the next entry.
									LOGGER.warn(String.format("Failed to drop report cache table %s", rptCache.cacheTable));
								}
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Returns the cache table name for this table and parameter map, or null when either level has
	 * no entry or the entry was stored more than 30 minutes (1,800,000 ms) ago; an expired entry
	 * is left in place for putCache to refresh or the cleanup thread to drop.
	 */
	public synchronized String getCache(final JdbcTable<? extends JdbcColumn> jTable, final TreeMap<String, Set<String>> params) {
		final Map<TreeMap<String, Set<String>>, ReportCache> m = this.rptCacheMap.get(jTable);
		if (m == null) return null;
		final ReportCache rptCache = m.get(params);
		if (rptCache == null) return null;
		if (rptCache.refreshDate.before(new Date(System.currentTimeMillis() - 1000 * 60 * 30))) // report cache valid for 30 minutes
			return null;
		return rptCache.cacheTable;
	}

	/**
	 * Creates the inner map and entry on first use, then stamps the entry with the current time
	 * and the given table name; a repeat call with an equal key replaces the table name and
	 * restarts both the 30-minute read window and the one-hour drop timer. The params map becomes
	 * a hash key, so changing it afterwards would break lookups.
	 */
	public synchronized void putCache(final JdbcTable<? extends JdbcColumn> jTable, final TreeMap<String, Set<String>> params, final String cacheTable) {
		Map<TreeMap<String, Set<String>>, ReportCache> m = this.rptCacheMap.get(jTable);
		if (m == null) {
			m = new HashMap<TreeMap<String, Set<String>>, ReportCache>();
			this.rptCacheMap.put(jTable, m);
		}
		ReportCache rptCache = m.get(params);
		if (rptCache == null) {
			rptCache = new ReportCache();
			m.put(params, rptCache);
		}
		rptCache.refreshDate = new Date();
		rptCache.cacheTable = cacheTable;
	}

	/**
	 * Unknown keys are rejected by checkEnvKey; a null value is stored as is and reads back as
	 * null.
	 */
	public synchronized void setEnv(final String key, final String value) {
		this.env.put(this.checkEnvKey(key), value);
	}

	public synchronized String getEnv(final String key) {
		return this.env.get(this.checkEnvKey(key));
	}

	/**
	 * A null or whitespace-only key throws NullPointerException; otherwise it is trimmed and
	 * upper-cased, so " current_schema " becomes CURRENT_SCHEMA, and any name outside ENV_NAMES
	 * throws IllegalArgumentException.
	 */
	private String checkEnvKey(final String key) {
		if ((key == null) || (key.trim().length() == 0)) { throw new NullPointerException("Parameter key is null or blank."); }
		final String k = key.trim().toUpperCase();
		if (!ENV_NAMES.contains(k)) { throw new IllegalArgumentException(String.format("Invalid key '%s'.", k)); }
		return k;
	}

	/**
	 * The catalog is not applied to any database here; it is only recorded as CURRENT_DATABASE in
	 * env, and getCatalog reads it back.
	 */
	@Override
	public synchronized void setCatalog(final String catalog) throws SQLException {
		this.setEnv(ENV_CURRENT_DATABASE, catalog);
	}

	@Override
	public synchronized String getCatalog() throws SQLException {
		return this.getEnv(ENV_CURRENT_DATABASE);
	}

	/**
	 * Like the catalog, the schema is only recorded in env, here as CURRENT_SCHEMA.
	 */
	@Override
	public synchronized void setSchema(final String schema) throws SQLException {
		this.setEnv(ENV_CURRENT_SCHEMA, schema);
	}

	@Override
	public synchronized String getSchema() throws SQLException {
		return this.getEnv(ENV_CURRENT_SCHEMA);
	}

	/**
	 * doClose runs first; the finally block then shuts the worker pool down and closes the HSQLDB
	 * connection, which with shutdown=true ends the memory database. A failure closing HSQLDB is
	 * only logged, while an exception from doClose still propagates after the cleanup.
	 */
	@Override
	public synchronized void close() throws SQLException {
		if (LOGGER.isTraceEnabled()) LOGGER.trace(String.format("%s.close()", this));
		try {
			this.doClose();
		}
		finally {
			this.cleanupService.shutdown();
			try {
				this.dbConn.close();
			}
			catch (SQLException ex) {
				LOGGER.warn(String.format("Failed to close '%s' within '%s'.", this.dbConn, this), ex);
			}
		}
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public Statement createStatement() throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public PreparedStatement prepareStatement(String sql) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public CallableStatement prepareCall(String sql) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public String nativeSQL(String sql) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setAutoCommit(boolean autoCommit) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public boolean getAutoCommit() throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void commit() throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void rollback() throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	/**
	 * Reports the closed flag, the same one the cleanup loop polls.
	 */
	@Override
	public boolean isClosed() throws SQLException {
		return this.closed;
	}

	@Override
	public DatabaseMetaData getMetaData() throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setReadOnly(boolean readOnly) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public boolean isReadOnly() throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setTransactionIsolation(int level) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public int getTransactionIsolation() throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public SQLWarning getWarnings() throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void clearWarnings() throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public Map<String, Class<?>> getTypeMap() throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setHoldability(int holdability) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public int getHoldability() throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public Savepoint setSavepoint() throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public Savepoint setSavepoint(String name) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void rollback(Savepoint savepoint) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public Clob createClob() throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public Blob createBlob() throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public NClob createNClob() throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public SQLXML createSQLXML() throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public boolean isValid(int timeout) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setClientInfo(String name, String value) throws SQLClientInfoException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setClientInfo(Properties properties) throws SQLClientInfoException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public String getClientInfo(String name) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public Properties getClientInfo() throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void abort(Executor executor) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	@Override
	public int getNetworkTimeout() throws SQLException {
		throw new UnsupportedOperationException("Not implmeneted yet.");
	}

	/**
	 * Mutable cache entry; putCache sets both fields, getCache checks refreshDate against 30
	 * minutes and the cleanup loop against one hour.
	 */
	private static class ReportCache {
		private Date refreshDate = null;
		private String cacheTable = null;
	}

}
