/* Stand-in for the Simba ODBC SDK (not available): only the members the Norrirex ODBC layer calls. */
package com.simba.dsi.core.interfaces;

import com.simba.dsi.dataengine.interfaces.IDataEngine;

/**
 * A statement of a connection.
 */
public interface IStatement {
	IConnection getParentConnection();

	IDataEngine createDataEngine();

	void close();
}
