package com.ralrerix.webapi.restApi;

/**
 * The answer to a REST call: its status code, status message and body as text.
 */
public class SimpleResponseWrapper {

	private int statusCode;
	private String message;
	private String body;

	/**
	 * Filled by RestClient once the answer is read.
	 */
	void setResponse(int statusCode, String message, String body) {
		this.statusCode = statusCode;
		this.message = message;
		this.body = body;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getMessage() {
		return message;
	}

	public String getBody() {
		return body;
	}

	@Override
	public String toString() {
		return statusCode + " " + (message == null ? "" : message) + ": " + (body == null ? "" : body);
	}
}
