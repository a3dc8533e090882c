/*
 * Supplies a base for java.sql.Statement implementations whose only working behaviour is the
 * closed flag: isClosed reports it, and every other interface method throws
 * UnsupportedOperationException. Subclasses override the operations they serve and must set closed
 * themselves, since close here throws without touching the flag. UnsupportedOperationException is
 * unchecked, so callers that catch only SQLException do not catch it.
 */
package com.norrirex.jdbc;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 * Abstract so that only subclasses are instantiated; because it implements every Statement method,
 * a subclass compiles without overriding any of them and chooses which to replace.
 */
public abstract class AJdbcStatement implements Statement {
    /**
     * Starts false and is written nowhere in this class, so subclass code that closes the
     * statement must set it for isClosed to report true.
     */
    protected boolean closed = false;

    /**
     * Final, so subclasses can influence the check only through the closed field; it never throws,
     * despite the declared SQLException.
     */
    @Override
    public final boolean isClosed() throws SQLException {
        return closed;
    }

    /**
     * Throws for any interface, so a caller probing with isWrapperFor gets an unchecked exception
     * rather than a false result.
     */
    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        throw new UnsupportedOperationException("Not implmeneted yet.");
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        throw new UnsupportedOperationException("Not implmeneted yet.");
    }

    /**
     * The one-argument query and update entry points throw until overridden; the overloads taking
     * generated-key options further down are separate methods and must be overridden on their own.
     */
    @Override
    public ResultSet executeQuery(String sql) throws SQLException {
        throw new UnsupportedOperationException("Not implmeneted yet.");
    }

    @Override
    public int executeUpdate(String sql) throws SQLException {
        throw new UnsupportedOperationException("Not implmeneted yet.");
    }

    /**
     * Leaves closed unchanged and throws, so an overriding close must set closed itself;
     * try-with-resources on an instance that keeps this version ends with this exception, thrown
     * or added as suppressed.
     */
    @Override
    public void close() throws SQLException {
        throw new UnsupportedOperationException("Not implmeneted yet.");
    }

    @Override
    public int getMaxFieldSize() throws SQLException {
        throw new UnsupportedOperationException("Not implmeneted yet.");
    }

    @Override
    public void setMaxFieldSize(int max) throws SQLException {
        throw new UnsupportedOperationException("Not implmeneted yet.");
    }

    @Override
    public int getMaxRows() throws SQLException {
        throw new UnsupportedOperationException("Not implmeneted yet.");
    }

    @Override
    public void setMaxRows(int max) throws SQLException {
        throw new UnsupportedOperationException("Not implmeneted yet.");
    }

    @Override
    public void setEscapeProcessing(boolean enable) throws SQLException {
        throw new UnsupportedOperationException("Not implmeneted yet.");
    }

    @Override
    public int getQueryTimeout() throws SQLException {
        throw new UnsupportedOperationException("Not implmeneted yet.");
    }

    @Override
    public void setQueryTimeout(int seconds) throws SQLException {
        throw new UnsupportedOperationException("Not implmeneted yet.");
    }

    @Override
    public void cancel() throws SQLException {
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
    public void setCursorName(String name) throws SQLException {
        throw new UnsupportedOperationException("Not implmeneted yet.");
    }

    /**
     * execute, getResultSet, getUpdateCount and getMoreResults form the multi-result protocol, so
     * a subclass overriding execute must also override the other three for callers to read what it
     * produced.
     */
    @Override
    public boolean execute(String sql) throws SQLException {
        throw new UnsupportedOperationException("Not implmeneted yet.");
    }

    @Override
    public ResultSet getResultSet() throws SQLException {
        throw new UnsupportedOperationException("Not implmeneted yet.");
    }

    @Override
    public int getUpdateCount() throws SQLException {
        throw new UnsupportedOperationException("Not implmeneted yet.");
    }

    @Override
    public boolean getMoreResults() throws SQLException {
        throw new UnsupportedOperationException("Not implmeneted yet.");
    }

    @Override
    public void setFetchDirection(int direction) throws SQLException {
        throw new UnsupportedOperationException("Not implmeneted yet.");
    }

    @Override
    public int getFetchDirection() throws SQLException {
        throw new UnsupportedOperationException("Not implmeneted yet.");
    }

    @Override
    public void setFetchSize(int rows) throws SQLException {
        throw new UnsupportedOperationException("Not implmeneted yet.");
    }

    @Override
    public int getFetchSize() throws SQLException {
        throw new UnsupportedOperationException("Not implmeneted yet.");
    }

    @Override
    public int getResultSetConcurrency() throws SQLException {
        throw new UnsupportedOperationException("Not implmeneted yet.");
    }

    @Override
    public int getResultSetType() throws SQLException {
        throw new UnsupportedOperationException("Not implmeneted yet.");
    }

    /**
     * addBatch, clearBatch and executeBatch keep no batch state here; a subclass supporting
     * batches holds the list itself.
     */
    @Override
    public void addBatch(String sql) throws SQLException {
        throw new UnsupportedOperationException("Not implmeneted yet.");
    }

    @Override
    public void clearBatch() throws SQLException {
        throw new UnsupportedOperationException("Not implmeneted yet.");
    }

    @Override
    public int[] executeBatch() throws SQLException {
        throw new UnsupportedOperationException("Not implmeneted yet.");
    }

    @Override
    public Connection getConnection() throws SQLException {
        throw new UnsupportedOperationException("Not implmeneted yet.");
    }

    @Override
    public boolean getMoreResults(int current) throws SQLException {
        throw new UnsupportedOperationException("Not implmeneted yet.");
    }

    @Override
    public ResultSet getGeneratedKeys() throws SQLException {
        throw new UnsupportedOperationException("Not implmeneted yet.");
    }

    @Override
    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
        throw new UnsupportedOperationException("Not implmeneted yet.");
    }

    @Override
    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
        throw new UnsupportedOperationException("Not implmeneted yet.");
    }

    @Override
    public int executeUpdate(String sql, String[] columnNames) throws SQLException {
        throw new UnsupportedOperationException("Not implmeneted yet.");
    }

    @Override
    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
        throw new UnsupportedOperationException("Not implmeneted yet.");
    }

    @Override
    public boolean execute(String sql, int[] columnIndexes) throws SQLException {
        throw new UnsupportedOperationException("Not implmeneted yet.");
    }

    @Override
    public boolean execute(String sql, String[] columnNames) throws SQLException {
        throw new UnsupportedOperationException("Not implmeneted yet.");
    }

    @Override
    public int getResultSetHoldability() throws SQLException {
        throw new UnsupportedOperationException("Not implmeneted yet.");
    }

    @Override
    public void setPoolable(boolean poolable) throws SQLException {
        throw new UnsupportedOperationException("Not implmeneted yet.");
    }

    @Override
    public boolean isPoolable() throws SQLException {
        throw new UnsupportedOperationException("Not implmeneted yet.");
    }

    @Override
    public void closeOnCompletion() throws SQLException {
        throw new UnsupportedOperationException("Not implmeneted yet.");
    }

    /**
     * Like every method here except isClosed, this throws the unchecked
     * UnsupportedOperationException instead of a SQLException.
     */
    @Override
    public boolean isCloseOnCompletion() throws SQLException {
        throw new UnsupportedOperationException("Not implmeneted yet.");
    }
}
