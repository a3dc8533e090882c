/*
 * Checked exception that stores its own message and an optional source throwable; getMessage
 * returns the stored text, getSource returns null for the one-argument constructor, and getCause
 * is never set.
 */
package com.ralrerix.web.ipa;

public class IPAException extends Exception {
	private static final long serialVersionUID = 1L;
	
	
	private String mMessage; 
	private Throwable mSource = null;
	
	public IPAException(String message) {
		this.mMessage = message;
	}
	
	public IPAException(String message, Throwable source) {
		this.mMessage = message;
		mSource = source;
	}
	
	@Override
	public String getMessage() {
		return mMessage;
	}
	
	public Throwable getSource() {
		return mSource;
	}
}
