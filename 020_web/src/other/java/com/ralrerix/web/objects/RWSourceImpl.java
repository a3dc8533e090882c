package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.objects.rw.RWExportSettings;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.web.objects.rw.RWSource;
import com.ralrerix.web.objects.rw.Report2RWSettings;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.io.InputStream;

import org.xml.sax.Attributes;

/**
 * Source for creating and executing document instances.
 */
/*package*/
class RWSourceImpl extends CommonDocumentSourceImpl implements RWSource {

    /**
     * This is the settings for mode 1, resolved for this session at construction. All calls made
     * without an explicit mode use it.
     */
    private RWSettings DEFAULT_EXECUTION_MODE; 

	private boolean saveToInbox = false;
	private boolean useDefaultAnswers = false;
	private boolean freshExecution = false;
	// It is necessary to use the Boolean object here because we want to make use of the default of the preference
	private Boolean updateDSCaches = null;
	private int previousExecutionMode = -1;
	private boolean backgroundExecution = false;

	/**
	 * Specifies if the results should be saved to the inbox
	 * 
	 * @param status The value of save to inbox
	 */
	public void setSaveToInbox(boolean status){
		saveToInbox = status;
	}
	
	/**
	 * Determines the value of save to inbox property setting
	 * 
	 * @return boolean True if the result will go to the inbox
	 */	
	public boolean getSaveToInbox(){
		return saveToInbox;
	}
	
	/**
	 * Specifies if the dataset caches should be updated
	 * 
	 * @param status The value of create DSCaches property
	 */
	public void setUpdateDSCaches(boolean status){
		this.updateDSCaches = status;
	}
	
	/**
	 * Determines the value of create DSCaches property setting
	 * 
	 * @return boolean The value of the create DSCaches property
	 */	
	public boolean getUpdateDSCaches(){
		if( updateDSCaches == null)
		{
			// True is kept only if reading the preferences throws. A successful read with any
			// value other than "1" gives false.
			updateDSCaches = true;
			try{
				String propValue = PreferencesMgr.getInstance().getUserPreferences(factory.getIServerSession())
						.getValue("createDSCachesOnRWExecution");
				updateDSCaches = "1".equals(propValue);
            }catch (PreferencesException e){
            	// Leave the default value in place
			}
		}
		return updateDSCaches;
	}
	
	private RWExportSettingsImpl exportSettings;
	private RWSettings rwSettings;
	Report2RWSettingsImpl report2RWSettings;
	
	/**
	 * Used to create RWSource from other factories
	 */
	RWSourceImpl (WebObjectsFactory factory) {
	    super(factory);
	    DEFAULT_EXECUTION_MODE = RWSettingsFactory.getInstance().getSettings(1, factory.getIServerSession());
	}
	
	/**
	 * Creates a report instance from the state string
	 * 
	 * @param xml The state from a previous instance
	 */	
	public RWInstance getInstanceFromState(String xml) throws WebObjectsException {
		return (RWInstance)super.getInstanceFromStateImpl(xml);
	}
	
	/**
	 * Creates a report instance from a state string
	 * 
	 * @param parser The parser handling the AbstractSAXHandler
	 * @param uri The uri of the element being created
	 * @param name The local name of the element
	 * @param rawName The raw name of the element
	 * @param attrs The attributes of the element
	 */
	public RWInstance getInstanceFromState(SAXSupport parser, String uri, String name, String rawName, Attributes attrs) throws WebObjectsException {
		return (RWInstance)super.getInstanceFromStateImpl(parser,uri,name,rawName,attrs);
	}

	/**
	 * Create a new instance of the report knowing the mode of the previous one and refreshing it
	 * 
	 * @param messageID The id of the previous instance
	 */
	public RWInstance refresh(String messageID) throws WebObjectsException {
		return this.refresh(messageID, false);
	}
	
	/**
	 * Create a new instance of the report knowing the mode of the previous one and refreshing it
	 * 
	 * @param messageID The id of the previous instance
	 * @param forceExecution Passed on to the refresh
	 */
	public RWInstance refresh(String messageID, boolean forceExecution) throws WebObjectsException {
		// Flag 1 is ORed in for a fresh execution, the same as in getNewInstance.
		return (RWInstance)super.refreshImpl(messageID, forceExecution,
				this.freshExecution ? DEFAULT_EXECUTION_MODE.getExecutionFlags()|1 : DEFAULT_EXECUTION_MODE.getExecutionFlags(),
				DEFAULT_EXECUTION_MODE.getResultFlags()); 
	}
	
