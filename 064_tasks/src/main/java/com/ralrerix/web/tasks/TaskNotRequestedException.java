package com.ralrerix.web.tasks;

/**
 * <p>
 * This exception is thrown when no task has been requested in request.
 * 
 * The generic exception message will be displayed to the end-user with HTTP status code 303.
 */
public class TaskNotRequestedException extends TaskException implements TaskStatusCodes
{

    private static final long serialVersionUID = 6005739868169977149L;

    /**
     * Generic display message for this exception.
     */
    private static final String GENERIC_MESSAGE = "The task cannot be completed due to a malformed request. Please try again.";

    /**
     * <p>
     * Construct an instance of the exception based on a message
     * 
     * @param message
     */
    public TaskNotRequestedException(String message)
    {
        super(message);
        // Status 303 is reused here as the code for a request that named no task.
        setStatusCode(TASK_NOT_REQUESTED);
        setGenericMessage(GENERIC_MESSAGE);
    }

    /**
     * @param e Exception
     */
    public TaskNotRequestedException(Exception e)
    {
        // No generic code beyond the status; getTaskErrorCode may still find one in the cause.
        super(e);
        setStatusCode(TASK_NOT_REQUESTED);
        setGenericMessage(GENERIC_MESSAGE);
    }
}
