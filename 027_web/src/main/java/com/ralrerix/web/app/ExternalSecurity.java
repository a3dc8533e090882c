package com.ralrerix.web.app;

import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.platform.ContainerServices;

/**
 * The hooks through which an application hands authentication and authorization to an external
 * security system. The application creates the configured implementation (DefaultExternalSecurity
 * when none is configured) and asks it at each step of the login and of each request.
 */
public interface ExternalSecurity {

    /**
     * Tells how the login of this request is handled: 1 when the application shows its own login
     * page, or another value naming a handling of the external system.
     *
     * @param requestKeys The keys of the request.
     * @param containerServices The container services of the request.
     * @param webMode The mode of the application asking.
     * @return The handling of the authentication request.
     */
    public int handlesAuthenticationRequest(RequestKeys requestKeys, ContainerServices containerServices, int webMode);

    /**
     * Returns the session the external system created for the request, null when it creates none.
     */
    public WebIServerSession getWebIServerSession(RequestKeys requestKeys, ContainerServices containerServices);

    /**
     * Returns the URL of the external system's login page, null to use the application's.
     */
    public String getCustomLoginURL(String loggedInUser, String projectId, int logMethod, String locale);

    /**
     * Returns true when the request may use the given session.
     */
    public boolean isRequestAuthorized(RequestKeys requestKeys, ContainerServices containerServices,
            WebIServerSession iServerSession);

    /**
     * Processes the login form the user submitted; the implementation sets the form status and,
     * when it logs the user in itself, the session of the form.
     *
     * @return true when the login succeeded.
     */
    public boolean processMSTRLoginForm(RequestKeys requestKeys, ContainerServices containerServices,
            LoginForm loginForm, int webMode);

    /**
     * Returns the URL shown after the given error, null to use the application's error page.
     */
    public String getFailureURL(int errorCode, ContainerServices containerServices);

    /**
     * Returns true when the session is to be closed when the user logs out.
     */
    public boolean closeSessionOnLogout(RequestKeys requestKeys, ContainerServices containerServices,
            WebIServerSession iServerSession);

    /**
     * Returns true when a session lost with the given error may be reconnected.
     */
    public boolean canReconnectSession(ContainerServices containerServices, WebIServerSession iServerSession,
            int errorCode);
}
