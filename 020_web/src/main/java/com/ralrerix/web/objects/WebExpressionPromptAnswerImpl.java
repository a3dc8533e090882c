/*
 * Holds the answer to an expression prompt under its key. setAnswer validates the expression,
 * stores a clone and marks the body dirty. buildPa writes the held expression through buildMiXML.
 * handlePa replaces the answer with an expression parsed from the embedded XML.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.SAXException;

class WebExpressionPromptAnswerImpl extends WebPromptAnswerImpl implements
		WebExpressionPromptAnswer
{

	private static final String CLASSNAME = WebExpressionPromptAnswerImpl.class.getName();

	WebExpressionPromptAnswerImpl(WebObjectsFactory factory, String key) {
		// answer type 3: expression prompt
		super(factory, key, 3);
	}

	public void setAnswer(WebExpression answer) throws WebObjectsException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setAnswer", "ENTRY", answer);
		}
		// Validation runs first, so a rejected answer leaves the stored answer unchanged.
		this.validateAnswer(answer);
		// The clone is made through WebExpressionImpl, so any non-null answer passed in must be
		// that class; null clears the answer.
		this.answer = answer == null ? null : ((WebExpressionImpl) answer).createClone();
		setBodyDirty(true);
	}

	public WebExpression getAnswer() {
		return (WebExpression) answer;
	}

	/**
	 * Casts and calls into the held answer directly, so an answer must be set beforehand.
	 */
	void buildPa(WebXMLBuilder xb) {
		((WebExpressionImpl) answer).buildMiXML(xb, false);
	}

	void handlePa(SAXSupport parser, String tagName, AttributesXt amap) throws SAXException {
		// The expression is created with this answer as its owner and handed the same owner while
		// it parses. It then replaces the stored answer without validation.
		WebExpressionImpl expression = new WebExpressionImpl(factory, this);
		expression.handleEmbedded(parser, this);
		answer = expression;
	}

	String getFileName() {
		return "ExpressionPromptAnswer.xml";
	}
}
