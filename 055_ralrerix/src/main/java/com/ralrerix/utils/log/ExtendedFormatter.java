package com.ralrerix.utils.log;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes a record as one line of bracketed, blank-separated fields:
 * <pre>[class] [LEVEL] [dd/MM/yyyy HH:mm:ss:SSS] [thread] [method] message</pre>
 * followed by the stack trace of the thrown exception, if any. <code>LogFormatter</code> in the
 * web application reads these lines back.
 */
public class ExtendedFormatter extends Formatter {

	private static final String LINE_SEPARATOR = System.getProperty("line.separator");

	private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss:SSS");

	public synchronized String format(LogRecord record) {
		StringBuilder sb = new StringBuilder();
		String cls = record.getSourceClassName() != null ? record.getSourceClassName() : record.getLoggerName();
		sb.append('[').append(cls).append("] ");
		sb.append('[').append(record.getLevel()).append("] ");
		sb.append('[').append(dateFormat.format(new Date(record.getMillis()))).append("] ");
		sb.append('[').append(record.getThreadID()).append("] ");
		sb.append('[').append(record.getSourceMethodName()).append("] ");
		sb.append(formatMessage(record)).append(LINE_SEPARATOR);
		if (record.getThrown() != null) {
			sb.append(LoggerHelper.getStackTrace(record.getThrown()));
		}
		return sb.toString();
	}
}
