/*
 * Creates a new report instance from a report ID, optionally with extra execution XML, and returns
 * its message ID in a block named MSG_ID. processRequest reads the optional reportID, extParams
 * and isRepublish parameters. It sets flags on the session's report source according to
 * isRepublish, then calls getNewInstanceEx with the task's request timeout. Any
 * WebObjectsException is rethrown as TaskException.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebReportSource;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

public class DICreateEMMAReportInstance extends DIAbstractAppTask {

	private static final String TASK_DESC = "Task to create a new EMMA report instance";
	// EMMA cube report ID
	private static final String EMMA_REPORT_ID = "4B43EC5548911FC01AF5D3ACE3F16256";

	// parameters name
	private static final String PARAM_REPORT_ID = "reportID";
	private static final String PARAM_EXT_PARAMS = "extParams";
	private static final String PARAM_IS_REPUBLISH = "isRepublish";
	
	// parameters
	protected TaskParameterMetadata reportIDTaskParam;
	protected TaskParameterMetadata extParamsTaskParam;
	protected TaskParameterMetadata isRepublishTaskParam;

	public DICreateEMMAReportInstance() {
		this(TASK_DESC);
	}

	public DICreateEMMAReportInstance(String taskName) {
		super(taskName);
		addSessionStateParam(false, null);

		// EMMA_REPORT_ID is passed as this parameter's default, so omitting reportID builds the
		// instance from that fixed report.
		reportIDTaskParam = addParameterMetadata(PARAM_REPORT_ID,
				"EMMA cube ID, if not provide, will use the predefined report ID to create "
						+ "one blank empty EMMA report instance", false,
				EMMA_REPORT_ID, "guid", null);

		extParamsTaskParam = addParameterMetadata(PARAM_EXT_PARAMS,
				"optional extendable parameter when executing the report",
				false, null, "string", null);
		
		isRepublishTaskParam = addParameterMetadata(PARAM_IS_REPUBLISH,
				"indicate to republish EMMA cube", false, "false", "boolean", null);		
	}

	public void processRequest(TaskRequestContext requestContext,
			TaskOutput taskOutput) throws TaskException {
		RequestKeys reqKeys = requestContext.getRequestKeys();
		checkForRequiredParameters(reqKeys);
		WebIServerSession session = requestContext.getWebIServerSession(
				"sessionState", null);

		WebReportSource reportSource = session.getFactory().getReportSource();
		WebReportInstance reportInstance = null;
		
		String reportID = reportIDTaskParam.getValue(reqKeys);
		
		String extParamsXml = extParamsTaskParam.getValue(reqKeys);
		
		// The comparison is case-sensitive against "true", so any other value, including "TRUE",
		// takes the else branch.
		if (isRepublishTaskParam.getValue(reqKeys).equals("true")) {
			reportSource
			.setExecutionFlags(16777600);
			reportSource.setResultFlags(33685536);
		} else {
			// Only the execution flags change in this branch; the result flags stay as the report
			// source already has them.
			reportSource
			.setExecutionFlags(151519232);
		}

		String messageID = null;
		try {
			// extParamsXml is passed through unchanged, including when the optional parameter was
			// not supplied.
			reportInstance = reportSource.getNewInstanceEx(reportID,
					extParamsXml, getRequestTimeout());
			messageID = reportInstance.getMessageID();
		} catch (WebObjectsException e) {
			throw new TaskException(e);
		}

		// A null message ID leaves the response content untouched.
		if (messageID != null) {
			Block rootBlock = BlockFactory.getInstance().newBlock();
			rootBlock.setName("MSG_ID");
			rootBlock.setOrCreateProperty("msgid", "String", messageID);
			// Add message content
			requestContext.setRootBlock(rootBlock,
					taskOutput.getPrimaryContent(true));
		}
	}
}
