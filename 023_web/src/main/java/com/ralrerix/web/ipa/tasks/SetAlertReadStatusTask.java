/*
 * Marks a set of alerts as read or unread for the current session. processRequest checks that both
 * parameters are present, copies the alert ids into a Strings list, and passes it with the
 * matching read state to the system stub obtained through MHAAdmin for the caller's session.
 */
package com.ralrerix.web.ipa.tasks;

import com.ralrerix.tools.mcdgnstc.pluginapi.DiagnosticException;
import com.ralrerix.tools.mcdgnstc.pluginapi.Strings;
import com.ralrerix.tools.mcdgnstc.pluginapi.System.ALERT_READ;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.AppTaskRequestContext;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.ipa.IPASessionManager;
import com.ralrerix.web.ipa.MHAAdmin;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

public class SetAlertReadStatusTask extends AbstractAppTask
{
	private static final String TASK_DESC = "This task is used to perform action in the RalreRix Health Center system.";
	/**
	 * Read as an array by processRequest, so one request can carry several alert ids.
	 */
	public static final String PARAM_NAME_ALERT_IDS = "ids";
	/**
	 * Boolean parameter: true selects ALERT_READ.READ, false selects NOT_READ.
	 */
	public static final String PARAM_NAME_ALERT_READ = "isread";
	protected TaskParameterMetadata mAlertIDTaskParam;
	protected TaskParameterMetadata mAlertReadTaskParam;

	public SetAlertReadStatusTask()
	{
		super(TASK_DESC);

		mAlertIDTaskParam = addParameterMetadata(PARAM_NAME_ALERT_IDS,
			"The parameter for the alert ids to set the status.", true, null,
			"simplestring", null);
		
		mAlertReadTaskParam = addParameterMetadata(PARAM_NAME_ALERT_READ,
			"The parameter for the read status.", true, null,
			"boolean", null);
	}

	public void processRequest(TaskRequestContext task_context,
			TaskOutput output) throws TaskException
	{
		// check parameters
		RequestKeys context_keys = task_context.getRequestKeys();
		checkForRequiredParameters(context_keys);
	
		// get read status
		boolean read = mAlertReadTaskParam.getBooleanValue(context_keys);
		
		// get alert ids
		String [] ids = mAlertIDTaskParam.getArrayValue(context_keys);
		
		// Each id is added in request order; an empty array gives an empty list that is still sent
		// to the stub.
		Strings alert_ids = new Strings();
		for(String id : ids){
			alert_ids.AddString(id);
		}
		
		try 
		{
			//set the read status
			MHAAdmin.getInstance().getSystemStub(
					new IPASessionManager(((AppTaskRequestContext)task_context).getAppContext()))
				.SetReadRTAlert(alert_ids, read ? ALERT_READ.READ : ALERT_READ.NOT_READ);
		} catch (DiagnosticException de)
		{
			// Failures from the diagnostic layer become an internal task error with code 0 and the
			// exception's localized message.
			throw new TaskInternalException(
				0, de.getLocalizedMessage());
		}
		// Nothing is written to the output; success is signalled only by returning without an
		// exception.
		return;
    }
}
