package com.ralrerix.web.objects;

import com.ralrerix.utils.DateTimeConverter;
import com.ralrerix.utils.EnumTriStateIndicator;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.WebStatsHelper;
import com.ralrerix.utils.WebURLDecoder;
import com.ralrerix.utils.WebURLEncoder;
import com.ralrerix.utils.WebUtilsException;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.webapi.IContentConsumer;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.StringWrapper;

import java.io.FileOutputStream;
import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Abstract base class for result set instances.
 */
/* package */ abstract class WebResultSetInstanceImpl extends WebViewInstanceImpl implements WebResultSetInstance {

	static final boolean USE_STREAMING = true;
	
	// Output details about server caching when the system property
	// "mstrdiag.isrvrcache" is set (e.g. "-Dmstrdiag.isrvrcache" in the JVM arguments).
	private final static boolean DISPLAY_CACHING_DIAGS = (System.getProperty("mstrdiag.isrvrcache") != null);

    /**
     * The advanced logger property name, indicating whether the server
     * should stream the response back, a.k.a. advanced logger flag.
     */
    private static final String PROPERTY_STATISTICS_ADVANCED_LOGGER = "advLogger";
    /**
     * The property representations of "advLogger" being configured for the
     * XMLAPI.
     * @see #PROPERTY_STATISTICS_ADVANCED_LOGGER
     */
    private static final String PROPERTY_VALUE_STATISTICS_ADVANCED_LOGGER_XMLAPI = "1";

    private static final String CLASSNAME = "com.ralrerix.web.objects.WebResultSetInstanceImpl";

    WebMessageImpl inboxMessage;
	
    int resultFlags;
    
	/* package */ static final int NOSTATUS = -9483;
	
	/**
	 * NOSTATUS is a placeholder meaning no status has been fetched yet; getStatus and isReprompted
	 * fetch the status lazily while it holds this value.
	 */
	int status = NOSTATUS;
	
	int saveAsFlags;
	
	int pollingFrequency = 50;
	
	/**
	 * A maxWait of -1 waits without a timeout and 0 returns immediately. Any other value is a
	 * timeout in milliseconds.
	 */
	int maxWait = -1;
	
	boolean async = false;
	
	String styleXSL = "";
	
	EnumTriStateIndicator isPrompted = EnumTriStateIndicator.MAYBE;
	
	WebPromptsImpl prompts;
	
	// keeps track of whether the prompts were accessed
	boolean promptsAccessed;
	
	// keeps track of whether the message was accessed; the message state is only saved then
	boolean messageAccessed;
	
	/**
	 * This is the prompt count that CancelReprompt answers up to. It is kept in both the flat
	 * state and the XML state.
	 */
	int promptCountForRefresh;		// number of prompts expected when re-prompting
	boolean isRefreshRepromptCalled = false;
	
	// cache properties
	private String _cacheID;
	private String _cacheLastUpdate;
	private int _cacheType;
    
    /**
     * constructor
     * @param factory
     * @param tagName
     */
    public WebResultSetInstanceImpl(WebObjectsFactory factory, String tagName) {
        super(factory);
    }
    
    /**
     *  gets the io message id of this instance
     *  @return the message io id (32-digit string)
     */
    public String getMessageID() {
        String id = inboxMessage.getID();
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebResultSetInstanceImpl", "getMessageID", "Property value", id);
        }
        return id;
    }
    
    /**
     * do refreshes using different thread 
     * @return Asynchronization flag
     */
    public boolean isAsync(){
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebResultSetInstanceImpl", "isAsync", "Property value", String.valueOf(async));
        }
        return this.async;
    }
    
    /**
     * do refreshes using different thread 
     * @param async Asynchronization flag
     */
    public void setAsync(boolean async) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebResultSetInstanceImpl", "setAsync", "Property value", String.valueOf(async));
        }
        this.async = async;
    }

    /**
	 * set the flags that define what to save with the
	 * instance when saveAs() is called.
	 * 
	 * @param saveAsFlags
	 *            The bitwise sum of the integer values from
	 *            EnumEditorDSSXMLSaveAsFlags.
	 */
	public void setSaveAsFlags(int saveAsFlags)
	{
		this.saveAsFlags = saveAsFlags;
	}
    
/**
 * get the 'saveTo' flag of report. 
 * @return Report flags. The bitwise sum of the integer values from EnumEditorDSSXMLSaveAsFlags. 
 */
    public int getSaveAsFlags()
    {
        return saveAsFlags;
    }
    
    
    /**
     * Not supported.
     * @param displayMode    ignored.
     */
        public void setSaveAsDisplayMode(int displayMode)
        {
           throw new UnsupportedOperationException();
        }
        
        /**
         * Not supported.
         */
            public int getSaveAsDisplayMode()
            {
               throw new UnsupportedOperationException();
            }
        

    /**
     * Perform a SaveAs on the instance.
     * <p>
     * Same as: <br>
     * return saveAs(folder, "");
     * 
     * @param folder
     *            defines where to save this document.
     * @throws WebObjectsException
     *             if there is an error saving the document in the repository.
     * @return the WebObjectInfo of the saved object if successful.
     */
    public WebObjectInfo saveAs(WebFolder folder) throws WebObjectsException
    {
        return saveAs(folder, "");
    }

    /**
     * Perform a SaveAs on the instance.
     * <p>
     * Same as: <br>
     * return saveAs(folder, name, "");
     * 
     * @param folder
     *            defines where to save this document.
     * @param name The name of document.
     * @throws WebObjectsException
     *             if there is an error saving the document in the repository.
     * @return the WebObjectInfo of the saved object if successful.
     */
    public WebObjectInfo saveAs(WebFolder folder, String name)
        throws WebObjectsException
    {
        return saveAs(folder, name, "");
    }


