/*
 * Holds the user's answer to a constant prompt (answer type 1) and moves it to and from XML.
 * `setAnswer` validates the string before storing it and marks the body dirty, so later output
 * reflects the change. `buildPa` writes the answer as plain text. `handlePa` installs `PaHandler`,
 * which takes the answer from the pa element's text, or from the text of a time object when a tp
 * child is present.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.SAXException;

class WebConstantPromptAnswerImpl extends WebPromptAnswerImpl implements
		WebConstantPromptAnswer 
{

	private static final String CLASSNAME = WebConstantPromptAnswerImpl.class.getName();
	
	WebConstantPromptAnswerImpl(WebObjectsFactory factory, String key) {
		// answer type 1: constant prompt
		super(factory,key,1);
	}

	public void setAnswer(String answer) throws WebObjectsException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setAnswer", "ENTRY", answer);
		}

		try {
			// If validation throws, the assignment and the dirty flag are skipped and the previous
			// answer stays in place; the finally block still logs the exit.
			this.validateAnswer(answer);
			this.answer = answer;
			setBodyDirty(true);
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "setAnswer");
			}
		}
	}

	public String getAnswer() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getAnswer", "Property value", answer );
		}
		return (String) answer;
	}

	void buildPa(WebXMLBuilder xb) {
		xb.addText((String) answer);
	}

	void handlePa(SAXSupport parser, String tagName, AttributesXt amap) throws SAXException {
		new PaHandler(parser);
	}

	String getFileName() {
		return "ConstantPromptAnswer.xml";
	}

	private class PaHandler extends AbstractHandler {

		/**
		 * Set once a tp child has been handed to `WebTimeImpl`, so the end of pa reads from that
		 * object instead of the raw text.
		 */
		boolean hasAnswerHandled = false;
		WebTimeImpl answerObj = null;
		PaHandler(SAXSupport parser) {
			super(parser);
		}
		
		protected void doStartElement(String uri, String localName,
				String qName, AttributesXt attributes) throws SAXException {
			// A time answer arrives as a tp child element
			if(depth==1 && "tp".equals(localName)){
				answerObj =  new WebTimeImpl(factory);
				answerObj.handleTp(parser);
				hasAnswerHandled = true;
			}		
		}

		protected void doEndElement(String uri, String localName, String qName) {
			// At the close of pa, a parsed time answer takes precedence over any text collected
			// directly.
			if(depth==0 && "pa".equals(localName)) {
				if(hasAnswerHandled && answerObj!=null)
					answer = answerObj.getText();
				else
					answer = getText();
			}		
		}
	}

}
