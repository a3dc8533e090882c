package com.ralrerix.utils.log;

/**
 * Writes formatted records to the standard error stream of the Java process.
 */
public class JavaConsoleHandler extends StreamHandler {

	public JavaConsoleHandler() {
		super(System.err, new ExtendedFormatter());
	}

	public synchronized void publish(LogRecord record) {
		super.publish(record);
		flush();
	}

	/**
	 * The standard stream stays open.
	 */
	public synchronized void close() {
		flush();
	}
}
