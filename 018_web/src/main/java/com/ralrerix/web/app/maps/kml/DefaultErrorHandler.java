package com.ralrerix.web.app.maps.kml;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.tags.Log;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Error handler of the KML parser: warnings are logged with the line the content handler had
 * reached; errors and fatal errors stop the parse.
 */
class DefaultErrorHandler implements ErrorHandler {

	private static final String CLASS_NAME = DefaultErrorHandler.class.getName();

	private final KMLContentHandler contentHandler;

	DefaultErrorHandler(KMLContentHandler contentHandler) {
		this.contentHandler = contentHandler;
	}

	@Override
	public void warning(SAXParseException e) throws SAXException {
		int line = contentHandler.locator != null ? contentHandler.locator.getLineNumber() : e.getLineNumber();
		Log.logger.logp(Level.WARNING, CLASS_NAME, "warning", "KML line " + line + ": " + e.getMessage());
	}

	@Override
	public void error(SAXParseException e) throws SAXException {
		throw e;
	}

	@Override
	public void fatalError(SAXParseException e) throws SAXException {
		throw e;
	}
}
