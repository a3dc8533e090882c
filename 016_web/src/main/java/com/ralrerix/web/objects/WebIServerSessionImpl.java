/*
 * Holds the connection and login settings for one server session kept in a web session list, and
 * creates, reuses, duplicates, closes and rebuilds the server-side session id that those settings
 * describe. Setters for server, port, project, auth mode and client id call clearSession, so the
 * current id is dropped whenever one of them changes. createNewSessionID fills an
 * IDSSXMLServerSession through initAuthInfo and applies the native NT SID only around
 * createSession. createSession first makes or reuses a master session and then, when a project is
 * known, a project session on top of it. fillSpecificInfo and restoreSpecificInfo write and read
 * one ordered token stream. After a restore, hReconstructSessionId turns the restored id into a
 * master session id for the current node, while licence, user-info and trim-preference results
 * stay cached until a new id or clearSession resets them.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.MSTRMessage;
import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.NativeUtils;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.WebTools;
import com.ralrerix.utils.WebURLDecoder;
import com.ralrerix.utils.WebURLEncoder;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.cache.CacheHint;
import com.ralrerix.utils.encryptedobject.EncryptedObject;
import com.ralrerix.utils.encryptedobject.EncryptedObjectException;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.log.LoggerHelper;
import com.ralrerix.utils.log.SessionLogger;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.objects.admin.licensing.LicenseSource;
import com.ralrerix.web.objects.admin.users.WebUser;
import com.ralrerix.web.objects.admin.users.WebUserEntity;
import com.ralrerix.web.objects.localization.LocaleResolvePolicy;
import com.ralrerix.web.objects.localization.RegionalOptionsHelper;
import com.ralrerix.web.objects.localization.WebLocale;
import com.ralrerix.web.objects.localization.WebLocalizationFactory;
import com.ralrerix.web.preferences.EnumPreferenceLevels;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.webapi.ACMPreferenceReader;
import com.ralrerix.webapi.ACMSessionIdResolver;
import com.ralrerix.webapi.ACMSessionReconstructor;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.EnumCipher;
import com.ralrerix.webapi.IDSSXMLAdmin;
import com.ralrerix.webapi.IDSSXMLObjectServer;
import com.ralrerix.webapi.IDSSXMLServerSession;
import com.ralrerix.webapi.IDSSXMLSessionId;
import com.ralrerix.webapi.IDSSXMLSessionIdParser;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.StringWrapper;
import com.ralrerix.webapi.acm.ACMClusterInfo;
import com.ralrerix.webapi.acm.ACMCreateSessionParams;
import com.ralrerix.webapi.acm.ACMGSSCredential;

import java.io.UnsupportedEncodingException;
import java.security.Principal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import org.ietf.jgss.GSSCredential;
import org.xml.sax.SAXException;

/**
 * Fields such as mSessionId, masterSessionId, login, password, ownerList and factory are inherited
 * from WebSessionInfoImpl. This class reads and replaces them as the server session is created,
 * cloned or restored.
 */
class WebIServerSessionImpl extends WebSessionInfoImpl implements WebIServerSession, WebIServerSessionTrusted {
	private static final String CLASSNAME = "com.ralrerix.web.objects.WebIServerSessionImpl";
	/**
	 * Cached licence compliance result. Null means not computed yet, and an empty list means
	 * nothing is out of compliance. clearSession, setSessionID, createNewSessionID and a failed
	 * XML parse set it back to null, so the next query asks the server again.
	 */
	List<WebLicenseDetails> invalidLicenses;
	private String partialURL = "";
	/**
	 * Object server shared by every instance, fetched once from WebUtils when the class loads.
	 */
	private static IDSSXMLObjectServer os = WebUtils.getObjectServer();
	/**
	 * Non-null only between a restoreSpecificInfo that used a string table and the following
	 * resolveCachedStrings. It holds table keys in place of the server name, project name and
	 * client id.
	 */
	private WebIServerSessionImpl.StringLookupContainer strLookup = null;
	private String serverName;
	private String projectName;
	private String clientID;
	private int regularWorkingSetSize;
	private int searchWorkingSetSize;
	/**
	 * Bit flags sent when a session is created, modified or closed. The constructor seeds them as
	 * the OR of two system-level preferences.
	 */
	private int sessionFlags;
	private int portNumber;
	private int authMode;
	/**
	 * Auth mode of the source session, recorded when this session is filled from another one.
	 * While authMode is 512, fillSpecificInfo and isMDUser use this value instead of authMode.
	 */
	private int originalAuthMode;
	/**
	 * False until an auth mode is chosen explicitly or a session is created. While it stays false,
	 * setSessionID switches authMode to 8, and session creation with mode 8 is then refused.
	 */
	private boolean authModeSet;
	private WebObjectInfo userInfo;
	private boolean hydraSessionExists;
	private int applicationType;
	private String clientVersion;
	private static final String NT_LOGIN_SUPPORT_LIBRARY_NAME = "MBNTVSUP";
	/**
	 * Written once by the static block. When it is false, setNTSID and clearNTSID never call the
	 * native methods.
	 */
	private static boolean _libInitSuccessful;
	/**
	 * trimPreferenceKnown makes getTrimReportCellPreference look the preference up only once per
	 * instance, even when that lookup failed.
	 */
	private boolean trimPreferenceKnown;
	private boolean trimPreference;
	/**
	 * Set by setToken when the token is a String. It is applied natively only while a session is
	 * being created.
	 */
	private String ntSID;
	private String projectDSSID;
	private String trustToken;
	private String LDAPDN;
	private GSSCredential delegCred;
	private Principal userPrincipal;
	private String sessionKey;
	private String twoStepVerificationCode;
	private String accessToken;
	private String orgID;
	private String messageID;
	private String lastMessageID;
	private String confSessionID;
	private String extraParams;
	private String resCode;
	protected WebLocale mdLocale;
	protected WebLocale whdLocale;
	protected WebLocale msgsLocale;
	/**
	 * Time in milliseconds of the last successful isAlive check. Null forces the next check to go
	 * past the cached shortcut.
	 */
	private Long lastAlive;
	/**
	 * Created on the first setExtraProperty call, or on restore when at least one property was
	 * saved. It is serialized only for deep copies.
	 */
	private HashMap<String, String> extraProps;
	private UsherSessionHelper usherSession;
	private LocaleResolvePolicy localeResolvePolicy;

	// Native support for impersonating an NT SID during login; optional at runtime
	static {
		try {
			NativeUtils.loadMSTRLibrary(NT_LOGIN_SUPPORT_LIBRARY_NAME);
			_libInitSuccessful = true;
		} catch (UnsatisfiedLinkError e) {
			// The failure is logged and not rethrown, so the class still loads and NT SID handling
			// is skipped for the life of the process.
			_libInitSuccessful = false;
			Log.logger.logp(Level.WARNING, "com.ralrerix.web.objects.WebIServerSessionImpl", "<clinit>",
					"Unable to load native library (MBNTVSUP): " + e.getMessage(), e);
		}
	}

	/**
	 * Starts with an empty server name, project and client id, port 0, auth mode 1 not marked as
	 * set, application type 6, and working-set sizes 10 and 1. System-level default preferences
	 * can then replace the flags and the regular working-set size.
	 */
	WebIServerSessionImpl(WebObjectsFactory factory, WebIServerSessionList ownerList) {
		super(factory, ownerList);
		this.delegCred = null;
		this.partialURL = "";
		this.strLookup = null;
		this.sessionType = 1;
		this.setServerNameInternal("");
		this.portNumber = 0;
		this.projectName = "";
		this.clientID = "";
		this.clientVersion = this.getWebVersion();
		this.regularWorkingSetSize = 10;
		this.searchWorkingSetSize = 1;
		this.sessionFlags = 0;
		// Keeps the preference lookups below from logging errors. The finally block turns logging
		// back on whichever way the lookups end.
		LoggerHelper.setSuppressNextErrorLog(true);

		try {
			Preferences userDefaultPreferences = PreferencesMgr.getInstance().getUserDefaultPreferences();

			try {
				// Both preferences must parse as integers, or sessionFlags stays 0. For example,
				// values 1 and 4 give flags 5.
				this.configureSessionFlag(
						Integer.parseInt(userDefaultPreferences.getValueAt("rj", EnumPreferenceLevels.SYSTEM)),
						Integer.parseInt(userDefaultPreferences.getValueAt("cr", EnumPreferenceLevels.SYSTEM)));
			} catch (Exception e) {
				;
			}

			try {
				// A missing or non-numeric workingSetSize preference keeps the default of 10.
				this.regularWorkingSetSize = Integer
						.parseInt(userDefaultPreferences.getValueAt("workingSetSize", EnumPreferenceLevels.SYSTEM));
			} catch (Exception e) {
				;
			}
		} catch (PreferencesException e) {
			;
		} finally {
			LoggerHelper.setSuppressNextErrorLog(false);
		}

		this.userInfo = null;
		this.hydraSessionExists = false;
		this.authMode = 1;
		this.authModeSet = false;
		this.applicationType = 6;
		this.invalidLicenses = null;
		this.trimPreferenceKnown = false;
		this.ntSID = null;
		this.trustToken = null;
		this.sessionKey = null;
	}

	/**
	 * Combines the two preference values with a bitwise OR, so 3 and 6 give 7.
	 */
	private void configureSessionFlag(int flagsA, int flagsB) {
		this.sessionFlags = flagsA | flagsB;
	}

	/**
	 * Null becomes an empty string. Upper-casing here also covers names that copySession and
	 * createCopy assign straight to the field.
	 */
	public String getServerName() {
		return this.serverName != null ? this.serverName.toUpperCase(Locale.getDefault()) : "";
	}

	/**
	 * A new server invalidates the current session. setServerNameInternal is used instead wherever
	 * the session must survive.
	 */
	public void setServerName(String serverName) {
		this.setServerNameInternal(serverName);
		this.clearSession();
	}

	/**
	 * Null is stored as an empty string so the isEmpty check in createNewSessionID works. Other
	 * names are upper-cased with the default locale, so "host1" is stored as "HOST1".
	 */
	private void setServerNameInternal(String serverName) {
		if (serverName == null) {
			this.serverName = "";
		} else {
			this.serverName = serverName.toUpperCase(Locale.getDefault());
		}

	}

	boolean hasHydraSession() {
		return this.hydraSessionExists;
	}

	public int getServerPort() {
		return this.portNumber;
	}

	public void setServerPort(int portNumber) {
		this.portNumber = portNumber;
		this.clearSession();
	}

	/**
	 * Resolves the name lazily from projectDSSID through WebProjectLookup and caches it. Returns
	 * an empty string when neither name nor id is known. A lookup failure is rethrown unchecked
	 * because this getter declares no checked exception.
	 */
	public String getProjectName() {
		if (StringUtils.isEmpty(this.projectName)) {
			if (StringUtils.isEmpty(this.projectDSSID)) {
				return "";
			}

			try {
				this.projectName = WebProjectLookup.getInstance().getProjectName(this, this.projectDSSID);
			} catch (WebObjectsException e) {
				throw new MSTRUncheckedException(e);
			}
		}

		return this.projectName;
	}

