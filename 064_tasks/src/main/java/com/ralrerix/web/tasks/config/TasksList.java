/*
 * Keyed list of task entries with a list-wide privileges attribute. Each TaskInfo combines that
 * attribute with its own privileges.
 */
package com.ralrerix.web.tasks.config;

import com.ralrerix.utils.config.AbstractConfigurationElementList;

public class TasksList extends AbstractConfigurationElementList {

    public static final String NODE_TASKS = "tasks";

    private static final String ATT_PRIVILEGES = "privileges";


    public TasksList () {
        setNodeName(NODE_TASKS);
        registerElementInList(TaskInfo.NODE_TASK, TaskInfo.class);
    }


    /**
     * Read by TaskInfo.getParentPrivileges and joined to each task's own privileges with AND.
     */
    public String getPrivileges() {
        return getStrAttribute(ATT_PRIVILEGES);
    }


    public TaskInfo getTask (String taskKey) {
        return (TaskInfo) get(taskKey);
    }


    /**
     * Stores the task under the key given here rather than under its own registerAs value.
     */
    public void addTask (String key, TaskInfo task) {
        put(key, task);
    }


    public void deleteTask (String taskKey) {
        // Only removes the task when the key is found.
        if (get(taskKey) != null) {
            remove(taskKey);
        }
    }


    public void deleteAllTasks () {
        clear();
    }
}
