package com.ralrerix.utils.xml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Namespace-aware SAX parsing that hands the document to a stack of content handlers.
 * <p>
 * The handler given to parse() is the bottom of the stack. A handler met inside the document can
 * push another one (an AbstractHandler does so when constructed with this parser), and from then
 * on every event goes to the top of the stack. An AbstractHandler pushed while its parent handles
 * the start of an element receives the element's content, then the end of that element at depth 0,
 * after which it is popped and the parent receives the same end event.
 * <p>
 * Strings given to parse() are the XML text itself, not a URI. External entities are not
 * resolved. An instance holds the state of one parse at a time; getInstance() returns a new one
 * on each call.
 */
public class SAXSupport extends SAXParser {
	private final SAXParser saxParser;

	// the handler stack; the last element is the current handler
	private final ArrayList<ContentHandler> handlers = new ArrayList<ContentHandler>();

	private final ContentHandler dispatcher = new Dispatcher();

	protected SAXSupport(SAXParser saxParser) {
		this.saxParser = saxParser;
	}

	/**
	 * A namespace-aware, non-validating factory that does not load external entities.
	 */
	public static SAXParserFactory newSAXParserFactory() {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setValidating(false);
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			throw new XMLSupportRuntimeException(e.getMessage());
		} catch (SAXException e) {
			throw new XMLSupportRuntimeException(e.getMessage());
		}
		return factory;
	}

	public static SAXSupport getInstance() {
		return getInstance(newSAXParserFactory());
	}

	/**
	 * Parser set-up failures surface as the unchecked XMLSupportRuntimeException.
	 */
	public static SAXSupport getInstance(SAXParserFactory factory) {
		try {
			return new SAXSupport(factory.newSAXParser());
		} catch (ParserConfigurationException e) {
			throw new XMLSupportRuntimeException(e.getMessage());
		} catch (SAXException e) {
			throw new XMLSupportRuntimeException(e.getMessage());
		}
	}

	/**
	 * Parses the XML text 'xml'. A read failure, which a string cannot really give, surfaces as
	 * XMLSupportRuntimeException.
	 */
	public void parse(String xml, DefaultHandler handler) throws SAXException {
		try {
			parse(new InputSource(new StringReader(xml)), handler);
		} catch (IOException e) {
			throw new XMLSupportRuntimeException(e.getMessage());
		}
	}

	public void parse(File file, DefaultHandler handler) throws SAXException, IOException {
		parse(new InputSource(file.toURI().toString()), handler);
	}

	public void parse(InputStream is, DefaultHandler handler) throws SAXException, IOException {
		parse(new InputSource(is), handler);
	}

	public void parse(InputStream is, DefaultHandler handler, String systemId) throws SAXException, IOException {
		InputSource source = new InputSource(is);
		source.setSystemId(systemId);
		parse(source, handler);
	}

	/**
	 * The handler also receives the parser's error callbacks. The handler stack is emptied when the
	 * parse ends, whether or not it succeeded.
	 */
	public void parse(InputSource source, DefaultHandler handler) throws SAXException, IOException {
		XMLReader reader = saxParser.getXMLReader();
		handlers.clear();
		pushContentHandler(handler);
		reader.setContentHandler(dispatcher);
		reader.setErrorHandler(handler);
		reader.setDTDHandler(handler);
		try {
			reader.parse(source);
		} finally {
			handlers.clear();
		}
	}

	/**
	 * Makes 'handler' the current handler. An AbstractHandler is bound to this parser and starts at
	 * depth 0.
	 */
	public void pushContentHandler(ContentHandler handler) {
		if (handler instanceof AbstractHandler) {
			((AbstractHandler) handler).attach(this);
		}
		handlers.add(handler);
	}

	/**
	 * Removes 'handler' from the top of the stack and passes the end of its element on to the
	 * handler below it.
	 */
	void endHandler(AbstractHandler handler, String uri, String localName, String qName) throws SAXException {
		int top = handlers.size() - 1;
		if (top > 0 && handlers.get(top) == handler) {
			handlers.remove(top);
			handlers.get(top - 1).endElement(uri, localName, qName);
		}
	}

	private ContentHandler current() {
		return handlers.get(handlers.size() - 1);
	}

	/**
	 * Sends every event to the handler on top of the stack at the time of the event.
	 */
	private class Dispatcher implements ContentHandler {
		public void setDocumentLocator(Locator locator) {
			current().setDocumentLocator(locator);
		}

		public void startDocument() throws SAXException {
			current().startDocument();
		}

		public void endDocument() throws SAXException {
			current().endDocument();
		}

		public void startPrefixMapping(String prefix, String uri) throws SAXException {
			current().startPrefixMapping(prefix, uri);
		}

		public void endPrefixMapping(String prefix) throws SAXException {
			current().endPrefixMapping(prefix);
		}

		public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
			current().startElement(uri, localName, qName, atts);
		}

		public void endElement(String uri, String localName, String qName) throws SAXException {
			current().endElement(uri, localName, qName);
		}

		public void characters(char[] ch, int start, int length) throws SAXException {
			current().characters(ch, start, length);
		}

		public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
			current().ignorableWhitespace(ch, start, length);
		}

		public void processingInstruction(String target, String data) throws SAXException {
			current().processingInstruction(target, data);
		}

		public void skippedEntity(String name) throws SAXException {
			current().skippedEntity(name);
		}
	}

	// ---- attribute helpers ----

	/**
	 * Always throws; reports that element 'elementName' lacks the required attribute 'attrName'.
	 */
	public static void missingAttribute(String elementName, String attrName) throws SAXSupportException {
		throw new SAXSupportException("Missing attribute '" + attrName + "'" + inElement(elementName));
	}

	private static String inElement(String elementName) {
		return elementName == null ? "" : " in element '" + elementName + "'";
	}

	public static String getStrAttribute(Attributes attrs, String attrName, String defaultValue) {
		String value = attrs.getValue(attrName);
		return value == null ? defaultValue : value;
	}

	/**
	 * A missing attribute throws; an empty one is returned as "".
	 */
	public static String getStrAttribute(String elementName, Attributes attrs, String attrName) throws SAXSupportException {
		String value = attrs.getValue(attrName);
		if (value == null) {
			missingAttribute(elementName, attrName);
		}
		return value;
	}

	/**
	 * A missing or empty attribute throws, as does a value that is not an integer.
	 */
	public static int getIntAttribute(String elementName, Attributes attrs, String attrName) throws SAXSupportException {
		String value = attrs.getValue(attrName);
		if (value == null || value.length() == 0) {
			missingAttribute(elementName, attrName);
		}
		return toInt(elementName, attrName, value);
	}

	/**
	 * A missing or empty attribute gives 'defaultValue'; a value that is not an integer throws.
	 */
	public static int getIntAttribute(String elementName, Attributes attrs, String attrName, int defaultValue)
			throws SAXSupportException {
		String value = attrs.getValue(attrName);
		if (value == null || value.length() == 0) {
			return defaultValue;
		}
		return toInt(elementName, attrName, value);
	}

	/**
	 * A missing or empty attribute throws.
	 */
	public static boolean getBoolAttribute(Attributes attrs, String attrName) throws SAXSupportException {
		String value = attrs.getValue(attrName);
		if (value == null || value.length() == 0) {
			missingAttribute(null, attrName);
		}
		return toBool(null, attrName, value);
	}

	/**
	 * A missing or empty attribute gives 'defaultValue'.
	 */
	public static boolean getBoolAttribute(Attributes attrs, String attrName, boolean defaultValue) throws SAXSupportException {
		String value = attrs.getValue(attrName);
		if (value == null || value.length() == 0) {
			return defaultValue;
		}
		return toBool(null, attrName, value);
	}

	static int toInt(String elementName, String attrName, String value) throws SAXSupportException {
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			throw new SAXSupportException("Attribute '" + attrName + "'" + inElement(elementName)
					+ " is not an integer: '" + value + "'", e);
		}
	}

	/**
	 * "true" and "false" in any case, or an integer, where any value but 0 is true (the server
	 * writes true as 1 or -1).
	 */
	static boolean toBool(String elementName, String attrName, String value) throws SAXSupportException {
		String v = value.trim();
		if ("true".equalsIgnoreCase(v)) {
			return true;
		}
		if ("false".equalsIgnoreCase(v)) {
			return false;
		}
		try {
			return Integer.parseInt(v) != 0;
		} catch (NumberFormatException e) {
			throw new SAXSupportException("Attribute '" + attrName + "'" + inElement(elementName)
					+ " is not a boolean: '" + value + "'", e);
		}
	}

	// ---- javax.xml.parsers.SAXParser, answered by the wrapped parser ----

	public Parser getParser() throws SAXException {
		return saxParser.getParser();
	}

	public XMLReader getXMLReader() throws SAXException {
		return saxParser.getXMLReader();
	}

	public boolean isNamespaceAware() {
		return saxParser.isNamespaceAware();
	}

	public boolean isValidating() {
		return saxParser.isValidating();
	}

	public void setProperty(String name, Object value) throws SAXNotRecognizedException, SAXNotSupportedException {
		saxParser.setProperty(name, value);
	}

	public Object getProperty(String name) throws SAXNotRecognizedException, SAXNotSupportedException {
		return saxParser.getProperty(name);
	}
}
