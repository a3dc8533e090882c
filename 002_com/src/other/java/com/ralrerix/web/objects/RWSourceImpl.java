/*
 * Creates, reopens and refreshes document instances on the server session, combining per-mode
 * settings objects with options set on the source itself. The source-level options for default
 * answers, fresh and background execution become execution flag bits. The save-to-inbox and
 * cache-update options are copied into the settings object before an instance is built or
 * returned. New executions go through the private five-argument getNewInstance, which gathers
 * flags and an extended-parameter XML string from getExtParam, asks the base class for a message
 * ID, and wraps that ID in an RWInstanceImpl. Export settings and report-to-document settings are
 * created lazily and cached on the source, and the cached export settings are attached to each new
 * instance. The dashboard import and export methods skip the settings path, call the document
 * server directly and rethrow MSTRWebAPIException as WebObjectsException.
 */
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
import com.ralrerix.webapi.IDSSXMLDocumentServer;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.io.InputStream;

import org.xml.sax.Attributes;

class RWSourceImpl extends CommonDocumentSourceImpl implements RWSource {
	private boolean useDefaultAnswers = false;

	private boolean freshExecution = false;

	private boolean backgroundExecution = false;

	private boolean saveToInbox = false;

	/**
	 * Null means not resolved yet: getUpdateDSCaches fills it from user preferences on first read,
	 * and setUpdateDSCaches overrides it at any time.
	 */
	private Boolean updateDSCaches = null;

	private RWExportSettingsImpl exportSettings;

	private RWSettings rwSettings;

	/**
	 * Settings for execution mode 1, built once in the constructor; used by refresh, schedule,
	 * subscription and message-ID lookups that take no mode.
	 */
	private RWSettings DEFAULT_EXECUTION_MODE;

	public void setSaveToInbox(boolean saveToInbox) {
		this.saveToInbox = saveToInbox;
	}

	public boolean getSaveToInbox() {
		return saveToInbox;
	}

	public void setUpdateDSCaches(boolean update) {
		this.updateDSCaches = Boolean.valueOf(update);
	}

	/**
	 * Resolves the value once and caches it, so the preference lookup runs only on the first read
	 * after construction unless a setter has already stored a value.
	 */
	public boolean getUpdateDSCaches() {
		if (updateDSCaches == null) {
			// Set before the lookup so that a PreferencesException leaves true in place.
			updateDSCaches = Boolean.TRUE;
			//if for some reason the preference isn't available, then we'll just use the default which is true
			try {
				PreferencesMgr mgr = PreferencesMgr.getInstance();
				String prop = mgr.getUserPreferences(factory.getIServerSession()).getValue("createDSCachesOnRWExecution");
				// Only the exact string "1" gives true; a null or any other value, such as "0",
				// caches false.
				updateDSCaches = Boolean.valueOf("1".equals(prop));
			} catch (PreferencesException e) {
				//well, there is no preference, so just use the default
			}
		}
		return updateDSCaches.booleanValue();
	}
	
	RWSourceImpl(WebObjectsFactory factory) {
		super(factory);
		DEFAULT_EXECUTION_MODE =
			RWSettingsFactory.getInstance().getSettings(
				1,
				factory.getIServerSession());
	}

	public RWInstance getInstanceFromState(String strState) throws WebObjectsException {
		return (RWInstance) this.getInstanceFromStateImpl(strState);
	}
	
	public RWInstance getInstanceFromState(
		SAXSupport saxSupport,
		String uri,
		String localName,
		String qName,
		Attributes attrs)
		throws WebObjectsException {
		return (RWInstance) this.getInstanceFromStateImpl(
			saxSupport,
			uri,
			localName,
			qName,
			attrs);
	}	
	 
	public RWInstance refresh(String msgID) throws WebObjectsException {
		return refresh(msgID, false);
	}
	 
