/*
 * Disconnects database connections at once, or queues disconnection tasks and sends them all with
 * submit.
 */
package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.web.objects.admin.WebObjectsAdminException;

public interface DBConnectionManipulator extends MonitorManipulator {

    /**
     * Failures on single connections come back inside the MonitorManipulationException.
     */
    public void disconnect(int connectionNumber, String connectionID) throws MonitorManipulationException, WebObjectsAdminException;

    /**
     * Same as the two-argument form, but aimed at the named node.
     */
    public void disconnect(String nodeName, int connectionNumber, String connectionID) throws MonitorManipulationException, WebObjectsAdminException;

    /**
     * Only queues the task; submit sends it, and clear drops it.
     */
    public void addDisconnectionTask(int connectionNumber, String connectionDSSID);

    public void submit() throws MonitorManipulationException, WebObjectsAdminException;
}
