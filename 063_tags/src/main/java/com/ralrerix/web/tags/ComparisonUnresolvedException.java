package com.ralrerix.web.tags;

import com.ralrerix.utils.LocalizableMessage;
import com.ralrerix.utils.MSTRCheckedException;

import java.util.Locale;

/**
 * This is an exception that occurs when a dynamic tag fails to resolve
 * an attribute value (e.g. the <attribute> tag does not resolve to a valid value)
 * nested within a <comparison> tag.
 */
public class ComparisonUnresolvedException extends MSTRCheckedException {

    public ComparisonUnresolvedException(LocalizableMessage msg) {
        super( msg);
    }

    public ComparisonUnresolvedException(LocalizableMessage msg, Throwable nested) {
        super( msg, nested);
    }

    /**
     * Number, params and locale are forwarded unchanged to MSTRCheckedException.
     */
    public ComparisonUnresolvedException (int number, Object[] params, Locale locale)
    {
        super(number,params,locale);
    }

    public ComparisonUnresolvedException(int number, Object[] params, Throwable nested, Locale locale)
    {
        super(number,params,nested,locale);
    }

    /**
     * Use of this constructor is deprecated.
     * Use ComparisonUnresolvedException(LocalizableMessage msg) instead.
     */
    public ComparisonUnresolvedException()
    {
        super();
    }

    /**
     * Use of this constructor is deprecated.
     * Use ComparisonUnresolvedException(LocalizableMessage msg) instead.
     */
    public ComparisonUnresolvedException(String message)
    {
        super(message);
    }

    /**
     * Use of this constructor is deprecated.
     * Use ComparisonUnresolvedException(LocalizableMessage msg, Throwable nested) instead.
     */
    public ComparisonUnresolvedException(Throwable nested)
    {
        super(nested);
    }

    /**
     * Use of this constructor is deprecated.
     * Use ComparisonUnresolvedException(LocalizableMessage msg, Throwable nested) instead.
     */
    public ComparisonUnresolvedException(String message, Throwable nested)
    {
        // The 0 passed here is forwarded to the superclass unchanged.
        super(message,0,nested);
    }

}
