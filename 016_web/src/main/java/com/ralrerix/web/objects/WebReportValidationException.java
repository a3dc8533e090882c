package com.ralrerix.web.objects;

import com.ralrerix.utils.MSTRCheckedException;

/**
 * Thrown when the server rejects the changes applied to a report instance: the report failed
 * validation. Carries the description and the error code the server returned.
 */
public class WebReportValidationException extends MSTRCheckedException {

    public WebReportValidationException(String message, int errorCode) {
        super(message, errorCode);
    }

    public WebReportValidationException(String message, int errorCode, Throwable cause) {
        super(message, errorCode, cause);
    }
}
