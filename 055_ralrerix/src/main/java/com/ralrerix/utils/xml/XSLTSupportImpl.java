/*
 * Runs XSLT stylesheets read from file paths over XML given as a string, file, stream or DOM node,
 * and returns the output as text or as a DOM node. Text inputs go through createInputSource, which
 * supplies a namespace-aware SAX reader with external entities off, while DOM inputs are passed
 * through unchanged; every variant then meets in transformXSL. That method compiles the stylesheet
 * into Templates, reuses them from xslCache while caching is on, and makes a new Transformer for
 * each call. XSLTSupport hands out one shared instance, so the cache and the caching flag are
 * shared by all callers.
 */
package com.ralrerix.utils.xml;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Hashtable;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

class XSLTSupportImpl extends XSLTSupport {
	/**
	 * Read on every transform; turning caching off leaves existing cache entries in place, and
	 * turning it back on reuses them.
	 */
	private boolean cacheXSL = true;

	// Hashtable used for caching compiled XSL files, keyed by file path, so
	// that they remain in memory
	private Hashtable xslCache = new Hashtable();

	XSLTSupportImpl() {
	}

	// builds a source for the input XML that does not resolve external entities
	private static Source createInputSource(InputSource inputSource) throws XMLSupportException {
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			XMLReader reader = spf.newSAXParser().getXMLReader();
			return new SAXSource(reader, inputSource);
		} catch (ParserConfigurationException e) {
			throw new XMLSupportException(e.getMessage());
		} catch (SAXException e) {
			throw new XMLSupportException(e.getMessage());
		}
	}

	private void transformXSL(Source xmlSource, String xslFile, Result resultStream) throws XMLSupportException {
		Templates template;
		if (cacheXSL) {
			// Lookup and compile happen under one lock, so two threads asking for the same
			// uncached stylesheet compile it once, while other cached lookups wait for the compile
			// to finish.
			synchronized (xslCache) {
				template = (Templates) xslCache.get(xslFile);
				if (template == null) {
					TransformerFactory tFactory = TransformerFactory.newInstance();
					// Keys are the path strings as given, so "a.xsl" and "./a.xsl" are compiled
					// and stored separately, and edits to a file are not seen once it is cached.
					File xyzFile = new File(xslFile);
					StreamSource xslFileSource = new StreamSource(xyzFile);
					try {
						template = tFactory.newTemplates(xslFileSource);
					} catch (TransformerConfigurationException e) {
						throw new XMLSupportException(e.getMessage());
					}
					// A failed compile throws before this put, so nothing is cached and the next
					// call tries again.
					xslCache.put(xslFile, template);
				}
			}
		} else {
			// With caching off, the stylesheet is read and compiled again on every call.
			TransformerFactory tFactory = TransformerFactory.newInstance();
			File xyzFile = new File(xslFile);
			StreamSource xslFileSource = new StreamSource(xyzFile);
			try {
				template = tFactory.newTemplates(xslFileSource);
			} catch (TransformerConfigurationException e) {
				throw new XMLSupportException(e.getMessage());
			}
		}

		// do transform on the input in the stream
		// using the style in the stylesheet and write the output
		// to the result
		Transformer trans;
		try {
			// A fresh Transformer is made per call, because Templates can be shared across threads
			// but a Transformer cannot.
			trans = template.newTransformer();
		} catch (TransformerConfigurationException e2) {
			throw new XMLSupportException(e2.getMessage());
		}
		try {
			trans.transform(xmlSource, resultStream);
		} catch (TransformerException ex) {
			throw new XMLSupportException(ex.getMessage());
		}
	}

	public String transformToString(String xmlInString, String xslFile) throws XMLSupportException {
		Source xmlSource = createInputSource(new InputSource(new StringReader(xmlInString)));
		StringWriter sw = new StringWriter();
		StreamResult result = new StreamResult(sw);
		transformXSL(xmlSource, xslFile, result);
		return sw.toString();
	}

	public String transformToString(File xmlFile, String xslFile) throws XMLSupportException {
		// The file's URI is passed as the system id, so the parser opens the file itself and
		// relative references inside it resolve against the file's location.
		Source xmlSource = createInputSource(new InputSource(xmlFile.toURI().toString()));
		StringWriter sw = new StringWriter();
		StreamResult result = new StreamResult(sw);
		transformXSL(xmlSource, xslFile, result);
		return sw.toString();
	}

	public String transformToString(InputStream xmlInputStream, String xslFile) throws XMLSupportException {
		Source xmlSource = createInputSource(new InputSource(xmlInputStream));
		StringWriter sw = new StringWriter();
		StreamResult result = new StreamResult(sw);
		transformXSL(xmlSource, xslFile, result);
		return sw.toString();
	}

	public String transformToString(Node xmlNode, String xslFile) throws XMLSupportException {
		// A DOM input is not parsed again, so the entity settings from createInputSource play no
		// part here.
		DOMSource xmlSource = new DOMSource(xmlNode);
		StringWriter sw = new StringWriter();
		StreamResult result = new StreamResult(sw);
		transformXSL(xmlSource, xslFile, result);
		return sw.toString();
	}

	public synchronized void setXSLCaching(boolean cache) {
		cacheXSL = cache;
	}

	public boolean getXSLCaching() {
		return cacheXSL;
	}

	public Node transformToNode(String xmlInString, String xslFile) throws XMLSupportException {
		Source xmlSource = createInputSource(new InputSource(new StringReader(xmlInString)));
		// With no node set, the transformer creates a new Document for the output, and getNode
		// returns it.
		DOMResult result = new DOMResult();
		transformXSL(xmlSource, xslFile, result);
		return result.getNode();
	}

	public Node transformToNode(Node xmlNode, String xslFile) throws XMLSupportException {
		DOMSource xmlSource = new DOMSource(xmlNode);
		DOMResult result = new DOMResult();
		transformXSL(xmlSource, xslFile, result);
		return result.getNode();
	}

}
