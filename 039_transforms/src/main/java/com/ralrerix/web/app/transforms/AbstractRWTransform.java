package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.SDKHelper;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.cache.PropertiesCache;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.web.app.ErrorInfo;
import com.ralrerix.web.app.PageInfo;
import com.ralrerix.web.app.TemplateInfo;
import com.ralrerix.web.app.beans.RWFrameBean;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.ComponentBlock;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.TransformInstance;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanError;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.objects.WebInboxSource;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.rw.RWObject;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

import java.util.Properties;

public abstract class AbstractRWTransform extends AbstractWebBeanTransform {

    private final static String CLASS_NAME = "com.ralrerix.web.app.transforms.AbstractRWTransform";

    /**
     * Handle to the Report Services bean.
     */
    private RWBean _rwb;
    
    
    /**
     * Image used when the job is in an error state.
     */
    protected FormalParameter imgError = addFormalParameter ("imgError", 1, "jobError.gif", "The name of the image used when the bean is in error status.");

    /**
     * WebInboxSource used to determine the status. Retrieved lazily
     * in getInboxSource().
     */
    private WebInboxSource _inboxSource;
    
    /**
     * Fully qualified path for the error image. Built by combining the resources
     * folder with the contents of imgError.
     */
    private String _imgError;


    
    /** 
     * The default constructor.
     */
    public AbstractRWTransform() {
        super();

        // Set the annotations for the transform's parameters.
        // These can be used to provide a description for the parameters in exported HTML/XML templates.
        setAnnotation(imgError, FormalParameterAnnotation.NOT_USED);
    }

