package com.ralrerix.web.objects.admin;

import com.ralrerix.utils.LocalizableMessage;
import com.ralrerix.utils.MSTRCheckedException;

import java.util.Locale;

/**
 * Checked exception for admin operations; it wraps parse and lock errors.
 */
public final class WebObjectsAdminException extends MSTRCheckedException
{

    /**
     * The constructor takes a localizable message.
     * 
     * @param message the localized message
     */
    public WebObjectsAdminException(LocalizableMessage message)
    {
        super(message);
    }

    /**
     * The constructor takes a localizable message and a cause.
     * 
     * @param message the localized message
     * @param cause the originating cause
     */
    public WebObjectsAdminException(LocalizableMessage message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * Exception constructor, takes an error code, a Object[] of arguments and a locale.
     * 
     * @param errorCode the integer error code
     * @param args a Object[] of arguments for message formatting
     * @param locale the locale
     */
    @Deprecated
    public WebObjectsAdminException(int errorCode, Object[] args, Locale locale)
    {
        super(errorCode, args, locale);
    }

    /**
     * Exception constructor, takes an error code, a Object[] of arguments, a cause and a locale.
     * 
     * @param errorCode the integer error code
     * @param args a Object[] of arguments for message formatting
     * @param cause the originating cause
     * @param locale the locale
     */
    @Deprecated
    public WebObjectsAdminException(int errorCode, Object[] args, Throwable cause, Locale locale)
    {
        super(errorCode, args, cause, locale);
    }

    /**
     * Default constructor.
     */
    public WebObjectsAdminException()
    {
    }

    /**
     * @param arg1 the detail message.
     */
    public WebObjectsAdminException(String arg1)
    {
        super(arg1);
    }

    /**
     * @param arg1 the Throwable to wrap.
     */
    public WebObjectsAdminException(Throwable arg1)
    {
        super(arg1);
    }

    /**
     * @param errorCode the error code.
     */
    @Deprecated
    public WebObjectsAdminException(int errorCode)
    {
        super(errorCode);
    }

    /**
     * @param detailMessage the detail message.
     * @param errorCode the error code.
     */
    public WebObjectsAdminException(String detailMessage, int errorCode)
    {
        super(detailMessage, errorCode);
    }

}
