/*
 * Imports an uploaded file into a destination folder and answers with the new object's id and
 * name. processRequest first validates the request, including a JSONP callback check, and then
 * reads the posted file and gets the server session. It sends the file's stream and length to
 * importDashboard and parses the returned XML with ImportDashboardResultHandler, which writes into
 * four StringWrappers that the caller reads afterwards. A non-null error code, or any
 * WebObjectsException, is turned into a TaskInternalException whose text comes from
 * getCustomizedErrorMessage when the page manager has a message for that code.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLSupportRuntimeException;
import com.ralrerix.web.app.ErrorInfo;
import com.ralrerix.web.app.ErrorInfoList;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.platform.PostedFile;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.web.tasks.TaskRequestMalformedException;
import com.ralrerix.webapi.StringWrapper;

import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Imports an uploaded dashboard file into a destination folder.
 * 
 */
public class ImportSaveRWDTask extends AbstractAppTask {
	
	/**
	 * Required; its value is the name of the file input field, which retrieveUploadedFile uses to
	 * find the posted file.
	 */
	private TaskParameterMetadata fileFieldParam;
	private final static String PARAM_NAME_FILE_FIELD = "fileFieldName";
	/**
	 * Optional; when it is empty, getFolderID falls back to a folder supplied by the object
	 * source.
	 */
	protected TaskParameterMetadata folderIDParam;
    protected static final String PARAM_NAME_FOLDER_ID = "folderID";
    
    public ImportSaveRWDTask() {
        super("");
        addSessionStateParam(false, null);
        fileFieldParam = addParameterMetadata(PARAM_NAME_FILE_FIELD, "The name of the HTML input field with type=file.", true, null);
        folderIDParam = addParameterMetadata(PARAM_NAME_FOLDER_ID, "The folder id of the destination.", false, null);
    }
    
    /**
     * Returns true here, so checkForRequiredParameters always runs the JSONP callback check for
     * this task unless a subclass overrides this.
     */
    @SuppressWarnings("unused")
	protected boolean supportsJSONP() {
        // file uploads have to set the JSONP for response
        return true;
    }

    @Override
    protected void checkForRequiredParameters(RequestKeys reqKeys)
            throws TaskRequestMalformedException {

        if (supportsJSONP()) {
            // this is the special case when we are uploading a file.
            String val = reqKeys.getValue("taskEnv");
            // Only requests with taskEnv set to jsonp or jsonp2 are checked, and their jsonp value
            // must equal this exact callback string. For example, taskEnv=jsonp with jsonp=foo or
            // with no jsonp is rejected, while taskEnv=xml passes whatever jsonp holds.
            if (("jsonp".equals(val) || "jsonp2".equals(val))
                    && !"parent.ralrerix.uploadCallback(@R@)".equals(reqKeys.getValue("jsonp"))) {
                TaskRequestMalformedException trme = new TaskRequestMalformedException("Invalid Request");
                trme.setTaskErrorCode(4096);
                throw trme;
            }
        }

        // The base required-parameter check runs only after the JSONP check has passed.
        super.checkForRequiredParameters(reqKeys);
    }

    protected String getFolderID(RequestKeys reqKeys, WebObjectsFactory factory) throws WebObjectsException {
        String folderID = folderIDParam.getValue(reqKeys);
        if (StringUtils.isEmpty(folderID)) {
            // The folder id from the object source for the argument 20 becomes the default
            // destination.
            folderID = factory.getObjectSource().getFolderID(20);
        }

        return folderID;
    }

