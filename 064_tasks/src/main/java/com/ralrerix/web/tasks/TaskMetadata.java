package com.ralrerix.web.tasks;

/**
 * <p>
 * Defines a metadata object for tasks which describes the execution parameters for the task.
 */
public interface TaskMetadata
{

    public String getDescription();

    public int getParameterCount();

    /**
     * Positional lookup; valid indexes run from 0 to getParameterCount() - 1.
     */
    public TaskParameterMetadata getParameterMetadata(int index);

    public boolean hasParameterMetadata(String paramName);

    /**
     * Lookup by name; check hasParameterMetadata first when the name may not be registered.
     */
    public TaskParameterMetadata getParameterMetadata(String paramName);
}
