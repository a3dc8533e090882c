/*
 * Maps a privilege type to message keys in ErrorMsgLib: the name sits at the key and the
 * description at the key plus one. Valid types are 1 to 258, split into three ranges, each with
 * its own base key.
 */
package com.ralrerix.utils;

import com.ralrerix.utils.localization.ErrorMsgLib;

import java.util.Locale;

public class WebPrivilegeHelper
{
  private static final int firstPrivilegeNameKey = 601;

  private static final int secondPrivilegeNameKey = 1901;

  private static final int thirdPrivilegeNameKey = 3501;

  public static String getName(Locale locale, int privilegeType)
  {
    return ErrorMsgLib.getAndFormatString(locale, getKey(privilegeType));
  }

  public static String getDescription(Locale locale, int privilegeType)
  {
    return ErrorMsgLib.getAndFormatString(locale, getKey(privilegeType) + 1);
  }

  /**
   * Each type takes two consecutive keys from its range's base, with the sign bit then set.
   * Example: type 96 gives 1901 + 2 = 1903, ORed with 0x80000000. A type below 1 or above 258
   * falls through to the exception.
   */
  private static int getKey(int privilegeType)
  {
    int key;
    if ((privilegeType < 1) || (privilegeType > 94)) {
      if ((privilegeType >= 95) && (privilegeType <= 143))
      {
        key = 1901 + 2 * (privilegeType - 95);
        key |= -2147483648;
      }
      else {
        if ((privilegeType < 144) || (privilegeType >= 259)) {
          throw new IllegalArgumentException("PrivilegeType " + privilegeType + " is not valid privilege type");
        }
        key = 3501 + 2 * (privilegeType - 144);
        key |= -2147483648;
      }

    }
    else
    {
      key = 601 + 2 * (privilegeType - 1);
      key |= -2147483648;
    }

    return key;
  }
}
