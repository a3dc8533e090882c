package com.ralrerix.utils.log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A named logger. Loggers form a tree by their dotted names under the root logger (named "").
 * A logger without a level of its own uses the nearest ancestor's level. A record that passes the
 * level and the logger's filter goes to the logger's handlers and then, unless
 * <code>useParentHandlers</code> is off, to the handlers of its ancestors.
 * <p>
 * Loggers are obtained from {@link LogManager#getLogger(String)}, usually through a
 * {@link LoggerConfigurator}.
 */
public class Logger {

	private final String name;

	private volatile Level level;

	private volatile Logger parent;

	private volatile Filter filter;

	private volatile boolean useParentHandlers = true;

	private final List<Handler> handlers = new CopyOnWriteArrayList<Handler>();

	protected Logger(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	Logger getParent() {
		return parent;
	}

	void setParent(Logger parent) {
		this.parent = parent;
	}

	/**
	 * The level set on this logger, or null when it uses its ancestors' level.
	 */
	public Level getLevel() {
		return level;
	}

	/**
	 * Null makes the logger use its ancestors' level again.
	 */
	public void setLevel(Level level) {
		this.level = level;
	}

	/**
	 * The level in force: this logger's own, else the nearest ancestor's, else INFO.
	 */
	Level getEffectiveLevel() {
		for (Logger l = this; l != null; l = l.parent) {
			Level lv = l.level;
			if (lv != null) {
				return lv;
			}
		}
		return Level.INFO;
	}

	public boolean isLoggable(Level level) {
		Level effective = getEffectiveLevel();
		return level.intValue() >= effective.intValue() && effective.intValue() != Level.OFF.intValue();
	}

	public void setFilter(Filter filter) {
		this.filter = filter;
	}

	public void setUseParentHandlers(boolean useParentHandlers) {
		this.useParentHandlers = useParentHandlers;
	}

	public void addHandler(Handler handler) {
		if (handler == null) {
			throw new NullPointerException();
		}
		handlers.add(handler);
	}

	public void removeHandler(Handler handler) {
		if (handler != null) {
			handlers.remove(handler);
		}
	}

	public Handler[] getHandlers() {
		return handlers.toArray(new Handler[0]);
	}

	/**
	 * Publishes the record if its level is loggable here and the filter accepts it. While
	 * {@link LoggerHelper#setSuppressNextErrorLog(boolean)} is on for the thread, SEVERE records
	 * are dropped.
	 */
	public void log(LogRecord record) {
		if (!isLoggable(record.getLevel())) {
			return;
		}
		if (record.getLevel().intValue() >= Level.SEVERE.intValue() && LoggerHelper.isErrorLogSuppressed()) {
			return;
		}
		Filter f = filter;
		if (f != null && !f.isLoggable(record)) {
			return;
		}
		if (record.getLoggerName() == null) {
			record.setLoggerName(name);
		}
		for (Logger l = this; l != null; l = l.parent) {
			for (Handler h : l.handlers) {
				h.publish(record);
			}
			if (!l.useParentHandlers) {
				break;
			}
		}
	}

	public void log(Level level, String msg) {
		if (isLoggable(level)) {
			log(new LogRecord(level, msg));
		}
	}

	public void log(Level level, String msg, Object param) {
		if (isLoggable(level)) {
			LogRecord lr = new LogRecord(level, msg);
			lr.setParameters(new Object[] { param });
			log(lr);
		}
	}

	public void log(Level level, String msg, Object[] params) {
		if (isLoggable(level)) {
			LogRecord lr = new LogRecord(level, msg);
			lr.setParameters(params);
			log(lr);
		}
	}

	public void log(Level level, String msg, Throwable thrown) {
		if (isLoggable(level)) {
			LogRecord lr = new LogRecord(level, msg);
			lr.setThrown(thrown);
			log(lr);
		}
	}

	public void logp(Level level, String sourceClass, String sourceMethod, String msg) {
		if (isLoggable(level)) {
			log(new LogRecord(level, msg, sourceClass, sourceMethod));
		}
	}

	public void logp(Level level, String sourceClass, String sourceMethod, String msg, Object param) {
		if (isLoggable(level)) {
			LogRecord lr = new LogRecord(level, msg, sourceClass, sourceMethod);
			lr.setParameters(new Object[] { param });
			log(lr);
		}
	}

	public void logp(Level level, String sourceClass, String sourceMethod, String msg, Object[] params) {
		if (isLoggable(level)) {
			LogRecord lr = new LogRecord(level, msg, sourceClass, sourceMethod);
			lr.setParameters(params);
			log(lr);
		}
	}

	public void logp(Level level, String sourceClass, String sourceMethod, String msg, Throwable thrown) {
		if (isLoggable(level)) {
			LogRecord lr = new LogRecord(level, msg, sourceClass, sourceMethod);
			lr.setThrown(thrown);
			log(lr);
		}
	}

	/**
	 * Logs a method entry as a FINE record with the message "ENTRY".
	 */
	public void entering(String sourceClass, String sourceMethod) {
		logp(Level.FINE, sourceClass, sourceMethod, "ENTRY");
	}

	/**
	 * Logs a method entry as a FINE record with the message "ENTRY" and the argument as its
	 * parameter.
	 */
	public void entering(String sourceClass, String sourceMethod, Object param) {
		logp(Level.FINE, sourceClass, sourceMethod, "ENTRY", param);
	}

	/**
	 * Logs a method entry as a FINE record with the message "ENTRY" and the arguments as its
	 * parameters.
	 */
	public void entering(String sourceClass, String sourceMethod, Object[] params) {
		logp(Level.FINE, sourceClass, sourceMethod, "ENTRY", params);
	}

	/**
	 * Logs a method return as a FINE record with the message "RETURN".
	 */
	public void exiting(String sourceClass, String sourceMethod) {
		logp(Level.FINE, sourceClass, sourceMethod, "RETURN");
	}

	/**
	 * Logs a method return as a FINE record with the message "RETURN" and the result as its
	 * parameter.
	 */
	public void exiting(String sourceClass, String sourceMethod, Object result) {
		logp(Level.FINE, sourceClass, sourceMethod, "RETURN", result);
	}

	/**
	 * Logs a thrown exception as a FINER record with the message "THROW".
	 */
	public void throwing(String sourceClass, String sourceMethod, Throwable thrown) {
		logp(Level.FINER, sourceClass, sourceMethod, "THROW", thrown);
	}
}
