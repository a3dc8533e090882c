package com.ralrerix.web.app;

/**
 * Raised while a request is processed to have the controller redirect the browser to
 * the application again, so the container creates an HTTP session for the request. It is unchecked, so it passes through the code between the session handling
 * and the controller.
 */
public class RedirectCreateHttpSessionException extends WebAppRuntimeException {

    private static final long serialVersionUID = 1L;

    public RedirectCreateHttpSessionException() {
        super();
    }

    public RedirectCreateHttpSessionException(String message) {
        super(message);
    }
}
