package com.ralrerix.utils.log;

/**
 * Base of the per-package <code>Log</code> classes. Each one creates its package's logger once:
 * <pre>
 * class Log extends LoggerConfigurator {
 *     static final Logger logger = new Log().createLogger();
 * }
 * </pre>
 * The logger is named after the configurator class (for example
 * "com.ralrerix.web.app.Log"), so the configuration addresses it by that name.
 */
public abstract class LoggerConfigurator {

	protected LoggerConfigurator() {
	}

	/**
	 * The logger named after this configurator's class, created and configured on first use.
	 */
	public Logger createLogger() {
		return LogManager.getLogManager().getLogger(getClass().getName());
	}
}
