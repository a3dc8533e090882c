/*
 * Connects a JDBC-style connection to Cognos by building a CognosClient in doConnect and answering
 * metadata and database-list requests from that client's catalog. Statements from prepareStatement
 * share this connection and are tracked in a list. doClose closes those statements first, then the
 * client, and finally marks the connection closed. The client and the statement list are the state
 * shared between connecting, preparing and closing.
 */
package com.norrirex.jdbc.cognos;

import com.norrirex.jdbc.AJdbcConnection;
import com.norrirex.jdbc.IExecutor;
import com.norrirex.jdbc.JdbcDataSourceConfiguration;
import com.norrirex.jdbc.JdbcDatabaseMetaData;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Extension of {@link AJdbcConnection} for getting connection to Cognos.
 */
public class CognosConnection extends AJdbcConnection {

    private final Logger LOGGER = Logger.getLogger(CognosConnection.class);

    private CognosClient cogClient;

    /**
     * Each statement returned by prepareStatement is added here so that doClose can close it.
     * Entries are removed only in doClose.
     */
    private List<CognosPreparedStatement> childStmts = new ArrayList<>();

    /**
     * @param cogSettings the {@link CognosConnectionSettings} of this connection
     */
    public CognosConnection(CognosConnectionSettings cogSettings) throws SQLException {
        super(cogSettings);
    }

    /**
     * @return the {@link CognosClient} of this connection
     */
    CognosClient getCognosClient() {
        if (LOGGER.isTraceEnabled()) {
            LOGGER.debug(String.format("%s.%s() => %s", this, "getCognosClient", cogClient));
        }
        return cogClient;
    }

    /**
     * @return the underlying database {@link Connection}
     */
    Connection getDbConnection() {
        if (LOGGER.isTraceEnabled()) {
            LOGGER.debug(String.format("%s.%s() => %s", this, "getDbConnection", dbConn));
        }
        return dbConn;
    }

    /**
     * Get a new {@link CognosPreparedStatement} using the specified SQL statement.
     * <p>
     * {@inheritDoc}
     */
    @Override
    public synchronized PreparedStatement prepareStatement(String sql)
            throws SQLException {
        if (LOGGER.isTraceEnabled()) {
            LOGGER.trace(String.format("%s.%s(%s)", this, "prepareStatement", sql));
        }
        // The closed flag is set at the end of doClose, so once the connection is closed no new
        // statements can be created.
        if (closed) {
            throw new SQLException("Connection is closed.");
        }
        CognosPreparedStatement pStmt = new CognosPreparedStatement(this, sql);
        childStmts.add(pStmt);
        return pStmt;
    }

    /**
     * All opened statements are closed before closing the Cognos connection
     * <p>
     * {@inheritDoc}
     */
    @Override
    protected void doClose() throws SQLException {
        if (LOGGER.isTraceEnabled()) {
            LOGGER.trace(String.format("%s.%s()", this, "doClose"));
        }
        // The loop walks backwards so that remove(i) never shifts an entry not yet visited. A
        // failed close is only logged, and the finally block still drops the entry. That way the
        // remaining statements and the client are closed too.
        for (int i = childStmts.size() - 1; i >= 0; i--) {
            CognosPreparedStatement pStmt = childStmts.get(i);
            try {
                if ((pStmt != null && !pStmt.isClosed())) {
                    pStmt.close();
                }
            } catch (SQLException e) {
                LOGGER.warn(
                        String.format("Failed to close child statement '%s' of '%s'.", pStmt, this), e);
            } finally {
                childStmts.remove(i);
            }
        }
        try {
            // The client is closed only while its status is not closed. The finally block sets
            // closed even when this close throws.
            if (cogClient != null && !IExecutor.Status.closed.equals(cogClient.getStatus())) {
                cogClient.close();
            }
            cogClient = null;
        } finally {
            closed = true;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DatabaseMetaData getMetaData() throws SQLException {
        // The metadata comes from the client's catalog, so it depends on doConnect having set
        // cogClient.
        return new JdbcDatabaseMetaData<>(this, cogClient.getCatalog());
    }

    /**
     * Create a new {@link CognosClient}.
     * <p>
     * {@inheritDoc}
     */
    @Override
    protected void doConnect() throws SQLException {
        try {
            // If building the client fails, any open client and database connection are closed.
            // Failures while closing them are only logged, and the original exception is rethrown
            // so the caller sees why the connect failed.
            cogClient = new CognosClient(this);
        } catch (SQLException e) {
            if (cogClient != null && !IExecutor.Status.closed.equals(cogClient.getStatus())) {
                try {
                    cogClient.close();
                } catch (SQLException ee) {
                    LOGGER.warn(String.format("Failed to close '%s' within '%s'.", cogClient, this), ee);
                }
            }
            if (dbConn != null && !dbConn.isClosed()) {
                try {
                    dbConn.close();
                } catch (SQLException ee) {
                    LOGGER.warn(String.format("Failed to close '%s' within '%s'.", dbConn, this), ee);
                }
            }
            throw e;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected List<JdbcDataSourceConfiguration.Database> getAvailableDatabases() {
        // The database list comes from the client, as set by doConnect.
        return cogClient.getAvailableDatabases();
    }
}
