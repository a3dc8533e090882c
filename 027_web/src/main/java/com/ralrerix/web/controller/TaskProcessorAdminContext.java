package com.ralrerix.web.controller;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.tasks.Task;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskFactory;
import com.ralrerix.web.tasks.TaskMetadata;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * What the task viewer and administrator pages show, published by the TaskViewerController as a
 * request attribute: the tasks and their descriptions, the envelopes and content types to choose
 * from, the interface pages with their tabs, and the URLs of the viewer and of the task processor.
 */
public class TaskProcessorAdminContext {

    private static final String CLASS_NAME = "com.ralrerix.web.controller.TaskProcessorAdminContext";

    private ContainerServices containerServices;
    private TaskProcessor.TaskInvoker taskInvoker;
    private RequestKeys requestKeys;
    private TaskFactory taskFactory;
    private Collection<String> taskIDs = Collections.emptyList();
    private Iterator<String> envelopeNameIterator;
    private Iterator<TaskViewerController.OptionInfo> contentNameIterator;
    private String currentPage;
    private TaskProcessorController.InterfacePages interfacePages;
    private String interfaceBaseURL;
    private String executorBaseURL;
    private String applicationPath;

    public ContainerServices getContainerServices() {
        return containerServices;
    }

    public void setContainerServices(ContainerServices containerServices) {
        this.containerServices = containerServices;
    }

    /**
     * Returns who the pages are shown to: USER for the task viewer, ADMIN for the administrator.
     */
    public TaskProcessor.TaskInvoker getTaskInvoker() {
        return taskInvoker;
    }

    public void setTaskInvoker(TaskProcessor.TaskInvoker taskInvoker) {
        this.taskInvoker = taskInvoker;
    }

    public RequestKeys getRequestKeys() {
        return requestKeys;
    }

    public void setRequestKeys(RequestKeys requestKeys) {
        this.requestKeys = requestKeys;
    }

    public TaskFactory getTaskFactory() {
        return taskFactory;
    }

    public void setTaskFactory(TaskFactory taskFactory) {
        this.taskFactory = taskFactory;
    }

    /**
     * Sets the ids of the tasks the pages show.
     */
    public void setTaskIDsCollection(Collection<String> taskIDs) {
        this.taskIDs = taskIDs == null ? Collections.<String>emptyList() : taskIDs;
    }

    /**
     * Returns the ids of the tasks the pages show.
     */
    public Iterator<String> getTaskIdIterator() {
        return taskIDs.iterator();
    }

    /**
     * Returns, for each of the given task ids, the id with the description of the task; a task
     * that cannot be created is listed with an empty description.
     */
    public Iterator<Map.Entry<String, String>> getTaskIdDescriptionsIterator(Iterator<String> taskIdIterator) {
        if (taskIdIterator == null || taskFactory == null) {
            return null;
        }
        List<Map.Entry<String, String>> descriptions = new ArrayList<Map.Entry<String, String>>();
        while (taskIdIterator.hasNext()) {
            String taskId = taskIdIterator.next();
            String description = "";
            try {
                Task task = taskFactory.newTask(taskId);
                TaskMetadata metadata = task == null ? null : task.getMetadata();
                if (metadata != null && metadata.getDescription() != null) {
                    description = metadata.getDescription();
                }
            } catch (TaskException e) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getTaskIdDescriptionsIterator",
                        "Cannot create task " + taskId + ": " + e.getMessage());
            }
            descriptions.add(new AbstractMap.SimpleImmutableEntry<String, String>(taskId, description));
        }
        return descriptions.iterator();
    }

    /**
     * Returns the initialization parameters of the application, by name.
     */
    public Iterator<Map.Entry<String, String>> getInitParamsIterator() {
        if (containerServices == null) {
            return null;
        }
        List<Map.Entry<String, String>> parameters = new ArrayList<Map.Entry<String, String>>();
        Enumeration names = containerServices.getInitParameterNames();
        while (names != null && names.hasMoreElements()) {
            String name = (String) names.nextElement();
            parameters.add(new AbstractMap.SimpleImmutableEntry<String, String>(name, containerServices.getInitParameter(name)));
        }
        return parameters.iterator();
    }

    public Iterator<String> getEnvelopeNameIterator() {
        return envelopeNameIterator;
    }

    public void setEnvelopeNameIterator(Iterator<String> envelopeNameIterator) {
        this.envelopeNameIterator = envelopeNameIterator;
    }

    public Iterator<TaskViewerController.OptionInfo> getContentNameIterator() {
        return contentNameIterator;
    }

    public void setContentNameIterator(Iterator<TaskViewerController.OptionInfo> contentNameIterator) {
        this.contentNameIterator = contentNameIterator;
    }

    /**
     * Returns the name of the interface page shown.
     */
    public String getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(String currentPage) {
        this.currentPage = currentPage;
    }

    /**
     * Returns the tab name of the interface page shown, null when it is unknown.
     */
    public String getCurrentTabName() {
        if (interfacePages == null || currentPage == null || !interfacePages.hasPage(currentPage)) {
            return null;
        }
        return interfacePages.getPage(currentPage).getTabName();
    }

    void setInterfacePages(TaskProcessorController.InterfacePages interfacePages) {
        this.interfacePages = interfacePages;
    }

    /**
     * Returns the names of the interface pages, in order.
     */
    public Iterator<String> getInterfacePageNames() {
        return interfacePages == null ? Collections.<String>emptyIterator() : interfacePages.getPageNames();
    }

    /**
     * Returns the tab names of the interface pages, in the order of the pages.
     */
    public Iterator<String> getInterfaceTabNames() {
        return interfacePages == null ? Collections.<String>emptyIterator() : interfacePages.getTabNames();
    }

    /**
     * Returns the URL of the viewer pages.
     */
    public String getInterfaceBaseURL() {
        return interfaceBaseURL;
    }

    public void setInterfaceBaseURL(String interfaceBaseURL) {
        this.interfaceBaseURL = interfaceBaseURL;
    }

    /**
     * Returns the URL of the task processor running the tasks.
     */
    public String getExecutorBaseURL() {
        return executorBaseURL;
    }

    public void setExecutorBaseURL(String executorBaseURL) {
        this.executorBaseURL = executorBaseURL;
    }

    public String getApplicationPath() {
        return applicationPath;
    }

    public void setApplicationPath(String applicationPath) {
        this.applicationPath = applicationPath;
    }
}
