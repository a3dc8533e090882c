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

import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.Attributes;

/**
 * <p>
 * WebReportSourceImpl represents a Intelligence Server report. 
 * It acts as a factory for WebReportInstances, which contain report data.
 * WebReportSource can be used to execute a report or a cube.
 * </p>
 */
class WebReportSourceImpl extends WebDomSupport implements WebReportSource {
   
   private WebObjectsFactory factory;
   /**
    * Default execution flags; getNewInstance replaces this value with the adjusted flags of each
    * run, and getInstanceFromSchedule reads its 0x800 bit.
    */
   private int executionFlags = 384;
   /**
    * Default result flags (0x20020); setResultFlags always keeps bit 0x20 set, but this initial
    * value is not passed through it.
    */
   private int resultFlags = 131104;
   private WebResultWindowImpl resultWindow = null;
   private String styleXSL = "";
   private String styleID;
   private String styleName;
   private String promptAnswer;
   private WebGraphPropertiesImpl webGraphProperties = null;
   private Document viewSettings = null;
   private RWDrill2ReportSettings rwDrill2ReportSettings;
   /**
    * Read by getInstance to decide whether an export mode must be restored; 1 is the normal mode.
    */
   private int lastExecutionMode; //used to restore different executionModes
   private static final String CLASSNAME = "com.ralrerix.web.objects.WebReportSourceImpl";
   /**
    * Report ID used by the no-argument getNewInstance.
    */
   private static final String emptyReportID = "05B202B9999F4C1AB960DA6208CADF3D";
   private WebReportExportSettingsImpl exportSettings;
   
   /** creates a WebReportSource for the given factory
    * @param factory
    */
   WebReportSourceImpl(WebObjectsFactory factory)
   {
      this.factory = factory;
      this.styleID = null;
      this.styleName = null;
      this.promptAnswer = "";
   }

   /**
    * Get a new Instance from this Report Source.
    * A new instance of this report is executed and
    * is assigned a new instance ID. The Report
    * will not contain any manipulations or prompt
    * answers.
    */
   public WebReportInstance getNewInstance() throws WebObjectsException {
      return getNewInstance(emptyReportID);
   }

   /** This method will return the Export Settings which
    * are defined in the WebReportSource.
    * The WebReportSource settings will be used
    * when the given ExecutionMode is a file export.
    * @param executionMode the execution mode which specifies which type of Export Settings to return; must not be the normal mode (1).
    */
   public WebReportExportSettings getExportSettings(int executionMode)
   {
	  // Export settings exist only for export modes, so the normal mode (1) is refused.
	  if(executionMode == 1)    	  
	      throw new IllegalArgumentException("Please set the right execution mode before trying to manipulate export settings");
	
	  // Created once, for the mode given on the first call; later calls return the same object
	  // whatever mode they pass.
	  if(exportSettings == null)   
		  exportSettings = WebReportExportSettingsFactory.getInstance().createNewExportSettings(factory, executionMode, null);
	  
      return exportSettings;
   }
   
	/**
	 * Returns "" for non-export modes; for export modes it creates the export settings if they do
	 * not exist yet.
	 */
	private String getExtParam(int executionMode)
	{
		String extParam = "";
		if(isExportMode(executionMode))
		{
			extParam = ((WebReportExportSettingsImpl)(getExportSettings(executionMode))).getExtendableParameters();
		}

		return extParam;
	}

	
	/**
	 * Modes 2 to 5 are export modes; everything else, including 1, is not.
	 */
	static boolean isExportMode(int executionMode)
	{
		boolean bReturn =false;

		switch(executionMode)
		{
			case 2:
			case 3:
			case 4:
			case 5:
				bReturn = true;
				break;
			default:
				break;
		}

		return bReturn;
	}
   
   
   /**
    * Get a new Instance from this Report Source.
    * An new instance of this report is executed and
    * is assigned a new instance ID. The Report
    * will not contain any manipulations or prompt
    * answers.
    * @param reportID The ID of the report on the Intelligence Server
    */
   public WebReportInstance getNewInstance(String reportID)
      throws WebObjectsException {
      
      // Mode 1 is the normal, non-export execution.
      return getNewInstance(new WebReportExecutionSettingsImpl(reportID,1));

      }
      
      /**
       * @see com.ralrerix.web.objects.WebReportSource#getNewInstance(com.ralrerix.web.objects.WebReportExecutionSettings)
       */
      public WebReportInstance getNewInstance(WebReportExecutionSettings executionSettings) throws WebObjectsException {
       
      //Declarando variáveis
         WebReportInstance returnValue = null;
         StringWrapper messageIDIntPtrW = new StringWrapper();
         IntWrapper reportStatusW = new IntWrapper();
         int numberofManipulationsApplied = 0;
         String reportID = executionSettings.getReportID();
         String xmlManipulations = "";
         String windowString = "";   
         int logEnumFlags = resultFlags;

         try {
         
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASSNAME, "getNewInstance", executionSettings);
         }
         
         // An empty window string is sent when no result window was ever requested from this
         // source.
         if (null != resultWindow) {
            windowString = resultWindow.getXML();
         } else {
            windowString = "";
         }   
         
         //Adjust execution flags according to execution mode of export
         executionFlags = ((WebReportExecutionSettingsImpl)executionSettings).getAdjustedExecutionFlags(executionFlags);
         
         //Get the IDSSXMLReportServer interface
         IDSSXMLReportServer reportServer = WebUtils.getReportServer();

         //get SessionID
         String sessionID = factory.getIServerSession().getSessionID();
         
         // Null when there is nothing to send: no stored view settings and no graph, style or
         // source change.
         Document pDoc = getViewSettingsAsDOMDoc(executionSettings);
         
         if (null == pDoc)
            xmlManipulations = "";
         else
         {
            numberofManipulationsApplied = WebUtils.getNumberOfManipulations(pDoc);
            xmlManipulations = getDomSupport().serialize(pDoc);
         }
         if ((executionFlags & 0x4000000) != 0) {
            logEnumFlags = logEnumFlags | 0x20000000;
         }
         //Code to Execute the report
         try {
         reportServer.Execute( sessionID,  //Defines identification of the user's session. Past session IDs are ignored.
                               reportID, //Uniquely identifies the report to be executed.
                               executionFlags, //Defines options for processing the report.
                               logEnumFlags, //Defines the content that is returned in the Result XML document.
                               promptAnswer,
                               xmlManipulations, //Defines manipulations to the report.
                               windowString, //Defines the portion of the report to be returned to the client.
                               this.getExtParam(executionSettings.getExecutionMode()), 
                               styleXSL, //The XSL that defines the rendering of a templates resulting document instance.        
                               "", //Used by the client to specify properties that should be accessed by Web to Intelligence Server Bridge (i.e. subscription ID).
                               messageIDIntPtrW, //ID returned for a successful report, or an error code for an unsuccessful report.
                               reportStatusW); //The status code returned for executing the report.
     } catch (MSTRWebAPIException e) {   
         // handleFailedExecution always throws, so when Execute fails the code below is never
         // reached and no instance is built from an empty message ID.
         handleFailedExecution(messageIDIntPtrW, e);
     }
       
