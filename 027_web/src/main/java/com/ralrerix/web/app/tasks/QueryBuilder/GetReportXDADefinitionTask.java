/*
 * Reads the task's request parameters, builds a "braj" XML command inside the st/sst/st/cmd
 * wrapper and sends it through the server session's sendXMLCommand, then writes the reply, with
 * line breaks escaped, as the primary content. One of two builders is chosen by whether a report
 * ID is present. With a report ID the command carries it as "rid" and is sent once. Otherwise the
 * report instance for the message ID is fetched and polled, the command carries "mid", and on one
 * particular server error code the instance is polled again and the command is sent a second time.
 */
package com.ralrerix.web.app.tasks.QueryBuilder;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.StringWrapper;

public class GetReportXDADefinitionTask extends AbstractAppTask {
	/**
	 * Request keys that the constructor registers as parameter metadata and that processRequest
	 * reads back through the matching fields.
	 */
	public static final String PARAM_BROWSE_TYPE = "browsetype";
	public static final String PARAM_MESSAGE_ID = "msgid";
	public static final String PARAM_REPORT_ID = "reportid";
    public static final String PARAM_BINDINGTABLE_FLAG = "bindingflag";
    public static final String PARAM_PREVIEW_FLAG = "previewflag";
    public static final String PARAM_AUTOMAP_FLAG = "automap";
    public static final String PARAM_SHEET_INDEX = "sheetIndex";
    public static final String PARAM_DOCUMENT_ID = "docid";
    public static final String XML_INDEX = "qi";
    

	protected TaskParameterMetadata messageIDTaskParam;
	protected TaskParameterMetadata reportIDTaskParam;
	protected TaskParameterMetadata bindingFlagTaskParam;
	protected TaskParameterMetadata browseTypeTaskParam;
	protected TaskParameterMetadata previewFlagTaskParam;
	protected TaskParameterMetadata automapFlagTaskParam;
	protected TaskParameterMetadata sheetIndexTaskParam;
	protected TaskParameterMetadata documentIDTaskParam;

	
	// constructor
	public GetReportXDADefinitionTask() {
		this("This task retrieves BindingTable/SQLPreview/DataPreview of a QBReport Instance");
	}

	/**
	 * Registers the session-state parameter and one metadata entry per request key, so
	 * checkForRequiredParameters and the getValue calls in processRequest have something to work
	 * from.
	 */
	protected GetReportXDADefinitionTask(String description) {
		super(description);
		addSessionStateParam(true, null);
		messageIDTaskParam = addParameterMetadata(PARAM_MESSAGE_ID, "Report Instance message ID", true, null);
		reportIDTaskParam = addParameterMetadata(PARAM_REPORT_ID, "Report ID", false, null);
		browseTypeTaskParam = addParameterMetadata(PARAM_BROWSE_TYPE, "Report Components Embeded", true, null);
		// Binding, preview and automap flags get non-empty defaults, and the builders only test
		// these for null. Sheet index and document ID default to "" and are tested with
		// isNotEmpty, so an empty value leaves out the ix attribute or the idspaces element.
		bindingFlagTaskParam = addParameterMetadata(PARAM_BINDINGTABLE_FLAG, "Flag for object types to retrieve from the binding table", false, "0");
		previewFlagTaskParam = addParameterMetadata(PARAM_PREVIEW_FLAG, "Flag for data preview information", false, "2");
		automapFlagTaskParam = addParameterMetadata(PARAM_AUTOMAP_FLAG, "Flag whether to trigger automap", false, "0");
		sheetIndexTaskParam = addParameterMetadata(PARAM_SHEET_INDEX, "Indicate the index of the sheet for excel file type data import", false, "");
		documentIDTaskParam = addParameterMetadata(PARAM_DOCUMENT_ID, "Document Instance Message ID", false, "");
		
	}

