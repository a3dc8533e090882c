/* Stand-in for the Simba ODBC SDK (not available): only the members the Norrirex ODBC layer calls. */
package com.simba.dsi.exceptions;

/**
 * A value of another type or out of range than asked for.
 */
public class NumericOverflowException extends Exception {
	private static final long serialVersionUID = 1L;

	public NumericOverflowException(String message) {
		super(message);
	}
}