         // The message ID filled in by Execute becomes the instance ID. The manipulation count
         // lets the instance know how many view-setting deltas were already applied at execution.
         returnValue = WebReportInstanceImpl.getNewReportInstance(factory, messageIDIntPtrW.getString(), numberofManipulationsApplied);
         initializeExecutionSettings(executionSettings.getExecutionMode(), (WebReportInstanceImpl) returnValue);
         // The instance records logEnumFlags, which may include the extra bit, rather than the
         // source's plain resultFlags.
         copyFlagAndWindow(returnValue,logEnumFlags);
      } finally {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASSNAME,"getNewInstance", returnValue);
         }         
      }
      
         return returnValue;
      }

   /**
    * Applies the given execution mode and the source's export settings
    * to the report instance.
    */
   private void initializeExecutionSettings(int executionMode, WebReportInstanceImpl reportInstance) {
      reportInstance.setExecutionMode(executionMode);
      reportInstance.setLastExecutionMode(executionMode);
      reportInstance.setExportSettings(exportSettings);
   }

   /**
    * This method copys the resultFlag and resultWindow
    * set up in the ReportSource into the ReportInstance
    */
   private void copyFlagAndWindow(WebReportInstance returnValue) {
      copyFlagAndWindow(returnValue,resultFlags);
   }

   /**
    * This method copys the resultFlag and resultWindow
    * set up in the ReportSource into the ReportInstance
    */
   private void copyFlagAndWindow(WebReportInstance returnValue,int resultFlags) {
      returnValue.setResultFlags(resultFlags);
      if (resultWindow != null) {
         // The instance's result window is assumed to be non-null here.
         WebResultWindow wrw = returnValue.getResultWindow();
         if (resultWindow.checkGraphMaxColsChanged()) {
            wrw.setGraphMaxCols(resultWindow.getGraphMaxCols());
         }
         if (resultWindow.checkGraphMaxRowsChanged()) {
            wrw.setGraphMaxRows(resultWindow.getGraphMaxRows());
         }
         if (resultWindow.checkGraphStartColChanged()) {
            wrw.setGraphStartCol(resultWindow.getGraphStartCol());
         }
         if (resultWindow.checkGraphStartRowChanged()) {
            wrw.setGraphStartRow(resultWindow.getGraphStartRow());
         }
         if (resultWindow.checkGridMaxColsChanged()) {
            wrw.setGridMaxCols(resultWindow.getGridMaxCols());
         }
         if (resultWindow.checkGridMaxRowsChanged()) {
            wrw.setGridMaxRows(resultWindow.getGridMaxRows());
         }
         if (resultWindow.checkGridStartColChanged()) {
            wrw.setGridStartCol(resultWindow.getGridStartCol());
         }
         if (resultWindow.checkGridStartRowChanged()) {
            wrw.setGridStartRow(resultWindow.getGridStartRow());
         }
      }
   }

   /**
    * Get a new Instance from this Report Source.
    * An new instance of this report is executed and
    * is assigned a new instance ID. Any prompts will
    * be answered from the given partial filter, for 
    * tracing a posisition in a document based report.
    * @param docID ID of the document to execute against.
    * @param partialFilter this must point to a position in a document based report
    * @return ReportInstance the new report instance 
    */
   
   public WebReportInstance getNewInstanceFT(String docID,
                                             String partialFilter)
      throws WebObjectsException {

      //Declarando variaveis
      WebReportInstance returnValue = null;
      StringWrapper messageIDIntPtrW = new StringWrapper();
      IntWrapper reportStatusW = new IntWrapper();
      int numberofManipulationsApplied = 0;
      String windowString = "";   

      try {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASSNAME, "getNewInstanceFT", new Object[] {docID, partialFilter});
         }
         if (null != resultWindow)
            windowString = resultWindow.getXML();
         else
            windowString = "";   
         
         //Get the IDSSXMLReportServer interface
         IDSSXMLReportServer reportServer = WebUtils.getReportServer();

         //get SessionID
         String sessionID = factory.getIServerSession().getSessionID();
         
         // Unlike getNewInstance, no execution settings are passed, so no source-change delta is
         // added and the flags are not adjusted for export.
         Document pDoc = getViewSettingsAsDOMDoc();
         String xmlManipulations;
         if (null == pDoc)
            xmlManipulations = "";
         else
         {   
            numberofManipulationsApplied = WebUtils.getNumberOfManipulations(pDoc);
            xmlManipulations = getDomSupport().serialize(pDoc);
         }
         //Code to Execute the report
         try {
         reportServer.ExecuteFT( sessionID,  //Defines identification of the user's session. Past session IDs are ignored.
                                 docID, //Uniquely identifies the document to be executed.
                                 partialFilter,
                                 executionFlags, //Gives the execution instructions to the ReportServer.
                                 resultFlags, //Gives the display results to the ReportServer.
                                 promptAnswer,
                                 xmlManipulations, //Defines manipulations to the report.
                                 windowString, //Defines the portion of the report to be returned to the client.
                                 styleXSL, //The XSL that defines the rendering of a templates resulting document instance.
                                 "", //Used by the client to specify properties that should be accessed by Web to Intelligence Server Bridge (i.e. subscription ID).
                                 messageIDIntPtrW, //ID returned for a successful report, or an error code for an unsuccessful report
                                 reportStatusW);
         } catch (MSTRWebAPIException e) {
              handleFailedExecution(messageIDIntPtrW, e);   
         }
         
         // getInstance also restores export or normal mode from lastExecutionMode, unlike the path
         // in getNewInstance.
         returnValue = getInstance(messageIDIntPtrW.getString(), numberofManipulationsApplied);
         copyFlagAndWindow(returnValue);
      } finally {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASSNAME,"getNewInstanceFT", returnValue);
         }
      }
      return returnValue;
   }

   /**
    * Make a WebReportInstance from this source to a previously
    * executed report instance
    * @param instanceID WebReportInstance to retrieve
    */
   public WebReportInstance getInstance(String instanceID) throws WebObjectsException {
      // -1 means the number of applied manipulations is unknown.
      return getInstance(instanceID, -1);
   }

   /**
    * Make a WebReportInstance from this source to a previously
    * executed report instance
    * @param instanceID WebReportInstance to retrieve
    */
   public WebReportInstance getInstance(String instanceID, int appliedManipulationCount)
      throws WebObjectsException {
      
      WebReportInstance returnValue=null;
      try {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASSNAME, "getInstance", new Object[] {instanceID, String.valueOf(appliedManipulationCount)});
         }
         returnValue = WebReportInstanceImpl.getNewReportInstance(factory, instanceID, appliedManipulationCount);
         // Any mode other than 1 rebuilds the export state of the instance from its message using
         // the source's exportSettings; mode 1 only sets the normal mode. lastExecutionMode starts
         // at 0, so before setLastExecutionMode is called the export branch is taken.
         if(lastExecutionMode != 1) //restore the export settings to complete the job
        	 ((WebReportInstanceImpl) returnValue).initializeModeFromMessage(exportSettings);
         else
            initializeExecutionSettings(lastExecutionMode, (WebReportInstanceImpl) returnValue); 
            
      } finally {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASSNAME, "getInstance", returnValue);
         }
      }
      return returnValue;
   }
   
   /**
    * This takes a string containing XML information about a report instance
    * that the user wishes to create and restores it. This method, 
    * working with WebReportInstance.getState, allow sessions to be broken
    * and restored after slow network or database hits. It also allows 
    * a WR instance to be pushed out to multiple Intelligence Servers for 
    * processing.
    */
   public WebReportInstance getInstanceFromState(String zippedXML) throws WebObjectsException
   {
      WebReportInstanceImpl reportInstance = null;
      try {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASSNAME, "getInstanceFromState", new Object[] {zippedXML});
         }
         // The instance starts with an empty ID and an unknown count, and gets its real state only
         // from restoreState; a false result is turned into an exception.
         reportInstance = WebReportInstanceImpl.getNewReportInstance(factory, "", -1);
         if(!((WebReportInstanceImpl)reportInstance).restoreState(zippedXML)) {
            throw new WebObjectsException("Input string is not a valid report instance state string."); //$NON-NLS-1$
         }
      } finally {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASSNAME, "getInstanceFromState", reportInstance);
         }
      }
      return reportInstance;
   }

   /**
    * This takes an amp document containing XML information about a report instance
    * that the user wishes to create and restores it. The SAXSupport object is the
    * one used by the parser.  This method, 
    * working with WebReportInstance.getState, allow sessions to be broken
    * and restored after slow network or database hits. It also allows 
    * a WR instance to be pushed out to multiple Intelligence Servers for 
    * processing.
    */
   public WebReportInstance getInstanceFromState(SAXSupport support, String uri, String localName, String qName, Attributes arrayAttributes) throws WebObjectsException {
      WebReportInstanceImpl reportInstance = null;
      try {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASSNAME, "getInstanceFromState", new Object[] {support});
         }
         // Same as the string form, but the state is read from the running SAX parse at the given
         // element.
         reportInstance = WebReportInstanceImpl.getNewReportInstance(factory, "", -1);
         if(!((WebReportInstanceImpl)reportInstance).restoreState(support, uri, localName, qName, arrayAttributes)) {
            throw new WebObjectsException("Input is not a valid report instance state."); //$NON-NLS-1$
         }
      } finally {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASSNAME, "getInstanceFromState", reportInstance);
         }         
      }
      return reportInstance;
   }

   /** Graph properties are a Facet of the report source.  A report source can 
     * be used to generate many instances and all instances will want to
     * use the same edited settings.  GraphPropertiesEditor can be gotten from 
     * this object.  In addition, XML can be returned through this 
     * interface for the setting.
     */
   public WebGraphProperties getGraphProperties()
   {
      // Created lazily and kept, so every instance built later from this source uses the same
      // edited properties.
      if (this.webGraphProperties == null) {
         this.webGraphProperties = new WebGraphPropertiesImpl(factory);
      }      
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE,CLASSNAME,"getGraphProperties", "Property value", webGraphProperties);
      }
      return this.webGraphProperties;
   }
   
   /** When Executions occur execution flags can be passed to the Intelligence
     * servers execution engines.  The flags can describle filter definitions, 
     * grid formatting and some other report level definitions.
    */   
   public int getExecutionFlags()
   {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE,CLASSNAME,"getExecutionFlags", "Property value", String.valueOf(executionFlags));
      }      
      
      return this.executionFlags;
   }
   
   /** When Executions occur execution flags can be passed to the Intelligence
     * servers execution engines.  The flags can describle filter definitions, 
     * grid formatting and some other report level definitions.
    */   
   public void setExecutionFlags(int flags)
   {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE,CLASSNAME,"setExecutionFlags", "Property value", String.valueOf(flags));
      }      
      this.executionFlags = flags;
   }

      
   /** When Executions occur result flags can be passed to the Intelligence
     * servers execution engines.  The result flags describle whether we get
     * back grid beans, graph beans, or just xml.
     */
   public int getResultFlags()
   {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE,CLASSNAME,"getResultFlags", "Property value", String.valueOf(resultFlags));
      }      
      
      return this.resultFlags;
   }
   
   /** When Executions occur result flags can be passed to the Intelligence
     * servers execution engines.  The result flags describle whether we get
     * back grid beans, graph beans, or just xml. The flag 0x20 is always added.
     */
   public void setResultFlags(int flags)
   {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE,CLASSNAME,"setResultFlags", "Property value", String.valueOf(flags));
      }            
      // Bit 0x20 is forced on whatever the caller passes, e.g. 0 is stored as 0x20.
      this.resultFlags = flags | 0x20;
   }
   
   
   /**
    * Adds one report_manipulation: method 36 with style_name if a name is set, otherwise method 37
    * with style_id. Callers check isStyleSet first, so one of the two is set.
    */
   private void addStyleDelta(Document doc, Node root) {
      //A delta is added for the style name if one is set, otherwise for the style id.
      Node styleManipulationNode = doc.createElement("report_manipulation"); //$NON-NLS-1$
      root.appendChild(styleManipulationNode);
      Node styleManipMethNode = doc.createElement("report_manipulation_method"); //$NON-NLS-1$
      Node styleMethTextNode = null;
      Node styleTypeNode = null;
      Node styleValueTextNode = null;
      if (styleName != null) {
         styleMethTextNode = doc.createTextNode(String.valueOf(36));
         styleTypeNode = doc.createElement("style_name"); //$NON-NLS-1$
         styleValueTextNode = doc.createTextNode(styleName);
      }
      else {
         styleMethTextNode = doc.createTextNode(String.valueOf(37));
         styleTypeNode = doc.createElement("style_id"); //$NON-NLS-1$
         styleValueTextNode = doc.createTextNode(styleID);
      }
      styleManipMethNode.appendChild(styleMethTextNode);
      styleManipulationNode.appendChild(styleManipMethNode);
      styleTypeNode.appendChild(styleValueTextNode);
      styleManipulationNode.appendChild(styleTypeNode);
   }
   
   /**
    * Adds a delta to change the source table or cube report based on the given WebReportExecutionSettings.
    * The WebReportExecutionSettings must have a valid sourceID and sourceType.
    *
    * @param doc the document this delta will be added to
    * @param parent the parent node of the added delta
    * @param executionSettings specifies the values for the changed source table or cube report
    */
   private void addSetSourceDelta(Document doc, Node parent, WebReportExecutionSettings executionSettings) {
      Node manipulationNode = doc.createElement("report_manipulation"); //$NON-NLS-1$
      parent.appendChild(manipulationNode);
      Node manipMethNode = doc.createElement("report_manipulation_method"); //$NON-NLS-1$
      Node valueTextNode = null;
      Node idValue = null;
      Node methNode = null;
      // Source type 1 uses method 68 with source_table_id and type 2 uses method 63 with
      // cube_report_id; any other type throws. isExecutionSourceSet admits only 1 and 2.
      switch (executionSettings.getSourceType()) {
         case 1:
            methNode = doc.createTextNode(String.valueOf(68));
            idValue = doc.createElement("source_table_id"); //$NON-NLS-1$
            break;
         case 2:
            methNode = doc.createTextNode(String.valueOf(63));
            idValue = doc.createElement("cube_report_id"); //$NON-NLS-1$
            break;
         default:
            throw new IllegalArgumentException("Invalid source type"); //$NON-NLS-1$
      }
      valueTextNode = doc.createTextNode(executionSettings.getSourceID());
      manipMethNode.appendChild(methNode);
      manipulationNode.appendChild(manipMethNode);
      idValue.appendChild(valueTextNode);
      manipulationNode.appendChild(idValue);
   }

   
   /**
    * This gets the full set of View Settings XML
    * and sends back a DOMDocument which contains
    * the view settings data as chagned
    * By the source
    * This will return a VSS
    * @return Document the view settings dom document
    */
   private Document getViewSettingsAsDOMDoc() throws WebObjectsException {
      return getViewSettingsAsDOMDoc(viewSettings,webGraphProperties,  null);
   }
         
   private Document getViewSettingsAsDOMDoc(WebReportExecutionSettings exSet) throws WebObjectsException {   
      return getViewSettingsAsDOMDoc(viewSettings,webGraphProperties, exSet);
      
   }    
         
         
 

   /**
    * This private help method does the bulk of the work for
    * getViewSettingsAsDOMDoc().
    * 
    * @param originalViewSettings the originalViewSettings, if any
    * @param graphProps graph properties if modified
    */
   private Document getViewSettingsAsDOMDoc(Document originalViewSettings, WebGraphPropertiesImpl graphProps, WebReportExecutionSettings exSet) throws WebObjectsException {
      Document pOutDoc = null;

      if (originalViewSettings != null) {
         // importNode is like deep cloning - the created Document here does not refer
         // to the passed in document anymore.
         pOutDoc = getDomSupport().newDocument();
         // The stored view settings are deep-copied, so the deltas added below never change
         // this.viewSettings across calls.
         Node node = pOutDoc.importNode(originalViewSettings.getDocumentElement(), true);
         pOutDoc.appendChild(node);   
         // With no graph, style or source change the copy is returned unchanged, with no
         // accept_sql_manipulation node added.
         if (!areThereManipulationsToApply(graphProps,exSet)) {
            // just return the imported view settings as is
         } else { 
            // A vpr node must exist to hold the deltas; without it the settings are rejected.
            Node pVPRNode = getDomSupport().getDescendent(pOutDoc, "/vss/vpr"); //$NON-NLS-1$
            if(null == pVPRNode) {
               String[] errNodeName = {"/vss/vpr", ErrorMsgLib.getAndFormatString(factory.getIServerSession().getDisplayLocale(), -2147481590)}; //$NON-NLS-1$
               String 
            errMsg = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getDisplayLocale(), -2147205115,errNodeName);
               WebObjectsException ex = new WebObjectsException(errMsg, -2147205115);
               Log.logger.logp(Level.SEVERE,CLASSNAME,"getViewSettingsAsDOMDoc", "EXCEPTION", ex ); //$NON-NLS-1$ //$NON-NLS-2$
               throw ex;
            }
            Node pMainManipulationsNode = getDomSupport().getChild(pVPRNode, "report_manipulations"); //$NON-NLS-1$
            if(null == pMainManipulationsNode) {
               pMainManipulationsNode = pOutDoc.createElement("report_manipulations"); //$NON-NLS-1$
               pVPRNode.appendChild(pMainManipulationsNode);
            }
            //if graph properties have changed then add a report manipulation for them
            if (areGraphPropertiesModified(graphProps)) {
               // Method 29 carries the graph properties; the manipulation node is attached before
               // generateGraphXML fills gppNode.
               Node pManipNode = pOutDoc.createElement("report_manipulation"); //$NON-NLS-1$
               Node pMethodNode = pOutDoc.createElement("report_manipulation_method"); //$NON-NLS-1$
               Node pMethodTextNode = pOutDoc.createTextNode(String.valueOf(29));
               Element gppNode = pOutDoc.createElement("graph_properties_xml"); //$NON-NLS-1$
               pMainManipulationsNode.appendChild(pManipNode);
               pManipNode.appendChild(pMethodNode);
               pManipNode.appendChild(gppNode);
               pMethodNode.appendChild(pMethodTextNode);
               graphProps.generateGraphXML(gppNode,pOutDoc);
            } 
            if (isStyleSet()) {
               addStyleDelta(pOutDoc, pMainManipulationsNode);
            }
            if (isExecutionSourceSet(exSet)) {
               ((Element)pMainManipulationsNode).setAttribute("apply_before", "1");
               addSetSourceDelta(pOutDoc, pMainManipulationsNode, exSet);
               
            }   
            // ensure accept_sql_manipulation node is added if it's not there to indicate support for these additional
           // manipulations
           // this is just in case the originally passed in view settings didn't include the node
           if (getDomSupport().getChild(pMainManipulationsNode, "accept_sql_manipulation") == null) {
               Node acceptSQL = pOutDoc.createElement("accept_sql_manipulation"); //$NON-NLS-1$
               pMainManipulationsNode.appendChild(acceptSQL);
               acceptSQL.appendChild(pOutDoc.createTextNode("1")); //$NON-NLS-1$
            }
         }
      } else {           
         //we need to make some viewSettings
         if (!areThereManipulationsToApply(graphProps, exSet)) {
            //we're done, no manipulations
         } else {
            // With no stored view settings a minimal vss/vpr/report_manipulations frame is built
            // just to hold the deltas; when there is nothing to apply the result stays null.
            pOutDoc = getDomSupport().newDocument();
            //We don't need all of the manipulations, but we need the basic stuff to hold the manipulations.
            //So we'll create a basic VSS and VPR
            Node vss = pOutDoc.createElement("vss"); //$NON-NLS-1$
            Node vpr = pOutDoc.createElement("vpr"); //$NON-NLS-1$
            Node reportManipulations = pOutDoc.createElement("report_manipulations"); //$NON-NLS-1$
            pOutDoc.appendChild(vss);                
            vss.appendChild(vpr);
            vpr.appendChild(reportManipulations);
            Node manipulation;
            Node pMethodNode;
            Node pMethodTextNode;
            //if graph properties have changed then add a report manipulation for them
            if (areGraphPropertiesModified(graphProps)) {
               manipulation = pOutDoc.createElement("report_manipulation"); //$NON-NLS-1$
               pMethodNode = pOutDoc.createElement("report_manipulation_method"); //$NON-NLS-1$
               pMethodTextNode  = pOutDoc.createTextNode(String.valueOf(29));
               Element gppNode = pOutDoc.createElement("graph_properties_xml"); //$NON-NLS-1$
               reportManipulations.appendChild(manipulation);
               manipulation.appendChild(pMethodNode);
               manipulation.appendChild(gppNode);
               pMethodNode.appendChild(pMethodTextNode);                
               graphProps.generateGraphXML(gppNode,pOutDoc);
               
            }    
            if (isStyleSet()) {
               //add a style Report manipulation
               addStyleDelta(pOutDoc, reportManipulations);
            }
            if (isExecutionSourceSet(exSet)) {
               //add a set source Report manipulation
               ((Element)reportManipulations).setAttribute("apply_before", "1");
               addSetSourceDelta(pOutDoc, reportManipulations, exSet);
            }
            // ensure accept_sql_manipulation node is added if it's not there to indicate support for these additional
            // manipulations
            if (getDomSupport().getChild(reportManipulations, "accept_sql_manipulation") == null) {
               Node acceptSQL = pOutDoc.createElement("accept_sql_manipulation"); //$NON-NLS-1$
               reportManipulations.appendChild(acceptSQL);
               acceptSQL.appendChild(pOutDoc.createTextNode("1")); //$NON-NLS-1$
            }
         }
      }            

      return pOutDoc;
   }
   
   private boolean areThereManipulationsToApply(WebGraphPropertiesImpl graphProps, WebReportExecutionSettings exSet) {
      // True when at least one delta would be produced: modified graph properties, a style, or a
      // valid source change.
      return areGraphPropertiesModified(graphProps) || isStyleSet() || isExecutionSourceSet(exSet);      
   }
   
   private boolean areGraphPropertiesModified(WebGraphPropertiesImpl gps) {
      return gps!= null && gps.isModified();
   }
   
   private boolean isStyleSet() {
      return (styleID != null || styleName != null);
   }


   private boolean isExecutionSourceSet(WebReportExecutionSettings exSet) {
	   // A source change counts only with a non-empty source ID and a source type of 1 or 2.
	   return exSet != null && StringUtils.isNotEmpty(exSet.getSourceID()) && 
	   		((exSet.getSourceType() == 1)
	   		 ||(exSet.getSourceType() == 2));
   }
  

   /** Return the XML of all of the actions taken on a report
     * These are the actions that take place against a report template
     * to yield a report instance.
     * @return String the view settings
     */
   public String getViewSettings() throws WebObjectsException
   {   
      String returnValue = null;
      try {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASSNAME, "getViewSettings");
         }      
         Document pDoc = getViewSettingsAsDOMDoc();
         //return value
         if (null == pDoc) {
            returnValue = "";
         }
         else {
            returnValue = getDomSupport().serialize(pDoc);
         }
      } finally {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASSNAME, "getViewSettings", returnValue);
         }      
      }
      return returnValue;            
   }
      
   /** Set the view manipulations for the WebReport
     * View Settings should be in the format of a 
     * view settings XML document (vss).
     * Graph properties found in the settings are loaded into the graph
     * properties of this source and removed from the stored settings;
     * a style id or style name found in the settings is taken over.
     * @param viewSettings the view settings xml
     */   
   public void setViewSettings(String viewSettings) throws WebObjectsException {
      try {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASSNAME, "setViewSettings", new Object[] {viewSettings});
         }      
     
         try {
         // The parsed document replaces the stored one only after a successful parse; a parse
         // error is reported with its own error code.
         this.viewSettings = getDomSupport().parse(viewSettings);
         } catch (XMLSupportException e) {
               WebObjectsException objectsException = 
               new WebObjectsException(e.getMessage(), -2147205070) ;
               if (Log.logger.isLoggable(Level.SEVERE)) {
                  Log.logger.logp(Level.SEVERE, CLASSNAME,"setViewSettings", "EXCEPTION", objectsException); 
               }
                  
               throw objectsException;      
         }

         Node vpr = getDomSupport().getDescendent(this.viewSettings, "/vss/vpr"); //$NON-NLS-1$
         if (vpr == null) {
            String[] errNodeName = {"/vss/vpr", ErrorMsgLib.getAndFormatString(factory.getIServerSession().getDisplayLocale(), -2147481590)}; //$NON-NLS-1$
            String 
         errMsg = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getDisplayLocale(), -2147205115,errNodeName);
            WebObjectsException ex = new WebObjectsException(errMsg, -2147205115);
            Log.logger.logp(Level.SEVERE,CLASSNAME,"setViewSettings", "EXCEPTION", ex ); //$NON-NLS-1$ //$NON-NLS-2$
               throw ex;
         }
           
         // Graph properties are moved out of the stored settings into webGraphProperties, and the
         // node two levels above gpp (its report_manipulation) is removed. This way
         // getViewSettingsAsDOMDoc can add them again as one method 29 delta without a duplicate.
         Node graphPropNode = getDomSupport().getDescendent(vpr, "/report_manipulations/report_manipulation/graph_properties_xml/gpp");
         if (null != graphPropNode) {
            if (this.webGraphProperties == null) {
               this.webGraphProperties = new WebGraphPropertiesImpl(factory);
            }                
            webGraphProperties.loadFromXMLNode(graphPropNode);
            Node removeNode = graphPropNode.getParentNode().getParentNode();
            removeNode.getParentNode().removeChild(removeNode);
            
            // A dlt/gpp copy is dropped too, but not loaded, when a manipulation already supplied
            // the properties.
            removeNode = getDomSupport().getDescendent(vpr, "/dlt/gpp");
            if (removeNode != null) {
               removeNode.getParentNode().removeChild(removeNode);
            }
         } else {
            Node dltGraphPropNode = getDomSupport().getDescendent(vpr, "/dlt/gpp");
            if (dltGraphPropNode != null) {
               if (this.webGraphProperties == null) {
                  this.webGraphProperties = new WebGraphPropertiesImpl(factory);
               }
               webGraphProperties.loadFromXMLNode(dltGraphPropNode);
               dltGraphPropNode.getParentNode().removeChild(dltGraphPropNode);
            }
         }
         
         Node styleNameNode  = getDomSupport().getDescendent(vpr, "./report_manipulations/report_manipulation/style_name/text()"); //$NON-NLS-1$
         Node styleIDNode    = getDomSupport().getDescendent(vpr, "./report_manipulations/report_manipulation/style_id/text()"); //$NON-NLS-1$
         
         // Style fields are reset so that nothing stays from earlier settings. When both are
         // present the style ID wins, matching the rule that only one may be set.
         this.styleID = null;
         this.styleName = null;
 
         if (styleIDNode != null)
            this.styleID = styleIDNode.getNodeValue();
         else if (styleNameNode != null)
            this.styleName = styleNameNode.getNodeValue();
            
      } finally {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASSNAME, "setViewSettings");
         }      
      }
   }

   /** Get settings for drilling.  A source report can be drilled to 
     * many different other reports or across to other attributes
     * This is the settings for those drills.
     * @return RWDrill2ReportSettings the drill settings
     */
   public RWDrill2ReportSettings getRWDrill2ReportSettings()
   {
      if (this.rwDrill2ReportSettings == null) {
         this.rwDrill2ReportSettings = new RWDrill2ReportSettingsImpl();
      }    
      return this.rwDrill2ReportSettings;
   }

   /** Return the prompt answer for the WebReport.
     * @return String the prompt answers which can be
     * a string of XMLPA documents
     */
   public String getPromptAnswer()
   {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE,CLASSNAME,"getPromptAnswer", "Property value", promptAnswer);
      } 
      return promptAnswer;
   }
      
   /** The prompt answer for the WebReport, in the format that
     * Intelligence Server recognizes for a prompt answer document.  Most
     * often this will be a string of several linked XMLPA documents,
     * returned from the GetPromptsXML method on Intelligence Server.
     * This will need to be run though ProcessXML call before passing
     * it to this object.
     * @param promptAnswer the prompt answers here should be valid XML
     */
   public void setPromptAnswer(String promptAnswer)
   {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE,CLASSNAME,"setPromptAnswer", "Property value", promptAnswer);
      }      
      this.promptAnswer  = promptAnswer;
      
   }
   
   /** Get the result window object.  When this is 
     * Modified the setting are kept with a report intance.
     * Most often this is how paging and caching is done.
     * @return the current result window object
     */
   public WebResultWindow getResultWindow()
   {
      if (this.resultWindow == null) {
         this.resultWindow = new WebResultWindowImpl(factory);
      }    
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE,CLASSNAME,"getResultWindow", "Property value", resultWindow);
      } 
      return this.resultWindow;
   }

   /**
     * Get the WebElementSource for an attribute.  The attribute must be 
     * within the report source.  Using this, you can browse an attribute.
     * You can also create element definitions from this element list 
     * and use those definitions to filter a WebReportInstance.
     * The attribute of the WebElementSource is not modifiable once it is
     * created and so no variables, conditions, or any other 
     * object defintions are needed to contain this object.
     * @param the id/guid of the attribute for which an element source
     * will be created.
     * @return new element source
     ****/
   public WebElementSource getElementSource(String attributeID)
   {
   	  WebElementSourceImpl result = null;
   
   	  result = new WebElementSourceImpl(factory, attributeID);
   	
   	  if (Log.logger.isLoggable(Level.FINE)) {
   		   Log.logger.logp(Level.FINE,CLASSNAME,"getElementSource", "Property value", result);
   	  }    
      return result;
   }   

   /** Style ID defaults to NULL
     * When set, only the WebReportInstances built
     * after this call is made will be effected.
     * Setting the style ID clears the style name.
     */
   public void setStyleID(String styleID)
   {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE,CLASSNAME,"setStyleID", "Property value", styleID);
      }   
      this.styleID = styleID;
      this.styleName = null;
   }

   /** Style name defaults to NULL
     * When set, only the WebReportInstances built
     * after this call is made will be effected.
     * Setting the style name clears the style ID.
     */
   public void setStyleName(String styleName)
   {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE,CLASSNAME,"setStyleName", "Property value", styleName);
      }         
      this.styleName = styleName;
      this.styleID = null;
   }

   /** Get the currently set style ID.
     * Returns NULL if none style has been set
     */
   public String getStyleID()
   {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE,CLASSNAME,"getStyleID", "Property value", styleID);
      }             
      return this.styleID;
   }

   /** Get the currently set style name.
     * Returns NULL if none has been set
     */
   public String getStyleName()
   {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE,CLASSNAME,"getStyleName", "Property value", styleName);
      }       
      return this.styleName;
   }      

   /** Refresh the given report instance on the Intelligence Server, reusing
    * its prompt answers and applying the view settings, flags and result window
    * of this source.
    * @return new instance
    */   
   public WebReportInstance refresh(String instanceID) throws WebObjectsException
   {
      return refresh(instanceID, -1, false);
   }
   
   /** Refresh the given report instance on the Intelligence Server, reusing
    * its prompt answers and applying the view settings, flags and result window
    * of this source.
    * @return new instance
    */   
   public WebReportInstance refresh(String instanceID, int asynchMode) throws WebObjectsException
   {
      return refresh(instanceID, asynchMode, false);
   }

   /** Refresh the given report instance on the Intelligence Server, reusing
    * its prompt answers and applying the view settings, flags and result window
    * of this source.
    * @return new instance
    */   
   public WebReportInstance refresh(String instanceID, boolean moveToFirstPagePromptWhenFinish) throws WebObjectsException
   {
      return refresh(instanceID, -1, moveToFirstPagePromptWhenFinish);
   }
   
   static String getPromptAnswerExtParam()
   {
   	  // These extendable parameters are fixed strings and are passed to the server unchanged.
   	  return "<extendable_parameter><result_flags_2>131072</result_flags_2></extendable_parameter>";
   }
   
   static String getAllPromptAnswerExtParam()
   {
   	  return "<extendable_parameter><result_flags_2>1073872896</result_flags_2></extendable_parameter>";
   }
   
   /** Refresh the given report instance on the Intelligence Server, reusing
    * its prompt answers and applying the view settings, flags and result window
    * of this source. When moveToFirstPagePromptWhenFinish is set, the prompts
    * are reopened.
    * @return new instance
    */   
   public WebReportInstance refresh(String instanceID, int asynchMode, boolean moveToFirstPagePromptWhenFinish) throws WebObjectsException
   {
      WebReportInstance returnValue = null;
      try {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASSNAME, "refresh", new Object[] {instanceID, String.valueOf(asynchMode), String.valueOf(moveToFirstPagePromptWhenFinish)});
         }
         
         String promptAnswer = "";
         IntWrapper status = new IntWrapper();
         IDSSXMLReportServer reportServer = WebUtils.getReportServer();
         
         try
         {
         	StringWrapper promptAnswerXMLW = new StringWrapper();
        	 // The answers are asked for by instance; if the server call throws, the refresh goes
        	 // on as though no answers existed.
        	 if(reportServer.HasPromptAnswerEx(factory.getIServerSession().getSessionID(), instanceID, 
        			 promptAnswerXMLW, getPromptAnswerExtParam()))
        			 	promptAnswer = promptAnswerXMLW.getString();
         }
         catch (Exception e)
		{
        	 //any failure is treated as having no prompt answers
			promptAnswer ="";
		}
         
         IntWrapper numberOfPromptsLeft = new IntWrapper();
         //if only refresh reprompts, we do reOpenPrompts()
         if (moveToFirstPagePromptWhenFinish && promptAnswer != null && promptAnswer.length() > 0)
         {
         	promptAnswer = reOpenPrompts(promptAnswer, numberOfPromptsLeft);
         }
         
         Document pDoc = getViewSettingsAsDOMDoc(); 
         String xmlManipulations;
         int numberofManipulationsApplied = 0;
         if (null == pDoc) {
            xmlManipulations = "";
         } else {
            // The manipulations are counted only when an asynch mode is given; with -1 the count
            // stays 0.
            if (asynchMode != -1)
               numberofManipulationsApplied = WebUtils.getNumberOfManipulations(pDoc);

            xmlManipulations = getDomSupport().serialize(pDoc);
         }
         
         try {
            reportServer.Refresh(factory.getIServerSession().getSessionID(), //Defines identification of the user's session. Past session IDs are ignored.
                              instanceID , //message id returned by the latest Save/Cube/Report/Document operation
                              moveToFirstPagePromptWhenFinish ? executionFlags | 0x1000 : executionFlags, //execution flag
                              resultFlags, //result flags
                              promptAnswer, //prompt answer
                              xmlManipulations,  //Defines manipulations to the report.
                              resultWindow == null ? "" : resultWindow.getXML(),
                              styleXSL,
                              "",
                              asynchMode,
                              status);     
         } catch (MSTRWebAPIException e) {
            throw new WebObjectsException(e);
         }

         // With asynchMode -1 the count is never taken, so this passes 0 + -1 = -1, the same value
         // getInstance uses when the count is unknown. Otherwise the count is offset by
         // asynchMode, e.g. 3 manipulations with asynchMode 0 gives 3.
         returnValue = WebReportInstanceImpl.getNewReportInstance(factory, instanceID, numberofManipulationsApplied + asynchMode);
         ((WebReportInstanceImpl) returnValue).setStatus(status.getInt());
         ((WebReportInstanceImpl) returnValue).promptCountForRefresh = numberOfPromptsLeft.getInt(); 
         ((WebReportInstanceImpl) returnValue).isRefreshRepromptCalled = moveToFirstPagePromptWhenFinish;
      } finally {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASSNAME, "refresh", returnValue);
         }
      }
      return returnValue;    
   }

   /**
    * Marks every pif under mi/in/oi/mi with cl="0" and counts the marks. Only that fixed depth is
    * visited; a root that is not "mi" is serialized unchanged and the count is 0.
    */
   private String reOpenPrompts(String promptAnswerXML, IntWrapper numberOfPromptsLeft) throws WebObjectsException
   {
   	String newPromptAnswerXML = "";
   	if (promptAnswerXML == null || promptAnswerXML.length() == 0) {
   	    return newPromptAnswerXML;
  	}
    try
        {
            Document xmlDoc = getDomSupport().parse(promptAnswerXML);
            Node root = xmlDoc.getDocumentElement();
            Node node;
            int numberReopen = 0;

            // traverse thro xml in xmlDoc
            //should we check the qualification status for 2nd, 3rd, 4th level??? now we don't touch them.
            if ("mi".equals(root.getNodeName()))
            {
                NodeList list = root.getChildNodes();
                for (int i = 0; i < list.getLength(); i++)
                {
                    node = list.item(i); // in
                    if ("in".equals(node.getNodeName()))
                    {
                        NodeList list_in_child = node.getChildNodes();
                        for (int in_child_counter = 0; in_child_counter < list_in_child.getLength(); in_child_counter++)
                        {
                            node = list_in_child.item(in_child_counter); // oi
                            if ("oi".equals(node.getNodeName()))
                            {
                                NodeList list_oi_child = node.getChildNodes();
                                for (int oi_child_counter = 0; oi_child_counter < list_oi_child.getLength(); oi_child_counter++)
                                {
                                    node = list_oi_child.item(oi_child_counter); // mi
                                    if ("mi".equals(node.getNodeName()))
                                    {
                                        NodeList list_mi_child = node.getChildNodes();
                                        for (int mi_child_counter = 0; mi_child_counter < list_mi_child.getLength(); mi_child_counter++)
                                        {
                                            node = list_mi_child.item(mi_child_counter); // pif
                                            if ("pif".equals(node.getNodeName()))
                                            {
                                                //it is pif NODE
                                                ((Element)node).setAttribute("cl","0");
                                                numberReopen++;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            numberOfPromptsLeft.setInt(numberReopen);
            newPromptAnswerXML = getDomSupport().serialize(xmlDoc);
            return newPromptAnswerXML;
        }
        catch (XMLSupportException e)
        {
            WebObjectsException objectsException = new WebObjectsException(e.getMessage(), -2147205070);
            if (Log.logger.isLoggable(Level.SEVERE))
            {
                Log.logger.logp(Level.SEVERE, CLASSNAME,"reOpenPrompts", "EXCEPTION", objectsException);
            }
            throw objectsException;
        }
   }

   /** Get a drill instance in a RW Report.
     * The results of this drill will take you to a
     * Drill Report.
     * You must have a WebRWInstance open for this call
     * to be valid.
     * @param drillSettings describes the attribute to drill by.
     **/
   public WebReportInstance getInstanceFromRWDrill(RWDrill2ReportSettings drillSettings)
      throws WebObjectsException
   {
      WebReportInstance reportInstance = null;

      try {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASSNAME, "getInstanceFromRWDrill", new Object[] {drillSettings});
         }
         
         String drillElements = ""; 

         // A fixed-template drill builds a filter from the selections; otherwise drill XML is
         // built from the drill path.
         if (drillSettings.getDrillToFixTemplate() == true) {
              
              drillElements = WebDrillPathImpl.getFilterOnSelectionsXML(null, drillSettings.getDrillProperties(),
                  drillSettings.getNodeKey(), drillSettings.getTreeType(), drillSettings.getGroupByElements());
         }
         else {
             drillElements = WebDrillPathImpl.getDrillXML(drillSettings.getDrillPathKey(), drillSettings.getDrillElements(), 
                  drillSettings.getDrillProperties(), drillSettings.getGroupByElements(), factory);
         }        
             
         //Get the webReportInstance from the intelligence server
         StringWrapper messageID_out = new StringWrapper();   
         IDSSXMLDocumentServer pDocServer = WebUtils.getDocumentServer();
         
         try {
            pDocServer.Drill(factory.getIServerSession().getSessionID(), //Defines identification of the user's session. Past session IDs are ignored.
                          drillSettings.getRWMessageID(), //RW Template message ID
                          drillElements, //selection elements
                          -1,
                          2, //drillFlag to execution report
                          messageID_out); //ID returned for drilled report.
         } catch (MSTRWebAPIException e) {
            throw new WebObjectsException(e);
         }

         reportInstance = getInstance(messageID_out.getString());
      } finally {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASSNAME, "getInstanceFromRWDrill",reportInstance);
         }           
      }
      return reportInstance;
   }

   /**
    * Create a report from a schedule
    * File settings will be ignored.
    * @param schedule this schedule holds the report and modification information
    * @return the modified ReportInstance
    */
   public WebReportInstance getInstanceFromSchedule(WebSchedule schedule) throws WebObjectsException{
      WebReportInstance returnValue = null;
      try {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASSNAME, "getInstanceFromSchedule",schedule);
         }
         // Only statement type 1 is a report schedule; the cast below depends on this check.
         if(schedule.getRequest().getStatement().getStatementType() != 1) {
            IllegalArgumentException iae = new IllegalArgumentException("The Schedule passed is not a Report Schedule.");
            Log.logger.logp(Level.WARNING, CLASSNAME, "getInstanceFromSchedule", "EXCEPTION", iae);
            throw iae;     
         }
         WebReportStatementImpl targetReport = (WebReportStatementImpl) schedule.getRequest().getStatement();
         String reportID = targetReport.getTargetID();
         if (reportID == null || reportID.length() == 0) {
               IllegalArgumentException iae = new IllegalArgumentException("The Schedule passed does not have a valid target.");
               Log.logger.logp(Level.WARNING, CLASSNAME, "getInstanceFromSchedule", "EXCEPTION", iae);
               throw iae;
         }
         String promptAnswer = ((WebContentStatementImpl)schedule.getRequest().getStatement()).getCurrentPromptAnswer();
         
         String viewSettings = "";
         String windowXML = "";
         if (null != resultWindow)
            windowXML = resultWindow.getXML();
         else
            windowXML = "";   

         viewSettings = targetReport.getViewSettings();
         //Find execution flags from schedule
         int flags = targetReport.getExecutionFlags();
         //Clear flags that are not carried over from the schedule; the flag 0x800
         //is kept only if this source uses it as well.
         flags &= ~0x10000;
         flags &= ~0x20000;
         if ((this.executionFlags & 0x800) == 0) {
            flags &= ~0x800;
         }

         returnValue = executeReport(reportID, flags,promptAnswer, viewSettings, windowXML, webGraphProperties);
      }
      finally {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASSNAME, "getInstanceFromSchedule",returnValue);
         }
      }
      return returnValue; 
   }   

   /**
    * Create a report from a subscription
    * File settings will be ignored.
    * @param subscription this subscription holds the report and modification information
    * @return the modified ReportInstance
    */      
   public WebReportInstance getInstanceFromSubscription(WebSubscription subscription) throws WebObjectsException{
      WebReportInstance returnValue = null;
      try {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASSNAME, "getInstanceFromSubscription",subscription);
         }

         // Only content type 3 is a report subscription; the casts below depend on this check.
         if (subscription.getContent().getContentType() != 3) {
            IllegalArgumentException iae = new IllegalArgumentException("The Subscription passed is not a Report Subscription.");
            Log.logger.logp(Level.WARNING, CLASSNAME, "getInstanceFromSubscription", "EXCEPTION", iae);
            throw iae;     
         }
         SubscriptionContentHostReport host = (SubscriptionContentHostReport) (WebSubscriptionContentReport) subscription.getContent();
         returnValue = getInstanceFromSubscription(subscription, host.getCurrentPromptAnswer());
      }
      finally {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASSNAME, "getInstanceFromSubscription",returnValue);
         }
      }
      return returnValue; 
   }

   /**
    * Create a report from a subscription using the given prompt answer.
    * File settings will be ignored.
    * @param subscription this subscription holds the report and modification information
    * @param promptAnswer the prompt answer to execute the report with
    * @return the modified ReportInstance
    */
   WebReportInstance getInstanceFromSubscription(WebSubscription subscription, String promptAnswer) throws WebObjectsException{
      WebReportInstance returnValue = null;
      try {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASSNAME, "getInstanceFromSubscription",subscription);
         }

         if (subscription.getContent().getContentType() != 3) {
            IllegalArgumentException iae = new IllegalArgumentException("The Subscription passed is not a Report Subscription.");
            Log.logger.logp(Level.WARNING, CLASSNAME, "getInstanceFromSubscription", "EXCEPTION", iae);
            throw iae;     
         }
         WebSubscriptionContentReport reportContent = (WebSubscriptionContentReport) subscription.getContent();
         SubscriptionContentHostReport host = (SubscriptionContentHostReport) reportContent;
         String reportID = reportContent.getID();         
         if (reportID == null || reportID.length() == 0) {
               IllegalArgumentException iae = new IllegalArgumentException("The Subscription passed does not have a valid target.");
               Log.logger.logp(Level.WARNING, CLASSNAME, "getInstanceFromSubscription", "EXCEPTION", iae);
               throw iae;
         }
         
         String viewSettings = "";
         String windowXML = "";
         WebResultWindow webResultWindow;
         
         // The source's own result window takes precedence; the subscription's window is used only
         // if this source never created one.
         if (null == resultWindow) {
            webResultWindow = host.getResultWindow();
         } else {
            webResultWindow = resultWindow;
         }
         if (null != webResultWindow)
            windowXML = ((WebResultWindowImpl) webResultWindow).getXML();
         else
            windowXML = "";   
         
         viewSettings = host.getDeltaXML();
         WebGraphPropertiesImpl webReportGraphProperties = null;
         // A bare delta is wrapped in vss/vpr so that it parses like full view settings. Graph
         // properties from this source are used only when they were modified; otherwise the
         // subscription's are used. For a full vss or an empty delta no graph properties are
         // applied.
         if (viewSettings != null && viewSettings.length() > 0 && !viewSettings.startsWith("<vss")) {
        	 viewSettings = "<vss><vpr>" + viewSettings + "</vpr></vss>";
        	 if (webGraphProperties != null && webGraphProperties.isModified()) {
        	     webReportGraphProperties = webGraphProperties;
        	 } else {
        	     webReportGraphProperties = (WebGraphPropertiesImpl)host.getGraphProperties();
        	 }
         } 
         returnValue = executeReport(reportID, promptAnswer, viewSettings, windowXML, webReportGraphProperties);
      }
      finally {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASSNAME, "getInstanceFromSubscription",returnValue);
         }
      }
      return returnValue; 
   }
  
   private WebReportInstance executeReport (String reportID, String promptAnswer, String viewSettingsXML, String windowXML, WebGraphPropertiesImpl graphProperties) throws WebObjectsException {
      return executeReport(reportID, executionFlags, promptAnswer, viewSettingsXML, windowXML, graphProperties);
   }
   
   private WebReportInstance executeReport (String reportID, int execFlags, String promptAnswer, String viewSettingsXML, String windowXML, WebGraphPropertiesImpl graphProperties) throws WebObjectsException {
      
      
      int numberofManipulationsApplied = 0;
      String xmlManipulations = "";
      WebReportInstanceImpl reportInstance  = null;
      
      IDSSXMLReportServer reportServer = WebUtils.getReportServer();
      StringWrapper errorMessage = new StringWrapper();
      IntWrapper status = new IntWrapper();
      try {
         // Without view settings nothing is sent, and the source's graph or style changes are not
         // applied either.
         if (null != viewSettingsXML && viewSettingsXML.length() > 0)
         {
            Document initDoc = null;
            initDoc = getDomSupport().parse(viewSettingsXML);
            // The parsed document is new, so the deltas are added to a copy and never affect the
            // source's stored settings.
            Document pDoc = getViewSettingsAsDOMDoc(initDoc,graphProperties,null);
            numberofManipulationsApplied = WebUtils.getNumberOfManipulations(pDoc);
            xmlManipulations = getDomSupport().serialize(pDoc);
         }  
         int logEnumFlags = resultFlags;
         if ((execFlags & 0x4000000) != 0) {
            logEnumFlags = logEnumFlags | 0x20000000;
         }
         try {
         reportServer.Execute(factory.getIServerSession().getSessionID(), //Defines identification of the user's session. Past session IDs are ignored.
                              reportID, //Uniquely identifies the report to be executed.
                              execFlags, //Gives the execution instructions to the ReportServer.
                              logEnumFlags, //Gives the display results to the ReportServer.
                              promptAnswer,
                              xmlManipulations, //Defines manipulations to the report.
                              windowXML, //Defines the portion of the report to be returned to the client.
                              styleXSL, //The XSL that defines the rendering of a templates resulting document instance.
                              "", //Used by the client to specify properties that should be accessed by Web to Intelligence Server Bridge (i.e. subscription ID).
                              errorMessage, //Message ID of the executed report.
                              status);
         } catch (MSTRWebAPIException e) {
            handleFailedExecution(errorMessage, e);
         } 
         
         reportInstance = WebReportInstanceImpl.getNewReportInstance(factory,errorMessage.getString(),numberofManipulationsApplied);
         // Always the normal mode here, regardless of lastExecutionMode.
         initializeExecutionSettings(1, reportInstance);
         copyFlagAndWindow(reportInstance,logEnumFlags);
      } catch (XMLSupportException e) {
         WebObjectsException objectsException = 
            new WebObjectsException(e.getMessage(), -2147205070);
         if (Log.logger.isLoggable(Level.SEVERE)) {
            Log.logger.logp(Level.SEVERE, CLASSNAME,"executeReport", "EXCEPTION", objectsException); 
         }                
         throw objectsException;      
      }       
      return reportInstance;
   }

   /**
    * Always throws. For the one error code checked here the message created by the failed run is
    * first removed from the inbox; an error raised by that removal is ignored so the original
    * failure is the one reported.
    */
   private void handleFailedExecution(StringWrapper messageID, MSTRWebAPIException e) throws WebObjectsException {
      // when executing a report fails we need to remove the message if it was created
      if (e.getErrorCode() == -2147205473) {
         IDSSXMLInbox pInbox = DSSXMLClassFactory.getServerSessionInstance().getInbox();
         try {
            // The message ID is put into the mid attribute as is, with no escaping.
            pInbox.RemoveFromInbox(factory.getIServerSession().getSessionID(), "<if><fe mid=\""+messageID.getString()+"\" /></if>", 0);
         } catch (MSTRWebAPIException e1) {
         }
      }
      throw new WebObjectsException(e);      
   }

   /**
    * Creates new WebReportExecutionSettings for this source
    * @return the generated execution setting.
    * @see com.ralrerix.web.objects.WebReportSourceImpl#getNewInstance getNewInstance
    */
   public WebReportExecutionSettings newExecutionSettings() {
      return new WebReportExecutionSettingsImpl();
   }
   
   public void setLastExecutionMode(int executionMode) {
   	   lastExecutionMode = executionMode;
   }   
   
   /**
    * Imports a cube from an uploaded file
    *
    * @param data  A multipart form data object which contains the file to be imported
    * @param templateID the id for the cube template
    * @return new report instance
    */
   public WebReportInstance importCube(PostedFile data, String templateID) throws WebObjectsException {
      return importCube(data, templateID, null);
   }   
   
   
   public WebReportInstance importCube(PostedFile data, String templateID, String viewTemplateID) throws WebObjectsException {
      WebReportInstanceImpl returnValue= null;
      try {
         if (Log.logger.isLoggable(Level.FINE)) {
            // Logged under the name getNewInstance, not importCube.
            Log.logger.entering(CLASSNAME, "getNewInstance",data);
         }   
               
         //Get the webReportInstance from the intelligence server
         StringWrapper messageID = new StringWrapper();
         IntWrapper status = new IntWrapper();
         
         IDSSXMLReportServer reportServer = WebUtils.getReportServer();

         int logEnumFlags = resultFlags;
         try {
         reportServer.ImportCube(factory.getIServerSession().getSessionID(), //Defines identification of the user's session. Past session IDs are ignored.
                                templateID, //Uniquely identifies the template for the cube import.
                                data.getName(), // name of the file to be imported
                                data.getType(), // its mime type
                                data.getLength(),
                                data.getInputStream(),
                                executionFlags,
                                logEnumFlags,
                                "", // sqlGeneration
                                viewTemplateID,
                                messageID, //Message ID of the imported cube report.
                                status);
         } catch (MSTRWebAPIException e) {
            handleFailedExecution(messageID, e);
         } catch (IOException e) {
            throw new WebObjectsException(e);
         }
         
         // Imported cubes report 0 applied manipulations.
         returnValue = WebReportInstanceImpl.getNewReportInstance(factory,messageID.getString(),0);
      } finally {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASSNAME, "getNewInstance",returnValue);
         } 
      }
      return returnValue;
   }

   public WebReportInstance importCube(String path, String templateID) throws WebObjectsException {
      return importCube(path, templateID, null);
   }   
   
   public WebReportInstance importCube(String path, String templateID, String viewTemplateID) throws WebObjectsException {
      //Get the webReportInstance from the intelligence server
      StringWrapper messageID = new StringWrapper();
      IntWrapper status = new IntWrapper();
      
      IDSSXMLReportServer reportServer = WebUtils.getReportServer();

      int logEnumFlags = resultFlags;
      try {
      reportServer.ImportCube(factory.getIServerSession().getSessionID(), //Defines identification of the user's session. Past session IDs are ignored.
                             templateID, //Uniquely identifies the template for the cube import.
                             path, // name of the file to be imported
                             executionFlags,
                             logEnumFlags,                             
                             "", // sqlGeneration
                             viewTemplateID,
                             messageID, //Message ID of the imported cube report.
                             status);
      } catch (MSTRWebAPIException e) {
         handleFailedExecution(messageID, e);
      } 
      
      // Unlike the PostedFile form, this path does no entry or exit logging.
      return WebReportInstanceImpl.getNewReportInstance(factory,messageID.getString(),0);
   }
   
   /**
    * Changes the cube imported for a cube report
    *
    * @param index the 0 based index of the cube to import (eg: first cube is 0)
    * @param name  the name of the cube to import
    * @param templateID the id for the cube template
    * @param sqlGeneration optional initial value of the message ID passed to the server; ignored if empty
    * @return new report instance
    */
   public WebReportInstance changeImportedCube(int index, String name, String templateID, String sqlGeneration) throws WebObjectsException {
        WebReportInstance returnValue = null;
      try {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASSNAME, "changeCube",new Object[] {String.valueOf(index),name});
         }   
             
         //Get the webReportInstance from the intelligence server
         StringWrapper messageID = new StringWrapper();
         // A non-empty sqlGeneration is placed in messageID before the call; the argument sent as
         // sqlGeneration is always "".
         if (StringUtils.isNotEmpty(sqlGeneration))
            messageID.setString(sqlGeneration);
         IntWrapper status = new IntWrapper();
         
         IDSSXMLReportServer reportServer = WebUtils.getReportServer();

         int logEnumFlags = resultFlags;
         try {
         reportServer.ChangeImportedCube(factory.getIServerSession().getSessionID(), //Defines identification of the user's session. Past session IDs are ignored.
                                templateID, //Uniquely identifies the template for the cube import.
                                index, 
                                name,       
                                executionFlags,
                                logEnumFlags,                             
                                "", // sqlGeneration
                                messageID, //Message ID of the cube report.
                                status);
         } catch (MSTRWebAPIException e) {
            handleFailedExecution(messageID, e);
         } 
         
         returnValue = WebReportInstanceImpl.getNewReportInstance(factory,messageID.getString(),0);
      } finally {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASSNAME, "getNewInstance",returnValue);
         } 
      }
      return returnValue;  
   }
   /**
    * Set a model name mapping for the given cube id 
    *
    * @param cubeID the cube to lookup for the mapping
    * @param mapping  an XML representation of model mappings
    * @return result of verification - any errors as an XML aggregation of Exceptions
    */
   public String setCubeMapping(String cubeID, String mapping) throws WebObjectsException {
      try {
      IDSSXMLReportServer reportServer = WebUtils.getReportServer();
      return reportServer.SetCubeMapping(factory.getIServerSession().getSessionID(),
                                      cubeID, 
                                      mapping);
      } catch (MSTRWebAPIException e) {
         throw new WebObjectsException(e);
      }
   }
   
   
   /**
    * Retrieve a project setting from the DI_SETTINGS table.
    * 
    * @param constant a constant representing the setting.
    * @return the value of the setting
    */
   public String getDIProjectSettings(int constant) throws WebObjectsException {
      try {
         String value = null;
         // The project reference is looked up in a cache keyed by session; a cache failure is
         // rethrown as WebObjectsException. An unknown setting ID returns null.
         WebProjectReference projectReference = (WebProjectReference)DISettingsProjectReferenceCache.getInstance().get(factory.getIServerSession());
         WebProjectSetting setting = projectReference.getProjectSettings().getItemByID(constant);
         if (setting != null) {
            value = setting.getValue();
         }
         return value;
      } catch (CacheException e) {
         throw new WebObjectsException(e);
      }
   }
}
