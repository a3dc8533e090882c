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

	/**
	 * Variant carrying the error code of the failing operation.
	 */
	public XMLSupportException(String s, int errorCode) {
		super(s);
		this.errorCode = errorCode;
	}

	/**
	 * @return the error code given when thrown, 0 when none was given
	 */
	public int getErrorCode() {
		return errorCode;
	}

	private int errorCode;
}
