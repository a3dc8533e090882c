/*
 * Builds 32-character uppercase IDs: 8 characters from a hash of the local host address, 16 from
 * the current time in milliseconds and 8 from a counter. It also holds one shared SecureRandom.
 */
package com.ralrerix.utils;

import java.net.InetAddress;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.Random;

public class GUID_Generator
{
  private static final String prefix;
  private static int counter = 0;
  private static Random random = new Random();
  private static final SecureRandom secureRandom = new SecureRandom();

  public static String getGUID()
  {
    return prefix + 
      (toHex(System.currentTimeMillis()) + toHex(getCount())).toUpperCase(Locale.getDefault());
  }

  /**
   * Shared generator for values that must not be guessable, such as anti-forgery tokens.
   */
  public static SecureRandom getSecureRandom()
  {
    return secureRandom;
  }

  /**
   * Synchronized so concurrent callers get distinct values; the int wraps around on overflow.
   */
  private static synchronized int getCount()
  {
    return counter++;
  }

  /**
   * Writes the hex digits of num and fills the rest of the 8 characters with random decimal digits
   * after them, not leading zeros; 0x1a becomes 1a followed by six random digits.
   */
  private static String toHex(int num)
  {
    char[] retVal = new char[8];
    char[] hexValue = Integer.toHexString(num).toCharArray();

    System.arraycopy(hexValue, 0, retVal, 0, hexValue.length);
    addPadding(retVal, hexValue.length, 8 - hexValue.length);

    return new String(retVal);
  }

  private static String toHex(long num) {
    char[] retVal = new char[16];
    char[] hexValue = Long.toHexString(num).toCharArray();

    System.arraycopy(hexValue, 0, retVal, 0, hexValue.length);
    addPadding(retVal, hexValue.length, 16 - hexValue.length);

    return new String(retVal);
  }

  /**
   * Copies up to numLeft digits of a random int at offset, and recurses when one int gives too few
   * digits.
   */
  private static void addPadding(char[] numArray, int offset, int numLeft)
  {
    if (numLeft > 0) {
      char[] padArray = String.valueOf(Math.abs(random.nextInt())).toCharArray();

      int padLen = numLeft;
      if (padLen > padArray.length) {
        padLen = padArray.length;

        addPadding(numArray, offset + padArray.length, numLeft - padArray.length);
      }

      System.arraycopy(padArray, 0, numArray, offset, padLen);
    }
  }

  /**
   * Runs once at class load; if the host address cannot be read, the prefix comes from an Object
   * hash instead.
   */
  static
  {
    String myPrefix;
    try {
      String myIP = InetAddress.getLocalHost().getHostAddress();

      myPrefix = toHex(myIP.hashCode()).toUpperCase(Locale.getDefault());
    }
    catch (Exception e)
    {
      myPrefix = toHex(new Object().hashCode()).toUpperCase(Locale.getDefault());
    }
    prefix = myPrefix;
  }
}
