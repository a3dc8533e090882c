/* Stand-in for the Simba ODBC SDK (not available): only the members the Norrirex ODBC layer calls. */
package com.simba.support.exceptions;

/**
 * An error reported to the ODBC client: a message key, the message text and a native error code.
 */
public class ErrorException extends Exception {
	private static final long serialVersionUID = 1L;
	private final String messageKey;
	private final int nativeErrorCode;

	public ErrorException(String messageKey, String message, int nativeErrorCode) {
		super(message);
		this.messageKey = messageKey;
		this.nativeErrorCode = nativeErrorCode;
	}

	public String getMessageKey() {
		return messageKey;
	}

	public int getNativeErrorCode() {
		return nativeErrorCode;
	}
}
