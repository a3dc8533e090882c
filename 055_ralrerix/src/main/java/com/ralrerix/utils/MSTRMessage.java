package com.ralrerix.utils;

import com.ralrerix.utils.localization.ErrorMsgLib;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;

/**
 * A message of the product's error resources: the error code, in its hexadecimal form, is the key
 * of the text in the error bundle, and the arguments fill its "{0}", "{1}" ... places.
 */
public class MSTRMessage implements LocalizableMessage, Serializable {

	private static final long serialVersionUID = 1L;

	private final int errorCode;

	private final Object[] args;

	private Locale defaultLocale;

	/**
	 * @param errorCode the error code, which selects the text
	 * @param args the values for the text's places; may be null
	 * @param defaultLocale the locale of {@link #getMessage()}; null means the JVM's default
	 */
	public MSTRMessage(int errorCode, Object[] args, Locale defaultLocale) {
		this.errorCode = errorCode;
		this.args = args;
		this.defaultLocale = defaultLocale;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setDefaultLocale(Locale locale) {
		this.defaultLocale = locale;
	}

	public String getMessage() {
		return getMessage(null);
	}

	/**
	 * When the resources have no text for the code, the text is "Error 0x&lt;code&gt;" followed
	 * by the arguments.
	 */
	public String getMessage(Locale locale) {
		Locale l = locale != null ? locale : (defaultLocale != null ? defaultLocale : Locale.getDefault());
		String pattern;
		try {
			pattern = ErrorMsgLib.getAndFormatString(l, errorCode);
		} catch (MissingResourceException e) {
			StringBuilder sb = new StringBuilder("Error 0x").append(Integer.toHexString(errorCode));
			if (args != null) {
				for (int i = 0; i < args.length; i++) {
					sb.append(i == 0 ? ": " : ", ").append(args[i]);
				}
			}
			return sb.toString();
		}
		if (args == null || args.length == 0) {
			return pattern;
		}
		try {
			return new MessageFormat(pattern, l).format(args);
		} catch (IllegalArgumentException e) {
			return pattern;
		}
	}

	public String toString() {
		return getMessage();
	}
}
