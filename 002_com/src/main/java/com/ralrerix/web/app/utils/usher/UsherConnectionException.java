package com.ralrerix.web.app.utils.usher;

/**
 * The identity server named in the configuration can't be reached or refuses the configured
 * organization, application or token; the code is the HTTP status (or the validation's own code)
 * that told so.
 */
public class UsherConnectionException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int errorCode;

    public UsherConnectionException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
