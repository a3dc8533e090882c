package com.ralrerix.web.objects.actions;

import com.ralrerix.utils.LocalizableException;

/**
 * Base exception of the action handlers. Like the task exceptions it is turned into, it carries an
 * HTTP-like status code, an optional task error code and a generic message for users.
 */
public class HandlerException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * Stays 0 unless a subclass sets it.
     */
    private int statusCode;

    /**
     * Null means not yet known; the getter then takes it from the first localizable cause.
     */
    private Integer taskErrorCode = null;

    private String genericMessage = null;

    public HandlerException(String msg)
    {
        super(msg);
    }

    public HandlerException(Throwable cause)
    {
        super(cause);
    }

    public HandlerException(String msg, Throwable cause)
    {
        super(msg, cause);
    }

    public int getStatusCode()
    {
        return statusCode;
    }

    public void setStatusCode(int statusCode)
    {
        this.statusCode = statusCode;
    }

    public Integer getTaskErrorCode()
    {
        if (taskErrorCode == null)
        {
            int count = 0;
            for (Throwable thr = getCause(); thr != null && count < 1000; thr = thr.getCause(), count++)
            {
                if (thr instanceof LocalizableException)
                {
                    taskErrorCode = ((LocalizableException) thr).getErrorCode();
                    break;
                }
            }
        }
        return taskErrorCode;
    }

    public void setTaskErrorCode(int taskErrorCode)
    {
        this.taskErrorCode = taskErrorCode;
    }

    public String getGenericMessage()
    {
        return genericMessage;
    }

    public void setGenericMessage(String genericMessage)
    {
        this.genericMessage = genericMessage;
    }
}
