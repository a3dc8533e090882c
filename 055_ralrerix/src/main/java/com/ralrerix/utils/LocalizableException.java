package com.ralrerix.utils;

import java.util.Locale;

/**
 * An exception with an error code whose message can be given in a chosen locale.
 */
public interface LocalizableException {

	int getErrorCode();

	/**
	 * The message, or null when the exception was made from plain text only.
	 */
	LocalizableMessage getLocalizableMessage();

	/**
	 * The message text in the given locale.
	 */
	String getMessage(Locale locale);
}
