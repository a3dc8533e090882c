package com.ralrerix.web.tags;

import com.ralrerix.utils.LocalizableMessage;
import com.ralrerix.utils.MSTRUncheckedException;

import java.util.Locale;

/**
 * Exception thrown when attempting to modify an object that cannot be modified due to its
 * privacy.
 */
public class UnmodifiableException extends MSTRUncheckedException {

	/**
	 * Unchecked, so a setter may throw it without it being declared.
	 */
	public UnmodifiableException(LocalizableMessage message) {
		super(message);
	}

	public UnmodifiableException(LocalizableMessage message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * @deprecated Use {@link #UnmodifiableException(LocalizableMessage)} to localize based
	 *             on an application-wide locale, or
	 *             {@link #UnmodifiableException(LocalizableMessage, Throwable)} to
	 *             explicitly pass in a locale.
	 */
	@Deprecated
	public UnmodifiableException(int messageID, Object[] args, Locale locale) {
		super(messageID, args, locale);
	}

	/**
	 * @deprecated Use {@link #UnmodifiableException(LocalizableMessage, Throwable)} to
	 *             localize based on an application-wide locale, or
	 *             {@link #UnmodifiableException(LocalizableMessage, Throwable)} to
	 *             explicitly pass in a locale.
	 */
	@Deprecated
	public UnmodifiableException(int messageID, Object[] args, Throwable cause, Locale locale) {
		super(messageID, args, cause, locale);
	}

	public UnmodifiableException() {
		super();
	}

	public UnmodifiableException(String message) {
		super(message);
	}

	public UnmodifiableException(Throwable cause) {
		super(cause);
	}

	/**
	 * Plain-text message with message ID 0, as in the other string constructors.
	 */
	public UnmodifiableException(String message, Throwable cause) {
		super(message, 0, cause);
	}

}
