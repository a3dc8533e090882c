package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.web.objects.admin.WebObjectsAdminException;

/**
 * Queues manipulation tasks on monitored objects and sends them to the server.
 */
public interface MonitorManipulator {

    /**
     * Removes the queued tasks.
     */
    public void clear();

    /**
     * Sends the queued tasks to the server.
     *
     * @throws MonitorManipulationException when some objects could not be manipulated
     */
    public void submit() throws MonitorManipulationException, WebObjectsAdminException;
}
