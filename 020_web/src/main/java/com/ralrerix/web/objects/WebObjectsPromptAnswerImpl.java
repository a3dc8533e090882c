/*
 * Stores an objects-prompt answer as a folder. setAnswer checks the answer and then keeps a clone
 * of it, handlePa builds a new folder from parsed XML, and buildPa writes the folder out through
 * the XML helper of the objects prompt.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.SAXException;

class WebObjectsPromptAnswerImpl extends WebPromptAnswerImpl implements
		WebObjectsPromptAnswer
{

	private static final String CLASSNAME = WebObjectsPromptAnswerImpl.class.getName();

	WebObjectsPromptAnswerImpl(WebObjectsFactory factory, String key) {
		// answer type 4: objects prompt
		super(factory, key, 4);
	}

	public void setAnswer(WebFolder answer) throws WebObjectsException {
		if (Log.logger.isLoggable(Level.FINE)) {
			// Logs the entry, with the answer, only when FINE logging is on.
			Log.logger.logp(Level.FINE, CLASSNAME, "setAnswer", "ENTRY", answer);
		}
		// Validation runs first, so a rejected answer leaves the stored answer unchanged. A copy
		// is stored, as the objects prompt does.
		this.validateAnswer(answer);
		// A null answer is kept as null, without a clone being made.
		this.answer = answer == null ? null : ((WebFolderImpl) answer).createClone();
		setBodyDirty(true);
	}

	public WebFolder getAnswer() {
		return (WebFolder) answer;
	}

	void buildPa(WebXMLBuilder xb) {
		// The stored answer is cast to WebFolderImpl, so answer must hold that class or be null.
		WebObjectsPromptImpl.buildPaXML(xb, (WebFolderImpl) answer);
	}

	/**
	 * Reads the embedded folder from the parser and replaces the answer with it, without calling
	 * validateAnswer or making a clone.
	 */
	void handlePa(SAXSupport parser, String tagName, AttributesXt amap) throws SAXException {
		WebFolderImpl folder = new WebFolderImpl(factory);
		folder.handleEmbedded(parser);
		answer = folder;
	}

	String getFileName() {
		return "ObjectsPromptAnswer.xml";
	}
}
