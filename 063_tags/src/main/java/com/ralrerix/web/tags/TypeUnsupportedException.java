package com.ralrerix.web.tags;

import com.ralrerix.utils.LocalizableMessage;
import com.ralrerix.utils.MSTRCheckedException;

import java.util.Locale;

/**
 * Exception thrown when an operation involving data typing is inconsistent with the object
 * based on which the operation is being carried out. This can include a mismatch in
 * primitive data types of passed parameters or return types.
 */
public class TypeUnsupportedException extends MSTRCheckedException {

	/**
	 * Checked exception; callers of type-resolving code must declare or handle it.
	 */
	public TypeUnsupportedException(LocalizableMessage message) {
		super(message);
	}

	public TypeUnsupportedException(LocalizableMessage message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * @deprecated Use {@link #TypeUnsupportedException(LocalizableMessage)} to
	 * localize based on an application-wide locale, or
	 * {@link #TypeUnsupportedException(LocalizableMessage, Throwable)} to explicitly
	 * pass in a locale.
	 */
	@Deprecated
	public TypeUnsupportedException(int messageID, Object[] args, Locale locale) {
		super(messageID, args, locale);
	}

	/**
	 * @deprecated Use {@link #TypeUnsupportedException(LocalizableMessage, Throwable)} to
	 * localize based on an application-wide locale, or
	 * {@link #TypeUnsupportedException(LocalizableMessage, Throwable)} to explicitly
	 * pass in a locale.
	 */
	@Deprecated
	public TypeUnsupportedException(int messageID, Object[] args, Throwable cause, Locale locale) {
		super(messageID, args, cause, locale);
	}

	public TypeUnsupportedException() {
		super();
	}

	public TypeUnsupportedException(String message) {
		super(message);
	}

	public TypeUnsupportedException(Throwable cause) {
		super(cause);
	}

	/**
	 * The 0 passed to the superclass is the message ID used for plain-text messages.
	 */
	public TypeUnsupportedException(String message, Throwable cause) {
		super(message, 0, cause);
	}

}
