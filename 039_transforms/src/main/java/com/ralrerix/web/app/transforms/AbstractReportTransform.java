package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.SDKHelper;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.ErrorInfo;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.PageHistoryItem;
import com.ralrerix.web.app.beans.ServletWebComponent;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.ComponentBlock;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.ReportPageInfo;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBeanError;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebInboxSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.UnmodifiableException;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

import java.util.ArrayList;

/**
 * Abstract transform for reports.
 * 
 * <p>
 * Accepts ReportBean and ViewBean.
 */
public abstract class AbstractReportTransform extends AbstractWebBeanTransform {

    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.AbstractReportTransform";

    // Internal instance variables
    private ReportBean _rb;

    private WebInboxSource _inboxSource;

    private HashList<String, String> _anchorAttributeInformation = null;

    private String _imgError;

    // FormalParameter for this transform
    /**
     * This is the flag used in the transform to specify whether to show a link
     * to the CSS file or the CSS file content
     * 
     */
    protected FormalParameter cssUseFileContent = addFormalParameter("cssUseFileContent", 4, Boolean.FALSE, "This is the flag used in the transform to specify whether to show a link" + " to the CSS file or the CSS file content");

    /**
     * This is the flag used in the transform to specify whether to use the style
     * definition in the report
     * 
     */
    protected FormalParameter useBuiltInFormatPara = addFormalParameter("useBuiltInFormat", 4, Boolean.TRUE, "This is the flag used in the transform to specify whether to use the style" + " definition in the report");

    /**
     * This is the flag used to indicate wheter the transform will use iframes
     * 
     */
    protected FormalParameter iFramePara = addFormalParameter("useIFrame", 4, Boolean.FALSE, "This is the flag used to indicate wheter the transform will use iframes");

    /**
     * This is the Image to display when there bean is in Error status.
     * 
     */
    protected FormalParameter imgError = addFormalParameter("imgError", 1, "jobError.gif", "This is the Image to display when there bean is in Error status.");

    /**
     * This is the css name for the error title.
     * 
     */
    @Deprecated
    protected FormalParameter cssErrorTitle = addFormalParameter("cssErrorTitle", 1, "error-title", "This is the css name for the error title.");

    /**
     * This is the css name for the error message.
     * 
     */
    @Deprecated
    protected FormalParameter cssErrorMessage = addFormalParameter("cssErrorMessage", 1, "error-message", "This is the css name for the error message.");

    /**
     * It is which will decide if we need to generate the javascript code
     * required to preserve check boxes for drilling in incremental fetch.
     * 
     */
    protected FormalParameter generateJSForDrillCheckBoxesForIncFetch = addFormalParameter("generateJSForDrillCheckBoxesForIncFetch", 4, Boolean.TRUE, "It is which will decide if we need to generate the javascript code" + " required to preserve check boxes for drilling in incremental fetch.");

    /**
     * TIndicates if the transform will render navigation scrollers along with
     * the graph image.
     * 
     */
    protected FormalParameter showScroller = addFormalParameter("showScroller", 4, Boolean.FALSE, "TIndicates if the transform will render navigation scrollers along with" + " the graph image.");

    protected static final String BLANK_XDA_REPORT_ID = "1ADEAA2C4754E2DE5DFEC08022DAFDC6";

    protected static final String BLANK_SUBSET_REPORT_ID = "DB8D5B064BBE3C24F541DAA81A507FDC";

    {
        setAnnotation(cssUseFileContent, FormalParameterAnnotation.USABLE);
        setAnnotation(useBuiltInFormatPara, FormalParameterAnnotation.USABLE);
        setAnnotation(iFramePara, FormalParameterAnnotation.IGNORED);
        setAnnotation(imgError, FormalParameterAnnotation.USABLE);
        setDeprecated(cssErrorTitle, "This formal parameter is not referenced anywhere in the code");
        setDeprecated(cssErrorMessage, "This formal parameter is not referenced anywhere in the code");
        setAnnotation(debugFlags, FormalParameterAnnotation.USABLE);
        setAnnotation(debugErrorFlags, FormalParameterAnnotation.USABLE);
        setAnnotation(generateJSForDrillCheckBoxesForIncFetch, FormalParameterAnnotation.IGNORED);
        setAnnotation(showScroller, FormalParameterAnnotation.IGNORED);
    }

    /**
     * {@inheritDoc}
     * <p>
     * AbstractReportTransform's implementation of this method initializes
     * imgError from the imgError property.
     * 
     * @see AbstractTransform#initializeImages()
     */
    @Override
    public void initializeImages() {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "initializeImages");
        }

        // Invoke the parent's class initializeImages().
        super.initializeImages();

        // The error image path is the image resources folder followed by the imgError parameter
        // value. It is compared with the path passed to renderImage.
        _imgError = getResourcesFolder("Image") + imgError.getValue();

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "initializeImages");
        }
    }

    /**
     * Initialize the transform as specified by properties contained in the
     * configuration file.
     * 
     * @see AbstractWebBeanTransform#initializeTransform(Transformable)
     */
    @Override
    public void initializeTransform(Transformable t) {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "initializeTransform", t);
        }

        // Call super class initialization
        super.initializeTransform(t);

        // Interpret and apply optional transform parameters
        if (_bean.getXMLStatus() == 3) {
            initializeProperties();
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "initializeTransform");
        }
    }

    /**
     * {@inheritDoc}
     * <p>
     * AbstractReportTransform's implementation of this method initializes the
     * <code>_rb</code> to the Transformable WebComponent. If the
     * transformable WebComponenet is a ViewBean its parent should be a
     * ReportBean.
     * 
     * @see AbstractTransform#initializeWebComponent(Transformable)
     */
    @Override
    public void initializeWebComponent(Transformable t) {

        // A ViewBean is accepted, but the report bean is taken from its parent. _rb stays null
        // when that parent is not a ReportBean, and the error and processing renderers then fall
        // back to the superclass.
        if (t instanceof ReportBean) {

            _rb = (ReportBean) t;

        } else if (t instanceof ViewBean) {

            ViewBean viewBean = (ViewBean) t;

            if (viewBean.getParent() instanceof ReportBean) {
                _rb = (ReportBean) viewBean.getParent();
            } else {
                _rb = null;
            }

        }
        else {

            _rb = null;
        }
        // _rb is set before the superclass call, so it is already in place if that call leads back
        // into this class.
        super.initializeWebComponent(t);
    }

