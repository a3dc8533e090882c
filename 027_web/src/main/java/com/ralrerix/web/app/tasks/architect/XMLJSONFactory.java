package com.ralrerix.web.app.tasks.architect;

/**
 * Gives the architect and query builder tasks the shared XMLJSONConverter, which writes the XML
 * replies of the server to the task output as XML or, for JSON requests, as JSON.
 */
public class XMLJSONFactory {

	private static final XMLJSONFactory instance = new XMLJSONFactory();

	private final XMLJSONConverter converter = new XMLJSONConverter();

	private XMLJSONFactory() {
	}

	public static XMLJSONFactory getInstance() {
		return instance;
	}

	public XMLJSONConverter getXMLJSONConverter() {
		return converter;
	}
}
