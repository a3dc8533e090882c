/*
 * Keeps the client-side state of one executed document, identified by a message ID, and fetches
 * its execution results from the document server. It caches the result XML, the prompt XML, the
 * PDF bytes and the per-report instances in fields. Status and result queries go through
 * pollForResults, which makes one server call and then, unless async is set, sleeps and calls
 * again while keepPolling allows. The view mode chooses the resultFlags value used on later
 * requests, and changing it drops the cached XML. State is saved and restored either as a flat
 * token stream or as XML under a doc_instance root, which the inner StateHandler reads back.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.EnumTriStateIndicator;
import com.ralrerix.utils.WebStatsHelper;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.webapi.IContentConsumer;
import com.ralrerix.webapi.IDSSXMLDocumentServer;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.StringWrapper;

import java.util.Calendar;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class WebDocumentInstanceImpl extends CommonDocumentInstanceImpl implements WebDocumentInstance {
   /**
    * Holds the PDF bytes from getPDFData. It stays null until a fetch succeeds, and no code in
    * this class resets it, so later calls return the first bytes.
    */
   private byte[] docPDFCache;
   /**
    * Built lazily by getDocReportInstances or getMessage(true). Once set, it is returned without
    * checking the status again.
    */
   private WebDocReportInstances reportInstances;
   private static final String CLASSNAME = "com.ralrerix.web.objects.WebDocumentInstanceImpl";
   /**
    * Set true after a result status and also after a prompt status. In the prompt case
    * docResultCache is left as it was, so getResults may then return null or older XML.
    */
   private boolean resultCacheExists;
   private String docResultCache;
   /**
    * setViewMode accepts only 1, 2 or 3. State restore assigns whatever integer was stored.
    */
   private int _viewMode;
   private boolean isPVPartialExec;
   /**
    * Prompt XML, filled by pollForResults on a prompt status or by getPromptXML. populatePrompts
    * clears it after use so that the next read goes back to the server.
    */
   String promptCache;

   /**
    * resultFlags starts at 16777220, the same value setViewMode assigns for view mode 1, so it
    * matches _viewMode = 1.
    */
   WebDocumentInstanceImpl(WebObjectsFactory factory, String messageID) {
      super(factory, messageID);
      this.resultFlags = 16777220;
      this.inboxMessage = new WebDocumentMessageImpl(this.factory, messageID, this);
      this._viewMode = 1;
   }

   public boolean getIsPVPartialExecution() {
      return this.isPVPartialExec;
   }

   public void setIsPVPartialExecution(boolean isPartialExec) {
      this.isPVPartialExec = isPartialExec;
   }

   /**
    * Forces the next getResults to go back to the server. docPDFCache and reportInstances are left
    * as they are.
    */
   void flushUserCache() {
      this.promptCache = null;
      this.docResultCache = null;
      this.resultCacheExists = false;
      this.status = -9483;
   }

   /**
    * A full poll (getResultsOnly false) with a cache present returns the cache without a server
    * call. A results-only poll always calls the server but never stores docResultCache, so it
    * refreshes status without replacing cached XML.
    */
   String pollForResults(boolean getResultsOnly, int overrideFlags) throws WebObjectsException {
      if (this.resultCacheExists && !getResultsOnly) {
         return this.docResultCache;
      } else {
         IntWrapper statusWrapper = new IntWrapper();
         IDSSXMLDocumentServer server = WebUtils.getDocumentServer();
         String results;
         int flags;
         if (getResultsOnly) {
            // resultFlags is zeroed only while getTempResultFlags builds the flags, so the flags
            // start from zero. The finally block restores the field even if that call throws.
            int oldResultFlags = this.resultFlags;

            try {
               this.resultFlags = 0;
               flags = this.getTempResultFlags();
            } finally {
               this.resultFlags = oldResultFlags;
            }
         } else {
            flags = this.getTempResultFlags();
         }

         results = this.pollForResults(server, statusWrapper, flags);
         // The status comes from the wrapper after the last server call in the polling loop.
         this.status = statusWrapper.getInt();
         if (this.isResultStatus()) {
            if (!getResultsOnly) {
               this.docResultCache = results;
               this.resultCacheExists = true;
            }
         } else if (this.isPromptStatus()) {
            // When the flags carry bit 33554432, the poll's payload is not kept as prompt XML. A
            // second call with flags 134217732 fetches the prompt XML into promptCache instead.
            if ((flags & 33554432) != 0) {
               try {
                  this.promptCache = server.GetExecutionResultsEx(this.factory.getIServerSession().getSessionID(), this.getMessageID(), 134217732, this.getStateID(), this.getExtParams(), statusWrapper);
               } catch (MSTRWebAPIException e) {
                  throw new WebObjectsException(e);
               }
            } else {
               this.promptCache = results;
            }

            this.resultCacheExists = true;
            this.isPrompted = EnumTriStateIndicator.YES;
            // Merging happens only when a prompts object already exists and the prompt count
            // differs. For example, 2 existing prompts and 3 new ones trigger mergeNewPrompts.
            // With 2 and 2, the newly built prompts are discarded.
            if (this.prompts != null) {
               WebPromptsImpl newPrompts = new WebPromptsImpl(this.factory, this.getMessageObject(false), this);
               if (this.promptCache != null) {
                  newPrompts.populate(this.promptCache);
                  newPrompts.preSetPrevDefAsAnswer();
               }

               if (newPrompts.size() != this.prompts.size()) {
                  this.prompts.mergeNewPrompts(newPrompts);
               }
            }
         }

         return results;
      }
   }

   /**
    * Always makes one server call. After that it loops while this instance is not async and
    * keepPolling(status, totalTime) holds. totalTime adds the sleep plus the call, so with
    * pollingFrequency 500 and a 100 ms call it grows by about 600 per round. Server errors are
    * wrapped in WebObjectsException, and the last payload is returned.
    */
   private String pollForResults(IDSSXMLDocumentServer server, IntWrapper statusWrapper, int flags) throws WebObjectsException {
      String results;
      try {
         results = server.GetExecutionResultsEx(this.factory.getIServerSession().getSessionID(), this.getMessageID(), flags, this.getStateID(), this.getExtParams(), statusWrapper);
      } catch (MSTRWebAPIException e) {
         throw new WebObjectsException(e);
      }

      long totalTime = 0L;

      for(int status = statusWrapper.getInt(); !this.async && this.keepPolling(status, totalTime); status = statusWrapper.getInt()) {
         // timeDiff first holds the start timestamp, then is reused as the elapsed time for this
         // round.
         long timeDiff = System.currentTimeMillis();
         WebStatsHelper.sleep(this.pollingFrequency, "com.ralrerix.web.objects.WebDocumentInstanceImpl", "pollForResults");

         try {
            results = server.GetExecutionResultsEx(this.factory.getIServerSession().getSessionID(), this.getMessageID(), flags, this.getStateID(), this.getExtParams(), statusWrapper);
         } catch (MSTRWebAPIException e) {
            throw new WebObjectsException(e);
         }

         timeDiff = System.currentTimeMillis() - timeDiff;
         totalTime += timeDiff;
      }

      return results;
   }

   /**
    * Runs one polling cycle with flags 33554432 and discards the payload. The status is returned
    * but not stored in this.status.
    */
   int checkStatus() throws WebObjectsException {
      IDSSXMLDocumentServer server = WebUtils.getDocumentServer();
      IntWrapper statusWrapper = new IntWrapper();
      this.pollForResults(server, statusWrapper, 33554432);
      return statusWrapper.getInt();
   }

   /**
    * Fixed at 1 and sent on every GetExecutionResultsEx call.
    */
   public int getStateID() {
      return 1;
   }

   public boolean isModified() {
      return false;
   }

   public String getResults() throws WebObjectsException {
      try {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.objects.WebDocumentInstanceImpl", "getResults");
         }

         return this.getResults(false);
      } finally {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.objects.WebDocumentInstanceImpl", "getResults", this.docResultCache);
         }

      }

   }

   /**
    * With forceNoStatusCheck, a results-only poll refreshes the status but leaves docResultCache
    * unset. For pollStatusOnly the returned string can therefore be null. Either way, no server
    * call happens once resultCacheExists is true.
    */
   private String getResults(boolean forceNoStatusCheck) throws WebObjectsException {
      if (!this.resultCacheExists) {
         if (forceNoStatusCheck) {
            this.pollForResults(true, 33554432);
         } else {
            this.pollForResults(false, 0);
         }
      }

      return this.docResultCache;
   }

   /**
    * Fetches and caches the results if none are cached, then reports the status. When a cache
    * already exists, the status from the last poll is returned unchanged.
    */
   public int pollStatus() throws WebObjectsException {
      int loggedStatus = 0;

      int currentStatus;
      try {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.objects.WebDocumentInstanceImpl", "pollStatus");
         }

         this.getResults(false);
         currentStatus = this.getStatus();
      } catch (WebObjectsException e) {
         // The failure is logged as thrown and then rethrown unchanged to the caller.
         Log.logger.throwing("com.ralrerix.web.objects.WebDocumentInstanceImpl", "pollStatus", e);
         throw e;
      } finally {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.objects.WebDocumentInstanceImpl", "pollStatus", String.valueOf(loggedStatus));
         }

      }

      return currentStatus;
   }

   /**
    * Same as pollStatus except that a fresh result is not cached, so a later getResults still asks
    * the server.
    */
   public int pollStatusOnly() throws WebObjectsException {
      this.getResults(true);
      return this.getStatus();
   }

   public WebDocReportInstances getDocReportInstances() throws WebObjectsException, IllegalArgumentException {
      try {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.objects.WebDocumentInstanceImpl", "getDocReportInstances");
         }

         if (this.reportInstances != null) {
            return this.reportInstances;
         } else {
            // Needs a result status, either the one already held or a fresh one from
            // getStatusFromServer. Otherwise it throws WebObjectsException code -2147205114, with
            // the current status among the message parameters.
            if (!this.isResultStatus() && !this.isResultStatus(this.getStatusFromServer())) {
               String[] prms = new String[]{String.valueOf(1) + " , " + String.valueOf(21), String.valueOf(this.status)};
               String strErr = ErrorMsgLib.getAndFormatString(this.factory.getIServerSession().getDisplayLocale(), -2147205114, prms);
               WebObjectsException weoe = new WebObjectsException(strErr, -2147205114);
               Log.logger.logp(Level.SEVERE, "com.ralrerix.web.objects.WebDocumentInstanceImpl", "getDocReportInstances", "EXCEPTION", weoe);
               throw weoe;
            }

            this.reportInstances = new WebDocReportInstancesImpl(this.factory, this, this.getResultXMLForFlags(134217728, "", "", true));
            return this.reportInstances;
         }
      } finally {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.objects.WebDocumentInstanceImpl", "getDocReportInstances", this.reportInstances);
         }

      }

   }

   void setStatus(int status) {
      this.status = status;
   }

   public WebDocumentMessage getMessage() throws WebObjectsException {
      return this.getMessage(false);
   }

   /**
    * With populate set and the inbox message not yet populated, it fetches the result XML. A
    * result status rebuilds reportInstances from that XML and replaces any earlier set. Any other
    * status reloads the inbox message by ID and keeps the old one if the ID is no longer listed.
    */
   public WebDocumentMessage getMessage(boolean populate) throws WebObjectsException {
      this.messageAccessed = true;

      WebDocumentMessage result;
      try {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.objects.WebDocumentInstanceImpl", "getMessage", new Object[]{String.valueOf(populate)});
         }

         if (populate) {
            if (!this.inboxMessage.isPopulated()) {
               String resultXML = this.getResultXMLForFlags(134217728, "", "", false);
               if (this.isResultStatus()) {
                  this.reportInstances = new WebDocReportInstancesImpl(this.factory, this, resultXML);
               } else {
                  WebMessagesImpl messages = (WebMessagesImpl)this.factory.getInboxSource().getInboxMessages();
                  WebMessageImpl updatedMessage = (WebMessageImpl)messages.getMessageUsingID(this.inboxMessage.getID());
                  if (updatedMessage != null) {
                     this.inboxMessage = updatedMessage;
                  }
               }
            }

            return (WebDocumentMessageImpl)this.inboxMessage;
         }

         result = (WebDocumentMessageImpl)this.inboxMessage;
      } finally {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.objects.WebDocumentInstanceImpl", "getMessage", this.inboxMessage);
         }

      }

      return result;
   }

   public WebObjectInfo saveAs(WebFolder folder, String name, String description) throws WebObjectsException {
      throw new UnsupportedOperationException("Method saveAs is not supported");
   }

   String doSaveAs(WebFolder folder, String name, String description) throws WebObjectsException, MSTRWebAPIException {
      throw new UnsupportedOperationException("Method saveAs is not supported");
   }

   /**
    * Refreshes the status through the same caching path as getResults.
    */
   void doGetStatus() throws WebObjectsException {
      this.getResults();
   }

   void addRootTagAttributes(WebXMLBuilder sb) {
      super.addRootTagAttributes(sb);
      sb.addAttribute("viewMode", this._viewMode);
   }

   void restorePropertiesFromState(String localname, Attributes attributes) throws SAXSupportException {
      super.restorePropertiesFromState(localname, attributes);
      // A missing or non-numeric viewMode attribute makes Integer.parseInt throw
      // NumberFormatException.
      this._viewMode = Integer.parseInt(attributes.getValue("viewMode"));
   }

   /**
    * Reading and writing must use the same order: message ID, then view mode, then the superclass
    * fields. Reading replaces inboxMessage with a fresh message built from the stored ID.
    */
   protected void doFlatState(FlatStateSerializer s, int usage, FlatStateTokenizer ss) {
      boolean deserialize = ss != null;
      if (deserialize) {
         String msgId = ss.nextStr();
         this.inboxMessage = new WebDocumentMessageImpl(this.factory, msgId, this);
      } else {
         s.addStr(this.getMessageID());
      }

      if (deserialize) {
         this._viewMode = ss.nextInt();
      } else {
         s.addInt(this._viewMode);
      }

      super.doFlatState(s, usage, ss);
   }

   String getStateXmlRootTag() {
      return "doc_instance";
   }

   /**
    * Writes prompts and then the message. StateHandler reads both back as depth-2 elements.
    */
   void doXMLState(WebXMLBuilder xb, int usage) throws UnsupportedOperationException {
      this.doPromptsState(xb, usage);
      this.doMessageState(xb, usage);
   }

   protected AbstractHandler getStateHandler() {
      return new WebDocumentInstanceImpl.StateHandler();
   }

   WebMessageImpl getMessageObject(boolean populate) throws WebObjectsException {
      return (WebMessageImpl)this.getMessage(populate);
   }

   /**
    * Gets a separate instance from the document source, keyed by the inbox message ID.
    */
   CommonDocumentInstanceImpl getAnotherInstance() throws WebObjectsException {
      return (CommonDocumentInstanceImpl)this.factory.getDocumentSource().getInstance(this.inboxMessage.getID());
   }

   public byte[] getPDFData() throws WebObjectsException {
      try {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.objects.WebDocumentInstanceImpl", "getPDFData");
         }

         // When the status is not yet a result, it polls once with resultFlags temporarily set to
         // 33554432 and restored in finally. If that poll still gives no result, it returns null
         // without fetching a PDF.
         if (this.docPDFCache == null) {
            if (!this.isResultStatus()) {
               int tempFlags = this.resultFlags;
               this.resultFlags = 33554432;

               try {
                  this.pollStatus();
               } finally {
                  this.resultFlags = tempFlags;
               }

               if (!this.isResultStatus()) {
                  byte[] noData = this.docPDFCache;
                  return noData;
               }

               // The cached result XML was fetched with the temporary flags. Clearing the flag
               // makes the next getResults fetch again with this instance's own flags.
               this.resultCacheExists = false;
            }

            IDSSXMLDocumentServer server = WebUtils.getDocumentServer();
            IntWrapper status = new IntWrapper();
            long currClientUTime = Calendar.getInstance().getTime().getTime();
            // Example: client time 1000000000000 ms and an offset of 3600000 ms give client_time
            // 1000003600 and client_timezone_offset -3600, because both values are divided by 1000
            // with integer truncation.
            int clientTimeZoneOffSet = WebReportPDFExportSettingsImpl.getOffset(this.factory.getIServerSession().getTimeZone(), currClientUTime);
            // client time and offset are passed in seconds
            String params = "<extendable_parameter>" + "<client_time>" + (currClientUTime + (long)clientTimeZoneOffSet) / 1000L + "</client_time>" + "<client_timezone_offset>" + -clientTimeZoneOffSet / 1000 + "</client_timezone_offset></extendable_parameter>";

            try {
               this.docPDFCache = server.GetFormatData(this.factory.getIServerSession().getSessionID(), this.inboxMessage.getID(), 2, -1, params, status);
            } catch (MSTRWebAPIException e) {
               throw new WebObjectsException(e);
            }
         }

         return this.docPDFCache;
      } finally {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.objects.WebDocumentInstanceImpl", "getPDFData", this.docPDFCache == null ? "null" : String.valueOf(this.docPDFCache.length));
         }

      }

   }

   /**
    * Builds the same fixed parameter block on every call. It goes with every execution-results
    * request.
    */
   String getExtParams() {
      StringBuffer propsStr = new StringBuffer(256);
      propsStr.append("<extendable_parameter>");
      propsStr.append("<rw_report_result_flags_2>");
      propsStr.append(131072);
      propsStr.append("</rw_report_result_flags_2>");
      propsStr.append("</extendable_parameter>");
      return propsStr.toString();
   }

   /**
    * Returns the cached prompt XML when present. Otherwise it makes a results-only poll if needed.
    * With a result status, it asks HasPromptAnswerEx and keeps the prompt XML only when the answer
    * is yes, so it can return null. With status 2 it returns whatever is cached. Any other status
    * throws code -2147205114.
    */
   String getPromptXML() throws WebObjectsException {
      if (this.promptCache == null) {
         if (!this.isResultStatus()) {
            this.pollForResults(true, 33554432);
         }

         if (this.isResultStatus()) {
            IDSSXMLDocumentServer server = WebUtils.getDocumentServer();

            try {
               StringWrapper promptContainer = new StringWrapper();
               this.isPrompted = EnumTriStateIndicator.mapFromBoolean(server.HasPromptAnswerEx(this.factory.getIServerSession().getSessionID(), this.getMessageID(), promptContainer, CommonDocumentSourceImpl.getPromptExtParams()));
               if (this.isPrompted.mapToBoolean()) {
                  this.promptCache = promptContainer.getString();
               }
            } catch (MSTRWebAPIException e) {
               throw new WebObjectsException(e);
            }
         } else if (this.status != 2) {
            String[] prms = new String[]{String.valueOf(1) + ", " + String.valueOf(2), String.valueOf(this.status)};
            String strErr = ErrorMsgLib.getAndFormatString(this.factory.getIServerSession().getDisplayLocale(), -2147205114, prms);
            WebObjectsException weoe = new WebObjectsException(strErr, -2147205114);
            Log.logger.logp(Level.SEVERE, "com.ralrerix.web.objects.WebDocumentInstanceImpl", "getPromptXML", "EXCEPTION", weoe);
            throw weoe;
         }
      }

      return this.promptCache;
   }

   /**
    * Requires a non-null prompts object, or populate throws NullPointerException. The cache is
    * cleared afterwards, so the next getPromptXML goes back to the server.
    */
   void populatePrompts() throws WebObjectsException {
      this.getPromptXML();
      this.prompts.populate(this.promptCache);
      this.promptCache = null;
   }

   byte[] loadGraph(int reportIndex, String gID, String templateName, String colorScheme, int templateType, IntWrapper mimeType) throws WebObjectsException {
      throw new UnsupportedOperationException("Loading Graphs not supported for HTML Documents");
   }

   int loadGraph(int reportIndex, String gID, String templateName, String colorScheme, int templateType, IContentConsumer consumer) throws WebObjectsException {
      throw new UnsupportedOperationException("Loading Graphs not supported for HTML Documents");
   }

   String getGraphPropertiesXML(String gID) throws WebObjectsException {
      throw new UnsupportedOperationException("Graph Properties cannot be retrieved for Documents");
   }

   WebTemplate getTemplate(String gID) throws WebObjectsException {
      throw new UnsupportedOperationException("Template cannot be retrieved for Documents");
   }

   /**
    * Passing the current mode does nothing and keeps the caches. The values 1, 2 and 3 map to
    * resultFlags 16777220, 33554432 and 134217728 and flush the cached XML. Any other value is
    * logged at WARNING and thrown as IllegalArgumentException, with no state changed.
    */
   public void setViewMode(int viewMode) {
      if (viewMode != this._viewMode) {
         switch(viewMode) {
         case 1:
            this.resultFlags = 16777220;
            break;
         case 2:
            this.resultFlags = 33554432;
            break;
         case 3:
            this.resultFlags = 134217728;
            break;
         default:
            IllegalArgumentException e = new IllegalArgumentException("Invalid view mode passed.");
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.objects.WebDocumentInstanceImpl", "setViewMode", "EXCEPTION", e);
            throw e;
         }

         this._viewMode = viewMode;
         this.flushUserCache();
      }

   }

   public int getViewMode() {
      return this._viewMode;
   }

   public WebVisualizationSettings getVisualizationSettings() {
      return null;
   }

   public WebViewMediaSettings getViewMediaSettings() throws WebObjectsException {
      return null;
   }

   public String getIconPath() throws WebObjectsException {
      throw new UnsupportedOperationException("IconPath is not supported for WebDocument");
   }

   public void setIconPath(String arg) throws WebObjectsException {
      throw new UnsupportedOperationException("IconPath is not supported for WebDocument");
   }

   /**
    * Depth 1 expects the doc_instance root and restores the view mode and the superclass
    * properties. Depth 2 passes prompts elements and msg elements to their handlers. All other
    * elements are ignored.
    */
   private class StateHandler extends AbstractHandler {
      private StateHandler() {
      }

      protected void doStartElement(String uri, String localName, String qname, AttributesXt attributes) throws SAXException {
         if (this.depth == 1 && "doc_instance".equals(localName)) {
            WebDocumentInstanceImpl.this.restorePropertiesFromState(localName, attributes);
         } else if (this.depth == 2) {
            if ("prompts".equals(localName)) {
               WebDocumentInstanceImpl.this.handlePromptsState(this.parser, localName, attributes);
            } else if ("msg".equals(localName)) {
               ((WebDocumentMessageImpl)WebDocumentInstanceImpl.this.inboxMessage).handle(this.parser, uri, localName, qname, attributes);
            }
         }

      }

      protected void doEndElement(String arg0, String arg1, String arg2) {
      }
   }
}
