package com.ralrerix.utils.log;

/**
 * Logger for session events (sessions created, removed, invalidated), configured as
 * "com.ralrerix.utils.log.SessionLogger"; its records are usually {@link SessionLogRecord}s
 * written with {@link SessionFormatter}.
 */
public class SessionLogger extends LoggerConfigurator {

	public static final Logger logger = new SessionLogger().createLogger();
}
