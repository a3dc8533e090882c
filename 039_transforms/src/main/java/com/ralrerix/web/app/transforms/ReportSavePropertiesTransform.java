package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.WebURLEncoder;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.Persistable;
import com.ralrerix.web.app.ExportFormat;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.utils.ExportBeanHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.JavaScriptHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ObjectBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.controller.ControllerHelper;
import com.ralrerix.web.platform.CSRFHelper;
import com.ralrerix.web.platform.ParameterBuilder;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

/**
 * <p>The <code>ReportSavePropertiesTransform</code> renders a form that submits the
 * event specified in <code>eventToForwardTo</code>, or updates the parent window state.</p>
 */
public class ReportSavePropertiesTransform extends AbstractReportTransform {
	
	/**
	 * These stay null, and the event number stays 0, unless initializeTransform finds a report
	 * bean whose context is an AppContext.
	 */
	private ReportBean _rb = null;
	private RequestKeys _rk = null;
	private AppContext _appContext = null;
	private int _eventToForwardToNumber = 0;

	/**
	 * <p>Whether to render a wait message with a link to close the window.</p>
	 */
	protected FormalParameter allowCloseWindow;
	protected FormalParameter eventToForwardTo;
	protected FormalParameter setEventArguments;
	protected FormalParameter reloadPageName;
	protected FormalParameter useURLRedirect;
	protected FormalParameter addFileNameToURL;
	
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ReportSavePropertiesTransform";
	private static final String RK_UPDATE_PARENT_WINDOW = "updateParentWindow";

    private static final String CLASSNAME = "com.ralrerix.web.app.transforms.ReportSavePropertiesTransform";
    
	/**
	 * <p>Instantiates a new <code>ReportSavePropertiesTransform</code> object.</p>
	 */	
	public ReportSavePropertiesTransform() {
		// initializeTransform casts this parameter's value to Integer, so the default and any
		// value set from the request must be readable as an Integer there.
		this.eventToForwardTo = addFormalParameter("eventToForwardTo", 2, 0x0bb9, "This is the name of the event to redirect to after updating the report page state");  
		this.setEventArguments = addFormalParameter("setEventArguments", 4, Boolean.TRUE, "Defines if the arguments of the event to forward to should be set or not. Default is true, to be set to false when only passing the bean state is required.");  
		this.reloadPageName = addFormalParameter("reloadPageName", 1, "report", "Defines the name of the Parent Page to reload after saving Properties on the options page (used for HTML mode).");
		this.allowCloseWindow = addFormalParameter("allowCloseWindow", 4, Boolean.FALSE, "Defines the name of the Parent Page to reload after saving Properties on the options page (used for HTML mode).");
		this.useURLRedirect = addFormalParameter("useURLRedirect", 4, Boolean.TRUE, "Determines whether to use a fake URL to avoid a problem with IE having two excel files open at the same time inside the browser.");
		this.addFileNameToURL = addFormalParameter("addFileNameToURL", 4, Boolean.TRUE, "Determines whether to add the file name at the end of the URL.");
		
		// mark which parameters are used by this transform
		setAnnotation(this.allowCloseWindow, FormalParameterAnnotation.USABLE);
		setAnnotation(this.eventToForwardTo, FormalParameterAnnotation.USABLE);
		setAnnotation(this.setEventArguments, FormalParameterAnnotation.USABLE);
		setAnnotation(this.reloadPageName, FormalParameterAnnotation.USABLE);
		setAnnotation(this.useURLRedirect, FormalParameterAnnotation.USABLE);
		setAnnotation(this.addFileNameToURL, FormalParameterAnnotation.USABLE);
		
		// These inherited parameters are marked NOT_USED because this transform only renders a
		// form and a script.
		setAnnotation(appliesTo, FormalParameterAnnotation.NOT_USED);
		setAnnotation(cssFile, FormalParameterAnnotation.NOT_USED);
		setAnnotation(cssPrefix, FormalParameterAnnotation.NOT_USED);
		setAnnotation(dragMode, FormalParameterAnnotation.NOT_USED);
		setAnnotation(iframeEnabled, FormalParameterAnnotation.NOT_USED);
		setAnnotation(orientation, FormalParameterAnnotation.NOT_USED);
		setAnnotation(orientationsAllowed, FormalParameterAnnotation.NOT_USED);
		setAnnotation(resizeLevel, FormalParameterAnnotation.NOT_USED);
		setAnnotation(type, FormalParameterAnnotation.NOT_USED);
		setAnnotation(width, FormalParameterAnnotation.NOT_USED);
		setAnnotation(imgWait, FormalParameterAnnotation.NOT_USED);
		setAnnotation(imgError, FormalParameterAnnotation.NOT_USED);
		setAnnotation(useBuiltInFormatPara, FormalParameterAnnotation.NOT_USED);
		setAnnotation(iFramePara, FormalParameterAnnotation.NOT_USED);
		
	}
	
