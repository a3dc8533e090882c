package com.ralrerix.utils.log;

/**
 * Static logging calls of the server client layer. The first argument names where the call comes
 * from, as "Class.method"; records go to the logger "com.ralrerix.utils.log.MSTRLog".
 */
public class MSTRLog extends LoggerConfigurator {

	public static final Logger logger = new MSTRLog().createLogger();

	/**
	 * Bit of {@link #getPerformanceLogStatus()} that turns performance records on.
	 */
	public static final int PERFORMANCE_LOG_ON = 1;

	/**
	 * Logs an error as a SEVERE record.
	 */
	public static void logError(String where, String msg) {
		log(Level.SEVERE, where, msg);
	}

	/**
	 * Logs a warning as a WARNING record.
	 */
	public static void logWarning(String where, String msg) {
		log(Level.WARNING, where, msg);
	}

	/**
	 * Logs a trace message as a FINEST record.
	 */
	public static void logTrace(String where, String msg) {
		log(Level.FINEST, where, msg);
	}

	/**
	 * PERFORMANCE_LOG_ON when the MSTRLog logger passes INFO records, otherwise 0.
	 */
	public static int getPerformanceLogStatus() {
		return logger.isLoggable(Level.INFO) ? PERFORMANCE_LOG_ON : 0;
	}

	/**
	 * Logs timing figures of a component as an INFO record when performance logging is on for
	 * the given kind (a bit of {@link #getPerformanceLogStatus()}).
	 */
	public static void logPerformance(int kind, String where, String msg) {
		if ((getPerformanceLogStatus() & kind) != 0) {
			log(Level.INFO, where, msg);
		}
	}

	private static void log(Level level, String where, String msg) {
		if (!logger.isLoggable(level)) {
			return;
		}
		String cls = where;
		String method = null;
		if (where != null) {
			int dot = where.lastIndexOf('.');
			if (dot > 0) {
				cls = where.substring(0, dot);
				method = where.substring(dot + 1);
			}
		}
		logger.logp(level, cls, method, msg);
	}
}
