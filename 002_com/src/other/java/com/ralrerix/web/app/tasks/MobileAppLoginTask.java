package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.tasks.MobileLoginTask;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskRequestContext;

/**
 * Task support on Mobile platform
 *
 */
public class MobileAppLoginTask extends MobileLoginTask {

    public TaskRequestContext newRequestContext() {
        // The casts in this class rely on every context being an AppTaskRequestContext.
        return new AppTaskRequestContext();
    }

    @Override
    protected void configureWebIServerSession(TaskRequestContext ctx,
            WebIServerSession session, String server, int port,
            String projectName, String login, String password,
            int authMode, String kerberosCauth,
            String ntServiceName) throws TaskException {
        // Base configuration runs first; the mode-specific setup below then adds to the configured
        // session.
        super.configureWebIServerSession(ctx, session, server, port, projectName,
                login, password, authMode, kerberosCauth, ntServiceName);
        AppContext context = ((AppTaskRequestContext) ctx).getAppContext();
        // extra setup depending on the authentication mode
        switch(authMode) {
        // Modes without a case get no extra setup beyond the base configuration.
        case 2:
            AuthenticationHelper.setupToken(session, context);
            break;
        case 64:
            AuthenticationHelper.setupTrustInformation(session, context);
            break;
        case 128:
            AuthenticationHelper.setupIntegrated(session, context);
            break;
        default:
            break;
        }
    }

    /**
     * If the server type is web, closes the session and returns an error because
     * this is not a Mobile Server.
     *
     * @param ctx
     * @param session
     * @throws TaskException
     */
    @Override
    protected void checkSession(TaskRequestContext ctx, WebIServerSession session) throws TaskException {
        super.checkSession(ctx, session);

        // Contexts of other types skip the server-type check and are accepted.
        if (ctx instanceof AppTaskRequestContext) {
            String serverType = ((AppTaskRequestContext) ctx).getAppContext().getConfigParameter("serverType");
            // The comparison ignores case, and an empty or missing serverType allows the login.
            if (StringUtils.isNotEmpty(serverType) && serverType.equalsIgnoreCase("web")) {
                // close the newly create session
                try {
                    // Close failures are swallowed so the "not a Mobile Server" error is always
                    // the one thrown.
                    session.closeSession();
                } catch (Exception ignored) {
                    // ignore
                }

                throw new TaskInternalException(0, "This is not a Mobile Server. Please contact the RalreRix Server Administrator.");
            }
        }
    }

    /**
     * ctx can be null since this method is called by LoginTask. Don't cast.
     */
    @Override
    protected void checkSession(TaskRequestContext ctx, WebIServerSession session, boolean isConfigWizardMode)
            throws TaskException {
        if (isConfigWizardMode) {
            // config wizard requires full check
            super.checkSession(ctx, session, isConfigWizardMode);
        } else {
            // NOTE: do not call super directly. this two methods are called by LoginTask,
            //       so the code need to go through the encapsulation
            this.checkSession(ctx, session);
        }
    }

    protected boolean isAuthModeEnabled(TaskRequestContext ctx, WebIServerSession session) throws TaskException {
        return AuthenticationHelper.isAuthModeEnabled((AppTaskRequestContext) ctx, session);
    }
}
