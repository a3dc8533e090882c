/*
 * Represents one Intelligence Server session. It holds the connection settings (server, port,
 * project, authentication mode, working-set sizes, flags, locales and tokens) and turns them into
 * a server session ID through the IDSSXMLServerSession API when createNewSessionID runs. Setters
 * that change where or how to connect call clearSession to drop stale state, and
 * createNewSessionID refuses to run when mode 8 came only implicitly from setSessionID.
 * fillSpecificInfo and restoreSpecificInfo persist and restore the fields in one shared order,
 * optionally through a string lookup table that resolveCachedStrings resolves later, and a
 * restored session may then rebuild its full cluster session ID. Liveness results, license
 * compliance and user info are cached until the session changes, and static initializers read
 * preference overrides and load a native library used for NTSID single sign-on.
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
import com.ralrerix.web.objects.localization.RegionalOptionsHelper;
import com.ralrerix.web.objects.localization.WebLocale;
import com.ralrerix.web.objects.localization.WebLocalizationFactory;
import com.ralrerix.web.preferences.EnumPreferenceLevels;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.webapi.ACMSessionIdResolver;
import com.ralrerix.webapi.ACMSessionReconstructor;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.EnumCipher;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.ietf.jgss.GSSCredential;
import org.xml.sax.SAXException;

/**
 * This class extends WebSessionInfo to add classes and methods needed for creating and
 * managing Intelligence Server sessions and administrative connections.
 */
class WebIServerSessionImpl extends WebSessionInfoImpl implements WebIServerSession, WebIServerSessionTrusted  {

	/**
	 * Stored upper-cased by setServerNameInternal, and never null after construction because a
	 * null input is stored as the empty string.
	 */
	private String serverName;

	/**
	 * Retrieves the name of the Intelligence Server referenced by this session.
	 * @return the server name
	 */
	@Override
	public String getServerName() {
		// Upper-cases again with the JVM default locale, so the result depends on that locale; for
		// example, "host1" is returned as "HOST1" under an English default.
		return (serverName != null ? serverName.toUpperCase(Locale.getDefault()) : "");
	}

	/**
	 * Sets the name of the Intelligence Server referenced by this session.
	 * @param servName the server name
	 */
	@Override
	public void setServerName(String servName) {
		// clearSession runs after the name changes, so any session state tied to the old server is
		// dropped rather than reused against the new one.
		setServerNameInternal(servName);
		clearSession();
	}

	/**
	 * Used by paths that must set the name without clearing the session, such as deriving it from
	 * a session ID node name or restoring state.
	 */
	private void setServerNameInternal(String servName) {
		if (servName == null) {
			serverName = "";
		} else {
			serverName = servName.toUpperCase(Locale.getDefault());
		}
	}

	/**
	 * Package-private reader for the flag that setHydraSessionFlag sets and closeSession resets.
	 */
	boolean hasHydraSession() {
		return hydraSessionExists;
	}

	/**
	 * Changing it through setServerPort also clears the session, like the server name.
	 */
	private int portNumber;

	/**
	 * Retrieves the port number through which the client accesses the Intelligence Server.
	 * @return the port number
	 */
	@Override
	public int getServerPort() {
		return portNumber;
	}

	/**
	 * Sets the port number through which the client accesses the Intelligence Server.
	 * @param portNum the port number
	 */
	@Override
	public void setServerPort(int portNum) {
		portNumber = portNum;
		clearSession();
	}

	private String projectName;

	/**
	 * Retrieves the name of the project referenced by this session.
	 * @return the project name
	 */
	@Override
	public String getProjectName() {
		// Project name and project ID resolve each other lazily: if the name is empty, it is
		// looked up from the DSS ID and cached; if both are empty, the empty string is returned
		// rather than null.
		if (StringUtils.isEmpty(projectName)) {
			if (StringUtils.isEmpty(projectDSSID)) {
				return "";
			}
			try {
				// A lookup failure is rethrown unchecked because this getter declares no checked
				// exception; callers such as fillSpecificInfo catch MSTRUncheckedException for
				// this reason.
				projectName = WebProjectLookup.getInstance().getProjectName(this, this.projectDSSID);
			} catch (WebObjectsException we) {
				throw new MSTRUncheckedException(we);
			}
		}
		return projectName;
	}

	/**
	 * Starts as the empty string, so addWebServerExtParam adds nothing until a non-empty value is
	 * set.
	 */
	private String partialURL = "";

	/**
	 * Retrieves the partialURL of the project referenced by this session.
	 * @return the partialURL of the project
	 */
	@Override
	public String getPartialURL() {
		return partialURL;
	}

	/**
	 * Sets the partial URL of the project referenced by this session.
	 * @param partialURL 
	 */
	@Override
	public void setPartialURL(String partialURL) {
		this.partialURL = partialURL;
	}
	/**
	 * Appends a "webserver" child holding the partial URL to the builder, and skips it when the
	 * URL is null or empty so no empty element is written.
	 */
	void addWebServerExtParam(XMLBuilder builder) {
		if (StringUtils.isNotEmpty(partialURL)) {
			builder.addChild("webserver").addText(partialURL).closeElement();
		}
	}

	/**
	 * Retrieves the DSS identifier of the project referenced by this session.
	 * @return the project identifier
	 */
	@Override
	public String getProjectID() throws WebObjectsException {
		// Mirror of getProjectName: resolves the ID from the name and caches it, but returns null
		// (not "") when neither is known, and lets the lookup exception propagate.
		if (StringUtils.isEmpty(projectDSSID)) {
			if (StringUtils.isEmpty(projectName)) {
				return null;
			}
			projectDSSID = WebProjectLookup.getInstance().getProjectID(this, this.projectName);
		}
		return projectDSSID;
	}

	/**
	 * Sets the name of the project referenced by this session.
	 * @param projName the project name
	 */
	@Override
	public void setProjectName(String projName) {
		// Setting the name nulls the ID, so only one of the two is authoritative and the other is
		// re-derived on demand from it.
		projectName = projName;
		projectDSSID = null;
		clearSession();
	}

	/**
	 * Sets the DSS identifier of the project referenced by this session.
	 * @param projectID the project identifier
	 */
	@Override
	public void setProjectID(String projectID) {
		// Setting the ID nulls the name for the same reason, and both setters clear the session
		// because the project is part of the session identity.
		projectDSSID = projectID;
		projectName = null;
		clearSession();
	}

	/**
	 * Numeric authentication mode passed to session creation; the constructor starts it at 1,
	 * setSessionID may switch it to 8, and populateDataForConfigOrProjectSession switches it to
	 * 512.
	 */
	private int authMode;

	/**
	 * True once the mode was chosen explicitly via setAuthMode, by a successful
	 * createNewSessionID, or by copying; setSessionID only replaces the mode with 8 while this is
	 * false.
	 */
	private boolean authModeSet;

	/**
	 * Retrieves the authentication mode of this session.
	 * @return the authentication mode
	 */
	@Override
	public int getAuthMode() {
		return authMode;
	}

	/**
	 * DSS ID of project being referenced.
	 */
	private String projectDSSID;

	/**
	 * Constructs a WebIServerSession object. The default implementation connects to no project and uses basic authentication.
	 * <p> From the object factory:
	 * <p>
	 * WebObjectsFactory  factory <br>
	 * factory  = WebObjectsFactory.getInstance(); <br>
	 * WebIServerSession session  = factory.getIServerSession();
	 */
	WebIServerSessionImpl(WebObjectsFactory factory, WebIServerSessionList ownerList ) {
		// The asymmetric-cluster choice is taken from the static default read from system
		// preferences in the static initializer.
		super(factory, ownerList);
		useAsymmetricCluster = defaultUseAsymmetricCluster;

		sessionType = 1;

		setServerNameInternal("");
		portNumber = 0;
		projectName = "";
		clientID = "";
		clientVersion = getWebVersion();
		regularWorkingSetSize = 10;
		searchWorkingSetSize = 1;

		sessionFlags = 0;
		
		// Suppresses the error log for a missing or unreadable preference during construction; the
		// finally block turns suppression off again even if reading throws.
		LoggerHelper.setSuppressNextErrorLog(true);
		try {
			Preferences userDefaults = PreferencesMgr.getInstance().getUserDefaultPreferences();
			try {
				// The "rj" and "cr" system preferences are parsed as integers and OR'ed into
				// sessionFlags; any parse or lookup failure is swallowed, leaving sessionFlags at
				// 0.
				configureSessionFlag(Integer.parseInt(userDefaults.getValueAt("rj", EnumPreferenceLevels.SYSTEM)), Integer.parseInt(userDefaults.getValueAt("cr", EnumPreferenceLevels.SYSTEM)));
			} catch (Exception e) {
			}
			try {
				// A readable "workingSetSize" preference overrides the default of 10 set above;
				// otherwise 10 remains.
				regularWorkingSetSize = Integer.parseInt(userDefaults.getValueAt("workingSetSize",  EnumPreferenceLevels.SYSTEM));
			} catch (Exception e) {}
		} catch (PreferencesException e) {
		} finally {
			LoggerHelper.setSuppressNextErrorLog(false);
		}
		// Cached user info, licenses, tokens and the NTSID all start empty so nothing from an
		// earlier session leaks into a new object.
		userInfo = null;
		hydraSessionExists = false;

		authMode = 1;
		authModeSet = false;
		
		applicationType = 6;

		invalidLicenses = null;
		trimPreferenceKnown = false;
		
		ntSID = null;
		trustToken = null;
		sessionKey = null;
	}

	/**
	 * Set the session flag as 'Job Queue' and 'Repository' type
	 *
	 */
	private void configureSessionFlag(int jobQueueFlag, int repoFlag) {
		// Combines the two flags bitwise, so overlapping bits merge; for example 1 and 4 give 5,
		// and 3 and 1 give 3.
		sessionFlags = jobQueueFlag |repoFlag;
	}

	private int regularWorkingSetSize;

	private int searchWorkingSetSize;

	/**
	 * Retrieves the number of megabytes available for the memory contents cache.
	 * @return the memory contents cache size
	 */
	@Override
	public int getRegularWorkingSetSize() {
		return regularWorkingSetSize;
	}

	/**
	 * Sets the number of megabytes available for the memory contents cache.
	 * @param regularWorkingSetSize the memory contents cache size
	 */
	@Override
	public void setRegularWorkingSetSize(int regularWorkingSetSize) {
		this.regularWorkingSetSize = regularWorkingSetSize;
	}

	/**
	 * Retrieves the number of megabytes available for the search results cache.
	 * @return the search results cache size
	 */
	@Override
	public int getSearchWorkingSetSize() {
		return searchWorkingSetSize;
	}

	/**
	 * Sets the number of megabytes available for the search results cache.
	 * @param searchWorkingSetSize the search results cache size
	 */
	@Override
	public void setSearchWorkingSetSize(int searchWorkingSetSize) {
		this.searchWorkingSetSize = searchWorkingSetSize;
	}

	/**
	 * Passed to session creation, to CloseSession, to modifySession and into the persisted state.
	 */
	private int sessionFlags;

	/**
	 * Retrieves the Intelligence Server session flags.
	 * @return session flags
	 */
	@Override
	public int getSessionFlags() {
		return sessionFlags;
	}

	/**
	 * Sets the Intelligence Server session flags.
	 * @param sessionFlags session flags
	 */
	@Override
	public void setSessionFlags(int sessionFlags) {
		// Unlike the server and project setters, this marks the object dirty instead of clearing
		// the session; updateSessionParameters can push the new flags to a live session.
		this.sessionFlags = sessionFlags;
		setDirty(true);
	}

