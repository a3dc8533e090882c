package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

/**
 * Renders a flash SWF file as a visualization of a document.
 **/
public class RWFlashTransform extends AbstractRWDataVisualizationTransform {
	
	/**
	 * Indicate the fully qualified class name
	 */
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.RWFlashTransform";

	/******************************************************************************/
	/** DEFINITION OF FORMAL PARAMETERS, THEIR VALUES, AND THEIR DESCRIPTIONS **/
	/******************************************************************************/

	/** The name of the flash SWF file to include. */
    public FormalParameter flashFile = addFormalParameter(
    	"flashFile", //this is the name of the parameter in the taglib,
   						  //configuration XML's, and in Java
        1, //this is the appropriate type of data for
    								  //the parameter
        "",//this is the default value for the parameter
    	"The name of the flash SWF file to include"); //description for the parameter
	
    /**
     * Specifies the height (in any measure accepted by the web-browser) of the element rendered by this transform.
     */
    protected FormalParameter containerHeight = null;

    /**
     * Specifies the width (in any measure accepted by the web-browser) of the element rendered by this transform.
     */
    protected FormalParameter containerWidth = null;

    /**
     * Flag indicates wether to flash vars to pass javascript functions.
     */
    protected FormalParameter useJS = null;
	
    /**
     * Specifies a collection of extra flashVars that will be passed to the embedded flash object. 
     * @deprecated
     */
    @Deprecated
    protected FormalParameter extraFlashVars = null;
    
    /**
     * Flag indicates whether to include a baseURL FlashVar into the embedded flash object that points to RalreRix Web.
     */
    protected FormalParameter includeBaseURL = null;
    
	/*******************************************************************************/

	/**
	 * use it to override the default super initialize transform
	 */
	public void initializeTransform(Transformable parentObj) 
		{
		super.initializeTransform(parentObj);
		// Request-key overrides are applied only when the bean's XML status is 3.
		if (_bean.getXMLStatus() == 3){	
			if (getRequestKeys() != null){
				if (StringUtils.isNotEmpty(getRequestKeys().getValue("useJS"))){
					// Non-empty request values replace the configured useJS, height and width.
					useJS.setValue(getRequestKeys().getValue("useJS"));
				}
		    	if (StringUtils.isNotEmpty(getRequestKeys().getValue("containerHeight"))){
		    		this.containerHeight.setValue(getRequestKeys().getValue("containerHeight"));
		    	}
		    	if (StringUtils.isNotEmpty(getRequestKeys().getValue("containerWidth"))){
					this.containerWidth.setValue(getRequestKeys().getValue("containerWidth"));
				}
				
			}
		}
		
		}
	
	/**
	 * Create a new RWFlashTransform object.
	 * 
	 */
	public RWFlashTransform() {
		super();

		setAnnotation(flashFile, FormalParameterAnnotation.USABLE);

		containerHeight = addFormalParameter("containerHeight",
                1,
                "-1",
                "Specifies the height (in any measure accepted by the web-browser) of the element rendered by this transform.");
        setAnnotation(containerHeight, FormalParameterAnnotation.USABLE);

        containerWidth = addFormalParameter("containerWidth",
                1,
                "-1",
                "Specifies the width (in any measure accepted by the web-browser) of the element rendered by this transform.");
        setAnnotation(containerWidth, FormalParameterAnnotation.USABLE);
		
        extraFlashVars = addFormalParameter("extraFlashVars", 
						1, 
						 "", 
						 "Specifies a collection of extra flashVars that will be passed to the embedded flash object.");
		setAnnotation(extraFlashVars, FormalParameterAnnotation.USABLE);
        
	     
        includeBaseURL = addFormalParameter("includeBaseURL", 
   			   4, Boolean.FALSE, 
				"Adds a FlashVar with a base URL which can be used to access RalreRix Web from Flash.");
        setAnnotation(includeBaseURL, FormalParameterAnnotation.USABLE);
		
	}

	public void renderVisualization(MarkupOutput markupOutput){
		try{
			// Any exception here or while embedding is rendered as an error in place of the
			// visualization.
			VisualizationsHelper.checkForGroupByAll(getRWBean(), getAppContext());
			renderEmbededFlashObjectTag(markupOutput);
			}
        catch (Exception ex){
        displayError(markupOutput,CLASS_NAME, "renderVisualization",ex);
		}
	}
	
	@SuppressWarnings("deprecation")
	protected HashList<String, String> getFlashVars() {

		String messageID = "";
		try {
			// A failure keeps MsgId empty.
			messageID = getRWBean().getMessageID();
		} catch (WebBeanException e) {

		}

		HashList<String, String> vars = new HashList<String, String>();

		vars.put("Scope", "4");

		vars.put("MsgId", messageID);

		// Preference 1 passes a URL for the document XML, 2 a task URL unless binary data is used,
		// in which case no customURL is sent; any other value embeds the XML itself in the flash
		// vars.
		if("1".equals(getPreferenceValue("visualizationsXMLAccessMethod"))){
			String url = getURLForCustomDocumentXML();
			vars.put("customURL",url);
		}
		else if("2".equals(getPreferenceValue("visualizationsXMLAccessMethod"))){
            boolean useBinaryObjectToRenderInVF = "1".equals(getPreferenceValue("useBinaryDataInVF"));
            
            if (!useBinaryObjectToRenderInVF) {
                
                String url = getTaskURLForCustomDocumentXML();
                vars.put("customURL", url);
            }
                
		}
		else{//embed custom document XML in the vars.
			String xml = getCustomDocumentXML();
			vars.put("customXML",xml);	
		}
		
		
		// Uses add rather than put, unlike the other entries.
		vars.add("TaskURL", getTaskProcessorBaseURL());

		// baseURL is added only when includeBaseURL is true; it defaults to false.
		if (isTrue(this.includeBaseURL))
		{
	        //Now to add the baseURL FlashVar to the complete list of FlashVars for the embedded Flash object.
	        vars.put("baseURL", VisualizationsHelper.getBaseURL(true, 
	                                                            getAppContext(), 
	                                                            (WebBean)_bean,
	                                                            false).toString());
		}
		vars.put("BeanPath",getBeanPath());
		
        VisualizationsHelper.addCommonFlashVars(vars, getAppContext(), (WebBean)_bean);
		return vars;
	}
	
	protected void renderEmbededFlashObjectTag(MarkupOutput markupOutput) {

        ReportFlashTransform.renderEmbededFlashObjectTag(markupOutput,
                                                         getStringValue(flashFile),
                                                         getFlashVars(),
								                         extraFlashVars.getValue().toString(),
                                                         getStringValue(containerWidth),
                                                         getStringValue(containerHeight),
                                                         getAppContext(),
                                                         getBeanPath());
		
		// Loads the script the embedded object markup relies on.
		addDynamicScriptFile("AC_OETags.js","AC_OETagsObj");
	}
}
