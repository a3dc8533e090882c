package com.ralrerix.utils.xml;

import java.io.File;
import java.io.InputStream;

import org.w3c.dom.Node;

/**
 * Single shared instance, so the caching flag and stylesheet cache are global to every caller.
 */
public abstract class XSLTSupport {
	// shared instance returned by newInstance()
	private static XSLTSupport singleton = new XSLTSupportImpl();

	/**
	 * Always returns the same object.
	 */
	public static XSLTSupport newInstance() {
		return singleton;
	}

	// transforms the input 'data' with the given XSL stylesheet file and
	// returns the output as a String
	public abstract String transformToString(String data, String xslFile) throws XMLSupportException;

	// transforms the input 'file' with the given XSL stylesheet file and
	// returns the output as a String
	public abstract String transformToString(File file, String xslFile) throws XMLSupportException;

	// transforms the input 'inputStream' with the given XSL stylesheet file and
	// returns the output as a String
	public abstract String transformToString(InputStream inputStream, String xslFile) throws XMLSupportException;

	// transforms the input 'dom' with the given XSL stylesheet file and
	// returns the output as a String
	public abstract String transformToString(Node dom, String xslFile) throws XMLSupportException;

	// allows XSLT stylesheet caching be turn on or off
	public abstract void setXSLCaching(boolean cache);

	// returns whether XSLT stylesheet caching is on
	public abstract boolean getXSLCaching();

	// transforms the input 'data' (changes it from the format of a String to a
	// Node)
	public abstract Node transformToNode(String data, String xslFile) throws XMLSupportException;

	// transforms the input 'doc' with the given XSL stylesheet file and
	// returns the output as a Node
	public abstract Node transformToNode(Node doc, String xslFile) throws XMLSupportException;
}