	/**
	 * Later methods such as getFormActionName and transformForRequestSuccessful dereference _rb
	 * directly, so they expect this method to have found a report bean.
	 */
	public void initializeTransform(Transformable b) {
		super.initializeTransform(b);
		
		this._rb = getReportBean();
		if (this._rb != null && this._rb.getBeanContext() instanceof AppContext) {
			this._appContext = (AppContext) this._rb.getBeanContext();
			this._rk = this._appContext.getRequestKeys();
			
			// An empty or absent request key keeps the configured or default event. Only a
			// non-empty value overrides it.
			if (StringUtils.isNotEmpty(this._rk.getValue("eventToForwardTo"))) { 
				this.eventToForwardTo.setValue(this._rk.getValue("eventToForwardTo"));
			}
			
			// The number is cached once here. Every export check below compares against this copy,
			// not the parameter.
			this._eventToForwardToNumber = ((Integer)this.eventToForwardTo.getValue()).intValue();  
		}
	}
	
	/**
	 * <p>returns the name of the Form element</p>
	 * @return	name of the form's "action" (URL action)
	 */
	protected String getFormActionName() {
		String formAction = "";

		// The redirect flag needs all of these: useURLRedirect is true, the admin preferences do
		// not use session cookies, and the export is either Excel/CSV under event 3012 or PDF.
		// With addFileNameToURL false, the file name argument is "".
		formAction = ExportBeanHelper.getExportActionFormName(this._rb.getRoot().getName(), getUniqueID(), isTrue(this.addFileNameToURL) ? getSuggestedFileName() : "", isTrue(this.useURLRedirect) && !ControllerHelper.getSessionCookieUsage(ControllerHelper.getAdminPrefs()) && ((_eventToForwardToNumber == 3012 && isExcelOrCSV()) || isPDF()));
		
		return formAction;
	}
	
	/**
	 * Format type codes 2 and 10 count here as well as isExcel(). The result is false whenever
	 * getExportFormat returns null, which is the case for every event except 3012.
	 */
	private boolean isExcelOrCSV() {
		boolean res = false;
		ExportFormat exportFormat = getExportFormat();
		res = exportFormat != null && (exportFormat.isExcel() || (String.valueOf(2).equals(exportFormat.getExportFormatType())) || (String.valueOf(10).equals(exportFormat.getExportFormatType())));
		return res;
	}

	/**
	 * Event 3136 counts as PDF only when the app context reports the flash-on-PDF format.
	 */
	private boolean isPDF() {
		return _eventToForwardToNumber == 3014 || (_eventToForwardToNumber == 3136 && ExportBeanHelper.isFlashOnPdfFormat(getAppContext()));
	}

	/**
	 * PDF is checked first. For example, the name "Sales" becomes "Sales.pdf", with no suffix when
	 * the root bean name ends in ".aspx". Under event 3012 with extension "csv" it becomes
	 * "Sales.csv". Otherwise the result is "".
	 */
	protected String getSuggestedFileName() {
		String suggestedFileName = "";
		
		ExportFormat exportFormat = getExportFormat();
		
		if (isPDF()) {
			suggestedFileName = getDisplayableObjectName();
			
			if (!this._rb.getRoot().getName().endsWith(".aspx")) {
				suggestedFileName += ".pdf";
			}
		} else if (_eventToForwardToNumber == 3012 && exportFormat != null) {
			suggestedFileName = getDisplayableObjectName() + "." + exportFormat.getFileExtension();
		}
		
		return suggestedFileName;
	}

	private String getDisplayableObjectName() {
		try {
			// If the display name cannot be read, "" is returned. A PDF export then suggests just
			// ".pdf".
			return ExportBeanHelper.getDisplayableReportName(((ObjectBean)this._bean).getDisplayName(), null);
		} catch (WebBeanException wbe) {
			Log.logger.logp(Level.WARNING, CLASSNAME, "getDisplayableObjectName", "Could not get object name", wbe);
			return ""; 
		}
	}
	
