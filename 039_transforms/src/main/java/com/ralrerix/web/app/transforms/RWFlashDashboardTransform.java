package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.PageByBean;
import com.ralrerix.web.app.beans.PageComponent;
import com.ralrerix.web.app.beans.RWFrameBean;
import com.ralrerix.web.app.utils.ClientSideHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebProperty;
import com.ralrerix.web.objects.WebPropertySet;
import com.ralrerix.web.objects.rw.RWGroupBy;
import com.ralrerix.web.objects.rw.RWGroupByUnit;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

import java.util.StringTokenizer;

/**
 * This class is used to insert overall layout for the flash host.
 * 
 **/
public class RWFlashDashboardTransform extends AbstractWebBeanTransform {
	   
	    /** 
	     * Indicate the fully qualified class name 
	     * 
	     */
	    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.RWFlashDashboardTransform";
	
	    //---------------------------------------------------------------------------
	    // Formal parameters, their values, and a short description of each.
	    //---------------------------------------------------------------------------
	
	    /**
	     * Indicate the name of the flash source file for non-DoubleByte locales.
	     * 
	     */
	    public static final String FP_FLASH_SOURCE = "flashSource";
	    /**
	     * Used when the double-byte source is not chosen or is empty; the constructor gives it a
	     * default SWF path.
	     */
	    public FormalParameter flashSource = null;
	    
	    
	    /**
         * Indicate the name of the flash source file for  DoubleByte locales.
         * 
         */
	    public static final String FP_FLASH_SOURCE_DB = "flashSourceDB";
	    /**
	     * Empty by default, so double-byte sessions fall back to flashSource unless this is set.
	     */
	    public FormalParameter flashSourceDB = null;
	    
	    
	    /**
         * Indicate a comma separated list of the extra features that will be send down to the client.
         * 
         */
	    public static final String FP_CUSTOM_JS_FEATURES = "customJavaScriptFeatures";
	    protected FormalParameter customJavaScriptFeatures = null;
	    
	    
	    /**
         * Indicate whethere this is OVI page 
         * 
         */
	    public static final String FP_IS_OVI = "isOVI";
	    protected FormalParameter isOVI = null;
	    
	    
	    /**
         * Indicate extra flash vars for the swf file. Use encoded '&' to separate multiple flash vars.
         * 
         */
	    public static final String FP_EXTRA_FLASH_VARS = "extraFlashVars";
	    public FormalParameter extraFlashVars = null;
	    
        // callback name for update manager change during the batch execution
        private static final String CALLBACK_FN_UPDATE_MGR_CHANGE =
            "onupdatemanagerchange";

        // callback name for showgrouping when layout changes
        private static final String CALLBACK_FN_SHOW_GROUPBY = "showGroupBy";

	    /**
	     * Create a new RWFlashDashboardTransform object.
	     * 
	     */
	    public RWFlashDashboardTransform() {
	
	    	// Type code 1 marks a string parameter here; isOVI below uses 4 with a Boolean
	    	// default.
	    	flashSource = addFormalParameter(FP_FLASH_SOURCE, 1, 
	    			                "https://flash.example/graphics/Homepage/Flash/Feb06/M802/M8_02.swf", 
			                        "Indicates the name of the flash source file.");
	        setAnnotation(flashSource, FormalParameterAnnotation.USABLE);
	
	        flashSourceDB = addFormalParameter(FP_FLASH_SOURCE_DB, 1,
	                                         "", "Indicates the name of the flash source file for double byte locales.");
	        setAnnotation(flashSourceDB, FormalParameterAnnotation.USABLE);
	        
	        customJavaScriptFeatures = addFormalParameter(FP_CUSTOM_JS_FEATURES,
		                1, "",
		                "Indicates a comma separated list of the extra "
		                    + "features that will be send down to the client. ");
		    setAnnotation(	customJavaScriptFeatures, FormalParameterAnnotation.USABLE);
	        
	        isOVI = addFormalParameter(FP_IS_OVI,
	                4, Boolean.FALSE, 
	                "Indicates whethere this is OVI page. ");
			setAnnotation(isOVI, FormalParameterAnnotation.USABLE);
	        
	        extraFlashVars = addFormalParameter(FP_EXTRA_FLASH_VARS,
	                1, "",
	                "Indicates extra flash vars for the swf file. " +
	                "Use encoded '&' to separate multiple flash vars.");
	        // This annotates flashSource a second time, so extraFlashVars itself receives no
	        // USABLE annotation in this constructor.
	        setAnnotation(flashSource, FormalParameterAnnotation.USABLE);
	     

	    }
	    