	/**
	 * Starts from the default mode's execution flags and ORs in 1 when the source-level
	 * freshExecution field is set, while the freshExecution argument is passed to refreshImpl
	 * separately; result flags always come from the default mode.
	 */
	public RWInstance refresh(String msgID, boolean freshExecution) throws WebObjectsException {
		int execute_flags = DEFAULT_EXECUTION_MODE.getExecutionFlags();
		return (RWInstance) refreshImpl(
			msgID,
			freshExecution,
			this.freshExecution
				? execute_flags | 1
				: execute_flags,
			DEFAULT_EXECUTION_MODE.getResultFlags());
	}

	public RWInstance getInstanceFromSchedule(WebSchedule ws) throws WebObjectsException {
		return (RWInstance) this.getInstanceFromScheduleImpl(
			ws,
			DEFAULT_EXECUTION_MODE.getExecutionFlags(),
			DEFAULT_EXECUTION_MODE.getResultFlags());
	}

	public RWInstance getInstanceFromSubscription(WebSubscription wsub) throws WebObjectsException {
		return (RWInstance) this.getInstanceFromSubscriptionImpl(wsub,
											 					DEFAULT_EXECUTION_MODE.getExecutionFlags(),
		 														DEFAULT_EXECUTION_MODE.getResultFlags());
	}

	public RWInstance getInstanceFromSubscription(WebSubscription wsub, int executionMode) throws WebObjectsException {
	   // Builds new settings for the requested mode on every call instead of using
	   // DEFAULT_EXECUTION_MODE or the cached rwSettings.
	   RWSettings settings = RWSettingsFactory.getInstance().getSettings(executionMode, factory.getIServerSession());
	   return getInstanceFromSubscription(wsub, settings);
	}
	
	private RWInstance getInstanceFromSubscription(WebSubscription wsub, RWSettings settings) throws WebObjectsException
	{
	   return (RWInstance)this.getInstanceFromSubscriptionImpl(wsub, settings.getExecutionFlags(), settings.getResultFlags());
	}
	
	public RWInstance getNewInstance(String did) throws WebObjectsException {
		return getNewInstance(did, DEFAULT_EXECUTION_MODE.getType());
	}
	
	/**
	 * Throws for any mode other than 3, 4, 7 or 18. The object is created on the first valid call
	 * and returned unchanged on every later call, whatever mode is passed then.
	 */
	public RWExportSettings getExportSettings(int executionMode) {
		if (!isExportMode(executionMode)) {
			throw new IllegalArgumentException("Please set a valid execution mode before trying to manipulate export settings");
		}
		
		if (exportSettings == null) {
			exportSettings = RWExportSettingsFactory.getInstance().createNewExportSettingsByExecutionMode(executionMode, factory.getIServerSession(), null);
		}
		
		return exportSettings;
	}
	
	/**
	 * Keeps the cached settings while the requested mode matches. On a mode change it builds new
	 * ones but carries the selector info across. Inbox and cache-update values are copied in on
	 * every call, so later changes on the source show up here.
	 */
	public RWSettings getRWSettings(int executionMode) {
		
		// rebuild if needed
		if (rwSettings == null || rwSettings.getType() != executionMode) {
			
			// need to keep a selector info if it exists
			SelectorInfo selectorInfo = null;
			if (rwSettings != null) {
				selectorInfo = rwSettings.getSelectorInfo();
			}
			
			rwSettings = RWSettingsFactory.getInstance().getSettings(executionMode, factory.getIServerSession());
			if (selectorInfo != null) {
				rwSettings.setSelectorInfo(selectorInfo);
			}
		}
		
		// update settings
		updateRWSettingsFromSource(rwSettings);
		
		return rwSettings;
	}
	
	Report2RWSettingsImpl report2RWSettings;
	
	/**
	 * Created empty on first use; getNewInstance(int) only runs when this has been called
	 * beforehand.
	 */
	public Report2RWSettings getReport2RWSettings() {
		if (report2RWSettings == null) {
			report2RWSettings = new Report2RWSettingsImpl();
		}
		
		return report2RWSettings;
	}
	
