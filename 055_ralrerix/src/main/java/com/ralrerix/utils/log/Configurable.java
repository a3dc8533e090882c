package com.ralrerix.utils.log;

/**
 * A handler, filter or formatter that reads its own settings from the logging configuration.
 * The prefix is the key of the object itself (for example "fileH" or "fileH.filter"); settings are
 * read with <code>LogManager.getLogManager().getProperty(prefix, name)</code>.
 */
public interface Configurable {

	void configure(String prefix);
}
