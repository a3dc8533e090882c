/*
 * Answers a request with whether the current session is an incremental login, appending the value
 * from IPASessionManager.isIncLogin directly to the markup output.
 */
package com.ralrerix.web.ipa.tasks;

import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.AppTaskRequestContext;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.ipa.IPASessionManager;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskRequestContext;

public class CheckIncrementalLoginTask extends AbstractAppTask {

	
	private static final String TASK_DESC = "This Task will check if it is incremental login";

	public CheckIncrementalLoginTask() {
		super(TASK_DESC);
	}

	@Override
	public void processRequest(TaskRequestContext ctx, MarkupOutput output) throws TaskException {
		
		// The cast assumes the context is an AppTaskRequestContext; any other context fails with a
		// ClassCastException.
		AppContext appCtx = ((AppTaskRequestContext)ctx).getAppContext();
		
		checkForRequiredParameters(ctx.getRequestKeys());
		
		IPASessionManager sessionManager = new IPASessionManager(appCtx);
		
        output.append(sessionManager.isIncLogin());		
	}
}
