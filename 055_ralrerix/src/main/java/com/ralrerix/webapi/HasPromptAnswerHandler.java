/*
 * Parses prompt answer XML with SAX and reports whether the root element has any child element. It
 * tracks nesting depth in the handler's own fields.
 */
package com.ralrerix.webapi;

import java.io.StringReader;

import javax.xml.XMLConstants;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a prompt answer document: it holds an answer when its root element has an element in it.
 */
class HasPromptAnswerHandler extends DefaultHandler {

	private int mDepth;
	private boolean mAnswered;

	/**
	 * Resets both fields first so one instance can be reused. Null or blank input returns false
	 * without parsing.
	 */
	boolean hasPromptAnswer(String answerXML) throws MSTRWebAPIException {
		mDepth = 0;
		mAnswered = false;
		if (answerXML == null || answerXML.trim().length() == 0) {
			return false;
		}
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			factory.newSAXParser().parse(new InputSource(new StringReader(answerXML)), this);
		} catch (Exception e) {
			// Any setup or parse failure, malformed XML included, becomes an MSTRWebAPIException
			// that keeps the cause.
			throw new MSTRWebAPIException("The prompt answer can not be read: " + e.getMessage(), e);
		}
		return mAnswered;
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// The root is depth 1, so the first child reaches 2: "<pa/>" gives false, "<pa><p/></pa>"
		// gives true.
		if (++mDepth == 2) {
			mAnswered = true;
		}
	}

	public void endElement(String uri, String localName, String qName) {
		mDepth--;
	}
}
