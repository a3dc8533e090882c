/*
 * Adapts the mobile login task to the application layer. It supplies an AppTaskRequestContext,
 * which the overrides below cast to, and adds trust or token setup for two authentication modes.
 * It also hands the auth-mode check to AuthenticationHelper and refuses login when the application
 * is configured with serverType web.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.tasks.MobileLoginTask;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskRequestContext;

public class MobileAppLoginTask  extends MobileLoginTask
{

	public TaskRequestContext newRequestContext()
	{
		return new AppTaskRequestContext();
	}

	protected void configureWebIServerSession(TaskRequestContext taskContext, WebIServerSession sess, String serverName, int port, String login, String password, String projectID, int authMode) throws TaskException
	{
		super.configureWebIServerSession(taskContext, sess, serverName, port, login, password, projectID, authMode);
		AppContext appContext = ((AppTaskRequestContext) taskContext).getAppContext();
		// After the base configuration, mode 64 adds trust information and mode 2 adds a token;
		// every other mode gets only the base setup.
		if (authMode == 64)
		{
			AuthenticationHelper.setupTrustInformation(sess, appContext);

		}
		else if (authMode == 2)
		{

			AuthenticationHelper.setupToken(sess, appContext);

		}
	}

	protected void checkSession(TaskRequestContext taskContext, WebIServerSession sess) throws TaskException
	{
		super.checkSession(taskContext, sess);
		// A context of another type skips the server-type check. When serverType equals web,
		// ignoring case, the just-checked session is closed, any close failure is ignored, and
		// login fails with error code 0.
		if (!(taskContext instanceof AppTaskRequestContext)) return;
		AppContext ap = ((AppTaskRequestContext) taskContext).getAppContext();
		String serverType = ap.getConfigParameter("serverType");
		if (!StringUtils.isNotEmpty(serverType) || !serverType.equalsIgnoreCase("web")) return;
		try
		{
			sess.closeSession();
		}
		catch (Exception exp) {}

		throw new TaskInternalException(0, "This is not a Mobile Server. Please contact the RalreRix Server Administrator.");
	}

	protected boolean isAuthModeEnabled(TaskRequestContext taskContext, WebIServerSession session) throws TaskException
	{
		return AuthenticationHelper.isAuthModeEnabled((AppTaskRequestContext) taskContext, session);
	}
}