	/**
	 * Message ID returned by the server when the session was created; reset to null before each
	 * creation attempt.
	 */
	private String messageID;

	/**
	 * Cached user object; cleared whenever a new session ID is set or created so it is refetched
	 * for the new identity.
	 */
	private WebObjectInfo userInfo;

	/**
	 * Set by setHydraSessionFlag, cleared by closeSession, and copied and persisted with the rest
	 * of the state.
	 */
	private boolean hydraSessionExists;

	private int applicationType;

	/**
	 * Auth mode remembered before switching to 512; fillSpecificInfo and isMDUser use it in place
	 * of 512 when it is non-zero.
	 */
	private int originalAuthMode;

	private String clientVersion;

	/**
	 * Class name used as the source class in log records.
	 */
	private static final String CLASSNAME= "com.ralrerix.web.objects.WebIServerSessionImpl";

	@Override
	public String getClientVersion() {
		return clientVersion;
	}

	@Override
	public void setClientVersion(String clientVersion) {
		this.clientVersion = clientVersion;
	}

	/**
	 * Initializes the session authentication info object.
	 * @param session the object server session object
	 * @param thisObj the required session info object.
	 * @throws WebObjectsException on unexpected error.
	 */
	static void initAuthInfo( IDSSXMLServerSession session, WebIServerSession thisObj ) throws WebObjectsException
	{
		//  Get connection info:
		initConnInfo( session, thisObj );

		// Fails early when the server cannot be reached: the message is built from the server name
		// in the session's display locale, logged at SEVERE and thrown, before any working-set
		// size is sent.
		try {
			if ( !WebTools.checkConnection(thisObj.getServerName(), thisObj.getServerPort()) ) {
				String[] args = new String[1];
				args[0] = thisObj.getServerName();
				MSTRMessage msg = new MSTRMessage(-2147206923, args, thisObj.getDisplayLocale());
				WebObjectsException woe = new WebObjectsException(msg);
				Log.logger.logp(Level.SEVERE, WebIServerSessionImpl.CLASSNAME, "initAuthInfo", "EXCEPTION", woe);
				throw woe;
			}
			session.putRegularWorkingSetSize( thisObj.getRegularWorkingSetSize() );
			session.putSearchWorkingSetSize( thisObj.getSearchWorkingSetSize() );
		} catch (MSTRWebAPIException webE) {
			throw new WebObjectsException( webE );
		}

		// The GSS credential is always copied, while the LDAP DN, trust token and session key are
		// copied only when present, so a null never overwrites a value the server session already
		// holds.
		session.setGSSCredential(thisObj.getGSSCredential());
		if(thisObj.getLDAPDistinguishedName() != null)
		    session.setLDAPDistinguishedName(thisObj.getLDAPDistinguishedName());
		if(thisObj.getTrustToken() != null)
		    session.setTrustToken(thisObj.getTrustToken());
		if(thisObj.getSessionKey() != null)
		    session.setSessionKey(thisObj.getSessionKey());
	}
	
	/**
	 * Initializes the session authentication info object without checking the connection.
	 * @param session the object server session object
	 * @param thisObj the required session info object.
	 * @throws WebObjectsException on unexpected error.
	 */
	private void reconstructSessionIdInit(IDSSXMLServerSession session, WebIServerSession thisObj) throws WebObjectsException, MSTRWebAPIException
	{
		//  Get connection info:
		session.putServerName( thisObj.getServerName() );
		// Same setup as initAuthInfo, but without the reachability check, and connection-info
		// failures surface as MSTRWebAPIException for reconstructSessionId to handle.
		session.putPort( thisObj.getServerPort() );
		session.putApplicationType(thisObj.getApplicationType() );
		session.putRegularWorkingSetSize( thisObj.getRegularWorkingSetSize() );
		session.putSearchWorkingSetSize( thisObj.getSearchWorkingSetSize() );

		session.setGSSCredential(thisObj.getGSSCredential());
		if(thisObj.getLDAPDistinguishedName() != null)
		    session.setLDAPDistinguishedName(thisObj.getLDAPDistinguishedName());
		if(thisObj.getTrustToken() != null)
		    session.setTrustToken(thisObj.getTrustToken());
		if(thisObj.getSessionKey() != null)
		    session.setSessionKey(thisObj.getSessionKey());
	}

	/**
	 * Initializes the connection info object.
	 * @param session the object server session object
	 * @param thisObj the required session info object.
	 */
	static void initConnInfo( IDSSXMLServerSession session, WebIServerSession thisObj )
	{
		// Copies only server, port and application type; initAuthInfo calls this first so those
		// values are in place before the connection check.
		session.putServerName( thisObj.getServerName() );
		session.putPort( thisObj.getServerPort() );
		session.putApplicationType(thisObj.getApplicationType() );
	}

	/**
	 * Native single sign-on hooks from the library loaded in the static initializer; setNTSID and
	 * clearNTSID call them only when that load succeeded.
	 */
	private native static void setSID(String sid);

	private native static void clearSID();

	/**
	 * Create a new session.
	 * @throws WebObjectsException on unexpected error.
	 */
	@Override
	protected void createNewSessionID() throws WebObjectsException {
		// Builds a fresh server session: checks the mode, copies authentication info, sets the
		// NTSID around the creation call, records the message ID and result code, then replaces
		// mSessionId and clears per-session caches.
		IDSSXMLServerSession session =
			DSSXMLClassFactory.getServerSessionInstance();

		try {
			// A mode of 8 without authModeSet means setSessionID picked the mode implicitly, so
			// creating a session from it is refused with an explanatory error.
			if(!authModeSet && authMode == 8)
			{
				throw new WebObjectsException("Authentication mode has not been set or set before setting session ID. Authentication mode (and other information) needs to be set before setting session ID.");
			}
			initAuthInfo(session, this);
			IDSSXMLSessionId authSession = null;
			// The NTSID is set just before creation, and the finally block below clears it whether
			// creation succeeds or throws.
			setNTSID();
			try {
				authSession = createSession(session);

				//save messageID and resultCode
				messageID = null;
				// resCode defaults to "0" when the returned ID carries no return value; for
				// example, a return value of 5 is stored as "5".
				if(authSession.hasMessageId()) {
					messageID = authSession.getMessageId();
				}
				resCode = "0";
				if(authSession.hasRetVal()) {
					resCode = Integer.toString(authSession.getRetVal());
				}
			} finally {
				if (authSession != null)
				{
					if (SessionLogger.logger.isLoggable(Level.INFO))
					{
						// The login is logged only when creation returned an ID, because the
						// finally block also runs when createSession throws.
						SessionLogger.logger.logp(Level.INFO, WebIServerSessionImpl.CLASSNAME, "CreateSession", login + " has logged in");
					}
				}
				clearNTSID();
			}
			// When no server name was configured, the node name reported by the new session ID
			// fills it in, so later calls target the node that answered.
			if (getServerName().isEmpty()) {
				setServerNameInternal(authSession.getIServerNodeName());
			}
			mSessionId = authSession;
			userInfo = null;
			authModeSet = true;
			invalidLicenses = null;
		} catch (MSTRWebAPIException e) {
			throw new WebObjectsException( e );
		}
		setDirty(true);
		// Post-login actions run only after the new ID is stored and the object is marked dirty,
		// so they see the completed session.
		WebRunUponLoginMgr.getInstance().run(this);
	}

	/**
	 * Sets the session ID.
	 * @param sessId the sessionId to set
	 */
	@Override
	public void setSessionID(String sessId) {
		// When a session string is supplied, its encoded node name, if any, becomes the server
		// name without clearing the session that was just set.
		super.setSessionID(sessId);
		if (sessId != null) {
			String iServerNodeName = IDSSXMLSessionIdParser.getIServerNodeName(sessId);
			if (StringUtils.isNotEmpty(iServerNodeName)) {
				setServerNameInternal(iServerNodeName);
			}
		}
		userInfo = null;
		// Without an explicit mode, an externally supplied session ID is assumed to use mode 8,
		// which later blocks createNewSessionID until setAuthMode is called.
		if ( !authModeSet ) {
			authMode = 8;
		}
		invalidLicenses = null;
	}

	/**
	 * Changes the password for this session's valid user.
	 * @param oldPassword The current password.
	 * @param newPassword The new password to use.
	 * @throws WebObjectsException Error occurred.
	 */
	@Override
	public void changePassword( String oldPassword, String newPassword )
	throws WebObjectsException {
		// Only mode 1 can change a password; every other mode is rejected before any server call.
		if(authMode != 1) {
			throw new WebObjectsException("Can not change password for non-basic authentication mode.");
		}
		IDSSXMLServerSession session =
			DSSXMLClassFactory.getServerSessionInstance();
		initAuthInfo( session, this );

		// With no live session, a temporary session is opened with the old and new passwords and
		// flags 4098 to perform the change, then closed with flag 2.
		if( null == mSessionId) {
			try {
				if(!authModeSet && authMode == 8)
				{
					throw new WebObjectsException("Authentication mode has not been set or set before setting session ID. Authentication mode (and other information) needs to be set before setting session ID.");
				}
				setNTSID();
				IDSSXMLSessionId session_id;
				try {
					session_id =
						createSession( session, oldPassword, newPassword,
								4098);
				} finally {
					clearNTSID();
				}
				session.CloseSession( session_id.getAugmentedSessionId(), 2);
				// The master session is dropped because the temporary session replaced it, so the
				// next asymmetric login builds a new one with the new password.
				masterSessionId = null;

			} catch (MSTRWebAPIException e) {
				throw new WebObjectsException( e );
			}
		} else {
			try {
				// With a live session, the change goes through ChangePassword on the existing
				// augmented session ID instead.
				session.ChangePassword( mSessionId.getAugmentedSessionId(), oldPassword, newPassword );
			} catch (MSTRWebAPIException e) {
				throw new WebObjectsException( e );
			}
		}//close if
		// The new password is stored encrypted only after the server accepted it, so a failed
		// change leaves the stored password untouched.
		try {
			password = new EncryptedObject(newPassword);
		} catch (EncryptedObjectException eox) {
			Log.logger.logp(Level.SEVERE, WebIServerSessionImpl.CLASSNAME, "changePassword", "Error in Encrypting Password",eox);
			throw new WebObjectsException(eox);
		}
		//Change the password for all sessions connected to the same user on the same server and port
		if(getLogin() != null)
		{
			// Other sessions in the owner list on the same server and port with an equal login
			// receive the new password without a server call; this session is skipped because it
			// was already updated.
			WebIServerSession[] sessions = ((WebIServerSessionList)ownerList).getByServer(getServerName(), getServerPort());
			for(int i = 0; i < sessions.length; i++)
			{
				WebIServerSession session_i = sessions[i];
				if(session_i != this && getLogin().equals(session_i.getLogin()))
				{
					((WebIServerSessionImpl)session_i).setPasswordInternally(newPassword);
				}
			}
		}//close if
	}

	/**
	 * Sets the NTSID value to enable Intelligence Server single sign-on.
	 */
	@Override
	public void setNTSID() {
		// Does nothing when the NTSID is null or empty or the native library failed to load.
		if (ntSID != null && ntSID.length() > 0 && _libInitSuccessful) {	    	
			setSID(ntSID);        
		}
	}

