package com.ralrerix.utils;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Reverses WebURLEncoder: '+' becomes a space and each run of %XX bytes is read in the given
 * charset. A '%' not followed by two hex digits is kept as it is.
 */
public class WebURLDecoder
{
  private WebURLDecoder()
  {
  }

  public static String decode(String aString, String anEncoding)
    throws UnsupportedEncodingException
  {
    if (aString == null || (aString.indexOf('%') < 0 && aString.indexOf('+') < 0)) {
      return aString;
    }
    StringBuffer buffer = new StringBuffer(aString.length());
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    int i = 0;
    while (i < aString.length()) {
      char c = aString.charAt(i);
      if (c == '%' && i + 2 < aString.length() && hexValue(aString.charAt(i + 1)) >= 0 && hexValue(aString.charAt(i + 2)) >= 0) {
        // consecutive escapes form one byte sequence, so multi-byte characters decode whole
        bytes.reset();
        while (i + 2 < aString.length() && aString.charAt(i) == '%'
            && hexValue(aString.charAt(i + 1)) >= 0 && hexValue(aString.charAt(i + 2)) >= 0) {
          bytes.write((hexValue(aString.charAt(i + 1)) << 4) | hexValue(aString.charAt(i + 2)));
          i += 3;
        }
        buffer.append(new String(bytes.toByteArray(), anEncoding));
        continue;
      }
      buffer.append(c == '+' ? ' ' : c);
      i++;
    }
    return buffer.toString();
  }

  /**
   * Reverses WebURLEncoder.doubleEncode: "--" goes back to '-', a single '-' to '%', and the
   * result is then decoded. "a+b-25" gives "a b%".
   */
  public static String doubleDecode(String str, String strEnc)
    throws UnsupportedEncodingException
  {
    if (str == null) {
      return null;
    }
    StringBuffer buffer = new StringBuffer(str.length());
    for (int i = 0; i < str.length(); i++) {
      char c = str.charAt(i);
      if (c == '-') {
        if (i + 1 < str.length() && str.charAt(i + 1) == '-') {
          buffer.append('-');
          i++;
        } else {
          buffer.append('%');
        }
      } else {
        buffer.append(c);
      }
    }
    return decode(buffer.toString(), strEnc);
  }

  private static int hexValue(char c)
  {
    if (c >= '0' && c <= '9') {
      return c - '0';
    }
    if (c >= 'A' && c <= 'F') {
      return c - 'A' + 10;
    }
    if (c >= 'a' && c <= 'f') {
      return c - 'a' + 10;
    }
    return -1;
  }
}