	public String getPartialURL() {
		return this.partialURL;
	}

	public void setPartialURL(String partialURL) {
		this.partialURL = partialURL;
	}

	public void setLocaleResolvePolicy(LocaleResolvePolicy localeResolvePolicy) {
		this.localeResolvePolicy = localeResolvePolicy;
	}

	/**
	 * Adds a webserver element carrying the partial URL only when one is set. With an empty URL,
	 * the builder is left untouched.
	 */
	void addWebServerExtParam(XMLBuilder xml) {
		if (StringUtils.isNotEmpty(this.partialURL)) {
			xml.addChild("webserver").addText(this.partialURL).closeElement();
		}

	}

	/**
	 * Mirrors getProjectName: the id is resolved lazily from the project name and cached. Returns
	 * null, not an empty string, when neither is known.
	 */
	public String getProjectID() throws WebObjectsException {
		if (StringUtils.isEmpty(this.projectDSSID)) {
			if (StringUtils.isEmpty(this.projectName)) {
				return null;
			}

			this.projectDSSID = WebProjectLookup.getInstance().getProjectID(this, this.projectName);
		}

		return this.projectDSSID;
	}

	/**
	 * Dropping the id makes getProjectID resolve it again from the new name. setProjectID drops
	 * the name the same way.
	 */
	public void setProjectName(String projectName) {
		this.projectName = projectName;
		this.projectDSSID = null;
		this.clearSession();
	}

	public void setProjectID(String projectID) {
		this.projectDSSID = projectID;
		this.projectName = null;
		this.clearSession();
	}

	public int getAuthMode() {
		return this.authMode;
	}

	public GSSCredential getGSSCredential() {
		return this.delegCred;
	}

	public void setGSSCredential(GSSCredential credential) {
		this.delegCred = credential;
	}

	/**
	 * authModeSet is raised after clearSession, so the new mode counts as explicitly chosen for
	 * the next session creation.
	 */
	public void setAuthMode(int authMode) {
		this.authMode = authMode;
		this.clearSession();
		this.authModeSet = true;
	}

	public String getClientID() {
		return this.clientID;
	}

	public void setClientID(String clientID) {
		this.clientID = clientID;
		this.clearSession();
	}

	public String getClientVersion() {
		return this.clientVersion;
	}

	public void setClientVersion(String clientVersion) {
		this.clientVersion = clientVersion;
	}

	public int getRegularWorkingSetSize() {
		return this.regularWorkingSetSize;
	}

	public void setRegularWorkingSetSize(int regularWorkingSetSize) {
		this.regularWorkingSetSize = regularWorkingSetSize;
	}

	public int getSearchWorkingSetSize() {
		return this.searchWorkingSetSize;
	}

	public void setSearchWorkingSetSize(int searchWorkingSetSize) {
		this.searchWorkingSetSize = searchWorkingSetSize;
	}

	public int getSessionFlags() {
		return this.sessionFlags;
	}

	/**
	 * Unlike the other setters, this keeps the current session and only marks the state dirty.
	 */
	public void setSessionFlags(int flags) {
		this.sessionFlags = flags;
		this.setDirty(true);
	}

	/**
	 * Copies the server, port and application type onto the server session. If the server is not
	 * connected and auto-connect is on, it connects first; if the server is still not connected,
	 * it logs and throws. It then copies the working-set sizes, GSS credential and principal. The
	 * LDAP DN, trust token and session key are passed only when they are non-null.
	 */
	static void initAuthInfo(IDSSXMLServerSession iServerSession, WebIServerSessionTrusted authInfo)
			throws WebObjectsException {
		initConnInfo(iServerSession, authInfo);

		try {
			// Outside the web application (auto-connect on) the session connects its server itself.
			if (!WebTools.isConnected(authInfo.getServerName(), authInfo.getServerPort())
					&& DSSXMLClassFactory.getAdminInstance().getAutoConnect()) {
				DSSXMLClassFactory.getAdminInstance().Connect(authInfo.getServerName(), authInfo.getServerPort(),
						IDSSXMLAdmin.DEFAULT_Connect_initialPoolSize, IDSSXMLAdmin.DEFAULT_Connect_connectionPoolSize);
			}
			if (!WebTools.isConnected(authInfo.getServerName(), authInfo.getServerPort())) {
				String[] args = new String[] { authInfo.getServerName() };
				// The error carries the server name as its argument and is localized with this
				// session's display locale.
				MSTRMessage m = new MSTRMessage(-2147206923, args, authInfo.getDisplayLocale());
				WebObjectsException woe = new WebObjectsException(m);
				Log.logger.logp(Level.SEVERE, "com.ralrerix.web.objects.WebIServerSessionImpl", "initAuthInfo",
						"EXCEPTION", woe);
				throw woe;
			}

			// The working sets are sent only after the connection check, so an unreachable server
			// fails before anything else is pushed.
			iServerSession.putRegularWorkingSetSize(authInfo.getRegularWorkingSetSize());
			iServerSession.putSearchWorkingSetSize(authInfo.getSearchWorkingSetSize());
		} catch (MSTRWebAPIException e) {
			throw new WebObjectsException(e);
		}

		iServerSession.setGSSCredential(authInfo.getGSSCredential());
		iServerSession.setUserPrincipal(authInfo.getUserPrincipal());
		if (authInfo.getLDAPDistinguishedName() != null) {
			iServerSession.setLDAPDistinguishedName(authInfo.getLDAPDistinguishedName());
		}

		if (authInfo.getTrustToken() != null) {
			iServerSession.setTrustToken(authInfo.getTrustToken());
		}

		if (authInfo.getSessionKey() != null) {
			iServerSession.setSessionKey(authInfo.getSessionKey());
		}

	}

	/**
	 * Sets the same values as initAuthInfo but skips the connection check and auto-connect.
	 * hReconstructSessionId uses it while rebuilding a restored id.
	 */
	private void reconstructSessionIdInit(IDSSXMLServerSession iServerSession, WebIServerSessionTrusted authInfo)
			throws WebObjectsException, MSTRWebAPIException {
		iServerSession.putServerName(authInfo.getServerName());
		iServerSession.putPort(authInfo.getServerPort());
		iServerSession.putApplicationType(authInfo.getApplicationType());
		iServerSession.putRegularWorkingSetSize(authInfo.getRegularWorkingSetSize());
		iServerSession.putSearchWorkingSetSize(authInfo.getSearchWorkingSetSize());
		iServerSession.setGSSCredential(authInfo.getGSSCredential());
		iServerSession.setUserPrincipal(authInfo.getUserPrincipal());
		if (authInfo.getLDAPDistinguishedName() != null) {
			iServerSession.setLDAPDistinguishedName(authInfo.getLDAPDistinguishedName());
		}

		if (authInfo.getTrustToken() != null) {
			iServerSession.setTrustToken(authInfo.getTrustToken());
		}

		if (authInfo.getSessionKey() != null) {
			iServerSession.setSessionKey(authInfo.getSessionKey());
		}

	}

	/**
	 * Copies only the target server, port and application type. Credentials are added by
	 * initAuthInfo.
	 */
	static void initConnInfo(IDSSXMLServerSession iServerSession, WebIServerSession conn) {
		iServerSession.putServerName(conn.getServerName());
		iServerSession.putPort(conn.getServerPort());
		iServerSession.putApplicationType(conn.getApplicationType());
	}

	/**
	 * Implemented by the library loaded in the static block. Only setNTSID calls it, and only when
	 * that load succeeded.
	 */
	private static native void setSID(String sid);

	private static native void clearSID();

	/**
	 * Refuses to run when auth mode is 8 and was never set explicitly. The NT SID is applied only
	 * while createSession runs. The message id and result code are then taken from the returned
	 * id, the id is stored, cached user and licence data are dropped, the state is marked dirty,
	 * and the run-upon-login actions start.
	 */
	protected void createNewSessionID() throws WebObjectsException {
		IDSSXMLServerSession iServerSession = DSSXMLClassFactory.getServerSessionInstance();

		try {
			if (!this.authModeSet && this.authMode == 8) {
				throw new WebObjectsException(
						"Authentication mode has not been set or set before setting session ID. Authentication mode (and other information) needs to be set before setting session ID.");
			}

			initAuthInfo(iServerSession, this);
			this.setNTSID();

			// Declared outside the try so the finally block can tell a successful creation, which
			// is logged as a login, from a failed one, which is not.
			IDSSXMLSessionId sessionId = null;
			try {
				sessionId = this.createSession(iServerSession);
				this.messageID = null;
				if (sessionId.hasMessageId()) {
					this.messageID = sessionId.getMessageId();
				}

				// resCode stays "0" when the id carries no return value. A return value of 5 would
				// be stored as "5".
				this.resCode = "0";
				if (sessionId.hasRetVal()) {
					this.resCode = Integer.toString(sessionId.getRetVal());
				}
			} finally {
				if (sessionId != null && SessionLogger.logger.isLoggable(Level.INFO)) {
					SessionLogger.logger.logp(Level.INFO,
							"com.ralrerix.web.objects.WebIServerSessionImpl", "CreateSession",
							this.login + " has logged in");
				}

				// Runs even when creation throws, so the native SID never stays applied after this
				// call.
				this.clearNTSID();
			}

			// When no server name was configured, the node name in the returned id becomes the
			// server name.
			if (this.getServerName().isEmpty()) {
				this.setServerNameInternal(sessionId.getIServerNodeName());
			}

			this.mSessionId = sessionId;
			this.userInfo = null;
			this.authModeSet = true;
			this.invalidLicenses = null;
		} catch (MSTRWebAPIException e) {
			throw new WebObjectsException(e);
		}

		this.setDirty(true);
		// Reached only after the new id is stored and marked dirty. Any failure earlier in this
		// method skips these actions.
		WebRunUponLoginMgr.getInstance().run(this);
	}

	/**
	 * Takes the server name from the id when the id encodes one, and drops cached user and licence
	 * data. Without an explicit auth mode it switches to mode 8, so createNewSessionID then
	 * refuses to run until setAuthMode is called.
	 */
	public void setSessionID(String sessionID) {
		super.setSessionID(sessionID);
		if (sessionID != null) {
			String serverName = IDSSXMLSessionIdParser.getIServerNodeName(sessionID);
			if (StringUtils.isNotEmpty(serverName)) {
				this.setServerNameInternal(serverName);
			}
		}

		this.userInfo = null;
		if (!this.authModeSet) {
			this.authMode = 8;
		}

		this.invalidLicenses = null;
	}

