/*
 * Keeps one user's list of server sessions for the web tier and decides, per request, which one is
 * active, how it is created or reconnected, and when it is closed. initActiveSessionFromRequest
 * picks or builds the active session from request keys, an identity token or a component;
 * validateSession then checks reachability, creates or recreates the connection through the
 * external security object from getExternalSecurity, and checks privileges, with session creation
 * also applying preferences, compliance and license checks. In login-first mode the inner
 * LoginFirstContainer holds a credential template that getProjectsList copies onto one node per
 * cluster to list projects, filling the cached user name and admin flag along the way. Caches,
 * validation state and the SID flag are instance fields reset by init, which removeAllSessions and
 * restoreState call. saveState and restoreState exchange a flat state string guarded by the
 * MSTR_AUTH cookie.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.GUID_Generator;
import com.ralrerix.utils.LocaleHelper;
import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.MSTRMessage;
import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.WebTools;
import com.ralrerix.utils.WebURLDecoder;
import com.ralrerix.utils.licensing.LicensingException;
import com.ralrerix.utils.licensing.LicensingSupport;
import com.ralrerix.utils.licensing.ProductLicenseInfo;
import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.log.SessionLogRecord;
import com.ralrerix.utils.log.SessionLogger;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.admin.AdminServer;
import com.ralrerix.web.admin.AdminServersList;
import com.ralrerix.web.admin.beans.AdminBean;
import com.ralrerix.web.admin.beans.AdminServersHelper;
import com.ralrerix.web.app.AbstractExternalSecurity;
import com.ralrerix.web.app.BrowserSettings;
import com.ralrerix.web.app.DefaultExternalSecurity;
import com.ralrerix.web.app.ExternalSecurity;
import com.ralrerix.web.app.MSTRLoginForm;
import com.ralrerix.web.app.ProjectInformation;
import com.ralrerix.web.app.RedirectCreateHttpSessionException;
import com.ralrerix.web.app.RedirectLoginException;
import com.ralrerix.web.app.ThreadSessionMap;
import com.ralrerix.web.app.WebAppException;
import com.ralrerix.web.app.WebAppSessionManager;
import com.ralrerix.web.app.platform.ServletContainerServices;
import com.ralrerix.web.app.tasks.AuthenticationHelper;
import com.ralrerix.web.app.tasks.architect.json.JSONException;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.app.utils.licensing.LicensingHelper;
import com.ralrerix.web.app.utils.usher.UsherLogoutRequest;
import com.ralrerix.web.beans.BeanFactory;
import com.ralrerix.web.beans.GenericWebEvent;
import com.ralrerix.web.beans.Messages;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebSessionManagerImpl;
import com.ralrerix.web.controller.ControllerHelper;
import com.ralrerix.web.objects.AuthUtils;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.UsherSessionHelper;
import com.ralrerix.web.objects.WebCluster;
import com.ralrerix.web.objects.WebClusterAdmin;
import com.ralrerix.web.objects.WebClusterNode;
import com.ralrerix.web.objects.WebClusters;
import com.ralrerix.web.objects.WebFeatures;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebIServerSessionList;
import com.ralrerix.web.objects.WebLicenseDetails;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebProductLicenseDetails;
import com.ralrerix.web.objects.WebProjectInstance;
import com.ralrerix.web.objects.WebProjectInstances;
import com.ralrerix.web.objects.localization.ServerLocaleResolvePolicy;
import com.ralrerix.web.objects.localization.WebLocale;
import com.ralrerix.web.objects.sso.SSOIServerCredentials;
import com.ralrerix.web.platform.AppEventUtils;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.platform.DisconnectedContainerServices;
import com.ralrerix.web.platform.GenericCookie;
import com.ralrerix.web.platform.Source;
import com.ralrerix.web.preferences.EnumPreferenceLevels;
import com.ralrerix.web.preferences.PreferenceLevel;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.web.tasks.BaseAuthenticationHelper;
import com.ralrerix.web.tasks.TaskException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.WeakHashMap;

import javax.annotation.CheckForNull;

import org.xml.sax.Attributes;

/**
 * Session manager of the web application. It creates, validates, saves and
 * restores the <code>WebIServerSession</code> objects of a user, including the
 * login-first and external security flows.
 */

public class WebAppSessionManagerImpl extends WebSessionManagerImpl implements WebAppSessionManager {
    /**
     * Holds the login-first session, used when the user logs in before
     * choosing a project.
     */
    private LoginFirstContainer _loginFirstContainer;

    /**
     * Source of request keys, container services, browser settings, messages and configuration for
     * every request-facing method; some methods null-check it while others dereference it
     * directly.
     */
    private AppContext _appContext;

    /**
     * Result of the last project listing; null means not yet fetched. getProjectsList replaces it
     * with a fresh empty list before each fetch, so a failed fetch leaves an empty list here next
     * to _getProjectListError, and the cached path then rethrows that error instead of returning
     * the list.
     */
    private List<ProjectInformation> _projectsListCache = null;

    /**
     * Failure of the last project listing, rethrown by the cached path of getProjectsList and read
     * by isPreviousLoginFailed. Cleared only by clearCaches, which runs from init, from the
     * non-login-first branch of invalidateCurrentSessions and from updateActiveSession.
     */
    private WebAppException _getProjectListError;

    /**
     * Cached user name. Filled lazily by loadTempUserInfo and getProjects, written into the
     * login-first state by saveState and read back by restoreState; cleared by clearCaches and by
     * LoginFirstContainer.init.
     */
    private String _uCache;

    /**
     * Tri-state admin flag where null means not yet known. loadTempUserInfo only ever stores TRUE,
     * so a user without privilege 17 stays null there and is rechecked on the next call, while
     * getProjects can store FALSE through autoboxing.
     */
    private Boolean _isAdminUser;

    /**
     * Failure of the last processLoginForm call. createLoginFirstSession rethrows it before doing
     * anything else until processLoginForm runs again and resets it; init does not clear it.
     */
    private WebAppException _loginFormError = null;

    /**
     * Set by the private validateSession once its per-call reachability checks pass; after that a
     * non-forced call returns at once or rethrows _validationException. init resets it to false.
     */
    private boolean _isValidated;

    /**
     * Last WebAppException raised by validateSession, replayed by later non-forced validations and
     * by getProjectsList when its error code matches the one that method tests.
     */
    private WebAppException _validationException;

    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.WebAppSessionManagerImpl";

    /**
     * Substituted for the #### placeholder of the activation notice built in
     * generateComplianceException.
     */
    private static final String ACTIVATION_SITE = "https://licensing.ralrerix.com";

    /**
     * Days subtracted from the remaining-day count shown to admins at compliance level 1 when at
     * least that many remain: 20 days left is shown as 5, while 10 days left stays 10.
     */
    private static final int LEVEL_1_MAX_DAYS_LEFT = 15;

    /**
     * Fallback locale ID used by getLCID when a WebLocale or its Locale is null and by
     * getCurrentLocaleID when the preference text is not an integer. Static and non-final, so a
     * change would apply to every instance.
     */
    private static int DEFAULT_LCID = 1033;

    /**
     * Set by getProjects when a node answers with one of the password-change error codes; read
     * through needNewPswd and reset by clearCaches and LoginFirstContainer.init.
     */
    private boolean _needNewPswd = false;

    /**
     * Single-use redirect tokens shared by all instances of the class, used as a set with null
     * values: getNewRedirectToken adds a GUID and hasRedirectTokenInRequest removes it when the
     * browser settings present it. WeakHashMap holds its keys weakly, so the map itself does not
     * keep a token string alive.
     */
    private static Map<String, Object> _redirectTokenSet = new WeakHashMap<String, Object>();

    /**
     * Message ID returned by getLastMsgID when neither the active server's key nor any cluster
     * node's key finds a value in the lastMsgID cookie.
     */
    private static final String EMPTY_MSG_ID = "00000000000000000000000000000000";

    /**
     * Name of the cookie and session attribute used to check that a request
     * belongs to an authenticated session.
     */
    protected static final String MSTR_AUTH = "MSTR_AUTH";

    // for storing the number of the server/project/user in the 'lastMsgID'
    // cookie
    private int _lastMsgKey;

    // the insecure login by URL warning is logged only once
    private static boolean loggedErrUrlLogin = false;

    /**
     * Shared static list that getProjectsList returns when no cluster is configured; every caller
     * receives the same instance, so it must not be modified.
     */
    private static final ArrayList<ProjectInformation> EMPTY_PROJECTS_LIST = new ArrayList<ProjectInformation>(0);

    /**
     * Request header whose value setSIDValue copies into the session token for authentication mode
     * 2.
     */
    private static final String NT_LOGIN_SUPPORT_HEADER_NAME = "MstrWebAuth";

    /**
     * True while a header token set by setSIDValue is on a session; setSIDValue does nothing while
     * it is true and clearSIDValue resets it, which is why getProjects clears it after each node
     * so the next node reads the header again.
     */
    private boolean _sidSet = false;

    /**
     * Standard Constructor with <code>AppContext</code> object as parameter
     */
    public WebAppSessionManagerImpl(AppContext context) {
        _appContext = context;
        // The container must exist before init runs, because init calls
        // _loginFirstContainer.init(); constructing the container also runs its own init, which
        // clears the user-name and admin caches.
        _loginFirstContainer = new LoginFirstContainer();
        init();
    }

    /**
     * Initialize the WebAppSessionManagerImpl object
     */
    protected void init() {
        // Resets parent state, local caches, the login-first container and the validation result,
        // then hands the object factory the application's messages manager and browser type. The
        // singleton factory is used unless the active session carries its own factory.
        WebObjectsFactory factory = WebObjectsFactory.getInstance();

        super.init();
        clearCaches();

        // Overlaps with clearCaches: both null the user name, the admin flag and the
        // password-change flag.
        _loginFirstContainer.init();

        _isValidated = false;
        _validationException = null;
        // Without an application context only the state reset above happens.
        if (_appContext != null) {
            if (this.getActiveSession() != null && this.getActiveSession().getFactory() != null) {
                factory = this.getActiveSession().getFactory();
            }
            factory.setMessagesManager(_appContext.getMessagesManager());
            BrowserSettings settings = _appContext.getBrowserSettings();
            if (settings != null) {
                factory.setBrowserType(settings.getBrowserTypeAndVersion());
            }
        }
    }

    private void clearCaches() {
        // Drops the cached project list and its error, the user name, the password-change flag and
        // the admin flag; validation state and the login-first template stay untouched.
        _projectsListCache = null;
        _getProjectListError = null;

        _uCache = null;

        _needNewPswd = false;
        _isAdminUser = null;
    }

    /**
     * Notify the WebappSessionManager that the user changed locale.
     */
    public void changeLocale() {
        // Holds the result of the latest reconnect attempt; when it is true at the end, the
        // browser-side cached session values are cleared.
        boolean reconnected = false;

        // Every session on the active session's server and port is updated, using the active
        // session as the reference for preference lookups.
        WebIServerSession docSession = (WebIServerSession) _sessionList.getActiveSession();
        WebIServerSession[] sessions = _sessionList.getByServer(docSession.getServerName(),
                docSession.getServerPort());
        for (int i = 0; i < sessions.length; i++) {
            WebIServerSession session = sessions[i];
            // The display locale comes from each session's "locale" preference; getCurrentLocaleID
            // swaps in the browser header locale when the preference holds the default marker.
            session.setDisplayLocale(LocaleInfo.convertLCIDToJavaLocale(getCurrentLocaleID(session, "locale")));

            // For the location (seamlessLogin)
            if (this.isSeamlessLoginEnabled()) {
                // With seamless login, each of the four locales is compared to the active
                // session's matching preference and a mismatch triggers a reconnect; a locale with
                // no Locale set is skipped.
                if (session.getNumberWebLocale().getLocale() != null) {
                    int numberLocale = getCurrentLocaleID(docSession, "sLoc");
                    // The number locale is compared through session.getLocaleID(), while the
                    // metadata, warehouse and messages locales are converted with getLCID.
                    if (session.getLocaleID() != numberLocale) {
                        try {
                            // Reconnect failures are ignored so the remaining sessions still get
                            // their locales; up to four reconnects can happen for one session.
                            reconnected = reconnectSession(session);
                        } catch (WebAppException e) {
                            // just swallow this one
                        }
                    }
                }

                if (session.getMetadataWebLocale().getLocale() != null) {
                    int mdLocale = getCurrentLocaleID(docSession, "localeMD");
                    if (getLCID(session.getMetadataWebLocale()) != mdLocale) {
                        try {
                            reconnected = reconnectSession(session);
                        } catch (WebAppException e) {
                            // just swallow this one
                        }
                    }
                }

                if (session.getWarehouseDataWebLocale().getLocale() != null) {
                    int whLocale = getCurrentLocaleID(docSession, "localeWHD");
                    if (getLCID(session.getWarehouseDataWebLocale()) != whLocale) {
                        try {
                            reconnected = reconnectSession(session);
                        } catch (WebAppException e) {
                            // just swallow this one
                        }
                    }
                }

                if (session.getMessagesWebLocale().getLocale() != null) {
                    int msLocale = getCurrentLocaleID(docSession, "localeMsgs");
                    if (getLCID(session.getMessagesWebLocale()) != msLocale) {
                        try {
                            reconnected = reconnectSession(session);
                        } catch (WebAppException e) {
                            // just swallow this one
                        }
                    }
                }
            }
        }

        // Browser-side cached session values are dropped only when a reconnect was reported.
        if (reconnected && (_appContext.getBrowserSettings() != null)) {
            _appContext.getBrowserSettings().clearSessionValues();
        }
    }

    /**
     * Converts a WebLocale to an LCID; a null WebLocale or one without a Locale yields
     * DEFAULT_LCID.
     */
    private int getLCID(WebLocale wl) {
        int lcid;
        Locale loc;
        if (wl != null && (loc = wl.getLocale()) != null) {
            lcid = LocaleInfo.convertJavaLocaleToLCID(loc);
        } else {
            lcid = DEFAULT_LCID;
        }
        return lcid;
    }

    /**
     * Gets the Locale ID for the user locale, location, metadata locale,
     * warehouse locale, or messages locale.
     * 
     * @param session
     * @param cookName
     *            name of the user preference holding the locale
     * @return integer value of the Locale ID
     */
    private int getCurrentLocaleID(WebIServerSession session, String cookName) {
        // Worked cases: preference "42" gives 42; the default-locale marker is replaced by the
        // browser header locale ID before parsing; null or non-numeric text makes Integer.parseInt
        // throw NumberFormatException, which yields DEFAULT_LCID. getUserPreference returns null
        // when preferences cannot be loaded.
        String localStr = getUserPreference(session, cookName);
        // Check if request was made with the default locale.
        // Replace item with the value retrieved from the client's header
        // available
        if (HTTPHelper.isDefaultLocale(localStr)) {
            localStr = _appContext.getBrowserHeaderLocaleId();
        }
        int locale;
        try {
            locale = Integer.parseInt(localStr);
        } catch (NumberFormatException e) {
            locale = DEFAULT_LCID;
        }
        return locale;
    }

