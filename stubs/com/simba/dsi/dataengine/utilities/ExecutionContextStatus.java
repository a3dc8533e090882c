/* Stand-in for the Simba ODBC SDK (not available): only the members the Norrirex ODBC layer calls. */
package com.simba.dsi.dataengine.utilities;

public enum ExecutionContextStatus {
	NOT_EXECUTED, SUCCESS, ERROR
}
