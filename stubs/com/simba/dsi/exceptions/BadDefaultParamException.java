/* Stand-in for the Simba ODBC SDK (not available): only the members the Norrirex ODBC layer calls. */
package com.simba.dsi.exceptions;

/**
 * A default parameter value that cannot be used.
 */
public class BadDefaultParamException extends DefaultParamException {
	private static final long serialVersionUID = 1L;

	public BadDefaultParamException(String messageKey, String message, int nativeErrorCode) {
		super(messageKey, message, nativeErrorCode);
	}
}
