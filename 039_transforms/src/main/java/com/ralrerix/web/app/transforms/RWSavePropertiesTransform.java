package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.utils.ClientSideHelper;
import com.ralrerix.web.app.utils.ExportBeanHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ObjectBean;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanError;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.controller.ControllerHelper;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.web.platform.CSRFHelper;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.UnmodifiableException;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;

/**
 * The RWSavePropertiesTransform renders a wait page and submits a form with
 * the event to forward to.
 */
public class RWSavePropertiesTransform extends AbstractRWTransform {

	/** Name of this class.  Used for logging. */
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.RWSavePropertiesTransform"; //$NON-NLS-1$

	/**
	 * This is the name of the event to redirect to after updating the report
	 * page state.  Type=Integer
	 */
	protected FormalParameter eventToForwardTo = addFormalParameter("eventToForwardTo", 2, 
				Integer.valueOf(3001),
				"This is the name of the event to redirect to after updating the report page state");

	/**
	 * Defines if the arguments of the event to forward to should be set
	 * or not .<br>
     *
     * Default is <a>true</a>, to be set to <a>false</a> when only passing the
     * bean state is required.
	 */
	protected FormalParameter setEventArguments = addFormalParameter("setEventArguments", 4, 
			Boolean.TRUE,
			"Defines if the arguments of the event to forward to should be set or not. Default is true, to be set to false when only passing the bean state is required.");
	
	/**
	 * Determines whether use a fake URL instead of the real one. If we use a
	 * real URL, there is a problem with IE having two excel files open at the
	 * same time inside the browser.
	 */
	protected FormalParameter useURLRedirect = addFormalParameter("useURLRedirect", 4,
			Boolean.TRUE, "Determines whether to use a fake URL to avoid a problem with IE having two excel files open at the same time inside the browser.");

	/**
	 * Determines whether add the file name at the end of the URL.
	 */
	protected FormalParameter addFileNameToURL = addFormalParameter("addFileNameToURL", 4,
			Boolean.TRUE, "Determines whether to add the file name at the end of the URL.");

	/**
	 * Constructor.  Annotate formal parameters not used as not being used.
	 */
	public RWSavePropertiesTransform() {
		super();

		setAnnotation(eventToForwardTo, FormalParameterAnnotation.USABLE);
		setAnnotation(setEventArguments, FormalParameterAnnotation.USABLE);
		setAnnotation(useURLRedirect, FormalParameterAnnotation.USABLE);
		setAnnotation(addFileNameToURL, FormalParameterAnnotation.USABLE);

		// Inherited parameters that this wait page ignores are marked as not used so they are not
		// offered for configuration.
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
	}

