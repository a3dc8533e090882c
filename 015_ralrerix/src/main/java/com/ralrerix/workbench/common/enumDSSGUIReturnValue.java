/*
 * Integer codes that dialogs report as their return value: 0 success, 1 cancel, 2 error; callers
 * compare the result with DSSSuccess.
 */
package com.ralrerix.workbench.common;

/**
 * enumDSSGUIReturnValue: these are return codes from dialogs.
 */
public class enumDSSGUIReturnValue {
  // -----------------------------------------------------------------------
  // CONSTANTS:
  // -----------------------------------------------------------------------
  public static final int DSSSuccess = 0;
  public static final int DSSCancel  = 1;
  public static final int DSSError   = 2;
}