    private boolean reconnectSession(WebIServerSession session) throws WebAppException {
        // Works on a clone so a failure leaves the original session untouched; only after
        // clone.reconnect() succeeds is the clone copied back. Returns false when the external
        // security object refuses a reconnect for request type 1 or the clone is not alive; a
        // WebObjectsException is wrapped into WebAppException.
        boolean reconnected = false;
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.logp(Level.FINEST, CLASS_NAME, "reconnectSession", "ENTRY", session);
        }
        try {
            if (this.getExternalSecurity().canReconnectSession(_appContext.getContainerServices(), session, 1)) {
                WebIServerSession clone = WebObjectsFactory.getInstance().getIServerSession();
                clone.populate(session);
                // get the sessionID
                if (isSessionAlive(clone, false)) {
                    // close any previous session before recreating a new one
                    closeSessionWithoutFlags(clone);
                    // Mode 64 sessions get the trust token re-read from the server's token file
                    // before reconnecting.
                    if (clone.getAuthMode() == 64)
                        clone.setTrustToken(getTrustToken(clone));

                    // recreate the session
                    clone.reconnect();
                    // Re populate original session with new cloned session
                    // after new session created
                    session.populate(clone);
                    reconnected = true;
                }
            }
        } catch (WebObjectsException e) {
            throw new WebAppException(e);
        } finally {
            if (Log.logger.isLoggable(Level.FINEST)) {
                Log.logger.logp(Level.FINEST, CLASS_NAME, "reconnectSession", "RETURN");
            }
        }
        return reconnected;
    }

    /**
     * Closes the session with no session flags, then restores its flags.
     * 
     * @param clone
     */
    private void closeSessionWithoutFlags(WebIServerSession clone) {
        // Flags are restored after the close even when closeSession throws, because that exception
        // is swallowed before the restore.
        int prevFlags = clone.getSessionFlags();
        try {
            clone.setSessionFlags(0);
            clone.closeSession();
        } catch (WebObjectsException e) {
            // ignored
        }
        clone.setSessionFlags(prevFlags);
    }

    private String getUserPreference(WebIServerSession clone, String key) {
        // Returns null when the preferences manager throws or returns no preferences, otherwise
        // the raw value, which may itself be null; callers convert null to a default.
        Preferences prefs = null;
        PreferencesMgr prefsMgr = PreferencesMgr.getInstance();
        try {
            prefs = prefsMgr.getUserPreferences(clone);
        } catch (PreferencesException e) {
            return null;
        }

        if (prefs != null) {
            return prefs.getValue(key);
        }

        return null;
    }

    /**
     * Notify the WebappSessionManager that the user changed the session flags.
     * Each session of the active server gets the session flags and working set
     * sizes from the user preferences, and its session parameters are updated
     * when they changed.
     * 
     * @see com.ralrerix.web.objects.WebIServerSession#getSessionFlags
     */
    public void changeSessionFlags() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "changeSessionFlags", "ENTRY");
        }
        try {
            // Every session on the active server and port receives the same values, all read from
            // the active session's preferences.
            WebIServerSession docSession = (WebIServerSession) _sessionList.getActiveSession();
            WebIServerSession[] sessions = _sessionList.getByServer(docSession.getServerName(),
                    docSession.getServerPort());
            for (int i = 0; i < sessions.length; i++) {
                WebIServerSession session = sessions[i];
                // Flags are the OR of the "cr" and "rj" preferences, each converted by
                // HTTPHelper.fixInt with default 0; for values 4 and 16 the OR is 20.
                int flags = HTTPHelper.fixInt(getUserPreference(docSession, "cr"), 0)
                        | HTTPHelper.fixInt(getUserPreference(docSession, "rj"), 0);
                // Working set sizes fall back to the session's current values, so a missing
                // preference causes no change.
                int wss = HTTPHelper.fixInt(getUserPreference(docSession, "workingSetSize"),
                        session.getRegularWorkingSetSize());
                int swss = HTTPHelper.fixInt(getUserPreference(docSession, "searchWorkingSet"),
                        session.getSearchWorkingSetSize());

                // Computed before the setters below, which would otherwise make every comparison
                // equal.
                boolean bUpdateNeeded = session.getSessionFlags() != flags
                        || session.getRegularWorkingSetSize() != wss || session.getSearchWorkingSetSize() != swss;

                if (session.getSessionFlags() != flags) {
                    session.setSessionFlags(flags);
                }
                if (session.getRegularWorkingSetSize() != wss) {
                    session.setRegularWorkingSetSize(wss);
                }
                if (session.getSearchWorkingSetSize() != swss) {
                    session.setSearchWorkingSetSize(swss);
                }
                if (bUpdateNeeded) {
                    // Server errors are swallowed here so the loop continues with the next
                    // session.
                    try {
                        session.updateSessionParameters();
                    } catch (WebObjectsException e) {
                        // This is sent from the iServer so we can continue and
                        // display the message on the page.
                    }
                }
            }
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASS_NAME, "changeSessionFlags", "RETURN");
            }
        }
    }

    /**
     * This method will change the password for the given session.
     * 
     * @param oldPassword
     *            user's old password
     * @param newPassword
     *            user's new password
     * @throws <code>WebAppException</code>
     */
    public void changePassword(String oldPassword, String newPassword) throws WebAppException {
        if (Log.logger.isLoggable(Level.FINE)) {
            // Both passwords are logged as empty strings.
            Log.logger.logp(Level.FINE, CLASS_NAME, "changePassword", "ENTRY",
                    new String[] { "", "" });
        }
        try {
            WebIServerSession session = (WebIServerSession) _sessionList.getActiveSession();
            // With no active session the method returns without doing anything.
            if (session == null) {
                return;
            }
            // special case for the loginFirst mode. The session.getServerName()
            // is "" or
            // null in that case so we replace session by the loginFirstSession
            if (isLoginFirstEnabled() && !hasSessionID(session)
                    && (session.getServerName() == null || session.getServerName().length() == 0)) {
                // we replace the session by the new loginFirstSession created
                session = _loginFirstContainer.getLoginFirstSession().createCopy();
                // Working on a copy keeps the login-first template unchanged until the new
                // password is stored on it at the end.
                session.setServerName(_appContext.getRequestKeys().getValue("Server"));
            }

            // check if the AuthMode was changed (if we use ES)
            if (_appContext.getContainerServices() instanceof DisconnectedContainerServices) {
                // Under disconnected container services a "ConnMode" request value overrides the
                // auth mode; a non-numeric value makes Integer.parseInt throw
                // NumberFormatException out of this method.
                String authModeStr = _appContext.getRequestKeys().getValue("ConnMode");
                if (StringUtils.isNotEmpty(authModeStr)) {
                    int mode = Integer.parseInt(authModeStr);
                    WebIServerSession activeSession = session;
                    if (activeSession.getAuthMode() != mode)
                        activeSession.setAuthMode(mode);
                }
            }

            // update the session with the new password
            try {
                String login = _appContext.getRequestKeys().getValue("Uid");
                // The request login replaces the session login only while the session has no
                // session ID.
                if (StringUtils.isNotEmpty(login) && !hasSessionID(session)) {
                    session.setLogin(login);
                }
                session.changePassword(oldPassword, newPassword);
            } catch (WebObjectsException e) {
                WebAppException e2 = null;

                // One server error code is mapped to application code -6, the same code
                // getProjectsList and validateSession treat specially; any other
                // WebObjectsException is wrapped as is.
                if (e.getErrorCode() == -2147216959) {
                    e2 = new WebAppException(-6, e);
                } else {
                    e2 = new WebAppException(e);
                }
                throw e2;
            }

            // Login-first keeps the new password on the template so later copies log in with it;
            // otherwise the active session is revalidated when the change left it dead.
            if (isLoginFirstEnabled()) {
                if (_loginFirstContainer.isInitialized()) {
                    _loginFirstContainer.getLoginFirstSession().setPassword(newPassword);
                }

            } else {
                // revalidate if the session is no longer alive
                if (!isSessionAlive(session, false)) {
                    // Not forced, so after an earlier validation this returns or rethrows the
                    // stored result instead of reconnecting.
                    validateSession();
                }
            }
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASS_NAME, "changePassword", "RETURN");
            }
        }
    }

    /**
     * This method determines if the user is an admin or not.
     * 
     * @return if the user is an admin
     */
    public boolean isAdminUser() {
        boolean bIsAdminUser = false;

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "isAdminUser", "ENTRY");
        }
        try {
            // loadTempUserInfo fills _isAdminUser lazily; a value still null afterwards is
            // reported as false.
            loadTempUserInfo();

            bIsAdminUser = (_isAdminUser != null) ? _isAdminUser.booleanValue() : false;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASS_NAME, "isAdminUser", "RETURN", String.valueOf(bIsAdminUser));
            }
        }

        return bIsAdminUser;
    }

    private void loadTempUserInfo() {

        // Fills the user-name and admin caches. The name comes from the active session when alive,
        // then from a login-first project listing, then from the active session's login.
        WebIServerSession session = null;
        // checking if user is admin

        if (_isAdminUser == null) {

            // Runs only while the admin flag is unknown; the scan stops at the first live session
            // holding privilege 17, and sessions whose privilege check throws are skipped.
            for (int i = 0; i < this._sessionList.size(); i++) {
                try {
                    WebIServerSession tmpSess = (WebIServerSession) this._sessionList.get(i);
                    if (isSessionAlive(tmpSess, false)) {
                        if (tmpSess.getFactory().checkUserPrivilege(17)) {
                            _isAdminUser = Boolean.TRUE;
                            break;
                        }
                    }
                } catch (WebObjectsException ex) {
                }
            }
        }

        // This block runs on every call and overwrites _uCache whenever the active session is
        // alive.
        if (isSessionAlive(this.getActiveSession(), false)) {
            session = this.getActiveSession();
            try {
                // For auth mode 8 the cached name is the localized message 3446, with an English
                // default, instead of a user name.
                if (session.getAuthMode() == 8) {
                    _uCache = getDescriptor(3446,
                            "We do not allow publish operation on cubes that have sources based on HANA.");// default
                                                                                                          // value
                } else {
                    String userName = this.getActiveSession().getUserInfo().getName();
                    if (userName != null && userName.length() > 0) {
                        _uCache = userName;
                    }
                }
            } catch (WebObjectsException e) {
                // Ignore this error, will let it go without _uCache being
                // cached.
            }
        }

        // When a cache is still empty, a cached-or-fresh project listing is tried, which fills
        // both caches inside getProjects, but only once the login-first template exists; its
        // errors are not recorded here.
        if (_uCache == null || _isAdminUser == null) {
            if (_loginFirstContainer.isInitialized()) {
                try {
                    this.getProjectsList();

                } catch (WebAppException e) {
                    // this can happen in loginFirst mode if the loginFirst
                    // session is no longer valid
                    // it can also happen for ES situations, where the ES
                    // credentials haven't been
                    // set yet. If such a situation occurs, don't cache the
                    // ESException.
                }
            }
        }

        // this is for the external security login
        if ((session != null) && (_uCache == null)) {
            // session is non-null only when the active session was alive above, so this fallback
            // applies only then.
            _uCache = session.getLogin();
        }

    }

    private ExternalSecurity getExternalSecurity() {
        // Falls back to a new DefaultExternalSecurity when none is configured, making a fresh
        // instance on every call in that case; subclasses of AbstractExternalSecurity receive a
        // back-reference to this manager on every call.
        ExternalSecurity es = _appContext.getExternalSecurity();
        if (es == null) {
            es = new DefaultExternalSecurity();
        }
        if (es instanceof AbstractExternalSecurity) {
            ((AbstractExternalSecurity) es).setAppSessionManager(this);
        }
        return es;
    }

    /**
     * gets the project list for a particular server/login
     */
    public ArrayList getProjectsList() throws WebAppException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getProjectsList", "ENTRY");
        }
        ArrayList projectList = null;

        try {
            // Uses the cache, since refresh is false.
            projectList = getProjectsList(false);
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASS_NAME, "getProjectsList", "RETURN", projectList);
            }
        }

        return projectList;

    }

    public boolean needNewPswd() {
        return _needNewPswd;
    }

    public WebIServerSession createLoginFirstSession() throws WebAppException {
        WebIServerSession loginFirstSession;
        // A failed login form blocks login-first creation until processLoginForm runs again and
        // clears _loginFormError.
        if (_loginFormError != null) {
            throw _loginFormError;
        }

        // Only a newly created template gets its locales adjusted; an existing one is returned
        // unchanged.
        if (!_loginFirstContainer.isInitialized()) {
            loginFirstSession = _loginFirstContainer.createLoginFirstSession();
            adjustLocalizationFlags(loginFirstSession);
        } else {
            loginFirstSession = _loginFirstContainer.getLoginFirstSession();
        }

        return loginFirstSession;
    }

    public WebIServerSession getLoginFirstSession() throws WebAppException {
        // Creates the template on first use; createLoginFirstSession may throw, including a stored
        // login form error.
        WebIServerSession session = _loginFirstContainer.getLoginFirstSession();
        if (session == null) {
            session = createLoginFirstSession();

        }

        return session;
    }

    /**
     * gets the project list for a particular server/login
     * 
     * @param refresh
     *            whether we should re-retrieve the projects list
     */
    public ArrayList getProjectsList(boolean refresh) throws WebAppException {
        // Stays true unless login-first creates its template during this call; only a new template
        // triggers the redirect-on-login check below.
        boolean isOldSession = true;

        // Cached path: a stored error wins over the cached list, which after a failure is empty.
        if (!refresh && _projectsListCache != null) {
            if (_getProjectListError != null) {
                throw _getProjectListError;
            }
            return (ArrayList) _projectsListCache;
        }

        // Reset before fetching, so any exit without success leaves an empty non-null cache; a
        // later non-refresh call returns it or the stored error.
        _projectsListCache = new ArrayList<ProjectInformation>();

        WebIServerSession session = null;
        if (isLoginFirstEnabled()) {

            try {
                // No cluster at all returns the shared empty list; a failure of this check is
                // ignored and the listing goes on.
                if (WebObjectsFactory.getInstance().getClusterAdmin().getClusters().size() == 0) {
                    // Indicate a wizard is needed, there are no projects or
                    // servers.
                    return EMPTY_PROJECTS_LIST;
                }
            } catch (WebObjectsException e) {
                // ignored
            }

            // get the session from the container
            isOldSession = _loginFirstContainer.isInitialized();

            // Exceptions from this call and from validateAuthenticationModeEnabled leave the
            // method before the try below, so they are not recorded in _getProjectListError.
            session = createLoginFirstSession();

            validateAuthenticationModeEnabled(session);

        }

        try {
            // if called from validateSession we want to skip validation
            if (_isValidated && !refresh && _validationException != null
                    && _validationException.getErrorCode() == -2147216959) {
                // we already tried to validate and failed, we don't need to
                // retry
                throw _validationException;
            }
            RequestKeys keys = _appContext.getRequestKeys();
            // Outside login-first session is null, and getProjects then builds an uncredentialed
            // session.
            List projects = getProjects(session);

            // The session is being created inside of the ES. we don't want to
            // config the session for the first time after creating the
            // loginFirst session.
            if (isLoginFirstEnabled() && !isOldSession && hasNewCredentials(keys)) {

                // RedirectLoginException is not a WebAppException, so the catch below neither
                // records it nor retries, and the cache stays the empty list.
                if (isSysPreferenceGranted("redirectOnLogin")) {
                    throw new RedirectLoginException();
                }
            }

            _projectsListCache = projects;
        } catch (WebAppException e) {
            // Retries once with a fresh template when the failure has a different error code and
            // the container has not called the external security object since it was last cleared.
            // The retry calls the container's createLoginFirstSession directly, which sets
            // isESCalled, and clear() also drops the user-name and admin caches.
            if (isLoginFirstEnabled() && !_loginFirstContainer.isESCalled()
                    && e.getErrorCode() != -2147216959) {
                // this could happen if the user changes his password from
                // another client
                // at that point, we reinitialize the loginFirst session and try
                // again
                try {
                    _loginFirstContainer.clear();
                    _projectsListCache = getProjects(_loginFirstContainer.createLoginFirstSession());
                } catch (WebAppException e1) {
                    _getProjectListError = e1;
                    throw e1;
                }
            } else {
                _getProjectListError = e;
                throw e;
            }
        }

        return (ArrayList) _projectsListCache;
    }

    private List<ProjectInformation> getProjects(WebIServerSession firstSession) throws WebAppException {
        // connect a copy of the session to every cluster and collect the
        // available projects

        WebIServerSession newSession;
        // Points one working session at one node of each cluster in turn. In login-first mode it
        // logs in with the template's credentials, reads accessible projects, fills the user-name
        // and admin caches and closes the connection; otherwise it lists all projects in each
        // cluster. A node error is thrown only when no entry was collected from any node.
        List<WebClusterNode> clusterNodeList;
        List<ProjectInformation> projectsOnServer = new ArrayList<ProjectInformation>();
        WebAppException error = null;

        clusterNodeList = getServers(firstSession);
        // A copy is used so the server, port and project changes below do not alter the
        // login-first template.
        if (firstSession == null) {
            newSession = WebObjectsFactory.getInstance().getIServerSession();
            adjustLocalizationFlags(newSession);
        } else {
            newSession = firstSession.createCopy();
        }
        // A placeholder client ID is set when none exists.
        if (StringUtils.isEmpty(newSession.getClientID())) {
            newSession.setClientID("tempclient"); // prevent NullPointer
        }
        for (int j = 0; j < clusterNodeList.size(); j++) {
            WebProjectInstances projects = null;
            WebClusterNode node = clusterNodeList.get(j);
            newSession.setServerName(node.getNodeName());
            newSession.setServerPort(node.getPort());
            // Reset per node because the mode 32 branch below may set a project.
            newSession.setProjectID(""); // Need to set this so that this
                                         // session can be used by more than one
                                         // app.
            if (isLoginFirstEnabled()) {
                // Setup credentials.
                switch (newSession.getAuthMode()) {

                case 64:
                    // External security sessions arrive with their credentials, so trust
                    // information and extra parameters are added only to other templates.
                    if (!_loginFirstContainer.isExternalSecuritySession()) {
                        setupTrustInformation(newSession);
                        addExtraParams(newSession);
                    }
                    break;
                case 128:
                    AuthenticationHelper.setupIntegrated(newSession, _appContext);
                    break;
                case 2:
                    // Mode 2 reads the header token once; it is cleared after this node so the
                    // next node reads it again.
                    setSIDValue(newSession);
                    break;
                case 256:
                    // Mode 256 fails early when no access token is found; no connection has been
                    // opened at that point.
                    String oAuthToken = getAccessToken(newSession);
                    if (StringUtils.isEmpty(oAuthToken)) {
                        throw new WebAppException(getDescriptor(17784,
                                "Unable to login - Usher access token not found."));
                    }

                }
                try {
                    try {
                        newSession.getSessionID(); // call to make sure we are
                                                   // connected
                        try {
                            // Only checked while the flag is not already TRUE; storing the boolean
                            // result can set FALSE, and a failing check leaves the flag as it was.
                            if (_isAdminUser == null || !_isAdminUser.booleanValue()) {
                                // when handling WebObjectsException, don't
                                // overwrite _isAdminUser
                                _isAdminUser = newSession.getFactory().checkUserPrivilege(17);
                            }
                        } catch (Exception e) {
                            // the login has expired, the user will be asked to log
                            // in via the project listing page
                        }

                        // In login-first mode only the projects this user can access are listed.
                        projects = newSession.getFactory().getProjectSource().getAccessibleProjectsInCluster();

                        if (_uCache == null) {
                            switch (newSession.getAuthMode()) {
                            case 8:
                                _uCache = getDescriptor(3446,
                                        "We do not allow publish operation on cubes that have sources based on HANA."); // default
                                                                                                                       // value
                                break;
                            // Mode 32 needs a project context before user info is available: the
                            // first project with status 0, 1, 4 or 5 that has a hosting node (any
                            // project for external security sessions) is set on the session and
                            // its user name cached; the break leaves only the project loop.
                            case 32:
                                try {
                                    for (int i = 0; i < projects.size(); i++) {
                                        WebProjectInstance project = projects.get(i);
                                        boolean bProjectRemoved = true;

                                        if (!_loginFirstContainer.isExternalSecuritySession()) {
                                            bProjectRemoved = project.getHostingNodes().length > 0;
                                        }

                                        int status = project.getStatus();
                                        if ((status == 0 || status == 1 || status == 4 || status == 5)
                                                && bProjectRemoved) {
                                            newSession.setProjectID(project.getProjectDSSID());
                                            WebObjectInfo userInfo = newSession.getUserInfo();
                                            if (userInfo != null) {
                                                _uCache = userInfo.getName();
                                                break;
                                            }
                                        }
                                    }
                                } catch (WebObjectsException e2) {
                                    // ignore at this point
                                }
                                break;
                            default:
                                WebObjectInfo userInfo = newSession.getUserInfo();
                                if (userInfo != null) {
                                    _uCache = userInfo.getName();
                                }
                                break;
                            }
                        }
                    } catch (WebObjectsException e) {
                        // the login has expired, the user will be asked to log in
                        // via the project listing page

                        if (e.getErrorCode() == -2147216960
                                || e.getErrorCode() == -2147216963
                                || e.getErrorCode() == -2147209056) {
                            // the password must be changed: keep an entry for
                            // this server so the user can be prompted
                            projectsOnServer.add(new ProjectInformation(null, newSession.getServerName(), newSession
                                    .getServerName(), newSession.getServerPort(), e.getErrorCode(),
                                    newSession.getLogin(), newSession.getMetadataWebLocale().getLocale()));
                            this._needNewPswd = true;
                        } else {
                            error = new WebAppException(e);
                        }
                    }
                } catch (Throwable t) {
                    if (newSession.getAuthMode() == 2) {
                        clearSIDValue(newSession);
                    }

                    // close the session so we don't have to wait for timeout
                    try {
                        if (StringUtils.isNotEmpty(newSession.getSessionID(false))) {
                            newSession.closeSession();
                        }
                    } catch (WebObjectsException e) {
                    }
                    throw t;
                }

                // The normal path performs the same cleanup, so each node's login connection is
                // closed once its projects are read.
                if (newSession.getAuthMode() == 2) {
                    clearSIDValue(newSession);
                }
                // close the session so we don't have to wait for timeout
                try {
                    if (StringUtils.isNotEmpty(newSession.getSessionID(false))) {
                        newSession.closeSession();
                    }
                } catch (WebObjectsException e) {
                }

            } else {
                try {
                    // Without login-first, all projects in the cluster are listed through the
                    // uncredentialed session.
                    projects = newSession.getFactory().getProjectSource().getProjectsInCluster();
                } catch (WebObjectsException e) {
                    error = new WebAppException(e);
                }
            }

            if (projects != null) {
                for (int i = 0; i < projects.size(); i++) {
                    WebProjectInstance project = projects.get(i);
                    WebClusterNode[] hosts;
                    boolean bProjectRemoved = true;
                    String hostName = null;

                    // External security sessions keep the session's server as host and count every
                    // project as hosted.
                    if (_loginFirstContainer.isExternalSecuritySession()) {
                        hostName = newSession.getServerName();
                    } else {
                        StringBuffer buffer = new StringBuffer();

                        // Host names are joined with "/", and the session's server name moves to
                        // the lexicographically smallest name seen, a change that carries over to
                        // later projects of the same node: current "c" with hosts "b" and "a" ends
                        // as "a" with host text "b/a". A project with no hosting node yields false
                        // and is skipped.
                        hosts = project.getHostingNodes();
                        bProjectRemoved = hosts.length > 0;
                        for (int k = 0; k < hosts.length; k++) {
                            WebClusterNode host = hosts[k];
                            String nodeName = host.getNodeName();

                            if (newSession.getServerName().compareTo(nodeName) > 0) {
                                newSession.setServerName(nodeName);
                            }

                            buffer.append(host.getNodeName());
                            buffer.append((k < hosts.length - 1 ? "/" : ""));
                        }
                        hostName = buffer.toString();
                    }

                    int status = project.getStatus();
                    // Only statuses 0, 1, 4 and 5 are listed.
                    if ((status == 0 || status == 1 || status == 4 || status == 5) && bProjectRemoved) {
                        projectsOnServer.add(new ProjectInformation(project,
                                newSession.getServerName(), hostName, newSession.getServerPort(), 0, null, newSession
                                        .getMetadataWebLocale().getLocale()));
                    }
                }
            }
        }

        // Partial success wins: a node error is dropped if any entry, including a password-change
        // entry, was collected.
        if (projectsOnServer.size() <= 0 && error != null) {
            throw error;
        }

        return projectsOnServer;
    }

    private List<WebClusterNode> getServers(WebIServerSession session) throws WebAppException {

        // Returns one node per cluster: the first node of each non-empty cluster, or, for an
        // external security session with a server name, only that server's node. A failed refresh
        // is logged and the existing cluster data used; a failed lookup of the external security
        // server is logged and yields an empty list.
        List<WebClusterNode> servers = new ArrayList<WebClusterNode>();

        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.logp(Level.FINEST, CLASS_NAME, "getServers", "ENTRY", session);
        }

        try {
            // have the web backend connect to all servers, so we will be
            // aware of any cluster changes
            AdminServersHelper.ensureServersAreConnected();

            WebClusterAdmin admin = WebObjectsFactory.getInstance().getClusterAdmin();

            try {
                admin.refreshAllClusters();
            } catch (Exception ex) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getServers",
                        "Error refreshing cluster information: " + ex.getMessage());
            }

            if (_loginFirstContainer.isExternalSecuritySession() && session != null && session.getServerName() != null
                    && session.getServerName().length() > 0) {
                try {
                    servers.add(admin.getClusterNode(session.getServerName()));
                } catch (Exception e) {
                    Log.logger.logp(Level.WARNING, CLASS_NAME, "getServers",
                            "Cannot get cluster for server name set on external security session.");
                }
            } else {
                WebClusters clusterList = admin.getClusters();
                for (int i = 0; i < clusterList.size(); i++) {
                    WebCluster cluster = clusterList.get(i);
                    if (cluster.size() > 0) {
                        servers.add(cluster.get(0));
                    }
                }
            }
        } catch (MSTRCheckedException e) {
            // MSTRCheckedException is wrapped without logging; any other exception is logged as
            // SEVERE and then wrapped.
            throw new WebAppException(e);
        } catch (Exception e) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "getServers", e.getMessage(), e);
            throw new WebAppException(e);
        } finally {
            if (Log.logger.isLoggable(Level.FINEST)) {
                Log.logger.logp(Level.FINEST, CLASS_NAME, "getServers", "RETURN", servers);
            }
        }
        return servers;
    }

    /**
     * Remove all <code>WebIServerSession</code> objects from the list.
     * 
     * @see com.ralrerix.web.objects.WebIServerSession
     */
    public void removeAllSessions() {
        // User, session IDs and projects are gathered only when INFO session logging is on, for
        // the record written in finally.
        String user = "";

        String jsessionIds = "";
        String cookieProject = "";

        if (SessionLogger.logger.isLoggable(Level.INFO)) {
            try {
                user = getActiveSession().getUserInfo().getDisplayName();
            } catch (Exception ex) {
                // Do nothing
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "removeAllSessions", "ENTRY");
        }

        try {
            ContainerServices services = _appContext.getContainerServices();
            // Blanks the HTTP session attributes that getAccessToken reads before any session is
            // removed.
            services.setSessionAttribute("usherSession", "");
            services.setSessionAttribute("usherLogin", "");
            BrowserSettings settings = _appContext.getBrowserSettings();
            // Iterates from the end because each pass removes the current entry.
            for (int i = _sessionList.size() - 1; i >= 0; i--) {
                WebIServerSession session = (WebIServerSession) _sessionList.get(i);

                if (SessionLogger.logger.isLoggable(Level.INFO)) {
                    try {
                        jsessionIds += session.getSessionID() + ";";
                        cookieProject += session.getProjectID() + ":" + session.getProjectName() + ";";
                    } catch (Exception ex) {
                        // Do nothing
                    }
                }

                settings.clearSessionValues(session);
                boolean bClose = false;

                // The external security object decides, for each session with an ID, whether its
                // server session is closed; sessions without an ID are only removed from the list.
                if (hasSessionID(session)) {
                    bClose = getExternalSecurity().closeSessionOnLogout(_appContext.getRequestKeys(), services,
                            session);
                }

                // removing the session flags
                if (bClose) {
                    // Flag value 65536 is set on a session before the list closes it.
                    session.setSessionFlags(65536);
                }

                _sessionList.remove(session, bClose);
            }
            // After the loop the HTTP-session values, the bound session and the SSO attribute are
            // cleared, so isSSOLoging and isLoginFirstEnabled no longer see SSO; init then resets
            // every cache and the validation state.
            settings.clearHttpSessionValues();
            settings.setSession(null);
            services.setSessionAttribute("SSOUserInfo", null);
            AppEventUtils.fireUserLogoutEvent(services);
            this.init();

        } finally {

            // The record is written even when removal failed, with whatever user and IDs were
            // gathered.
            if (SessionLogger.logger.isLoggable(Level.INFO)) {

                ContainerServices services = _appContext.getContainerServices();
                String cookieSession = services.getSessionID();
                String clientIP = services.getRemoteAddress();

                SessionLogRecord slr = new SessionLogRecord(Level.INFO, "Remove all sessions for user:", CLASS_NAME,
                        "removeAllSessions", user, cookieProject, clientIP, jsessionIds, cookieSession, Thread
                                .currentThread().getStackTrace());

                SessionLogger.logger.log(slr);
            }

            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASS_NAME, "removeAllSessions", "RETURN");
            }
        }
    }

    /**
     * Removes the active session only. (Following this call it will be possible
     * for the user to access the session list and select a different project.
     * 
     * @see #removeAllSessions()
     */
    public void removeActiveSession() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "removeActiveSession", "ENTRY");
        }
        try {

            // Same close decision as removeAllSessions but for the active session only; caches,
            // browser settings and the login-first template are left as they are.
            WebIServerSession activeSession = (WebIServerSession) _sessionList.getActiveSession();
            boolean bClose = false;

            if (hasSessionID(activeSession)) {
                bClose = getExternalSecurity().closeSessionOnLogout(_appContext.getRequestKeys(),
                        _appContext.getContainerServices(), activeSession);

            }

            // removing the session flags
            if (bClose) {
                activeSession.setSessionFlags(65536);
            }

            _sessionList.remove(activeSession, bClose);

        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASS_NAME, "removeActiveSession", "RETURN");
            }
        }
    }

    /**
     * Validate a <code>WebIServerSession</code> using the following process:
     * <ul>
     * <li>Validate the server is available on the network</li>
     * <li>Validate the project is available on the network</li>
     * <li>Check if the session is alive</li>
     * <li>Check if the session allows the AuthenticationMode</li>
     * <li>Validate user has web use privileges</li>
     * </ul>
     * 
     * @throws <code>WebAppException</code>
     */
    public void validateSession() throws WebAppException {
        // Validates the active session without forcing, so a cached result is reused.
        validateSession(getActiveSession(), false);
    }

    /**
     * Reads the trust token of the session's server from its token file.
     */
    private String getTrustToken(WebIServerSession session) {
        // Reads the token file named after the session's server from the configured folder: folder
        // "cfg/" and server "n1" give "cfg/n1.token". Returns null when the path cannot be
        // resolved, when the file is not directly in that folder, or when reading fails.
        FileInputStream reader = null;
        String ret = null;
        String configFolder = this._appContext.getConfigParameter("serverConfigFilesDefaultLocation");
        String trustTokenFile = configFolder + session.getServerName() + ".token";
        try {

            String realTrustTokenFile = this._appContext.getRealPath(trustTokenFile);
            if (realTrustTokenFile == null) {
                return null;
            }

            File file = new File(realTrustTokenFile);
            String realFolderFile = this._appContext.getRealPath(configFolder + ".token");
            // The resolved file must share its canonical parent with a ".token" file in the config
            // folder; a server name such as "../x" resolves to another folder and is refused with
            // a warning.
            if (realFolderFile == null || !isInSameFolder(file, new File(realFolderFile))) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getTrustToken",
                        "Token file is outside of the server configuration folder: '" + trustTokenFile + "'");
                return null;
            }
            // The length is cast to int and the whole file read into one buffer; read may return
            // fewer bytes than asked, hence the loop.
            int fileSize = (int) file.length();
            reader = new FileInputStream(file);
            byte[] buffer = new byte[fileSize];
            int read = 0;
            while (read < fileSize) {
                read += reader.read(buffer, read, fileSize - read);
            }
            // Decoded with the JDK charset named UnicodeLittle.
            ret = new String(buffer, "UnicodeLittle");
        } catch (IOException ex) {
            // IO failures are logged and null returned; finally closes the stream whenever it was
            // opened.
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "getTrustToken", "Could not find token file named:'"
                    + trustTokenFile + "'", ex);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // swallow this exception
                }
            }
        }

        return ret;
    }

    /**
     * Returns whether both files resolve to the same parent folder.
     */
    private static boolean isInSameFolder(File file, File other) throws IOException {
        // Canonical paths resolve ".." segments before comparing; a file with no parent gives
        // false.
        File parent = file.getCanonicalFile().getParentFile();
        File otherParent = other.getCanonicalFile().getParentFile();
        return parent != null && parent.equals(otherParent);
    }

    /**
     * Validate a <code>WebIServerSession</code> using the following process:
     * <ul>
     * <li>Validate the server is available on the network</li>
     * <li>Validate the project is available on the network</li>
     * <li>Check if the session is alive</li>
     * <li>Check if the session allows the AuthenticationMode</li>
     * <li>Validate user has web use privileges</li>
     * </ul>
     * 
     * @param session
     *            session to validate
     * @throws <code>WebAppException</code>
     */
    public void validateSession(WebIServerSession session) throws WebAppException {
        // Forces revalidation of the given session even when a result is cached.
        validateSession(session, true);
    }

    /**
     * Validate a <code>WebIServerSession</code> using the following process:
     * <ul>
     * <li>Validate the server is available on the network</li>
     * <li>Validate the project is available on the network</li>
     * <li>Check if the session is alive</li>
     * <li>Check if the session allows the AuthenticationMode</li>
     * <li>Validate user has web use privileges</li>
     * </ul>
     * 
     * @param forceRevalidate
     *            revalidates the <code>WebIServerSession</code> even if it was
     *            already validated
     * 
     * @throws <code>WebAppException</code>
     */
    public void validateSession(boolean forceRevalidate) throws WebAppException {
        // Validates the active session, forcing only when asked.
        validateSession(this.getActiveSession(), forceRevalidate);
    }

    /**
     * Validate a <code>WebIServerSession</code> using the following process:
     * <ul>
     * <li>Validate the server is available on the network</li>
     * <li>Validate the project is available on the network</li>
     * <li>Check if the session is alive</li>
     * <li>Check if the session allows the AuthenticationMode</li>
     * <li>Validate user has web use privileges</li>
     * </ul>
     * 
     * @param forceRevalidate
     *            revalidates the <code>WebIServerSession</code> even if it was
     *            already validated
     * 
     * @throws <code>WebAppException</code>
     */
    private void validateSession(WebIServerSession session, boolean forceRevalidate) throws WebAppException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "validateSession", "ENTRY", new Object[] { session,
                    String.valueOf(forceRevalidate) });
        }
        try {
            // The reachability checks in this block run on every call, before the cached result is
            // consulted.
            if (session != null) {
                // Sessions without a server name are not validated, except under the two
                // server-admin roots, which go on to the connectivity check.
                if (StringUtils.isEmpty(session.getServerName())) {
                    if (!"mstrServerAdmin".equalsIgnoreCase(this._appContext.getRootName())
                            && !"SrvrAdmin.aspx".equalsIgnoreCase(this._appContext.getRootName())) {
                        return;
                    }
                }

                // Fails without creating a session when the server port cannot be reached; the
                // message is localized to the session's display locale with the server name as
                // argument.
                if (!WebTools.isConnected(session.getServerName(), session.getServerPort())) {
                    String[] vars = { session.getServerName() };
                    MSTRMessage msg = new MSTRMessage(-2147206923, vars, session.getDisplayLocale());
                    throw new WebAppException(msg.getMessage(), -2147206923);
                }

                // A named project must resolve to an ID; a lookup failure is wrapped.
                if (StringUtils.isNotEmpty(session.getProjectName())) {
                    try {
                        session.getProjectID();
                    } catch (WebObjectsException e) {
                        throw new WebAppException(e);
                    }
                }
            }
            // Cached path: replays the stored failure or returns.
            if (_isValidated && !forceRevalidate) {
                if (_validationException != null) {
                    throw _validationException;
                }

                return;
            }
            // Marked as validated before the attempt, so the failure the catch below records is
            // what later non-forced calls replay.
            _isValidated = true;
            // Tokens live only for this attempt: setTokens loads the header token or the trust
            // token and clearTokens removes them in finally.
            setTokens(session);
            // set the previous message id from cookie
            session.setLastMsgID(getLastMsgID());

            // Make sure the _sessionID is set
            if (!(hasSessionID(session))) {
                this.createSessionUsingES(session, 1);

            } else if (!this.isSessionAlive(session, false)) {
                this.createSessionUsingES(session, 2);
            }

            // make sure the session exit code is set into
            // browserSettings in
            // case of error
            this._appContext.getBrowserSettings().setValue("sessionResCode", session.getResultCode());

            // Binds the session to the current thread before the privilege check.
            ThreadSessionMap.set(session);
            validatePrivileges(session);

        } catch (WebAppException ex) {
            // Only a WebAppException is recorded; the two redirect exceptions below set autoLogin
            // to "1" and leave _validationException as it was.
            _validationException = ex;

            throw ex;
        } catch (RedirectLoginException e) {
            _appContext.getBrowserSettings().setHttpSessionValue("autoLogin", "1");
            throw e;
        } catch (RedirectCreateHttpSessionException e) {
            _appContext.getBrowserSettings().setHttpSessionValue("autoLogin", "1");
            throw e;
        } finally {
            clearTokens(session);

            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASS_NAME, "validateSession", "RETURN");
            }
        }
    }

    /**
     * Get the last message ID from cookie.
     * 
     * @param msgKey
     *            hash of the server, project and user name
     * @return cached message ID for that server, project, user name
     *         combination or null if missing
     */
    public String getLastMsgIDFromCookie(int msgKey) {
        // The lastMsgID cookie holds a JSON object keyed by the decimal text of a message key,
        // e.g. {"-42":"ID1"} with msgKey -42 gives "ID1". When JSONObject rejects the cookie text,
        // the cookie is reset to "{}" and null is returned.
        BrowserSettings browserSettings = _appContext.getBrowserSettings();
        String lastMsgIDCookie = browserSettings.getValue("lastMsgID");
        // retrieve last message ID from JSON string
        String lastMsgIDString = null;
        try {
            lastMsgIDString = new JSONObject(lastMsgIDCookie).optString(String.valueOf(msgKey));
        } catch (JSONException e) {
            // wrong format of lastMsgID in cookie, set it to {}
            browserSettings.setValue("lastMsgID", "{}");
        }
        return lastMsgIDString;
    }

    /**
     * retrieve last message ID from cookie
     */
    private String getLastMsgID() {
        // check for last message ID in the cookie
        _lastMsgKey = buildLastMessageKey();
        // The key is kept in _lastMsgKey as a side effect; getLastMessageKey exposes it.
        String lastMsgID = getLastMsgIDFromCookie(_lastMsgKey);
        // in a clustered environment the message ID may be stored under the
        // key of another node of the cluster
        if (StringUtils.isEmpty(lastMsgID)) {
            // Only clusters with more than one node are searched; the first node key that finds a
            // value wins and becomes _lastMsgKey, and a cluster lookup failure ends the search.
            WebClusterAdmin admin = WebObjectsFactory.getInstance().getClusterAdmin();
            try {
                WebCluster cluster = admin.getCluster(getActiveSession().getServerName());
                if (cluster != null) {
                    int nodeSize = cluster.size();
                    if (nodeSize > 1) {
                        for (int i = 0; i < nodeSize; i++) {
                            int nodeKey;
                            WebClusterNode node = cluster.get(i);

                            // check for last message ID using different node in
                            // cluster
                            nodeKey = buildLastMessageKey(node.getNodeName());
                            lastMsgID = getLastMsgIDFromCookie(nodeKey);
                            if (StringUtils.isNotEmpty(lastMsgID)) {
                                _lastMsgKey = nodeKey;
                                break;
                            }
                        }
                    }
                }
            } catch (WebObjectsException e) {

            }
            // default to using zero message ID
            if (StringUtils.isEmpty(lastMsgID)) {
                // No value anywhere: the fixed fallback is returned and _lastMsgKey keeps the
                // active server's key.
                lastMsgID = EMPTY_MSG_ID;
            }
        }
        return lastMsgID;
    }

    /**
     * This method adds the trust information and trustToken to the
     * WebIServerSession
     * 
     * @param session
     */
    private void setupTrustInformation(WebIServerSession session) throws WebAppException {
        // SSO credentials in the HTTP session supply the trust information when present; otherwise
        // the login and LDAP distinguished name come from request headers named in the
        // trusted-auth properties. In both cases the token file is read afterwards.
        SSOIServerCredentials sso = getSSOUserInfo();

        if (sso != null) {
            AuthUtils.setupTrustInformation(session, sso);
        } else {
            ResourceBundle rb = getTrustedAuthProperties();

            // EncodingMethod is optional: a missing key leaves it empty, so header values are not
            // decoded.
            String encodingMethod = "";
            try {
                encodingMethod = rb.getString("EncodingMethod");
            } catch (MissingResourceException e) {
            }

            // Mode 64 is passed, so the header path rather than the mode 256 session attribute
            // path is always used here.
            String loginName = getSimpleSecurityPluginLogin(rb, encodingMethod, session, 64);
            session.setLogin(loginName);

            session.setLDAPDistinguishedName(getLDAPDistinguishedName(rb, encodingMethod, 64));

        }
        session.setTrustToken(getTrustToken(session));
    }

    /**
     * Returns whether SSO is detected in this server, and all logins will
     * always be trusted.
     * 
     */
    public boolean isSSOLoging() {
        // removeAllSessions clears this attribute, ending the state.
        return _appContext.getContainerServices().getSessionAttribute("SSOUserInfo") != null;
    }

    private SSOIServerCredentials getSSOUserInfo() {
        return (SSOIServerCredentials) _appContext.getContainerServices().getSessionAttribute("SSOUserInfo");
    }

    /**
     * Returns the login name taken from the headers named by the "LoginParam"
     * entry of the bundle, or an empty string for Usher authentication.
     */
    private String getSimpleSecurityPluginLogin(ResourceBundle rb, String encodingMethod, WebIServerSession session,
            int authenticationMode) throws WebAppException {
        // For mode 256 returns an empty string without touching the bundle; otherwise the value of
        // the first non-empty header listed under LoginParam. ResourceBundle.getString throws
        // MissingResourceException when LoginParam is absent.
        String ret = "";

        if (!isUsherAuthenticationEnabled(authenticationMode)) {
            // let's try to use the header to get the user name.
            String loginStringParam = rb.getString("LoginParam");
            String tempLogin = getHeaderValue(loginStringParam, encodingMethod, authenticationMode);

            ret = tempLogin;
        }

        return ret;
    }

    /**
     * retrieve the header value from the headerNames parameter. headerNames is a
     * list of comma-separated header names.
     * 
     * @param headerNames
     * @return the value of the first header found in the list, or an empty
     *         string if no value was found.
     */
    private String getHeaderValue(String headerNames, String encodingMethod, int authenticationMode) {
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.entering(CLASS_NAME, "getHeaderValue");
        }

        // Header path: names are used as split, without trimming, and the first non-empty value
        // wins: for "X-A,X-B" with X-A absent and X-B "jo" the result is "jo". A decoding failure
        // is logged and the raw value kept. For mode 256, headerNames is instead one HTTP session
        // attribute name, and a missing attribute yields null rather than "".
        String ret = "";

        if (!isUsherAuthenticationEnabled(authenticationMode)) {
            StringTokenizer headerNamesTokens = new StringTokenizer(headerNames, ",");
            String headerValue = "";
            while (headerNamesTokens.hasMoreTokens()) {
                headerValue = _appContext.getContainerServices().getHeaderValue(headerNamesTokens.nextToken());
                if (StringUtils.isNotEmpty(headerValue)) {
                    // decode using the specified encoding method
                    if (StringUtils.isNotEmpty(encodingMethod)) {
                        try {
                            headerValue = WebURLDecoder.decode(headerValue, encodingMethod);
                        } catch (UnsupportedEncodingException ex) {
                            Log.logger.logp(Level.WARNING, CLASS_NAME, "getHeaderValue", "cannot decode string in "
                                    + encodingMethod, ex);
                        }
                    }
                    ret = headerValue;
                    break;
                }
            }
        } else {
            // get the session attribute
            Object headerVal = _appContext.getContainerServices().getSessionAttribute(headerNames);
            if (headerVal == null) {
                ret = null;
            } else {
                ret = (String) headerVal;
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getHeaderValue", ret);
        }

        return ret;
    }

    private ResourceBundle getTrustedAuthProperties() {

        // The provider name is the trustedAuthProvider system preference, or null when system
        // preferences cannot be loaded; BaseAuthenticationHelper picks the property bundle from
        // it.
        Preferences prefs = null;
        try {
            prefs = PreferencesMgr.getInstance().getSysDefaultPreferences();
        } catch (PreferencesException e) {

        }

        return BaseAuthenticationHelper.getSecurityPluginProperties(prefs != null ? prefs
                .getValue("trustedAuthProvider") : null);
    }

    private String getLDAPDistinguishedName(ResourceBundle rb, String encodingMethod, int authenticationMode) {
        // null for mode 256; otherwise the first non-empty header listed under DistinguishedName.
        String ldapDN = null;

        if (!isUsherAuthenticationEnabled(authenticationMode)) {
            // let's try to use the header to get the distinguished name.
            String dnNamesParam = rb.getString("DistinguishedName");
            String tempDn = getHeaderValue(dnNamesParam, encodingMethod, authenticationMode);
            ldapDN = tempDn;
        }

        return ldapDN;
    }

    /**
     * This method will validate if the user has Web Use privileges.
     * 
     * @throws WebAppException
     */
    protected void validatePrivileges(WebIServerSession session) throws WebAppException {
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.logp(Level.FINEST, CLASS_NAME, "validatePrivileges", "ENTRY", session);
        }
        try {
            // Passes when the user holds any one of privileges 18, 268 or 16. Otherwise the
            // session is closed through closeSession, which also clears its browser values, a
            // warning is logged, and code -8 is thrown with a localized message or the English
            // fallback.
            if (!session.getFactory().checkUserPrivilege(18)
                    && !session.getFactory().checkUserPrivilege(268)
                    && !session.getFactory().checkUserPrivilege(16)) {
                String errorMsg = null;
                if (_appContext != null && _appContext.getMessages() != null) {
                    errorMsg = _appContext.getMessages().getString("mstrWeb.727") + " WebUser\n\n"
                            + _appContext.getMessages().getString("mstrWeb.728");
                } else {
                    errorMsg = "The following privilege is required to access the resource you requested: WebUser Please contact the RalreRix Server Administrator to verify the required privilege is granted.";
                }

                closeSession(session);

                Log.logger.logp(Level.WARNING, CLASS_NAME, "validatePrivileges", errorMsg);

                throw new WebAppException(errorMsg, -8);
            }
        } catch (WebObjectsException e) {
            WebAppException e1 = new WebAppException(e);
            Log.logger.logp(Level.WARNING, CLASS_NAME, "validatePrivileges", "EXCEPTION", e1);
            throw e1;
        } finally {
            if (Log.logger.isLoggable(Level.FINEST)) {
                Log.logger.logp(Level.FINEST, CLASS_NAME, "validatePrivileges", "RETURN");
            }
        }
    }

    /**
     * Creates the session according to how the external security handles the
     * authentication request.
     * 
     * @param session
     *            session to create
     * @param requestType
     *            type of the request passed to the external security
     * @throws <code>WebAppException</code>
     */
    private void createSessionUsingES(WebIServerSession session, int requestType) throws WebAppException {
        String item = "createSessionUsingES";

        // The external security object chooses how the session is made: 1 runs the default login
        // path, 2 copies a session it supplies, 3 demands a custom login page (code -25); any
        // other answer does nothing here.
        int handlesAuth = this.getExternalSecurity().handlesAuthenticationRequest(_appContext.getRequestKeys(),
                _appContext.getContainerServices(), requestType);

        RequestKeys reqKeys = _appContext.getRequestKeys();

        try {
            switch (handlesAuth) {
            case 1: {
                createSessionUsingMstrDefaultLogin(session, requestType, item, reqKeys);
                break;
            }
            case 2: {
                collectSessionNow(session);
                break;
            }
            case 3: {
                throw new WebAppException(getDescriptor(17786,
                        "Forward to custom login page is required."), -25);
            }
            }
        } finally {
            // A creation record is logged only when the session ends up with a non-empty session
            // ID; lookups that throw leave the fields blank.
            if (SessionLogger.logger.isLoggable(Level.INFO)) {
                String jsessionId = "";
                ContainerServices services = _appContext.getContainerServices();
                String cookieSession = services.getSessionID();
                String clientIP = services.getRemoteAddress();
                String user = "";
                String cookieProject = "";
                try {
                    if (session != null) {
                        jsessionId = session.getSessionID(); // jsessionId is
                                                             // the key,
                                                             // retrieve it first
                        user = session.getUserInfo().getDisplayName();
                        cookieProject = session.getProjectID() + ":" + session.getProjectName();
                    }
                } catch (Exception ex) {
                    // Do nothing - exception thrown when not logged in
                }
                if (jsessionId != null && jsessionId.length() > 0) {
                    SessionLogRecord slr = new SessionLogRecord(Level.INFO, "Create new Session using ES", CLASS_NAME,
                            "createSessionUsingES", user, cookieProject, clientIP, jsessionId, cookieSession, Thread
                                    .currentThread().getStackTrace());
                    SessionLogger.logger.log(slr);
                }
            }

        }
        // Reached only on normal completion; marks auto login as on.
        this._appContext.getBrowserSettings().setHttpSessionValue("autoLogin", "1");
    }

    private void collectSessionNow(WebIServerSession session) throws WebAppException {
        try {
            // Copies the session supplied by the external security object into the target and
            // checks it; a null supply, a disabled login mode, a dead result or any
            // WebObjectsException all end in code -27, logged as SEVERE.
            WebIServerSession cachedSession = this.getExternalSecurity().getWebIServerSession(
                    _appContext.getRequestKeys(), _appContext.getContainerServices());

            if (cachedSession == null) {
                WebAppException exception = new WebAppException("", -27);
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "createSessionUsingES",
                        "Empty session returned by External Security", exception);
                throw exception;
            } else {
                // Mode 64 supplies get the trust token and extra parameters before copying.
                if (cachedSession.getAuthMode() == 64) {
                    cachedSession.setTrustToken(getTrustToken(cachedSession));
                    addExtraParams(cachedSession);
                }
                cachedSession.setPartialURL(getApplicationURL());

                if (!isLoginModeEnabled(session)) {

                    WebAppException exception = new WebAppException("", -27);
                    Log.logger.logp(Level.SEVERE, CLASS_NAME, "createSessionUsingES", "Invalid login mode", exception);
                    throw exception;
                }

                session.populate(cachedSession);
                // Forces a connection before checking liveness.
                session.getSessionID();
                if (!session.isAlive()) {

                    WebAppException exception = new WebAppException("", -27);
                    Log.logger
                            .logp(Level.SEVERE, CLASS_NAME, "createSessionUsingES",
                                    "Session returned by External Security is not alive", exception);
                    throw exception;
                }
                // Applies preferences, then the compliance and license checks, which can throw
                // after the session is already connected.
                this.adjustSessionParameters(session);
            }
        } catch (WebObjectsException wo) {
            WebAppException exception = new WebAppException(-27, wo);
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "createSessionUsingES", exception.getMessage(), exception);
            throw exception;
        }

    }

    private void createSessionUsingMstrDefaultLogin(WebIServerSession session, int requestType, String item,
            RequestKeys reqKeys) throws WebAppException {
        // Read before the redirect check, which may invalidate the HTTP session and throw
        // RedirectCreateHttpSessionException before credentials are touched.
        boolean isNewLogin = hasNewCredentials(reqKeys);

        this.redirectCreateHtttpSession(session, reqKeys);

        populateSession(session, item, reqKeys, isNewLogin);
        // A session is made only when recreation is allowed (see canRecreateFreely) and it has a
        // login or a mode that hasImplicitCredentials accepts.
        if (canRecreateFreely(isNewLogin, requestType) && this.sessionCanBeCreated(session)) {
            validateAuthenticationModeEnabled(session);

            try {
                reconnectActiveSession(session, item, reqKeys);
            } catch (WebObjectsException wo) {
                // The two password-expiry codes become -14 when the changePwd preference is not
                // granted; other failures are wrapped as is.
                if ((wo.getErrorCode() == -2147216960 || wo.getErrorCode() == -2147216963)
                        && !isSysPreferenceGranted("changePwd")) {
                    throw new WebAppException(-14, wo);
                }
                throw new WebAppException(wo);
            }

        } else {
            // Request type 1 lacks credentials (code -1); type 2 is reported as an expired session
            // (code -7) after its browser-bound values are cleared.
            if (requestType == 1) {
                // we don't have enough information for a new session. Fail with
                // an appropriate message
                throw new WebAppException(getDescriptor(17787,
                        "Not enough information provided to create a session."), -1);
            } else {
                // probably session has timed out.
                clearSessionValuesOnBrowserSettings(session);
                throw new WebAppException(getDescriptor(17785, "Session has expired."), -7);
            }
        }
    }

    private void validateAuthenticationModeEnabled(WebIServerSession session) throws WebAppException {
        // Throws code -44 when isLoginModeEnabled rejects the session's web login mode or auth
        // mode.
        if (!isLoginModeEnabled(session)) {
            WebAppException exception = new WebAppException("Invalid Login Mode", -44);
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "validateAuthenticationModeEnabled", "Invalid Login Mode",
                    exception);
            throw exception;
        }
    }

    private void reconnectActiveSession(WebIServerSession session, String item, RequestKeys reqKeys)
            throws WebAppException, WebObjectsException {
        try {
            // Order: client address, locales, optional HTTP-session invalidation, auth mode and
            // its credentials, two-step code, reconnect, then the post-login steps. A missing
            // client address shows up as IllegalStateException, which is only logged.
            if (_appContext.getContainerServices() != null) {
                session.setClientID(_appContext.getContainerServices().getRemoteAddress());
            }
        } catch (IllegalStateException ise) {
            // the client address may not be available
            Log.logger.logp(Level.WARNING, CLASS_NAME, "reconnectActiveSession",
                    "Unable to set the client IP address.");
        }

        adjustLocalizationFlags(session);

        // New credentials in the request may first close the old server session and invalidate the
        // HTTP session; see invalidateHttpSession.
        if (hasNewCredentials(reqKeys)) {
            invalidateHttpSession(session);
        }

        int iAuthMode = getAuthModeUserChose(session, item, reqKeys);

        prepareForTrustedAndUsher(session, iAuthMode);

        // The "tsvc" request value becomes the two-step verification code when present.
        String verificationCode = reqKeys.getValue("tsvc");
        if (StringUtils.isNotEmpty(verificationCode)) {
            session.setTwoStepVerificationCode(verificationCode);
        }

        session.setAuthMode(iAuthMode);
        session.reconnect();
        // For mode 256 without login-first, the external session is logged out right after the
        // reconnect; session parameters are applied next.
        closeUsherSessionForProjectFirst(session, iAuthMode);
        this.adjustSessionParameters(session);

        // The redirect is thrown only after a successful login and only when redirectOnLogin is
        // granted.
        if (hasNewCredentials(reqKeys)) {
            if (isSysPreferenceGranted("redirectOnLogin")) {
                throw new RedirectLoginException();
            }
        }
    }

    private void closeUsherSessionForProjectFirst(WebIServerSession session, int iAuthMode) throws WebObjectsException {
        // Runs only for mode 256 with login-first disabled; a failing logout request is logged and
        // ignored.
        if (!isLoginFirstEnabled() && iAuthMode == 256) {
            try {
                UsherLogoutRequest request = new UsherLogoutRequest(session.getUsherSessionHelper(),
                        session.getAccessToken());
                request.executeStringContentType();
            } catch (TaskException e) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "logout usher to invalidate the access token",
                        "Could not logout usher", e);
            }
        }
    }

    private void prepareForTrustedAndUsher(WebIServerSession session, int iAuthMode) throws WebAppException {
        // Mode 64 gets trust information and extra parameters, and the token file is read again
        // only if the token is still empty. Mode 256 requires an access token (code -1) before
        // extra parameters are added. Other modes are left as they are.
        if (iAuthMode == 64) {
            setupTrustInformation(session);
            addExtraParams(session);

            if (StringUtils.isEmpty(session.getTrustToken())) {
                session.setTrustToken(getTrustToken(session));
            }
        } else if (iAuthMode == 256) {
            if (!isValidUsherUser(session, iAuthMode)) {
                // we don't have enough information for a new session. Fail
                // with an appropriate message
                throw new WebAppException(getDescriptor(17789,
                        "Missing information needed to create a session."), -1);
            }
            addExtraParams(session);
        }
    }

    private void invalidateHttpSession(WebIServerSession session) {
        // invalidate the session if user configured disconnected cookie
        if (isSysPreferenceGranted("createNewSession")
                && this._appContext.getContainerServices() instanceof ServletContainerServices) {
            try {
                if (StringUtils.isNotEmpty(session.getSessionID(false))) {
                    session.closeSession();
                }
            } catch (WebObjectsException ex) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "closeSession",
                        "Could not close session, may be in login error.", ex);
            }
            this._appContext.getContainerServices().invalidateHttpSession();
        }
    }

    private void populateSession(WebIServerSession session, String item, RequestKeys reqKeys, boolean isNewLogin)
            throws WebAppException {
        // New login: setCredentials closes current sessions and loads request credentials, the
        // form is processed in mode 1, and a requested web login provider configures the session
        // and records its mode as the "wlm" property that isLoginModeEnabled reads.
        if (isNewLogin) {
            // if we have a login/password, don't use
            // implicit credentials configuration step
            setCredentials(reqKeys);

            processLoginForm(1);
            int webLoginMode = getWebLoginMode(reqKeys);
            if (webLoginMode != 0 && this.getExternalSecurity() instanceof AbstractExternalSecurity) {
                ((AbstractExternalSecurity) this.getExternalSecurity()).getWebLoginProvider(webLoginMode)
                        .setupWebIServerSession(session, reqKeys, _appContext.getContainerServices());
                session.setExtraProperty("wlm", String.valueOf(webLoginMode));
            }

        } else {

            // gather the authentication mode and make sure the information
            // needed for it was received

            int iAuthMode = getAuthModeUserChose(session, item, reqKeys);

            if (Log.logger.isLoggable(Level.INFO)) {
                Log.logger.logp(Level.INFO, CLASS_NAME, item, "iAuthMode: " + iAuthMode);
            }

            // Mode 256 without an access token cannot go on (code -1).
            if (iAuthMode == 256 && !isValidUsherUser(session, iAuthMode)) {
                throw new WebAppException(getDescriptor(17787,
                        "Not enough information provided to create a session."), -1);
            }

            if (implicitCredentialsConfigurationRequired(iAuthMode)) {
                setCredentials("", "", iAuthMode);
            }
        }
    }

    /**
     * Redirect auto login for disconnected cookie property set in Configuration
     * Override
     * 
     * @param session
     * @param reqKeys
     */
    private void redirectCreateHtttpSession(WebIServerSession session, RequestKeys reqKeys) {
        try {
            // Decides whether to drop the HTTP session and redirect so a new one is created. The
            // default mode is the system-level defaultloginmode, 1 when missing; a numeric
            // ConnMode replaces it for the redirect test only: default 1 with ConnMode "64" tests
            // 64, while ConnMode "x" keeps 1.
            PreferencesMgr prefsMgr = PreferencesMgr.getInstance();
            Preferences prefs = prefsMgr.getSysDefaultPreferences();
            int iAuthMode = HTTPHelper.fixInt(prefs.getValueFrom("defaultloginmode",
                    EnumPreferenceLevels.SYSTEM), 1);

            // If ConnMode passed from parameter, use this login mode
            // temporarily to
            // check if redirect is needed
            String loginMode = reqKeys.getValue("ConnMode");
            int newiAuthMode = iAuthMode;
            if (StringUtils.isNotEmpty(loginMode)) {
                try {
                    newiAuthMode = Integer.parseInt(loginMode);
                } catch (NumberFormatException e) {
                    newiAuthMode = iAuthMode;
                }
            }

            if (shouldRedirectToCreateNewHttpSession(reqKeys, newiAuthMode)) {
                // Compares the session's mode with the system default iAuthMode; a login-first
                // template with a different mode that needs typed credentials skips the redirect.
                if (!isLoginFirstSessionIsActiveAndNotDefaultLogin(session, iAuthMode)) {
                    boolean bNeedToRelogin = true;
                    // With reLoginWhenSwitchProjs every connected session is closed and the
                    // redirect always happens; without it, any connected session suppresses the
                    // redirect.
                    boolean reloginWhenSwitchProjs = isSysPreferenceGranted("reLoginWhenSwitchProjs");
                    // Switching Projects would take this case, if there are sessions with sid
                    // Don't create another session.
                    WebIServerSessionList list = this.getSessionList();

                    if (!reloginWhenSwitchProjs && hasSessionWithSessionID(list)) {
                        bNeedToRelogin = false;
                    }

                    // If we already have a session context, clean up all the connections
                    if (reloginWhenSwitchProjs) {
                        closeSessionWithSessionID(list);
                    }

                    if (bNeedToRelogin) {
                        // invalidate the http session so a new one is created
                        // on the redirected request
                        this._appContext.getContainerServices().invalidateHttpSession();
                        throw new RedirectCreateHttpSessionException();
                    }
                }
            }
        } catch (PreferencesException ex) {
            // Preference or server failures are logged and the redirect is skipped.
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "createSessionUsingES", ex.getMessage());
        } catch (WebObjectsException ex) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "createSessionUsingES", ex.getMessage());
        }
    }

    private int getAuthModeUserChose(WebIServerSession session, String item, RequestKeys reqKeys) {
        // ConnMode from the request wins; otherwise login-first and seamless login keep the
        // session's mode, and the rest use the default, which is 64 under SSO, else
        // defaultloginmode.
        int iAuthMode = getAuthMode(reqKeys, null, false);
        if (iAuthMode == 0) {
            if (isLoginFirstEnabled() || isSeamlessLoginEnabled()) {
                iAuthMode = session.getAuthMode();
            } else {
                iAuthMode = getAuthMode(reqKeys, session, true);
                if (Log.logger.isLoggable(Level.INFO)) {
                    Log.logger.logp(Level.INFO, CLASS_NAME, item, "NOT LOGINFIRST iAuthMode=" + iAuthMode);
                }
            }
        }
        return iAuthMode;
    }

    /**
     * Checks whether the request must be redirected to create a new http
     * session.
     * 
     * @param reqKeys
     * @param iAuthMode
     * @return
     */
    private boolean shouldRedirectToCreateNewHttpSession(RequestKeys reqKeys, int iAuthMode) {
        // All four must hold; hasRedirectTokenInRequest consumes the token, and with &&
        // short-circuiting that happens only when the first two conditions are true.
        return isSysPreferenceGranted("createNewSession") && implicitCredentialsConfigurationRequired(iAuthMode)
                && !hasRedirectTokenInRequest(reqKeys)
                && this._appContext.getContainerServices() instanceof DisconnectedContainerServices;
    }

    /**
     * Returns true when login first is enabled and the session uses an
     * authentication mode other than the default one that has no implicit
     * credentials.
     * 
     * @param session
     * @param iAuthMode
     * @return
     */
    private boolean isLoginFirstSessionIsActiveAndNotDefaultLogin(WebIServerSession session, int iAuthMode) {
        // True for a non-null session in login-first mode whose own mode differs from iAuthMode
        // and is not one that hasImplicitCredentials accepts.
        return session != null && session.getAuthMode() != iAuthMode && !hasImplicitCredentials(session.getAuthMode())
                && this.isLoginFirstEnabled();
    }

    private void clearSessionValuesOnBrowserSettings(WebIServerSession session) {
        // Clears values bound to the session and unbinds it from the browser settings.
        BrowserSettings settings = _appContext.getBrowserSettings();
        settings.clearSessionValues(session);
        settings.setSession(null);
    }

    private boolean canRecreateFreely(boolean isNewLogin, int requestType) {
        // Only a non-seamless, non-new-login request of type 2 returns false; an expired session
        // without new credentials is therefore not recreated.
        if (isSeamlessLoginEnabled() || isNewLogin || requestType != 2) {
            return true;
        }
        return false;
    }

    private void resetBrowserSettings(WebIServerSession session) {
        BrowserSettings settings = _appContext.getBrowserSettings();
        // Clearing wipes every value, so the session is rebound and colorTheme and accessibility
        // (stored as "acc") are copied back from user preferences; a preference failure is logged
        // and leaves them cleared.
        settings.clearSessionValues();
        settings.setSession(session);
        // the above clearSessionValues wiped off the old settings,
        // add the color and accessibility settings back.
        try {
            PreferencesMgr prefMgr = PreferencesMgr.getInstance();
            Preferences prefs = prefMgr.getUserPreferences(session);
            settings.setValue("colorTheme", prefs.getValue("colorTheme"));
            settings.setValue("acc", prefs.getValue("accessibility"));
        } catch (PreferencesException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "resetBrowserSettings", e.getMessage());
        }
    }

    /**
     * This method will set the session parameters for the active session.
     * 
     * @param session
     * @throws WebAppException
     */
    private void adjustSessionParameters(WebIServerSession session) throws WebAppException, WebObjectsException {
        // Recomputes flags, working set size and time zone from preferences, pushes flags and size
        // to the server when allowed, rebinds browser settings, then runs the compliance and
        // license checks. A PreferencesException skips everything after it, including those
        // checks.
        if (session != null) {
            try {
                PreferencesMgr prefsMgr = PreferencesMgr.getInstance();
                Preferences userPrefs = prefsMgr.getUserPreferences(session);
                int flags = 0;
                int wss = 0;
                RequestKeys reqKeys = _appContext.getRequestKeys();
                boolean isDefault = false;
                // An "sf" request value, already set by setCredentials, is kept as is.
                if (reqKeys.getValueCount("sf") > 0) {
                    flags = session.getSessionFlags();
                } else {
                    PreferenceLevel level;
                    // Each part is read at user level when the matching prompt preference is "1",
                    // else at project level; a missing part marks the result as default. Example:
                    // promptCancelRequests "1", user "cr" 4, promptRemoveRequests "0" and project
                    // "rj" 2 give flags 6.
                    String pref = userPrefs.getValueFrom("promptCancelRequests", EnumPreferenceLevels.PROJECT);
                    boolean allowCancels = pref != null && pref.equals("1");

                    if (allowCancels) {
                        level = EnumPreferenceLevels.USER;
                    } else {
                        level = EnumPreferenceLevels.PROJECT;
                    }
                    pref = userPrefs.getValueFrom("cr", level);
                    if (pref != null) {
                        flags |= HTTPHelper.fixInt(pref, 0);
                    } else {
                        isDefault = true;
                    }

                    pref = userPrefs.getValueFrom("promptRemoveRequests", EnumPreferenceLevels.PROJECT);
                    if (pref != null && pref.equals("1")) {
                        level = EnumPreferenceLevels.USER;
                    } else {
                        level = EnumPreferenceLevels.PROJECT;
                    }

                    pref = userPrefs.getValueFrom("rj", level);
                    if (pref != null) {
                        flags |= HTTPHelper.fixInt(pref, 0);
                    } else {
                        isDefault = true;
                    }
                }

                // An "rws" request value keeps the size set by setCredentials.
                if (reqKeys.getValueCount("rws") > 0) {
                    wss = session.getRegularWorkingSetSize();
                } else {
                    String pref = userPrefs.getValue("workingSetSize");
                    if (pref != null) {
                        wss = HTTPHelper.fixInt(pref, session.getRegularWorkingSetSize());
                    } else {
                        isDefault = true;
                    }
                    try {
                        // Without privilege 42 the size is forced to 1, even when the preference
                        // was missing.
                        if (!session.getFactory().checkUserPrivilege(42)) {
                            // This check allows the minimum working set to be
                            // enforced for the simple report editor
                            wss = 1;
                        }
                    } catch (WebObjectsException e) {
                        // if this fails, not compose privilege
                    }
                }

                String pref = userPrefs.getValue("timeZone");
                // "0" selects the default time zone of WebIServerSession.
                if ("0".equals(pref)) {
                    pref = WebIServerSession.DEFAULT_TIME_ZONE.getID();
                }
                session.setTimeZoneID(pref);

                // Any missing preference above skips the server update entirely, keeping the
                // session's flags and size; otherwise the update needs a difference and the
                // external security object's consent for request type 1.
                boolean bSessionUpdateRequired = !isDefault
                        && (session.getSessionFlags() != flags || session.getRegularWorkingSetSize() != wss);

                if (bSessionUpdateRequired
                        && this.getExternalSecurity().canReconnectSession(_appContext.getContainerServices(), session,
                                1)) {

                    // apply session configuration parameters (session flags and
                    // wss)
                    session.setSessionFlags(flags);
                    session.setRegularWorkingSetSize(wss);
                    session.updateSessionParameters();
                }
                // Browser settings are rebound before the compliance and license checks, so they
                // stay reset even when those checks throw.
                this.resetBrowserSettings(session);
                validateIServerCompliance(session);
                checkForWebLicenseWarning(session);
            } catch (PreferencesException e) {
            }
        }
    }

    /**
     * Copies the locales of the active session into the given session when the
     * active session is alive, otherwise configures them from the request.
     * 
     * @param session
     */
    private void adjustLocalizationFlags(WebIServerSession session) {
        // When the target is the active session itself or the active session is dead, locales come
        // from the request; otherwise all five locales are copied from the live active session.
        WebIServerSession copySession = getActiveSession();

        if (copySession == session || !isSessionAlive(copySession, false)) {
            if (_appContext != null) {
                AuthenticationHelper.configureLocalesFromRequest(session, _appContext.getContainerServices(),
                        _appContext.getRequestKeys());
            }
        } else {
            session.setDisplayLocale(copySession.getDisplayWebLocale().getLocale());
            session.setNumberLocale(copySession.getNumberWebLocale().getLocale());
            session.setMessagesLocale(copySession.getMessagesWebLocale().getLocale());
            session.setMetadataLocale(copySession.getMetadataWebLocale().getLocale());
            session.setWarehouseDataLocale(copySession.getWarehouseDataWebLocale().getLocale());
        }
    }

    private void generateComplianceException(SimpleList oocLicenses) throws WebAppException {
        // Builds one message from the out-of-compliance entries and throws it with code -31;
        // returns normally when no part applies.
        List<String> processedMsgs = new ArrayList<String>();
        boolean bIsAdmin = this.isAdminUser();
        String licenseName = "";
        int oocWebLicense = 0;
        int oocCPULicenseLevel = 0;
        int daysLeft = -1;

        WebProductLicenseDetails oocPLD = null;
        for (int i = 0; i < oocLicenses.size(); i++) {
            WebLicenseDetails oocLicense = (WebLicenseDetails) oocLicenses.item(i);
            int compCategory = oocLicense.getComplianceCategory();
            // Category 3 keeps the product entry with the fewest remaining days; category 1
            // records the CPU level only for admins; categories 2 and 0 overwrite the web level
            // with each entry, so the last wins, keep the smallest day count and append the
            // product name followed by ", ".
            if (compCategory == 3) {
                if (oocPLD == null) {
                    oocPLD = (WebProductLicenseDetails) oocLicense;
                } else {
                    if (oocPLD.getRemainingDaysAtThisLevel() > oocLicense.getRemainingDaysAtThisLevel()) {
                        oocPLD = (WebProductLicenseDetails) oocLicense;
                    }
                }
            } else if (compCategory == 1) {
                if (bIsAdmin) {
                    oocCPULicenseLevel = oocLicense.getComplianceLevel();
                }
            } else if (compCategory == 2 || compCategory == 0) {
                oocWebLicense = oocLicense.getComplianceLevel();
                if (daysLeft == -1 || daysLeft > oocLicense.getRemainingDaysAtThisLevel()) {
                    daysLeft = oocLicense.getRemainingDaysAtThisLevel();
                }
                // License types without a case add no name.
                switch (((WebLicenseDetails) oocLicenses.item(i)).getLicenseType()) {
                case 1:
                    licenseName += "Client - Reporter, ";
                    break;
                case 2:
                    licenseName += "Client - Web, ";
                    break;
                case 3:
                    licenseName += "Client - Application, ";
                    break;
                case 4:
                    licenseName += "Client - Mobile, ";
                    break;
                case 5:
                    licenseName += "Client - Architect, ";
                    break;
                case 6:
                    licenseName += "Server - Reporter, ";
                    break;
                case 7:
                    licenseName += "Server - Intelligence, ";
                    break;
                case 8:
                    licenseName += "Server - Analytics, ";
                    break;
                case 9:
                    licenseName += "Server - Collaboration, ";
                    break;
                case 10:
                    licenseName += "Server - Distribution, ";
                    break;
                case 11:
                    licenseName += "Server - Transaction, ";
                    break;
                case 12:
                    licenseName += "Server - Geospatial, ";
                    break;
                case 13:
                    licenseName += "Client - Hyper - Web, ";
                    break;
                case 14:
                    licenseName += "Drivers - Big Data, ";
                    break;
                case 15:
                    licenseName += "Drivers - OLAP, ";
                    break;
                case 16:
                    licenseName += "Gateway - EMM - Mobile Iron, ";
                    break;
                case 17:
                    licenseName += "Gateway - EMM - AirWatch by VMWare, ";
                    break;
                case 18:
                    licenseName += "Gateway - EMM - AppConfig, ";
                    break;
                case 19:
                    licenseName += "Gateway - EMM - Blackberry Dynamics, ";
                    break;
                case 20:
                    licenseName += "Client - Application - Tableau, ";
                    break;
                case 21:
                    licenseName += "Client - Application - PowerBI, ";
                    break;
                case 22:
                    licenseName += "Client - Application - Qlik, ";
                    break;
                case 23:
                    licenseName += "Client - Application - Office, ";
                    break;
                case 24:
                    licenseName += "Client - Hyper - Mobile, ";
                    break;
                case 25:
                    licenseName += "Client - Hyper - Office, ";
                    break;
                case 26:
                    licenseName += "Client - Hyper - Messaging, ";
                    break;
                case 27:
                    licenseName += "Client - Hyper - Screen, ";
                    break;
                case 28:
                    licenseName += "Client - Hyper - Voice, ";
                    break;
                case 29:
                    licenseName += "Client - Hyper - Desktop, ";
                    break;
                case 30:
                    licenseName += "Client - Hyper - API, ";
                    break;
                case 31:
                    licenseName += "Client - Application - Jupyter, ";
                    break;
                case 34:
                    licenseName += "Client - Application - RStudio, ";
                    break;
                case 35:
                    licenseName += "Product 01, ";
                    break;
                case 36:
                    licenseName += "Product 02, ";
                    break;
                case 37:
                    licenseName += "Product 03, ";
                    break;
                case 38:
                    licenseName += "Product 04, ";
                    break;
                case 39:
                    licenseName += "Product 05, ";
                    break;
                case 40:
                    licenseName += "Product 06, ";
                    break;
                case 41:
                    licenseName += "Client - Desktop, ";
                    break;
                }
            }
        }
        // Drops the trailing ", ": "Client - Web, Client - Mobile, " becomes "Client - Web, Client
        // - Mobile".
        if (licenseName.length() > 0) {
            licenseName = licenseName.substring(0, licenseName.length() - 2);
        }
        String acceptLang = this._appContext.getBrowserLocaleId();
        Messages messageBundle = null;
        if (this._appContext.getMessagesManager() != null) {
            messageBundle = this._appContext.getMessagesManager().getMessages(acceptLang);
        }
        if (oocWebLicense > 0) {
            StringBuffer description = new StringBuffer();
            // Non-admins get the product names and a contact note; admins get a notice with the
            // day count for the web level.
            if (!bIsAdmin) {
                String error = null;
                String contact = null;
                if (messageBundle != null) {
                    error = messageBundle.getString("mstrWeb.2911");
                    contact = messageBundle.getString("mstrWeb.2912");
                }
                // The English texts are used when the bundle is missing or lacks the error key.
                if (error == null) {
                    error = "There are not enough ## licenses available.";
                    contact = "Please contact your system administrator to increase the licenses available in the system.";
                }
                String and = null;
                if (messageBundle != null) {
                    and = messageBundle.getString("mstrWeb.2344");
                }
                int i = licenseName.lastIndexOf(",");
                // The last comma becomes the localized conjunction: with conjunction text "and",
                // "Client - Web, Client - Mobile" becomes "Client - Web and Client - Mobile". A
                // single name has no comma (index -1) and is unchanged; without a bundle nothing
                // is replaced.
                if (i > 1 && i < licenseName.length() && and != null) {
                    licenseName = licenseName.substring(0, i) + " " + and + licenseName.substring(i + 1);
                }
                description.append(StringUtils.replaceString(error, "##", licenseName));
                description.append(" ");
                description.append(contact);
            } else {
                String ooc = null;
                String notice = null;
                String notice1 = null;
                if (messageBundle != null) {
                    ooc = messageBundle.getString("mstrWeb.4427");
                    notice = messageBundle.getString("mstrWeb.4428");
                }
                if (ooc == null) {
                    ooc = "This is a notification that your RalreRix implementation may be out of compliance with your software license agreement.";
                    notice = "The number of named users licensed for at least one product has been exceeded.";
                }
                if (oocWebLicense == 1) {
                    if (messageBundle != null) {
                        notice1 = messageBundle.getString("mstrWeb.4429");
                    }
                    if (notice1 == null) {
                        notice1 = "In ## days, end users will receive an out of compliance warning message.";
                    }
                    // The LEVEL_1_MAX_DAYS_LEFT adjustment applies only when at least that many
                    // days remain.
                    if (daysLeft >= WebAppSessionManagerImpl.LEVEL_1_MAX_DAYS_LEFT) {
                        daysLeft -= WebAppSessionManagerImpl.LEVEL_1_MAX_DAYS_LEFT;
                    }
                } else if (oocWebLicense == 2) {
                    if (messageBundle != null) {
                        notice1 = messageBundle.getString("mstrWeb.4430");
                    }
                    if (notice1 == null) {
                        notice1 = "In ## days, the privileges associated with out of compliance products cannot be added to users, user groups, or security roles.";
                    }
                } else if (oocWebLicense == 3) {
                    if (messageBundle != null) {
                        notice1 = messageBundle.getString("mstrWeb.4431");
                    }
                    if (notice1 == null) {
                        notice1 = "The privileges associated with out of compliance products cannot be added to users, user groups, or security roles.";
                    }
                }
                description.append(ooc);
                description.append(" ");
                description.append(notice);
                if (notice1 != null) {
                    description.append(" ");
                    // The day count is substituted only when the text contains ##.
                    if (notice1.indexOf("##") >= 0) {
                        description.append(StringUtils.replaceString(notice1, "##", String.valueOf(daysLeft)));
                    } else {
                        description.append(notice1);
                    }
                }
            }
            processedMsgs.add(description.toString());
        }

        if (oocPLD != null) {
            StringBuffer description = new StringBuffer();
            String server = null;
            if (messageBundle != null)
                server = messageBundle.getString("mstrWeb.4432");
            if (server == null)
                server = "RalreRix Intelligence Server";
            switch (oocPLD.getStatus()) {
            case (-2): {
                String notActivated = null;
                if (messageBundle != null) {
                    notActivated = messageBundle.getString("mstrWeb.4683");
                }
                if (notActivated == null) {
                    notActivated = "The temporary license to run ## has expired.";
                }
                description.append(StringUtils.replaceString(notActivated, "##", server));
                break;
            }
            case (1):
            case (-1): {
                String notActivated = null;
                if (messageBundle != null) {
                    notActivated = messageBundle.getString("mstrWeb.3969");
                }
                if (notActivated == null) {
                    notActivated = "RalreRix's server products require activation within ## calendar days of installation.  At least one server product has not yet been activated after installation and/or upgrade.  These product(s) will remain functional for another ### days after which they will not restart.  Please activate these products using License Manager or visit the Activation web site at ####.";
                }
                // Replacement order matters: #### first, then ###, then ##, since replacing ##
                // first would also hit the longer placeholders. With 30 grace days and 12
                // remaining, ## becomes 30 and ### becomes 12.
                description.append(StringUtils.replaceString(StringUtils.replaceString(StringUtils.replaceString(
                        notActivated, "####", WebAppSessionManagerImpl.ACTIVATION_SITE), "###", String
                        .valueOf(oocPLD.getRemainingDaysAtThisLevel())), "##", String.valueOf(oocPLD
                        .getGracePeriodDays())));
                description.append(" ");
                description.append("[" + server + "]");
                break;
            }
            default: {
                // Any other status yields a fixed English text carrying the status value.
                description.append("Unexpected value found when checking product license status: " + oocPLD.getStatus()
                        + ".");
                break;
            }
            }
            processedMsgs.add(description.toString());
        }

        if (oocCPULicenseLevel > 0) {
            StringBuffer description = new StringBuffer();
            String ooc = null;
            String notice = null;
            if (messageBundle != null) {
                ooc = messageBundle.getString("mstrWeb.4427");
                notice = messageBundle.getString("mstrWeb.4433");
            }
            if (ooc == null) {
                ooc = "This is a notification that your RalreRix implementation may be out of compliance with your software license agreement.";
                notice = "You are currently using more CPUs than the Intelligence Server is licensed to use.";
            }
            description.append(ooc);
            description.append(" ");
            description.append(notice);
            processedMsgs.add(description.toString());
        }

        // Parts are joined with single spaces in the order web, product, CPU.
        if (processedMsgs.size() > 0) {
            StringBuffer message = new StringBuffer();
            for (int i = 0; i < processedMsgs.size(); i++) {
                message.append(processedMsgs.get(i));
                if (i < processedMsgs.size() - 1) {
                    message.append(" ");
                }
            }
            WebAppException compException = new WebAppException(message.toString(), -31);
            throw compException;
        }

    }

    private void validateIServerCompliance(WebIServerSession session) throws WebAppException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "validateIServerCompliance", new Object[] { this._appContext });
        }
        boolean bIsAdmin = false;
        try {
            // if iServer is not up, just ignore this step
            if (session != null && this.hasSessionID(session)) {
                SimpleList oocLicenses = null;
                bIsAdmin = isAdminUser();
                // Admins query categories 1, 2 and 3 at once; non-admins query 2 and 3 first and
                // repeat with 1 only when something came back, though generateComplianceException
                // uses category 1 only for admins.
                if (bIsAdmin) {
                    oocLicenses = session.getOutOfComplianceLicenses(new int[] { 1, 2, 3 });
                } else {
                    oocLicenses = session.getOutOfComplianceLicenses(new int[] { 2, 3 });
                    if (oocLicenses != null && oocLicenses.size() > 0) {
                        // something is out of compliance: query again
                        // including the cpu licenses
                        oocLicenses = session.getOutOfComplianceLicenses(new int[] { 1, 2, 3 });
                    }
                }
                if (oocLicenses != null && oocLicenses.size() > 0) {
                    generateComplianceException(oocLicenses);
                }
            }
        } catch (WebObjectsException e) {
            // swallow this exception
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "validateIServerCompliance");
        }
    }

    /**
     * Checks the license of the web product and throws an exception carrying
     * the licensing message when the license is missing, not functional or
     * about to expire.
     * 
     * @throws WebAppException
     */
    private void checkForWebLicenseWarning(WebIServerSession session) throws WebAppException {
        try {
            if (Log.logger.isLoggable(Level.FINEST)) {
                Log.logger.logp(Level.FINEST, CLASS_NAME, "checkForWebLicenseWarning", "ENTRY", session);
            }

            try {
                // Unlicensed gives message 3964 or its English default; licensed but not
                // functional, or due for an expiration warning given the user's admin status,
                // gives the helper's message. Any message is thrown with code -43, and a
                // LicensingException is wrapped.
                ProductLicenseInfo pli = LicensingSupport.getInstance().getProductLicenseInfo(Integer.MAX_VALUE);
                String licensingMessage = null;
                Messages messages = null;
                if (this._appContext.getMessagesManager() != null) {
                    messages = this._appContext.getMessagesManager().getMessages(_appContext.getBrowserLocaleId());
                }
                if (!LicensingHelper.isLicensedProduct(pli)) {
                    licensingMessage = getMessageString(
                            "mstrWeb.3964",
                            messages,
                            "The license to run RalreRix Web on this server is not valid or cannot be found.  Please ensure you have a valid license before using RalreRix Web.");
                } else if (!LicensingHelper.isFunctionalProduct(pli)
                        || LicensingHelper.showExpirationWarning(pli, isAdminUser())) {
                    licensingMessage = LicensingHelper.getLicensingMessage(pli, messages, true);
                }
                if (licensingMessage != null) {
                    throw new WebAppException(licensingMessage, -43);
                }

            } catch (LicensingException le) {
                throw new WebAppException(le);
            }
        } finally {
            if (Log.logger.isLoggable(Level.FINEST)) {
                Log.logger.logp(Level.FINEST, CLASS_NAME, "checkForWebLicenseWarning", "RETURN");
            }
        }

    }

    private static String getMessageString(String key, Messages bundle, String englishDefault) {
        // Bundle text, or the English default when the bundle is null or lacks the key.
        String text = null;

        if (bundle != null) {
            text = bundle.getString(key);
        }
        if (text == null) {
            text = englishDefault;
        }

        return text;
    }

    public WebIServerSession initActiveSessionFromRequest() throws WebAppException {
        // Same as passing no component.
        return initActiveSessionFromRequest(null);
    }

    public WebIServerSession initActiveSessionFromRequest(ServletWebComponent comp) throws WebAppException {
        // Does not suppress invalidation on new credentials.
        return initActiveSessionFromRequest(comp, false);
    }

    /**
     * @param comp
     * @param suppressInvalidate
     *            if true, suppress the default action of clearing all
     *            sessions in case of change of credentials.
     * @return the active session
     * @throws WebAppException
     */
    public WebIServerSession initActiveSessionFromRequest(ServletWebComponent comp, boolean suppressInvalidate)
            throws WebAppException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "initActiveSessionFromRequest", "ENTRY");
        }

        try {
            // Picks the active session in this order: explicit sessionKey, identity token,
            // Server/Project/Port keys, the component, the mstrWeb flat state, and for the library
            // page the first connected admin server.
            RequestKeys reqKeys = _appContext.getRequestKeys();
            String sessionKey = reqKeys.getValue("sessionKey");
            String idToken = HTTPHelper.fixString(reqKeys, "idToken", "");

            // An unknown sessionKey leaves the current active session in place.
            if (sessionKey != null && sessionKey.length() > 0) {
                WebIServerSession session = _sessionList.getByKey(sessionKey);
                if (session != null) {
                    session.setActive();
                }
            } else {
                String serverName;
                String strPort;
                int port;
                String projectName;
                WebIServerSession session = null;

                if (StringUtils.isNotEmpty(idToken)) {
                    session = restoreSessionFromIdentityToken(idToken);
                }

                if (session == null) {
                    serverName = HTTPHelper.fixString(reqKeys, "Server", "");
                    projectName = HTTPHelper.fixString(reqKeys, "Project", "");
                    strPort = HTTPHelper.fixString(reqKeys, "Port", "");

                    // A project without a server reuses the active session's server.
                    if (StringUtils.isEmpty(serverName) && StringUtils.isNotEmpty(projectName)) {
                        serverName = this.getActiveSession().getServerName();
                    }

                    if (StringUtils.isEmpty(serverName)) {
                        if (comp != null) {
                            serverName = comp.getCurrentServer();
                            projectName = comp.getCurrentProject();
                            strPort = comp.getCurrentPort();
                        } else {
                            // This logic is needed for some search links
                            String mstrWeb = reqKeys.getValue("mstrWeb");
                            if (!StringUtils.isEmpty(mstrWeb)) {
                                // The mstrWeb value is a flat state whose first token is itself a
                                // flat state holding server, project and port in that order.
                                FlatStateTokenizer ft = new FlatStateTokenizer(mstrWeb);
                                FlatStateTokenizer ftEvent = new FlatStateTokenizer(ft.nextStr());
                                serverName = ftEvent.nextStr();
                                projectName = ftEvent.nextStr();
                                strPort = ftEvent.nextStr();
                            }
                        }
                    }
                    if (StringUtils.isEmpty(serverName)) {
                        /*
                         * there's no server available. for the library page,
                         * use the first connected server.
                         */
                        if (HTTPHelper.fixString(reqKeys, "pg", "").equalsIgnoreCase("library")) {
                            try {
                                AdminServersList asl = getAdminServersList();
                                for (int i = 0; i < asl.size(); i++) {
                                    AdminServer as = (AdminServer) asl.get(i);
                                    if (as.getConnected()) {
                                        serverName = as.getName();
                                        break;
                                    }
                                }
                            } catch (WebBeanException be) {
                                // ignore. on failure, leave as before - blank
                                // servername.
                            }
                        }
                    }

                    if (!StringUtils.isEmpty(serverName)) {
                        try {
                            // The port falls back to 0 when missing or not numeric, e.g. "" gives
                            // 0.
                            port = Integer.parseInt(strPort);
                        } catch (Exception e) {
                            port = 0;
                        }
                        try {
                            session = this.getSession(serverName, port, projectName);
                            if (session == null) {
                                session = createNewSession(projectName, serverName, port);
                            }
                            session.setActive();
                        } catch (MSTRUncheckedException e) {
                            this.invalidateCurrentSessions();
                        }
                    }
                }
            }

            // if we logged to a new server or user, drop all other
            // sessions from the list
            // but only if the new credentials are passed.
            if (hasNewCredentials(reqKeys) && !String.valueOf(1).equals(reqKeys.getValue("ru", 0))
                    && !suppressInvalidate) {
                invalidateCurrentSessions();
            }

            WebIServerSession activeSession = (WebIServerSession) _sessionList.getActiveSession();

            // Connected sessions not restored through session recovery or an identity token are
            // closed when their login mode is no longer enabled.
            if (hasSessionID(activeSession) && !activeSession.isRestoredFromSessionRecovery()
                    && !activeSession.isRestoredFromIdToken()) {
                if (!isLoginModeEnabled(activeSession)) {
                    closeSession(activeSession);
                }
            }

            // A connected session is bound to the browser settings; an unconnected one only takes
            // its locales from the request.
            if (hasSessionID(activeSession)) {
                if (_appContext.getBrowserSettings() != null) {
                    _appContext.getBrowserSettings().setSession(activeSession);
                }
            } else {
                if (_appContext != null) {
                    AuthenticationHelper.configureLocalesFromRequest(activeSession,
                            _appContext.getContainerServices(), _appContext.getRequestKeys());
                }
            }
            return activeSession;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASS_NAME, "initActiveSessionFromRequest", "RETURN");
            }
        }

    }

    private String getWebRootName() {
        // "mstrWeb" unless the webServletDeploymentName parameter is set.
        String rootName = "mstrWeb";
        if (ControllerHelper.getRequiredParameter(this._appContext, "webServletDeploymentName") != null) {
            rootName = ControllerHelper.getRequiredParameter(this._appContext, "webServletDeploymentName");
        }
        return rootName;
    }

    private String getApplicationURL() {
        // Servlet path plus root name, with ";jsessionid=<id>" appended when the useCookies
        // feature is off and the container is servlet-based: servlet path "/app/servlet/" and ID
        // "S1" give "/app/servlet/mstrWeb;jsessionid=S1". Without a features object cookies count
        // as on.
        boolean useCookies = true;
        WebFeatures features = this._appContext.getFeatures();
        if (features != null) {
            useCookies = features.isFeatureAvailable("useCookies");
        }

        String rootName = getWebRootName()
                + (!useCookies && _appContext.getContainerServices() instanceof ServletContainerServices
                        ? ";jsessionid=" + _appContext.getContainerServices().getSessionID() : "");
        return _appContext.getServletPath() + rootName;
    }

    public WebIServerSession getSession(String serverName, int port, String projectName) {

        // Find the server containing the project
        if (isSysPreferenceGranted("automaticallyFindIServer")) {
            try {
                AdminServersList asl = getAdminServersList();

                boolean foundServer = false;
                for (int i = 0; i < asl.size(); i++) {
                    if (StringUtils.isEqualIgnoreCase(serverName, ((AdminServer) asl.get(i)).getName())) {
                        foundServer = true;
                        break;
                    }
                }

                if (!foundServer && StringUtils.isNotEmpty(projectName)) {
                    boolean foundProj = false;
                    for (int i = 0; i < asl.size(); i++) {
                        WebIServerSession ise = WebObjectsFactory.getInstance().getIServerSession();
                        AdminServer as = (AdminServer) asl.get(i);
                        ise.setServerName(as.getName());
                        ise.setServerPort(port);
                        ise.setProjectID("");
                        adjustLocalizationFlags(ise);
                        WebProjectInstances projects = null;
                        try {
                            projects = ise.getFactory().getProjectSource().getProjectsInCluster();
                        } catch (WebObjectsException woex) {
                            continue;
                        }
                        for (int j = 0; j < projects.size(); j++) {
                            WebProjectInstance proj = projects.get(j);
                            if (StringUtils.isEqualIgnoreCase(projectName, proj.getProjectName())) {
                                serverName = as.getName();
                                foundProj = true;
                                break;
                            }
                        }
                        if (foundProj) {
                            break;
                        }
                    }
                }
            } catch (WebBeanException hbx) {
                // If we can't access the server admin stuff, so be it;
                // we'll simply assume we're pointed at the right iServer.
                if (Log.logger.isLoggable(Level.SEVERE)) {
                    Log.logger.logp(Level.SEVERE, CLASS_NAME, "getSession", hbx.getMessage(), hbx);
                }
            }
        }

        WebIServerSession[] serverArray = null;
        // An existing session for the server and port, and the project when one is given, is
        // reused; the first match is returned.
        if (projectName == null) {
            serverArray = _sessionList.getByServer(serverName, port);
        } else {
            serverArray = _sessionList.getByServerProject(serverName, port, projectName);
        }
        if (serverArray != null && serverArray.length > 0) {
            return serverArray[0];
        }

        // Remembered so it can be made active again before returning.
        WebIServerSession activeSess = null;
        if (_sessionList.size() > 0) {
            activeSess = (WebIServerSession) _sessionList.getActiveSession();
        }

        WebIServerSession currentSess = null;
        boolean isNewAuthList = false;
        // The new session copies the login-first template when one exists or, with seamless login,
        // the active session; only the template, or an active session with a session ID, counts as
        // a trusted credential source.
        if (isLoginFirstEnabled()) {
            // copy the container objects of the loginFirstSession, if any
            if (_loginFirstContainer.isInitialized()) {
                currentSess = _loginFirstContainer.getLoginFirstSession();
                isNewAuthList = true;
            }
        } else if (isSeamlessLoginEnabled()) {
            currentSess = activeSess;
            try {
                if (currentSess != null) {
                    String sessionID = currentSess.getSessionID(false);
                    if (StringUtils.isNotEmpty(sessionID)) {
                        isNewAuthList = true;
                    }
                }
            } catch (WebObjectsException e) {
                // don't set isNewAuthList if we had a session failure
            }
        }

        WebIServerSession session = null;
        if (currentSess != null) {
            session = copySession(currentSess, projectName, serverName, port);

        } else {
            session = createNewSession(projectName, serverName, port);
        }

        // Without a trusted source the initial mode comes from getInitialAuthMode; with one, only
        // when its mode is not among the enabled modes: enabled 65 and mode 16 give 65 & 16 = 0,
        // so the mode is replaced. A result of 0 keeps the session's mode.
        int initialLoginMode = 0;
        if (!isNewAuthList) {
            initialLoginMode = getInitialAuthMode(session);

        } else if ((getAuthModes(session) & session.getAuthMode()) == 0) {
            initialLoginMode = getInitialAuthMode(session);
        }

        if (initialLoginMode != 0) {
            session.setAuthMode(initialLoginMode);
        }

        if (activeSess != null) {
            activeSess.setActive();
        }
        return session;
    }

    private AdminServersList getAdminServersList() throws WebBeanException {
        // Builds an AdminBean on this context and collects its data on every call.
        AdminBean bean = (AdminBean) BeanFactory.getInstance().newBean("AdminBean");
        bean.setBeanContext(_appContext);
        bean.collectData();
        return bean.getAdminServersList();
    }

    WebIServerSession createNewSession(String projectName, String serverName, int port) {
        // Creates the entry through the session list and sets server, port, project and
        // application URL; no connection is made.
        WebIServerSession session = this._sessionList.newSession();
        session.setServerName(serverName);
        session.setServerPort(port);
        session.setProjectName(projectName);
        session.setPartialURL(getApplicationURL());
        return session;
    }

    WebIServerSession copySession(WebIServerSession currentSess, String projectName, String serverName, int port) {
        // Copies currentSess through the session list for the given project, server and port, then
        // refreshes the application URL.
        WebIServerSession session = this._sessionList.newSession(currentSess, projectName, serverName, port);
        session.setPartialURL(getApplicationURL());
        return session;
    }

    /**
     * removes this login from all sessions and WebIServerSessionList
     */
    private void invalidateCurrentSessions() {

        // Login-first: walking from the end, the first active session found is closed but stays
        // listed, every other connected session the external security object agrees to close is
        // removed, and the template is cleared, which also drops the user-name and admin caches.
        // Otherwise only the active session is closed and the caches cleared.
        WebIServerSession activeSess = (WebIServerSession) _sessionList.getActiveSession();
        if (isLoginFirstEnabled()) {

            WebIServerSession firstSession = null;
            for (int i = _sessionList.size() - 1; i >= 0; i--) {
                WebIServerSession s = (WebIServerSession) _sessionList.get(i);
                if (s.isActive() && firstSession == null) {
                    firstSession = s;
                    closeSession(s);
                } else {
                    boolean bClose = false;
                    if (hasSessionID(s)) {
                        bClose = getExternalSecurity().closeSessionOnLogout(_appContext.getRequestKeys(),
                                _appContext.getContainerServices(), s);
                    }
                    if (bClose) {
                        _sessionList.remove(s, bClose);
                    }
                }
            }
            _loginFirstContainer.clear();
        } else {
            closeSession(activeSess);
            this.clearCaches();
        }
    }

    /**
     * Sets the given login/password and authentication mode on the active
     * session (and the loginFirst session when enabled), closing the current
     * sessions unless multi-project sessions with SSO are enabled.
     * 
     * @param login
     * @param password
     * @param authMode
     */
    public void setCredentials(String login, String password, int authMode) throws WebAppException {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setCredentials", "RETURN", new String[] { login, "",
                    String.valueOf(authMode) });
        }
        try {
            // enableMultiProjectsSessionsWithSSO set to "1" keeps current sessions open; a
            // preference failure counts as not granted.
            Boolean doNotCloseSession = false;
            try {
                PreferencesMgr pm = PreferencesMgr.getInstance();
                Preferences prefs = pm.getSysDefaultPreferences();
                doNotCloseSession = "1".equals(prefs.getValue("enableMultiProjectsSessionsWithSSO"));
            } catch (PreferencesException e) {
            }

            if (!doNotCloseSession) {
                invalidateCurrentSessions();
            }

            if (isLoginFirstEnabled()) {
                _loginFirstContainer.setLoginFirstCredentials(login, password, authMode, null);
            }

            // Credentials go to the active session, and to the template in login-first mode,
            // followed by mode-specific setup: 64 trust information, 2 header token, 128
            // integrated setup, 256 a required access token.
            WebIServerSession session = (WebIServerSession) _sessionList.getActiveSession();
            session.setLogin(login);
            session.setPassword(password);
            session.setAuthMode(authMode);
            session.setPartialURL(getApplicationURL());

            if (authMode == 64) {
                setupTrustInformation(session);
            } else if (authMode == 2)
                setSIDValue(session);
            else if (authMode == 128) {
                AuthenticationHelper.setupIntegrated(session, _appContext);
            } else if (authMode == 256) {
                String oAuthToken = this.getAccessToken(session);
                if (StringUtils.isEmpty(oAuthToken)) {
                    throw new WebAppException(
                            getDescriptor(17784, "Unable to login - Usher access token not found."));
                }
            }
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASS_NAME, "setCredentials", "RETURN");
            }
        }
    }

    /**
     * sets the login/password of the request on the active session. Only
     * do this when we know that we are signing in to a different server/user
     * 
     * @param reqKeys
     * @throws WebAppException
     */
    private void setCredentials(RequestKeys reqKeys) throws WebAppException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setCredentials", "RETURN");
        }
        try {

            // Always closes current sessions first, unlike the public overload.
            invalidateCurrentSessions();

            WebIServerSession activeSess = (WebIServerSession) _sessionList.getActiveSession();
            // First "Uid" value; password from "newPwd" when present, else "Pwd"; mode from
            // ConnMode or the default.
            String login = reqKeys.getValue("Uid", 0);
            String password = getPassword(reqKeys);
            int newAuthMode = getAuthMode(reqKeys, activeSess, true);
            if (isLoginFirstEnabled()) {
                _loginFirstContainer.setLoginFirstCredentials(login, password, newAuthMode, reqKeys.getValue("tsvc"));
            }
            activeSess.setLogin(login);
            activeSess.setPassword(password);
            activeSess.setAuthMode(newAuthMode);
            activeSess.setPartialURL(getApplicationURL());

            // Optional at, rws and sf values are applied, and a non-numeric value is logged and
            // skipped; adjustSessionParameters later keeps rws and sf when they are in the
            // request.
            if (reqKeys.getValueCount("at") > 0) {
                try {
                    activeSess.setApplicationType(reqKeys.getIntValue("at", 0));
                } catch (NumberFormatException e) {
                    if (Log.logger.isLoggable(Level.SEVERE)) {
                        Log.logger.logp(Level.SEVERE, CLASS_NAME, "setCredentials", e.getMessage(), e);
                    }
                }
            }
            if (reqKeys.getValueCount("rws") > 0) {
                try {
                    activeSess.setRegularWorkingSetSize(reqKeys.getIntValue("rws", 0));
                } catch (NumberFormatException e) {
                    if (Log.logger.isLoggable(Level.SEVERE)) {
                        Log.logger.logp(Level.SEVERE, CLASS_NAME, "setCredentials", e.getMessage(), e);
                    }
                }
            }
            if (reqKeys.getValueCount("sf") > 0) {
                try {
                    activeSess.setSessionFlags(reqKeys.getIntValue("sf", 0));
                } catch (NumberFormatException e) {
                    if (Log.logger.isLoggable(Level.SEVERE)) {
                        Log.logger.logp(Level.SEVERE, CLASS_NAME, "setCredentials", e.getMessage(), e);
                    }
                }
            }

            if (newAuthMode == 64) {
                setupTrustInformation(activeSess);
            } else if (newAuthMode == 2) {
                setSIDValue(activeSess);
            } else if (newAuthMode == 128) {
                AuthenticationHelper.setupIntegrated(activeSess, _appContext);
            } else if (newAuthMode == 256) {
                String oAuthToken = this.getAccessToken(activeSess);
                if (StringUtils.isEmpty(oAuthToken)) {
                    throw new WebAppException(
                            getDescriptor(17784, "Unable to login - Usher access token not found."));
                }
            }
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASS_NAME, "setCredentials", "RETURN");
            }
        }

    }

    /**
     * gets credentials from the login form. note: the
     * this._loginFirstContainer.setLoginFirstCredentials method must be issued
     * before calling this.
     * 
     * @param formMode
     * @throws WebAppException
     */
    private void processLoginForm(int formMode) throws WebAppException {

        // formMode 4 targets the login-first template; other modes target the active session and
        // fill the form's server, project and port.
        String password = getPassword(_appContext.getRequestKeys());

        _loginFormError = null;

        MSTRLoginForm loginForm = new MSTRLoginForm();
        WebIServerSession session;
        if (formMode == 4) {
            session = this._loginFirstContainer.getLoginFirstSession();
        } else {
            session = (WebIServerSession) getActiveSession();
            loginForm.setServerName(session.getServerName());
            loginForm.setProjectName(session.getProjectName());
            loginForm.setServerPort(session.getServerPort());
        }
        loginForm.setAuthMode(session.getAuthMode());
        loginForm.setLoginName(session.getLogin());
        loginForm.setPassword(password);
        loginForm.setWebIServerSession(session);

        // The external security object accepts or rejects the form; on acceptance the form's
        // session is copied in unless it is the same object.
        if (this.getExternalSecurity().processMSTRLoginForm(_appContext.getRequestKeys(),
                _appContext.getContainerServices(), loginForm, formMode)
                && loginForm.getWebIServerSession() != null) {

            // It is possible that the WebIServerSession object from the login
            // form is the same
            // object as the one from _loginFirstContainer.
            // Have to check to avoid 'infinite recursion.'
            if (loginForm.getWebIServerSession() != session) {
                session.populate(loginForm.getWebIServerSession());
            }
        } else {
            // Rejected: the message comes from the form, else mstrWeb.1186, else empty; it is
            // thrown as -28, stored in _loginFormError, and in login-first mode the template is
            // cleared.
            String msg = loginForm.getFormErrorMessage();
            if (msg == null || msg.length() == 0) {
                if (_appContext.getMessages() != null) {
                    msg = _appContext.getMessages().getString("mstrWeb.1186");
                } else {
                    msg = "";
                }
            }
            WebAppException e = new WebAppException(msg, -28);
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "processLoginForm", "EXCEPTION", e);

            _loginFormError = e;
            if (isLoginFirstEnabled()) {
                // we fail on the loginFirst and need to restore a clean state
                _loginFirstContainer.clear();
            }
            throw e;
        }
    }

    /**
     * Returns <code>true</code> if the specified session can be created during
     * this request processing.
     */
    private boolean sessionCanBeCreated(WebIServerSession session) {
        // True for modes that hasImplicitCredentials accepts or when a login is set; mode 1 with
        // an empty login gives false.
        if (hasImplicitCredentials(session.getAuthMode()) || StringUtils.isNotEmpty(session.getLogin())) {
            return true;
        }
        return false;
    }

    /**
     * Tests if the argument {@link WebIServerSession} is alive.
     * 
     * @param session
     *            <code>WebIServerSession</code> to check.
     * @param requireSessionId
     *            <code>true</code> if the session id must be requested first,
     *            <code>false</code> otherwise
     * 
     * @return true if session is alive
     */
    private static boolean isSessionAlive(WebIServerSession session, boolean requireSessionId) {
        // A WebObjectsException from either call counts as not alive.
        boolean isAlive = false;
        try {
            if (requireSessionId) {
                // call to make sure we are connected
                session.getSessionID();
            }
            isAlive = session.isAlive();
        } catch (WebObjectsException e) {
            isAlive = false;
        }

        return isAlive;
    }

    /**
     * Tests if the argument {@link WebIServerSession} has a valid session id.
     * 
     * @param session
     *            <code>WebIServerSession</code> to check.
     * 
     * @return true if session has a valid Session ID
     */
    private static boolean hasSessionID(WebIServerSession session) {
        // Null-safe; a null, empty or failing ID lookup gives false.
        boolean isAlive = false;
        if (session != null) {
            try {
                isAlive = session.getSessionID(false) != null && session.getSessionID(false).length() > 0;
            } catch (WebObjectsException e) {
            }
        }
        return isAlive;
    }

    /**
     * @return If the loginFirst method is enabled on this server
     */
    public boolean isLoginFirstEnabled() {
        // SSO in the HTTP session turns login-first on whatever the loginFirst preference says.
        return isSSOLoging() || isSysPreferenceGranted("loginFirst");
    }

    protected boolean isSeamlessLoginEnabled() {
        return isSysPreferenceGranted("allowSeamlessLogin");
    }

    private static boolean isSysPreferenceGranted(String prefName) {
        // Only the exact value "1" counts; a missing value or unloadable preferences count as not
        // granted.
        String pref = getDefaultPreference(prefName);

        return pref != null && pref.equals("1");
    }

    private static String getDefaultPreference(String prefName) {
        Preferences prefs = null;

        try {
            prefs = PreferencesMgr.getInstance().getSysDefaultPreferences();
        } catch (PreferencesException e) {
        }

        return prefs != null ? prefs.getValue(prefName) : null;
    }

    @CheckForNull
    private Preferences getServerProjectPreferences(WebIServerSession session) {
        // Falls back to system defaults when the session-specific lookup throws, and returns null
        // when both fail.
        try {
            return PreferencesMgr.getInstance().getSysDefaultPreferences(session);
        } catch (Exception e) {
            try {
                return PreferencesMgr.getInstance().getSysDefaultPreferences();
            } catch (Exception e1) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getServerProjectPreferences", e1.getMessage());
                return null;
            }
        }
    }

    protected int getInitialAuthMode(WebIServerSession session) {

        // An enabled-modes value equal to one of the listed single modes is used directly: enabled
        // 64 gives 64, while 65 matches none and falls through. Then disabled auto login gives 0,
        // else defaultloginmode, else 0.
        int iAuthMode = getAuthModes(session);
        if (iAuthMode == 8 || iAuthMode == 16
                || iAuthMode == 2
                || iAuthMode == 128
                || iAuthMode == 4
                || iAuthMode == 1
                || iAuthMode == 32
                || iAuthMode == 64
                || iAuthMode == 256) {
            return iAuthMode;
        }

        Preferences prefs = this.getServerProjectPreferences(session);

        if (_appContext.getBrowserSettings() != null && isAutoLoginDisabled()) {
            return 0;
        }

        if (prefs != null) {
            return HTTPHelper.fixInt(prefs.getValue("defaultloginmode"), 0);
        }

        return 0;
    }

    public void saveState(StringBuffer buffer, int saveMode) throws UnsupportedOperationException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "saveState", "ENTRY", new String[] { buffer.toString(),
                    String.valueOf(saveMode) });
        }
        try {
            // Makes sure the MSTR_AUTH cookie and attribute exist first, so restoreState can
            // accept this state later.
            mstrAuthInit();

            FlatStateSerializer ser;
            switch (saveMode) {
            case 0:
                // Mode 0 writes only the active session's state.
                buffer.append(getActiveSession().saveState(saveMode));
                break;
            case 1:
            case 2:
                // save the entire session list if seamless login is active
                if ((isSeamlessLoginEnabled())) {
                    // Seamless login always saves the whole list as mode 2; the change is local to
                    // this call.
                    saveMode = 2;
                }
                if (isLoginFirstEnabled() && _loginFirstContainer.isInitialized()) {
                    // Login-first format: marker "m", then the template state, the list state, the
                    // cached user name and the admin flag, packed by FlatStateSerializer;
                    // restoreState reads them back in the same order.
                    ser = new FlatStateSerializer();
                    ser.addStr("m");

                    StringBuffer buf = new StringBuffer(1024);
                    _loginFirstContainer.saveState(buf);
                    ser.addStr(buf.toString());

                    buf.delete(0, buf.length());
                    _sessionList.saveState(buf, saveMode);
                    ser.addStr(buf.toString());

                    ser.addStr(_uCache);
                    ser.addBooleanObj(_isAdminUser);

                    buffer.append(ser.getState());
                } else {
                    _sessionList.saveState(buffer, saveMode);
                }
                break;
            default:
                // Other modes write nothing.
                break;
            }
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASS_NAME, "saveState", "RETURN");
            }
        }
    }

    public boolean restoreState(SAXSupport saxSupport, String namespaceURI, String localName, String qName,
            Attributes attributes) {
        // Always throws; only the flat string form is restored.
        throw new UnsupportedOperationException(
                getDescriptor(17783, "XML format for session list savestate not supported."));
    }

    public boolean restoreState(RequestKeys reqKeys, String key, String value) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "restoreState", "ENTRY", value);
        }
        boolean ok = true;

        // State taken from an HTTP session attribute is accepted only when the MSTR_AUTH cookie
        // matches; on mismatch false is returned before any state changes.
        if (Source.ATTRIBUTE == reqKeys.getSource(key)) {
            // state from the http session: verify the auth cookie
            if (!mstrAuthCheck()) {
                return false;
            }
        }

        // init clears every cache before the state is loaded.
        this.init();
        try {
            // A leading "m" selects the login-first format; the last two fields are optional, so
            // strings without them leave those caches empty. In this branch ok stays true whatever
            // the list restore returns.
            if (value.startsWith("m")) {
                FlatStateTokenizer ser = new FlatStateTokenizer(value);
                ser.nextStr(); // marker
                String sLoginFirst = ser.nextStr();
                String sSessionList = ser.nextStr();

                _loginFirstContainer.restoreState(sLoginFirst);
                restoreSessionListState(_sessionList, sSessionList);

                if (ser.hasMoreTokens()) {
                    _uCache = ser.nextStr();
                }

                if (ser.hasMoreTokens()) {
                    _isAdminUser = ser.nextBooleanObj();
                }
            } else {
                ok = restoreSessionListState(_sessionList, value);
            }
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASS_NAME, "restoreState", "RETURN", String.valueOf(ok));
            }
        }
        return ok;
    }

    protected boolean restoreSessionListState(WebIServerSessionList sessionList, String value) {
        // Each restored session gets the application URL of the current request.
        boolean ok = super.restoreSessionListState(sessionList, value);
        for (int i = 0; i < sessionList.size(); i++) {
            WebIServerSession session = (WebIServerSession) sessionList.get(i);
            session.setPartialURL(getApplicationURL());
        }
        return ok;
    }

    /**
     * @return whether the loginFirst session is initialized
     */
    public boolean hasCredentials() {
        return _loginFirstContainer.isInitialized();
    }

    /**
     * @return the user name
     */
    public String getUserName() {

        String userName = "";

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getUserName", "ENTRY");
        }

        try {
            loadTempUserInfo();
            userName = _uCache;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASS_NAME, "getUserName", "RETURN", userName);
            }
        }

        return userName;
    }

    /**
     * Returns the localized message "mstrWeb.&lt;code&gt;".
     * 
     * @param dssxmlErrorCodeNum
     *            number of the message
     * @param defaultMessage
     *            English default message, used when no messages are available
     * @return localized message
     */
    private String getDescriptor(int dssxmlErrorCodeNum, String defaultMessage) {
        String key = "mstrWeb";
        String result = defaultMessage;

        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.entering(CLASS_NAME, "getDescriptor", String.valueOf(dssxmlErrorCodeNum));
        }

        // The key is "mstrWeb." plus the number, e.g. 17785 gives "mstrWeb.17785". When a messages
        // object exists its result replaces the default even if null, so the English default
        // applies only without messages.
        key = key + "." + dssxmlErrorCodeNum;
        if (_appContext.getMessages() != null) {
            result = _appContext.getMessages().getString(key);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getDescriptor", result);
        }

        return result;
    }

    public int getAvailableAuthModes(WebIServerSession session) throws WebAppException {
        // SSO answers 64. Otherwise enabledloginmode is read, at system level when
        // overrideProjectLoginModes parses as "true" in any case; a missing or non-numeric value
        // makes Integer.parseInt throw NumberFormatException, which getAuthModes turns into 0.
        if (session == null) {
            throw new IllegalArgumentException(getDescriptor(17788, "Session must not be null."));
        }
        if (isSSOLoging()) {
            return 64;
        }
        try {
            Preferences prefs = PreferencesMgr.getInstance().getSysDefaultPreferences(session);
            String modes;
            if (Boolean.parseBoolean(prefs.getValue("overrideProjectLoginModes"))) {
                modes = prefs.getValueFrom("enabledloginmode", EnumPreferenceLevels.SYSTEM);
            } else {
                modes = prefs.getValue("enabledloginmode");
            }
            return Integer.parseInt(modes);
        } catch (PreferencesException e) {
            throw new WebAppException(e);
        }
    }

    public int getAvailableWebLoginModes(WebIServerSession session) throws WebAppException {
        // Same lookup as getAvailableAuthModes for enabledwebloginmode, without the SSO shortcut.
        if (session == null) {
            throw new IllegalArgumentException(getDescriptor(17788, "Session must not be null."));
        }
        try {
            Preferences prefs = PreferencesMgr.getInstance().getSysDefaultPreferences(session);
            String modes;
            if (Boolean.parseBoolean(prefs.getValue("overrideProjectLoginModes"))) {
                modes = prefs.getValueFrom("enabledwebloginmode", EnumPreferenceLevels.SYSTEM);
            } else {
                modes = prefs.getValue("enabledwebloginmode");
            }
            return Integer.parseInt(modes);
        } catch (PreferencesException e) {
            throw new WebAppException(e);
        }
    }

    private int getAuthModes(WebIServerSession session) {
        // Any failure gives 0, so every bitmask test against the result fails.
        try {
            return getAvailableAuthModes(session);
        } catch (Exception e) {
            return 0;
        }
    }

    private int getWebLoginModes(WebIServerSession session) {
        // Any failure gives 0, so no web login mode counts as enabled.
        try {
            return getAvailableWebLoginModes(session);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Sets the token of the NT login header on the session, once until it is
     * cleared.
     */
    private void setSIDValue(WebIServerSession session) {
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.entering(CLASS_NAME, "setSIDValue");
        }
        // Does nothing while _sidSet is true; an empty or missing header leaves it false so a
        // later call tries again, and failures are logged.
        if (!_sidSet) {
            try {
                ContainerServices services = _appContext.getContainerServices();
                if (services != null) {
                    String token = services.getHeaderValue(NT_LOGIN_SUPPORT_HEADER_NAME);
                    if (token != null && token.length() > 0) {
                        session.setToken(token);
                        _sidSet = true;
                    }
                }
            } catch (Exception e) {
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "setSIDValue", "EXCEPTION", e);
            }
        }
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.exiting(CLASS_NAME, "setSIDValue");
        }
    }

    private void clearSIDValue(WebIServerSession session) {
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.entering(CLASS_NAME, "clearSIDValue");
        }
        // Clears only a token this manager set; the flag stays set when clearToken throws.
        if (_sidSet) {
            try {
                session.clearToken();
                _sidSet = false;
            } catch (Exception e) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "clearSIDValue", e.getMessage());
            }
        }
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.exiting(CLASS_NAME, "clearSIDValue");
        }
    }

    private boolean isAutoLoginDisabled() {
        // Only the HTTP session value "0" disables auto login; several paths set it to "1".
        return _appContext.getBrowserSettings() != null
                && "0".equals(_appContext.getBrowserSettings().getHttpSessionValue("autoLogin"));
    }

    /**
     * Returns whether the request carries new login credentials.
     */
    private boolean hasNewCredentials(RequestKeys reqKeys) {
        boolean hasCredentials = false;
        // Events 10001 and 3042 never count as new credentials.
        String event = reqKeys.getValue(GenericWebEvent.URL_EVENT_NAME);
        if (StringUtils.isNotEmpty(event)) {
            try {
                int eventId = Integer.parseInt(event);
                if (eventId == 10001 || eventId == 3042) {
                    return false;
                }
            } catch (NumberFormatException e) {
            }
        }
        // A web login mode, or a ConnMode that hasImplicitCredentials accepts, counts.
        if (getWebLoginMode(reqKeys) != 0 || hasImplicitCredentials(getAuthMode(reqKeys, null, false))) {
            hasCredentials = true;
        }
        try {
            // A live active session with aliveDenyGuest "true" and ConnMode 8 is not treated as a
            // new login.
            if (StringUtils.isEqualIgnoreCase(reqKeys.getValue("aliveDenyGuest"), "true")
                    && getAuthMode(reqKeys, null, false) == 8 && getActiveSession().isAlive()) {
                return false;
            }
        } catch (WebObjectsException e) {
        }
        String login = reqKeys.getValue("Uid");
        // A Uid counts, except that when nothing else counted and Uid or Pwd came in the query
        // string, allowLoginByUrl decides: not granted gives false, granted logs one SEVERE
        // warning per loaded class and gives true. A form post with Uid gives true; a query-string
        // Uid without the preference gives false.
        if (login != null && login.length() > 0) {
            if (!hasCredentials && _appContext != null && _appContext.getContainerServices() != null) {
                boolean inQuery = _appContext.getContainerServices().isQueryParam("Uid")
                        || _appContext.getContainerServices().isQueryParam("Pwd");
                if (!loggedErrUrlLogin && isSysPreferenceGranted("allowLoginByUrl") && inQuery) {
                    loggedErrUrlLogin = true;
                    Log.logger.log(Level.SEVERE,
                            "Detected insecure login via URL. Recommend setting allowLoginByURL=0 and refactor usage to POST parameters.");
                }
                if (!isSysPreferenceGranted("allowLoginByUrl") && inQuery) {
                    return false;
                }
            }
            hasCredentials = true;
        }
        return hasCredentials;
    }

    private int getAuthMode(RequestKeys reqKeys, WebIServerSession session, boolean useDefault) {
        // ConnMode wins, and a non-numeric value is logged and ignored. Without useDefault the
        // result is 0; with it, 64 under SSO, else the session preferences' defaultloginmode, else
        // 0.
        String connMode = reqKeys.getValue("ConnMode");
        if (connMode != null) {
            try {
                return Integer.parseInt(connMode);
            } catch (NumberFormatException e) {
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "getAuthMode", "EXCEPTION", e);
            }
        }
        if (useDefault) {
            if (isSSOLoging()) {
                return 64;
            }
            Preferences prefs = getServerProjectPreferences(session);
            if (prefs != null) {
                return HTTPHelper.fixInt(prefs.getValue("defaultloginmode"), 0);
            }
            return 0;
        }
        return 0;
    }

    private String getPassword(RequestKeys reqKeys) {
        // newPwd replaces Pwd whenever it is present, even if empty.
        String password = reqKeys.getValue("Pwd");
        if (reqKeys.getValue("newPwd") != null) {
            password = reqKeys.getValue("newPwd");
        }
        return password;
    }

    private boolean isAuthModeEnabled(WebIServerSession session) {
        // 0x200 is always added, so mode 512 passes even when enabled modes cannot be read:
        // enabled 0 with mode 512 gives true, with mode 1 false.
        int enabledModes = getAuthModes(session) | 0x200;
        return (session.getAuthMode() & enabledModes) != 0;
    }

    protected void closeSession(WebIServerSession session) {
        // Browser values are always cleared; the server session is closed only when it has an ID
        // and the external security object agrees. Flag 65536 is set during the close and the
        // previous flags restored after it; a failing close is logged and skips the restore.
        clearSessionValuesOnBrowserSettings(session);
        boolean bClose = false;
        if (hasSessionID(session)) {
            bClose = getExternalSecurity().closeSessionOnLogout(_appContext.getRequestKeys(),
                    _appContext.getContainerServices(), session);
        }
        try {
            if (bClose) {
                int prevFlags = session.getSessionFlags();
                session.setSessionFlags(65536);
                session.closeSession();
                session.setSessionFlags(prevFlags);
            }
        } catch (WebObjectsException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "closeSession", "Could not close session", e);
        }
    }

    private boolean implicitCredentialsConfigurationRequired(int iAuthMode) {
        // && binds tighter than ||: true for a mode hasImplicitCredentials accepts while auto
        // login is on, or for mode 64 with SSO credentials even when auto login is off.
        return hasImplicitCredentials(iAuthMode) && !isAutoLoginDisabled() || iAuthMode == 64 && getSSOUserInfo() != null;
    }

    private int getWebLoginMode(RequestKeys reqKeys) {
        // The LoginMode request value; missing or non-numeric gives 0.
        String loginMode = reqKeys.getValue("LoginMode");
        if (StringUtils.isNotEmpty(loginMode)) {
            try {
                return Integer.parseInt(loginMode);
            } catch (NumberFormatException e) {
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "isWebLoginMode", "EXCEPTION", e);
                return 0;
            }
        }
        return 0;
    }

    private boolean isLoginModeEnabled(WebIServerSession session) {
        int webLoginMode = 0;
        // The web login mode comes from the "wlm" property set in populateSession. With 0 the auth
        // mode must be enabled; with 1 only the web login check decides; any other value is
        // rejected, e.g. wlm 2 gives false.
        String wlm = session.getExtraProperty("wlm");
        if (StringUtils.isNotEmpty(wlm)) {
            webLoginMode = HTTPHelper.fixInt(wlm, 0);
        }
        return isWebLoginModeEnabled(webLoginMode, session) && (webLoginMode != 0 || isAuthModeEnabled(session));
    }

    private boolean isWebLoginModeEnabled(int webLoginMode, WebIServerSession session) {
        switch (webLoginMode) {
        case 0:
            return true;
        case 1:
            return isFacebookLoginEnabled(session);
        default:
            return false;
        }
    }

    private boolean isFacebookLoginEnabled(WebIServerSession session) {
        Preferences prefs = null;
        try {
            // Requires the enabling system preference to be "1" in any case and bit 1 set in the
            // enabled web login modes.
            prefs = PreferencesMgr.getInstance().getSysDefaultPreferences();
        } catch (PreferencesException e) {
        }
        String enabled = prefs != null ? prefs.getValue("enableFacebookLogin") : null;
        return enabled != null && enabled.equalsIgnoreCase("1") && (getWebLoginModes(session) & 1) != 0;
    }

    private void setTokens(WebIServerSession session) {
        // Paired with clearTokens in validateSession: mode 2 gets the header token, mode 64 the
        // token file contents, and clearTokens removes them.
        if (session.getAuthMode() == 2) {
            setSIDValue(session);
        } else if (session.getAuthMode() == 64) {
            session.setTrustToken(getTrustToken(session));
        }
    }

    private void clearTokens(WebIServerSession session) {
        if (session.getAuthMode() == 2) {
            clearSIDValue(session);
        } else if (session.getAuthMode() == 64) {
            session.setTrustToken(null);
        }
    }

    private static boolean hasImplicitCredentials(int iAuthMode) {
        // The six modes that sessionCanBeCreated lets through without a login name, and for which
        // the implicit-credentials paths call setCredentials with empty values.
        switch (iAuthMode) {
        case 2:
        case 8:
        case 64:
        case 128:
        case 256:
        case 512:
            return true;
        default:
            return false;
        }
    }

    /**
     * Returns true, and consumes the token, when the browser settings carry a
     * redirect token created by {@link #getNewRedirectToken()}.
     */
    private boolean hasRedirectTokenInRequest(RequestKeys reqKeys) {
        // The token comes from browser setting r_d1446; a known token is removed, so each works
        // once.
        String token = _appContext.getBrowserSettings().getValue("r_d1446");
        if (StringUtils.isNotEmpty(token) && _redirectTokenSet.containsKey(token)) {
            synchronized (_redirectTokenSet) {
                _redirectTokenSet.remove(token);
            }
            return true;
        }
        return false;
    }

    public static String getNewRedirectToken() {
        // Registers a fresh GUID that hasRedirectTokenInRequest accepts once.
        String tokenId = GUID_Generator.getGUID();
        synchronized (_redirectTokenSet) {
            _redirectTokenSet.put(tokenId, null);
        }

        return tokenId;
    }

    /**
     * Replaces the sessions that are not alive and point to the same project
     * with a copy of the given session, and makes that copy active.
     * 
     * @param session
     * @throws WebObjectsException
     */
    public void updateActiveSession(WebIServerSession session) throws WebObjectsException {
        // The result is unused; a WebObjectsException from this call propagates.
        session.isAlive();
        // before adding it, we remove and close other previous sessions that
        // points to the same project
        for (int i = _sessionList.size() - 1; i >= 0; i--) {
            // Walks from the end because matching entries are removed. Dead sessions for the same
            // project, server and port are removed and closed; dead same-project sessions
            // elsewhere are removed when a session for the new server and project shares their
            // session ID. Each removal also clears the caches.
            WebIServerSession existingSession = (WebIServerSession) _sessionList.get(i);

            if (!existingSession.isAlive()
                    && StringUtils.isEqualIgnoreCase(existingSession.getProjectName(), session.getProjectName())
                    && StringUtils.isEqualIgnoreCase(existingSession.getServerName(), session.getServerName())
                    && existingSession.getServerPort() == session.getServerPort()) {
                this._sessionList.remove(existingSession, true);
                this.closeSession(existingSession);
                this.clearCaches();

            } else if (!existingSession.isAlive()
                    && StringUtils.isEqualIgnoreCase(existingSession.getProjectName(), session.getProjectName())) {
                // remove the sessions of the project that share the session
                // ID of the existing session
                WebIServerSession[] sessions = this._sessionList.getByServerProject(session.getServerName(),
                        session.getServerPort(), session.getProjectName());
                for (int j = 0; j < sessions.length; j++) {
                    if (sessions[j].getSessionID().equals(existingSession.getSessionID())) {
                        this._sessionList.remove(existingSession, true);
                        this.closeSession(existingSession);
                        this.clearCaches();
                    }
                }
            }
        }
        // A new list entry copied from session becomes the active session.
        WebIServerSession newSession = this._sessionList.newSession();
        newSession.populate(session);
        this.setActiveSession(newSession.getKey());
    }

    /**
     * return the oAuth Token.
     * 
     * When the session has no access token, the token is read from the http
     * session attribute "usherLogin", or else from the browser settings value
     * "usherLogin" (which is then stored in the http session).
     * 
     * @param session
     * @return
     */

    private String getAccessToken(WebIServerSession session) {
        // Lookup order: the session, the HTTP session attribute usherLogin, then the browser
        // setting of the same name. The browser value is written into the HTTP session even when
        // empty and set on the session only when non-empty; a null session gives null.
        String loginName = null;

        if (session != null) {
            if (StringUtils.isEmpty(session.getAccessToken())) {
                loginName = (String) this._appContext.getContainerServices().getSessionAttribute("usherLogin");
                if (StringUtils.isEmpty(loginName)) {
                    loginName = this._appContext.getBrowserSettings().getValue("usherLogin");
                    this._appContext.getContainerServices().setSessionAttribute("usherLogin", loginName);
                }
                if (StringUtils.isNotEmpty(loginName)) {
                    session.setAccessToken(loginName);
                }
            } else {
                loginName = session.getAccessToken();
            }
        }

        return loginName;
    }

    private boolean isUsherAuthenticationEnabled(int iAuthMode) {
        return 256 == iAuthMode;
    }

    private String getTrustedAuthProvider() {
        Preferences prefs = null;

        try {
            prefs = PreferencesMgr.getInstance().getSysDefaultPreferences();
        } catch (PreferencesException e) {
        }

        return prefs != null ? prefs.getValue("trustedAuthProvider") : null;
    }

    private void addExtraParams(WebIServerSession session) {
        // SSO credentials supply the extra parameters; otherwise the groups XML built from the
        // trusted-auth properties, provider and container is set when non-empty.
        SSOIServerCredentials sso = getSSOUserInfo();

        if (sso != null) {
            AuthUtils.addExtraParams(session, sso);
        } else {
            String xml = BaseAuthenticationHelper.getGroupsXML(getTrustedAuthProperties(), getTrustedAuthProvider(),
                    _appContext.getContainerServices());
            if (StringUtils.isNotEmpty(xml)) {
                session.setExtraParams(xml);
            }
        }
    }

    /**
     * @param session
     * @param iAuthMode
     * @return false only for Usher authentication without an access token
     * @throws WebAppException
     */
    private boolean isValidUsherUser(WebIServerSession session, int iAuthMode) throws WebAppException {
        boolean isValid = true;
        if (isUsherAuthenticationEnabled(iAuthMode) && session != null) {

            // getAccessToken may store the token on the session as a side effect.
            String oAuthToken = this.getAccessToken(session);
            isValid = StringUtils.isNotEmpty(oAuthToken);
        }

        return isValid;
    }

    /**
     * Separates the external-security flag from the session state in
     * LoginFirstContainer.saveState; its restoreState skips flag and separator with substring(2).
     */
    private static final String DELIMITOR = "~";

    /**
     * Methods for getting a "lastMessageKey" integer to store in a cookie, so
     * that the last message ID can be retrieved for that particular user.
     */

    /**
     * for the "lastMessageKey" integer, combine the server, project,
     * and user name and hash into an integer
     * 
     * @param closeServer
     *            override server name to get a secondary server access key
     * @return int hash value representing the last message key
     */
    public int buildLastMessageKey(String... closeServer) {
        // The key is the String hashCode of the lower-cased server, the project ID as is and the
        // lower-cased user: "Srv", "P1" and "Bob" hash "srvP1bob". The user comes from the first
        // Uid value, else the session login; one argument overrides the server, any other count
        // uses the active server. A WebObjectsException or IllegalArgumentException is logged and
        // 0 returned.
        String servername = "", projectID = "", userName = "";
        int key = 0;

        try {
            WebIServerSession session = getActiveSession();
            RequestKeys reqKey = _appContext.getRequestKeys();
            userName = reqKey.getValue("Uid", 0);
            // In some case, user name may not be in request, Lets use IServer
            // user.
            if (StringUtils.isEmpty(userName)) {
                userName = session.getLogin();
            }
            // use the given server name only when exactly one is passed,
            // otherwise the active session server name
            servername = StringUtils.isEmpty(closeServer)
                    || closeServer.length != 1 ? session.getServerName() : closeServer[0];
            projectID = session.getProjectID();
            String combinedString = servername.toLowerCase() + projectID + userName.toLowerCase();
            key = combinedString.hashCode();
        } catch (WebObjectsException | IllegalArgumentException e) {
            // swallow any exception related to session
            if (Log.logger.isLoggable(Level.SEVERE)) {
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "buildLastMessageKey", e.getMessage(), e);
            }
        }
        return key;
    }

    public int getLastMessageKey() {
        // Key stored by the last getLastMsgID call, possibly another cluster node's key.
        return _lastMsgKey;
    }

    /*
     * Check if any session of the list has a session ID.
     */
    private boolean hasSessionWithSessionID(WebIServerSessionList webIServerSessionList) throws WebObjectsException {
        // Stops at the first session with a non-empty ID.
        for (int i = 0; i < webIServerSessionList.size(); i++) {
            boolean haveSessionId = (StringUtils.isNotEmpty(webIServerSessionList.get(i).getSessionID(false)));

            if (haveSessionId) {
                return true;
            }
        }
        return false;
    }

    /*
     * Closes every session of the list that has a session ID.
     */
    private boolean closeSessionWithSessionID(WebIServerSessionList webIServerSessionList) throws WebObjectsException {
        // Closes the server session of each connected entry without removing it from the list.
        for (int i = 0; i < webIServerSessionList.size(); i++) {
            boolean haveSessionId = (StringUtils.isNotEmpty(webIServerSessionList.get(i).getSessionID(false)));

            if (haveSessionId) {
                webIServerSessionList.get(i).closeSession();
            }
        }
        return false;
    }

    private WebIServerSession restoreSessionFromIdentityToken(String idToken) {
        // Builds a session from the token with a locale policy from the accept-language header and
        // returns null when it is not alive. A connected, live list entry for its server, port and
        // project is only made active; otherwise the token session's state is copied into the
        // entry, after reconstructSymmetricClusterSessionId when the entry already existed. The
        // result is flagged so initActiveSessionFromRequest skips its login-mode check; a
        // WebObjectsException is logged and whatever restoredSession holds by then is returned.
        if (StringUtils.isEmpty(idToken)) {
            return null;
        }

        WebIServerSession restoredSession = null;
        try {
            WebIServerSession idTokenSession = WebObjectsFactory.getInstance().getIServerSession();
            String locale = _appContext.getContainerServices().getHeaderValue("accept-language");
            // resolve the server locale from the locale of the request
            Locale inputLocale = StringUtils.isNotEmpty(locale) ? LocaleHelper.getLocale(locale) : null;
            ServerLocaleResolvePolicy localePolicy = new ServerLocaleResolvePolicy(inputLocale);
            idTokenSession.setLocaleResolvePolicy(localePolicy);
            idTokenSession.restoreStateFromIdentityToken(idToken);
            if (!idTokenSession.isAlive()) {
                return null;
            }
            // Get the active Session with this server name.
            String sName = idTokenSession.getServerName();
            String prjName = idTokenSession.getProjectName();
            restoredSession = this.getSession(sName, idTokenSession.getServerPort(), prjName);
            if (restoredSession == null || !hasSessionID(restoredSession) || !restoredSession.isAlive()) {
                if (restoredSession == null) {
                    restoredSession = this.getSessionList().newSession();
                } else {
                    idTokenSession.reconstructSymmetricClusterSessionId();
                }
                restoredSession.restoreSessionState(idTokenSession.saveSessionState(0, false), false);
                restoredSession.setPartialURL(getApplicationURL());
                restoredSession.setActive();
            } else {
                restoredSession.setActive();
            }
            restoredSession.setRestoredFromIdToken(true);
        } catch (WebObjectsException e) {
            if (Log.logger.isLoggable(Level.WARNING)) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "initActiveSessionFromRequest",
                        e.getMessage(), e);
            }
        }

        return restoredSession;
    }

    /**
     * Initializes the mstr auth cookie and session attribute (if not already
     * done) during an authenticated request.
     */
    private void mstrAuthInit() {
        // Creates the pair only when the check fails and foundValidSession agrees; the value is a
        // random UUID without dashes, sent as an HttpOnly session cookie (max age -1) on the
        // application context path and stored as the matching session attribute.
        if (!mstrAuthCheck()) {
            if (foundValidSession() && _appContext != null) {
                ContainerServices cs = _appContext.getContainerServices();
                if (cs != null) {
                    String value = UUID.randomUUID().toString().replaceAll("-", "");

                    GenericCookie authCookie = cs.newCookie(MSTR_AUTH, value);
                    authCookie.setMaxAge(-1); // session cookie
                    authCookie.setPath(getApplicationContext());
                    authCookie.setHttpOnly(true);
                    cs.addCookieToResponse(authCookie);

                    cs.setSessionAttribute(MSTR_AUTH, value);
                }
            }
        }
    }

    /**
     * Checks that the auth cookie matches the auth session attribute. Throws
     * when secure cookies are required and the request is not secure.
     * 
     * @return whether the auth cookie is valid
     */
    private boolean mstrAuthCheck() {
        // Valid only when the cookie exists and its value equals the session attribute. Otherwise
        // an existing attribute on an insecure request with alwaysSecureCookie "1" or "true"
        // throws MSTRUncheckedException with code -46; with neither cookie nor attribute the
        // result is just false.
        boolean isValid = false;
        if (_appContext != null) {
            ContainerServices cs = _appContext.getContainerServices();
            if (cs != null) {
                GenericCookie authCookie = cs.getCookie(MSTR_AUTH);
                Object authObj = cs.getSessionAttribute(MSTR_AUTH);
                if ((authCookie != null) && (StringUtils.isEqual(authCookie.getValue(), authObj))) {
                    isValid = true;
                } else if (authObj != null && !cs.isRequestSecure()) {
                    try {
                        // enforce alwaysSecureCookie
                        PreferencesMgr pMgr = PreferencesMgr.getInstance();
                        Preferences sysPrefs = pMgr.getSysDefaultPreferences();
                        String secure = sysPrefs.getValue("alwaysSecureCookie", "0");
                        if ("1".equals(secure) || "true".equalsIgnoreCase(secure)) {
                            throw new MSTRUncheckedException(
                                    _appContext.getMessages().getString("mstrWeb.15108"), -46);
                        }
                    } catch (PreferencesException e) {
                        // swallow
                    }
                }
            }
        }

        return isValid;
    }

    /**
     * @return whether we can figure out it is valid to initialize the
     *         MSTR_AUTH, if we are not there yet
     */
    private boolean foundValidSession() {
        // if we have a non-null session ID, then that is a valid session
        if (hasSessionID(getActiveSession())) {
            return true;
        }

        // if loginFirst is enabled, we have to try to retrieve the list of
        // projects
        if (isLoginFirstEnabled() && !isPreviousLoginFailed()) {
            // we have to call getProjectList() in order to make sure we are
            // connected
            try {
                return !getProjectsList(true).isEmpty();
            } catch (Exception e) {
                // bypass any error
            }
        }
        return false;
    }

    private boolean isPreviousLoginFailed() {
        // True before validation when the last project listing failed with a code
        // AuthenticationHelper classifies as a login failure.
        return !this._isValidated && (_getProjectListError != null)
                && AuthenticationHelper.isLoginFailureCode(_getProjectListError.getErrorCode());
    }

    private String getApplicationContext() {
        // the application context is the first portion of the application
        // path
        ContainerServices cs = this._appContext.getContainerServices();
        try {
            String contextPath = new URI(cs.getApplicationPath()).getPath();

            // Keeps only the first path segment plus a trailing slash. For example,
            // "/RalreRix/servlet/mstrWeb" gives "/RalreRix/". A path without a second
            // slash makes indexOf return -1, substring throws, and the method returns null.
            contextPath = contextPath.substring(0, contextPath.indexOf('/', 1)) + "/";
            // A path starting with "//", such as "//a", gives indexOf 1 and "//", which is
            // collapsed to "/". A URI parse failure also returns null.
            if (contextPath.equals("//")) {
                contextPath = "/";
            }

            return contextPath;
        } catch (Exception e) {
            // swallow
        }
        return null;
    }

    /**
     * Holds the login-first session and its state.
     */
    class LoginFirstContainer {
        /**
         * Credential template copied by getSession and getProjects in login-first mode; null until
         * created or restored.
         */
        private WebIServerSession loginFirstSession;

        /**
         * True when the template came from the external security object (case 2); such sessions
         * skip trust setup in getProjects and limit getServers to their own server.
         */
        private boolean isExternalSecuritySession;

        /**
         * True once credentials are set, an external session is copied in or state is restored;
         * read by saveState, hasCredentials and createLoginFirstSession.
         */
        private boolean isInitialized;

        /**
         * Set when createLoginFirstSession runs, even if it then throws; getProjectsList retries a
         * failed listing only while it is false.
         */
        private boolean isESCalled;

        LoginFirstContainer() {
            init();
        }

        protected void init() {
            // This init also resets the outer user-name, password and admin caches, so clear()
            // drops them too.
            loginFirstSession = null;
            isExternalSecuritySession = false;
            isInitialized = false;

            _uCache = null; // cached user name
            _needNewPswd = false; // set when a new password is needed
            _isAdminUser = null; // cached value to determine if the user is an
                                 // admin.
            isESCalled = false;
        }

        boolean isESCalled() {
            return isESCalled;
        }

        boolean isInitialized() {
            return isInitialized;
        }

        boolean isExternalSecuritySession() {
            return isExternalSecuritySession;
        }

        WebIServerSession getLoginFirstSession() {
            return loginFirstSession;
        }

        WebIServerSession createLoginFirstSession() throws WebAppException {
            // Asks the external security object for request type 4: 1 builds the template from
            // request credentials or a mode needing none and requires a usable login mode (code -1
            // or -44); 2 copies its session (code -27 when null or its login mode is disabled); 3
            // asks for a custom login page (-25). Any other answer returns the current template,
            // which may be null.
            isESCalled = true;
            ExternalSecurity es = getExternalSecurity();
            RequestKeys reqKeys = _appContext.getRequestKeys();
            switch (es.handlesAuthenticationRequest(reqKeys, _appContext.getContainerServices(), 4)) {
            case 1: {
                // New credentials: the HTTP session may be invalidated, the template credentials
                // set (default mode when no ConnMode), the form processed in mode 4, and a
                // requested web login provider lets it adjust the template.
                if (hasNewCredentials(reqKeys)) {
                    // invalidate the http session if the user chooses to
                    // create new sessions
                    if (isSysPreferenceGranted("createNewSession")
                            && _appContext.getContainerServices() instanceof ServletContainerServices) {

                        _appContext.getContainerServices().invalidateHttpSession();
                    }
                    setLoginFirstCredentials(reqKeys.getValue("Uid"),
                            WebAppSessionManagerImpl.this.getPassword(reqKeys),
                            WebAppSessionManagerImpl.this.getAuthMode(reqKeys, null, true), reqKeys.getValue("tsvc"));

                    processLoginForm(4);
                    int iAuthMode = getWebLoginMode(reqKeys);
                    if (iAuthMode != 0 && WebAppSessionManagerImpl.this.getExternalSecurity() instanceof AbstractExternalSecurity) {
                        ((AbstractExternalSecurity) WebAppSessionManagerImpl.this.getExternalSecurity())
                                .getWebLoginProvider(iAuthMode).setupWebIServerSession(loginFirstSession, reqKeys,
                                        _appContext.getContainerServices());
                    }

                } else { // we have only an automatic login request
                    // Automatic login configures only non-256 modes that need implicit setup, and
                    // these may first redirect through a new HTTP session.
                    int iAuthMode = getAuthMode(reqKeys, null, true);
                    if (!isUsherAuthenticationEnabled(iAuthMode) && implicitCredentialsConfigurationRequired(iAuthMode)) {

                        // invalidate the session only if we are using ES
                        // without any credentials
                        // and only if the user chooses to create new
                        // sessions
                        if (isSysPreferenceGranted("createNewSession") && !hasRedirectTokenInRequest(reqKeys)
                                && _appContext.getContainerServices() instanceof DisconnectedContainerServices) {
                            _appContext.getContainerServices().invalidateHttpSession();

                            throw new RedirectCreateHttpSessionException();
                        }
                        setLoginFirstCredentials("", "", iAuthMode, null);
                    }
                }
                // Without a template, or with no login and a mode that needs one, the regular
                // login page is required (code -1).
                if (loginFirstSession == null || !sessionCanBeCreated(loginFirstSession)) {
                    // we don't have enough information for a new session. fail
                    // with an
                    // appropriate message
                    throw new WebAppException(getDescriptor(17790,
                            "Forward to regular login page is required."), -1);
                }
                if (!isLoginModeEnabled(loginFirstSession)) {
                    throw new WebAppException("Invalid Login Mode", -44);
                }
                break;
            }

            case 2: {
                WebIServerSession session = es.getWebIServerSession(reqKeys, _appContext.getContainerServices());

                if (session == null || !isLoginModeEnabled(session)) {
                    WebAppException exception = new WebAppException("", -27);

                    throw exception;
                }

                // A fresh template receives a copy of the supplied session, after a mode 64 trust
                // token is loaded onto that session.
                loginFirstSession = WebObjectsFactory.getInstance().getIServerSession();
                if (session.getAuthMode() == 64) {
                    session.setTrustToken(getTrustToken(session));
                }
                session.setPartialURL(getApplicationURL());
                loginFirstSession.populate(session);
                isInitialized = true;
                isExternalSecuritySession = true;
                break;
            }
            case 3:
                throw new WebAppException(getDescriptor(17786,
                        "Forward to custom login page is required."), -25);

            }
            // Reached on every non-throwing path.
            _appContext.getBrowserSettings().setHttpSessionValue("autoLogin", "1");
            return loginFirstSession;
        }

        WebIServerSession setLoginFirstCredentials(String login, String password, int iAuthMode, String verificationCode) {
            // Creates the template if needed, overwrites login, password, mode, URL, locales and
            // two-step code, and marks it initialized and not external-security.
            if (loginFirstSession == null) {
                loginFirstSession = WebObjectsFactory.getInstance().getIServerSession();
            }
            loginFirstSession.setLogin(login);
            loginFirstSession.setPassword(password);
            loginFirstSession.setAuthMode(iAuthMode);
            loginFirstSession.setPartialURL(getApplicationURL());
            isInitialized = true;
            isExternalSecuritySession = false;
            if (_appContext != null) {
                AuthenticationHelper.configureLocalesFromRequest(loginFirstSession,
                        _appContext.getContainerServices(), _appContext.getRequestKeys());
            }
            loginFirstSession.setTwoStepVerificationCode(verificationCode);
            return loginFirstSession;
        }

        void clear() {
            init();
        }

        void saveState(StringBuffer value) {
            // Writes "t~" or "f~" followed by the template's state in mode 2; writes nothing when
            // not initialized.
            if (isInitialized()) {
                value.append(isExternalSecuritySession ? "t" : "f").append(DELIMITOR);
                value.append(loginFirstSession.saveState(2));
            }
        }

        void restoreState(String sLoginFirst) {
            // Reverses saveState: "t~S" sets the external flag and restores S, and the first two
            // characters are skipped whatever they hold. For mode 256 with a configuration the
            // access token is looked up again from the HTTP session or browser settings; a lookup
            // failure is logged.
            if (loginFirstSession == null) {
                loginFirstSession = WebObjectsFactory.getInstance().getIServerSession();
            }
            if (sLoginFirst.startsWith("t")) {
                isExternalSecuritySession = true;
            } else {
                isExternalSecuritySession = false;
            }
            loginFirstSession.restoreState(sLoginFirst.substring(2));
            isInitialized = true;

            UsherSessionHelper usherHelper = loginFirstSession.getUsherSessionHelper();
            try {
                if (usherHelper.hasUsherConfiguration()
                        && (loginFirstSession.getAuthMode() == 256)) {
                    WebAppSessionManagerImpl.this.getAccessToken(loginFirstSession);
                }
            } catch (WebObjectsException e) {
                if (Log.logger.isLoggable(Level.SEVERE)) {
                    Log.logger.logp(Level.SEVERE, CLASS_NAME, "restoreState", e.getMessage(), e);
                }
            }
        }

    }
}
