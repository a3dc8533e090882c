/*
 * Creates and looks up document instances. It holds an execution flag value and a result flag
 * value and passes them to the superclass helpers that run, refresh, or start a document from a
 * schedule or subscription. Changing either flag affects only later calls.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.Attributes;

class WebDocumentSourceImpl extends CommonDocumentSourceImpl implements WebDocumentSource {
   private int executionFlags;
   private int resultFlags;

   WebDocumentSourceImpl(WebObjectsFactory factory) {
      // The default result flags, 16777220, equal the value WebDocumentInstanceImpl uses for view
      // mode 1.
      this(factory, 16777218, 16777220);
   }

   WebDocumentSourceImpl(WebObjectsFactory factory, int executionFlags, int resultFlags) {
      super(factory);
      this.executionFlags = executionFlags;
      this.resultFlags = resultFlags;
   }

   public int getExecutionFlags() {
      return this.executionFlags;
   }

   /**
    * Stored without validation.
    */
   public void setExecutionFlags(int flags) {
      this.executionFlags = flags;
   }

   public int getResultFlags() {
      return this.resultFlags;
   }

   public void setResultFlags(int flags) {
      this.resultFlags = flags;
   }

   public WebDocumentInstance getNewInstance(String documentID) throws WebObjectsException {
      // The superclass starts execution with the current flags and returns a message ID, which is
      // wrapped in a new instance here.
      return (WebDocumentInstance)this.getInstanceFromMessageID(super.getNewInstanceMessageID(documentID, this.executionFlags, this.resultFlags));
   }

   public WebDocumentInstance getInstance(String messageID) throws WebObjectsException {
      return (WebDocumentInstance)super.getInstanceImpl(messageID);
   }

   public WebDocumentInstance getInstanceFromState(String state) throws WebObjectsException {
      return (WebDocumentInstance)super.getInstanceFromStateImpl(state);
   }

   public WebDocumentInstance getInstanceFromState(SAXSupport xs, String uri, String localname, String qname, Attributes attributes) throws WebObjectsException {
      return (WebDocumentInstance)super.getInstanceFromStateImpl(xs, uri, localname, qname, attributes);
   }

   public WebDocumentInstance refresh(String sessionID) throws WebObjectsException {
      return this.refresh(sessionID, false);
   }

   /**
    * The single-argument form passes reuseIfCached = false.
    */
   public WebDocumentInstance refresh(String sessionID, boolean reuseIfCached) throws WebObjectsException {
      return (WebDocumentInstance)super.refreshImpl(sessionID, reuseIfCached, this.executionFlags, this.resultFlags);
   }

   public WebDocumentInstance getInstanceFromSchedule(WebSchedule schedule) throws WebObjectsException {
      return (WebDocumentInstance)super.getInstanceFromScheduleImpl(schedule, this.executionFlags, this.resultFlags);
   }

   public WebDocumentInstance getInstanceFromSubscription(WebSubscription subscription) throws WebObjectsException {
      return (WebDocumentInstance)super.getInstanceFromSubscriptionImpl(subscription, this.executionFlags, this.resultFlags);
   }

   /**
    * Builds a new object on each call; this class keeps no instance cache.
    */
   CommonDocumentInstanceImpl getInstanceFromMessageID(String messageID) throws WebObjectsException {
      return new WebDocumentInstanceImpl(this.factory, messageID);
   }
}
