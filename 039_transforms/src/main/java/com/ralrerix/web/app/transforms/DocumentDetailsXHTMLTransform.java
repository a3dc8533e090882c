/*
 * Builds an XHTML details block for a document bean. The block holds the name (optionally as an
 * execute link), description, owner, path, server name, message ID and document ID, followed by
 * each child report rendered through its own transform. transformForRequestSuccessful first loads
 * the document message into the _docMessage field through initializeDocumentMessage. The
 * message-based render methods read that field, so they output nothing for the message if they run
 * before it is loaded. Each section is gated by a bit of the levelFlag formal parameter through
 * checkLevel. The processing and waiting-for-input states reuse the success rendering, while the
 * error state renders an error section instead.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.PathBean;
import com.ralrerix.web.app.utils.BeanHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.BeanContext;
import com.ralrerix.web.beans.DocumentBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.TransformInstance;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanError;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebDocumentMessage;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.KeyDoesNotExistException;
import com.ralrerix.web.transform.TransformDoesNotExistException;

import java.util.Iterator;

public class DocumentDetailsXHTMLTransform extends AbstractDocumentTransform {
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.DocumentDetailsXHTMLTransform";

    /**
     * Request key that decides whether renderName wraps the name in an execute link; only a value
     * that compares equal to "1" enables it.
     */
    private static final String RK_ALLOW_EXECUTE_DOCUMENT = "allowExecute";

    /**
     * Message cached by initializeDocumentMessage and read through getDocumentMessage; it stays
     * null until that call succeeds, and the render methods treat null as "skip this section".
     */
    private WebDocumentMessage _docMessage = null;

    /**
     * Level constants are single bits that combine by OR; for example, a levelFlag of 1|2|4 = 7
     * selects name, description and owner only.
     */
    public static final int LEVEL_NAME = 1;

    public static final int LEVEL_DESCRIPTION = 2;

    public static final int LEVEL_OWNER = 4;

    public static final int LEVEL_SERVER_NAME = 32;

    public static final int LEVEL_PATH = 64;

    public static final int LEVEL_MESSAGE_ID = 128;

    public static final int LEVEL_DOCUMENT_ID = 256;

    /**
     * -1 in two's complement has every bit set, so it includes each of the level bits above.
     */
    public static final int LEVEL_ALL = -1;

    public static final String FP_LEVEL_FLAG = "levelFlag";

    public static final String FP_REPORT_DETAIL_STYLE = "reportDetailsStyle";

    public static final String FP_DOCUMENT_PATH_STYLE = "documentPathStyle";

    /**
     * Bitmask of LEVEL_* values consulted by checkLevel; its default is LEVEL_ALL.
     */
    public FormalParameter levelFlag;

    /**
     * Style name used by getReportPathTransform for each child report; when it is empty, a
     * ReportDetailsXHTMLTransform is added instead.
     */
    public FormalParameter reportDetailsStyle;

    /**
     * Style name applied to the PathBean in getDocumentPath; when it is empty, no path markup is
     * produced.
     */
    public FormalParameter documentPathStyle;

    public DocumentDetailsXHTMLTransform() {
        this._docMessage = null;

        // cssFile and cssPrefix are reset to empty strings and exposed as usable parameters;
        // _cssPrefix is prepended to every CSS class in transformForRequestSuccessful.
        cssFile.setValue("");
        this.setAnnotation(cssFile, FormalParameterAnnotation.USABLE);

        cssPrefix.setValue("");
        this.setAnnotation(cssPrefix, FormalParameterAnnotation.USABLE);

        // Defaulting to LEVEL_ALL means every section is shown unless a narrower mask is
        // configured.
        levelFlag = this.addFormalParameter(FP_LEVEL_FLAG, 2, LEVEL_ALL,
                "Indicates the level of information to use when rendering this transform.");
        this.setAnnotation(levelFlag, FormalParameterAnnotation.USABLE);

        this.reportDetailsStyle = this.addFormalParameter(FP_REPORT_DETAIL_STYLE, 1, "",
                "The name of the style used to show the report details for each of the reports in the document.");
        this.setAnnotation(reportDetailsStyle, FormalParameterAnnotation.USABLE);

        this.documentPathStyle = this.addFormalParameter(FP_DOCUMENT_PATH_STYLE, 1, "",
                "The name of the style used to show the document path.");
        this.setAnnotation(documentPathStyle, FormalParameterAnnotation.USABLE);

        // Explicitly hide FP's that have no use in this transform
        this.setAnnotation(extraUrl, FormalParameterAnnotation.NOT_USED);
        this.setAnnotation(imgError, FormalParameterAnnotation.NOT_USED);
    }

    /**
     * @return document message object.
     */
    protected WebDocumentMessage getDocumentMessage() {
        // Returns only the cached field and does not fetch anything, so callers depend on
        // initializeDocumentMessage having run first.
        final String METHOD_NAME = "getDocumentMessage";

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME, _docMessage);
        }
        return (_docMessage);
    }

    /**
     * Initialize the Message Bean retrieved from the web API.
     */
    protected void initializeDocumentMessage() throws WebBeanException, WebObjectsException {
        final String METHOD_NAME = "initializeDocumentMessage";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME);
        }

        try {
            // There is no catch here, so WebBeanException or WebObjectsException propagates to
            // transformForRequestSuccessful; the finally block only logs the exit. On failure the
            // field keeps its previous value.
            _docMessage = this.getDocumentBean().getDocumentInstance().getMessage(true);
        }
        finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASS_NAME, METHOD_NAME);
            }
        }
    }

    @Override
    public void transformForRequestInError(MarkupOutput outputToRenderTo) {
        final String METHOD_NAME = "transformForRequestInError";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, new Object[] { outputToRenderTo });
        }

        // Generic message built from descriptors 640 and 641 plus a newline; it prefixes the error
        // details in both displayError branches.
        String description = getDescriptor(640) + " "
                + getDescriptor(641) + "\n";
        WebBeanError errorInfo = getDocumentBean().getErrorInfo();
        if (errorInfo != null) {
            int errorCode = errorInfo.getErrorCode();
            // No tag is built, so renderJobExpiredSection receives null.
            Tag tag = null;
            // An expired job gets its own section titled from the error code; every other code
            // falls through to the generic error display.
            if (isJobExpired(errorCode)) {
                renderJobExpiredSection(outputToRenderTo, getErrorTitle(errorCode), tag);
            }
            else {
                Exception cause = null;
                // The instanceof test turns a null cause, or a Throwable that is not an Exception,
                // into null before it is passed to displayError.
                if (errorInfo.getCause() instanceof Exception) {
                    cause = (Exception) errorInfo.getCause();
                }
                String details = errorInfo.getErrorMessage();
                // Shows descriptor 813 as the title, with the generic text followed by the bean's
                // error message.
                displayError(
                        outputToRenderTo,
                        CLASS_NAME, METHOD_NAME,
                        cause,
                        getDescriptor(813),
                        description + details);
            }
        }
        else {
            // no error info available
            displayError(
                    outputToRenderTo,
                    CLASS_NAME, METHOD_NAME,
                    null, getDescriptor(813),
                    description
                    );
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }

    @Override
    public void transformForRequestWaitingForUserInput(MarkupOutput outputToRenderTo) {
        final String METHOD_NAME = "transformForRequestWaitingForUserInput";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, new Object[] { outputToRenderTo });
        }

        // There should be not difference in rendering for document details
        // whether the Request has finished.
        transformForRequestSuccessful(outputToRenderTo);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }

    @Override
    public void transformForRequestProcessing(MarkupOutput outputToRenderTo) {
        final String METHOD_NAME = "transformForRequestProcessing";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, outputToRenderTo);
        }

        // There should be not difference in rendering for document details
        // whether the Request has finished.
        transformForRequestSuccessful(outputToRenderTo);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }

    /**
     * Transform Document details.
     */
    @Override
    public void transformForRequestSuccessful(MarkupOutput outputToRenderTo) {
        final String METHOD_NAME = "transformForRequestSuccessful";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, outputToRenderTo);
        }

        try {
            // The message must be loaded before any render call below; if loading throws, the
            // catch blocks log it and nothing at all is written for this transform.
            initializeDocumentMessage();
            // If a layout is rendered it replaces the default
            // rendering of the document details below.
            if (!renderLayout(outputToRenderTo))
            {
                // A wrapper div gets one child div per section, in the order they appear on the
                // page. Each child div is added even when its render method writes nothing (for
                // example when its level bit is off), so it may be left empty. With a prefix of
                // "dd_", the classes become "dd_reportDetails", "dd_name" and so on.
                Tag tag = this.getTagsFactory().newDivTag();
                tag.setCssClass(_cssPrefix + "reportDetails");

                // Add the name
                Tag name = tag.addChild("div");
                name.setCssClass(_cssPrefix + "name");
                renderName(name.getContent());

                // Add the description
                Tag descr = tag.addChild("div");
                descr.setCssClass(_cssPrefix + "description");
                renderDescription(descr.getContent());

                // Add the owner
                Tag owner = tag.addChild("div");
                owner.setCssClass(_cssPrefix + "owner");
                renderOwner(owner.getContent());

                // Add the path
                Tag path = tag.addChild("div");
                path.setCssClass(_cssPrefix + "reportPath");
                renderPath(path.getContent());

                // Add the server name
                Tag serverName = tag.addChild("div");
                serverName.setCssClass(_cssPrefix + "server");
                renderServerName(serverName.getContent());

                // Add the message ID
                Tag msgID = tag.addChild("div");
                msgID.setCssClass(_cssPrefix + "msgID");
                renderMessage(msgID.getContent());

                // Add the document ID
                Tag docID = tag.addChild("div");
                docID.setCssClass(_cssPrefix + "docID");
                renderDocumentID(docID.getContent());

                // Add the children
                Tag children = tag.addChild("div");
                children.setCssClass(_cssPrefix + "children");
                renderChildrenDetails(children.getContent());

                // The tree is written to the output only after every section has filled its child
                // div.
                tag.render(outputToRenderTo);

            }
        }
        catch (WebBeanException e) {
            // Both exception types are logged at WARNING and swallowed, so the caller gets no
            // signal beyond possibly missing markup.
            Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "Could not render Document" + " ("
                    + e + "): ", e.getMessage());
        }
        catch (WebObjectsException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "Could not render Document" + " ("
                    + e + "): ", e.getMessage());
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }

    /**
     * Render simple property(without sub properties).
     * 
     * @param title
     *            to display
     * @param value
     *            of the property to display, could be String or null result
     */
    private void renderSimpleProperty(MarkupOutput outputToRenderTo, String title, String value,
            boolean isHTML) {
        final String METHOD_NAME = "renderSimpleProperty";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, new Object[] { outputToRenderTo, title, value,
                    Boolean.valueOf(isHTML) });
        }

        // Writes a label element holding the title, followed by a span holding the value.
        Tag label = this.getTagsFactory().newTag("label");
        label.addTextChild(title);
        label.render(outputToRenderTo);

        Tag val = this.getTagsFactory().newSpanTag();
        // The isHTML flag is passed through to addTextChild and decides how the value is added to
        // the span.
        val.addTextChild(value, isHTML);
        val.render(outputToRenderTo);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }

    /**
     * Checks if specified level is true for this transform.
     * 
     * @param level
     *            the level to test for (must be valid for this transform)
     * 
     * @return true if the level is true, false otherwise
     */
    protected boolean checkLevel(int level) {
        final String METHOD_NAME = "checkLevel";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, String.valueOf(level));
        }

        // Delegates to the inherited two-argument checkLevel, passing this transform's levelFlag
        // parameter as the mask.
        boolean res = checkLevel(level, this.levelFlag);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME, String.valueOf(res));
        }
        return res;
    }

    /**
     * Renders the <b>description</b> property.
     * 
     * @param outputToRenderTo
     * Markup output object to which the description to be written.
     */
    public void renderDescription(MarkupOutput outputToRenderTo) {
        final String METHOD_NAME = "renderDescription";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, outputToRenderTo);
        }

        WebDocumentMessage message = getDocumentMessage();

        // The null check on message comes first, which keeps the later getObjectDescription calls
        // from running on null; a null or zero-length description skips the section.
        if (message != null && this.checkLevel(LEVEL_DESCRIPTION)
                && message.getObjectDescription() != null
                && message.getObjectDescription().length() > 0) {
            String desc = message.getObjectDescription();

            // The comparison of the default preference allowHTMLOnObjectDesc against "0" decides
            // whether the description is added as HTML.
            boolean isHTML = HTMLHelper.isDefaultPreferenceValue("allowHTMLOnObjectDesc", "0");

            renderSimpleProperty(outputToRenderTo, getDescriptor(643),
                    desc, isHTML);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }

    /**
     * Renders the <b>owner</b> property.
     * 
     * @param outputToRenderTo
     * Markup output object to which the owner to be written.
     */
    public void renderOwner(MarkupOutput outputToRenderTo) {
        final String METHOD_NAME = "renderOwner";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, outputToRenderTo);
        }

        WebDocumentMessage message = getDocumentMessage();

        // The owner is skipped when there is no message, the LEVEL_OWNER bit is off, or the
        // creator is null or empty.
        if (message != null && this.checkLevel(LEVEL_OWNER) && message.getObjectCreator() != null
                && message.getObjectCreator().length() > 0) {
            // The label is descriptor 60 plus a colon, and the creator value is passed with isHTML
            // set to true.
            renderSimpleProperty(outputToRenderTo, getDescriptor(60) + ":",
                    message.getObjectCreator(), true);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }

    /**
     * Render the <b>Name</b> property (the property will be displayed as the
     * link).
     * 
     * @param outputToRenderTo
     * Markup output object to which the name to be written.
     */
    public void renderName(MarkupOutput outputToRenderTo) {
        final String METHOD_NAME = "renderName";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, outputToRenderTo);
        }

        WebDocumentMessage message = getDocumentMessage();

        if (message != null && this.checkLevel(LEVEL_NAME)) {
            // The execute event is fetched, and its arguments are set, whenever the name is shown,
            // even if the link ends up not being allowed.
            WebEvent executeEvent = getExecuteEvent(message);
            boolean allowExecuteDocument = false;
            Tag anchor = null;
            // By default the span goes straight to the output; when a link is allowed, the span is
            // written into the anchor's content instead, and the anchor is rendered afterwards.
            MarkupOutput anchorContent = outputToRenderTo;
            RequestKeys rk = getRequestKeys();
            if (rk != null) {
                // Check if the allow execute document rk is set.
                if (rk.getValue(RK_ALLOW_EXECUTE_DOCUMENT) != null) {
                    // compareTo("1") == 0 matches only the exact string "1", so values such as
                    // "true" or " 1" leave the link off.
                    allowExecuteDocument =
                            (rk.getValue(RK_ALLOW_EXECUTE_DOCUMENT).compareTo("1") == 0);
                }
            }
            // Both conditions are needed: with no parent event there is nothing to link to, even
            // when the request key allows execution.
            if (allowExecuteDocument && executeEvent != null) {
                anchor = generateAnchor(executeEvent);
                anchorContent = anchor.getContent();
            }

            Tag span = this.getTagsFactory().newSpanTag();
            // The display name is added with the HTML flag set to true.
            span.addTextChild(message.getDisplayName(), true);
            span.render(anchorContent);

            if (anchor != null)
                anchor.render(outputToRenderTo);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }

    /**
     * Renders the <b>server name</b> property.
     * 
     * @param outputToRenderTo
     * Markup output object to which the server name to be written.
     */
    public void renderServerName(MarkupOutput outputToRenderTo) {
        final String METHOD_NAME = "renderServerName";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, outputToRenderTo);
        }

        if (this.checkLevel(LEVEL_SERVER_NAME)) {
            // Starts as an empty string, so when the lookup fails or the context is not an
            // AppContext the label is still rendered, with an empty value.
            String serverName = "";
            // Try to retrieve the serverName
            BeanContext context = this.getDocumentBean().getBeanContext();
            if (context != null && context instanceof AppContext) {
                AppContext appContext = (AppContext) context;
                try {
                    // Any exception in this chain, including a null session manager or session, is
                    // caught and logged at WARNING rather than aborting the details block.
                    serverName = appContext.getAppSessionManager().getActiveSession().getServerName();
                }
                catch (Exception x) {
                    Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME,
                            "Could not retrieve server name", x);
                }
            }

            renderSimpleProperty(outputToRenderTo, getDescriptor(36) + ":",
                    serverName, true);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }

    /**
     * Renders the <b>Document ID</b> property.
     * 
     * @param outputToRenderTo
     * Markup output object to which the document id to be written.
     */
    public void renderDocumentID(MarkupOutput outputToRenderTo) {
        final String METHOD_NAME = "renderDocumentID";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, outputToRenderTo);
        }

        if (this.checkLevel(LEVEL_DOCUMENT_ID)) {
            // Defaults to an empty string so that a failing getObjectID still renders the label
            // with an empty value.
            String docID = "";
            // Try to retrieve the DocumentID
            DocumentBean document = this.getDocumentBean();
            try {
                docID = document.getObjectID();
            }
            catch (Exception x) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "Could not render Document ID",
                        x);
            }

            // NOTE: Every document has an ID
            renderSimpleProperty(outputToRenderTo, getDescriptor(3333) + ":", docID, false);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }

    /**
     * Get the transform used to render the document's path: the style named by
     * the documentPathStyle formal parameter, or a default ObjectPathXHTMLTransform.
     * 
     * @param node
     *            document bean to add the path transform to
     * 
     * @deprecated
     */
    @Deprecated
    protected TransformInstance getDocumentPathTransform(DocumentBean node) {
        // The named style is used if it is non-empty and addStyle returns a transform; otherwise
        // an ObjectPathXHTMLTransform is added. For a bean named "doc1", that default is keyed
        // "doc1_MSTRDefaultTransform".
        String styleName = getStringValue(this.documentPathStyle);
        TransformInstance ti = null;

        if (StringUtils.isNotEmpty(styleName)) {
            ti = BeanHelper.addStyle(node, styleName);
        }

        if (ti == null) {
            ti = node.addTransform(new ObjectPathXHTMLTransform());
            try {
                // If setting the key fails, the failure is logged and the instance is still
                // returned, without that key.
                ti.setKey(node.getName() + "_MSTRDefaultTransform"); //$NON-NLS-1$
            }
            catch (Exception e) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getDocumentPathTransform",
                        "Key could not be defined for default transform", e);
            }
        }
        return ti;
    }

    /**
     * Render Document's <b>Path</b> property.
     * 
     * @param outputToRenderTo
     *            markup output to render folder path to
     */
    public void renderPath(MarkupOutput outputToRenderTo) {
        final String METHOD_NAME = "renderPath";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, outputToRenderTo);
        }

        try {
            // The catch-all below keeps a path failure from stopping the remaining sections,
            // because transformForRequestSuccessful calls renderPath between the owner and server
            // sections.
            if (this.checkLevel(LEVEL_PATH)) {
                Tag label = this.getTagsFactory().newTag("label");
                label.addTextChild(getDescriptor(651));
                label.render(outputToRenderTo);

                Tag span = this.getTagsFactory().newSpanTag();
                // getDocumentPath returns null when the PathBean or the path style is missing; the
                // span is then given that null child.
                span.addChild(getDocumentPath());
                span.render(outputToRenderTo);
            }
        }
        catch (Exception e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "Could not render path.", e);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }

    /**
     * Add the path style to the PathBean, transform it and return the output.
     * 
     * @return MarkupOutput, or null if there is no PathBean or no path style
     */
    private MarkupOutput getDocumentPath() {
        final String METHOD_NAME = "getDocumentPath";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME);
        }

        // The output is created before the checks, but both early exits return null rather than
        // this empty output.
        MarkupOutput out = WebBeanFactory.getInstance().newMarkupOutput();
        if (getPathBean() == null) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME,
                    "Cannot find PathBean");
            return null;
        }
        else {
            // Retrieve the pathbean from the root bean
            Transformable pathBean = getPathBean();

            // Retrieve the name of the style for the path
            String styleName = getStringValue(this.documentPathStyle);
            if (StringUtils.isEmpty(styleName)) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "The style specified as  formal parameter '" +
                        FP_DOCUMENT_PATH_STYLE + "' is empty");
                return null;
            }

            // Add the style to the pathbean
            BeanHelper.addStyle(pathBean, styleName);

            try {
                // Each of the four exceptions below is logged at WARNING, and the output is
                // returned even if nothing was appended to it.
                out.append(pathBean.transform(styleName));
            }
            catch (IllegalArgumentException e) {
                Log
                        .logger
                        .logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "Error transforming the PathBean with style: '" + styleName + "'.", e);
            }
            catch (IllegalStateException e) {
                Log
                        .logger
                        .logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "Error transforming the PathBean with style: '" + styleName + "'.", e);
            }
            catch (TransformDoesNotExistException e) {
                Log
                        .logger
                        .logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "Error transforming the PathBean with style: '" + styleName + "'.", e);
            }
            catch (KeyDoesNotExistException e) {
                Log
                        .logger
                        .logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "Error transforming the PathBean with style: '" + styleName + "'.", e);
            }

        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME, out);
        }
        return out;
    }

    /**
     * Get the existing <b>PathBean</b> under the root bean.
     * 
     * @return PathBean, or null if there is none
     */
    private PathBean getPathBean() {
        PathBean pathBean = null;
        // look up an existing PathBean under the root
        pathBean = (PathBean) this._bean.getRoot().getChildByClass(PathBean.class);

        return pathBean;
    }

    /**
     * Render this document <b>Message ID</b>.
     * 
     * @param outputToRenderTo
     *            markup output to render message ID to
     */
    public void renderMessage(MarkupOutput outputToRenderTo) {
        final String METHOD_NAME = "renderMessage";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, outputToRenderTo);
        }

        WebDocumentMessage message = getDocumentMessage();

        if (message != null && this.checkLevel(LEVEL_MESSAGE_ID)) {
            // Shows the message ID under descriptor 80, passed with isHTML set to false.
            renderSimpleProperty(outputToRenderTo, getDescriptor(80), message
                    .getID(), false);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }

    /**
     * Get ReportDetailsXHTMLTransform, either the default one or
     * a specified one.
     * 
     * @param rb
     *            Report bean to add transform reportDetailXHTMLTransform to.
     * @return TransformInstance the transform instance.
     */
    protected TransformInstance getReportPathTransform(ReportBean rb) {
        // Follows the same fallback as getDocumentPathTransform: the configured style if addStyle
        // yields a transform, otherwise a ReportDetailsXHTMLTransform keyed by the report name,
        // for example "r1_MSTRDefaultTransform".
        String styleName = getStringValue(this.reportDetailsStyle);
        TransformInstance ti = null;

        if (StringUtils.isNotEmpty(styleName)) {
            ti = BeanHelper.addStyle(rb, styleName);
        }

        if (ti == null) {
            ti = rb.addTransform(new ReportDetailsXHTMLTransform());
            try {
                // A key failure is only logged; renderChildrenDetails then transforms with
                // whatever getKey returns for this instance.
                ti.setKey(rb.getName() + "_MSTRDefaultTransform"); //$NON-NLS-1$
            }
            catch (Exception e) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getReportPathTransform",
                        "Key could not be defined for default transform", e);
            }
        }
        return ti;
    }

    
    /**
     * Render all the <b>children</b> Report properties.
     * 
     * @param outputToRenderTo
     *            markup output to render children to
     */
    public void renderChildrenDetails(MarkupOutput outputToRenderTo) {
        final String METHOD_NAME = "renderChildrenDetails";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, outputToRenderTo);
        }
        try {
            // A WebBeanException from getReports skips all reports and is caught by the outer
            // handler; a failure on one report is caught inside the loop and does not stop the
            // others.
            Iterator reports = getDocumentBean().getReports();

            while (reports.hasNext()) {
                ReportBean report = null;
                TransformInstance reportTransform = null;
                try {
                    // A ClassCastException from a non-ReportBean element is also caught by the
                    // inner catch and logged.
                    report = (ReportBean) reports.next();
                    reportTransform = getReportPathTransform(report);
                    // Each report is rendered by the key of the transform that was just chosen for
                    // it, and its markup is appended in iteration order.
                    outputToRenderTo.append(report.transform(reportTransform.getKey()));
                }
                catch (Exception x) {
                    Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME,
                            "Could not render ReportTransform", x);
                }

            }

        }
        catch (WebBeanException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME,
                    "Could not retrieve Reports from DocumentBean.", e);
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }

    /**
     * @return the parent's execute document event with the document and
     *         message IDs set, or null if there is none
     * @param message
     */
    protected WebEvent getExecuteEvent(WebDocumentMessage message) {
        final String METHOD_NAME = "getExecuteEvent";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, message);
        }

        WebEvent e = null;
        // Without a parent bean, no event is returned, which makes renderName show a plain name.
        if (getDocumentBean().getParent() != null) {
            e = getDocumentBean().getParent().getWebEvent(32001);
        }
        if (e != null) {
            // The message's object ID and message ID are set as arguments 1001 and 32202 on the
            // event returned by the parent.
            e.setArgumentValue(1001, message.getObjectID());
            e.setArgumentValue(32202, message.getID());
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME, e);
        }
        return (e);
    }

    @Override
    public boolean canTransform(Transformable b) {
        // Accepts exactly the beans that the inherited supports check accepts.
        return supports(b);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Class getSupportedBeanType() {
        final String METHOD_NAME = "getSupportedBeanType";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME);
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME, DocumentBean.class);
        }
        // Declares DocumentBean as the bean type this transform works on.
        return (DocumentBean.class);
    }

    public String getDescription() {
        final String METHOD_NAME = "getDescription";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME);
        }
        String res = "This is the Transform that displays the details of a document."; //$NON-NLS-1$
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME, res);
        }
        return (res);
    }

    @Override
    public WebEvent getWebReexecuteEvent() {
        // Asks the root bean for event 32001, the same event ID that getExecuteEvent requests from
        // the parent, but sets no arguments on it here.
        return (getDocumentBean().getRoot().getWebEvent(32001));
    }
}
