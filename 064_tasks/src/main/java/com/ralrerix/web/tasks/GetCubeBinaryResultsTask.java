/*
 * Returns cube results in binary form. processRequest validates the request and then takes one of
 * two paths. If polling is requested and a message ID is given, it defers to the superclass's
 * processRequest; otherwise it calls sendBinary directly. The overridden getStatus,
 * getBinaryResults, sendBinaryResults and getFileName supply the report-server calls and file
 * names that the base class works with. Every failure path sets the container status code to 200
 * before the exception propagates.
 */
package com.ralrerix.web.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IContentConsumer;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;

public class GetCubeBinaryResultsTask extends AbstractResultSetBinaryResultsTask
{
	private static final String CLASS_NAME = "com.ralrerix.web.tasks.GetCubeBinaryResultsTask";

	private static final String PARAM_NAME_REPORT_ID = "reportID";
	private TaskParameterMetadata reportIDParam = null;

	private static final String PARAM_NAME_SHEET_INDEX = "sheetIndex";
	private TaskParameterMetadata sheetIndexParam = null;

	private static final String PARAM_NAME_SHOULD_POLL = "shouldPoll";
	private TaskParameterMetadata shouldPollParam = null;

	public GetCubeBinaryResultsTask() {
		super("This retrieves the binary results of a previously executed cube.");
		// General Parameters
		this.addMessageIDParam(false, null);
		// Required. The default of 2 is passed as a string because the metadata stores text
		// values.
		this.resultFlagsParam =
				this.addParameterMetadata("resultFlags",
						"The results flag to be supplied when retrieving data for the Report Writer Document from the Intelligence Server. See EnumDSSXMLBinaryContextFlags for details.",
						true, String.valueOf(2));
		this.reportIDParam =
				this.addParameterMetadata(PARAM_NAME_REPORT_ID, "The ID of the cube.", false, null, "guid", null);
		// -1 is the default, and it is also the value getSheetIndex falls back to when the request
		// value is malformed.
		this.sheetIndexParam =
				this.addParameterMetadata(PARAM_NAME_SHEET_INDEX, "The index of the sheet, 0-based.", false, Integer.valueOf(-1),
						"int", null);
		this.shouldPollParam =
				this.addParameterMetadata(PARAM_NAME_SHOULD_POLL, "If need to poll the status of the job.", false,
						Boolean.valueOf(false), "boolean", null);
	}

	@Override
	public void processRequest(TaskRequestContext requestContext, TaskOutput response) throws TaskException {
		ContainerServices containerServices = requestContext.getContainerServices();
		try {
			RequestKeys requestKeys = requestContext.getRequestKeys();
			// Confirm we have what we need first.
			checkForRequiredParameters(requestKeys);

			// When polling is requested, reuse the processing of AbstractResultSetBinaryResultsTask#processRequest.
			if (this.shouldPollParam.getBooleanValue(requestKeys)
					&& StringUtils.isNotEmpty(this.msgIDParam.getValue(requestKeys))) {
				// Validation has already ensured a message ID exists here, since polling without
				// one is rejected.
				super.processRequest(requestContext, response);
			}
			else {
				sendBinary(requestContext, response);
			}

		}
		catch (TaskException taskExc) {
			// The status code is set to 200 before rethrowing, so the HTTP status stays 200 even
			// though the task fails. The other two branches do the same before wrapping.
			containerServices.setStatusCode(200);
			throw taskExc;
		}
		catch (WebObjectsException exc) {
			containerServices.setStatusCode(200);
			throw new TaskInternalException(exc);
		}
		catch (MSTRWebAPIException exc) {
			containerServices.setStatusCode(200);
			throw new TaskInternalException(exc);
		}
	}

	@Override
	protected void checkForRequiredParameters(RequestKeys requestKeys) throws TaskRequestMalformedException {
		super.checkForRequiredParameters(requestKeys);

		// Exactly one of the two IDs must be present. Both empty fails, and both set fails; for
		// example, message "A" with an empty report ID passes.
		if ((StringUtils.isEmpty(this.msgIDParam.getValue(requestKeys)) && StringUtils.isEmpty(this.reportIDParam.getValue(requestKeys)))
				|| (StringUtils.isNotEmpty(this.msgIDParam.getValue(requestKeys)) && StringUtils.isNotEmpty(this.reportIDParam.getValue(requestKeys)))) {
			throw new TaskRequestMalformedException("Only one of MessageID or ReportID should be assigned.");
		}

		// A request with only a report ID and shouldPoll true passes the first check but fails
		// here.
		if (this.shouldPollParam.getBooleanValue(requestKeys) && StringUtils.isEmpty(this.msgIDParam.getValue(requestKeys))) {
			throw new TaskRequestMalformedException("Must specify the message id, if need to poll");
		}
	}

	// The values are read from the request keys on each call rather than kept in fields.
	private String getReportID(RequestKeys requestKeys) {
		return this.reportIDParam.getValue(requestKeys);
	}

	/**
	 * A malformed value is logged and replaced by -1 instead of failing the request.
	 */
	private int getSheetIndex(RequestKeys requestKeys) {
		int sheetIndex = -1;
		try {
			sheetIndex = this.sheetIndexParam.getIntValue(requestKeys);
		}
		catch (TaskRequestMalformedException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getSheetIndex", "malformed sheet index.", e);
		}
		return sheetIndex;
	}

	@Override
	protected int getStatus(RequestKeys requestKeys, String sessionID) throws MSTRWebAPIException {
		// The wrapper starts at -1 and is read back after the call, so the returned value is
		// whatever status the call left in it.
		IntWrapper statusWrapper = new IntWrapper(-1);
		DSSXMLClassFactory.getServerSessionInstance().getReportServer()
				.GetExecutionResultsEx(sessionID, this.msgIDParam.getValue(requestKeys), 33554432, null, 0, null, statusWrapper);
		return statusWrapper.getInt();
	}

	@Override
	protected byte[] getBinaryResults(RequestKeys requestKeys, String sessionID, String messageID, int resultFlags, int startRow, int endRow, IntWrapper status) throws MSTRWebAPIException {
		// Both the report ID and the message ID are passed; validation leaves one of them empty.
		return DSSXMLClassFactory.getServerSessionInstance().getReportServer()
				.GetCubeResultsInBinary(sessionID, getReportID(requestKeys), messageID, getSheetIndex(requestKeys), resultFlags, startRow, 0, null, status);
	}

	@Override
	protected void sendBinaryResults(RequestKeys requestKeys, String sessionID, String messageID, int resultFlags, int startRow, int endRow, IntWrapper status, IContentConsumer consumer) throws MSTRWebAPIException {
		// Unlike getBinaryResults, this streams the rows into the given consumer instead of
		// returning a byte array, and it passes endRow through.
		DSSXMLClassFactory.getServerSessionInstance().getReportServer()
				.SendCubeResultsInBinary(sessionID, getReportID(requestKeys), messageID, getSheetIndex(requestKeys), resultFlags, startRow, endRow, null, status, consumer);
	}


	@Override
	protected String getFileName(WebIServerSession session, String messageId, int flag) {
		// Only a suffix is returned, chosen by the flag: 1 gives "-Def.bin" and any other value
		// gives "-Data.bin".
		return flag == 1 ? "-Def.bin" : "-Data.bin";
	}

}
