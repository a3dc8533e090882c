/* Stand-in for the Simba ODBC SDK (not available): only the members the Norrirex ODBC layer calls. */
package com.simba.support;

import java.util.Locale;

/**
 * A named log with a level; messages above its level are dropped.
 */
public interface ILogger {
	LogLevel getLogLevel();

	void setLogLevel(LogLevel level);

	void setLocale(Locale locale);

	Locale getLocale();

	void log(LogLevel level, String message);
}
