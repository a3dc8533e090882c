package com.ralrerix.utils.xml;

/**
 * Settings for writing a DOM tree as text. By default the output has an XML declaration, no
 * indentation, the serializer's default encoding and no system id.
 */
public class SerializerParameters {
	private String systemId;
	private int indentation = 0;
	private boolean omitXMLDeclaration = false;
	private String encoding;

	public SerializerParameters() {
	}

	public String getSystemId() {
		return systemId;
	}

	/**
	 * The system id written in a DOCTYPE declaration; null writes none.
	 */
	public void setSystemId(String systemId) {
		this.systemId = systemId;
	}

	public int getIndentation() {
		return indentation;
	}

	/**
	 * Spaces per nesting level; 0 writes no line breaks or indentation.
	 */
	public void setIndentation(int indentation) {
		this.indentation = indentation;
	}

	public boolean getOmitXMLDeclaration() {
		return omitXMLDeclaration;
	}

	public void setOmitXMLDeclaration(boolean omitXMLDeclaration) {
		this.omitXMLDeclaration = omitXMLDeclaration;
	}

	public String getEncoding() {
		return encoding;
	}

	/**
	 * null keeps the serializer's default.
	 */
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}
}
