package com.ralrerix.web.app.tasks.architect.json;

import java.util.Objects;

/**
 * The JSONException is thrown by the JSON classes when things are amiss.
 */
public class JSONException extends Exception
{
    private static final long serialVersionUID = 0;

    private org.json.JSONException jsonException;

    JSONException(org.json.JSONException jsonException)
    {
        super(jsonException.getMessage());

        this.jsonException = jsonException;
    }

    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return (true);
        }
        else if ((obj == null) || (getClass() != obj.getClass()))
        {
            return (false);
        }

        JSONException other = (JSONException) obj;

        return (this.jsonException.equals(other.jsonException));
    }

    public int hashCode()
    {
        return (Objects.hash(this.jsonException));
    }

    /**
     * Constructs a JSONException with an explanatory message.
     * 
     * @param message
     *            Detail about the reason for the exception.
     */
    public JSONException(String message)
    {
        super(message);

        this.jsonException = new org.json.JSONException(message);
    }

    /**
     * Constructs a new JSONException with the specified cause.
     * 
     * @param cause
     *            The cause.
     */
    public JSONException(Throwable cause)
    {
        super(cause.getMessage());

        this.jsonException = new org.json.JSONException(cause);
    }

    public synchronized Throwable getCause()
    {
        return (this.jsonException.getCause());
    }
}
