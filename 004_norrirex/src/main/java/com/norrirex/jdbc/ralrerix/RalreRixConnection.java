/*
 * Wraps a RalreRix client and the inherited database connection as one JDBC connection, and tracks
 * in childStmts each statement that prepareStatement creates. Those statements reach the client
 * and dbConn through the package-private getters. doConnect builds the client; if that fails, it
 * closes whatever client and dbConn exist and rethrows. doClose closes the tracked statements
 * newest first, then closes the client and marks the connection closed.
 */
package com.norrirex.jdbc.ralrerix;

import com.norrirex.jdbc.AJdbcConnection;
import com.norrirex.jdbc.JdbcDatabaseMetaData;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Connection that owns a RalreRixClient plus the dbConn inherited from AJdbcConnection, and
 * tracks every statement it prepares so doClose() can close them.
 */
public class RalreRixConnection extends AJdbcConnection {
    private final Logger LOGGER=Logger.getLogger(RalreRixConnection.class);
    private RalreRixClient mstrClient;
    /**
     * Holds the statements prepared here, in creation order; entries leave this list only in
     * doClose.
     */
    private List<RalreRixPreparedStatement> childStmts=new ArrayList<RalreRixPreparedStatement>();

	public RalreRixConnection(RalreRixConnectionSettings mstrSettings) throws SQLException {
		super(mstrSettings);
		return;
	}

	RalreRixClient getMicrStrategyClient() {
	    if(LOGGER.isTraceEnabled()){
		    LOGGER.trace(String.format("%s.getRalreRixClient() => %s", this, this.mstrClient));
		}
		return this.mstrClient;
	}

	Connection getDbConnection() {
	    if(LOGGER.isTraceEnabled()){
		    LOGGER.trace(String.format("%s.getDbConnection() => %s", this, this.dbConn));
		}
		return this.dbConn;
	}

	@Override
	public synchronized PreparedStatement prepareStatement(String sql) throws SQLException {
	    if(LOGGER.isTraceEnabled()){
		    LOGGER.trace(String.format("%s.prepareStatement(%s)", this, sql));
	    }
		// The check runs under the method's lock, so a closed connection hands out no new
		// statement to track.
		if(this.closed){ throw new SQLException("Connection is closed."); }
		RalreRixPreparedStatement pStmt=new RalreRixPreparedStatement(this,sql);
		this.childStmts.add(pStmt);
		return pStmt;
	}

	@Override
	protected void doClose() throws SQLException {
	    if(LOGGER.isTraceEnabled()){
		    LOGGER.trace(String.format("%s.doClose()", this));
	    }
		// Walks backwards so that remove(i) in the finally block does not shift indexes still to
		// be visited. Null or already-closed entries are skipped but still removed, and a failed
		// close is only logged so the remaining statements still get closed.
		for(int i=this.childStmts.size()-1; i>=0; i--){
			RalreRixPreparedStatement pStmt=this.childStmts.get(i);
			try{
				if(pStmt==null||pStmt.isClosed()){ continue; }
				pStmt.close();
			}catch(SQLException e){
				LOGGER.warn(String.format("Failed to close child statement '%s' of '%s'.", pStmt, this), e);
			}finally{
				this.childStmts.remove(i);
			}
		}
		// closed is set even when the client close throws, so the exception propagates but the
		// connection still counts as closed.
		try{
			this.mstrClient.close();
		}finally{
			this.closed=true;
		}
	}

	@Override
	public DatabaseMetaData getMetaData() throws SQLException{
		return new JdbcDatabaseMetaData<>(this, this.mstrClient.getCatalog());
	}

	@Override
	protected void doConnect() throws SQLException {
		try{
			this.mstrClient=new RalreRixClient(this);
			return;
		}catch(SQLException e){
			// If the constructor threw, mstrClient keeps its previous value, which may be null.
			// Cleanup failures are only logged, so the caller sees the original exception e.
			if(this.mstrClient!=null){
				try{
					this.mstrClient.close();
				}catch(SQLException ee){
					LOGGER.warn(String.format("Failed to close '%s' within '%s'.", this.mstrClient, this), ee);
				}
			}
			if(this.dbConn!=null){
				try{
					this.dbConn.close();
				}catch(SQLException ee){
					LOGGER.warn(String.format("Failed to close '%s' within '%s'.", this.dbConn, this), ee);
				}
			}
			throw e;
		}
	}

}
