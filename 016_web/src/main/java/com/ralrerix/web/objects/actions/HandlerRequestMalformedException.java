/*
 * Marks bad requests as status 400 with one generic message for users.
 */
package com.ralrerix.web.objects.actions;

/**
 * A handler request that has some issue (status 400, Bad Request).
 */
public class HandlerRequestMalformedException extends HandlerException
{
    private static final long serialVersionUID = 1L;

    public static final int STATUS_CODE = 400;

    private static final String GENERIC_MESSAGE = "The task cannot be completed due to a malformed request. Please try again.";

    public HandlerRequestMalformedException(String message)
    {
        super(message);
        setStatusCode(STATUS_CODE);
        // Here the status also serves as the task error code.
        setTaskErrorCode(STATUS_CODE);
        setGenericMessage(GENERIC_MESSAGE);
    }

    /**
     * No task error code is set, so getTaskErrorCode falls back to the first localizable cause, or
     * null.
     */
    public HandlerRequestMalformedException(Exception e)
    {
        super(e);
        setStatusCode(STATUS_CODE);
        setGenericMessage(GENERIC_MESSAGE);
    }
}
