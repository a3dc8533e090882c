/*
 * Runs one SELECT directly through a JDBC Connection. prepare must come first and runs once per
 * instance: it creates the PreparedStatement and captures its result metadata. executeQuery then
 * runs the statement and wraps the result in a J2JResultSet tied to parentStmt. The status field
 * records each lifecycle step, and prepare, getMetaData and executeQuery are synchronized on the
 * instance.
 */
package com.norrirex.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class DatabaseSelectExecutor implements ISelectExecutor
{
    private final PreparedStatement parentStmt;
    private final Connection dbConn;
    private IExecutor.Status status;
    private String id;
    private String sql;
    private PreparedStatement pStmt;
    ResultSetMetaData rsMetaData;

    public DatabaseSelectExecutor(PreparedStatement parentStmt, Connection dbConn) throws SQLException
    {
        this.parentStmt = parentStmt;
        this.dbConn     = dbConn;
        this.status     = IExecutor.Status.initialized;
    }

    @Override public IExecutor.Status getStatus()
    {
        return status;
    }

    @Override public final synchronized void prepare(String id, String sql) throws SQLException
    {
        // id is set only by a prepare that is running or has succeeded. The catch block resets it,
        // so a failed prepare can be retried on the same instance.
        if (this.id != null)
            throw new SQLException("Prepare method is already invoked and this object cannot be re-used for different sql. Please instantiate another instance.");

        try {
            this.status = IExecutor.Status.preparing;
            this.id = id;
            this.sql = sql;
            this.pStmt = this.dbConn.prepareStatement(this.sql);
            this.rsMetaData = pStmt.getMetaData();
            this.status = IExecutor.Status.prepared;
        }
        catch (SQLException e) {
            // Resets the fields to their initial values, so getMetaData again reports that prepare
            // has not been called.
            this.status = IExecutor.Status.initialized;
            this.id     = null;
            this.sql    = null;
            this.pStmt  = null;
            this.rsMetaData = null;

            throw e;
        }
    }

    @Override public final synchronized ResultSetMetaData getMetaData() throws SQLException
    {
        if (this.rsMetaData == null)
            throw new SQLException("prepare() method is not called yet.");

        return this.rsMetaData;
    }

    @Override public final synchronized ResultSet executeQuery() throws SQLException
    {
        this.status = IExecutor.Status.executing;
        try {
            ResultSet rs = this.pStmt.executeQuery();
            rs = new J2JResultSet(parentStmt, rs, null);
            // Sets the status to succeeded as soon as the driver returns a result set, before any
            // row is read.
            this.status = IExecutor.Status.succeeded;
            return rs;
        }
        catch (SQLException e) {
            this.status = IExecutor.Status.failed;
            throw e;
        }
    }

    @Override public void cancel() throws SQLException
    {
        this.status = IExecutor.Status.canceling;
        try {
            pStmt.cancel();
        }
        finally {
            // Sets cancelled in finally, so the status reaches it even if the driver's cancel
            // throws.
            this.status = IExecutor.Status.cancelled;
        }
    }

    @Override public void close() throws SQLException
    {
        try {
            pStmt.close();
        }
        finally {
            // Likewise, the status becomes closed even when closing the statement throws.
            this.status = IExecutor.Status.closed;
        }
    }
}