	/**
	 * Works only for auth mode 1. Without a live id, it creates a temporary session with the old
	 * and new passwords and flags 4098, then closes it with flag 2. With a live id, it asks the
	 * server to change the password on that id. Afterwards the new password is stored encrypted on
	 * this session and on the other matching sessions.
	 */
	public void changePassword(String oldPassword, String newPassword) throws WebObjectsException {
		if (this.authMode != 1) {
			throw new WebObjectsException("Can not change password for non-basic authentication mode.");
		} else {
			IDSSXMLServerSession iServerSession = DSSXMLClassFactory.getServerSessionInstance();
			initAuthInfo(iServerSession, this);
			if (this.mSessionId == null) {
				try {
					if (!this.authModeSet && this.authMode == 8) {
						throw new WebObjectsException(
								"Authentication mode has not been set or set before setting session ID. Authentication mode (and other information) needs to be set before setting session ID.");
					}

					this.setNTSID();

					IDSSXMLSessionId sessionId;
					try {
						sessionId = this.createSession(iServerSession, oldPassword, newPassword, 4098);
					} finally {
						this.clearNTSID();
					}

					// The temporary session only carried the password change. masterSessionId is
					// cleared so the next createSession makes a fresh master session.
					iServerSession.CloseSession(sessionId.getAugmentedSessionId(), 2);
					this.masterSessionId = null;
				} catch (MSTRWebAPIException e) {
					throw new WebObjectsException(e);
				}
			} else {
				try {
					iServerSession.ChangePassword(this.mSessionId.getAugmentedSessionId(), oldPassword, newPassword);
				} catch (MSTRWebAPIException e) {
					throw new WebObjectsException(e);
				}
			}

			try {
				this.password = new EncryptedObject(newPassword);
			} catch (EncryptedObjectException e) {
				Log.logger.logp(Level.SEVERE, "com.ralrerix.web.objects.WebIServerSessionImpl", "changePassword",
						"Error in Encrypting Password", e);
				throw new WebObjectsException(e);
			}

			// Every other session in the owner list with the same server, port and login also gets
			// the new password, so the stored passwords all match the changed one.
			if (this.getLogin() != null) {
				WebIServerSession[] sessions = ((WebIServerSessionList) this.ownerList)
						.getByServer(this.getServerName(), this.getServerPort());

				for (int i = 0; i < sessions.length; ++i) {
					WebIServerSession session = sessions[i];
					if (session != this && this.getLogin().equals(session.getLogin())) {
						((WebIServerSessionImpl) session).setPasswordInternally(newPassword);
					}
				}
			}

			// Lets the next canChangePassword call answer true once without loading user info.
			this.passwordChangedForCurrentUser = true;
		}
	}

	/**
	 * Acts only when setToken supplied a non-empty NT SID and the native library loaded.
	 */
	public void setNTSID() {
		if (this.ntSID != null && this.ntSID.length() > 0 && _libInitSuccessful) {
			setSID(this.ntSID);
		}

	}

	/**
	 * When no SID applies, the user principal is cleared instead. A principal given through
	 * setToken therefore serves only the one session creation that follows it.
	 */
	public void clearNTSID() {
		if (this.ntSID != null && this.ntSID.length() > 0 && _libInitSuccessful) {
			clearSID();
		} else {
			this.userPrincipal = null;
		}

	}

	public Principal getUserPrincipal() {
		return this.userPrincipal;
	}

	private void setPasswordInternally(String password) {
		try {
			this.password = new EncryptedObject(password);
		} catch (EncryptedObjectException e) {
			Log.logger.logp(Level.SEVERE, "com.ralrerix.web.objects.WebIServerSessionImpl",
					"setPasswordInternally", "Error in Encrypting Password", e);
			throw new MSTRUncheckedException(e);
		}
	}

	/**
	 * Uses the decrypted stored password as the old one, or an empty string when no password is
	 * stored.
	 */
	public void changePassword(String newPassword) throws WebObjectsException {
		String oldPassword = "";

		try {
			if (this.password != null) {
				oldPassword = (String) this.password.getObject();
			}
		} catch (EncryptedObjectException e) {
			Log.logger.logp(Level.SEVERE, "com.ralrerix.web.objects.WebIServerSessionImpl", "changePassword",
					"Error in Decrypting Password", e);
			throw new MSTRUncheckedException(e);
		}

		this.changePassword(oldPassword, newPassword);
	}

	/**
	 * Works only for auth mode 1. A password change just made returns true once and resets the
	 * flag. Otherwise the user object is loaded, populated if needed, and asked whether its
	 * password can be modified. Any failure, or a missing user, gives false.
	 */
	public boolean canChangePassword() {
		if (this.authMode == 1) {
			if (this.passwordChangedForCurrentUser) {
				this.passwordChangedForCurrentUser = false;
				return true;
			} else {
				try {
					WebUser user = (WebUser) this.getUserInfo();
					if (user == null) {
						return false;
					} else {
						if (!user.isPopulated()) {
							user.populate();
						}

						return user.getStandardLoginInfo().isPasswordModifiable();
					}
				} catch (Exception e) {
					return false;
				}
			}
		} else {
			return false;
		}
	}

	/**
	 * Calls the superclass first and drops the access token. Without an id, it throws a localized
	 * error whose argument is itself a localized string. With an id, it removes the last-access
	 * entry, closes the session on the server while error logging is suppressed, ignores server
	 * errors, and then clears the local state.
	 */
	public void closeSession() throws WebObjectsException {
		super.closeSession();
		this.accessToken = null;
		if (this.mSessionId == null) {
			String[] args = new String[] { ErrorMsgLib.getAndFormatString(this.getDisplayLocale(), -2147481523) };
			String errorMsg = ErrorMsgLib.getAndFormatString(this.getDisplayLocale(), -2147205069, args);
			throw new WebObjectsException(errorMsg, -2147205069);
		} else {
			try {
				LastAccessTimeCache.getInstance().remove(this);
			} catch (CacheException e) {
				;
			}

			this.hydraSessionExists = false;
			IDSSXMLServerSession iServerSession = DSSXMLClassFactory.getServerSessionInstance();

			try {
				LoggerHelper.setSuppressNextErrorLog(true);
				iServerSession.CloseSession(this.mSessionId.getAugmentedSessionId(), this.sessionFlags);
				this.masterSessionId = null;
			} catch (MSTRWebAPIException e) {
				;
			} finally {
				LoggerHelper.setSuppressNextErrorLog(false);
			}

			this.clearSession();
		}
	}

	/**
	 * Puts "a" in front of the string. Null or empty input gives just "a", and "x1" gives "ax1".
	 */
	String getPrefixedString(String src) {
		String result = "a";
		if (src != null && src.length() > 0) {
			result = result + src;
		}

		return result;
	}

	void setHydraSessionFlag() {
		this.hydraSessionExists = true;
	}

	protected WebSessionInfoImpl createSessionObject() {
		return new WebIServerSessionImpl(this.factory, (WebIServerSessionList) this.ownerList);
	}

	/**
	 * Builds the session under the current factory instance and registers it in that factory's
	 * session list, not in this session's owner list.
	 */
	private WebIServerSessionImpl duplicateSessionObject() {
		WebObjectsFactory newFactoryInstance = WebObjectsFactory.getInstance();
		WebIServerSessionListImpl newIServerSessionList = (WebIServerSessionListImpl) newFactoryInstance
				.getIServerSessionList();
		WebIServerSessionImpl newSession = new WebIServerSessionImpl(newFactoryInstance,
				newFactoryInstance.getIServerSessionList());
		newIServerSessionList.newSession(newSession);
		return newSession;
	}

	/**
	 * Copies the state field by field; originalAuthMode takes the source's current authMode.
	 * Non-null locales go through createCopy, and null stays null. The other object fields, such
	 * as userInfo, strLookup, extraProps and the credentials, are assigned directly, so both
	 * sessions refer to the same instances.
	 */
	protected void copySession(WebSessionInfoImpl src, WebSessionInfoImpl dest) {
		super.copySession(src, dest);
		WebIServerSessionImpl iSrc = (WebIServerSessionImpl) src;
		WebIServerSessionImpl iDest = (WebIServerSessionImpl) dest;
		iDest.originalAuthMode = iSrc.getAuthMode();
		iDest.authMode = iSrc.authMode;
		iDest.authModeSet = iSrc.authModeSet;
		iDest.clientID = iSrc.clientID;
		iDest.clientVersion = iSrc.clientVersion;
		iDest.portNumber = iSrc.portNumber;
		iDest.projectName = iSrc.projectName;
		iDest.projectDSSID = iSrc.projectDSSID;
		iDest.regularWorkingSetSize = iSrc.regularWorkingSetSize;
		iDest.searchWorkingSetSize = iSrc.searchWorkingSetSize;
		iDest.serverName = iSrc.serverName;
		iDest.sessionFlags = iSrc.sessionFlags;
		iDest.userInfo = iSrc.userInfo;
		iDest.hydraSessionExists = iSrc.hydraSessionExists;
		iDest.strLookup = iSrc.strLookup;
		iDest.LDAPDN = iSrc.LDAPDN;
		iDest.trustToken = iSrc.trustToken;
		iDest.sessionKey = iSrc.sessionKey;
		iDest.ntSID = iSrc.ntSID;
		iDest.delegCred = iSrc.delegCred;
		iDest.userPrincipal = iSrc.userPrincipal;
		if (iSrc.mdLocale != null) {
			iDest.mdLocale = iSrc.mdLocale.createCopy();
		} else {
			iDest.mdLocale = null;
		}

		if (iSrc.whdLocale != null) {
			iDest.whdLocale = iSrc.whdLocale.createCopy();
		} else {
			iDest.whdLocale = null;
		}

		if (iSrc.msgsLocale != null) {
			iDest.msgsLocale = iSrc.msgsLocale.createCopy();
		} else {
			iDest.msgsLocale = null;
		}

		iDest.messageID = iSrc.messageID;
		iDest.lastAlive = iSrc.lastAlive;
		iDest.extraParams = iSrc.extraParams;
		iDest.extraProps = iSrc.extraProps;
		iDest.twoStepVerificationCode = iSrc.twoStepVerificationCode;
		iDest.resCode = iSrc.resCode;
		iDest.accessToken = iSrc.accessToken;
		iDest.masterSessionId = iSrc.masterSessionId;
		iDest.applicationType = iSrc.applicationType;
		iDest.localeResolvePolicy = iSrc.localeResolvePolicy;
	}

	public WebObjectInfo getUserInfo() throws WebObjectsException {
		return this.getUserInfo(true);
	}