/**
 * set the result flag that define what to render for this report, e.g. grid, graph, etc.
 * @param resultFlags  Report flags. The bitwise sum of the integer values from EnumDSSXMLResultFlags. 
 */
    /* package */ void setResultFlags(int resultFlags)
    {
    	// clear the cache if new getResult is different resultFlags
    	if ((this.resultFlags & resultFlags) != resultFlags) {
    		flushUserCache();
    	}
        this.resultFlags = resultFlags;
    }

	/**
	 * Get the result flags that define what was rendered for this report.
	 * 
	 * @return Report flags. The bitwise sum of the integer values from
	 *         EnumDSSXMLResultFlags.
	 */
	/* package */int getResultFlags()
    {
        return resultFlags;
    }
    
	/* package */boolean isGraphViewMode()
	{
		// Bit 0x400 of resultFlags marks graph view mode. Any other bits do not affect the result.
		return ((resultFlags & 0x400) != 0);
	}

	/**
	 * get message of report.
	 * 
	 * @return WebMessage - message of report
	 */
	/* package */ abstract WebMessageImpl getMessageObject(boolean forDisplayName)
		throws WebObjectsException;
	    
    /**
     * set result state of the execution. For example: promptIssued or resultTableCreated.
     * @param status The execution status.
     */
    /* package */ void setStatus(int status) {
        this.status = status;
    }
    
    /**
     * Get the maximum time to wait for results after invoking a function to retrieve results.  
     * A zero value will immediately return control to the caller without waiting for results; 
     * a -1 value will tell the engine to wait without a timeout.  
     * Otherwise the value represents the actual timeout value in milliseconds.
     */
    public int getMaxWait() {
        Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebResultSetInstanceImpl", "getMaxWait", "Property value", String.valueOf(maxWait));
        return maxWait;
    }
    
    /**
     * Set the maximum time to wait for results after invoking a function to retrieve results.  
     * A zero value will immediately return control to the caller without waiting for results; 
     * a -1 value will tell the engine to wait without a timeout.  
     * Otherwise the value represents the actual timeout value in milliseconds.
     * @param maxWait    The maximum time in milli-seconds to wait for results before returning.
     */
    public void setMaxWait(int maxWait) {
        Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebResultSetInstanceImpl", "setMaxWait", "Property value", String.valueOf(maxWait));
        this.maxWait = maxWait;
    }
    
    /**
     * Get the poll frequency at which the message instance should be polled.
     */
    public int getPollingFrequency() {
        Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebResultSetInstanceImpl", "getPollingFrequency", "Property value", String.valueOf(pollingFrequency));
        return pollingFrequency;
    }
    
    /**
     * Set the poll frequency at which the message instance should be polled.
     * @param pollingFrequency    The frequency in milli-seconds to poll the message instance.
     */
    public void setPollingFrequency(int pollingFrequency) {
        Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebResultSetInstanceImpl", "setPollingFrequency", "Property value", String.valueOf(pollingFrequency));
        this.pollingFrequency = pollingFrequency;
    }

        /** 
         * This property provides the XSL which needs to be applied to the execution results produced
         * for this object.
         * 
         * @see WebUtils for xsl resource contants relative to web server root. 
         * 
         */
        public String getStyleXSL()
        {
        	Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebResultSetInstanceImpl", "getStyleXSL", "Property value", styleXSL);

            return styleXSL;
        }

        /** 
         * Set the style xsl which needs to be applied to the execution results produced
         * for this object.
         * @param xslName    An absolute or relative (to web server root) URL reference of an XSL file.
         */
        public void setStyleXSL(String xslName)
        {
        	if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebResultSetInstanceImpl", "setStyleXSL", "ENTRY", xslName);
            }
            try {
                // The user cache is flushed before the new XSL is stored, because results cached
                // under the old stylesheet would no longer match.
                flushUserCache();
                this.styleXSL = xslName;
            }
            finally {
                if (Log.logger.isLoggable(Level.FINE)) {
                    Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebResultSetInstanceImpl", "setStyleXSL", "RETURN");
                }
            }
        }

