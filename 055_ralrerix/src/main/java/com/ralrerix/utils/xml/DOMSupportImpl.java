/*
 * Implements the DOM helpers with JAXP: each parse call builds a fresh DocumentBuilder, each
 * serialize call a fresh identity Transformer, and XPath queries go through a Xalan adaptor or a
 * caller-supplied CachedXPathAPI. The String and File parse overloads with up to three arguments
 * set up their own factory, while the namespace-aware, ParserParameters, InputStream and safeParse
 * variants go through newBuilder. Parse failures become the checked XMLSupportException, and
 * parser or transformer setup failures become the unchecked XMLSupportRuntimeException. No builder
 * or transformer is kept between calls, so the adaptor field is the only state the methods share.
 */
package com.ralrerix.utils.xml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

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

import org.apache.xpath.CachedXPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

class DOMSupportImpl extends DOMSupport {
	/**
	 * The adaptor has no state; selectNodes, selectSingleNode, getDescendents and getDescendent
	 * all run their queries through it.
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
	 * A new factory is built on each call, so settings never carry over between calls; namespace
	 * awareness stays at the JAXP default of off, unlike the overloads that go through newBuilder.
	 */
	public Document parse(String data, boolean validate, ErrorHandler errorHandler) throws XMLSupportException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setValidating(validate);
		DocumentBuilder parser;
		try {
			// do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// The builder takes the factory's features when it is created, so both setFeature
			// calls must come first.
			parser = factory.newDocumentBuilder();
			if (errorHandler != null) {
				parser.setErrorHandler(errorHandler);
			}
		} catch (ParserConfigurationException e) {
			// A factory that rejects one of the features ends up here, as an unchecked error
			// rather than an XMLSupportException.
			throw new XMLSupportRuntimeException(e.getMessage());
		}
		// The string is handed over as characters, so an encoding named in its XML declaration
		// does not change how it is decoded.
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
	 * Same setup as the String form; the parser reads the file itself, and the file's location is
	 * the base for relative references such as a DTD path.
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
	 * An identity transform whose only output setting is the omitted declaration; serialize(Node,
	 * SerializerParameters) is the method for other settings.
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

		// Passing an element rather than a Document writes only that element's subtree.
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

	public CachedXPathAPI getNewCachedXPathAPI() {
		return new CachedXPathAPI();
	}

	/**
	 * The caller owns xpathAPI and can reuse it across calls; XPath syntax or evaluation errors
	 * are rethrown unchecked.
	 */
	public NodeList selectNodes(Node contextNode, String expr, CachedXPathAPI xpathAPI) throws XMLSupportRuntimeException {
		try {
			return xpathAPI.selectNodeList(contextNode, expr);
		} catch (TransformerException e) {
			throw new XMLSupportRuntimeException(e.getMessage());
		}
	}

	public Node selectSingleNode(Node contextNode, String expr, CachedXPathAPI xpathAPI) throws XMLSupportRuntimeException {
		try {
			return xpathAPI.selectSingleNode(contextNode, expr);
		} catch (TransformerException e) {
			throw new XMLSupportRuntimeException(e.getMessage());
		}
	}

	public Document parse(String data, boolean validate, ErrorHandler errorHandler, boolean namespaceAware)
			throws XMLSupportException {
		return parse(data, parameters(validate, errorHandler, namespaceAware));
	}

	public Document parse(File file, boolean validate, ErrorHandler errorHandler, boolean namespaceAware)
			throws XMLSupportException {
		return parse(file, parameters(validate, errorHandler, namespaceAware));
	}

	/**
	 * The entity resolver and DTD permission are not set here, so they keep the ParserParameters
	 * defaults.
	 */
	private static ParserParameters parameters(boolean validate, ErrorHandler errorHandler, boolean namespaceAware) {
		ParserParameters params = new ParserParameters();
		params.setIsValidating(validate);
		params.setErrorHandler(errorHandler);
		params.setIsNamespaceAware(namespaceAware);
		return params;
	}

	public Document parse(String data, ParserParameters params) throws XMLSupportException {
		try {
			return newBuilder(params).parse(new InputSource(new StringReader(data)));
		} catch (IOException ex) {
			throw new XMLSupportException(ex.getMessage());
		} catch (SAXException ex) {
			throw new XMLSupportException(ex.getMessage());
		}
	}

	public Document parse(File file, ParserParameters params) throws XMLSupportException {
		try {
			return newBuilder(params).parse(file);
		} catch (IOException ex) {
			throw new XMLSupportException(ex.getMessage());
		} catch (SAXException ex) {
			throw new XMLSupportException(ex.getMessage());
		}
	}

	public Document parse(InputStream in) throws XMLSupportException {
		return parse(in, new ParserParameters());
	}

	public Document parse(InputStream in, ParserParameters params) throws XMLSupportException {
		try {
			return newBuilder(params).parse(in);
		} catch (IOException ex) {
			throw new XMLSupportException(ex.getMessage());
		} catch (SAXException ex) {
			throw new XMLSupportException(ex.getMessage());
		}
	}