	private String getUniqueID() {
	    // This gives 17 digits: year, month, day, hour, minute and second, then milliseconds. Two
	    // calls in the same millisecond give the same ID. A new formatter is built per call
	    // because SimpleDateFormat is not thread-safe.
	    DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
	   
	    Date date = new Date();
	    date.setTime(System.currentTimeMillis());
	    
	    return dateFormat.format(date);
	}

    /**
     * <p>The request for the bean or page is being processed by the transform.</p>
     *
     * <p>Authors of the default transforms and those creating custom transforms
     * may want to generate some markup at this time.</p>
     *
     * @param	out
     *			tag-based transform markup
     */
    public void transformForRequestProcessing(MarkupOutput out) {
    	// While the request is still processing, the same form and script are rendered as on
    	// success.
    	transformForRequestSuccessful(out);
    }

	/**
	 * <p>The request has successfully processed by the page or bean.</p>
	 *
	 * <p>Authors of the default transforms and those creating custom transforms
	 * may want to use this time to generate markup for other transforms to format.</p>
	 *
	 * @param	out
	 *			tag-based transform markup
	 */
	public void transformForRequestSuccessful(MarkupOutput out) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(this.CLASS_NAME, "transformForRequestSuccessful", new Object[] { out });
        }
		
        // The wait text and close link are rendered only when allowCloseWindow is true. The form
        // below is rendered either way.
        if (isTrue(this.allowCloseWindow)) {
    		Tag divTag = getTagsFactory().newDivTag();
    		divTag.setCssClass("mstrWait");
    		
    		renderProcessingInfoDetails(divTag.getContent());
    	
    		Tag br = divTag.addChild(getTagsFactory().newDivTag());
    		br.addChild(getTagsFactory().newTag("br"));
    	    	
    		Tag spanTag = divTag.addChild(getTagsFactory().newSpanTag());
    		spanTag.setCssClass("subtitle");
	    	spanTag.addTextChild(getDescriptor(4418));
    	    	
	    	divTag.addChild(br);
			
			renderCloseWindowLink(divTag);
			
	    	divTag.render(out);
        }
    	
    	// The form name "printForm" must match the name passed to submitFormByName in the script
    	// below.
    	this.getEventManager().generateOpenFormForEvent(out, 0, getFormActionName(), "printForm", getFormMethod());
		
		WebEvent originalEvent = this._rb.getWebEvent(this._eventToForwardToNumber);

		// This relies on the value being a Boolean. The default is TRUE. With false, the event
		// keeps its own arguments and only the bean state travels.
		if ((Boolean) this.setEventArguments.getValue()) {
			setEventArgumentsFromRequestKeys(originalEvent, this._rk);
		} 
		
		// The event and its arguments are written as hidden inputs so the submitted form carries
		// them.
		HTMLHelper.generateHiddenInputsForEvent(out, this.newHiddenInputBuilder(), 1, originalEvent);
		
		// The form is closed before the script is rendered, so the script can find "printForm" by
		// name.
		out.append("</FORM>\n");

		Tag scriptTAG = getTagsFactory().newScriptTag();
		
		// Either the parent window receives the serialized bean state, or the form is submitted
		// automatically.
		if (isUpdateParentRequired()) {
			// serialize the bean state
			String realState = ((com.ralrerix.utils.serialization.Persistable)this._rb).saveState(0);
			String stateID = "";
			// If the state ID cannot be read, it stays the empty string.
			try {
				stateID = this._rb.getStateID() + "";
			} catch (com.ralrerix.web.beans.WebBeanException e) {
			}
			
			String stateToSend;
			
			try {
				// If UTF-8 is reported unsupported, the raw, unencoded state is sent instead.
				stateToSend = WebURLEncoder.encode(realState, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				Log.logger.logp(Level.WARNING, CLASSNAME, "transformForRequestSuccessful", "Could not encode bean state for direct export. Using un-encoded state." + e.getLocalizedMessage(), e);
				stateToSend = realState;
			}
						
			// For output format 2, both the URL-encoded and the raw state are JavaScript-encoded
			// and passed together with the state ID.
			if (this._rb.getOutputFormat() == 2) {
				scriptTAG.getContent().append("window.setTimeout(\"updateParentPageState('" + this._rb.getName() + "','");
				// the string should be javascript encoded, not html encoded!
				scriptTAG.getContent().appendJS(JavaScriptHelper.encodeJSCode(stateToSend));
				scriptTAG.getContent().append("','");
				scriptTAG.getContent().appendJS((JavaScriptHelper.encodeJSCode(realState)));
				// append the state ID
				scriptTAG.getContent().append("'," + stateID + ")\", 10);\n");
			} else {
				WebEvent webEvent = getReloadPageEvent();
				ParameterBuilder url = newURIBuilder();
				url.addEventInfo(webEvent, 864, 0);

				String strURI = url.toString();
				
				// showReportEvent is emitted as a page variable holding the query string for the
				// reloadPageName page.
				scriptTAG.getContent().append("var showReportEvent = '?" + strURI + "';");
				scriptTAG.getContent().append("window.setTimeout(\"updateParentWindow('" + this._rb.getName() + "','" + stateToSend + "')\", 10);");
			}
		}
		else {
			// The 10 ms delay runs the submit after the rest of the page script. The iframe's wait
			// page is hidden only if that function exists.
			scriptTAG.getContent().append(
					"window.setTimeout(\"submitFormByName('printForm');"
					+ "if (iframe && iframe.hideWaitPage) { "
					+ "iframe.hideWaitPage(true); "
					+ "}"
					+ "\", 10);");
		}
		
		scriptTAG.render(out);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(this.CLASS_NAME, "transformForRequestSuccessful");
        }
	}

	protected void renderCloseWindowLink(Tag tableCell) {
		// href "#" together with onclick makes the link close the window instead of navigating.
		AnchorTag downloadLinkTag = generateAnchor(null);
		downloadLinkTag.setAttribute("href", "#");
		downloadLinkTag.addTextChild(getDescriptor(4419));
		downloadLinkTag.setUseIFrame(false);
		downloadLinkTag.setAttribute("onclick", "window.close();");
	
		tableCell.addChild(downloadLinkTag);
	}

	private String getFormMethod() {
		String method = "POST";
		
		// GET is chosen only for event 3014 on browser type 4096, and never when CSRF is enabled
		// with errors on exposed tokens. Every other case posts.
		if ((CSRFHelper.isCSRFEnabled() && CSRFHelper.errorOnExposedTokens()) || _eventToForwardToNumber != 3014 || getAppContext().getBrowserSettings().getBrowserTypeAndVersion() != 4096) {
			return method;
		}
		
		method = "GET";
		
		return method;
	}

	/**
	 * The format type is compared as a string. The result is false when no export format is found.
	 */
	private boolean isExportFormatofType(int value) {
		ExportFormat ef = getExportFormat();
		return ef != null && String.valueOf(value).equals(ef.getExportFormatType());
	}
	
	/**
	 * @return the export format selected by the user (either in the preferences or the exportFormatXxxx request key), or null if the event is not an export to Excel or no format is found
	 */
	private ExportFormat getExportFormat() {
		if (_eventToForwardToNumber != 3012) {
			return null;
		}
		
		ExportFormat exportFormat = null;
		
		String strExportFormatName = getExportFormatName();
		
		// An empty name skips the lookup, so null is returned.
		if (_appContext != null && _rb != null && StringUtils.isNotEmpty(strExportFormatName)) {
			exportFormat = this._appContext.getPageManager().getExportFormatList().getExportFormat(strExportFormatName);
		}
		
		return exportFormat;
	}

	/**
	 * This returns "" when there are no request keys. View mode 1 reads the grid keys and every
	 * other mode reads the graph keys. In both cases the request key wins over the preference.
	 */
	private String getExportFormatName() {
		String strExportFormatName = "";
		
		if (_rk != null) {
			if (this._rb.getViewMode() == 1) {
				strExportFormatName = _rk.getValue("exportFormatGrids");
				// If request key is not passed, fall back to the preference.
				if (StringUtils.isEmpty(strExportFormatName)) {
					strExportFormatName = this._appContext.getPreferences().getValue("exportFormatGrids");
				}	
			}
			else {
				// Graph mode
				strExportFormatName = _rk.getValue("exportFormatGraphs");
				// If request key is not passed, fall back to the preference.
				if (StringUtils.isEmpty(strExportFormatName)) {
					strExportFormatName = this._appContext.getPreferences().getValue("exportFormatGraphs");
				}
			}
			
			// Prevent nulls.
			if (strExportFormatName == null) {
				strExportFormatName = "";
			}
		}
		
		return strExportFormatName;
	}

	private boolean isUpdateParentRequired() {
		boolean updateParent = false;
		
		// Boolean.valueOf is true only for "true", ignoring case. Any other value, or a missing
		// key, means no parent update.
		if (this._rk != null && this._rk.getValue(this.RK_UPDATE_PARENT_WINDOW) != null) {
			updateParent = Boolean.valueOf(this._rk.getValue(this.RK_UPDATE_PARENT_WINDOW)).booleanValue();
		}
		
		return updateParent;
	}

	/**
	 * <p>Returns the change-page event pointing at the page given by <code>reloadPageName</code>.</p>
	 *
	 * @return	a predefined WebEvent instance that has been prepared for execution
	 */
	public WebEvent getReloadPageEvent() {
		WebEvent webEvent = this._bean.getWebEvent(3004);
		// The parameter value must be a String. Its default is "report".
		webEvent.setArgumentValue(3004, (String)this.reloadPageName.getValue());
		return webEvent;
	}
	
	/**
	 * <p>Returns the change-page event pointing at the report page.</p>
	 *
	 * @return	a predefined WebEvent instance that has been prepared for execution
	 */
	@Deprecated
	public WebEvent getExecuteReportEvent() {
		// This always targets "report". It matches getReloadPageEvent with the default
		// reloadPageName.
		WebEvent webEvent = this._bean.getWebEvent(3004);
		webEvent.setArgumentValue(3004, "report");
		return webEvent;
	}
	
	/**
	 * <p>Sets the arguments for any WebEvent that have been specified by the request keys.</p>
	 *
	 * @param	htmlWebEvent
	 *          WebEvent to which to set the arguments
	 * @param	rk
	 *          RequestKeys from which the arguments are taken
	 * @return	the same WebEvent instance
	 */
	private WebEvent setEventArgumentsFromRequestKeys(WebEvent htmlWebEvent, RequestKeys rk) {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(this.CLASS_NAME, "setEventArgumentsFromRequestKeys", new Object[] { htmlWebEvent, rk });
        }

		// Get all request keys from the HTTP request object.
		Enumeration requestKeys = rk.getKeyListByPrefix("");

		// Loop over each request key.
		while (requestKeys.hasMoreElements()) {
			String requestKey = requestKeys.nextElement().toString();

			// Get all arguments defined for the web event.
			Enumeration arguments = htmlWebEvent.getArguments();

			// Loop over each argument and set the value in the htmlWebEvent if the request key
			// and the argument are named the same.
			while (arguments.hasMoreElements()) {
				 WebEvent.Argument argument = (WebEvent.Argument) arguments.nextElement();

				 if (argument.getName().equals(requestKey) && shouldAppendParameter(htmlWebEvent, requestKey)) {
					 String valueString = rk.getValue(requestKey);
					 // Exactly two values joined as "1,0" or "0,1" collapse to "1". Any other
					 // multi-value string is passed on unchanged.
					 if (rk.getValueCount(requestKey) == 2 && (valueString.equals("1,0") || valueString.equals("0,1"))) {
						 valueString = "1";
					 }
					 htmlWebEvent.setArgumentValue(argument.getID(), valueString);
				 }
			}
		}

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(this.CLASS_NAME, "setEventArgumentsFromRequestKeys", htmlWebEvent.toString());
        }

		return htmlWebEvent;
	}

	private boolean shouldAppendParameter(WebEvent htmlWebEvent, String requestKey) {
		// Under POST every matching key is set. Under GET, only the key named like argument 3114
		// is dropped.
		if (!getFormMethod().equals("GET")) {
			return true;
		}
			
		if (!requestKey.equals(htmlWebEvent.getArgumentName(3114))) {
			return true;
		}
		
		return false;
	}
	
	public void renderShell(MarkupOutput out) {
		// check status codes
		checkStatus(out);
	}
	
	// the description is not translated
	public String getDescription() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(this.CLASS_NAME, "getDescription");
        }

		// The form is submitted by a deferred script, so markup rendered after this transform
		// could run later than the submit.
		String description = "This transform displays an HTML to execute a script that submits a form with the event " +
		"specified in eventToForwardTo. " +
		"Please be sure this transform is used last in the page so any other HTML/Javascript code rendered by " +
		"other beans before is executed before submitting the form.";
		
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(this.CLASS_NAME, "getDescription", description);
        }

		return description;
	}

}
