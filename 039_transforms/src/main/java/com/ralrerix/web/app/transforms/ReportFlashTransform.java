package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.utils.ClientSideHelper;
import com.ralrerix.web.app.utils.JavaScriptHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.WebBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Transform that renders an html element that wraps a flash object. This is
 * the transform to visualizations.
 */
public class ReportFlashTransform extends AbstractReportDataVisualizationTransform {
	//	 -----------------------------------------------------------------------
	//	 Private static fields
	//	 -----------------------------------------------------------------------
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ReportFlashTransform";
	
	//the xml post method
	public static final String VISUALIZATION_XML_ACCESS_METHOD_XML = "0";

    //the xml provided by URL method
    public static final String VISUALIZATION_XML_ACCESS_METHOD_URL = "1";

    //the xml provided by Task URL method
    public static final String VISUALIZATION_XML_ACCESS_METHOD_TASK_URL = "2";
	
    //visualization package location
    public static final String VISUALIZATIONS_DEFAULT_LOCATION = "../VisFramework";
    
	public static final String HIDE_RESIZING_JS = "hideResizingJs";
	// The html id for the flash player when embeded into the grid.
	private static final String ELEM_ID_FLASH_PLAYER = "MstrFlash";
	private static final String BONE_ID_PREFIX = "FlashViewer_reportViewAllModesgrid_";
	
	//	 -----------------------------------------------------------------------
	//	 Formal Parameter Accessors
	//	 -----------------------------------------------------------------------
	/**
	 * The name of the flash SWF file to include.
	 */
	public FormalParameter flashFile = addFormalParameter(
		"flashFile", 
		1,
		"", "The name of the flash SWF file to include");
	
	/**
	 * Specifies a collection of extra flashVars that will be passed to the
	 * embedded flash object.
	 */
	@Deprecated
	protected FormalParameter extraFlashVars;
	
	/**
	 * Adds a FlashVar with a base URL which can be used to access RalreRix Web
	 * from Flash.
	 *
	 * False is default. True will set a FlashVar with the base URL.
	 */
	protected FormalParameter includeBaseURL; 
	
	protected FormalParameter useJS;
	
	protected FormalParameter nodeKeys;
	
	/**
	 * Whether we should hide the bone-js script and registration script.
	 */
	protected FormalParameter hideResizingJs;

	//  -----------------------------------------------------------------------
	//  Local static fields
	//  -----------------------------------------------------------------------
    /**
     * Constants to use to specify which browser(s)
     * should be used when calling renderEmbededFlashObjectTag.
     */
    public static final int BROWSER_INTERNET_EXPLORER = 1;
    public static final int BROWSER_FIREFOX = 2;    

	/**
	 * (non-Javadoc)
	 * @see com.ralrerix.web.transform.ComponentTransform#initializeProperties()
	 */
	@Override
	public void initializeProperties()
	{
		super.initializeProperties();

        // A non-empty "useJS" request key overrides the parameter's value, which otherwise
        // defaults to true.
        if (getRequestKeys() != null && 
            StringUtils.isNotEmpty(getRequestKeys().getValue("useJS")))
        {
            useJS.setValue(getRequestKeys().getValue("useJS"));
        }
		
	}
    
 	//  -----------------------------------------------------------------------
	//  Constructors
	//  -----------------------------------------------------------------------
	/**
	 * Creates new ReportFlashTransform
	 */
	public ReportFlashTransform() {
		super();

		setAnnotation(flashFile, FormalParameterAnnotation.USABLE);
		
        // Formal parameter types used here: 1 for string values and 4 for boolean values. The
        // defaults are given alongside.
        extraFlashVars = addFormalParameter(
			"extraFlashVars", 
			1,
			"", "Specifies a collection of extra flashVars that will be " +
				"passed to the embedded flash object.");
		setAnnotation(extraFlashVars, FormalParameterAnnotation.USABLE);
		
        includeBaseURL = addFormalParameter(
			"includeBaseURL", 
			4, 
			Boolean.FALSE, "Adds a FlashVar with a base URL which can " +
				"be used to access RalreRix Web from Flash.");
		setAnnotation(includeBaseURL, FormalParameterAnnotation.USABLE);
		
		useJS =   addFormalParameter(
			"useJS",
			4,
			Boolean.TRUE,
			"Whether to use Javascript to render the embeded Flash Object.");
		setAnnotation(useJS, FormalParameterAnnotation.USABLE);

		
		nodeKeys = addFormalParameter(
			"nodeKeys",
			1,
			"",
			"A list of grid keys to be requested by the Flash code when the visualization is applied to a grid in a document.");
		setAnnotation(nodeKeys, FormalParameterAnnotation.USABLE);
		

		    	
        hideResizingJs = addFormalParameter(
            HIDE_RESIZING_JS,
            4,
            Boolean.FALSE,
            "Hide the bone-based JavaScript code that is used by only the RWD page.");
        setAnnotation(hideResizingJs, FormalParameterAnnotation.USABLE);
	}
	
