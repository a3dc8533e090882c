/*
 * Contract for a single inbox message. It covers the message's identifiers, title, state and
 * status codes, timestamps, the request, the object, folder and project it refers to, and its
 * result and view settings. It also declares operations that copy the message, save it to or
 * remove it from the inbox, change its status, and load or reload its data.
 */
package com.ralrerix.web.objects;

public interface WebMessage extends WebDisplayUnit {
   String getID();

   String getTitle();

   int getStateID();

   int getServerStateID();

   int getType();

   /**
    * Times throughout are exposed as strings, not date objects, so any parsing is up to the
    * caller.
    */
   String getCreationTime();

   String getModificationTime();

   int getStatus();

   int getSequenceNumber();

   String getParentID();

   int getClientType();

   int getRequestType();

   int getRequestStatus();

   String getRequestStartTime();

   String getRequestFinishTime();

   String getObjectID();

   String getObjectDescription();

   String getObjectCreator();

   String getFolderID();

   String getFolderName();

   String getProjectID();

   String getProjectName();

   int getResultFlags();

   /**
    * Returns the result display settings of the message, if any.
    */
   WebResultWindow getResultWindow();

   String getReferenceID();

   String getLastErrorNumber();

   String getCacheID();

   String getScheduleReferenceID();

   String getScheduleTriggerID();

   String getDeltaPropertiesXML();

   String getReportManipulationsXML();

   String getMessageText();

   int getExecutionFlags();

   WebMessage duplicate() throws WebObjectsException;

   WebMessage duplicate(boolean p0, int p1) throws WebObjectsException;

   WebMessage duplicate(boolean p0) throws WebObjectsException;

   void removeFromInbox() throws WebObjectsException;

   void saveToInbox() throws WebObjectsException;

   void setStatus(int status) throws WebObjectsException;

   boolean isSavedInInbox() throws WebObjectsException;

   boolean isArchivedMessage() throws WebObjectsException;

   boolean isPopulated();

   void populate() throws WebObjectsException;

   void refresh() throws WebObjectsException;

   int getVisualizationViewMode();

   WebViewMediaSettings getViewMediaSettings();

   WebSubscription getSubscription();

   String getDisplayName();

   String getDisplayName(boolean p0);

   String getOriginalMessageID();
}