    /**
     * Returns the Class for the RWBean.
     *
     * This returns the RWBean.class
     *
     * @return Class - the RWBean class
     */
    public Class getSupportedBeanType() {

        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASS_NAME, "getSupportedBeanType", "Property value", RWBean.class);
        return com.ralrerix.web.beans.RWBean.class;
    }
    

    /**
     * Initializes the transform with the specified bean.
     *
     */
    public void initializeTransform(Transformable t) {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "initializeTransform", t);
        super.initializeTransform(t);
        _rwb = (RWBean)t;
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "initializeTransform");
    }

    /**
     * Initializes the images for the transform.
     *
     */
    public void initializeImages() {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "initializeImages");

        super.initializeImages();

        // The error image path is resolved once here; renderImage compares image sources against
        // this value case-insensitively, so it must be built before any error rendering.
        _imgError = getResourcesFolder("Image") + imgError.getValue();
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "initializeImages");
    }

    /**
     * Called when the bean has not yet been initialized for the first or new
     * time. The bean may be in error status as well.
     * <p/>
     *
     * @param output the MarkupOutput object on which to render
     */
    public void transformForRequestNotInited(com.ralrerix.web.beans.MarkupOutput output) {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "transformForRequestNotInited", output);

        // Display error status.
        transformForRequestInError(output);
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "transformForRequestNotInited");
    }

    /**
     * Called when the bean is in an error state.
     * <p/>
     *
     * @param output the MarkupOutput object on which to render
     */
    public void transformForRequestInError(com.ralrerix.web.beans.MarkupOutput output) {
        // Error information
        int errCode = 0;
        WebBeanError beanError = null;
        String errMsg = null;
        String errTitle = null;
        String errHint = null;
        String errDetail = null;
        Tag errActionTag = null;

        // Obtain error information from the report services bean.
        beanError = _rwb.getErrorInfo();
        if (beanError != null) {
            errCode = beanError.getErrorCode();
            errMsg = beanError.getErrorMessage();
            // Get the error message from the cause exception if any.
            String causeErrMsg = getErrorMessage(beanError);
            // The cause message is appended only when it differs from the bean message, so the
            // same text is never shown twice; an empty bean message is replaced outright.
            if (StringUtils.isNotEmpty(causeErrMsg)) {
                if (StringUtils.isNotEmpty(errMsg)) {
                    if (StringUtils.isNotEqual(errMsg, causeErrMsg)) {
                        errMsg += "\n" + causeErrMsg;
                    }
                }
                // Use the cause exception's message
                else {
                    errMsg = causeErrMsg;
                }
            }
        }

        // Get the description of the error to be displayed.
        ErrorInfo errInfo = getAppContext().getPageManager().getErrorInfoList().getErrorInfo(errCode);

        // If the job has expired, render a different message and do not include links.
        // @see #getJobExpiredMessage
        errTitle = getErrorTitle(errCode);
        // Expired jobs get only the expired section: no hint, no action button and no iframe copy
        // are produced.
        if (isJobExpired(errCode)) {
            renderJobExpiredSection(output, errTitle, null);
        } else {
            WebEvent errActionEvent = null;

            // Error -2147212232 means that the object was not found.
            if (isUnitNotFound(errCode)) {

                // Display an edit link back to the deleted object.
                errHint = getDescriptor(4843);
            	// Get the object info for the edit event.
            	WebObjectInfo objInfo = null;
            	try {
            		objInfo = _rwb.getObjectInfo();
            	} catch (WebBeanException wbe) {}
                errActionEvent = AbstractFolderTransform.getEditEvent(this, _rwb, objInfo);
                if (errActionEvent != null) {
                    errActionTag = getEventManager().generateForm();
                    errActionTag.addChild(HTMLHelper.newInputSubmit(String.valueOf(errActionEvent.getID()), getDescriptor(2390), newNamespaceEncoder()));
                }
            } else { // all other errors - display the error and add a close button.
                // Error type 3 and empty messages skip the hint; both branches still map the
                // message through getErrorMessage(errCode, errMsg).
                if (errMsg != null && errMsg.length() > 0 && errInfo != null && errInfo.getErrorType() != 3) {
                    // Display different text for the user.
                    errMsg = getErrorMessage(errCode, errMsg);
                    errHint = getDescriptor(2555) + " " + getDescriptor(2556);
                } else {
                    // The error message contains the bare minimum: the description of the error encountered.
                    errMsg = getErrorMessage(errCode, errMsg);
                }
                // Get the continue event and create a Close button.
                errActionEvent = getContinueEvent();
                if (errActionEvent != null) {
                    // Create an input button.
                    errActionTag = getEventManager().generateForm();
                    // Set the re-execute mode argument.
					errActionEvent.setArgumentValue(2048092,
							String.valueOf(2));
					// The Close button's submit name is the event ID, so the framework can match
					// the posted form back to this event.
					errActionTag.addChild(HTMLHelper.newInputSubmit(String
							.valueOf(errActionEvent.getID()),
							getDescriptor(212),
							newNamespaceEncoder())
					);
                }
            }
            
            // gen hidden inputs (EVENTVALUE_, etc.) for errActionEvent. Otherwise, the POST request
            // generated when clicking "Close" button will be regarded as hyperlink request by the 
            // framework, parsing of WEventAtoms will fail and thus, no WebEvent will be generated.
            if(errActionEvent != null) {
                // errActionTag is non-null whenever errActionEvent is non-null, since both
                // branches create the tag as soon as they have an event.
                HTMLHelper.generateHiddenInputsForEvent(errActionTag.getContent(), newHiddenInputBuilder(), 0, errActionEvent);
            }

            // If the ErrorInfo object specifies an error message, use it.
            if (errInfo != null && !errInfo.useOriginalMessage()) {
                // A configured ErrorInfo message replaces whatever was built above, including the
                // appended cause text.
                errMsg = errInfo.getMessage(getAppContext().getMessages());
            }

            displayError(output, CLASS_NAME, "transformForRequestInError", null, errTitle, errMsg, errHint, errDetail, errActionTag);
            
            // Also generate the error for iframe mode when that feature is available.
            if (_bean.isFeatureAvailable("i-frame")) {
            	generateErrorForIframe(output, errTitle, errMsg, errHint, errDetail, errActionTag);
            }
        }

        // Append debugging information with debugError.
        debugFlags.setValue(getIntValue(debugFlags) | getIntValue(debugErrorFlags));
    }

    protected void displayError(MarkupOutput output, String className, String methodName, Exception exception, String errTitle, String errMsg, String errHint, String errDetail, Tag errActionTag)
	{
    	HTMLHelper.displayError(output, className, methodName, exception, errTitle, errMsg, errHint, errDetail, errActionTag);
	}
    
    /**
	 * Generates the error for iframe. This is the same as Displayerror(), except the error div
	 * will not be visible, and additionally adds the iframe attribute to the div tag.  
	 *
	 * 
	 * @param output the output from transform
	 * @param errTitle the error title
	 * @param errMsg the error message
	 * @param errHint the error hint
	 * @param errDetail the error detail
	 * @param errActionTag the error action tag
	 */
    public void generateErrorForIframe(MarkupOutput output, String errTitle, String errMsg, String errHint, String errDetail, Tag errActionTag)
   	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "generateErrorForIframe",
					new Object[] { output, errTitle, errMsg, errHint, errDetail, errActionTag });

        Tag rootTag = null;
        // required because the Display Error API requires a content tag.
		Tag contentTag = null;
		// if we are in block mode, we don't want to wrap it with a hidden div
		// If that is the case, then we will use the ComponentBlock API so that the
		// framework can process it as a block output.
		MarkupOutput detailedErrorOutput = output;
		// In block mode the error is emitted as a ComponentBlock named rw_error instead of a
		// hidden wrapper div, so the framework handles it as block output.
		if (isBlockMode()) {
            detailedErrorOutput = WebBeanFactory.getInstance().newMarkupOutput();
			ComponentBlock block = new ComponentBlock ("rw_error", detailedErrorOutput); 
			block.setOrCreateProperty("errBox", "Boolean", "true");
			// The block is appended before it is filled; the content is rendered into
			// detailedErrorOutput further down, which the block already holds.
			output.append(block);
			contentTag = getTagsFactory().newDivTag();
		} else {
			// Outside block mode the visible error is wrapped in a hidden div so that only the
			// iframe logic reveals it.
			rootTag = getTagsFactory().newDivTag();
			rootTag.setId("dummy");
			rootTag.setStyle("visibility: hidden");
			contentTag = rootTag.addChild(getTagsFactory().newDivTag());
		}
        contentTag.setId("rw_error");
        contentTag.setAttribute("iframe", "true");
        contentTag.setAttribute("errBox", "true");
		
        HTMLHelper.displayError(contentTag.getContent(), CLASS_NAME,
    			"generateErrorForIframe", null, errTitle, errMsg, errHint,
    			errDetail, errActionTag);
        
        // The two branches render different roots: the inner content tag into the block's output,
        // or the hidden wrapper into the main output.
        if (isBlockMode()) {
            contentTag.render(detailedErrorOutput);
        } else {
			if (rootTag != null)
				rootTag.render(output);
		}
        
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "generateErrorForIframe");
        
    }
    

    public String getErrorMessage(WebBeanError beanError) {

        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "getErrorMessage", beanError);

        // Always try to get the cause exception.
        int nErrCode = 0;
        String sErrMsg = "";
        String rvMsg = null;

        if (beanError != null) {
            sErrMsg = beanError.getErrorMessage();

            Throwable cause = null;
            if ((cause = beanError.getCause()) != null) {
                // A non-empty message from the cause exception takes priority over the bean's own
                // message.
                rvMsg = AbstractDocumentTransform.getErrorMessageFromMSTRDocumentException(cause, "\n");
                if (StringUtils.isNotEmpty(rvMsg)) {
                    sErrMsg = rvMsg.toString();
                }
            }
        }

        // When the cause yields an empty string, rvMsg is non-null and that empty string is
        // returned unchanged; the fallback runs only when there was no cause or the helper
        // returned null.
        if (rvMsg == null) {
            rvMsg = super.getErrorMessage(nErrCode, sErrMsg);
        }

        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "getErrorMessage", rvMsg);
        return rvMsg;
    }

    /**
     * Computes the title of the error page.
     *
     * @param beanError the error code of the error
     *
     * @return the title of the error page.
     */
    public String getErrorTitle(WebBeanError beanError) {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "getErrorTitle", beanError);

        // A null error is treated as code 0, which gives the generic error title unless code 0
        // counts as expired.
        int errCode = 0;
        if (beanError != null) {
            errCode = beanError.getErrorCode();
        }

        String errTitle = "";

        // Expired jobs get a different title.
        if (isJobExpired(errCode)) {
            errTitle = getDescriptor(2579); 
        } else {
            // Error. Get the error title
            errTitle = getDescriptor(921); 
        }

        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "getErrorTitle", errTitle);
        return errTitle;
    }


    /**
     * Renders the title, image and details of the processing page.
     *
     * @param output the MarkupOutput object on which to render
     */
    public void renderProcessingInfo(com.ralrerix.web.beans.MarkupOutput output) {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderProcessingInfo", output);

        renderProcessingInfoTitle(output);
        renderProcessingInfoImage(output);
        renderProcessingInfoDetails(output);
        
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderProcessingInfo");
    }

    /**
     * Renders the processingInfo cell with the configured information about the job
     * being processed (such as document name, status and description).
     * 
     * @param output the MarkupOutput object onto which to write the output.
     */
    protected void renderProcessingInfoDetails(MarkupOutput output) {

        // Initialize a display label and value for generic use.
        String displayLabel = "";
        String displayValue = "";

        /* **********************************************************
         * The Document Name.
         */
        displayLabel = getDescriptor(228);
        displayValue = "";
        // Flag 1 controls the name, 4 the status and 2 the description; each row is rendered only
        // when its flag is set.
        if (checkProcessingInfoFlag(1)) {        
            try {
                // If the name lookup throws, the row is still rendered, with an empty value.
                displayValue = HTMLHelper.encode(getRWBean().getDisplayName());            	
            } catch (WebBeanException wxe) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "renderProcessingInfoDetails", "Error obtaining document name: " + wxe.getMessage());
            }
            renderProcessingInfoData(output, displayLabel, displayValue);
        }

        /* **********************************************************
         * The Document Status
         */
        if (checkProcessingInfoFlag(4)) {
            displayLabel = getDescriptor(91);
            displayValue = "";
            try {
                // If the instance is not available, use the default empty string value for displayValue.
                if (getRWBean().getRWInstance() != null) {
                    // The instance is fetched a second time here, so a null check on the first
                    // call does not cover this call.
                    displayValue = getDocumentStatus(getRWBean().getRWInstance().getStatus());
                }
            } catch (WebObjectsException wxe) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "renderProcessingInfoDetails", "Error obtaining document status: " + wxe.getMessage());
            } catch (WebBeanException wbe) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "renderProcessingInfoDetails", "Error obtaining document status: " + wbe.getMessage());
            }
            
            renderProcessingInfoStatus(output, displayLabel, displayValue);
        }

        /* **********************************************************
         * The Document Description
         */
        if (checkProcessingInfoFlag(2)) {
            displayLabel = getDescriptor(654);
            displayValue = "";
            try {
                // If the object info is not available, use the default empty string value for displayValue.
                if (getRWBean().getObjectInfo() != null) { 
                    // The description is sent unescaped only when the allowHTMLOnObjectDesc
                    // preference is "1"; otherwise it is HTML-encoded.
                    if (HTMLHelper.isDefaultPreferenceValue("allowHTMLOnObjectDesc", "1")) {
                        displayValue = getRWBean().getObjectInfo().getDescription();
                    }    
                    else {
                        displayValue = HTMLHelper.encode (getRWBean().getObjectInfo().getDescription());
                    }    
                }
            } catch (WebBeanException wxe) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "renderProcessingInfoDetails", "Error obtaining dpcument description: " + wxe.getMessage());
            }
            renderProcessingInfoData(output, displayLabel, displayValue);
        }
    }
    
    /**
     * Renders the document execution status.
     * 
     * @param output the MarkupOutput object onto which to write the output.
     * @param label The label for the document status value.
     * @param value The document status value.
     */
    protected void renderProcessingInfoStatus(MarkupOutput output, String label, String value) {
        renderProcessingInfoData(output, label, value);
    }

    /**
     * Returns the document status for the specified XML status (from an Instance).
     * 
     * @param xmlDocStatus the numeric document status received from the server.
     * 
     * @return the string representation of the XML status' description for the current locale.
     */
    public String getDocumentStatus(int xmlDocStatus) {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "getDocumentStatus", new Object[] {String.valueOf(xmlDocStatus)});
        String rvDocStatusDesc = getDescriptor(getDocumentStatusDescriptorKey(xmlDocStatus));
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "getDocumentStatus", rvDocStatusDesc);
        return rvDocStatusDesc;
    }

    /**
     * Returns the descriptor key corresponding to the specified numeric
     * document status.
     *
     * @param xmlDocStatus the identifier for the document status.
     *
     * @return the key for the descriptor corresponding to the status.
     */
    public static int getDocumentStatusDescriptorKey( int xmlDocStatus) {
        int rvDescriptorKey = 0;

        // Statuses 3, 11 and 12 have no case and fall to the default, as does any unknown value;
        // the default key 95 is the same one used for status 4.
        switch (xmlDocStatus) {
        case 0:
            rvDescriptorKey = 989; 
            break;
        case 1:
            rvDescriptorKey = 3812; 
            break;
        case 2:
            rvDescriptorKey = 233; 
            break;
        case 4:
            rvDescriptorKey = 95; 
            break;
        case 5:
            rvDescriptorKey = 3681; 
            break;
        case 6:
            rvDescriptorKey = 3682;
            break;
        case 7:
            rvDescriptorKey = 201; 
            break;
        case 8:
            rvDescriptorKey = 93;
            break;
        case 9:
            rvDescriptorKey = 202; 
            break;
        case 10:
            rvDescriptorKey = 203;
            break;
        case 13:
            rvDescriptorKey = 204; 
            break;
        case 14:
            rvDescriptorKey = 205;
            break;
        case 15:
            rvDescriptorKey = 206; 
            break;
        case 16:
            rvDescriptorKey = 2904; 
            break;
        case 17:
            rvDescriptorKey = 208;
            break;
        // Unknown status: log and fall back to the default key.
        default:
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getDocumentStatusDescriptorKey", "the XMLStatus is not valid so we use the default value");
            rvDescriptorKey = 95;
            break;
        }

        return rvDescriptorKey;
    }

    /**
     * Render processing buttons.
     *
     */
    public void renderProcessingButtons(com.ralrerix.web.beans.MarkupOutput output) {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderProcessingButtons", output);

        renderProcessingInfoSubtitle(output);
        
        Tag spanTag = getTagsFactory().newSpanTag();
        spanTag.setCssClass("buttonbar");

        //  Rendering each button is done by this order Refresh, HistoryList, ViewDetails and Cancel 
        renderRefreshButton(spanTag.getContent());
        renderHistoryListButton(spanTag.getContent());
        renderViewDetailsButton(spanTag.getContent());
        renderCancelButton(spanTag.getContent());
        
        spanTag.render(output);

        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderProcessingButtons");
    }

    /**
     * Returns the cancel event used when creating a Cancel button.
     * 
     */
    protected WebEvent getCancelEvent() {
        return _bean.getWebEvent(2048027);
    }

    
    /**
     * Renders the HistoryList button when the processing buttons flag allows it
     * and a history list event is available.
     * 
     * @param output the MarkupOutput object onto which to write the output.
     * */
    protected void renderHistoryListButton(MarkupOutput output) {
        if (checkProcessingButtonsFlag(4)) {
            WebEvent heLEvent = getHistoryListEvent();
            if (heLEvent != null) {
                String strButtonLabel = getDescriptor(508);
                // The add-to-history-list event uses a different label.
                if (heLEvent.getID() == 2048038) {
                    strButtonLabel = getDescriptor(25);
                }
                renderProcessingButton(output, heLEvent, strButtonLabel, "waitLink");
            }
        }
    }
    
    /**
     * Returns the appropriate event for the History list depending
     * on the following conditions:<br>
     * 
     *  - if <code>add-to-history-list</code> is enabled: the add-to-history-list event
     *  - else if <code>history-list</code> is enabled and the message is already in the History list: the history-list event
     *  - else nothing!
     * 
     * @return the WebEvent for history list
     */
    protected WebEvent getHistoryListEvent(){
        WebEvent event = null;
        // Add-to-history-list wins; the inbox check runs only when that feature gives no event.
        if (_bean.isFeatureAvailable("add-to-history-list")) {
            event = _bean.getWebEvent(2048038);
        }
        if ((event == null) && (_bean.isFeatureAvailable("history-list"))) {
            WebInboxSource wis = getInboxSource();
            try {
                // A failed inbox or message-ID lookup is logged and leaves the event null, so no
                // button is rendered.
                if (wis != null && wis.isSavedInInbox(_rwb.getMessageID())) {
                    event = _rwb.getWebEvent(3018);
                }
            } catch (WebObjectsException e) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getHistoryListEvent","Could not retrieved status of message in Inbox.");
            } catch (WebBeanException e) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getHistoryListEvent","Could not retrieved report message ID.");    
            }
        }
        return event; 
    }

    /**
     * Returns the refresh event.
     */
    protected WebEvent getRefreshEvent() {
        return _rwb.getWebEvent(5005);
    }

    /**
     * Renders the report details button. 
     * <h3>Feature</h3>
     * <code>report-details</code>
     * <br>
     * 
     * @param output the MarkupOutput object onto which to write the output.
     */
    protected void renderViewDetailsButton(MarkupOutput output ) {
        if (checkProcessingButtonsFlag(8)) {
            // The event is fetched even when report-details is off and the button is skipped.
            WebEvent event = getViewDetailsEvent();            
            // Render the button only if report-details is enabled.
            if (isFeatureAvailable("report-details")) {
                renderProcessingButton(output, event, getDescriptor(282), "waitLink");
            }
        }
    }

    /**
     * 
     * Returns the WebEvent for displaying View Details page
     */
    protected WebEvent getViewDetailsEvent() {
        return _rwb.getWebEvent(3105);  
    }

    /**
     * Returns the handle to the inbox source.
     *
     * @return the WebInboxSource object used to retrieve the status of an inbox message.
     */
    protected WebInboxSource getInboxSource() {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "getInboxSource");
        // The inbox source is fetched once and reused for the life of this transform.
        if (_inboxSource == null) {
            _inboxSource = _rwb.getSessionInfo().getFactory().getInboxSource();
        }
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "getInboxSource", _inboxSource);
        return _inboxSource;
    }
    
    /**
     * Get the handle to the document bean.
     *
     * @return the RWBean object used for processing
     */
    protected RWBean getRWBean() {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASS_NAME, "getRWBean", "Property value", _rwb);
        return _rwb;
    }
    

    /**
     * Called from transform's generateJavaScript to set web-reexecute event arguments.
     *
     * @param evt The web event.
     * @exception WebBeanException The WebBeanException thrown if it errors out
     */
    public void setWebReexecuteEventArguments(WebEvent evt) throws WebBeanException {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "setWebReexecuteEventArguments");

        // The ID of the document to re-execute.
        evt.setArgumentValue(2048001, _rwb.getObjectID());

        // The execution mode of the document.
        evt.setArgumentValue(2048092, String.valueOf(_rwb.getExecutionMode()));

        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "setWebReexecuteEventArguments");
    }


    /**
     * Get the WebEvent for ReExecuting the document
     *
     * @return WebEvent event
     */
    public WebEvent getWebReexecuteEvent() {
    	return _rwb.getWebEvent(2048001);
    }

    
    /**
     * Get the description that needs to be displayed for the job expired.
     *
     * @return A string describing the job expiration
     */
    public String getJobExpiredMessage() {
        return SDKHelper.getInboxMessageExpiredDisplayMessage(getRWBean());
    }

    /**
     * Returns the WebEvent that will return a user to the continuation page.
     *
     * @return a WebEvent object pointing to the web-continue event
     */
    public WebEvent getContinueEvent() {
    	WebEvent webContinue = null;
    	if (getAppContext() != null) {
            // Determine what landing page is to be shown.
    		String landingPageName = getAppContext().getBrowserSettings().getHttpSessionValue("lpn");
            if(StringUtils.isNotEmpty(landingPageName)) {
                // Determine if the landing page allows for cancelling.
            	PageInfo landingPage = getAppContext().getPageManager().getPage(landingPageName);
            	if (landingPage != null) {
            		TemplateInfo templateInfo = landingPage.getTemplateInfoList().getTemplateInfo(3);
            		if (templateInfo != null && templateInfo.getAllowCancel()) {
            			webContinue = _rwb.getWebEvent(3026);
            		}
            	}
			}
    	}
    	return webContinue;
    }


    /**
     * Renders the image specified. This is overloaded from the AbstractWebBeanTransform
     * because the imgError is configurable. So we need to dynamically determine if the
     * error image is the one being rendered.
     * 
     * @param output The markup output.
     * @param src The image source to render.
     */
    public void renderImage(MarkupOutput output, String src) {

        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderImage", new Object[] {output, src});

        // If the image being rendered is the error image, then override the
        // default behavior and render the path to the specific image.
        if (src.equalsIgnoreCase(_imgError)) {
            ImageTag imgTag = getTagsFactory().newImageTag();
            imgTag.setSrc(src);
            imgTag.setWidth("55");
            imgTag.setHeight("65");
            imgTag.render(output);
        } else {
            // Otherwise, let the parent handler take care of it.
            super.renderImage(output, src);
        }

        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderImage");
    }
    
    /**
     * Returns the description of the Reexecute button.
     *
     */ 
    public String getReexecuteButtonDescription() {
        return getDescriptor(3758);
    }						            


    /**
     * Class to fetch and store the button alignments used on the please wait page.
     *
     */
    protected static class ButtonAlignmentsHelper {

    	// An array indexed by the display style to the list of values defining
    	// the alignment parameters for that display style.
    	private static int _BUTTON_ALIGNMENTS[][] = null;

    	// Name of the file storing the parameters of the button alignments for every
    	// display style type.
        private static final String _PROPERTIES_FILE_NAME = "ButtonAlignments.properties";	
 
        /**
         * Array order sets the display style index, which is the first index of the alignment
         * matrix; index 0 is never filled.
         */
        private static final String _DISPLAY_STYLE_MAP[] = {"NotButton", 
                                                            "CaptionOnly", 
                                                            "IconOnly", 
                                                            "IconLeft", 
                                                            "IconRight", 
                                                            "IconTop", 
                                                            "Custom"};
        /**
         * Order here matches the column index; _INDEX_MIN_SPACING (4) and _INDEX_MIN_CAPTION_SIZE
         * (5) point at "minsp" and "mincs".
         */
        private static final String _ALIGNMENTS_NAME[] = {"pl", "pr", "pt", "pb", "minsp", "mincs"};

        private static final int _INDEX_MIN_SPACING = 4;
        private static final int _INDEX_MIN_CAPTION_SIZE = 5;

        // Name used in the block elements storing button alignment information.
        private static final String _BLK_BUTTON_ALIGNMENTS = "ButtonAlignments";

        /**
         * Returns a matrix with the button alignment information as described in the
         * ButtonAlignments.properties file.
         *
         * @return integer matrix of parameters indexed by the display style value and
         *          the position number
         * 
         * @throws NumberFormatException if values in the .properties file aren't integers.
         */
        protected static int[][] getButtonAlignments() throws NumberFormatException {

            // Lazy initialization.
            if (_BUTTON_ALIGNMENTS == null) {

                // Buffer output in a local variable; assign to class variable at the end of the method.
                int rvButtonAlignments[][] = new int[_DISPLAY_STYLE_MAP.length][];

                // Read the parameters from the properties file in a cached format.
                Properties paperSizes = PropertiesCache.getProperties(_PROPERTIES_FILE_NAME);

                // Loop over every display style type for getting the parameters that
                // correspond to it. Index 0 (NotButton) is skipped.
                for (int displayStyle = 1; displayStyle < _DISPLAY_STYLE_MAP.length; displayStyle++) {

                    // Create the array to hold the values of individual parameters. 
                    rvButtonAlignments[displayStyle] = new int[_ALIGNMENTS_NAME.length];

                    // Now gather every individual parameter by searching in the Properties
                    // object for "<Display style>.<Alignment name>".
                    for(int currAlignment=0; currAlignment < _ALIGNMENTS_NAME.length; currAlignment++){
                        // Each key is "<style>.<alignment>", for example "IconLeft.pl"; a missing
                        // key gives null, and Integer.parseInt throws NumberFormatException on it.
                        rvButtonAlignments[displayStyle][currAlignment] = Integer.parseInt(paperSizes.getProperty(_DISPLAY_STYLE_MAP[displayStyle]+"."
                                                                                                                 + _ALIGNMENTS_NAME[currAlignment]));
                    }
                }
                // Assigned only after every value parsed, so a failed parse leaves the cache null
                // and the next call retries.
                _BUTTON_ALIGNMENTS = rvButtonAlignments;
            }
            return _BUTTON_ALIGNMENTS;
        }

        /**
         * Returns a BlockList with the button alignment information as described in the
         * ButtonAlignments.properties file in a block structure.
         *
         * @return block list with the information for every style as defined in the
         *          ButtonAlignments.properties file.
         */
        protected static BlockList getButtonAlignmentsBlockList() throws Exception {

            BlockFactory theFactory = BlockFactory.getInstance();
            BlockList rvBlockList = theFactory.newBlockList();

            // The button alignment information will only be gotten from the .properties
            // files once as the returned matrix is stored as a class variable.
            int buttonAlignments[][] = getButtonAlignments();

            // Create one empty block for index 0. It's not used.
            Block currBlock = theFactory.newBlock(_BLK_BUTTON_ALIGNMENTS);

            rvBlockList.add(currBlock);

            // Go over every style storing in a block object the values for
            // the minimum spacing and the minimum caption size.
            for (int displayStyle = 1; displayStyle < _DISPLAY_STYLE_MAP.length; displayStyle++) {

                currBlock = theFactory.newBlock(_BLK_BUTTON_ALIGNMENTS);

                // Only minimum spacing and minimum caption size go into the blocks; the four
                // padding values are left out.
                currBlock.getProperty(_ALIGNMENTS_NAME[_INDEX_MIN_SPACING]).setValue(buttonAlignments[displayStyle][_INDEX_MIN_SPACING]);
                currBlock.getProperty(_ALIGNMENTS_NAME[_INDEX_MIN_CAPTION_SIZE]).setValue(buttonAlignments[displayStyle][_INDEX_MIN_CAPTION_SIZE]);
                rvBlockList.add(currBlock);
            }

            return rvBlockList;
        }

        /**
         * Returns an array of JsonGenerator objects with JSON descriptions
         * of the button alignment information as described in the
         * ButtonAlignments.properties file.
         *
         * @return array with inner objects containing the information for every 
         *         style as defined in the ButtonAlignments.properties file.
         */
        protected static JsonGenerator[] getButtonAlignmentsJsonGeneratorArray() {

            JsonGenerator rvTable[] = new JsonGenerator[_DISPLAY_STYLE_MAP.length];

            // The button alignment information will only be gotten from the .properties
            // files once as the returned matrix is stored as a class variable.
            int buttonAlignments[][] = getButtonAlignments();

            // Now write the array.
            rvTable[0] = new JsonGenerator();

            // Go over every style storing all of its alignment parameters.
            for (int displayStyle = 1; displayStyle < _DISPLAY_STYLE_MAP.length; displayStyle++) {

                rvTable[displayStyle] = new JsonGenerator();

                for(int currAlignment=0; currAlignment < _ALIGNMENTS_NAME.length; currAlignment++){
                    rvTable[displayStyle].setProperty(_ALIGNMENTS_NAME[currAlignment], buttonAlignments[displayStyle][currAlignment]);
                }
            }

            return rvTable;
        }
    }

    private static boolean isUnitNotFound(int errCode)
    {
        switch(errCode)
        {
            // This code is the one treated as object not found, which gives the edit link instead
            // of the close button.
            case -2147212232:
                return true;
            default:
                return false;
        }
    }
    
    /**
     * Updates the Visualization transform instance.
     * 
     * @param transformInstance TransformInstance
     * @param rwobject RWObject
     */
    protected void updateVisTransform(TransformInstance transformInstance, RWObject rwobject)
    {
    	// gridProps is set only when the target transform declares that parameter.
    	if (transformInstance.getTransform().getFormalParams().containsFormalParameter("gridProps"))
    		transformInstance.setFormalParameter("gridProps", getGridPropsStr(rwobject));
    }

    /**
     * Rebuilds the "gridProps" parameter from definition.
     * 
     * @param rwobject RWObject
     */
    private String getGridPropsStr(RWObject rwobject)
    {
        FlatStateSerializer flatstateserializer = new FlatStateSerializer();
        // The order matters: the result holds two serialized entries, the Visualization one first
        // and the FormattingWidget one second.
        flatstateserializer.addStr(getGridPropStr(rwobject, "Visualization", "VisProps"));
        flatstateserializer.addStr(getGridPropStr(rwobject, "FormattingWidget", "WidgetProps"));
        return flatstateserializer.getState();
    }

    /**
     * Rebuilds the specified "grid" property.
     * 
     * @param rwobject RWObject
     * @param s String - Section
     * @param s1 String - Key
     */
    private String getGridPropStr(RWObject rwobject, String s, String s1)
    {
        FlatStateSerializer flatstateserializer = new FlatStateSerializer();
        // A missing property gives an empty string, so each entry is always section, key and
        // value, for example "Visualization", "VisProps", "".
        String s2 = rwobject.getDefinition().getFormat(1).getValue(s, s1, "");
        flatstateserializer.addStr(s);
        flatstateserializer.addStr(s1);
        flatstateserializer.addStr(s2);
        return flatstateserializer.getState();
    }

    /**
     * Returns true if the parent RWFrameBean exists and is in design mode.
     */
    protected boolean isDesignMode()
    {
        boolean rv = false;
        if (getRWFrame() != null)
        {
            // Any non-zero design mode counts as design mode.
            rv = getRWFrame().getDesignMode() != 0;

        }
        return rv;
    }

    /**
     * Returns the RWFrameBean that is parent of the current
     * RWBean or null if there is no RWFrameBean parent.
     */
    protected RWFrameBean getRWFrame()
    {
        RWFrameBean rwf = null;
        // instanceof is false for a null parent, so this returns null without throwing.
        if (getRWBean().getParent() instanceof RWFrameBean)
            rwf = (RWFrameBean) getRWBean().getParent();
        return rwf;
    }
}
