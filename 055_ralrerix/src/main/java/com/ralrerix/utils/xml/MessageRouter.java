package com.ralrerix.utils.xml;

/**
 * Receives the messages produced while loading a file, by severity.
 */
public interface MessageRouter {

	void info(String msg);

	void warning(String msg);

	void error(String msg);
}
