package com.ralrerix.utils.log;

import java.text.MessageFormat;

/**
 * Turns a record into text for a handler.
 */
public abstract class Formatter {

	public abstract String format(LogRecord record);

	/**
	 * Text written once before the first record of a stream.
	 */
	public String getHead(Handler h) {
		return "";
	}

	/**
	 * Text written once when the stream is closed.
	 */
	public String getTail(Handler h) {
		return "";
	}

	/**
	 * The record's message with "{0}", "{1}" ... replaced by its parameters. A message with no
	 * such place holder, or a record without parameters, is returned as it is.
	 */
	public String formatMessage(LogRecord record) {
		String msg = record.getMessage();
		Object[] params = record.getParameters();
		if (msg == null || params == null || params.length == 0 || msg.indexOf("{") < 0) {
			return msg;
		}
		try {
			return MessageFormat.format(msg, params);
		} catch (IllegalArgumentException e) {
			return msg;
		}
	}
}
