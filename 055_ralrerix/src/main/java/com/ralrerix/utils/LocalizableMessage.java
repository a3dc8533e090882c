package com.ralrerix.utils;

import java.util.Locale;

/**
 * A message identified by an error code and arguments, whose text is produced in the locale
 * asked for.
 */
public interface LocalizableMessage {

	int getErrorCode();

	/**
	 * The text in the message's default locale.
	 */
	String getMessage();

	/**
	 * The text in the given locale; null means the message's default locale.
	 */
	String getMessage(Locale locale);

	/**
	 * Sets the locale used by {@link #getMessage()}.
	 */
	void setDefaultLocale(Locale locale);
}
