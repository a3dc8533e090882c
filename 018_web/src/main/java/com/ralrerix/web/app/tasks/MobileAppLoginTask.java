/*
 * Adapts the mobile login task for the application layer by creating AppTaskRequestContext
 * objects, which configureWebIServerSession and isAuthModeEnabled cast the context back to. Once
 * the superclass has configured a session, AuthenticationHelper applies setup for the server mode.
 * Before delegating, the session checks set application type 29, and the two-argument check then
 * closes the session and rejects the login when the configured serverType is web.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.tasks.MobileLoginTask;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskRequestContext;

public class MobileAppLoginTask extends MobileLoginTask
{

    public TaskRequestContext newRequestContext()
    {
        return new AppTaskRequestContext();
    }

    protected void configureWebIServerSession(TaskRequestContext context,
            WebIServerSession session, String servername, int authMethod,
            String localeId, String projectId, String login, int svrMode,
            String password, String trustedToken) throws TaskException

    {
        // Passes an empty client URL so that both overloads end in the same helper setup.
        this.configureWebIServerSession(context, session, servername,
                authMethod, localeId, projectId, login, svrMode, password,
                trustedToken, "");
    }

    @Override
    protected void configureWebIServerSession(TaskRequestContext context,
            WebIServerSession session, String servername, int authMethod,
            String localeId, String projectId, String login, int svrMode,
            String password, String trustedToken, String clientURL)
            throws TaskException

    {

        super.configureWebIServerSession(context, session, servername,
                authMethod, localeId, projectId, login, svrMode, password,
                trustedToken, clientURL);

        // Runs after the superclass setup; the cast needs the context built by newRequestContext.
        AuthenticationHelper.setup(svrMode, session,
                ((AppTaskRequestContext) context).getAppContext());
    }

    @Override
    protected void checkSession(TaskRequestContext context,
            WebIServerSession session) throws TaskException
    {
        // mark the session as a mobile application session
        session.setApplicationType(29);

        super.checkSession(context, session);

        if (context instanceof AppTaskRequestContext)
        {
            String configServerType = ((AppTaskRequestContext) context)
                    .getAppContext().getConfigParameter("serverType");

            if (StringUtils.isNotEmpty(configServerType)
                    && configServerType.equalsIgnoreCase("web"))
            {
                // server type is WEB

                try
                {
                    // A failure to close is ignored so that the rejection below is still thrown.
                    session.closeSession();

                }
                catch (Exception e)
                {
                    // ignore, the login is rejected anyway
                }

                throw new TaskInternalException(
                        0,
                        "This is not a Mobile Server. Please contact the RalreRix Server Administrator.");
            }
        }
    }

    @Override
    protected void checkSession(TaskRequestContext context,
            WebIServerSession iserver, boolean simulateSession)
            throws TaskException
    {
        iserver.setApplicationType(29);

        // Non-simulated checks go through the two-argument checkSession, so they also get the
        // serverType rejection; simulated checks skip it.
        if (simulateSession)
            super.checkSession(context, iserver, simulateSession);
        else
            this.checkSession(context, iserver);

    }

    /**
     * Mode 33554432 is tested before the helper is consulted, so such a session is accepted
     * whatever modes are configured.
     */
    protected boolean isAuthModeEnabled(TaskRequestContext context,
            WebIServerSession session) throws TaskException
    {
        // auth mode 32M requests the web server authentication;
        // switch the session to auth mode 64 and accept it

        if (session.getAuthMode() == 33554432)
        {
            session.setAuthMode(64);
            return true;
        }

        // otherwise check the configured authentication modes

        return AuthenticationHelper.isAuthModeEnabled(
                (AppTaskRequestContext) context, session);
    }
}