	public void processRequest(TaskRequestContext inContext, TaskOutput inOutput) throws TaskException {
		// Check for required parameters
        RequestKeys keys = inContext.getRequestKeys(); 
        // Runs before any value is read, so a request that fails the check never reaches the
        // server.
        checkForRequiredParameters(keys);        
        WebIServerSession sessionState = inContext.getWebIServerSession("sessionState", null);
        String messageID = messageIDTaskParam.getValue(keys);
        String reportID = reportIDTaskParam.getValue(keys);
        String documentID = documentIDTaskParam.getValue(keys);
        String browseType = browseTypeTaskParam.getValue(keys);
        String bindingFlag = bindingFlagTaskParam.getValue(keys);
        String previewFlag = previewFlagTaskParam.getValue(keys);
        String automapFlag = automapFlagTaskParam.getValue(keys);
        String sheetIndex = sheetIndexTaskParam.getValue(keys); 
        String XMLData = null;
        
        try {
			// A non-null report ID takes the report-ID path, even when a message ID is also
			// present; the message ID and instance are then not used.
			if (reportID != null) {
				XMLData = GetReportXDADefinitionCommand2(sessionState.getSessionID(false), reportID, documentID, browseType, bindingFlag, 
				          previewFlag, automapFlag, sheetIndex);
			}
			else
			{
	            // The instance is polled before the first send and handed to the builder so it can
	            // poll again before its single retry.
	            WebReportInstance reportInstance = sessionState.getFactory().getReportSource().getInstance(messageID);
	            reportInstance.pollStatusOnly();
	            XMLData = GetReportXDADefinitionCommand(sessionState.getSessionID(false), messageID, documentID, browseType, bindingFlag, 
	                    previewFlag, automapFlag, sheetIndex, reportInstance);
			}
		} catch (WebObjectsException e) {
			throw new TaskException(e);
		}
		// Replaces "\r\n" before "\n" so a Windows line break becomes one escape: "a\r\nb" gives
		// "a\nb" with a literal backslash. In the other order the "\r" would remain. A lone "\r"
		// is left as it is.
		String XMLDataTranslate = XMLData.replace("\r\n", "\\n").replace("\n", "\\n"); //Translate the linefeed to a character which javascript/JSON can handle
		inOutput.getPrimaryContent(true).append(XMLDataTranslate);
	}
	
	// used when the report instance message ID is supplied; retries once after polling the instance
	protected String GetReportXDADefinitionCommand(String strSessionID, String strMessageID,
		        String strDocumentID, String strBrowseType, String strBindingFlag, String sPreviewFlag,
		        String strAtomappingFlag,String strIndex, WebReportInstance reportInstance) throws TaskException {

		// Build the necessary CLR XML document.  Note that the basicXMLBbuilder supplies
		// the standard elements that are necessary for almost all CLRs
		XMLBuilder xBuilder = basicXMLBbuilder();
		// braj opens under the cmd element left open by basicXMLBbuilder. sid keeps only the first
		// 32 characters, so the session ID must be at least that long or substring throws.
		xBuilder.addChild("braj");
		xBuilder.addAttribute("sid", strSessionID.substring(0,32)); // don't include the version info
		xBuilder.addAttribute("mid", strMessageID);
		xBuilder.addAttribute("brf", strBrowseType);
		// Only null is checked here, so an empty flag is still sent as an empty attribute.
		if (strBindingFlag != null) xBuilder.addAttribute("btps", strBindingFlag);
		if (sPreviewFlag != null) xBuilder.addAttribute("dppf", sPreviewFlag);
		if (strAtomappingFlag != null) xBuilder.addAttribute("amf", strAtomappingFlag);
		if (StringUtils.isNotEmpty(strIndex)){
		    xBuilder.addAttribute("ix", strIndex);
		}
		// Adds idspaces with a nested idspace (tp 1, v = document ID) as children of braj, but
		// only when a document ID is given.
		if (StringUtils.isNotEmpty(strDocumentID)){
           xBuilder.addChild("idspaces");
           xBuilder.addChild("idspace");
           xBuilder.addAttribute("tp", 1);
           xBuilder.addAttribute("v", strDocumentID);
        }

		// Closes every open element so that toString yields complete XML.
		xBuilder.closeAll();
		
		// Send the CLR request to the server. (the object wrappers are not used, but they are
		// needed to call the routine)
		try {
			// The IntWrapper and StringWrapper outputs are discarded; only the returned string is
			// used.
			return DSSXMLClassFactory.getServerSessionInstance().sendXMLCommand(xBuilder.toString(), strSessionID,
					null, 0, new IntWrapper(), new StringWrapper());
		} catch (MSTRWebAPIException e) {
			// Only this error code triggers the retry. Any other code, or a failure during the
			// retry, is wrapped in a TaskException.
			if (e.getErrorCode() == -2147206497) {
				try {
					reportInstance.pollStatusOnly();
					// Resends the same XML text after the poll. A second failure is not retried
					// again.
					return DSSXMLClassFactory.getServerSessionInstance().sendXMLCommand(xBuilder.toString(), strSessionID, null, 0, new IntWrapper(), new StringWrapper());
				} catch (WebObjectsException e1) {
					throw new TaskException(e1);
				} catch (MSTRWebAPIException e1) {
					throw new TaskException(e1);
				}
			}
			throw new TaskException(e);
		}
	} // GetReportXDADefinitionCommand
	
