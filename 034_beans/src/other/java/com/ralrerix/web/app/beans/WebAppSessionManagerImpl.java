package com.ralrerix.web.app.beans;

import com.ralrerix.utils.GUID_Generator;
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
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.UsherSessionHelper;
import com.ralrerix.web.objects.WebCluster;
import com.ralrerix.web.objects.WebClusterAdmin;
import com.ralrerix.web.objects.WebClusterNode;
import com.ralrerix.web.objects.WebClusters;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebIServerSessionList;
import com.ralrerix.web.objects.WebLicenseDetails;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebProductLicenseDetails;
import com.ralrerix.web.objects.WebProjectInstance;
import com.ralrerix.web.objects.WebProjectInstances;
import com.ralrerix.web.objects.localization.WebLocale;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.platform.DisconnectedContainerServices;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.WeakHashMap;

import org.xml.sax.Attributes;

/**
 * The WebAppSessionManagerImpl class is a specialized WebSessionManagerImpl which knows how
 * to create projectlists and sessions using external security modules.
 * 
 */
public class WebAppSessionManagerImpl extends WebSessionManagerImpl
		implements WebAppSessionManager {

	/**
	 * Keeps track of log-in information when logging in to MSTR and DB
	 * separately.
	 */
	private LoginFirstContainer _loginFirstContainer;

	/**
	 * Cache of projects list to prevent repeated slow calls to IServers
	 */
	private ArrayList _projectsListCache = null;
	private WebAppException _getProjectListError;
	private String _userNameCache;
	private Boolean _isAdminUser;
	private WebAppException _loginFormError = null;

	private boolean _isValidated;
	private WebAppException _validationException;

	private AppContext _appContext;

	private final static String CLASS_NAME = "com.ralrerix.web.app.beans.WebAppSessionManagerImpl";

	private static final String ACTIVATION_SITE = "https://licensing.example";

	private static final int LEVEL_1_MAX_DAYS_LEFT = 15;

	private static int DEFAULT_LCID = 1033;

	/**
	 * The password expired flag. If true, the user should be redirected to
	 * the change password page.
	 */
	private boolean _needNewPswd = false;

	/**
	 * The WeakHashMap is shared by all instances, and changes to it are synchronized on the map
	 * itself.
	 */
	private static Map<String, Object> _redirectTokenSet = new WeakHashMap<String, Object>();

	private static final String EMPTY_MSG_ID = "00000000000000000000000000000000";

	private int _lastMsgKey;

	private static final String DELIMITOR = "~";

	private static final String NT_LOGIN_SUPPORT_HEADER_NAME = "MstrWebAuth";

	private boolean _sidSet = false;

	/**
	 * Constructor
	 */
	public WebAppSessionManagerImpl(AppContext appContext) {
		_appContext = appContext;

		_loginFirstContainer = new LoginFirstContainer();

		init();
	}

	/**
	 * Initialize session manager
	 */
	@Override
	protected void init() {
		WebObjectsFactory factory = WebObjectsFactory.getInstance();
		super.init();
		clearCaches();
		_loginFirstContainer.init();
		_isValidated = false;
		_validationException = null;

		if (_appContext != null) {
			if (getActiveSession() != null
					&& getActiveSession().getFactory() != null) {
				factory = getActiveSession().getFactory();
			}

			factory.setMessagesManager(_appContext.getMessagesManager());

			if (_appContext.getBrowserSettings() != null) {
				factory.setBrowserType(_appContext.getBrowserSettings()
						.getBrowserTypeAndVersion());
			}
		}

	}

	/**
	 * Clears the internal caches maintained by this object.
	 */
	private void clearCaches() {
		_projectsListCache = null;
		_getProjectListError = null;
		_userNameCache = null;
		_needNewPswd = false;
		_isAdminUser = null;
	}

	/**
	 * Changes server-side locale ID for all sessions.
	 * 
	 */
	@Override
	public void changeLocale() {
		WebIServerSession currentSession = (WebIServerSession) _sessionList
				.getActiveSession();

		boolean isLocaleChanged = false;

		WebIServerSession[] sessions = _sessionList.getByServer(
				currentSession.getServerName(), currentSession.getServerPort());

		for (int iSession = 0; iSession < sessions.length; iSession++) {
			WebIServerSession session = sessions[iSession];

			session.setDisplayLocale(LocaleInfo
					.convertLCIDToJavaLocale(getCurrentLocaleID(session,
							"locale")));

			// Each locale is compared with its preference, and the session reconnects on a
			// mismatch. isLocaleChanged keeps only the result of the last reconnect attempted.
			if (isSeamlessLoginEnabled()) {
				// Locale IDs are read from the preferences of the active session
				if (session.getNumberWebLocale().getLocale() != null
						&& session.getLocaleID() != getCurrentLocaleID(currentSession, "sLoc")) {
					try {
						isLocaleChanged = reconnectSession(session);
					} catch (WebAppException e) {
					}
				}
				if (session.getMetadataWebLocale().getLocale() != null
						&& getLCID(session.getMetadataWebLocale()) != getCurrentLocaleID(currentSession, "localeMD")) {
					try {
						isLocaleChanged = reconnectSession(session);
					} catch (WebAppException e) {
					}
				}
				if (session.getWarehouseDataWebLocale().getLocale() != null
						&& getLCID(session.getWarehouseDataWebLocale()) != getCurrentLocaleID(currentSession, "localeWHD")) {
					try {
						isLocaleChanged = reconnectSession(session);
					} catch (WebAppException e) {
					}
				}
				if (session.getMessagesWebLocale().getLocale() != null
						&& getLCID(session.getMessagesWebLocale()) != getCurrentLocaleID(currentSession, "localeMsgs")) {
					try {
						isLocaleChanged = reconnectSession(session);
					} catch (WebAppException e) {
					}
				}
			}

		}
		if (isLocaleChanged && _appContext.getBrowserSettings() != null) {
			_appContext.getBrowserSettings().clearSessionValues();
		}
	}

	/**
	 * Get the LCID value for the given locale. If locale is null return the
	 * default LCID value
	 * 
	 * @param aWebLoc
	 * 
	 * @return int
	 */
	private int getLCID(final WebLocale aWebLoc) {
		int theLCID;
		if (aWebLoc != null && aWebLoc.getLocale() != null) {
			theLCID = LocaleInfo.convertJavaLocaleToLCID(aWebLoc.getLocale());
		} else {
			theLCID = DEFAULT_LCID;
		}
		return theLCID;
	}

	/**
	 * Get the current locale ID value from user preferences
	 * 
	 * @param sprefValue
	 * 
	 * @return int
	 */
	private int getCurrentLocaleID(final WebIServerSession aSession,
			final String sprefValue) {
		String strNewLcid = this.getUserPreference(aSession, sprefValue);
		if (HTTPHelper.isDefaultLocale(strNewLcid)) {
			strNewLcid = _appContext.getBrowserHeaderLocaleId();
		}
		int newLcid;
		try {
			newLcid = Integer.parseInt(strNewLcid);
		} catch (NumberFormatException e) {
			newLcid = DEFAULT_LCID;
		}
		return newLcid;
	}

	/**
	 * Attempts to reconnect the session by closing it and populating it with
	 * user information
	 * 
	 * @param session
	 *            session to be replaced
	 * 
	 * @returns true if a new session was created, false otherwise
	 * 
	 * @throws WebAppException
	 */
	private boolean reconnectSession(WebIServerSession session)
			throws WebAppException {
		boolean shouldReset = false;
		if (Log.logger.isLoggable(Level.FINEST)) {
			Log.logger
					.logp(Level.FINEST, CLASS_NAME, "reconnectSession",
							"ENTRY",
							session); //$NON-NLS-1$
		}

		try {
			// Only reconnect sessions that pass muster of the ES
			ExternalSecurity es = getExternalSecurity();

			if (es.canReconnectSession(_appContext.getContainerServices(),
					session, 1)) {
				WebIServerSession sshadow = WebObjectsFactory.getInstance()
						.getIServerSession();
				sshadow.populate(session);
				if (isSessionAlive(sshadow, false)) {
					// We need to close the old session so we don't leak
					// resources
					closeSessionWithoutFlags(sshadow);

					// Auth mode 64 uses a trust token. It is reloaded before reconnecting because
					// the token is not kept on the session.
					if (sshadow.getAuthMode() == 64) {
						sshadow.setTrustToken(getTrustToken(sshadow));
					}
					sshadow.reconnect();

					session.populate(sshadow);
					shouldReset = true;
				}
			}
		} catch (WebObjectsException e) {
			throw new WebAppException(e);
		} finally {
			if (Log.logger.isLoggable(Level.FINEST)) {
				Log.logger.logp(Level.FINEST, CLASS_NAME, "reconnectSession",
						"RETURN"); //$NON-NLS-1$
			}
		}
		return shouldReset;
	}

	private void closeSessionWithoutFlags(WebIServerSession session) {
		int oldFlags = session.getSessionFlags();

		try {
			// The flags are zeroed for the close and restored afterwards. The shadow copy is then
			// reconnected with its original flags.
			session.setSessionFlags(0);
			session.closeSession();
		} catch (WebObjectsException e) {
			// A session that cannot be closed is ignored.
		}

		session.setSessionFlags(oldFlags);

	}

	/**
	 * Get the PSP value from user preferences for the given preference
	 * 
	 * @param pszPreferenceName
	 * 
	 * @return String
	 */
	private String getUserPreference(WebIServerSession session,
			String pszPreferenceName) {
		PreferencesMgr mgr = null;
		Preferences prefs = null;
		String val = null;

		mgr = PreferencesMgr.getInstance();
		try {
			prefs = mgr.getUserPreferences(session);
			if (prefs != null) {
				val = prefs.getValue(pszPreferenceName);
			}
		} catch (PreferencesException e) {

		}
		return val;
	}

	/**
	 * Change the session flags based on current preferences.
	 */
	@Override
	public void changeSessionFlags() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "changeSessionFlags",
					"ENTRY"); //$NON-NLS-1$
		}

		try {
			WebIServerSession currentSession = (WebIServerSession) _sessionList
					.getActiveSession();

			WebIServerSession[] sessions = _sessionList.getByServer(
					currentSession.getServerName(),
					currentSession.getServerPort());

			for (int iSession = 0; iSession < sessions.length; iSession++) {
				WebIServerSession session = sessions[iSession];

				// The new flags are the bitwise OR of the "cr" and "rj" preferences read from the
				// active session. A missing or non-numeric value counts as 0.
				int newSessionFlags = HTTPHelper.fixInt(getUserPreference(
						currentSession, "cr"), 0)
						| HTTPHelper.fixInt(getUserPreference(currentSession,
								"rj"), 0);

				int workingSetSize = HTTPHelper.fixInt(getUserPreference(
						currentSession, "workingSetSize"), //$NON-NLS-1$
						session.getRegularWorkingSetSize());
				int searchWorkingSetSize = HTTPHelper.fixInt(getUserPreference(
						currentSession, "searchWorkingSet"), //$NON-NLS-1$
						session.getSearchWorkingSetSize());

				// The update is computed before the setters below run. That way it reflects
				// whether anything differed from the server-side values.
				boolean updateSession = session.getSessionFlags() == newSessionFlags
						&& (session.getRegularWorkingSetSize() == workingSetSize)
						&& (session.getSearchWorkingSetSize() == searchWorkingSetSize) ? false
						: true;
				if (session.getSessionFlags() != newSessionFlags) {
					session.setSessionFlags(newSessionFlags);
				}
				if (session.getRegularWorkingSetSize() != workingSetSize) {
					session.setRegularWorkingSetSize(workingSetSize);
				}
				if (session.getSearchWorkingSetSize() != searchWorkingSetSize) {
					session.setSearchWorkingSetSize(searchWorkingSetSize);
				}

				if (updateSession) {
					try {
						session.updateSessionParameters();
					} catch (WebObjectsException e) {
						// It is not fatal if working set could not be changed
					}
				}
			}
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASS_NAME, "changeSessionFlags",
						"RETURN"); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Changes the user's password
	 * 
	 * @param oldPswd
	 *            The old password
	 * @param newPswd
	 *            The new password
	 * 
	 * @throws WebAppException
	 *             if the password could not be changed
	 */
	@Override
	public void changePassword(String oldPswd, String newPswd)
			throws WebAppException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger
					.logp(Level.FINE, CLASS_NAME, "changePassword",
							"ENTRY",
							new String[] { "", "" }); //$NON-NLS-1$
		}

		try {
			WebIServerSession activeSession = (WebIServerSession) _sessionList
					.getActiveSession();

			// Before any session exists in login-first mode, a copy of the login-first session
			// pointed at the requested server is used to change the password.
			if (isLoginFirstEnabled()
					&& !hasSessionID(activeSession)
					&& (activeSession.getServerName() == null || activeSession
							.getServerName().length() == 0)) {
				activeSession = _loginFirstContainer.getLoginFirstSession()
						.createCopy();
				activeSession.setServerName(_appContext.getRequestKeys()
						.getValue("Server"));
			}

			// set the auth mode with the auth mode chosen by the user
			// in the login page.
			if (_appContext.getContainerServices() instanceof DisconnectedContainerServices) {
				String connModeStr = this._appContext.getRequestKeys()
						.getValue("ConnMode");
				if (StringUtils.isNotEmpty(connModeStr)
						&& activeSession.getAuthMode() != Integer
								.parseInt(connModeStr)) {
					activeSession.setAuthMode(Integer.parseInt(connModeStr));
				}
			}

			try {
				String userName = this._appContext.getRequestKeys().getValue(
						"Uid");
				if (StringUtils.isNotEmpty(userName)
						&& !hasSessionID(activeSession)) {
					activeSession.setLogin(userName);
				}
				activeSession.changePassword(oldPswd, newPswd);
			} catch (WebObjectsException e) {
				WebAppException wae = null;

				// This error code is turned into application code -6. All other failures are
				// wrapped unchanged.
				if (e.getErrorCode() == -2147216959) {
					wae = new WebAppException(-6, e);
				} else {
					wae = new WebAppException(e);
				}
				throw wae;
			}
			
            if(isLoginFirstEnabled()) {
	            if (_loginFirstContainer.isInitialized()) {
	                _loginFirstContainer.getLoginFirstSession().setPassword(newPswd);
	            }
            }
            else {
            	// validate again only if the session is not alive.
                if (!isSessionAlive(activeSession, false)) {
                     validateSession();
                }
            }
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASS_NAME, "changePassword",
						"RETURN"); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Determines if any of the session currently managed by this session
	 * manager is an administrator.
	 */
	public boolean isAdminUser() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "isAdminUser",
					"ENTRY"); //$NON-NLS-1$
		}
		boolean isAdminUser = false;
		try {
			// getUserInfo() may require a database connection, if no
			// more project are connected, it might return null, so we
			// need to cache this information.
			loadTempUserInfo();

			if (_isAdminUser != null) {
				isAdminUser = _isAdminUser.booleanValue();
			}

			return isAdminUser;

		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASS_NAME, "isAdminUser",
						"RETURN", String.valueOf(isAdminUser)); //$NON-NLS-1$
			}
		}
	}

	private void loadTempUserInfo() {
		//
		// First try to extract the information for existing sessions
		//

		// Is the user an admin in any of the sessions?
		WebIServerSession workingSession = null;
		// Admin status is looked up only while unknown. The search stops at the first alive
		// session that holds privilege 17.
		if (_isAdminUser == null) {
			for (int i = 0; i < _sessionList.size(); i++) {
				try {
					WebIServerSession session = (WebIServerSession) _sessionList
							.get(i);

					if (isSessionAlive(session, false)) {
						if (session.getFactory().checkUserPrivilege(17)) {
							_isAdminUser = Boolean.TRUE;
							break;
						}
					}
				} catch (WebObjectsException woe) {

				}
			}
		}

		if (isSessionAlive(getActiveSession(), false)) {
			workingSession = getActiveSession();
			try {
				if (workingSession.getAuthMode() == 8) {
					// set user name to guest text
					_userNameCache = getDescriptor(3446);

				} else {
					// Retrieve the new info.
					String userName = getActiveSession().getUserInfo()
							.getName();

					if (userName != null && userName.length() > 0) {
						_userNameCache = userName;
					}

				}
			} catch (WebObjectsException woe) {
				/* ignore */
			}
		}

		//
		// If that doesn't work, try to use the login-first session
		//
		if ((_userNameCache == null || _isAdminUser == null)
				&& _loginFirstContainer.isInitialized()) {
			try {
				// Calling this will populate the data members.
				getProjectsList();

			} catch (WebAppException e) {
				// The fallback below is used if the projects list could not
				// be loaded.
			}
		}

		//
		// If by some reason the user name could not be found in any session,
		// use the login name of the active session.
		//
		if (workingSession != null && _userNameCache == null) {
			_userNameCache = workingSession.getLogin();
		}
	}

	/**
	 * @return an external security object configured according to context.
	 * 
	 */
	private ExternalSecurity getExternalSecurity() {
		Object result = _appContext.getExternalSecurity();

		if (result == null) {
			result = new DefaultExternalSecurity();
		}

		if (result instanceof AbstractExternalSecurity) {
			((AbstractExternalSecurity) result).setAppSessionManager(this);
		}

		return (ExternalSecurity) result;
	}

	/**
	 * Get the projectList defined for the user on this server
	 * 
	 * @return ArrayList
	 * @throws WebAppException
	 *             if not logged on
	 */
	@Override
	public ArrayList getProjectsList() throws WebAppException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getProjectsList",
					"ENTRY"); //$NON-NLS-1$
		}
		ArrayList result = null;

		try {
			result = getProjectsList(false);
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASS_NAME, "getProjectsList",
						"RETURN", result); //$NON-NLS-1$
			}
		}
		return result;
	}

	/**
	 * Returns whether or not the current user password is expired.
	 * 
	 * @return true if the prompt to change password should be shown.
	 */
	public boolean needNewPswd() {
		return _needNewPswd;
	}

	/**
	 * @return a WebIServerSession that is usable to locate and connect to
	 *         RalreRix projects.
	 * @throws WebAppException
	 *             if no session could be created
	 */
	public WebIServerSession createLoginFirstSession() throws WebAppException {
		WebIServerSession result = null;

		if (_loginFormError != null) {
			throw _loginFormError;
		}

		if (!_loginFirstContainer.isInitialized()) {
			result = _loginFirstContainer.createLoginFirstSession();
			adjustLocalizationFlags(result);
		} else {
			result = _loginFirstContainer.getLoginFirstSession();
		}
		return result;
	}

	/**
	 * @return the currently configured login-first session
	 * @throws WebAppException
	 *             if the session could not be configured
	 */
	public WebIServerSession getLoginFirstSession() throws WebAppException {
		// Get or create a login-first session.
		WebIServerSession session = _loginFirstContainer.getLoginFirstSession();
		if (session == null) {
			session = createLoginFirstSession();
		}
		return session;
	}

	/**
	 * Get the projectList defined for the user on this server.
	 * 
	 * Exceptions can occur for projects for which the user is not authorized.
	 * These situations are caught and listed as defective projects.
	 * 
	 * @return ArrayList
	 * @throws WebAppException
	 *             if not logged on
	 */
	public ArrayList getProjectsList(boolean bForceGetProjects)
			throws WebAppException {
		RequestKeys requestKeys;

		// A cached list is returned without contacting servers. If the cached attempt failed, that
		// same error is thrown again until a forced reload.
		if (!bForceGetProjects && _projectsListCache != null) {
			if (_getProjectListError != null) {
				throw _getProjectListError;
			}
			return _projectsListCache;
		}

		_projectsListCache = new ArrayList();

		WebIServerSession session = null;
		boolean wasInitialized = true;

		if (isLoginFirstEnabled()) {
			wasInitialized = _loginFirstContainer.isInitialized();
			session = createLoginFirstSession();
		}

		try {
			/*
			 * do not call getProjects again in succession if the validation has
			 * failed. Take at most two steps: -# try to get a session with the
			 * requested user info -# if that fails, try again with a new
			 * login-first session.
			 */

			if (_isValidated && !bForceGetProjects
					&& _validationException != null
					&& _validationException.getErrorCode() == -2147216959) {

				throw _validationException;
			}

			_projectsListCache = getProjects(session);

			requestKeys = _appContext.getRequestKeys();
			if (isLoginFirstEnabled() && !wasInitialized
					&& hasNewCredentials(requestKeys)) {
				if (isSysPreferenceGranted("redirectOnLogin")) {
					// Redirect and create a new session.
					throw new RedirectLoginException();
				}
			}

		} catch (WebAppException wae) {
			/*
			 * Either the session was not created, or something failed during
			 * getProjects. Try again, this time using a new login-first
			 * session.
			 */
			if (isLoginFirstEnabled() && !_loginFirstContainer.isESCalled()
					&& (wae.getErrorCode() != -2147216959)) {
				try {
					_loginFirstContainer.clear();
					_projectsListCache = getProjects(_loginFirstContainer
							.createLoginFirstSession());
				} catch (WebAppException wae2) {
					_getProjectListError = wae2;
					throw wae2;
				}
			} else {
				_getProjectListError = wae;
				throw wae;
			}
		}
		return _projectsListCache;
	}

	/**
	 * Returns an ArrayList of ProjectInformation objects - one per project in
	 * the cluster using the specified WebIServerSession to login.
	 * 
	 * A plain session is used when null is passed.
	 * 
	 * @param session
	 *            to use to login to
	 * @return list of projects (may be from other clusters)
	 * @throws WebAppException
	 *             when the list could not be generated
	 */
	private ArrayList getProjects(WebIServerSession session)
			throws WebAppException {
		ArrayList result = new ArrayList();
		WebAppException lastException = null;

		// Get the list of servers to try.
		List lstServers = getServers(session);

		// Acquire a plain session or a copy of the provided login-first
		// session.

		WebIServerSession sessionSeed;

		if (session == null) {
			sessionSeed = WebObjectsFactory.getInstance().getIServerSession();
			this.adjustLocalizationFlags(sessionSeed);
		} else {
			sessionSeed = session.createCopy();
		}

		// A client ID is required to open the session. "tempclient" fills it when the seed has
		// none.
		if (StringUtils.isEmpty(sessionSeed.getClientID())) {
			sessionSeed.setClientID("tempclient");
		}

		// Loop through each server in the list
		for (int iServers = 0; iServers < lstServers.size(); iServers++) {
			// Get the server instance we want
			WebClusterNode oServerInCluster = (WebClusterNode) lstServers
					.get(iServers);

			// Get the project info for the projects on this server
			WebProjectInstances projectSource = null;

			// Setting the session name and port
			sessionSeed.setServerName(oServerInCluster.getNodeName());
			sessionSeed.setServerPort(oServerInCluster.getPort());
			sessionSeed.setProjectID(""); //$NON-NLS-1$

			// set the session passes, groups, session id, tokens
			if (isLoginFirstEnabled()) {
				// Setup the security related items on the session.
				switch (sessionSeed.getAuthMode()) {
				case 2: {
					setSIDValue(sessionSeed);
					break;
				}
				case 64: {
					// setup the trust information only when the session was
					// not created by external security.
					if (!_loginFirstContainer.isExternalSecuritySession()) {
						setupTrustInformation(sessionSeed,
								sessionSeed.getAuthMode());
						addGroupsToSession(sessionSeed);
					}
					break;
				}
				case 128: {
					AuthenticationHelper.setupIntegrated(sessionSeed,
							_appContext);
					break;
				}
				case 256: {
					String accessToken = getAccessToken(sessionSeed);
					if (StringUtils.isEmpty(accessToken)) {
						throw new WebAppException(
								"Unable to login - Usher access token not found"); //$NON-NLS-1$
					}
					break;
				}
				default:
					break;
				}

				try {
					// Open the session to the server.
					sessionSeed.getSessionID();
					try {
						// Privilege 17 is checked again while the user is not yet known to be an
						// admin. Once true, it stays true.
						if (_isAdminUser == null || !_isAdminUser
								|| !_isAdminUser.booleanValue()) {
							
							// verify if the user is admin (Web Administrator privilege) in the sessions
							_isAdminUser = sessionSeed.getFactory()
									.checkUserPrivilege(17);

						}
					} catch (Exception e) {
						/* ignore */
					}

					projectSource = sessionSeed.getFactory().getProjectSource()
							.getAccessibleProjectsInCluster();
					//
					// Collect the user name of the first available
					// connected session.
					//
					if (_userNameCache == null) {
						switch (sessionSeed.getAuthMode()) {
						case 8: {
							_userNameCache = getDescriptor(3446);
							break;
						}

						case 32: {
							try {
								for (int iProject = 0; iProject < projectSource
										.size(); iProject++) {
									WebProjectInstance nextProject = (WebProjectInstance) projectSource
											.get(iProject);
									boolean hostsFound = true;
									
									if (!_loginFirstContainer
											.isExternalSecuritySession()) {
										WebClusterNode[] hostingNodes = nextProject
												.getHostingNodes();
										hostsFound = hostingNodes.length > 0;
									}

									int status = nextProject.getStatus();
									if ((status == 0
											|| status == 1
											|| status == 4 || status == 5)
											&& hostsFound) {

										sessionSeed
												.setProjectID(nextProject
														.getProjectDSSID());

										WebObjectInfo info = sessionSeed
												.getUserInfo();
										if (info != null) {
												_userNameCache = info
														.getName();
											break;
										}

									}
								}
							} catch (WebObjectsException e) {
								/* ignore */
							}

							break;
						}

						default: {
							WebObjectInfo info = sessionSeed.getUserInfo();
							if (info != null) {
								_userNameCache = info.getName();
								break;
							}
						}
						}
					}
				} catch (WebObjectsException wo) {
					// These error codes are recorded as a project entry carrying the error code,
					// and they raise the new-password flag instead of failing the whole list.
					if (wo.getErrorCode() == -2147216960
							|| wo.getErrorCode() == -2147216963
							|| wo.getErrorCode() == -2147209056) {

						result.add(new ProjectInformation(null,
								sessionSeed.getServerName(), sessionSeed
										.getServerName(), sessionSeed
										.getServerPort(), wo.getErrorCode(),
								sessionSeed.getLogin(), sessionSeed
										.getMetadataWebLocale().getLocale()));
						_needNewPswd = true;

					} else {
						lastException = new WebAppException(wo);
					}

				} finally {
					if (sessionSeed.getAuthMode() == 2) {
						clearSIDValue(sessionSeed);
					}
					
					try {
						if (StringUtils.isNotEmpty(sessionSeed
								.getSessionID(false))) {
							sessionSeed.closeSession();
						}
					} catch (WebObjectsException wo) {

					}
				}

			} else {

				// No login first session is configured
				try {
					projectSource = sessionSeed.getFactory()
							.getProjectSource().getProjectsInCluster();
				} catch (WebObjectsException e) {
					lastException = new WebAppException(e);
				}
			}

			// Create the ProjectInformation objects - one per project in
			// projectSource
			if (projectSource != null) {
				for (int iProject = 0; iProject < projectSource.size(); iProject++) {
					WebProjectInstance nextProject = projectSource
							.get(iProject);
					
					// Assume all projects are available for external
					// security sessions.
					boolean hostsFound = true;
					String hostList = null;
					
					if (_loginFirstContainer.isExternalSecuritySession()) {
						hostList = sessionSeed.getServerName();
					}
					else {
						WebClusterNode[] hostingNodes = nextProject
							.getHostingNodes();				
	
						//double check to exclude unhosted projects:
						hostsFound = hostingNodes.length > 0;
						
						StringBuffer hostNameBuff = new StringBuffer();
	
						//
						// Concatenate the hosting nodes, separated by "/".
						for (int nodeCount = 0; nodeCount < hostingNodes.length; nodeCount++) {
							WebClusterNode iServerNode = hostingNodes[nodeCount];
							String hostName = iServerNode.getNodeName();
	
							//
							// Keep the alphabetically first host as the
							// server name of the session.
							if (sessionSeed.getServerName().compareTo(hostName) > 0) {
								sessionSeed.setServerName(hostName);
							}
							hostNameBuff.append(iServerNode.getNodeName());
	
							if (nodeCount < hostingNodes.length - 1) {
								hostNameBuff.append("/");
							}
						}
						hostList = hostNameBuff.toString();
					}
					
					int status = nextProject.getStatus();
					if ((status == 0
							|| status == 1
							|| status == 4 || status == 5)
							&& hostsFound) {
						result.add(new ProjectInformation(nextProject,
								sessionSeed.getServerName(), hostList,
								sessionSeed.getServerPort(), 0, null,
								sessionSeed.getMetadataWebLocale().getLocale()));
					}
				}
			}
		}

		// Examine the exception generated along the way.
		if (result.size() <= 0 && lastException != null) {
			// This error code yields an empty list instead of an exception.
			if (lastException.getErrorCode() == -2147479445) {
				// 
				// This error yields an empty project list rather than an
				// exception.
				//
				return (new ArrayList());
			} else {
				throw lastException;
			}
		}

		// Return the project list.
		return result;

	}

	/**
	 * Gets the list of servers to be used to gather project information.
	 * 
	 * @param session
	 *            Session used to access the Admin Objects.
	 * @return List The list of servers.
	 * @throws WebAppException
	 */
	private List<WebClusterNode> getServers(WebIServerSession session)
			throws WebAppException {
		List<WebClusterNode> servers = new ArrayList<WebClusterNode>();

		if (Log.logger.isLoggable(Level.FINEST)) {
			Log.logger.logp(Level.FINEST, CLASS_NAME, "getServers", //$NON-NLS-1$
					"ENTRY", session);
		}

		// Look for the candidate nodes.
		try {
			// Ensure all servers are connected before adding the list of
			// clusters to the ArrayList
			AdminServersHelper.ensureServersAreConnected();

			WebObjectsFactory factory = WebObjectsFactory.getInstance();
			WebClusterAdmin cluserAdmin = factory.getClusterAdmin();

			//
			// Refresh the cluster to be sure all nodes are up to date.
			//
			try {
				cluserAdmin.refreshAllClusters();
			} catch (Exception ex) {
				Log.logger.logp(
						Level.WARNING,
						CLASS_NAME,
						"getServers", "Error refreshing cluster information: " + ex.getMessage()); //$NON-NLS-1$
			}

			// Decide whether the list includes all servers or only the currently
			// connected one (for external security)
			if (_loginFirstContainer.isExternalSecuritySession()
					&& session != null && session.getServerName() != null
					&& session.getServerName().length() > 0) {

				try {
					servers.add(cluserAdmin.getClusterNode(session
							.getServerName()));
				} catch (Exception e) {
					Log.logger.logp(
							Level.WARNING,
							CLASS_NAME,
							"getServers", //$NON-NLS-1$
							"Cannot get cluster for server name set on external security session."); //$NON-NLS-1$
				}
			} else {
				// Take the first node of every cluster
				WebClusters wsClusters = cluserAdmin.getClusters();
				for (int iCluster = 0; iCluster < wsClusters.size(); iCluster++) {
					WebCluster wsCluster = (WebCluster) wsClusters
							.get(iCluster);
					// Only the first node of each cluster is queried. Projects of the whole
					// cluster are reached through it.
					servers.add((WebClusterNode) wsCluster.get(0));
				}
			}
		} catch (MSTRCheckedException mc) {
			throw new WebAppException(mc);
		} catch (Exception e) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "getServers", //$NON-NLS-1$
					e.getMessage(), e);
			throw new WebAppException(e);

		} finally {
			if (Log.logger.isLoggable(Level.FINEST)) {
				Log.logger.logp(Level.FINEST, CLASS_NAME, "getServers", //$NON-NLS-1$
						"RETURN", servers);
			}

		}
		return servers;
	}

	/**
	 * Removes all WebIserverSessions managed by session manager.
	 * 
	 * Big words that mean "logout".
	 */
	@Override
	public void removeAllSessions() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "removeAllSessions", //$NON-NLS-1$
					"ENTRY"); //$NON-NLS-1$
		}

		try {
			this._appContext.getContainerServices().setSessionAttribute(
					"usherSession", ""); //$NON-NLS-1$
			this._appContext.getContainerServices().setSessionAttribute(
					"usherLogin", ""); //$NON-NLS-1$

			BrowserSettings browserSettings = _appContext.getBrowserSettings();

			// The list is walked backwards because entries are removed while iterating.
			for (int i = _sessionList.size() - 1; i >= 0; i--) {
				WebIServerSession curSession = (WebIServerSession) _sessionList
						.get(i);

				// Clear the browser values kept for this session
				browserSettings.clearSessionValues(curSession);

				boolean bCloseMstrSession = false;

				if (hasSessionID(curSession)) {
					// ask external security only when a session has been
					// created.
					bCloseMstrSession = getExternalSecurity()
							.closeSessionOnLogout(_appContext.getRequestKeys(),
									_appContext.getContainerServices(),
									curSession);
				}

				if (bCloseMstrSession) {
					// Flags used for sessions closed on logout
					curSession.setSessionFlags(65536);
				}

				_sessionList.remove(curSession, bCloseMstrSession);
			}

			browserSettings.clearHttpSessionValues();
			browserSettings.setSession(null);
			init();
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASS_NAME, "removeAllSessions", //$NON-NLS-1$
						"RETURN"); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Remove the currently active WebIServerSession from the session manager.
	 * 
	 */
	public void removeActiveSession() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "removeActiveSession", //$NON-NLS-1$
					"ENTRY");
		}

		try {
			WebIServerSession curSession = (WebIServerSession) _sessionList
					.getActiveSession();
			boolean bCloseMstrSession = false;

			if (hasSessionID(curSession)) {
				// ask external security only when a session has been created.
				bCloseMstrSession = getExternalSecurity()
						.closeSessionOnLogout(_appContext.getRequestKeys(),
								_appContext.getContainerServices(), curSession);
			}

			if (bCloseMstrSession) {
				// Flags used for sessions closed on logout
				curSession.setSessionFlags(65536);
			}

			_sessionList.remove(curSession, bCloseMstrSession);
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASS_NAME, "removeActiveSession", //$NON-NLS-1$
						"RETURN");
			}
		}
	}

	/**
	 * Validates the current session (if any exists). Throws an exception only
	 * when validation cannot be completed and the user MUST log in.
	 * 
	 * @throws WebAppException
	 *             on validation error
	 * @throws MSTRUncheckedException
	 *             when unchecked exceptions are found during the checks
	 */
	@Override
	public void validateSession() throws WebAppException {
		validateSession(getActiveSession(), false);
	}

	/**
	 * Reads a trust token from a file named after the server, located in the
	 * folder given by the "serverConfigFilesDefaultLocation" configuration
	 * parameter. The file content is decoded as "UnicodeLittle".
	 * 
	 * @return String representation of the trust token, null if no token was
	 *         found, or on error
	 */
	private String getTrustToken(final WebIServerSession session) {
		String result = null;
		String configFolder = _appContext
				.getConfigParameter("serverConfigFilesDefaultLocation");
		String pathToToken = configFolder
				+ session.getServerName() + ".token";
		int byteCount;
		FileInputStream fis = null;

		try {

			String realPath = _appContext.getRealPath(pathToToken);
			String realFolder = _appContext
					.getRealPath(configFolder == null ? "" : configFolder); //$NON-NLS-1$

			// The token path is built from the server name. It is read only when its canonical
			// path lies inside the configuration folder, so a server name holding path segments
			// cannot reach files elsewhere.
			if (realPath != null
					&& !isInsideFolder(new File(realPath), realFolder)) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "getTrustToken", //$NON-NLS-1$
						"Token file is outside the configuration folder: '" + pathToToken + "'"); //$NON-NLS-1$ //$NON-NLS-2$
			} else if (realPath != null) {
				File tokenFile = new File(realPath);

				byteCount = (int) tokenFile.length();
				fis = new FileInputStream(tokenFile);

				byte[] tokenData = new byte[byteCount];

				// read may return fewer bytes than asked for, so the loop keeps reading until
				// byteCount bytes are filled. If the stream ends early, read returns -1, and the
				// loop does not guard against that.
				for (int i = 0; i < byteCount;) {
					i += fis.read(tokenData, i, byteCount - i);
				}

				result = new String(tokenData, "UnicodeLittle");
			}
		} catch (IOException e) {
			Log.logger
					.logp(Level.SEVERE,
							CLASS_NAME,
							"getTrustToken", "Could not find token file named:'" + pathToToken + "'", e); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}
		return result;
	}

	/**
	 * @return true if the file lies within the given folder.
	 */
	private static boolean isInsideFolder(File file, String folder)
			throws IOException {
		if (folder == null) {
			return false;
		}
		String base = new File(folder).getCanonicalPath();
		// The trailing separator stops a sibling folder that shares the prefix from matching. For
		// example, "/cfg" would otherwise accept "/cfg2/x.token".
		if (!base.endsWith(File.separator)) {
			base += File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * Validates a given session.
	 * 
	 * @param session
	 *            the session to validate
	 * 
	 * @throws WebAppException
	 *             on validation error
	 * @throws MSTRUncheckedException
	 *             when unchecked exceptions are found during the checks
	 */
	@Override
	public void validateSession(WebIServerSession session)
			throws WebAppException {
		validateSession(session, true);
	}

	/**
	 * Validates the active session. The validation is repeated if
	 * bForceNewSession is true.
	 * 
	 * @param bForceNewSession
	 *            true to force new session validation
	 * 
	 * @throws WebAppException
	 *             on validation error
	 * @throws MSTRUncheckedException
	 *             when unchecked exceptions are found during the checks
	 */
	public void validateSession(boolean bForceNewSession)
			throws WebAppException {

		validateSession(
				(WebIServerSession) _sessionList.getActiveSession(),
				bForceNewSession);
	}

	/**
	 * Attempts to validate the session. Throws an exception upon any serious
	 * validation error.
	 * 
	 * @param forceNewSession
	 *            true if the validation should be repeated, false otherwise
	 * 
	 * @throws WebAppException
	 *             on validation error
	 * @throws MSTRUncheckedException
	 *             when unchecked exceptions are found during the checks
	 */
	private void validateSession(WebIServerSession session,
			boolean forceNewSession) throws WebAppException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger
					.logp(Level.FINE, CLASS_NAME, "validateSession",
							"ENTRY",
							new Object[] { session, String.valueOf(forceNewSession) });
		}

		try {
			if (session != null
					&& !WebTools.isConnected(session.getServerName(),
							session.getServerPort())) {
				MSTRMessage oMsg = new MSTRMessage(
						-2147206923,
						new String[] { session.getServerName() }, session
								.getDisplayLocale());
				throw new WebAppException(oMsg.getMessage(), -2147206923);
			}

			// only validate once per instance
			if (!_isValidated || forceNewSession) {
				_isValidated = true;
			} else {
				if (_validationException != null) {
					throw _validationException;
				}

				return;
			}

			// Tokens are put on the session only for the duration of validation. The finally block
			// clears them again so they are not saved with the session state.
			setTokens(session);
			session.setLastMsgID(getLastMsgID());

			// Sessions are created through external security.
			if (!hasSessionID(session)) {
				// No session, create one
				createSessionUsingES(session, 1);
			} else if (!isSessionAlive(session, false)) {
				// The session has expired, recreate it
				createSessionUsingES(session, 2);
			}

			BrowserSettings browserSettings = _appContext.getBrowserSettings();
			// Track the last good session check
			browserSettings.setValue("sessionResCode",
					session.getResultCode());

			// Associated the just-validated session with the current thread
			ThreadSessionMap.set(session);

			validatePrivileges(session);

		} catch (WebAppException wae) {
			_validationException = wae;
			throw wae;
		} catch (RedirectLoginException rle) {
			_appContext.getBrowserSettings().setHttpSessionValue(
					"autoLogin", "1");
			throw rle;
		} catch (RedirectCreateHttpSessionException rle) {

			_appContext.getBrowserSettings().setHttpSessionValue(
					"autoLogin", "1");
			throw rle;

		} finally {
			//
			// Clear for session saving to avoid leaking the identifiers
			// outside the session object.
			//
			clearTokens(session);
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASS_NAME, "validateSession",
						"RETURN");
			}
		}

	}

	/**
	 * Reads the last message id stored in the cookie under the given key. The
	 * key is built from the server name, project ID and login account.
	 * 
	 * @return	last message id, or null if the cookie could not be parsed
	 */
	@Override
	public String getLastMsgIDFromCookie(int lastMsgKey) {
		String msgId = _appContext.getBrowserSettings().getValue("lastMsgID");
		
		try {
			// The cookie holds a JSON object keyed by the numeric message key. optString yields an
			// empty string for a missing key. An unparsable cookie is reset to "{}" so later reads
			// succeed, and null is returned.
			msgId = new JSONObject(msgId).optString(String.valueOf(lastMsgKey));
			
		} catch (JSONException e) {
			_appContext.getBrowserSettings().setValue("lastMsgID", "{}");
			msgId = null;
		}

		return msgId;
	}
	
	/**
	 * Looks up the last message id under the key for the active server. If that is empty and the
	 * server belongs to a cluster of more than one node, the key of each node is tried in order.
	 * The first hit becomes _lastMsgKey. With no hit, the all-zero id is returned so the caller
	 * never gets an empty value.
	 */
	private String getLastMsgID() {
		_lastMsgKey = buildLastMessageKey();
		String msgId = getLastMsgIDFromCookie(_lastMsgKey);
		WebCluster wsCluster = null;
		if(StringUtils.isEmpty(msgId)){
			// Try the keys built for the other nodes of the cluster
			WebClusterAdmin cluserAdmin = WebObjectsFactory.getInstance().getClusterAdmin();
			try {
				wsCluster = cluserAdmin.getCluster(getActiveSession().getServerName());
				if (wsCluster != null) {
					int size = wsCluster.size();
					if (size > 1) {
						
						for (int i = 0; i < size; i++) {
							WebClusterNode node = wsCluster.get(i);
							int key = buildLastMessageKey(node.getNodeName());
							
							msgId = getLastMsgIDFromCookie(key);
							if(StringUtils.isNotEmpty(msgId)) {
								_lastMsgKey = key;
								break;
							}
						}
					}
				}
			}catch (WebObjectsException e) {
			}
			if(StringUtils.isEmpty(msgId)) {
				msgId = EMPTY_MSG_ID;
			}
		}
		return msgId;
	}

	/**
	 * Sets up a WebIServerSession to use trust authentication. Pulls the
	 * login, the distinguished name and the trust token and associates them
	 * with the WebIServerSession. Never creates a session.
	 */
	private void setupTrustInformation(final WebIServerSession session, int authMode)
			throws WebAppException {
		ResourceBundle props = getTrustedAuthProperties();
		String methodName = "";

		try {
			methodName = props.getString("EncodingMethod");
		} catch (MissingResourceException mre) {
			// No encoding method.
		}

		session.setLogin(getSimpleSecurityPluginLogin(props, methodName,
				session, authMode));
		session.setLDAPDistinguishedName(getLDAPDistinguishedName(props,
				methodName, authMode));
		session.setTrustToken(getTrustToken(session));

	}

	/**
	 * Finds a login from the request headers using a resource bundle and an
	 * encoding method. Pulls the login from a header provided by a key in props
	 * under property "LoginParam".
	 */
	private String getSimpleSecurityPluginLogin(final ResourceBundle props,
			final String methodName, final WebIServerSession session,
			int authMode) throws WebAppException {
		String returnValue = ""; //$NON-NLS-1$

		// The login header is only read when usher authentication is not
		// used.
		if (!isUsherAuthenticationEnabled(authMode)) {
			returnValue = getHeaderValue(props
					.getString("LoginParam"), methodName, authMode);
		}

		return returnValue;
	}

	private String getHeaderValue(final String key, final String methodName,
			int authMode) {
		String retVal = ""; //$NON-NLS-1$
		String subKeyValue;
		StringTokenizer tokenizer;

		if (Log.logger.isLoggable(Level.FINEST)) {
			Log.logger.entering(CLASS_NAME, "getHeaderValue"); //$NON-NLS-1$
		}

		do {
			//
			// With usher authentication the value is read from the session.
			//
			if (!isUsherAuthenticationEnabled(authMode)) {
				tokenizer = new StringTokenizer(key, ",");
				subKeyValue = "";
				// Use the first header that has a value
				while (tokenizer.hasMoreTokens()) {
					subKeyValue = _appContext.getContainerServices()
							.getHeaderValue(tokenizer.nextToken());
					if (StringUtils.isNotEmpty(subKeyValue)) {
						break;
					}
				}

				if (!StringUtils.isNotEmpty(subKeyValue)) {
					// No header found
					break;
				}

				// Decode using the provided encoding method.
				if (StringUtils.isNotEmpty(methodName)) {
					try {
						subKeyValue = WebURLDecoder.decode(subKeyValue, methodName);
					} catch (UnsupportedEncodingException e) {
						Log.logger.logp(Level.WARNING, CLASS_NAME, "getHeaderValue", "cannot decode string in " //$NON-NLS-1$
								+ methodName, e);
					}
				}
				retVal = subKeyValue;
			} else {
				Object value = _appContext.getContainerServices()
						.getSessionAttribute(key);
				if (value == null) {
					retVal = null;
				} else {
					retVal = (String) value;
				}
			}
		} while (false);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getHeaderValue", retVal); //$NON-NLS-1$
		}
		return retVal;
	}

	/**
	 * @return the trusted authentication properties
	 */
	private ResourceBundle getTrustedAuthProperties() {
		ResourceBundle result;
		Preferences sysPrefs = null;
		PreferencesMgr prefsMgr = null;

		prefsMgr = PreferencesMgr.getInstance();

		try {
			sysPrefs = prefsMgr.getSysDefaultPreferences();
		} catch (PreferencesException e) {
			// do nothing
		}

		result = BaseAuthenticationHelper
				.getSecurityPluginProperties(sysPrefs != null ? sysPrefs
						.getValue("trustedAuthProvider") : null);

		return result;
	}

	/**
	 * Finds a LDAPDistinguishedName from the request headers using a resource
	 * bundle and an encoding method. Pulls the value from a header provided by
	 * a key in props under property "DistinguishedName".
	 */
	private String getLDAPDistinguishedName(final ResourceBundle props,
			final String methodName, int authMode) {
		String returnValue = null;

		// The distinguished name header is only read when usher
		// authentication is not used.
		if (!isUsherAuthenticationEnabled(authMode)) {
			returnValue = getHeaderValue(props
					.getString("DistinguishedName"),
					methodName, authMode);
		}

		return returnValue;
	}

	/**
	 * Checks if the user is allowed to access the web functions
	 * 
	 * @throws WebAppException
	 *             if the user doesn't have the web user privilege.
	 */
	protected void validatePrivileges(WebIServerSession session)
			throws WebAppException {
		if (Log.logger.isLoggable(Level.FINEST)) {
			Log.logger.logp(Level.FINEST, CLASS_NAME, "validatePrivileges", //$NON-NLS-1$
					"ENTRY", session);
		}

		try {
			// Check user privileges
			if (!session.getFactory().checkUserPrivilege(18)) {
				String privilege = "WebUser"; //$NON-NLS-1$
				String mesg;

				if (_appContext != null && _appContext.getMessages() != null) {
					mesg = new StringBuilder()
							.append(_appContext.getMessages().getString("mstrWeb.727"))
							.append(" ") //$NON-NLS-1$
							.append(privilege)
							.append("\n\n")
							.append(_appContext.getMessages().getString(
									"mstrWeb.728")).toString();
				} else {
					mesg = "The following privilege is required to access the resource you requested: " //$NON-NLS-1$
							+ privilege
							+ " Please contact the RalreRix Server Administrator to verify the required privilege is granted."; //$NON-NLS-1$
				}

				closeSession(session);
				Log.logger.logp(Level.WARNING, CLASS_NAME,
						"validatePrivileges", //$NON-NLS-1$
						mesg);

				throw new WebAppException(mesg, -8);
			}

		} catch (WebObjectsException e) {
			WebAppException wae = new WebAppException(e);
			Log.logger.logp(Level.WARNING, CLASS_NAME,
					"validatePrivileges", "EXCEPTION", wae); //$NON-NLS-1$ //$NON-NLS-2$
			throw wae;
		} finally {
			if (Log.logger.isLoggable(Level.FINEST)) {
				Log.logger.logp(Level.FINEST, CLASS_NAME,
						"validatePrivileges", "RETURN"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}


	/**
	 * Using the current set of credentials, attempts to create a session. An
	 * exception is thrown if external security refuses to create the session
	 * or there is not enough information to create it.
	 * 
	 * @param checkType
	 *            type of check to perform with external security module
	 */
	private void createSessionUsingES(WebIServerSession session, int checkType)
			throws WebAppException {
		final String METHODNAME = "createSessionUsingES";

		int defaultAuthMode;

		ExternalSecurity es = getExternalSecurity();
		int checkResult = es.handlesAuthenticationRequest(_appContext
				.getRequestKeys(), _appContext.getContainerServices(),
				checkType);
		RequestKeys requestKeys = _appContext.getRequestKeys();

		// Results returned by external security
		switch (checkResult) {
		case 1: {
			boolean containAuthInfor = hasNewCredentials(requestKeys);

			//
			// If the request requires implicit credentials, a new HTTP session
			// may need to be created first.
			//
			try {
				// Get the defaultloginmode preference
				defaultAuthMode = HTTPHelper.fixInt(PreferencesMgr
						.getInstance().getSysDefaultPreferences().getValueFrom(
								"defaultloginmode",
								EnumPreferenceLevels.SYSTEM), 1);

				String connModeStr = requestKeys
						.getValue("ConnMode");
				int iAuthMode = defaultAuthMode;

				if (StringUtils.isNotEmpty(connModeStr)) {
					try {
						iAuthMode = Integer.parseInt(connModeStr);
					} catch (NumberFormatException nfe) {
					}
				}
				// A redirect that creates a new HTTP session happens only if no session in the
				// list has an ID. When "reLoginWhenSwitchProjs" is granted, sessions with IDs are
				// closed instead of blocking the redirect.
				if (shouldRedirectToCreateNewHttpSession(requestKeys, iAuthMode)
						&& !isLoginFirstSessionIsActiveAndNotDefaultLogin(
								session, defaultAuthMode)) {
					boolean redirect = true;
					boolean CreateNewSession = isSysPreferenceGranted("reLoginWhenSwitchProjs");
					WebIServerSessionList sesslist = getSessionList();
					// Check if the session is really alive.
					if (sesslist.size() > 0) {
						for (int j = 0; j < sesslist.size(); j++) {
							if (StringUtils.isNotEmpty(sesslist.get(j)
									.getSessionID(false))) {
								if (CreateNewSession) {
									sesslist.get(j).closeSession();
								} else {
									redirect = false;
									break;
								}
							}
						}
					}
					if (redirect) {
						// Redirect and create a new session.
						_appContext.getContainerServices().invalidateHttpSession();
						throw new RedirectCreateHttpSessionException();
					}

				}

			}
			catch (PreferencesException pe) {
				Log.logger.logp(Level.SEVERE, CLASS_NAME,
						METHODNAME, pe.getMessage());
			} catch (WebObjectsException woe) {
				Log.logger.logp(Level.SEVERE, CLASS_NAME,
						METHODNAME, woe.getMessage());
			}

			if (containAuthInfor) {
				setCredentials(requestKeys);

				this.processLoginForm(1);
			
				// Now gets the login provider
				int loginMode = getWebLoginMode(requestKeys);
				if (loginMode != 0
						&& getExternalSecurity() instanceof AbstractExternalSecurity) {
					((AbstractExternalSecurity) (getExternalSecurity()))
							.getWebLoginProvider(loginMode)
							.setupWebIServerSession(session,
									requestKeys,
									_appContext.getContainerServices());

					session.setExtraProperty("wlm",
							String.valueOf(loginMode));
				}
			} else {
				
				int iAuthMode = getAuthModeUserChose(session, METHODNAME,
						requestKeys);
				if (Log.logger.isLoggable(Level.INFO)) {
					Log.logger.logp(Level.INFO, CLASS_NAME, METHODNAME, "iAuthMode: " + iAuthMode);
				}
				
				if (iAuthMode == 256 && !isValidUsherUser(session, iAuthMode)) {
					throw new WebAppException("Not enough information provided to create a session.", -1);
				}
				
				if (implicitCredentialsConfigurationRequired(iAuthMode)) {
					setCredentials("", "", iAuthMode);
				}
			}

			//
			// The session may be recreated when login information is present
			// in the request, when seamless login is enabled, or when the
			// check is not a session recreation.
			//
			if (canRecreateFreely(containAuthInfor, checkType)
					&& sessionCanBeCreated(session)) {

				// Check that the requested authentication mode is allowed
				if (!isLoginModeEnabled(session)) {
					WebAppException wae = new WebAppException(
							"Invalid Login Mode", -44); //$NON-NLS-1$
					Log.logger.logp(Level.SEVERE, CLASS_NAME,
							METHODNAME, "Invalid Login Mode", wae); //$NON-NLS-1$
					throw wae;
				} else {
					// login mode is valid, proceed

					try {
						try {
							// set the client id to the remote address.
							if(_appContext.getContainerServices() != null){
								session.setClientID(_appContext.getContainerServices().getRemoteAddress());	
							}
						} catch (IllegalStateException e1) {
							Log.logger.logp(Level.WARNING, CLASS_NAME, METHODNAME, "Unable to set the client IP address."); //$NON-NLS-1$
						}
						
						adjustLocalizationFlags(session);

						if (isSysPreferenceGranted("createNewSession")
								&& _appContext.getContainerServices() instanceof ServletContainerServices) {
							// dismantle everything
							try {
								if (StringUtils.isNotEmpty(session.getSessionID(false))) {
									session.closeSession();
								}
							} catch (WebObjectsException e) {
								Log.logger.logp(Level.WARNING, CLASS_NAME, "closeSession",
										"Could not close session, may be in login error.", e);
							}
							
							_appContext.getContainerServices().invalidateHttpSession();
						}
						
						int iAuthMode = getAuthModeUserChose(session, METHODNAME,
								requestKeys);
						
						if (iAuthMode == 64) {
							//Must make sure trust related stuff is here before we create a new session on iServer
						    addGroupsToSession(session);
	                        if (StringUtils.isEmpty(session.getTrustToken())) {
	                            session.setTrustToken(getTrustToken(session));
	                        }
						}
						
						else if (iAuthMode == 256) {
							if(!isValidUsherUser(session, iAuthMode)) {
								throw new WebAppException("Missing information needed to create a session.", -1);
							}
							else {
								addGroupsToSession(session);
							}
						}

						//
						// Set the 2-step verification code.
						//
						String tsvc = requestKeys.getValue("tsvc");
						if (StringUtils.isNotEmpty(tsvc)) {
							session.setTwoStepVerificationCode(tsvc);
						}

						session.setAuthMode(iAuthMode);

						// The auth mode must be set before reconnect, since reconnect opens the
						// server session with it.
						session.reconnect();

						if ( ! isLoginFirstEnabled() && iAuthMode == 256 ) {
							try {
	
								//Logout from usher, to discard access token from usher session helper object
								new UsherLogoutRequest(session.getUsherSessionHelper(), session.getAccessToken()).executeStringContentType();
							} catch (TaskException e) {
								Log.logger.logp(Level.WARNING, CLASS_NAME, "logout usher to invalidate the access token",
										"Could not logout usher", e);
							}
						}
						
						adjustSessionParameters(session);

						// One final check to see if a redirection is needed
						if (hasNewCredentials(requestKeys)) {
							if (isSysPreferenceGranted("redirectOnLogin")) {
								// Redirect and create a new session.
								throw new RedirectLoginException();
							}
						}
					} catch (WebObjectsException woe) {
						// Password-expiry codes become -14 only when the "changePwd" preference is
						// not granted. Otherwise they are wrapped unchanged.
						if ((woe.getErrorCode() != -2147216960
								&& woe.getErrorCode() != -2147216963)
								|| isSysPreferenceGranted("changePwd")) {
							throw new WebAppException(woe);
						} else {
							throw new WebAppException(-14, woe);
						}
					}
				} // login mode in valid.
			} else { // Recreating sessions is not allowed, or there are missing
						// login-related parameters
				if (checkType == 1) {
					throw new WebAppException("Not enough information provided to create a session.", -1); //$NON-NLS-1$
				} else {
					// Clear information on the browser settings only
					clearSessionValuesOnBrowserSettings(session);

					throw new WebAppException("Session has expired.", -7); //$NON-NLS-1$
				}
			}

			break;
		}

		case 2: {
			try {
				WebIServerSession webIserverSession = es.getWebIServerSession(
						_appContext.getRequestKeys(), _appContext
								.getContainerServices());

				if (webIserverSession != null) {
					//
					// Set the trust token and the groups.
					//
					if (webIserverSession.getAuthMode() == 64) {
						webIserverSession
								.setTrustToken(getTrustToken(webIserverSession));
						//set extra params (xml)
						addGroupsToSession(webIserverSession);
						
					}
					
					webIserverSession.setPartialURL(getApplicationURL());

					if (!isLoginModeEnabled(session)) {
						WebAppException wae = new WebAppException("", //$NON-NLS-1$
								-27);
						Log.logger.logp(Level.SEVERE, CLASS_NAME,
								METHODNAME, "Invalid login mode", wae); //$NON-NLS-1$
						throw wae;
					} else {
						// Set the local session.
						session.populate(webIserverSession);
						// Populating from the external security session and then requesting its ID
						// opens it locally. A session that is not alive afterwards is rejected
						// with -27.
						session.getSessionID();

						if (!session.isAlive()) {
							WebAppException wae = new WebAppException("", //$NON-NLS-1$
									-27);
							Log.logger
									.logp(
											Level.SEVERE,
											CLASS_NAME,
											METHODNAME,
											"Session returned by External Security is not alive", wae); //$NON-NLS-1$
							throw wae;
						} else {
							adjustSessionParameters(session);
						}
					} // login mode in valid.
				} else {
					//
					// External security returned no session.
					//
					WebAppException wae = new WebAppException("", //$NON-NLS-1$
							-27);
					Log.logger.logp(Level.SEVERE, CLASS_NAME,
							METHODNAME, "Empty session returned by External Security", wae); //$NON-NLS-1$
					throw wae;

				}
			} catch (WebObjectsException woe) {
				WebAppException wae = new WebAppException(
						-27,
						woe);
				Log.logger.logp(Level.SEVERE, CLASS_NAME,
						METHODNAME, wae.getMessage(), wae);
				throw wae;
			}

			break;
		}

		case 3: {
			throw new WebAppException("Forward to custom login page is required", -25); //$NON-NLS-1$
		}

		default:
			break;
		} // switch

		_appContext.getBrowserSettings().setHttpSessionValue(
				"autoLogin", "1");
	}

	private int getAuthModeUserChose(WebIServerSession session,
			final String METHODNAME, final RequestKeys requestKeys) {
		// A "ConnMode" in the request wins. Otherwise the mode comes from the session in
		// login-first or seamless mode, or else from the "defaultloginmode" preference.
		int iAuthMode = getAuthMode(requestKeys, null, false);
		if (iAuthMode == 0) {
			if (isLoginFirstEnabled()) {
				iAuthMode = session.getAuthMode();
			} else if (isSeamlessLoginEnabled()) {
				iAuthMode = session.getAuthMode();
			} else {
				iAuthMode = getAuthMode(requestKeys, session,
						true);
				if (Log.logger.isLoggable(Level.INFO)) {
					Log.logger.logp(Level.INFO, CLASS_NAME, METHODNAME,
							"NOT LOGINFIRST iAuthMode=" + iAuthMode);
				}
			}
		}
		return iAuthMode;
	}


	/**
	 * Determines whether the HTTP session must be recreated before a session
	 * with implicit credentials is created.
	 */
	private boolean shouldRedirectToCreateNewHttpSession(
			final RequestKeys requestKeys, final int iAuthMode) {
		return isSysPreferenceGranted("createNewSession")
				&& implicitCredentialsConfigurationRequired(iAuthMode)
				&& hasRedirectTokenInRequest(requestKeys) == false
				&& _appContext.getContainerServices() instanceof DisconnectedContainerServices;
	}

	/**
	 * True if login-first is enabled and the session uses an explicit
	 * authentication mode other than the default one.
	 */
	private boolean isLoginFirstSessionIsActiveAndNotDefaultLogin(
			WebIServerSession session, final int defaultAuthMode) {
		return session != null
				&& session.getAuthMode() != defaultAuthMode
				&& !hasImplicitCredentials(session.getAuthMode())
				&& isLoginFirstEnabled();
	}

	/**
	 * Clears the browser values of the session and detaches it from the
	 * browser settings.
	 */
	private void clearSessionValuesOnBrowserSettings(
			final WebIServerSession session) {
		BrowserSettings bs;
		bs = _appContext.getBrowserSettings();
		bs.clearSessionValues(session);
		bs.setSession(null);
	}

	/**
	 * A session can be recreated unless this is a recreation check (2)
	 * without seamless login and without new credentials.
	 */
	private boolean canRecreateFreely(final boolean containAuthInfor,
			int checkType) {
		// Refusal happens only for a recreation check (2) when neither seamless login nor new
		// credentials apply.
		return (isSeamlessLoginEnabled() || containAuthInfor || (checkType != 2)) ? true
				: false;
	}

	/**
	 * Binds the session to the browser settings and resets the theme and
	 * accessibility values from the user preferences.
	 * 
	 * @param session
	 *            the session to use
	 */
	private void resetBrowserSettings(WebIServerSession session) {

		BrowserSettings bs;
		bs = _appContext.getBrowserSettings();

		bs.clearSessionValues();
		bs.setSession(session);

		try {
			// Reset the theme based on the user preference (as indicated by the
			// current session)
			PreferencesMgr prefMgr = PreferencesMgr.getInstance();
			Preferences prefs = prefMgr.getUserPreferences(session);
			bs.setValue("colorTheme", prefs
					.getValue("colorTheme"));
			// Reset the accessibility scheme to user's preference.
			bs.setValue("acc", prefs
					.getValue("accessibility"));

		} catch (PreferencesException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "resetBrowserSettings", //$NON-NLS-1$
					e.getMessage());

		}
	}

	/**
	 * Adjust session parameters, such as working set size and session flags,
	 * according to the user preferences (unless the right is prohibited)
	 * 
	 * @throws WebObjectsException
	 * @throws WebAppException
	 */
	private void adjustSessionParameters(final WebIServerSession session)
			throws WebAppException, WebObjectsException {
		if (session != null) {
			Preferences userPrefs = null;
			PreferencesMgr prefsMgr = null;

			try {
				// Get the current user preferences
				prefsMgr = PreferencesMgr.getInstance();
				userPrefs = prefsMgr.getUserPreferences(session);

				int newSessionFlags = 0;
				int workingSetSize = 0;
				boolean recursioneRiskFlagDefined = true;

				// Session flags given in the request ("sf") take precedence
				// over the preferences.

				RequestKeys requestKeys = _appContext.getRequestKeys();

				if (requestKeys.getValueCount("sf") > 0) {
					newSessionFlags = session.getSessionFlags();
				} else {
					PreferenceLevel level;
					String val = null;

					level = EnumPreferenceLevels.USER;
					val = userPrefs.getValueFrom("promptCancelRequests",
							EnumPreferenceLevels.PROJECT);

					// When "promptCancelRequests" is 1 at project level, "cr" is read at user
					// level. Otherwise it is read at project level.
					if (!(((val != null && val.equals(String.valueOf(1)))) ? true
							: false)) {
						level = EnumPreferenceLevels.PROJECT;
					}

					val = userPrefs.getValueFrom("cr", level);

					if (val != null) {
						newSessionFlags |= HTTPHelper.fixInt(val, 0);
					} else {
						recursioneRiskFlagDefined = false;
					}

					val = userPrefs.getValueFrom("promptRemoveRequests",
							EnumPreferenceLevels.PROJECT);

					level = (val != null && val.equals(String.valueOf(1))) ? EnumPreferenceLevels.USER
							: EnumPreferenceLevels.PROJECT;

					val = userPrefs.getValueFrom("rj", level);

					if (val != null) {
						newSessionFlags |= HTTPHelper.fixInt(val, 0);
					} else {
						recursioneRiskFlagDefined = false;
					}
				}

				// working set
				if (requestKeys.getValueCount("rws") > 0) {
					workingSetSize = session.getRegularWorkingSetSize();
				} else {
					String val = userPrefs.getValue("workingSetSize");

					if (val != null) {
						workingSetSize = HTTPHelper.fixInt(val, session
								.getRegularWorkingSetSize());
					} else {
						recursioneRiskFlagDefined = false;
					}
					try {
						// Without privilege 42 the working set is set to 1.
						if (!session.getFactory().checkUserPrivilege(42)) {
							workingSetSize = 1;
						}
					} catch (WebObjectsException e) {
						// do nothing.
					}
				}

				String timeZone = userPrefs.getValue("timeZone");
				if ("0".equals(timeZone)) { //$NON-NLS-1$
					// A time zone of 0 is replaced by the default time zone.
					timeZone = WebIServerSession.DEFAULT_TIME_ZONE.getID();
				}
				session.setTimeZoneID(timeZone);

				// Test if the session flags or working set need
				// to be changed and modify if really needed
				boolean bAdjustSessionParameter = false;
				// Parameters are pushed to the server only when all of "cr", "rj" and
				// "workingSetSize" were defined and something changed. If any of them is missing,
				// the server values are left alone.
				if (recursioneRiskFlagDefined
						&& ((session.getSessionFlags() != newSessionFlags) || (session
								.getRegularWorkingSetSize() != workingSetSize))) {
					bAdjustSessionParameter = true;
				}

				if (bAdjustSessionParameter) {
					// Check if session parameters are allowed to be adjusted
					ExternalSecurity es = this.getExternalSecurity();
					bAdjustSessionParameter = es.canReconnectSession(
							_appContext.getContainerServices(), session,
							1);
				}

				if (bAdjustSessionParameter) {
					session.setSessionFlags(newSessionFlags);
					session.setRegularWorkingSetSize(workingSetSize);

					session.updateSessionParameters();
				}

				// Reset the theme based on the session
				resetBrowserSettings(session);

				validateIServerCompliance(session);
				checkForWebLicenseWarning(session);
			} catch (PreferencesException p) {
				// Nothing to do
			}
		}
	}

	/**
	 * Adjusts the session localization flags.
	 */
	private void adjustLocalizationFlags(final WebIServerSession session) {
		WebIServerSession activeSession = this.getActiveSession();
		if (activeSession != session
				&& isSessionAlive(activeSession, false)) {
			session.setDisplayLocale(activeSession.getDisplayWebLocale()
					.getLocale());
			session.setNumberLocale(activeSession.getNumberWebLocale()
					.getLocale());
			session.setMessagesLocale(activeSession.getMessagesWebLocale()
					.getLocale());
			session.setMetadataLocale(activeSession.getMetadataWebLocale()
					.getLocale());
			session.setWarehouseDataLocale(activeSession
					.getWarehouseDataWebLocale().getLocale());

		} else if (_appContext != null) {
			AuthenticationHelper.configureLocalesFromRequest(session, _appContext.getContainerServices(),	_appContext.getRequestKeys());

		}
	}

	private void generateComplianceException(final SimpleList lstLicenses)
			throws WebAppException {

		List msgList = new ArrayList();
		boolean isAdmin = isAdminUser();

		String addInfo = ""; //$NON-NLS-1$

		int complianceLevel = 0;
		int complianceLevelOiS = 0;
		int minRemainingDays = -1;
		WebProductLicenseDetails iServerLicense = null;

		for (int i = 0; i < lstLicenses.size(); i++) {
			WebLicenseDetails currentDetails = (WebLicenseDetails) lstLicenses
					.item(i);

			int complCategory = currentDetails.getComplianceCategory();
			if (complCategory == 3) {

				// keep the server license with the fewest remaining days
				if (iServerLicense == null
						|| iServerLicense.getRemainingDaysAtThisLevel() > currentDetails
								.getRemainingDaysAtThisLevel()) {
					iServerLicense = (WebProductLicenseDetails) currentDetails;
				}
			} else if (complCategory == 1) {
				if (isAdmin)
					complianceLevelOiS = currentDetails.getComplianceLevel();

			} else if (complCategory == 2
					|| complCategory == 0) {

				complianceLevel = currentDetails.getComplianceLevel();

				if (minRemainingDays == -1
						|| minRemainingDays > currentDetails
								.getRemainingDaysAtThisLevel()) {

					minRemainingDays = currentDetails
							.getRemainingDaysAtThisLevel();
				}

				switch (((WebLicenseDetails) lstLicenses.item(i))
						.getLicenseType()) {
				case 1:
					addInfo += "Web Reporter, "; //$NON-NLS-1$
					break;

				case 2:
					addInfo += "Web Analyst, "; //$NON-NLS-1$
					break;

				case 3:
					addInfo += "Web Professional, "; //$NON-NLS-1$
					break;

				case 4:
					addInfo += "Desktop Analyst, "; //$NON-NLS-1$
					break;

				case 5:
					addInfo += "Desktop Designer, "; //$NON-NLS-1$
					break;

				case 6:
					addInfo += "Architect, "; //$NON-NLS-1$
					break;

				case 7:
					addInfo += "Administrator, "; //$NON-NLS-1$
					break;

				case 8:
					addInfo += "Report Services, "; //$NON-NLS-1$
					break;

				case 9:
					addInfo += "Office, "; //$NON-NLS-1$
					break;

				case 10:
					addInfo += "OLAP Services, "; //$NON-NLS-1$
					break;

				default:
					break;
				}
			}
		}

		if (addInfo.length() > 0) {
			// remove the last , and space
			addInfo = addInfo.substring(0, addInfo.length() - 2);
		}

		// Exceeding named users
		String browserLocaleId = _appContext.getBrowserLocaleId();

		Messages messages = null;
		if (_appContext.getMessagesManager() != null) {
			messages = _appContext.getMessagesManager().getMessages(
					browserLocaleId);
		}

		if (complianceLevel > 0) {
			StringBuffer mesgBuffer = new StringBuffer();
			String hdrMess = null;
			String guMess = null;
			String duration = null;
			if (isAdmin) {

				// Retrieve the message components for admins (header message
				// displaying admin and grace period duration)
				if (messages != null) {
					hdrMess = messages.getString("mstrWeb.4427"); //$NON-NLS-1$
					guMess = messages.getString("mstrWeb.4428"); //$NON-NLS-1$
				}

				if (hdrMess == null) {
					hdrMess = "This is a notification that your RalreRix implementation may be out of compliance with your software license agreement."; //$NON-NLS-1$
					guMess = "The number of named users licensed for at least one product has been exceeded."; //$NON-NLS-1$
				}

				if (complianceLevel == 1) {
					if (messages != null) {
						duration = messages.getString("mstrWeb.4429"); //$NON-NLS-1$
					}
					if (duration == null) {
						duration = "In ## days, end users will receive an out of compliance warning message."; //$NON-NLS-1$
					}

					// At compliance level 1 the days shown to admins are the days remaining before
					// end users get warned. For example, 20 remaining days gives 5. Values under
					// 15 are shown unchanged.
					if (minRemainingDays >= 15) {
						minRemainingDays = minRemainingDays - 15;
					}
				} else if (complianceLevel == 2) {
					if (messages != null) {
						duration = messages.getString("mstrWeb.4430"); //$NON-NLS-1$
					}
					if (duration == null) {
						duration = "In ## days, the privileges associated with out of compliance products cannot be added to users, user groups, or security roles."; //$NON-NLS-1$
					}

				} else if (complianceLevel == 3) {
					if (messages != null) {
						duration = messages.getString("mstrWeb.4431"); //$NON-NLS-1$
					}
					if (duration == null) {
						duration = "The privileges associated with out of compliance products cannot be added to users, user groups, or security roles."; //$NON-NLS-1$

					}

				}

				// concat header message, guilty user message and grace period
				// duration
				mesgBuffer.append(hdrMess);
				mesgBuffer.append(" "); //$NON-NLS-1$
				mesgBuffer.append(guMess);

				if (duration != null) {

					mesgBuffer.append(" "); //$NON-NLS-1$
					if (duration.indexOf("##") >= 0) { //$NON-NLS-1$
						mesgBuffer
								.append(StringUtils
										.replaceString(
												duration,
												"##", String.valueOf(minRemainingDays))); //$NON-NLS-1$
					} else {
						// if there is no ## in the string, append it as is
						mesgBuffer.append(duration);
					}

				}

			} else {
				// for non admin users

				if (messages != null) {
					hdrMess = messages.getString("mstrWeb.2911"); //$NON-NLS-1$
					guMess = messages.getString("mstrWeb.2912"); //$NON-NLS-1$
				}
				if (hdrMess == null) {
					hdrMess = "There are not enough ## licenses available."; //$NON-NLS-1$
					guMess = "Please contact your system administrator to increase the licenses available in the system."; //$NON-NLS-1$
				}

				// Replace the last , in the add info with The word And
				String and = null;
				if (messages != null) {
					and = messages.getString("mstrWeb.2344"); //$NON-NLS-1$
				}

				int index = addInfo.lastIndexOf(","); //$NON-NLS-1$
				// The last comma is replaced by the localized "and". For example, "Web Reporter,
				// Web Analyst" becomes "Web Reporter and Web Analyst".
				if (index > 1 && index < addInfo.length() && and != null) {
					addInfo = addInfo.substring(0, index) + " " + and //$NON-NLS-1$
							+ addInfo.substring(index + 1, addInfo.length());
				}

				mesgBuffer.append(StringUtils.replaceString(hdrMess, "##", //$NON-NLS-1$
						addInfo));
				mesgBuffer.append(" "); //$NON-NLS-1$

				mesgBuffer.append(guMess);
			}

			// add the text to the message list
			msgList.add(mesgBuffer.toString());

		}

		if (iServerLicense != null) {
			StringBuffer mesgBuffer = new StringBuffer();

			String productTitle = null;

			if (messages != null) {
				productTitle = messages.getString("mstrWeb.4432"); //$NON-NLS-1$
			}
			if (productTitle == null) {
				productTitle = "RalreRix Intelligence Server"; //$NON-NLS-1$
			}

			switch (iServerLicense.getStatus()) {
			case -1:
			case 1:
				String message = null;

				// Retrieve the message for the direct notification to the user
				if (messages != null) {
					message = messages.getString("mstrWeb.3969"); //$NON-NLS-1$
				}

				if (message == null) {
					message = "RalreRix's server products require activation within ## calendar days of installation.  At least one server product has not yet been activated after installation and/or upgrade.  These product(s) will remain functional for another ### days after which they will not restart.  Please activate these products using License Manager or visit the Activation web site at ####."; //$NON-NLS-1$
				}

				// add the details
				message = StringUtils.replaceString(message, "####", //$NON-NLS-1$
						ACTIVATION_SITE);
				message = StringUtils.replaceString(message, "###", //$NON-NLS-1$
						String.valueOf(iServerLicense
								.getRemainingDaysAtThisLevel()));
				message = StringUtils
						.replaceString(
								message, "##", String.valueOf(iServerLicense.getGracePeriodDays())); //$NON-NLS-1$

				mesgBuffer.append(message);
				mesgBuffer.append(" "); //$NON-NLS-1$
				mesgBuffer.append("[" + productTitle + "]"); //$NON-NLS-1$ //$NON-NLS-2$
				break;

			case -2:
				String msg = null;
				if (messages != null) {
					msg = messages.getString("mstrWeb.4683"); //$NON-NLS-1$
				}
				if (msg == null) {
					msg = "The temporary license to run ## has expired."; //$NON-NLS-1$
				}

				msg = StringUtils.replaceString(msg, "##", productTitle); //$NON-NLS-1$

				mesgBuffer.append(msg);
				break;

			default:
				mesgBuffer
						.append("Unexpected value found when checking product license status: " + iServerLicense.getStatus() + "."); //$NON-NLS-1$ //$NON-NLS-2$
				break;
			}
			// add the text to the message list
			msgList.add(mesgBuffer.toString());

		}

		if (complianceLevelOiS > 0) {
			StringBuffer mesgBuffer = new StringBuffer();

			String hdrMess = null;
			String guMess = null;
			if (messages != null) {
				hdrMess = messages.getString("mstrWeb.4427"); //$NON-NLS-1$
				guMess = messages.getString("mstrWeb.4433"); //$NON-NLS-1$
			}
			if (hdrMess == null) {
				hdrMess = "This is a notification that your RalreRix implementation may be out of compliance with your software license agreement."; //$NON-NLS-1$
				guMess = "You are currently using more CPUs than the Intelligence Server is licensed to use."; //$NON-NLS-1$
			}
			mesgBuffer.append(hdrMess);
			mesgBuffer.append(" "); //$NON-NLS-1$
			mesgBuffer.append(guMess);

			// add the text to the message list
			msgList.add(mesgBuffer.toString());

		}

		// At this point, if the list has text, throw the exception.

		if (msgList.size() > 0) {
			StringBuffer exTxt = new StringBuffer();
			for (int i = 0; i < msgList.size(); i++) {
				exTxt.append((String) msgList.get(i));
				if (i < msgList.size() - 1) {
					exTxt.append(" "); //$NON-NLS-1$
				}
			}
			throw new WebAppException(exTxt.toString(), -31);
		}
	}

	private void validateIServerCompliance(final WebIServerSession session)
			throws WebAppException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "validateIServerCompliance",
					new Object[] { _appContext });
		}

		SimpleList licenses;

		try {
			if (session != null && hasSessionID(session)) {
				if (isAdminUser()) {
					licenses = session
							.getOutOfComplianceLicenses(new int[] {
									1, 2, 3 });
				} else {
					// Non-admins first query only categories 2 and 3. The full list, including
					// category 1, is fetched only when something is out of compliance.
					licenses = session
							.getOutOfComplianceLicenses(new int[] {
									2, 3 });

					// If any license is out of compliance, fetch the full
					// list.
					if (licenses != null && licenses.size() > 0) {
						licenses = session
								.getOutOfComplianceLicenses(new int[] {
										1, 2, 3 });
					}
				}

				if (licenses != null && licenses.size() > 0) {
					generateComplianceException(licenses);
				}
			}
		} catch (WebObjectsException woe) {
			// If an exception occurs, the login is allowed to proceed.
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "validateIServerCompliance");
		}

	}

	/**
	 * Checks for warnings with the web product license and throws an exception
	 * if a warning needs to be displayed. Does nothing if all is ok with the
	 * license.
	 * 
	 * @throws WebAppException
	 */
	private void checkForWebLicenseWarning(final WebIServerSession session)
			throws WebAppException {
		try {

			if (Log.logger.isLoggable(Level.FINEST)) {
				Log.logger.logp(Level.FINEST, CLASS_NAME,
						"checkForWebLicenseWarning", "ENTRY", //$NON-NLS-1$
						session);
			}

			try {
				ProductLicenseInfo productInfo = LicensingSupport.getInstance()
						.getProductLicenseInfo(Integer.MAX_VALUE);
				String message = null;

				Messages messages = null;

				if (this._appContext.getMessagesManager() != null) {
					messages = this._appContext.getMessagesManager()
							.getMessages(this._appContext.getBrowserLocaleId());
				}

				if (!LicensingHelper.isLicensedProduct(productInfo)) {
					message = getMessageString(
							"mstrWeb.3964", //$NON-NLS-1$
							messages,
							"The license to run RalreRix Web on this server is not valid or cannot be found.  Please ensure you have a valid license before using RalreRix Web."); //$NON-NLS-1$
				} else if (!LicensingHelper.isFunctionalProduct(productInfo)
						|| LicensingHelper.showExpirationWarning(productInfo,
								isAdminUser())) {
					message = LicensingHelper.getLicensingMessage(productInfo,
							messages, true);
				}

				if (message != null) {

					throw new WebAppException(
							message,
							-43);
				}

			} catch (LicensingException le) {
				throw new WebAppException(le);
			}
		} finally {
			if (Log.logger.isLoggable(Level.FINEST)) {
				Log.logger.logp(Level.FINEST, CLASS_NAME,
						"checkForWebLicenseWarning", //$NON-NLS-1$
						"RETURN");
			}
		}
	}

	/**
	 * @param messages
	 * @param key
	 * @param defaultValue
	 * @return Returns the localized message from the messages manager if
	 *         successful, else the default value is returned.
	 */
	private static String getMessageString(String key, Messages messages,
			String defaultValue) {
		String mess = null;

		if (messages != null) {
			mess = messages.getString(key);
		}

		if (mess == null) {
			mess = defaultValue;
		}

		return mess;
	}

	/**
	 * Uses request parameters to find the information about the active session
	 * and set all the appropriate flags.
	 * 
	 * @returns an active session
	 * @throws WebAppException
	 *             when all possible actions to create a session fail
	 */
	public WebIServerSession initActiveSessionFromRequest()
			throws WebAppException {
		return initActiveSessionFromRequest(null);
	}

	/**
	 * Similar to initActiveSessionFromRequest() except more cases can be
	 * handled because more information is known about the request.
	 * 
	 * @param currentComponent
	 *            the recently requested page
	 */
	public WebIServerSession initActiveSessionFromRequest(
			ServletWebComponent currentComponent) throws WebAppException {
		return initActiveSessionFromRequest(currentComponent, false);
	}

	/**
	 * Similar to initActiveSessionFromRequest() except more cases can be
	 * handled because more information is known about the request.
	 * 
	 * @param currentComponent
	 *            the recently requested page
	 */
	public WebIServerSession initActiveSessionFromRequest(
			ServletWebComponent currentComponent, boolean isInMobileApp)
			throws WebAppException {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME,
					"initActiveSessionFromRequest", "ENTRY");
		}

		try {

			int port = 0;
			String serverName = null;
			String projectName = null;
			RequestKeys requestKeys = _appContext.getRequestKeys();

			String sessionKey = requestKeys.getValue("sessionKey");

			if (sessionKey != null && sessionKey.length() > 0) {
				WebIServerSession session = _sessionList.getByKey(sessionKey);

				// activate if the session is still available
				if (session != null) {
					session.setActive();
				}
			} else {
				// 1. Check for server
				String defaultServerName = ""; //$NON-NLS-1$

				serverName = HTTPHelper.fixString(requestKeys,
						"Server", defaultServerName);
				projectName = HTTPHelper.fixString(requestKeys,
						"Project", defaultServerName);
				String sPort = HTTPHelper.fixString(requestKeys,
						"Port", defaultServerName);

				// If the server name is missing but a project is given, use
				// the server of the active session.
				if (StringUtils.isEmpty(serverName)) {
					if (StringUtils.isNotEmpty(projectName)) {
						serverName = getActiveSession().getServerName();
					}
				}

				if (StringUtils.isEmpty(serverName)) {

					if (currentComponent != null) {
						serverName = currentComponent.getCurrentServer();
						projectName = currentComponent.getCurrentProject();
						sPort = currentComponent.getCurrentPort();
					} else {

						String mstrWeb = requestKeys
								.getValue("mstrWeb");

						if (!StringUtils.isEmpty(mstrWeb)) {
							FlatStateTokenizer st = new FlatStateTokenizer(
									mstrWeb);

							// The first token holds the server, project and
							// port
							st = new FlatStateTokenizer(st.nextStr());

							serverName = st.nextStr(); // server
							projectName = st.nextStr(); // projectName
							sPort = st.nextStr(); // port
						}
					}
				}

				port = 0;

				if (!StringUtils.isEmpty(serverName)) {

					try {
						// A missing or non-numeric port becomes 0.
						port = Integer.parseInt(sPort);
					} catch (Exception ex) {
						// If the port is unknown, put 0.
						port = 0;
					}

					WebIServerSession session;

					try {				
						session = getSession(serverName, port, projectName);

						if (session == null) {
							session = createNewSession(projectName, serverName,
									port);
						}

						session.setActive();

					} catch (MSTRUncheckedException e) {
						// Clean up all the existing sessions.
						invalidateCurrentSessions();

					}

				}
			}

			// New credentials drop the current sessions unless "ru" is 1 or the request comes from
			// the mobile app.
			if (this.hasNewCredentials(requestKeys)
					&& !String.valueOf(1).equals(
							requestKeys.getValue("ru", 0))
					&& !isInMobileApp) {
				invalidateCurrentSessions();
			}

			WebIServerSession activeSession = (WebIServerSession) _sessionList
					.getActiveSession();

			// if the login mode is not allowed for the project,
			// Close the invalid sessions so the user gets to log in.

			if (hasSessionID(activeSession)) {
				if (!isLoginModeEnabled(activeSession)) {
					closeSession(activeSession);
				}
			}

			if (hasSessionID(activeSession)) {
				if (_appContext.getBrowserSettings() != null) {
					_appContext.getBrowserSettings().setSession(activeSession);
				}
			} else {
				if (_appContext != null) {
					AuthenticationHelper.configureLocalesFromRequest(
							activeSession, _appContext.getContainerServices(),	_appContext.getRequestKeys());
				}
			}

			return activeSession;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASS_NAME,
						"initActiveSessionFromRequest", "RETURN"); //$NON-NLS-1$
			}
		}

	}

	/**
	 * Gets the end of an URL formed from the servlet without a leading or
	 * trailing slash, i.e. "servletName/rootImage".
	 * 
	 */
	private String getApplicationURL() {
		boolean useJavaSessionCookies = true;

		/*
		 * The session id is appended when the "useCookies" preference is 1.
		 */
		try {
			PreferencesMgr mgr = PreferencesMgr.getInstance();
			Preferences oSysPrefs = mgr.getSysDefaultPreferences();
			String val = oSysPrefs.getValue("useCookies");
			useJavaSessionCookies = (val != null
					&& val.equals(String.valueOf(1))) ? false : true;
		} catch (PreferencesException e) {

		}

		return _appContext.getServletPath()
				+ _appContext.getRootName()
				+ ((!useJavaSessionCookies && _appContext.getContainerServices() instanceof ServletContainerServices) ? ";" //$NON-NLS-1$
						+ "jsessionid"
						+ "="
						+ _appContext.getContainerServices().getSessionID() : ""); //$NON-NLS-1$
	}

	/**
	 * Attempts to locate a existing WebIServerSession object for a particular
	 * server and project. If the session does not exist a new one is generated.
	 * The validity of the session is not determined.
	 * The session is NOT active automatically.
	 * 
	 * @param strServer
	 *            string containing the server to connect to.
	 * @param nPort
	 *            Port to connect on.
	 * @param strProjectName
	 *            Name of the project desired
	 * @return WebIServerSession
	 */
	@Override
	public WebIServerSession getSession(String strServer, int nPort,
			String strProjectName) {
		if (isSysPreferenceGranted("automaticallyFindIServer")) {
			try {
				AdminBean adminBeanA = (AdminBean) BeanFactory.getInstance()
						.newBean("AdminBean");
				adminBeanA.setBeanContext(_appContext);
				adminBeanA.collectData();

				AdminServersList list = adminBeanA.getAdminServersList();
				boolean iServerExists = false;
				for (int i = 0; i < list.size(); i++) {
					AdminServer s = (AdminServer) list.get(i);
					if (StringUtils.isEqualIgnoreCase(strServer, s.getName())) {
						iServerExists = true;
						break;
					}
				}
				if (!iServerExists && StringUtils.isNotEmpty(strProjectName)) {
					boolean projectFound = false;
					for (int j = 0; j < list.size(); j++) {
						WebIServerSession session = WebObjectsFactory
								.getInstance().getIServerSession();
						AdminServer s = (AdminServer) list.get(j);
						session.setServerName(s.getName());
						session.setServerPort(nPort);
						session.setProjectID("");
						adjustLocalizationFlags(session);

						WebProjectInstances projectSource = session
								.getFactory().getProjectSource()
								.getProjectsInCluster();

						for (int k = 0; k < projectSource.size(); k++) {
							String name = ((WebProjectInstance) projectSource
									.get(k)).getProjectName();

							if (StringUtils.isEqualIgnoreCase(strProjectName,
									name)) {
								strServer = s.getName();
								projectFound = true;
								break;
							}
						}
						if (projectFound) {
							break;
						}
					}
				}

			} catch (WebObjectsException we) {
				if (Log.logger.isLoggable(Level.SEVERE)) {
					Log.logger.logp(Level.SEVERE, CLASS_NAME, "getSession", we
							.getMessage(), we);
				}
			} catch (WebBeanException be) {
				if (Log.logger.isLoggable(Level.SEVERE)) {
					Log.logger.logp(Level.SEVERE, CLASS_NAME, "getSession", be
							.getMessage(), be);
				}
			}
		}

		WebIServerSession[] lSessions;

		if (strProjectName == null) {
			lSessions = _sessionList.getByServer(strServer, nPort);
		} else {
			lSessions = _sessionList.getByServerProject(strServer, nPort,
					strProjectName);
		}

		// The first session already matching the server, port and project is reused before any new
		// one is built.
		if (lSessions != null && lSessions.length > 0) {
			return lSessions[0];
		}

		// No existing session, must find a suitable session to copy or use to
		// create a new one
		WebIServerSession recreateableSession = null;
		WebIServerSession currentSession = null;
		boolean copyAuthPref = false;

		if (_sessionList.size() > 0) {
			currentSession = (WebIServerSession) _sessionList.getActiveSession();
		}

		// In login-first mode the login-first session is copied
		if (isLoginFirstEnabled()) {
			if (_loginFirstContainer.isInitialized()) {
				recreateableSession = _loginFirstContainer
						.getLoginFirstSession();
				copyAuthPref = true;
			}
		}

		// With seamless login the active session is copied
		else if (isSeamlessLoginEnabled()) {
			recreateableSession = currentSession;

			try {
				if (recreateableSession != null
						&& StringUtils.isNotEmpty(recreateableSession.getSessionID(false))) {
					copyAuthPref = true;
				}
			} catch (WebObjectsException wo) {
				// No ID, no copy.
				copyAuthPref = false;
			}
		}

		WebIServerSession newSession;

		if (recreateableSession != null) {
			newSession = copySession(recreateableSession, strProjectName,
					strServer, nPort);
		} else {
			newSession = createNewSession(strProjectName, strServer, nPort);
		}

		//
		// Determine if the associated method can be used with the new type of
		// access.
		//
		int newMode = 0;
		int availableAuthModes = 0;
		if (copyAuthPref) {
			availableAuthModes = getAuthModes(newSession);
			int connectionMode = newSession.getAuthMode();
			// A copied auth mode is kept only if its bit is in the allowed mask. Otherwise the
			// initial auth mode is used.
			if ((availableAuthModes & connectionMode) == 0) {
				// the given authentication method is not allowed, select
				// the default.
				newMode = getInitialAuthMode(newSession);
			}
		} else {
			// Simply set the mode to the allowed authentication method
			newMode = getInitialAuthMode(newSession);
		}

		if (newMode != 0) {
			newSession.setAuthMode(newMode);
		}

		// Making the new session may change which session is active, so the previous active
		// session is restored.
		if (currentSession != null) {
			currentSession.setActive();
		}

		return newSession;

	}

	/**
	 * Create a new session and set the relevant connection properties.
	 * 
	 * @param strProjectName
	 * @param strServer
	 * @param nPort
	 * @return the new session
	 */
	WebIServerSession createNewSession(String strProjectName, String strServer,
			int nPort) {
		WebIServerSession newSession = _sessionList.newSession();
		newSession.setServerName(strServer);
		newSession.setServerPort(nPort);
		newSession.setProjectName(strProjectName);
		newSession.setPartialURL(getApplicationURL());
		return newSession;
	}

	/**
	 * Copy a session and set the relevant connection properties.
	 * 
	 * @param recreateableSession
	 * @param strProjectName
	 * @param strServer
	 * @param nPort
	 * @return the new session
	 */
	WebIServerSession copySession(WebIServerSession recreateableSession,
			String strProjectName, String strServer, int nPort) {
		WebIServerSession newSession = _sessionList.newSession(
				recreateableSession, strProjectName, strServer, nPort);
		newSession.setPartialURL(getApplicationURL());
		return newSession;
	}

	/**
	 * Removes all session information.
	 */
	private void invalidateCurrentSessions() {
		WebIServerSession currentSession = (WebIServerSession) _sessionList
				.getActiveSession();

		boolean retainFirstSession = isLoginFirstEnabled();

		if (retainFirstSession) {
			WebIServerSession s = null;
			// Close the first active session, remove the others that external
			// security closes, and reset the login-first object
			for (int i = _sessionList.size() - 1; i >= 0; i--) {
				s = (WebIServerSession) _sessionList.get(i);

				if (s.isActive() && retainFirstSession) {
					retainFirstSession = false;

					closeSession(s);

				} else {
					boolean bCloseMstrSession = false;

					if (hasSessionID(s)) {

						// ask external security only when a session has been
						// created.
						bCloseMstrSession = getExternalSecurity()
								.closeSessionOnLogout(
										_appContext.getRequestKeys(),
										_appContext.getContainerServices(), s);
					}

					if (bCloseMstrSession) {
						_sessionList.remove(s, bCloseMstrSession);
					}
				}
			}

			_loginFirstContainer.clear();

		} else {
			closeSession(currentSession);

			clearCaches();

		}
	}

	/**
	 * Sets up the active WebIServerSession to use the given login, password
	 * and authentication mode.
	 * 
	 * @param login
	 *            String indicating the login
	 * @param password
	 *            String indicating the password
	 * @throws WebAppException
	 */
	public void setCredentials(String login, String password,
			int nAuthenticationMode) throws WebAppException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setCredentials",
					"RETURN", new String[] { login, "",
							String.valueOf(nAuthenticationMode) }); //$NON-NLS-1$ //$NON-NLS-2$
		}

		try {

			Boolean isAllowed = false;
			try {
				isAllowed = "1".equals(PreferencesMgr.getInstance()
						.getSysDefaultPreferences()
						.getValue(
								"enableMultiProjectsSessionsWithSSO"));
			} catch (PreferencesException e) {
			}

			// Existing sessions are dropped unless the "enableMultiProjectsSessionsWithSSO" system
			// preference is "1".
			if (!isAllowed) {
				invalidateCurrentSessions();
			}

			if (isLoginFirstEnabled()) {
				_loginFirstContainer.setLoginFirstCredentials(login, password,
						nAuthenticationMode, null);
			}

			WebIServerSession session = (WebIServerSession) _sessionList
					.getActiveSession();

			session.setLogin(login);
			session.setPassword(password);
			session.setAuthMode(nAuthenticationMode);
			session.setPartialURL(getApplicationURL());

			if (nAuthenticationMode == 64) {
				setupTrustInformation(session,
						64);
			} else if (nAuthenticationMode == 2) {
				setSIDValue(session);
			} else if (nAuthenticationMode == 128) {
				AuthenticationHelper.setupIntegrated(session, _appContext);
			} else if (nAuthenticationMode == 256 ) {
				if (StringUtils.isEmpty(getAccessToken(session))) {
					throw new WebAppException(
							"Unable to login - Usher access token not found");
				}
			}
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASS_NAME, "setCredentials",
						"RETURN");
			}
		}
	}

	/**
	 * Sets up the active WebIServerSession to use the username and password
	 * supplied in the request.
	 * 
	 * @param requestKeys
	 *            the ES request keys info
	 * @throws WebAppException
	 *             if the credentials could not be set up
	 */
	private void setCredentials(final RequestKeys requestKeys)
			throws WebAppException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setCredentials",
					"RETURN");
		}

		try {
			invalidateCurrentSessions();

			WebIServerSession session = (WebIServerSession) _sessionList
					.getActiveSession();

			String login = requestKeys.getValue("Uid", 0);
			String pwd = getPassword(requestKeys);
			int authModeRequested = getAuthMode(requestKeys, session, true);

			if (isLoginFirstEnabled()) {
				_loginFirstContainer.setLoginFirstCredentials(login, pwd,
						authModeRequested, requestKeys.getValue("tsvc"));
			}

			session.setLogin(login);
			session.setPassword(pwd);
			session.setAuthMode(authModeRequested);
			session.setPartialURL(getApplicationURL());

			if (requestKeys.getValueCount("at") > 0) {
				try {
					session.setApplicationType(requestKeys
							.getIntValue("at", 0));
				} catch (NumberFormatException e) {
					if (Log.logger.isLoggable(Level.SEVERE)) {
						Log.logger.logp(Level.SEVERE, CLASS_NAME,
								"setCredentials", e.getMessage(), e);
					}
				}
			}

			if (requestKeys.getValueCount("rws") > 0) {
				try {

					session
							.setRegularWorkingSetSize(requestKeys
									.getIntValue("rws",
											0));

				} catch (NumberFormatException e) {
					if (Log.logger.isLoggable(Level.SEVERE)) {
						Log.logger.logp(Level.SEVERE, CLASS_NAME,
								"setCredentials", e.getMessage(), e);
					}

				}
			}

			// Get the session flags if exist
			if (requestKeys.getValueCount("sf") > 0) {
				try {
					session.setSessionFlags(requestKeys.getIntValue(
							"sf", 0));
				} catch (NumberFormatException e) {
					if (Log.logger.isLoggable(Level.SEVERE)) {
						Log.logger.logp(Level.SEVERE, CLASS_NAME,
								"setCredentials", e.getMessage(), e);
					}

				}
			}

			if (authModeRequested == 64) {
				setupTrustInformation(session,
						64);
			} else if (authModeRequested == 2) {
				setSIDValue(session);
			} else if (authModeRequested == 128) {
				AuthenticationHelper.setupIntegrated(session, _appContext);
			} else if (authModeRequested == 256) {
				if (StringUtils.isEmpty(getAccessToken(session))) {
					throw new WebAppException(
							"Unable to login - Usher access token not found");
				}
			}
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASS_NAME, "setCredentials",
						"RETURN");
			}
		}
	}

	/**
	 * Lets external security process the login form.
	 * 
	 * @param loginStyle
	 *            4 for the login-first session, otherwise the active session
	 *            is used
	 * @throws WebAppException
	 *             if the login form was not accepted
	 */
	private void processLoginForm(int loginStyle) throws WebAppException {
		// Check the request values on the login page.
		String password = getPassword(_appContext.getRequestKeys());

		_loginFormError = null;

		// Set login/password
		MSTRLoginForm mlf = new MSTRLoginForm();
		WebIServerSession session;

		if (loginStyle == 4) {
			session = _loginFirstContainer.getLoginFirstSession();
		} else {
			session = getActiveSession();

			mlf.setServerName(session.getServerName());
			mlf.setProjectName(session.getProjectName());
			mlf.setServerPort(session.getServerPort());
		}

		mlf.setAuthMode(session.getAuthMode());
		mlf.setLoginName(session.getLogin());
		mlf.setPassword(password);
		mlf.setWebIServerSession(session);

		// Let's process the MSTR login form before returning.
		boolean processed = getExternalSecurity()
				.processMSTRLoginForm(_appContext.getRequestKeys(),
						_appContext.getContainerServices(), mlf, loginStyle);

		if (processed && mlf.getWebIServerSession() != null) {
			if (mlf.getWebIServerSession() != session) {
				session.populate(mlf.getWebIServerSession());
			}
		} else {
			String msg = mlf.getFormErrorMessage();

			if (msg == null || msg.length() == 0) {
				if (_appContext.getMessages() != null) {
					msg = _appContext.getMessages().getString(
							"mstrWeb.1186");
				} else {
					msg = ""; //$NON-NLS-1$
				}
			}

			WebAppException wae = new WebAppException(msg,
					-28);
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "processLoginForm",
					"EXCEPTION", wae);
			_loginFormError = wae;
			if (isLoginFirstEnabled()) {
				_loginFirstContainer.clear();
			}
			throw wae;
		}
	}

	/**
	 * The given session has enough information to create a server object.
	 * 
	 * @param session
	 * 
	 * @return true if the given session has enough information to create a
	 *         server object, false otherwise.
	 */
	private boolean sessionCanBeCreated(WebIServerSession session) {
		if (hasImplicitCredentials(session.getAuthMode())
				|| StringUtils.isNotEmpty(session.getLogin())) {
			return true;
		}
		return false;
	}

	/**
	 * Checks whether the session is alive.
	 * 
	 * @param bForce
	 *            true if the session ID should be requested first
	 */
	private static boolean isSessionAlive(WebIServerSession session,
			boolean bForce) {
		boolean bSessionAlive = false;
		try {
			if (bForce) {
				session.getSessionID();
			}
			bSessionAlive = session.isAlive();
		} catch (WebObjectsException woe) {
		}
		return bSessionAlive;
	}

	/**
	 * The session has an ID. That's how we know.
	 * 
	 * @param session
	 *            the session to check
	 * @return true if there's a session ID, false otherwise
	 */
	private static boolean hasSessionID(WebIServerSession session) {
		boolean hasId = false;

		if (session != null) {
			try {
				hasId = (session.getSessionID(false) != null && session
						.getSessionID(false).length() > 0);
			} catch (WebObjectsException e) {
				// may happen if there's no session ID
			}
		}

		return hasId;
	}

	/**
	 * Checks the system preferences to determine if login-first mode is
	 * enabled.
	 * 
	 * @return the preference settings
	 */
	protected static boolean isLoginFirstEnabled() {
		return isSysPreferenceGranted("loginFirst");
	}

	/**
	 * Checks the system preferences to determine if seamless login is enabled.
	 * 
	 * @return the preference setting
	 */
	protected boolean isSeamlessLoginEnabled() {
		return isSysPreferenceGranted("allowSeamlessLogin");
	}

	/**
	 * Checks the system preferences to see if a particular preference is
	 * checked.
	 * 
	 * @param preferenceName
	 *            the name of the preference
	 * 
	 * @return true if the preference is set, false otherwise.
	 */
	private static boolean isSysPreferenceGranted(final String preferenceName) {
		String value = getDefaultPreference(preferenceName);
		return (value != null && value.equals("1")); //$NON-NLS-1$
	}

	/**
	 * Gets the value of the default system preferences for a particular
	 * preference
	 * 
	 * @param preferenceName
	 * @return the value, or null if not available
	 */
	private static String getDefaultPreference(final String preferenceName) {
		Preferences result = null;

		PreferencesMgr mngr = PreferencesMgr.getInstance();

		try {
			result = mngr.getSysDefaultPreferences();
		} catch (PreferencesException e) {
			// do nothing
		}

		return (result != null ? result.getValue(preferenceName) : null);
	}

	/**
	 * Returns preferences assigned to the system, and overridden per project by
	 * the specified session. If these cannot be retrieved, the system default
	 * preferences are returned.
	 * 
	 * @param session
	 *            the session to use for getting the project-specific settings
	 * 
	 * @return the preferences, or null if there are none no matter where you
	 *         look
	 */
	private Preferences getServerProjectPreferences(WebIServerSession session) {
		Preferences result;

		try {
			result = PreferencesMgr.getInstance().getSysDefaultPreferences(
					session);
		} catch (Exception e) {
			try {
				result = PreferencesMgr.getInstance().getSysDefaultPreferences();
			} catch (Exception e2) {
				result = null;

				e2.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Returns the initial authentication method that should be used for the
	 * given project.
	 * 
	 * @param session
	 * 
	 * @return the allowed authentication mode if exactly one is allowed,
	 *         otherwise the "defaultloginmode" preference (0 when auto login is
	 *         disabled).
	 */
	protected int getInitialAuthMode(WebIServerSession session) {
		int nInitialAuthMethod = 0;

		int authMode = getAuthModes(session);

		// A mask with exactly one bit set selects that mode. Any other mask, including 0, falls
		// back to "defaultloginmode", unless auto login was switched off with "autoLogin" "0".
		switch (authMode) {
		case 1:
		case 2:
		case 4:
		case 8:
		case 16:
		case 32:
		case 64:
		case 128:
		case 256:
			nInitialAuthMethod = authMode;
			break;
		default:
			if (_appContext.getBrowserSettings() != null
					&& isAutoLoginDisabled()) {
				// do nothing
			} else {
				Preferences prefs = getServerProjectPreferences(session);
				nInitialAuthMethod = HTTPHelper.fixInt(prefs
						.getValue("defaultloginmode"),
						0);
			}
		}

		return nInitialAuthMethod;
	}

	/**
	 * Save the state of a session list.
	 * 
	 * @param saveBuffer
	 *            StringBuffer to save list to.
	 * @param mode
	 *            the save mode (0, 1 or 2)
	 * @throws UnsupportedOperationException
	 *             Is capability is not supported.
	 */
	public void saveState(StringBuffer saveBuffer, int mode)
			throws UnsupportedOperationException {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "saveState",
					"ENTRY",
					new String[] { saveBuffer.toString(),
							String.valueOf(mode) }); 
		}

		try {

			int sType;

			switch (mode) {
			case 0:
				saveBuffer.append(getActiveSession().saveState(mode));
				break;

			case 1:
			case 2:
				sType = mode;
				if (isSeamlessLoginEnabled()) {
					sType = 2;
				}

				// The "m" prefix marks login-first state. The tokens are written in the order
				// restoreState reads them back.
				if (isLoginFirstEnabled() && _loginFirstContainer.isInitialized()) {
					// Tokens: "m", login-first session, session list,
					// user name, administrator flag
					FlatStateSerializer ts = new FlatStateSerializer();

					ts.addStr("m");

					StringBuffer sb = new StringBuffer(1024);

					_loginFirstContainer.saveState(sb);
					ts.addStr(sb.toString());

					sb.delete(0, sb.length());
					_sessionList.saveState(sb, sType);
					ts.addStr(sb.toString());

					ts.addStr(_userNameCache);
					ts.addBooleanObj(_isAdminUser);
					saveBuffer.append(ts.getState());
				} else {
					_sessionList.saveState(saveBuffer, sType);
				}

				break;

			default:
				break;
			}
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASS_NAME, "saveState",
						"RETURN");
			}
		}

	}

	/**
	 * 
	 * Restore the state of a session list. An ISAX-style restore mechanism not
	 * supported.
	 * 
	 * @param parentObject
	 *            Parent class responsible for the data.
	 * @param namespaceURI
	 *            Namespace of the element.
	 * @param localName
	 *            Local name of the element.
	 * @param qName
	 *            Qualified name of the element.
	 * @param atts
	 *            Attributes of the element.
	 * @throws UnsupportedOperationException
	 *             Capability is not supported.
	 */
	public boolean restoreState(SAXSupport parentObject, String namespaceURI,
			String localName, String qName, Attributes atts) {
		throw new UnsupportedOperationException(
				"XML format for session list savestate not supported."); //$NON-NLS-1$
	}

	/**
	 * Restores the state of the all the list.
	 */
	public boolean restoreState(String statestring) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "restoreState",
					"ENTRY", statestring);
		}

		boolean success = true;
		init();

		try {
			// Plain session list state is assumed unless the string starts with "m". The user name
			// and admin flag are optional trailing tokens.
			if (statestring.startsWith("m")) {
				FlatStateTokenizer ft = new FlatStateTokenizer(statestring);
				ft.nextStr();

				// Tokens: "m", login-first session, session list,
				// user name, administrator flag

				String loginFirstToken = ft.nextStr();
				String currentSessionToken = ft.nextStr();

				_loginFirstContainer.restoreState(loginFirstToken);
				restoreSessionListState(_sessionList, currentSessionToken);

				if (ft.hasMoreTokens()) {
					_userNameCache = ft.nextStr();
				}

				if (ft.hasMoreTokens()) {
					_isAdminUser = ft.nextBooleanObj();
				}

			} else {
				// state saved without the login-first information
				success = restoreSessionListState(_sessionList, statestring);
			}

			return success;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASS_NAME, "restoreState",
						"RETURN", String.valueOf(success));
			}
		}

	}

	/**
	 * Restore the passed in string to the session list state.
	 */
	@Override
	protected boolean restoreSessionListState(WebIServerSessionList sessionList,
			String statestring) {
		boolean success = super.restoreSessionListState(sessionList, statestring);

		WebIServerSession session;
		for (int i = 0; i < sessionList.size(); i++) {
			session = (WebIServerSession) sessionList.get(i);
			session.setPartialURL(getApplicationURL());
		}

		return success;
	}

	/**
	 * True if there are credentials provided during login-first mode.
	 * 
	 * @return true if there's been a login-first mode
	 */
	public boolean hasCredentials() {
		return _loginFirstContainer.isInitialized();
	}

	/**
	 * Returns the one of the user names associated with the sessions managed by
	 * this manager object.
	 * 
	 * @return the user's name
	 */
	public String getUserName() {
		String result = ""; //$NON-NLS-1$

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getUserName",
					"ENTRY");
		}

		try {
			loadTempUserInfo();
			result = _userNameCache;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger
						.logp(Level.FINE, CLASS_NAME, "getUserName",
								"RETURN", result);
			}
		}

		return result;
	}

	/**
	 * Gets the description associated with a message ID using the language
	 * prefered on this request.
	 * 
	 * @param messageID
	 *            the ID of the message
	 * @return the descriptor.
	 */
	private String getDescriptor(final int messageID) {
		if (Log.logger.isLoggable(Level.FINEST)) {
			Log.logger.entering(CLASS_NAME, "getDescriptor", String
					.valueOf(messageID));
		}

		String rsDescription = "mstrWeb" + '.' + messageID;
		String msgDescription = "[na]"; //$NON-NLS-1$

		if (_appContext.getMessages() != null) {
			msgDescription = _appContext.getMessages().getString(
					rsDescription);
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getDescriptor", msgDescription);
		}
		return msgDescription;
	}

	/**
	 * Returns the specified project's allowed authentication methods
	 * 
	 * @param session
	 *            the session to check the authentication methods of
	 * 
	 * @return the allowed authentication modes as a bit mask
	 */
	@Override
	public int getAvailableAuthModes(WebIServerSession session) throws WebAppException{
		if (session == null) {
			throw new IllegalArgumentException("Session must not be null");
		}
		try {
			Preferences prefs = PreferencesMgr.getInstance()
					.getSysDefaultPreferences(session);

			String enforcedAuth;
			if (Boolean.parseBoolean(prefs
					.getValue("overrideProjectLoginModes"))) {
				enforcedAuth = prefs
						.getValueFrom(
								"enabledloginmode",
								EnumPreferenceLevels.SYSTEM);
			} else {
				enforcedAuth = prefs
						.getValue("enabledloginmode");
			}
			return Integer.parseInt(enforcedAuth);
		} catch (PreferencesException e) {
			throw new WebAppException(e);
		}
	}

	public int getAvailableWebLoginModes(WebIServerSession session) throws WebAppException {
		if (session == null) {
			throw new IllegalArgumentException("Session must not be null");
		}
		try {
			Preferences prefs = PreferencesMgr.getInstance()
					.getSysDefaultPreferences(session);

			String enforcedLogin;
			if (Boolean.parseBoolean(prefs
					.getValue("overrideProjectLoginModes"))) {
				enforcedLogin = prefs
						.getValueFrom(
								"enabledwebloginmode",
								EnumPreferenceLevels.SYSTEM);
			} else {
				enforcedLogin = prefs
						.getValue("enabledwebloginmode");
			}
			return Integer.parseInt(enforcedLogin);
		} catch (PreferencesException e) {
			throw new WebAppException(e);
		}
	}
	private int getAuthModes(WebIServerSession session) {
		try {
			return getAvailableAuthModes(session);
		} catch (Exception e) {
			return 0;
		}
	}

	private int getWebLoginModes(WebIServerSession session) {
		try {
			return getAvailableWebLoginModes(session);
		} catch (Exception e) {
			return 0;
		}
	}
	/**
	 * Sets the SID in the session using the header defined in
	 * <code>NT_LOGIN_SUPPORT_HEADER_NAME</code> as the source of the SID.
	 * 
	 * @param session
	 *            the session to change
	 */
	private void setSIDValue(WebIServerSession session) {
		if (Log.logger.isLoggable(Level.FINEST)) {
			Log.logger.entering(CLASS_NAME, "setSIDValue");
		}

		// _sidSet makes the header SID get applied once until clearSIDValue runs. A later session
		// in between receives no token.
		if (!_sidSet) {
			try {
				ContainerServices services = _appContext
						.getContainerServices();

				if (services != null) {
					String sidValue = services
							.getHeaderValue(NT_LOGIN_SUPPORT_HEADER_NAME);

					if (sidValue != null && sidValue.length() > 0) {
						session.setToken(sidValue);
						_sidSet = true;
					}
				}
			} catch (Exception e) {
				Log.logger.logp(Level.SEVERE, CLASS_NAME, "setSIDValue",
						"EXCEPTION", e);
			}
		}

		if (Log.logger.isLoggable(Level.FINEST)) {
			Log.logger.exiting(CLASS_NAME, "setSIDValue");
		}
	}

	/**
	 * Clears the SID from the session
	 * 
	 * @param session
	 *            the session to change
	 */
	private void clearSIDValue(WebIServerSession session) {
		if (Log.logger.isLoggable(Level.FINEST)) {
			Log.logger.entering(CLASS_NAME, "clearSIDValue");
		}

		if (_sidSet) {
			try {
				session.clearToken();
				_sidSet = false;
			} catch (Exception e) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "clearSIDValue",
						e.getMessage());
			}
		}

		if (Log.logger.isLoggable(Level.FINEST)) {
			Log.logger.exiting(CLASS_NAME, "clearSIDValue");
		}
	}

	/**
	 * @return true of auto login is disabled. False otherwise.
	 */
	private boolean isAutoLoginDisabled() {
		return _appContext.getBrowserSettings() != null
				&& "0".equals(_appContext.getBrowserSettings().getHttpSessionValue( //$NON-NLS-1$
						"autoLogin"));
	}

	/**
	 * Determines if the request contains new credentials.
	 * 
	 * @param requestKeys
	 *            the ES request keys parameters
	 * @return true if new credentials are present in the request, false
	 *         otherwise
	 */
	private boolean hasNewCredentials(RequestKeys requestKeys) {
		boolean hasNewCredentials = false;

		String urlEvent = requestKeys.getValue(GenericWebEvent.URL_EVENT_NAME);
		if (StringUtils.isNotEmpty(urlEvent)) {
			try {
				int urlEventID = Integer.parseInt(urlEvent);
				// These event IDs are treated as never carrying new credentials.
				if (urlEventID == 10001
						|| urlEventID == 3042) {
					// These events never carry new credentials.
					return false;
				}
			} catch (NumberFormatException nfe) {
				// in case the urlEvent is not a number, nothing needs to be done.
			}
		}

		if (getWebLoginMode(requestKeys) != 0
				|| hasImplicitCredentials(getAuthMode(requestKeys, null, false))) {
			hasNewCredentials = true;
		}
		
		try {
			// A guest request with "aliveDenyGuest" reuses the alive session.
			if (StringUtils.isEqualIgnoreCase(
					requestKeys.getValue("aliveDenyGuest"),
					String.valueOf(true))
					&& getAuthMode(requestKeys, null, false) == 8) {

				if (getActiveSession().isAlive()) {
					return false;
				}
			}
		} catch (WebObjectsException ex) {
		}

		// When the request contains a login name, use a new identity.
		String username = requestKeys.getValue("Uid");
		if (username != null && username.length() > 0) {

			if (!hasNewCredentials && _appContext != null
					&& _appContext.getContainerServices() != null) {
				String requestMethod = _appContext.getContainerServices()
						.getMethod();
				// A login name in a GET request does not count as new credentials unless
				// "allowLoginByUrl" is granted or implicit credentials are already present.
				if (!isSysPreferenceGranted("allowLoginByUrl")
						&& !StringUtils.isEmpty(requestMethod)
						&& "get"
								.compareToIgnoreCase(requestMethod) == 0) {
					return false;
				}

			}

			hasNewCredentials = true;
		}
		return hasNewCredentials;

	}

	/**
	 * Returns the authentication set on the current page or the preferenced
	 * authentication method, depending on the preferences.
	 * 
	 * @param session
	 *            the session to check
	 * @param defaultIfNotFound
	 *            returns 0 if false
	 * 
	 * @return the authentication mode to use
	 */
	private int getAuthMode(RequestKeys requestKeys,
			WebIServerSession session, boolean defaultIfNotFound) {
		String value = requestKeys.getValue("ConnMode");

		if (value != null) {
			try {
				return Integer.parseInt(value);
			} catch (NumberFormatException e) {
				Log.logger.logp(Level.SEVERE, CLASS_NAME, "getAuthMode",
						"EXCEPTION", e);
			}
		}

		return defaultIfNotFound ? HTTPHelper.fixInt(
				getServerProjectPreferences(session).getValue(
						"defaultloginmode"), 0)
				: 0;
	}

	/**
	 * Returns the password found on the request parameters.
	 * 
	 * @param requestKeys
	 *            the request parameters
	 * 
	 * @return the new password if present, otherwise the password, or null
	 *         if no password was present in the request.
	 */
	private String getPassword(final RequestKeys requestKeys) {
		// "newPwd" takes precedence over "Pwd" whenever it is present, even if it is empty.
		String pwd = requestKeys.getValue("Pwd");
		if(requestKeys.getValue("newPwd")!=null)
		{
			pwd = requestKeys.getValue("newPwd");
		}
		return pwd;
		

	}

	/**
	 * @param session
	 * @return true if the authentication mode of the session is allowed
	 */
	private boolean isAuthModeEnabled(WebIServerSession session) {
		boolean passwordNeeded = true;

		int authMode = getAuthModes(session);
		int loginMode = session.getAuthMode();
		passwordNeeded = (loginMode & authMode) != 0 ? true : false;
		return passwordNeeded;
	}

	/**
	 * Clears the browser values of the session and closes the session if
	 * external security asks for it on logout.
	 * 
	 * @param curSession
	 */
	protected void closeSession(WebIServerSession curSession) {
		clearSessionValuesOnBrowserSettings(curSession);

		boolean bCloseMstrSession = false;

		if (hasSessionID(curSession)) { // ask external security only when a
										// session has been created.
			bCloseMstrSession = getExternalSecurity().closeSessionOnLogout(
					_appContext.getRequestKeys(),
					_appContext.getContainerServices(), curSession);
		}

		try {
			if (bCloseMstrSession) {
				int iSessionFlags = curSession.getSessionFlags();

				// close with the logout flags
				curSession.setSessionFlags(65536);
				curSession.closeSession();

				// restore the flags for consistency reasons.
				curSession.setSessionFlags(iSessionFlags);
			}
		}

		catch (WebObjectsException e) {
			Log.logger
					.logp(
							Level.WARNING,
							CLASS_NAME,
							"closeSession", "Could not close session", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Determines whether implicit credentials need configuration
	 * 
	 * @param authMode
	 *            the authentication mode
	 * 
	 * @return true if credentials need setting, false otherwise.
	 */
	private boolean implicitCredentialsConfigurationRequired(final int authMode) {
		return hasImplicitCredentials(authMode) && !isAutoLoginDisabled();
	}

	/**
	 * Returns the login mode found in the request parameters, or 0 when not
	 * found or bad format.
	 * 
	 * @param requestKeys
	 *            the request parameters
	 * 
	 * @return the login mode
	 */
	private int getWebLoginMode(final RequestKeys requestKeys) {
		int loginMode = 0;
		String LoginModeString = requestKeys
				.getValue("LoginMode");

		if (StringUtils.isNotEmpty(LoginModeString)) {
			try {
				loginMode = Integer.parseInt(LoginModeString);
			} catch (NumberFormatException nfe) {
				Log.logger.logp(Level.SEVERE, CLASS_NAME, "isWebLoginMode",
						"EXCEPTION", nfe);

				loginMode = 0;
			}
		}

		return loginMode;
	}

	/**
	 * Checks if the session uses an allowed login mode and login method. The
	 * login method is read from the session's extra property "wlm".
	 * 
	 * @param session
	 *            the session to check
	 * 
	 * @returns true if access is allowed, false if the user has used a login
	 *          method that is not allowed
	 */
	private boolean isLoginModeEnabled(WebIServerSession session) {
		boolean isEnabled = false;
		int loginMode = 0;

		String loginModeStr = session
				.getExtraProperty("wlm");
		if (StringUtils.isNotEmpty(loginModeStr)) {
			loginMode = HTTPHelper.fixInt(loginModeStr, 0);
		}

		// With login mode 0 the authentication mode must also be allowed
		isEnabled = isWebLoginModeEnabled(loginMode, session)
				&& (loginMode != 0 || isAuthModeEnabled(session));

		return isEnabled;
	}

	/**
	 * Checks if the particular login method is enabled.
	 * 
	 * @param loginMode
	 *            the login mode
	 * 
	 * @return true if the login mode is enabled, false otherwise
	 */
	private boolean isWebLoginModeEnabled(int loginMode, WebIServerSession session) {
		boolean isEnabled = false;

		switch (loginMode) {
		case 0: {
			isEnabled = true;
			break;
		}
		case 1: {
			isEnabled = isFacebookLoginEnabled(session);
			break;
		}
		default:
			break;
		}

		return isEnabled;
	}

	/**
	 * Checks to see if Facebook connect is enabled. Facebook connect is enabled
	 * when all of the following conditions are met:
	 * <ul>
	 * <li>Facebook mode is enabled in the system preferences.</li>
	 * <li>The web login modes of the session include Facebook.</li>
	 * </ul>
	 * 
	 * @return true if Facebook connect is enabled, false otherwise.
	 */
	private boolean isFacebookLoginEnabled(WebIServerSession session) {
		Preferences preferences = null;
		PreferencesMgr manager;
		String enableFacebook = null;

		manager = PreferencesMgr.getInstance();

		try {
			preferences = manager.getSysDefaultPreferences();
		} catch (PreferencesException e) {
			// do nothing
		}

		enableFacebook = (preferences != null ? preferences
				.getValue("enableFacebookLogin") : null);

		// Facebook login needs "enableFacebookLogin" set to "1" and bit 1 present in the web login
		// modes.
		return (enableFacebook != null
				&& enableFacebook.equalsIgnoreCase("1") && (getWebLoginModes(session) & 1) != 0);
	}

	/**
	 * Sets the authentication token, if any, on a session
	 * 
	 * @param session
	 *            the session to change
	 */
	private void setTokens(final WebIServerSession session) {
		if (session.getAuthMode() == 2) {
			setSIDValue(session);
		} else if (session.getAuthMode() == 64) {
			session.setTrustToken(getTrustToken(session));
		}
	}

	/**
	 * Clears the authentication token, if any, on a session
	 * 
	 * @param session
	 *            the session to change
	 */
	private void clearTokens(final WebIServerSession session) {
		if (session.getAuthMode() == 2) {
			clearSIDValue(session);
		} else if (session.getAuthMode() == 64) {
			session.setTrustToken(null);
		}
	}

	/**
	 * Determines whether the authentication mode provides its credentials
	 * implicitly.
	 * 
	 * @param authMode
	 *            the authentication mode under which a session is requested
	 * 
	 * @return true if no username or password has to be prompted.
	 */
	private static boolean hasImplicitCredentials(final int authMode) {
		switch (authMode) {
		case 2:
		case 8:
		case 64:
		case 128:
		case 256:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Returns true if there are any parameters in the request related to session
	 * flags or working set.
	 * 
	 * @param requestKeys
	 *            the ES request keys info
	 * @return true if there are session parameters in the request, false otherwise.
	 */
	private static boolean hasSessionParametersInRequest(
			final RequestKeys requestKeys) {
		return (requestKeys.getValueCount("sf") > 0
				|| requestKeys.getValueCount("rws") > 0);
	}

	/**
	 * Returns true if there are any parameters in the request related to locale
	 * ID.
	 * 
	 * @param requestKeys
	 *            the ES request keys info
	 * @return true if there are session locale ID in the request, false
	 *         otherwise.
	 */
	private static boolean hasLocaleParametersInRequest(
			final RequestKeys requestKeys) {
		return (requestKeys
				.getValueCount("dslid") > 0
				|| requestKeys
						.getValueCount("nlid") > 0
				|| requestKeys
						.getValueCount("mdlid") > 0 || requestKeys
				.getValueCount("whlid") > 0);
	}

	/**
	 * Checks the browser settings for a known redirect token. If so, the token
	 * is considered spent and true is returned, otherwise the token is not
	 * touched and false is returned.
	 * 
	 * @param requestKeys
	 *            the request parameters
	 * 
	 * @return true if the token was present, false otherwise
	 */
	private boolean hasRedirectTokenInRequest(RequestKeys requestKeys) {
		String tokenValue = _appContext.getBrowserSettings().getValue(
				"r_d1446");

		// A redirect token is single-use. It is removed once matched, so a second request with it
		// is treated as having none.
		if (StringUtils.isNotEmpty(tokenValue)
				&& _redirectTokenSet.containsKey(tokenValue)) {

			synchronized (_redirectTokenSet) {
				_redirectTokenSet.remove(tokenValue);
			}
			return true;
		}

		return false;
	}

	/**
	 * Returns a new Redirect token.
	 */

	public static String getNewRedirectToken() {
		String token = GUID_Generator.getGUID();
		synchronized (_redirectTokenSet) {
			_redirectTokenSet.put(token, null);
		}
		return token;
	}

	/**
	 * Updates the active session (in the session list).
	 * 
	 * @param updatedActiveSession
	 *            the updated session to become the active one in the list
	 */
	public void updateActiveSession(WebIServerSession updatedActiveSession)
			throws WebObjectsException {
		updatedActiveSession.isAlive();
		WebIServerSession currentSession;
		int size = _sessionList.size();
		// Dead sessions on the same project, server and port are dropped before the updated
		// session is added as a new active copy.
		for (int i = size - 1; i >= 0; i--) {
			currentSession = (WebIServerSession) _sessionList.get(i);

			if (!currentSession.isAlive()
					&& StringUtils.isEqualIgnoreCase(currentSession
							.getProjectName(), updatedActiveSession
							.getProjectName())
					&& StringUtils.isEqualIgnoreCase(currentSession
							.getServerName(), updatedActiveSession
							.getServerName())
					&& currentSession.getServerPort() == updatedActiveSession
							.getServerPort()) {
				// Drop the dead session of the same project and server
				_sessionList.remove(currentSession, true);

				closeSession(currentSession);
				clearCaches();
			}
		}

		WebIServerSession newSession = _sessionList.newSession();
		newSession.populate(updatedActiveSession);
		setActiveSession(newSession.getKey());
	}

	private String getAccessToken(WebIServerSession session) {
		String accessToken = null;

		if (session != null) {
			if (StringUtils.isEmpty(session.getAccessToken())) {
				// Get access token from the usher login session attribute
				accessToken = (String) this._appContext.getContainerServices()
						.getSessionAttribute(
								"usherLogin");
				// Fall back to the browser settings value when the session
				// attribute is not available.
				if (StringUtils.isEmpty(accessToken)) {
					accessToken = this._appContext.getBrowserSettings()
							.getValue(
									"usherLogin");
					// The value found in the browser settings is copied into the HTTP session
					// attribute, so the next lookup finds it there.
					this._appContext.getContainerServices().setSessionAttribute("usherLogin", accessToken);
				}
				if (StringUtils.isNotEmpty(accessToken)) {
					session.setAccessToken(accessToken);
				}
			} else {
				accessToken = session.getAccessToken();
			}
		}
		return accessToken;
	}

	private boolean isUsherAuthenticationEnabled(int authModeRequested) {
		return (256 == authModeRequested);

	}
	
	
	private String getTrustedAuthProvider() {
		Preferences preferences = null;
		PreferencesMgr manager;
		String trustedAuthProvider = null;

		manager = PreferencesMgr.getInstance();

		try {
			preferences = manager.getSysDefaultPreferences();
		} catch (PreferencesException e) {
			// do nothing
		}

		trustedAuthProvider = (preferences != null ? preferences
				.getValue("trustedAuthProvider") : null);

		return trustedAuthProvider;
	}


	private boolean isThisTrustedAuthMethodEnabled(int authModeRequested) {
		boolean isEnabled = false;

		int nSetValue = 0;

		nSetValue = Integer.parseInt(getTrustedAuthProvider());
		isEnabled = (authModeRequested == nSetValue);

		return isEnabled;
	}
	
	private void addGroupsToSession(WebIServerSession session) {

		String strXML = BaseAuthenticationHelper
				.getGroupsXML(getTrustedAuthProperties(),
						getTrustedAuthProvider(), _appContext.getContainerServices());
		
		if (StringUtils.isNotEmpty(strXML)) {
			session.setExtraParams(strXML);
		}
	}
	
	private boolean isValidUsherUser(WebIServerSession aSession, int authModeRequested) throws WebAppException {
		
		boolean isValid = true;
		if (isUsherAuthenticationEnabled(authModeRequested) && aSession != null) {
			String accessToken = getAccessToken(aSession);
			isValid = StringUtils.isNotEmpty(accessToken);			
		}
		return isValid;
	}

	@Override
	public int buildLastMessageKey(String... targetedNode) {
		int key = 0;
		WebIServerSession s;
		try {
			s = getActiveSession();
			String userName = _appContext.getRequestKeys().getValue("Uid", 0);
			if (StringUtils.isEmpty(userName)) {
				userName = s.getLogin();
			}
			
			StringBuilder bsString = new StringBuilder();
			// A node name is used only when exactly one argument is passed. No argument, a null
			// array or several arguments fall back to the active session's server name.
			String nodeName  = targetedNode == null || targetedNode.length != 1 ? s.getServerName() : targetedNode[0];
			bsString.append(nodeName.toLowerCase());	// servername
			bsString.append(s.getProjectID());			// project id
			bsString.append(userName.toLowerCase());	// login account
			
			// The key is the hash of lower-cased server name, project ID and lower-cased login.
			// For example "node1" + project ID + "admin" gives one int. Different nodes of the
			// same cluster give different keys, which is why getLastMsgID retries each node.
			key = bsString.toString().hashCode();
		} catch (WebObjectsException e) {
			e.printStackTrace();
		} catch(IllegalArgumentException e) {
			e.printStackTrace();
		}
		return key;
	}

	@Override
	public int getLastMessageKey() {
		return _lastMsgKey;
	}
	
	/*******************************************
	 * PRIVATE CLASS FOR HANDLING LOGIN-FIRST  *
	 *******************************************/
	/**
	 * Keeps the session used to log in before a project is chosen.
	 */

	class LoginFirstContainer {
		private WebIServerSession loginFirstSession;
		private boolean isExternalSecuritySession;
		private boolean isInitialized;
		private boolean isESCalled;

		LoginFirstContainer() {
			init();
		}

		/**
		 * Resetting the login-first state also clears the outer user name, password-expired and
		 * admin caches, so they are reloaded for the next login.
		 */
		protected void init() {
			loginFirstSession = null;
			isExternalSecuritySession = false;
			isInitialized = false;
			// Must clear the resources associated to this session manager.
			WebAppSessionManagerImpl.this._userNameCache = null;
			WebAppSessionManagerImpl.this._needNewPswd = false;
			WebAppSessionManagerImpl.this._isAdminUser = null;
			isESCalled = false;
		}

		boolean isESCalled() {
			return this.isESCalled;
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
			boolean containAuthInfor;
			ExternalSecurity es;
			int checkResult;

			this.isESCalled = true;
			es = getExternalSecurity();
			final RequestKeys requestKeys = _appContext.getRequestKeys();
			checkResult = es.handlesAuthenticationRequest(requestKeys,
					_appContext.getContainerServices(),
					4);

			// Results returned by external security
			switch (checkResult) {
			case 1: {
				containAuthInfor = hasNewCredentials(requestKeys);

				if (containAuthInfor) {
					// New credentials in the request may require a new HTTP
					// session.
					if (isSysPreferenceGranted("createNewSession")
							&& _appContext.getContainerServices() instanceof ServletContainerServices) {
						_appContext.getContainerServices()
								.invalidateHttpSession();
					}

					setLoginFirstCredentials(requestKeys
							.getValue("Uid"),
							getPassword(requestKeys), 
							getAuthMode(requestKeys,
									null, true),
									requestKeys.getValue("tsvc"));

					// Check if the credentials are invalid
					processLoginForm(4);

					// Now gets the login provider
					int loginMode = getWebLoginMode(requestKeys);
					if (loginMode != 0
							&& getExternalSecurity() instanceof AbstractExternalSecurity) {
						((AbstractExternalSecurity) (getExternalSecurity()))
								.getWebLoginProvider(loginMode)
								.setupWebIServerSession(loginFirstSession,
										requestKeys,
										_appContext.getContainerServices());
					}
				} else {
					//
					// Catch all other cases
					//
					int authModeRequested = getAuthMode(
							requestKeys, null, true);
					// Implicit credentials with an empty login are set only when usher is not
					// used, auto login is allowed, and no new HTTP session redirect is required.
					if (!isUsherAuthenticationEnabled(authModeRequested) && implicitCredentialsConfigurationRequired(authModeRequested)) {

						if (isSysPreferenceGranted("createNewSession")
								&& hasRedirectTokenInRequest(requestKeys) == false
								&& _appContext.getContainerServices() instanceof DisconnectedContainerServices) {

							// Invalidate the current HTTP session, and redirect
							// to the login page/custom page.
							_appContext.getContainerServices()
									.invalidateHttpSession();
							throw new RedirectCreateHttpSessionException();

						} else {
							setLoginFirstCredentials("", "", authModeRequested,null); //$NON-NLS-1$ //$NON-NLS-2$

						}
					}
				}

				// Login-first continues only with a login or implicit credentials. Without them
				// the regular login page is required, reported as -1.
				if (loginFirstSession != null
						&& WebAppSessionManagerImpl.this
								.sessionCanBeCreated(loginFirstSession)) {

					// Test if the web mode is allowed for the project.
					if (!WebAppSessionManagerImpl.this
							.isLoginModeEnabled(loginFirstSession)) {
						WebAppException wae = new WebAppException(
								"Invalid Login Mode",
								-44);
						throw wae;
					}
				} else {
					// Without enough information the user has to log in
					// through the regular login page.
					throw new WebAppException(
							"Forward to regular login page is required", -1); //$NON-NLS-1$
				}
				break;
			}

			case 2: {
				WebIServerSession webIServerSession = es.getWebIServerSession(
						requestKeys, _appContext.getContainerServices());

				if (webIServerSession != null
						&& WebAppSessionManagerImpl.this
								.isLoginModeEnabled(webIServerSession)) {
					// The external security session is copied into a fresh session and marked as
					// external. getServers then queries only its server.
					loginFirstSession = WebObjectsFactory.getInstance()
							.getIServerSession();
					if (webIServerSession.getAuthMode() == 64) {
						webIServerSession
								.setTrustToken(getTrustToken(webIServerSession));
					}
					webIServerSession.setPartialURL(getApplicationURL());
					loginFirstSession.populate(webIServerSession);
					isInitialized = true;
					isExternalSecuritySession = true;
					break;
				}
				throw new WebAppException("", -27); //$NON-NLS-1$
			}

			case 3: {
				throw new WebAppException(
						"Forward to custom login page is required", -25); //$NON-NLS-1$
			}

			default:
				break;
			} // switch

			_appContext.getBrowserSettings().setHttpSessionValue(
					"autoLogin", "1");
			return loginFirstSession;
		}

		/**
		 * Sets up the WebIServerSession used to start the login procedure.
		 * The locales are configured from the request and the two-step
		 * verification code is set.
		 * 
		 * @param login
		 *            the login
		 * @param password
		 *            the password credentials
		 * @param authMode
		 *            the authentication mode
		 * @param twoStepCode
		 *            the two-step verification code
		 * 
		 * @return the configured session
		 */
		WebIServerSession setLoginFirstCredentials(final String login,
				final String password, int authMode, final String twoStepCode) {
			// Create a new session.
			if (loginFirstSession == null) {
				loginFirstSession = WebObjectsFactory.getInstance()
						.getIServerSession();
			}

			loginFirstSession.setLogin(login);
			loginFirstSession.setPassword(password);
			loginFirstSession.setAuthMode(authMode);
			loginFirstSession.setPartialURL(getApplicationURL());

			isInitialized = true;
			isExternalSecuritySession = false;
			if (_appContext != null) {
				AuthenticationHelper.configureLocalesFromRequest(
						loginFirstSession,
						_appContext.getContainerServices(),
						_appContext.getRequestKeys());
			}

			loginFirstSession.setTwoStepVerificationCode(twoStepCode);
			return loginFirstSession;
		}

		/**
		 * Clears this object's internal data
		 */
		void clear() {
			this.init();
		}

		/**
		 * Fills startbuffer with a representation of this object. The token
		 * format is as follows:
		 * "<external security session>~<serialized session>".
		 * 
		 * @param startbuffer
		 *            the stream that will contain the saved information
		 */
		void saveState(StringBuffer startbuffer) {
			if (isInitialized()) {
				startbuffer.append(
						isExternalSecuritySession ? "t" : "f").append( //$NON-NLS-1$ //$NON-NLS-2$
						DELIMITOR);
				startbuffer.append(loginFirstSession.saveState(2));
			}
		}

		/**
		 * Restores this object data from a string.
		 * 
		 * @param state the string representation of this object
		 */
		void restoreState(String state) {
			if (loginFirstSession == null) {
				loginFirstSession = WebObjectsFactory.getInstance()
						.getIServerSession();
			}
			if (state.startsWith("t")) { //$NON-NLS-1$
				// True, the login-first session is a session created using
				// external security.
				isExternalSecuritySession = true;
			} else {
				isExternalSecuritySession = false;
			}

			// The state always starts with a one-character flag and the "~" delimiter written by
			// saveState, so the serialized session begins at index 2. For example "t~abc" restores
			// "abc" as an external security session.
			String serializedSession = state.substring(2); // skip the flag and the delimiter

			// Restore the serialized login-first session
			this.loginFirstSession.restoreState(serializedSession);
			isInitialized = true;
			UsherSessionHelper usherSessionHelper = loginFirstSession.getUsherSessionHelper();
			try {	
				if (usherSessionHelper.hasUsherConfiguration() && loginFirstSession.getAuthMode()== 256) {
					getAccessToken(loginFirstSession);
				}
			} catch (WebObjectsException e) {
				if (Log.logger.isLoggable(Level.SEVERE)) {
					Log.logger.logp(Level.SEVERE, CLASS_NAME, "restoreState", e
							.getMessage(), e);
				}
			}
		}

	}
}
