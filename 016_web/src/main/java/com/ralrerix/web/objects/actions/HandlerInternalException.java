/*
 * Wraps server-side failures of handlers as status 500 with a shared generic message; the task
 * error code comes from the given number or from the wrapped checked exception.
 */
package com.ralrerix.web.objects.actions;

import com.ralrerix.utils.MSTRCheckedException;

/**
 * An unrecoverable situation met by a handler, such as an error on the server (status 500).
 */
public class HandlerInternalException extends HandlerException
{
    private static final long serialVersionUID = 1L;

    public static final int STATUS_CODE = 500;

    private static final String GENERIC_MESSAGE = "Something is wrong on the web server. Please try it again later.";

    public HandlerInternalException(int errorCode, String msg)
    {
        super(msg);
        setStatusCode(STATUS_CODE);
        setTaskErrorCode(errorCode);
        setGenericMessage(GENERIC_MESSAGE);
    }

    public HandlerInternalException(MSTRCheckedException e)
    {
        // The checked exception becomes the cause and its error code is set outright, so
        // getTaskErrorCode never searches the cause chain.
        super(e.getMessage(), e);
        setStatusCode(STATUS_CODE);
        setTaskErrorCode(e.getErrorCode());
        setGenericMessage(GENERIC_MESSAGE);
    }
}
