package com.ralrerix.utils.json;

/**
 * Thrown when JSON text cannot be parsed, or when a value is missing or of the wrong type.
 */
public class JSONException extends Exception {

	public JSONException(String message) {
		super(message);
	}

	public JSONException(String message, Throwable cause) {
		super(message, cause);
	}
}