	/**
	 * Creates a new instance from a WebSchedule object and default execution flags
	 * 
	 * @param schedule The schedule to use for the instance
	 * 
	 * @return A new instance of that report based on the schedule
	 */
	public RWInstance getInstanceFromSchedule(WebSchedule schedule) throws WebObjectsException {
		return (RWInstance)super.getInstanceFromScheduleImpl(schedule, 
															DEFAULT_EXECUTION_MODE.getExecutionFlags(),
															DEFAULT_EXECUTION_MODE.getResultFlags());
	}

	/**
	 * Creates a new instance from the given subscription
	 * @param subscription The subscription being used
	 * @param mode The execution mode
	 * @return A new instance from that subscription. 
	 * @throws WebObjectsException
	 */
	public RWInstance getInstanceFromSubscription(WebSubscription subscription, int mode) throws WebObjectsException {
		return this.getInstanceFromSubscription(subscription, 
				RWSettingsFactory.getInstance().getSettings(mode, factory.getIServerSession()));
	}

	/**
	 * Creates a new instance from the given subscription with default mode
	 * @param subscription The subscription being used
	 * @return A new instance from that subscription. 
	 * @throws WebObjectsException
	 */
	public RWInstance getInstanceFromSubscription(WebSubscription subscription) throws WebObjectsException {
		return (RWInstance)super.getInstanceFromSubscriptionImpl(subscription, 
															DEFAULT_EXECUTION_MODE.getExecutionFlags(),
															DEFAULT_EXECUTION_MODE.getResultFlags());
	}

	/**
	 * Internal method.
	 * @param subscription The subscription being used.
	 * @param settings The execution mode settings
	 * @return A new instance from that subscription. 
	 * @throws WebObjectsException
	 */
	private RWInstance getInstanceFromSubscription(WebSubscription subscription, 
			RWSettings settings) throws WebObjectsException {

		return (RWInstance)super.getInstanceFromSubscriptionImpl(subscription, 
				settings.getExecutionFlags(),
				settings.getResultFlags());
	}
	
	/**
	 * Creates a new instance of a report from a report definition id (ObjectID) using the default execution context
	 * 
	 * @param reportDefinitionID The id used to create a new report instance
	 * @return A new RWInstance object from the given report definition id
	 */
	public RWInstance getNewInstance(String reportDefinitionID) throws WebObjectsException {
		return this.getNewInstance(reportDefinitionID, DEFAULT_EXECUTION_MODE.getType());
	}
	
	/**
	 * Gets the export settings for the specified execution mode
	 * @param executionMode The export execution mode
	 * @return The export settings
	 */
	public RWExportSettings getExportSettings(int executionMode) {
		// Only modes 3, 4 and 7 have export settings; any other mode is rejected.
		if (3 != executionMode && 
				4 != executionMode &&
				7 != executionMode)
			throw new IllegalArgumentException("Please set a valid execution mode before trying to manipulate export settings");
		// Export settings are created once per source. A later call with a different export mode
		// returns the object built for the first mode.
		if (null == exportSettings)
			exportSettings = 
				RWExportSettingsFactory.getInstance().createNewExportSettingsByExecutionMode(executionMode, factory.getIServerSession(), null);
		return exportSettings;
	}

	/**
	 * Gets the settings for the given execution mode
	 * @param executionMode The execution mode
	 * @return The settings for that mode
	 */
	public RWSettings getRWSettings(int executionMode) {
		// The settings object is replaced only when the mode changes. The selector info is carried
		// over to the new object so that it is not lost.
		if (null == rwSettings || 
				rwSettings.getType() != executionMode) {
			SelectorInfo selectorInfo = null;
			if (null != rwSettings)
				selectorInfo = rwSettings.getSelectorInfo();
			rwSettings = RWSettingsFactory.getInstance().getSettings(executionMode, factory.getIServerSession());
			if (null != selectorInfo) 
				rwSettings.setSelectorInfo(selectorInfo);

		}
		// This runs on every call, so the current inbox and cache choices of the source always
		// apply.
		updateRWSettingsFromSource(rwSettings);
		return rwSettings;
	}

	/**
	 * Gets the settings regarding the migration from XTab report to RWD.
	 * @return The migration settings
	 */
	public Report2RWSettings getReport2RWSettings() {
		if (null == report2RWSettings)
			report2RWSettings = new Report2RWSettingsImpl();
		return report2RWSettings;
	}

	private boolean isExportMode(int executionMode) {
		return (3 == executionMode || 
				4 == executionMode || 
				7 == executionMode);
	}
	