	@Override
	public void renderVisualization(MarkupOutput output) {
		
		renderEmbededFlashObjectTag(output);
		
	}
	
	protected HashList getFlashVars() {
		
		HashList flashVars = new HashList();
		
		// add the msgid
		try {
			flashVars.put("MsgId", getMessageID());
		} catch ( WebBeanException ex ) {
			// ignore any exception.
		}
		
		String grdkeys = nodeKeys.getValue().toString();
        if (StringUtils.isNotEmpty(grdkeys)){
        	flashVars.put("NodeKeys", grdkeys);
        }

		// Scope is "1" when a report bean is present and "2" otherwise.
		if(isReport()){
			flashVars.put("Scope", "1");
		}
		else{
			flashVars.put("Scope", "2");
		}
		// "1" sends a custom URL and "2" sends a task URL. Any other value, including null, sends
		// the report XML inline.
		String xmlAccessMethod = getPreferenceValue("visualizationsXMLAccessMethod");
		
		if (VISUALIZATION_XML_ACCESS_METHOD_URL.equals(xmlAccessMethod)) {
            flashVars.put("customURL", getURLForCustomReportXML());   
        } else if (VISUALIZATION_XML_ACCESS_METHOD_TASK_URL.equals(xmlAccessMethod)) {
			// With the task URL method, documents get no customURL when binary data is enabled
			// ("1"). Reports always get it.
			if (!"1".equals(getPreferenceValue("useBinaryDataInVF"))
					|| isReport()){
				flashVars.put("customURL", getTaskURLForCustomReportXML());
			}
        } else {
            flashVars.put("customXML", getCustomReportXML());
        }
			
		flashVars.add("TaskURL", getTaskProcessorBaseURL());
		
		if (isTrue(includeBaseURL)) {
			// The base URL is added only when includeBaseURL is true, which is false by default.
			String baseURL = VisualizationsHelper.getBaseURL(true, getAppContext(), (WebBean) _bean, false).toString();      
			flashVars.put("baseURL", baseURL);            
		}
		
		// BeanPath is included only for beans that have a parent.
		if (_bean.getParent() != null) {
			flashVars.put("BeanPath", _bean.getParent().getPath());
		 }
		 
		 flashVars.put("BoneId", getBoneId());
		 
		 // add common flash vars	  
		 VisualizationsHelper.addCommonFlashVars(flashVars, getAppContext(), (WebBean) _bean);
		 
		 
		 // A non-empty mojo widget id takes precedence. Only without one is objId derived from the
		 // viewer id or the bone id.
		 String objId = getMojoWidgetId();
		 
		 // add objId
		 if (StringUtils.isNotEmpty(objId)) {        		
			 flashVars.put("objId", objId);            	
		 }else {
			 String viewobjId = "FlashViewer_"+getID();
			 String callerId = null;
			 // Only ids built with the grid prefix carry the key and index that getObjIdFromDivId
			 // parses. Any other id falls back to the bone id.
			 if (viewobjId.startsWith(BONE_ID_PREFIX))
			 {
				callerId = getObjIdFromDivId(viewobjId);
             }
             else
             {
                callerId = getBoneId();
             }
             flashVars.put("objId",callerId);
		 }
		 
		 return flashVars;
		
	}
	
	private boolean isReport(){
		if (getReportBean() != null){
			return true;
		}
		return false;
	}
	
	private String getMessageID() throws WebBeanException {
			RWBean rwBean = getRWBean();
			if (rwBean != null) {
				return rwBean.getMessageID();
			} else {
				// A report bean is used only when there is no RW bean. If neither exists, this
				// throws a NullPointerException, which the caller does not catch.
				return getReportBean().getMessageID(); 
			}
	}

	/**
	 * Renders the embeded flash object tag into the given tag object.
	 */
	protected void renderEmbededFlashObjectTag(MarkupOutput output) {
		String swfFile = getStringValue(flashFile);
		HashList flashVars = getFlashVars();
		// Raw "name=value&name=value" text is parsed and encoded later in getFlashVarsStr.
		String extraFlashVars = this.extraFlashVars.getValue().toString();

		renderEmbededFlashObjectTag(output, swfFile, flashVars, extraFlashVars,
				this.getStringValue(containerWidth), this.getStringValue(containerHeight), this.getAppContext(), this.getBeanPath(), "FlashViewer" + "_" + getID(), this.isTrue(this.useJS), this.isTrue(this.hideResizingJs));

		// These scripts supply DetectFlashVer and AC_FL_RunContent. The generated script polls for
		// them, so they are needed only on the JS path.
		if(this.isTrue(useJS)){
			addDynamicScriptFile("AC_OETags.js", "AC_OETagsObj");
			addDynamicScriptFile("rwdFlexHelper.js", "rwdFlexHelper");
		}
		
	}

