/*
 * Sends requests to disconnect user sessions through the server admin object, either at once for
 * one session or as a batch built from queued tasks. The disconnect methods and both submit
 * methods turn their input into a uconl XML string with one ucon element per session and pass it
 * to disconnectUserConnOnSpecificIServerNode, which calls DisconnectUserConnections and then
 * checkManipulationResults on the returned status XML. Queued tasks live in taskList:
 * addDisconnectionTask appends, submit and submitDisconnectionPerNode read it without clearing it,
 * and reset empties it, so a second submit without reset sends the same sessions again.
 */
package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.admin.WebObjectsAdminException;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.lang3.tuple.Pair;

class UserConnectionManipulatorImpl extends MonitorManipulatorImpl implements UserConnectionManipulator {
   private static final String CLASSNAME = "com.ralrerix.web.objects.admin.monitors.UserConnectionManipulatorImpl";
   /**
    * Holds UserDisconnectionInfo entries in the order they were added; duplicates are kept and
    * each one becomes its own ucon element.
    */
   private ArrayList taskList = new ArrayList();

   public UserConnectionManipulatorImpl(WebObjectsFactory objectsFactory) {
      super(objectsFactory);
   }

   @Override
   public void disconnect(String sessionID) throws MonitorManipulationException, WebObjectsAdminException {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.admin.monitors.UserConnectionManipulatorImpl", "disconnect", "ENTRY", sessionID);
      }

