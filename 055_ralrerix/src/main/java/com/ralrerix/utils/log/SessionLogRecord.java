package com.ralrerix.utils.log;

/**
 * A record of a session event (creation, removal, invalidation), carrying who and where the
 * session belongs to and the stack of the code that caused the event.
 */
public class SessionLogRecord extends LogRecord {

	private static final long serialVersionUID = 1L;

	private final String user;

	private final String project;

	private final String clientIP;

	private final String httpSessionIds;

	private final String sessionId;

	public SessionLogRecord(Level level, String message, String sourceClassName, String sourceMethodName,
			String user, String project, String clientIP, String httpSessionIds, String sessionId,
			StackTraceElement[] stackTrace) {
		super(level, message, sourceClassName, sourceMethodName);
		this.user = user;
		this.project = project;
		this.clientIP = clientIP;
		this.httpSessionIds = httpSessionIds;
		this.sessionId = sessionId;
		setStackTrace(stackTrace);
	}

	public String getUser() {
		return user;
	}

	public String getProject() {
		return project;
	}

	public String getClientIP() {
		return clientIP;
	}

	public String getHttpSessionIds() {
		return httpSessionIds;
	}

	public String getSessionId() {
		return sessionId;
	}
}
