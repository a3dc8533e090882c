package com.ralrerix.web.tasks;

/**
 * Represents error codes that a task can return in <errorCode> element.
 */
public interface TaskErrorCodes
{
    /**
     * Kept in a range separate from the HTTP-like values in TaskStatusCodes.
     */
    public static final int INVALID_JSONP = 4096;
    
    public static final int INVALID_TASK_CONTENT_TYPE = 4097;
    
    /**
     * Used by TaskRequestCSRFValidationException.
     */
    public static final int INVALID_CSRF_CHECK = 4098;

}
