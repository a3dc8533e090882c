/* Stand-in for the Simba ODBC SDK (not available): only the members the Norrirex ODBC layer calls. */
package com.simba.dsi.core.interfaces;

import com.simba.dsi.core.utilities.ConnSettingRequestMap;
import com.simba.support.exceptions.ErrorException;

/**
 * A connection of an environment.
 */
public interface IConnection {
	void connect(ConnSettingRequestMap requestMap) throws ErrorException;

	IStatement createStatement() throws ErrorException;

	void disconnect();

	void close();
}