	/**
	 * Renders the embeded flash object tag into the given tag object.
	 * @param output the markupoutput object to render the tag into
	 * @param swfFile the file containing the flash object
	 * @param flashVars the flash variables to pass into the flash
	 * @param extraFlashVars a set of flash variables to pass around the flash code through the embedded object
	 * @param width the width of the flash object
	 * @param height the height of the flash object
	 */
	protected static void renderEmbededFlashObjectTag(MarkupOutput output, String swfFile, HashList flashVars, String extraFlashVars, 
        String width, String height, AppContext appCtx, String beanPath) {
		
		// The short overloads chain with defaults: divId "FlashViewer", useJS true, and
		// hideResizing false.
		renderEmbededFlashObjectTag(output, swfFile, flashVars, extraFlashVars, width, height, appCtx, beanPath, "FlashViewer");
		
	}
		
	/**
	 * Renders the embeded flash object tag into the given tag object.
	 * @param output the markupoutput object to render the tag into
	 * @param swfFile the file containing the flash object
	 * @param flashVars the flash variables to pass into the flash
	 * @param extraFlashVars a set of flash variables to pass around the flash code through the embedded object
	 * @param width the width of the flash object
	 * @param height the height of the flash object
	 */
	protected static void renderEmbededFlashObjectTag(MarkupOutput output, String swfFile, HashList flashVars, String extraFlashVars, 
        String width, String height, AppContext appCtx, String beanPath, String divId) {
		renderEmbededFlashObjectTag(output,swfFile,flashVars,extraFlashVars,width,height,appCtx,beanPath,divId,true);
	}
	
	/**
	 * Renders the embeded flash object tag into the given tag object.
	 * @param output the markupoutput object to render the tag into
	 * @param swfFile the file containing the flash object
	 * @param flashVars the flash variables to pass into the flash
	 * @param extraFlashVars a set of flash variables to pass around the flash code through the embedded object
	 * @param width the width of the flash object
	 * @param height the height of the flash object
	 * @param appCtx
	 * @param beanPath 
	 * @param divId the id used to identify the flash object
	 * @param useJS whether to use javascript to render the flash
	 */
	protected static void renderEmbededFlashObjectTag(MarkupOutput output, String swfFile, HashList flashVars, String extraFlashVars, 
            String width, String height, AppContext appCtx, String beanPath, String divId, boolean useJS) {
		renderEmbededFlashObjectTag(output, swfFile, flashVars, extraFlashVars, width, height, appCtx, beanPath, divId, useJS, false);
	}

	/**
	 * Renders the embeded flash object tag into the given tag object.
	 * @param output the markupoutput object to render the tag into
	 * @param swfFile the file containing the flash object
	 * @param flashVars the flash variables to pass into the flash
	 * @param extraFlashVars a set of flash variables to pass around the flash code through the embedded object
	 * @param width the width of the flash object
	 * @param height the height of the flash object
	 * @param appCtx
	 * @param beanPath 
	 * @param divId the id used to identify the flash object
	 * @param useJS whether to use javascript to render the flash
     * @param rwdHideResizingJsSetTRUE whether to hide the bone-based JavaScript code that is used by only the RWD page.
	 */
	protected static void renderEmbededFlashObjectTag(MarkupOutput output, String swfFile, HashList flashVars, String extraFlashVars, 
        String width, String height, AppContext appCtx, String beanPath, String divId, boolean useJS, boolean rwdHideResizingJsSetTRUE) {
		
		// The HTML path always uses the fixed id "MstrFlash", whatever divId is. The JS path
		// builds "MstrFlash" plus divId instead.
		String id = ELEM_ID_FLASH_PLAYER;
		boolean resizeHeight = false;
		// An empty height or "-1" falls back to 450 pixels, and resizeHeight is set so the bone
		// script can resize it later.
		if (StringUtils.isEmpty(height) || "-1".equals(height)) {
			height = "450";
			resizeHeight = true;
		}
		// An empty width or "-1" stretches to the container. Unlike height, this sets no resize
		// flag.
		if (StringUtils.isEmpty(width) || "-1".equals(width)) {
			width = "100%";
		}
		
		if(useJS) {
			String scriptClass = "mstrFlashViewerImpl";
			
			renderFlashUsingAdobesMethod(output, swfFile, flashVars, extraFlashVars, width, height, appCtx, beanPath, divId, scriptClass, resizeHeight, rwdHideResizingJsSetTRUE);
		}
		else {
			renderFlashObjectUsingHTMLMethod(output, swfFile, flashVars, extraFlashVars, width, height, id);						
		}
		
		
	}
	
