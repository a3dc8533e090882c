package com.ralrerix.web.transform;

import com.ralrerix.utils.MSTRCheckedException;

/**
 * Checked exception thrown when a transform cannot be found, created or resolved from the style
 * catalog.
 */
public class WebTransformException extends MSTRCheckedException {

    public WebTransformException() {
        super();
    }

    public WebTransformException(String message) {
        super(message);
    }

    public WebTransformException(Throwable cause) {
        super(cause);
    }

    public WebTransformException(String message, Throwable cause) {
        super(message, cause);
    }
}