// transformForXXX methods - transform the bean when it is in various states
//***********************************************************
    /**
     * Transform the uninitialized bean for newpages.
     * 
     * @param output MarkupOutput
     * 
     * @see AbstractWebBeanTransform#transformForRequestNotInited(MarkupOutput)
     *      AbstractWebBeanTransform#transformForRequestNotInited(MarkupOutput)
     */
    @Override
    public void transformForRequestNotInited(MarkupOutput output) {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "transformForRequestNotInited", output);
        }

        transformForRequestInError(output);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "transformForRequestNotInited");
        }
    }

    /**
     * Transform the bean in error status.
     * 
     * @param output MarkupOutput
     * 
     * @see AbstractWebBeanTransform#transformForRequestInError(MarkupOutput)
     */
    @Override
    public void transformForRequestInError(MarkupOutput output) {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "transformForRequestInError", output);
        }

        // If there is no ReportBean instance, resort to super class to attempt
        // to render an error page
        if (_rb == null) {
            super.transformForRequestInError(output);
        } else {
            // Since there is a report bean, attempt to render an error within
            // its context. Attempt to display an appropriate error message,
            // assuming we may have additional information.
            int errorCode = 0;
            String errMsg = null;
            String errHint = null;
            String contactSection = "";
            Tag footer = null;
            Tag body = null;
            boolean displayContinueForm = true;

            if (_rb.getErrorInfo() != null) {
                WebBeanError err = _rb.getErrorInfo();
                if (err != null) {
                    errorCode = err.getErrorCode();
                    errMsg = err.getErrorMessage();
                }
            }

            ErrorInfo errorInfo = null;
            String errTitle = getErrorTitle(errorCode);

            // An expired job gets its own section with a re-execute button. The contact, hint and
            // continue-form handling below is skipped.
            if (isJobExpired(errorCode)) {
                renderJobExpiredSection(output, errTitle, body);
            } else {

                if (getAppContext() != null
                        && getAppContext().getPageManager() != null
                        && getAppContext().getPageManager().getErrorInfoList() != null) {
                    errorInfo = getAppContext()
                            .getPageManager()
                            .getErrorInfoList()
                            .getErrorInfo(errorCode);
                    if (errorInfo != null) {
                        if (errorInfo.showContactInfo()) {
                            // Contact details are added only when the configured error info asks
                            // for them. They come from the "adminInfo" preference and default to
                            // an empty string.
                            contactSection = getDescriptor(99) + " "
                                    + getContactInfo();
                        }

                        if (!errorInfo.useOriginalMessage()) {
                            errMsg = errorInfo
                                    .getMessage(getAppContext().getMessages());
                        }

                        errTitle = errorInfo
                                .getTitle(getAppContext().getMessages());

                    }
                }

                // The hint is added only when a message is already present and the error type is
                // 1. With an empty or null message, the generic message for the code is used and
                // no hint is given.
                if (errMsg != null && errMsg.length() > 0) {
                    if (errorInfo != null
                            && errorInfo.getErrorType() == 1) {
                        errHint = getDescriptor(2555) + " " + getDescriptor(2556);
                    }
                } else {
                    errMsg = getErrorMessage(errorCode, errMsg);
                }

                // Buttons are built only outside iframe requests. For an iframe request the footer
                // stays null, and the error renders without buttons.
                if (!isIFrameRequest()) {

                    footer = getTagsFactory().newDivTag();
                    Tag continuationBtn = null;
                    // The continue form is added to the footer first, so it appears before the
                    // reprompt and view-details forms.
                    renderContinueFormForRequestInError(footer, errorCode);
                    try {
                        if (isFeatureAvailable("reprompt")
                                && getReportBean().isPrompted()) {
                            WebEvent wb = getRepromptEvent();
                            if (wb != null) {
                                continuationBtn = getEventManager()
                                        .generateForm();
                                Tag continueButton = HTMLHelper
                                        .newInputSubmit(
                                                String.valueOf(wb.getID()),
                                                getDescriptor(1917),
                                                newNamespaceEncoder());
                                continueButton.setCssClass("mstrButton");

                                // used Text child without wrapping Span element.
                                continuationBtn.addTextChild("&nbsp;&nbsp;");

                                continuationBtn.addChild(continueButton);
                                HTMLHelper.generateHiddenInputsForEvent(
                                        continuationBtn.getContent(),
                                        newHiddenInputBuilder(), 0, wb, true);
                                footer.addChild(continuationBtn);
                            }
                        }
                    } catch (WebBeanException wbe) {
                        displayContinueForm = true;
                    }

                    // check whether view details is allowed
                    if (getReportBean().isFeatureAvailable(
                            "report-details")) {
                        WebEvent w = getViewDetailsEvent();
                        if (w != null) {
                            continuationBtn = getEventManager().generateForm();
                            Tag continueButton = HTMLHelper.newInputSubmit(
                                    String.valueOf(w.getID()),
                                    getDescriptor(864), newNamespaceEncoder());
                            continueButton.setCssClass("mstrButton");
                            continuationBtn.addChild(continueButton);
                            HTMLHelper.generateHiddenInputsForEvent(
                                    continuationBtn.getContent(),
                                    newHiddenInputBuilder(), 0, w, true);

                            footer.addChild(continuationBtn);
                        }
                    }
                }

                // The configured message is applied again here because the branch above may have
                // replaced it with the generic message. When the error info says not to use the
                // original message, its text wins in the end.
                if (errorInfo != null && !errorInfo.useOriginalMessage()) {
                    errMsg = errorInfo.getMessage(getAppContext().getMessages());
                }
                if (displayContinueForm) {
                    HTMLHelper.displayError(output, CLASS_NAME, "transformForRequestInError", null, errTitle, errMsg, errHint, contactSection, footer);
                }
                // With the "i-frame" feature, the error is rendered a second time in the iframe
                // form, after the normal error output.
                if (_bean.isFeatureAvailable("i-frame")) {
                    generateErrorForIframe(output, errTitle, errMsg, errHint, contactSection, footer);
                }
                // The error debug flags are OR-ed into the debug flags. This means any later debug
                // output includes the error flags as well.
                debugFlags.setValue(getIntValue(debugFlags)
                        | getIntValue(debugErrorFlags));
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "transformForRequestInError");
        }
    }

    /**
     * Render continue form to call addInbox or updateCache events.
     * 
     * @param footer - containing Tag
     * @param errorCode - error code
     */
    protected void renderContinueFormForRequestInError(Tag footer,
            int errorCode) {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderContinueFormForRequestInError");
        }

        WebEvent wb = getContinueEvent();
        if (wb != null) {
            Tag continuationBtn = getEventManager().generateForm();
            Tag continueButton = HTMLHelper.newInputSubmit(String.valueOf(wb.getID()), getDescriptor(212), newNamespaceEncoder());
            continueButton.setCssClass("mstrButton");
            continuationBtn.addChild(continueButton);

            String objectID = null;
            String lsId = null;
            int lsType = -1;
            boolean reExecuteItem = false;

            //we need to execute the selected Library object
            if (errorCode == -2147205488) {
                AppContext context = getAppContext();
                boolean isFromLibraryNavigation = false;


                //check whether this was from library navigation
                if (context.getCurrentPage().getRoot() instanceof ServletWebComponent) {
                    // Index 0 of the page history is taken as the page being shown. The request
                    // only counts as library navigation when that entry is a "report" page whose
                    // target bean ID equals this report's object ID.
                    PageHistoryItem pageHistoryItem = ((ServletWebComponent) context.getCurrentPage().getRoot()).getPageHistoryList().peekPage(0);

                    if (pageHistoryItem != null && "report".equals(pageHistoryItem.getName())) {
                        String pageHistory = pageHistoryItem.getTargetBeanID();

                        try {
                            objectID = getReportBean().getObjectID();
                        } catch (WebBeanException wbe) {
                            //ignore
                        }
                        // If getObjectID threw, objectID is still null. The equals test then fails
                        // and no re-execute inputs are added.
                        isFromLibraryNavigation = (!StringUtils.isEmpty(pageHistory) && pageHistory.equals(objectID));
                    }
                }

                if (isFromLibraryNavigation) {
                    // The placeholder report IDs are replaced by an empty object ID plus a source
                    // type (1 or 2). This forces the branch below that re-executes by the session
                    // value instead of by object ID.
                    lsId = context.getBrowserSettings().getHttpSessionValue("rpLSId");
                    if (BLANK_XDA_REPORT_ID.equals(objectID)) {
                        objectID = "";
                        lsType = 1;
                    }
                    else if (BLANK_SUBSET_REPORT_ID.equals(objectID)) {
                        objectID = "";
                        lsType = 2;
                    }

                    // The re-execute path is taken only when there is something to re-run, either
                    // an object ID or a session value.
                    if (StringUtils.isNotEmpty(objectID) || StringUtils.isNotEmpty(lsId)) {
                        reExecuteItem = true;
                    }
                }
            }

            MarkupOutput output = continuationBtn.getContent();

            if (reExecuteItem) {
                WebEvent w = null;
                // An object ID takes priority over the session value. Only one of the two events
                // is chosen, and it carries only its own hidden arguments.
                if (StringUtils.isNotEmpty(objectID)) {
                    w = _bean.getWebEvent(4001);
                    HTMLHelper.newInputHidden(w.getArgumentName(1001), objectID, newNamespaceEncoder()).render(output);
                }
                else if (StringUtils.isNotEmpty(lsId)) {
                    w = _bean.getWebEvent(3005);
                    HTMLHelper.newInputHidden(w.getArgumentName(3155), lsId, newNamespaceEncoder()).render(output);
                    HTMLHelper.newInputHidden(w.getArgumentName(3138), String.valueOf(lsType), newNamespaceEncoder()).render(output);
                    HTMLHelper.newInputHidden(w.getArgumentName(3017), String.valueOf(1), newNamespaceEncoder()).render(output);
                }

                if (w != null) {
                    // This hidden input is named after the chosen event's ID and has the value
                    // "1", so that event is posted along with the continue event.
                    HTMLHelper.newInputHidden(String.valueOf(w.getID()), "1", newNamespaceEncoder()).render(output);
                }

                // The continue event goes first and the re-execute event second. Both are written
                // as hidden inputs into the same form.
                ArrayList<WebEvent> list = new ArrayList<WebEvent>();
                list.add(wb);
                list.add(w);
                HTMLHelper.generateHiddenInputsForEventList(output, getContainerServices(), 0, list, isDhtml(), 0, newNamespaceEncoder());

            }
            else {
                HTMLHelper.generateHiddenInputsForEvent(output, newHiddenInputBuilder(), 0, wb, isDhtml());
            }

            footer.addChild(continuationBtn);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderContinueFormForRequestInError");
        }
    }

    /**
     * Generate an error message with the information passed in for the iFrame
     * case. The method will be able make use of the base implementation if the
     * information is not provided.
     * 
     * @param output
     *            the MarkupOutput to display the error to
     * @param errorCode the code of the error that occurred
     * @param msg the object with info on the error that occurred
     */
    public void generateErrorForIframe(MarkupOutput output, int errorCode,
            String msg) {
        generateErrorForIframe(output, getErrorTitle(errorCode), getErrorMessage(errorCode, msg), null, null, null);
    }

    /**
     * Generate an error message with the information passed in for the iFrame
     * case. The method will be able make use of the base implementation if the
     * information is not provided.
     * 
     * @param output
     *            the MarkupOutput to display the error to, could be null in
     *            some mode
     * @param title the title of the error message to provide
     * @param msg the message UI portion of the error message to provide
     * @param hint the hint part of the error message to provide
     * @param contact the contact part of the error message to provide
     * @param footer the footer part of the error message to provide
     */
    @Override
    public void generateErrorForIframe(MarkupOutput output, String title,
            String msg, String hint, String contact, Tag footer) {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "generateErrorForIframe", new Object[] { output, title, msg, hint, contact, footer });
        }
        Tag divTag = null;
        Tag errTag;
        // in block mode, the error is rendered into its own component block
        MarkupOutput tmpOutput = output;
        // In block mode the error goes into its own component block named "report_error", with an
        // errBox property. The block is appended to the output before its content is rendered into
        // it.
        if (isBlockMode()) {
            tmpOutput = WebBeanFactory.getInstance().newMarkupOutput();
            ComponentBlock errBlock = new ComponentBlock("report_error", tmpOutput);
            errBlock.setOrCreateProperty("errBox", "Boolean", "true");
            output.append(errBlock);
            errTag = getTagsFactory().newDivTag();
        } else {
            // otherwise wrap the error in a hidden dummy div
            divTag = getTagsFactory().newDivTag();
            divTag.setId("dummy");
            divTag.setStyle("visibility: hidden");
            errTag = divTag.addChild(getTagsFactory().newDivTag());
        }

        // Both modes produce an element with the ID "report_error" and the iframe and errBox
        // attributes set, whichever container holds it.
        errTag.setId("report_error");
        errTag.setAttribute("iframe", "true");
        errTag.setAttribute("errBox", "true");
        HTMLHelper.displayError(errTag.getContent(), CLASS_NAME, "generateErrorForIframe", null, title, msg, hint, contact, footer);
        if (isBlockMode()) {
            errTag.render(tmpOutput);
        } else if (divTag != null) {
            divTag.render(output);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "generateErrorForIframe");
        }
    }

    /**
     * Renders nothing.
     * 
     * @param output the MarkupOutput to render content to
     * @param errorCode the code of the error that occurred
     * @param statusMessage the object with info on the error that occurred
     * 
     * @deprecated this method renders nothing.
     */
    @Deprecated
    public void renderErrorInfo(MarkupOutput output, int errorCode,
            String statusMessage) {
    }

    /**
     * Renders nothing.
     * 
     * @param output the MarkupOutput to render content to
     * @param errorCode the code of the error that occurred
     * @param statusMessage the object with info on the error that occurred
     * 
     * @deprecated this method renders nothing.
     */
    @Deprecated
    public void renderErrorButtons(MarkupOutput output, int errorCode,
            String statusMessage) {
    }

    /**
     * Get the AnchorTag for the WebEvent argument.
     * 
     * @param e
     *            the WebEvent whose ID will be used to generate this AnchorTag.
     * @return AnchorTag representing the WebEvent data.
     */
    @Override
    protected AnchorTag generateAnchor(WebEvent e) {

        AnchorTag result = super.generateAnchor(e);

        // if we have anchor attribute information, use it
        if (_anchorAttributeInformation != null) {
            // Each key/value pair is applied in insertion order. A later pair with the same key
            // overwrites the attribute set by an earlier one.
            int sz = _anchorAttributeInformation.size();
            for (int i = 0; i < sz; i++) {
                String key = (String) _anchorAttributeInformation.getKey(i);
                String value = (String) _anchorAttributeInformation.get(i);
                // The "iframe" key is not copied as a markup attribute. It switches the anchor's
                // iframe mode instead, and any value other than "true" (in any letter case) turns
                // it off.
                if ("iframe".equals(key)) {
                    // special case for iframe.
                    result.setUseIFrame("true".equalsIgnoreCase(value));
                } else {
                    result.setAttribute(key, value);
                }
            }
        }

        return (result);
    }

    /**
     * Set the object ID and view mode of the report in the provided reexecute
     * event.
     * 
     * @param e
     *            the WebEvent to set arguments
     * @throws WebBeanException if the report's object ID cannot be obtained
     * 
     * @see AbstractWebBeanTransform#setWebReexecuteEventArguments(WebEvent)
     */
    @Override
    public void setWebReexecuteEventArguments(WebEvent e)
            throws WebBeanException {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "setWebReexecuteEventArguments");
        }

        // _rb must be set before this is called, or the call fails. It copies the object ID and
        // view mode into the re-execute event.
        e.setArgumentValue(1001,
                _rb.getObjectID());
        e.setArgumentValue(4115,
                String.valueOf(_rb.getViewMode()));

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setWebReexecuteEventArguments", e);
        }
    }

    /**
     * Returns the event used to re-execute the report.
     * 
     * @see WebBeanTransformBase#getWebReexecuteEvent()
     */
    @Override
    public WebEvent getWebReexecuteEvent() {
        return _rb.getWebEvent(4001);
    }

    private String getReportName() {
        ReportBean rb = getReportBean();
        String reportName = "";
        try {
            // Any exception while reading the name is ignored, and an empty name is returned.
            reportName = rb.getDisplayName();
        } catch (Exception exception) {
        }
        return reportName;
    }

    @Override
    public String getJobExpiredMessage() {
        return SDKHelper.getInboxMessageExpiredDisplayMessage(getReportBean());
    }

    /**
     * Render the error section for an expired job, with a reexecute button if
     * the report has a name.
     * 
     * @param output - the mark up output
     * @param errTitle - error title
     * @param footer - footer of the error message
     */
    @Override
    public void renderJobExpiredSection(MarkupOutput output, String errTitle,
            Tag footer) {
        String errMsg = getJobExpiredMessage();
        String errHint = "";
        WebEvent wb = null;
        // A re-execute button is offered only when the report has a display name. getReportName
        // returns an empty string when reading the name fails, so a failure here also means no
        // button.
        if (!StringUtils.isEmpty(getReportName())) {
            wb = getReexcuteEventFromBean();
            if (wb != null) {
                // The footer passed in is replaced by a new form. The caller's footer is only
                // shown when no re-execute event is available.
                footer = getEventManager().generateForm();
                // The form's submit handler is cleared, so the form posts without any script
                // running first.
                footer.setAttribute("onsubmit", "");
                Tag btn = HTMLHelper.newInputSubmit(String.valueOf(wb.getID()), getReexecuteButtonDescription(), newNamespaceEncoder());
                btn.setCssClass("mstrButton");
                footer.addChild(btn);
                HTMLHelper.generateHiddenInputsForEvent(footer.getContent(), newHiddenInputBuilder(), 0, wb, false, 0, false);
            }
        }
        // The expired-job text goes in the hint position and the message position is null. The
        // same arguments are used for the iframe rendering below.
        HTMLHelper.displayError(output, CLASS_NAME, "renderJobExpiredSection", null, errTitle, null, errMsg, errHint, footer);
        if (_bean.isFeatureAvailable("i-frame")) {
            generateErrorForIframe(output, errTitle, null, errMsg, errHint, footer);
        }
        debugFlags.setValue(getIntValue(debugFlags)
                | getIntValue(debugErrorFlags));
    }

    /**
     * Get the continue event for workflow use.
     * 
     * @return the continue event
     */
    protected WebEvent getContinueEvent() {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getContinueEvent");
        }

        WebEvent wb = _bean.getWebEvent(3026);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getContinueEvent", wb);
        }
        return wb;
    }

    /**
     * Gets the reprompt event if it exists.
     * 
     * @return Returns the reprompt event
     */
    protected WebEvent getRepromptEvent() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getRepromptEvent");
        }

        WebEvent wb = _rb.getWebEvent(4047);

        if (wb != null) {
            wb.setArgumentValue(4136, "true");
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getRepromptEvent", wb);
        }

        return wb;

    }

    /**
     * @see AbstractWebBeanTransform#getErrorTitle(int)
     */
    @Override
    public String getErrorTitle(int errCode) {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getErrorTitle", String.valueOf(errCode));
        }
        String result;
        if (isJobExpired(errCode)) {
            result = getDescriptor(2579);
        } else {
            result = getDescriptor(811);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getErrorTitle", result);
        }

        return result;
    }

    /**
     * Get the error message for the specified error code.
     * 
     * @param errCode
     *            the error code to get the message for
     * @param errMessage
     *            the error message to return back for the error
     * @return the error message to show as the description for this error
     */
    @Override
    public String getErrorMessage(int errCode, String errMessage) {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getErrorMessage", new Object[] { String.valueOf(errCode), errMessage });
        }

        String result;

        switch (errCode) {

            case -2147205473:
                result = getDescriptor(2465);
                break;

            default:
                result = super.getErrorMessage(errCode, errMessage);
                break;

        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getErrorMessage", result);
        }

        return result;

    }

    // processing methods -
