package com.ralrerix.web.objects.actions;

/**
 * A handler that cannot run because of the web server's configuration (status 503).
 */
public class HandlerConfigurationException extends HandlerException
{
    private static final long serialVersionUID = 1L;

    public static final int STATUS_CODE = 503;

    private static final String GENERIC_MESSAGE = "The web server is not properly configured. Please try it again later.";

    public HandlerConfigurationException(String message)
    {
        super(message);
        setStatusCode(STATUS_CODE);
        setGenericMessage(GENERIC_MESSAGE);
    }
}
