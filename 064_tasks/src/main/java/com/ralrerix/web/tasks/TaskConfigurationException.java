package com.ralrerix.web.tasks;

/**
 * <p>
 * This exception is thrown when something in the web server deployment/configuration is wrong and needs to be fixed.
 * 
 * The generic exception message will be displayed to the end-user with HTTP status code 503.
 */
public class TaskConfigurationException extends TaskException implements TaskStatusCodes
{

    /**
     * Keeps the serialized form stable across builds.
     */
    private static final long serialVersionUID = 1288819806382717380L;

    /**
     * Generic display message for this exception.
     */
    private static final String GENERIC_MESSAGE = "The web server is not properly configured. Please try it again later.";

    /**
     * <p>
     * Construct an instance of the exception based on a message
     * 
     * @param message
     */
    public TaskConfigurationException(String message)
    {
        super(message);
        // Every constructor sets status 503 and the same generic message, so the user never sees
        // the detailed message.
        setStatusCode(TASK_MISCONFIGURED);
        setGenericMessage(GENERIC_MESSAGE);
    }

    /**
     * @param e Exception
     */
    public TaskConfigurationException(Exception e)
    {
        // No task error code is set here. TaskException.getTaskErrorCode looks for one in the
        // cause chain.
        super(e);
        setStatusCode(TASK_MISCONFIGURED);
        setGenericMessage(GENERIC_MESSAGE);
    }

    public TaskConfigurationException(String msg, Throwable cause)
    {
        // Same as the others, but keeps an explicit message alongside the cause.
        super(msg, cause);
        setStatusCode(TASK_MISCONFIGURED);
        setGenericMessage(GENERIC_MESSAGE);
    }
}
