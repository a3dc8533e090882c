package com.ralrerix.webapi.restApi;

/**
 * Media types of the content sent to the server.
 */
public enum MediaTypes {
	APPLICATION_OCTET_STREAM("application/octet-stream");

	private final String value;

	private MediaTypes(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
