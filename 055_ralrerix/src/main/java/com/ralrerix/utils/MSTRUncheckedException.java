package com.ralrerix.utils;

import java.util.Locale;

/**
 * Base of the product's unchecked exceptions.
 * It carries an error code and, when made from one, a {@link LocalizableMessage} that gives its
 * text in any locale.
 */
public class MSTRUncheckedException extends RuntimeException implements LocalizableException {

	private static final long serialVersionUID = 1L;

	private int errorCode;

	private LocalizableMessage localizableMessage;

	/**
	 * The cause given by {@link #setCause(Throwable)} after construction; null when none was.
	 */
	private Throwable laterCause;

	public MSTRUncheckedException() {
		super();
	}

	public MSTRUncheckedException(String message) {
		super(message);
	}

	/**
	 * The message is the text of the code in the error resources.
	 */
	@Deprecated
	public MSTRUncheckedException(int errorCode) {
		this(new MSTRMessage(errorCode, null, null));
	}

	public MSTRUncheckedException(String message, int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	public MSTRUncheckedException(String message, int errorCode, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	public MSTRUncheckedException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * The message is the cause's; a cause that has an error code passes it on.
	 */
	public MSTRUncheckedException(Throwable cause) {
		super(cause == null ? null : cause.getMessage(), cause);
		if (cause instanceof LocalizableException) {
			this.errorCode = ((LocalizableException) cause).getErrorCode();
		}
	}

	public MSTRUncheckedException(LocalizableMessage message) {
		super(message == null ? null : message.getMessage());
		setLocalizableMessage(message);
	}

	public MSTRUncheckedException(LocalizableMessage message, Throwable cause) {
		super(message == null ? null : message.getMessage(), cause);
		setLocalizableMessage(message);
	}

	@Deprecated
	public MSTRUncheckedException(int errorCode, Object[] args, Locale locale) {
		this(new MSTRMessage(errorCode, args, locale));
	}

	@Deprecated
	public MSTRUncheckedException(int errorCode, Object[] args, Throwable cause, Locale locale) {
		this(new MSTRMessage(errorCode, args, locale), cause);
	}

	private void setLocalizableMessage(LocalizableMessage message) {
		this.localizableMessage = message;
		if (message != null) {
			this.errorCode = message.getErrorCode();
		}
	}

	public int getErrorCode() {
		return errorCode;
	}

	public LocalizableMessage getLocalizableMessage() {
		return localizableMessage;
	}

	/**
	 * The text of the localizable message in its default locale (which may have been changed
	 * since the exception was made), or the plain message.
	 */
	public String getMessage() {
		return localizableMessage != null ? localizableMessage.getMessage() : super.getMessage();
	}

	/**
	 * The message in the given locale; a plain message is returned as it is.
	 */
	public String getMessage(Locale locale) {
		return localizableMessage != null ? localizableMessage.getMessage(locale) : super.getMessage();
	}

	/**
	 * The message, followed with the cause's message in parentheses when withCause is true and
	 * the cause has a different one.
	 */
	public String getMessage(boolean withCause) {
		String msg = getMessage();
		Throwable cause = getCause();
		if (withCause && cause != null && cause.getMessage() != null && !cause.getMessage().equals(msg)) {
			return msg + " (" + cause.getMessage() + ")";
		}
		return msg;
	}

	/**
	 * Sets the exception this one was made from, replacing one given to the constructor.
	 */
	public void setCause(Throwable cause) {
		this.laterCause = cause;
	}

	public synchronized Throwable getCause() {
		return laterCause != null ? laterCause : super.getCause();
	}

	/**
	 * The exception this one was made from, or null.
	 */
	public Throwable getRootCause() {
		return getCause();
	}
}