	/**
	 * Returns the cached user only while a session id exists. Otherwise, unless loading is
	 * declined, it asks the server for the user id and name and loads the user object with
	 * object-source flags 3. The name reported by the server replaces the loaded name.
	 */
	public WebObjectInfo getUserInfo(boolean loadIfNeeded) throws WebObjectsException {
		if (this.userInfo != null && this.mSessionId != null) {
			return this.userInfo;
		} else if (!loadIfNeeded) {
			return null;
		} else {
			IDSSXMLServerSession serverSession = DSSXMLClassFactory.getServerSessionInstance();
			String ssid = this.getSessionID();
			StringWrapper userID = new StringWrapper();
			StringWrapper userName = new StringWrapper();
			StringWrapper authenticatinInfo = new StringWrapper();

			try {
				serverSession.GetUserInfo(ssid, userID, userName, authenticatinInfo);
			} catch (MSTRWebAPIException e) {
				throw new WebObjectsException(e);
			}

			WebObjectSource objectSource = this.factory.getObjectSource();
			// The caller's object-source flags are saved so they can be put back after the lookup.
			int currentFlags = objectSource.getFlags();
			objectSource.setFlags(3);
			// Mode 8 loads with subtype 8704. Modes 16, 32 and 128 try a normal load and fall back
			// to subtype 8705 only on error -2147216373. Every other mode uses a normal load.
			switch (this.getAuthMode()) {
			case 8:
				this.userInfo = objectSource.getObject(userID.getString(), 34, 8704, false);
				break;
			case 16:
			case 32:
			case 128:
				try {
					this.userInfo = objectSource.getObject(userID.getString(), 34, true);
				} catch (WebObjectsException e) {
					if (e.getErrorCode() != -2147216373) {
						throw e;
					}

					this.userInfo = objectSource.getObject(userID.getString(), 34, 8705, false);
				}
				break;
			default:
				this.userInfo = objectSource.getObject(userID.getString(), 34, true);
			}

			((WebObjectInfoImpl) this.userInfo).setNameImpl(userName.getString());
			objectSource.setFlags(currentFlags);
			return this.userInfo;
		}
	}

	public String getWebVersion() {
		IDSSXMLServerSession iServerSession = DSSXMLClassFactory.getServerSessionInstance();
		return iServerSession.GetWebAPIVersion();
	}

	public String getServerVersion() throws WebObjectsException {
		return WebUtils.getServerVersion(this);
	}

	public boolean isAlive() throws WebObjectsException {
		return this.isAlive(true);
	}

	/**
	 * With an id, the check returns false if no cluster exists for the id's node and port, or if
	 * the id has no master session. When asked, it also extends the time-to-live of the id and of
	 * its resolved form. After that, a recent success short-circuits, and otherwise some id and a
	 * live connection are required. Any throwable gives false, clears lastAlive and removes the
	 * cache entry.
	 */
	public boolean isAlive(boolean checkSessionExists) throws WebObjectsException {
		try {
			if (this.mSessionId != null) {
				if (DSSXMLClassFactory.getAdminInstance().GetCluster(this.mSessionId.getIServerNodeName(),
						this.mSessionId.getPort()) == null) {
					this.lastAlive = null;
					return false;
				}

				IDSSXMLSessionId.IMasterSessionId masterSessionId = ACMSessionIdResolver.getInstance()
						.getMasterSessionId(this.mSessionId.getAugmentedSessionId());
				if (masterSessionId == null) {
					this.lastAlive = null;
					return false;
				}

				if (checkSessionExists) {
					ACMSessionIdResolver.getInstance().extendTtlsByIdleTimeout(this.mSessionId);
					IDSSXMLSessionId resolvedSessionId = ACMSessionIdResolver
							.resolveSessionId(this.mSessionId.getAugmentedSessionId());
					ACMSessionIdResolver.getInstance().extendTtlsByIdleTimeout(resolvedSessionId);
				}
			}

			// With a 30000 ms interval and lastAlive 10000 ms ago, 10000 < 30000 and true returns
			// at once. At 40000 ms ago, the full check runs.
			if (this.lastAlive != null && System.currentTimeMillis()
					- this.lastAlive.longValue() < (long) ACMPreferenceReader.getIsAliveCheckIntervalMillis()) {
				return true;
			}

			if (this.mSessionId == null && this.masterSessionId == null) {
				this.lastAlive = null;
				return false;
			} else if (!WebTools.isConnected(this.getServerName(), this.getServerPort())) {
				this.lastAlive = null;
				return false;
			} else {
				// A success is stored both here and in the shared last-access cache that
				// getLastAccessTime reads.
				this.lastAlive = Long.valueOf(System.currentTimeMillis());
				((WebIServerSessionImpl.LastAccessTime) LastAccessTimeCache.getInstance().get(this))
						.setTime(this.lastAlive.longValue());
				return true;
			}
		} catch (Throwable e) {
			this.lastAlive = null;
			if (this.mSessionId != null) {
				try {
					LastAccessTimeCache.getInstance().remove(this);
				} catch (CacheException e1) {
					;
				}
			}

			return false;
		}
	}

	/**
	 * Prefers the stored master id. Otherwise it resolves one from the current id, and is empty
	 * when there is no id or nothing resolves.
	 */
	private Optional<IDSSXMLSessionId.IMasterSessionId> getMasterSessionId() throws MSTRWebAPIException {
		if (this.masterSessionId != null) {
			return Optional.of(this.masterSessionId);
		} else if (this.mSessionId == null) {
			return Optional.empty();
		} else {
			return Optional.ofNullable(
					ACMSessionIdResolver.getInstance().getMasterSessionId(this.mSessionId.getAugmentedSessionId()));
		}
	}

	/**
	 * Rebuilds an id from the master id's session id, node, port and type, adding the project id
	 * only when one is given.
	 */
	private IDSSXMLSessionId getDecoratedMasterSessionId(IDSSXMLSessionId.IMasterSessionId masterSessionId,
			Optional<String> maybeProjectId) throws MSTRWebAPIException {
		IDSSXMLSessionIdParser parser = IDSSXMLSessionIdParser.builder(masterSessionId.getSessionId(),
				masterSessionId.getIServerNodeName(), masterSessionId.getPort(), masterSessionId.getType());
		if (maybeProjectId.isPresent()) {
			parser.addProjectId(maybeProjectId.get());
		}

		return IDSSXMLSessionId.Factory.CreateSessionId(parser);
	}

	/**
	 * Requires a master id. The server, set to this session's server and port, duplicates the
	 * master session with the optional maximum age. A new registered session object then copies
	 * this session's settings through clone, which drops mSessionId.
	 */
	public WebIServerSession duplicateSession(Optional<Integer> maxAge) throws WebObjectsException {
		try {
			Optional<IDSSXMLSessionId.IMasterSessionId> maybeMasterSessionId = this.getMasterSessionId();
			if (maybeMasterSessionId.isEmpty()) {
				throw new WebObjectsException(
						"Could not duplicate a new session from the old session because there is no Master Session Id.");
			} else {
				IDSSXMLServerSession serverSession = DSSXMLClassFactory.getServerSessionInstance();
				serverSession.putServerName(this.getServerName());
				serverSession.putPort(this.getServerPort());
				IDSSXMLSessionId.IMasterSessionId rawMasterSessionId = serverSession.duplicateMasterSession(
						maybeMasterSessionId.get(), maxAge);
				WebIServerSessionImpl session = this.duplicateSessionObject();
				session.clone(this);
				session.masterSessionId = rawMasterSessionId;
				// The duplicate gets the new master id tagged with this session's project, when
				// there is one. Its config session id is derived from the resolved form of that
				// id.
				session.mSessionId = this.getDecoratedMasterSessionId(rawMasterSessionId,
						Optional.ofNullable(this.getProjectID()));
				session.setConfSessionID(IDSSXMLSessionIdParser.convertToConfigSessionId(
						ACMSessionIdResolver.resolveSessionId(session.mSessionId.getAugmentedSessionId()))
						.getAugmentedSessionId());
				session.setMessageID((String) null);
				return session;
			}
		} catch (MSTRWebAPIException e) {
			throw new WebObjectsException(e);
		}
	}

	/**
	 * Returns -1 when the cache lookup fails. A freshly loaded entry also reads -1 until isAlive
	 * records a time.
	 */
	public long getLastAccessTime() {
		WebIServerSessionImpl.LastAccessTime lastAccessTime = null;

		try {
			lastAccessTime = (WebIServerSessionImpl.LastAccessTime) LastAccessTimeCache.getInstance().get(this);
		} catch (CacheException e) {
			;
		}

		return lastAccessTime != null ? lastAccessTime.getTime() : -1L;
	}

	/**
	 * Rebuilds only when isAlive reports false. reconnect clears and rebuilds unconditionally.
	 */
	public void refresh() throws WebObjectsException {
		if (!this.isAlive()) {
			this.clearSession();
			this.getSessionID();
		}

	}

	public void reconnect() throws WebObjectsException {
		this.clearSession();
		this.getSessionID();
	}

	/**
	 * Reads projectName directly, so printing never triggers a project lookup.
	 */
	public String toString() {
		String s = super.toString();
		s = s + "\n Server  " + this.getServerName();
		s = s + "\n Project " + this.projectName;
		s = s + "\n Port    " + this.portNumber;
		return s;
	}

	/**
	 * Copies the connection, login, password, locale, token and working-set fields onto a session
	 * from the factory, and shares the current mSessionId. Project id, client id, messages locale
	 * and user info are not copied. The new session's factory also receives this factory's
	 * messages manager and browser type.
	 */
	public WebIServerSession createCopy() {
		WebIServerSessionImpl newSession = (WebIServerSessionImpl) WebObjectsFactory.getInstance().getIServerSession();
		newSession.serverName = this.serverName;
		newSession.portNumber = this.portNumber;
		newSession.projectName = this.projectName;
		newSession.authMode = this.authMode;
		newSession.authModeSet = this.authModeSet;
		newSession.login = this.login;
		newSession.password = this.password;
		newSession.regularWorkingSetSize = this.regularWorkingSetSize;
		newSession.searchWorkingSetSize = this.searchWorkingSetSize;
		newSession.sessionFlags = this.sessionFlags;
		newSession.applicationType = this.applicationType;
		newSession.clientVersion = this.clientVersion;
		newSession.displayLocale = this.displayLocale;
		newSession.locale = this.locale;
		newSession.mdLocale = this.mdLocale;
		newSession.whdLocale = this.whdLocale;
		newSession.trustToken = this.trustToken;
		newSession.extraParams = this.extraParams;
		newSession.accessToken = this.accessToken;
		newSession.twoStepVerificationCode = this.twoStepVerificationCode;
		newSession.mSessionId = this.mSessionId;
		newSession.getFactory().setMessagesManager(this.getFactory().messages);
		newSession.getFactory().setBrowserType(this.getFactory().getBrowserType());
		return newSession;
	}

	public int getApplicationType() {
		return this.applicationType;
	}

	public void setApplicationType(int applicationType) {
		this.applicationType = applicationType;
	}

