/*
 * Holds the answer to an elements prompt under its key. setAnswer validates the new elements,
 * stores a clone and marks the body dirty. buildPa writes the held elements as answer XML.
 * handlePa replaces the answer with elements read from the embedded XML.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.SAXException;

class WebElementsPromptAnswerImpl extends WebPromptAnswerImpl implements
		WebElementsPromptAnswer
{

	private static final String CLASSNAME = WebElementsPromptAnswerImpl.class.getName();

	WebElementsPromptAnswerImpl(WebObjectsFactory factory, String key) {
		// answer type 2: elements prompt
		super(factory, key, 2);
	}

	public void setAnswer(WebElements answer) throws WebObjectsException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setAnswer", "ENTRY", answer);
		}
		// Validation runs first, so a rejected answer leaves the stored answer unchanged.
		this.validateAnswer(answer);
		// The stored clone is cut off from later changes the caller makes to its own elements;
		// null clears the answer.
		this.answer = answer == null ? null : answer.createClone();
		setBodyDirty(true);
	}

	public WebElements getAnswer() {
		return (WebElements) answer;
	}

	/**
	 * Casts and calls into the held answer directly, so an answer must be set beforehand.
	 */
	void buildPa(WebXMLBuilder xb) {
		((WebElementsImpl) answer).buildAnswerXML(xb);
	}

	/**
	 * tagName and amap go unused. The new elements read their own content from the parser and
	 * replace the answer without validation or dirty marking.
	 */
	void handlePa(SAXSupport parser, String tagName, AttributesXt amap) throws SAXException {
		WebElementsImpl elements = new WebElementsImpl(factory);
		elements.handleEmbedded(parser);
		answer = elements;
	}

	String getFileName() {
		return "ElementsPromptAnswer.xml";
	}
}
