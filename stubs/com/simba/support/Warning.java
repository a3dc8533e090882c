/* Stand-in for the Simba ODBC SDK (not available): only the members the Norrirex ODBC layer calls. */
package com.simba.support;

/**
 * A warning posted to a warning listener.
 */
public class Warning {
	private final String state;
	private final String message;

	public Warning(String state, String message) {
		this.state = state;
		this.message = message;
	}

	public String getState() {
		return state;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return state + ": " + message;
	}
}