//***********************************************************

    /**
     * @see WebBeanTransformBase#renderProcessingInfo(MarkupOutput)
     */
    @Override
    public void renderProcessingInfo(MarkupOutput output) {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderProcessingInfo", output);
        }

        if (_rb == null) {
            super.renderProcessingInfo(output);
        } else {
            // The title, image and details are rendered in that order, and only when a report bean
            // is present.
            renderProcessingInfoTitle(output);
            renderProcessingInfoImage(output);
            renderProcessingInfoDetails(output);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderProcessingInfo");
        }
    }

    /**
     * Render details on the processing information page/.
     * 
     * @param output
     *            the MarkupOutput to render into
     */
    protected void renderProcessingInfoDetails(MarkupOutput output) {

        String reportNameIdentifier = getDescriptor(78);
        String reportName = "";

        if (checkProcessingInfoFlag(1)) {

            try {
                // The report name is HTML-encoded. If it cannot be read, an empty value is still
                // rendered after the identifier.
                reportName = HTMLHelper.encode(_rb.getDisplayName());
            } catch (WebBeanException webException) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "renderProcessingInfoDetails", "Error obtaining report name: " + webException.getMessage());
            }

            renderProcessingInfoData(output, reportNameIdentifier, reportName);
        }
        if (checkProcessingInfoFlag(4)) {

            String reportStatusIdentifier = getDescriptor(91);
            String reportStatusString = "";

            try {
                if (_rb.getReportInstance() != null) {
                    reportStatusString = getReportStatus(_rb.getReportInstance().getStatus());
                }
            } catch (WebObjectsException webObjectsException) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "renderProcessingInfoDetails", "Error obtaining report status: " + webObjectsException.getMessage());
            } catch (WebBeanException webBeanException) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "renderProcessingInfoDetails", "Error obtaining report status: " + webBeanException.getMessage());
            }

            renderProcessingInfoData(output, reportStatusIdentifier, reportStatusString);
        }
        if (checkProcessingInfoFlag(2)) {

            String reportDescriptionIdentifier = getDescriptor(643);
            String reportDescriptionString = "";

            try {
                // A description that is null or empty renders as an empty value. The description
                // is written without encoding only when the "allowHTMLOnObjectDesc" preference is
                // at its default of "1".
                if (_rb.getObjectInfo() != null
                        && _rb.getObjectInfo().getDescription().length() > 0) {
                    if (HTMLHelper.isDefaultPreferenceValue("allowHTMLOnObjectDesc", "1")) {
                        reportDescriptionString = _rb.getObjectInfo().getDescription();
                    } else {
                        reportDescriptionString = HTMLHelper.encode(_rb.getObjectInfo().getDescription());
                    }
                }
            } catch (WebBeanException webBeanException) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "renderProcessingInfoDetails", "Error obtaining report description: " + webBeanException.getMessage());
            }

            renderProcessingInfoData(output, reportDescriptionIdentifier, reportDescriptionString);
        }
    }

    /**
     * Render buttons used with processing information page.
     * 
     * @param output
     *            the MarkupOutput to render content to
     */
    @Override
    public void renderProcessingButtons(MarkupOutput output) {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderProcessingButtons", output);
        }

        renderProcessingInfoSubtitle(output);

        final Tag tag = getTagsFactory().newSpanTag();
        tag.setCssClass("buttonbar");
        MarkupOutput content = tag.getContent();

        // Buttons are rendered in this order: refresh, history list, view details, cancel. Each
        // one renders only when its flag or event allows.
        renderRefreshButton(content);
        renderHistoryListButton(content);
        renderViewDetailsButton(content);
        renderCancelButton(content);

        tag.render(output);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderProcessingButtons");
        }
    }

    /**
     * @return the cancel event
     * 
     * @see AbstractWebBeanTransform#getCancelEvent()
     */
    @Override
    protected WebEvent getCancelEvent() {
        return _bean.getWebEvent(4042);
    }

    /**
     * History List.
     */
    protected void renderHistoryListButton(MarkupOutput output)
            throws IllegalStateException, IllegalArgumentException,
            UnmodifiableException {

        if (checkProcessingButtonsFlag(4)) {

            WebEvent wb = getHistoryListEvent();
            if (wb != null) {
                String hl = getDescriptor(508);
                // When the add-to-history-list event (4030) was found, the button uses descriptor
                // 25 as its label instead of 508.
                if (wb.getID() == 4030) {
                    String histLabel = getDescriptor(25);
                    hl = histLabel;
                }
                renderProcessingButton(output, wb, hl, "waitLink");
            }
        }
    }

    /**
     * Get the event used for the history list button.
     * 
     * @return the history list event, or null if none applies
     */
    protected WebEvent getHistoryListEvent() {

        WebEvent event = null;
        WebInboxSource ws;

        if (_rb != null) {
            // The add event is preferred. The "history-list" event is only used when there is no
            // add event and the message is already saved in the inbox.
            if (isFeatureAvailable("add-to-history-list")) {
                // search for the add-to-history-list event
                event = _rb.getWebEvent(4030);
            }

            if (event == null && _bean.isFeatureAvailable("history-list")) {
                ws = getInboxSource();
                try {
                    if (ws != null && ws.isSavedInInbox(_rb.getMessageID())) {
                        event = _rb.getWebEvent(3018);
                    }
                } catch (WebObjectsException webObjectsException) {
                    Log.logger.logp(Level.WARNING, CLASS_NAME, "getHistoryListEvent", "Could not retrieved status of message in Inbox.");
                } catch (WebBeanException webObjectsException) {
                    Log.logger.logp(Level.WARNING, CLASS_NAME, "getHistoryListEvent", "Could not retrieved report message ID.");
                }
            }
        }
        return (event);
    }

    /**
     * Render the "View details" button.
     */
    protected void renderViewDetailsButton(MarkupOutput output)
            throws IllegalStateException, IllegalArgumentException,
            UnmodifiableException {

        if (checkProcessingButtonsFlag(8)
                && isFeatureAvailable("report-details")) {

            WebEvent wb = getViewDetailsEvent();
            String vd = getDescriptor(864);
            renderProcessingButton(output, wb, vd, "waitLink");
        }
    }

    /**
     * Attempts to get an event for the view details page for the object.
     * 
     * @return WebEvent the event to get an view details page for the object.
     */
    protected WebEvent getViewDetailsEvent() {

        return _bean.getWebEvent(3021);
    }

    // report status methods
