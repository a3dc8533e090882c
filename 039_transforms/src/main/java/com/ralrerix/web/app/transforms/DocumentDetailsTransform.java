package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.utils.BeanHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.BeanContext;
import com.ralrerix.web.beans.DocumentBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanError;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebDocumentMessage;
import com.ralrerix.web.objects.WebMessage;
import com.ralrerix.web.objects.WebMessages;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

import java.util.Iterator;

/**
 * <p>This Transform renders information about the document passed in to be transformed.</p>
 * 
 *
 * <p>The supported FormalParameters of this transform are stored in the following static fields:</p>
 * <ul>
 *	<li>{@link #FP_SHOW_DOCUMENT_NAME}
 * 	<li>{@link #FP_SHOW_PARENT_FOLDER}
 * 	<li>{@link #FP_SHOW_SERVER_NAME}
 * 	<li>{@link #FP_SHOW_DOCUMENT_PATH}
 * 	<li>{@link #FP_SHOW_DOCUMENT_MESSAGE}
 * 	<li>{@link #FP_SHOW_HR1}
 * 	<li>{@link #FP_SHOW_HR2}
 * 	<li>{@link #FP_REPORT_DETAIL_STYLE}
 * 	<li>{@link #FP_DOCUMENT_PATH_STYLE}
 * </ul>
 */
@Deprecated
public class DocumentDetailsTransform extends AbstractDocumentTransform  {

	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////	
	// 	FIELDS DEFINITION
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////	
	
	
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.DocumentDetailsTransform";
    private static final String RK_ALLOW_EXECUTE_DOCUMENT = "allowExecute";
    
    
    private WebDocumentMessage _wdm = null;
     
//	FormalParameters 
	/**
	 * This is the flag which we use to decide if we need to show the document name on the document details page. 
	 */
	public FormalParameter showDocumentName;

	/**
	 * This is the flag which we use to decide if we need to show the name of the document parent folder on the document details page. 
	 */
	public FormalParameter showParentFolder;

	/**
	 * This is the flag which we use to decide if we need to show the name of the Intelligent Server on the document details page. 
	 */
	public FormalParameter showServerName;

	/**
	 * This is the flag which we use to decide if we need to show the document path (yahoo path) on the document details page. 
	 */
	public FormalParameter showDocumentPath;

	/**
	 * This is the flag which we use to decide if we need to show document MessageID on the document details page. 
	 */
	public FormalParameter showDocumentMessage;

	/**
	 * This is the flag which we use to decide if we need to show a horizontal line before the document MessageID on the document details page. 
	 */
	public FormalParameter showHR1;
		
	/**
	 * This is the flag which we use to decide if we need to show a horizontal line after the document MessageID on the document details page. 
	 */
	public FormalParameter showHR2;
	
	/**
	 * The name of the style used to show the report details for each of the reports in the document.  
	 */
	public FormalParameter reportDetailsStyle;
	
	/**
	 * The name of the style used to show the document path.  
	 */
	public FormalParameter documentPathStyle;
	
	@Deprecated
	public FormalParameter isDataSetParameter;
	
	/**
	 * CSS class attribute used to style the document name table
	 */
	protected String cssDocumentNameTable = "";

	/**
	 * CSS class attritube used to style the document name property
	 */
	protected String cssDocumentNameProperty = "";

	/**
	 * CSS class attritube used to style the document name value
	 */
	protected String cssDocumentNameValue = "";

	/**
	 * CSS class attritube used to style the property name of the document info
	 */
	protected String cssDocumentPropertyName = "";

	/**
	 * CSS class attritube used to style the property value of the document info
	 */
	protected String cssDocumentPropertyValue = "";
	
	public static final String FP_SHOW_DOCUMENT_NAME = "showDocumentName";
	public static final String FP_SHOW_PARENT_FOLDER = "showParentFolder";
	public static final String FP_SHOW_SERVER_NAME = "showServerName";
	public static final String FP_SHOW_DOCUMENT_PATH = "showDocumentPath";
	public static final String FP_SHOW_DOCUMENT_MESSAGE = "showDocumentMessage";
	public static final String FP_SHOW_HR1 = "showHR1";
	public static final String FP_SHOW_HR2 = "showHR2";
	public static final String FP_REPORT_DETAIL_STYLE = "reportDetailsStyle";
	public static final String FP_DOCUMENT_PATH_STYLE = "documentPathStyle";
	@Deprecated
	public static final String FP_IS_DATA_SET_PARAMETER = "isDataSetParameter";	


	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////	
	// 	CONSTRUCTORS
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////	