	/*
	 * When useJS is true, renders the flash object through a script that calls AC_FL_RunContent
	 */
	private static void renderFlashUsingAdobesMethod(MarkupOutput output, String swfFile, HashList flashVars, String extraFlashVars, 
        String width, String height, AppContext appCtx, String beanPath, String divId, String scriptClass, boolean resizeHeight, boolean rwdHideResizingJsSetTRUE) {
	
		String flashVarsStr = getFlashVarsStr(flashVars, extraFlashVars);

		Tag parentDivTag = TagsFactory.getInstance().newDivTag();
		parentDivTag.setId(divId);
		parentDivTag.setAttribute("scriptclass",scriptClass);


        Tag childDivTag = TagsFactory.getInstance().newDivTag();
		// The hidden placeholder child keeps the parent div non-empty until the script fills it.
		childDivTag.setAttribute("style","position:absolute;visibility:hidden;");
		childDivTag.addTextChild("&nbsp;");


		parentDivTag.addChild(childDivTag);
        
        MarkupOutput alternateContent = WebBeanFactory.getInstance().newMarkupOutput();
        

		// The required player version is 10.1, with revision 0 as written in the script.
		String majorVerStr = "10";
		String minorVerStr = "1";
		// Alternate content is filled only when messages are available. Otherwise the fallback
		// branch writes an empty string into the div.
		if (appCtx != null && appCtx.getMessages() != null) {
			String encodedAppErrorMsg = appCtx.getMessages().getString(
				"mstrWeb.26448", 
				"Adobe Flash has been retired from the market as of December 31st, 2020. To open this document, please edit it and change the Run by Default setting to Presentation mode.");
			
			displayError(alternateContent, encodedAppErrorMsg);
		}
		
		StringBuilder script = new StringBuilder();
		// Both ids include divId so that several viewers on one page keep separate interval
		// handles and player objects.
		String strronload = "ft".concat(divId);
		String playerId = "MstrFlash".concat(divId);
		
		script.append("\n");
		// Any interval still pending for this divId is cleared first. Re-rendering the same div
		// then never leaves two pollers running.
		script.append("if(self." + strronload + "){window.clearInterval(self." + strronload + ");}\n");
		script.append("self." + strronload + " = window.setInterval(function() {\n");
		// The poll repeats every 100 ms until the detection script (AC_OETags.js) has loaded. Only
		// then is the interval stopped and the player rendered.
		script.append("if (typeof(DetectFlashVer) == 'undefined') return;\n");
		script.append("window.clearInterval(self." + strronload + ");\n");

		script.append("var requiredMajorVersion = "  + majorVerStr + ";\n");
		script.append("var requiredMinorVersion = "  + minorVerStr + ";\n");
		script.append("var requiredRevision = " + 0 + ";\n");
		
		script.append("var hasProductInstall = DetectFlashVer(6, 0, 65);\n");
		script.append("var hasRequestedVersion = DetectFlashVer(requiredMajorVersion, requiredMinorVersion, requiredRevision);\n");

		// A player that is installed but older than the required version gets the product
		// installer movie instead of the visualization.
		script.append("if (hasProductInstall && !hasRequestedVersion ) {\n");
		script.append("\tvar MMPlayerType = (isIE == true) ? \"ActiveX\" : \"PlugIn\";\n");
		script.append("   var MMredirectURL = window.location;\n");
		script.append("   document.title = document.title.slice(0, 47) + \" - Flash Player Installation\";\n");
		script.append("   var MMdoctitle = document.title;\n\n");

		script.append("\tAC_FL_RunContent(\n");
		script.append("\t\t\"src\", \"../swf/playerProductInstall\",\n");
		script.append("\t\t\"FlashVars\", \"MMredirectURL=\" + MMredirectURL + \"&MMplayerType=\" + MMPlayerType + \"&MMdoctitle=\" + MMdoctitle ,\n");
		script.append("\t\t\"width\", \"" + width + "\",\n");
		script.append("\t\t\"height\", \"" + height + "\",\n");
		script.append("\t\t\"align\", \"middle\",\n");
		script.append("\t\t\"id\", \"" + playerId + "\",\n");
		script.append("\t\t\"quality\", \"high\",\n");
		script.append("\t\t\"bgcolor\", \"#ffffff\",\n");
		script.append("\t\t\"name\", \"" + playerId + "\",\n");
		script.append("\t\t\"allowScriptAccess\",\"sameDomain\",\n");
		script.append("\t\t\"allowFullScreen\",\"true\",\n");
		script.append("\t\t\"allowFullScreenInteractive\",\"true\",\n");
		script.append("\t\t\"wmode\",\"transparent\",\n");
		script.append("\t\t\"type\", \"application/x-shockwave-flash\",\n");
		script.append("\t\t\"pluginspage\", \"https://www.adobe.com/go/getflashplayer\",\n");
		script.append("\t\t\"parentDiv\", \"" + divId + "\"\n");
		script.append("\t);\n");
		script.append("} else if (hasRequestedVersion) {\n");
		script.append("\tAC_FL_RunContent(\n");
		script.append("\t\t\t\"src\", \"" + getSWFFile(swfFile, appCtx) + "\",\n");
		script.append("\t\t\t\"width\", \"" + width + "\",\n");
		script.append("\t\t\t\"height\", \"" + height + "\",\n");
		script.append("\t\t\t\"align\", \"middle\",\n");
		script.append("\t\t\t\"id\", \"" + playerId + "\",\n");
		script.append("\t\t\t\"quality\", \"high\",\n");
		script.append("\t\t\t\"bgcolor\", \"#ffffff\",\n");
		script.append("\t\t\t\"name\", \"" + playerId + "\",\n");
		script.append("\t\t\t\"flashvars\",\"" + flashVarsStr + "\",\n");
		script.append("\t\t\t\"allowScriptAccess\",\"sameDomain\",\n");
		script.append("\t\t\t\"allowFullScreen\",\"true\",\n");
		script.append("\t\t\t\"allowFullScreenInteractive\",\"true\",\n");
		script.append("\t\t\t\"wmode\",\"transparent\",\n");
		script.append("\t\t\t\"type\", \"application/x-shockwave-flash\",\n");
		script.append("\t\t\t\"pluginspage\", \"https://www.adobe.com/go/getflashplayer\",\n");
		script.append("\t\t\t\"parentDiv\", \"" + divId + "\"\n");
		script.append("\t);\n");
		// Without a usable player, the div shows the alternate content. That content is stripped
		// of newlines and JS-encoded, because it is placed inside a double-quoted script string.
		script.append("  } else {\n");  
		script.append("    var alternateContent = \"" + JavaScriptHelper.encodeJSCode(StringUtils.replaceString(alternateContent.getCopyAsString(), "\n", "")) + "\";\n");
		script.append("    var n = document.getElementById(\"" + divId + "\");\n");
		script.append("    n.innerHTML = alternateContent;\n");
		script.append("  }\n");
		// The player element is exposed as a window property under its id once rendering has been
		// attempted.
		script.append("window." + playerId + " = document.getElementById(\"" + playerId + "\");\n");
		script.append("}, 100);\n");
		
		// The script goes inside the parent div, so it travels with the markup wherever that div
		// is rendered.
		ClientSideHelper.addInlineScript(parentDivTag.getContent(), appCtx, script);
		
		// The bone registration is skipped when hideResizing is requested. Then the resize
		// properties, such as beanPath, resizeHeight and flashID, are never sent to the client.
		if (!rwdHideResizingJsSetTRUE) {
			ClientSideHelper csHelper = new ClientSideHelper(appCtx);
			csHelper.addScriptDependency("mstrFlashViewerImpl.js", scriptClass + "Script");
			csHelper.getBonePropertiesGenerator().setProperty("beanPath", beanPath);
			csHelper.getBonePropertiesGenerator().setProperty("resizeHeight", resizeHeight);
			csHelper.getBonePropertiesGenerator().setProperty("flashID", playerId);
			csHelper.generateRegisterBoneJS(parentDivTag.getContent(), divId);
		}

		parentDivTag.render(output);
		output.append("\n");
	}

