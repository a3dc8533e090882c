/*
 * Stores one dimensionality prompt answer, which is validated before it is kept, and moves it to
 * and from XML. Writing reuses WebDimtyImpl's XML with the declaration removed. Reading collects
 * the pa content as a DOM, which WebDimtyPromptParser.readDimty turns back into a dimensionality.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SaxToDomHandler;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

class WebDimtyPromptAnswerImpl extends WebPromptAnswerImpl implements
		WebDimtyPromptAnswer
{

	private static final String CLASSNAME = WebDimtyPromptAnswerImpl.class.getName();

	WebDimtyPromptAnswerImpl(WebObjectsFactory factory, String key) {
		// answer type 5: dimensionality prompt
		super(factory, key, 5);
	}

	public void setAnswer(WebDimty answer) throws WebObjectsException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setAnswer", "ENTRY", answer);
		}
		// Validation runs first, so a rejected answer leaves the stored answer unchanged.
		this.validateAnswer(answer);
		this.answer = answer;
		setBodyDirty(true);
	}

	public WebDimty getAnswer() {
		return (WebDimty) answer;
	}

	/**
	 * Casts the answer and calls getXML on it, so a null answer throws NullPointerException here.
	 */
	void buildPa(WebXMLBuilder xb) {
		xb.addRawXML(WebDimtyPromptImpl.withoutDeclaration(((WebDimtyImpl) answer).getXML()));
	}

	void handlePa(SAXSupport parser, String tagName, AttributesXt amap) throws SAXException {
		new PaHandler(parser);
	}

	String getFileName() {
		return "DimtyPromptAnswer.xml";
	}

	/**
	 * Reads the "dmy" element of the "pa" as the dimensionality prompt does.
	 */
	private class PaHandler extends SaxToDomHandler {

		PaHandler(SAXSupport parser) throws SAXException {
			super(parser);
		}

		/**
		 * An empty pa leaves the previous answer in place; a read failure is rethrown as
		 * SAXException.
		 */
		protected void domIsReady() throws SAXException {
			Element dmy = getDocument().getDocumentElement();
			if (dmy != null) {
				try {
					answer = WebDimtyPromptParser.readDimty(factory, dmy);
				} catch (WebObjectsException e) {
					throw new SAXException(e);
				}
			}
		}
	}
}