	/**
	 * @see com.ralrerix.web.beans.Transformable#canTransform(Transformable)
	 */
	@Override
	public boolean canTransform(Transformable t) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "canTransform", new Object[] { t }); //$NON-NLS-1$
		}
		boolean result = false;
		if (super.canTransform(t)) {
			int modelStatus = ((RWBean) t).getXMLStatus();
			// Any bean status other than 6 is rendered; a bean in status 6 is refused by this
			// transform.
			result = (modelStatus != 6);
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "canTransform", String.valueOf(result)); //$NON-NLS-1$
		}

		return result;
	}

	/**
	 * @see com.ralrerix.web.transform.Transform#transformForRequestSuccessful(MarkupOutput)
	 */
	@Override
	public void transformForRequestSuccessful(MarkupOutput out) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "transformForRequestSuccessful", new Object[] { out }); //$NON-NLS-1$
		}
		// Do give focus to this Window
		addInlineScript(out, "window.focus()");

		// After that, render the same page but with request in progress HTML.
		Tag tag = getTagsFactory().newDivTag();
		// The cancel button script locates the button bar, action header and status through this
		// class, so it must stay "mstrWait".
		tag.setCssClass("mstrWait");
		renderProcessingInfoDetails(tag.getContent());

		// Add extra line
		Tag innerDiv = tag.addChild(getTagsFactory().newDivTag());
		innerDiv.addChild(getTagsFactory().newTag("br"));

		Tag subtitle = tag.addChild(getTagsFactory().newSpanTag());
		subtitle.setCssClass("subtitle");
		subtitle.addTextChild(this.getDescriptor(4418));
		// innerDiv was already added as a child above; this adds it a second time, after the
		// subtitle.
		tag.addChild(innerDiv);
		
		// Add close window link
		renderCloseWindowLink(tag);

		// The wait page is written before the form so it shows while the forwarded event is being
		// submitted.
		tag.render(out);

		// Create the form that submits the event to forward to
		try {
			AppContext context = (AppContext) getRWBean().getRoot().getBeanContext();
			RequestKeys requestKeys = context.getRequestKeys();
			// The event is looked up by the integer in eventToForwardTo, 3001 unless configured
			// otherwise.
			WebEvent we = getRWBean().getWebEvent(((Integer) eventToForwardTo.getValue()).intValue());

			String method = getFormMethod();
			// The form is named "printForm"; the submit script below refers to it by that name.
			getEventManager().generateOpenFormForEvent(out, 0, getFormActionName(), "printForm", method);

			// Copy the current request state into the event arguments
			if (((Boolean) setEventArguments.getValue()).booleanValue()) {
				// Skipped when setEventArguments is false, so only the bean state travels with the
				// event.
				setEventArgumentsFromRequestKeys(we, requestKeys);
			}

			HTMLHelper.generateHiddenInputsForEvent(out, newHiddenInputBuilder(), 1,
					we);

			// Closes the form opened by generateOpenFormForEvent; the hidden inputs must be
			// written in between.
			out.append("</FORM>\n"); //$NON-NLS-1$

			// Submit the form shortly after the page has rendered and hide the wait page
			addInlineScript(out, "window.setTimeout(\"submitFormByName('printForm');"
					+ "if (iframe && iframe.hideWaitPage) { iframe.hideWaitPage(true); }\", 10);");
		}
		catch (Exception ex) {
			// Any failure while building the form is shown inline in place of the submit script,
			// so no form is submitted.
			displayError(out, CLASS_NAME, "transformForRequestSuccessful", ex, this
					.getDescriptor(811)
					+ ": ", ex.getMessage());
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "transformForRequestSuccessful");
		}
	}

	/**
	 * @see com.ralrerix.web.transform.Transform#transformForRequestInError(MarkupOutput)
	 */
	@Override
	public void transformForRequestInError(MarkupOutput out) {
		String methodName = "transformForRequestInError"; //$NON-NLS-1$
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, methodName, new Object[] { out });
		}
		RWBean bean = getRWBean();
		try {
			RWInstance instance = bean.getRWInstance();
			WebObjectInfo info = bean.getObjectInfo();
			WebBeanError errorInfo = getWebBeanErrorInfo();
			int reportServicesMode = 1;
			boolean isMSTRPort = false;
			if ((instance != null) && (info != null)) {
				reportServicesMode = instance.getExecutionMode();
				// The bit mask 0x2800 tests two view media mode flags at once; either one being
				// set counts.
				isMSTRPort = ((info.getViewMediaSettings().getAvailableModes() & 0x2800) != 0);
			}
			if (errorInfo != null) {
				// The redirect handling applies only in execution mode 3, when the view modes
				// match and the cause is an MSTRCheckedException; everything else gets an inline
				// error.
				if ((reportServicesMode == 3) && (isMSTRPort) && (errorInfo.getCause() instanceof MSTRCheckedException)) {
					int errorCode = errorInfo.getErrorCode();
					switch (errorCode) {
						case -2147467259:
						case -2147210366:
							// Hides the page body so nothing flashes before the redirect to the
							// error page.
							out.append("<style>body {display: none;}</style>");
							RWTransformHelper.redirectToDisplayError(out, bean, getAppContext(), getEventManager(),
									errorCode);
							break;
						case -2147210365:
							out.append("<style>body {display: none;}</style>");
							String errMsg = errorInfo.getErrorMessage();
							if (StringUtils.isNotEmpty(errMsg)) {
								// This code also writes the server message to the log before
								// redirecting, since the redirect takes only the code.
								Log.logger.logp(Level.SEVERE, CLASS_NAME, methodName, errMsg);
							}
							RWTransformHelper.redirectToDisplayError(out, bean, getAppContext(), getEventManager(),
									errorCode);
							break;
						default:
							displayError(out, CLASS_NAME, methodName, null, getErrorTitle(errorCode),
									errorInfo.getErrorMessage(), true);
					}
				}
				else {
					displayError(out, CLASS_NAME, methodName, null, getErrorTitle(errorInfo.getErrorCode()),
							errorInfo.getErrorMessage(), true);
				}
			}
		}
		catch (WebBeanException exp) {
			displayError(out, CLASS_NAME, methodName, exp, getErrorTitle(exp), getErrorMessage(exp), true);
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, methodName);
		}
	}

	/**
	 * Render the "Close Window" link
	 * @param tag  The Tag to which the link will be added as a child
	 */
	protected void renderCloseWindowLink(Tag tag) {
		// *****************************************
		// ANCHOR TAG
		// *****************************************
		AnchorTag cancel = generateAnchor(null);
		cancel.setAttribute("href", "#");
		cancel.addTextChild(this.getDescriptor(4419));
		cancel.setUseIFrame(false);
		cancel.setAttribute("onclick", "window.close();");
		tag.addChild(cancel);
	}

	/**
	 * DHTML pages add the script through the client-side helper; other pages get a plain script
	 * block written inline.
	 */
	private void addInlineScript(MarkupOutput out, String script) {
		if (isDhtml()) {
			ClientSideHelper.addInlineScript(out, getAppContext(), new StringBuilder(script));
		}
		else {
			out.append("<script language=\"Javascript\">\n"); //$NON-NLS-1$
			out.append(script);
			out.append("</script>"); //$NON-NLS-1$
		}
	}
	
	/**
	 * get servlet method for form.
	 */
	protected String getFormMethod() {
		String formMethod = "POST"; //$NON-NLS-1$
		// GET is used only when CSRF tokens may be exposed, the mode is 3, and the browser type
		// and version is 4096; everything else posts.
		if (!(CSRFHelper.isCSRFEnabled() && CSRFHelper.errorOnExposedTokens())
				&& getExecutionMode() == 3
				&& getAppContext().getBrowserSettings().getBrowserTypeAndVersion() == 4096) {
			formMethod = "GET"; //$NON-NLS-1$
		}
		return formMethod;
	}
	
	/**
	 * get form action name.
	 */
	protected String getFormActionName() {
		String fileName = "";
		// A fake redirect URL is used only when it is requested, session cookies are not in use,
		// and the mode is 3 or 4.
		return ExportBeanHelper.getExportActionFormName(getRWBean().getRoot().getName(), getUniqueID(), isTrue(addFileNameToURL) ? getSuggestedFileName()
				: fileName, isTrue(useURLRedirect) && (!ControllerHelper.getSessionCookieUsage(ControllerHelper.getAdminPrefs())) && (getExecutionMode() == 4 || getExecutionMode() == 3));
	}

	/**
	 * get a suggested file name when rendering a form action tag.
	 */
	protected String getSuggestedFileName() {
		String fileName = "";
		// Modes with no case, and mode 7 without the flash-on-PDF format, yield an empty name.
		switch (getExecutionMode()) {
		case 4:
			fileName = getDisplayableObjectName() + ".xls";
			break;
		case 3:
			fileName = getDisplayableObjectName() + ".pdf";
			break;
		case 10:
			fileName = getDisplayableObjectName() + ".csv";
			break;
		case 7:
			if (ExportBeanHelper.isFlashOnPdfFormat(getAppContext())) {
				fileName = getDisplayableObjectName() + ".pdf";
			}
			break;
		case 18:
			// The .mstr name is built with "&" passed as an extra argument, unlike the other
			// export names.
			fileName = getDisplayableMSTRFileName() + ".mstr";
			break;
		}
		return fileName;
	}

	/**
	 * get the name value for the current report
	 * 
	 * @return The displayable name for a report
	 */
	protected String getDisplayableObjectName() {
		String displayableObjectName = "";
		try {
			// Falls back to an empty name when the display name cannot be read, and logs a warning
			// instead of failing the render.
			displayableObjectName = ExportBeanHelper.getDisplayableReportName(((ObjectBean) _bean).getDisplayName(), null);
		}
		catch (WebBeanException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getDisplayableObjectName", "Could not get object name", e);
		}
		return displayableObjectName;
	}

	/**
	 * get the name value for report prompt answers (.mstr) file.
	 * 
	 * @return The displayable name for the prompt answers file
	 */
	protected String getDisplayableMSTRFileName() {
		String displayableObjectName = "";
		try {
			displayableObjectName = ExportBeanHelper.getDisplayableReportName(((ObjectBean) _bean).
									getDisplayName(), Arrays.asList(new String[] { "&" }));
		}
		catch (WebBeanException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getDisplayableMSTRFileName", "Could not get object name", e);
		}
		return displayableObjectName;
	}
	
	private String getUniqueID() {
		// A millisecond timestamp such as 20240101120000123; two calls in the same millisecond
		// give the same ID.
		DateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		Date date = new Date();
		date.setTime(System.currentTimeMillis());
		return format.format(date);
	}
	
	private int getExecutionMode() {
		// Returns 0 without an app context or request keys, which matches none of the export
		// modes.
		int mode = 0;
		if (getAppContext() != null && getAppContext().getRequestKeys() != null) {
				int eventID = ((Integer) eventToForwardTo.getValue()).intValue();
				WebEvent event = getRWBean().getWebEvent(eventID);
				mode = getRWBean().getExecutionMode();
				if (event != null) {
					RequestKeys keysCurrentState = getAppContext().getRequestKeys();
					// The mode argument (3115) stored in the request keys overrides the bean's
					// mode when it is present and numeric.
					String modeStr = keysCurrentState.getValue(event.getArgumentName(3115));
					if (StringUtils.isNotEmpty(modeStr)) {
						try {
							mode = Integer.parseInt(modeStr);
						}
						catch (NumberFormatException ex) {
							// keep the bean's execution mode
						}
					}
				}
		}
		return mode;
	}
	
	/**
	 * Sets the arguments of the event with the values from the request keys
	 * because they hold the current report state.
	 *
	 * @param we The event to which to add the arguments
	 * @param startKeys The current state of the request keys (i.e., storage of
	 * the report's state)
	 */
	private WebEvent setEventArgumentsFromRequestKeys(WebEvent we, RequestKeys startKeys) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setEventArgumentsFromRequestKeys", new Object[] { we, startKeys });
		}

		WebEvent result = we;

		// Read from request keys, and set those values as the event's args
		Enumeration keys = startKeys.getKeyListByPrefix("");
		while (keys.hasMoreElements()) {
			String key = keys.nextElement().toString();
			Enumeration args = we.getArguments();
			while (args.hasMoreElements()) {
				WebEvent.Argument arg = (WebEvent.Argument) args.nextElement();
				// Only keys that match an existing event argument by name are copied; other keys
				// are ignored.
				if (arg.getName().equals(key)) {					
					String newValue = startKeys.getValue(key);
					// A two-valued key reading "1,0" or "0,1" is collapsed to "1", so the flag is
					// on if either value set it.
					if (startKeys.getValueCount(key) == 2 && (newValue.equals("1,0") || newValue.equals("0,1"))) {
						newValue = "1";
					}
					
					result.setArgumentValue(arg.getID(), newValue);
				} // if
			} // while
		} // while

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setEventArgumentsFromRequestKeys", result.toString());
		}

		return result;
	}

	/**
	 * Only checks the status of the bean.
	 */
	@Override
	public void renderShell(MarkupOutput out) {
		// Only the bean status is checked; the usual shell markup is not rendered.
		checkStatus(out);
	}

	/**
	 * Override so we may set specific argument
	 */
	@Override
	public WebEvent getCancelEvent() {
		WebEvent cancelEvent = super.getCancelEvent();
		// Argument 2048297 is set to "0" on every cancel event this transform produces.
		cancelEvent.setArgumentValue(2048297, "0");
		return cancelEvent;
	}

	/**
	 * @see com.ralrerix.web.transform.Transform#getDescription()
	 */
	public String getDescription() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getDescription");
		}

		String description = "This transform displays an HTML to execute a script that submits a form with the event specified in eventToForwardTo. Please be sure this transform is used last in the page so any other HTML/Javascript code rendered by other beans before is executed before submitting the form.";

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getDescription", description);
		}
		return description;
	}

	@Override
	public void renderProcessingInfoStatus(MarkupOutput out, String label, String status) {
		// With an empty status nothing is rendered at all, so no lone label appears.
		if (StringUtils.isEmpty(status)) {
			// If there is no status, don't add the label either
			return;
		}

		Tag div = getTagsFactory().newDivTag();
		div.setCssClass("current-status");
		MarkupOutput content = div.getContent();
		if (StringUtils.isNotEmpty(label)) {
			content.append(label);
			content.append("&nbsp;");
		}

		Tag span = getTagsFactory().newSpanTag();
		span.setCssClass("value");
		span.addTextChild(status);
		span.render(content);
		div.render(out);

	}
	
	@Override
	protected void renderCancelButton(MarkupOutput out) throws IllegalStateException, IllegalArgumentException,
			UnmodifiableException {
		super.renderCancelButton(out);
		
		// Intercept the cancel button so the page changes as soon as it is clicked:
		// hide the button bar and the action header, and replace the status text.
		if (checkProcessingButtonsFlag(2))
		{
			Tag scriptTag = getTagsFactory().newScriptTag();
			// The element ID must match the one the parent gives the cancel button, or the handler
			// is never attached.
			scriptTag.addTextChild("var cancelButton = document.getElementById('2048027');");
			
			scriptTag.addTextChild("if (cancelButton) {");
			// Assigning onclick replaces any handler the button already had, instead of adding to
			// it.
			scriptTag.addTextChild("  cancelButton.onclick = function () {");
		
			scriptTag.addTextChild("    var buttonBar = document.querySelector('.mstrWait .buttonbar');");
			scriptTag.addTextChild("    if (buttonBar) buttonBar.style.display = 'none';");
			
			// The action header.
			scriptTag.addTextChild("    var actionHeader = document.querySelector('.mstrWait .mstrActionHeader');");
			scriptTag.addTextChild("    if (actionHeader) actionHeader.style.display = 'none';");
		
			// The current status.
			scriptTag.addTextChild("    var currentStatus = document.querySelector('.mstrWait .current-status .value');");
			scriptTag.addTextChild("    if (currentStatus) currentStatus.innerText = ralrerix.descriptors.getDescriptor(14586);");
			scriptTag.addTextChild("  };");
			scriptTag.addTextChild("}");
			scriptTag.render(out);
		}
	}

}
