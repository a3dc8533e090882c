/* Stand-in for the Simba ODBC SDK (not available): only the members the Norrirex ODBC layer calls. */
package com.simba.dsi.core.impl;

import com.simba.dsi.core.interfaces.IConnection;
import com.simba.dsi.core.interfaces.IStatement;
import com.simba.support.ILogger;
import com.simba.support.exceptions.ErrorException;

/**
 * Base of a statement of a connection; it logs to the connection log.
 */
public abstract class DSIStatement implements IStatement {
	private final DSIConnection connection;

	protected DSIStatement(DSIConnection connection) throws ErrorException {
		this.connection = connection;
	}

	@Override
	public IConnection getParentConnection() {
		return connection;
	}

	public ILogger getLog() {
		return connection.getConnectionLog();
	}
}