	/**
	 * Clears the NTSID value to disable Intelligence Server single sign-on.
	 */
	@Override
	public void clearNTSID() {
		// Uses the same guard as setNTSID, so the native clear only runs when the native set could
		// have run.
		if (ntSID != null && ntSID.length() > 0 && _libInitSuccessful) {
			clearSID();        
		}
	}

	/**
	 * Used to set the password of this session without a server call.
	 * @param newPassword the password to set
	 */
	private void setPasswordInternally(String newPassword)
	{
		// Failures are rethrown unchecked because this method declares no checked exception.
		try {
			password = new EncryptedObject(newPassword);
		} catch (EncryptedObjectException eox) {
			Log.logger.logp(Level.SEVERE, WebIServerSessionImpl.CLASSNAME, "setPasswordInternally", "Error in Encrypting Password",eox);
			throw new MSTRUncheckedException(eox);
		}
	}
	/**
	 * Changes the password for this session's valid user.
	 * @param newPassword The new password to use.
	 * @throws WebObjectsException Error occurred.
	 */
	@Override
	public void changePassword( String newPassword )
	throws WebObjectsException {
		// The current password is decrypted from the stored encrypted object; with none stored,
		// the empty string is passed as the old password.
		String oldPassword = "";
		try {
			if(password != null)
			{
				oldPassword = (String)password.getObject();

			}
		} catch (EncryptedObjectException eox) {
			Log.logger.logp(Level.SEVERE, WebIServerSessionImpl.CLASSNAME, "changePassword", "Error in Decrypting Password",eox);
			throw new MSTRUncheckedException(eox);
		}
		changePassword(oldPassword, newPassword);
	}

