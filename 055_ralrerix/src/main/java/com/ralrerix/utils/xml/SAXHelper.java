package com.ralrerix.utils.xml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

/**
 * Reads a configuration file or stream into a DefaultContentHandler. The parser's warnings and
 * errors go to the given message router, with the source and line; a fatal error stops the parse.
 * External entities are not loaded.
 */
public class SAXHelper {

	private SAXHelper() {
	}

	public static void parseXmlFile(File file, DefaultContentHandler handler, boolean namespaceAware, MessageRouter router)
			throws SAXParsingException {
		parse(new InputSource(file.toURI().toString()), file.getPath(), handler, namespaceAware, router);
	}

	/**
	 * 'systemId' names the stream in messages and is the base for relative references. The stream
	 * is not closed.
	 */
	public static void parseXmlStream(InputStream is, String systemId, DefaultContentHandler handler, boolean namespaceAware,
			MessageRouter router) throws SAXParsingException {
		InputSource source = new InputSource(is);
		source.setSystemId(systemId);
		parse(source, systemId, handler, namespaceAware, router);
	}

	/**
	 * A failure to read or parse is thrown as SAXParsingException.
	 */
	private static void parse(InputSource source, String name, DefaultContentHandler handler, boolean namespaceAware,
			MessageRouter router) throws SAXParsingException {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(namespaceAware);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			XMLReader reader = factory.newSAXParser().getXMLReader();
			reader.setContentHandler(handler);
			reader.setErrorHandler(new RouterErrorHandler(name, router));
			reader.parse(source);
		} catch (SAXException e) {
			throw failed(name, e);
		} catch (IOException e) {
			throw failed(name, e);
		} catch (ParserConfigurationException e) {
			throw failed(name, e);
		}
	}

	private static SAXParsingException failed(String name, Exception e) {
		return new SAXParsingException("Unable to parse '" + name + "': " + e.getMessage(), e);
	}

	private static class RouterErrorHandler implements ErrorHandler {
		private final String name;
		private final MessageRouter router;

		RouterErrorHandler(String name, MessageRouter router) {
			this.name = name;
			this.router = router;
		}

		public void warning(SAXParseException e) {
			router.warning(describe(e));
		}

		public void error(SAXParseException e) {
			router.error(describe(e));
		}

		public void fatalError(SAXParseException e) throws SAXException {
			throw e;
		}

		private String describe(SAXParseException e) {
			return name + " (line " + e.getLineNumber() + "): " + e.getMessage();
		}
	}
}
