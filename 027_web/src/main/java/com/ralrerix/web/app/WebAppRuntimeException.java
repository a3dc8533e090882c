/*
 * Unchecked base for web application runtime errors, extending MSTRUncheckedException. Most
 * constructors pass their arguments straight through; two fill in a missing value before
 * delegating.
 */
package com.ralrerix.web.app;

import com.ralrerix.utils.LocalizableMessage;
import com.ralrerix.utils.MSTRUncheckedException;

import java.util.Locale;

public class WebAppRuntimeException extends MSTRUncheckedException {

    public WebAppRuntimeException(final LocalizableMessage lmsg) {
		super(lmsg);
	}


    public WebAppRuntimeException(final LocalizableMessage lmsg,
			final Throwable cause) {
		super(lmsg, cause);
	}


	public WebAppRuntimeException(final int messageId, final Object[] args, final Locale l) {
		super(messageId, args, l);
	}


	public WebAppRuntimeException(final int messageId, final Object[] args, final Throwable cause, final Locale l) {
		super(messageId, args, cause, l);
	}


	public WebAppRuntimeException() {
        super();
    }

    public WebAppRuntimeException(int code) {
        super(code);
    }

    public WebAppRuntimeException(String message) {
        super(message);
    } 

    public WebAppRuntimeException(Exception e) {
        super(e);
    }

    public WebAppRuntimeException(String msg, int code) {
        super(msg, code);
    }
    
    public WebAppRuntimeException(String msg, Exception e) {
        // The code defaults to 0, so new WebAppRuntimeException("bad", ex) equals new
        // WebAppRuntimeException("bad", 0, ex).
        super(msg, 0, e);
    }
    
    public WebAppRuntimeException(int code, Exception e) {
        // The message is taken from e, so e must not be null; a null e throws NullPointerException
        // before the superclass constructor runs.
        super(e.getMessage(), code, e);
    }
    
    public WebAppRuntimeException(String msg, int code, Exception e) {
        super(msg, code, e);
    }
    
    /**
     * Returns the cause of this exception as an {@link Exception}.
     */
    public Exception getWrappedException() {
        // A null cause returns null. A cause that is a Throwable but not an Exception, such as an
        // Error, makes this cast throw ClassCastException.
        return (Exception)this.getCause();
    }
}

// ----------------------------------------------------------------------------
// vi: ts=4 sw=4 noexpandtab : See vim reference section 23.1
// ----------------------------------------------------------------------------
