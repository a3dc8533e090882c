/*
 * Fetches the XML results of a Report Writer document execution and writes them to the task
 * response. The constructor registers the request parameters. processRequest checks that a message
 * or object ID is present and fills a GetExecutionResultsParams holder. It then fetches results
 * repeatedly until the server reports a final status or the wait limit runs out. The holder
 * carries state between fetches: when no message ID was given, its first call executes the
 * document and stores the returned message ID, so later polls reuse that message. The last status
 * decides whether the XML is written out or an exception is thrown.
 */
package com.ralrerix.web.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.WebStatsHelper;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IDSSXMLDocumentServer;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.StringWrapper;

public class DocumentXMLResultsTask extends AbstractBaseTask
{
	// Some useful constants
	private static final String TASK_DESC = "This loads the XML results of a previously executed Report Writer Document.";
	// Parameter names/descriptions
	public static final String PARAM_NAME_EXT_PARAM = "extParam";
	private static final String PARAM_DESC_EXT_PARAM = "This is the extendable_parameter XML that can be used to refine how the XML is collected.";
	public static final String PARAM_NAME_DPI_PARAM = "dpiParam";
	private static final String PARAM_DESC_DPI_PARAM = "This is the defines the dots per inch (used for graphs).";
	// Private members
	private static final String CLASS_NAME = "com.ralrerix.web.tasks.DocumentXMLResultsTask";
	// Parameters
	protected TaskParameterMetadata extParamXMLParam = null;
	protected TaskParameterMetadata dpiParam = null;

	public DocumentXMLResultsTask() {
		super(TASK_DESC);
		// General Parameters
		this.addSessionStateParam(false, null);
		this.addResultFlagsParam(true, null);
		this.addMaxWaitParam(false);
		this.addPollingFrequencyParam(false);

		this.addMessageIDParam(false, null);

		this.addObjectIDParam(false, null);

		this.addExecFlagsParam(false, String.valueOf(49156));

		// Extendable parameter
		this.extParamXMLParam = this.addParameterMetadata(PARAM_NAME_EXT_PARAM, PARAM_DESC_EXT_PARAM, false, "");

		// Used only when no extendable parameter XML is supplied; its value is then wrapped into a
		// generated extendable_parameter element.
		this.dpiParam = this.addParameterMetadata(PARAM_NAME_DPI_PARAM, PARAM_DESC_DPI_PARAM, false, "");
	}

