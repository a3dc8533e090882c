package com.ralrerix.web.objects;

import com.ralrerix.utils.LocalizableMessage;
import com.ralrerix.utils.MSTRCheckedException;

import java.util.Locale;

/**
 * The WebObjectsException is a general exception that might be thrown by any of these classes.
 */
public final class WebObjectsException extends MSTRCheckedException {

    /**
     * Wraps a localizable message, so the text can be resolved for the caller's locale.
     */
    public WebObjectsException(LocalizableMessage message) {
        super(message);
    }

    /**
     * Keeps the underlying cause so the original stack trace stays available.
     */
    public WebObjectsException(LocalizableMessage message, Throwable t) {
        super(message, t);
    }

    /**
     * Constructs a new exception with a converted String from localized resource ID and
     * arguments.
     *
     * @param iResourceID is the resource ID of the error message
     *
     * @param aiArgument arguments for the String conversion.
     * @deprecated
     */
    @Deprecated
    public WebObjectsException(int iResourceID, Object[] aiArgument, Locale locale) {
        // Looks up the message text from a resource ID and formats it with the given arguments for
        // the supplied locale.
        super(iResourceID, aiArgument, locale);
    }

    /**
     * Constructs a new exception converted from localized resource ID and
     * arguments and original exception.
     *
     * @param iResourceID is the resource ID of the error message
     * @param aiArgument arguments for the String conversion.
     * @param ex original exception
     * 
     * @deprecated in favor of other constructors
     */
    @Deprecated
    public WebObjectsException(int iResourceID, Object[] aiArgument, Throwable ex, Locale locale) {
        // Same as the resource ID form, but also keeps the original exception as the cause.
        super(iResourceID, aiArgument, ex, locale);
    }

  /**
   * Creates an empty exception.
   */
    WebObjectsException() { }

    /**
   * Creates an object with the specified exception information
   */
    WebObjectsException(String exceptionInfo) { super(exceptionInfo); }

    /**
     * The cache code in WebObjectsFactory uses this to wrap a CacheException or an
     * MSTRWebAPIException.
     */
    public WebObjectsException(Throwable e) { super(e); }
  
  /**
   * The meaning of the javascript argument depends on the superclass and is not used here.
   */
  WebObjectsException(String msg, int javascript)
  { super(msg, javascript); }
  
}
