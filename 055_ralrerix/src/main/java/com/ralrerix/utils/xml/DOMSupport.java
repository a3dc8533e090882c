package com.ralrerix.utils.xml;

import java.io.File;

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

	// writes a DOM tree as a XML/HTML document to a String and returns that String
	public abstract String serialize(Node data);

	// finds all nodes in a DOM tree that match a given XPath query
	public abstract NodeList selectNodes(Node contextNode, String expr) throws XMLSupportRuntimeException;

	// finds one node in a DOM tree that matches a given XPath query
	public abstract Node selectSingleNode(Node contextNode, String expr) throws XMLSupportRuntimeException;

	// creates a new document
	public abstract Document newDocument() throws XMLSupportRuntimeException;
}
