package com.ralrerix.utils.xml;

/**
 * Unchecked; thrown by an XMLBuilder created with exception checking on, when a call would write
 * XML that is not well formed.
 */
public class XMLBuilderException extends RuntimeException {

	public XMLBuilderException(String message) {
		super(message);
	}
}
