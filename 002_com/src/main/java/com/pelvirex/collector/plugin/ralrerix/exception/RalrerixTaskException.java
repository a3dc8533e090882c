/*
 * Reports a failure on the Task API path, labelling its message and spread error with that path.
 */
package com.pelvirex.collector.plugin.ralrerix.exception;

public class RalrerixTaskException extends RalreRixApiException
{

    public RalrerixTaskException(String error, String hints, String parameters)
    {
        super(error, hints, parameters);
    }
    
    @Override
    public String getMessage()
    {
        // Built on each call from the stored error and hints, since no message is passed up to
        // Exception.
        return " Connect via Task API: " + getError() + getHints();
    }

    @Override
    public String getSpreadError()
    {
        return String.format("Task Api returned: %s", getError());
    }
}
