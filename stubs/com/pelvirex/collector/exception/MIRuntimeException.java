// Stands in for the collector host program's API (not available): an unchecked failure of a plug-in.
package com.pelvirex.collector.exception;

public class MIRuntimeException extends RuntimeException {

	public MIRuntimeException(String message) {
		super(message);
	}

	public MIRuntimeException(Throwable cause) {
		super(cause);
	}
}