	/**
	 * Renders the bone JavaScript only when hideResizingJs is not set.
	 */
	@Override
	protected void renderJavascript(MarkupOutput output) {
        // When hideResizingJs is true, the inherited bone JavaScript is suppressed too. This
        // matches the static renderer skipping the bone registration.
        if (!isTrue(hideResizingJs)) {
            super.renderJavascript(output);
        }
    }
	
	/**
	 * Builds the objId passed to the viewer from the div id: the part after the
	 * bone id prefix, "x", and the trailing index plus one.
	 */
    private static String getObjIdFromDivId(String viewobjId) {
        String callerId = null;
        int initialindex = BONE_ID_PREFIX.length();
        // The search starts one past the prefix, so an underscore right at the prefix boundary is
        // skipped and a non-empty key segment is required.
        int secondindex = viewobjId.indexOf('_', initialindex + 1);
        // Example: "FlashViewer_reportViewAllModesgrid_K12_3" yields "K12x4". The tail after the
        // second underscore must parse as an int, or a NumberFormatException is thrown. If no
        // underscore follows the prefix, indexOf returns -1 and substring throws.
        callerId = viewobjId.substring(initialindex, secondindex)+"x"+Integer.toString(Integer.parseInt(viewobjId.substring(secondindex+1, viewobjId.length()))+1);
        return callerId;
    }

