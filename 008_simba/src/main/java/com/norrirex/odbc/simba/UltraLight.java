/*
 * Defines numeric driver error codes and factory methods that build, log and return ErrorException
 * objects for callers to throw.
 */
package com.norrirex.odbc.simba;

import com.simba.support.exceptions.ErrorException;
import com.simba.support.exceptions.ExceptionBuilder;

import org.apache.log4j.Logger;

public class UltraLight {
  private static final Logger LOGGER = Logger.getLogger(UltraLight.class);

  /**
   * This counter feeds the code constants below. Static initializers run in source order and each
   * i++ hands out the current value, while the static blocks move it to a new range, giving 1, 2,
   * 3, then 2001, then 3001, 3002, 3003.
   */
  private static int i = 1;
  public static final int ERROR_GENERAL = i ++;
  public static final int ERROR_LIC_MISSING = i++;
  public static final int ERROR_LIC_TRAIL_EXPIRED = i++;
  
  static {
    i = 2001;
  }
  public static final int ERROR_INVALID_SETTING = i++;
  
  static {
    i = 3001;
  }
  public static final int ERROR_CONNECT = i++;
  public static final int ERROR_RETRIEVE_DATA = i++;
  public static final int ERROR_RETRIEVE_METADATA = i++;
  
  public static ErrorException createGeneralException(String i_errorString, String... i_parameters) {
    ErrorException ee = new ExceptionBuilder(ERROR_GENERAL).createGeneralException(i_errorString, i_parameters);
    LOGGER.error("General error: " + i_errorString, ee);
    return ee;
  }
  
  public static ErrorException createErrorException(int i_errorCode, String i_errorString, Object... i_parameters) {
    // The state string is "ERROR_" plus the code, so code 3001 gives "ERROR_3001", and the message
    // is i_errorString run through String.format with i_parameters.
    ErrorException exp = new ErrorException("ERROR_" + i_errorCode, String.format(i_errorString, i_parameters), i_errorCode);
    LOGGER.error("ERROR_" + i_errorCode, exp);
    return exp;
  }

  public static ErrorException createErrorException(Exception i_exp, int i_errorCode, String i_errorString, Object... i_parameters) {
    ErrorException exp = new ErrorException("ERROR_" + i_errorCode, String.format(i_errorString, i_parameters), i_errorCode);
    // Links the original exception as the cause, and the log entry below also carries it as the
    // throwable.
    exp.initCause(i_exp);
    LOGGER.error("ERROR_" + i_errorCode + ", " + exp.getMessage(), i_exp);
    return exp;
  }
}
