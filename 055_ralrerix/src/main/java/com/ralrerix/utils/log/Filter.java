package com.ralrerix.utils.log;

/**
 * Decides, beyond the level check, whether a record is published by a logger or a handler.
 */
public interface Filter {

	boolean isLoggable(LogRecord record);
}