        /**
         * Save a reference to the bean object so we can generate pertinant HTML
         * later, and read the zoom settings of the document.
         * 
         * @param bean WebBean for the currently open RW view.
         */
        public void initializeTransform(Transformable bean) {
            super.initializeTransform(bean);

		    // The bean is cast without a check; getSupportedBeanType limits this transform to
		    // RWBean, and every later method reads _RWBean.
		    _RWBean = (RWBean) bean;
		
		    String zoomFactor = RWTransformHelper.getRWPropertyValue(_RWBean,
		        "RWDocumentProperties", "ZoomFactor");
		    _zoomType = RWTransformHelper.getRWPropertyValue(_RWBean,
                "RWDocumentProperties", "ZoomType");
		    // The zoom factor is formatted for the session locale before being parsed, so the
		    // string handed to Double.parseDouble comes from that formatting rather than the raw
		    // property.
		    String localeSpecific = HTMLHelper.getFormattedValue(zoomFactor,
    	        _RWBean.getSessionInfo().getLocale());
        	        
		    // When the zoom property is missing or formats to an empty string, _zoomFactor keeps
		    // its default of 100.
		    if(localeSpecific != null && localeSpecific.length() > 0){
		    	// The stored value is a fraction scaled to a percentage and truncated, e.g. 1.25
		    	// becomes 125 and 0.755 becomes 75.
		    	_zoomFactor = (int)(Double.parseDouble(localeSpecific)*100.0);
		    }
            // Loads the client script named after getScriptClass, here mstrFlashDashboardImpl.js
            // registered as mstrFlashDashboardImplScript.
            addDynamicScriptFile(getScriptClass() + ".js",getScriptClass()+"Script");
        }

        /**
         * @return <code>Class</code> with the type of bean supported.
         */
        public Class getSupportedBeanType() {
            return RWBean.class;
        }

