package com.ralrerix.utils.xml;

import org.xml.sax.SAXException;

/**
 * Thrown while reading XML through SAXSupport: a required attribute is missing or holds a value of
 * the wrong type, or a handler failed with a checked exception. Being a SAXException, it stops the
 * parse and reaches the caller of SAXSupport.parse unchanged.
 */
public class SAXSupportException extends SAXException {

	public SAXSupportException(String message) {
		super(message);
	}

	public SAXSupportException(Exception e) {
		super(e);
	}

	public SAXSupportException(String message, Exception e) {
		super(message, e);
	}
}
