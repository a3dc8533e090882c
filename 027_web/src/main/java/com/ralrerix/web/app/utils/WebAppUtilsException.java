package com.ralrerix.web.app.utils;

/**
 * A web application utility (such as the PDF conversion) failed.
 */
public class WebAppUtilsException extends Exception {

    private static final long serialVersionUID = 1L;

    public WebAppUtilsException(String message) {
        super(message);
    }
}
