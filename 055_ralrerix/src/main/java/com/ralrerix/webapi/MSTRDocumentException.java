package com.ralrerix.webapi;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * A document execution failure: its message is the server's error document (an rwee element
 * with one element per error, its text the error's message and ec its code), and the locale of
 * the session it happened in.
 */
public class MSTRDocumentException extends MSTRWebAPIException {

	private final int mLocale;

	MSTRDocumentException(String errorXML, int errorCode, int locale) {
		super(errorXML, errorCode);
		mLocale = locale;
	}

	public int getLocale() {
		return mLocale;
	}

	/**
	 * The messages of the errors joined with the separator, each after its code in parentheses
	 * when withCodes, each once only when unique; a message that is not an error document is
	 * returned as it is.
	 */
	public String getMessage(boolean withCodes, boolean unique, String separator) {
		String xml = getMessage();
		List<String> messages = new ArrayList<String>();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			Element root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)))
					.getDocumentElement();
			for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					Element e = (Element) n;
					String text = e.getTextContent().trim();
					if (withCodes && e.hasAttribute("ec")) {
						text = "(" + e.getAttribute("ec") + ") " + text;
					}
					if (!unique || !messages.contains(text)) {
						messages.add(text);
					}
				}
			}
		} catch (Exception e) {
			return xml;
		}
		return String.join(separator, messages);
	}
}
