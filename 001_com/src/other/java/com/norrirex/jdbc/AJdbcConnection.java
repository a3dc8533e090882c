/*
 * Gives Connection implementations a private in-memory HSQLDB connection plus a registry of report
 * cache tables, keyed first by table and then by a sorted map of parameter names to value sets.
 * The constructor opens the connection, seeds a one-row DUAL session table and submits a
 * background task that drops cache tables older than one hour. putCache records a table name with
 * the current time, and getCache returns that name only while it is under 30 minutes old, so
 * lookups stop returning a table before the task may drop it. Apart from isClosed, every
 * Connection method throws UnsupportedOperationException until a subclass overrides it.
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
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.log4j.Logger;

/**
 * Abstract, with no abstract methods: a subclass needs only a constructor, and the protected
 * constructor makes every instance run the setup below.
 */
public abstract class AJdbcConnection implements Connection {
    private static final Logger LOGGER = Logger.getLogger(AJdbcConnection.class);

    /**
     * Never set in this class; subclasses that close the connection must set it for isClosed to
     * report true.
     */
    protected boolean closed = false;
    /**
     * The HSQLDB connection opened by the constructor, used by the cleanup task and open to
     * subclasses; nothing in this class closes it.
     */
    protected Connection dbConn;
    /**
     * Outer key is the table, inner key the parameter map, value the cache record. Inner keys
     * compare by map equality, so two TreeMaps holding the same names and value sets find the same
     * record; a params map must not be changed after it is stored, or its hash no longer matches.
     */
    protected Map<JdbcTable<? extends JdbcColumn>, Map<TreeMap<String, Set<String>>, ReportCache>> rptCacheMap = new HashMap<>();

    /**
     * Order matters: DUAL needs the open connection, and the executor starts only after both
     * succeed, since any SQLException leaves the constructor before it.
     */
    protected AJdbcConnection() throws SQLException {
        // The mem: form keeps the database in process memory with nothing written to disk; the
        // part after the semicolon is an HSQLDB connection property.
        this.dbConn = DriverManager.getConnection("jdbc:hsqldb:mem:.;sql.nulls_order=false", "SA", "");
        try (Statement stmt = dbConn.createStatement()) { // session-local DUAL table with a single row, as in Oracle
            // ON COMMIT PRESERVE ROWS is needed because the commit below would otherwise empty a
            // temporary table; the table lives in the SESSION schema, which is why the insert
            // qualifies it.
            stmt.execute(String.format("DECLARE LOCAL TEMPORARY TABLE %s (%s CHAR(1)) ON COMMIT PRESERVE ROWS", "DUAL", "X"));
            stmt.execute(String.format("INSERT INTO %s.%s VALUES('%s')", "SESSION", "DUAL", "X"));
            dbConn.commit();
        }

        // Threads are created only as tasks arrive and this local executor receives exactly one
        // task, so at most one thread runs; daemon status lets the JVM exit without waiting for
        // it.
        ExecutorService exec = Executors.newFixedThreadPool(4, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = Executors.defaultThreadFactory().newThread(r);
                t.setDaemon(true);
                t.setName("cache-cleanup");
                return t;
            }
        });
        // The task makes a single pass over the records present in the map while it iterates, then
        // returns; it is not rescheduled.
        exec.execute(new Runnable() {
            @Override
            public void run() {
                for (Map<TreeMap<String, Set<String>>, ReportCache> m : rptCacheMap.values()) {
                    for (ReportCache rptCache : m.values()) {
                        // Each record waits 60 seconds before its check, so a pass over n records
                        // takes about n minutes; an interrupt cuts the wait short and the check
                        // still runs.
                        try {
                            Thread.sleep(60000L);
                        } catch (InterruptedException e) {
                        }

                        // 3600000 ms is one hour: a record refreshed 61 minutes before the check
                        // is dropped, one refreshed 59 minutes before is kept. The map entry stays
                        // in place either way.
                        if (rptCache.refreshDate.before(new Date(System.currentTimeMillis() - 3600000L))) {
                            try (Statement stmt = dbConn.createStatement()) {
                                // The stored name is placed into the SQL text as is, so it must be
                                // a valid table reference for the DROP to succeed.
                                stmt.execute(String.format("DROP TABLE %s", rptCache.cacheTable));
                                dbConn.commit();
                            } catch (SQLException e) {
                                // A failed drop is only logged, without the exception, and the
                                // pass moves on to the next record.
                                LOGGER.warn(String.format("Failed to drop report cache table %s", rptCache.cacheTable));
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns the cache table name, or null when no record exists for this table and parameter map
     * or the record is stale; it neither queries the database nor checks that the table still
     * exists.
     */
    public String getCache(JdbcTable<? extends JdbcColumn> jTable, TreeMap<String, Set<String>> params) {
        Map<TreeMap<String, Set<String>>, ReportCache> m = rptCacheMap.get(jTable);
        if (m == null) return null;

        ReportCache rptCache = m.get(params);
        if (rptCache == null) return null;

        // 1800000 ms is 30 minutes: a record put 29 minutes ago is returned, one put 31 minutes
        // ago yields null.
        if (rptCache.refreshDate.before(new Date(System.currentTimeMillis() - 1800000L))) return null;
        return rptCache.cacheTable;
    }

    /**
     * Creates the inner map and the record on first use, then overwrites both fields, so a
     * repeated put for the same key replaces the table name and restarts the 30-minute window
     * instead of adding an entry.
     */
    public void putCache(JdbcTable<? extends JdbcColumn> jTable, TreeMap<String, Set<String>> params, String cacheTable) {
        Map<TreeMap<String, Set<String>>, ReportCache> m = rptCacheMap.get(jTable);
        if (m == null) {
            m = new HashMap<>();
            rptCacheMap.put(jTable, m);
        }

        ReportCache rptCache = m.get(params);
        if (rptCache == null) {
            rptCache = new ReportCache();
            m.put(params, rptCache);
        }

        rptCache.refreshDate = new Date();
        rptCache.cacheTable = cacheTable;
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        throw new UnsupportedOperationException("Not implmeneted yet.");
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        throw new UnsupportedOperationException("Not implmeneted yet.");
    }

    /**
     * Statements must come from a subclass override; this version throws rather than delegating to
     * dbConn.
     */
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
     * Neither closes dbConn nor sets closed; an overriding close has to do both.
     */
    @Override
    public void close() throws SQLException {
        throw new UnsupportedOperationException("Not implmeneted yet.");
    }

    /**
     * Not final, unlike the statement base, so subclasses may override this check as well as the
     * field.
     */
    @Override
    public boolean isClosed() throws SQLException {
        return closed;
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
    public void setCatalog(String catalog) throws SQLException {
        throw new UnsupportedOperationException("Not implmeneted yet.");
    }

    @Override
    public String getCatalog() throws SQLException {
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

    /**
     * Declared to throw SQLClientInfoException, but like the rest it throws the unchecked
     * UnsupportedOperationException.
     */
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
    public void setSchema(String schema) throws SQLException {
        throw new UnsupportedOperationException("Not implmeneted yet.");
    }

    @Override
    public String getSchema() throws SQLException {
        throw new UnsupportedOperationException("Not implmeneted yet.");
    }

    /**
     * abort and both network timeout methods also throw, so no executor passed in is ever used.
     */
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
     * Mutable record of one cached result: the table name and the time putCache last set it; its
     * private fields are reachable from the outer class because it is nested.
     */
    private static class ReportCache {
        private Date refreshDate = null;
        private String cacheTable = null;
    }
}