//***********
    /**
     * Return a String representing the current status of the report.
     * 
     * @param status
     *            - the status of the report
     * 
     * @return the description of the report status for display purposes
     */
    public String getReportStatus(int status) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getReportStatus", String.valueOf(status));
        }
        String result;

        int descriptorID = getReportStatusDescriptorKey(status);
        result = getDescriptor(descriptorID);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getReportStatus", result);
        }
        return result;
    }

    /**
     * Return the descriptor key for the specified report status. The descripor
     * key is used in getReportStatus to get the descripor.
     * 
     * @param status
     *            - the status of the report
     * @return the descriptor key for the specified report status
     * 
     * @see #getReportStatus(int)
     */
    public static int getReportStatusDescriptorKey(int status) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getReportStatusDescriptorKey", String.valueOf(status));
        }

        int result;

        switch (status) {

            case 0:
                result = 989;
                break;
            case 1:
                result = 92;
                break;
            // Statuses 2 and 8 share descriptor 93, and statuses 19 and 21 share descriptor 2372.
            case 2:
            case 8:
                result = 93;
                break;
            case 3:
                result = 96;
                break;
            case 4:
                result = 95;
                break;
            case 5:
                result = 3681;
                break;
            case 6:
                result = 3682;
                break;
            case 7:
                result = 201;
                break;
            case 9:
                result = 202;
                break;
            case 10:
                result = 203;
                break;
            case 13:
                result = 204;
                break;
            case 14:
                result = 205;
                break;
            case 15:
                result = 206;
                break;
            case 16:
                result = 3754;
                break;
            case 17:
                result = 208;
                break;
            case 19:
            case 21:
                result = 2372;
                break;
            case 22:
                result = 2374;
                break;

            // Unknown statuses, including 11, 12, 18 and 20, are logged and shown with the same
            // descriptor as status 4.
            default:
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getReportStatusDescriptorKey", "the XMLStatus is not valid so we use the default value");
                result = 95;
                break;

        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getReportStatusDescriptorKey", String.valueOf(result));
        }

        return (result);
    }

    // utility methods