      try {
         // Without a project ID the single-argument builder writes -1 for pid, and no node name is
         // given.
         disconnectUserConn(buildUserConnListXML(sessionID));
      } finally {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.admin.monitors.UserConnectionManipulatorImpl", "disconnect", "RETURN");
         }
      }
   }

   @Override
   public void disconnectOnSpecificIServerNode(String sessionID, String iServerNodeName, int projectID) throws MonitorManipulationException, WebObjectsAdminException {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.admin.monitors.UserConnectionManipulatorImpl", "disconnectOnSpecificIServerNode", "ENTRY", sessionID);
      }

      // The check runs after the ENTRY log but outside the try, so an empty name throws
      // IllegalArgumentException without a RETURN log and before any XML is built.
      if (StringUtils.isEmpty(iServerNodeName)) {
         throw new IllegalArgumentException("The iServer node name shouldn't be empty.");
      }

      String sessionXml;
      try {
         sessionXml = this.buildUserConnListXML(sessionID, projectID);
         disconnectUserConnOnSpecificIServerNode(iServerNodeName, sessionXml);
      } finally {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.admin.monitors.UserConnectionManipulatorImpl", "disconnectOnSpecificIServerNode", "RETURN");
         }
      }
   }

   @Override
   public void disconnect(String sessionID, int projectID) throws MonitorManipulationException, WebObjectsAdminException {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.admin.monitors.UserConnectionManipulatorImpl", "disconnect", "ENTRY", new String[]{sessionID, String.valueOf(projectID)});
      }

      try {
         disconnectUserConn(buildUserConnListXML(sessionID, projectID));
      } finally {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.admin.monitors.UserConnectionManipulatorImpl", "disconnect", "RETURN");
         }
      }
   }

   @Override
   public void addDisconnectionTask(String sessionID) {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.admin.monitors.UserConnectionManipulatorImpl", "addDisconnectionTask", "ENTRY", sessionID);
      }

      try {
         this.taskList.add(new UserDisconnectionInfo(sessionID));
      } finally {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.admin.monitors.UserConnectionManipulatorImpl", "addDisconnectionTask", "RETURN");
         }
      }
   }

   @Override
   public void addDisconnectionTask(String sessionID, int projectID) {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(
            Level.FINE,
            "com.ralrerix.web.objects.admin.monitors.UserConnectionManipulatorImpl",
            "addDisconnectionTask",
            "ENTRY",
            new String[]{sessionID, String.valueOf(projectID)}
         );
      }

      try {
         this.taskList.add(new UserDisconnectionInfo(sessionID, projectID));
      } finally {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.admin.monitors.UserConnectionManipulatorImpl", "addDisconnectionTask", "RETURN");
         }
      }
   }

   @Override
   @Deprecated
   public void addDisconnectionTaskPerNode(Map<String, List<Pair<String, Integer>>> nodeTasks) throws MonitorManipulationException, WebObjectsAdminException {
      // For each map entry, in the map's iteration order, the node's pairs are appended, the whole
      // list is sent to that node, and reset clears it before the next node. Tasks already queued
      // before this call go out with the first node's batch, and a node with an empty list sends
      // nothing when no earlier tasks are queued.
      Iterator nodeIterator = nodeTasks.entrySet().iterator();

      while(nodeIterator.hasNext()) {
         Entry<String, List<Pair<String, Integer>>> entry = (Entry)nodeIterator.next();
         Iterator pairIterator = ((List)entry.getValue()).iterator();

         while(pairIterator.hasNext()) {
            Pair<String, Integer> sessionID2projectID = (Pair)pairIterator.next();
            // getRight is unboxed to int here, so a pair with a null project ID throws
            // NullPointerException.
            this.taskList.add(new UserDisconnectionInfo((String)sessionID2projectID.getLeft(), (Integer)sessionID2projectID.getRight()));
         }

         this.submitDisconnectionPerNode((String)entry.getKey());
         this.reset();
      }

   }

   @Override
   public void submitDisconnectionPerNode(String iServerNodeName) throws MonitorManipulationException, WebObjectsAdminException {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.admin.monitors.UserConnectionManipulatorImpl", "submitDisconnectionPerNode", "ENTRY");
      }

      try {
         // An empty task list sends no request at all, and a non-empty one is left as is after
         // sending.
         if (this.taskList.size() > 0) {
            disconnectUserConnOnSpecificIServerNode(iServerNodeName, buildUserConnListXMLForBatch());
         }
      } finally {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.admin.monitors.UserConnectionManipulatorImpl", "submitDisconnectionPerNode", "RETURN");
         }
      }

   }

   @Override
   public void submit() throws MonitorManipulationException, WebObjectsAdminException {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.admin.monitors.UserConnectionManipulatorImpl", "submit", "ENTRY");
      }

      try {
         // Same as submitDisconnectionPerNode, but disconnectUserConn passes a null node name.
         if (this.taskList.size() > 0) {
            disconnectUserConn(buildUserConnListXMLForBatch());
         }
      } finally {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.admin.monitors.UserConnectionManipulatorImpl", "submit", "RETURN");
         }
      }

   }

   @Override
   void reset() {
      this.taskList.clear();
   }

   /**
    * Builds one uconl root with a ucon child per task, closing each ucon before the next so they
    * are siblings. For example tasks (s1) and (s2, 7) give two ucon elements with pid -1 and pid
    * 7; the session ID is written by XMLUtils.appendResolvedSessionId.
    */
   String buildUserConnListXMLForBatch() {
      XMLBuilder xmlBuilder = new XMLBuilder();
      xmlBuilder.addChild("uconl");

      for(int i = 0; i < this.taskList.size(); ++i) {
         xmlBuilder.addChild("ucon");
         UserDisconnectionInfo udi = (UserDisconnectionInfo)this.taskList.get(i);
         XMLUtils.appendResolvedSessionId(udi.sessionID, xmlBuilder);
         xmlBuilder.addAttribute("pid", udi.projectID);
         xmlBuilder.closeElement();
      }

      xmlBuilder.closeAll();
      return xmlBuilder.toString();
   }

   String buildUserConnListXML(String sessionID) {
      return this.buildUserConnListXML(sessionID, -1);
   }

   String buildUserConnListXML(String sessionID, int projectID) {
      // Same layout as the batch form with exactly one ucon element; projectID is written
      // unchanged, including -1.
      XMLBuilder xmlBuilder = new XMLBuilder();
      xmlBuilder.addChild("uconl");
      xmlBuilder.addChild("ucon");
      XMLUtils.appendResolvedSessionId(sessionID, xmlBuilder);
      xmlBuilder.addAttribute("pid", projectID);
      xmlBuilder.closeElement();
      xmlBuilder.closeAll();
      return xmlBuilder.toString();
   }

   private void disconnectUserConn(String uconlXML) throws WebObjectsAdminException, MonitorManipulationException {
      // A null node name is the only difference from the node-specific path.
      this.disconnectUserConnOnSpecificIServerNode(null, uconlXML);
   }

   private void disconnectUserConnOnSpecificIServerNode(String iServerNodeName, String uconlXML) throws WebObjectsAdminException, MonitorManipulationException {
      try {
         // The inherited getSessionID() value is passed separately from the session IDs listed in
         // uconlXML. An MSTRWebAPIException from the call is rethrown as WebObjectsAdminException,
         // and failures reported in the status XML are left to checkManipulationResults.
         String statusXML = MonitorUtils.getServerAdmin().DisconnectUserConnections(this.getSessionID(), iServerNodeName, uconlXML);
         this.checkManipulationResults(statusXML);
      } catch (MSTRWebAPIException e) {
         throw new WebObjectsAdminException(e);
      }
   }

   /**
    * One queued disconnection; the one-argument constructor stores -1 as the project ID, the same
    * value the single-argument disconnect uses.
    */
   private static class UserDisconnectionInfo {
      String sessionID;
      int projectID;

      UserDisconnectionInfo(String sessionID, int projectID) {
         this.sessionID = sessionID;
         this.projectID = projectID;
      }

      UserDisconnectionInfo(String sessionID) {
         this(sessionID, -1);
      }
   }
}
