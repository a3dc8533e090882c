/*
 * Collects pairs of message ID and status and renders them as an XML fragment. The pairs are kept
 * in insertion order in a list created on the first add, and getXML walks that list.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;

import java.util.ArrayList;

class WebMessageStatusListImpl implements WebMessageStatusList {
   /**
    * Stays null until the first add. Duplicate pairs and repeated IDs are all kept.
    */
   private ArrayList messageStatusList = null;
   private static final String CLASSNAME = "com.ralrerix.web.objects.WebMessageStatusListImpl";

   public void add(String messageID, int status) {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering("com.ralrerix.web.objects.WebMessageStatusListImpl", "add", new Object[]{messageID, String.valueOf(status)});
      }

      try {
         if (this.messageStatusList == null) {
            this.messageStatusList = new ArrayList();
         }

         MessageStatusPair pair = new MessageStatusPair(messageID, status);
         this.messageStatusList.add(pair);
      } finally {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.objects.WebMessageStatusListImpl", "add");
         }

      }

   }

   public void clear() {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering("com.ralrerix.web.objects.WebMessageStatusListImpl", "clear");
      }

      try {
         // Clearing keeps the list object, so later adds reuse it.
         if (this.messageStatusList != null && this.messageStatusList.size() > 0) {
            this.messageStatusList.clear();
         }
      } finally {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.objects.WebMessageStatusListImpl", "clear");
         }

      }

   }

   WebMessageStatusListImpl(WebObjectsFactory factory) {
   }

   String getXML() {
      StringBuffer buffer = new StringBuffer();
      // With no pairs the result is the empty string, not an empty if element.
      if (this.messageStatusList != null && this.messageStatusList.size() > 0) {
         buffer.append("<if>");

         for(int i = 0; i < this.messageStatusList.size(); ++i) {
            MessageStatusPair pair = (MessageStatusPair)this.messageStatusList.get(i);
            // For example, add("A", 3) then add("B", 1) yields <if><fe mid="A" mst="3" /><fe
            // mid="B" mst="1" /></if>. A null ID is written as the text null.
            buffer.append("<fe mid=\"").append(pair.getMessageID()).append("\" mst=\"").append(pair.getStatus()).append("\" />");
         }

         buffer.append("</if>");
      }

      return buffer.toString();
   }

   /**
    * Value holder with no setters that pairs one message ID with its status code.
    */
   static class MessageStatusPair {
      private String messageID;
      private int messageStatus;

      MessageStatusPair(String messageID, int messageStatus) {
         this.messageID = messageID;
         this.messageStatus = messageStatus;
      }

      String getMessageID() {
         return this.messageID;
      }

      int getStatus() {
         return this.messageStatus;
      }
   }
}
