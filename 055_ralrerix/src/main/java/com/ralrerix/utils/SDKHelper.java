package com.ralrerix.utils;

import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.web.beans.ObjectBean;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.MissingResourceException;

/**
 * Small helpers shared by the SDK layers: reading numbers and object IDs, and the message shown
 * for an expired inbox message.
 */
public class SDKHelper
{
	/**
	 * The server error code of an inbox message that has expired.
	 */
	private static final int INBOX_MESSAGE_EXPIRED = -2147468986;

	private SDKHelper()
	{
	}

	/**
	 * The integer the value holds, or the default when it holds none.
	 */
	public static int fixInt(String value, int defaultValue)
	{
		return ValidationHelper.fixInt(value, defaultValue);
	}

	/**
	 * True for a missing ID or one made only of zeros, such as
	 * "00000000000000000000000000000000".
	 */
	public static boolean isGuidEmpty(String guid)
	{
		if (guid == null) {
			return true;
		}
		String trimmed = guid.trim();
		for (int i = 0; i < trimmed.length(); i++) {
			if (trimmed.charAt(i) != '0') {
				return false;
			}
		}
		return true;
	}

	/**
	 * Rewrites a real number written in the default locale's format in the English format, such
	 * as "1,5" to "1.5" in a German locale. A value already in English form, or one that is not a
	 * number, is returned unchanged.
	 */
	public static String localizeDoubleToEnglish(String value)
	{
		if (value == null) {
			return null;
		}
		String text = value.trim();
		try {
			Double.parseDouble(text);
			return text;
		} catch (NumberFormatException e) {
		}
		NumberFormat format = NumberFormat.getNumberInstance();
		format.setGroupingUsed(false);
		ParsePosition position = new ParsePosition(0);
		Number number = format.parse(text, position);
		if (number == null || position.getIndex() != text.length()) {
			return value;
		}
		return String.valueOf(number.doubleValue());
	}

	/**
	 * The expired-message text with its '#' replaced by the object name.
	 */
	public static String getInboxMessageExpiredDisplayMessage(String template, String objectName)
	{
		if (template == null) {
			return objectName;
		}
		return template.replace("#", objectName == null ? "" : objectName);
	}

	/**
	 * The expired-message text for the bean's object, read from the server error messages.
	 */
	public static String getInboxMessageExpiredDisplayMessage(ObjectBean bean)
	{
		String objectName = "";
		try {
			objectName = bean.getDisplayName();
		} catch (Exception e) {
		}
		String template;
		try {
			template = ErrorMsgLib.getAndFormatString(INBOX_MESSAGE_EXPIRED);
		} catch (MissingResourceException e) {
			template = null;
		}
		return getInboxMessageExpiredDisplayMessage(template, objectName);
	}
}
