package com.ralrerix.web.tags;

import com.ralrerix.utils.LocalizableMessage;
import com.ralrerix.utils.MSTRCheckedException;

import java.util.Locale;

/**
 * This is an exception that occurs when a dynamic tag fails to resolve
 * an argument value (e.g. the <argument> tag does not resolve to a valid value,
 * or the Class of the resolved value does not match the defined
 * <argument> type)
 */
public class ArgumentUnresolvedException extends MSTRCheckedException {

    public ArgumentUnresolvedException(LocalizableMessage msg) {
        super( msg);
    }

    /**
     * Prefer the LocalizableMessage constructors; the others are kept for older callers.
     */
    public ArgumentUnresolvedException(LocalizableMessage msg, Throwable nested) {
        super( msg, nested);
    }

    /**
     * @deprecated Please use 'ArgumentUnresolvedException(LocalizableMessage msg)' instead.
     */
    @Deprecated
    public ArgumentUnresolvedException (int number, Object[] params, Locale locale)
    {
        super(number,params,locale);
    }

    /**
     * @deprecated Please use 'ArgumentUnresolvedException(LocalizableMessage msg, Throwable nested)' instead.
     */
    @Deprecated
    public ArgumentUnresolvedException(int number, Object[] params, Throwable nested, Locale locale)
    {
        super(number,params,nested,locale);
    }

    /**
     * Use of this constructor is deprecated.
     * Use ArgumentUnresolvedException(LocalizableMessage msg) instead.
     */
    public ArgumentUnresolvedException()
    {
        super();
    }

    /**
     * Use of this constructor is deprecated.
     * Use ArgumentUnresolvedException(LocalizableMessage msg) instead.
     */
    public ArgumentUnresolvedException(String message)
    {
        super(message);
    }

    /**
     * Use of this constructor is deprecated.
     * Use ArgumentUnresolvedException(LocalizableMessage msg, Throwable nested) instead.
     */
    public ArgumentUnresolvedException(Throwable nested)
    {
        super(nested);
    }

    /**
     * Use of this constructor is deprecated.
     * Use ArgumentUnresolvedException(LocalizableMessage msg, Throwable nested) instead.
     */
    public ArgumentUnresolvedException(String message, Throwable nested)
    {
        // The 0 passed here is forwarded to the superclass unchanged.
        super(message,0,nested);
    }
}