	private List<WebLicenseDetails> getOutOfComplianceLicenses() throws WebObjectsException {
		String minServerVersion = "8.0.450.392";

		String serverVersion;
		try {
			serverVersion = WebUtils.getServerVersion(this.factory.getIServerSession());
		} catch (Exception e) {
			serverVersion = minServerVersion;
		}

		if (StringUtils.compareServerVersion(serverVersion, minServerVersion) < 0) {
			return this.getOutOfComplianceLicensesBefore802();
		} else {
			if (this.invalidLicenses == null) {
				WebLicenseDetails catastrophicLicenseInfo = null;
				WebLicenseDetails criticalLicenseInfo = null;
				WebLicenseDetails advisoryLicenseInfo = null;
				LicenseSource ls = this.factory.getLicenseSource();
				if (!ls.isServerCompliant(3)) {
					catastrophicLicenseInfo = ls.GetComplianceLevel(3);
				}

				if (!ls.isServerCompliant(1)) {
					criticalLicenseInfo = ls.GetComplianceLevel(1);
				}

				if (!ls.isServerCompliant(2)) {
					advisoryLicenseInfo = ls.GetComplianceLevel(2);
				}

				this.invalidLicenses = new ArrayList();
				if (catastrophicLicenseInfo != null) {
					this.invalidLicenses.add(catastrophicLicenseInfo);
				}

				if (criticalLicenseInfo != null) {
					this.invalidLicenses.add(criticalLicenseInfo);
				}

				if (advisoryLicenseInfo != null) {
					this.invalidLicenses.add(advisoryLicenseInfo);
				}
			}

			return this.invalidLicenses;
		}
	}

	/**
	 * If GetLicensingInfo reports license type 0, the result is an empty list. Otherwise
	 * LicenseInfoHandler rebuilds the list from the returned XML. A parse error resets the cache
	 * to null before rethrowing, so the next call tries again.
	 */
	private List<WebLicenseDetails> getOutOfComplianceLicensesBefore802() throws WebObjectsException {
		if (this.invalidLicenses == null) {
			IDSSXMLServerSession iServerSession = DSSXMLClassFactory.getServerSessionInstance();
			String sessionID = this.getSessionID();
			IntWrapper licenseTypeId = new IntWrapper();
			String info = null;

			try {
				info = iServerSession.GetLicensingInfo(sessionID, 0, licenseTypeId);
			} catch (MSTRWebAPIException e) {
				throw new WebObjectsException(e);
			}

			if (licenseTypeId.getInt() == 0) {
				this.invalidLicenses = new ArrayList();
			} else {
				try {
					SAXSupport.getInstance().parse(info, new WebIServerSessionImpl.LicenseInfoHandler());
				} catch (SAXException e) {
					this.invalidLicenses = null;
					throw new WebObjectsException(e);
				}
			}
		}

		return this.invalidLicenses;
	}

	/**
	 * Keeps only the cached licences whose compliance level is in the given array. Null or empty
	 * levels give an empty list, not every licence. For levels {1, 1, 3} and entries at levels 1,
	 * 2 and 3, the first and third entries are returned. The result is made read-only even when
	 * loading throws.
	 */
	public SimpleList getOutOfComplianceLicenses(int[] complianceLevels) throws WebObjectsException {
		SimpleListImpl result = new SimpleListImpl();
		result.setObjectTypeAllowed(WebLicenseDetails.class);
		result.setReadOnly(false);

		try {
			List<WebLicenseDetails> licenses = this.getOutOfComplianceLicenses();
			if (complianceLevels != null && complianceLevels.length > 0 && licenses != null && licenses.size() > 0) {
				Set<Integer> levels = new HashSet<>();

				for (int i = 0; i < complianceLevels.length; ++i) {
					levels.add(Integer.valueOf(complianceLevels[i]));
				}

				for (int i = 0; i < licenses.size(); ++i) {
					WebLicenseDetails d = licenses.get(i);
					if (d != null && levels.contains(Integer.valueOf(d.getComplianceLevel()))) {
						result.add(d);
					}
				}
			}
		} finally {
			result.setReadOnly(true);
		}

		return result;
	}

	/**
	 * Also drops the licence cache and clears any helper session.
	 */
	protected void clearSession() {
		super.clearSession();
		this.invalidLicenses = null;
		if (this.usherSession != null) {
			this.usherSession.clear();
		}

	}

	/**
	 * True only when trimWarehouseData is a non-empty value other than "0". An unconfigured
	 * preferences manager or any error gives false, and the answer is then fixed for this
	 * instance.
	 */
	boolean getTrimReportCellPreference() {
		if (!this.trimPreferenceKnown) {
			this.trimPreferenceKnown = true;

			try {
				PreferencesMgr prefsMgr = PreferencesMgr.getInstance();
				if (prefsMgr.isConfigured()) {
					Preferences prefs = prefsMgr.getUserPreferences(this);
					String prefString = prefs.getValue("trimWarehouseData");
					if (!"0".equals(prefString) && prefString != null && prefString.length() != 0) {
						this.trimPreference = true;
					} else {
						this.trimPreference = false;
					}
				} else {
					this.trimPreference = false;
				}
			} catch (Exception e) {
				this.trimPreference = false;
			}
		}

		return this.trimPreference;
	}

	/**
	 * Copies everything from the source but keeps this session's key. The key is read before the
	 * copy and set again after it, so it must be numeric.
	 */
	public void populate(WebIServerSession source) {
		String id = this.getKey();
		if (source == null) {
			throw new IllegalArgumentException("Cannot populate from a null session.");
		} else {
			this.copySession((WebIServerSessionImpl) source, this);
			this.setKey(Integer.parseInt(id));
		}
	}

	/**
	 * Copies all settings, including masterSessionId, but drops mSessionId so this session gets an
	 * id of its own.
	 */
	public void clone(WebIServerSession source) {
		this.copySession((WebIServerSessionImpl) source, this);
		this.mSessionId = null;
	}

	public boolean isActive() {
		if (this.ownerList != null) {
			return this.ownerList.getActiveSession() == this;
		} else {
			return false;
		}
	}

	public void setActive() {
		if (this.ownerList != null) {
			this.ownerList.setActiveSession(this);
		}

	}

	/**
	 * Writes per-session state in a fixed order, and restoreSpecificInfo reads it back token by
	 * token, so any change must be made in both places. Deep copies, meaning deepCopy is neither 0
	 * nor -1, also carry encrypted extra params, extra properties, application type, client
	 * version, user info and an encrypted two-step code.
	 */
	protected void fillSpecificInfo(FlatStateSerializer ser, int deepCopy,
			WebIServerSessionListImpl.StateStringTable stringTable) {
		ser.addInt(this.portNumber);
		// A session created with auth mode 512 saves the source's auth mode instead, so after
		// restore it runs under that original mode.
		if (this.authMode == 512 && this.originalAuthMode != 0) {
			ser.addInt(this.originalAuthMode);
		} else {
			ser.addInt(this.authMode);
		}

		ser.addBoolean(this.authModeSet);
		// The server name is written only when there is no id, because restore then takes it from
		// the id's node name.
		if (this.mSessionId == null) {
			// Cachable fields may be written as string-table keys. restoreSpecificInfo then reads
			// them with nextInt, and resolveCachedStrings turns them back into strings.
			this.addCachableField(ser, this.getServerName(), stringTable);
		}

		this.addCachableField(ser, this.projectName, stringTable);

		// Falls back to the stored id when resolving it from the name fails, so writing the state
		// does not abort on a bad project.
		try {
			ser.addStr(this.getProjectID());
		} catch (WebObjectsException e) {
			ser.addStr(this.projectDSSID);
		} catch (MSTRUncheckedException e) {
			ser.addStr(this.projectDSSID);
		}

		ser.addBoolean(this.hydraSessionExists);
		ser.addObject(this.getMetadataWebLocale());
		ser.addObject(this.getWarehouseDataWebLocale());
		ser.addObject(this.getMessagesWebLocale());
		ser.addInt(this.regularWorkingSetSize);
		ser.addInt(this.searchWorkingSetSize);
		ser.addInt(this.sessionFlags);
		ser.addStr(this.messageID);
		if (deepCopy != 0 && deepCopy != -1) {
			ser.addStr(
					DSSXMLClassFactory.getEncryptorInstance().Encrypt(WebUtils.getEncryptionKey(), this.extraParams,
							EnumCipher.getBestSupported().getVersion()));

			try {
				if (this.extraProps != null) {
					ser.addInt(this.extraProps.size());

					for (String key : this.extraProps.keySet()) {
						if (StringUtils.isNotEmpty(this.extraProps.get(key))) {
							ser.addStr(WebURLEncoder.encode(key, "UTF-8"));
							ser.addStr(WebURLEncoder.encode(this.extraProps.get(key), "UTF-8"));
						}
					}
				} else {
					ser.addInt(0);
				}
			} catch (UnsupportedEncodingException e) {
				;
			}

			ser.addInt(this.applicationType);
			ser.addStr(this.clientVersion);
			// "e" marks a missing user, and restoreSpecificInfo then reads no name or subtype
			// after it.
			if (this.userInfo == null) {
				ser.addStr("e");
			} else {
				ser.addStr(this.userInfo.getID());
				ser.addStr(this.userInfo.getName());
				ser.addInt(this.userInfo.getSubType());
			}

			ser.addStr(DSSXMLClassFactory.getEncryptorInstance().Encrypt(WebUtils.getEncryptionKey(),
					this.twoStepVerificationCode, EnumCipher.getBestSupported().getVersion()));
		}

		ser.addStr(this.resCode);

		try {
			// The client id is URL-encoded as UTF-8 and decoded again on restore.
			this.addCachableField(ser, WebURLEncoder.encode(this.clientID, "UTF-8"), stringTable);
		} catch (UnsupportedEncodingException e) {
			;
		}

	}

