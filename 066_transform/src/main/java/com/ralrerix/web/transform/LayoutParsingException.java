/*
 * Defines the checked exception that LayoutParser.parseLayout throws when layout text can't be
 * turned into a LayoutTag; every constructor hands its message, localizable message, numeric id
 * with arguments and locale, or root cause straight to MSTRCheckedException.
 */
package com.ralrerix.web.transform;

import com.ralrerix.utils.LocalizableMessage;
import com.ralrerix.utils.MSTRCheckedException;

import java.util.Locale;

/**
 * <p>A problem with a Layout object or its associated LayoutParser implementation.</p>
 */
public class LayoutParsingException extends MSTRCheckedException
{
    /**
     * Forwards the LocalizableMessage unchanged; the next constructor also records the throwable
     * as the cause.
     */
    public LayoutParsingException(LocalizableMessage lm) {
        super(lm);
    }

    public LayoutParsingException(LocalizableMessage lm, Throwable t) {
        super(lm,t);
    }

    @Deprecated
    public LayoutParsingException(int id, Object[] obj, Locale l) {
        super(id, obj, l);
    }

    @Deprecated
    public LayoutParsingException(int id, Object[] obj, Throwable t, Locale l) {
        super(id, obj, t, l);
    }

    public LayoutParsingException() {
        super();
    }

    public LayoutParsingException(String message) {
        super(message);
    }

    public LayoutParsingException(Throwable rootCause) {
        super(rootCause);
    }

    /**
     * Unlike the single-string constructor, this one calls the superclass's message, int, cause
     * constructor and passes 0 for the int.
     */
    public LayoutParsingException(String message, Throwable rootCause) {
        super(message, 0, rootCause);
    }
}
