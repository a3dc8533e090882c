package com.ralrerix.web.transform;

import com.ralrerix.utils.MSTRCheckedException;

/**
 * Thrown when a bean is asked to transform itself and holds no transform to do it with.
 */
public class TransformDoesNotExistException extends MSTRCheckedException {

    public TransformDoesNotExistException() {
        super();
    }

    public TransformDoesNotExistException(String message) {
        super(message);
    }

    public TransformDoesNotExistException(String message, Throwable cause) {
        super(message, cause);
    }
}
