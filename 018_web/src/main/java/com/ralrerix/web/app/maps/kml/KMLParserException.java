package com.ralrerix.web.app.maps.kml;

/**
 * A KML file can't be read or parsed.
 */
public class KMLParserException extends Exception {

	private static final long serialVersionUID = 1L;

	public KMLParserException(String message) {
		super(message);
	}

	public KMLParserException(Throwable cause) {
		super(cause);
	}
}
