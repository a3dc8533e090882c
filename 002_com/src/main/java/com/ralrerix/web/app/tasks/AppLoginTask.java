/*
 * Handles login requests for the app. A request carrying an lfs value restores a saved session
 * manager state and reuses the matching existing session; any other request goes through the
 * inherited login flow. The overridden hooks add locale setup and mode-specific trust or token
 * setup, and delegate the enabled-mode check. They also validate the session, optionally make it
 * the active session, and add result code, message ID, auth mode and server version to the
 * response root. The message ID comes from a cookie read through the session manager.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.web.app.WebAppSessionManager;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.utils.usher.UsherGetScanStatusRequest;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.controller.ControllerHelper;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.web.tasks.LoginTask;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

import java.util.Locale;

/**
 * Every override that reaches the app context casts the request to AppTaskRequestContext, which
 * newRequestContext supplies.
 */
public class AppLoginTask extends LoginTask
{
    public static final String PARAM_NAME_SET_AS_ACTIVE_SESSION = "setAsActiveSession";
    private static final String PROP_NAME_LOGINTASKDATA_RESCODE = "resCode";
    private static final String PROP_LOGIN_AUTHMODE = "authModeValue";
    private static final String EMPTY_MSG_ID = "00000000000000000000000000000000";
    /**
     * Defaults to false, so checkSession promotes the new session only when the request asks for
     * it.
     */
    protected TaskParameterMetadata setAsActiveSessionParam = addParameterMetadata(PARAM_NAME_SET_AS_ACTIVE_SESSION, "Whether to set the new IServer Session as the current active session. ", false, "false", "boolean", null);

    public TaskRequestContext newRequestContext()
    {
        return new AppTaskRequestContext();
    }

    public void processRequest(TaskRequestContext req, TaskOutput res) throws TaskException
    {
        try
        {
            RequestKeys rk = req.getRequestKeys();
            // A non-null lfs value selects the restore path and skips the inherited login
            // entirely.
            String session = rk.getValue("lfs");

            if (session != null)
            {
                int port = portTaskParam.getIntValue(rk);
                String serverName = serverTaskParam.getValue(rk);
                String projectName = projectTaskParam.getValue(rk);
                int appType = applicationTypeTaskParam.getIntValue(rk);

                AppContext context = ((AppTaskRequestContext) req).getAppContext();
                WebAppSessionManager sessionManager = context.getAppSessionManager();

                // State is restored before getSession, so the lookup by server, port and project
                // searches the saved sessions.
                sessionManager.restoreState(session);

                WebIServerSession iSession = sessionManager.getSession(serverName, port, projectName);

                // The application type is written only when it differs from the requested one.
                if (iSession.getApplicationType() != appType)
                {
                    iSession.setApplicationType(appType);
                }

                // The returned ID is unused; any WebObjectsException thrown here becomes a
                // TaskException through the outer catch.
                iSession.getSessionID();
                this.buildResponse(res, req, iSession);
            } else
            {
                super.processRequest(req, res);
            }
        } catch (TaskException e)
        {
            // TaskException is rethrown unchanged so its own codes survive; every other exception
            // is wrapped.
            throw e;
        } catch (Exception e)
        {
            throw new TaskException(e);
        }
    }

    /**
     * Gets access token from Usher via the same session as QR code.
     */
    protected String getAccessToken(TaskRequestContext req)
    {
        String token = "";
        try
        {
            WebIServerSession iSession = WebObjectsFactory.getInstance().getIServerSession();

            // The session attribute is loaded into the shared session's helper, and the emptiness
            // check below reads the helper rather than the attribute.
            String usherSession = (String) req.getContainerServices().getSessionAttribute("usherSession");
            iSession.getUsherSessionHelper().populate(usherSession);

            if (StringUtils.isEmpty(iSession.getUsherSessionHelper().getUsherSession()))
            {
                // Carries status 401 and task error code -2000005, but the catch below discards
                // it, so it only ends the attempt with an empty token.
                final TaskException ex = new TaskException("Unable to authenticate - Usher session has not been established. " +
                        "Please obtain QR code first.");
                ex.setStatusCode(401);
                ex.setTaskErrorCode(-2000005);
                throw ex;
            }

            UsherGetScanStatusRequest r = new UsherGetScanStatusRequest(iSession.getUsherSessionHelper());
            r.executeStringContentType();
            token = r.getAccessToken();
        } catch (TaskException e1)
        {
        } catch (WebObjectsException e)
        {
        }     // errors are ignored and an empty token is returned

        return token;
    }

    /**
     * Overrides: LoginTask
     */
    protected void configureWebIServerSession(TaskRequestContext req, WebIServerSession session, String username, int project, String password, String format, String previousAuth, int authMode, String clsid, String prgid) throws TaskException
    {
        // The base configuration runs first, and locales come from the request. Only modes 64 and
        // 2 get extra trust or token setup; all other modes stop after the locale step.
        super.configureWebIServerSession(req, session, username, project, password, format, previousAuth, authMode, clsid, prgid);
        AppContext context = ((AppTaskRequestContext) req).getAppContext();
        AuthenticationHelper.configureLocalesFromRequest(session, context.getContainerServices(), context.getRequestKeys());

        if (authMode == 64)
        {
            AuthenticationHelper.setupTrustInformation(session, context);
        } else if (authMode == 2)
        {
            AuthenticationHelper.setupToken(session, context);
        }
    }

