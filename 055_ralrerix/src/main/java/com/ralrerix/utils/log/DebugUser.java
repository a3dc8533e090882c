package com.ralrerix.utils.log;

/**
 * Collects, for the request the current thread is serving, the log records published while the
 * request's debug flags (the "dbf" browser setting, a decimal number) have the "debug user" bit
 * (16) set, so that the page can show them.
 */
public class DebugUser {

	/**
	 * The debug flag bit that turns collection on.
	 */
	public static final int DEBUG_USER_FLAG = 16;

	private static final ThreadLocal<DebugUser> local = new ThreadLocal<DebugUser>();

	private static Handler collector;

	private final StringBuilder output = new StringBuilder();

	private boolean active;

	private DebugUser() {
	}

	/**
	 * The instance of the current thread.
	 */
	public static DebugUser getLocalInstance() {
		DebugUser d = local.get();
		if (d == null) {
			d = new DebugUser();
			local.set(d);
		}
		return d;
	}

	/**
	 * Starts collecting for a new request when the flags have the debug user bit; output of an
	 * earlier request is dropped.
	 */
	public void startRequest(String debugFlags) {
		output.setLength(0);
		active = false;
		if (debugFlags != null && debugFlags.trim().length() > 0) {
			try {
				active = (Integer.parseInt(debugFlags.trim()) & DEBUG_USER_FLAG) != 0;
			} catch (NumberFormatException e) {
				active = false;
			}
		}
		if (active) {
			installCollector();
		}
	}

	/**
	 * Stops collecting and drops the output.
	 */
	public void endRequest() {
		active = false;
		output.setLength(0);
	}

	public boolean hasOutput() {
		return output.length() > 0;
	}

	public String getOutput() {
		return output.toString();
	}

	private static synchronized void installCollector() {
		if (collector == null) {
			collector = new Collector();
			LogManager.getLogManager().getLogger("").addHandler(collector);
		}
	}

	/**
	 * Appends records to the output of the publishing thread's instance, if it is collecting.
	 */
	private static class Collector extends Handler {

		private final Formatter formatter = new ExtendedFormatter();

		public void publish(LogRecord record) {
			DebugUser d = local.get();
			if (d != null && d.active && isLoggable(record)) {
				d.output.append(formatter.format(record));
			}
		}

		public void flush() {
		}

		public void close() {
		}
	}
}
