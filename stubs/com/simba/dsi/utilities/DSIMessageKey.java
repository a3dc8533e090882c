/* Stand-in for the Simba ODBC SDK (not available): only the members the Norrirex ODBC layer calls. */
package com.simba.dsi.utilities;

/**
 * Keys of the messages of the SDK itself.
 */
public enum DSIMessageKey {
	NOT_IMPLEMENTED
}
