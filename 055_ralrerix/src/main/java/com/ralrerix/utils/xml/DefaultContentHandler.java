package com.ralrerix.utils.xml;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Base content handler for the files read with SAXHelper. Subclasses report problems in the
 * content through messageRouter.
 */
public class DefaultContentHandler extends DefaultHandler {
	/** the source being read */
	protected String systemId;

	protected MessageRouter messageRouter;

	public DefaultContentHandler(String systemId, MessageRouter messageRouter) {
		this.systemId = systemId;
		this.messageRouter = messageRouter;
	}
}
