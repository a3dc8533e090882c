package com.ralrerix.utils.log;

import java.io.Serializable;

/**
 * One logging request: its level, message, source class and method, parameters, thrown
 * exception and time.
 */
public class LogRecord implements Serializable {

	private static final long serialVersionUID = 1L;

	private Level level;

	private String message;

	private String sourceClassName;

	private String sourceMethodName;

	private Object[] parameters;

	private Throwable thrown;

	private long millis;

	private String loggerName;

	private int threadID;

	private StackTraceElement[] stackTrace;

	public LogRecord(Level level, String message) {
		this.level = level;
		this.message = message;
		this.millis = System.currentTimeMillis();
		this.threadID = (int) Thread.currentThread().getId();
	}

	public LogRecord(Level level, String message, String sourceClassName, String sourceMethodName) {
		this(level, message);
		this.sourceClassName = sourceClassName;
		this.sourceMethodName = sourceMethodName;
	}

	public Level getLevel() {
		return level;
	}

	public String getMessage() {
		return message;
	}

	public String getSourceClassName() {
		return sourceClassName;
	}

	public String getSourceMethodName() {
		return sourceMethodName;
	}

	public Object[] getParameters() {
		return parameters;
	}

	public void setParameters(Object[] parameters) {
		this.parameters = parameters;
	}

	public Throwable getThrown() {
		return thrown;
	}

	public void setThrown(Throwable thrown) {
		this.thrown = thrown;
	}

	public long getMillis() {
		return millis;
	}

	/**
	 * Sets the time of the record, in milliseconds since 1970.
	 */
	public void setlogTimeMs(long millis) {
		this.millis = millis;
	}

	public String getLoggerName() {
		return loggerName;
	}

	public void setLoggerName(String loggerName) {
		this.loggerName = loggerName;
	}

	public int getThreadID() {
		return threadID;
	}

	/**
	 * The stack of the thread that made the record, when the maker captured it; otherwise null.
	 */
	public StackTraceElement[] getStackTrace() {
		return stackTrace;
	}

	public void setStackTrace(StackTraceElement[] stackTrace) {
		this.stackTrace = stackTrace;
	}
}