	/**
	 * Default Constructor.
	 */
	public DocumentDetailsTransform( ) {
		// update the css prefix
		cssPrefix.setValue("docdet-");
		// All seven display flags default to TRUE, so every section is shown unless configuration
		// turns it off.
		showDocumentName = this.addFormalParameter(FP_SHOW_DOCUMENT_NAME, 4, Boolean.TRUE, "This is the flag which we use to decide if we need to show the document name on the document details page.");
		showParentFolder = this.addFormalParameter(FP_SHOW_PARENT_FOLDER, 4, Boolean.TRUE, "This is the flag which we use to decide if we need to show the name of the document parent folder on the document details page.");
		showServerName = this.addFormalParameter(FP_SHOW_SERVER_NAME, 4, Boolean.TRUE, "This is the flag which we use to decide if we need to show the name of the Intelligent Server on the document details page.");
		showDocumentPath = this.addFormalParameter(FP_SHOW_DOCUMENT_PATH, 4, Boolean.TRUE, "This is the flag which we use to decide if we need to show the document path (yahoo path) on the document details page.");
		showDocumentMessage = this.addFormalParameter(FP_SHOW_DOCUMENT_MESSAGE, 4, Boolean.TRUE, "This is the flag which we use to decide if we need to show document MessageID on the document details page.");
		showHR1 = this.addFormalParameter(FP_SHOW_HR1, 4, Boolean.TRUE, "This is the flag which we use to decide if we need to show a horizontal line before the document MessageID on the document details page.");
		showHR2 = this.addFormalParameter(FP_SHOW_HR2, 4, Boolean.TRUE, "This is the flag which we use to decide if we need to show a horizontal line after the document MessageID on the document details page.");
		reportDetailsStyle = this.addFormalParameter(FP_REPORT_DETAIL_STYLE, 1, "DocumentReportDetailsStyle", "The name of the style used to show the report details for each of the reports in the document.");
		documentPathStyle = this.addFormalParameter(FP_DOCUMENT_PATH_STYLE, 1, "ObjectSimplePathStyle", "The name of the style used to show the document path.");
		/**
		 * Mark the Formal Parameters that can be set from the configuration 
		 */ 
		
		this.setAnnotation(showDocumentName, FormalParameterAnnotation.USABLE);
		// Only parameters marked USABLE here can be set from configuration; parameters added later
		// need their own annotation to be configurable.
		this.setAnnotation(showParentFolder, FormalParameterAnnotation.USABLE);
		this.setAnnotation(showServerName, FormalParameterAnnotation.USABLE);
		this.setAnnotation(showDocumentPath, FormalParameterAnnotation.USABLE);
		this.setAnnotation(showDocumentMessage, FormalParameterAnnotation.USABLE);
		this.setAnnotation(showHR1, FormalParameterAnnotation.USABLE);
		this.setAnnotation(showHR2, FormalParameterAnnotation.USABLE);
		this.setAnnotation(reportDetailsStyle, FormalParameterAnnotation.USABLE);
		this.setAnnotation(documentPathStyle, FormalParameterAnnotation.USABLE);
		this.setAnnotation(this.cssFile, FormalParameterAnnotation.USABLE);
		this.setAnnotation(this.cssPrefix, FormalParameterAnnotation.USABLE);
		this.setAnnotation(this.initialIndent, FormalParameterAnnotation.USABLE);
		
		
	}
	
	
	
