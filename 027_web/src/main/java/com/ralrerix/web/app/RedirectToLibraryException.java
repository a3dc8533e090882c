package com.ralrerix.web.app;

/**
 * Raised while a request is processed to have the controller redirect the browser to
 * the library application, for users who work there. It is unchecked, so it passes through the code between the session handling
 * and the controller.
 */
public class RedirectToLibraryException extends WebAppRuntimeException {

    private static final long serialVersionUID = 1L;

    public RedirectToLibraryException() {
        super();
    }

    public RedirectToLibraryException(String message) {
        super(message);
    }
}
