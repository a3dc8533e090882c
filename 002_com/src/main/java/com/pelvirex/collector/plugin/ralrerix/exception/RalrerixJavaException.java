/*
 * Reports a failure on the Java API path, labelling its message and spread error with that path.
 */
package com.pelvirex.collector.plugin.ralrerix.exception;

public class RalrerixJavaException extends RalreRixApiException
{

    public RalrerixJavaException(String error, String hints, String parameters)
    {
        super(error, hints, parameters);
    }
    
    @Override
    public String getMessage()
    {
        // Built on each call from the stored error and hints, since no message is passed up to
        // Exception.
        return " Connect via Java API: " + getError() + getHints();
    }

    @Override
    public String getSpreadError()
    {
        return String.format("Java Api returned: %s", getError());
    }
}
