package com.ralrerix.web.tasks;

/**
 * <p>
 * This exception is thrown when user is unauthorized to process the request.
 * 
 * The generic exception message will be displayed to the end-user with HTTP status code 401.
 */
public class TaskUnauthorizedException extends TaskException implements TaskStatusCodes
{

    private static final long serialVersionUID = -6406427745665034489L;

    /**
     * Generic display message for this exception.
     */
    private static final String GENERIC_MESSAGE = "The request cannot be processed. Please try again.";

    /**
     * <p>
     * Construct an instance of the exception based on a message
     * 
     * @param message
     */
    public TaskUnauthorizedException(String message)
    {
        super(message);
        // Sets both the status and the task error code to 401.
        setStatusCode(TASK_UNAUTHORIZED);
        setTaskErrorCode(TASK_UNAUTHORIZED);
        setGenericMessage(GENERIC_MESSAGE);
    }
}
