/*
 * Renders an import wizard as an embedded Flash object inside a div with id "flashShellDiv".
 * transformForRequestSuccessful builds the div, and renderFlashObject hands the Flash source, the
 * extra vars string, the size and the flash-variable map from getFlashVars to
 * ReportFlashTransform's shared embedding helper. getFlashVars collects common vars, a
 * locale-specific resource bundle URL, feature flags and project import settings. It also adds
 * status from a prior import, taken from the page's error info or else from the bean's web event
 * request keys, and a grid setting. initializeTransform stores the typed bean in _myBean, which
 * getFlashVars later uses, so initialization must precede rendering.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.ObjectRegistry;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppBeanError;
import com.ralrerix.web.app.beans.ServletWebComponent;
import com.ralrerix.web.beans.ImportWizardBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBean;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.controller.TaskProcessorController;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebProjectSource;
import com.ralrerix.web.objects.WebProperty;
import com.ralrerix.web.objects.WebPropertySet;
import com.ralrerix.web.objects.WebReportSource;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

import java.util.Locale;
import java.util.Map;

public class ImportWizardFlashTransform extends AbstractWebBeanTransform
{
    private static final String CALLBACK_FN_UPDATE_MGR_CHANGE = "onupdatemanagerchange";
    private static final String CALLBACK_FN_SHOW_GROUPBY = "showGroupBy";
    
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ImportWizardFlashTransform";
    public static final String FP_FLASH_SOURCE = "flashSource";
    /**
     * The Flash file location; its default is a fixed absolute address and it can be overridden
     * through the parameter.
     */
    public FormalParameter flashSource = addFormalParameter(FP_FLASH_SOURCE, 1, 
    				"http://www.vendor.example/graphics/Homepage/Flash/Feb06/M802/M8_02.swf", 
    				"Indicates the name of the flash source file.");

    public static final String FP_EXTRA_FLASH_VARS = "extraFlashVars";
    /**
     * Created in the constructor rather than here. Its value is passed unchanged as a single
     * string to the embedding helper.
     */
    public FormalParameter extraFlashVars;
    
    /**
     * Typed view of the bean. getFlashVars uses it to reach the session's object factory.
     */
    private ImportWizardBean _myBean;
    public ImportWizardFlashTransform()
    {
        setAnnotation(flashSource, FormalParameterAnnotation.USABLE);    
        extraFlashVars = addFormalParameter(FP_EXTRA_FLASH_VARS, 1, "", 
        		"Indicates extra flash vars for the swf file. Use encoded '&' to separate multiple flash vars.");  
        setAnnotation(flashSource, FormalParameterAnnotation.USABLE);    
    }
    
    public void initializeTransform(Transformable transformable)
    {
    	super.initializeTransform(transformable);
    	// This cast fails for any bean that is not an ImportWizardBean, the type that
    	// getSupportedBeanType declares.
    	_myBean = (ImportWizardBean)transformable;
    }

    public Class getSupportedBeanType()
    {
        return ImportWizardBean.class;
    }
    
    public String getDescription()
    {
        String temp = "This transform renders Flash Import Wizard.";
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASS_NAME, "getDescription", "Property value", temp);
        
        return temp;
    }
    
    protected String getScriptClass()
    {
    	return "";
    }
    
    public void transformForRequestSuccessful(MarkupOutput binOut)
    { 
        Tag shellDivTag = getTagsFactory().newDivTag();
        shellDivTag.setId("flashShellDiv");
        // The object is rendered into the div's content before the div itself is written, so the
        // Flash markup ends up inside the shell div.
        renderFlashObject(shellDivTag.getContent());
        shellDivTag.render(binOut);
    }

    public void renderFlashObject(MarkupOutput binOut)
    {	
    	// Width and height come from inherited formal parameters and are passed as strings.
    	ReportFlashTransform.renderEmbededFlashObjectTag(binOut, getStringValue(flashSource), getFlashVars(),
    			getStringValue(extraFlashVars), 
				getStringValue(width), getStringValue(height),
    			getAppContext(), getBeanPath(), 
    			"FlashViewer", true);
    }
    /**
     * Builds the flash variables passed to the import wizard.
     * 
     * @return HashList
     */
    protected HashList getFlashVars()
    {
        HashList hashList = new HashList();

        WebBean bean = (WebBean)_bean;
        
        // The display locale selects the resource bundle through its locale id.
        Locale locale = bean.getSessionInfo().getDisplayLocale();
        
        // Common vars go in first, and the wizard-specific keys are added after them.
        VisualizationsHelper.addCommonFlashVars(hashList, getAppContext(), bean);

        String resourceURL = VisualizationsHelper.getResourceBundleURL(
                "DataImportViewerBundle_", 
                getAppContext().getContainerServices(), 
                LocaleInfo.getInstance(locale).getLocaleID());
        hashList.put("ResBundleURL", resourceURL);
        
        TaskProcessorController taskProcessor = (TaskProcessorController)ObjectRegistry.getInstance()
				.lookup("com.ralrerix.web.controller.AppController.TaskProcessor");
        // TaskURL is sent only when a task processor is registered under that name; otherwise the
        // key is absent.
        if (taskProcessor != null)
        	hashList.add("TaskURL", taskProcessor.getBaseURL(getAppContext().getContainerServices()));        

        hashList.add("AppBase", _bean.getRoot().getName());
        // feature availability flags
        hashList.add("ImportDatabase", this.isFeatureAvailable("web-import-database"));
        // Composite flags need every listed feature. For example, CreateEditDBConnection is true
        // only when both the instance and login manager features are available.
        hashList.add("CreateEditDBConnection", (this.isFeatureAvailable("use-database-instance-manager") && this.isFeatureAvailable("use-database-login-manager")));
        hashList.add("CreateViewReport", this.isFeatureAvailable("web-define-view-report"));
        hashList.add("CreateReportServices", (this.isFeatureAvailable("documents-design-mode") && this.isFeatureAvailable("manage-datasets") && this.isFeatureAvailable("document-execution")));
        hashList.add("CreateAnalysis", this.isFeatureAvailable("create-analysis"));
        hashList.add("WebDocumentDesign", this.isFeatureAvailable("documents-design-mode"));
        hashList.add("CreateAnalysis", this.isFeatureAvailable("create-analysis"));
        hashList.add("WebDocumentDesign", this.isFeatureAvailable("documents-design-mode"));

        WebObjectsFactory webFactory;
        WebReportSource repSource;
        String tempString;
        try
        {
            // A WebObjectsException from the factory or from any setting lookup skips the
            // remaining settings in this block and is logged as a warning.
            webFactory = _myBean.getSessionInfo().getFactory();
        	repSource = webFactory.getReportSource();
        	
        	// upload size limit
	        tempString = repSource.getDIProjectSettings(115);
	        // Each setting is added only when non-empty, so an unset setting leaves its key out
	        // entirely.
	        if (StringUtils.isNotEmpty(tempString))
	        	hashList.add("UploadSizeLimit", tempString);
	
	        // cube quota
	        tempString = repSource.getDIProjectSettings(116);
	        if (StringUtils.isNotEmpty(tempString))
	        	hashList.add("CubeQuota", tempString);
	        
	        // These four lookups each have their own handler, so an IllegalArgumentException for
	        // one setting is logged and the remaining settings are still read.
	        try
	        {        
	            tempString = repSource.getDIProjectSettings(128);
	            if (StringUtils.isNotEmpty(tempString))
	            	hashList.add("EnableURLImport", tempString);
	        }
	        catch(IllegalArgumentException iae)
	        {
	            Log.logger.logp(Level.WARNING, "ImportWizardFlashTransform", "getFlashVars", "EXCEPTION", iae);
	        }
	        try
	        {
	            tempString = repSource.getDIProjectSettings(129);
	            if (StringUtils.isNotEmpty(tempString))
	            	hashList.add("EnableHttpImport", tempString);
	        }
	        catch(IllegalArgumentException iae)
	        {
	            Log.logger.logp(Level.WARNING, "ImportWizardFlashTransform", "getFlashVars", "EXCEPTION", iae);
	        }
	        try
	        {
	            tempString = repSource.getDIProjectSettings(130);
	            if (StringUtils.isNotEmpty(tempString))
	            	hashList.add("EnableFTPImport", tempString);
	        }
	        catch(IllegalArgumentException iae)
	        {
	            Log.logger.logp(Level.WARNING, "ImportWizardFlashTransform", "getFlashVars", "EXCEPTION", iae);
	        }
	        try
	        {
	            tempString = repSource.getDIProjectSettings(131);
	            if (StringUtils.isNotEmpty(tempString))
	            	hashList.add("EnableFileImport", tempString);
	        }
	        catch(IllegalArgumentException iae)
	        {
	            Log.logger.logp(Level.WARNING, "ImportWizardFlashTransform", "getFlashVars", "EXCEPTION", iae);
	        }
        }
        catch (WebObjectsException woe)
        {
            Log.logger.logp(Level.WARNING, "ImportWizardFlashTransform", "getFlashVars", "EXCEPTION", woe);
        }
        
        // see if there is status from DME execution
        AppBeanError error = ((ServletWebComponent)_bean.getRoot()).getPage().getErrorInfo();
        // May be null. Both the status branch and the request-key block below check for that.
        WebEvent we = bean.getWebEvent(3137);
        
        // When an error is present, the request-key status branch is skipped, even if the web
        // event exists.
        if (error != null)
        {
        	int statusCode = error.getErrorCode();
        	Map props = error.getExtProps();
        	
        	// Only the four codes accepted by isDataImportError produce status vars; any other
        	// error adds nothing here.
        	if (isDataImportError(statusCode))
        	{
        		hashList.add("StatusCode", statusCode);
        		
        		String tempValue;
        		tempValue = (String)props.get("FolderId");
        		if (StringUtils.isNotEmpty(tempValue))
        			hashList.add("FolderId", tempValue);
        		tempValue = (String)props.get("CubeName");
        		if (StringUtils.isNotEmpty(tempValue))
        			hashList.add("CubeName", tempValue);
        		tempValue = (String)props.get("CubeDesc");
        		if (StringUtils.isNotEmpty(tempValue))
        			hashList.add("CubeDesc", tempValue);
        		tempValue = (String)props.get("ReportId");
        		// For this code only ReportId is added. The other three codes also add MsgId. For
        		// example, -2147071873 with a non-empty MsgId sends both keys.
        		if (statusCode == -2147071874)
        		{
    	    			if (StringUtils.isNotEmpty(tempValue))
    	    				hashList.add("ReportId", tempValue);
        		}
        		else
        		{
    	    		if (StringUtils.isNotEmpty(tempValue))
    	    			hashList.add("ReportId", tempValue);
    	    		tempValue = (String)props.get("MsgId");
    	    		if (StringUtils.isNotEmpty(tempValue))
    	    			hashList.add("MsgId", tempValue);
        		}

        	}
        	
        }
        else
        {
        	if (we != null)
        	{
        		String requestKey = getRequestKeys().getValue(we.getArgumentName(3168));
        		// Only the exact lowercase string "true" marks a successful import, which is
        		// reported as the string status "1".
        		if ("true".equals(requestKey))
        		{
                		hashList.add("StatusCode", "1");

                		if (bean instanceof ImportWizardBean)
                		{
                			ImportWizardBean iwbean = (ImportWizardBean)bean;
                			String reprotId = getRequestKeys().getValue(we.getArgumentName(3001));
                			if(StringUtils.isNotEmpty(reprotId))
                			{
                				// The requested report id is stored on the bean before the cube is
                				// read from it. Cube details are sent only when a cube comes back.
                				iwbean.setReportID(reprotId);
                				WebObjectInfo cube = iwbean.getCube();
                				if(cube != null)
                				{
                					// The folder id comes from the request key, while name,
                					// description and id come from the cube object.
                					hashList.add("FolderId", this.getRequestKeys().getValue(we.getArgumentName(3135)));
                					hashList.add("CubeName", cube.getName());
                					hashList.add("CubeDesc", cube.getDescription());
                					hashList.add("ReportId", cube.getID());
                				}
                			}
                		}
        		}        		
        	}
        	
        }
        
        // This block runs whether or not an error was found, whenever the web event exists.
        if (we != null)
        {
        	// These two ids are added even when their request values are empty, unlike
        	// analysisAddMode below, which needs a non-empty value.
        	hashList.add("analysisID", getRequestKeys().getValue(we.getArgumentName(3169)));
        	hashList.add("documentID", getRequestKeys().getValue(we.getArgumentName(3176)));
        	String value = getRequestKeys().getValue(we.getArgumentName(3171));
        	if (StringUtils.isNotEmpty(value))
        		hashList.add("analysisAddMode", value);
        	
            // data import source
            String dataImportSource = getRequestKeys().getValue("DataImportSource");
        	// Read by a literal key name rather than an event argument name, and added when
        	// present even if empty.
        	if (dataImportSource != null) {
        		hashList.add("DataImportSource", dataImportSource);
        	}
        	
        	value = getRequestKeys().getValue(we.getArgumentName(3170));
        	// NewAnalysis is sent only for an exact "true"; any other value omits the key.
        	if ("true".equals(value)) {
        		hashList.add("NewAnalysis", "true");
        	}
        	
        	// document message id
            value = getRequestKeys().getValue(we.getArgumentName(3010));
            // Added whenever the request value exists, including an empty string.
            if(value != null)
                hashList.add("docMsgId", value);
          }

        // extra properties for grid control
        try 
        {
        	// The grid setting comes from the project's "AnalyticalEngineProperties" set. If the
        	// set or the property is missing, or a WebObjectsException occurs, the key is left
        	// out.
        	WebProjectSource prjSource = bean.getSessionInfo().getFactory().getProjectSource();
	        WebPropertySet propsSet
	        	= prjSource.getProjectProperties("AnalyticalEngineProperties");
	        
	        if (propsSet != null)
	        {
		        WebProperty prop = propsSet.findItemByName("SingleSourceGrid");
		        if (prop != null)
		        {
			        hashList.add("SingleSourceGrid", prop.getValue());
		        }
	        }
        }
        catch (WebObjectsException e)
        {
        }
        
        return hashList;
    
    }
    
    /**
     * Overridden to write no markup.
     */
    protected void renderRegisterBone(MarkupOutput binOut)
    {
    }

    /**
     * Returns true for exactly the four listed status codes and false for every other code.
     */
    private boolean isDataImportError(int statusCode)
    {
    	boolean retValue = false;
    	
    	if(statusCode == -2147071874
    		||statusCode == -2147071873
    		||statusCode == -2147071872
    		||statusCode == -2147071871
    		)
    	{
    		retValue = true;
    	}
    	
    	return retValue;
    }

    
}
