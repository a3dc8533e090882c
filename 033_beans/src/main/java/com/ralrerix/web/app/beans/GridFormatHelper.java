package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.GridWebFormatHelper;

/**
 * Application-level grid format helpers layered on GridWebFormatHelper.
 */
public class GridFormatHelper extends GridWebFormatHelper
{

  private static final String CLASS_NAME = "com.ralrerix.web.app.beans.GridFormatHelper";

  
  /**
   * Returns a String with the application context locale ID, or null
   * if there is no application context.
   * @return locale
   */
  public static String getNumberDateLocale(AppContext appContext)
  {
    // Returns null when there is no application context, so callers must handle a null locale.
    String locale = (String) (appContext == null ? null : appContext.getBrowserServerLocaleId());    
    return locale;
  }
  
  /**
   * Get the message value of the msgKey from the given bundle for default number/date format
   * @param appContext  application context
   * @param bundleName   name of the message bundle
   * @param msgKey       message key
   * @return             message value that corresponds to the msgKey, or an empty string
   */
  public static String getDefaultNumberDateDescriptor(AppContext appContext, String bundleName, String msgKey)
  {
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.entering(CLASS_NAME, "getDefaultNumberDateDescriptor", new Object[] {appContext, bundleName, msgKey} );

    // Stays empty when there is no context or no messages; otherwise the bundle's value is
    // returned as is.
    String returnValue = "";
    if (appContext != null)
    {
      if (appContext.getMessages() != null)
      {
        returnValue  = appContext.getMessages().getMessagesManager().getMessages(bundleName).getString(msgKey);
      }
    }
    
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting(CLASS_NAME, "getDefaultNumberDateDescriptor", returnValue);
    return returnValue;
  }

}