/**
 * Perform a SaveAs on the instance.
 *
 * @param folder The folder to save into; if it is populated, the new object is added to it.
 * @param name The name of the new object.
 * @param description The description of the new object.
 * 
 * @return the WebObjectInfo of the saved object if successful, otherwise null.
 */
    public WebObjectInfo saveAs(WebFolder folder, String name, String description) throws WebObjectsException
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebResultSetInstanceImpl", "saveAs", "ENTRY", new Object[] {folder, name, description});
        }
        WebObjectInfoImpl saveAsObjectInfo = null;
		try {
			WebObjectSource objSource = factory.getObjectSource ();
			objSource.validateObjectName(name);

			String newid = doSaveAs(folder, name, description);
			// Only a 32-character ID is treated as a successful save. A null ID or any other
			// length leaves the method returning null.
			if (newid != null && newid.length () == 32) {
                // the object type of the saved object depends on the save-as flags
                int objectType = 55;
                if ((saveAsFlags & 0x400) != 0) {
                    objectType = 1;
                }
                else if ((saveAsFlags & 0x800) != 0) {
                    objectType = 2;
                }

                saveAsObjectInfo = (WebObjectInfoImpl)objSource.getObject(newid, objectType, false);
				saveAsObjectInfo.setNameImpl(name);
				saveAsObjectInfo.setDescription(description);
                	
				// An unpopulated folder is left untouched. A populated folder is briefly made
				// writable so the new object can be added, then set back to read-only.
				if (folder.isPopulated()) {
					((WebFolderImpl)folder).setReadOnly(false);
					folder.add(saveAsObjectInfo);
					((WebFolderImpl)folder).setReadOnly(true);
				}
			}
		}
		catch (MSTRWebAPIException e) {
			throw new WebObjectsException (e);
		}
        finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebResultSetInstanceImpl", "saveAs", "RETURN", saveAsObjectInfo);
            }
        }
        return saveAsObjectInfo;
	}

    public int getStatus() throws WebObjectsException 
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebResultSetInstanceImpl", "getStatus", "ENTRY");
        }
        try {
            // Only the first call reaches the server: while status is still NOSTATUS, doGetStatus
            // runs once, and later calls return the cached status without another round trip.
            if (status == NOSTATUS) {
                boolean isAsync = async;
                int flags = resultFlags;
                
                // async and bit 0x2000000 of resultFlags are forced only for the duration of
                // doGetStatus. The finally block puts both back, even when doGetStatus throws, so
                // the caller's settings are never left changed.
                async = true;
                resultFlags |= 0x2000000;
                
                try {
                    doGetStatus();
                } finally {
                    async = isAsync;
                    resultFlags = flags;
                }
            }
            return status;
        }
        finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebResultSetInstanceImpl", "getStatus", "RETURN", String.valueOf(status));
            }
        }
    }

    /**
     * Tokenizes or serializes this instance depending on whether tokenizer is null or not.
     * @param serializer Serializer for saving state.
     * @param serializerMajorVersion The major version of the serializer .
     * @param tokenizer Stores the FlatModel version of this instance.
     */
    protected void doFlatState(FlatStateSerializer serializer, int serializerMajorVersion, FlatStateTokenizer tokenizer) 
    {
        // Reading and writing must visit the fields in exactly the same order and with the same
        // types, because the tokenizer has no field names. Adding, removing or reordering a field
        // on one side breaks every stored state.
        boolean isTokenizing = (tokenizer != null);

        if (isTokenizing) {
            status = tokenizer.nextInt();
        } else {
            serializer.addInt(this.status);
        }
        
        if (isTokenizing) {
            resultFlags = tokenizer.nextInt();
        } else {
            serializer.addInt(this.resultFlags);
        }

        if (isTokenizing) {
            async = tokenizer.nextBoolean();
        } else {
            serializer.addBoolean(this.async);
        }
        
        if (isTokenizing) {
            pollingFrequency = tokenizer.nextInt();
        } else {
            serializer.addInt(pollingFrequency);
        }

        if (isTokenizing) {
            maxWait = tokenizer.nextInt();
        } else {
            serializer.addInt(maxWait);
        }
        
       if (isTokenizing) {
            isPrompted = EnumTriStateIndicator.mapFromInt(tokenizer.nextInt());
        } else {
            serializer.addInt(isPrompted.mapToInt());
        }
        
        if (isTokenizing) {
            promptCountForRefresh = tokenizer.nextInt();
        } else {
            serializer.addInt(promptCountForRefresh);
        }
        
        if (isTokenizing) {
            isRefreshRepromptCalled = tokenizer.nextBoolean();
        } else {
            serializer.addBoolean(isRefreshRepromptCalled);
            
        }
        
        // the message display name is kept in the flat state only, never in xml
        if (inboxMessage != null) {
        	if (isTokenizing) {
        		String messageName = tokenizer.nextStr();
        		// An empty token leaves the current display name unchanged, and a decode failure
        		// is ignored, so restoring the name never fails the whole restore.
        		if (StringUtils.isNotEmpty(messageName)) {
        			try {
        				inboxMessage.setDisplayName(WebURLDecoder.doubleDecode(messageName, "UTF-8"));
        			} catch(Exception e) {
        				// nothing
        			}
        		}
        	} else {
        		// fall back to the unencoded name if encoding fails
        		try {
        			serializer.addStr(WebURLEncoder.doubleEncode(inboxMessage.getDisplayName(false), "UTF-8"));
        		} catch(Exception e) {
        			serializer.addStr(inboxMessage.getDisplayName(false));
        		}
        	}
        } 
        
    }

	/**
	 * Polls the execution status of this instance.
	 */
	public abstract int pollStatus() throws WebObjectsException;
	
	    public abstract int getStateID();

	/**
	 * Perform a SaveAs on the instance.
	 * 
	 * @param folder
	 *            The folder to save into.
	 * @param name
	 *            The name of the new object.
	 * @param description
	 *            The description of the new object
	 * @return the ID of the saved object
	 */
	    abstract String doSaveAs(WebFolder folder, String name, String description) throws WebObjectsException, MSTRWebAPIException;
	    
	    abstract void doGetStatus() throws WebObjectsException;
	    
    	    abstract void flushUserCache();

	public abstract boolean isPrompted() throws WebObjectsException;
	    
    @Override
    protected void saveXMLState(WebXMLBuilder builder, int howMuchState) 
	{
		// check method 
		if (howMuchState == 0) {
			throw new UnsupportedOperationException("WebReportInstance does not support this method for howMuchState = " + howMuchState);
		}
		else if ( (howMuchState != 1) && (howMuchState != 2) )	{ 
			throw new IllegalArgumentException("Input parameter for howMuchState should be a value in EnumWebPersistableState.");
		}
			
		// check input variables
		if (builder == null) {
			throw new IllegalArgumentException("Input parameter for builder is null.");
		}


		// build XML
		// root tag
        builder.addChild(getStateXmlRootTag());
        addRootTagAttributes(builder);
        doXMLState(builder, howMuchState);
        builder.closeElements(getStateXmlRootTag(), true);
	}
	
	void addRootTagAttributes(WebXMLBuilder builder) 
    {
    	// state attributes
        builder.addAttribute("messageID", inboxMessage.getID());
        builder.addAttribute("stateID", inboxMessage.getStateID());
        builder.addAttribute("status", status);
        builder.addAttribute("resultFlags", resultFlags);
        // booleans are written as 0/1
        builder.addAttribute("async", WebUtils.convertBooleanToInt(async));
        builder.addAttribute("pollingFrequency", pollingFrequency);
        builder.addAttribute("maxWait", maxWait);
        builder.addAttribute("isPrompted",isPrompted.mapToInt());
        builder.addAttribute("promptCount", promptCountForRefresh);
        builder.addAttribute("isRefreshRepromptCalled", WebUtils.convertBooleanToInt(isRefreshRepromptCalled));
    }

    abstract String getStateXmlRootTag();
    
    abstract void doXMLState(WebXMLBuilder builder, int howMuchState);

    void doMessageState(WebXMLBuilder builder, int howMuchState) throws UnsupportedOperationException {
    	// msg
        if (howMuchState == 2 && inboxMessage != null && messageAccessed) {
            builder.addChild("msg");
            inboxMessage.appendState(builder);
            builder.closeElement();
        }
    }
    
    void buildPromptsState(WebXMLBuilder builder, int howMuchState) throws UnsupportedOperationException {
    	// State 1 marks the prompts "sa", which makes handlePromptsState fetch them from the
    	// server. Any other state embeds the prompt XML itself and marks it "xml".
    	String promptsStateType = "xml";
    	// default value for promptsStateType is "xml"
        if (howMuchState == 1) {
        	promptsStateType = "sa";
        }
        
    	// prompts
        builder.addChild("prompts");
        builder.addAttribute("t", promptsStateType);
        builder.addRawXML(prompts.saveState(howMuchState, false));
        builder.closeElement();
    }
    
    void handlePromptsState(SAXSupport support, String sName, Attributes attrs) 
		throws SAXException {
		
    	// for "sa" state, fetch the prompts from the server before restoring
		if ("sa".equals(attrs.getValue("t"))) {
			try{
	    		pollStatus();
				prompts = (WebPromptsImpl)getPrompts();
			} catch (WebObjectsException we) {
				Log.logger.logp(Level.SEVERE, "com.ralrerix.web.objects.WebResultSetInstanceImpl", "handlePromptsState", "EXCEPTION", we);
				throw new SAXSupportException(we);
			}
			prompts.restoreState(support);
		}
		// else use WebPromptsImpl.restoreState to handle this structure
		else {
			prompts = new WebPromptsImpl(factory, inboxMessage, this);
			prompts.restoreState(support);
		}
    }
    
    /**
	 * This method extracts prompts from the execution results (report,
	 * document, etc.).
	 * 
	 * @return WebPrompts, which is added onto the web object
	 * @see com.ralrerix.web.objects.WebResultSetInstance#getPrompts()
	 * @throws WebObjectsException
	 *             if the prompts cannot get populated
	 */
	public WebPrompts getPrompts() throws WebObjectsException
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebResultSetInstanceImpl", "getPrompts", "ENTRY");
		}

		// promptsAccessed is set even when the prompts are already loaded. They are built and
		// populated only once, and isPrompted is adjusted at that point.
		promptsAccessed = true;
		try {
			if (prompts == null) {
				prompts = new WebPromptsImpl(factory, inboxMessage, this);
				populatePrompts();
				adjustIsPrompted();
			}
			return prompts;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebResultSetInstanceImpl", "getPrompts", "RETURN", prompts);
			}
		}
	}
	abstract void populatePrompts() throws WebObjectsException;
	    
	WebPromptsImpl getPromptsImpl() {
		return prompts;
	}
	    
	/**
	 * This method will create a WebPrompts object, which is populated with
	 * prompt answers that are in the XML argument.
	 * 
	 * @param paXML -
	 *            Document/report result XML containing prompts/answers. This
	 *            can be obtained from one of the getExecutionResult's
	 * @return The populated WebPrompts object
	 */
	    public WebPrompts getPrompts(String paXML) throws WebObjectsException
	    {
	    	if (Log.logger.isLoggable(Level.FINE)) {
	    		Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebResultSetInstanceImpl", "getPrompts", "ENTRY", paXML);
			}
	    	
	    	try {
				// A null or empty paXML falls back to the cached or lazily populated prompts. A
				// non-empty paXML always replaces the current prompts.
				if ( (paXML != null) && (paXML.length() != 0) ) {
					promptsAccessed = true;
					prompts = new WebPromptsImpl(factory, inboxMessage, this);
					populatePrompts(prompts, paXML);
					adjustIsPrompted();
				} else {
					getPrompts();
				}
		   		return prompts;
			} finally {
		   		if (Log.logger.isLoggable(Level.FINE)) {
		   			Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebResultSetInstanceImpl", "getPrompts", "RETURN", prompts);
		   		}	
			}
		}

	    void populatePrompts(WebPromptsImpl prompts, String paXML) throws WebObjectsException {
			if (prompts != null) {
				prompts.populate(paXML);
			}
	    }

	    void adjustIsPrompted() {
	    	// Only an unknown (MAYBE) value is resolved, using the prompt count. A YES or NO that
	    	// was restored from state is never overwritten.
	    	if (isPrompted == EnumTriStateIndicator.MAYBE) {
				if (prompts.size() > 0) {
					isPrompted = EnumTriStateIndicator.YES;
				} else {
					isPrompted = EnumTriStateIndicator.NO;
				}
			}
		}
	    
		/**
		 * Tells the RalreRix Intelligence Server to schedule the execution
		 * of this object to the RalreRix History List or to any acquainted
		 * user such as by file, printer, email, etc.
		 */
		    public void schedule(WebScheduleTrigger trigger) throws WebObjectsException {
		    	schedule (trigger, false, false);
		    }

		public WebSchedule createNewSchedule(WebScheduleTrigger trigger) throws WebObjectsException {
			return ((WebScheduleSourceImpl) factory.getScheduleSource()).createNewSchedule(this, trigger);
		}
		
		/**
		 * Tells the RalreRix Intelligence Server to schedule the execution
		 * of this object to the RalreRix History List or to any acquainted
		 * user such as by file, printer, email, etc.
		 * @param trigger    The appointment information for the scheduler
		 * @param isTemporal    Whether the trigger is for temporal event or not.
		 * @param isPersonal    Whether the trigger should be processed by publisher thread or thread pool.
		 */
		    public void schedule(WebScheduleTrigger trigger, boolean isTemporal, boolean isPersonal) throws WebObjectsException {
		    	((WebScheduleSourceImpl) factory.getScheduleSource()).schedule(this, trigger, isTemporal, isPersonal);
		    }
		    
		    /**
		     * Tells the RalreRix Intelligence Server to schedule the execution
		     * of this object to the RalreRix History List or to any acquainted
		     * user such as by file, printer, email, etc.
		     * @param trigger    The appointment information for the scheduler
		     * @param isTemporal    Whether the trigger is for temporal event or not.
		     * @param isPersonal    Whether the trigger should be processed by publisher thread or thread pool.
		     */
		        public void schedule(WebScheduleTrigger trigger, boolean isTemporal, boolean isPersonal, 
		                    boolean willFreezeUserContext) throws WebObjectsException {
		            ((WebScheduleSourceImpl) factory.getScheduleSource()).schedule(this, trigger, isTemporal, 
		                                                               isPersonal, willFreezeUserContext);
		        }
	    
	/**
	 * Restores the instance properties from the attributes of the state root tag.
	 * 
	 * @param message -
	 *            The element name used when reading attributes.
	 * @param attrs -
	 *            The attributes of the state root tag.
	 * @throws SAXSupportException
	 *             Parse error restoring an instance.         
	 */
	void restorePropertiesFromState(String message, Attributes attrs)
		throws SAXSupportException {

		inboxMessage.setID(attrs.getValue("messageID"));
		int stateID = SAXSupport.getIntAttribute(message, attrs, "stateID");
		inboxMessage.setStateID(stateID);
		
		// A state ID of -1 also marks the message's state ID as immutable.
		if (stateID == -1) {
			inboxMessage.setStateIDImmutable(true);
		}
		
		resultFlags = SAXSupport.getIntAttribute(message, attrs, "resultFlags");
		async = SAXSupport.getBoolAttribute(attrs, "async");
		pollingFrequency = SAXSupport.getIntAttribute(message, attrs, "pollingFrequency");
		maxWait = SAXSupport.getIntAttribute(message, attrs, "maxWait");
		isPrompted = EnumTriStateIndicator.mapFromInt(SAXSupport.getIntAttribute(message, attrs, "isPrompted"));
		promptCountForRefresh = SAXSupport.getIntAttribute(message, attrs, "promptCount");
		isRefreshRepromptCalled = SAXSupport.getBoolAttribute(attrs, "isRefreshRepromptCalled");
    }

    
    
    abstract WebResultSetInstanceImpl getPopulatedInstance() throws WebObjectsException;

    abstract WebObjectInfoImpl getDefinitionObjectImpl() throws WebObjectsException;

    abstract int getStatusFromServer() throws WebObjectsException;

    abstract void sendAnswerXML(String promptAnswers) throws WebObjectsException;
    
    abstract void sendAnswerXML(String promptAnswerXML, int templateAlerts) throws WebObjectsException;

    byte[] getGraphData(int graphMode, String keyX, String keyY, int gridFlags)
	throws WebObjectsException
	{
		IntWrapper status = new IntWrapper();
		String windowSettingsXML = getWindowSettingsXML();

		byte[] loadedGraph = loadGraph(graphMode, keyX, windowSettingsXML, keyY, gridFlags, status);

		int rawStatus = status.getInt();
		// In synchronous mode, polling continues until the status becomes 1, 2 or 3, or until
		// maxWait milliseconds have passed; a maxWait of -1 waits with no limit. Only the time
		// measured around each sleep-and-reload is counted toward ms. In asynchronous mode the
		// first status is used as is.
		if (!isAsync()) {
			// polling for result
            int ms = 0;
            long start = 0;
			while (rawStatus != 1
					&& rawStatus != 3
                    && rawStatus != 2
					&& (ms < getMaxWait() || getMaxWait() == -1)) {
				// report is queing
                start = System.currentTimeMillis();
                WebStatsHelper.sleep(getPollingFrequency(), "com.ralrerix.web.objects.WebResultSetInstanceImpl", "getGraphData");

			    loadedGraph = loadGraph(graphMode, keyX, windowSettingsXML, keyY, gridFlags, status);
				rawStatus = status.getInt();
                ms += System.currentTimeMillis() - start;
			}
		}
		// Any final status other than 1 is an error, including 2 and 3, which end the polling loop
		// but are not results.
		if (rawStatus != 1) {
			String[] param = { String.valueOf(1), String.valueOf(rawStatus) };
			
			String detailedMessage = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getDisplayLocale(), 
					-2147205114, param);									
			WebObjectsException exception = new WebObjectsException(detailedMessage, -2147205114);
			Log.logger.logp(Level.SEVERE, "com.ralrerix.web.objects.WebResultSetInstanceImpl", "getGraphData", "EXCEPTION", exception);
			throw exception;
		}
		return loadedGraph;
	}

	/**
	 * Like getGraphData, but returns the image bytes in slot 0 and the coordinate data, when the
	 * instance loads it, in slot 1.
	 */
	byte[][] getGraphDataEx(int graphMode, String keyX, String keyY, int gridFlags)
	throws WebObjectsException
	{
		IntWrapper status = new IntWrapper();
		String windowSettingsXML = getWindowSettingsXML();

		byte[][] loadedGraph = loadGraphData(graphMode, keyX, windowSettingsXML, keyY, gridFlags, status);

		int rawStatus = status.getInt();
		if (!isAsync()) {
            int ms = 0;
            long start = 0;
			while (rawStatus != 1
					&& rawStatus != 3
                    && rawStatus != 2
					&& (ms < getMaxWait() || getMaxWait() == -1)) {
                start = System.currentTimeMillis();
                WebStatsHelper.sleep(getPollingFrequency(), "com.ralrerix.web.objects.WebResultSetInstanceImpl", "getGraphDataEx");

			    loadedGraph = loadGraphData(graphMode, keyX, windowSettingsXML, keyY, gridFlags, status);
				rawStatus = status.getInt();
                ms += System.currentTimeMillis() - start;
			}
		}
		if (rawStatus != 1) {
			String[] param = { String.valueOf(1), String.valueOf(rawStatus) };
			
			String detailedMessage = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getDisplayLocale(), 
					-2147205114, param);									
			WebObjectsException exception = new WebObjectsException(detailedMessage, -2147205114);
			Log.logger.logp(Level.SEVERE, "com.ralrerix.web.objects.WebResultSetInstanceImpl", "getGraphDataEx", "EXCEPTION", exception);
			throw exception;
		}
		return loadedGraph;
	}

	/**
	 * Loads the image into slot 0; instances that can load coordinate data override this and
	 * fill slot 1 as well.
	 */
	byte[][] loadGraphData(int graphMode, String keyX, String windowSettingsXML, String keyY, int gridFlags, IntWrapper status)
	throws WebObjectsException {
		byte[][] graphData = new byte[2][];
		graphData[0] = loadGraph(graphMode, keyX, windowSettingsXML, keyY, gridFlags, status);
		return graphData;
	}

	void getGraphData(int graphMode, String keyX, String keyY, int gridFlags, IContentConsumer dataConsumer)
	throws WebObjectsException {
		String windowSettingsXML = getWindowSettingsXML();
		int rawStatus = loadGraph(graphMode, keyX, windowSettingsXML, keyY, gridFlags, dataConsumer);

		// This does the same polling as the byte-array version, but the status comes back from
		// loadGraph and the data goes to the consumer instead of being returned.
		if (!isAsync()) {
			// polling for result
            int ms = 0;
            long start = 0;
			while (rawStatus != 1
					&& rawStatus != 3
					&& rawStatus != 2
					&& (ms < getMaxWait() || getMaxWait() == -1)) {
				// report is queing
                start = System.currentTimeMillis();
				WebStatsHelper.sleep(getPollingFrequency(), "com.ralrerix.web.objects.WebResultSetInstanceImpl", "getGraphData");
				rawStatus = loadGraph(graphMode, keyX, windowSettingsXML, keyY, gridFlags, dataConsumer);
				ms += System.currentTimeMillis() - start;
			}
		}
		if (rawStatus != 1) {
			String[] param = { String.valueOf(1), String.valueOf(rawStatus) };
			
			String detailedMessage = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getDisplayLocale(), 
					-2147205114, param);											
			WebObjectsException exception = new WebObjectsException(detailedMessage, -2147205114);
			Log.logger.logp(Level.SEVERE, "com.ralrerix.web.objects.WebResultSetInstanceImpl", "getGraphData", "EXCEPTION", exception);
			throw exception;
		}
	}	

	/**
	 * Loads the graph data into the given consumer.
	 * 
	 * @return the status of the graph load
	 */
	abstract int loadGraph(int graphMode, String keyX, String windowSettingsXML, String keyY, int gridFlags, IContentConsumer consumer)
		throws WebObjectsException;
	
	void saveToDisk(String fileName, byte[] imageData, int graphMode, String keyX, String xAxisKey, int gridFlags)
		throws WebObjectsException {
		
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering("com.ralrerix.web.objects.WebResultSetInstanceImpl", "saveToDisk", 
						new Object[] {fileName, String.valueOf(graphMode), keyX});
			}
			// When no image data is passed in, the graph is loaded once without polling. Any
			// status other than 1 or 21 fails.
			if (imageData == null) {
				String windowSettingsXML = getWindowSettingsXML();
				IntWrapper status = new IntWrapper();
				imageData = loadGraph(graphMode, keyX, windowSettingsXML, xAxisKey, gridFlags, status);
				if (!isResultStatus(status.getInt())) {
					String[] param = { String.valueOf(status.getInt()) };
					
					String detailedMessage = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getDisplayLocale(), 
							-2147205040, param);											
					WebObjectsException exception = new WebObjectsException(detailedMessage, -2147205040);
					Log.logger.logp(Level.SEVERE, "com.ralrerix.web.objects.WebResultSetInstanceImpl", "saveToDisk", "EXCEPTION", exception);
					throw exception;
				}
			}
	
			if (imageData == null) {
				throw new WebObjectsException("Null Graph Data");
			}
	
			// Write the graph data to the file
			FileOutputStream os = null;	
			try {
				os = new FileOutputStream(fileName);
				os.write(imageData);			
			}
			catch (IOException e) {
				WebObjectsException exception = new WebObjectsException(e);
				Log.logger.logp(Level.SEVERE, "com.ralrerix.web.objects.WebResultSetInstanceImpl", "saveToDisk", "EXCEPTION", exception);
				throw exception;
			}
			finally {
				// The stream is always closed. A failure while closing is ignored so that it
				// cannot hide an earlier write error.
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {}  // ignore 
				}
			}
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting("com.ralrerix.web.objects.WebResultSetInstanceImpl", "saveToDisk");
			}
		}
	}

	abstract byte[] loadGraph(int graphMode, String keyX, String windowSettingsXML, String keyY, int gridFlags, IntWrapper status)
	throws WebObjectsException;
	
	abstract String getExecutionResults(int resultFlags,
			String renderingHTML,
			String saveToFile,
			IntWrapper status)
            throws MSTRWebAPIException, WebObjectsException;
	
	abstract String getGraphPropertiesXML(String propertyURL) throws WebObjectsException;

	abstract WebTemplate getTemplate(String contentID) throws WebObjectsException;
	
	/* package */ String getWindowSettingsXML()
	{
		return "";
	}
	
    String getResultXMLForFlags (int flags, String renderingHTML, String saveToFile, boolean sync) throws WebObjectsException {

        String resultXML = null;
        IntWrapper statusError = new IntWrapper ();
        try {
            resultXML = getExecutionResults (flags, renderingHTML, saveToFile, statusError);
        }
        catch (MSTRWebAPIException me) {
            throw new WebObjectsException (me);
        }
        // status is updated from the server even when sync is false. Only synchronous calls reject
        // a non-result status or a null XML.
        status = statusError.getInt ();
        if (sync) {
            if (!isResultStatus()) {
                String[] param = { String.valueOf(1) + "," + 21, String.valueOf(status) };
                
                String detailedMessage = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getDisplayLocale(), 
                        -2147205114, param);                                            
                WebObjectsException exception = new WebObjectsException(detailedMessage, -2147205114);
                Log.logger.logp(Level.SEVERE, "com.ralrerix.web.objects.WebResultSetInstanceImpl", "getResultXMLForFlags", "EXCEPTION", exception);
                throw exception;
            }
            
            if (resultXML == null) {
                String detailedMessage = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getDisplayLocale(),
                                            -2147205059);
                WebObjectsException exception = new WebObjectsException (detailedMessage, -2147205059);
                Log.logger.logp(Level.SEVERE, "com.ralrerix.web.objects.WebResultSetInstanceImpl", "getResultXMLForFlags", "EXCEPTION", exception);
                throw exception;
            }
        }
        return resultXML;
    }

	abstract String getPromptAnswersXML(String originalMessageID) throws MSTRWebAPIException, WebObjectsException;

    /** 
    * Re-answers the prompts with the previous prompt answers of the message, 
    * polling until promptCountForRefresh prompts have been answered.
    */
    public void CancelReprompt() throws WebObjectsException
    {
        try {

            StringWrapper xml = new StringWrapper();
            
            // When there is no previous prompt answer, nothing happens and promptCountForRefresh
            // is left as it is.
            if (!hasPromptAnswer (inboxMessage.getID(),xml)) {
                return;
            }

            if (prompts == null) {
                prompts = new WebPromptsImpl(factory, inboxMessage);
            } else {
                prompts.prompts.clear();
            }
    
            prompts.populate (xml.getString());
            
            prompts.preSetPrevDefAsAnswer();
            
            // answer the prompts we have so far.
            prompts.answerPrompts();
                    
            // what we want to do now is get more prompts until we have promptCountForRefresh prompts.
            while (prompts.size() < promptCountForRefresh) {
                boolean oldAsync = async;
                try {
                    async = false;
                    pollStatus();
                    prompts.answerPrompts();
                }
                finally {
                    async = oldAsync;
                }
            }
            // The reprompt count is reset only after every expected prompt has been answered.
            promptCountForRefresh = 0;            
        }
        catch(MSTRWebAPIException me) {
        	throw new WebObjectsException(me);
        }
   }

    abstract boolean hasPromptAnswer(String messageID, StringWrapper xml ) throws MSTRWebAPIException, WebObjectsException;
    
    /**
     * Returns true if you are trying to refresh this message instance and it has been re-prompted.
     * When WebMessage.refresh is called, it causes the message instance to be re-populated with the prompts
     * from the old instance.  Normally the message instance will remain in this prompted state even after the user
     * answers the prompts.  If  isReprompted returns true, then the output from this answering prompts will be
     * prompts answers and not a report result.  In this case, use the message item's getPrompts() and answerPrompts()
     * and pollStatus() methods, and once isReprompted returns false, you can then get the report result. 
     * 
     * @return returns true if message instance is a reprompted instance
     * 
     */
    public boolean isReprompted() {

        // we know this is reprompted if the isRefreshRepromptCalled boolean is true
        if (isRefreshRepromptCalled || hasOriginalMessage()) {
            
            // if a user has answered this instance, we don't consider it a reprompted instance anymore.
            isRefreshRepromptCalled = !isReadyStatus();
            // in case we haven't polled yet
            if (status == NOSTATUS) {
                try {
                    status = checkStatus();
                }
                catch (WebObjectsException e) {
                	// nothing
                }
            }
            
            return ( status == 2);
            
        } else {
            if (Log.logger.isLoggable(Level.FINE)) {
            	Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebResultSetInstanceImpl", "isReprompted", "Property value", String.valueOf(isRefreshRepromptCalled));
            }
            return false;
        }
    }

    private boolean hasOriginalMessage() {
        boolean hasOriginalMsg = false;
        if (inboxMessage != null) {
            hasOriginalMsg = inboxMessage.getOriginalMessageID() != null;
        }
        return hasOriginalMsg;
    }

    private boolean isReadyStatus() {
        return ( status == 3 ||
                status == 21 ||
                status == 1);
    }
    
    /**
	 * Returns the user preferences for the current session.
	 * 
	 * @return Preferences object describing UserPreferences for the current
	 *         session. Null if user preferences are not configured
	 * @throws WebObjectsException
	 */
	Preferences getUserPreferences() throws WebObjectsException {
		Preferences userPreferences = null;
		WebIServerSession session = factory.getIServerSession();
		if (session != null) {
			PreferencesMgr prefMgr = PreferencesMgr.getInstance();
			try {
				if (prefMgr.isConfigured()) {
					userPreferences = prefMgr.getUserPreferences(session);
				}
			} catch (PreferencesException pe) {
				throw new WebObjectsException(pe);
			}
		}
		return userPreferences;
	}

    public boolean isResolved() throws WebObjectsException {
        return isResultStatus(checkStatus());
    }
    
    public boolean isResultStatus() {
        return isResultStatus(status);
    }
    
    /**
     * 
     * @param statusToCheck a status
     * @return true, if the status is a result status
     */
    public boolean isResultStatus(int statusToCheck) {
        return (statusToCheck == 1) ||
					(statusToCheck == 21);
    }
    
    public boolean isPromptStatus() {
        return isPromptStatus(status);
    }

    /**
     * 
     * @param statusToCheck a status
     * @return true, if the status is a prompt status
     */
    public boolean isPromptStatus(int statusToCheck) {
        return (statusToCheck == 2);
    }

    /**
     * 
     * @param statusToCheck the status to check
     * @return true, if the status is one of prompt or result
     */
    public boolean isResultOrPromptStatus(int statusToCheck) {
        return isResultStatus(statusToCheck) || isPromptStatus(statusToCheck);
    }

    boolean keepPolling(int status, long elapsedTime)
    {
        // Statuses 1, 2, 21 and 3 stop the polling. A maxWait of -1 means no time limit.
        return !gotResults(status) && (elapsedTime < maxWait || maxWait == -1);
    }

    private boolean gotResults(int status)
    {
        return isResultOrPromptStatus(status) || status == 3;
    }

    abstract int checkStatus() throws WebObjectsException;

	public String getCacheID() 
	{
		return _cacheID;
	}
	public int getCacheType() 
	{
		return _cacheType;
	}
	public  String getCacheLastUpdate() 
	{
		return _cacheLastUpdate;
	}
	
	public void readCacheProperties(AttributesXt attributes)
	{
		String type = null, cacheIDLocal = null, cacheLastUpdateLocal = null;
		type  		   = SAXSupport.getStrAttribute (attributes, "rt",  "");
		cacheIDLocal   = SAXSupport.getStrAttribute (attributes, "cid", "");
		cacheLastUpdateLocal = SAXSupport.getStrAttribute (attributes, "utm", "");
		if (DISPLAY_CACHING_DIAGS)
			System.out.format("WebResultSetInstanceImpl for msgid=%s: rt=%s, cid=%s, utm=%s%n",
					getMessageID(), type, cacheIDLocal, cacheLastUpdateLocal);
		
		// an empty or all-zero cache ID means there is no cache
		if ( (cacheIDLocal!=null) && (cacheIDLocal.equals("") || cacheIDLocal.equals("00000000000000000000000000000000")))
			cacheIDLocal=null;

		int cacheType;
		// An rt of "8" maps to cache type 3, "1" maps to 1, and any other value, including an
		// empty one, maps to 2.
		if 		(type.equals (String.valueOf (8)))	cacheType = 3;
		else if (type.equals (String.valueOf (1)))		cacheType = 1;
		else																			cacheType = 2;
		
		
		// convert the update time from GMT to the session's locale and time zone
		String cacheLastUpdate = null;
		 if (StringUtils.isNotEmpty(cacheLastUpdateLocal))
		 {
		 cacheLastUpdate = convertGMTTimeUsingDateTimeFormatter(cacheLastUpdateLocal);
		 }
		
		// without a cache ID there is no cache type or update time
		_cacheID = cacheIDLocal;
		// When there is no cache ID, the type is always 0 and the update time is always null,
		// whatever the attributes say.
		_cacheType 		 = (_cacheID == null) ? 0 : cacheType;
		_cacheLastUpdate = (_cacheID == null) ?	null 					  : cacheLastUpdate;
	}

    private String convertGMTTimeUsingDateTimeFormatter(String origTimeStamp) {
        DateTimeConverter dateTimeConverter = new DateTimeConverter();
        WebIServerSession session = this.getWebObjectsFactory().getIServerSession();
        
        //use userLocale
        dateTimeConverter.setLocaleID(session.getLocaleID());
        dateTimeConverter.setTimeZoneID(session.getTimeZoneID());
        String updatedTimeStamp = origTimeStamp;
        // If conversion fails, the original GMT string is returned unchanged.
        try {
            updatedTimeStamp = dateTimeConverter.convert(origTimeStamp);
        } catch (WebUtilsException e) {
            // ignore original exception and return the original string
        }

        if (DISPLAY_CACHING_DIAGS) {
            System.out.format("WebResultSetIntanceImpl: origTimeStamp=%s, updatedTimeStamp=%s%n",origTimeStamp, updatedTimeStamp);
        }
        return updatedTimeStamp;
    }

    /**
     * Whether the object should be using streaming or not.
     *
     * @return {@code true} if it should use live streaming from the server. {@code false} otherwise.
     */
    boolean useSteaming() {
        Preferences sysPreferences = null;
        try {
            sysPreferences = PreferencesMgr.getInstance().getSysDefaultPreferences();
        }
        catch (Exception e) {
        	Log.logger.logp(Level.WARNING, "com.ralrerix.web.objects.WebResultSetInstanceImpl", "getAdminPreferences",
							"System Preferences could not be obtained: " + e.getMessage(), e);
        }

        // Streaming is off only when the system preference advLogger equals "1". If the
        // preferences are missing or cannot be read, streaming stays on.
        return !(sysPreferences != null && PROPERTY_VALUE_STATISTICS_ADVANCED_LOGGER_XMLAPI.equals(
				sysPreferences.getValue(PROPERTY_STATISTICS_ADVANCED_LOGGER)));
    }

}
