/*
 * Status codes stored on TaskException subclasses, for example 404 for an unregistered task and
 * 503 for misconfiguration. All but 449 match standard HTTP status codes.
 */
package com.ralrerix.web.tasks;

public interface TaskStatusCodes
{

    public static final int TASK_SUCCESS = 200;
    public static final int TASK_NOT_REQUESTED = 303;
    public static final int TASK_NOT_FOUND = 404;
    public static final int TASK_UNAUTHORIZED = 401;
    public static final int TASK_FORBIDDEN = 403;
    public static final int TASK_REQUEST_MALFORMED = 400;
    public static final int TASK_REQUEST_RESUBMIT = 449;
    public static final int TASK_INTERNAL_ERROR = 500;
    public static final int TASK_MISCONFIGURED = 503;
}
