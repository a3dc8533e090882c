package com.ralrerix.utils;

import com.ralrerix.utils.log.audit.AuditEvent;

import java.util.Locale;

/**
 * Base of the product's checked exceptions.
 * It carries an error code and, when made from one, a {@link LocalizableMessage} that gives its
 * text in any locale.
 */
public class MSTRCheckedException extends Exception implements LocalizableException {

	private static final long serialVersionUID = 1L;

	private int errorCode;

	private LocalizableMessage localizableMessage;

	/**
	 * The cause given by {@link #setCause(Throwable)} after construction; null when none was.
	 */
	private Throwable laterCause;

	/**
	 * What to record in the audit log when this exception ends a request; null for nothing.
	 */
	private AuditEvent auditInfo;

	public MSTRCheckedException() {
		super();
	}

	public MSTRCheckedException(String message) {
		super(message);
	}

	/**
	 * The message is the text of the code in the error resources.
	 */
	@Deprecated
	public MSTRCheckedException(int errorCode) {
		this(new MSTRMessage(errorCode, null, null));
	}

	public MSTRCheckedException(String message, int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	public MSTRCheckedException(String message, int errorCode, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	public MSTRCheckedException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * The message is the cause's; a cause that has an error code passes it on.
	 */
	public MSTRCheckedException(Throwable cause) {
		super(cause == null ? null : cause.getMessage(), cause);
		if (cause instanceof LocalizableException) {
			this.errorCode = ((LocalizableException) cause).getErrorCode();
		}
	}

	public MSTRCheckedException(LocalizableMessage message) {
		super(message == null ? null : message.getMessage());
		setLocalizableMessage(message);
	}

	public MSTRCheckedException(LocalizableMessage message, Throwable cause) {
		super(message == null ? null : message.getMessage(), cause);
		setLocalizableMessage(message);
	}

	@Deprecated
	public MSTRCheckedException(int errorCode, Object[] args, Locale locale) {
		this(new MSTRMessage(errorCode, args, locale));
	}

	@Deprecated
	public MSTRCheckedException(int errorCode, Object[] args, Throwable cause, Locale locale) {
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

	public AuditEvent getAuditInfo() {
		return auditInfo;
	}

	public void setAuditInfo(AuditEvent auditInfo) {
		this.auditInfo = auditInfo;
	}
}
