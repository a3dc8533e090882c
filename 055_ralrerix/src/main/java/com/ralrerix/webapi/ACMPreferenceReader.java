package com.ralrerix.webapi;

/**
 * The settings of the session handling, read from the system properties: acm.isAliveCheckIntervalMillis
 * (how long a successful liveness check of a session is trusted, 30000 when not set) and
 * acm.reuseRestoredSession (whether a restored session is adopted, while its server still holds it,
 * rather than replaced by a new one; true when not set).
 */
public class ACMPreferenceReader {

	static final int DEFAULT_IS_ALIVE_CHECK_INTERVAL_MILLIS = 30000;

	private ACMPreferenceReader() {
	}

	public static int getIsAliveCheckIntervalMillis() {
		return Integer.getInteger("acm.isAliveCheckIntervalMillis", DEFAULT_IS_ALIVE_CHECK_INTERVAL_MILLIS).intValue();
	}

	public static Boolean getReuseRestoredSession() {
		return Boolean.valueOf(System.getProperty("acm.reuseRestoredSession", "true"));
	}
}