    protected boolean isAuthModeEnabled(TaskRequestContext req, WebIServerSession session) throws TaskException
    {
        // Delegates to the shared helper; the cast assumes the app request context.
        return AuthenticationHelper.isAuthModeEnabled((AppTaskRequestContext) req, session);
    }

    protected void checkSession(TaskRequestContext req, WebIServerSession session) throws TaskException
    {
        // The cookie message ID is stored before validation, so it is set even when validation
        // fails.
        session.setLastMsgID(this.getMsgID(req));

        try
        {
            // get the session ID to validate the session
            session.getSessionID();
        } catch (WebObjectsException e)
        {
            // Two specific error codes are mapped to localized messages, and the second inserts
            // the project name in parentheses. The locale comes from the factory's shared session
            // when one exists and stays null otherwise. Any other code is wrapped as it is.
            if (e.getErrorCode() == -2147213792)
            {
                Locale locale = null;
                if (WebObjectsFactory.getInstance() != null && WebObjectsFactory.getInstance().getIServerSession() != null)
                {
                    locale = WebObjectsFactory.getInstance().getIServerSession().getLocale();
                }
                throw new TaskInternalException(e.getErrorCode(), ErrorMsgLib.getAndFormatString(locale, -2147216959));
            } else if (e.getErrorCode() == -2147214578)
            {
                Locale locale = null;
                if (WebObjectsFactory.getInstance() != null && WebObjectsFactory.getInstance().getIServerSession() != null)
                {
                    locale = WebObjectsFactory.getInstance().getIServerSession().getLocale();
                }
                String substitutes[] = {"(" + session.getProjectName() + ")"};
                throw new TaskInternalException(e.getErrorCode(), ErrorMsgLib.getAndFormatString(locale, -2147214578, substitutes));
            } else
            {
                throw new TaskInternalException(e);
            }
        }

        RequestKeys rk = req.getRequestKeys();
        // Errors while updating or saving the session manager are swallowed, so login still
        // succeeds even if the session is not made active.
        if (this.setAsActiveSessionParam.getBooleanValue(rk))
        {
            AppContext context = ((AppTaskRequestContext) req).getAppContext();
            WebAppSessionManager sessionManager = context.getAppSessionManager();
            try
            {
                sessionManager.updateActiveSession(session);
                ControllerHelper.saveSessionManager(context, ControllerHelper.getSessionCookieUsage(ControllerHelper.getAdminPrefs()), context.getAppSessionManager().getKey());
            } catch (WebObjectsException | java.lang.IllegalArgumentException e)
            {
            }
        }

    }

    /**
     * Overrides: LoginTask
     */
    protected String configure(Block root, TaskRequestContext req, WebIServerSession session) throws TaskException
    {
        // Extra properties are added after the base configure has filled the root. A failure
        // reading the server version aborts with a TaskException instead of reporting the initial
        // -1.
        String url = super.configure(root, req, session);
        String resCode = session.getResultCode();
        String msgID = this.getMsgID(req);
        String serverVersion = "-1";

        try
        {
            serverVersion = session.getServerVersion();
        } catch (WebObjectsException e)
        {
            throw new TaskException(e);
        }

        root.getOrCreateProperty(PROP_NAME_LOGINTASKDATA_RESCODE, "String").setValue(resCode);
        root.getOrCreateProperty("msgID", "String").setValue(msgID);
        root.getOrCreateProperty(PROP_LOGIN_AUTHMODE, "Integer").setValue(session.getAuthMode());
        root.getOrCreateProperty("version", "String").setValue(serverVersion);

        return url;
    }

    private String getMsgID(TaskRequestContext req)
    {
        AppContext context = ((AppTaskRequestContext) req).getAppContext();
        WebAppSessionManager sessionManager = context.getAppSessionManager();

        // The cookie is read under a key that the session manager builds. An empty result falls
        // back to EMPTY_MSG_ID, so callers always get a value.
        String msgID = sessionManager.getLastMsgIDFromCookie(sessionManager.buildLastMessageKey());

        if (StringUtils.isEmpty(msgID))
        {
            msgID = EMPTY_MSG_ID;
        }

        return msgID;

    }

    private boolean isUsherAuthenticationEnabled()
    {
        Preferences p = null;
        int trustProviderId = 0;
        PreferencesMgr pm = null;
        try
        {
            pm = PreferencesMgr.getInstance();
            p = pm.getSysDefaultPreferences();
        } catch (PreferencesException e)
        {
        }
        return (5 == Integer.parseInt(p != null ? p.getValue("trustedAuthProvider") : null));
    }

}
