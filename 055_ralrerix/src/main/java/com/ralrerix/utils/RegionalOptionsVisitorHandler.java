/*
 * Parses regional options XML from a string with SAX. The root element becomes onStart, each
 * recognized locale element becomes one visitor call with its parsed ID, and the end of the
 * document becomes onEnd. A fresh handler is made for each visit, so its started flag marks only
 * the first element of that document.
 */
package com.ralrerix.utils;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a regional options XML and calls the visitor once per locale element. An element without
 * a numeric lcl_id is skipped.
 */
public class RegionalOptionsVisitorHandler extends DefaultHandler
{
	private final RegionalOptionsVisitor visitor;
	private boolean started;

	private RegionalOptionsVisitorHandler(RegionalOptionsVisitor visitor)
	{
		this.visitor = visitor;
	}

	public static void visit(String xml, RegionalOptionsVisitor visitor) throws SAXException
	{
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// With this feature set, a document that carries a DOCTYPE declaration fails to parse
			// with a SAXException.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			factory.newSAXParser().parse(new InputSource(new StringReader(xml)), new RegionalOptionsVisitorHandler(visitor));
		} catch (ParserConfigurationException e) {
			throw new SAXException(e);
		} catch (IOException e) {
			throw new SAXException(e);
		}
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		// The first element is the root: it goes to onStart whatever its name, and its lcl_id is
		// not read.
		if (!started) {
			started = true;
			visitor.onStart(qName);
			return;
		}
		String value = attributes.getValue("lcl_id");
		int localeId;
		try {
			// A missing attribute becomes the empty string, so both it and non-numeric text throw
			// and the element is skipped; " 7 " gives 7.
			localeId = Integer.parseInt(value == null ? "" : value.trim());
		} catch (NumberFormatException e) {
			return;
		}
		if ("reg_num".equals(qName)) {
			visitor.onNumber(localeId);
		} else if ("reg_msg".equals(qName)) {
			visitor.onMessages(localeId);
		} else if ("reg_md".equals(qName)) {
			visitor.onMetadata(localeId);
		} else if ("reg_dt".equals(qName)) {
			visitor.onWarehouse(localeId);
		} else if ("reg_int".equals(qName)) {
			visitor.onDisplay(localeId);
		}
	}

	public void endDocument()
	{
		visitor.onEnd();
	}
}
