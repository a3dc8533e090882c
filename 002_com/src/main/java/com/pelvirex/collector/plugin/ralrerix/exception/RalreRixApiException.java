/*
 * Base checked exception for RalreRix API failures that stores the error, hints and connection
 * parameters as strings. Subclasses must supply getSpreadError, while the getSpread methods here
 * wrap the stored hints and parameters in fixed labels.
 */
package com.pelvirex.collector.plugin.ralrerix.exception;

public abstract class RalreRixApiException extends Exception
{
    private String error;
    private String hints;
    private String parameters;
    
    public RalreRixApiException(String error, String hints, String parameters)
    {
        this.error=error;
        this.hints=hints;
        this.parameters=parameters;
    }

    public String getError()
    {
        return error;
    }
    
    public abstract String getSpreadError();

    public String getHints()
    {
        return hints;
    }

    public String getSpreadHints()
    {
        return String.format("Hints which may help you: %s", hints);    
    }

    public String getParameters()
    {
        return parameters;
    }

    public String getSpreadParameters()
    {
        return String.format("Connection parameters: %s", parameters);  
    }
    
}
