package com.ralrerix.web.tasks;

/**
 * <p>
 * This exception is thrown when request doesn't map to a registered task.
 * 
 * The generic exception message will be displayed to the end-user with HTTP status code 404.
 */
public class TaskNotFoundException extends TaskException implements TaskStatusCodes
{

    private static final long serialVersionUID = -424186747838940009L;

    /**
     * Generic display message for this exception.
     */
    private static final String GENERIC_MESSAGE = "The task cannot be completed due to a malformed request. Please try again.";

    /**
     * <p>
     * Construct an instance of the exception based on a message.
     * 
     * @param message
     */
    public TaskNotFoundException(String message)
    {
        // Shown to users with the same generic text as malformed requests.
        super(message);
        setStatusCode(TASK_NOT_FOUND);
        setGenericMessage(GENERIC_MESSAGE);
    }
}