//***********
    /**
     * Generate an AnchorTag with the use of iframes taken under
     * consideration.
     * 
     * @param e
     *            the WebEvent to attach to the anchor
     * @param colFetch
     *            not used by this implementation
     * @return AnchorTag with the supplied WebEvent
     */
    protected AnchorTag generateIncFetchAnchor(WebEvent e, boolean colFetch) {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "generateIncFetchAnchor", new Object[] { e, String.valueOf(colFetch) });
        }

        AnchorTag anchor = null;

        // The attribute list lives only for the length of this call. generateAnchor reads it while
        // the anchor is built, and it is cleared straight after, so later anchors made through
        // generateAnchor get no iframe override. A nested call here would replace the list and
        // then clear it early.
        _anchorAttributeInformation = new HashList();
        _anchorAttributeInformation.add("iframe", String.valueOf(isIFrameEnabled()));
        anchor = generateAnchor(e);
        // forget anchor attribute information
        _anchorAttributeInformation = null;

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "generateIncFetchAnchor", anchor);
        }

        return (anchor);
    }

    /**
     * Render the open tag of an AnchorTag with the use of iframes taken under
     * consideration.
     * 
     * @param output
     *            the MarkupOutput to render the AnchorTag to
     * @param e
     *            the WebEvent to attach to the anchor
     * @param colFetch
     *            not used by this implementation
     * 
     * @deprecated
     */
    @Deprecated
    protected void generateIncFetchOpenAnchor(MarkupOutput output,
            WebEvent e, boolean colFetch) {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "generateIncFetchOpenAnchor", new Object[] { output, e, String.valueOf(colFetch) });
        }

        // call generateIncFetchAnchor so that iframes are appended
        // appropriately
        generateIncFetchAnchor(e, colFetch).renderOpenTag(output);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "generateIncFetchOpenAnchor");
        }
    }

    /**
     * Get the report bean associated with this transform.
     * 
     * @return report bean
     */
    protected ReportBean getReportBean() {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getReportBean");
        }

        ReportBean result = _rb;

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getReportBean", result);
        }
        return (result);
    }

    /**
     * Get a WebInboxSource which may be used to find out if the given report
     * is/was saved in the inbox.
     * 
     * @return A WebInboxSource object
     * @see WebFactory#getInboxSource()
     */
    protected WebInboxSource getInboxSource() {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getInboxSource");
        }

        // The inbox source is created once and cached. It is not created while _rb is null, so
        // this can return null.
        if (_inboxSource == null && _rb != null) {
            _inboxSource = _rb.getSessionInfo().getFactory().getInboxSource();
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getInboxSource", _inboxSource);
        }
        return (_inboxSource);
    }

    /**
     * Initialize the properties: the iframe parameter stays on only if the bean
     * supports iframes.
     */
    public void initializeProperties() {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "initializeProperties");
        }

        // check to see if the IFrame parameter is on.
        if (isTrue(iFramePara)
                && _bean.isFeatureAvailable("i-frame")) {
            iFramePara.setValue(Boolean.TRUE);
        } else {
            iFramePara.setValue(Boolean.FALSE);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "initializeProperties");
        }
    }

    /**
     * Whether the iframe parameter is on.
     */
    @Override
    protected boolean isIFrameEnabled() {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "isIFrameEnabled");
        }

        boolean result = isTrue(iFramePara);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "isIFrameEnabled");
        }
        return result;
    }

    /**
     * Render the image to the MarkupOutput. If it is the error image then the
     * width and height are specified.
     * 
     * @param output the MarkupOutput to append the image to
     * @param image the image's resource value
     * 
     * @see AbstractTransform#renderImage(MarkupOutput, String)
     */
    @Override
    public void renderImage(MarkupOutput output, String image) {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderImage", new Object[] { output, image });
        }
        // The comparison ignores case. Only the configured error image gets a fixed size of 55 by
        // 65. Any other image is rendered by the superclass.
        if (image.equalsIgnoreCase(_imgError)) {
            ImageTag img = getTagsFactory().newImageTag();
            img.setSrc(image);
            img.setWidth("55");
            img.setHeight("65");
            img.render(output);
        } else {
            super.renderImage(output, image);
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderImage");
        }
    }

    /**
     * {@inheritDoc}
     * <p>
     * AbstractReportTransform's implementation of this method returns
     * ReportBean.class as the bean type it supports.
     * 
     * @see com.ralrerix.web.transform.FactoryTransform#getSupportedBeanType()
     */
    @Override
    public Class getSupportedBeanType() {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getSupportedBeanType");
        }

        Class result = com.ralrerix.web.beans.ReportBean.class;

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getSupportedBeanType", result);
        }
        return (result);
    }

    /**
     * {@inheritDoc}
     * <p>
     * AbstractReportTransform's implementation of this method returns
     * <code>true</code> iff the Transformable is a ReportBean or ViewBean whose
     * XML status is not 6.
     * 
     * @see AbstractWebBeanTransform#canTransform(Transformable)
     */
    @Override
    public boolean canTransform(Transformable t) {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "canTransform", t);
        }

        boolean result = false;

        // Types other than ReportBean and ViewBean stay false even if the superclass accepts them.
        if (super.canTransform(t)) {

            if (t instanceof com.ralrerix.web.beans.ReportBean) {

                // A bean whose XML status is 6 is refused even when the superclass would accept
                // it.
                result = ((ReportBean) t).getXMLStatus() != 6;
            } else if (t instanceof com.ralrerix.web.beans.ViewBean) {

                result = ((ViewBean) t).getXMLStatus() != 6;
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "canTransform", String.valueOf(result));
        }

        return (result);
    }

    /**
     * Whether the style definition in the report is used.
     * 
     * @return boolean
     */
    protected boolean useBuiltInFormat() {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "useBuiltInFormat");
        }

        boolean result = isTrue(useBuiltInFormatPara);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "useBuiltInFormat", String.valueOf(result));
        }
        return result;

    }

    /**
     * @see AbstractWebBeanTransform#getReexecuteButtonDescription()
     * 
     * @return String
     */
    @Override
    public String getReexecuteButtonDescription() {
        return getDescriptor(3757);
    }

    /**
     * Get the administrator contact information from the preferences.
     * 
     * @return String
     */
    private String getContactInfo() {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getContactInfo");
        }

        String contacts = "";

        if (getAppContext() != null) {

            final Preferences prefs = getAppContext().getPreferences();
            if (prefs != null) {
                // The contact preference defaults to an empty string, so a missing preference adds
                // no contact text.
                contacts = prefs.getValue("adminInfo", contacts);
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getContactInfo", contacts);
        }
        return contacts;
    }

    /**
     * This method will return false if it's in design mode.
     * 
     * @return false by default. It should return true when in design mode.
     */
    protected boolean isDesignMode() {
        return false;
    }

    /**
     * Whether to render Columns in Incremental Fetch.
     * 
     * @return true if Column Incremental Fetch is needed.
     * 
     */
    private boolean shouldRenderColumnsInrenmetnalFetch() {

        boolean shouldRenderColumnsInrenmetnalFetch = true;

        try {
            // Design mode and cube reports never show column incremental-fetch arrows.
            if (isDesignMode() || isCubeReport()) {
                shouldRenderColumnsInrenmetnalFetch = false;
            } else {
                // View mode 2 is taken as graph mode. In graph mode, column arrows are left out
                // only when DHTML is on and scrollers are shown.
                boolean graphMode = getReportBean().getViewBean().getViewMode() == 2;
                if (graphMode) {
                    shouldRenderColumnsInrenmetnalFetch = !isDhtml()
                            || !isTrue(showScroller);
                }
            }
        } catch (WebBeanException wbe) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "shouldRenderColumnsInrenmetnalFetch", wbe.getMessage());
        }

        return shouldRenderColumnsInrenmetnalFetch;

    }

    /**
     * Render the arrow cue for Column Incremental fetch.
     * 
     * @param output -
     *            markupOutput.
     * 
     */
    public void renderColumnsIncrementalFetchPrevious(MarkupOutput output) {
        if (shouldRenderColumnsInrenmetnalFetch()) {
            renderColumnsIncrementalFetch(output, getPreviousColumnsEvent(), "mstrFetchIcon mstrFetchPrevious");
        }
    }

    /**
     * Render the arrow cue for Column Incremental fetch.
     * 
     * @param output -
     *            markupOutput.
     * 
     */
    public void renderColumnsIncrementalFetchNext(MarkupOutput output) {
        if (shouldRenderColumnsInrenmetnalFetch()) {
            renderColumnsIncrementalFetch(output, getNextColumnsEvent(), "mstrFetchIcon mstrFetchNext");
        }
    }

    /**
     * Render the arrow cue for Column Incremental fetch.
     * 
     * @param output -
     *            markupOutput.
     * @param event -
     *            WebEvent.
     * @param cssClass -
     *            css class of the arrow image.
     * 
     */
    protected void renderColumnsIncrementalFetch(MarkupOutput output,
            WebEvent event, String cssClass) {

        if (event != null) {
            AnchorTag anchor = generateIncFetchAnchor(event,
                    isTrue(generateJSForDrillCheckBoxesForIncFetch));
            // The "ty" attribute marks this anchor as an incremental-fetch link.
            anchor.setAttribute("ty", "if");
            ImageTag span = getTagsFactory().newImageTag();
            // A blank image is shown, and the arrow look comes from the CSS class passed in.
            span.setSrc(_imgBlank);
            span.setWidth("5");
            span.setHeight("10");
            span.setAttribute("name", "colFetchArrow");
            span.setAlt(getDescriptor(161));
            span.setCssClass(cssClass);

            anchor.addChild(span);
            anchor.render(output);

        }
    }

    /**
     * Get the next Columns Event for Next Columns Incremental Fetch.
     * 
     * @return the WebEvent.
     */
    protected WebEvent getNextColumnsEvent() {
        WebEvent webEvent = null;

        try {
            if (getReportBean() != null) {

                ReportPageInfo pageInfo = getReportBean().getReportPageInfo();
                int x = pageInfo.getPageXPosition();
                x++;
                // Column pages are indexed from zero. With a page set 3 wide and the current x at
                // 1, the next x is 2 and is allowed. From x = 2 the next x would be 3, so no event
                // is returned.
                if (x <= pageInfo.getPageSetWidth() - 1) {
                    webEvent = getReportBean().getWebEvent(
                            4050);
                    if (webEvent != null) {
                        // The row position is passed on unchanged, so only the column page moves.
                        webEvent.setArgumentValue(
                                4142,
                                String.valueOf(x));
                        webEvent.setArgumentValue(
                                4143,
                                String.valueOf(pageInfo.getPageYPosition()));
                    }
                }
            }
        } catch (WebBeanException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getNextColumnsEvent", "EXCEPTION", e);
        }
        return webEvent;
    }

    /**
     * Get the previous Columns Event for Next Columns Incremental Fetch.
     * 
     * @return the WebEvent.
     */
    protected WebEvent getPreviousColumnsEvent() {
        WebEvent webEvent = null;

        if (getReportBean() != null) {
            ReportPageInfo pageInfo = getReportBean().getReportPageInfo();
            int x = pageInfo.getPageXPosition();
            x--;
            // The left edge is x = 0. Moving back from 0 gives -1, so no previous-columns event is
            // created.
            if (x >= 0) {
                webEvent = getReportBean().getWebEvent(
                        4050);
                if (webEvent != null) {
                    webEvent.setArgumentValue(
                            4142,
                            String.valueOf(x));
                    webEvent.setArgumentValue(
                            4143,
                            String.valueOf(pageInfo.getPageYPosition()));
                }
            }
        }
        return webEvent;
    }

    /**
     * Check whether the report is a datamart, a cube report or an incremental
     * refresh report.
     * 
     * @return true if the report is not viewable
     */
    public boolean isNonViewableReport() {
        // The report is non-viewable if any one of the three checks is true.
        return isDatamart() || isCubeReport() || isIncRefreshReport();
    }

    /**
     * Check if the report is a datamart.
     * 
     * @see isCubeReport
     * @return true if report is a datamart
     */
    public boolean isDatamart() {
        boolean result = false;

        if (getReportBean() != null) {
            result = getReportBean().isFeatureAvailable(
                    "is-datamart");
        }
        return result;
    }

    /**
     * Check if the report is a cube report, judged by its object subtype.
     * 
     * @see isDatamart
     * @return true if report is a cube report.
     */
    public boolean isCubeReport() {
        boolean result = false;
        try {
            if (getReportBean() != null
                    && getReportBean().getObjectName() != null) {
                // Request type 2 is checked first, and when it matches, the subtype is never
                // looked at. A report of that request type therefore reports false here even if
                // its subtype would match.
                if (getReportBean().getReportData() != null
                        && getReportBean().getReportData().getRequestType() == 2) {
                    // request type 2 is never treated as a cube report
                } else if (getReportBean().getObjectInfo() != null) {
                    // Both subtypes 776 and 779 count as cube reports.
                    result = (getReportBean().getObjectInfo().getSubType() == 776 || getReportBean().getObjectInfo().getSubType() == 779);
                }
            }
        } catch (WebBeanException wbe) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "isCubeReport", "EXCEPTION", wbe);
        }
        return result;
    }

    /**
     * Check wheher the report is an incremental refresh report.
     * 
     * @return true if it is an Incremental Refresh Report.
     */
    public boolean isIncRefreshReport() {
        boolean result = false;
        try {
            if (getReportBean() != null
                    && getReportBean().getObjectName() != null) {
                // This is the same request-type check as in isCubeReport, so both methods treat
                // these reports alike.
                if (getReportBean().getReportData() != null
                        && getReportBean().getReportData().getRequestType() == 2) {
                    // request type 2 is never treated as an incremental refresh report
                } else if (getReportBean().getObjectInfo() != null) {
                    result = (getReportBean().getObjectInfo().getSubType() == 777);
                }
            }
        } catch (WebBeanException wbe) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "isIncRefreshReport", "EXCEPTION", wbe);
        }
        return result;
    }

}