	/*
	 * This method will render the flash object in HTML       
 	 */
	private static void renderFlashObjectUsingHTMLMethod(MarkupOutput output, String swfFile, HashList flashVars, String extraFlashVars, String width, String height,
			String id) {

		String flashVarsStr = getFlashVarsStr(flashVars, extraFlashVars);
		output.append("<object classid=\"clsid:D27CDB6E-AE6D-11cf-96B8-444553540000\"");
		output.append("  id=\"" + id + "\" \n");
		output.append("  width=\"" + width + "\" \n");
		output.append("  height=\"" + height + "\" \n");
		output.append("  codebase=\"https://download.macromedia.com/pub/shockwave/cabs/flash/swflash.cab\">\n");
		output.append(" <param name=\"movie\" value=\"" + swfFile + "\" />\n");
		output.append(" <param name=\"quality\" value=\"high\" />\n");
		output.append(" <param name=\"bgcolor\" value=\"#ffffff\" />\n");
		output.append(" <param name=\"wmode\" value=\"transparent\">\n");
		output.append(" <param name=\"allowScriptAccess\" value=\"sameDomain\" />\n");
		if (StringUtils.isNotEmpty(flashVarsStr)) {
			output.append(" <param name=\"flashvars\" value=\"" + flashVarsStr
					+ "\" />\n");
		}

		output
				.append("  <embed src=\"" + swfFile + "\" quality=\"high\" bgcolor=\"#ffffff\"\n");
		output.append("    width=\"" + width + "\" \n");
		output.append("    height=\"" + height + "\" \n");
		output.append("    name=\"" + id + "\" \n");
		output.append("    id=\"" + id + "\" \n");
		output.append("    align=\"middle\"\n");
		output.append("    quality=\"high\"\n");
		if (StringUtils.isNotEmpty(flashVarsStr)) {
			output.append("    flashvars=\"" + flashVarsStr + "\"\n");
		}
		output.append("    allowScriptAccess=\"sameDomain\"\n");
		output.append("    type=\"application/x-shockwave-flash\"\n");
		output.append("    wmode=\"transparent\"\n");
		output
				.append("    pluginspage=\"https://www.macromedia.com/go/getflashplayer\">\n");
		output.append("  </embed>\n");
		output.append("</object>\n");
	}

	/**
	 * Returns a flash variables string for a given collection of flash vars.
	 * @param flashVars the flash variables to pass into the flash
	 * @param extraFlashVars a set of flash variables to pass around the flash code through the embedded object
	 * @return a string representing the flash variables passed to the flash object
	 */ 
	private static String getFlashVarsStr(HashList flashVars, String extraFlashVars) {
		StringBuffer flashVarsBuffer = new StringBuffer();
		flashVarsBuffer.append(getEncodedFlashVarsStr(flashVars));

		// Extra vars are re-parsed and re-encoded, and not appended raw. An "&" is inserted only
		// when both parts are non-empty.
		if (StringUtils.isNotEmpty(extraFlashVars)) {
			HashList extraFlashVarsList = createHashListFromURL(extraFlashVars);
			String extraFlashVarsStr = getEncodedFlashVarsStr(extraFlashVarsList);
			if (StringUtils.isNotEmpty(extraFlashVarsStr)) {
				// Writing "&" if need be to render flash var string.
				if (flashVarsBuffer.length()>0) {
						flashVarsBuffer.append("&");
				}
				flashVarsBuffer.append(extraFlashVarsStr);
			}
		}
		return flashVarsBuffer.toString();
	}
	
	/**
	 * Returns a HashList representing a set of flash vars defined by a Flash URL with flash variables.
	 * @param extraFlashVars a set of flash variables to pass around the flash code through the embedded object
	 * @return a HashList of the name/value pairs found in the given string
	 */ 
	private static HashList createHashListFromURL(String extraFlashVars) {

		HashList hashList = new HashList();
		if (StringUtils.isEmpty(extraFlashVars)) {
			return(hashList);
		}
		
		String[] urlFlashVars = StringUtils.split(extraFlashVars, "&");
		if (urlFlashVars != null) {
			for (int i = 0; i < urlFlashVars.length; i++) {
				// Pairs that do not split into exactly two parts are dropped silently, such as
				// "a", "a=b=c", or possibly "a=" depending on how split handles a trailing
				// separator. A later duplicate name is handed to HashList.put.
				String[] name_value = StringUtils.split(urlFlashVars[i], "=");
				if (name_value != null && name_value.length == 2) {
					hashList.put(name_value[0], name_value[1]);
				}
			}
		}

		return(hashList);
	}
	