    @Override
    public void processRequest(TaskRequestContext context, TaskOutput out)
            throws TaskException 
    {
        RequestKeys reqKeys = context.getRequestKeys();
        // Validation comes before the file is read and before the session is looked up, so a
        // malformed request fails without touching either.
        checkForRequiredParameters(reqKeys);
        PostedFile dashboard = retrieveUploadedFile(context, reqKeys);
        WebIServerSession session = context.getWebIServerSession("sessionState", null);
        try {
            WebObjectsFactory factory = session.getFactory();
            String folderID = getFolderID(reqKeys, factory);
            // The server returns its result as an XML string, which is parsed below rather than
            // returned to the client directly.
            String responseXML = factory.getRWSource().importDashboard(dashboard.getInputStream(), 
            		dashboard.getLength(),
            		folderID);
            //Parse the importDashboard response and set corresponding block
            StringWrapper did = new StringWrapper(null);
            StringWrapper name = new StringWrapper(null);
            StringWrapper errcode = new StringWrapper(null);
            StringWrapper errmesg = new StringWrapper(null);
            // The handler fills the wrappers from each doid element, so if the response holds
            // several, the last one wins.
            SAXSupport.getInstance().parse(responseXML, new ImportDashboardResultHandler(did, name, errcode, errmesg));
            // A missing errc attribute leaves the code null, which means success. When the code is
            // present, it is parsed as an int to look up a customized message, and errmesg serves
            // as the default.
            if (errcode.getString() != null) {
            	throw new TaskInternalException(500, getCustomizedErrorMessage((AppTaskRequestContext) context, errmesg.getString(), Integer.parseInt(errcode.getString())));
            }
            //we could reuse WebObjectInfo block.
            Block block = context.getRootBlock("WebObjectInfo", out.getPrimaryContent(true));
            // The result reuses the did and n properties of the WebObjectInfo block layout.
            block.getProperty("did").setValue(did.getString());
            block.getProperty("n").setValue(name.getString());
        } catch (WebObjectsException e) {
            // Server errors go through the same message customization using their own error code,
            // while IO and XML errors keep their raw message.
            throw new TaskInternalException(500, getCustomizedErrorMessage((AppTaskRequestContext) context, e.getMessage(), e.getErrorCode()));
        } catch (IOException e) {
            throw new TaskInternalException(500, e.getMessage());
        } catch (XMLSupportRuntimeException e) {
        	throw new TaskInternalException(500, e.getMessage());
        } catch (SAXException e) {
        	throw new TaskInternalException(500, e.getMessage());
		}
    }

    /**
     * Generates the customized error message according to the error code.
     * 
     * @param requestContext
     * @param defaultMessage
     *            The error message used if no customized error message is available or applicable.
     * @param errorCode
     * @return defaultMessage if no customized error message available
     */
    protected String getCustomizedErrorMessage(AppTaskRequestContext requestContext, String defaultMessage, int errorCode) {
        AppContext appContext = requestContext.getAppContext();
        ErrorInfoList errInfoList = appContext.getPageManager().getErrorInfoList();
        // If there is no error list or no entry for the code, customizedMsg stays null.
        ErrorInfo errInfo = errInfoList != null ? errInfoList.getErrorInfo(errorCode) : null;
        String customizedMsg = errInfo != null ? errInfo.getMessage(appContext.getMessages()) : null;

        // An empty customized message also falls back to defaultMessage.
        return StringUtils.isNotEmpty(customizedMsg) ? customizedMsg : defaultMessage;
    }

    protected PostedFile retrieveUploadedFile(TaskRequestContext context, RequestKeys reqKeys) throws TaskException {
        // Reads the field name from the request and delegates to the inherited overload that takes
        // a field name.
        return retrieveUploadedFile(context, fileFieldParam.getValue(reqKeys));
    }

    /**
     * Parses the importDashboard response.
     */
	protected class ImportDashboardResultHandler extends AbstractHandler {
		/**
		 * These wrappers belong to the caller, and the handler only sets their strings so the
		 * caller can read them once parsing ends.
		 */
		protected StringWrapper _dashboardID;
		protected StringWrapper _dashboardName;
		protected StringWrapper _errorCode;
		protected StringWrapper _errorMessage;

		/**
		 * Leaves all four wrappers null, so they must be assigned before a doid element is parsed.
		 */
		public ImportDashboardResultHandler() {
		}

		public ImportDashboardResultHandler(StringWrapper dashboardID,
				StringWrapper dashboardName, StringWrapper errCode,
				StringWrapper errMsg) {
			_dashboardID = dashboardID;
			_dashboardName = dashboardName;
			_errorCode = errCode;
			_errorMessage = errMsg;
		}

		protected void doStartElement(String uri, String localName, String qName, Attributes attributes) throws Exception {
			if ("doid".equals(localName)) {
				// prefer "id2"; fall back to "oid" when it is missing
				_dashboardID.setString(StringUtils.isNotEmpty(attributes
						.getValue("id2")) ? attributes.getValue("id2")
						: attributes.getValue("oid"));
				// Attributes.getValue returns null for an absent attribute, so missing docn, errc
				// or emsg become null strings.
				_dashboardName.setString(attributes.getValue("docn"));
				_errorCode.setString(attributes.getValue("errc"));
				_errorMessage.setString(attributes.getValue("emsg"));
			}
		}

		/**
		 * End tags carry nothing needed here, so they are ignored.
		 */
		protected void doEndElement(String uri, String localName, String qName)
				throws Exception {
		}
	}
}
