package com.ralrerix.web.tags;

import com.ralrerix.utils.LocalizableMessage;
import com.ralrerix.utils.MSTRCheckedException;

import java.util.Locale;

/**
 * This class defines the exception that will be thrown by {@link Tag#render}
 * when anything wrong happens at runtime.
 * 
 * The user can extract the detailed error information using
 * {@link #getMessage()}, and additional data from exception chain using
 * {@link #getCause()} which could be any other <code>Exception</code> object.
 */
public class MalformedMethodException extends MSTRCheckedException {

	/**
	 * Constructs the exception with a <code>LocalizableMessage</code> object.
	 * 
	 * @param msg the message which holds the error code and error message.
	 */
	public MalformedMethodException(LocalizableMessage msg) {
		// Both the error code and the text come from the LocalizableMessage.
		super(msg);
	}

	/**
	 * Constructs the exception with another <code>Exception</code> object as
	 * the cause.
	 * 
	 * @param msg the message which holds the error code and error message.
	 * @param cause An exception that you want to be chained to this one. It
	 *        will be returned in {@link #getCause}.
	 */
	public MalformedMethodException(LocalizableMessage msg, Throwable cause) {
		super(msg, cause);
	}

	/**
	 * @deprecated use the constructor with LocalizableMessage which contains error code
	 * and error message
	 */
	@Deprecated
	public MalformedMethodException(int error_code, Object[] args, Locale locale) {
	    super(error_code, args, locale);
	}
	/**
	 * 
	 * @deprecated you should use the constructor with message of a LocalizableMessage object
	 */
	@Deprecated
    public MalformedMethodException(int error_code, Object[] args, Throwable cause, Locale locale) {
        super(error_code, args, cause, locale);
    }
	
	/**
	 * Creates an exception that has no message and no cause.
	 */
	public MalformedMethodException() {}

	public MalformedMethodException(String message) {
		super(message);
	}

	public MalformedMethodException(Throwable cause) {
		super(cause);
	}

	public MalformedMethodException(String message, Throwable cause) {
		// Passes 0 as the error code, since a plain string carries no code of its own.
		super(message, 0, cause);
  }
}
