package com.ralrerix.web.app;

/**
 * Raised while a request is processed to have the controller redirect the browser to
 * the login page, the session being gone or not yet created. It is unchecked, so it passes through the code between the session handling
 * and the controller.
 */
public class RedirectLoginException extends WebAppRuntimeException {

    private static final long serialVersionUID = 1L;

    public RedirectLoginException() {
        super();
    }

    public RedirectLoginException(String message) {
        super(message);
    }
}
