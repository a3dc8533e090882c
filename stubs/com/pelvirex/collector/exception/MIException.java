// Stands in for the collector host program's API (not available): a checked failure of a host call.
package com.pelvirex.collector.exception;

public class MIException extends Exception {

	public MIException(String message) {
		super(message);
	}

	public MIException(String message, Throwable cause) {
		super(message, cause);
	}
}