	private boolean isExportMode(int executionMode) {
		return (executionMode == 3 ||
				executionMode == 4 ||
				executionMode == 7 ||
				executionMode == 18);
	}
	
	/**
	 * Builds one XML string in a fixed order: export parameters for export modes, then the
	 * session's web server parameters, then a sim element. The sim element carries mid, plus tp
	 * when a selector mode is set, and is written only if the selector has a previous message ID.
	 */
	protected String getExtParam(int executionMode, SelectorInfo selectorInfo) 
	{
		WebXMLBuilder ende = new WebXMLBuilder();
		if (isExportMode(executionMode)) {
			// Called for its side effect of creating exportSettings, which the next line reads
			// from the field directly.
			getExportSettings(executionMode);
			RWExportHelperImpl.buildExportExtParam(exportSettings, factory, RWInstanceImpl.getExportFormat(executionMode), ende);
		 }
		 ((WebIServerSessionImpl)factory.getIServerSession()).addWebServerExtParam(ende);
		 
		 if (selectorInfo != null && StringUtils.isNotEmpty(selectorInfo.getPreviousMessageID())) {
		 	XMLBuilder sim = ende.addChild("sim");
			sim.addAttribute("mid", selectorInfo.getPreviousMessageID());
			if (StringUtils.isNotEmpty(selectorInfo.getSelectorMode())) {
				sim.addAttribute("tp", selectorInfo.getSelectorMode());
			}
			sim.closeElement();
		 }
		 
		return ende.getBuffer().toString();
	}
	
	/**
	 * Produces only the sim element with mid, without the selector mode, for callers that have a
	 * bare previous message ID.
	 */
	private String getPrevMsgIDExtParam(String previousMessageID) {
		WebXMLBuilder ende = new WebXMLBuilder();
		if (StringUtils.isNotEmpty(previousMessageID)) {
		 	XMLBuilder sim = ende.addChild("sim");
			sim.addAttribute("mid", previousMessageID);
			sim.closeElement();			
		}
	
		return ende.getBuffer().toString();
	}
	
	public RWInstance getNewInstance(String documentId, int executionMode) throws WebObjectsException {
		return getNewInstance(documentId, executionMode, getExtParam(executionMode, null));
	}

	public RWInstance getNewInstance(String documentId, int executionMode, String executionDelta, int executionFlags) throws WebObjectsException {
	    RWSettingsFactory factory = RWSettingsFactory.getInstance();		
		RWSettings settings = factory.getSettings(executionMode, this.factory.getIServerSession());
		return getNewInstance(documentId, settings, getExtParam(executionMode, null), executionDelta, executionFlags);		
	}

	/**
	 * The delta argument replaces the settings' delta only when non-null, and the settings' delta
	 * is what gets sent. The extended parameter is getExtParam's XML with the sim element for
	 * previousMessageID appended.
	 */
	public RWInstance getNewInstance(String documentId, int executionMode, String executionDelta, int executionFlags, String previousMessageID) throws WebObjectsException {
	    RWSettingsFactory factory = RWSettingsFactory.getInstance();		
		RWSettings settings = factory.getSettings(executionMode, this.factory.getIServerSession());
		if (executionDelta != null) {
			settings.setExecutionDelta(executionDelta);
		}
		
		return getNewInstance(documentId, settings, getExtParam(executionMode, null) + getPrevMsgIDExtParam(previousMessageID), settings.getExecutionDelta(), executionFlags);		
	}

	/**
	 * Picks the report ID for ID type 1 or the message ID for type 2. It returns null when
	 * getReport2RWSettings was never called or the type is anything else.
	 */
	public RWInstance getNewInstance(int executionMode) throws WebObjectsException {
		if (report2RWSettings != null) {
			switch (report2RWSettings.getIDType()) {
				case 1: return getNewInstance(report2RWSettings.getReportID(), executionMode, Report2RWSettingsImpl.getExtendedParameter(report2RWSettings));
				case 2: return getNewInstance(report2RWSettings.getMessageID(), executionMode, Report2RWSettingsImpl.getExtendedParameter(report2RWSettings));
			}
		}
			
		return null;
	}
	
