/*
 * Logs the user out of environments. processRequest reads the optional envid, creates an
 * IPASessionManager from the AppContext and passes the id to logoutEnvironments. No session check
 * is made first. Any exception from the logout becomes a TaskInternalException with code 1, and no
 * output block is written.
 */
package com.ralrerix.web.ipa.tasks;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.tags.Log;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.AppTaskRequestContext;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.ipa.IPASessionManager;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

/**
 * <code>IPALogoutTask</code> logs out the DSSServer
 * 
 */
public class IPALogoutTask extends AbstractAppTask {

	private static final String TASK_DESC = "Logout";
	private static final String CLASSNAME = " com.ralrerix.web.tasks.IPALogoutTask";
	protected static final String PARAM_NAME_ENVIRONMENT = "envid";
	private TaskParameterMetadata mEnvidTaskParam;

	public IPALogoutTask() {
		super(TASK_DESC);
		// Registered with false, so the envid may be absent from the request.
		mEnvidTaskParam = addParameterMetadata(PARAM_NAME_ENVIRONMENT,
				"The environment ID in the topology.", false, "",
				"simplestring", null);
	}
	
	public void processRequest(TaskRequestContext parTaskRequestContext,
			TaskOutput parTaskOutput) throws TaskException {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "processRequest", "ENTRY");
		AppTaskRequestContext lAppRequestContext;
		IPASessionManager lSessionManager;
		RequestKeys lRequestKeys;
		String lEnvId;
		lRequestKeys = parTaskRequestContext.getRequestKeys();
		checkForRequiredParameters(lRequestKeys);
		// The value is passed to logoutEnvironments exactly as read, including when the request
		// omitted it.
		lEnvId = mEnvidTaskParam.getValue(lRequestKeys);

		lAppRequestContext = ((AppTaskRequestContext) parTaskRequestContext);
		lSessionManager = new IPASessionManager(lAppRequestContext.getAppContext());

		try {
			lSessionManager.logoutEnvironments(lEnvId);
		} catch (Exception e) {
			// Every exception type is caught and reported only through its localized message,
			// under code 1.
			throw new TaskInternalException(1, e.getLocalizedMessage());
		}
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "processRequest", "RETURN");
	}
}
