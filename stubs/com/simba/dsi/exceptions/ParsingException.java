/* Stand-in for the Simba ODBC SDK (not available): only the members the Norrirex ODBC layer calls. */
package com.simba.dsi.exceptions;

import com.simba.support.exceptions.ErrorException;

/**
 * An ErrorException of one kind of failure.
 */
public class ParsingException extends ErrorException {
	private static final long serialVersionUID = 1L;

	public ParsingException(String messageKey, String message, int nativeErrorCode) {
		super(messageKey, message, nativeErrorCode);
	}
}
