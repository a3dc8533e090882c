package com.ralrerix.utils.log;

/**
 * Formats session records: the line of {@link ExtendedFormatter}, then for a
 * {@link SessionLogRecord} its user, project, client address, HTTP session ids and server
 * session id, and the frames of the stack that made the record.
 */
public class SessionFormatter extends ExtendedFormatter {

	private static final String LINE_SEPARATOR = System.getProperty("line.separator");

	public synchronized String format(LogRecord record) {
		StringBuilder sb = new StringBuilder(super.format(record));
		if (record instanceof SessionLogRecord) {
			SessionLogRecord slr = (SessionLogRecord) record;
			sb.append("\tuser=").append(slr.getUser());
			sb.append(", project=").append(slr.getProject());
			sb.append(", clientIP=").append(slr.getClientIP());
			sb.append(", httpSessionIds=").append(slr.getHttpSessionIds());
			sb.append(", sessionId=").append(slr.getSessionId()).append(LINE_SEPARATOR);
		}
		StackTraceElement[] stack = record.getStackTrace();
		if (stack != null) {
			for (int i = 0; i < stack.length; i++) {
				sb.append("\tat ").append(stack[i]).append(LINE_SEPARATOR);
			}
		}
		return sb.toString();
	}
}
