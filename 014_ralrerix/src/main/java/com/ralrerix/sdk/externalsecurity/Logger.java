package com.ralrerix.sdk.externalsecurity;

/**
  * THe <code>Logger</code> class encapsulates display routines on the
  * System.out <code>PrintStream</code>.
  */
public class Logger {
  // ===========================================================================
  //        Instance State
  //
  private String _className = null;
  private String _methodName = null;


  // ************************************************************************
  //    Whether logging information should actually be printed or not.
  //    Logging can be enabled/disabled by calling the appropriate setter
  //    methods of the logging object.
  //
  // ************************************************************************
  //
  private static boolean _enableLogging = false;



  // ***************************************************************************
  //  Create a new <code>Logger</code>.
  //  @param  sourceClass
  //          The class that is raising this logging trace.
  //  @param  methodName
  //          Name of the method that is raising this logging trace.
  //
  public Logger(Class sourceClass, String methodName) {
    _className = getClassName(sourceClass);
    _methodName = methodName;
  }


  // ***************************************************************************
  //  Only valid if logging to this object is enabled.  Informational tracing
  //  method indicating the method is currently being entered.  Because entry
  //  into methods is often followed immediately by "return" statements, we
  //  differentiate method entry and exit with a leading new line.  Otherwise
  //  it would be difficult to match which methods are currently "active" (on
  //  the stack).
  //  @param    parameters
  //            The parameters to the invoking object.
  //  @param    values
  //            The values of the parameter.
  //
  // ***************************************************************************
  //
  public void enter(String[] parameters, Object[] values) {
    logString("\n" + _className + "." + _methodName + ":");

    if (parameters == null || parameters.length == 0) {
      logLine(" <no arguments>");
      return;
    }

    logLine("");
    for (int i = 0; i < parameters.length; i++)
      logLine("  o " + parameters[i] + "=" + values[i]);
  }


  // ***************************************************************************
  //  Log entry into a method without listing any parameters.
  //
  // ***************************************************************************
  //
  public void enter() {
    enter(null, null);
  }


  // ***************************************************************************
  //  Only valid if logging to this object is enabled.
  //  Informational tracing method indicating the method is currently being
  //  exited.  We assume that methods always return a value so we require that a
  //  String representation of the return value be provided as a parameter.
  //  Because entry into methods is often followed immediately by "return"
  //  statements, we differentiate method entry and exit with a leading new line.
  //  Otherwise it would be difficult to match which methods are currently
  //  "active" (on the stack).
  //  @param    returnValue
  //            The return value from the exiting object.
  //
  // ***************************************************************************
  //
  public void exit(Object returnValue) {
    logLine("\n" + _className + "." + _methodName + " returns " + returnValue);
  }


  // ***************************************************************************
  //  Only valid if logging to this object is enabled.
  //  Same as exit(Object), with a short message appended in brackets.
  //
  public void exit(Object returnValue, String shortMessage) {
    logLine("\n" + _className + "." + _methodName +
    		    " returns " + returnValue +
    		    " [" + shortMessage + "]");
  }


  // ***************************************************************************
  //  Exit from a method that does not have a return value.
  //  Only valid if logging to this object is enabled.
  //
  // ***************************************************************************
  //
  public void exit() {
    logLine("\n" + _className + "." + _methodName + " has no return value.");
  }


  // ***************************************************************************
  //  Only valid if logging to this object is enabled.
  //  Write the specified message followed by a new line.
  //  @param    message
  //            The "line" to log: a String-ized representation of what is to be
  //            included in the message.
  //
  // ***************************************************************************
  //
  public void logLine(String message) {
    logString(message + "\n");
  }


  // ***************************************************************************
  //  Only valid if logging to this object is enabled.
  //  Write the specified "line" to the log device associated with this logging
  //  object.
  //  @param    message
  //            The "line" to log: a String-ized representation of what is to be
  //            included in the message.
  //
  // ***************************************************************************
  //
  public void logString(String message) {
    if (_enableLogging)
      System.out.print(message);
  }


  // ===========================================================================
  //        "Pretty Printers" for certain Well Know Objects
  //
  // ***************************************************************************
  //  Convert the numeric value associated with the specified reason into
  //  something a human can more easily understand.
  //  @param    reason
  //            The numeric reason code.
  //  @return   readable representation of what the supplied reason
  //            actually means.
  //
  // ***************************************************************************
  //
  public String getReasonAsString(int reason) {
    if (reason == 1)
      return reason + " [NO_SESSION_FOUND]";
    if (reason == 3)
      return reason + " [INVALID_CREDENTIALS]";
    if (reason == 2)
      return reason + " [SESSION_CLOSED]";

    return reason + "[UNKNOWN_REASON!]";
  }


  // ***************************************************************************
  //  Convert the numeric value associated with the specified authentication
  //  request mode into something a human can more easily understand.
  //
  // ***************************************************************************
  //
  public String getAuthenticationRequestMode(int reason) {
    if (reason == 2)
      return "[COLLECT_SESSION_NOW]";
    if (reason == 3)
      return "[USE_CUSTOM_LOGIN_PAGE]";
    if (reason == 1)
      return "[USE_MSTR_DEFAULT_LOGIN]";

    return "[UNKNOWN_REQUEST_MODE!]";
  }


  // ===========================================================================
  //        CLASS METHODS
  //
  // ***************************************************************************
  //  Set whether this logging object should log <i>any</i> (method entry, method
  //  exit, informational messages, etc.).  When <code>_enableLogging</code> is
  //  set to false, all of the "logging" methods (<code>enter, exit,
  //  logLine</code> &amp; <code>logString</code>) will not show anything
  //  onscreen when invoked.
  //  @param    newValue
  //            Whether or not the logging object should be enabled.
  //
  // ***************************************************************************
  //
  public static synchronized void enableLogging(boolean newValue) {
    _enableLogging = newValue;
  }


  // ***************************************************************************
  //  Get status of the <tt>_enableLogging</tt> flag.
  //  @return     Whether or not logging has been enabled for this object.
  //
  // ***************************************************************************
  //
  public static boolean isLoggingEnabled() {
    return _enableLogging;
  }


  // ===========================================================================
  //        Private Methods
  //
  // ***************************************************************************
  //  Get the simple class name from the fully qualified class name associated
  //  with the specified class
  //  @param    inputClass
  //            The class whose simple name is wanted.
  //  @return   Simplified name of the specified class.
  //
  // ***************************************************************************
  //
  private String getClassName(Class inputClass) {
    // First, find where the package information ends and where the "simple"
    // class name begins.
    //
    String fullClassName = inputClass.getName();
    return fullClassName.substring(fullClassName.lastIndexOf('.') + 1);
  }
}
