/*
 * Represents a report as the content of a subscription: it fetches report instances from the
 * factory's shared report source, records the content and its export settings as XML, and reads
 * them back during parsing. Several values are resolved lazily and cached: the view mode comes
 * from the target's subtype, the export settings come from the current format type, and the
 * delimiter is captured while parsing. The captured delimiter must be parsed before
 * setDelimiterOnContentFormat runs, because that method pushes a delimiter onto the content format
 * only once. Instance-changing calls (reprompt, applyChanges, fetching) all pass through
 * setResultSetInstance, which also refreshes the cached result window.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.ObjectRegistry;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.config.ExportPlaintextDelimiter;
import com.ralrerix.web.config.ExportPlaintextDelimiterList;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;

import org.xml.sax.SAXException;

class WebIServerSubscriptionContentReportImpl extends WebIServerSubscriptionContentResultSetImpl implements WebSubscriptionContentReport, SubscriptionContentHostReport {

	/**
	 * Used as the source class name in every log record written here.
	 */
	private static final String CLASSNAME = "com.ralrerix.web.objects.WebIServerSubscriptionContentReportImpl";

	// report specific flags
	private int _viewMode;
	/**
	 * Created on demand by getExportSettings, and rebuilt there whenever _clearExportSettings is
	 * set.
	 */
	private WebReportExportSettingsImpl exportSettings;
	/**
	 * Keys read from the system default preferences; the enable key counts only when its value is
	 * exactly "1".
	 */
	private static final String PREF_ENABLE_PREPOSTFIX_DS = "enable_prepostfix_ds";
	private static final String PREF_PREPOSTFIX_DS = "prepostfix_ds";
	
	/**
	 * Separator captured from parsed plain-text export settings; when non-empty it takes
	 * precedence over the delimiter read from the instance.
	 */
	private String delimiter;
	/**
	 * Guards setDelimiterOnContentFormat so the delimiter is written to the content format at most
	 * once per object.
	 */
	private boolean isDelimiterSet = false;
	
	/**
	 * Filled only while the view mode is not 1, either from parsed XML or from the current
	 * instance.
	 */
	WebResultWindowImpl resultWindow;
	
	/**
	 * Read from the "stid" attribute and passed with msgID when the instance is fetched by
	 * message.
	 */
	int stateID;
	// this is just a place holder xml
	private static final String REPORT_OPTIONS = "<report_options dmd=\"0\" idt=\"1\" stid=\"-1\"/>";
	
	/**
	 * When true, addExtParameter writes REPORT_OPTIONS inside extendable_parameter ahead of the
	 * export settings.
	 */
	private boolean isReportAsRW;

	/**
	 * Creates the content from its content ID.
	 * 
	 * @param factory
	 * @param contentID
	 * @param subscription
	 */
	WebIServerSubscriptionContentReportImpl(WebObjectsFactory factory, String contentID,
			WebSubscription subscription) {
		super(factory, contentID, subscription);
	}

	/**
	 * Creates the content for a target object.
	 */
	WebIServerSubscriptionContentReportImpl(WebObjectsFactory factory, WebObjectInfo target,
			WebSubscription subscription) {
		super(factory, target, subscription);
		// Only this constructor may switch the format type to bulk export; the content-ID
		// constructor keeps the type the superclass set.
		checkBulkExportable();
	}
	/*
	 * Uses the bulk export format when the target can be bulk exported
	 */
	void checkBulkExportable(){
		// A failed check is ignored and iServerFormatType keeps its previous value.
		try {
			if(WebSubscriptionHelper.isBulkExportable(getTarget())){
				this.iServerFormatType = 3;
			}
		} catch(WebObjectsException woe){
		}
	}
	
	void setDelimiterOnContentFormat(){
		try {
			// Delivery modes 1 and 2 call for a delimiter even when the target is not bulk
			// exportable.
			boolean isDeliveryModeSet = _subscription != null && _subscription.getDeliveryMode() != null && (_subscription.getDeliveryMode().getMode() == 1|| _subscription.getDeliveryMode().getMode() == 2);
			if(!isDelimiterSet
					&& (WebSubscriptionHelper.isBulkExportable(getTarget()) || isDeliveryModeSet)){
				isDelimiterSet = true;
				// A delimiter parsed from the export settings wins; otherwise one is read from the
				// current instance, which falls back to ",".
				if(delimiter!=null&&delimiter.length()>0){
					_contentFormat.setDelimiter(delimiter);
				}else{
					_contentFormat.setDelimiter(getDelimiterFromInstance());
				}
			}
		} catch(WebObjectsException woe){
			Log.logger.logp(Level.WARNING, CLASSNAME, "setDelimiterOnContentFormat",
					"Exception while trying to set the delimiter for bulk export:",woe);
		}
	}
	
	/**
	 * Returns "," unless the status is ready, an instance exists, and the matching property set
	 * supplies a value.
	 */
	private String getDelimiterFromInstance() throws WebObjectsException {
		String defaultDelimiter = ",";
		
		WebReportInstanceImpl reportISInstanceImpl = (WebReportInstanceImpl)getResultSetInstance();
		if(isStatusReady()){
			if (reportISInstanceImpl != null){
				// Bulk export reads the raw Delimiter item; plain export reads a delimiter name
				// and maps it through the registry list.
				if(WebSubscriptionHelper.isBulkExportable(getTarget())){
					// in case of BULK EXPORT
					WebPropertySet mProps = reportISInstanceImpl.getPropertySet(10,"BulkExportProperties");
					if(mProps != null){
						defaultDelimiter = mProps.getItemByName("Delimiter").getValue();
					}
				} else {
					// in case of EXPORT CONTENT
					String delimiterName = null;
					WebPropertySet mProps = reportISInstanceImpl.getPropertySet(4,"ExportProperties");
					if(mProps != null && mProps.hasItemByName("PlaintextDelimiter")){
						delimiterName = mProps.getItemByName("PlaintextDelimiter").getValue();
					}
					if (StringUtils.isNotEmpty(delimiterName)) {
						ExportPlaintextDelimiterList list = (ExportPlaintextDelimiterList)
							ObjectRegistry.getInstance().lookup("export-plaintext-delimiters");
						// A missing registry list or an unknown name such as one absent from the
						// list leaves the "," default in place.
						if (list != null) {
							ExportPlaintextDelimiter del = (ExportPlaintextDelimiter) list.get(delimiterName);
							if (del != null) {
								defaultDelimiter = del.getValue();
							}
						}
					}
				}
			}
		}
		
		return defaultDelimiter;
	}

	/**
	 * A stored 0 means unresolved; the first call derives 2 or 3 from subtypes 769 or 774,
	 * otherwise 1, and caches the result in _viewMode.
	 */
	public int getViewMode() {
		int viewMode = 1;
		try {
			if (_viewMode == 0) {
				WebObjectInfo target = this.getTarget();
				// Set before the subtype is read, so a failure in getSubType still caches 1, while
				// a failure in getTarget leaves 0 and the derivation is retried on the next call.
				_viewMode = 1;
				if (target != null) {
					if (target.getSubType() == 769) {
					//Graph mode
						_viewMode = 2;
					} else if (target.getSubType() == 774) {
					//Grid and graph mode
						_viewMode = 3;
					}
				}
			}
			viewMode = _viewMode;
		} catch (WebObjectsException wobe) {
			// swallow here, otherwise would have to throw this out to callers
			viewMode = 1;
		}
		return viewMode;
	}

	public void setViewMode(int viewMode) {
		// Passing 0 makes the next getViewMode derive the mode again from the target.
		_viewMode = viewMode;
	}

	/**
	 * Refreshes the existing instance using the subscription execution flags and adopts the
	 * returned instance; does nothing when there is no instance.
	 */
	public void reprompt()throws WebObjectsException{
		WebReportInstance instance = (WebReportInstance) getResultSetInstance();
		if (instance != null){
			WebReportManipulation reportManipulation = instance.getReportManipulator();
			reportManipulation.setExecutionFlags(getExecutionFlags_2());
			
			WebResultSetInstanceImpl newInstance = (WebResultSetInstanceImpl) reportManipulation.refresh(true);
			setResultSetInstance(newInstance);
		}		
	}
	
	protected int getTargetType(){
		return 3;
	}

	/**
	 * get an instance from the iserver using msgID
	 */
	WebResultSetInstanceImpl getInstanceFromMessage(boolean minimal) throws WebObjectsException {
		WebReportSource rs = (WebReportSource) _factory.getReportSource();
		// Uses msgID together with the stateID parsed from "stid".
		WebReportInstanceImpl ri = (WebReportInstanceImpl) rs.getInstance(msgID, stateID);
		if (minimal) {
			int instanceFlags = getMinimalResultFlags();
			ri.setResultFlags(instanceFlags);
		}
		// Applies the same property filters and XML settings as getNewResultSetInstance, so
		// instances from either path return the same property sets.
		setFlagsAndPropertiesOnRI(ri);
		return ri;
	}

	/**
	 * modify ResultSet Instance from VisDoc template only need to set minimal xml
	 * flags.
	 */
	void setResultFlagsOnInstanceFromMessage() throws WebObjectsException {
		int visFlags = getMinimalResultFlags();
		getResultSetInstance().setResultFlags(visFlags);
	}

	/**
	 * get a WebResultSetInstance object from subscription
	 */
	WebResultSetInstanceImpl getNewResultSetInstance() throws WebObjectsException {
		String curPrompt = this.getFixedPromptAnswer();
		WebResultSetInstanceImpl result = null;
		WebReportSourceImpl reportSourceImpl = (WebReportSourceImpl) _factory.getReportSource();
		// The report source is shared through the factory, so its flags are saved here and
		// restored in the finally block whether the call succeeds or throws.
		int flags = reportSourceImpl.getExecutionFlags();
		int resultFlags = reportSourceImpl.getResultFlags();
		try {

			if (StringUtils.isNotEmpty(curPrompt)) {
				// The prompt answer is set on the source only when the server version check
				// passes, but curPrompt is still passed directly to getInstanceFromSubscription.
				if(subPromptHelper.is751ServerVersion(_factory.getIServerSession())){
					
					reportSourceImpl.setPromptAnswer(curPrompt);
				}
			}
			reportSourceImpl.setExecutionFlags(getExecutionFlags_2());
			int instanceFlags = getMinimalResultFlags();
			reportSourceImpl.setResultFlags(instanceFlags);
			result = (WebReportInstanceImpl) reportSourceImpl.getInstanceFromSubscription(_subscription,
					curPrompt);
			
			setFlagsAndPropertiesOnRI((WebReportInstanceImpl)result);
		} finally {
			reportSourceImpl.setExecutionFlags(flags);
			// Cleared unconditionally, even when no prompt answer was set above.
			reportSourceImpl.setPromptAnswer("");
			reportSourceImpl.setResultFlags(resultFlags);
		}

		return result;
	}
	
	/**
	 * Sets the property set filters and result settings required on the instance.
	 * 
	 * @param instance
	 */
	private void setFlagsAndPropertiesOnRI(WebReportInstanceImpl instance){
		// Requests property set 10 so that getDelimiterFromInstance can read BulkExportProperties
		// from the instance later.
		instance.getPropertySetFilter(10).add("BulkExportProperties");
		instance.getPropertySetFilter(1).add("Visualization");
		
		instance.getResultSettings().setOptimizePropertiesInXML(true);
		instance.getResultSettings().getOptimizedDrillPathSettings().excludeDrillPathsInXML();
	}

	// minimal result flags requested for subscription instances
	private int getMinimalResultFlags(){
		// Fixed value used by both the message path and the subscription path.
		return 46137472;		
	}
	
	// execution flags used for subscription instances
	private int getExecutionFlags_2(){
		
		// The same execution flags are set in reprompt, getNewResultSetInstance and applyChanges.
		return 98688;
	}

	public int getContentType() {
		return 3;
	}

	void loadFromAttributes(AttributesXt amap) throws SAXException {
		super.loadFromAttributes(amap);
		// An absent or empty "vm" leaves _viewMode unchanged, so the mode is later derived from
		// the target.
		if (StringUtils.isNotEmpty(amap.getValue("vm"))) {
			_viewMode = amap.getIntValue("vm");
		}
		// A missing "stid" attribute yields 0.
		stateID = amap.getIntValue("stid",0);
	}

	// Adds the window settings when not in grid view mode
	void addContentInstanceAttributes(WebXMLBuilder xb) throws WebObjectsException {
		super.addContentInstanceAttributes(xb);
		// Window settings are written only outside view mode 1, and only when a window has been
		// captured.
		if (getViewMode() != 1 && resultWindow != null) {
			resultWindow.addWindowsSetting(xb);
		}
	}
	
	void handleWindowSetting(AttributesXt attr) throws SAXException{
		if (getViewMode() != 1) {
			// Each window-setting element replaces any window captured earlier.
			resultWindow = new WebResultWindowImpl(_factory);
			resultWindow.handleElement(attr);
		}
	}
	
	void addAttributes(WebXMLBuilder xb) throws WebObjectsException {
		super.addAttributes(xb);
		// Writes the resolved mode, so this can trigger the lazy derivation in getViewMode.
		xb.addAttribute("vm", getViewMode());
	}

	//add element "<extendable_parameter>"
	void addExtParameter(WebXMLBuilder xb){
		
		// Without a format or export settings, no extendable_parameter element is written at all.
		if (getFormat() != null && getExportSettings() != null) {
			WebReportExportSettingsImpl settings = getExportSettings();
			// Passes the raw field, so an unresolved 0 reaches the settings unchanged.
			settings.setViewMode(_viewMode);
			settings.setMode(getExportMode());
			if(isExcelFormat()){
				((WebReportExcelExportSettings)settings).setVersion(getExcelVersion());
				// Format mode 4 maps to separate sheets; getFormatModeFromExportSettings maps it
				// back to 4.
				if(getFormatMode()==4){
					((WebReportExcelExportSettings)settings).setSeparateSheets(true);					
				}
			}
			// Plain-text delivery means delivery mode 1 or 2 combined with format type 2.
			boolean isPlainTextDelivery = _subscription != null && _subscription.getDeliveryMode() != null && (_subscription.getDeliveryMode().getMode() == 1|| _subscription.getDeliveryMode().getMode() == 2) && getFormat().getType() == 2;
			if(getFormat().getType() == 9 || isPlainTextDelivery ){
				((WebReportPlainTextExportSettings)settings).setSeparator(getFormat().getDelimiter());
			}
			// The same string wraps both values and headers; when enabled with an empty
			// prepostfix_ds, each side gets a double quote.
			if (getFormat().getType() == 9|| getFormat().getType()== 12 ) {
				if (isPrePostFixEnabledInPreference()) {
					String ds = getPrePostFixFromPreference();
					((WebReportPlainTextExportSettings)settings).setValuePrefix(ds);
					((WebReportPlainTextExportSettings)settings).setValuePostfix(ds);
					((WebReportPlainTextExportSettings)settings).setHeaderPrefix(ds);
					((WebReportPlainTextExportSettings)settings).setHeaderPostfix(ds);
				}
			}
			
			xb.addChild("extendable_parameter");
			if(isReportAsRW){
				xb.addRawXML(REPORT_OPTIONS);
			}
			// Settings are serialized after the optional report options, and both sit inside
			// extendable_parameter.
			xb.addRawXML(settings.getExtendableParameters());
			xb.closeElements("extendable_parameter", true);
		}
	}
	
	private Preferences getSysPreferences(){
		
		// Returns null when the manager is unconfigured or raises an error, and callers then fall
		// back to their defaults.
		try {
			PreferencesMgr prefsMgr = PreferencesMgr.getInstance();
			if(!prefsMgr.isConfigured()){
				return null;
			}
			return prefsMgr.getSysDefaultPreferences();
		} catch (PreferencesException me) {
			Log.logger.logp(Level.WARNING, CLASSNAME, "getSysPreferences", "Error getting system preferences :"+me.getMessage());
		}
		return null;
	}
	
	private boolean isPrePostFixEnabledInPreference() {
		
		boolean isEnabled = false;
		Preferences prefs = getSysPreferences();
		if(prefs != null){
				isEnabled = "1".equals(prefs.getValue(PREF_ENABLE_PREPOSTFIX_DS));
		}		
		return isEnabled;
	}

	private String getPrePostFixFromPreference() {
		String prePostFixString = "\"";
		Preferences prefs = getSysPreferences();
		if( prefs != null){
				String value = prefs.getValue(PREF_PREPOSTFIX_DS);
				if(StringUtils.isNotEmpty(value)){
					prePostFixString=value;
				}
			
		}
		return prePostFixString; 
	}

	private int getExportMode() {
		int exportMode = 1;
		// Format modes 1 and 2 give export mode 1, modes 3 and 4 give 0, and any other value keeps
		// 1.
		switch (getFormatMode()) {
			case 1:
			case 2:
				exportMode = 1;
				break;
			case 3:
			case 4:
				exportMode = 0;
				break;
	
			default:				
				break;
		}
		return exportMode;
	}

	public WebResultWindow getResultWindow() throws WebObjectsException {
		// in subscription instance report
		// resultWindow is not available
		return null;
	}

	public WebGraphProperties getGraphProperties()  throws WebObjectsException{
		return null;
	}

	// parses the <extendable_parameter> element into the export settings
	private class ExportSettingsExtParameterHandler extends AbstractHandler {

		ExportSettingsExtParameterHandler(SAXSupport parser) {
			super(parser);
		}

		/**
		 * handleExportSettings builds this handler with the parser and keeps no reference to it.
		 */
		protected void doStartElement(String namespaceURI, String localName, String qName, AttributesXt attrs)
				throws SAXException {
			if (localName.equals("extendable_parameter")) {
				// The attributes go to the settings from getExportSettings, which may be created
				// fresh for the current format type.
				getExportSettings().handleExtendableParameters(parser, attrs);
			}
		}

		protected void doEndElement(String namespaceURI, String localName, String qName) throws SAXException {
			if (localName.equals("extendable_parameter")) {
				if (getExportSettings() instanceof WebReportPlainTextExportSettings) {
					// The captured separator becomes the delimiter that
					// setDelimiterOnContentFormat prefers.
					delimiter = ((WebReportPlainTextExportSettings) getExportSettings()).getSeparator();
				}
			}
		}
	}

	void handleExportSettings(SAXSupport parser) {
		new ExportSettingsExtParameterHandler(parser);
	}

	//A single method for in-subscription export settings
	private WebReportExportSettingsImpl getExportSettings() {
		// Built for the iServerFormatType in effect at that moment, for example 3 after
		// checkBulkExportable.
		if (exportSettings == null || _clearExportSettings){
			exportSettings = WebReportExportSettingsFactory.getInstance().createNewExportSettings(_factory,
					iServerFormatType);
			_clearExportSettings = false;
		}
		return exportSettings;
	}
	
	protected int getFormatModeFromExportSettings(){
		int formatMode = 1;
		// Inverse of getExportMode: 0 maps to 3, 1 maps to 2, anything else to 1; for example,
		// format mode 1 becomes export mode 1, which maps back to 2.
		switch (getExportSettings().getMode()) {
			case 0:
				formatMode = 3;
				break;
			case 1:
				formatMode = 2;
				break;

			default:
				break;
		}
		if(isExcelFormat() && ((WebReportExcelExportSettingsImpl)getExportSettings()).isSeparateSheets()){
			formatMode = 4;
		}
		return formatMode;
	}

	public boolean hasPageBy() throws WebObjectsException {
		// Reports a page-by while the instance is not ready, since the template cannot be read
		// yet.
		if (!isStatusReady()) {
			return true;
		}
		WebTemplate tpl = getTemplate();
		boolean hasPageBy  = false;
		if (tpl != null && tpl.getPages() != null && tpl.getPages().size()>0){
			hasPageBy = true;
		}
		return hasPageBy;
	}
	
	public void setFormat(WebSubscriptionContentFormat contentFormat) {
		checkFormatForStreamingContent(contentFormat);
		super.setFormat(contentFormat);
	}
	
	private void checkFormatForStreamingContent(
			WebSubscriptionContentFormat contentFormat) {
		// The check runs before super.setFormat, so a rejected change leaves the current format in
		// place.
		if (getFormatImpl() != null && getFormatImpl().getType() == 9 && contentFormat.getType() != 9) {
			// the format of streaming content cannot be changed to another format
			throw new IllegalArgumentException("Only Streaming format can be set on a content of type bulk export.");
		}		
	}

	public WebTemplate getTemplate() throws WebObjectsException {
		if (!isStatusReady()) {
			return null;
		}
		return getResultSetInstance().getTemplate();
	}

	public WebWorkingSet getWorkingSet() throws WebObjectsException {
		if (!isStatusReady()) {
			return null;
		}
		return getResultSetInstance().getWorkingSet();
	}
	
	
	void applyChanges() throws WebObjectsException {
		WebReportInstanceImpl instance = (WebReportInstanceImpl) getResultSetInstance();
		// Polls first so that buildDelta works against a current status.
		if (!isStatusReady()) {
			instance.pollStatusOnly();
		}
		WebReportManipulationImpl reportManipulator = (WebReportManipulationImpl) instance.getReportManipulator();
		reportManipulator.setExecutionFlags(getExecutionFlags_2());	
		
		try {	
			WebXMLBuilder delta = new WebXMLBuilder();
			delta.addChild("vss");
			delta.addChild("vpr");
			delta.addChild("report_manipulations");

			// Create an instance only when the delta is not empty
			if (instance.buildDelta(delta)) {
				instance = (WebReportInstanceImpl) reportManipulator
						.applyChanges();
				setResultSetInstance(instance);
			}
			instance.pollStatusOnly();

		} catch (WebReportValidationException we) {
			// Pending manipulations are discarded before the validation error is rethrown wrapped.
			reportManipulator.resetChanges();
			throw new WebObjectsException(we);
		}
	}

	protected boolean isFlashAvailable() throws WebObjectsException {
		// When the alert content differs from the subscription content, support is judged from the
		// subscription's alert content instead of the instance.
		if(isAlertContentDifferentFromSubscriptionContent()){
			return WebIServerSubscriptionContentHelper.isFlashSupported(null, _subscription.getContentForAlert());
		}else{
			WebReportInstance instance = (WebReportInstance) this.getResultSetInstance();
			if (instance == null) {
				return false;
			}
			
			boolean isFlashAvailable =  false;
			// A ready instance is judged by its visualization settings, and one that is not ready
			// by the target.
			if(isStatusReady()){
				isFlashAvailable = WebIServerSubscriptionContentHelper.isObjectInFlashVisualizationMode(instance.getVisualizationSettings());
			}else{
				isFlashAvailable = WebIServerSubscriptionContentHelper.isFlashSupported(null, getTarget());
			}
			return isFlashAvailable;
		}
	}
	
	void setResultSetInstance(WebResultSetInstanceImpl instance) {
		super.setResultSetInstance(instance);
		
		// Refreshes the cached window from the new instance; if that fails, the failure is logged
		// and the previous window stays.
		if (getViewMode() != 1) {
			try {
				resultWindow = (WebResultWindowImpl) instance.getResultWindow();
			} catch (WebObjectsException e) {
				Log.logger.logp(Level.WARNING, CLASSNAME, "setResultSetInstance",
						"Could not retrieve the result window",e);
			}
		}
		
	}
	
	public boolean isResolved() throws WebObjectsException{
		boolean isResolved = super.isResolved();
		// Polls when status is 2 but returns the value computed before polling, so this call still
		// reports false.
		if (!isResolved && getResultSetInstance().getStatus() == 2 ) {
			getResultSetInstance().pollStatus();
		}
		
		return isResolved;
	}
	
	void setReportAsRW(boolean isReportAsRW) throws WebObjectsException{
		this.isReportAsRW = isReportAsRW;
	}	
}
