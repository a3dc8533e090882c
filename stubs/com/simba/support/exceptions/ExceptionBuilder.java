/* Stand-in for the Simba ODBC SDK (not available): only the members the Norrirex ODBC layer calls. */
package com.simba.support.exceptions;

/**
 * Builds ErrorExceptions carrying one component id.
 */
public class ExceptionBuilder {
	private final int componentId;

	public ExceptionBuilder(int componentId) {
		this.componentId = componentId;
	}

	/**
	 * The parameters are appended to the message, separated by commas.
	 */
	public ErrorException createGeneralException(String message, String... parameters) {
		String text = (parameters == null || parameters.length == 0) ? message : message + ": " + String.join(", ", parameters);
		return new ErrorException(message, text, componentId);
	}
}
