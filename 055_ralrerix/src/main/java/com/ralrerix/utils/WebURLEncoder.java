/*
 * URL-encodes strings in form style: letters, digits and - _ * . are kept, a space becomes +, and
 * any other character becomes %XX for each of its bytes in the given charset. A length-capped
 * variant stops before the limit would be passed, and doubleEncode then rewrites % and - so the
 * result holds no %.
 */
package com.ralrerix.utils;

import java.io.UnsupportedEncodingException;

public class WebURLEncoder
{
  private static char[] HexChar = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

  /**
   * Returns true at the first unsafe character; null needs no encoding, so encode(null, ...)
   * returns null.
   */
  private static boolean requiresEncoding(String aString)
  {
    if (aString == null) {
      return false;
    }
    char[] array = aString.toCharArray();
    for (int i = 0; i < array.length; i++) {
      char c = array[i];
      if (isSafeChar(c)) {
        continue;
      }
      if (c == ' ') {
        return true;
      }
      return true;
    }

    return false;
  }

  public static String encode(String aString, String anEncoding)
    throws UnsupportedEncodingException
  {
    // A string of only safe characters is returned as is. With UTF-8, a b/é becomes a+b%2F%C3%A9.
    if (!requiresEncoding(aString)) {
      return aString;
    }
    StringBuffer buffer = new StringBuffer(aString.length());
    for (int i = 0; i < aString.length(); i++) {
      char c = aString.charAt(i);
      if (isSafeChar(c))
        buffer.append(c);
      else if (c == ' ') {
        buffer.append('+');
      } else {
        // A surrogate pair is encoded as one code point, giving its 4-byte UTF-8 sequence.
        int charCount = Character.charCount(aString.codePointAt(i));
        byte[] bytes = aString.substring(i, i + charCount).getBytes(anEncoding);
        i += charCount - 1;
        for (int j = 0; j < bytes.length; j++) {
          buffer.append('%');
          // The & 0xF mask removes the sign extension of negative bytes: 0xC3 is -61, shifting
          // gives -4, and masking gives C.
          buffer.append(HexChar[(bytes[j] >> 4 & 0xF)]);
          buffer.append(HexChar[(bytes[j] & 0xF)]);
        }
      }
    }
    return buffer.toString();
  }

  /**
   * Stops before the output would exceed maxLength and never splits a %XX group; with maxLength 5,
   * ab/c gives ab%2F.
   */
  public static String encode(String aString, String anEncoding, int maxLength)
    throws UnsupportedEncodingException
  {
    if (!requiresEncoding(aString)) {
      return aString;
    }
    StringBuffer buffer = new StringBuffer(aString.length());
    for (int i = 0; i < aString.length(); i++) {
      char c = aString.charAt(i);
      if (isSafeChar(c)) {
        if (buffer.length() + 1 > maxLength) {
          break;
        }
        buffer.append(c);
      } else if (c == ' ') {
        buffer.append(' ');
      } else {
        int charCount = Character.charCount(aString.codePointAt(i));
        byte[] bytes = aString.substring(i, i + charCount).getBytes(anEncoding);
        // 3 characters are written per byte.
        if (buffer.length() + bytes.length * 3 > maxLength) {
          break;
        }
        i += charCount - 1;
        for (int j = 0; j < bytes.length; j++) {
          buffer.append('%');
          buffer.append(HexChar[(bytes[j] >> 4 & 0xF)]);
          buffer.append(HexChar[(bytes[j] & 0xF)]);
        }
      }
    }
    return buffer.toString();
  }

  private static boolean isSafeChar(char aChar) {
    return ((aChar <= 'z') && (aChar >= 'a')) || ((aChar <= 'Z') && (aChar >= 'A')) || ((aChar <= '9') && (aChar >= '0')) || (aChar == '-') || (aChar == '_') || (aChar == '*') || (aChar == '.');
  }

  /**
   * Encodes first, then turns each % into - and each - into --: a/b-c becomes a%2Fb-c, then
   * a-2Fb--c.
   */
  public static String doubleEncode(String str, String strEnc)
    throws UnsupportedEncodingException
  {
    String encodedString = encode(str, strEnc);
    if (requiresDoubleEncoding(encodedString))
    {
      return encodeSpecialChars(encodedString);
    }
    return encodedString;
  }

  /**
   * Private, so the class is used only through its static methods.
   */
  private WebURLEncoder()
  {
  }

  private static String encodeSpecialChars(String str)
  {
    if (str == null) {
      return null;
    }
    StringBuffer buffer = new StringBuffer(str.length());
    char[] array = str.toCharArray();
    for (int i = 0; i < array.length; i++) {
      char c = array[i];
      if (c == '%')
        buffer.append('-');
      else if (c == '-')
        buffer.append("--");
      else {
        buffer.append(c);
      }
    }
    return buffer.toString();
  }

  private static boolean requiresDoubleEncoding(String str)
  {
    if (str == null) {
      return false;
    }
    char[] array = str.toCharArray();
    for (int i = 0; i < array.length; i++) {
      char c = array[i];
      if (c == '%' || c == '-') {
        return true;
      }
    }
    return false;
  }
}
