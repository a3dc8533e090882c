/*
 * Checked exception of the bean layer. Each constructor passes its arguments to
 * MSTRCheckedException, covering localizable messages, plain messages with error codes, error
 * codes with locale parameters, and wrapped causes.
 */
package com.ralrerix.web.beans;

import com.ralrerix.utils.LocalizableMessage;
import com.ralrerix.utils.MSTRCheckedException;

import java.util.Locale;

/**
 * Checked exception thrown by the web beans.
 */
public class WebBeanException extends MSTRCheckedException {

    public WebBeanException(LocalizableMessage message) {
        super(message);
    }

    public WebBeanException(LocalizableMessage message, Throwable e) {
        super(message, e);
    }

    @Deprecated
    public WebBeanException(int errorCode, Object[] params, Locale locale) {
        super(errorCode, params, locale);
    }

    @Deprecated
    public WebBeanException(int errorCode, Object[] params, Throwable cause, Locale locale) {
        super(errorCode, params, cause, locale);
    }

    public WebBeanException() {
        super();
    }

    @Deprecated
    public WebBeanException(int code) {
        super(code);
    }

    public WebBeanException(String message) {
        super(message);
    }

    public WebBeanException(String message, int code) {
        super(message, code);
    }

    public WebBeanException(String message, int code, Throwable throwable) {
        super(message, code, throwable);
    }

    /**
     * The error code is left to the superclass here, unlike the (String, Throwable) constructor,
     * which copies it.
     */
    public WebBeanException(Throwable throwable) {
        super(throwable);
    }

    /*
     *  Takes the error code from the cause when it is an MSTRCheckedException,
     *  otherwise uses 0.
     */
	public WebBeanException(String s, Throwable t) {
		// For example, a cause carrying error code 7 gives this exception code 7, while an
		// IOException or a null cause gives 0.
		super( s, ( t instanceof MSTRCheckedException
				? ( ( MSTRCheckedException )t ).getErrorCode() : 0 ), t ) ;
	}

}
