package com.ralrerix.web.tasks;

/**
 * <p>
 * This is a generic exception which is thrown when request has some issues.
 * 
 * The generic exception message will be displayed to the end-user as Bad Request message with HTTP status code 400.
 */
public class TaskRequestMalformedException extends TaskException implements TaskStatusCodes
{

    private static final long serialVersionUID = -4722195522892195007L;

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
    public TaskRequestMalformedException(String message)
    {
        super(message);
        // The string constructor also sets task error code 400; the cause-based constructors leave
        // the code to the cause chain.
        setStatusCode(TASK_REQUEST_MALFORMED);
        setTaskErrorCode(TASK_REQUEST_MALFORMED);
        setGenericMessage(GENERIC_MESSAGE);
    }

    /**
     * @param e Exception
     */
    public TaskRequestMalformedException(Exception e)
    {
        super(e);
        setStatusCode(TASK_REQUEST_MALFORMED);
        setGenericMessage(GENERIC_MESSAGE);
    }

    public TaskRequestMalformedException(String msg, Throwable cause)
    {
        super(msg, cause);
        setStatusCode(TASK_REQUEST_MALFORMED);
        setGenericMessage(GENERIC_MESSAGE);
    }
}