	/**
	 * Finds out if you can change the password.
	 * @return true if you can change the password, otherwise false
	 */
	@Override
	public boolean canChangePassword() {
		// Returns true only in mode 1 when the user object exists and its standard login info
		// allows modification; any exception, including population failures, yields false.
		if (authMode == 1) {
			try {
				WebUser user = (WebUser) getUserInfo();
				if (user == null) {
					return false;
				}
				// The user object is populated on demand before reading its login info.
				if (!user.isPopulated()) {
					user.populate();
				}
				return user.getStandardLoginInfo().isPasswordModifiable();
			} catch (Exception wbx) {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Closes the session and frees the intelligence server resources.
	 * @throws WebObjectsException when closing the session.
	 */
	@Override
	public void closeSession()
	throws WebObjectsException {
		// The access token is cleared after the base close even if the missing-session error below
		// is thrown.
		super.closeSession();
		accessToken = null;

		// Closing without a session ID is an error, reported with a message formatted in the
		// display locale.
		if (mSessionId == null) {
			String[] args = new String[1];
			args[0] = ErrorMsgLib.getAndFormatString(getDisplayLocale(), -2147481523);
			String msg = ErrorMsgLib.getAndFormatString(getDisplayLocale(), -2147205069,
					args);
			throw new WebObjectsException( msg, -2147205069 );
		}

		// The last-access-time entry is removed first; cache failures are ignored so they cannot
		// stop the close.
		try {
			LastAccessTimeCache.getInstance().remove(this);
		} catch (CacheException ce) {
			
		}

		hydraSessionExists = false;
		IDSSXMLServerSession session =
			DSSXMLClassFactory.getServerSessionInstance();
		try {
			LoggerHelper.setSuppressNextErrorLog(true);
			// Server-side close errors are swallowed with logging suppressed, so local state is
			// still cleared below even when the server session is already gone.
			session.CloseSession( mSessionId.getAugmentedSessionId(), sessionFlags );
		} catch (MSTRWebAPIException e) {
		} finally {
			LoggerHelper.setSuppressNextErrorLog(false);
		}
		clearSession();
	}

	/**
	 * Prefixes a message id with the string "a".
	 *
	 * @param messageIDStart	Message id to prefix
	 *
	 * @return					Prefixed messageID
	 */
	String getPrefixedString( String messageIDStart ) {
		// For example, "123" gives "a123", while null or "" gives just "a".
		String localMessageID = "a";
		if (messageIDStart != null && messageIDStart.length() > 0) {
			localMessageID = localMessageID + messageIDStart;
		}

		return localMessageID;
	}

	/**
	 * Sets the hydraSessionExists flag to signal that further definitions are needed.
	 */
	void setHydraSessionFlag() {
		// Raised to signal that further definitions are needed; closeSession lowers it.
		hydraSessionExists = true;
	}

	/**
	 * Overridden method to create appropriate subtypes of WebSessionInfoImpl from
	 * the base class.
	 * This instance is unaltered, a clean, newly created object is returned. Fields are not copied.
	 * @return The newly created copy
	 */
	@Override
	protected WebSessionInfoImpl createSessionObject() {
		// Returns a blank instance built with this object's factory and owner list; copySession
		// fills it afterwards.
		return new WebIServerSessionImpl( factory, (WebIServerSessionList)ownerList );
	}

	/**
	 * The copy constructor, used in a polymorph way to copy ivar members.
	 * Fields not held in WebSessionInfo are copied from oldSessionInfo to
	 * newSessionInfo.
	 * @param oldSessionInfo The source instance
	 * @param newSessionInfo The target instance
	 */
	@Override
	protected void copySession( WebSessionInfoImpl oldSessionInfo,
			WebSessionInfoImpl newSessionInfo ) {

		// The base class copies its own fields first, then this override copies the fields this
		// class declares.
		super.copySession( oldSessionInfo, newSessionInfo );

		WebIServerSessionImpl newIServerInfo = (WebIServerSessionImpl)newSessionInfo;
		WebIServerSessionImpl oldIServerInfo = (WebIServerSessionImpl)oldSessionInfo;

		// originalAuthMode is taken from the source's current authMode, not from its
		// originalAuthMode.
		newIServerInfo.originalAuthMode = oldIServerInfo.getAuthMode();
		newIServerInfo.authMode = oldIServerInfo.authMode;
		newIServerInfo.authModeSet = oldIServerInfo.authModeSet;
		
		newIServerInfo.clientID = oldIServerInfo.clientID;
		newIServerInfo.clientVersion = oldIServerInfo.clientVersion;
		newIServerInfo.portNumber = oldIServerInfo.portNumber;
		newIServerInfo.projectName = oldIServerInfo.projectName;
		newIServerInfo.projectDSSID = oldIServerInfo.projectDSSID;
		newIServerInfo.regularWorkingSetSize =
			oldIServerInfo.regularWorkingSetSize;
		newIServerInfo.searchWorkingSetSize =
			oldIServerInfo.searchWorkingSetSize;
		newIServerInfo.serverName = oldIServerInfo.serverName;
		newIServerInfo.sessionFlags = oldIServerInfo.sessionFlags;
		// User info, tokens, credential, extra params and extra properties are shared by
		// reference, so the copies point at the same objects.
		newIServerInfo.userInfo = oldIServerInfo.userInfo;
		newIServerInfo.hydraSessionExists = oldIServerInfo.hydraSessionExists;
		newIServerInfo.strLookup = oldIServerInfo.strLookup;
		newIServerInfo.LDAPDN = oldIServerInfo.LDAPDN;
		newIServerInfo.trustToken = oldIServerInfo.trustToken;
		newIServerInfo.sessionKey = oldIServerInfo.sessionKey;
		newIServerInfo.ntSID = oldIServerInfo.ntSID;
		newIServerInfo.delegCred = oldIServerInfo.delegCred;
		// Locales are deep-copied with createCopy, so changing a locale on the copy does not
		// affect the source; a null locale stays null.
		if (oldIServerInfo.mdLocale != null) {
			newIServerInfo.mdLocale = oldIServerInfo.mdLocale.createCopy();
		} else {
			newIServerInfo.mdLocale = null;
		}

		if (oldIServerInfo.whdLocale != null) {
			newIServerInfo.whdLocale = oldIServerInfo.whdLocale.createCopy();
		} else {
			newIServerInfo.whdLocale = null;
		}

		if (oldIServerInfo.msgsLocale != null) {
			newIServerInfo.msgsLocale = oldIServerInfo.msgsLocale.createCopy();
		} else {
			newIServerInfo.msgsLocale = null;
		}		

		newIServerInfo.messageID = oldIServerInfo.messageID;
		
		newIServerInfo.lastAlive = oldIServerInfo.lastAlive;
		newIServerInfo.extraParams = oldIServerInfo.extraParams;
		newIServerInfo.extraProps = oldIServerInfo.extraProps;
		newIServerInfo.twoStepVerificationCode = oldIServerInfo.twoStepVerificationCode;
		newIServerInfo.resCode = oldIServerInfo.resCode;
		newIServerInfo.accessToken = oldIServerInfo.accessToken;

		newIServerInfo.useAsymmetricCluster = oldIServerInfo.useAsymmetricCluster;
		// The master session ID and asymmetric-cluster choice are carried over so the copy can
		// keep using the same cluster session.
		newIServerInfo.masterSessionId = oldIServerInfo.masterSessionId;
		newIServerInfo.applicationType = oldIServerInfo.applicationType;
	}

	/**
	 * Retrieves the information for user account connected by this session.
	 * @return object representing the user account
	 */
	@Override
	public WebObjectInfo getUserInfo() throws WebObjectsException {
		// Fetches and caches the user object if it is not already cached.
		return getUserInfo(true);
	}

	/**
	 * Retrieves the information for user account connected by this session.
	 * @param create the user object if it is not already created
	 * @return object representing the user account
	 */
	@Override
	public WebObjectInfo getUserInfo(boolean create) throws WebObjectsException {
		//if the userInfo object has been populated and mSessionId is not null, we'll assume
		//we are fine and return the cached object.
		if(userInfo != null && mSessionId != null) {
			// The cached object is reused only while a session ID exists; without one, the object
			// is refetched.
			return userInfo;
		}

		// With create false and nothing usable cached, returns null instead of calling the server.
		if (!create) {
			return null;
		}

		IDSSXMLServerSession serverSession =
			DSSXMLClassFactory.getServerSessionInstance();

		String sessionID = getSessionID();

		StringWrapper id = new StringWrapper();
		StringWrapper name = new StringWrapper();
		StringWrapper description = new StringWrapper();

		try {
			// The server fills the three wrappers for the session's user; only the ID and name are
			// used below.
			serverSession.GetUserInfo( sessionID, id, name, description );
		} catch (MSTRWebAPIException e) {
			throw new WebObjectsException(e);
		}

		WebObjectSource objSource = factory.getObjectSource();
		int saveFlags = objSource.getFlags();
		// The object source flags are switched to 3 for the lookup and the saved value is put back
		// once the user object is fetched.
		objSource.setFlags( 3 );

		switch (getAuthMode()) 
		{
		// Mode 8 fetches the user with subtype 8704 directly instead of the default object lookup.
		case 8:
		    userInfo = objSource.getObject( id.getString(), 
			    34,
			    8704,false );
		    break;
		case 16:
		case 32:
		case 128:
		    try {
		        userInfo = objSource.getObject( id.getString(), 34, true);
		    } catch (WebObjectsException woe) {
				// In modes 16, 32 and 128, error -2147216373 from the default lookup triggers a
				// retry with subtype 8705; any other error is rethrown.
				if (woe.getErrorCode() == -2147216373) {
					userInfo = objSource.getObject( id.getString(), 
							34,
							8705, false );
				}
				else {
					throw woe;
				}
		    }
		    break;
		default:
		    userInfo = objSource.getObject( id.getString(), 34, true);
		    }

		((WebObjectInfoImpl)userInfo).setNameImpl( name.getString() );
		objSource.setFlags( saveFlags );
		return userInfo;
	}

	/**
	 * Retrieves the version number of Web.
	 * @return version number string.
	 */
	@Override
	public String getWebVersion() {
		// Read from a fresh server-session instance, so no session ID is needed; the constructor
		// uses it for the default client version.
		IDSSXMLServerSession session = DSSXMLClassFactory.getServerSessionInstance();
		return session.GetWebAPIVersion();
	}

	/**
	 * Returns the Intelligence Server version.
	 * @throws WebObjectsException if error occurs while getting the version.
	 * @return version number string
	 */
	@Override
	public String getServerVersion() throws WebObjectsException {
		return WebUtils.getServerVersion(this);
	}

	/**
	 * Time of the last confirmed alive check in milliseconds, or null when unknown or after a
	 * failure.
	 */
	private Long lastAlive;

	private HashMap<String, String> extraProps;
	
	/**
	 * How long a positive alive check is trusted; 30000 ms unless the static initializer reads a
	 * preference.
	 */
	private static long isAliveCheckInterval = 30000;

	private UsherSessionHelper usherSession;

	/**
	 * Timeout in milliseconds passed to the folder lookup that probes the session; 40000 unless
	 * overridden by preference.
	 */
	private static int isAliveRequestTimeout = 40000;

	private String clientID;

	@Override
	public String getClientID() {
		return clientID;
	}

	@Override
	public void setClientID(String clientID) {
		this.clientID = clientID;
		// The client ID is part of the session identity, so changing it clears the session.
		clearSession();
	}

	/**
	 * Checks on the status of your connection.
	 * @return status flag
	 * @throws WebObjectsException if error occurs while checking for status
	 */
	@Override
	public boolean isAlive()
	throws WebObjectsException {
		try {
			// A check within the interval is answered from the cache; for example, with a 30000 ms
			// interval, a check 10000 ms after the last success returns true without a server
			// call.
			if (lastAlive != null && (System.currentTimeMillis() - lastAlive.longValue()) < isAliveCheckInterval) {
				return true;
			} else if (mSessionId == null || WebTools.isConnected(getServerName(), getServerPort()) == false) {
				lastAlive = null;
				return false;
			} else {
				// A real probe asks the server for folder 39 through the session; an empty answer
				// counts as not alive.
				String folderId = os.GetFolderID(mSessionId.getAugmentedSessionId(), 39, isAliveRequestTimeout);
				if (StringUtils.isEmpty(folderId)) {
					return false;
				}

				// On success, both the local timestamp and the shared last-access-time entry are
				// updated to the same moment.
				lastAlive = Long.valueOf(System.currentTimeMillis());
				((LastAccessTime)LastAccessTimeCache.getInstance().get(this)).setTime(lastAlive.longValue());
			}
			return true;
		} catch (MSTRWebAPIException webE) {
			lastAlive = null;
			if (mSessionId != null) {
				try {
					LastAccessTimeCache.getInstance().remove(this);
				} catch (CacheException ce) {
					
				}
			}

			// These two error codes mean "not alive" and return false; any other server error is
			// rethrown, after the cache entry is dropped in both cases.
			if (webE.getErrorCode() == -2147209051 || 
					webE.getErrorCode() == -2147207419) {
				return false;
			}
			throw new WebObjectsException(webE);
		} catch (Throwable t) {
			lastAlive = null;
			if (mSessionId != null) {
				try {
					LastAccessTimeCache.getInstance().remove(this);
				} catch (CacheException ce) {
					
				}
			}
			// Any other throwable also clears the timestamp and cache entry and reports the
			// session as not alive.
			return false;
		}
	}

	@Override
	public long getLastAccessTime() {
		// Returns -1 when the cache lookup fails or when the entry was created but never set,
		// because LastAccessTime starts at -1.
		LastAccessTime lat = null;

		try {
			lat = (LastAccessTime)LastAccessTimeCache.getInstance().get(this);
		} catch (CacheException ce) {
			
		}

		if (lat != null) {
			return lat.getTime();
		}

		return -1;
	}

	/**
	 * Checks whether the Intelligence Server session is still alive and reconnects if it is not.
	 * @throws WebObjectsException if unable to check object server connection for status.
	 */
	@Override
	public void refresh() throws WebObjectsException {
		// Reconnects only when the alive check fails: the session is cleared and getSessionID is
		// called to obtain an ID for the cleared state.
		if (!isAlive()) {
			clearSession();
			getSessionID();
		}
	}

	/**
	 * Reconnects the Intelligence Server by calling clearSession() and getSessionID().
	 * @throws WebObjectsException if unable to reconnect the object server.
	 */
	@Override
	public void reconnect() throws WebObjectsException
	{
		// Same as refresh but without the alive check, so it always drops the current session
		// state first.
		clearSession();
		getSessionID();
	}

	@Override
	public String toString()
	{
		return super.toString() + "\n Server  " + getServerName() +
		"\n Project " + projectName + "\n Port    " + portNumber;
	}

	/**
	 * Creates a copy of this IServerSession object.
	 * @return <code>WebIServerSession</code> Returns a <code>WebIServerSession</code> object. This should
	 * be cast to a <code>WebIServerSession</code>.
	 */

	@Override
	public WebIServerSession createCopy(){
		// Built from the factory singleton, not this object's factory, and unlike copySession it
		// shares the locale objects and the session ID by reference.
		WebIServerSessionImpl testImpl = (WebIServerSessionImpl) WebObjectsFactory.getInstance().getIServerSession();
		testImpl.serverName = serverName;
		testImpl.portNumber = portNumber;
		testImpl.projectName = projectName;
		testImpl.authMode = authMode;
		testImpl.authModeSet = authModeSet;
		testImpl.login = login;
		testImpl.password = password;
		testImpl.regularWorkingSetSize = regularWorkingSetSize;
		testImpl.searchWorkingSetSize = searchWorkingSetSize;
		testImpl.sessionFlags = sessionFlags;
		testImpl.applicationType = applicationType;
		testImpl.clientVersion = clientVersion;
		testImpl.displayLocale = displayLocale;
		testImpl.locale = locale;
		testImpl.mdLocale = mdLocale;
		testImpl.whdLocale = whdLocale;
		testImpl.trustToken = trustToken;
		testImpl.extraParams = extraParams;
		testImpl.accessToken = accessToken;
		testImpl.twoStepVerificationCode = twoStepVerificationCode;
		testImpl.mSessionId = mSessionId;
		// The new copy's factory gets this factory's messages manager and browser type, so it
		// formats messages the same way.
		testImpl.getFactory().setMessagesManager(getFactory().messages);
		testImpl.getFactory().setBrowserType(getFactory().getBrowserType());
		return testImpl;
	}

	@Override
	public int getApplicationType() {
		return applicationType;
	}

	@Override
	public void setApplicationType(int applicationType) {
		this.applicationType = applicationType;
	}

	/**
	 * Cached license compliance results; null means "not computed", and clearSession,
	 * createNewSessionID and setSessionID reset it.
	 */
	List<WebLicenseDetails> invalidLicenses;

	/**
	 * Checks if the server is in compliance with its license.
	 * More than one license may be non-compliant.
	 * @return a list of invalid licenses
	 * @throws WebObjectsException
	 */
	private List<WebLicenseDetails> getOutOfComplianceLicenses() throws WebObjectsException {
		// servers older than this version use the legacy licensing call
		String lastSupportedServerVersion = "8.0.450.392";
		String minLicenseSupportedServerVersion;
		try {
			// The version is read through the factory's session; if that fails, the threshold
			// value itself is used, so a failed lookup is treated as a server at that version.
			minLicenseSupportedServerVersion = WebUtils.getServerVersion(factory.getIServerSession());
		} catch (Exception e) {
			minLicenseSupportedServerVersion = lastSupportedServerVersion;
		}
		// Servers that report a version lower than the threshold use the legacy XML licensing call
		// instead.
		if (StringUtils.compareServerVersion(minLicenseSupportedServerVersion, lastSupportedServerVersion) < 0) {
			return getOutOfComplianceLicensesBefore802();
		}

		// The three compliance checks run only while nothing is cached; each non-compliant level
		// adds its details.
		if (invalidLicenses == null) {
			WebLicenseDetails license = null;
			WebLicenseDetails license_p = null;
			WebLicenseDetails license_m = null;

			LicenseSource src = factory.getLicenseSource();

			if (!src.isServerCompliant(3)) {
				license_p = src.GetComplianceLevel( 3); 
			}
			if (!src.isServerCompliant(1)) {
				license_m = src.GetComplianceLevel( 1); 
			}
			if (!src.isServerCompliant(2)) {
				license = src.GetComplianceLevel( 2); 
			}
			// Order in the result is level 3, then 1, then 2, and only non-compliant levels
			// appear; a fully compliant server yields an empty, cached list.
			invalidLicenses = new ArrayList<WebLicenseDetails>();
			if(license_p != null)
				invalidLicenses.add(license_p);
			if(license_m != null)
				invalidLicenses.add(license_m);
			if(license != null)
				invalidLicenses.add(license);
		}

		return invalidLicenses;
	}

	private List<WebLicenseDetails> getOutOfComplianceLicensesBefore802() throws WebObjectsException {
		// Legacy path, also cached in invalidLicenses until cleared.
		if (invalidLicenses == null) {
			IDSSXMLServerSession session = DSSXMLClassFactory.getServerSessionInstance();
			String sessionID = getSessionID();
			IntWrapper buffsize;
			String xml;

			buffsize = new IntWrapper();
			try {
				xml = session.GetLicensingInfo(sessionID, 0, buffsize);
			} catch (MSTRWebAPIException e) {
				throw new WebObjectsException (e);
			}

			// A zero buffer size means no licensing XML, which is cached as an empty list without
			// parsing.
			if(buffsize.getInt() == 0) {
				invalidLicenses = new ArrayList<WebLicenseDetails>();
			} else {
				try {
					// The handler's constructor replaces invalidLicenses with a new list and
					// parsing fills it; on a parse error it is reset to null so a partial list is
					// never cached.
					SAXSupport.getInstance().parse(xml, new LicenseInfoHandler());
				} catch (SAXException e) {
					invalidLicenses = null;
					throw new WebObjectsException(e);
				}
			}
		}
		return invalidLicenses;
	}

	@Override
	public SimpleList getOutOfComplianceLicenses(int[] license_type_levels) throws WebObjectsException {
		// The list accepts only WebLicenseDetails and is writable only while it is being filled;
		// the finally block makes it read-only even if the lookup throws.
		SimpleListImpl list = new SimpleListImpl();
		list.setObjectTypeAllowed(WebLicenseDetails.class);
		list.setReadOnly(false);

		List<WebLicenseDetails> details = null;
		try
		{
			details = getOutOfComplianceLicenses();
			// Null or empty levels, or no invalid licenses, give an empty list; for example,
			// levels {1, 2} against licenses at levels 1 and 3 keep only the level 1 entry.
			if(license_type_levels != null
					&& license_type_levels.length > 0
					&& details != null && details.size() > 0)
			{
				//A set is used to optimize lookup
				Set<Integer> complianceTypeSet = new HashSet<Integer>();
				for(int i = 0; i < license_type_levels.length; i++) {
					complianceTypeSet.add(license_type_levels[i]);
				}
				WebLicenseDetails curLicense = null;
				for(int i = 0; i < details.size(); i++) {
					curLicense = details.get(i);
					if(curLicense != null
							&& complianceTypeSet.contains(curLicense.getComplianceLevel())) {
						list.add(curLicense);
					}
				}
			}
		}
		finally {
			list.setReadOnly(true);
		}

		return list;
	}

	@Override
	protected void clearSession() {
		// Also drops cached license results and resets the helper session, if one was created, so
		// neither survives a change of server, project or identity.
		super.clearSession();
		invalidLicenses = null;

		if (usherSession != null) {
			usherSession.clear();
		}
	}


	/**
	 * SAX handler for the legacy licensing XML: each prohibited_type element starts a new entry
	 * and the child elements that follow fill the most recent one.
	 */
	private class LicenseInfoHandler extends AbstractHandler {
		private static final String CLASSNAME = "com.ralrerix.web.objects.WebIServerSessionImpl$LicenseInfoHandler";

		LicenseInfoHandler() {
			// Constructing the handler resets the outer session's cached list, so parse results
			// always start from an empty list.
			invalidLicenses = new ArrayList<WebLicenseDetails>();
		}

		@Override
		protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws SAXException {
			if ("prohibited_type".equals(localName)) {
				invalidLicenses.add(new WebLicenseDetailsImpl());
			}
		}

		protected void doEndElement(String uri, String localName, String qName)
		throws SAXException {
			// Values are trimmed and parsed as integers; a non-numeric value is logged and turned
			// into a SAXException, which makes the caller discard the list.
			if ("license_type".equals(localName)) {
				try {
					((WebLicenseDetailsImpl)invalidLicenses.get(invalidLicenses.size() - 1)).setLicenseType(Integer.parseInt(getText().trim()));
				} catch (NumberFormatException e) {
					Log.logger.logp(Level.SEVERE, WebIServerSessionImpl.LicenseInfoHandler.CLASSNAME, "doEndElement", "Illegal Numeric value encountered in License XML for license type",e);
					throw new SAXException(e);
				}
			} else if ("level".equals(localName)) {
				try {
					((WebLicenseDetailsImpl)invalidLicenses.get(invalidLicenses.size() - 1)).setComplianceLevel(Integer.parseInt(getText().trim()));
				} catch (NumberFormatException e) {
					Log.logger.logp(Level.SEVERE, WebIServerSessionImpl.LicenseInfoHandler.CLASSNAME, "doEndElement", "Illegal Numeric value encountered in License XML for compliance level",e);
					throw new SAXException(e);
				}
			} else if ("days".equals(localName)) {
				try {
					((WebLicenseDetailsImpl)invalidLicenses.get(invalidLicenses.size() - 1)).setOutOfComplianceDays(Integer.parseInt(getText().trim()));
				} catch (NumberFormatException e) {
					Log.logger.logp(Level.SEVERE, WebIServerSessionImpl.LicenseInfoHandler.CLASSNAME, "doEndElement", "Illegal Numeric value encountered in License XML for out-of-compliance days",e);
					throw new SAXException(e);
				}
			} else if ("remainingdays".equals(localName)) {
				try {
					((WebLicenseDetailsImpl)invalidLicenses.get(invalidLicenses.size() - 1)).setRemainingDaysAtThisLevel(Integer.parseInt(getText().trim()));
				} catch (NumberFormatException e) {
					Log.logger.logp(Level.SEVERE, WebIServerSessionImpl.LicenseInfoHandler.CLASSNAME, "doEndElement", "Illegal Numeric value encountered in License XML for out-of-compliance days",e);
					throw new SAXException(e);
				}
			}
		}
	}
	/**
	 * Process-wide singleton cache keyed by session that holds each session's last access time;
	 * isAlive writes to it, getLastAccessTime reads it, and closeSession removes entries.
	 */
	private static class LastAccessTimeCache extends SessionCacheBase {
		private final static LastAccessTimeCache instance = new LastAccessTimeCache();

		static LastAccessTimeCache getInstance() {
			return instance;
		}

		private LastAccessTimeCache() {
			// Constructed with the name "session-lat" and the fixed settings true and -3.
			super("session-lat", true, -3);
		}
		/**
		 * @see com.ralrerix.utils.cache.Cache#load(com.ralrerix.utils.cache.CacheHint)
		 */
		@Override
		protected Object load(CacheHint hint) throws CacheException {
			// Missing entries are created on demand with time -1, so get never has to return a
			// blank entry for a session.
			return new LastAccessTime();
		}
	}
	private static class LastAccessTime {
		private long time;

		LastAccessTime() {
			// -1 marks "never accessed" and is what getLastAccessTime returns before any
			// successful alive check.
			time = -1;
		}

		long getTime() {
			return this.time;
		}

		void setTime(long t) {
			this.time = t;
		}
	}

	/**
	 * Organisation ID, emitted by getExtraParams as an org element when non-empty.
	 */
	private String orgID;
	/**
	 * Passed to session creation and to the cluster create parameters.
	 */
	private String lastMessageID;
	/**
	 * trimPreferenceKnown guards a one-time lookup of trimPreference; the constructor resets it.
	 */
	private boolean trimPreferenceKnown;
	private boolean trimPreference;

	/**
	 * Determines whether warehouse data values should be trimmed, based on the user preference.
	 * @return true if warehouse data should be trimmed, otherwise false
	 */
	boolean getTrimReportCellPreference() {
		// Computed once per session: the flag is set before the lookup, so a failed lookup is not
		// retried and false stays cached.
		if (!trimPreferenceKnown) {
			trimPreferenceKnown = true;
			//check preference to see if we use warehouse values
			try {
				PreferencesMgr manager = PreferencesMgr.getInstance();
				if (!manager.isConfigured()) {
					trimPreference =  false;
				} else {
					String trimWarehousePref = manager.getUserPreferences(this).getValue("trimWarehouseData");
					// Only a value other than "0", null or empty enables trimming; for example,
					// "1" gives true and "0" gives false.
					if ("0".equals(trimWarehousePref) || trimWarehousePref == null || trimWarehousePref.length() == 0) {
						trimPreference =  false;
					} else {
						trimPreference =  true;
					}
				}
			} catch (Exception pex) {
				trimPreference =  false;
			}
		}
		return trimPreference;
	}

	@Override
	public void populate(WebIServerSession from) {
		// The key is read before the copy and restored after it, so this session keeps its
		// identity in the owner list; the key must parse as an int.
		String key = getKey();

		if (from == null) {
			throw new IllegalArgumentException("Cannot populate from a null session.");
		}

		copySession((WebIServerSessionImpl)from, this);
		setKey(Integer.parseInt(key));
	}

	/**
	 * Resets this session with the values of the given session.
	 * @param other The session to copy values from.
	 */
	@Override
	public void clone(WebIServerSession other) {
		// Copies every field, then drops the session ID so this object does not share the other's
		// server session.
		copySession((WebIServerSessionImpl)other, this);
		mSessionId = null;
	}

	@Override
	public boolean isActive() {
		// A session without an owner list is never active, and setActive does nothing for it.
		if (ownerList != null) {
			return ownerList.getActiveSession() == this;
		}
		return false;
	}

	@Override
	public void setActive() {
		if (ownerList != null) {
			ownerList.setActiveSession(this);
		}
	}

	/**
	 * Read from the "reuseRestoredSession" preference; chooses the reuse or new variant when
	 * reconstructing a restored session.
	 */
	private static boolean sReuseRestoredSession;

	@Override protected void fillSpecificInfo(FlatStateSerializer fss, int cookieType, WebIServerSessionListImpl.StateStringTable table) {
		// Field order here must match restoreSpecificInfo exactly, since the tokenizer reads
		// positionally.
		fss.addInt(portNumber);
		// A derived mode 512 session is saved under its original mode when that is known, so the
		// restored session authenticates the way it originally did.
		if (authMode == 512 && originalAuthMode != 0) {
			fss.addInt(originalAuthMode);
		} else {
			fss.addInt(authMode);
		}
		fss.addBoolean(authModeSet);
		//if the session id is not null, the server name is derived from the session string
		if (mSessionId == null) {
			// The server name is written only when there is no session ID; otherwise restore takes
			// it from the ID's node name.
			addCachableField(fss, getServerName(), table);
		}
		addCachableField(fss, projectName, table);
		// The project ID is resolved if possible; if the lookup fails with either exception, the
		// raw field, possibly null, is written so the save still completes.
		try {
			fss.addStr( getProjectID() );
		} catch ( WebObjectsException we ) {
			fss.addStr(projectDSSID);
		} catch (MSTRUncheckedException we) {
			fss.addStr(projectDSSID);
		}
		fss.addBoolean(hydraSessionExists);
		// The three getters create empty locales on demand, so a locale object is always written.
		fss.addObject(getMetadataWebLocale());
		fss.addObject(getWarehouseDataWebLocale());
		fss.addObject(getMessagesWebLocale());
		fss.addInt(regularWorkingSetSize);
		fss.addInt(searchWorkingSetSize);
		fss.addInt(sessionFlags);
		fss.addStr(messageID);
		// Cookie types 0 and -1 omit the whole extended block below, and restoreSpecificInfo skips
		// it for the same types.
		if (cookieType != 0 && cookieType != -1) {
			// Extra params and, further down, the two-step code are encrypted with the search
			// cookie and the best supported cipher version before being written.
			fss.addStr(DSSXMLClassFactory.getEncryptorInstance().Encrypt(WebUtils.getSearchCookie(), extraParams, EnumCipher.getBestSupported().getVersion()));
			try {
				if (extraProps != null) {
					// only entries with a value are written, so the count must match them
					int count = 0;
					for (String value : extraProps.values()) {
						if (StringUtils.isNotEmpty(value)) {
							count++;
						}
					}
					// The count includes only non-empty values, matching the entries written in
					// the loop below; for example, {a:"x", b:""} writes 1 and then the encoded "a"
					// and "x".
					fss.addInt(count);
					for (String key : extraProps.keySet()) {
						if (StringUtils.isNotEmpty(extraProps.get(key))) {
							fss.addStr(WebURLEncoder.encode(key, "UTF-8"));
							fss.addStr(WebURLEncoder.encode(extraProps.get(key), "UTF-8"));
						}
					}
				} else {
					fss.addInt(0);
				}
			} catch (UnsupportedEncodingException e) {
			}
			fss.addInt(applicationType);
			fss.addStr(clientVersion);

			// The marker "e" stands for "no user info"; otherwise the ID, name and subtype follow,
			// and restore reads the extra fields only when it does not see the marker.
			if (userInfo == null) {
				fss.addStr("e");
			} else {
				fss.addStr(userInfo.getID());
				fss.addStr(userInfo.getName());
				fss.addInt(userInfo.getSubType());
			}
			fss.addStr(DSSXMLClassFactory.getEncryptorInstance().Encrypt(WebUtils.getSearchCookie(), twoStepVerificationCode, EnumCipher.getBestSupported().getVersion()));
		}
		// Result code and client ID come after the optional block, so they are read last on
		// restore.
		fss.addStr(resCode);
		try {
			// The client ID is URL-encoded before it is stored or added to the lookup table.
			addCachableField(fss, WebURLEncoder.encode(clientID, "UTF-8"), table);
		} catch (UnsupportedEncodingException e) {
		}
	}

	@Override protected void restoreSpecificInfo(FlatStateTokenizer fst, int cookieType, boolean readLookup) {
		//set the string lookup holder if using lookup mechanism
		if (readLookup) {
			// In lookup mode, string fields are read as table keys here and converted into strings
			// later by resolveCachedStrings.
			strLookup = new StringLookupContainer();
		}

		portNumber = fst.nextInt();
		authMode = fst.nextInt();
		authModeSet = fst.nextBoolean();
		//if there is a session id available, derive the server name from it
		if (mSessionId == null) {
			// Mirrors the save side: a name or key is read only when no session ID exists;
			// otherwise the name comes from the session ID's node.
			if (readLookup) {
				strLookup.serverNameKey = fst.nextInt();
			} else {
				setServerNameInternal(fst.nextStr());
			}
		} else {
			setServerNameInternal(mSessionId.getIServerNodeName());
		}

		if (readLookup) {
			strLookup.projectNameKey = fst.nextInt();
		} else {
			projectName = fst.nextStr();
		}
		// The project ID is always stored inline, never as a lookup key.
		projectDSSID = fst.nextStr();
		hydraSessionExists = fst.nextBoolean();
		getMetadataWebLocale().restoreState(fst.nextStr());
		getWarehouseDataWebLocale().restoreState(fst.nextStr());
		getMessagesWebLocale().restoreState(fst.nextStr());
		regularWorkingSetSize = fst.nextInt();
		searchWorkingSetSize = fst.nextInt();
		sessionFlags = fst.nextInt();
		messageID = fst.nextStr();

		// Must use the same cookie-type test as fillSpecificInfo, or every following read would be
		// shifted.
		if (cookieType != 0 && cookieType != -1) {
			final String in = fst.nextStr();
			if (StringUtils.isNotEmpty(in)) {
				// An empty value leaves the current extraParams unchanged instead of clearing
				// them.
				extraParams = DSSXMLClassFactory.getEncryptorInstance().Decrypt(WebUtils.getSearchCookie(), in);
			}

			try {
				// Entries are URL-decoded and added to the existing map, which is created only
				// when entries exist and none is present yet.
				int size = fst.nextInt();
				if (size > 0 && extraProps == null) {
					extraProps = new HashMap<String, String>();
				}
				for (int i = 0; i < size; i++) {
					extraProps.put(WebURLDecoder.decode(fst.nextStr(), "UTF-8"), WebURLDecoder.decode(fst.nextStr(), "UTF-8"));
				}
			} catch (UnsupportedEncodingException e) {
			}
			applicationType = fst.nextInt();
			clientVersion = fst.nextStr();

			//retrieve user info
			final String id = fst.nextStr();
			// Name and subtype are read only when the marker is absent, keeping the read sequence
			// aligned with what was written.
			if (id != null && id.length() > 0 && !id.equals("e"))
			{
				final String _id = id;
				final String name = fst.nextStr();
				final int subType = fst.nextInt();
				// The user object is rebuilt only with a non-blank ID, a name and a live session
				// ID; any failure leaves userInfo unset and restore continues.
				if (_id.trim().length() > 0 && name != null && name.length() > 0 && mSessionId != null) {
					try {
						WebObjectsFactory factory = WebObjectsFactory.getInstance();
						((WebIServerSessionImpl)factory.getIServerSession()).mSessionId = IDSSXMLSessionId.Factory.CreateSessionId( getSessionID() ); 
						userInfo = factory.getObjectSource().getObject(_id,
								34,
								subType,
								false);
						
						((WebObjectInfoImpl)userInfo).setNameImpl(name);
					} catch (WebObjectsException woe) {
						//we couldn't instantiate the user info
					} catch (MSTRWebAPIException mwae) {
					}
				}

			}

			// The two-step verification code is decrypted only when a non-empty value was stored.
			final String in2 = fst.nextStr();
			if (StringUtils.isNotEmpty(in2)) {
				twoStepVerificationCode = DSSXMLClassFactory.getEncryptorInstance().Decrypt(WebUtils.getSearchCookie(), in2);
			}
			
		}
		resCode = fst.nextStr();

		// In lookup mode the client ID is a table key; otherwise it is URL-decoded back from the
		// stored string.
		if (readLookup) {
			strLookup.clientIDKey = fst.nextInt();
		} else {
			try {
				clientID = WebURLDecoder.decode(fst.nextStr(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
		}
		//create the full object server session id
		if (useAsymmetricCluster) {
			// A restored asymmetric-cluster session rebuilds its full server session ID right
			// away; symmetric sessions do so through reconstructSymmetricClusterSessionId.
			reconstructAsymmetricClusterSessionId();
		}
	}

	/**
	 * Builds the parameters needed to recreate this session on a cluster node.
	 * @return the session creation parameters
	 */
	private CreateParams getCreateParams() {
		// Packs the credential, session options and node information needed to recreate this
		// session; it requires a non-null mSessionId, whose node name and port identify the
		// target.
		ACMGSSCredential credential = new ACMGSSCredential();
		credential.setGSSCredential(delegCred);
		String localeXml = RegionalOptionsHelper.getXML(this);
		StringWrapper xmlLocaleSettings = new StringWrapper(localeXml);
		// Locale resolution defaults to 1 and comes from the display locale only when one was
		// explicitly set.
		int localeResolution = 1;
		if (isDisplayLocaleSet) {
			localeResolution = displayLocale.getResolution();
		}
		ACMCreateSessionParams sessionParams = new ACMCreateSessionParams(clientVersion, null, true, "", "", xmlLocaleSettings, false, localeResolution,
				clientID, authMode, sessionFlags, extraParams, accessToken, lastMessageID, applicationType);
		ACMClusterInfo clusterInfo = new ACMClusterInfo(mSessionId.getIServerNodeName(), mSessionId.getPort(), applicationType);
		return new CreateParams(credential, sessionParams, clusterInfo);
	}

	private void reconstructAsymmetricClusterSessionId() {
		// The two entry points are exclusive: this one runs only for asymmetric clusters and
		// reconstructSymmetricClusterSessionId only for symmetric ones.
		if (!useAsymmetricCluster) {
			return;
		}
		reconstructSessionId();
	}

	@Override
	public void reconstructSymmetricClusterSessionId() {
		if (useAsymmetricCluster) {
			return;
		}
		reconstructSessionId();
	}

	/**
	 * Rebuilds the full object server session id after this session was restored.
	 */
	private void reconstructSessionId() {
		// Nothing is rebuilt without a restored session ID.
		if (this.mSessionId == null) {
			return;
		}
		try {
			IDSSXMLSessionId restoredId = this.mSessionId;
			// The project ID comes from the restored session ID first, then from the stored
			// project DSS ID, and stays null if neither has one.
			String projectId = restoredId.hasProjectId() ? restoredId.getProjectId() : null;
			if (projectId == null) {
				projectId = StringUtils.isNotEmpty(projectDSSID) ? projectDSSID : null;
			}
			if (useAsymmetricCluster) {
				// The resolver is asked first for an existing session matching the restored ID;
				// when it finds one, its master session is reused and a project session may supply
				// the missing project ID.
				IDSSXMLSessionId resolvedId = ACMSessionIdResolver.getInstance().getSessionId(this.mSessionId.getAugmentedSessionId());
				if (resolvedId != null) {
					if (projectId == null && resolvedId.getType() == IDSSXMLSessionId.TYPE.PROJECT_SESSION_ID) {
						projectId = ACMSessionIdResolver.getInstance().getProjectId(resolvedId.castProjectSessionId());
					}
					this.mSessionId = ACMSessionIdResolver.getInstance().getMasterSessionId(resolvedId.getAugmentedSessionId());
				} else {
					// With no match, the connection info is copied into a fresh server session and
					// a new master session is created, either reusing the restored one or building
					// a new one depending on the preference.
					CreateParams createParams = getCreateParams();
					IDSSXMLServerSession session = DSSXMLClassFactory.getServerSessionInstance();
					reconstructSessionIdInit(session, this);
					if (sReuseRestoredSession) {
						masterSessionId = ACMSessionReconstructor.createAsymmetricReuse(session, this.mSessionId, projectDSSID,
								createParams.mACMGSSCredential, createParams.mACMCreateSessionParams,
								createParams.mACMClusterInfo).getSessionId().castMasterSessionId();
					} else {
						masterSessionId = ACMSessionReconstructor.createAsymmetricNew(session, this.mSessionId, projectDSSID,
								createParams.mACMGSSCredential, createParams.mACMCreateSessionParams,
								createParams.mACMClusterInfo).getSessionId().castMasterSessionId();
					}
					// The new master becomes the current ID before a project session is created on
					// top of it for a known project.
					this.mSessionId = masterSessionId;
					if (projectId != null) {
						createNewProjectSession(this, projectId);
					}
				}
				// The ID is cloned before the project ID is added, so the master session object is
				// not modified.
				if (projectId != null) {
					this.mSessionId = this.mSessionId.Clone();
					this.mSessionId.addProjectId(projectId);
				}
			} else {
				// Symmetric clusters get a single session from the reconstructor directly, without
				// a separate master session.
				CreateParams createParams = getCreateParams();
				IDSSXMLServerSession session = DSSXMLClassFactory.getServerSessionInstance();
				reconstructSessionIdInit(session, this);
				if (sReuseRestoredSession) {
					this.mSessionId = ACMSessionReconstructor.createSymmetricReuse(session, this.mSessionId, projectDSSID,
							createParams.mACMGSSCredential, createParams.mACMCreateSessionParams,
							createParams.mACMClusterInfo).getSessionId();
				} else {
					this.mSessionId = ACMSessionReconstructor.createSymmetricNew(session, this.mSessionId, projectDSSID,
							createParams.mACMGSSCredential, createParams.mACMCreateSessionParams,
							createParams.mACMClusterInfo).getSessionId();
				}
			}
		} catch (MSTRWebAPIException | WebObjectsException e) {
			// Both checked failure types are logged and rethrown unchecked with the original
			// message and error code, because restore methods declare no checked exception.
			Log.logger.logp(Level.SEVERE, WebIServerSessionImpl.CLASSNAME, "reconstructSessionId", "Error in restoring Session Id", e);
			throw new MSTRUncheckedException(((MSTRCheckedException) e).getLocalizedMessage(),
					((MSTRCheckedException) e).getErrorCode(), e);
		}
	}

	@Override
	protected void resolveCachedStrings(WebIServerSessionListImpl.StateStringTable table) {
		// Runs after restore in lookup mode; keys of -1 were never read and are skipped, and
		// strLookup is cleared so the table is applied only once.
		super.resolveCachedStrings(table);
		if (strLookup != null) {
			if (strLookup.serverNameKey >= 0) {
				setServerNameInternal(table.get(strLookup.serverNameKey));
			}
			if (strLookup.projectNameKey >= 0) {
				projectName = table.get(strLookup.projectNameKey);
			}
			if (strLookup.clientIDKey >= 0) {
				clientID = table.get(strLookup.clientIDKey);
			}
			strLookup = null;
		}
	}

	@Override
	public boolean isMDUser() throws WebObjectsException {
		// Mode 512 is judged by the original mode; mode 8 is never a metadata user, modes 16, 32
		// and 64 are one only when the user subtype is 8704, and every other mode counts as one.
		boolean mdUser = true;
		int mode = this.authMode;
		if (mode == 512) {
			mode = originalAuthMode;
		}
		switch (mode) {
		case 8:
			mdUser = false;
			break;
		case 16:
		case 32:
		case 64:
			mdUser = getUserInfo().getSubType() == 8704;
			break;
		default:
			break;
		}
		return mdUser;
	}

	/**
	 * Kerberos-style delegated credential passed to session creation and to cluster recreation.
	 */
	private GSSCredential delegCred = null;
	private String trustToken;
	private String LDAPDN;
	private static final String NT_LOGIN_SUPPORT_LIBRARY_NAME = "MBNTVSUP";
	
	/**
	 * NTSID token set through setToken; setNTSID passes it to the native library only when it is
	 * non-empty.
	 */
	private String ntSID;
	/**
	 * Result of loading the native library in the static initializer; false turns the NTSID calls
	 * into no-ops.
	 */
	private static boolean _libInitSuccessful;

	
	@Override
	public GSSCredential getGSSCredential() {
		return this.delegCred;
	}

	@Override
	public void setGSSCredential(GSSCredential credential) {
		this.delegCred = credential;
	}

	@Override
	public void setAuthMode(int authMode) {
	    // Clears the session before marking the mode as explicitly set, so the next session is
	    // created with the new mode.
	    this.authMode = authMode;
	    clearSession();
	    authModeSet = true;
	}
	
	/**
	 * Method to set an authentication token. 
	 * @param authToken
	 */
	@Override
    public void setToken(Object authToken) {
	    // The token must be a String; any other type fails the cast with ClassCastException.
	    ntSID = (String) authToken;
	}

	/**
	 * Method to reset the participating authentication mode related attributes. 
	 */
	
	@Override
    public void clearToken() {
	    ntSID = null;
	}
	/**
	 * Method to set the Trust Token you received from iServer
	 * used for trusted authentication
	 * @param token
	 */	
	@Override
	public void setTrustToken(String token){
	    this.trustToken = token;
	}
	
	/**
	 * get the trust token
	 * @return the trust token
	 */
	@Override
	public String getTrustToken(){
	    return trustToken;
	}
	
	/**
	 * set LDAP Distinguished name
	 * @param dn the distinguished name
	 */
	@Override
	public void setLDAPDistinguishedName(String dn){
	    LDAPDN = dn;
	}
	
	/**
	 * get LDAP distinguished name
	 */
	@Override
	public String getLDAPDistinguishedName(){
	    return LDAPDN;
	}

	@Override
	public void setMetadataLocale(Locale locale) {
		this.getMetadataWebLocale().setLocale(locale);
		setDirty(true);
	}

	protected WebLocale mdLocale;
	@Override
	public WebLocale getMetadataWebLocale() {
		// Each of the three locale getters creates an empty WebLocale on first use, so callers and
		// the serializer never see null.
		if (mdLocale == null) {
			mdLocale = WebLocalizationFactory.getInstance().createWebLocale();
		}
		return mdLocale;
	}

	@Override
	public void setWarehouseDataLocale(Locale locale) {
		this.getWarehouseDataWebLocale().setLocale(locale);
		setDirty(true);
	}

	protected WebLocale whdLocale;
	@Override
	public WebLocale getWarehouseDataWebLocale() {
		if (whdLocale == null) {
			whdLocale = WebLocalizationFactory.getInstance().createWebLocale();
		}
		return whdLocale;
	}

	@Override
	public void setMessagesLocale(Locale locale) {
		this.getMessagesWebLocale().setLocale(locale);
		setDirty(true);
	}

	protected WebLocale msgsLocale;
	@Override
	public WebLocale getMessagesWebLocale() {
		if (msgsLocale == null) {
			msgsLocale = WebLocalizationFactory.getInstance().createWebLocale();
		}
		return msgsLocale;
	}

	private IDSSXMLSessionId createSession( IDSSXMLServerSession session)
	throws MSTRWebAPIException, WebObjectsException {
		String pwd = "";
		try {
			// The password is compared by reference with the EMPTY_P sentinel; the sentinel or
			// null gives an empty password.
			if((password != null) && (password != EMPTY_P))
				pwd = (String)password.getObject();
		}catch (EncryptedObjectException eox) {
			Log.logger.logp(Level.SEVERE, WebIServerSessionImpl.CLASSNAME, "createSession", "Error in Decrypting Password",eox);
			throw new MSTRUncheckedException(eox);
		}
		return createSession(session, pwd, "", sessionFlags);
	}

	private IDSSXMLSessionId createSession( IDSSXMLServerSession session
		, String pwd, String newPwd, int flags )
			throws MSTRWebAPIException, WebObjectsException {
		
		boolean onLoginInfoPopulatedCalled = false;  

		String sessionString = null;
		// Servers supporting V9 internationalization receive locale settings as XML; other servers
		// get the legacy call with a locale ID converted from the Java locale.
		if(RegionalOptionsHelper.supportsV9Internationalization(getServerName(), getServerPort()))
		{
			StringWrapper xmlLocaleSettings = RegionalOptionsHelper.getXMLStringWrapper(this);
			// In asymmetric mode a master session is created only when none exists yet, so later
			// calls reuse it and attach projects to it.
			if(useAsymmetricCluster) {
				if (masterSessionId == null) {
					String pwd2 = "";
					try {
						if((password != null) && (password != EMPTY_P)) {
							pwd2 = (String)password.getObject();
						}
					}catch (EncryptedObjectException eox) {
						Log.logger.logp(Level.SEVERE, WebIServerSessionImpl.CLASSNAME, "createSession", "Error in Decrypting Password", eox);
						throw new MSTRUncheckedException(eox);
					}
					masterSessionId = session.CreateMasterSession(clientVersion,
							null, true, login, "", pwd2, newPwd, xmlLocaleSettings, onLoginInfoPopulatedCalled, -1, clientID, authMode, flags,
							getExtraParams(), accessToken, lastMessageID);
				}
				// When a project is known and the master is a master-type ID, a project session is
				// opened and a clone carrying the project ID is returned, leaving masterSessionId
				// itself without the project.
				if ((StringUtils.isNotEmpty(getProjectID())) && 
					(masterSessionId.getType() == IDSSXMLSessionId.TYPE.MASTER_SESSION_ID)) {					
					session.CreateProjectSession(masterSessionId, getProjectID());
					IDSSXMLSessionId.IMasterSessionId clone = masterSessionId.Clone();
					clone.addProjectId(getProjectID());
					return clone;
				}
				return masterSessionId;
			}
			// The symmetric path creates a single session that includes the project and the
			// configuration session ID, if one was set.
			sessionString = session.CreateSessionEx(login, pwd, newPwd, getProjectID(), 
					xmlLocaleSettings, onLoginInfoPopulatedCalled, clientID, clientVersion, authMode, flags, getExtraParams(), accessToken, lastMessageID, confSessionID);
		} else {
			sessionString = session.CreateSession(login, pwd, newPwd, getProjectName(),
					ErrorMsgLib.convertJavaLocaleToLCID(getLocale()), clientID, authMode, flags, getExtraParams(), confSessionID);
		}

		// Both non-asymmetric paths return a session string that is parsed into a session ID here.
		return IDSSXMLSessionId.Factory.CreateSessionId(sessionString);
	}

	@Override
	public String generateNewTrustToken(String webServer)
	throws WebObjectsException {
		IDSSXMLServerSession session =
			DSSXMLClassFactory.getServerSessionInstance();
		try {
			initAuthInfo( session, this);
			// Server reachability is checked by initAuthInfo before registering the web server,
			// and getSessionID supplies the session the call runs under.
			return session.RegisterTrustedWebServer(this.getSessionID(), webServer );
		} catch (MSTRWebAPIException  webE) {
			throw new WebObjectsException( webE );
		}
	}

	@Override
	public void deleteTrustToken(String tokenId, String tokenSecret) throws WebObjectsException {
		IDSSXMLServerSession session =
			DSSXMLClassFactory.getServerSessionInstance();
		try {
			initAuthInfo( session, this);
			// Removes a trusted web server registration with the same setup as
			// generateNewTrustToken.
			session.removeTrustedWebServer(this.getSessionID(), tokenId, tokenSecret );
		} catch (MSTRWebAPIException  webE) {
			throw new WebObjectsException( webE );
		}
	}


	@Override
	public void setNumberLocale(Locale locale) {
		// Number formatting uses the general session locale, so this setter just forwards to
		// setLocale.
		this.setLocale(locale);
	}

	@Override
	public void resolveLocalesOnly() throws WebObjectsException {
		resolveLocalesOnly(this);
	}

	@Override
	public void resolveLocalesOnly(WebUserEntity ent) throws WebObjectsException {
		resolveLocalesOnly(this, ent);
	}

	/**
	 * Resolves the locales of the given session on the Intelligence Server.
	 * @param session A WebIServerSession object.
	 * @throws WebObjectsException
	 * @throws IllegalStateException if the Intelligence Server does not support advanced internationalization features.
	 */
	static void resolveLocalesOnly( WebIServerSession session) throws WebObjectsException {
		// Sends the session's locale settings through a CreateSessionEx call with resolution
		// enabled, without passwords; servers without V9 internationalization get
		// IllegalStateException.
		if(RegionalOptionsHelper.supportsV9Internationalization(session.getServerName(), session.getServerPort())) {
			IDSSXMLServerSession svrSession = DSSXMLClassFactory.getServerSessionInstance();
			try {
				initAuthInfo( svrSession, session);
				StringWrapper xmlLocaleSettings = RegionalOptionsHelper.getXMLStringWrapper(session);
				svrSession.CreateSessionEx( session.getLogin(), null, null, session.getProjectID(), xmlLocaleSettings, true,
						session.getClientID(), session.getAuthMode(), 0);
			} catch (MSTRWebAPIException  webE) {
				throw new WebObjectsException( webE );
			}
		} else {
			throw new IllegalStateException("Intelligence Server does not support advanced internationalization features");
		}
	}

	static void resolveLocalesOnly( WebIServerSession session, WebUserEntity ent) throws WebObjectsException {
		// Same as the one-argument form but identifies the user by the given entity instead of the
		// login.
		if(RegionalOptionsHelper.supportsV9Internationalization(session.getServerName(), session.getServerPort())) {
			IDSSXMLServerSession svrSession = DSSXMLClassFactory.getServerSessionInstance();
			try {
				initAuthInfo( svrSession, session);
				StringWrapper xmlLocaleSettings = RegionalOptionsHelper.getXMLStringWrapper(session);
				svrSession.CreateSessionEx( ent, null, null, session.getProjectID(), xmlLocaleSettings, true,
						session.getClientID(), session.getAuthMode(), 0);
			} catch (MSTRWebAPIException  webE) {
				throw new WebObjectsException( webE );
			}
		} else {
			throw new IllegalStateException("Intelligence Server does not support advanced internationalization features");
		}
	}

	@Override
	public void updateSessionParameters() throws WebObjectsException {
		// Pushes the current flags and working-set sizes to the live session; without a session ID
		// it does nothing.
		if (mSessionId != null) {
			IDSSXMLServerSession svrSession = DSSXMLClassFactory.getServerSessionInstance();
			try {
				initAuthInfo( svrSession, this);
				svrSession.modifySession(mSessionId.getAugmentedSessionId(), sessionFlags, regularWorkingSetSize, searchWorkingSetSize);
			} catch (MSTRWebAPIException  webE) {
				throw new WebObjectsException( webE );
			}
		}
	}

	@Override
	public boolean checkUserPrivilege(int privilegeId)
	throws WebObjectsException {
		// The privilege check is delegated to the factory for this session.
		return factory.checkUserPrivilege(privilegeId, this);
	}

	private String sessionKey;

	@Override
	public void setSessionKey(String key) {
	    sessionKey = key;
	}

	@Override
	public String getSessionKey() {
	    return sessionKey;
	}	

	@Override
	public String getMessageID() {
		return messageID;
	}

	public void setMessageID(String _messageID) {
		messageID = _messageID;
	}

	private String extraParams;

	@Override
	public void setExtraParams(String extraParams) {
		this.extraParams = extraParams;
	}

	/**
	 * Get additional params
	 * @return extra params
	 */
	@Override
	public String getExtraParams() {
		// Combines the raw extra params, a two-step verification element and an organisation
		// element; for example, params "<x/>" and code "12" give "<x/><sefaau vcode=\"12\"/>".
		StringBuilder buff = new StringBuilder();
		if (StringUtils.isNotEmpty(extraParams)) {
			buff.append(extraParams);
		}

		final String vcode = twoStepVerificationCode;
		if (StringUtils.isNotEmpty(vcode)) {
			// Attribute values are XML-encoded so quotes or angle brackets in the code or ID
			// cannot break the element.
			buff.append("<sefaau vcode=\"" + XMLUtils.encodeXMLAttribute(vcode) + "\"/>");
		}

		if (StringUtils.isNotEmpty(orgID)) {
			buff.append("<org id=\"" + XMLUtils.encodeXMLAttribute(orgID) + "\"/>");
		}
		
		// Returns null rather than "" when nothing was added, so callers pass no extra params at
		// all.
		if (buff.length() > 0) {
			return buff.toString();
		}

		return null;
	}

	@Override
	public String getResultCode() {
		return resCode;
	}

	/**
	 * Set a last message ID
	 * @param lastMessageID The value to set
	 */
	@Override
	public void setLastMsgID(String lastMessageID) {
		
		this.lastMessageID = lastMessageID;
	}

	private String twoStepVerificationCode;

	@Override
	public void setTwoStepVerificationCode(String twoStepVerificationCode) {
		
		this.twoStepVerificationCode = twoStepVerificationCode;
	}

	/**
	 * Get the user's Preference
	 * @return Preference information
	 * @throws WebObjectsException
	 */
	@Override
	public Preferences getUserPreferences() throws WebObjectsException {
		Preferences prefs = null;

		// Returns null when the preferences manager is not configured; a preferences failure
		// becomes a WebObjectsException.
		final PreferencesMgr manager = PreferencesMgr.getInstance();
		try {
			if (manager.isConfigured()) {
				prefs = manager.getUserPreferences(this);
			}
		} catch (PreferencesException pex) {
			throw new WebObjectsException(pex);
		}

		return prefs;
	}

	@Override
	public String getExtraProperty(String name) {
		if (extraProps != null) {
			return extraProps.get(name);
		}
		
		return null;
	}

	@Override
	public void setExtraProperty(String name, String value) {
		// The map is created on first write; a null value is stored as given but is skipped when
		// the state is saved.
		if (extraProps == null) {
			extraProps = new HashMap<String, String>();
		}
		extraProps.put(name, value);
	}
	 private String accessToken;

    /**
     * This method sets an access token you received from iServer used for trusted
     * authentication.
     * 
     * @param accessToken - Access Token
     */
    @Override
    public void setAccessToken(String accessToken){
	this.accessToken=accessToken;
    }

    /**
     * This method gets the access token of this session.
     * 
     * @return accessToken - Access Token
     */
    @Override
    public String getAccessToken(){
	return accessToken;
    }

	@Override
	public void setOrgID(String orgID) {
		this.orgID = orgID;
	}

	@Override
	public String getOrgID() {
		return orgID;
	}

	/**
	 * Chooses between master/project sessions and single sessions in createSession and
	 * reconstructSessionId; seeded from defaultUseAsymmetricCluster.
	 */
	protected boolean useAsymmetricCluster;

	/**
	 * Set from the "useAsymmetricClustering" system preference, true only for the value "1".
	 */
	private static boolean defaultUseAsymmetricCluster;

	@Override
	public UsherSessionHelper getUsherSessionHelper() {
		// The helper is created lazily and bound to this session; clearSession resets it instead
		// of discarding it.
		if (usherSession == null) {
			usherSession = new UsherSessionHelperImpl(this);
		}
		return usherSession;
	}

	@Override
	public String createUsherAccount(String newFacebookUserID) throws WebObjectsException {
		try {
			IDSSXMLServerSession session =
				DSSXMLClassFactory.getServerSessionInstance();
			// Uses the same implicit-mode check as createNewSessionID before any server call.
			if(!authModeSet && authMode == 8)
			{
				throw new WebObjectsException("Authentication mode has not been set or set before setting session ID. Authentication mode (and other information) needs to be set before setting session ID.");
			}

			initAuthInfo(session, this);
			setNTSID();
			try {
				// Per-session caches are reset and the mode marked explicit before the call, so
				// they stay reset even if the call fails.
				userInfo = null;
				authModeSet = true;
				invalidLicenses = null;

				StringWrapper xmlLocaleSettings = RegionalOptionsHelper.getXMLStringWrapper(this);
				String pwd = "";
				try {
					if(password != null)
						pwd = (String)password.getObject();
				}catch (EncryptedObjectException eox) {
					Log.logger.logp(Level.SEVERE, WebIServerSessionImpl.CLASSNAME, "createUsherAccount", "Error in Decrypting Password",eox);
					throw new WebObjectsException(eox);
				}

				// Returns the raw string from the server instead of storing a session ID, so this
				// object's session is left as it was.
				return session.CreateSessionEx(
					newFacebookUserID,
					login,pwd, null, null,
					xmlLocaleSettings, false, clientID, authMode, sessionFlags, getExtraParams(), accessToken);
			} finally {
				clearNTSID();
			}
		}catch (MSTRWebAPIException e) {
			throw new WebObjectsException( e );
		}
	}

	/**
	 * Configuration session ID passed to session creation; set from the first 32 characters of a
	 * source session ID.
	 */
	private String confSessionID;

	@Override
	public void setConfSessionID(String confSessionID) {
		this.confSessionID = confSessionID;
	}

	private void populateDataForConfigOrProjectSession(WebIServerSession projectObject, String projectID) throws WebObjectsException {
		// Turns this object into a derived session: mode 512 replaces the mode while the source's
		// mode is kept as originalAuthMode, and connection and locale settings are copied over.
		this.setApplicationType(projectObject.getApplicationType());
		// setAuthMode is called before originalAuthMode is read from the source, and several later
		// setters clear the session again, leaving no stale ID before getSessionID runs.
		this.setAuthMode(512);
		this.originalAuthMode = projectObject.getAuthMode();		
		this.setServerName(projectObject.getServerName());
		this.setServerPort(projectObject.getServerPort());
		if(StringUtils.isNotEmpty(projectID))
		{
			// An empty project ID keeps the project unset, which makes this a configuration
			// session rather than a project session.
			this.setProjectID(projectID);
		}
		this.setRegularWorkingSetSize(projectObject.getRegularWorkingSetSize());
		this.setSearchWorkingSetSize(projectObject.getSearchWorkingSetSize());
		this.setLocaleID(projectObject.getLocaleID());
		this.setMetadataLocale(projectObject.getMetadataWebLocale().getLocale());
		this.setDisplayLocale(projectObject.getDisplayLocale());
		this.setWarehouseDataLocale(projectObject.getWarehouseDataWebLocale().getLocale());
		this.setMessagesLocale(projectObject.getMessagesWebLocale().getLocale());
		this.setNumberLocale(projectObject.getNumberWebLocale().getLocale());
		this.setTimeZoneID(projectObject.getTimeZoneID());
		// The source session ID must be at least 32 characters long, or substring throws
		// StringIndexOutOfBoundsException.
		this.setConfSessionID(projectObject.getSessionID().substring(0, 32));
	}
	
	@Override
	public void createNewConfigSession(WebIServerSession projectObject) throws WebObjectsException {
		// Both entry points copy settings from the given session and then call getSessionID to
		// obtain an ID for the new settings.
		populateDataForConfigOrProjectSession(projectObject, null);
		getSessionID();
	}

	@Override
	public void createNewProjectSession(WebIServerSession projectObject, String projectID) throws WebObjectsException {
		populateDataForConfigOrProjectSession(projectObject, projectID);
		getSessionID();
	}
	
	/**
	 * Object server used by isAlive for its folder probe; assigned in the static block below.
	 */
	private static IDSSXMLObjectServer os;

		static {
			// Each preference is read in turn; if reading or parsing one fails, the exception is
			// swallowed and the ones after it are not read, so they keep their defaults.
			try {
				isAliveCheckInterval = Long.parseLong(PreferencesMgr.getInstance().getSysDefaultPreferences().getValue("isAliveCheckIntervalMillis"));
				isAliveRequestTimeout = Integer.parseInt(PreferencesMgr.getInstance().getSysDefaultPreferences().getValue("isAliveRequestTimeoutMillis"));
				defaultUseAsymmetricCluster = "1".equals(PreferencesMgr.getInstance().getSysDefaultPreferences().getValue("useAsymmetricClustering"));
				sReuseRestoredSession = "1".equals(PreferencesMgr.getInstance().getSysDefaultPreferences().getValue("reuseRestoredSession"));
			} catch(java.lang.Exception e) {
			}
		}

	/**
	 * Non-null only between a lookup-mode restore and resolveCachedStrings.
	 */
	private StringLookupContainer strLookup = null;
	
	/**
	 * Keys into the state string table for fields saved through the lookup mechanism; -1 means the
	 * field was not read as a key.
	 */
	private static class StringLookupContainer {
		int serverNameKey = -1;
		int projectNameKey = -1;
		int clientIDKey = -1;
	}

		/**
		 * Result code string recorded from session creation and saved with the state.
		 */
		private String resCode;

	/**
	 * Obtains the object server reference once for all instances.
	 */
	static
	{
		//obtain the object server reference
		os = WebUtils.getObjectServer();
	}

	/*
	* Load library in class itself to separate it from load libs in session
	*/
	static
	{
		// A missing native library is logged as a warning instead of failing class loading, and
		// NTSID single sign-on is then disabled.
		try	{
			
			NativeUtils.loadMSTRLibrary(NT_LOGIN_SUPPORT_LIBRARY_NAME);
			_libInitSuccessful = true;
		} catch (UnsatisfiedLinkError e)	{			
			_libInitSuccessful = false;        
			Log.logger.logp(Level.WARNING, WebIServerSessionImpl.CLASSNAME,  "<clinit>", "Unable to load native library (" + NT_LOGIN_SUPPORT_LIBRARY_NAME + "): " + e.getMessage(), e);
		}
	}

	/**
	 * Holds the parameters used to recreate a session on a cluster node.
	 */
	private class CreateParams {
		/**
		 * Holds the three values built by getCreateParams so reconstructSessionId can pass them
		 * together to the reconstructor.
		 */
		public final ACMGSSCredential mACMGSSCredential;
		public final ACMCreateSessionParams mACMCreateSessionParams;
		public final ACMClusterInfo mACMClusterInfo;

		CreateParams(ACMGSSCredential credential, ACMCreateSessionParams sessionParams, ACMClusterInfo clusterInfo) {
			this.mACMGSSCredential = credential;
			this.mACMCreateSessionParams = sessionParams;
			this.mACMClusterInfo = clusterInfo;
		}
	}

}
