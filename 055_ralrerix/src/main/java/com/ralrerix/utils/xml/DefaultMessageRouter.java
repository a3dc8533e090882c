package com.ralrerix.utils.xml;

/**
 * Prints information to standard output, and warnings and errors to standard error, as they are
 * given (a caller that wants a prefix adds it). Subclasses override a severity to send it elsewhere.
 */
public class DefaultMessageRouter implements MessageRouter {

	public DefaultMessageRouter() {
	}

	public void info(String msg) {
		System.out.println(msg);
	}

	public void warning(String msg) {
		System.err.println(msg);
	}

	public void error(String msg) {
		System.err.println(msg);
	}
}
