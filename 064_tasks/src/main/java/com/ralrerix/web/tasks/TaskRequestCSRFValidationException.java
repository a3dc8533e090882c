/*
 * Exception for a failed CSRF check. It ends with status TASK_FORBIDDEN (403), because the later
 * setStatusCode replaces 400, and with error code INVALID_CSRF_CHECK (4098) and a fixed generic
 * message.
 */
package com.ralrerix.web.tasks;

public class TaskRequestCSRFValidationException extends TaskException implements TaskStatusCodes, TaskErrorCodes
{

    private static String GENERIC_MESSAGE = "The task was not processed because CSRF Validation failed.";

    private static final long serialVersionUID = 1017680724516075305L;

    public TaskRequestCSRFValidationException(String message)
    {
        super(message);
        setStatusCode(TASK_REQUEST_MALFORMED);
        setTaskErrorCode(INVALID_CSRF_CHECK);
        setStatusCode(TASK_FORBIDDEN);
        setGenericMessage(GENERIC_MESSAGE);
    }

}
