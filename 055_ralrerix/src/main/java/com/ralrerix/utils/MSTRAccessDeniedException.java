package com.ralrerix.utils;

/**
 * Thrown when the application is not allowed to use a file or other resource it was asked for.
 */
public class MSTRAccessDeniedException extends MSTRCheckedException {

	private static final long serialVersionUID = 1L;

	public MSTRAccessDeniedException(String message) {
		super(message);
	}

	public MSTRAccessDeniedException(String message, Throwable cause) {
		super(message, cause);
	}
}
