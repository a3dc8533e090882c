/*
 * Represents a report placed in a subscription, and gets or re-executes its server result
 * instance. getNewResultSetInstance and getInstanceFromMessage fetch the instance from the shared
 * report source, using fixed flags and extra property-set filters; setResultSetInstance keeps the
 * result window whenever the view mode is not 1. On save, addAttributes and addExtParameter write
 * the view mode and the export settings as XML. On load, loadFromAttributes and
 * ExportSettingsExtParameterHandler read them back, and the parsed plain-text separator lands in
 * delimiter. setDelimiterOnContentFormat then pushes that separator onto the content format once.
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

import org.xml.sax.SAXException;

class WebIServerSubscriptionContentReportImpl extends WebIServerSubscriptionContentResultSetImpl implements
        WebSubscriptionContentReport, SubscriptionContentHostReport {

	/**
	 * Zero means "not yet derived": getViewMode then works it out from the target's subtype.
	 * loadFromAttributes or setViewMode can set it directly.
	 */
	private int _viewMode;
    private final static String CLASSNAME = "com.ralrerix.web.objects.WebIServerSubscriptionContentReportImpl";
    
    /**
     * Created lazily by getExportSettings from iServerFormatType, and created again whenever
     * _clearExportSettings is raised.
     */
    private WebReportExportSettingsImpl exportSettings;
    
    private final static String PREF_ENABLE_PREPOSTFIX_DS = "enable_prepostfix_ds";
    
    private final static String PREF_PREPOSTFIX_DS = "prepostfix_ds";
    
    
    //separator read from the saved plain text export settings
    private String delimiter;
    //we set the delimiter on the content format only one time.
    private boolean isDelimiterSet = false;
        
    /**
     * Filled only when the view mode is not 1, either from the result instance or from parsed
     * window XML. addContentInstanceAttributes is what writes it back out.
     */
    WebResultWindowImpl resultWindow;
    /**
     * Read from the "stid" attribute, defaulting to 0, and passed with msgID when an existing
     * instance is fetched.
     */
    int stateID;
	/**
	 * Set only by the four-argument constructor, otherwise 0. It is used only for MCS
	 * subscriptions in getNewResultSetInstance.
	 */
	private int cindex;
	
	/**
	 * Inserted as raw XML ahead of the export parameters, but only when isReportAsRW is true.
	 */
	private    static final String REPORT_OPTIONS = "<report_options dmd=\"0\" idt=\"1\" stid=\"-1\"/>";
	private boolean isReportAsRW;
	

	
	
    /**
     * Unlike the other constructors, this one does not call checkBulkExportable, so
     * iServerFormatType keeps the superclass's value.
     */
    WebIServerSubscriptionContentReportImpl(WebObjectsFactory factory, String objectID,
            WebSubscription subscription) {
        super(factory, objectID, subscription);
    }

    WebIServerSubscriptionContentReportImpl(WebObjectsFactory factory,
            WebObjectInfo objectInfo, WebSubscription subscription) {
        super(factory, objectInfo, subscription);
        checkBulkExportable();
    }

    WebIServerSubscriptionContentReportImpl(WebObjectsFactory factory,
            WebObjectInfo objectInfo, WebSubscription subscription, int contentIndex) {
        super(factory, objectInfo, subscription);
        checkBulkExportable();
        this.cindex = contentIndex;
    }

    /**
     * Switches the server format type to 3 for bulk-exportable targets. A lookup failure is
     * swallowed and leaves the type unchanged.
     */
    void checkBulkExportable() {
        try {
            if(WebSubscriptionHelper.isBulkExportable(getTarget())){
                this.iServerFormatType = 3;
            }

        } catch (WebObjectsException e) {            
        }

    }
    
    /**
     * overriding methods for bulk export case 
     * 
     */
    void setDelimiterOnContentFormat(){
    	try {
	    	//send delimiter setting from target instance for bulkExport
	    	boolean isPlaintext = (iServerFormatType == 5);
	    	// Returns early once a delimiter was handled, or when the target is neither bulk
	    	// exportable nor in plain-text format type 5.
	    	if (isDelimiterSet || (!WebSubscriptionHelper.isBulkExportable(getTarget()) && !isPlaintext)){
	    		return;
	    	}
            // The flag is raised before the null check on _contentFormat, so later calls return
            // early whether or not a delimiter was applied.
            isDelimiterSet = true;
			if (_contentFormat != null){
	    		// Order of preference: first the separator parsed from saved export settings, then
	    		// the delimiter already on the format, then one read from the live instance.
	    		if (delimiter != null && delimiter.length() > 0){
	    			_contentFormat.setDelimiter(delimiter);
				}else{
		    		if (_contentFormat.getDelimiter() != null)
		    		{
		    			_contentFormat.setDelimiter(_contentFormat.getDelimiter());
		    		}else{
		    			//if we do not load a previously saved subscription we don't
		    			//set the Delimiter, so we must do this now as it is needed.
		    			_contentFormat.setDelimiter(getDelimiterFromInstance());
		    		}
	    		}
	    	}
			
			
		} catch (WebObjectsException e) {
			
			// A failure while reading the target or the instance is only logged; the format keeps
			// whatever delimiter it had.
			Log.logger.logp(
	                Level.WARNING,                    
	                CLASSNAME, 
	                "setDelimiterOnContentFormat",
	                "Exception while trying to set the delimiter for bulk export:",
	                e); //$NON-NLS-1$
		}

    }
    
    /**
     * Returns the delimiter taken from the result set instance.
     * 
     */
    private String getDelimiterFromInstance() throws WebObjectsException{
		// Stays empty when the instance is missing, a property set is absent or the stored name is
		// unknown. The "," default applies only when the status is not ready.
		String delimeter = "";
		WebReportInstanceImpl inst = (WebReportInstanceImpl)getResultSetInstance();
		if(isStatusReady()){
			if (inst != null){
				// Bulk export reads the literal value from property set 10, which
				// setFlagsAndPropertiesOnRI added to the filter for this purpose.
				if(WebSubscriptionHelper.isBulkExportable( getTarget()) ){
					WebPropertySet psChoices = inst.getPropertySet(10,
							"BulkExportProperties"); //$NON-NLS-1$
					if (psChoices != null){
						delimeter = psChoices.getItemByName(
		                		"Delimiter").getValue(); //$NON-NLS-1$
					}
				}else{
					//return the non-localized delimiter from the registered plaintext delimiter list.
					String dd = null;
					WebPropertySet psExportSettings = inst.getPropertySet(4, "ExportProperties"); //$NON-NLS-1$

					if (psExportSettings != null && psExportSettings.hasItemByName("PlaintextDelimiter")){ //$NON-NLS-1$
						dd = psExportSettings.getItemByName("PlaintextDelimiter").getValue(); //$NON-NLS-1$
					}
					if (StringUtils.isNotEmpty(dd)){
						// The stored plain-text value is a name, looked up in the registered
						// delimiter list. For example, a name missing from that list leaves the
						// result empty.
						ExportPlaintextDelimiterList delimiterList = (ExportPlaintextDelimiterList) ObjectRegistry.getInstance().lookup("export-plaintext-delimiters"); //$NON-NLS-1$
						if (delimiterList != null){
							ExportPlaintextDelimiter oo = (ExportPlaintextDelimiter)delimiterList.get(dd);
							if (oo != null){ //the dd we have should refer to a currently known delimiter with this same name. If not, then we must return the default anyway.
								delimeter = oo.getValue();
							}
						}
					}
				}
			}
		}else{
			delimeter = ",";
		}
		
		return delimeter;

	}

    /**
     * Lazily derives and caches the mode: subtype 769 gives 2, 774 gives 3, and any other subtype
     * or a null target gives 1. If getTarget throws, 1 is returned and _viewMode stays 0, so the
     * next call tries again.
     */
    public int getViewMode() {
    	int vm = 1;
    	try{
    		if (_viewMode == 0){
        		WebObjectInfo target = getTarget();
    			_viewMode = 1;
	    	    //derive the view mode from the target's object subtype
	    	    if (target != null){
		    	    if (target.getSubType() == 769){
				    	_viewMode = 2;
				    }else if (target.getSubType() == 774){
				    	_viewMode = 3;
				    }
	    	    }
	    	}
    		vm = _viewMode;
    	}catch(WebObjectsException e){
    	}
    	    	
    		return vm;
    }

    /**
     * Passing 0 makes the next getViewMode derive the mode again from the target.
     */
    public void setViewMode(int vm) {
        _viewMode = vm;
    }

    /**
     * Re-executes the current instance with prompts through its manipulator, using this class's
     * execution flags. The refreshed instance replaces the old one, which also refreshes
     * resultWindow; nothing happens when there is no instance.
     */
    public void reprompt() throws WebObjectsException {
        WebReportInstance inst = (WebReportInstance) getResultSetInstance();
        if (inst != null) {
            WebReportManipulation manip = inst.getReportManipulator();
            manip.setExecutionFlags(getExecutionFlags());
            setResultSetInstance((WebResultSetInstanceImpl) manip.refresh(true));
        }

    }

    /**
     * The same value getContentType returns and getExportMode compares the alert content's type
     * against.
     */
    protected int getTargetType() {
        return 3;
    }

    /**
     * Fetches an already executed instance by message and state ID. It applies the minimal result
     * flags only on request, but always adds the property-set filters.
     */
    WebResultSetInstanceImpl getInstanceFromMessage(boolean minimalResultFlags) throws WebObjectsException {
        WebResultSetInstance result = null;
        result = (WebReportInstanceImpl) _factory.getReportSource()
                .getInstance(msgID,
                        stateID);
        if (minimalResultFlags)
            ((WebReportInstanceImpl) result).setResultFlags(getMinimalResultFlags());

        setFlagsAndPropertiesOnRI((WebReportInstanceImpl) result);

        return (WebResultSetInstanceImpl) result;

    }
    
    void setResultFlagsOnInstanceFromMessage() throws WebObjectsException{
    		getResultSetInstance().setResultFlags(getMinimalResultFlags());
    }

    /**
     * The report source is shared, so its flags are changed for this one call and restored in
     * finally. This holds even if execution throws. The prompt answer is reset to an empty string
     * rather than to a saved value.
     */
    WebResultSetInstanceImpl getNewResultSetInstance() throws WebObjectsException {
        String fixedPromptAnswer = getFixedPromptAnswer();

        WebResultSetInstance resultSet = null;
        WebReportSourceImpl source = (WebReportSourceImpl) _factory.getReportSource();

        //save the source's flags so they can be restored afterwards
        int origExecFlags = source.getExecutionFlags();
        int origResultFlags = source.getResultFlags();

        try{
        
            // A fixed prompt answer is pushed to the source only when it is non-empty and the
            // server-version check passes. It is still passed to getInstanceFromSubscription
            // either way.
            if (StringUtils.isNotEmpty(fixedPromptAnswer) && subPromptHelper.is751ServerVersion(_factory.getIServerSession()))
            {
                source.setPromptAnswer(fixedPromptAnswer);
            }
            
            source.setExecutionFlags(getExecutionFlags());
            source.setResultFlags(getMinimalResultFlags());
            // For MCS subscriptions the content index picks which content of the subscription to
            // execute.
            if (_subscription.getIsMCS())
            {
            	resultSet = (WebResultSetInstance) source.getInstanceFromSubscription(_subscription, cindex, fixedPromptAnswer);
            }
            else
            {
            	resultSet = (WebResultSetInstance) source.getInstanceFromSubscription(_subscription, fixedPromptAnswer);
            }
            setFlagsAndPropertiesOnRI((WebReportInstanceImpl) resultSet);
        }finally{
            source.setExecutionFlags(origExecFlags);
            source.setPromptAnswer("");
            source.setResultFlags(origResultFlags);            
        }
        return (WebResultSetInstanceImpl) resultSet;
    }

    /**
     * Shared by both instance paths so that fetched and new instances carry the same property
     * filters and XML-size settings.
     */
    private void setFlagsAndPropertiesOnRI(WebReportInstanceImpl ri) {
        //add the property set for bulk export so we can download it if needed 
        ri.getPropertySetFilter(10).add("BulkExportProperties"); //$NON-NLS-1$
        ri.getPropertySetFilter(1).add("Visualization"); //$NON-NLS-1$
        ri.getResultSettings().setOptimizePropertiesInXML(true);
        ri.getResultSettings().getOptimizedDrillPathSettings().excludeDrillPathsInXML();
    }

    /*
     * Result flags requesting the minimal result from the server.
     */
    private int getMinimalResultFlags() {
    		 // Fixed flag value used both on the source in getNewResultSetInstance and on message
    		 // instances.
    		 return 46137472;
    }
    /**
     * Fixed execution flags used by getNewResultSetInstance, reprompt and applyChanges.
     */
    private int getExecutionFlags() {
    	return  98688;
    }

    public int getContentType() {
        return 3;

    }
    
	void loadFromAttributes(AttributesXt attributes) throws SAXException {
		super.loadFromAttributes(attributes);
		// "vm" overwrites the field only when present and non-empty. Otherwise the previous value
		// is kept, and 0 means it will be derived later.
		if (StringUtils.isNotEmpty(attributes.getValue("vm"))) {
			_viewMode = attributes.getIntValue("vm");
		}
		stateID = attributes.getIntValue("stid", 0);
	}

    void addContentInstanceAttributes(WebXMLBuilder xmlBuilder) throws WebObjectsException
    {
        super.addContentInstanceAttributes(xmlBuilder);
        int vm = getViewMode();
        // Window settings are written only for a view mode other than 1, and only once a window
        // has been captured.
        if((vm!=1) && resultWindow!=null){
            resultWindow.addWindowsSetting(xmlBuilder);
        }        
    }
    
    void handleWindowSetting(AttributesXt attributes) throws SAXException
    {
    	// Each call builds a fresh window from the parsed attributes, replacing any earlier one.
    	// In view mode 1 the element is ignored.
    	if(getViewMode()!=1){
	        resultWindow = new WebResultWindowImpl(_factory);
	        resultWindow.handleElement(attributes);
    	}
    }

	void addAttributes(WebXMLBuilder xmlBuilder) throws WebObjectsException {
		super.addAttributes(xmlBuilder);
		// Uses getViewMode, so writing the attribute can trigger lazy derivation from the target.
		xmlBuilder.addAttribute("vm", getViewMode());
	}

	void addExtParameter(WebXMLBuilder xmlBuilder) {
		// Nothing is written unless both a format and export settings exist.
		if(getFormat()!=null && getExportSettings() !=null)
		{
			WebReportExportSettingsImpl exportSettingsImpl = (WebReportExportSettingsImpl) getExportSettings();
			
			// Uses the raw field, so if the mode was never derived or loaded the settings receive
			// 0.
			exportSettingsImpl.setViewMode(_viewMode);
			exportSettingsImpl.setMode(getExportMode());
			//copy the needed properties from the subscription format onto the settings.
			if(isExcelFormat()){
				((WebReportExcelExportSettings)exportSettingsImpl).setVersion(getExcelVersion());
				//separate sheets format mode.
				if(getFormatMode()==4)
					((WebReportExcelExportSettings)exportSettingsImpl).setSeparateSheets(true);
			}
			// XML-type data deliveries (format type 2 with delivery mode 1, 2 or 8192) also need
			// the separator. In that case, and for format type 9, the settings are cast to
			// plain-text settings.
			boolean isDataDeliveredInXML = _subscription != null && _subscription.getDeliveryMode() != null &&
								(_subscription.getDeliveryMode().getMode()==1 ||
								 _subscription.getDeliveryMode().getMode()==2 ||
								 _subscription.getDeliveryMode().getMode()==8192) &&
								 getFormat().getType()==2;
			if(getFormat().getType()==9 ||
				isDataDeliveredInXML)
				((WebReportPlainTextExportSettings)exportSettingsImpl).setSeparator(getFormat().getDelimiter());
			
			// Format types 9 and 12 take a single preference string as the prefix and postfix of
			// both values and headers. For example, the default gives "value" and "header".
			if ((getFormat().getType() == 9 || getFormat().getType() == 12) && isPrePostFixEnabledInPreference()) {
                String prepostfix = getPrePostFixFromPreference();
                ((WebReportPlainTextExportSettings)exportSettingsImpl).setValuePrefix(prepostfix);
                ((WebReportPlainTextExportSettings)exportSettingsImpl).setValuePostfix(prepostfix);
                ((WebReportPlainTextExportSettings)exportSettingsImpl).setHeaderPrefix(prepostfix);
                ((WebReportPlainTextExportSettings)exportSettingsImpl).setHeaderPostfix(prepostfix);
            }

			

			// Child order matters for the parser: report options, when present, come before the
			// export settings' own parameters.
			xmlBuilder.addChild("extendable_parameter"); //$NON-NLS-1$
			if(isReportAsRW){
				//report run as a document also needs its report options.
				xmlBuilder.addRawXML(REPORT_OPTIONS);
			}
			xmlBuilder.addRawXML(exportSettingsImpl.getExtendableParameters());
			
			
			xmlBuilder.closeElements("extendable_parameter", true); //$NON-NLS-1$

		}
	}
	
	/**
     * Returns the system preference object.
     * 
     * @return the system default preferences, or null if they are not available
     */
    private com.ralrerix.web.preferences.Preferences getSysPreferences() {
        com.ralrerix.web.preferences.Preferences prefs = null;
        com.ralrerix.web.preferences.PreferencesMgr mgr;
        try {
            mgr = com.ralrerix.web.preferences.PreferencesMgr.getInstance();
            if(!mgr.isConfigured()) return null;
            prefs = mgr.getSysDefaultPreferences();
        }
        catch (com.ralrerix.web.preferences.PreferencesException e) {
            Log.logger.logp(Level.WARNING, CLASSNAME, "getSysPreferences", "Error getting system preferences :" //$NON-NLS-1$ //$NON-NLS-2$
                    + e.getMessage());
        }

        return prefs;
    }

    private boolean isPrePostFixEnabledInPreference() {
        boolean enablePrePostfix = false;
        com.ralrerix.web.preferences.Preferences prefs = getSysPreferences();
        if(prefs != null)
        {
            // Enabled only when the stored value is exactly "1"; a missing or other value counts
            // as disabled.
            enablePrePostfix = "1".equals(prefs.getValue(PREF_ENABLE_PREPOSTFIX_DS)); //$NON-NLS-1$
        }

        return enablePrePostfix;
    }

    private String getPrePostFixFromPreference() {
        // A double quote is the fallback when preferences are unavailable or the stored value is
        // empty.
        String prepostfix = "\""; //$NON-NLS-1$
        com.ralrerix.web.preferences.Preferences prefs = getSysPreferences();
        if(prefs != null)
        {
            String str = prefs.getValue(PREF_PREPOSTFIX_DS);
            if(StringUtils.isNotEmpty(str))
                prepostfix = str;
        }

        return prepostfix;
    }

	
	/**
	 * When the alert content's type differs from 3, resolution is delegated to
	 * resolveRWExportMode. Otherwise format modes 1 and 2 map to 1, modes 3 and 4 map to 0, and
	 * any other mode defaults to 1.
	 */
	private int getExportMode() {
		WebObjectInfo sObj = _subscription.getContentForAlert();
		if (sObj != null && sObj.getType() != 3){
			return resolveRWExportMode();
		}else{
			int i = 1;
			switch(getFormatMode()){
				case 1	: 
				case 2	: i = 1;
					break;
				case 3	: 
				case 4	: i = 0;
					break;
			}
			return i;
		}
	}

    /**
     * Returns null even though resultWindow may be set; this class uses that field only for XML.
     */
    public WebResultWindow getResultWindow() throws WebObjectsException 
    { 
         return null; 
    }
    public WebGraphProperties getGraphProperties() throws WebObjectsException 
    { 
         return null; 
    }
    
	/**
	 * The handler is created for its effect on saxInterface; no reference to it is kept.
	 */
	void handleExportSettings(SAXSupport saxInterface) {
		new ExportSettingsExtParameterHandler(saxInterface);
	
	}
	
	private class ExportSettingsExtParameterHandler extends AbstractHandler	{
		ExportSettingsExtParameterHandler(SAXSupport saxInterface) {
			super(saxInterface);
		}

        /**
         * Parsing of the extendable parameters is handed to the export settings, along with the
         * current parser.
         */
        protected void doStartElement( String uri, String localName, String qName, AttributesXt attribs) throws SAXException
        {    
			if (localName.equals("extendable_parameter")) { //$NON-NLS-1$
				WebReportExportSettingsImpl exportSettingsImpl = getExportSettings();
				exportSettingsImpl.handleExtendableParameters(parser, attribs);
			}
        }

        protected void doEndElement(String uri, String localName, String qName) throws SAXException
        {
        	// On closing, a plain-text separator is stored in delimiter, which
        	// setDelimiterOnContentFormat applies later. isDelimiterSet is not reset here.
        	if (localName.equals("extendable_parameter")) { //$NON-NLS-1$
            	WebReportExportSettingsImpl exportSettingsImpl = getExportSettings();
            	if (exportSettingsImpl instanceof WebReportPlainTextExportSettings){
            		delimiter = ((WebReportPlainTextExportSettings)exportSettingsImpl).getSeparator();
            	}
        	}
        }		
    }
	
	/**
	 * This method returns the report export settings object associated to this
	 * subscription content.
	 * 
	 * @return com.ralrerix.web.objects.WebReportExportSettings Returns
	 *         the corresponding WebReportExportSettings instance.
	 */
	public WebReportExportSettingsImpl getExportSettings() {
		// create the settings when missing or after they were cleared.
		if (exportSettings == null || _clearExportSettings){
			// Created from the current iServerFormatType, so which settings class results depends
			// on whether checkBulkExportable ran first.
			exportSettings = WebReportExportSettingsFactory.getInstance()
					.createNewExportSettings(_factory, iServerFormatType);
	        // Lowering the flag makes later calls reuse the new object until it is cleared again.
	        _clearExportSettings = false;				
		}
		return exportSettings;
	}

    /**
     * Maps the export settings' mode back to a format mode. For non-type-3 alert content: 0→3,
     * 1→2, 2→5, 3→6, 4→2, else 1. For reports: 0→3, 1→2, else 1.
     */
    protected int getFormatModeFromExportSettings(){
        WebObjectInfo sObj = _subscription.getContentForAlert();
        int i = 1;
        int mode = getExportSettings().getMode();
        if (sObj != null && sObj.getType() != 3){
            switch(mode){
            case 0 : i = 3; break;
            case 1 : i = 2; break;  
            case 2 : i = 5; break;
            case 3 : i = 6; break; 
            case 4 : i = 2; break;
            default : i = 1;
            }   
        
        }else{
            switch(mode){
            case 0 : i = 3; break;
            case 1 : i = 2; break;  
            }    	
            // For reports in Excel, separate sheets overrides the mode to 4, mirroring
            // addExtParameter, which sets separate sheets for mode 4.
            if (isExcelFormat())
            {
            	if (((WebReportExcelExportSettingsImpl)getExportSettings()).isSeparateSheets()){
            		i = 4;
            	}
            }
        }
        return i;
    
    }
    
    public boolean hasPageBy() throws WebObjectsException 
    { 
    	// With no ready result, page-by cannot be checked, so the answer is assumed to be true.
    	if (!isStatusReady()){
    		return true;
    	}
        WebTemplate t = null;
        boolean ret = false;

        t = this.getTemplate();
        if (t != null) {
            if ((t.getPages()!= null) && (t.getPages().size() > 0)) {
                ret = true;
            }
        }
        return ret;
    }
   
    public void setFormat(WebSubscriptionContentFormat contentFormat)
    {    	
    	// Checked before super.setFormat, so a rejected format leaves the current one in place.
    	checkFormatForStreamingContent(contentFormat);
    	super.setFormat(contentFormat);
    }


    private void checkFormatForStreamingContent(
            WebSubscriptionContentFormat contentFormat)
    {
        // Once the current format has type 9, only another type-9 format is accepted; any format
        // may replace a non-type-9 one.
        if ((getFormatImpl() != null && getFormatImpl().getType() == 9)
                && (contentFormat.getType() != 9))
                //Streaming is the only supported format for bulk export
        {
            throw new IllegalArgumentException(
                    "Only Streaming format can be set on a content of type bulk export.");
        }

    }

    public WebTemplate getTemplate() throws WebObjectsException{
    	// Returns null instead of reaching the instance until its status is ready.
    	if (!isStatusReady()){
    		return null;
    	}
    	return getResultSetInstance().getTemplate();
    }

    public WebWorkingSet getWorkingSet() throws WebObjectsException {
    	// Same guard as getTemplate: no working set until the result is ready.
    	if (!isStatusReady()){
    		return null;
    	}
        return getResultSetInstance().getWorkingSet();

    }
        
    void applyChanges() throws WebObjectsException {
        WebReportInstanceImpl inst = (WebReportInstanceImpl) getResultSetInstance();
        // Polls an unready instance before manipulating it, so the manipulator sees a current
        // status.
        if (!isStatusReady()){
            inst.pollStatusOnly();
        }
        WebReportManipulationImpl manip = (WebReportManipulationImpl) inst.getReportManipulator();
        manip.setExecutionFlags(getExecutionFlags());
        try {
            WebXMLBuilder xb = new WebXMLBuilder();
            xb.addChild("vss"); //$NON-NLS-1$
            xb.addChild("vpr"); //$NON-NLS-1$
            xb.addChild("report_manipulations"); //$NON-NLS-1$
            // Changes are sent only when buildDelta reports a delta. The instance is polled in
            // either case, so its status is refreshed after every call.
            if (inst.buildDelta(xb)) {
                inst = (WebReportInstanceImpl) manip.applyChanges();
                setResultSetInstance(inst);
            }
            
            inst.pollStatusOnly();                
        } catch (WebReportValidationException wrve) {
            // Pending changes are discarded before rethrowing, so a failed validation does not
            // carry over to the next apply.
            manip.resetChanges();
            throw new WebObjectsException(wrve);
        }
    }

    protected boolean isFlashAvailable() throws WebObjectsException {
    	// When the alert content differs from the subscription content, support is judged from the
    	// alert content alone.
    	if(isAlertContentDifferentFromSubscriptionContent()){
    		 return WebIServerSubscriptionContentHelper.isFlashSupported(null, _subscription.getContentForAlert());
    	}
    	 WebReportInstance instance = (WebReportInstance) getResultSetInstance();
         if(instance == null){
             return false;
         }
         
         // A ready instance answers from its visualization settings; otherwise the decision falls
         // back to the target object.
         if(isStatusReady())
         {        	 
        	 WebVisualizationSettings vs = instance.getVisualizationSettings();
        	 return WebIServerSubscriptionContentHelper.isObjectInFlashVisualizationMode(vs);         	     
         }
         else
         {
        	 WebObjectInfo target = this.getTarget(); 
        	 return WebIServerSubscriptionContentHelper.isFlashSupported(null, target);
         }
    }
  
    
	void setResultSetInstance(WebResultSetInstanceImpl instance)
	{
		super.setResultSetInstance(instance);
		// Checked after super stores the instance. If retrieving the window fails, the earlier
		// resultWindow is kept and only a warning is logged.
		if(getViewMode()!=1){
			try {
				resultWindow = (WebResultWindowImpl)instance.getResultWindow();
			} catch (WebObjectsException e) {
				 Log.logger.logp(Level.WARNING, CLASSNAME,
                         "setResultSetInstance", "Could not retrieve the result window",
                         e);
			}
		}
	}   
	
	 
    public boolean isResolved() throws WebObjectsException
    {
    	 boolean ret = super.isResolved();
         // The result is taken before polling, so an instance with status 2 is polled for its
         // prompts but this call still returns false.
         if(!ret  && getResultSetInstance().getStatus() == 2)
         {
        	 // since this is a statusOnly instance, we need to poll 
             // so we can really see the prompts
        	 getResultSetInstance().pollStatus();
         }
         return ret;
    }
    
    /**
     * Only stored; its effect is the extra report options in addExtParameter.
     */
    void setReportAsRW(boolean isReportAsRW) throws WebObjectsException
    {
       this.isReportAsRW = isReportAsRW;    	
    }
    
}
