/*
 * Creates task instances by ID and lists the registered task IDs, filtered by TaskCategory, as an
 * iterator or a list. init sets the factory up from container services, optionally with factory
 * configuration, and destroy ends its use. newTask reports failure as TaskException.
 */
package com.ralrerix.web.tasks;

import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.tasks.config.TaskFactoryInfo;

import java.util.Iterator;
import java.util.List;

public interface TaskFactory
{
    public enum TaskCategory
    {
        ALL, USER, ADMIN, PRIVATE;
    }

    /**
     * Initialize the task factory using the container callbacks.
     * 
     * @param sc ContainerServices
     */
    public void init(ContainerServices sc);

    public void init(ContainerServices sc, TaskFactoryInfo info);

    public Task newTask(String taskID) throws TaskException;

    public Iterator<String> getRegisteredTaskIDs(TaskCategory taskCategory);
    
    
    public List<String> getRegisteredTaskIDList(TaskCategory taskCategory);

    public void destroy();
}
