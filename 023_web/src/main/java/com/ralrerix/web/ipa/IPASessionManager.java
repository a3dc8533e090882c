package com.ralrerix.web.ipa;

import com.ralrerix.macmdmgr.Executor.ExecutorAppContext;
import com.ralrerix.macmdmgr.Executor.ExecutorException;
import com.ralrerix.macmdmgr.Executor.common.ExecutorClientTypeEnum;
import com.ralrerix.macmdmgr.Executor.router.ExecutionRecord;
import com.ralrerix.macmdmgr.Executor.router.ISimpleExecutor;
import com.ralrerix.macmdmgr.Executor.router.LocalExecutor;
import com.ralrerix.macmdmgr.Executor.router.ResultTypeEnum;
import com.ralrerix.tools.mautils.utilities.StringUtilities;
import com.ralrerix.tools.mautils.utilities.cleaner.Cleaner;
import com.ralrerix.tools.mautils.utilities.cleaner.Dismisser;
import com.ralrerix.tools.mcdgnstc.pluginapi.DiagnosticException;
import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.WebURLDecoder;
import com.ralrerix.utils.WebURLEncoder;
import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.log.LoggerHelper;
import com.ralrerix.utils.serialization.AbstractPersistable;
import com.ralrerix.utils.serialization.XMLStateSerializer;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.web.app.WebAppException;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.tags.Log;
import com.ralrerix.web.app.tasks.AppTaskRequestContext;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.ipa.IServerSessionFactory.SessionProperties;
import com.ralrerix.web.ipa.utils.IPAChild;
import com.ralrerix.web.ipa.utils.IPAEnvironment;
import com.ralrerix.web.ipa.utils.IPAEnvironmentWrapper;
import com.ralrerix.web.ipa.utils.IPAServer;
import com.ralrerix.web.ipa.utils.NodeDoesNotExistException;
import com.ralrerix.web.objects.EnumWebPreferences;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.localization.EnumLocalizationType;
import com.ralrerix.web.objects.localization.WebLocalizationFactory;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class IPASessionManager extends AbstractPersistable {

	private final String CLASS_NAME = this.getClass().getName(); 
	public static String PRIVILEGE_ADMINISTRATOR = "ADMINISTEROPERATIONMANAGER";
	public static String PRIVILEGE_MONITOR = "MONITOROPERATIONMANAGER";
	public static String ADMIN_ID = "54F3D26011D2896560009A8E67019608";
	private AppContext _appContext;
	private AppTaskRequestContext _reqContext;
	private Map <String, EnvironmentSession> _envSession = new Hashtable <> ();
	private Map <String, ArrayList <String>> _privilege = new Hashtable <> ();
	private String mAccesscode ; 
	private String mIncLogin = "false" ;
	private boolean _initialized = false;

    private static final String IPA_SESSIONS = "ipaSmgr";
    private static final String IPA_PRIVILEGES = "ipaPrvg";
    private static final String ENV = "env";
    private static final String ENV_ID = "id";
    private static final String ENV_USERNAME = "uid";
    private static final String ENV_PASSWORD = "pw";
    private static final String ENV_AUTHMODE = "am";
    private static final String ENV_PORT = "pt";
    private static final String ENV_SERVER = "sv";
    private static final String ENV_NODE = "nd";
    private static final String ACCESSCODE = "acs";
    private static final String USER_LOGIN_ACCESSCODE = "ac";
    private static final String INC = "inc";
    private static final String INC_LOGIN = "inc_login";

    private Map <String, Boolean> mServersLoginedStatus = new Hashtable <> ();
    private Map <String, WebAppException> mServersLoginedMsg = new Hashtable <> ();
    private Map <String, Boolean> mEnvsLoginedStatus = new Hashtable <> ();
    private Map <String, WebAppException> mEnvsLoginedMsg = new Hashtable <> ();
	private static final Locale[] DEFAULT_AVAILABLE_LOCALES = { Locale.US };


	/**
	 * Constructs a IPASessionManager object
	 * 
	 * @param appContext
	 */
	public IPASessionManager(AppContext appContext) {
		this._appContext = appContext;
    }


	/**
	 * Constructs a IPASessionManager object
	 * 
	 * @param reqContext
	 */
	public IPASessionManager(AppTaskRequestContext reqContext) {
		this._reqContext = reqContext;
        this._appContext = _reqContext.getAppContext();
    }

	private void initialize(){
		if(!_initialized){
			restoreStateFromBrowserSettings();
			this._initialized = true;
		}
	}

	/**
	 * Login all the environments with a given session properties.
	 * 
	 * @param envId
	 *            The target environment.
	 * @param sp
	 *            The session properties used for login all the environments.
	 * @param isIPALogin
	 *            If it is in IPALoginPage flow.
	 * @throws MSTRCheckedException
	 *             Thrown is the sessions cannot be created for any reason.
	 */
	public void loginAllEnvironments(String envId,
			IServerSessionFactory.SessionProperties sp, boolean isIPALogin) 
					throws MSTRCheckedException{
		if(Log.logger.isLoggable(Level.FINEST)){
			Log.logger.entering(CLASS_NAME, "loginAllEnvironments");
		}
		initialize();
		if( StringUtils.isNotEmpty(envId)) {
			new LoginEnvironmentTask(sp, envId, isIPALogin).login();
		} else {
			this.mIncLogin = "true";
			boolean useStoredLogin = false;
			for (Map.Entry<String, EnvironmentSession> entry : this._envSession.entrySet()) {
				EnvironmentSession eSession = entry.getValue();
				sp.setLogin(eSession.getUserName());
				sp.setPassword(eSession.getPassword());
				sp.setAuthMode(eSession.getAuthmode());
				useStoredLogin = true;
				this.mIncLogin = "false";
				break;
			}
			List<IPAEnvironment> envList = IPAEnvironmentWrapper.getInstance().getEnvironmentList();
			List<String> notLoginEnvList = new ArrayList<>();
			for (IPAEnvironment e : envList) {
				if (!this._envSession.containsKey(e.getId()) && !e.isDisabled()) {
					notLoginEnvList.add(e.getId());
				}
			}
			if (!notLoginEnvList.isEmpty()) {
				int numEnvs = notLoginEnvList.size();
				final int maxThreads = 10;
				ExecutorService exe = Executors.newFixedThreadPool(numEnvs > maxThreads ? maxThreads : numEnvs);
				try {
					CompletionService<Boolean> listcompletionExecutor = new ExecutorCompletionService<>(exe);
					for (String eid : notLoginEnvList) {
						IServerSessionFactory.SessionProperties newSp = new IServerSessionFactory.SessionProperties(sp);
						listcompletionExecutor.submit(new LoginEnvironmentTask(newSp, eid, isIPALogin));
					}
					for (int i = 0; i < numEnvs; i++) {
						try {
							Future<Boolean> result = listcompletionExecutor.take();
							if (result.get()) {
								if (!useStoredLogin) { // without stored credentials, stop after the first
									// environment that logs in
									break;
								}
							}
						} catch (InterruptedException e) {
							Log.logger.logp(Level.WARNING, CLASS_NAME, "loginAllEnvironments", e.toString());
						} catch (ExecutionException e) {
							Log.logger.logp(Level.WARNING, CLASS_NAME, "loginAllEnvironments", e.toString());
						}
					}
				} finally {
					exe.shutdown();
				}
			}
		}
		serverLoginedSuccessfully();
		this.saveStateToBrowserSettings();
		if(Log.logger.isLoggable(Level.FINEST)){
			Log.logger.exiting(CLASS_NAME, "loginAllEnvironments");
		}
	}


	// Login all servers through local executor
	private final class LoginEnvironmentTask implements Callable<Boolean> {

		private final String CLASS_NAME = this.getClass().getName(); 
		private SessionProperties mSessionProperties;
		private String mEnvironmentID;
		private boolean mIsIPALoginTask;

		LoginEnvironmentTask(final SessionProperties sessionProperties, final String ENVIRONMENT_ID,
				boolean isIPALoginTask) {
			this.mSessionProperties = sessionProperties;
			this.mEnvironmentID = ENVIRONMENT_ID;
			this.mIsIPALoginTask = isIPALoginTask;
		}

		@Override
		public Boolean call() throws Exception {
			return this.login(this.mEnvironmentID);
		}

		/**
		 * Login to an environment. The environment id is put into the _envSession
		 * list if at least ONE IServer of the environment can be connected. If the
		 * environment id already exists in the _envSession list, it returns directly.
		 * 
		 * @return Whether at least one server connection was created
		 * @throws MSTRCheckedException
		 */
		public boolean login() throws MSTRCheckedException {
			return this.login(this.mEnvironmentID);
		}

		private boolean login(String comingEnvironmentID) throws MSTRCheckedException {
			if(Log.logger.isLoggable(Level.FINEST)){
				Log.logger.entering(CLASS_NAME, "login");
			}

			if (_envSession.containsKey(comingEnvironmentID)) {
				return true;
			}

			IPAServer server;
			String serverType;
			ISimpleExecutor serverExecutor = null;
			boolean atLeastOneServerConnectionCreated = false;
			boolean environmentStatus = false;
			mEnvsLoginedStatus.put(comingEnvironmentID, environmentStatus);
			final Cleaner cl = new Cleaner();
			try {
				IPAEnvironment env = null;

				env = IPAEnvironmentWrapper.getInstance().getEnvironment(comingEnvironmentID);
				List<IPAChild> serverList;

				serverList = env.getChildren();
				for (int i = 0; i < serverList.size(); i++) {
					IPAChild child = serverList.get(i);
					server = IPAEnvironmentWrapper.getInstance().getServerById(child.getId());
					serverType = server.getType();
						if (serverType.equalsIgnoreCase("IServer")) {
							serverExecutor = this.createSession(mSessionProperties, child.getId(), mIsIPALoginTask);
							cl.Add(serverExecutor, "release");
						if (mServersLoginedStatus.get(server.getId())) {
							atLeastOneServerConnectionCreated = true;
						}
					}
				}

				if (atLeastOneServerConnectionCreated) {
					setEnvironmentSession(env.getId(), mSessionProperties, serverExecutor);
				}
			} finally {
				cl.Clean();
			}

			if(Log.logger.isLoggable(Level.FINEST)){
				Log.logger.exiting(CLASS_NAME, "login" );
			}

			return atLeastOneServerConnectionCreated;
		}

		private void setEnvironmentSession(String environmentId, SessionProperties sp, ISimpleExecutor se) {

			if(Log.logger.isLoggable(Level.FINEST)){
				Log.logger.entering(CLASS_NAME, "setEnvironmentSession");
			}

			EnvironmentSession newSession = null;

			newSession = _envSession.get(environmentId);
			if (newSession == null){
				newSession = new EnvironmentSession();
				_envSession.put(environmentId, newSession);
			}

			newSession.setUserName(sp.getLogin());
			newSession.setPassword(sp.getPassword());
			newSession.setAuthmode(sp.getAuthenticationMode());
			newSession.setPort(sp.getPort());
			newSession.setNode(sp.getServer());
			newSession.setServerName(sp.getServer());

			if(Log.logger.isLoggable(Level.FINEST)){
				Log.logger.exiting(CLASS_NAME, "setEnvironmentSession");
			}
		}

		/**
		 * Create a session connection to iServer through Cafe listener.
		 * 
		 * @param serverId
		 *            The server acts as the target node to create the session for.
		 * @param sp
		 *            The session property fro creating the connection to iServer.
		 * @param isIPALoginTask
		 *            If it is in IPALoginPage flow.
		 * @return The created executor, or null if none could be created
		 */
		private ISimpleExecutor createSession(SessionProperties sp, String serverId, boolean isIPALoginTask) {
			ISimpleExecutor executor = null;
			IPAServer serverObj;
				try {
				serverObj = IPAEnvironmentWrapper.getInstance().getServerById(serverId);
				} catch (NodeDoesNotExistException ex) {
					return executor;
				}

				String portNumStr = serverObj.getPortNum();
				int port = 0;
				if (!StringUtils.isEmpty(portNumStr)) {
					port = Integer.parseInt(portNumStr);
				}
				sp.setServer(serverObj.getName());
				sp.setPort(port);

				if (StringUtils.isEmpty(sp.getClientID())) {
					try {
						if (_appContext.getContainerServices() != null) {
							sp.setClientID(_appContext.getContainerServices().getRemoteAddress());
						}
					} catch (IllegalStateException ex) {
						Log.logger.logp(Level.WARNING, CLASS_NAME, "createSession",
								"Unable to set the client IP address.");
					}
				}

				if (isIPALoginTask) {
					// set form the locale from user login
					configureLocalesFromRequest(sp);
				}

				if (Log.logger.isLoggable(Level.FINE)) {
					Log.logger.logp(Level.FINE, "IPASessionManager", "setupSessionThroughMHA(" + serverObj.getName() + ")",
							"");
				}

				final Cleaner cl = new Cleaner();
				Dismisser di = null;
				try {
					long currentTime = 0L;
					long timeperiod = 0L;
					mServersLoginedStatus.put(serverId, true);
					if (Log.logger.isLoggable(Level.INFO)) {
						currentTime = System.currentTimeMillis();
					}
					executor = setupSession(serverId, sp.getLogin(), sp.getPassword(), sp.getAuthenticationMode(),
							sp.getDisplayLocaleID(), isIPALoginTask);
					di = cl.Add(executor, "release");

					if (executor != null) {
						// Remove the previous mServersLoginedMsg
						mServersLoginedMsg.remove(serverId);
					}

					if (Log.logger.isLoggable(Level.INFO)) {
						timeperiod = (System.currentTimeMillis() - currentTime);
						Log.logger.logp(Level.INFO, "IPASessionManager",
								"setupSessionThroughMHA(" + serverObj.getName() + "): ", timeperiod + " ms");
					}

					if (di != null) {
						// keep the executor for the caller
						di.Dismiss();
					}

					return executor;
				} finally {
					cl.Clean();
				}
		}
	}


	private boolean serverLoginedSuccessfully() throws MSTRCheckedException{
		boolean loginedSuccessfully = false;
		if(Log.logger.isLoggable(Level.FINEST)){
			Log.logger.entering(CLASS_NAME, "isThereServerLoginedSuccessfully");
		}
		try {
			String envId = null;
			for (String serverId : mServersLoginedStatus.keySet()) {
				envId = IPAEnvironmentWrapper.getInstance().getEnvironmentByServerId(serverId).getId();
				if (mServersLoginedStatus.get(serverId)) {
					mEnvsLoginedStatus.put(envId, true);
					loginedSuccessfully = true;
				} else {
					if (mEnvsLoginedStatus.get(envId) != null && !mEnvsLoginedStatus.get(envId)) {
						mEnvsLoginedMsg.put(envId, mServersLoginedMsg.get(serverId));
					}
				}
			}
			for (String envId1 : mEnvsLoginedStatus.keySet()) {
				if (!mEnvsLoginedStatus.get(envId1)) {
					this._envSession.remove(envId1);
				}
			}
		} finally {
			if(Log.logger.isLoggable(Level.FINEST)){
				Log.logger.exiting(CLASS_NAME, "isThereServerLoginedSuccessfully");
			}
		}
		return loginedSuccessfully;
	}

	public Map <String, WebAppException> getEnvsLoginMsgs() {
		return mEnvsLoginedMsg;
	}

  	
	public String getDescriptor(int identifier) {
		String descriptor = "";
		
		if(_appContext != null && _appContext.getMessagesManager() != null){
	 		descriptor = _appContext.getMessagesManager().getMessages(getBrowserLocaleId()).getString("mstrWeb." + identifier);
		}
		return descriptor;
	 }

	public Locale getLocale()
    {
	 	String browserLocaleId = getBrowserLocaleId();
		if(browserLocaleId == null || browserLocaleId.isEmpty()|| browserLocaleId.equals("-1")){
	         browserLocaleId = "1033"; //default to US locale
        }
        int localeId = Integer.parseInt(browserLocaleId);
        return LocaleInfo.convertLCIDToJavaLocale(localeId);
    }

 	   /**
 	    * Gets the locale ID of the active browser. 
 	    * 
 	    */
	public String getBrowserLocaleId() {

		String localeId = null;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getBrowserLocaleId");
		}
		try {
			localeId = EnumWebPreferences.PREFERENCE_LOCALE_DEFAULT;
			if (localeId == null) {
				localeId = EnumWebPreferences.PREFERENCE_LOCALE_DEFAULT;
				if (_appContext.getPreferences() != null) {
					try {
						// Turn off error logging as there may not be a locale value indicated.
						LoggerHelper.setSuppressNextErrorLog(true);
						localeId = _appContext.getPreferences().getValue("locale");
					} catch (Exception e) {
						// No locale preference specified.
					} finally {
						LoggerHelper.setSuppressNextErrorLog(false);
					}
				}
				if ((localeId == null) || (localeId.length() == 0)) {
					localeId = EnumWebPreferences.PREFERENCE_LOCALE_DEFAULT;
				}
				if (HTTPHelper.isDefaultLocale(localeId)) {
					localeId = _appContext.getBrowserHeaderLocaleId();
				}
			}
			return localeId;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASS_NAME, "getBrowserLocaleId", localeId);
			}
		}
	}

	/**
	 * Removes environment sessions from the IPA session manager that do not match
	 * the given session property.
	 * 
	 * @param envId
	 *            The target environment.
	 * @param sp
	 *            The session property used for login to the environment.
	 */
	public void closeStatusChangedSessions(String envId, SessionProperties sp) {
		if (StringUtils.isNotEmpty(envId)) {
			for (final Iterator<Map.Entry<String, EnvironmentSession>> itr = this._envSession.entrySet()
					.iterator(); itr.hasNext();) {
				if (StringUtils.isEqualIgnoreCase(itr.next().getKey(), envId)) {
					if (this.validateEnvSessionStatus(envId, sp)) {
						itr.remove();
					}
				} else {
					itr.remove();
				}
			}
		} else {
			for (final Iterator<Map.Entry<String, EnvironmentSession>> itr = this._envSession.entrySet()
					.iterator(); itr.hasNext();) {
				if (this.validateEnvSessionStatus(itr.next().getKey(), sp)) {
					itr.remove();
				}
			}
		}
	}

	private boolean validateEnvSessionStatus(String envId, SessionProperties sp) {
		boolean isStatusChanged = false;
		if (!this._envSession.containsKey(envId)) {
			return false;
		}
		EnvironmentSession es = this._envSession.get(envId);
		if (sp.getAuthenticationMode() != 8
				&& (sp.getAuthenticationMode() != 2)	
				&& (sp.getAuthenticationMode() != 128)) {
			isStatusChanged = (isStatusChanged || !StringUtils.isEqualIgnoreCase(sp.getLogin(), es.getUserName()));
		}
		return isStatusChanged;
	}
	

	@SuppressWarnings("unchecked")
	private static Locale[] getAvailableLocales(final WebIServerSession iServerSession,
			final EnumLocalizationType type) {
		Locale[] availableLocales = DEFAULT_AVAILABLE_LOCALES;
		try {
			availableLocales = (Locale[]) WebLocalizationFactory.getInstance().createManager(iServerSession)
					.getAvailableLocales(type.id).get(type);
		} catch (WebObjectsException e) {
		}
		return availableLocales;
	}

	/**
	 * Configure the geographical locales for iServer session.
	 * 
	 * @param sp
	 *            Session property for the iServer session
	 */
	private void configureLocalesFromRequest(SessionProperties sp) {
		// Session used to look up the supported locales
		WebIServerSession sess = WebObjectsFactory.getInstance().getIServerSession();
		if (sess == null) {
			return;
		}
		sess.setServerName(sp.getServer());
		sess.setServerPort(sp.getPort());
		sess.setProjectName(sp.getProject());
		sess.setActive();
		Locale[] parsedLocales = null;

		if (_appContext != null && _appContext.getContainerServices() != null) {
			if (sess != null) {

				// Configure locales from the browser
				parsedLocales = LocaleInfo
						.parseAcceptLanguage(_appContext.getContainerServices().getHeaderValue("Accept-Language"));
				if (parsedLocales != null && parsedLocales.length > 0) {

					Locale compatibleDisplayLocale = LocaleInfo.findBestSupportedLocale(parsedLocales,
							(getAvailableLocales(sess, EnumLocalizationType.WEB_SUPPORTED)));

					int compatibleDisplayLcid = LocaleInfo.convertJavaLocaleToLCID(compatibleDisplayLocale);

					sp.setDisplayLocaleID(compatibleDisplayLcid);

					Locale compatibleDataLocale = LocaleInfo.findBestSupportedLocale(parsedLocales,
							(getAvailableLocales(sess, EnumLocalizationType.WEB_SUPPORTED)));

					int compatibleDataLcid = LocaleInfo.convertJavaLocaleToLCID(compatibleDataLocale);

					sp.setDataLocaleID(compatibleDataLcid);

					Locale compatibleMetadataLocale = LocaleInfo.findBestSupportedLocale(parsedLocales,
							(getAvailableLocales(sess, EnumLocalizationType.METADATA)));

					int compatibleMetadataLcid = LocaleInfo.convertJavaLocaleToLCID(compatibleMetadataLocale);

					sp.setMetadataLocaleID(compatibleMetadataLcid);

					Locale compatibleWarehouseDataLocale = LocaleInfo.findBestSupportedLocale(parsedLocales,
							(getAvailableLocales(sess, EnumLocalizationType.WAREHOUSE)));

					int compatibleWarehouseDataLcid = LocaleInfo.convertJavaLocaleToLCID(compatibleWarehouseDataLocale);

					sp.setWarehouseDataLocaleID(compatibleWarehouseDataLcid);
				}

				// Configure locales override from request
				RequestKeys rk = _appContext.getRequestKeys();
				if ( rk.getValueCount("nlid") > 0) {
					try {
						int dataLCID = rk.getIntValue("nlid", 0);
						sp.setDataLocaleID(dataLCID);
					} catch (NumberFormatException e) {
						if (Log.logger.isLoggable(Level.SEVERE)) {
							Log.logger.logp(Level.SEVERE, CLASS_NAME, "configureLocalesFromRequest", e.getMessage(), e);
						}
					}
				}

				if (rk.getValueCount("dslid") > 0) {
					try {
						int displayLCID = rk.getIntValue("dslid", 0);
						sp.setDisplayLocaleID(displayLCID);
					} catch (NumberFormatException e) {
						if (Log.logger.isLoggable(Level.SEVERE)) {
							Log.logger.logp(Level.SEVERE, CLASS_NAME, "configureLocalesFromRequest", e.getMessage(), e);
						}
					}
				}

				if (rk.getValueCount("mdlid") > 0) {
					try {
						int metaLCID = rk.getIntValue("mdlid", 0);
						sp.setMetadataLocaleID(metaLCID);
					} catch (NumberFormatException e) {
						if (Log.logger.isLoggable(Level.SEVERE)) {
							Log.logger.logp(Level.SEVERE, CLASS_NAME, "configureLocalesFromRequest", e.getMessage(), e);
						}
					}
				}

				if (rk.getValueCount("whlid") > 0) {
					try {
						int warehouseLCID = rk.getIntValue("whlid", 0);
						sp.setWarehouseDataLocaleID(warehouseLCID);
					} catch (NumberFormatException e) {
						if (Log.logger.isLoggable(Level.SEVERE)) {
							Log.logger.logp(Level.SEVERE, CLASS_NAME, "configureLocalesFromRequest", e.getMessage(), e);
						}
					}
				}
			}
		}
	}

	/**
	 * Retrieves user name for the give server id
	 * 
	 * @param serverId
	 *            The target server Id
	 * @return The user name for the give server Id
	 * @throws MSTRCheckedException
	 *             Thrown if there is no session for the environment of the server
	 */
	public String getUserName(String serverId) throws MSTRCheckedException {
		initialize();
		final IPAEnvironment env = IPAEnvironmentWrapper.getInstance().getEnvironmentByServerId(serverId);
		final EnvironmentSession es = this._envSession.get(env.getId());
		if (es == null) {
			throw new IncorrectCredentialsException(env.getName() + " " + getDescriptor(8823));
		}
		return es.getUserName();
	}

	/**
	 * Retrieves password for the give server id
	 * 
	 * @param serverId
	 *            The target server Id
	 * @return The password for the give server Id
	 * @throws MSTRCheckedException
	 *             Thrown if there is no session for the environment of the server
	 */
	public String getPassword(String serverId) throws MSTRCheckedException {
		initialize();
		final IPAEnvironment env = IPAEnvironmentWrapper.getInstance().getEnvironmentByServerId(serverId);
		final EnvironmentSession es = this._envSession.get(env.getId());
		if (es == null) {
			throw new IncorrectCredentialsException(env.getName() + " " + getDescriptor(8823));
		}
		return es.getPassword();
	}

	/**
	 * Retrieves authentication model for the give server id
	 * 
	 * @param serverId
	 *            The target server Id
	 * @return The authentication model for the give server Id
	 * @throws MSTRCheckedException
	 *             Thrown if there is no session for the environment of the server
	 */
	public int getAuthenticationMode(String serverId) throws MSTRCheckedException {
		initialize();
		final IPAEnvironment env = IPAEnvironmentWrapper.getInstance().getEnvironmentByServerId(serverId);
		final EnvironmentSession es = this._envSession.get(env.getId());
		if (es == null) {
			throw new IncorrectCredentialsException(env.getName() + " " + getDescriptor(8823));
		}
		return es.getAuthmode();
	}

	/**
	 * Check if session has been successfully created against the current IPA side.
	 * 
	 * @throws WebAppException
	 *             Thrown if there is no any session has created against the current
	 *             IPA node.
	 */
	public void validateSession(boolean isOverview) throws WebAppException {
		initialize();
		final List<IPAEnvironment> envList = IPAEnvironmentWrapper.getInstance().getEnvironmentList();

		if (!isOverview && !envList.isEmpty() && this._envSession.isEmpty()) {
			throw new WebAppException("no session setup for any of environements in the topology",
					-1);
		}

		this.saveStateToBrowserSettings();
	}

	/**
	 * Check if session has been successfully created against the current IPA side.
	 * 
	 * @throws WebAppException
	 *             Thrown if there is no any session has created against the current
	 *             IPA node.
	 */
	public void validateSession() throws WebAppException {
		initialize();
		final List<IPAEnvironment> envList = IPAEnvironmentWrapper.getInstance().getEnvironmentList();

		if (!envList.isEmpty() && this._envSession.isEmpty()) {
			throw new WebAppException("no session setup for any of environements in the topology",
					-1);
		}

		this.saveStateToBrowserSettings();
	}

	/**
	 * Check if session has been created against this IPA node for the given
	 * environment id.
	 * 
	 * @param envId
	 *            The target environment id for whom the session status needs to be
	 *            verified.
	 * @return Whether there is a session created against the current IPA node for
	 *         this environment id.
	 */
	public boolean isEnvLoggedin(String envId) {
		initialize();
		return this._envSession.containsKey(envId);
	}

	/**
	 * Check if session has been created against this IPA node for the given server
	 * id.
	 * 
	 * @param serverId
	 *            The target server id for whom the session status needs to be
	 *            verified.
	 * @return Whether there is a session created against the current IPA node for
	 *         this server id.
	 */
	public boolean isServerLoggedin(String serverId) {
		initialize();
		if( this._envSession.containsKey(serverId)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Remove the server settings from the current IPA node for the given
	 * environment ID.
	 * 
	 * @param envId
	 *            The target environment ID which is going to be logged out.
	 */
	public void logoutEnvironments(String envId) {
		initialize();
		if (!envId.isEmpty()) {
			this._envSession.remove(envId);
		} else {
			this._privilege.clear();
			this._envSession.clear();
		}
		this.saveStateToBrowserSettings();
	}

	/**
	 * Check if it is preforming the incremental login
	 * 
	 * @return "true" if the IPASessionManager is doing incremental login, otherwise "false"
	 */
	public String isIncLogin() {
		initialize();
		return mIncLogin;
	}


    /**
     * Find the first environment without session created against this IPA node.
     * 
     * @return environment ID for the first environment without session created
     * 			against the current IPA node or null if all environments
     * 			have sessions created.
     */
   public String validateSessionSetupForEachEnvironment() {
	   for (final IPAEnvironment env : (List<IPAEnvironment>) (List) IPAEnvironmentWrapper.getInstance().getEnvironmentList()) {
			if( !this._envSession.containsKey(env.getId())) {
			   return env.getId();
		   }
	   }
	   return null;
   }


	/**
	 * Restore the session state from browser .
	 */
	public void restoreStateFromBrowserSettings() {
		if(_appContext != null){
			try {
				String xmlString = getSessionState(IPA_SESSIONS);
                String privileges = getSessionState(IPA_PRIVILEGES);
                if (Log.logger.isLoggable(Level.FINE)) {
                    Log.logger.logp(Level.FINE, "IPASessionManger", "restoreStateFromBrowser", xmlString);
                }
    			if(StringUtils.isNotEmpty(xmlString)){
    				restoreXMLState(xmlString);
    			}
                if (StringUtils.isNotEmpty(privileges)) {
                    restoreXMLState(privileges);
                }
			} catch (Exception exp) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "restoreStateFromBrowserSettings", "Error while getting IServer session by Id", exp);
			}
		}
	}


   /**
    * Based on the URL parameter to create the session
    * 
    * @throws WebAppException 
    */
	public void restoreSessionFromURLSeperatedParas() throws WebAppException {
		initialize();
		RequestKeys rk = this._appContext.getRequestKeys();
		String ConnMode = rk.getValue("ConnMode");
		int connectionMode = -1;
		if (ConnMode != null) {
			try {
				connectionMode = Integer.parseInt(ConnMode);
			} catch (NumberFormatException e) {
			}
		}

		// currently only support the ConnMode = 2 or 128
		if (connectionMode != 2
				&& connectionMode != 128) {
			return;
		}

		String state = HTTPHelper.fixString(rk, "env", "");
		if (state == null) {
			return;
		}

		SessionProperties sp = new SessionProperties();
		sp.setAuthMode(connectionMode);
		configureLocalesFromRequest(sp);

		closeStatusChangedSessions(state, sp);

		try {
			this.loginAllEnvironments(state, sp, false);
		} catch (MSTRCheckedException e) {
			throw new WebAppException(e);
		}
	}


	/**
	 * Get the privilege list of the targe server
	 * 
	 * @param serverId
	 *            The target server ID, which the privilege list will be extracted
	 *            from.
	 * @return The extracted privilege list.
	 */
	public ArrayList <String> getPrivilegeList(String serverId) {
		return this._privilege.get(serverId);
	}

	
	private String getSessionState(String state) {
		String result = null;
		String stateOut = null;
		ContainerServices containerServices = this._appContext.getContainerServices();
		if (containerServices != null) {
			Object attribute = containerServices.getSessionAttribute(state);
			if (attribute != null) {
				stateOut = attribute.toString();
			}
		}
		// The URL-encoded state is stored in the session under the given key
		if (stateOut != null) {
			try {
				result = WebURLDecoder.decode(stateOut, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				result = stateOut;
				Log.logger.logp(Level.WARNING, CLASS_NAME, "restoreStateFromRequest", "cannot decode string in UTF-8"
						, e);
			}
		}
		return result;
	}
	
	public void ipaRestoreXMLState(final String xmlStates) {
		try {
			this.restoreXMLState(xmlStates);
		} catch (final SAXException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "ipaRestoreXMLState", "Error while restorring IServer session",  e);
		}
	}

	/**
	 * Save the session state into browser for further usage.
	 * 
	 */
	private void saveStateToBrowserSettings() {
        if (_appContext != null) {
            String state = saveState(2);
            String privilegeStates = savePrivilegesState();
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, "IPASessionManager", "saveStateToBrowser", state);
            }
            if (state != null) {
                try {
    				ContainerServices containerServices = _appContext.getContainerServices();
					state = WebURLEncoder.encode(state, "UTF-8");
    				if (containerServices != null){
    					containerServices.setSessionAttribute(IPA_SESSIONS, state);
                    }
                } catch (Exception exp) {
    				Log.logger.logp(Level.WARNING, CLASS_NAME, "saveStateToBrowserSettings", "Error while saving the IPA sessions", exp);
                }
            }
            if (privilegeStates != null) {
                try {
                    ContainerServices containerServices = _appContext.getContainerServices();
					privilegeStates = WebURLEncoder.encode(privilegeStates, "UTF-8");
                    if (containerServices != null) {
                        containerServices.setSessionAttribute(IPA_PRIVILEGES, privilegeStates);
                    }
                } catch (Exception exp) {
    				Log.logger.logp(Level.WARNING, CLASS_NAME, "saveStateToBrowserSettings", "Error while saving the IPA privileges", exp);
                }
            }
		}
	}

	/**
	 * Credentials and connection details stored for one environment.
	 */
	public static class EnvironmentSession {

		private String mServerName;
		private String mNode;
		private int mPort;
		private String mUserName;
		private String mPassword;
		private int mAuthmode;
		
		/**
		 * Set the server name for the new created session 
		 * 
		 * @param serverName
		 *            The name of the server where the session is created for
		 */
		public void setServerName(String serverName) {
			this.mServerName = serverName;
		}

		/**
		 * Get the name of the server where the session is created for
		 * 
		 * @return The name of the server where the session is created for
		 */
		public String getServerName() {
			return this.mServerName ;
		}

		/**
		 * Set the user name for the new created session 
		 * 
		 * @param userName
		 *            The user name which will be used to create the session
		 */
		public void setUserName(String userName) {
			this.mUserName = userName;
		}

		/**
		 * Get the user name used for creating the session 
		 * 
		 * @return The user used to create the session
		 */
		public String getUserName() {
			return this.mUserName ;
		}

		/**
		 * Get the password used for creating the session 
		 * 
		 * @return The password used to create the session
		 */
		public String getPassword() {
			return this.mPassword;
		}

		/**
		 * Set the password which will be used to create the session 
		 * 
		 * @param psw
		 *            The password which will be used to create the session
		 */
		public void setPassword(String psw) {
			this.mPassword = psw;
		}

		/**
		 * Get the authentication mode used to create the session 
		 * 
		 * @return The authentication mode used for creating the session
		 */
		public int getAuthmode() {
			return this.mAuthmode;
		}

		/**
		 * Set the authentication mode which will be used to create the session 
		 * 
		 * @param authmode
		 *            The authentication mode which will be used to create the session
		 */
		public void setAuthmode(int authmode) {
			this.mAuthmode = authmode;
		}

		/**
		 * Get the node from where the session is created
		 * 
		 * @return The node from where the session is created
		 */
		public String getNode() {
			return this.mNode;
		}

		/**
		 * Set the node from where the session will be created
		 * 
		 * @param node
		 *            The node from where the session will be created
		 */
		public void setNode(String node) {
			this.mNode = node;
		}

		/**
		 * Get the port with from the session will be created
		 * 
		 * @return The port with from the session will be created
		 */
		public int getPort() {
			return this.mPort;
		}

		/**
		 * Set the port with from the session will be created
		 * 
		 * @param port
		 *            The port with from the session will be created
		 */
		public void setPort(int port) {
			this.mPort = port;
		}
	}

	/**
	 * Create an executor for the given remote user, falling back to a local
	 * executor when no remote one can be created.
	 * 
	 * @param remoteUserName
	 *            The target service execution node name
	 * @return ISimpleExecutor the created ISimpleExecutor
	 * @throws ExecutorException
	 *             Thrown if the local executor cannot be created
	 */
	public ISimpleExecutor setupConnectionLessSession(String remoteUserName) throws ExecutorException {
		ISimpleExecutor se = null;
		boolean useLocalExecutor = true;

		if (MHAAdmin.getInstance().isMHAConnected()) {
			try {
				se = MHAAdmin.createRemoteExecutor(remoteUserName, this.getLocale());
				useLocalExecutor = false;
			} catch (DiagnosticException e) {
				Log.logger.logp(Level.WARNING, "ConnectionLessCommandTask", "createExecutor failed",
						e.getLocalizedMessage());
			} catch (IPAException e) {
				Log.logger.logp(Level.WARNING, "ConnectionLessCommandTask", "createExecutor failed",
						e.getLocalizedMessage());
			}
		}

		if (useLocalExecutor) {
			ExecutorAppContext.setClientType(ExecutorClientTypeEnum.WEB);
			se = new LocalExecutor(getLocale(), false);
		}

		return se;
	}


	private ISimpleExecutor setupSession(String serverId, String userName, String password, int authMode, int localeId,
			boolean onlyStoreServerInList) {

		IPAServer server;
		try {
			server = IPAEnvironmentWrapper.getInstance().getServerById(serverId);
		} catch (NodeDoesNotExistException e) {
			return null;
		}
		String port = server.getPortNum();

	    if (port == null || port.trim().length() == 0) {
	    	try {
				port = PreferencesMgr.getInstance().getSysDefaultPreferences().getValue("port");
			} catch (PreferencesException e) {
				port = "0";
			}
	    }

		ISimpleExecutor executor = null;
		int portNum = Integer.parseInt(port);
		try {
			executor = MHAAdmin.createRemoteExecutor(userName, password, server.getName(), portNum, authMode, this.getLocale(), onlyStoreServerInList);
			server.setStatus( IPAServer.SERVER_STATUS.ALIVE.toString());
		} catch (DiagnosticException e) {
			Log.logger.logp(Level.WARNING, "IPASessionManager", "setupSessionThroughMHA("+server.getName() + "): failed",
					e.getLocalizedMessage());
			mServersLoginedStatus.put(serverId, false);
			mServersLoginedMsg.put(serverId, new WebAppException(e.getLocalizedMessage()));
		} catch (IPAException e) {
			Log.logger.logp(Level.WARNING, "IPASessionManager", "setupSessionThroughMHA("+server.getName() + "): failed",
					e.getLocalizedMessage());
			mServersLoginedStatus.put(serverId, false);
			mServersLoginedMsg.put(serverId, new WebAppException(e.getLocalizedMessage()));
		}

		if (executor != null) {
			// Check for admin/monitor privileges once before trying the query to see if
			// we have the right amount of the permissions.
		    ArrayList <String> privileges = _privilege.get(server.getId());
		    
		    if (privileges == null) {
		        privileges = getServerPrivileges(server.getId(), userName, executor);
		        if (privileges != null) {
		            _privilege.put(server.getId(), privileges);
		        }
		    }

			if (privileges == null || !privileges.contains(PRIVILEGE_MONITOR)) {
				// Remove Result
				executor = null;
				mServersLoginedStatus.put(serverId, false);
				mServersLoginedMsg.put(serverId, new WebAppException("User doesn't have the privilege to "
						+ "access Operations Manager. Please contact your administrator"));

			}
		}

		if (executor != null) {
			mServersLoginedStatus.put(serverId, true);
			server.setStatus( IPAServer.SERVER_STATUS.ALIVE.toString());
		}

		return executor;
	}

	private ArrayList <String> getServerPrivileges(String serverId, String userName, ISimpleExecutor ise) {
		try {
			ise.init(getLocale().toString(), "EST");

			List<ExecutionRecord> result = ise.execute("LIST ALL PRIVILEGES FOR USER \"" + userName + "\";",
					ResultTypeEnum.XML_XML, false).getExecutionRecord();
			ArrayList <String> privileges = new ArrayList <> ();

			for (ExecutionRecord executionRecord : result) {
				String res = (String) executionRecord.getResult();

				final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				final DocumentBuilder builder = factory.newDocumentBuilder();
				InputSource is = new InputSource();
				is.setCharacterStream(new StringReader(res));
				final Document doc = builder.parse(is);
				NodeList privilegeNodeList = doc.getElementsByTagName("PrivilegeToken");
				for (int i = 0; i < privilegeNodeList.getLength(); i++) {
					String value = getCharacterDataFromElement((Element) privilegeNodeList.item(i));
					if (value.equals(IPASessionManager.PRIVILEGE_ADMINISTRATOR)
							|| value.equals(IPASessionManager.PRIVILEGE_MONITOR)) {
						privileges.add(value);
					}
				}
			}

			final int ADMINISTRATOR_OR_MONITOR_PRIVILEGES = 0;
			if (privileges.size() == ADMINISTRATOR_OR_MONITOR_PRIVILEGES) {
				// Check for ADMINISTRATOR and MONITOR for the privileges available to iServer
				result = ise.execute("LIST AVAILABLE PRIVILEGES;", ResultTypeEnum.XML_XML, false).getExecutionRecord();
				boolean adminOrMonitor = false;
				for (ExecutionRecord executionRecord : result) {
					String res = (String) executionRecord.getResult();
					final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					final DocumentBuilder builder = factory.newDocumentBuilder();
					InputSource is = new InputSource();
					is.setCharacterStream(new StringReader(res));
					final Document doc = builder.parse(is);
					NodeList privilegeNodeList = doc.getElementsByTagName("PrivilegeToken");
					for (int i = 0; i < privilegeNodeList.getLength(); i++) {
						String value = getCharacterDataFromElement((Element) privilegeNodeList.item(i));
						if (value.equals(IPASessionManager.PRIVILEGE_ADMINISTRATOR)
								|| value.equals(IPASessionManager.PRIVILEGE_MONITOR)) {
							adminOrMonitor = true;
						}
					}
				}

				// If not ADMINISTRATOR or MONITOR, check if it is an administrator by id.
				if (!adminOrMonitor) {
					result = ise.execute("LIST PROPERTIES FOR USER \"" + userName + "\";", ResultTypeEnum.XML_XML, false)
							.getExecutionRecord();
					for (ExecutionRecord executionRecord : result) {
						String res = (String) executionRecord.getResult();

						final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
						factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						final DocumentBuilder builder = factory.newDocumentBuilder();
						InputSource is = new InputSource();
						is.setCharacterStream(new StringReader(res));
						final Document doc = builder.parse(is);
						NodeList idNodeList = doc.getElementsByTagName("Id");
						for (int i = 0; i < idNodeList.getLength(); i++) {
							String value = getCharacterDataFromElement((Element) idNodeList.item(i));
							if (value.equals(ADMIN_ID)) {
								// We have this special case of administrator not having privileges
								privileges.add(PRIVILEGE_MONITOR);
							}
						}
					}
				}
			}
			return privileges;
		} catch (Exception e) {
			return null;
		}
	}

	private String getCharacterDataFromElement(Element e) {
		Node child = e.getFirstChild();
		String value = "";
		if (child instanceof CharacterData) {
			CharacterData cd = (CharacterData) child;
			value = cd.getData();
		}
		return value;
	}

	public static class IncorrectCredentialsException extends MSTRCheckedException {

		private static final long serialVersionUID = 1112087620016500484L;

		/*
		 * IncorrectCredentialsException.
		 * 
		 * @param errorMessage the error message
		 */
		public IncorrectCredentialsException(final String errorMessage) {
			super(errorMessage);
		}

		/*
		 * IncorrectCredentialsException.
		 * 
		 * @param cause the cause throwable
		 */
		public IncorrectCredentialsException(final Throwable cause) {
			super(cause);
		}
	}

	/**
	 * Restores enviroment sessions based on the given XML.
	 */
	private class IPASessionStateHandler extends AbstractHandler {
		protected void doStartElement(final String namespaceURI, String xmlName, String qName, AttributesXt atts)
				throws SAXException {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, "IPASessionStateHandler", "doStartElement",
						"Starting to restore session from XML");
			}
			if (depth == 2 && "srv".equals(xmlName)) {
				String serverId = atts.getValue(ENV_ID);
				_privilege.put(serverId, new ArrayList <String> ());
			}
			if (depth == 3 && "prvg".equals(xmlName)) {
				String privilegeName = atts.getValue("n");
				String serverId = atts.getValue(ENV_ID);
				ArrayList <String> privileges = _privilege.get(serverId);
				if (privileges != null) {
					privileges.add(privilegeName);
				}
			}
			if (depth == 2 && ENV.equals(xmlName)) {
                String envId = atts.getValue(ENV_ID);
                String sUserName = atts.getValue(ENV_USERNAME);
                String sPassword = atts.getValue(ENV_PASSWORD);
                String sAuthmode = atts.getValue(ENV_AUTHMODE);
                String sServerName = atts.getValue(ENV_SERVER);
                String node = atts.getValue(ENV_NODE);
				final int port = Integer.parseInt(atts.getValue(ENV_PORT));

				sUserName = StringUtilities.decrypt(sUserName);
				sPassword = StringUtilities.decrypt(sPassword);
				sAuthmode = StringUtilities.decrypt(sAuthmode);
				if (Log.logger.isLoggable(Level.FINE)) {
					Log.logger.logp(Level.FINE, "IPASessionStateHandler", "doStartElement", "Username: " + sUserName);
					Log.logger.logp(Level.FINE, "IPASessionStateHandler", "doStartElement", "Authentication: " + sAuthmode);
				}
				EnvironmentSession newSession = new EnvironmentSession();

				newSession.setUserName(sUserName);
				newSession.setPassword(sPassword);
				newSession.setAuthmode(Integer.parseInt(sAuthmode));
				newSession.setServerName(sServerName);
				newSession.setNode(node);
				newSession.setPort(port);
				if (Log.logger.isLoggable(Level.FINE)) {
					Log.logger.logp(Level.FINE, "IPASessionStateHandler", "doStartElement", "Got server: " + sServerName);
				}

				_envSession.put(envId, newSession);

				if (Log.logger.isLoggable(Level.FINE)) {
					Log.logger.logp(Level.FINE, "IPASessionStateHandler", "doStartElement", "Restored session success!");
				}

			}
			if (depth == 2 && ACCESSCODE.equals(xmlName)) {
				String access = atts.getValue(USER_LOGIN_ACCESSCODE);
				mAccesscode = StringUtilities.decrypt(access);
			}
			if (depth == 2 && INC.equals(xmlName)) {
				String inclogin = atts.getValue(INC_LOGIN);
				mIncLogin = inclogin;
			}

		}

		protected void doEndElement(String namespaceURI, String xmlName, String qName) throws SAXException {
			// Do nothing
		}

    }

	protected void saveXMLState(StringBuffer pxml, int flags) {
		XMLStateSerializer xml = new XMLStateSerializer();
        saveXMLState(xml);
        pxml.append(xml.toString());
    }

    private String savePrivilegesState() {
		StringBuffer sb = new StringBuffer();
        XMLStateSerializer xml = new XMLStateSerializer();

        xml.addChild(IPA_PRIVILEGES);
        for (String serverId : this._privilege.keySet()) {
            xml.addChild("srv");
            xml.addAttribute(ENV_ID, serverId);

            ArrayList <String> privileges = this._privilege.get(serverId);
            for (int i = 0; i < privileges.size(); i++) {
                xml.addChild("prvg");
                xml.addAttribute("n", privileges.get(i));
                xml.addAttribute("id", serverId);
                xml.closeElements("prvg", true);
            }
            xml.closeElements("srv", true);
        }

        xml.closeElements(IPA_PRIVILEGES, true);
		sb.append(xml.toString());
		return sb.toString();
	}

	private void saveXMLState(XMLStateSerializer xml) {
		String envId;
		String sUserName;
		String sPassword;
		int iAuthmode;
		String sServerName;
		String node;
		int port;

		xml.addChild(IPA_SESSIONS);
		for (final Iterator<String> itr = _envSession.keySet().iterator(); itr.hasNext();) {
			envId = itr.next();
			xml.addChild(ENV);
			xml.addAttribute(ENV_ID, envId);

			sUserName = _envSession.get(envId).getUserName();
			sPassword = _envSession.get(envId).getPassword();
			iAuthmode = _envSession.get(envId).getAuthmode();
			sServerName = _envSession.get(envId).getServerName();
			node = _envSession.get(envId).getNode();
			port = _envSession.get(envId).getPort();

			sUserName = StringUtilities.encrypt(sUserName);
			sPassword = StringUtilities.encrypt(sPassword);
			String sAuthMode = StringUtilities.encrypt(String.valueOf(iAuthmode));
			xml.addAttribute(ENV_USERNAME, sUserName);
			xml.addAttribute(ENV_PASSWORD, sPassword);
			xml.addAttribute(ENV_AUTHMODE, sAuthMode);
			xml.addAttribute(ENV_SERVER, sServerName);
			xml.addAttribute(ENV_NODE, node);
			xml.addAttribute(ENV_PORT, port);
			xml.closeElements(ENV, true);
		}
		//End of envs
		if (this.mAccesscode != null) {
			xml.addChild(ACCESSCODE);
			String encodeAccesscode = StringUtilities.encrypt(this.mAccesscode);
			xml.addAttribute(USER_LOGIN_ACCESSCODE, encodeAccesscode);
			xml.closeElements(ACCESSCODE, true);
		}

		if (this.mIncLogin != null) {
			xml.addChild(INC);
			xml.addAttribute(INC_LOGIN, this.mIncLogin);
			xml.closeElements(INC, true);
		}
		xml.closeElements(IPA_SESSIONS, true);
	}
    
    @Override
    protected AbstractHandler getStateHandler() {
        return new IPASessionStateHandler();
    }
}