	public RWInstance getNewInstance(String documentId, RWSettings settings) throws WebObjectsException {
		// Uses the settings' own type and selector info for the extended parameter, and passes 0
		// so no extra execution flags are added.
		return getNewInstance(documentId, settings, getExtParam(settings.getType(), settings.getSelectorInfo()), settings.getExecutionDelta(), 0);
	}
	
	private RWInstance getNewInstance(String documentId, RWSettings settings, String extParam, String executionDelta, int executionFlags) throws WebObjectsException {
		
		// Applied before the flags are read so the settings carry the current inbox and
		// cache-update choices.
		updateRWSettingsFromSource(settings);
	
		int type = settings.getType();
		int resultFlags = settings.getResultFlags();
		// Flags are ORed together, for example settings flags 0x2 with default answers and fresh
		// execution on give 0x2 | 0x400 | 1 = 0x403, and background execution adds 0x80000.
		int execute_flags = settings.getExecutionFlags();
		if (useDefaultAnswers)
			execute_flags |= 0x400;
		if (freshExecution)
			execute_flags |= 1;
		if (executionFlags != 0) {
			execute_flags |= executionFlags;
		}
		if (backgroundExecution)
			execute_flags |= 0x80000;
		// Only settings of type 2 record the source's fresh-execution choice.
		if(type == 2)
			settings.setFreshExecution(freshExecution);

		String msgID = super.getNewInstanceMessageID(
			documentId,
			execute_flags,
			resultFlags,
			extParam,
			executionDelta);

		// The instance is built from the returned message ID and then given the document ID, which
		// the message ID alone does not supply.
		RWInstanceImpl impl = getInstanceFromMessageID(msgID, settings);
		impl.setId(documentId);

		if (exportSettings != null) {
			impl.setExportSettingsImpl(exportSettings);
		}
		
		return impl;		
	}

	private RWInstance getNewInstance(String documentId, int executionMode, String extParam) throws WebObjectsException {
		RWSettings settings = RWSettingsFactory.getInstance().getSettings(executionMode, factory.getIServerSession());
		return getNewInstance(documentId, settings, extParam, settings.getExecutionDelta(), 0);
	}

	private void updateRWSettingsFromSource(RWSettings settings) {
		settings.setSaveToInbox(saveToInbox);
		settings.setUpdateDSCaches(getUpdateDSCaches());
	}
	
	/**
	 * Copies the source-level values into settings after the instance has been constructed with
	 * that same settings object.
	 */
	private RWInstanceImpl getInstanceFromMessageID(String msgID, RWSettings settings) throws WebObjectsException 
	{
	    RWInstanceImpl impl = new RWInstanceImpl(factory, msgID, settings);
		//Apply the source-level 'saveToInbox' and 'updateDSCaches' values to the settings.
		updateRWSettingsFromSource(settings);
		
	    return impl;		
	}

	CommonDocumentInstanceImpl getInstanceFromMessageID(String msgID) throws WebObjectsException {
	   return getInstanceFromMessageID(msgID, DEFAULT_EXECUTION_MODE);
	}

	/**
	 * Always uses the default mode's settings. With no previous mode recorded (-1), the instance
	 * is initialized from the message with the cached export settings. With a recorded mode, that
	 * happens only for modes 3, 4 or 7, a list that, unlike isExportMode, leaves out 18.
	 */
	public RWInstance getInstance(String msgID) throws WebObjectsException {
	    RWInstanceImpl impl = new RWInstanceImpl(factory, msgID, DEFAULT_EXECUTION_MODE);
		if (previousExecutionMode != -1) {
			impl.setPreviousExecutionMode(previousExecutionMode);
			if (previousExecutionMode == 3 || previousExecutionMode == 4 || previousExecutionMode == 7)
				impl.initializeFromMessage(exportSettings);
		} else {
			impl.initializeFromMessage(exportSettings);
		}
		//Apply the source-level 'saveToInbox' and 'updateDSCaches' values to the settings.
		updateRWSettingsFromSource(impl.getExecutionModeSettings());
	    return impl;		
	}

