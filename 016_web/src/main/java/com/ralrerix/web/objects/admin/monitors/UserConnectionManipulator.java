package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.web.objects.admin.WebObjectsAdminException;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Disconnects user sessions, either at once or by queuing tasks and sending them together as one
 * batch.
 */
public interface UserConnectionManipulator extends MonitorManipulator {
   void disconnect(String sessionID) throws MonitorManipulationException, WebObjectsAdminException;

   /**
    * The project ID limits the disconnection to that project for the session.
    */
   void disconnect(String sessionID, int projectID) throws MonitorManipulationException, WebObjectsAdminException;

   void disconnectOnSpecificIServerNode(String sessionID, String iServerNodeName, int projectID) throws MonitorManipulationException, WebObjectsAdminException;

   /**
    * Queues a task only; nothing reaches the server until the queued tasks are submitted.
    */
   void addDisconnectionTask(String sessionID);

   void addDisconnectionTask(String sessionID, int projectID);

   /**
    * @deprecated Use {@link #submitDisconnectionPerNode(String)} to disconnect on a specific iServer.
    * This method submits the disconnection tasks of each iServer node in turn and clears the task list after each node.
    *
    * @param nodeTasks a map containing iServer node name as the key and disconnection tasks (session-project pairs) on that node as a list of values
    * @throws MonitorManipulationException if manipulation is unsuccessful
    * @throws WebObjectsAdminException in case of other errors in the API
    * */
   @Deprecated
   void addDisconnectionTaskPerNode(Map<String, List<Pair<String, Integer>>> nodeTasks) throws MonitorManipulationException, WebObjectsAdminException;

   /**
    * <p>
    * Disconnect all user connections submitted by {@link #addDisconnectionTask(String)} and {@link #addDisconnectionTask(String, int)} on an iServer node.
    * Nothing is sent if no task has been added.
    * </p>
    *
    * @param iServerNodeName the name of the iServer node
    * @throws MonitorManipulationException if manipulation is unsuccessful
    * @throws WebObjectsAdminException in case of other errors in the API
    */
   void submitDisconnectionPerNode(String iServerNodeName) throws MonitorManipulationException, WebObjectsAdminException;
}