        /**
         * Returns a short description of this transform.
         * 
         * @return <code>String</code> with the description of this transform.
         */
        public String getDescription() {
            String result = "This transform used by the RW bean, will allow the user to specify the "
                + "flash SWF file for report writer documents.";
    
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASS_NAME, "getDescription",
         				"Property value", result);
            }
            
            return result;
        }

        /**
         * Used to render resources that are bound to a live instance of RWBean.
         * 
         * This is specific to this transform.
         * 
         * @param markupOutput is the buffer we write HTML to.
         */
        public void transformForRequestSuccessful(MarkupOutput markupOutput) {
        	TagsFactory factory = getTagsFactory();
        	
            // Add a inline-html script section to render the key zoomfactor values we need in Javascript.
            if (isDhtml()) {
                StringBuilder jsIncludeText = new StringBuilder();
                
            	// The guard keeps the assignments from failing when the ralrerix client
            	// object has not been defined on the page.
            	jsIncludeText.append("\nif (typeof(ralrerix) != 'undefined') {\n");
            	jsIncludeText.append("ralrerix.ZOOM_FACTOR = "+_zoomFactor+";\n");
            	// _zoomType is written between single quotes without escaping, so its value must
            	// not contain a quote.
            	jsIncludeText.append("ralrerix.zoomType = '"+_zoomType+"';\n");
            	jsIncludeText.append("\n}\n");
            	
            	ClientSideHelper.addInlineScript(markupOutput, getAppContext(), jsIncludeText);
            }
            
            // Render the inline HTML for the DIV
            Tag shellDiv = factory.newDivTag();
            shellDiv.setId("flashShellDiv");

            // The flash object markup is written into the div's content before the div itself is
            // rendered.
            renderFlashObject(shellDiv.getContent());
            
            shellDiv.render(markupOutput);
			
			// OVI pages skip the bone registration, so none of the properties from
			// setBoneProperties reach the client there.
			if (!isTrue(isOVI))
			{
                renderRegisterBone(markupOutput);
			}
        }

		/**
		 * Returns false instead of throwing when the lookup fails with the single error code
		 * treated as a missing system folder; every other WebObjectsException propagates.
		 */
		private boolean isAncestorNamedFolder(WebFolder wf, int systemfolderID) throws WebObjectsException{
			
			boolean isFolder = false;
			try {
				isFolder = wf.isAncestorNamedFolder(systemfolderID);
			}catch (WebObjectsException e){
				// the system folder does not exist in the metadata
				if (e.getErrorCode() == -2147008845) {
					Log.logger.logp(Level.WARNING, CLASS_NAME, "isAncestorNamedFolder",
			                  "System folder '" + systemfolderID + "' is not found in the metadata.", e);
					return false;
				}
				else{
					throw e;
				}
		    }
			return isFolder;
		}
    protected void renderRegisterBone(MarkupOutput out) {
        JsonGenerator helper = getClientSideHelper().getBonePropertiesGenerator();
        
        try {
        	// The checks run in order and stop at the first match: folder 60 is tested only as the
        	// folder itself, while 20 and 7 also match through an ancestor.
        	WebFolder wf = _RWBean.getParentFolderBean("bean_name").getFolderObject();
        	if (wf.isNamedFolder(60)){
        		helper.setProperty("sysFolderId", 60);
        	} else if (wf.isNamedFolder(20)||
        			isAncestorNamedFolder(wf, 20)){
        		helper.setProperty("sysFolderId", 20);
        	} else if (wf.isNamedFolder(7)||
        			isAncestorNamedFolder(wf, 7)){
        		helper.setProperty("sysFolderId", 7);

        	}
        } catch (WebBeanException e) {
            // Failing to resolve the folder only leaves sysFolderId unset; the bone is still
            // registered below.
            Log.logger.logp(Level.WARNING, CLASS_NAME, "renderRegisterBone", "EXCEPTION", e);
        } catch (WebObjectsException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "renderRegisterBone", "EXCEPTION", e);
		}
       super.renderRegisterBone(out);
    }
    
    private boolean useDBSWF() {
        boolean usDBSWF = false;
        //if admin asked we use DB font
        if ("1".equalsIgnoreCase(getPreferenceValue("embedFontsIVEFlash"))){
            usDBSWF = true;
        }else{
            //check locale info
            int [] localeIDs = new int[] {1041,//"ja",
                    1042,//"ko",
                    2052,//zh_CN
                    1028};//zh_TW
            // Either the metadata or the warehouse locale matching one of the four IDs is enough
            // to pick the double-byte SWF.
            WebIServerSession session = getAppContext().getAppSessionManager().getActiveSession();
            int metalocaleID = LocaleInfo.getInstance(session.getMetadataWebLocale().getLocale()).getLocaleID();
            int warehouselocaleID = LocaleInfo.getInstance(session.getWarehouseDataWebLocale().getLocale()).getLocaleID();
            for(int i=0,length = localeIDs.length;i<length;i++){
                if (localeIDs[i] == metalocaleID || localeIDs[i] == warehouselocaleID){
                    usDBSWF = true;
                    break;
                }
            }
            if (!usDBSWF){
                // Last check: the application context's own double-byte setting.
                usDBSWF = getAppContext().isDoubleByte();
            }
        }
        return usDBSWF;
    }
	public void renderFlashObject(MarkupOutput out) {
		String flashSourceFile = null;
		// flashSourceFile stays null unless the double-byte path applies, so the isEmpty check
		// below covers both a skipped lookup and an empty flashSourceDB.
		if (useDBSWF())
			flashSourceFile = getStringValue(flashSourceDB);
		if (StringUtils.isEmpty(flashSourceFile))
			flashSourceFile = getStringValue(flashSource);
		
		ReportFlashTransform.renderEmbededFlashObjectTag(out, flashSourceFile, getFlashVars(), getStringValue(extraFlashVars), getStringValue(width), getStringValue(height), getAppContext(),getBeanPath());
		
		// The AC_OETags script must be loaded for the embed markup rendered above.
		addDynamicScriptFile("AC_OETags.js","AC_OETagsObj");
	}
	
	protected HashList getFlashVars() {
		
		String messageID = "";
		try {
			// Failure leaves MsgId as an empty string rather than aborting the flash vars.
			messageID = _RWBean.getMessageID();
		} catch (WebBeanException e) {
			// the message ID stays empty
		}
		
		HashList vars = new HashList();
		
		vars.add("MsgId", messageID);
		vars.add("TaskURL", getTaskProcessorBaseURL());
        vars.add("RwdBeanPath", getBeanPath());
		vars.add("DatesBundleURL", VisualizationsHelper.getResourceBundleURL("DashboardDatesBundle_", getContainerServices(), ((WebBean) _bean).getSessionInfo().getLocaleID()));
        vars.add("UserDPI",getUserDPI());
        vars.add("AnalysisTheme", getPreferenceValue("defaultThemeForAnalysis"));

        vars.add("mbs", getPreferenceValue("MaximumBinarySize"));
        
        PageComponent rootViz = null;
		// Only the first child of the root is examined for page-history restore state.
		if (_RWBean.getRoot().getChild(0) instanceof PageComponent){
			rootViz = (PageComponent)_RWBean.getRoot().getChild(0);
		}
		// We want to include the new analysis param only when the value is true,
		// and not when the RW is restored from page history.
		if (_RWBean.getNewAnalysis() && (rootViz == null || !rootViz.isRestoredFromPageHistory())) {
			vars.add("NewAnalysis", "1");
			// to avoid the reloading of the Flash ending up with a new copy of the analysis in the view mode of the filter,
			// we must set NewAnalysis=false here and then invalidate layout
			// the mechanism implemented on the Flash side will use NewAnalysis=true=1 ONLY when switching from
			// view mode to editing mode
			_RWBean.setNewAnalysis(false);
			_RWBean.invalidateChildrenState();
		}
       // Requests with share=1 open the analysis in view mode 3.
       boolean shareExportReport = "1".equals(getAppContext().getRequestKeys().getValue("share"));
       if(shareExportReport)
       		vars.add("AnalysisViewMode", "3");
       // Missing project properties or a failed lookup simply omit SingleSourceGrid.
       try{
    	   WebPropertySet props = _RWBean.getSessionInfo().getFactory().getProjectSource().
                              getProjectProperties("AnalyticalEngineProperties");
    	    if (props != null){
    	        WebProperty property = props.findItemByName("SingleSourceGrid");
    	         if (property != null){
    	    	      vars.add("SingleSourceGrid", property.getValue());
    	         }
    	    }
        }catch (WebObjectsException e){
                //ignore it
        }
       // Likewise, FlashExportFileFormat is only added when the export property exists.
       try{
    	    WebPropertySet props = _RWBean.getSessionInfo().getFactory().getProjectSource().
                  getProjectProperties("ExportProperties");
    	    if (props != null){
                WebProperty property = props.findItemByName("FlashExportFileFormat");
                if(property != null){
                     vars.add("FlashExportFileFormat",property.getValue());
                }
            }  
        }catch (WebObjectsException e){
            //ignore it
        }
        VisualizationsHelper.addCommonFlashVars(vars, getAppContext(),
                (WebBean) _bean);      
		return vars;
	}

    /**
	 * Returns DPI setting for the user.
	 * @return DPI Setting
	 */
	private String getUserDPI() {
		// Defaults to 96 DPI when the user has no preference.
		return getAppContext().getPreferences().getValue("dpiConversion", "96");
	}
    
    /* (non-Javadoc)
     * @see com.ralrerix.web.app.transforms.AbstractWebBeanTransform#getScriptClass()
     */
    protected String getScriptClass() {
        return "mstrFlashDashboardImpl";
    }
    
    private String getLastUpdate() {
    	try {
			String lastUpdate = _RWBean.getRWInstance().getLastUpdate();
			// Falls back to a localized descriptor when the instance has no last update text.
			if (StringUtils.isEmpty(lastUpdate))
				lastUpdate = getDescriptor(6098);
			
			return getDescriptor(87) + " " + lastUpdate;
		} catch (WebBeanException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getLastUpdate", "Couldn't get the last update", e);
			// An empty string is returned on failure, so the bone still gets a lastUpdate
			// property.
			return "";
		}
    }
    
	/** 
	 * subclasses can override this method. In fact scripts
	 * in super classes needs to get access to this overriden property setting 
	 * so its a good practice to return this as they reach here after 
	 * all the subclasses complete the method.
	 */
    protected void setBoneProperties(JsonGenerator gen){
		
    	
    	// Subclasses that override this should call it so the super chain at the end sees every
    	// property set here.
    	gen.setProperty("showGrouping", getShowGrouping());
        // callback for update manager change
    	gen.setProperty("CALLBACK_FN_UPDATE_MGR_CHANGE", CALLBACK_FN_UPDATE_MGR_CHANGE);
        // callback name for show grouping
    	gen.setProperty("CALLBACK_FN_SHOW_GROUPBY", CALLBACK_FN_SHOW_GROUPBY);
        
    	if (getRWFrame() != null)
        	gen.setProperty("currentRWViewMode", getRWFrame().getCurrentViewMedia());
    	
        gen.setProperty("lastUpdate", getLastUpdate());
       
        // keepAlive preference is in minutes and is sent in milliseconds, e.g. 20 becomes 1200000;
        // a non-numeric value throws NumberFormatException.
        gen.setJSObjectProperty("keepAlive", String.valueOf(
                Integer.parseInt(getPreferenceValue("keepAlive")) * 60 * 1000));
        
        gen.setProperty("helpPath", getHelpPath());
        
        // A failure partway through this block skips the remaining properties in it but not the
        // group-by or feature properties below.
        try
		{
        	gen.setProperty("messageID", _RWBean.getMessageID());
        	// parentFolderID is set again after this block, so it is still sent when an exception
        	// here stops the block early.
        	gen.setProperty("parentFolderID", _RWBean.getParentID());
        	WebFolder wf = _RWBean.getParentFolderBean("bean_name").getFolderObject();
        	if (wf != null)
        	{
        		gen.setProperty("isParentFolderHidden", wf.isHidden());
        		if (wf.isNamedFolder(60)){
                	gen.setProperty("goBackOverride", true);
        		}
        	}
			gen.setProperty("objectID", _RWBean.getObjectID());
			gen.setProperty("objectType", _RWBean.getObjectType());
			gen.setProperty("needSaveBeforeNotes", needSaveBeforeNotes());
			gen.setProperty("objectName", _RWBean.getObjectName());
			gen.setProperty("isRWReadonly", _RWBean.isRWReadonly());
			gen.setProperty("isBlankAnalysis", isBlankAnalysis(_RWBean));
            gen.setProperty("dty", _RWBean.getRWInstance().isDirty());
        }
        catch (WebBeanException e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "renderRegisterBone", "WebBean exception:" + e.getMessage());
        }
        catch (WebObjectsException e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "renderRegisterBone", "WebObjectsBean exception:" + e.getMessage());
        }
        // populate groupby info
        JsonGenerator gp = new JsonGenerator();
    	RWGroupBy rwGroupBy = null;
        try{
             // Walks the group-by chain from level 1, stopping at a null link or above level 99.
             rwGroupBy = _RWBean.getRWInstance().getDefinition().getGroupBys().getByLevel(1);
		     // Go through each rwGroupby and retrieve the level and information
		     while (rwGroupBy != null && rwGroupBy.getLevel() <= 99)
		     {
		         // retrieve the group by unit information and set it
		         RWGroupByUnit g1 = rwGroupBy.getUnit();
		         // Only units with a current element contribute an entry, keyed by the group-by
		         // key and valued by the element ID.
		         if(g1 != null && g1.getElements().getCurrentElement() != null){
		             gp.setProperty(rwGroupBy.getKey(),g1.getElements().getCurrentElement().getID());
		         }              
		         rwGroupBy = rwGroupBy.getNext();
		     }
        } catch (WebBeanException e) {
        	Log.logger.logp(Level.WARNING, CLASS_NAME, "renderRegisterBone", "Exception while getting groupby info:" + e.getMessage());
		} catch (WebObjectsException e) {
        	Log.logger.logp(Level.WARNING, CLASS_NAME, "renderRegisterBone", "Exception while getting groupby info:" + e.getMessage());
		}
        gen.setProperty("groupBys", gp);

        gen.setProperty("features", getFeatures());
       
        try {
			gen.setProperty("parentFolderID", _RWBean.getParentID());
		} catch (WebBeanException e1) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "renderRegisterBone", "Exception while getting parentFolderID:" + e1.getMessage());
		}

        setBoneVisualizationProperties(gen);
        

        // hasUCSelectors is sent only when export to flash is available.
        if (_RWBean.isFeatureAvailable("web-export-to-flash"))
		{
			gen.setProperty("hasUCSelectors", doesDocHaveUCSelectors());
		}
	       
        // Called last so anything set by the parent sees the properties written above.
        super.setBoneProperties(gen);	
	}
    
    private boolean doesDocHaveUCSelectors()
    {
		try 
		{
			return _RWBean.getRWInstance().getDefinition().hasULGroupBys();
		}
		catch (WebObjectsException e)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME, "doesDocHaveUCSelectors", "Error while trying to determine if the document has UCSelectors", e);
		}
		catch (WebBeanException e)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME, "doesDocHaveUCSelectors", "Error while trying to determine if the document has UCSelectors", e);
		}
		
		// Any lookup failure is reported as no UC selectors.
		return false;
	}

    
    protected JsonGenerator getFeatures() {
    	JsonGenerator features = new JsonGenerator();

    	// Only unavailable features are listed, each with false; available ones are left out.
    	for (int i = 0, len = RWLayoutTransform.featuresList.length; i < len; i++)
    		if (!_bean.isFeatureAvailable(RWLayoutTransform.featuresList[i]))
    			features.setProperty(RWLayoutTransform.featuresList[i], false);
    	
    	// Feature check custom features
    	appendCustomFeatures(features, customJavaScriptFeatures);
    	    	
    	return features;
    }

	/**
	 * Adds the availability of each feature named in the comma separated parameter value.
	 * 
	 * @param features generator the features are added to
	 * @param fp parameter holding the comma separated feature names
	 */
	private void appendCustomFeatures(JsonGenerator features,
		FormalParameter fp) {
		if (fp == null) {
			return;
		}
		String featuresStr = getStringValue(fp);
		if (StringUtils.isNotEmpty(featuresStr)) {
			// Tokens are not trimmed, so spaces around commas become part of the feature name;
			// empty items between commas are skipped by StringTokenizer.
			StringTokenizer st = new StringTokenizer(featuresStr, ",");
			while (st.hasMoreTokens()) {
				String token = st.nextToken();
				boolean val = _bean.isFeatureAvailable(token);
				features.setProperty(token, val);
			}
		}
	}
	
	private void setBoneVisualizationProperties(JsonGenerator gen) {
		if (isFeatureAvailable("visualizations-supported"))
        {
			 //add io.visualization properties
            try {
                VisualizationsHelper.setBoneRWVisualizationProperties(gen,_RWBean, getAppContext());
            } catch (WebBeanException e) {
            	Log.logger.logp(Level.WARNING, CLASS_NAME, "setBoneVisualizationProperties", "Could not obtain visualization settings object", e);
			} catch (WebObjectsException e) {
	        	Log.logger.logp(Level.WARNING, CLASS_NAME, "setBoneVisualizationProperties", "Could not obtain visualization settings object", e);
        	}
        }
	}
   

    
    private RWFrameBean getRWFrame(){
    	RWFrameBean frame = null;
        if(_RWBean.getParent() instanceof RWFrameBean){
        	frame = (RWFrameBean)_RWBean.getParent();
        }
        return frame;
        
    }

    private int _zoomFactor = 100;
    private String _zoomType = "0";
    private RWBean _RWBean;

    private boolean getShowGrouping(){
        // No PageByBean under the root means grouping is not shown.
        PageByBean totals = (PageByBean)_bean.getRoot().getChildByClass(PageByBean.class);
        if (totals == null){
        	return false;
        }
        return totals.hasActiveUnits();
    }
    private boolean needSaveBeforeNotes(){
    	try
		{
			// A missing config parameter would make equals throw NullPointerException rather than
			// return false.
			return getAppContext().getConfigParameter("blankReportWritingId").equals(_RWBean.getObjectID());
		} catch (WebBeanException e)
		{
			return false;
		}
    }
    /**
     * Determines if the given document is the configured blank analysis document.
     * 
     * @param aBean the document bean
     * @return <code>true</code> if the document ID matches the configured blank analysis ID
     */
    private boolean isBlankAnalysis(RWBean aBean)
    {
        String docId = "";
        String blankAnalysisId = getAppContext().getConfigParameter("blankAnalysisId");
      	boolean isBlankAnalysisDoc = false;

        if (aBean != null)
        {
			try
			{
				docId = aBean.getObjectID();
			}
			catch (WebBeanException ex)
			{
				Log.logger.logp(Level.WARNING, CLASS_NAME, "isBlankRW",
				"Cannot determine document ID for document " + aBean.getName(), ex);
			}
		}

        // docId stays empty when the bean is null or its ID cannot be read; with a non-null ID it
        // then matches only a blank analysis ID that is itself empty.
        if (docId != null && docId.equals(blankAnalysisId))
        {
        	isBlankAnalysisDoc = true;
        }

        return isBlankAnalysisDoc;
    }
}