	public void setUseDefaultPromptAnswers(boolean useDefault) {
		this.useDefaultAnswers = useDefault;
	}

	public boolean isUseDefaultPromptAnswers() {
		return useDefaultAnswers;
	}

	public void setFreshDocumentExecution(boolean fresh) {
		this.freshExecution = fresh;
	}

	public boolean isFreshDocumentExecution() {
		return this.freshExecution;
	}

	public boolean isBackgroundDocumentExecution() {
		return this.backgroundExecution;
	}

	public void setBackgroundDocumentExecution(boolean background) {
		this.backgroundExecution = background;
	}
	
	public RWIterateSettings createIterateSettings() {
		return new RWIterateSettingsImpl();
	}
	
	/**
	 * -1 marks that no previous mode has been set, which getInstance treats separately.
	 */
	private int previousExecutionMode = -1;
	
	public void setPreviousExecutionMode(int previousExecutionMode) {
		this.previousExecutionMode = previousExecutionMode;
	}
	
	public int getPreviousExecutionMode() {
		return previousExecutionMode;
	}

	public String importDashboard(InputStream dashboardStream, long length, String description) throws WebObjectsException {
		WebIServerSession session = factory.getIServerSession();
		try {
			return DSSXMLClassFactory.getServerSessionInstance().getDocumentServer().ImportDashboard(session.getSessionID(), dashboardStream, length, description, new IntWrapper());
		} catch (MSTRWebAPIException e) {
			throw new WebObjectsException(e);
		}
	}

	/**
	 * When resume is true the paused import is resumed first. A mode-18 instance then waits for a
	 * status, and that status is passed to GetExecutionResults to fetch the result string.
	 */
	public String getImportAsyncDashboardResult(String requestID, String resultFlags, boolean resume) throws WebObjectsException {
		try {
			WebIServerSession session = factory.getIServerSession();
			IDSSXMLDocumentServer mgr = DSSXMLClassFactory.getServerSessionInstance().getDocumentServer();
			if (resume) {
				mgr.ResumeImportAsyncDashboard(session.getSessionID(), requestID, resultFlags);
			}
			// Built with null settings; it only serves to fetch the request's status.
			RWInstanceImpl instance = new RWInstanceImpl(factory, requestID, null);
			instance.setExecutionMode(18);
			// Caps the wait used by getResultsAsXML, whose return value is discarded; only the
			// status it leaves behind is used.
			instance.setMaxWait(2000);
			instance.getResultsAsXML();
			return mgr.GetExecutionResults(session.getSessionID(), requestID, 134217728, "", new IntWrapper(instance.getStatus()));
		} catch (MSTRWebAPIException e) {
			throw new WebObjectsException(e);
		}
	}
	
	public String getImportAsyncDashboardMessageID(InputStream dashboardStream, long length, String dashboardID, String dashboardName, String resultFlags) throws WebObjectsException {
		WebIServerSession session = factory.getIServerSession();
		try {
			return DSSXMLClassFactory.getServerSessionInstance().getDocumentServer().ImportAsyncDashboard(session.getSessionID(), dashboardStream, length, dashboardID, dashboardName, resultFlags, new IntWrapper());
		} catch (MSTRWebAPIException e) {
			throw new WebObjectsException(e);
		}
	}

	public byte[] exportDashboard(String dashboardID) throws WebObjectsException {
		WebIServerSession session = factory.getIServerSession();
		try {
			return DSSXMLClassFactory.getServerSessionInstance().getDocumentServer().ExportDashboard(session.getSessionID(), dashboardID, new IntWrapper());
		} catch (MSTRWebAPIException e) {
			throw new WebObjectsException(e);
		}
	}
}
