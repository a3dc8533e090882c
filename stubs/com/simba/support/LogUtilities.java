/* Stand-in for the Simba ODBC SDK (not available): only the members the Norrirex ODBC layer calls. */
package com.simba.support;

/**
 * Static helpers writing to an ILogger; a null logger logs nothing.
 */
public final class LogUtilities {
	private LogUtilities() {
	}

	public static boolean shouldLogLevel(LogLevel level, ILogger log) {
		return log != null && log.getLogLevel() != LogLevel.OFF && level.ordinal() <= log.getLogLevel().ordinal();
	}

	public static void logDebug(String message, ILogger log) {
		if (shouldLogLevel(LogLevel.DEBUG, log))
			log.log(LogLevel.DEBUG, message);
	}

	public static void logWarning(String message, ILogger log) {
		if (shouldLogLevel(LogLevel.WARNING, log))
			log.log(LogLevel.WARNING, message);
	}

	public static void logWarning(Exception e, ILogger log) {
		if (shouldLogLevel(LogLevel.WARNING, log))
			log.log(LogLevel.WARNING, String.valueOf(e));
	}

	public static void logError(String message, ILogger log) {
		if (shouldLogLevel(LogLevel.ERROR, log))
			log.log(LogLevel.ERROR, message);
	}

	public static void logError(Exception e, ILogger log) {
		if (shouldLogLevel(LogLevel.ERROR, log))
			log.log(LogLevel.ERROR, String.valueOf(e));
	}

	/**
	 * Logs the calling method by name, at TRACE.
	 */
	public static void logFunctionEntrance(ILogger log, Object... args) {
		if (shouldLogLevel(LogLevel.TRACE, log)) {
			StackTraceElement caller = new Throwable().getStackTrace()[1];
			log.log(LogLevel.TRACE, String.format("Entering %s.%s%s", caller.getClassName(), caller.getMethodName(),
					java.util.Arrays.toString(args)));
		}
	}
}