	/**
	 * initializeCss retrieves the CSS class attribute names that can be used to style the final output. 
	 */
	public void initializeCss() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "initializeCss");
		}

		// The parent call runs first because it sets _cssPrefix, which every class name below is
		// built from.
		super.initializeCss();

		// These strings include the CLASS attribute with a leading and trailing space so they can
		// be dropped straight into an opening tag, giving for example " CLASS=\"docdet-nameTable\"
		// " with the default prefix.
		cssDocumentNameTable = " CLASS=\"" + _cssPrefix + "nameTable" + "\" ";
		cssDocumentNameProperty = " CLASS=\"" + _cssPrefix + "NameProperty" + "\" ";
		cssDocumentNameValue = " CLASS=\"" + _cssPrefix + "NameValue" + "\" ";
		cssDocumentPropertyName = " CLASS=\"" + _cssPrefix + "propertyName" + "\" ";
		cssDocumentPropertyValue = " CLASS=\"" + _cssPrefix + "propertyValue" + "\" ";
		
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "initializeCss");
		}
	}

	/**
	 * Renders the error information followed by the document details.
	 */
	public void transformForRequestInError(MarkupOutput markupOutput) {
		
		String method = "transformForRequestInError";
		
		// The two descriptors are joined with a single space and a trailing newline; when error
		// info exists its message is appended straight after that newline.
		String htmlText = getDescriptor(640) + " " +
							getDescriptor(641) + "\n";
		
		WebBeanError wtp = this.getDocumentBean().getErrorInfo();
		String errorDetails = "";
		if (wtp != null) {	
			errorDetails = wtp.getErrorMessage();
			displayError(markupOutput, CLASS_NAME, method, null, getDescriptor(813), htmlText + errorDetails);
		} else {
			displayError(markupOutput, CLASS_NAME, method, null, getDescriptor(813), htmlText);
		}
		
		// The error block is written first and then the normal details are appended after it, so
		// an error request shows both the message and the document details.
		transformForRequestSuccessful (markupOutput);
	}	

	/**
	 * Renders the document details.
	 */
	public void transformForRequestWaitingForUserInput(MarkupOutput markupOutput) {
		String method = "transformForRequestWaitingForUserInput";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, method, new Object[] {markupOutput});
		}
		transformForRequestSuccessful(markupOutput);
			
				if (Log.logger.isLoggable(Level.FINE)) {
					Log.logger.exiting(CLASS_NAME, method);
				}
	}
	
	/**
	 * Renders the document details.
	 */
	public void transformForRequestProcessing(MarkupOutput markupOutput) {
		String method = "transformForRequestProcessing";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, method, markupOutput);
		}
		transformForRequestSuccessful(markupOutput);
			
				if (Log.logger.isLoggable(Level.FINE)) {
					Log.logger.exiting(CLASS_NAME, method);
				}
	}
	
	/**
	 * Renders the document details, either through the layout or through the individual render methods.
	 */
	public void transformForRequestSuccessful(MarkupOutput markupOutput) {
		String method = "transformForRequestSuccessful";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, method, new Object[] {markupOutput});
		}
		
		try {
			// _wdm is assigned here and read by renderName, renderParentName and renderMessage, so
			// those methods depend on this call having run first; calling them directly on a fresh
			// instance leaves _wdm null.
			_wdm = this.getDocumentBean().getDocumentInstance().getMessage(true);

			// When renderLayout returns true the layout has produced the output and none of the
			// individual render methods below run; they are the fallback, in this fixed order.
			if (!renderLayout(markupOutput)) {
	            renderName(markupOutput);
	            renderParentName(markupOutput);
	            renderServerName(markupOutput);
	            renderPath(markupOutput);
	            renderMessage(markupOutput);
	            renderChildrenDetails(markupOutput);
			}
			
		} catch (WebBeanException wbe) {
			// The call to getMessage() threw an WebBeanException
			Log.logger.logp(Level.WARNING, CLASS_NAME, method, "Could not render DocumentMessage, WebBeanException.", wbe);

		} catch (WebObjectsException woe) {
			// The call to getMessage() threw an WebObjectsException
			Log.logger.logp(Level.WARNING, CLASS_NAME, method, "Could not render DocumentMessage, WebObjectsException.", woe);

		}

				
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, method);
		}
	
	}
	
	
	////////////////////////////////////////////////////////////////////////////////
    // Event Creation
    ////////////////////////////////////////////////////////////////////////////////


	/** 
	 * generateAnchor generates the anchor for the given event, using an IFrame when enabled.
     *
     * @param webEvent WebEvent
     * @return AnchorTag
	 */
	
	protected AnchorTag generateAnchor(WebEvent webEvent) {
		AnchorTag anchor = super.generateAnchor(webEvent);
		
		anchor.setUseIFrame(isIFrameEnabled());
        
        return anchor;
    }
	

	/**
	 * Render the document name. 
	 *  
	 * @param markupOutput	The markup result object 
	 *  
	 */
	public void renderName(MarkupOutput markupOutput) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderName", new Object[] { markupOutput });
		}

		Tag tag = null;

		if (((Boolean) showDocumentName.getValue()).booleanValue()) {
		
			TableTag table = this.getTagsFactory().newTableTag ();
			table.setCssClass(_cssPrefix + "nameTable");
		    CellTag cell = table.addRow().addCell();
		    
		    tag = cell.addChild ("span");
		    tag.setCssClass(_cssPrefix + "NameProperty");
			tag.addTextChild (getDescriptor(228));
		    
			WebEvent webEvent = getExecuteEvent(_wdm);
			
			boolean allowExecute = false;

			RequestKeys rk = this.getRequestKeys();
			// Execution is off unless the request carries this key; any value other than a
			// case-insensitive "true" also leaves it off, as Boolean.valueOf does.
			if (rk != null && rk.getValue(RK_ALLOW_EXECUTE_DOCUMENT) != null) {
				allowExecute = (Boolean.valueOf(rk.getValue(RK_ALLOW_EXECUTE_DOCUMENT))).booleanValue();
			}
				
			// The name becomes a link only when both the request allows execution and an execute
			// event could be built; otherwise it is plain text in the cell.
			if( allowExecute && webEvent != null) {
				AnchorTag anchorTag = generateAnchor(webEvent);
				
				// The anchor is created by generateAnchor and the name span is added under it; the
				// span carries the same CSS class and text in both branches.
				tag = ((Tag) anchorTag).addChild ("span");	    
			} else {
				tag = cell.addChild ("span");
			}
		    
		    tag.setCssClass(_cssPrefix + "NameValue");
			// The second argument asks for the display name to be added as escaped text, matching
			// the escaping done with appendHtml elsewhere.
			tag.addTextChild (_wdm.getDisplayName(), true);
			
			table.render(markupOutput);
		}

		// The break is written even when the name is hidden, so the vertical spacing stays the
		// same whether or not the name table appears.
		this.getTagsFactory().newTag ("br").render(markupOutput);
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderName");
		}
	}

	/**
	 * Render the document parent name. 
	 *  
	 * @param markupOutput	The markup result object 
	 *  
	 */
	public void renderParentName(MarkupOutput markupOutput) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderParentName", new Object[] { markupOutput });
		}

		if (((Boolean)showParentFolder.getValue()).booleanValue()) {
			HTMLHelper.generateIndent(markupOutput, this.indent);
			markupOutput.append("<SPAN ");
			markupOutput.append(this.cssDocumentPropertyName);
			markupOutput.append(">");
			markupOutput.append(getDescriptor(283) + ":");
			markupOutput.append("</SPAN>\n");
			
			HTMLHelper.generateIndent(markupOutput, this.indent);
			markupOutput.append("<SPAN ");
			markupOutput.append(this.cssDocumentPropertyValue);
			markupOutput.append("> ");
			markupOutput.appendHtml(_wdm.getFolderName());
			markupOutput.append("</SPAN>\n");
		}
		
		// As with the name, the line break is emitted whether or not the parent folder is shown.
		HTMLHelper.generateIndent(markupOutput, this.indent);
		markupOutput.append("<BR/>\n");

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderParentName");
		}
	}

	/**
	 * Render the name of the server on which the document is being executed. 
	 *  
	 * @param markupOutput	The markup result object 
	 *  
	 */
	public void renderServerName(MarkupOutput markupOutput) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderServerName", new Object[] { markupOutput });
		}
		
		// The server name is fetched even when showServerName is false; only the output depends on
		// the flag.
		String serverName = "";
		
		BeanContext beanContext = this.getDocumentBean().getBeanContext();

		// The server name is looked up only when the bean context is an AppContext; otherwise, or
		// if the lookup throws, an empty string is shown.
		if (beanContext != null && beanContext instanceof AppContext) {
			AppContext appContext = (AppContext) beanContext;
			try {
				serverName = appContext.getAppSessionManager().getActiveSession().getServerName();				
			} catch (Exception e) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "renderServerName", "Could not retrieve server name", e);
			}
		}
		// The flag is read with an unchecked Boolean cast, so a non-Boolean value set for this
		// parameter throws ClassCastException here.
		if (((Boolean)showServerName.getValue()).booleanValue()) {
			HTMLHelper.generateIndent(markupOutput, this.indent);
			markupOutput.append("<SPAN ");
			markupOutput.append(this.cssDocumentPropertyName);
			markupOutput.append(">");
			markupOutput.append(getDescriptor(36) + ":");
			markupOutput.append("</SPAN>\n");

			HTMLHelper.generateIndent(markupOutput, this.indent);
			markupOutput.append("<SPAN ");
			markupOutput.append(this.cssDocumentPropertyValue);
			markupOutput.append("> ");
			markupOutput.appendHtml(serverName);
			markupOutput.append("</SPAN>\n");
		}

		// The break is written whether or not the server name is shown.
		HTMLHelper.generateIndent(markupOutput, this.indent);
		markupOutput.append("<BR/>\n");
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderServerName");
		}
	}

	/**
	 * Render the document path. 
	 *  
	 * @param markupOutput	The markup result object 
	 *  
	 */
	public void renderPath(MarkupOutput markupOutput) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderPath", new Object[] { markupOutput });
		}
		String styleName = (String) documentPathStyle.getValue();
		try {
			if (((Boolean)showDocumentPath.getValue()).booleanValue()) {
				DocumentBean docBean = this.getDocumentBean();
				
				// Same rule as for the report beans: the path style is registered on the document
				// bean before transform is asked to use it.
				BeanHelper.addStyle(docBean,styleName);

				HTMLHelper.generateIndent(markupOutput, this.indent);
				markupOutput.append("<SPAN ");
				markupOutput.append(this.cssDocumentPropertyName);
				markupOutput.append(">");
				markupOutput.append(getDescriptor(651));
				markupOutput.append("</SPAN>\n");

				HTMLHelper.generateIndent(markupOutput, this.indent);
				markupOutput.append("<SPAN ");
				markupOutput.append(this.cssDocumentPropertyValue);
				markupOutput.append("> ");
				
				markupOutput.append(docBean.transform(styleName));
				
				markupOutput.append("</SPAN>\n");
	
				// Unlike the other render methods, the line break here is emitted only when the
				// path is shown, so a hidden path adds no blank line.
				HTMLHelper.generateIndent(markupOutput, this.indent);
				markupOutput.append("<BR/>\n");
			}
		} catch (Exception e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "renderPath", "Could not render path.", e);
		}
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderPath");
		}
	}

	/**
	 * Render the document message. 
	 *  
	 * @param markupOutput	The markup result object 
	 *  
	 */
	public void renderMessage(MarkupOutput markupOutput) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderMessage", new Object[] { markupOutput });
		}

		if (((Boolean)showHR1.getValue()).booleanValue()) {
			HTMLHelper.generateIndent(markupOutput, this.indent);
			markupOutput.append("<HR ALIGN=LEFT WIDTH=75% />\n");
		}
			
		if (((Boolean)showDocumentMessage.getValue()).booleanValue()) {
			HTMLHelper.generateIndent(markupOutput, this.indent);
			markupOutput.append("<SPAN ");
			markupOutput.append(this.cssDocumentPropertyName);
			markupOutput.append(">");
			markupOutput.append(getDescriptor(80));
			markupOutput.append("</SPAN>\n");

			HTMLHelper.generateIndent(markupOutput, this.indent);
			markupOutput.append("<SPAN ");
			markupOutput.append(this.cssDocumentPropertyValue);
			markupOutput.append("> ");
			// The message ID is appended without HTML escaping, unlike the folder and server names
			// which go through appendHtml.
			markupOutput.append(_wdm.getID());
			markupOutput.append("</SPAN>\n");
		
			// The second rule is nested inside the message check, so showHR2 has no effect when
			// showDocumentMessage is false; showHR1 is independent.
			if (((Boolean)showHR2.getValue()).booleanValue()) {
				// This rule is written without indentation and without a trailing newline, unlike
				// the first one.
				markupOutput.append("<HR ALIGN=LEFT WIDTH=75% />");
			}

		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderMessage");
		}
	}
	
	/**
	 * Render the document children elements. For a dataset model request the properties of each
	 * child message are rendered; otherwise each report is rendered with the report details style.
	 *   
	 * @param markupOutput	The markup result object 
	 *  
	 */
	public void renderChildrenDetails(MarkupOutput markupOutput) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderChildrenDetails", new Object[] { markupOutput });
		}
		
		String styleName = (String) reportDetailsStyle.getValue();
		
		try {
			// The message is fetched again here instead of reusing _wdm, so this method also works
			// when called on its own.
			WebDocumentMessage documentMessage = getDocumentBean().getDocumentInstance().getMessage(true);
			Iterator reports = getDocumentBean().getReports();

			// request type 8: dataset model
			if(documentMessage.getRequestType()==8) {
				markupOutput.append("<LINK REL=");
				markupOutput.append("STYLESHEET");
				markupOutput.append(" TYPE=text/css HREF=\"");
				// getResourcesFolder is called twice, once for the null test and once for the
				// value; when it returns null the HREF is left empty rather than containing the
				// text "null".
				if(this.getResourcesFolder("Style")!=null)
					markupOutput.append(this.getResourcesFolder("Style"));
				markupOutput.append("\" />\n");
				WebMessages reportmessages = documentMessage.getChildMessages();
				if(reportmessages!=null){
					// A null child message collection renders nothing for this branch, and an
					// empty one produces no output either.
					for( int i = 0; i < reportmessages.size(); i++) {
						WebMessage message = (WebMessage) reportmessages.get(i);
						renderReportName(markupOutput, message);
						renderDataSetMessageID(markupOutput,message);
						renderDataSetID(markupOutput,message);
						renderDataSetStatus(markupOutput,message);
						renderDataSetMessageCreated(markupOutput,message);
						renderDataSetMessageUpdated(markupOutput,message);
						renderDataSetStartTime(markupOutput,message);
						renderDataSetFinishTime(markupOutput,message);
						renderDataSetOwner(markupOutput,message);
					}
				}
			} else {
				// Each report is wrapped in its own try so one failing report is logged and
				// skipped while the remaining reports still render.
				while (reports != null && reports.hasNext()) {
					try {
						ReportBean reportBean = (ReportBean) reports.next();
						// The style must be added to the bean before transform is called with the
						// same style name; both use the value of reportDetailsStyle.
						BeanHelper.addStyle(reportBean,styleName);
						markupOutput.append(reportBean.transform(styleName));
					} catch (Exception e) {
						Log.logger.logp(Level.WARNING, CLASS_NAME, "renderChildrenDetails", "Could not render ReportTransform", e);
					}
				}
			}

			
		} catch (WebBeanException wbe) {
			// the call to getReports() threw an WebBeanException
			Log.logger.logp(Level.WARNING, CLASS_NAME, "renderChildrenDetails", "Could not retrieve Reports from DocumentBean.", wbe);
		}catch (WebObjectsException woe) {
			// the call to getMessage() threw an WebObjectsException
			Log.logger.logp(Level.WARNING, CLASS_NAME, "renderChildrenDetails", "Could not retrieve the Message instance from DocumentBean.", woe);
		}

		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderChildrenDetails");
		}
	}


	/**
	 * Generate the execute WebEvent object based on the settings of the
	 * WebDocumentMessage passed as a parameter.
	 * 	
	 * @param webDocumentMessage	WebDocumentMessage message object of a document. 
	 *  
	 * @return	The event object that will be executed if triggered from the link
	 */
	protected WebEvent getExecuteEvent(WebDocumentMessage webDocumentMessage) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getExecuteEvent", new Object[] { webDocumentMessage });
		}

		WebEvent wev = null;

		// Without a parent bean no event is built and null is returned, which leaves the document
		// name rendered as plain text.
		if (this.getDocumentBean().getParent() != null) {
			wev = this.getDocumentBean().getParent().getWebEvent (32001);
		}
		
		if (wev != null) {
			
			// Both argument values come from the message passed in, so that message must not be
			// null whenever a parent event exists.
			wev.setArgumentValue(1001, webDocumentMessage.getObjectID());
			wev.setArgumentValue(32202, webDocumentMessage.getID());
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getExecuteEvent", wev);
		}

		return wev;
	}	
	
    /** 
     * Verify if this can process the DocumentMessage.
	 *
     * @param bean Transformable
     * @return boolean
     */
    public boolean canTransform (Transformable bean) {
        // Acceptance is left to supports, which is expected to check against the type returned by
        // getSupportedBeanType.
        return supports(bean);
    }
    
    /**
     * Return the bean class the is supported by this transform.
	 */
	public Class getSupportedBeanType() {
		return DocumentBean.class;
	}

	/** 
     * Return abstract of this class.
     *
     * @return String
	 */
	public String getDescription() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering (CLASS_NAME, "getDescription");
        }
		
        final String description = "This is the Transform that displays the details of a document.";
		
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting (CLASS_NAME, "getDescription", description);
        }
        
		return description;
	}	
	

	/** 
	 * Render the required span/div elements with the document property name and value.
	 *
     * @param out MarkupOutput
     * @param name String
     * @param value String
     * @param htmlValue boolean
	 */
	private void renderSingleProperty(MarkupOutput out, String name, String value, boolean htmlValue) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering (CLASS_NAME, "renderSingleProperty", new Object [] {out,name,value,Boolean.valueOf(htmlValue)});
        }
		
		out.append("<div>");
		// The name is appended unescaped; callers pass descriptor text here, not user data.
		out.append("<span " + this.cssDocumentPropertyName + ">" + name + "</span>");
		out.append("<span " + this.cssDocumentPropertyValue + ">");
		
		// htmlValue true sends the value through appendHtml for escaping; false appends it as is.
		if (htmlValue) {
			out.appendHtml(value);
		} else {
			out.append(value);
		}
		
		out.append("</span>");
		out.append("</div>");
		
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting (CLASS_NAME, "renderSingleProperty");
        }
		
	}
	
	/**
	 * Render document message owner property
	 *
     * @param out MarkupOutput
     * @param message WebMessage
	 */
	public void renderDataSetOwner(MarkupOutput out, WebMessage message) {
		if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering (CLASS_NAME, "renderDataSetOwner", new Object [] {out,message});
        }
		// An owner that is null or empty produces no row at all rather than an empty one.
		if(message!=null&&message.getObjectCreator()!=null&&message.getObjectCreator().length()>0)
			renderSingleProperty(out, getDescriptor(60) + ":", message.getObjectCreator(),true);
		if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting (CLASS_NAME, "renderDataSetOwner");
        }
	}
	
	/**
	 * Render document message status property
	 *
     * @param out MarkupOutput
     * @param message WebMessage
	 */
	public void renderDataSetStatus(MarkupOutput out, WebMessage message) {
		if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering (CLASS_NAME, "renderDataSetStatus", new Object [] {out,message});
        }
		if(message!=null) {
			renderSingleProperty(out, getDescriptor(187) + ":", getDatasetStatus(message), false);
		}
		if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting (CLASS_NAME, "renderDataSetStatus");
        }
	}
	
	/**
	 * Render document message start time property
	 *
     * @param out MarkupOutput
     * @param message WebMessage
	 */
	public void renderDataSetStartTime(MarkupOutput out, WebMessage message) {
		if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering (CLASS_NAME, "renderDataSetStartTime", new Object [] {out,message});
        }
		// Unlike the other checks, the start time is not tested for null before length is called,
		// so a null start time throws NullPointerException.
		if(message!=null&&message.getRequestStartTime().length()>0)
			renderSingleProperty(out, getDescriptor(188) + ":", message.getRequestStartTime(), false);
		if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting (CLASS_NAME, "renderDataSetStartTime");
        }
	}
	
	/**
	 * Render document message finish time property
	 *
     * @param out MarkupOutput
     * @param message WebMessage
	 */
	public void renderDataSetFinishTime(MarkupOutput out, WebMessage message) {
		if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering (CLASS_NAME, "renderDataSetFinishTime", new Object [] {out,message});
        }
		if(message!=null){
			String reqFinishTime = ""; 
			// A finish time is shown only for status 1 or 3 with a non-empty value; for any other
			// status, or a missing time, a fixed descriptor is shown instead.
			if((message.getRequestStatus()==1 ||
			   message.getRequestStatus()==3)&&
			   (message.getRequestFinishTime()!=null&&message.getRequestFinishTime().length()>0)) {					 
				reqFinishTime=message.getRequestFinishTime();
			}else
				reqFinishTime=getDescriptor(3755);
			renderSingleProperty(out, getDescriptor(655), reqFinishTime, true);
		}
		if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting (CLASS_NAME, "renderDataSetFinishTime");
        }
	}
	
	/**
	 * Render document message ID property
	 *
     * @param out MarkupOutput
     * @param message WebMessage
	 */
	public void renderDataSetMessageID(MarkupOutput out, WebMessage message) {
		if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering (CLASS_NAME, "renderDataSetMessageID", new Object [] {out,message});
        }
		if(message!=null){
			String messageID=null;
			messageID = message.getID();
			// A null or empty message ID skips the row entirely.
			if(messageID!=null&&messageID.length()>0)
				renderSingleProperty(out, getDescriptor(80), messageID, false);
		} 
		if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting (CLASS_NAME, "renderDataSetMessageID");
        }
	}
	
	/**
	 * Render document message dataset ID property
	 *
     * @param out MarkupOutput
     * @param message WebMessage
	 */
	public void renderDataSetID(MarkupOutput out, WebMessage message) {
		if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering (CLASS_NAME, "renderDataSetID", new Object [] {out,message});
        }
		if(message!=null){
			String ID=null;
			ID = message.getObjectID();
			// A null or empty object ID skips the row entirely.
			if(ID!=null&&ID.length()>0)
				renderSingleProperty(out, getDescriptor(77), ID, false);
		}
			
		if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting (CLASS_NAME, "renderDataSetID");
        }
	}
	
	/**
	 * Render document message created property
	 *
     * @param out MarkupOutput
     * @param message WebMessage
	 */
	public void renderDataSetMessageCreated(MarkupOutput out, WebMessage message) {
		if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering (CLASS_NAME, "renderDataSetMessageCreated", new Object [] {out,message});
        }
		if(message!=null&&message.getCreationTime()!=null&&message.getCreationTime().length()>0)
			renderSingleProperty(out, getDescriptor(652), message.getCreationTime(),true);
			
		if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting (CLASS_NAME, "renderDataSetMessageCreated");
        }
	}
	
	/**
	 * Render document message updated property
	 *
     * @param out MarkupOutput
     * @param message WebMessage
	 */
	public void renderDataSetMessageUpdated(MarkupOutput out, WebMessage message) {
		if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering (CLASS_NAME, "renderDataSetMessageUpdated", new Object [] {out,message});
        }
		if(message!=null&&message.getModificationTime()!=null&&message.getModificationTime().length()>0)
			renderSingleProperty(out, getDescriptor(653), message.getModificationTime(),true);
			
		if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting (CLASS_NAME, "renderDataSetMessageUpdated");
        }
	}
	
	/**
	 * Render document message report name property
	 *
     * @param out MarkupOutput
     * @param message WebMessage
	 */
	public void renderReportName(MarkupOutput out, WebMessage message) {
		if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering (CLASS_NAME, "renderReportName", new Object [] {out,message});
        }
		// This method has no null check, so a null message throws at getDisplayName; the class
		// names are fixed "reportdet-" names and ignore the transform's CSS prefix.
		out.append("<BR/>");
		out.append("<table  CLASS='reportdet-nameTable' ><TR><TD>");				
		out.append("<span  class = 'reportdet-NameProperty'>");
		out.append(getDescriptor(78));
		out.append("</span>");
		out.append("<span CLASS='reportdet-NameValue'>");
		out.appendHtml(message.getDisplayName());
		out.append("</span>");
		out.append("</TD></TR></TABLE>");
		out.append("<BR/>");
			
		if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting (CLASS_NAME, "renderReportName");
        }
	}
	
	/**
	 * Get the String description of the document message status property of a DataSetModel
	 *
     * @param message WebMessage
	 */
	public String getDatasetStatus(WebMessage message) {
		if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering (CLASS_NAME, "getDatasetStatus", new Object [] {message});
        }
		String status;
		status = "";
		// Each known status code maps to one descriptor; codes 11, 12, 18 and any unlisted value
		// fall to the default and show a single space.
		switch(message.getRequestStatus()){
			case 0:
				status = getDescriptor(989);
				break;
			case 1:
				status = getDescriptor(196);
				break;
			case 2:
				status = getDescriptor(197);
				break;
			case 3:
				status = getDescriptor(96);
				break;
			case 4:
				status = getDescriptor(95);
				break;
			case 5:
				status = getDescriptor(3681);
				break;
			case 6:
				status = getDescriptor(3682);
				break;
			case 7:
				status = getDescriptor(201);
				break;
			case 8:
				status = getDescriptor(93);
				break;
			case 9:
				status = getDescriptor(202);
				break;
			case 10:
				status = getDescriptor(203);
				break;
			case 13:
				status = getDescriptor(204);
				break;
			case 14:
				status = getDescriptor(205);
				break;
			case 15:
				status = getDescriptor(206);
				break;
			case 16:
				// request type 8: dataset model
				boolean isModelRequest = (message.getRequestType() == 8);
				if(isModelRequest)
					status = getDescriptor(2904);
				else						 
					status = getDescriptor(3754);
				break;
			case 17:
				status = getDescriptor(208);
				break;
			// Status codes 19 and 21 share the same descriptor.
			case 19:
			case 21:
				status = getDescriptor(2372);
				break;
			case 20:
				status = getDescriptor(2373);
				break;
			case 22:
				status = getDescriptor(2374);
				break;
			
			default:
				// A single space is returned instead of an empty string, so the status row still
				// renders with some content.
				status =" ";
		}
		if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting (CLASS_NAME, "getDatasetStatus");
        }
		return status;
	}
	
}