	// used when the report ID is supplied
	protected String GetReportXDADefinitionCommand2(String strSessionID, String strReportID,
		        String strDocumentID, String strBrowseType, String strBindingFlag, String sPreviewFlag,
		        String strAtomappingFlag,String strIndex) throws TaskException {

		// Build the necessary CLR XML document.  Note that the basicXMLBbuilder supplies
		// the standard elements that are necessary for almost all CLRs
		XMLBuilder xBuilder = basicXMLBbuilder();
		// Same command as the message-ID builder, but "rid" replaces "mid". There is no instance
		// to poll, so there is no retry.
		xBuilder.addChild("braj");
		xBuilder.addAttribute("sid", strSessionID.substring(0,32)); // don't include the version info
		xBuilder.addAttribute("rid", strReportID);
		xBuilder.addAttribute("brf", strBrowseType);
		if (strBindingFlag != null) xBuilder.addAttribute("btps", strBindingFlag);
		if (sPreviewFlag != null) xBuilder.addAttribute("dppf", sPreviewFlag);
		if (strAtomappingFlag != null) xBuilder.addAttribute("amf", strAtomappingFlag);
		if (StringUtils.isNotEmpty(strIndex)){
		    xBuilder.addAttribute("ix", strIndex);
		}
		if (StringUtils.isNotEmpty(strDocumentID)){
           xBuilder.addChild("idspaces");
           xBuilder.addChild("idspace");
           xBuilder.addAttribute("tp", 1);
           xBuilder.addAttribute("v", strDocumentID);
        }
		
		xBuilder.closeAll();
		
		// Send the CLR request to the server. (the object wrappers are not used, but they are
		// needed to call the routine)
		try {
			return DSSXMLClassFactory.getServerSessionInstance().sendXMLCommand(xBuilder.toString(), strSessionID,
					null, 0, new IntWrapper(), new StringWrapper());
		} catch (MSTRWebAPIException e) {
			throw new TaskException(e);
		}
	} // GetReportXDADefinitionCommand2

	
	// Retrieve the basic building blocks for a CLR request.  Basically, this is the
	// <st><sst><st><cmd> objects.
	private XMLBuilder basicXMLBbuilder() {
    	// Leaves st, sst, st and cmd all open, so each caller's next addChild nests inside cmd and
    	// the caller's closeAll closes the whole chain.
    	XMLBuilder build = new XMLBuilder();
    	build.addChild("st");
    	build.addChild("sst");
    	build.addChild("st");
    	build.addChild("cmd");
    	return build;
	}  // basicXMLbuilder

}
