/*
 * Turns per-source report settings into report server requests and wraps each returned message ID
 * in a report instance. Callers configure the source through setters: execution and result flags,
 * prompt answer, style, preview rows, view filter, stored view settings, result window and graph
 * properties. They then call one of the execute, refresh, drill, schedule, subscription or
 * cube-import methods. The executing paths build a vss/vpr/report_manipulations document through
 * getViewSettingsAsDOMDoc and buildManipulationsDelta. They serialize it, call the server with
 * wrapper out-parameters, and hand the resulting message ID to WebReportInstanceImpl. Settings
 * persist across calls, so one configured source can produce many instances. Execute-style
 * failures pass through handleFailedExecution, which may first drop the failed message from the
 * inbox.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLSupportException;
import com.ralrerix.web.platform.PostedFile;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IDSSXMLDocumentServer;
import com.ralrerix.webapi.IDSSXMLInbox;
import com.ralrerix.webapi.IDSSXMLReportServer;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.StringWrapper;
import com.ralrerix.webapi.paramsobject.ReportExecuteParams;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.Attributes;

/**
 * getDomSupport(), used here for every parse, serialize and descendant lookup, is inherited
 * through WebDomSupport rather than defined in this class.
 */
class WebReportSourceImpl extends WebDomSupport implements WebReportSource {
   /**
    * Supplies the session ID for every server call and the display locale for formatted error
    * messages.
    */
   private WebObjectsFactory factory; // a pointer to the factory
   /**
    * setStyleID and setStyleName each clear the other field, and setViewSettings clears both
    * before restoring at most one, so normally only one of the pair is non-null.
    */
   private String styleID; // the style id (or null if no override)
   private String styleName; // the style name (or null if no override)
   /**
    * Sent unchanged by getNewInstance and getNewInstanceFT only; refresh, schedule and
    * subscription paths use their own prompt answers instead.
    */
   private String promptAnswer;
   /**
    * Created lazily by getRWDrill2ReportSettings and otherwise not read by this class.
    */
   private RWDrill2ReportSettings rwDrill2ReportSettings;

   /**
    * Defaults to 0 and changes only through setLastExecutionMode; the getInstance paths treat the
    * value 1 differently from every other value.
    */
   private int lastExecutionMode;

   /**
    * When non-null, every built view document gains a filter manipulation, and the manipulation
    * list is marked apply_before.
    */
   private WebFilter viewFilter;

   private static final String CLASSNAME = "com.ralrerix.web.objects.WebReportSourceImpl";
   /**
    * Used as the default for the row count, request timeout and manipulation count arguments, and
    * as the initial value of the job ID wrapper.
    */
   private static final int INCLUDE_ALL_ROWS = -1;
   /**
    * Report ID executed by the no-argument getNewInstance.
    */
   private static final String emptyReportID = "05B202B9999F4C1AB960DA6208CADF3D";

   // data members for editable properties - initializing to the defaults
   private int executionFlags = 384;
   /**
    * Sent only by the builder-based Execute in getNewInstance; other server calls do not take it.
    */
   private int executionFlagsExtension = 0;
   /**
    * 131104 is 0x20020, so the default already carries the 0x20 bit that setResultFlags forces on.
    */
   private int resultFlags = 131104;
   /**
    * Created lazily by getResultWindow; while null, an empty window setting is sent and
    * copyFlagAndWindow copies no bounds.
    */
   private WebResultWindowImpl resultWindow = null;
   /**
    * Passed with every Execute, ExecuteFT and Refresh call.
    */
   private String styleXSL = "";
   /**
    * isPreviewRowsValid accepts only -1 or values of at least 1, so the default -2 adds no
    * preview-rows manipulation.
    */
   private int previewRows = -2;
   /**
    * Even when created, these properties reach the server only after isModified reports true.
    */
   private WebGraphPropertiesImpl webGraphProperties = null; // lazy eval.
   private WebPropertiesImpl webProperties = null; // lazy eval.
   /**
    * Created on the first getExportSettings call with that call's mode and then shared with every
    * instance initialized by this source.
    */
   private WebReportExportSettingsImpl exportSettings;
   /**
    * getViewSettingsAsDOMDoc deep-copies this document before adding deltas, so executions never
    * alter the stored settings.
    */
   private Document viewSettings = null; // the viewSettings manipulations. null means none

   /**
    * Constructor
    * 
    * @param factoryIn the factory
    */
   WebReportSourceImpl(WebObjectsFactory factoryIn) {
      factory = factoryIn;
      styleID = null; // no override
      styleName = null; // no override
      // Starts as an empty string rather than null, so the server always receives a string prompt
      // answer.
      promptAnswer = "";
      viewFilter = null;
   }

   // create an new report instance from scratch
   public WebReportInstance getNewInstance() throws WebObjectsException {
      // Runs the fixed empty-report ID in mode 1 with all-rows defaults by way of
      // getNewInstance(String).
      return getNewInstance(emptyReportID);
   }

   /**
    * Mode 1 is rejected outright. Once created, the same settings object is returned for any later
    * mode, so getExportSettings(3) followed by getExportSettings(4) yields the mode-3 object.
    */
   public WebReportExportSettings getExportSettings(int mode) {
      if (mode == 1) {
         throw new IllegalArgumentException("Please set the right execution mode before trying to manipulate export settings");
      }
      if (exportSettings == null) {
         exportSettings = WebReportExportSettingsFactory.getInstance().createNewExportSettings(factory, mode, null);
      }
      return exportSettings;
   }

   /**
    * Non-export modes yield "". Modes 2 to 5 yield the export settings' extendable parameters,
    * creating the settings on first use.
    */
   private String getExtParam(int mode) {
      // the extendable parameters of the export settings are only passed in export modes
      String extendedParam = "";
      if (isExportMode(mode)) {
         extendedParam = ((WebReportExportSettingsImpl) getExportSettings(mode)).getExtendableParameters();
      }
      return extendedParam;
   }

   /**
    * True only for modes 2, 3, 4 and 5; 1 and every other value give false.
    */
   static boolean isExportMode(int mode) {
      boolean exportMode = false;
      switch (mode) {
      case 2:
      case 3:
      case 4:
      case 5:
         exportMode = true;
         break;
      default:
         exportMode = false;
      }

      return exportMode;
   }

   // create a new report instance given a report_id
   public WebReportInstance getNewInstance(String reportID) throws WebObjectsException {
      // Wraps the ID in execution settings with mode 1, so no export parameters are added.
      return getNewInstance(new WebReportExecutionSettingsImpl(reportID, 1));
   }

   @Override
   public WebReportInstance getNewInstanceEx(String reportID, String extParams, int requestTimeout) throws WebObjectsException {
      // requestTimeout lands in the numberRows parameter, which the builder sends as the request
      // timeout.
      return getNewInstance(new WebReportExecutionSettingsImpl(reportID, 1), extParams, requestTimeout);
   }

   // create an new report instance from the given settings
   public WebReportInstance getNewInstance(WebReportExecutionSettings settings) throws WebObjectsException {
      // null extParams makes the builder fall back to export parameters alone.
      return getNewInstance(settings, null, INCLUDE_ALL_ROWS);
   }

   /**
    * Main execution path. It adjusts flags, builds view settings from stored settings plus this
    * call's deltas, and runs Execute. It then wraps the returned message ID with the manipulation
    * count, sets the mode and export settings, copies flags and window, and records the job ID.
    */
   public WebReportInstance getNewInstance(WebReportExecutionSettings settings, String extParams, int numberRows) throws WebObjectsException {
      final String methodName = "getNewInstance";
      WebReportInstance rval = null;

      try {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASSNAME, methodName, settings);
         }

         StringWrapper sw = new StringWrapper();
         IntWrapper iw = new IntWrapper();
         IntWrapper resultIntWrapper = new IntWrapper(INCLUDE_ALL_ROWS);
         // With no configured window the server gets an empty window setting.
         String windowAsXML = (resultWindow == null ? "" : resultWindow.getXML());

         // The adjusted value is written back into the field, so it also applies to later
         // executions, refreshes and imports from this source.
         executionFlags = ((WebReportExecutionSettingsImpl) settings).getAdjustedExecutionFlags(executionFlags);

         // call the objects version of execute that returns the message ID
         IDSSXMLReportServer rs = WebUtils.getReportServer();
         // get view settings as an xml string
         String viewAsXML = "";
         // Counts the manipulations in the outgoing view document; it stays 0 when no document is
         // sent.
         int mm = 0;

         // Passing settings lets a table or cube source produce a set-source delta; null means no
         // stored settings and nothing to apply.
         Document DOMDoc = getViewSettingsAsDOMDoc(settings);
         if (DOMDoc == null) {
            viewAsXML = "";
         } else {
            mm = WebUtils.getNumberOfManipulations(DOMDoc);
            viewAsXML = getDomSupport().serialize(DOMDoc);
         }

         // Works on a local copy so the extra 0x20000000 bit never sticks in the resultFlags
         // field. For example, the default 131104 with executionFlags bit 0x4000000 set becomes
         // 537002016.
         int execResultFlags = this.resultFlags;