	/**
	 * Builds the extended parameter XML: export settings for export modes, then the web server
	 * parameters. When a previous message id is known, it adds a "sim" element whose mode
	 * attribute appears only if it is not empty.
	 */
	protected String getExtParam(int executionMode, SelectorInfo selectorInfo) {
		WebXMLBuilder xml = new WebXMLBuilder();
		
		if (isExportMode(executionMode)) {
			// Called for its side effect of creating exportSettings before it is used below.
			getExportSettings(executionMode);
			RWExportHelperImpl.buildExportExtParam(
					exportSettings, 
					factory, 
					RWInstanceImpl.getExportFormat(executionMode), 
					xml);
		}

		((WebIServerSessionImpl)factory.getIServerSession()).addWebServerExtParam(xml);	
		
		if (null != selectorInfo && StringUtils.isNotEmpty(selectorInfo.getPreviousMessageID())) {
			XMLBuilder messageIDXBuilder = xml.addChild("sim");
			messageIDXBuilder.addAttribute("mid", 
					selectorInfo.getPreviousMessageID());
			
			if (StringUtils.isNotEmpty(selectorInfo.getSelectorMode()))
				messageIDXBuilder.addAttribute("tp", 
						selectorInfo.getSelectorMode());
			messageIDXBuilder.closeElement();
		}
		
		return xml.getBuffer().toString();
	}

	/**
	 * Creates a new Report instance from the given report defintion id and with specified execution mode
	 * @param reportDefnitionID The report defintion id (ObjectID)
	 * @param executionMode The parameter indicates the desired result when run the report
	 * @return The RWInstance object. It is valuable if executionMode is EXCEL, PDF or Flash.
	 * @throws WebObjectsException
	 */
	public RWInstance getNewInstance(String reportDefnitionID, int executionMode) throws WebObjectsException {
		return getNewInstance(reportDefnitionID, executionMode, getExtParam(executionMode, null));
	}

	/**
	 * Creates a new instance from the report-to-document settings with the specified execution mode
	 * @param executionMode The execution mode
	 * @return The RWInstance object, or null if no report-to-document settings apply.
	 * @throws WebObjectsException
	 */
	public RWInstance getNewInstance(int executionMode) throws WebObjectsException {
		// Returns null when no report-to-document settings exist or the id type is neither 1 nor
		// 2. Type 2 executes from a message id and type 1 from a report id.
		if (null != report2RWSettings) {
			switch (report2RWSettings.getIDType()) {
			case 2:
				RWInstance rwInstance = getNewInstance(report2RWSettings.getMessageID(), 
						executionMode,
						Report2RWSettingsImpl.getExtendedParameter(report2RWSettings));
				return rwInstance;
			case 1:
				return getNewInstance(report2RWSettings.getReportID(), 
						executionMode,
						Report2RWSettingsImpl.getExtendedParameter(report2RWSettings));
			}
		}
		return null;
	}

	/**
	 * Creates a new report instance from the given report definition id and with the given RWSettings
	 * @param reportDefinitionID The ID reference for the report definition
	 * @param rwSettings The settings for this instance
	 * @return The RWInstance object. It is valuable if executionMode is EXCEL, PDF or Flash.
	 * @throws WebObjectsException
	 */
	public RWInstance getNewInstance(String reportDefinitionID, RWSettings rwSettings) throws WebObjectsException {
            String extParam = getExtParam(rwSettings.getType(), rwSettings.getSelectorInfo());
            return getNewInstance(reportDefinitionID, rwSettings, extParam);
	}
        
	private RWInstance getNewInstance(String reportDefinitionID, RWSettings rwSettings, String extParam) throws WebObjectsException {
		updateRWSettingsFromSource(rwSettings);

        int executionMode = rwSettings.getType();
		int flags = rwSettings.getExecutionFlags();

		// The source-level options are ORed onto the mode's own execution flags, so they can add
		// bits but never clear them.
		if (useDefaultAnswers)
			flags |= 0x400;
		
		if (freshExecution)
			flags |= 1;
		
		if (backgroundExecution)
			flags |= 0x80000;
		
		// Only mode 2 records the fresh execution choice on the settings object itself.
		if (executionMode == 2)
			rwSettings.setFreshExecution(freshExecution);

		String messageID = super.getNewInstanceMessageID(reportDefinitionID, 
				flags, 
				rwSettings.getResultFlags(),
				extParam, 
				rwSettings.getExecutionDelta());

		RWInstanceImpl rwInst = getInstanceFromMessageID(messageID, rwSettings);

		rwInst.setId(reportDefinitionID);
		
		// Export settings are attached only if they were created earlier through getExportSettings
		// or getExtParam.
		if( null != exportSettings )
			rwInst.setExportSettingsImpl(exportSettings);

		return rwInst;
	}

	/**
	 * Creates a new report instance using a report definition id and execution mode
	 * @param reportDefinitionID The report definition id
	 * @param executionMode The execution mode
	 * @param extParam The extended parameter
	 * @return The new instance
	 * @throws WebObjectsException
	 */
	private RWInstance getNewInstance(String reportDefinitionID, int executionMode, String extParam) throws WebObjectsException {
		RWSettings settings = RWSettingsFactory.getInstance().getSettings(executionMode, factory.getIServerSession());
		return getNewInstance(reportDefinitionID, settings, extParam);
	}
	