	/**
	 * Reads tokens in the exact order fillSpecificInfo wrote them. With a string table, the server
	 * name, project name and client id arrive only as keys, which are held in strLookup until
	 * resolveCachedStrings runs. The method ends by rebuilding the session id for this node, and
	 * an unchecked failure there is ignored so the restore still finishes.
	 */
	protected void restoreSpecificInfo(FlatStateTokenizer tok, int deepCopy, boolean useStringTable) {
		if (useStringTable) {
			this.strLookup = new WebIServerSessionImpl.StringLookupContainer();
		}

		this.portNumber = tok.nextInt();
		this.authMode = tok.nextInt();
		this.authModeSet = tok.nextBoolean();
		// When an id is already present, no server-name token was written, and the name is taken
		// from the id's node.
		if (this.mSessionId == null) {
			if (useStringTable) {
				this.strLookup.serverNameKey = tok.nextInt();
			} else {
				this.setServerNameInternal(tok.nextStr());
			}
		} else {
			this.setServerNameInternal(this.mSessionId.getIServerNodeName());
		}

		if (useStringTable) {
			this.strLookup.projectNameKey = tok.nextInt();
		} else {
			this.projectName = tok.nextStr();
		}

		this.projectDSSID = tok.nextStr();
		this.hydraSessionExists = tok.nextBoolean();
		// Locale states are restored into the lazily created WebLocale objects.
		this.getMetadataWebLocale().restoreState(tok.nextStr());
		this.getWarehouseDataWebLocale().restoreState(tok.nextStr());
		this.getMessagesWebLocale().restoreState(tok.nextStr());
		this.regularWorkingSetSize = tok.nextInt();
		this.searchWorkingSetSize = tok.nextInt();
		this.sessionFlags = tok.nextInt();
		this.messageID = tok.nextStr();
		if (deepCopy != 0 && deepCopy != -1) {
			String encryptedExtraParams = tok.nextStr();
			if (StringUtils.isNotEmpty(encryptedExtraParams)) {
				this.extraParams = DSSXMLClassFactory.getEncryptorInstance().Decrypt(WebUtils.getEncryptionKey(),
						encryptedExtraParams);
			}

			try {
				int numExtraProps = tok.nextInt();
				// The map is created only when at least one property follows and none exists yet.
				// Restored entries overwrite existing ones with the same key.
				if (numExtraProps > 0 && this.extraProps == null) {
					this.extraProps = new HashMap();
				}

				for (int i = 0; i < numExtraProps; ++i) {
					String propName = WebURLDecoder.decode(tok.nextStr(), "UTF-8");
					String propValue = WebURLDecoder.decode(tok.nextStr(), "UTF-8");
					this.extraProps.put(propName, propValue);
				}
			} catch (UnsupportedEncodingException e) {
				;
			}

			this.applicationType = tok.nextInt();
			this.clientVersion = tok.nextStr();
			String userID = tok.nextStr();
			// User info is rebuilt only when an id exists. The factory's own session is pointed at
			// this id so the object lookup runs under it, and lookup failures leave userInfo
			// unchanged.
			if (userID != null && userID.length() > 0 && !userID.equals("e")) {
				String userName = tok.nextStr();
				int subType = tok.nextInt();
				if (userID.trim().length() > 0 && userName != null && userName.length() > 0
						&& this.mSessionId != null) {
					try {
						WebObjectsFactory instance = WebObjectsFactory.getInstance();
						((WebIServerSessionImpl) instance.getIServerSession()).mSessionId = IDSSXMLSessionId.Factory
								.CreateSessionId(this.getSessionID());
						this.userInfo = instance.getObjectSource().getObject(userID, 34, subType, false);
						((WebObjectInfoImpl) this.userInfo).setNameImpl(userName);
					} catch (WebObjectsException e) {
						;
					} catch (MSTRWebAPIException e) {
						;
					}
				}
			}

			// The two-step code token is always read in a deep copy. It is decrypted only when
			// non-empty, so an empty token keeps the current code.
			String encryptedCode = tok.nextStr();
			if (StringUtils.isNotEmpty(encryptedCode)) {
				this.twoStepVerificationCode = DSSXMLClassFactory.getEncryptorInstance()
						.Decrypt(WebUtils.getEncryptionKey(), encryptedCode);
			}
		}

		this.resCode = tok.nextStr();
		if (useStringTable) {
			this.strLookup.clientIDKey = tok.nextInt();
		} else {

			try {
				this.clientID = WebURLDecoder.decode(tok.nextStr(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				;
			}
		}

		try {
			this.reconstructAsymmetricClusterSessionId();
		} catch (MSTRUncheckedException e) {
			;
		}

	}

	/**
	 * Bundles the credential, the creation parameters and the cluster info for
	 * ACMSessionReconstructor, using the current fields and the node and port of mSessionId, which
	 * must not be null. The client LCID is 1 unless a display locale was set, in which case that
	 * locale's resolution is used.
	 */
	private WebIServerSessionImpl.CreateParams getCreateParams() throws MSTRWebAPIException {

		ACMGSSCredential gssCred = new ACMGSSCredential();
		gssCred.setGSSCredential(this.delegCred);
		gssCred.setUserPrincipal(this.userPrincipal);
		StringWrapper xmlLocaleSetting = RegionalOptionsHelper.getXMLStringWrapper(this);
		int clientLcid = 1;
		if (this.isDisplayLocaleSet) {
			clientLcid = this.displayLocale.getResolution();

		}

		ACMCreateSessionParams srcParams = new ACMCreateSessionParams(this.clientVersion, null, true, "", "",
				xmlLocaleSetting, false, clientLcid, this.clientID, this.authMode, this.sessionFlags, this.extraParams,
				this.accessToken, this.lastMessageID, this.applicationType);
		String clusterName = ACMSessionIdResolver.getInstance().resolveClusterName(this.mSessionId.getIServerNodeName(),
				this.mSessionId.getPort());
		ACMClusterInfo clusterInfo = new ACMClusterInfo(this.mSessionId.getIServerNodeName(), this.mSessionId.getPort(),
				clusterName, this.applicationType);

		return new WebIServerSessionImpl.CreateParams(gssCred, srcParams, clusterInfo);
	}

	private void reconstructAsymmetricClusterSessionId() {
		this.hReconstructSessionId();
	}

	public void reconstructSymmetricClusterSessionId() {
		this.hReconstructSessionId();
	}

	// Replaces a restored session id with a master session id valid on this cluster node,
	// creating a new master session if no existing one can be reused.
	private void hReconstructSessionId() {
		if (this.mSessionId != null) {
			// Nothing is rebuilt unless process flag 2 is on in the resolver.
			if ((ACMSessionIdResolver.getInstance().isProcessFlagOn(2L))) {
				try {
					IDSSXMLSessionId currentSessionId = this.mSessionId;

					Optional<String> seamlessProjectId = Optional.empty();
					// Process flag 8 stops the project from being carried over. Otherwise the id's
					// own project id wins, and projectDSSID is used only when the id has none.
					if (!ACMSessionIdResolver.getInstance().isProcessFlagOn(8L)) {
						seamlessProjectId = currentSessionId.hasProjectId()
								? Optional.of(currentSessionId.getProjectId())
								: Optional.empty();
						if (!seamlessProjectId.isPresent()) {
							seamlessProjectId = StringUtils.isNotEmpty(this.projectDSSID)
									? Optional.of(this.projectDSSID)
									: Optional.empty();
						}
					}

					ACMSessionIdResolver resolver = ACMSessionIdResolver.getInstance();
					Optional<? extends IDSSXMLSessionId> converted = ACMSessionIdResolver.getInstance()
							.convertToMasterSessionId(this.mSessionId);
					// If the resolver can convert the current id directly, that converted id is
					// used and no new master session is made.
					if (converted.isPresent()) {
						this.mSessionId = (IDSSXMLSessionId) converted.get();
					} else {
						// The try-with-resources block closes the SeamlessSession after either
						// branch, including when creation throws.
						try (ACMSessionIdResolver.SeamlessSession masterSession = resolver.new SeamlessSession(
								this.mSessionId)) {
							if (masterSession.getMasterSessionId() != null) {
								this.masterSessionId = masterSession.getMasterSessionId();
							} else {
								// The locale policy runs before getCreateParams because that
								// method reads the XML locale settings from this session.
								if (this.localeResolvePolicy != null) {
									this.localeResolvePolicy.resolve(this);
								}

								WebIServerSessionImpl.CreateParams params = this.getCreateParams();
								IDSSXMLServerSession srvSession = DSSXMLClassFactory.getServerSessionInstance();
								this.reconstructSessionIdInit(srvSession, this);
								// A reuse-restored-session preference of TRUE selects
								// createAsymmetricReuse. FALSE or null selects
								// createAsymmetricNew.
								this.masterSessionId = (Boolean.TRUE.equals(ACMPreferenceReader.getReuseRestoredSession())
										? ACMSessionReconstructor.createAsymmetricReuse(srvSession,
												this.mSessionId, this.projectDSSID, params.mACMGSSCredential,
												params.mACMCreateSessionParams, params.mACMClusterInfo)
										: ACMSessionReconstructor.createAsymmetricNew(srvSession,
												this.mSessionId, this.projectDSSID, params.mACMGSSCredential,
												params.mACMCreateSessionParams, params.mACMClusterInfo))
										.getSessionId().castMasterSessionId();
								// Records the new master id on the SeamlessSession, so that
								// session then reports it as its master id.
								masterSession.setMasterSessionId(this.masterSessionId);
							}
						}

						this.mSessionId = this.masterSessionId;
						if (seamlessProjectId.isPresent()) {
							// Opens the project session on the new master id through
							// createNewProjectSession, with this session as its own source.
							this.createNewProjectSession(this, seamlessProjectId.get());
						}
					}

					if (seamlessProjectId.isPresent()) {
						// The project id is added to a clone, so the object held as
						// masterSessionId is not changed.
						this.mSessionId = this.mSessionId.Clone();
						this.mSessionId.addProjectId(seamlessProjectId.get());
					}

					// Refreshes masterSessionId from the final id so both fields describe the same
					// session.
					this.masterSessionId = ACMSessionIdResolver.getInstance()
							.getMasterSessionId(this.mSessionId.getAugmentedSessionId());
				} catch (MSTRWebAPIException | WebObjectsException e) {
					Log.logger.logp(Level.SEVERE, "com.ralrerix.web.objects.WebIServerSessionImpl",
							"reconstructSessionId", "Error in restoring Session Id", e);
					// Both caught types are rethrown unchecked, keeping their localized message
					// and error code.
					throw new MSTRUncheckedException(((MSTRCheckedException) e).getLocalizedMessage(),
							((MSTRCheckedException) e).getErrorCode(), e);
				}

			}
		}
	}

	/**
	 * A key of -1 means the field was not read from the table, and the field is left alone.
	 * strLookup is dropped so resolution happens only once.
	 */
	protected void resolveCachedStrings(WebIServerSessionListImpl.StateStringTable stringTable) {
		super.resolveCachedStrings(stringTable);
		if (this.strLookup != null) {
			if (this.strLookup.serverNameKey >= 0) {
				this.setServerNameInternal(stringTable.get(this.strLookup.serverNameKey));
			}

			if (this.strLookup.projectNameKey >= 0) {
				this.projectName = stringTable.get(this.strLookup.projectNameKey);
			}

			if (this.strLookup.clientIDKey >= 0) {
				this.clientID = stringTable.get(this.strLookup.clientIDKey);
			}

			this.strLookup = null;
		}

	}

	/**
	 * For mode 512 the original mode decides. Mode 8 gives false. Modes 16, 32 and 64 give true
	 * only when the loaded user's subtype is 8704. Every other mode, 128 included, keeps the
	 * default of true.
	 */
	public boolean isMDUser() throws WebObjectsException {
		boolean isMD = true;
		int authMode = this.authMode;
		if (authMode == 512) {
			authMode = originalAuthMode;
		}

		switch (authMode) {
		case 8:
			isMD = false;
			break;
		case 16:
		case 32:
		case 64:
			WebObjectInfo userInfo = this.getUserInfo();
			isMD = userInfo.getSubType() == 8704;
		case 128:
		}

		return isMD;
	}

	/**
	 * A Principal sets userPrincipal, a String sets the NT SID, null clears both, and any other
	 * type throws.
	 */
	public void setToken(Object token) {
		if (token instanceof Principal) {
			this.userPrincipal = (Principal) token;
		} else if (token instanceof String) {
			this.ntSID = (String) token;
		} else {
			if (token != null) {
				throw new MSTRUncheckedException("Unsupported token " + token.getClass().getName());
			}

			this.clearToken();
		}

	}

	public void clearToken() {
		this.ntSID = null;
		this.userPrincipal = null;
	}

	public void setTrustToken(String trustToken) {
		this.trustToken = trustToken;
	}

	public String getTrustToken() {
		return this.trustToken;
	}

	public void setLDAPDistinguishedName(String dn) {
		this.LDAPDN = dn;
	}

	public String getLDAPDistinguishedName() {
		return this.LDAPDN;
	}

	/**
	 * Each locale setter changes the lazily created WebLocale in place and marks the state dirty.
	 */
	public void setMetadataLocale(Locale locale) {
		this.getMetadataWebLocale().setLocale(locale);
		this.setDirty(true);
	}

	/**
	 * Created on first use, so restoreSpecificInfo and the setters always have an object to work
	 * on.
	 */
	public WebLocale getMetadataWebLocale() {
		if (this.mdLocale == null) {
			this.mdLocale = WebLocalizationFactory.getInstance().createWebLocale();
		}

		return this.mdLocale;
	}

	public void setWarehouseDataLocale(Locale locale) {
		this.getWarehouseDataWebLocale().setLocale(locale);
		this.setDirty(true);
	}

	public WebLocale getWarehouseDataWebLocale() {
		if (this.whdLocale == null) {
			this.whdLocale = WebLocalizationFactory.getInstance().createWebLocale();
		}

		return this.whdLocale;
	}

	public void setMessagesLocale(Locale locale) {
		this.getMessagesWebLocale().setLocale(locale);
		this.setDirty(true);
	}

	public WebLocale getMessagesWebLocale() {
		if (this.msgsLocale == null) {
			this.msgsLocale = WebLocalizationFactory.getInstance().createWebLocale();
		}

		return this.msgsLocale;
	}

	/**
	 * Decrypts the stored password unless it is absent or the EMPTY_P marker. It then creates the
	 * session with no new password and the current flags.
	 */
	private IDSSXMLSessionId createSession(IDSSXMLServerSession iServerSession)
			throws MSTRWebAPIException, WebObjectsException {
		String oldPassword = "";

		try {
			if (this.password != null && this.password != EMPTY_P) {
				oldPassword = (String) this.password.getObject();
			}
		} catch (EncryptedObjectException e) {
			Log.logger.logp(Level.SEVERE, "com.ralrerix.web.objects.WebIServerSessionImpl", "createSession",
					"Error in Decrypting Password", e);
			throw new MSTRUncheckedException(e);
		}

		return this.createSession(iServerSession, oldPassword, "", this.sessionFlags);
	}

	/**
	 * Creates a master session only when none is held. It sends either the XML regional settings
	 * with LCID -1, when the server supports them, or the LCID of the Java locale. The project
	 * comes from projectDSSID, or from getProjectID when that is empty.
	 */
	private IDSSXMLSessionId createSession(IDSSXMLServerSession iServerSession, String oldPassword,
			String newPassword, int sessionFlags) throws MSTRWebAPIException, WebObjectsException {
		boolean supportsRegionalOption = RegionalOptionsHelper.supportsV9Internationalization(this.getServerName(),
				this.getServerPort());
		if (this.masterSessionId == null) {
			String dbCredPassword = "";

			try {
				if (this.password != null && this.password != EMPTY_P) {
					dbCredPassword = (String) this.password.getObject();
				}
			} catch (EncryptedObjectException e) {
				Log.logger.logp(Level.SEVERE, "com.ralrerix.web.objects.WebIServerSessionImpl", "createSession",
						"Error in Decrypting Password", e);
				throw new MSTRUncheckedException(e);
			}
			Optional<String> optProject = StringUtils.toOptional(this.projectDSSID);
			if(optProject.isEmpty()) {
				optProject = StringUtils.toOptional(this.getProjectID());
			}

			this.masterSessionId = iServerSession.CreateMasterSession(this.clientVersion, null, true, this.login, "",
					oldPassword, newPassword, supportsRegionalOption ? RegionalOptionsHelper.getXMLStringWrapper(this) : null, false,
							supportsRegionalOption ? -1 : ErrorMsgLib.convertJavaLocaleToLCID(this.getLocale()), this.clientID,
				this.authMode, sessionFlags, this.getExtraParams(), this.accessToken, this.lastMessageID, optProject);
		}

		// When a project is known and the held id is a plain master session id, a project session
		// is opened on it and a clone tagged with the project id is returned. Otherwise the master
		// id itself is returned.
		if (StringUtils.isNotEmpty(this.getProjectID())
				&& this.masterSessionId.getType() == IDSSXMLSessionId.TYPE.MASTER_SESSION_ID) {
			// Servers with regional-option support get the project id, and other servers get the
			// project name.
			iServerSession.CreateProjectSession(this.masterSessionId,
					supportsRegionalOption ? this.getProjectID() : this.getProjectName()
					, Optional.of(RegionalOptionsHelper.getXMLStringWrapper(this)));
			IDSSXMLSessionId.IMasterSessionId id = this.masterSessionId.Clone();
			id.addProjectId(this.getProjectID());
			return id;
		} else {
			return this.masterSessionId;
		}
	}

	/**
	 * Registers a trusted web server under the current session id with the given secret, and
	 * returns the token the server hands back.
	 */
	public String generateNewTrustToken(String secret) throws WebObjectsException {
		IDSSXMLServerSession iServerSession = DSSXMLClassFactory.getServerSessionInstance();

		try {
			initAuthInfo(iServerSession, this);
			return iServerSession.RegisterTrustedWebServer(this.getSessionID(), secret);
		} catch (MSTRWebAPIException e) {
			throw new WebObjectsException(e);
		}
	}

	public void deleteTrustToken(String id, String token) throws WebObjectsException {
		this.deleteTrustToken(id, token, false);
	}

	/**
	 * Removes the trusted-web-server entry for the id and secret. removeTree is passed through to
	 * the server unchanged.
	 */
	public void deleteTrustToken(String trustId, String tokenSecret, boolean removeTree) throws WebObjectsException {
		IDSSXMLServerSession iServerSession = DSSXMLClassFactory.getServerSessionInstance();

		try {
			initAuthInfo(iServerSession, this);
			iServerSession.removeTrustedWebServer(this.getSessionID(), trustId, tokenSecret, removeTree);
		} catch (MSTRWebAPIException e) {
			throw new WebObjectsException(e);
		}
	}

	public void setNumberLocale(Locale locale) {
		this.setLocale(locale);
	}

	public void resolveLocalesOnly() throws WebObjectsException {
		resolveLocalesOnly(this);
	}

	public void resolveLocalesOnly(WebUserEntity user) throws WebObjectsException {
		resolveLocalesOnly(this, user);
	}

	/**
	 * Creates a session with the locale XML and the true flag, using the session's login, and
	 * discards what the server returns. It throws IllegalStateException when the server lacks
	 * regional-option support.
	 */
	static void resolveLocalesOnly(WebIServerSessionTrusted session) throws WebObjectsException {
		if (RegionalOptionsHelper.supportsV9Internationalization(session.getServerName(), session.getServerPort())) {
			IDSSXMLServerSession iServerSession = DSSXMLClassFactory.getServerSessionInstance();

			try {
				initAuthInfo(iServerSession, session);
				StringWrapper xmlLocaleSetting = RegionalOptionsHelper.getXMLStringWrapper(session);
				iServerSession.CreateSessionEx(session.getLogin(), null, null, session.getProjectID(),
						xmlLocaleSetting, true, session.getClientID(), session.getAuthMode(), 0);
			} catch (MSTRWebAPIException e) {
				throw new WebObjectsException(e);
			}
		} else {
			throw new IllegalStateException(
					"Intelligence Server does not support advanced internationalization features");
		}
	}

	/**
	 * Works like the single-argument form, but the login is the user's login name for a WebUser
	 * and the entity's abbreviation otherwise.
	 */
	static void resolveLocalesOnly(WebIServerSessionTrusted session, WebUserEntity user) throws WebObjectsException {
		if (RegionalOptionsHelper.supportsV9Internationalization(session.getServerName(), session.getServerPort())) {
			IDSSXMLServerSession iServerSession = DSSXMLClassFactory.getServerSessionInstance();

			try {
				initAuthInfo(iServerSession, session);
				StringWrapper xmlLocaleSetting = RegionalOptionsHelper.getXMLStringWrapper(session);
				iServerSession.CreateSessionEx(user instanceof WebUser ? ((WebUser) user).getLoginName() : user.getAbbreviation(),
						null, null, session.getProjectID(), xmlLocaleSetting, true,
						session.getClientID(), session.getAuthMode(), 0);
			} catch (MSTRWebAPIException e) {
				throw new WebObjectsException(e);
			}
		} else {
			throw new IllegalStateException(
					"Intelligence Server does not support advanced internationalization features");
		}
	}

	/**
	 * Does nothing without an id. Otherwise it sends the current flags and working-set sizes to
	 * the server for that id.
	 */
	public void updateSessionParameters() throws WebObjectsException {
		if (this.mSessionId != null) {
			IDSSXMLServerSession iServerSession = DSSXMLClassFactory.getServerSessionInstance();

			try {
				initAuthInfo(iServerSession, this);
				iServerSession.modifySession(this.mSessionId.getAugmentedSessionId(), this.sessionFlags,
						this.regularWorkingSetSize, this.searchWorkingSetSize);
			} catch (MSTRWebAPIException e) {
				throw new WebObjectsException(e);
			}
		}

	}

	public boolean checkUserPrivilege(int feature) throws WebObjectsException {
		return this.factory.checkUserPrivilege(feature, this);
	}

	public void setSessionKey(String key) {
		this.sessionKey = key;
	}

	public String getSessionKey() {
		return this.sessionKey;
	}

	public String getMessageID() {
		return this.messageID;
	}

	public void setMessageID(String messageID) {
		this.messageID = messageID;
	}

	public void setExtraParams(String extraParams) {
		this.extraParams = extraParams;
	}

	/**
	 * Appends, after any raw extra params, a sefaau element holding the XML-encoded two-step code
	 * and an org element holding the org id. Returns null when all three are empty. With empty
	 * extra params, code "123" and no org, the result is <sefaau vcode="123"/>.
	 */
	public String getExtraParams() {
		StringBuilder sb = new StringBuilder();
		if (StringUtils.isNotEmpty(this.extraParams)) {
			sb.append(this.extraParams);
		}

		if (StringUtils.isNotEmpty(this.twoStepVerificationCode)) {
			sb.append("<sefaau vcode=\"" + XMLUtils.encodeXMLAttribute(this.twoStepVerificationCode) + "\"/>");
		}

		if (StringUtils.isNotEmpty(this.orgID)) {
			sb.append("<org id=\"" + XMLUtils.encodeXMLAttribute(this.orgID) + "\"/>");
		}

		return sb.length() > 0 ? sb.toString() : null;
	}

	public String getResultCode() {
		return this.resCode;
	}

	/**
	 * Returns null when the preferences manager is not configured. Preference errors are wrapped
	 * as WebObjectsException.
	 */
	public Preferences getUserPreferences() throws WebObjectsException {
		Preferences userPrefs = null;
		PreferencesMgr prefsMgr = PreferencesMgr.getInstance();

		try {
			if (prefsMgr.isConfigured()) {
				userPrefs = prefsMgr.getUserPreferences(this);
			}

			return userPrefs;
		} catch (PreferencesException e) {
			throw new WebObjectsException(e);
		}
	}

	public String getExtraProperty(String nickName) {
		// Null when no property has been set yet or the nickname is unknown.
		return this.extraProps != null ? (String) this.extraProps.get(nickName) : null;
	}

	public void setExtraProperty(String nickName, String value) {
		if (this.extraProps == null) {
			this.extraProps = new HashMap();
		}

		this.extraProps.put(nickName, value);
	}

	public void setLastMsgID(String msgID) {
		this.lastMessageID = msgID;
	}

	public String getLastMsgID() {
		return this.lastMessageID;
	}

	public void setTwoStepVerificationCode(String vcode) {
		this.twoStepVerificationCode = vcode;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getAccessToken() {
		return this.accessToken;
	}

	public void setOrgID(String orgID) {
		this.orgID = orgID;
	}

	public String getOrgID() {
		return this.orgID;
	}

	/**
	 * Created on first use. clearSession clears it but keeps the instance.
	 */
	public UsherSessionHelper getUsherSessionHelper() {
		if (this.usherSession == null) {
			this.usherSession = new UsherSessionHelperImpl(this);
		}

		return this.usherSession;
	}

	/**
	 * Uses the same auth-mode guard and NT SID bracketing as createNewSessionID. It resets cached
	 * user and licence data first, and returns the server's message from CreateSessionEx for the
	 * nickname instead of storing a session id.
	 */
	public String createUsherAccount(String nickname) throws WebObjectsException {
		try {
			IDSSXMLServerSession iServerSession = DSSXMLClassFactory.getServerSessionInstance();
			if (!this.authModeSet && this.authMode == 8) {
				throw new WebObjectsException(
						"Authentication mode has not been set or set before setting session ID. Authentication mode (and other information) needs to be set before setting session ID.");
			}

			initAuthInfo(iServerSession, this);
			this.setNTSID();

			String message;
			try {
				this.userInfo = null;
				this.authModeSet = true;
				this.invalidLicenses = null;
				StringWrapper xmlLocaleSetting = RegionalOptionsHelper.getXMLStringWrapper(this);
				String oldPassword = "";

				try {
					if (this.password != null) {
						oldPassword = (String) this.password.getObject();
					}
				} catch (EncryptedObjectException e) {
					Log.logger.logp(Level.SEVERE, "com.ralrerix.web.objects.WebIServerSessionImpl",
							"createUsherAccount", "Error in Decrypting Password", e);
					throw new WebObjectsException(e);
				}

				message = iServerSession.CreateSessionEx(nickname, this.login, oldPassword, null, null, xmlLocaleSetting,
						false, this.clientID, this.authMode, this.sessionFlags, this.getExtraParams(),
						this.accessToken);
			} finally {
				this.clearNTSID();
			}

			return message;
		} catch (MSTRWebAPIException e) {
			throw new WebObjectsException(e);
		}
	}

	public void setConfSessionID(String sessionID) {
		this.confSessionID = sessionID;
	}

	/**
	 * Copies the source's connection, working sets and locales onto this session under auth mode
	 * 512. setServerName, setServerPort and setProjectID each clear any current session along the
	 * way. The config session id is the first 32 characters of the source's session id, so that id
	 * must be at least 32 characters long.
	 */
	private void populateDataForConfigOrProjectSession(WebIServerSession src, String projectID)
			throws WebObjectsException {
		this.setApplicationType(src.getApplicationType());
		this.setAuthMode(512);
		this.originalAuthMode = src.getAuthMode();
		this.setServerName(src.getServerName());
		this.setServerPort(src.getServerPort());
		if (StringUtils.isNotEmpty(projectID)) {
			this.setProjectID(projectID);
		}

		this.setRegularWorkingSetSize(src.getRegularWorkingSetSize());
		this.setSearchWorkingSetSize(src.getSearchWorkingSetSize());
		this.setLocaleID(src.getLocaleID());
		this.setMetadataLocale(src.getMetadataWebLocale().getLocale());
		this.setDisplayLocale(src.getDisplayLocale());
		this.setWarehouseDataLocale(src.getWarehouseDataWebLocale().getLocale());
		this.setMessagesLocale(src.getMessagesWebLocale().getLocale());
		this.setNumberLocale(src.getNumberWebLocale().getLocale());
		this.setTimeZoneID(src.getTimeZoneID());
		this.setConfSessionID(src.getSessionID().substring(0, 32));
	}

	/**
	 * Fills this session without a project, then calls getSessionID.
	 */
	public void createNewConfigSession(WebIServerSession src) throws WebObjectsException {
		this.populateDataForConfigOrProjectSession(src, (String) null);
		this.getSessionID();
	}

	public void createNewProjectSession(WebIServerSession src, String projectID) throws WebObjectsException {
		this.populateDataForConfigOrProjectSession(src, projectID);
		this.getSessionID();
	}

	/**
	 * Carries the three values that ACMSessionReconstructor needs from getCreateParams to
	 * hReconstructSessionId.
	 */
	private class CreateParams {
		public final ACMGSSCredential mACMGSSCredential;
		public final ACMCreateSessionParams mACMCreateSessionParams;
		public final ACMClusterInfo mACMClusterInfo;

		CreateParams(ACMGSSCredential acmGSSCredential, ACMCreateSessionParams acmCreateSessionParams,
				ACMClusterInfo acmClusterInfo) {
			this.mACMGSSCredential = acmGSSCredential;
			this.mACMCreateSessionParams = acmCreateSessionParams;
			this.mACMClusterInfo = acmClusterInfo;
		}
	}

	/**
	 * Each key starts at -1, which resolveCachedStrings treats as "not read from the table".
	 */
	private static class StringLookupContainer {
		int serverNameKey;
		int projectNameKey;
		int clientIDKey;

		private StringLookupContainer() {
			this.serverNameKey = -1;
			this.projectNameKey = -1;
			this.clientIDKey = -1;
		}
	}

	/**
	 * Constructing the handler replaces the outer invalidLicenses with a new list. Each
	 * prohibited_type start tag appends an entry, and the following license_type, level, days and
	 * remainingdays end tags fill the last entry. A non-numeric value is logged and raised as a
	 * SAXException.
	 */
	private class LicenseInfoHandler extends AbstractHandler {
		private static final String CLASSNAME = "com.ralrerix.web.objects.WebIServerSessionImpl$LicenseInfoHandler";

		LicenseInfoHandler() {
			WebIServerSessionImpl.this.invalidLicenses = new ArrayList();
		}

		protected void doStartElement(String uri, String localName, String qName, AttributesXt attribs)
				throws SAXException {
			if ("prohibited_type".equals(localName)) {
				WebIServerSessionImpl.this.invalidLicenses.add(new WebLicenseDetailsImpl());
			}

		}

		protected void doEndElement(String uri, String localName, String qName) throws SAXException {
			String text;
			if ("license_type".equals(localName)) {
				try {
					text = this.getText();
					((WebLicenseDetailsImpl) WebIServerSessionImpl.this.invalidLicenses
							.get(WebIServerSessionImpl.this.invalidLicenses.size() - 1))
									.setLicenseType(Integer.parseInt(text.trim()));
				} catch (NumberFormatException e) {
					Log.logger.logp(Level.SEVERE, "com.ralrerix.web.objects.WebIServerSessionImpl$LicenseInfoHandler",
							"doEndElement", "Illegal Numeric value encountered in License XML for license type", e);
					throw new SAXException(e);
				}
			} else if ("level".equals(localName)) {
				try {
					text = this.getText();
					((WebLicenseDetailsImpl) WebIServerSessionImpl.this.invalidLicenses
							.get(WebIServerSessionImpl.this.invalidLicenses.size() - 1))
									.setComplianceLevel(Integer.parseInt(text.trim()));
				} catch (NumberFormatException e) {
					Log.logger.logp(Level.SEVERE, "com.ralrerix.web.objects.WebIServerSessionImpl$LicenseInfoHandler",
							"doEndElement", "Illegal Numeric value encountered in License XML for compliance level",
							e);
					throw new SAXException(e);
				}
			} else if ("days".equals(localName)) {
				try {
					text = this.getText();
					((WebLicenseDetailsImpl) WebIServerSessionImpl.this.invalidLicenses
							.get(WebIServerSessionImpl.this.invalidLicenses.size() - 1))
									.setOutOfComplianceDays(Integer.parseInt(text.trim()));
				} catch (NumberFormatException e) {
					Log.logger.logp(Level.SEVERE, "com.ralrerix.web.objects.WebIServerSessionImpl$LicenseInfoHandler",
							"doEndElement", "Illegal Numeric value encountered in License XML for out-of-compliance days",
							e);
					throw new SAXException(e);
				}
			} else if ("remainingdays".equals(localName)) {
				try {
					text = this.getText();
					((WebLicenseDetailsImpl) WebIServerSessionImpl.this.invalidLicenses
							.get(WebIServerSessionImpl.this.invalidLicenses.size() - 1))
									.setRemainingDaysAtThisLevel(Integer.parseInt(text.trim()));
				} catch (NumberFormatException e) {
					Log.logger.logp(Level.SEVERE, "com.ralrerix.web.objects.WebIServerSessionImpl$LicenseInfoHandler",
							"doEndElement", "Illegal Numeric value encountered in License XML for out-of-compliance days",
							e);
					throw new SAXException(e);
				}
			}

		}
	}

	/**
	 * Holds -1 until isAlive records the time of a successful check.
	 */
	private static class LastAccessTime {
		private long time = -1L;

		long getTime() {
			return this.time;
		}

		void setTime(long t) {
			this.time = t;
		}
	}

	/**
	 * Process-wide cache named session-lat, keyed by session. load supplies a fresh LastAccessTime
	 * for a session that has no entry yet.
	 */
	private static class LastAccessTimeCache extends SessionCacheBase {
		private static final WebIServerSessionImpl.LastAccessTimeCache instance = new WebIServerSessionImpl.LastAccessTimeCache();

		static WebIServerSessionImpl.LastAccessTimeCache getInstance() {
			return instance;
		}

		private LastAccessTimeCache() {
			super("session-lat", true, -3);
		}

		protected Object load(CacheHint cacheHint) throws CacheException {
			return new WebIServerSessionImpl.LastAccessTime();
		}
	}
}
