/* Stand-in for the Simba ODBC SDK (not available): only the members the Norrirex ODBC layer calls. */
package com.simba.dsi.core.interfaces;

import com.simba.support.exceptions.ErrorException;

/**
 * An environment of a driver.
 */
public interface IEnvironment {
	IConnection createConnection() throws ErrorException;

	void close();
}
