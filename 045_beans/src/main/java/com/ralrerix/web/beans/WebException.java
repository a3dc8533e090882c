package com.ralrerix.web.beans;

import com.ralrerix.utils.LocalizableMessage;
import com.ralrerix.utils.MSTRCheckedException;

/**
 * Checked exception thrown while a web component handles a request or collects its data.
 */
public class WebException extends MSTRCheckedException {

    public WebException() {
        super();
    }

    public WebException(int code) {
        super(code);
    }

    public WebException(String message) {
        super(message);
    }

    public WebException(Throwable cause) {
        super(cause);
    }

    public WebException(LocalizableMessage message) {
        super(message);
    }

    public WebException(String message, int code) {
        super(message, code);
    }

    public WebException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The message is taken from the cause.
     */
    public WebException(int code, Throwable cause) {
        super(cause == null ? null : cause.getMessage(), code, cause);
    }

    public WebException(String message, int code, Throwable cause) {
        super(message, code, cause);
    }
}