	private void updateRWSettingsFromSource(RWSettings s){
		s.setSaveToInbox(saveToInbox);
		s.setUpdateDSCaches(getUpdateDSCaches());
	}

	/**
	 * Instantiates a RWInstance from a messageID
	 * @param messageID The message id
	 * @param rwSettings The settings for the instance
	 * @return The new instance
	 * @throws WebObjectsException
	 */
	private RWInstanceImpl getInstanceFromMessageID(String messageID, RWSettings rwSettings) throws WebObjectsException {
		RWInstanceImpl rwInstanceImpl = new RWInstanceImpl(factory, messageID, rwSettings);	
		this.updateRWSettingsFromSource(rwSettings);
		return rwInstanceImpl;
	}

	/**
	 * 
	 * @see com.ralrerix.web.objects.CommonDocumentSourceImpl#getInstanceFromMessageID(java.lang.String)
	 */
	CommonDocumentInstanceImpl getInstanceFromMessageID(String messageID) throws WebObjectsException {
	    return this.getInstanceFromMessageID(messageID, DEFAULT_EXECUTION_MODE);
	}
	
	
	/**
	 * This method returns a RWInstance object from a message id. 
	 * @param messageID The message id
	 * @return The instance for that message
	 * @throws WebObjectsException
	 */
	public RWInstance getInstance(String messageID) throws WebObjectsException {
		RWInstanceImpl rwInstanceImpl = new RWInstanceImpl(factory, messageID, DEFAULT_EXECUTION_MODE);	

		// With a known previous mode, the instance is initialized from the message only for export
		// modes 3, 4 and 7. With no previous mode (-1), it is always initialized.
		if (-1 != previousExecutionMode) {
			rwInstanceImpl.setPreviousExecutionMode(previousExecutionMode);
			switch (previousExecutionMode) {
			case 3:
			case 4:
			case 7:
				rwInstanceImpl.initializeFromMessage(exportSettings);
			}
		} else {
			rwInstanceImpl.initializeFromMessage(exportSettings);
		}
		
		this.updateRWSettingsFromSource(rwInstanceImpl.getExecutionModeSettings());
		return rwInstanceImpl;
	}

	public void setUseDefaultPromptAnswers(boolean useDefaultPromptAnswers) {
		this.useDefaultAnswers = useDefaultPromptAnswers;
	}
	public boolean isUseDefaultPromptAnswers() {
		return useDefaultAnswers;
	}

	public void setFreshDocumentExecution(boolean freshExecution) {
		this.freshExecution = freshExecution;
	}
	public boolean isFreshDocumentExecution() {
		return this.freshExecution;
	}

	public boolean isBackgroundDocumentExecution() {
		return this.backgroundExecution;
	}

	public void setBackgroundDocumentExecution(boolean backgroundExecution) {
		this.backgroundExecution = backgroundExecution;
	}

	public RWIterateSettings createIterateSettings() {
		return new RWIterateSettingsImpl();
	}

	public void setPreviousExecutionMode(int previousExecutionType) {
		this.previousExecutionMode = previousExecutionType;
	}

	public int getPreviousExecutionMode() {
		return this.previousExecutionMode;
	}

	/**
	 * Imports a Dashboard file into iServer and returns the ID of the executable object
	 *  which is created.
	 * @param inputStream Stream that contains the contents of the file
	 * @param contentLength the length of the file
	 * @param fileName The name of the file
	 * @return the ID of the executable object
	 * @throws WebObjectsException
	 */
	public String importDashboard(InputStream inputStream, long contentLength, String fileName) throws WebObjectsException {
		// Errors from the server API are wrapped in WebObjectsException, the same as in
		// exportDashboard.
		WebIServerSession iServerSession = factory.getIServerSession();
		try {
			return DSSXMLClassFactory.getServerSessionInstance()
					.getDocumentServer().ImportDashboard(
							iServerSession.getSessionID(),
							inputStream,
							contentLength,
							fileName,
							new IntWrapper());
		} catch (MSTRWebAPIException e){
			throw new WebObjectsException(e);
		}
	}

	/**
	 * Exports the executable object with the given ID from iServer
	 * @param objectID ID of the executable object that needs to be exported
	 * @return the exported content as an array of bytes
	 * @throws WebObjectsException
	 */
	public byte[] exportDashboard(String objectID) throws WebObjectsException {
		WebIServerSession iServerSession = factory.getIServerSession();
		try {
			return DSSXMLClassFactory.getServerSessionInstance()
					.getDocumentServer().ExportDashboard(
							iServerSession.getSessionID(),
							objectID,
							new IntWrapper());
		} catch (MSTRWebAPIException e){
			throw new WebObjectsException(e);
		}
	}
}
