/*
 * Creates a report instance through DICreateEMMAReportInstanceHandler and, when the returned block
 * carries a msgid, sends that block as the response. It may also store that msgid in a cookie. The
 * constructor registers the session state parameter and four parameters, and reportID defaults to
 * a fixed report ID. processRequest converts the string values, copies them into final locals that
 * the anonymous HandlerCall captures, and runs the call through HandlerTaskUtils.execute.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.tasks.actions.DICreateEMMAReportInstanceHandler;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.actions.HandlerException;
import com.ralrerix.web.tasks.HandlerCall;
import com.ralrerix.web.tasks.HandlerTaskUtils;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

public class DICreateEMMAReportInstance extends DIAbstractAppTask {

	private static final String TASK_DESC = "Task to create a new EMMA report instance";
	/**
	 * Default reportID used when the request omits it.
	 */
	private static final String EMMA_REPORT_ID = "4B43EC5548911FC01AF5D3ACE3F16256";
	
	private static final String PARAM_REPORT_ID = "reportID";
	private static final String PARAM_EXT_PARAMS = "extParams";
	private static final String PARAM_RESPONSE_TYPE = "responseType";
	private static final String PARAM_SHOULD_FORCE_CONVERT = "shouldForceConvert";

	// parameters metadata
	protected TaskParameterMetadata reportIDTaskParam = null;
	protected TaskParameterMetadata extParamsTaskParam = null;
	protected TaskParameterMetadata responseTypeTaskParam = null;
	protected TaskParameterMetadata shouldForceConvertTaskParam  = null;

	public DICreateEMMAReportInstance(String taskDescription) {
		super(taskDescription);

		addSessionStateParam(false, null);
		
		reportIDTaskParam = addParameterMetadata(PARAM_REPORT_ID,
				"EMMA cube ID, if not provide, will use the predefined report ID to create one blank empty EMMA report instance",
				false, EMMA_REPORT_ID, "guid", null);
		extParamsTaskParam = addParameterMetadata(PARAM_EXT_PARAMS,
				"optional extendable parameter when executing the report", 
				false, null, "string", null);

		responseTypeTaskParam = addParameterMetadata(PARAM_RESPONSE_TYPE,
				"response type for app schema", false, null,
				int.class.getName(), null);

		shouldForceConvertTaskParam = addParameterMetadata(PARAM_SHOULD_FORCE_CONVERT,
				"whether convert a normal cube to appschema cube", false, null,
				boolean.class.getName(), null);
	}

	public DICreateEMMAReportInstance() {
		this(TASK_DESC);
	}

	@Override
	public void processRequest(TaskRequestContext context,
			TaskOutput taskOutput) throws TaskException {
		RequestKeys requestKeys = context.getRequestKeys();
		checkForRequiredParameters(requestKeys);

		final WebIServerSession webIServerSession = context.getWebIServerSession(
				"sessionState", null);
		final WebObjectsFactory factory = webIServerSession.getFactory();

		// get reportID parameter
		final String reportID = reportIDTaskParam.getValue(requestKeys);

		// get extParams parameter
		final String extParam = extParamsTaskParam.getValue(requestKeys);

		// get responseType parameter
		String responseTypeObject = responseTypeTaskParam.getValue(requestKeys);
		// A missing responseType becomes -1. A non-numeric value makes Integer.parseInt throw
		// NumberFormatException, which is not caught here.
		final int responseType = responseTypeObject != null ? Integer.parseInt(responseTypeObject) : -1;

		// get shouldForceConvert parameter
		String shouldForceConvertObjcet = shouldForceConvertTaskParam
				.getValue(requestKeys);
		// Boolean.parseBoolean gives true only for "true" in any case; a missing value or "1"
		// gives false.
		final boolean shouldForceConvert = shouldForceConvertObjcet != null
				? Boolean.parseBoolean(shouldForceConvertObjcet) : false;
		
		// Read here so the anonymous HandlerCall can capture it as a final local.
		final int requestTimeout = getRequestTimeout();

		Block block = HandlerTaskUtils
				.execute(new HandlerCall<Block>() {
					@Override
					public Block execute() throws HandlerException {
						return DICreateEMMAReportInstanceHandler.process(
								factory, reportID, extParam, requestTimeout,
								responseType, shouldForceConvert);
					}
				});

		// Without a msgid property the task sets no root block and saves no cookie.
		if (block.getProperty("msgid") != null) {
			context.setRootBlock(block, taskOutput.getPrimaryContent(true));

			// save the latest MsgID
			if (StringUtils.isEmpty(extParam)
					|| extParam.indexOf("<mgo>1</mgo>") < 0) {
				saveLastMsgIDtoCookie(context, webIServerSession, block
						.getProperty("msgid").getValue().toString());
			}
		}
	}
}