         // set 2d matrix tag
         if ((this.executionFlags & 0x4000000) != 0) {
            execResultFlags |= 0x20000000;
         }
         // extParam is the export parameters alone when extParams is empty, otherwise extParams
         // followed by them. For example, "<a/>" in mode 1 sends "<a/>" followed by "".
         try {
            rs.Execute(new ReportExecuteParams.Builder()
                  .sessionId(factory.getIServerSession().getSessionID())
                  .reportId(settings.getReportID())
                  .executionFlags(executionFlags)
                  .executionFlagsExtension(executionFlagsExtension)
                  .resultFlags(execResultFlags)
                  .promptAnswer(promptAnswer)
                  .viewSetting(viewAsXML)
                  .windowSetting(windowAsXML)
                  .extParam(StringUtils.isEmpty(extParams) ? getExtParam(settings.getExecutionMode()) : extParams + getExtParam(settings.getExecutionMode()))
                  .requestTimeout(numberRows)
                  .styleXSL(styleXSL)
                  .subscriptionId("")
                  .build(), sw, iw, resultIntWrapper);
         } catch (MSTRWebAPIException w) {
            // handleFailedExecution always throws, so the steps below run only after a successful
            // Execute.
            handleFailedExecution(sw, w);
         }
         // sw now holds the message ID written by Execute.
         rval = WebReportInstanceImpl.getNewReportInstance(factory, sw.getString(), 0+mm);
         initializeExecutionSettings(settings.getExecutionMode(), (WebReportInstanceImpl) rval);
         // Uses execResultFlags, so the instance sees the 0x20000000 bit whenever it was sent.
         copyFlagAndWindow(rval, execResultFlags);
         // The wrapper was created holding -1, which remains if the server call leaves it
         // unchanged.
         rval.setJobId(resultIntWrapper.getInt());
      } finally {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASSNAME, methodName, rval);
         }
      }

      return rval;
   }

   /**
    * Sets both current and last mode to the same value and shares this source's export settings,
    * which may still be null, with the instance.
    */
   private void initializeExecutionSettings(int executionMode, final WebReportInstanceImpl webReportInstanceImpl) {
      webReportInstanceImpl.setExecutionMode(executionMode);
      webReportInstanceImpl.setLastExecutionMode(executionMode);
      webReportInstanceImpl.setExportSettings(exportSettings);
   }

   /**
    * Copies the stored resultFlags field, without any bit added for a single execution.
    */
   private void copyFlagAndWindow(WebReportInstance instance){
      copyFlagAndWindow(instance, resultFlags);
   }

   /**
    * Copies only the eight window bounds whose check...Changed method reports true, so untouched
    * bounds keep the instance's own values.
    */
   private void copyFlagAndWindow(WebReportInstance instance, int copyResultFlags){
      instance.setResultFlags(copyResultFlags);
      if (resultWindow != null) {
         WebResultWindow localResultWindow = instance.getResultWindow();
         if (resultWindow.checkGraphMaxColsChanged()){
            localResultWindow.setGraphMaxCols(resultWindow.getGraphMaxCols());
         }
         if (resultWindow.checkGraphMaxRowsChanged()){
            localResultWindow.setGraphMaxRows(resultWindow.getGraphMaxRows());
         }
         if (resultWindow.checkGraphStartColChanged()){
            localResultWindow.setGraphStartCol(resultWindow.getGraphStartCol());
         }
         if (resultWindow.checkGraphStartRowChanged()){
            localResultWindow.setGraphStartRow(resultWindow.getGraphStartRow());
         }
         if (resultWindow.checkGridMaxColsChanged()){
            localResultWindow.setGridMaxCols(resultWindow.getGridMaxCols());
         }
         if (resultWindow.checkGridMaxRowsChanged()){
            localResultWindow.setGridMaxRows(resultWindow.getGridMaxRows());
         }
         if (resultWindow.checkGridStartColChanged()){
            localResultWindow.setGridStartCol(resultWindow.getGridStartCol());
         }
         if (resultWindow.checkGridStartRowChanged()){
            localResultWindow.setGridStartRow(resultWindow.getGridStartRow());
         }
      }
   }
   
   /**
    * Executes a report against a template through ExecuteFT. The view document is built without
    * execution settings, so no set-source delta is added, and the executionFlags field is used
    * without adjustment. Mode setup follows lastExecutionMode through getInstance.
    */
   public WebReportInstance getNewInstanceFT(String templateID, String reportID) throws WebObjectsException {
      final String methodName = "getNewInstanceFT";
      WebReportInstance rval = null;

      try {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASSNAME, methodName, new Object[] { templateID, reportID });
         }

         // call the objects version of execute that returns the message ID
         StringWrapper sw = new StringWrapper();
         IntWrapper iw = new IntWrapper();
         String windowAsXML = (resultWindow == null ? "" : resultWindow.getXML());

         // call the objects version of execute that returns the message ID
         IDSSXMLReportServer rs = WebUtils.getReportServer();

         // get view settings as an xml string
         String viewAsXML = "";
         int mm = 0;
         Document DOMDoc = getViewSettingsAsDOMDoc();
         if (DOMDoc == null) {
            viewAsXML = "";
         } else {
            mm = WebUtils.getNumberOfManipulations(DOMDoc);
            viewAsXML = getDomSupport().serialize(DOMDoc);
         }
         try {
            rs.ExecuteFT(factory.getIServerSession().getSessionID(), templateID, reportID, executionFlags, resultFlags,
                  promptAnswer, viewAsXML, windowAsXML, styleXSL, "", sw, iw);
         } catch (MSTRWebAPIException w) {
            handleFailedExecution(sw, w);
         }
         // getInstance applies the lastExecutionMode rule rather than setting mode 1 directly.
         WebReportInstance instance = getInstance(sw.getString(), 0+mm);
         copyFlagAndWindow(instance);
         rval = instance;
      } finally {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASSNAME, methodName, rval);
         }
      }

      return rval;
   }

   // create a report instance given a message id and manipulations
   public WebReportInstance getInstance(String messageID) throws WebObjectsException {
      // Passes -1 as the manipulation count.
      return getInstance(messageID, INCLUDE_ALL_ROWS);
   }

   @Override
   public WebReportInstance getInstanceFromHistoryList(String messageId) throws WebObjectsException {
      WebReportInstanceImpl rval = null;
      try {
         rval = WebReportInstanceImpl.getNewReportInstanceFromHistoryList(factory, messageId, INCLUDE_ALL_ROWS);
         // When lastExecutionMode is anything but 1, including the default 0, the instance derives
         // its mode from the message using this source's export settings. Otherwise mode 1 is set
         // directly.
         if (lastExecutionMode != 1) {
            rval.initializeModeFromMessage(exportSettings);
         } else {
            initializeExecutionSettings(lastExecutionMode, rval);
         }
      } finally {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASSNAME, "getInstance", rval);
         }
      }

      return rval;
   }

   // create a report instance given a message id and manipulations
   public WebReportInstance getInstance(String messageID, int numberOfManipulations) throws WebObjectsException {
      final String methodName = "getInstance";
      WebReportInstanceImpl rval = null;
      try {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASSNAME, methodName, new Object[] { messageID, String.valueOf(numberOfManipulations) });
         }
         rval = WebReportInstanceImpl.getNewReportInstance(factory, messageID, numberOfManipulations);
         if (lastExecutionMode != 1) {
            rval.initializeModeFromMessage(exportSettings);
         } else {
            initializeExecutionSettings(lastExecutionMode, rval);
         }
      } finally {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASSNAME, methodName, rval);
         }
      }

      return rval;
   }

   /**
    * Creates an instance with an empty message ID and lets restoreState fill it in from the
    * string; a false result becomes a WebObjectsException.
    */
   public WebReportInstance getInstanceFromState(String instanceState) throws WebObjectsException {
      final String methodName = "getInstanceFromState";
      WebReportInstanceImpl rval = null;
      try {

         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASSNAME, methodName, new Object[] { instanceState });
         }
         rval = WebReportInstanceImpl.getNewReportInstance(factory, "", INCLUDE_ALL_ROWS);
         if (!rval.restoreState(instanceState)) {
            // not a valid report instance state string
            throw new WebObjectsException("Input string is not a valid report instance state string.");
         }
      } finally {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASSNAME, methodName, rval);
         }
      }

      return rval;
   }

   /**
    * Same as the string variant, but restoreState reads the state from the SAX element passed in.
    */
   public WebReportInstance getInstanceFromState(SAXSupport sax, String uri, String localName, String qName, Attributes attributes) throws WebObjectsException {
      final String methodName = "getInstanceFromState";
      WebReportInstanceImpl rval = null;
      try {

         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASSNAME, methodName, new Object[] { sax });
         }
         rval = WebReportInstanceImpl.getNewReportInstance(factory, "", INCLUDE_ALL_ROWS);
         if (!rval.restoreState(sax, uri, localName, qName, attributes)) {
            // not a valid report instance state
            throw new WebObjectsException("Input is not a valid report instance state.");
         }
      } finally {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASSNAME, methodName, rval);
         }
      }

      return rval;
   }

   // get execution property
   public String getStyleXSL() {
      return styleXSL;
   }

   public void setStyleXSL(String styleXSL) {
      this.styleXSL = styleXSL;
   }

   /**
    * The report properties of this source, created empty on first use.
    */
   public WebProperties getReportProperties() {
      if (webProperties == null) {
         webProperties = new WebPropertiesImpl(factory);
      }
      return webProperties;
   }

   /**
    * Creation alone adds no manipulation, because buildManipulationsDelta checks isModified.
    */
   public WebGraphProperties getGraphProperties() {
      // if we haven't already lazy evaluated the props, then do so now
      if (webGraphProperties == null) {
         // no persistent properties. create them now
         webGraphProperties = new WebGraphPropertiesImpl(factory);
      }
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, CLASSNAME, "getGraphProperties", "Property value", webGraphProperties);
      }
      return webGraphProperties;
   }

   // get an execution property
   public int getPreviewRows() {
      int previewRows = this.previewRows;
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, CLASSNAME, "getPreviewRows", "Property value", String.valueOf(previewRows));
      }
      return previewRows;
   }

   // set an execution property
   public void setPreviewRows(int previewRows) {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, CLASSNAME, "setPreviewRows", "Property value", String.valueOf(previewRows));
      }
      this.previewRows = previewRows;
      return;
   }

   // get an execution property
   public int getExecutionFlags() {
      int executionFlags = this.executionFlags;
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, CLASSNAME, "getExecutionFlags", "Property value", String.valueOf(executionFlags));
      }
      return executionFlags;
   }

   // set an execution property
   public void setExecutionFlags(int flags) {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, CLASSNAME, "setExecutionFlags", "Property value", String.valueOf(flags));
      }
      this.executionFlags = flags;
      return;
   }
   
   public int getExecutionFlagsExtension() {
      int executionFlagsExtension = this.executionFlagsExtension;
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, CLASSNAME, "getExecutionFlagsExtension", "Property value", String.valueOf(executionFlagsExtension));
      }
      return executionFlagsExtension;
   }

   public void setExecutionFlagsExtension(int executionFlagsExtension) {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, CLASSNAME, "setExecutionFlagsExtension", "Property value", String.valueOf(executionFlagsExtension));
      }
      this.executionFlagsExtension = executionFlagsExtension;
      return;
   }
   // get an execution property
   public int getResultFlags() {
      int resultFlags = this.resultFlags;
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, CLASSNAME, "getResultFlags", "Property value", String.valueOf(resultFlags));
      }
      return resultFlags;
   }

   // set an execution property
   public void setResultFlags(int flags) {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, CLASSNAME, "setResultFlags", "Property value", String.valueOf(flags));
      }
      // Bit 0x20 is always forced on, so setResultFlags(0) stores 32 and getResultFlags then
      // returns 32.
      this.resultFlags = flags | 0x20;
      return;
   }

   // adds a delta for setting the style
   private void addStyleDelta(Document d, Node manipulations) {
      // create the manipulation
      Element manipulation = d.createElement("report_manipulation");
      manipulations.appendChild(manipulation);

      Element methodCode = d.createElement("report_manipulation_method");
      Element data = null;
      Text dataValue = null;

      if (styleName != null) {
         methodCode.appendChild(d.createTextNode(String.valueOf(36)));
         data = d.createElement("style_name");
         dataValue = d.createTextNode(styleName);
      } else {
         methodCode.appendChild(d.createTextNode(String.valueOf(37)));
         data = d.createElement("style_id");
         dataValue = d.createTextNode(styleID);
      }
      manipulation.appendChild(methodCode);

      data.appendChild(dataValue);
      manipulation.appendChild(data);
      return;
   }

   /**
    * Emits method 189 with the current previewRows value inside a preview_rows element.
    */
   private void addPreviewRowsDelta(Document d, Node manipulations) {
      // create the manipulation
      Element manipulation = d.createElement("report_manipulation");
      manipulations.appendChild(manipulation);

      Element methodCode = d.createElement("report_manipulation_method");
      methodCode.appendChild(d.createTextNode(String.valueOf(189)));

      Element data = d.createElement("preview_rows");
      Text dataValue = d.createTextNode(String.valueOf(previewRows));

      manipulation.appendChild(methodCode);
      data.appendChild(dataValue);
      manipulation.appendChild(data);
   }

   /**
    * Type 1 emits method 68 with source_table_id, and type 2 emits method 63 with cube_report_id.
    * isExecutionSourceSet admits only these two types, so the exception branch is reached only by
    * a direct call with another type.
    */
   private void addSetSourceDelta(Document d, Node manipulations, WebReportExecutionSettings source) {
      // create the manipulation
      Element manipulation = d.createElement("report_manipulation");
      manipulations.appendChild(manipulation);

      Element data = null;
      Element methodCode = d.createElement("report_manipulation_method");
      Text dataValue = null;

      // pick the right manipulation based on what we're dealing with
      switch (source.getSourceType()) {
      case 1:
         // table source
         methodCode.appendChild(d.createTextNode(String.valueOf(68)));
         data = d.createElement("source_table_id");
         dataValue = d.createTextNode(source.getSourceID());
         break;
      case 2:
         // cube source
         methodCode.appendChild(d.createTextNode(String.valueOf(63)));
         data = d.createElement("cube_report_id");
         dataValue = d.createTextNode(source.getSourceID());
         break;
      default:
         throw new IllegalArgumentException("Invalid source type");
      }

      // add a method codify the delta
      manipulation.appendChild(methodCode);
      // add a representation of the manipulation
      data.appendChild(dataValue);
      manipulation.appendChild(data);
   }

   /**
    * Appends an empty manipulation carrying only its method code and returns it so the caller can
    * add the payload element.
    */
   private Element getManipulationNode(Document d, Node manipulations, int methodCode) {

      Element manipulation = d.createElement("report_manipulation");
      manipulations.appendChild(manipulation);

      Element manipExpr = d.createElement("report_manipulation_method");
      manipulation.appendChild(manipExpr);
      Text manipExprText = d.createTextNode(String.valueOf(methodCode));
      manipExpr.appendChild(manipExprText);
      return manipulation;
   }

   /**
    * Emits method 40 with an f element wrapping a deep import of the filter XML's root. A parse
    * failure is logged, then rethrown with a localized message that embeds the filter XML.
    */
   private void addFilterDelta(Document d, Node manipulations) throws WebObjectsException {
      Element manipulation = getManipulationNode(d, manipulations, 40);

      Element filterNode = d.createElement("f");
      manipulation.appendChild(filterNode);
      try {
         Document reportFilterDoc = getDomSupport().parse(viewFilter.getXML());
         filterNode.appendChild(d.importNode(reportFilterDoc.getDocumentElement(), true));
      } catch (XMLSupportException xse) {
         Log.logger.logp(Level.SEVERE, CLASSNAME, "addFilterDelta", "EXCEPTION", xse);
         String errorMsg = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getDisplayLocale(), -2147205117, new String[] { viewFilter.getXML() });
         throw new WebObjectsException(errorMsg, -2147205117);
      }
   }

   /**
    * Returns the viewSettings in DOM format.
    */
   private Document getViewSettingsAsDOMDoc() throws WebObjectsException {
      // Passes no execution settings, so the result never contains a set-source delta.
      return getViewSettingsAsDOMDoc(this.viewSettings, this.webGraphProperties, null);
   }

   /**
    * Returns the viewSettings in DOM format.
    */
   private Document getViewSettingsAsDOMDoc(WebReportExecutionSettings executionSettings) throws WebObjectsException {
      return getViewSettingsAsDOMDoc(this.viewSettings, this.webGraphProperties, executionSettings);
   }

   /**
    * Returns the viewSettings in DOM format given a view Settings and graph properties
    */
   private Document getViewSettingsAsDOMDoc(Document originalDoc,
         WebGraphPropertiesImpl graphProperties,
         WebReportExecutionSettings executionSettings) throws WebObjectsException {
      Document D = null;
      boolean manipulationsToApply = false;

      // Check the viewSettings
      if (originalDoc != null) {
         D = getDomSupport().newDocument();
         D.appendChild(D.importNode(originalDoc.getDocumentElement(), true));

         // Without manipulations the copy is returned unchanged; the vpr check below is skipped
         // entirely.
         manipulationsToApply = areThereManipulationsToApply(graphProperties, executionSettings);

         // Now apply the manipulations
         if (manipulationsToApply == true) {
            Node vprNode = getDomSupport().getDescendent(D, "/vss/vpr");
            if (vprNode != null) {
               Element manipulationsParentNode = null;
               // An existing report_manipulations element is reused, so new deltas follow any
               // manipulations already stored.
               Node tmpNode = getDomSupport().getChild(vprNode, "report_manipulations");
               if (tmpNode == null) {
                  manipulationsParentNode = D.createElement("report_manipulations");
                  // add the node to the DOM doc
                  vprNode.appendChild(manipulationsParentNode);
               } else {
                  manipulationsParentNode = (Element) tmpNode;
               }

               buildManipulationsDelta(graphProperties, executionSettings, D, manipulationsParentNode);
            } else {
               String[] formatMsgArgs = { "/vss/vpr", ErrorMsgLib.getAndFormatString(factory.getIServerSession().getDisplayLocale(), -2147481590) };
               String errMsg = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getDisplayLocale(), -2147205115, formatMsgArgs);
               WebObjectsException xme = new WebObjectsException(errMsg, -2147205115);
               Log.logger.logp(Level.SEVERE, CLASSNAME, "getViewSettingsAsDOMDoc", "EXCEPTION", xme);
               throw xme;
            }
         }
      } else {
         manipulationsToApply = areThereManipulationsToApply(graphProperties, executionSettings);
         if (manipulationsToApply == true) {
            D = getDomSupport().newDocument();

            Element vssNode = D.createElement("vss");
            Element vprNode = D.createElement("vpr");

            Element manipulationsParentNode = D.createElement("report_manipulations");

            D.appendChild(vssNode);
            vssNode.appendChild(vprNode);
            vprNode.appendChild(manipulationsParentNode);

            buildManipulationsDelta(graphProperties, executionSettings, D, manipulationsParentNode);
         }
      }

      return D;
   }

   /**
    * Appends deltas in a fixed order: graph properties (method 29), style, preview rows, source,
    * filter. It then adds one accept_sql_manipulation element. Preview rows, source and filter
    * each set apply_before="1" on the list.
    */
   private void buildManipulationsDelta(WebGraphPropertiesImpl graphProperties
         , WebReportExecutionSettings executionSettings
         , Document D
         , Element parentNode) throws WebObjectsException {
      if (areGraphPropertiesModified(graphProperties)) {
         // create the manipulation
         Element manipulation = getManipulationNode(D, parentNode, 29);

         // create the graph_properties_xml element
         Element graphPropertiesElement = D.createElement("graph_properties_xml");

         // add a representation of the manipulation
         manipulation.appendChild(graphPropertiesElement);

         // generate the delta
         graphProperties.generateGraphXML(graphPropertiesElement, D);
      }
      if (isStyleSet()) {
         addStyleDelta(D, parentNode);
      }
      if (isPreviewRowsValid()) {
         // apply before any manipulations to set the preview rows
         parentNode.setAttribute("apply_before", "1");
         addPreviewRowsDelta(D, parentNode);
      }
      if (isExecutionSourceSet(executionSettings)) {
         // apply before any manipulations to set the sources
         parentNode.setAttribute("apply_before", "1");
         addSetSourceDelta(D, parentNode, executionSettings);
      }

      if (viewFilter != null) {
         parentNode.setAttribute("apply_before", "1");
         addFilterDelta(D, parentNode);
      }

      // add accept_sql_manipulation if it is not there yet
      Node acceptSQLManipulationNode = getDomSupport().getChild(parentNode, "accept_sql_manipulation");
      // Skipped when a stored document already carries the element, so it is never duplicated.
      if (acceptSQLManipulationNode == null) {
         Element acceptSQLManipulationElemNode = D.createElement("accept_sql_manipulation");
         parentNode.appendChild(acceptSQLManipulationElemNode);
         acceptSQLManipulationElemNode.appendChild(D.createTextNode("1"));
      }
   }

   /**
    * The tests here match the ones buildManipulationsDelta applies. A delta added to only one of
    * the two is lost whenever there is no stored document, because no skeleton gets built.
    */
   private boolean areThereManipulationsToApply(WebGraphPropertiesImpl graphProperties,
         WebReportExecutionSettings executionSettings) {
      return (areGraphPropertiesModified(graphProperties) ||
            isStyleSet() ||
            isExecutionSourceSet(executionSettings) ||
            viewFilter != null ||
            isPreviewRowsValid());
   }

   private boolean areGraphPropertiesModified(WebGraphPropertiesImpl graphProperties) {
      return (graphProperties != null && graphProperties.isModified());
   }

   private boolean isStyleSet() {
      return (styleID != null || styleName != null);
   }

   /**
    * For example, -1 and 5 pass, while 0 and -2 fail.
    */
   private boolean isPreviewRowsValid() {
      return (previewRows == -1 || previewRows >= 1);
   }

   /**
    * Requires a non-empty source ID and source type 1 or 2; anything else adds no set-source
    * delta.
    */
   private boolean isExecutionSourceSet(WebReportExecutionSettings source) {
      return (source != null &&
            StringUtils.isNotEmpty(source.getSourceID()) &&
            (source.getSourceType() == 1 ||
                  source.getSourceType() == 2));
   }

   // get the view settings back as internalized XML
   public String getViewSettings() throws WebObjectsException {
      final String methodName = "getViewSettings";
      String rval = null;
      try {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASSNAME, methodName);
         }

         Document D = getViewSettingsAsDOMDoc();

         if (D != null) {
            // serialize the settings...
            rval = getDomSupport().serialize(D);
         } else {
            rval = "";
         }
      } finally {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASSNAME, methodName, rval);
         }
      }

      return rval;
   }

   /**
    * Parses and stores the document, which must contain /vss/vpr. Graph properties are lifted out
    * of it into webGraphProperties and removed from the document. The style override is then reset
    * from any style manipulation found in it.
    */
   public void setViewSettings(String saveViewSettings) throws WebObjectsException {
      final String methodName = "setViewSettings";
      try {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASSNAME, methodName, new Object[] { saveViewSettings });
         }

         try {
            // A parse failure leaves the previous stored document untouched.
            this.viewSettings = getDomSupport().parse(saveViewSettings);
         } catch (XMLSupportException e) {
            WebObjectsException xme = new WebObjectsException(e.getMessage(), -2147205070);
            Log.logger.logp(Level.SEVERE, CLASSNAME, "setViewSettings", "EXCEPTION", xme);
            throw xme;
         }
         // re-initialize the viewSettings data members.

         // pull out the graph properties
         Node vprNode = getDomSupport().getDescendent(this.viewSettings, "/vss/vpr");
         if (vprNode == null) {
            String[] formatMsgArgs = { "/vss/vpr", ErrorMsgLib.getAndFormatString(factory.getIServerSession().getDisplayLocale(), -2147481590) };
            String errMsg = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getDisplayLocale(), -2147205115, formatMsgArgs);
            WebObjectsException xme = new WebObjectsException(errMsg, -2147205115);
            Log.logger.logp(Level.SEVERE, CLASSNAME, "setViewSettings", "EXCEPTION", xme);
            throw xme;
         } else {
            // look for the graph properties in the manipulations
            Node GPPNode = getDomSupport().getDescendent(vprNode, "/report_manipulations/report_manipulation/graph_properties_xml/gpp");

            // A gpp inside a manipulation takes precedence and also causes any dlt/gpp to be
            // removed. Only if none is found is dlt/gpp lifted instead.
            if (GPPNode != null) {
               if (this.webGraphProperties == null) {
                  this.webGraphProperties = new WebGraphPropertiesImpl(factory);
               }
               this.webGraphProperties.loadFromXMLNode(GPPNode);

               // The gpp parent is graph_properties_xml and its parent is the report_manipulation,
               // so the whole manipulation is dropped. From then on, graph properties live only in
               // webGraphProperties and are written back when isModified reports true.
               Node tmpNode = GPPNode.getParentNode().getParentNode();
               // remove manipulation node
               tmpNode.getParentNode().removeChild(tmpNode);

               // remove the graph properties from the DLT as well
               Node DLTGPPNode = getDomSupport().getDescendent(vprNode, "/dlt/gpp");
               if (DLTGPPNode != null) {
                  DLTGPPNode.getParentNode().removeChild(DLTGPPNode);
               }
            } else {
               // check DLT for gpp and lift it
               Node DLTGPPNode = getDomSupport().getDescendent(vprNode, "/dlt/gpp");
               if (DLTGPPNode != null) {
                  if (this.webGraphProperties == null) {
                     this.webGraphProperties = new WebGraphPropertiesImpl(factory);
                  }
                  this.webGraphProperties.loadFromXMLNode(DLTGPPNode);

                  Node tmpNode = DLTGPPNode;
                  // remove the gpp node
                  tmpNode.getParentNode().removeChild(tmpNode);

               }

            }

            Node tmpNode = getDomSupport().getDescendent(vprNode, "./report_manipulations/report_manipulation/style_name/text()");
            Node style_id_text = getDomSupport().getDescendent(vprNode, "./report_manipulations/report_manipulation/style_id/text()");
            // clear out the old ones
            this.styleID = null;
            this.styleName = null;
            if (style_id_text != null) {
               this.styleID = style_id_text.getNodeValue();
            } else if (tmpNode != null) {
               this.styleName = tmpNode.getNodeValue();
            }
         }
      } finally {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASSNAME, methodName);
         }
      }

      return;
   }

   /**
    * Created once and then shared; the drill methods take their settings as an argument instead of
    * reading this field.
    */
   public RWDrill2ReportSettings getRWDrill2ReportSettings() {
      if (rwDrill2ReportSettings == null) {
         rwDrill2ReportSettings = new RWDrill2ReportSettingsImpl();
      }
      return rwDrill2ReportSettings;
   }

   public String getPromptAnswer() {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, CLASSNAME, "getPromptAnswer", "Property value", promptAnswer);
      }
      return promptAnswer;
   }

   /**
    * Affects only getNewInstance and getNewInstanceFT; refresh reads the message's own prompt
    * answer from the server.
    */
   public void setPromptAnswer(String answer) {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, CLASSNAME, "setPromptAnswer", "Property value", answer);
      }
      promptAnswer = answer;
      return;
   }

   // lazy implementation of the result window data member
   public WebResultWindow getResultWindow() {
      if (resultWindow == null) {
         resultWindow = new WebResultWindowImpl(factory);
      }
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, CLASSNAME, "getResultWindow", "Property value", resultWindow);
      }
      return resultWindow;
   }

   // element sources are not stored in the report source but rather
   // created given the object ID
   public WebElementSource getElementSource(String objectID) {
      WebElementSourceImpl rval = null;
      rval = new WebElementSourceImpl(factory, objectID);
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, CLASSNAME, "getElementSource", "Property value", rval);
      }
      return rval;
   }

   /**
    * Passing null clears both style fields, so no style delta is added.
    */
   public void setStyleID(String styleID) {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, CLASSNAME, "setStyleID", "Property value", styleID);
      }
      this.styleID = styleID;
      this.styleName = null;
      return;
   }

   public void setStyleName(String styleName) {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, CLASSNAME, "setStyleName", "Property value", styleName);
      }
      this.styleName = styleName;
      this.styleID = null;
      return;
   }

   public String getStyleID() {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, CLASSNAME, "getStyleID", "Property value", styleID);
      }
      return this.styleID;
   }

   public String getStyleName() {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, CLASSNAME, "getStyleName", "Property value", styleName);
      }
      return this.styleName;
   }

   // methods for refreshing a report
   public WebReportInstance refresh(String messageID) throws WebObjectsException {
      // Uses -1 as the request timeout and no reprompt.
      return refresh(messageID, INCLUDE_ALL_ROWS, false);
   }

   public WebReportInstance refresh(String messageID, int requestTimeout) throws WebObjectsException {
      return refresh(messageID, requestTimeout, false);
   }

   public WebReportInstance refresh(String messageID, boolean isRefreshRepromptCalled) throws WebObjectsException {
      return refresh(messageID, INCLUDE_ALL_ROWS, isRefreshRepromptCalled);
   }

   // get extended parameter for execution
   static String getPromptAnswerExtParam() {
      // Extendable-parameter XML sent with HasPromptAnswerEx when refresh looks up a message's
      // prompt answer.
      return "<extendable_parameter><result_flags_2>131072</result_flags_2></extendable_parameter>";
   }

   // get extended parameter for refresh all prompts
   static String getAllPromptAnswerExtParam() {
      return "<extendable_parameter><result_flags_2>1073872896</result_flags_2></extendable_parameter>";
   }


   /**
    * Fetches the message's prior prompt answer, optionally reopens its nested prompts, builds view
    * settings without execution settings, and calls Refresh. Server errors are wrapped directly
    * with no inbox cleanup. The new instance gets the status, prompt count and reprompt flag
    * written straight into its fields.
    */
   public WebReportInstance refresh(String messageID, int requestTimeout, boolean isRefreshRepromptCalled) throws WebObjectsException {
      final String methodName = "refresh";
      WebReportInstanceImpl rval = null;

      try {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASSNAME, methodName, new Object[] { messageID, String.valueOf(requestTimeout), String.valueOf(isRefreshRepromptCalled) });
         }

         //Search for the original prompt answer
         String promptAnswer = "";

         IntWrapper iw = new IntWrapper();

         // get the report server object
         IDSSXMLReportServer rs = WebUtils.getReportServer();

         try
         {
            // Any exception during the lookup yields an empty answer, so refresh continues without
            // one.
            StringWrapper answer = new StringWrapper();
            if (rs.HasPromptAnswerEx(factory.getIServerSession().getSessionID(), messageID, answer, getPromptAnswerExtParam()))
            {
               // get prompt answer for the report
               promptAnswer = answer.getString();
            }
         }
         catch (Exception e)
         {
            promptAnswer = "";
         }

         IntWrapper promptCount = new IntWrapper();
         //reopen the prompts in the answer
         if(isRefreshRepromptCalled && promptAnswer != null && promptAnswer.length() > 0)
            promptAnswer = reOpenPrompts(promptAnswer,promptCount);

         // get view settings as an xml string
         String viewAsXML = "";
         int mm = 0;
         Document DOMDoc = getViewSettingsAsDOMDoc();
         if (DOMDoc == null) {
            viewAsXML = "";
         } else {
            // The count is taken only when a specific timeout is given. With -1 the instance
            // receives -1; with timeout 2 and 3 manipulations it receives 5.
            if (requestTimeout != INCLUDE_ALL_ROWS) {
               mm = WebUtils.getNumberOfManipulations(DOMDoc);
            }
            viewAsXML = getDomSupport().serialize(DOMDoc);
         }

         // call the server to refresh
         try {
            // Reprompting ORs 0x1000 into the flags for this call only; the field keeps its value.
            rs.Refresh(factory.getIServerSession().getSessionID(), messageID, isRefreshRepromptCalled ? (executionFlags | 0x1000) : executionFlags, resultFlags,
               promptAnswer, viewAsXML, (resultWindow == null ? "" : resultWindow.getXML()), "", styleXSL, "", requestTimeout, iw);
         } catch (MSTRWebAPIException w) {
            throw new WebObjectsException(w);
         }
         // create the report instance
         rval = WebReportInstanceImpl.getNewReportInstance(factory, messageID, requestTimeout + mm);

         // get the status
         rval.setStatus(iw.getInt());

         // Package-visible fields on the instance, set directly without setters.
         rval.promptCountForRefresh = promptCount.getInt();
         rval.isRefreshRepromptCalled = isRefreshRepromptCalled;
      } finally {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASSNAME, methodName, rval);
         }
      }

      return rval;
   }

   // clears the "cl" attribute of the nested prompts and counts them
   private String reOpenPrompts(String promptAnswer,IntWrapper promptCount) throws WebObjectsException
   {
      String newPromptAnswer = "";

      // Guards direct calls; refresh already skips this for empty answers.
      if(promptAnswer == null || promptAnswer.length() == 0)
         return newPromptAnswer;

      try
      {
         Document D = getDomSupport().parse(promptAnswer);
         Node root = D.getDocumentElement();

         int count = 0;
         if("mi".equals(root.getNodeName()))
         {
            NodeList n = root.getChildNodes();
            for(int i=0;i<n.getLength();i++)
            {
               Node in = n.item(i);

               if("in".equals(in.getNodeName()))
               {
                  NodeList on = in.getChildNodes();
                  for(int j=0;j<on.getLength();j++)
                  {
                     Node oi = on.item(j);
                     if("oi".equals(oi.getNodeName()))
                     {
                        NodeList smn = oi.getChildNodes();
                        for(int k=0;k<smn.getLength();k++)
                        {
                           Node mi = smn.item(k);
                           if("mi".equals(mi.getNodeName()))
                           {
                              NodeList pn = mi.getChildNodes();
                              for(int l=0;l<pn.getLength();l++)
                              {
                                 Node pi = pn.item(l);
                                 if("pif".equals(pi.getNodeName()))
                                 {
                                    Element pie = (Element)pi;
                                    pie.setAttribute("cl","0");
                                    count++;
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
         promptCount.setInt(count);
         newPromptAnswer = getDomSupport().serialize(D);
      }
      catch (XMLSupportException e)
      {
         WebObjectsException xme = new WebObjectsException(e.getMessage(), -2147205070);
         Log.logger.logp(Level.SEVERE, CLASSNAME, "reOpenPrompts", "EXCEPTION", xme);
         throw xme;
      }

      return newPromptAnswer;
   }

   /**
    * Builds drill XML by one of two routes, asks the document server to drill from the document
    * message, and wraps the returned report message through getInstance. Mode handling therefore
    * follows lastExecutionMode. Server errors are wrapped without inbox cleanup.
    */
   public WebReportInstance getInstanceFromRWDrill(RWDrill2ReportSettings drillSettings, int requestTimeout) throws WebObjectsException {
      final String methodName = "getInstanceFromRWDrill";
      WebReportInstance rval = null;

      try {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASSNAME, methodName, new Object[] { drillSettings });
         }
         String drillXML = "";
         // A fix-template drill filters on the selected node and elements; otherwise the drill
         // follows the drill path key.
         if (drillSettings.getDrillToFixTemplate()) {
            drillXML = WebDrillPathImpl.getFilterOnSelectionsXML(null, drillSettings.getDrillProperties(), drillSettings.getNodeKey(), drillSettings.getTreeType(), drillSettings.getGroupByElements());
         } else {
            drillXML = WebDrillPathImpl.getDrillXML(drillSettings.getDrillPathKey(), drillSettings.getDrillElements(), drillSettings.getDrillProperties(), drillSettings.getGroupByElements(), factory);
         }

         // now actually execute
         // call the objects version of execute that returns the message ID
         StringWrapper sw = new StringWrapper();

         // get the document server object
         IDSSXMLDocumentServer ds = WebUtils.getDocumentServer();

         try {
            ds.Drill(factory.getIServerSession().getSessionID(), drillSettings.getRWMessageID(), drillXML, -1, requestTimeout, sw);
         } catch (MSTRWebAPIException w) {
            throw new WebObjectsException(w);
         }

         return getInstance(sw.getString());
      } finally {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASSNAME, methodName, rval);
         }
      }
   }

   public WebReportInstance getInstanceFromRWDrill(RWDrill2ReportSettings drillSettings) throws WebObjectsException {
      // Defaults the request timeout to 2.
      return getInstanceFromRWDrill(drillSettings, 2);
   }

   // get the latest instance from a report schedule
   public WebReportInstance getInstanceFromSchedule(WebSchedule schedule) throws WebObjectsException {
      final String methodName = "getInstanceFromSchedule";
      WebReportInstance rval = null;

      try {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASSNAME, methodName, schedule);
         }
         if (schedule.getRequest().getStatement().getStatementType() != 1) {
            IllegalArgumentException iae = new IllegalArgumentException("The Schedule passed is not a Report Schedule.");
            Log.logger.logp(Level.WARNING, CLASSNAME, "getInstanceFromSchedule", "EXCEPTION", iae);
            throw iae;
         }
         WebReportStatementImpl statement = (WebReportStatementImpl) schedule.getRequest().getStatement();
         String id = statement.getTargetID();
         if (id == null || id.length() == 0) {
            IllegalArgumentException iae = new IllegalArgumentException("The Schedule passed does not have a valid target.");
            Log.logger.logp(Level.WARNING, CLASSNAME, "getInstanceFromSchedule", "EXCEPTION", iae);
            throw iae;
         }

         // support prompt answers
         String promptAnswer = ((WebContentStatementImpl) schedule.getRequest().getStatement()).getCurrentPromptAnswer();
         String resultWindowXML = "";
         if (resultWindow != null) {
            resultWindowXML = resultWindow.getXML();
         }
         String viewSettings = statement.getViewSettings();

         // replace any result flags we don't want to come from the schedule
         int executionFlags = statement.getExecutionFlags();
         // This local shadows the field. Example: statement flags 0x30800 become 0x800 here, and
         // become 0 at the next step unless this source's flags also carry 0x800. Bit 0x800 is
         // never added when the statement lacks it.
         executionFlags = executionFlags & ~0x10000 & ~0x20000;
         if ((this.executionFlags & 0x800) == 0) {
            executionFlags = executionFlags & ~0x800;
         }

         // now actually execute
         return executeReport(id, executionFlags, promptAnswer, viewSettings, resultWindowXML, webGraphProperties, "");
      } finally {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASSNAME, methodName, rval);
         }
      }
   }

   /**
    * Accepts only content of type 3 at the given index, then executes it with that content's
    * current prompt answer.
    */
   public WebReportInstance getInstanceFromSubscription(WebSubscription subscription, int contentPositionIndex) throws WebObjectsException {
      final String methodName = "getInstanceFromSubscription";
      WebReportInstance rval = null;

      try {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASSNAME, methodName, subscription);
         }

         if (subscription.getContent(contentPositionIndex).getContentType() != 3) {
            IllegalArgumentException iae = new IllegalArgumentException("The Subscription passed is not a Report Subscription.");
            Log.logger.logp(Level.WARNING, CLASSNAME, "getInstanceFromSubscription", "EXCEPTION", iae);
            throw iae;
         }

         WebSubscriptionContentReport subscriptionContent = (WebSubscriptionContentReport) subscription.getContent(contentPositionIndex);

         SubscriptionContentHostReport reportContent = (SubscriptionContentHostReport) subscriptionContent;
         String promptAnswer = reportContent.getCurrentPromptAnswer();

         return getInstanceFromSubscription(subscription, contentPositionIndex, promptAnswer);
      } finally {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASSNAME, methodName, rval);
         }
      }
   }

   /**
    * Same as the indexed variant, but reads the subscription's single content.
    */
   public WebReportInstance getInstanceFromSubscription(WebSubscription subscription) throws WebObjectsException {
      final String methodName = "getInstanceFromSubscription";
      WebReportInstance rval = null;

      try {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASSNAME, methodName, subscription);
         }
         if (subscription.getContent().getContentType() != 3) {
            IllegalArgumentException iae = new IllegalArgumentException("The Subscription passed is not a Report Subscription.");
            Log.logger.logp(Level.WARNING, CLASSNAME, "getInstanceFromSubscription", "EXCEPTION", iae);
            throw iae;
         }
         WebSubscriptionContentReport subscriptionContent = (WebSubscriptionContentReport) subscription.getContent();
         SubscriptionContentHostReport reportContent = (SubscriptionContentHostReport) subscriptionContent;

         // get the new report content
         String promptAnswer = reportContent.getCurrentPromptAnswer();

         return getInstanceFromSubscription(subscription, promptAnswer);
      } finally {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASSNAME, methodName, rval);
         }
      }
   }

   // the hidden version of getInstanceFromSubscription
   WebReportInstance getInstanceFromSubscription(WebSubscription subscription, int contentPositionIndex, String promptAnswer) throws WebObjectsException {
      final String methodName = "getInstanceFromSubscription";
      WebReportInstance rval = null;

      try {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASSNAME, methodName, subscription);
         }
         if (subscription.getContent(contentPositionIndex).getContentType() != 3) {
            IllegalArgumentException iae = new IllegalArgumentException("The Subscription passed is not a Report Subscription.");
            Log.logger.logp(Level.WARNING, CLASSNAME, "getInstanceFromSubscription", "EXCEPTION", iae);
            throw iae;
         }
         WebSubscriptionContentReport subscriptionContent = (WebSubscriptionContentReport) subscription.getContent(contentPositionIndex);
         SubscriptionContentHostReport reportContent = (SubscriptionContentHostReport) subscriptionContent;

         // get the new report id
         String id = subscriptionContent.getID();

         if (id == null || id.length() == 0) {
            IllegalArgumentException iae = new IllegalArgumentException("The Subscription passed does not have a valid target.");
            Log.logger.logp(Level.WARNING, CLASSNAME, "getInstanceFromSubscription", "EXCEPTION", iae);
            throw iae;
         }

         // get the result window
         WebResultWindow window = null;
         if (resultWindow == null) {
            window = reportContent.getResultWindow();
         } else {
            window = resultWindow;
         }
         String resultWindowXML = "";
         if (window != null) {
            resultWindowXML = ((WebResultWindowImpl) window).getXML();
         }

         // get manipulations
         String deltaXML = reportContent.getDeltaXML();
         WebGraphPropertiesImpl graphProps = null;

         // append necessary tags into manipulations
         if (deltaXML != null && deltaXML.length() > 0 && !deltaXML.startsWith("<vss")) {

            deltaXML = "<vss><vpr>" + deltaXML + "</vpr></vss>";

            // get graph properties
            if (this.webGraphProperties != null && this.webGraphProperties.isModified()) {
               // user has modified properties for this run. Use those
               graphProps = this.webGraphProperties;
            } else {
               // the overall report is using the default. Use the
               // user property if any
               graphProps = (WebGraphPropertiesImpl) reportContent.getGraphProperties();
            }

         }

         // now actually execute
         return executeReport(id, executionFlags, promptAnswer, deltaXML, resultWindowXML, graphProps, subscription.getRecipientSubscriptionIDForPersonalView());
      } finally {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASSNAME, methodName, rval);
         }
      }
   }

   // the hidden version of getInstanceFromSubscription
   WebReportInstance getInstanceFromSubscription(WebSubscription subscription, String promptAnswer) throws WebObjectsException {
      final String methodName = "getInstanceFromSubscription";
      WebReportInstance rval = null;

      try {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASSNAME, methodName, subscription);
         }
         if (subscription.getContent().getContentType() != 3) {
            IllegalArgumentException iae = new IllegalArgumentException("The Subscription passed is not a Report Subscription.");
            Log.logger.logp(Level.WARNING, CLASSNAME, "getInstanceFromSubscription", "EXCEPTION", iae);
            throw iae;
         }
         WebSubscriptionContentReport subscriptionContent = (WebSubscriptionContentReport) subscription.getContent();
         SubscriptionContentHostReport reportContent = (SubscriptionContentHostReport) subscriptionContent;

         // get the new report id
         String id = subscriptionContent.getID();

         if (id == null || id.length() == 0) {
            IllegalArgumentException iae = new IllegalArgumentException("The Subscription passed does not have a valid target.");
            Log.logger.logp(Level.WARNING, CLASSNAME, "getInstanceFromSubscription", "EXCEPTION", iae);
            throw iae;
         }

         // get the result window
         WebResultWindow window = null;
         if (resultWindow == null) {
            window = reportContent.getResultWindow();
         } else {
            window = resultWindow;
         }
         String resultWindowXML = "";
         if (window != null) {
            resultWindowXML = ((WebResultWindowImpl) window).getXML();
         }

         // get manipulations
         String deltaXML = reportContent.getDeltaXML();
         WebGraphPropertiesImpl graphProps = null;

         // append necessary tags into manipulations
         if (deltaXML != null && deltaXML.length() > 0 && !deltaXML.startsWith("<vss")) {

            deltaXML = "<vss><vpr>" + deltaXML + "</vpr></vss>";

            // get graph properties
            if (this.webGraphProperties != null && this.webGraphProperties.isModified()) {
               // user has modified properties for this run. Use those
               graphProps = this.webGraphProperties;
            } else {
               // the overall report is using the default. Use the
               // user property if any
               graphProps = (WebGraphPropertiesImpl) reportContent.getGraphProperties();
            }

         }

         // get external parameters
         String extendedParameter = "";

         extendedParameter = subscription.getRecipientSubscriptionIDForPersonalView();

         // now actually execute
         return executeReport(id, executionFlags, promptAnswer, deltaXML, resultWindowXML, graphProps, extendedParameter);
      } finally {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASSNAME, methodName, rval);
         }
      }
   }

   /**
    * Shared by the schedule and subscription paths. With non-empty deltaXML, this source's style,
    * preview, filter and the given graph properties are merged into it. With empty deltaXML, no
    * view settings are sent at all, so even a configured style or filter is omitted.
    */
   private WebReportInstance executeReport(String id, int executionFlags, String promptAnswer, String deltaXML, String resultWindowXML, WebGraphPropertiesImpl graphProps, String extendedParameter) throws WebObjectsException {
      IDSSXMLReportServer rs = WebUtils.getReportServer();
      StringWrapper sw = new StringWrapper();
      IntWrapper iw = new IntWrapper();
      String viewAsXML = "";
      WebReportInstance rval = null;

      int manCnt = 0;
      try {
         // apply view manipulations
         if (deltaXML != null && deltaXML.length() > 0) {

            Document D = getDomSupport().parse(deltaXML);
            // Never null here, because a stored document always yields at least a copy.
            Document vssDoc = getViewSettingsAsDOMDoc(D, graphProps, null);

            manCnt = WebUtils.getNumberOfManipulations(vssDoc);
            viewAsXML = getDomSupport().serialize(vssDoc);
         }

         int executionResultFlags = resultFlags;
         // set 2D tabular result flag
         if ((executionFlags & 0x4000000) != 0) {
            executionResultFlags |= 0x20000000;
         }
         try {
            rs.Execute(factory.getIServerSession().getSessionID(), id, executionFlags, executionResultFlags, promptAnswer, viewAsXML, resultWindowXML, "", -1,
               styleXSL, "", sw, iw, extendedParameter);
         } catch (MSTRWebAPIException w) {
            handleFailedExecution(sw, w);
         }

         // create the resulting report instance
         rval = WebReportInstanceImpl.getNewReportInstance(factory, sw.getString(), 0+manCnt);
         // The instance is always put in mode 1 with this source's export settings, regardless of
         // lastExecutionMode.
         initializeExecutionSettings(1, (WebReportInstanceImpl) rval);
         copyFlagAndWindow(rval, executionResultFlags);

      } catch (XMLSupportException xme) {
         // An unparseable deltaXML surfaces as a WebObjectsException.
         WebObjectsException xmoe = new WebObjectsException(xme.getMessage(), -2147205070);
         Log.logger.logp(Level.SEVERE, CLASSNAME, "executeReport", "EXCEPTION", xmoe);
         throw xmoe;
      }

      return rval;
   }

   /**
    * Always ends by throwing the wrapped server error. For one specific error code, it first tries
    * to remove the message whose ID sw currently holds from the inbox. A removal failure is
    * ignored so the original error still reaches the caller.
    */
   private void handleFailedExecution(StringWrapper sw, MSTRWebAPIException w) throws WebObjectsException {
      if (w.getErrorCode() == -2147205473) {
         // remove the failed message from the inbox
         IDSSXMLInbox ix = DSSXMLClassFactory.getServerSessionInstance().getInbox();
         try {
            ix.RemoveFromInbox(factory.getIServerSession().getSessionID(), "<if><fe mid=\"" + sw.getString() + "\" /></if>", 0);
         }catch (MSTRWebAPIException e1){
            //if exception occurs in deleting the message
            //just ignore it
         }
      }
      throw new WebObjectsException(w);

   }

   /**
    * Returns fresh default settings; they are not stored in this source.
    */
   public WebReportExecutionSettings newExecutionSettings() {
      return new WebReportExecutionSettingsImpl();
   }

   /**
    * Read only by the getInstance and history-list paths, and by the drill path through
    * getInstance.
    */
   public void setLastExecutionMode(int mode) {
      lastExecutionMode = mode;

   }

   public WebReportInstance importCube(PostedFile file, String initialId) throws WebObjectsException {
      // Chain defaults: null description, then request timeout 0.
      return importCube(file, initialId, null);
   }

   public WebReportInstance importCube(PostedFile file, String initialId, String description) throws WebObjectsException {
      return importCube(file, initialId, description, 0);
   }

   /**
    * Streams the posted file's name, type, length and content with the current flags, sending no
    * view settings or window. The instance gets 0 manipulations and no mode, flag or window setup.
    * An IOException from opening the stream is wrapped.
    */
   public WebReportInstance importCube(PostedFile file, String initialId, String description, int requestTimeout) throws WebObjectsException {
      final String methodName = "getNewInstance";
      WebReportInstanceImpl rval = null;
      try {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASSNAME, methodName, file);
         }

         // call the objects version of execute that returns the message ID
         StringWrapper sw = new StringWrapper();
         IntWrapper iw = new IntWrapper();

         // call the objects version of execute that returns the message ID
         IDSSXMLReportServer rs = WebUtils.getReportServer();
         int execResultFlags = this.resultFlags;

         try {
            rs.ImportCube(factory.getIServerSession().getSessionID(), initialId, file.getName(), file.getType(), file.getLength(), file.getInputStream(), executionFlags,
               execResultFlags, requestTimeout, "", description, sw, iw);
         } catch (MSTRWebAPIException w) {
            handleFailedExecution(sw, w);
         } catch (IOException ioe) {
            throw new WebObjectsException(ioe);
         }
         rval = WebReportInstanceImpl.getNewReportInstance(factory, sw.getString(), 0);
      } finally {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASSNAME, methodName, rval);
         }
      }

      return rval;

   }

   /**
    * Same as the three-ID variant, but also passes a project ID and a second ID to the server.
    */
   public WebReportInstance importCube(PostedFile file, String projectId, String initialId, String secondId, String description, int requestTimeout) throws WebObjectsException {
      final String methodName = "getNewInstance";
      WebReportInstanceImpl rval = null;
      try {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASSNAME, methodName, file);
         }

         // call the objects version of execute that returns the message ID
         StringWrapper sw = new StringWrapper();
         IntWrapper iw = new IntWrapper();

         // call the objects version of execute that returns the message ID
         IDSSXMLReportServer rs = WebUtils.getReportServer();
         int execResultFlags = this.resultFlags;

         try {
            rs.ImportCube(factory.getIServerSession().getSessionID(), projectId, initialId, secondId, file.getName(), file.getType(), file.getLength(), file.getInputStream(), executionFlags,
               execResultFlags, requestTimeout, "", description, sw, iw);
         } catch (MSTRWebAPIException w) {
            handleFailedExecution(sw, w);
         } catch (IOException ioe) {
            throw new WebObjectsException(ioe);
         }
         rval = WebReportInstanceImpl.getNewReportInstance(factory, sw.getString(), 0);
      } finally {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASSNAME, methodName, rval);
         }
      }

      return rval;
   }

   /**
    * Sends the data as a string together with connection mapping fields instead of a stream;
    * unlike the file variants it logs no entry.
    */
   public WebReportInstance importCube(String name, String initialId, String secondId, String projectId, String connectMap, String radioName, String serverName, long length, String inputData, String contentType,
         int requestTimeout) throws WebObjectsException {
      final String methodName = "getNewInstance";
      WebReportInstanceImpl rval = null;

      try {

         // call the objects version of execute that returns the message ID
         StringWrapper sw = new StringWrapper();
         IntWrapper iw = new IntWrapper();

         // call the objects version of execute that returns the message ID
         IDSSXMLReportServer rs = WebUtils.getReportServer();
         int execResultFlags = this.resultFlags;

         try {
            rs.ImportCube(factory.getIServerSession().getSessionID(), name, initialId, secondId, inputData, contentType, length, connectMap, radioName, serverName, null, executionFlags,
               execResultFlags, requestTimeout, "", projectId, sw, iw);
         } catch (MSTRWebAPIException w) {
            handleFailedExecution(sw, w);
         }
         rval = WebReportInstanceImpl.getNewReportInstance(factory, sw.getString(), 0);
      } finally {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASSNAME, methodName, rval);
         }
      }

      return rval;

   }

   /**
    * File-stream variant that also passes a name, connection map and server name.
    */
   public WebReportInstance importCube(PostedFile file, String projectId, String initialId, String secondId, String description, String name, String connectMap, String serverName, int requestTimeout)
         throws WebObjectsException {
      final String methodName = "getNewInstance";
      WebReportInstanceImpl rval = null;
      try {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASSNAME, methodName, file);
         }

         // call the objects version of execute that returns the message ID
         StringWrapper sw = new StringWrapper();
         IntWrapper iw = new IntWrapper();

         // call the objects version of execute that returns the message ID
         IDSSXMLReportServer rs = WebUtils.getReportServer();
         int execResultFlags = this.resultFlags;

         try {
            rs.ImportCube(factory.getIServerSession().getSessionID(), projectId, initialId, secondId, file.getName(), file.getType(), file.getLength(), name, connectMap, serverName,
               file.getInputStream(), executionFlags, execResultFlags, requestTimeout, "", description, sw, iw);
         } catch (MSTRWebAPIException w) {
            handleFailedExecution(sw, w);
         } catch (IOException ioe) {
            throw new WebObjectsException(ioe);
         }
         rval = WebReportInstanceImpl.getNewReportInstance(factory, sw.getString(), 0);
      } finally {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASSNAME, methodName, rval);
         }
      }

      return rval;

   }

   /**
    * Variant driven by the sourceSQL text instead of file content.
    */
   public WebReportInstance importCube(String initialid, String secondId, int requestTimeout, String sourceSQL) throws WebObjectsException {
      WebReportInstanceImpl rval = null;
      // call the objects version of execute that returns the message ID
      StringWrapper sw = new StringWrapper();
      IntWrapper iw = new IntWrapper();

      // call the objects version of execute that returns the message ID
      IDSSXMLReportServer rs = WebUtils.getReportServer();
      int execResultFlags = this.resultFlags;

      try {
         rs.ImportCube(factory.getIServerSession().getSessionID(), initialid, sourceSQL, executionFlags, execResultFlags, requestTimeout, "", secondId, sw, iw);
      } catch (MSTRWebAPIException w) {
         handleFailedExecution(sw, w);
      }
      rval = WebReportInstanceImpl.getNewReportInstance(factory, sw.getString(), 0);

      return rval;
   }

   /**
    * Streams the UTF-8 bytes of description as the content; a null description throws
    * NullPointerException before any server call.
    */
   public WebReportInstance importCube(String name, String initialId, String secondId, String id, int requestTimeout, String description) throws WebObjectsException {
      WebReportInstanceImpl rval = null;

      // call the objects version of execute that returns the message ID
      StringWrapper sw = new StringWrapper();
      IntWrapper iw = new IntWrapper();

      // call the objects version of execute that returns the message ID
      IDSSXMLReportServer rs = WebUtils.getReportServer();
      int execResultFlags = this.resultFlags;
      try {
         rs.ImportCube(factory.getIServerSession().getSessionID(), name, initialId, secondId, "", "", description.length(), new ByteArrayInputStream(description.getBytes("UTF-8")), executionFlags,
               execResultFlags, requestTimeout, "", id, sw, iw);
      } catch (MSTRWebAPIException w) {
         handleFailedExecution(sw, w);
      } catch (IOException ioe) {
         throw new WebObjectsException(ioe);
      }
      rval = WebReportInstanceImpl.getNewReportInstance(factory, sw.getString(), 0);

      return rval;
   }

   public WebReportInstance importCube(String name, String initialid) throws WebObjectsException {
      // Chain defaults: null secondId, then request timeout 0.
      return importCube(name, initialid, null);
   }

   public WebReportInstance importCube(String name, String initialid, String secondId) throws WebObjectsException {
      return importCube(name, initialid, secondId, 0);
   }

   public WebReportInstance importCube(String name, String initialid, String secondId, int requestTimeout) throws WebObjectsException {
      WebReportInstanceImpl rval = null;

      // call the objects version of execute that returns the message ID
      StringWrapper sw = new StringWrapper();
      IntWrapper iw = new IntWrapper();

      // call the objects version of execute that returns the message ID
      IDSSXMLReportServer rs = WebUtils.getReportServer();
      int execResultFlags = this.resultFlags;
      try {
         rs.ImportCube(factory.getIServerSession().getSessionID(), initialid, name, executionFlags, execResultFlags, requestTimeout, "", secondId, sw, iw);
      } catch (MSTRWebAPIException w) {
         handleFailedExecution(sw, w);
      }
      rval = WebReportInstanceImpl.getNewReportInstance(factory, sw.getString(), 0);

      return rval;
   }

   public WebReportInstance importCube(String name, String initialId, String secondId, String description, String id, int requestTimeout) throws WebObjectsException {
      WebReportInstanceImpl rval = null;

      // call the objects version of execute that returns the message ID
      StringWrapper sw = new StringWrapper();
      IntWrapper iw = new IntWrapper();

      // call the objects version of execute that returns the message ID
      IDSSXMLReportServer rs = WebUtils.getReportServer();
      int execResultFlags = this.resultFlags;
      try {
         rs.ImportCube(factory.getIServerSession().getSessionID(), initialId, secondId, description, name, executionFlags, execResultFlags, requestTimeout, "", id, sw, iw);
      } catch (MSTRWebAPIException w) {
         handleFailedExecution(sw, w);
      }
      rval = WebReportInstanceImpl.getNewReportInstance(factory, sw.getString(), 0);

      return rval;
   }

   /**
    * Returns the string the server gives back; the wrappers are filled but otherwise unused, and
    * the password is passed through unchanged.
    */
   public String uploadWallet(PostedFile file, String projectId, String initialId, String secondId, String description, int requestTimeout, String password) throws WebObjectsException {
      final String methodName = "getNewInstance";
      String rval = "";
      try {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASSNAME, methodName, file);
         }

         // call the objects version of execute that returns the message ID
         StringWrapper sw = new StringWrapper();
         IntWrapper iw = new IntWrapper();

         // call the objects version of execute that returns the message ID
         IDSSXMLReportServer rs = WebUtils.getReportServer();
         int execResultFlags = this.resultFlags;

         try {
            rval = rs.UploadWallet(factory.getIServerSession().getSessionID(), projectId, initialId, secondId, file.getName(), file.getType(), file.getLength(), file.getInputStream(),
               executionFlags, execResultFlags, requestTimeout, "", description, sw, iw, password);
         } catch (MSTRWebAPIException w) {
            handleFailedExecution(sw, w);
         } catch (IOException ioe) {
            throw new WebObjectsException(ioe);
         }
      } finally {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASSNAME, methodName, rval);
         }
      }

      return rval;

   }

   public WebReportInstance changeImportedCube(int cubeId, String name, String projectId, String id, boolean replaceCube, String description) throws WebObjectsException {
      // Delegates with no chunk number or flags, length 0 and an empty password.
      return changeImportedCube(cubeId, name, projectId, id, replaceCube, description, null, null, 0);
   }

   public WebReportInstance changeImportedCube(int cubeId, String name, String projectId, String id, boolean replaceCube, String description, String chunkNumber, String flags, int length) throws WebObjectsException {
      return changeImportedCube(cubeId, name, projectId, id, replaceCube, description, null, null, 0, "");

   }

   /**
    * Changes an existing imported cube identified by cubeId and wraps the message ID left in sw.
    */
   public WebReportInstance changeImportedCube(int cubeId, String name, String projectId, String id, boolean replaceCube, String description, String chunkNumber, String flags, int length, String password)
         throws WebObjectsException {
      final String methodName = "getNewInstance";
      WebReportInstanceImpl rval = null;
      try {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASSNAME, "changeCube", new Object[] { String.valueOf(cubeId), name });
         }

         // call the objects version of execute that returns the message ID
         StringWrapper sw = new StringWrapper();
         // Pre-seeds the wrapper, so if the call leaves it unchanged, the instance and any inbox
         // cleanup use this ID.
         if (StringUtils.isNotEmpty(id)) {
            sw.setString(id);
         }
         IntWrapper iw = new IntWrapper();

         // call the objects version of execute that returns the message ID
         IDSSXMLReportServer rs = WebUtils.getReportServer();
         int execResultFlags = this.resultFlags;

         try {
            rs.ChangeImportedCube(factory.getIServerSession().getSessionID(), projectId, cubeId, name, replaceCube, description, chunkNumber, flags,
               executionFlags, execResultFlags, length, "", sw, iw, password);
         } catch (MSTRWebAPIException w) {
            handleFailedExecution(sw, w);
         }
         rval = WebReportInstanceImpl.getNewReportInstance(factory, sw.getString(), 0);
      } finally {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASSNAME, methodName, rval);
         }
      }

      return rval;

   }

   public String setCubeMapping(String initialId, String secondId) throws WebObjectsException {
      return setCubeMapping(initialId, secondId, null);
   }

   public String setCubeMapping(String initialId, String secondId, String name) throws WebObjectsException {
      return setCubeMapping(initialId, secondId, null, "");
   }

   /**
    * Returns the server's string; server errors are wrapped directly with no inbox cleanup.
    */
   public String setCubeMapping(String initialid, String secondId, String tableName, String mapping) throws WebObjectsException {
      String rval = "";

      IDSSXMLReportServer rs = WebUtils.getReportServer();
      try {
         rval = rs.SetCubeMapping(factory.getIServerSession().getSessionID(), initialid, secondId, tableName, mapping);
      } catch (MSTRWebAPIException w) {
         throw new WebObjectsException(w);
      }
      return rval;
   }

   /**
    * Looks up the session's project through a shared cache and returns the setting's value, or
    * null when no setting has that ID. Cache failures are wrapped.
    */
   public String getDIProjectSettings(int setId) throws WebObjectsException {
      String rval = null;
      try {
         DISettingsProjectReferenceCache cache = DISettingsProjectReferenceCache.getInstance();
         WebProjectReference projRef = (WebProjectReference) cache.get(factory.getIServerSession());
         WebProjectSettings projSettings = projRef.getProjectSettings();
         WebProjectSetting setting = projSettings.getItemByID(setId);
         if (setting != null) {
            rval = setting.getValue();
         }
      } catch (CacheException e) {
         throw new WebObjectsException(e);
      }
      return rval;
   }

   /**
    * Sends the posted file stream with the size limit, MIME flag and encoding, and returns the
    * server's string; stream and server errors are both wrapped.
    */
   public String getBinaryFileContent(PostedFile file, int maxFileLength, boolean isMIME, String encoding) throws WebObjectsException {
      final String methodName = "getBinaryFileContent";
      String rval = null;
      try {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASSNAME, methodName, new Object[] { file, String.valueOf(maxFileLength), String.valueOf(isMIME), encoding });
         }

         // call the objects version
         IDSSXMLReportServer rs = WebUtils.getReportServer();
         try {
            rval = rs.GetBinaryFileContent(factory.getIServerSession().getSessionID(), file.getName(), file.getType(), file.getLength(), file.getInputStream(), maxFileLength, isMIME, encoding);
         } catch (MSTRWebAPIException w) {
            throw new WebObjectsException(w);
         } catch (IOException ioe) {
            throw new WebObjectsException(ioe);
         }
      } finally {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASSNAME, methodName, rval);
         }
      }

      return rval;

   }

   /**
    * The filter is kept by reference, and its getXML() is called again each time a view document
    * is built; null removes the filter delta.
    */
   @Override
   public void setViewFilter(WebFilter filter) {

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, CLASSNAME, "setViewFilter", "Property value", filter != null ? filter.getXML() : "");
      }
      this.viewFilter = filter;
      return;
   }

   @Override
   public WebFilter getViewFilter() {
      return this.viewFilter;
   }

}
