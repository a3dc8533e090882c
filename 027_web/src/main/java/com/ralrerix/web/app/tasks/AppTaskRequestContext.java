/*
 * Gives the application's tasks an application context, style catalog, servlet component and
 * server session, tied to the controller that AppTaskFactory registers or, when there is none,
 * built from that factory's static style catalog. The application context is created on first use
 * and cached, and most other methods reach request state through getAppContext, so it anchors
 * everything else. Session lookup goes from the session already stored for this request, to one
 * restored from the request keys (state first, then ID), to the session manager's active session;
 * the chosen session is stored and the preferences are refreshed from it.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.WebAppSessionManager;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.ServletWebComponent;
import com.ralrerix.web.app.beans.WebAppFactory;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.blocks.BlockContext;
import com.ralrerix.web.controller.ControllerHelper;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.web.tasks.BaseTaskRequestContext;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskRequestMalformedException;
import com.ralrerix.web.transform.StyleCatalog;

public class AppTaskRequestContext extends BaseTaskRequestContext {

    /**
     * Null until the first getAppContext call, then reused for the rest of this request context's
     * life.
     */
    private AppContext appContext = null;
    private StyleCatalog styleCatalog = null;
    /**
     * Stays null while no controller is registered, so getWebServletComponent keeps returning null
     * in that case.
     */
    private ServletWebComponent _webServletComponent;

    public AppContext getAppContext() {
        if (this.appContext != null) {
            return this.appContext;
        }

        // Without a controller, the context is assembled by hand from the container services,
        // request keys and the factory's static catalog, which is null if the factory's init
        // reused a registered controller.
        if (AppTaskFactory.getMSTRWebController() == null) {
            // Use as a fall back if controller is not available.
            this.appContext = WebAppFactory.getInstance().newAppContext();
            this.appContext.setContainerServices(this.getContainerServices());
            this.appContext.setRequestKeys(this.getRequestKeys());
            this.appContext.setStyleCatalog(AppTaskFactory.getStyleCatalog());
        } else {
            this.appContext = AppTaskFactory.getMSTRWebController().createNewAppContext(this.getContainerServices(), true);
            // Request keys must be set before the restore on the next line, because the restore
            // reads them back from the context.
            this.appContext.setRequestKeys(this.getRequestKeys());
            this.appContext.getAppSessionManager().restoreStateFromRequest(this.appContext.getRequestKeys());
        }
        return this.appContext;
    }

    @Override
    public WebIServerSession getWebIServerSession(String sessionStateKeyID, String sessionIDKeyID) throws TaskException {
        // A session already stored for this request by setWebIServerSession comes back here, and
        // the whole restore block below is skipped.
        WebIServerSession session = super.getWebIServerSession();

        if (session == null && getAppContext() != null) {
            // There is no session stored in the current thread for this request.

            WebAppSessionManager sessionManager = getAppContext().getAppSessionManager();

            if (sessionManager != null) {
                // use the session from the request, or else the active one of the session manager
                session = restoreSessionFromStateOrId(sessionStateKeyID, sessionIDKeyID);
                // Nothing usable in the request: fall back to the manager's active session, which
                // may itself be null, and then nothing is stored.
                if (session == null) {
                    session = sessionManager.getActiveSession();
                } else {
                    // A restored session is copied into a new entry of the manager's session list
                    // and made active, while the restored object itself is what gets returned and
                    // stored.
                    WebIServerSession activeSession = sessionManager.getSessionList().newSession();
                    activeSession.populate(session);
                    sessionManager.setActiveSession(activeSession.getKey());
                }

                // check aliveness of iserversession.
                if (session != null) {
                    checkSessionAliveness(session);

                    // store current session in current thread
                    setWebIServerSession(session);
                }
            }
        }

        // This also runs for a session that was already stored, so the preferences are set again
        // on every call; a PreferencesException leaves the earlier preferences in place.
        if (session != null && getAppContext() != null) {
            try {
                // always update the preferences from session
                getAppContext().setPreferences(PreferencesMgr.getInstance().getUserPreferences(session));
                if (this.getAppContext().getBrowserSettings() != null) {
                    this.getAppContext().getBrowserSettings().setSession(session);
                }
            } catch (PreferencesException e) {
                // ignored; preferences stay as they are
            }
        }

        return session;

    }

    /**
     * The state key takes priority over the ID key, and a null key name or an empty request value
     * skips that source. An invalid state throws instead of falling back to the ID.
     */
    protected WebIServerSession restoreSessionFromStateOrId(String sessionStateKeyID, String sessionIdKeyID) throws TaskRequestMalformedException {

        WebIServerSession session = null;

        // Get session state from request
        if (sessionStateKeyID != null) {
            String restoreState = this.getRequestKeys().getValue(sessionStateKeyID);
            if (StringUtils.isNotEmpty(restoreState)) {
                session = WebObjectsFactory.getInstance().getIServerSession();
                if (!session.restoreState(restoreState)) {
                    throw new TaskRequestMalformedException("The supplied session state is invalid.");
                }
            }
        }

        // otherwise get the session ID from request
        if (session == null && sessionIdKeyID != null) {
            String sessionID = this.getRequestKeys().getValue(sessionIdKeyID);
            if (StringUtils.isNotEmpty(sessionID)) {
                session = WebObjectsFactory.getInstance().getIServerSession();
                session.setSessionID(sessionID);
            }
        }

        // Partial URL is the servlet path plus the deployment name; for example, a servlet path
        // "/app/" with no deployment parameter gives "/app/mstrWeb".
        if (session != null && getAppContext() != null) {
            String webDeployment = "mstrWeb";
            // The default "mstrWeb" is kept only when the parameter lookup returns null.
            if (ControllerHelper.getRequiredParameter(getAppContext(), "webServletDeploymentName") != null) {
                webDeployment = ControllerHelper.getRequiredParameter(getAppContext(), "webServletDeploymentName");
            }

            session.setPartialURL(getAppContext().getServletPath() + webDeployment);
        }

        return session;
    }

    public StyleCatalog getStyleCatalog() {
        if (this.styleCatalog != null) {
            return this.styleCatalog;
        }

        // The catalog the factory loaded at init is cached in the field on first hit.
        this.styleCatalog = AppTaskFactory.getStyleCatalog();
        if (this.styleCatalog != null) {
            return this.styleCatalog;
        }

        // this is here only to provide a fall back option.
        if (AppTaskFactory.getMSTRWebController() == null) {
            return null;
        } else {
            // This result is not stored in the field, so each call on this path builds a new
            // application context just to read its catalog.
            return AppTaskFactory.getMSTRWebController().createNewAppContext(this.getContainerServices(), true).getStyleCatalog();
        }
    }

    public ServletWebComponent getWebServletComponent() {
        // Built at most once, and only when a controller exists; the controller's base URL for a
        // null argument is passed as the internal server names.
        if (this._webServletComponent == null && AppTaskFactory.getMSTRWebController() != null) {
            String internalServerNames = AppTaskFactory.getMSTRWebController().getBaseURL(null);
            this._webServletComponent =
                    ControllerHelper.initializeServletWebComponent(getAppContext(), ControllerHelper.getAdminPrefs(), internalServerNames);
        }

        return this._webServletComponent;
    }

    @Override
    protected BlockContext getBlockContext(MarkupOutput markupOutput) {
        BlockContext bcontext = super.getBlockContext(markupOutput);
        // A null block context from the base class is returned unchanged.
        if (bcontext != null && getAppContext() != null) {
            // initialize the message bundle
            bcontext.setMessages(getAppContext().getMessages());
        }
        return bcontext;
    }

    /**
     * Checks the task's privileges expression against the session; open to the tasks of this
     * package, which run the check between preparing their bean and handling its event.
     */
    @Override
    protected void checkPrivileges() throws TaskException {
        super.checkPrivileges();
    }
}