	/**
	 * Returns a flash variables string for a given collection of flash vars.
	 * @param flashVars the flash variables to pass into the flash
	 * @return a string representing the flash variables passed to the flash object
	 */
	private static String getEncodedFlashVarsStr(HashList flashVars) {
		return VisualizationsHelper.toFlashVarsStr(flashVars);
	}

	/**
	 * Returns the path to the swf file, with additional params to allow versioning
	 * @param swfFile the path to the swf file to render
	 * @param appCtx 
	 * @return the path to the swf file relative to the page
	 */
	private static String getSWFFile(String swfFile, AppContext appCtx) {
		String file = swfFile;
		// Only a trailing ".swf" is removed before the version query is added. For example,
		// "viz.swf" becomes "viz?v=<hash>".
		if (file.endsWith(".swf")) {
			file = file.substring(0, file.length() - 4);
		}
		 return file + "?v=" + getVersion(appCtx);
	}
	
	/**
	 * Return the version of the product, as a hash of the web version. It is appended to the swf URL
	 * so that a new version is not served from the browser cache.
	 * @return the version of the product.
	 */
	public static String getVersion(AppContext appCtx) {
		String version;

		// With no active session, or if reading it fails, the factory's session is used. An
		// exception in the fallback inside the catch block is not caught.
		try {
			WebIServerSession session = appCtx.getAppSessionManager().getActiveSession();
			if (session == null) {
				session = WebObjectsFactory.getInstance().getIServerSession();
			}
			version = session.getWebVersion();
		} catch (Exception ex) {
			// ignore any exception.
			WebIServerSession session = WebObjectsFactory.getInstance().getIServerSession();
			version = session.getWebVersion();
		}

		// The hash of the web version string changes the URL whenever the version changes, so a
		// cached movie is not reused. A null version throws a NullPointerException here.
		String cachedversion = String.valueOf(version.hashCode());
		return cachedversion;
	}
		
	
	/**
	 * Renders an embedded flash tag and places it into the given tag.
	 * @param output the markupoutput object to render the tag into
	 * @param swfFile the file containing the flash object
	 * @param flashVars the flash variables to pass into the flash
	 * @param extraFlashVars a set of flash variables to pass around the flash code through the embedded object
	 * @param width the width of the flash object
	 * @param height the height of the flash object
	 * @param browser which browser to render. Can be:
	 * <br>BROWSER_INTERNET_EXPLORER
	 * <br>BROWSER_FIREFOX
	 * @deprecated
	 */
	@Deprecated
	protected static void renderEmbededFlashObjectTag(MarkupOutput output, 
	                                           String swfFile, 
	                                           HashList flashVars, 
	                                           String extraFlashVars, 
	                                           String width, 
	                                           String height,
                                               int browser) {
		// This legacy overload defaults to 600 by 400. The current overloads use 100% by 450 and
		// treat "-1" as empty.
		if (StringUtils.isEmpty(width)) {
			width = "600";
		}
		if (StringUtils.isEmpty(height)) {
			height = "400";
		}

		StringBuffer flashVarsBuffer = new StringBuffer();
		// Keys and values are URL-encoded as UTF-8. Extra vars are appended afterwards without
		// encoding.
		for (int i = 0; i < flashVars.size(); i++) {
			if (i > 0) {
				flashVarsBuffer.append("&");
			}
		    try {
				flashVarsBuffer.append(URLEncoder.encode(String.valueOf(flashVars.getKey(i)), "UTF-8"))
						.append("=")
						.append(URLEncoder.encode(String.valueOf(flashVars.get(i)), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
			   if(Log.logger.isLoggable(Level.SEVERE)) {
	           		Log.logger.logp(Level.SEVERE, CLASS_NAME, "renderEmbededFlashObjectTag","UnsupportedEncodingException",(Throwable)e);
	           }
			}
		}
		String flashVarsStr = flashVarsBuffer.toString();

		if (StringUtils.isNotEmpty(extraFlashVars)) {
			if (StringUtils.isNotEmpty(flashVarsStr)) {
				flashVarsStr += "&";
			}
			flashVarsStr += extraFlashVars;
		}

		// The object tag is rendered for every browser except Firefox
		if (browser != BROWSER_FIREFOX) {
			output.append("<object classid=\"clsid:D27CDB6E-AE6D-11cf-96B8-444553540000\"");
			output.append("  id=\"MstrFlash\" width=\"" + width + "\" height=\""
					+ height + "\"");
			output
					.append("  codebase=\"https://download.macromedia.com/pub/shockwave/cabs/flash/swflash.cab\">\n");
			output
					.append(" <param name=\"movie\" value=\"" + swfFile
							+ "\" />\n");
			output.append(" <param name=\"quality\" value=\"high\" />\n");
			output.append(" <param name=\"bgcolor\" value=\"#ffffff\" />\n");
			output.append(" <param name=\"wmode\" value=\"transparent\">\n");
			output.append(" <param name=\"allowScriptAccess\" value=\"sameDomain\" />\n");
			if (StringUtils.isNotEmpty(flashVarsStr)) {
				output.append(" <param name=\"flashvars\" value=\""
						+ flashVarsStr + "\" />\n");
			}
		}

		if (browser != BROWSER_INTERNET_EXPLORER) {
			output
					.append("  <embed src=\"" + swfFile + "\" quality=\"high\" bgcolor=\"#ffffff\"\n");
			output
					.append("    width=\"" + width + "\" height=\"" + height
							+ "\" name=\"MSTRMovie\" align=\"middle\"\n");
			output.append("    quality=\"high\"\n");
			if (StringUtils.isNotEmpty(flashVarsStr)) {
				output.append("    flashvars=\"" + flashVarsStr + "\"\n");
			}
			output.append("    allowScriptAccess=\"sameDomain\"\n");
			output.append("    type=\"application/x-shockwave-flash\"\n");
			output.append("    wmode=\"transparent\"\n");
			output
					.append("    pluginspage=\"https://www.macromedia.com/go/getflashplayer\">\n");
			output.append("  </embed>\n");
		}

		if (browser != BROWSER_FIREFOX) {
			output.append("</object>\n");
		}
	}

	/**
	 * Displays the given message in an alert box.
	 * @param output used to render the Markup.
	 * @param msg  The msg to display
	 */
	private static void displayError(MarkupOutput output, String msg) {

	    //Markup
	    Tag cntnrTag = TagsFactory.getInstance().newDivTag();
	    cntnrTag.setId("appErrBox");

	    cntnrTag.setCssClass("mstrAlert");
	    cntnrTag.setIsContentInline(false);

	    // error msg
	    if ( msg != null && msg.length() > 0 ) {
	        Tag msgSpan = cntnrTag.addChild(TagsFactory.getInstance().newDivTag());
	        msgSpan.setCssClass("mstrAlertMessage");
	        msgSpan.addTextChild(msg);
	    }
	    
	    //render error message
	    cntnrTag.render(output);

	}
	
	
	/**
	 * Renders the visualization when the view instance has grid data without an error;
	 * otherwise renders the empty grid message if it should be shown.
	 *
	 * @param output
	 */
	@Override
	public void transformForRequestSuccessful(MarkupOutput output){

		try {
			// The visualization renders only when the grid data has no error message. Otherwise an
			// error or empty message is shown, and only if the RWD empty-report setting allows it.
			if (getViewBean() != null && getViewBean().getViewInstance() != null && StringUtils.isEmpty(getViewBean().getViewInstance().getGridData().getErrorMsg())) {
				super.transformForRequestSuccessful(output);
				// The component block is flagged so client code can tell this component is a Flash
				// visualization.
				if(_componentBlock!=null){
					_componentBlock.setOrCreateProperty("isFlashVis", "Boolean", "true");
				}	
			} else if(showEmptyMessage()){
				renderEmptyGridMessage(output);
			}			
			
		} catch (WebObjectsException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "transformForRequestSuccessful", e.getMessage());			
		} catch (WebBeanException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "transformForRequestSuccessful", e.getMessage());	
		}		
	}
	
	 private  void renderEmptyGridMessage(MarkupOutput output) {
	        try {
	            // A grid error message takes priority over the generic empty-grid text.
	            if (StringUtils.isNotEmpty(getViewBean().getViewInstance().getGridData().getErrorMsg())) {
	                output.appendHtml(getViewBean().getViewInstance().getGridData().getErrorMsg());
	            } else {
	                output.appendHtml(GridTransformHelper.getRWEmptyGridMessage(this));
	            }
	        } catch (WebObjectsException e) {
	        	Log.logger.logp(Level.WARNING, CLASS_NAME, "renderEmptyGridMessage", e.getMessage());	
	        } catch (WebBeanException e) {
	        	Log.logger.logp(Level.WARNING, CLASS_NAME, "renderEmptyGridMessage", e.getMessage());	
			}
	    }	
	 
	 private boolean showEmptyMessage(){
		 return ReportTransformHelper.checkDisplayEmptyReportMessageInRWD(getAppContext().getAppSessionManager().getActiveSession());
		 
	 }

}
