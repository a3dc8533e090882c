package com.ralrerix.web.controller;

import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.tasks.TaskOutput;

/**
 * The outcome of a task request, published as a request attribute for the success or failure page
 * the task processor forwards to: the HTTP status code, the error message, the task's own error
 * code and the output the task generated.
 */
public class TaskProcessorResponseContext {

    private final int statusCode;

    private final String errorMessage;

    private final Integer taskErrorCode;

    private final TaskOutput taskOutput;

    private final ContainerServices containerServices;

    /**
     * @param statusCode The HTTP status code of the request (200 when the task succeeded).
     * @param errorMessage The error message, null when the task succeeded.
     * @param taskErrorCode The error code the task reported, null when it reported none.
     * @param taskOutput The output the task generated.
     * @param containerServices The container services of the request.
     */
    public TaskProcessorResponseContext(int statusCode, String errorMessage, Integer taskErrorCode,
            TaskOutput taskOutput, ContainerServices containerServices) {
        this.statusCode = statusCode;
        this.errorMessage = errorMessage;
        this.taskErrorCode = taskErrorCode;
        this.taskOutput = taskOutput;
        this.containerServices = containerServices;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Returns true when the task reported an error code of its own.
     */
    public boolean hasTaskErrorCode() {
        return taskErrorCode != null;
    }

    /**
     * Returns the error code the task reported, 0 when it reported none.
     */
    public int getTaskErrorCode() {
        return taskErrorCode == null ? 0 : taskErrorCode.intValue();
    }

    public TaskOutput getTaskOutput() {
        return taskOutput;
    }

    public ContainerServices getContainerServices() {
        return containerServices;
    }
}
