package com.ralrerix.utils.xml;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLUtils {

	/**
	 * Encodes an XML string twice, so that the entities themselves show up as
	 * text when displayed.
	 **/
	public static String encodeXMLString(String src) {
		// Null input becomes an empty string rather than an error.
		if (src == null) {
			return "";
		}
		StringBuffer dest = new StringBuffer();
		for (int i = 0; i < src.length(); i++) {
			char c = src.charAt(i);
			// Escapes twice, e.g. "<" becomes "&amp;lt;", which displays as the literal text
			// "&lt;".
			if (c == '\'') {
				dest.append("&amp;apos;");
			} else if (c == '\"') {
				dest.append("&amp;quot;");
			} else if (c == '&') {
				dest.append("&amp;amp;");
			} else if (c == '<') {
				dest.append("&amp;lt;");
			} else if (c == '>') {
				dest.append("&amp;gt;");
			} else {
				dest.append(c);
			}
		}
		return dest.toString();
	}

	/**
	 * Escapes double quotes for use in an XML attribute value.
	 **/
	public static String encodeXMLAttribute(String src) {
		if (src == null) {
			return "";
		}
		StringBuffer dest = new StringBuffer();
		for (int i = 0; i < src.length(); i++) {
			char c = src.charAt(i);
			// Only double quotes are escaped, so the result is only correct inside a double-quoted
			// attribute; '&' and '<' pass through unchanged.
			if (c == '\"') {
				dest.append("&quot;");
			} else
				dest.append(c);
		}
		return dest.toString();
	}

	/**
	 * Renders 'e' as escaped, indented markup text, two spaces per level. Only element and text
	 * children are written; comments and other node types are dropped. Element children are
	 * handled by recursion.
	 */
	public static String processElement(int level, Node e) throws XMLSupportException {
		StringBuffer sb = new StringBuffer();
		if (level > 0) {
			sb.append('\n');
			for (int j = 0; j < level; j++)
				sb.append("  ");
		}
		sb.append("&lt;" + e.getNodeName());
		// getAttributes() is null for non-element nodes, so 'e' must be an element.
		NamedNodeMap map = e.getAttributes();
		for (int j = 0; j < map.getLength(); j++) {
			Node n = map.item(j);
			sb.append(" " + n.getNodeName() + "=\"" + encodeXMLString(n.getNodeValue()) + "\"");
		}
		// With no children, the opening tag is left unclosed here and finished later as a
		// self-closing "/&gt;".
		if (e.getChildNodes().getLength() > 0)
			sb.append("&gt;");
		NodeList nl = e.getChildNodes();
		boolean justAddedTmplText = false;
		for (int i = 0; i < nl.getLength(); i++) {
			Node n = nl.item(i);
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				String elementStr = processElement(level + 1, n);
				sb.append(elementStr);
				justAddedTmplText = false;
			} else if (n.getNodeType() == Node.TEXT_NODE) {
				String s = encodeXMLString(n.getNodeValue());
				sb.append(s);
				justAddedTmplText = true;
			}
		}
		if (e.getChildNodes().getLength() > 0) {
			// After trailing text, the closing tag follows it directly, so no whitespace is added
			// to the text content.
			if (!justAddedTmplText) {
				// append a CR if we did not just add a text node (so
				// closing elements, which include CR, align properly
				sb.append('\n');
				for (int j = 0; j < level; j++)
					sb.append("  ");
			}
			sb.append("&lt;/" + e.getNodeName() + "&gt;");
		} else {
			sb.append("/&gt;");
		}
		return sb.toString();
	}

	/**
	 * Escape the passed in <code>String</code>. Escaped characters include:
	 * <ul>
	 * <li>&lt; ==&gt; &amp;lt;</li>
	 * <li>&gt; ==&gt; &amp;gt;</li>
	 * <li>&amp; ==&gt; &amp;amp;</li>
	 * <li>' ==&gt; &amp;apos;</li>
	 * <li>" ==&gt; &amp;quot;</li>
	 * </ul>
	 * 
	 * @param src
	 * @return The escaped String.
	 */
	public static String escapeString(String src) {
		// Single escaping, unlike encodeXMLString. A null 'src' fails at length() instead of
		// returning "".
		StringBuffer retString = new StringBuffer();
		int srcLen = src.length();
		for (int i = 0; i < srcLen; i++) {
			char curChar = src.charAt(i);
			if ('<' == curChar) {
				retString.append("&lt;");
			} else if ('>' == curChar) {
				retString.append("&gt;");
			} else if ('&' == curChar) {
				retString.append("&amp;");
			} else if ('\'' == curChar) {
				retString.append("&apos;");
			} else if ('\"' == curChar) {
				retString.append("&quot;");
			} else {
				retString.append(curChar);
			}
		}
		return retString.toString();
	}
}
