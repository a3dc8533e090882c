package com.ralrerix.web.tasks;

import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.objects.WebPrivilegesExpression;
import com.ralrerix.web.platform.ContainerServices;

/**
 * <p>
 * An on demand agent that services specific requests independent from the page rendering field
 */
public interface Task
{

    /**
     * <p>
     * Get the unique instance ID of this task
     * 
     * @return String id
     */
    public String getID();

    /**
     * <p>
     * Set the unique instance ID of this task
     * 
     * @param id String
     */
    public void setID(String id);

    /**
     * Initialize the task using the Web service container callbacks.
     * 
     * @param cs ContainerServices
     */
    public void init(ContainerServices cs);

    /**
     * <p>
     * Construct a suitable request context for the task.
     * 
     * @return TaskRequestContext
     */
    public TaskRequestContext newRequestContext();

    /**
     * Older entry point that writes straight to a MarkupOutput. The TaskOutput overload below is
     * the current one.
     */
    @Deprecated
    public void processRequest(TaskRequestContext tc, MarkupOutput out) throws TaskException;

    /**
     * Writes into a TaskOutput, which can also carry extra content per task and a
     * response-complete flag.
     */
    public void processRequest(TaskRequestContext tc, TaskOutput output) throws TaskException;

    /**
     * Describes the task and the parameters it accepts.
     */
    public TaskMetadata getMetadata();

    /**
     * Called when the task instance is discarded.
     */
    public void destroy();

    /**
     * <p>
     * Set the privileges for this task
     * 
     * @param privs WebPrivilegesExpression
     */
    public void setPrivileges(WebPrivilegesExpression privs);

    /**
     * <p>
     * Get the privileges configured for this task
     * 
     * @return WebPrivilegesExpression
     */
    public WebPrivilegesExpression getPrivileges();

    /**
     * <p>
     * Tells whether this component wants its output to be compressed.
     * 
     * @return boolean compressed output or not
     */
    public boolean getCompressOutput();

    /**
     * Sets whether this component wants its output to be compressed. Setter corresponding to getCompressOutput.
     * 
     * @param compressOutput boolean
     */
    public void setCompressOutput(boolean compressOutput);
}
