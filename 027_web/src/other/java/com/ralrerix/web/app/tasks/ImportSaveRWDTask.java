/*
 * Imports an uploaded dashboard file into a folder through the user's server session and writes
 * the new object's id and name into the response. processRequest first rejects requests not made
 * in the expected JSONP upload-callback form, then takes the posted file and calls the import
 * service. An inner SAX handler parses the service's XML reply into four shared string holders. A
 * reported error code becomes a TaskInternalException whose message may be replaced from the
 * application's error list. Every checked failure along the way is rethrown as a
 * TaskInternalException with code 500.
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

public class ImportSaveRWDTask extends AbstractAppTask
{
	public ImportSaveRWDTask()
	{
		super("");

		this.addSessionStateParam(true, null);
		// This required parameter holds the name of the multipart form field; retrieveUploadedFile
		// reads it to find the posted file.
		this.fileFieldParam = addParameterMetadata("fileFieldName",
				"The name of the HTML input field with type=file.", true, null);
		this.folderIDParam = addParameterMetadata("folderID", "The folder id of the destination.", false, null);
	}

	private static final String PARAM_NAME_FILE_FIELD = "fileFieldName";

	private TaskParameterMetadata fileFieldParam;
	private static final String PARAM_NAME_FOLDER_ID = "folderID";
	private TaskParameterMetadata folderIDParam;

	/**
	 * A request passes only when taskEnv is jsonp or jsonp2 and the jsonp value equals exactly the
	 * one fixed callback string. Otherwise a malformed-request exception with error code 4096 is
	 * thrown, before the inherited required-parameter check runs.
	 */
	protected void checkForRequiredParameters(RequestKeys keys) throws TaskRequestMalformedException
	{
		String taskEnv = keys.getValue("taskEnv");
		if(!("jsonp".equals(taskEnv) || "jsonp2".equals(taskEnv)) || !"parent.ralrerix.uploadCallback(@R@)".equals(keys.getValue("jsonp")))
		{
			TaskRequestMalformedException tre = new TaskRequestMalformedException("Invalid Request");
            tre.setTaskErrorCode(4096);
            throw tre;
		}

		super.checkForRequiredParameters(keys);
	}

	public void processRequest(TaskRequestContext context, TaskOutput output) throws TaskException
	{
		RequestKeys requestKeys = context.getRequestKeys();

		checkForRequiredParameters(requestKeys);

		// The file is taken before the session, so a request without an upload fails without
		// touching the server session.
		PostedFile postedFile = retrieveUploadedFile(context, requestKeys);

		WebIServerSession session = context.getWebIServerSession("sessionState", null);

		try
		{
			String folderID = this.folderIDParam.getValue(requestKeys);

			WebObjectsFactory woFactory = session.getFactory();
			
			// When no folderID is given, the destination falls back to the folder the object
			// source returns for the fixed identifier 20.
			if(StringUtils.isEmpty(folderID))
			{
				folderID = woFactory.getObjectSource().getFolderID(20);
			}			

			String responseXML = woFactory.getRWSource().importDashboard(postedFile.getInputStream(), postedFile.getLength(), folderID);
			
			// The handler writes into these holders as it parses. A holder it never sets stays
			// null, and that is how a missing error code is detected below.
			StringWrapper dashboardId = new StringWrapper(null), dashboardName = new StringWrapper(null), errorCode = new StringWrapper(null), errorMsg = new StringWrapper(null);
									
			SAXSupport.getInstance().parse(responseXML, new ImportDashboardResultHandler(dashboardId, dashboardName, errorCode, errorMsg));
			
			if (errorCode.getString() != null)
			{
				// The reported code is parsed as an int so the error list can be searched by it.
				// For example, a reply with errc set and emsg "x" yields a 500 error whose text is
				// the list's message for that code, or "x" if there is none.
				int _errorCode = Integer.parseInt(errorCode.getString());
				String _errMsg = getCustomizedErrorMessage((AppTaskRequestContext)context, errorMsg.getString(), _errorCode);
				
				throw new TaskInternalException(500, _errMsg);
			}
			
			Block root = context.getRootBlock("WebObjectInfo", output.getPrimaryContent(true));
			root.getProperty("did").setValue(dashboardId.getString());
			root.getProperty("n").setValue(dashboardName.getString());
		}
		catch (WebObjectsException woe)
		{
			throw new TaskInternalException(500, getCustomizedErrorMessage((AppTaskRequestContext)context, woe.getMessage(), woe.getErrorCode()));
		}
		catch (IOException ioe)
		{
			throw new TaskInternalException(500, ioe.getMessage());
		}
		catch (XMLSupportRuntimeException xsre)
		{
			throw new TaskInternalException(500, xsre.getMessage());
		}
		catch (SAXException saxe)
		{
			throw new TaskInternalException(500, saxe.getMessage());
		}
	}

	/**
	 * Returns the localized message registered for errorCode in the page manager's error list when
	 * it exists and is non-empty. Otherwise, including when the list or the entry is missing, the
	 * server's own message comes back unchanged.
	 */
	private String getCustomizedErrorMessage(AppTaskRequestContext context, String errorMsg, int errorCode)
	{
		AppContext appContext = context.getAppContext();
		ErrorInfoList infoList = appContext.getPageManager().getErrorInfoList();
		ErrorInfo info = infoList != null ? infoList.getErrorInfo(errorCode) : null;
		String msg = info != null ? info.getMessage(appContext.getMessages()) : null;
		if(StringUtils.isNotEmpty(msg))
		{
			errorMsg = msg;
		}
		
		return errorMsg;
	}

	/**
	 * Looks up the posted file under the field name given by fileFieldName. When the container
	 * holds no file under that name, the request is treated as malformed.
	 */
	protected PostedFile retrieveUploadedFile(TaskRequestContext context, RequestKeys requestKeys) throws TaskException
	{
		String fileFieldName = this.fileFieldParam.getValue(requestKeys);
		PostedFile postedFile = context.getContainerServices().getPostedFile(fileFieldName);
		if(postedFile == null)
		{
			throw new TaskRequestMalformedException("There was no file uploaded for this Task invocation.");
		}

		return postedFile;
	}

	private class ImportDashboardResultHandler extends AbstractHandler
	{
		public ImportDashboardResultHandler(StringWrapper dashboardID, StringWrapper dashboardName, StringWrapper errorCode, StringWrapper errorMessage)
		{
			this._dashboardID = dashboardID;
			this._dashboardName = dashboardName;
			this._errorCode = errorCode;
			this._errorMessage = errorMessage;
		}

		private StringWrapper _dashboardID;
		private StringWrapper _dashboardName;
		private StringWrapper _errorCode;
		private StringWrapper _errorMessage;

		protected void doStartElement(String uri, String localName, String name, Attributes attrs) throws Exception
		{
			// Only doid elements carry the result, and if several appear the last one wins. id2 is
			// used when non-empty, otherwise oid. errc and emsg stay null when absent, which marks
			// success.
			if ("doid".equals(localName))
			{
				this._dashboardID.setString(StringUtils.isNotEmpty(attrs.getValue("id2"))? attrs.getValue("id2") : attrs.getValue("oid"));
				this._dashboardName.setString(attrs.getValue("docn"));
				this._errorCode.setString(attrs.getValue("errc"));
				this._errorMessage.setString(attrs.getValue("emsg"));
			}
		}

		protected void doEndElement(String uri, String localName, String name) throws Exception
		{
		}
	}
}
