/*
 * Looks up localized messages whose keys are the lowercase hex form of an int code, and can fill
 * {n} placeholders in them.
 */
package com.ralrerix.web.portlets.utils;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public class ErrorMsgLib
{
  public static String getAndFormatString(Locale loc, int msg_code, String base)
  {
    ResourceBundle bundle = ResourceBundle.getBundle(base, loc);

    // Throws MissingResourceException when the bundle has no such key.
    String pattern = bundle.getString(Integer.toHexString(msg_code));

    return pattern;
  }

  public static String getAndFormatString(Locale loc, int msg_code, String base, String[] params)
  {
    String pattern = getAndFormatString(loc, msg_code, base);

    pattern = processForMessageFormat(pattern);

    return MessageFormat.format(pattern, (Object[])params);
  }

  /**
   * Doubling single quotes makes MessageFormat print apostrophes literally: can't open {0} becomes
   * can''t open {0}, which formats to can't open x.
   */
  private static String processForMessageFormat(String aStr) {
    if (aStr != null) {
      aStr = aStr.replaceAll("'", "''");
    }

    return aStr;
  }
}
