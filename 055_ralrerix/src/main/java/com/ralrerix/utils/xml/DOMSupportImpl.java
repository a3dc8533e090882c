package com.ralrerix.utils.xml;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Builds a new DocumentBuilderFactory on every parse, so no parser state is shared between calls
 * or threads.
 */
class DOMSupportImpl extends DOMSupport {
	/**
	 * XPath queries are delegated to this adaptor; parsing and serializing do not use it.
	 */
	private XPathAdaptor xpAdaptor = new XalanXPathAdaptorImpl();

	DOMSupportImpl() {
	}

	public Document parse(String data) throws XMLSupportException, XMLSupportRuntimeException {
		return parse(data, false, null);
	}

	public Document parse(String data, boolean validate) throws XMLSupportException {
		return parse(data, validate, null);
	}

	/**
	 * Configuration failures surface as the unchecked XMLSupportRuntimeException, while read and
	 * parse failures surface as the checked XMLSupportException, with only the message kept.
	 */
	public Document parse(String data, boolean validate, ErrorHandler errorHandler) throws XMLSupportException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setValidating(validate);
		DocumentBuilder parser;
		try {
			// do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			// Both general and parameter external entities are turned off, so entity references to
			// outside resources are not fetched while parsing.
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser = factory.newDocumentBuilder();
			// With no handler given, the builder keeps its default error handling.
			if (errorHandler != null) {
				parser.setErrorHandler(errorHandler);
			}
		} catch (ParserConfigurationException e) {
			throw new XMLSupportRuntimeException(e.getMessage());
		}
		// A null 'data' is not checked here; the StringReader constructor rejects it before
		// parsing starts.
		InputSource is = new InputSource(new StringReader(data));
		try {
			return parser.parse(is);
		} catch (IOException ex) {
			throw new XMLSupportException(ex.getMessage());
		} catch (SAXException ex) {
			throw new XMLSupportException(ex.getMessage());
		}
	}

	public Document parse(File file) throws XMLSupportException, XMLSupportRuntimeException {
		return parse(file, false, null);
	}

	public Document parse(File file, boolean validate) throws XMLSupportException {
		return parse(file, validate, null);
	}

	/**
	 * Same configuration and exception mapping as the String overload, but the builder reads from
	 * the file itself.
	 */
	public Document parse(File file, boolean validate, ErrorHandler errorHandler) throws XMLSupportException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setValidating(validate);
		DocumentBuilder parser;
		try {
			// do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser = factory.newDocumentBuilder();
			if (errorHandler != null) {
				parser.setErrorHandler(errorHandler);
			}
		} catch (ParserConfigurationException e) {
			throw new XMLSupportRuntimeException(e.getMessage());
		}
		try {
			return parser.parse(file);
		} catch (IOException ex) {
			throw new XMLSupportException(ex.getMessage());
		} catch (SAXException ex) {
			throw new XMLSupportException(ex.getMessage());
		}
	}

	/**
	 * Output has no XML declaration, so a serialized fragment can be embedded in other text.
	 * Transformer errors surface as the unchecked XMLSupportRuntimeException.
	 */
	public String serialize(Node data) throws XMLSupportRuntimeException {
		TransformerFactory tFactory = TransformerFactory.newInstance();
		Transformer transformer;
		try {
			transformer = tFactory.newTransformer();
		} catch (TransformerConfigurationException e2) {
			throw new XMLSupportRuntimeException(e2.getMessage());
		}
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");

		DOMSource temp = new DOMSource(data);
		StringWriter sw = new StringWriter();
		StreamResult result = new StreamResult(sw);
		try {
			transformer.transform(temp, result);
		} catch (TransformerException e1) {
			throw new XMLSupportRuntimeException(e1.getMessage());
		}
		return sw.toString();
	}

	public NodeList selectNodes(Node contextNode, String expr) throws XMLSupportRuntimeException {
		return xpAdaptor.selectNodes(contextNode, expr);
	}

	public Node selectSingleNode(Node contextNode, String expr) throws XMLSupportRuntimeException {
		return xpAdaptor.selectSingleNode(contextNode, expr);
	}

	/**
	 * External entity features are not set here, because no input is parsed when building an empty
	 * document.
	 */
	public Document newDocument() throws XMLSupportRuntimeException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder parser;
		try {
			parser = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new XMLSupportRuntimeException(e.getMessage());
		}
		return parser.newDocument();
	}

}
