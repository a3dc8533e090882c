package com.ralrerix.utils.xml;

/**
 * Base for handlers that read the text of elements through getText() in doEndElement. The text
 * collection itself is done by AbstractHandler.
 */
public abstract class AbstractHandlerWithText extends AbstractHandler {

	protected AbstractHandlerWithText() {
	}

	protected AbstractHandlerWithText(SAXSupport parser) {
		super(parser);
	}
}
