/*
 * Checked exception that carries either a message or a wrapped cause on top of
 * MSTRCheckedException.
 */
package com.ralrerix.web.ipa.utils;

import com.ralrerix.utils.MSTRCheckedException;

public class NodeDoesNotExistException extends MSTRCheckedException {
	private static final long serialVersionUID = 1112087620016500478L;

	public NodeDoesNotExistException(String msg) {
		super(msg);
	}

	public NodeDoesNotExistException(Throwable t) {
		super(t);
	}
}
