/*
 * Closes every server session listed in the sessionStates parameter, where each entry is a saved
 * session state. One session object is restored from each entry in turn and then closed. A failure
 * does not stop the remaining entries, and once all have been tried the last failure is thrown.
 */
package com.ralrerix.web.tasks;

import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;

import java.util.StringTokenizer;

public class CloseSessionsTask extends AbstractBaseTask {

	private static final String TASK_DESC =
		"This task is used to close a list of sessions";

	private static final String CLASS_NAME =
		"com.ralrerix.web.tasks.CloseSessionsTask";

	public static final String PARAM_NAME_SESSION_STATES = "sessionStates";

	public static final String SESSION_STATE_SEPARATOR = "|";

	private TaskParameterMetadata sessionStatesParam;

	public CloseSessionsTask() {
		super(TASK_DESC);
		sessionStatesParam =
			addParameterMetadata(PARAM_NAME_SESSION_STATES,
									"The list of sessions to be closed",
									true,
									null,	"simplestring",null);
	}

	@Override
	public void processRequest(
		TaskRequestContext taskRequestContext, TaskOutput taskOutput)
		throws TaskRequestMalformedException, TaskInternalException {

		RequestKeys requestKeys = taskRequestContext.getRequestKeys();

		checkForRequiredParameters(requestKeys);

		WebIServerSession webIServerSession =
			WebObjectsFactory.getInstance().getIServerSession();

		String sessionStatesStr = sessionStatesParam.getValue(requestKeys);
		// Rejects a missing or empty list before any session is touched.
		if (sessionStatesStr == null || sessionStatesStr.equals("")) {
			throw new TaskRequestMalformedException("In "
				+ CLASS_NAME
				+ ".processRequest: The 'sessionState' parameter must not be null or empty.");
		}

		StringTokenizer tokenizer =
			new StringTokenizer(sessionStatesStr, "\\|");
		// Each failure overwrites the one before it, so only the last one reaches the caller.
		TaskInternalException lastException = null;
		while (tokenizer.hasMoreTokens()) {
			try {
				closeSession(webIServerSession, tokenizer.nextToken());
			}
			catch (TaskInternalException ex) {
				lastException = ex;
			}
		}
		if (lastException != null) {
			throw lastException;
		}
	}

	private void closeSession(
		WebIServerSession webIServerSession, String stateString)
		throws TaskInternalException {
		// Reuses the caller's single session object, overwriting its state with each entry before
		// closing it.
		webIServerSession.restoreState(stateString);
		try {
			webIServerSession.closeSession();
		}
		catch (WebObjectsException ex) {
			throw new TaskInternalException(ex);
		}
	}
}
