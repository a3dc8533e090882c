package com.ralrerix.utils.log;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes a record as one line, "yyyy-MM-dd HH:mm:ss.SSS LEVEL class method: message", followed
 * by the stack trace of the thrown exception, if any.
 */
public class SimpleFormatter extends Formatter {

	private static final String LINE_SEPARATOR = System.getProperty("line.separator");

	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	public synchronized String format(LogRecord record) {
		StringBuilder sb = new StringBuilder();
		sb.append(dateFormat.format(new Date(record.getMillis())));
		sb.append(' ').append(record.getLevel());
		if (record.getSourceClassName() != null) {
			sb.append(' ').append(record.getSourceClassName());
		} else if (record.getLoggerName() != null) {
			sb.append(' ').append(record.getLoggerName());
		}
		if (record.getSourceMethodName() != null) {
			sb.append(' ').append(record.getSourceMethodName());
		}
		sb.append(": ").append(formatMessage(record)).append(LINE_SEPARATOR);
		if (record.getThrown() != null) {
			sb.append(LoggerHelper.getStackTrace(record.getThrown()));
		}
		return sb.toString();
	}
}
