/* Stand-in for the Simba ODBC SDK (not available): only the members the Norrirex ODBC layer calls. */
package com.simba.support;

public enum LogLevel {
	OFF, FATAL, ERROR, WARNING, INFO, DEBUG, TRACE
}
