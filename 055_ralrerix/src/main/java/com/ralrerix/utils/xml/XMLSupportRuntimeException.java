package com.ralrerix.utils.xml;

/**
 * Captures unchecked exceptions in the XML, XSLT and DOM support classes.
 */
public class XMLSupportRuntimeException extends RuntimeException {

	/**
	 * Unchecked variant, used for setup failures and XPath errors.
	 */
	public XMLSupportRuntimeException() {
	}

	public XMLSupportRuntimeException(String s) {
		super(s);
	}

	public XMLSupportRuntimeException(Throwable cause) {
		super(cause);
	}
}
