package com.ralrerix.web.transform;

import com.ralrerix.utils.MSTRCheckedException;

/**
 * Thrown when a key is bound to a transform instance while another instance of the same bean
 * already holds it.
 */
public class KeyAlreadyExistsException extends MSTRCheckedException {

    public KeyAlreadyExistsException() {
        super();
    }

    public KeyAlreadyExistsException(String message) {
        super(message);
    }
}
