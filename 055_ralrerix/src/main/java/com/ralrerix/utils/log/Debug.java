package com.ralrerix.utils.log;

/**
 * Loggers for debugging output that crosses packages, configured as
 * "com.ralrerix.utils.log.Debug.webReport" (parsing of report results) and
 * "com.ralrerix.utils.log.Debug.usage" (job waiting and status).
 */
public class Debug {

	public static final Logger webReport = LoggerHelper.getLogger(Debug.class.getName() + ".webReport");

	public static final Logger usage = LoggerHelper.getLogger(Debug.class.getName() + ".usage");

	private Debug() {
	}
}
