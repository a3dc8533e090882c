/*
 * Represents an inbox message of request type 3 tied to a document instance. The two-argument
 * constructors set that type after super, while the instance constructor passes 3 to super
 * directly. getDocumentInstance casts the superclass's result-set instance, and populate copies
 * contents from that instance's populated message.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.Attributes;

class WebDocumentMessageImpl extends AbstractDocumentMessageImpl implements WebDocumentMessage {
   private static final String CLASSNAME = "com.ralrerix.web.objects.WebDocumentMessageImpl";

   WebDocumentMessageImpl(WebObjectsFactory factory) {
      super(factory);
      super.setRequestType(3);
   }

   WebDocumentMessageImpl(WebObjectsFactory factory, String messageID) {
      super(factory, messageID);
      super.setRequestType(3);
   }

   WebDocumentMessageImpl(WebObjectsFactory factory, String messageID, WebDocumentInstance instance) {
      super(factory, messageID, instance, 3);
   }

   /**
    * Intentionally empty: extendable parameters in message XML are ignored for documents.
    */
   void handleExtendableParams(SAXSupport xs, Attributes attributes) {
   }

   public WebDocumentInstance getDocumentInstance() throws WebObjectsException {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebDocumentMessageImpl", "getDocumentInstance", "ENTRY");
      }

      WebDocumentInstance retDocInstance = null;

      WebDocumentInstance result;
      try {
         retDocInstance = (WebDocumentInstance)super.getResultSetInstance();
         result = retDocInstance;
      } finally {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebDocumentMessageImpl", "getDocumentInstance", "RETURN", retDocInstance);
         }

      }

      return result;
   }

   public void populate() throws WebObjectsException {
      // getMessage(true) may fetch result XML from the server before the copy happens.
      super.copyContents((WebDocumentMessageImpl)this.getDocumentInstance().getMessage(true));
   }
}
