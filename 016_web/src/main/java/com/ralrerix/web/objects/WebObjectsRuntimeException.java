package com.ralrerix.web.objects;

import com.ralrerix.utils.MSTRUncheckedException;

/**
 * Unchecked counterpart of WebObjectsException, thrown where a method of the object model
 * cannot declare a checked exception (lazy loading, parsing of cached XML).
 */
public class WebObjectsRuntimeException extends MSTRUncheckedException {

    public WebObjectsRuntimeException(String message) {
        super(message);
    }

    public WebObjectsRuntimeException(String message, int errorCode) {
        super(message, errorCode);
    }

    public WebObjectsRuntimeException(Throwable cause) {
        super(cause);
    }
}
