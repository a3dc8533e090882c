package com.ralrerix.web.transform;

import com.ralrerix.utils.MSTRCheckedException;

/**
 * Thrown when no transform instance of a bean is bound to the key asked for.
 */
public class KeyDoesNotExistException extends MSTRCheckedException {

    public KeyDoesNotExistException() {
        super();
    }

    public KeyDoesNotExistException(String message) {
        super(message);
    }
}
