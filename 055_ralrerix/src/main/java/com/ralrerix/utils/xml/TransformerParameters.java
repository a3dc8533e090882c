package com.ralrerix.utils.xml;

/**
 * Output settings for an XSLT or identity transformation. By default the output encoding is the
 * transformer's own and the XML declaration is left out.
 */
public class TransformerParameters {
	private String encoding;
	private boolean omitDeclaration = true;

	public TransformerParameters() {
	}

	public String getEncoding() {
		return encoding;
	}

	/**
	 * null keeps the transformer's default.
	 */
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public boolean getOmitDeclaration() {
		return omitDeclaration;
	}

	public void setOmitDeclaration(boolean omitDeclaration) {
		this.omitDeclaration = omitDeclaration;
	}
}
