package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

/**
 * Answer to a prompt of a type the web objects do not handle: the prompt reference is kept, the
 * answer body is neither read nor written.
 */
class WebUnsupportedPromptAnswerImpl extends WebPromptAnswerImpl {

	WebUnsupportedPromptAnswerImpl(WebObjectsFactory factory, String key) {
		super(factory, key, 0);
	}

	void buildPa(WebXMLBuilder xb) {
	}

	void handlePa(SAXSupport parser, String tagName, AttributesXt amap) {
	}

	String getFileName() {
		return "UnsupportedPromptAnswer.xml";
	}
}
