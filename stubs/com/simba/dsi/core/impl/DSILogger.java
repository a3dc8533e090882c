/* Stand-in for the Simba ODBC SDK (not available): only the members the Norrirex ODBC layer calls. */
package com.simba.dsi.core.impl;

import com.simba.support.ILogger;
import com.simba.support.LogLevel;

import java.util.Locale;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * A log named after its component, written through log4j logger "simba.<name>"; its level is
 * the log4j level of that logger.
 */
public class DSILogger implements ILogger {
	private final Logger logger;
	private LogLevel level;
	private Locale locale = Locale.getDefault();

	public DSILogger(String name) {
		this.logger = Logger.getLogger("simba." + name);
	}

	@Override
	public LogLevel getLogLevel() {
		if (level != null)
			return level;
		Level l = logger.getEffectiveLevel();
		if (l == null || l.equals(Level.OFF))
			return LogLevel.OFF;
		if (l.isGreaterOrEqual(Level.FATAL))
			return LogLevel.FATAL;
		if (l.isGreaterOrEqual(Level.ERROR))
			return LogLevel.ERROR;
		if (l.isGreaterOrEqual(Level.WARN))
			return LogLevel.WARNING;
		if (l.isGreaterOrEqual(Level.INFO))
			return LogLevel.INFO;
		if (l.isGreaterOrEqual(Level.DEBUG))
			return LogLevel.DEBUG;
		return LogLevel.TRACE;
	}

	@Override
	public void setLogLevel(LogLevel level) {
		this.level = level;
	}

	@Override
	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	@Override
	public Locale getLocale() {
		return locale;
	}

	@Override
	public void log(LogLevel level, String message) {
		switch (level) {
		case FATAL:
			logger.fatal(message);
			break;
		case ERROR:
			logger.error(message);
			break;
		case WARNING:
			logger.warn(message);
			break;
		case INFO:
			logger.info(message);
			break;
		case DEBUG:
			logger.debug(message);
			break;
		case TRACE:
			logger.trace(message);
			break;
		default:
			break;
		}
	}
}
