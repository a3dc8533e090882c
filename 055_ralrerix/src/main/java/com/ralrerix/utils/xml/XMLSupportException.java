package com.ralrerix.utils.xml;

/**
 * Captures checked exceptions in the XML, XSLT and DOM support classes.
 */
public class XMLSupportException extends Exception {

	/**
	 * Checked variant, thrown when input cannot be read or parsed.
	 */
	public XMLSupportException() {
	}

	public XMLSupportException(String s) {
		super(s);
	}
}
