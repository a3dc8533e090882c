package com.ralrerix.utils.xml;

import java.io.File;
import java.io.InputStream;

import org.apache.xpath.CachedXPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;

/**
 * Entry point for DOM parsing, serializing and XPath lookup. Callers get an instance through
 * newInstance() and never name the implementation class.
 */
public abstract class DOMSupport {
	// creates a new instance of the DOMSupport object
	public static DOMSupport newInstance() {
		// Each call returns a fresh object, unlike XSLTSupport.newInstance(), which always hands
		// back one shared instance.
		return new DOMSupportImpl();
	}

	// parses 'data' as XML/HTML data and returns the resulting DOM tree
	// the document is not validated with respect to a DTD
	public abstract Document parse(String data) throws XMLSupportException;

	// parses 'data' as XML/HTML data and returns the resulting DOM tree
	public abstract Document parse(String data, boolean validate) throws XMLSupportException;

	// parses 'data' as XML/HTML data and returns the resulting DOM tree
	public abstract Document parse(String data, boolean validate, ErrorHandler errorHandler) throws XMLSupportException;

	// parses 'file' as XML/HTML data and returns the resulting DOM tree
	// the document is not validated with respect to a DTD
	public abstract Document parse(File file) throws XMLSupportException;

	// parses 'file' as XML/HTML data and returns the resulting DOM tree
	public abstract Document parse(File file, boolean validate) throws XMLSupportException;

	// parses 'file' as XML/HTML data and returns the resulting DOM tree
	public abstract Document parse(File file, boolean validate, ErrorHandler errorHandler) throws XMLSupportException;

	// parses 'data' as XML data, namespace-aware when asked, and returns the resulting DOM tree
	public abstract Document parse(String data, boolean validate, ErrorHandler errorHandler, boolean namespaceAware)
			throws XMLSupportException;

	// parses 'file' as XML data, namespace-aware when asked, and returns the resulting DOM tree
	public abstract Document parse(File file, boolean validate, ErrorHandler errorHandler, boolean namespaceAware)
			throws XMLSupportException;

	// parses 'data' with the given settings and returns the resulting DOM tree
	public abstract Document parse(String data, ParserParameters params) throws XMLSupportException;

	// parses 'file' with the given settings and returns the resulting DOM tree
	public abstract Document parse(File file, ParserParameters params) throws XMLSupportException;

	// parses the stream as XML data and returns the resulting DOM tree; the stream is not closed
	public abstract Document parse(InputStream in) throws XMLSupportException;

	// parses the stream with the given settings and returns the resulting DOM tree
	public abstract Document parse(InputStream in, ParserParameters params) throws XMLSupportException;

	// parses 'data' refusing any DOCTYPE declaration; failures are unchecked
	public abstract Document safeParse(String data) throws XMLSupportRuntimeException;

	// writes a DOM tree as a XML/HTML document to a String and returns that String
	public abstract String serialize(Node data);

	// as serialize(Node), with line breaks and indentation when 'indent' is true
	public abstract String serialize(Node data, boolean indent);

	// writes a DOM tree as text with the given settings
	public abstract String serialize(Node data, SerializerParameters params);

	// the nodes an XPath expression selects from 'contextNode' (same as selectNodes)
	public abstract NodeList getDescendents(Node contextNode, String path) throws XMLSupportRuntimeException;

	// the first node an XPath expression selects from 'contextNode', or null
	public abstract Node getDescendent(Node contextNode, String path) throws XMLSupportRuntimeException;

	// the child elements of 'parent' named 'name'
	public abstract NodeList getChildren(Node parent, String name);

	// the first child element of 'parent' named 'name', or null
	public abstract Node getChild(Node parent, String name);

	// finds all nodes in a DOM tree that match a given XPath query
	public abstract NodeList selectNodes(Node contextNode, String expr) throws XMLSupportRuntimeException;

	// finds one node in a DOM tree that matches a given XPath query
	public abstract Node selectSingleNode(Node contextNode, String expr) throws XMLSupportRuntimeException;

	// creates an XPath evaluator that keeps its state between queries on the same documents
	public abstract CachedXPathAPI getNewCachedXPathAPI();

	// finds all nodes that match a given XPath query, through the given evaluator
	public abstract NodeList selectNodes(Node contextNode, String expr, CachedXPathAPI xpathAPI) throws XMLSupportRuntimeException;

	// finds one node that matches a given XPath query, through the given evaluator
	public abstract Node selectSingleNode(Node contextNode, String expr, CachedXPathAPI xpathAPI) throws XMLSupportRuntimeException;

	// creates a new document
	public abstract Document newDocument() throws XMLSupportRuntimeException;
}
