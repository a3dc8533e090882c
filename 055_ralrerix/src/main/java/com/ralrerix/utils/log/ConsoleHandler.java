package com.ralrerix.utils.log;

/**
 * Writes formatted records to the standard output stream of the server process.
 */
public class ConsoleHandler extends StreamHandler {

	public ConsoleHandler() {
		super(System.out, new ExtendedFormatter());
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
