package com.ralrerix.web.app;

/**
 * The session manager of earlier versions of the API, kept so that code holding one through
 * AppContext.getSessionManager still works. The sessions of the user are managed by the
 * WebAppSessionManager of the application context.
 *
 * @deprecated Use AppContext.getAppSessionManager.
 */
@Deprecated
public class SessionManager {

    public SessionManager() {
    }
}