	/**
	 * A document with a DOCTYPE declaration is refused, so no DTD or entity of any kind is read.
	 * Read and parse failures surface as XMLSupportRuntimeException.
	 */
	public Document safeParse(String data) throws XMLSupportRuntimeException {
		// Only allowDTD is changed and the other settings keep their defaults; for example
		// "<!DOCTYPE x><x/>" fails with the parser's DOCTYPE error, while "<x/>" parses normally.
		ParserParameters params = new ParserParameters();
		params.setAllowDTD(false);
		try {
			return newBuilder(params).parse(new InputSource(new StringReader(data)));
		} catch (IOException ex) {
			throw new XMLSupportRuntimeException(ex.getMessage());
		} catch (SAXException ex) {
			throw new XMLSupportRuntimeException(ex.getMessage());
		}
	}

	/**
	 * Builder set up as 'params' asks; external entities are never loaded by the parser itself.
	 * Configuration failures surface as XMLSupportRuntimeException.
	 */
	private static DocumentBuilder newBuilder(ParserParameters params) {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Every setting comes from params, and a new factory per call keeps one caller's choices
		// from affecting another's.
		factory.setValidating(params.getIsValidating());
		factory.setNamespaceAware(params.getIsNamespaceAware());
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// disallow-doctype-decl is a parser-specific feature; a factory that does not
			// recognise it throws ParserConfigurationException, which is reported below as
			// unchecked.
			if (!params.getAllowDTD()) {
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			}
			DocumentBuilder parser = factory.newDocumentBuilder();
			// The resolver and handler are installed only when they are given, so null leaves the
			// builder's own defaults in place.
			if (params.getEntityResolver() != null) {
				parser.setEntityResolver(params.getEntityResolver());
			}
			if (params.getErrorHandler() != null) {
				parser.setErrorHandler(params.getErrorHandler());
			}
			return parser;
		} catch (ParserConfigurationException e) {
			throw new XMLSupportRuntimeException(e.getMessage());
		}
	}

	public String serialize(Node data, boolean indent) throws XMLSupportRuntimeException {
		SerializerParameters params = new SerializerParameters();
		params.setOmitXMLDeclaration(true);
		// true maps to an amount of 2 and false to 0, which the parameter-based serialize treats
		// as no indentation at all.
		params.setIndentation(indent ? 2 : 0);
		return serialize(data, params);
	}

	/**
	 * Transformer errors surface as the unchecked XMLSupportRuntimeException.
	 */
	public String serialize(Node data, SerializerParameters params) throws XMLSupportRuntimeException {
		Transformer transformer;
		try {
			transformer = TransformerFactory.newInstance().newTransformer();
		} catch (TransformerConfigurationException e) {
			throw new XMLSupportRuntimeException(e.getMessage());
		}
		// This property is always set, so the declaration appears only when omitXMLDeclaration is
		// false.
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, params.getOmitXMLDeclaration() ? "yes" : "no");
		if (params.getEncoding() != null) {
			transformer.setOutputProperty(OutputKeys.ENCODING, params.getEncoding());
		}
		if (params.getSystemId() != null) {
			// A system id makes the output carry a DOCTYPE that names it.
			transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, params.getSystemId());
		}
		// Zero or a negative value leaves INDENT unset; a positive value such as 2 sets INDENT and
		// the Xalan indent-amount property to "2".
		if (params.getIndentation() > 0) {
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", String.valueOf(params.getIndentation()));
		}
		StringWriter sw = new StringWriter();
		try {
			transformer.transform(new DOMSource(data), new StreamResult(sw));
		} catch (TransformerException e) {
			throw new XMLSupportRuntimeException(e.getMessage());
		}
		return sw.toString();
	}

	/**
	 * Same as selectNodes(contextNode, path); path is a full XPath expression, not a plain child
	 * name.
	 */
	public NodeList getDescendents(Node contextNode, String path) throws XMLSupportRuntimeException {
		return xpAdaptor.selectNodes(contextNode, path);
	}

	public Node getDescendent(Node contextNode, String path) throws XMLSupportRuntimeException {
		return xpAdaptor.selectSingleNode(contextNode, path);
	}

	/**
	 * Only direct children are visited, not deeper descendants, and the matches are copied into a
	 * list at once, so the returned NodeList is a snapshot that later DOM edits do not change.
	 */
	public NodeList getChildren(Node parent, String name) {
		final ArrayList<Node> found = new ArrayList<Node>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (isElementNamed(n, name)) {
				found.add(n);
			}
		}
		return new NodeList() {
			public Node item(int index) {
				// An out-of-range index gives null, as the DOM NodeList contract requires of item.
				return index >= 0 && index < found.size() ? found.get(index) : null;
			}

			public int getLength() {
				return found.size();
			}
		};
	}

	/**
	 * Same child walk as getChildren, but it stops at the first match; text, comment and other
	 * non-element children are skipped.
	 */
	public Node getChild(Node parent, String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (isElementNamed(n, name)) {
				return n;
			}
		}
		return null;
	}

	// matches the local name when the document was parsed namespace-aware, the tag name otherwise
	private static boolean isElementNamed(Node n, String name) {
		if (n.getNodeType() != Node.ELEMENT_NODE) {
			return false;
		}
		// Parsed namespace-aware, <p:item> has the local name item, so it matches "item" but not
		// "p:item"; parsed without namespaces, getLocalName is null and the tag name "p:item" is
		// compared instead.
		String local = n.getLocalName();
		return name.equals(local != null ? local : ((Element) n).getTagName());
	}

	/**
	 * Uses a plain default factory and returns an empty document with no root element, unaffected
	 * by any parse settings.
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
