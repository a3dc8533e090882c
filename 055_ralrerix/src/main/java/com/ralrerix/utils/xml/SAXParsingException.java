package com.ralrerix.utils.xml;

/**
 * Thrown by SAXHelper when a file or stream cannot be read or parsed; the message names the
 * source.
 */
public class SAXParsingException extends Exception {

	public SAXParsingException(String message, Throwable cause) {
		super(message, cause);
	}
}