	@Override
	public void processRequest(TaskRequestContext requestContext, TaskOutput response) throws TaskException {
		RequestKeys requestKeys = requestContext.getRequestKeys();
		// Confirm we have what we need first.
		checkForRequiredParameters(requestKeys);
		try {
			WebIServerSession webIServerSession = requestContext.getWebIServerSession("sessionState", null);
			GetExecutionResultsParams params = new GetExecutionResultsParams();
			params.sessionID = webIServerSession.getSessionID(false);
			params.messageID = this.msgIDParam.getValue(requestKeys);
			params.objectID = this.objectIDParam.getValue(requestKeys);
			params.resultFlags = this.resultFlagsParam.getIntValue(requestKeys);
			params.executionFlags = this.execFlagsParam.getIntValue(requestKeys);

			// The explicit XML takes precedence over the DPI value. For example, with extParam
			// empty and dpiParam "96", the generated string is
			// <extendable_parameter><rw_template_graph_properties dots_per_inch="96"
			// /></extendable_parameter>. If both are empty, the holder keeps its default empty
			// string.
			if (StringUtils.isNotEmpty(this.extParamXMLParam.getValue(requestKeys))) {
				params.extendableParameter = this.extParamXMLParam.getValue(requestKeys);
			}
			else if (StringUtils.isNotEmpty(this.dpiParam.getValue(requestKeys))) {
				params.extendableParameter =
						"<extendable_parameter><rw_template_graph_properties dots_per_inch=\"" + this.dpiParam.getValue(requestKeys)
								+ "\" /></extendable_parameter>";
			}

			// The first fetch happens before the loop, because status starts at -1 and only a call
			// sets it.
			String xmlStream = params.getExecutionResults();
			int totalTimeWaited = 0;
			int maxWait = this.maxWaitParam.getIntValue(requestKeys);
			int pollingFreq = this.pollingFreqParam.getIntValue(requestKeys);
			// Poll until a final status is reached or the wait limit (-1 means no limit) runs out
			while ((params.status != 1) && (params.status != 21) && (params.status != 3)
					&& (params.status != 2) && ((totalTimeWaited < maxWait) || (maxWait == -1))) {
				// The measured span covers both the sleep and the server call, so server time
				// counts toward maxWait. For example, with maxWait 5000 and polls taking about
				// 1100 ms each, the loop stops after five polls at about 5500 ms.
				long t1 = System.currentTimeMillis();
				WebStatsHelper.sleep(pollingFreq, CLASS_NAME, "processRequest");
				xmlStream = params.getExecutionResults();
				long t2 = System.currentTimeMillis();

				totalTimeWaited += t2 - t1;

			}
			if (params.status == 1) {
				response.getPrimaryContent(true).append(xmlStream);
			}
			else if (params.status == 3) {
				// The server's XML is appended to the message so the failure details reach the
				// caller.
				throw new TaskInternalException(3, "Task fails in error: " + xmlStream);
			}
			else if (params.status == 2) {
				throw new TaskRequestMalformedException("Task cannot be used with a prompted Report Services document.");
			}
			else if (maxWait != -1 && totalTimeWaited >= maxWait) {
				// Reached only when the loop stopped on the time limit. A status-21 result that
				// arrives once the limit is used up also ends here rather than in the
				// partial-output branch.
				throw new TaskException("Task exceeded the maximum wait time of " + maxWait + "ms.");
			}
			else {
				// If we are here then there must be some partial output
				response.getPrimaryContent(true).append(xmlStream);
			}
		}
		catch (WebObjectsException exc) {
			// Both server-side exception types are wrapped the same way so callers see only task
			// exceptions.
			throw new TaskInternalException(exc);
		}
		catch (MSTRWebAPIException exc) {
			throw new TaskInternalException(exc);
		}
	}

	/**
	 * At least one ID is required, and both may be given; the message ID then wins, because the
	 * holder executes the object only when the message ID is empty.
	 */
	@Override
	protected void checkForRequiredParameters(RequestKeys requestKeys) throws TaskRequestMalformedException {
		super.checkForRequiredParameters(requestKeys);

		if (StringUtils.isEmpty(this.msgIDParam.getValue(requestKeys))
				&& StringUtils.isEmpty(this.objectIDParam.getValue(requestKeys))) {
			throw new TaskRequestMalformedException("Neither a message ID nor an object ID have been provided.");
		}
	}

	static class GetExecutionResultsParams
	{
		public String sessionID = null;
		public String messageID = null;
		public String objectID = null;
		public int resultFlags = 0;
		public int executionFlags = 0;
		public String extendableParameter = "";
		public int stateID = 0;
		/**
		 * -1 matches none of the final statuses, so it means no fetch has completed yet.
		 */
		public int status = -1;

		/**
		 * Each call asks the factory for a document server. When the message ID is empty, it first
		 * executes the object and keeps the new message ID for later calls. It then fetches
		 * results for that message, copies the reported status into the status field, and returns
		 * the XML text.
		 */
		String getExecutionResults() throws MSTRWebAPIException {
			IDSSXMLDocumentServer docServer = DSSXMLClassFactory.getServerSessionInstance().getDocumentServer();
			// Get the results
			IntWrapper statusWrapper = new IntWrapper();
			if (StringUtils.isEmpty(this.messageID)) {
				StringWrapper messageIDWrapper = new StringWrapper();
				docServer.Execute(this.sessionID, this.objectID, this.executionFlags, this.resultFlags, null, null, messageIDWrapper, statusWrapper);
				this.messageID = messageIDWrapper.getString();
			}
			// The same status wrapper was passed to Execute, but this call's value is the one
			// stored, so the status always reflects the latest fetch.
			String results = docServer.GetExecutionResultsEx(this.sessionID, this.messageID, this.resultFlags, this.stateID, this.extendableParameter, statusWrapper);
			this.status = statusWrapper.getInt();
			return results;
		}
	}
}
