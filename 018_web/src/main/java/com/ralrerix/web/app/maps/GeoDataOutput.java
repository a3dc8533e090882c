package com.ralrerix.web.app.maps;

import java.nio.ByteBuffer;

/**
 * Serialized geometry data: text for the JSON forms, a buffer for the binary one. A form an
 * output does not support gives null.
 */
public interface GeoDataOutput {

	String getString();

	ByteBuffer getBinary();
}
