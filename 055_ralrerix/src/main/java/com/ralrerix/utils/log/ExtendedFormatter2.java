package com.ralrerix.utils.log;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes a record as "[dd/MM/yyyy HH:mm:ss:SSS] [LEVEL] message", without source class and
 * method, followed by the stack trace of the thrown exception, if any.
 */
public class ExtendedFormatter2 extends Formatter {

	private static final String LINE_SEPARATOR = System.getProperty("line.separator");

	private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss:SSS");

	public synchronized String format(LogRecord record) {
		StringBuilder sb = new StringBuilder();
		sb.append('[').append(dateFormat.format(new Date(record.getMillis()))).append("] ");
		sb.append('[').append(record.getLevel()).append("] ");
		sb.append(formatMessage(record)).append(LINE_SEPARATOR);
		if (record.getThrown() != null) {
			sb.append(LoggerHelper.getStackTrace(record.getThrown()));
		}
		return sb.toString();
	}
}
