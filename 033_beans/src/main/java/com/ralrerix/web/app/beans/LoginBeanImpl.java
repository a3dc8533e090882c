/*
 * Builds the data for a login screen and renders it through a transform. collectData is the main
 * entry: it takes server, project, user and port from a saved "target" request-key set, lets the
 * current request keys override them, and then lets any active session override those. It writes
 * the results back into the target keys. It then reads preferences to choose the enabled and
 * default authentication and web login modes. The getters expose the fields that collectData
 * fills, generateOutput renders them, and doFlatState carries the target keys between HTTP
 * requests as one URL-encoded string.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.WebTools;
import com.ralrerix.utils.WebURLEncoder;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.app.StringRequestKeys;
import com.ralrerix.web.app.WebAppSessionManager;
import com.ralrerix.web.app.transforms.LoginXHTMLTransform;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.SysEventHandler;
import com.ralrerix.web.beans.TransformInstance;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebEventHandler;
import com.ralrerix.web.controller.ControllerHelper;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.preferences.EnumPreferenceLevels;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.web.transform.Transform;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

/**
 * Login bean implementation.  Handles the display of a user login screen.
 */
class LoginBeanImpl extends AbstractPersistableAppComponent implements
		LoginBean 
{
	// used for logging
	private static final String CLASS_NAME = LoginBeanImpl.class.getName();

	@Override
	public int getXMLStatus() {
		return 6;
	}
	
	/**
	 * Connection values prefilled on the login screen, recomputed on each collectData call.
	 */
	private String _loginRequiredUser;
	private String _loginRequiredServer;
	private String _serverAlias;
	private String _loginRequiredProject;
	
	/**
	 * Read by getLoginRequiredKey but never assigned in this class, so it keeps its default null
	 * unless set elsewhere.
	 */
	private String _loginRequiredKey;
	private int _loginRequiredAuth;
	private int _loginRequiredPort;
	/**
	 * Bitmask fields: each mode is one bit, so a check such as (mode & enabled) != 0 asks whether
	 * a mode is allowed.
	 */
	private int _enabledWebLoginModes;
	private int _enabledAuthModes;
	private int _defaultWebLoginMode;
	private int _defaultAuthMode;
	
	/**
	 * True only when the "includeSessionUrl" preference is exactly "1"; reset to false on each
	 * collectData call.
	 */
	private boolean _connInfoOnURL;
	/**
	 * Created lazily by getTargetRequestKeys, and replaced by setTargetRequestKeys or restored
	 * state.
	 */
	private StringRequestKeys _targetRequestKeys;
	
	/**
	 * Constructs a new LoginBeanImpl object.
	 */
	public LoginBeanImpl() {
		super();
	}

	/**
	 * Like the other property getters below, logs the value at FINE level and returns the field
	 * that collectData last filled.
	 */
	@Override
    public String  getLoginRequiredUserName() {
		// log method call
		if (Log.logger.isLoggable(Level.FINE)) {
		Log.logger.logp(Level.FINE, CLASS_NAME,
				"getLoginRequiredUserName", "Property value",
				_loginRequiredUser);
		}
		return _loginRequiredUser;
	}

	@Override
    public int  getLoginRequiredPortNumber() {
		// log method call
		if (Log.logger.isLoggable(Level.FINE)) {
		Log.logger.logp(Level.FINE, CLASS_NAME,
				"getLoginRequiredPortNumber", "Property value",
				String.valueOf(_loginRequiredPort));
		}
		return _loginRequiredPort;
	}

	@Override
    public String  getLoginRequiredServerName() {
		// log method call
		if (Log.logger.isLoggable(Level.FINE)) {
		Log.logger.logp(Level.FINE, CLASS_NAME,
				"getLoginRequiredServerName", "Property value",
				_loginRequiredServer);
		}
		return _loginRequiredServer;
	}

	@Override
    public String  getServerAlias() {
		// log method call
		if (Log.logger.isLoggable(Level.FINE)) {
		Log.logger.logp(Level.FINE, CLASS_NAME,
				"getServerAlias", "Property value",
				_serverAlias);
		}
		// A null or empty alias falls back to the server name, so callers get a display name
		// whenever a server is known.
		if ((_serverAlias != null) && !(_serverAlias.isEmpty()))
			return _serverAlias;
		else
			return _loginRequiredServer;
	}
	
	@Override
    public String  getLoginRequiredProjectName() {
		// log method call
		if (Log.logger.isLoggable(Level.FINE)) {
		Log.logger.logp(Level.FINE, CLASS_NAME,
				"getLoginRequiredProjectName", "Property value",
				_loginRequiredProject);
		}
		return _loginRequiredProject;
	}

	@Override
	public int  getLoginRequiredAuthenticationMode() {
		// log method call
		if (Log.logger.isLoggable(Level.FINE)) {
		Log.logger.logp(Level.FINE, CLASS_NAME,
				"getLoginRequiredAuthenticationMode", "Property value",
				String.valueOf(_loginRequiredAuth));
		}
		return _loginRequiredAuth;
	}

	@Override
    public String  getLoginRequiredKey() {
		// log method call
		if (Log.logger.isLoggable(Level.FINE)) {
		Log.logger.logp(Level.FINE, CLASS_NAME,
				"getLoginRequiredKey", "Property value",
				_loginRequiredKey);
		}
		return _loginRequiredKey;
	}

	@Override
	public int  getAvailableAuthenticationModes() {
		// log method call
		if (Log.logger.isLoggable(Level.FINE)) {
		Log.logger.logp(Level.FINE, CLASS_NAME,
				"getAvailableAuthenticationModes", "Property value",
				String.valueOf(_enabledAuthModes));
		}
		return _enabledAuthModes;
	}
	
	@Override
	public int  getAvailableWebLoginModes() {
		// log method call
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME,
					"getAvailableWebLoginModes", "Property value",
					String.valueOf(_enabledWebLoginModes));
		}
		return _enabledWebLoginModes;
	}

	@Override
    public int  getDefaultAuthenticationMode() {
		// log method call
		if (Log.logger.isLoggable(Level.FINE)) {
		Log.logger.logp(Level.FINE, CLASS_NAME,
				"getDefaultAuthenticationMode", "Property value",
				String.valueOf(_defaultAuthMode));
		}
		return _defaultAuthMode;
	}
	
	@Override
	public int  getDefaultWebLoginMode() {
		// log method call
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME,
					"getDefaultWebLoginMode", "Property value",
					String.valueOf(_defaultWebLoginMode));
		}
		return _defaultWebLoginMode;
	}

	@Override
	 public boolean  isConnectionInformationOnURL() {
		// log method call
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME,
					"isConnectionInformationOnURL", "Property value",
					 String.valueOf(_connInfoOnURL));
		}
		return  _connInfoOnURL;
	}
	
	@Override
	public RequestKeys getTargetRequestKeys()
	{
		if (Log.logger.isLoggable(Level.FINE))
    		Log.logger.entering(CLASS_NAME, "getTargetRequestKeys");
		// Lazy creation means this getter never returns null, even before collectData or state
		// restore has run.
		if (_targetRequestKeys == null)
			_targetRequestKeys = new StringRequestKeys();
		if (Log.logger.isLoggable(Level.FINE))
    		Log.logger.exiting(CLASS_NAME, "getTargetRequestKeys", _targetRequestKeys);
		return _targetRequestKeys;
	}
	
	@Override
	public void setTargetRequestKeys(String keys, boolean restore)
	{
		if (Log.logger.isLoggable(Level.FINE))
    		Log.logger.entering(CLASS_NAME, "setTargetRequestKeys", new Object[]{keys, String.valueOf(restore)});
		boolean restored = false;
		// The string is handed to restoreState only when restoring is requested, the keys are
		// non-empty, and the current key set is absent or already holds names. Otherwise it is
		// parsed directly as a key string.
		if (restore && ((_targetRequestKeys == null) || (_targetRequestKeys.getNameCount() > 0)) &&
			(keys != null) && (keys.length() > 0))
		{
			restoreState(keys);
			restored = true;
		}
		if (!restored)
		{
			// A bare "true" or "false" is treated as no keys, giving an empty key set rather than
			// a key literally named true or false.
			if ("true".equalsIgnoreCase(keys) || "false".equalsIgnoreCase(keys))
				keys = "";
			_targetRequestKeys = new StringRequestKeys(keys);
		}
		// Child components are invalidated because their state depended on the key set just
		// replaced.
		invalidateChildrenState();
		if (Log.logger.isLoggable(Level.FINE))
    		Log.logger.exiting(CLASS_NAME, "setTargetRequestKeys");
	}

	/**
	 * Serializes keys as name=value pairs joined by '&', with each value URL-encoded as UTF-8 and
	 * names left as they are. A name with several values yields one pair per value. For example,
	 * a=[1,2] plus Pwd=[x] gives "a=1&a=2". Null or empty keys give "".
	 */
	private String serializeTargetRequestKeys(RequestKeys keys, boolean forArgs)
	{
		if (Log.logger.isLoggable(Level.FINE))
    		Log.logger.entering(CLASS_NAME, "serializeTargetRequestKeys", new Object[]{keys, String.valueOf(forArgs)});
	    StringBuffer sb = new StringBuffer();
	    String retVal = "";
	    
		if ((keys != null) && (keys.getNameCount() > 0)) 
		{			    
		    int i;
		    int n = keys.getNameCount();
		    for(i = 0; i < n; i++) 
		    {
		       String name = keys.getName(i);
		       
		       // passwords are never serialized
		       if ((!forArgs || (!name.equalsIgnoreCase("key") && !name.equalsIgnoreCase("Uid") && 
		    	  !name.equalsIgnoreCase("ConnMode") && !name.equalsIgnoreCase("Server") && 
		    	  !name.equalsIgnoreCase("Project") && !name.equalsIgnoreCase("login") &&
		    	  !name.equalsIgnoreCase("Port") && !name.equalsIgnoreCase("iframe") &&
		    	  !name.equalsIgnoreCase("jsessionid"))) && !name.equalsIgnoreCase("newPwd") &&
		    	  !name.equalsIgnoreCase("Pwd"))
		       {
		    	   int j;
			       int m = keys.getValueCount(name);
			       for (j = 0; j < m; j++) 
			       {
				       String value = keys.getValue(name, j);
				       sb.append(name);
		               sb.append("=");
		               try {
		                   sb.append(WebURLEncoder.encode(value, "UTF-8"));
		                   } catch(UnsupportedEncodingException uee) {
		                   // should never happen
		                   Log.logger.logp(Level.SEVERE, CLASS_NAME, "serializeTargetRequestKeys", uee.getMessage(), uee);
		                   }
		                   // we use & as separator
		                   sb.append("&");
			       }			    
		       }
		    }
		    retVal = sb.toString();
		    // This stays empty when every name was filtered out, and then the substring is
		    // skipped.
		    if (retVal.length() > 0)
		    	retVal = retVal.substring(0, retVal.length()-1);
		}
		if (Log.logger.isLoggable(Level.FINE))
    		Log.logger.exiting(CLASS_NAME, "serializeTargetRequestKeys", retVal);
		return retVal; 
	}
	
	/**
	 * Chooses the initial target keys from the request, trying three sources in order. The value
	 * stored under this bean's name is restored as saved state. Otherwise a "loginTarget" value is
	 * used, and failing that, all current request keys are serialized.
	 */
	private void buildTargetRequestKeys()
	{
		if (Log.logger.isLoggable(Level.FINE))
    		Log.logger.entering(CLASS_NAME, "buildTargetRequestKeys");
		AppContext appContext = getAppContext(); 
        HttpRequestKeys newrks = new HttpRequestKeys(appContext.getContainerServices());
        // Only the value under this bean's name is treated as saved state (forRestore stays true);
        // the two fallbacks are parsed as plain key strings.
        newrks.setKeySpace(2);
        String keys = newrks.getValue(getName());
        boolean forRestore = true;
        if ((keys == null) || (keys.length() == 0))
        {
	        String target = newrks.getValue("loginTarget");
        	if ((target != null) && (target.length() > 0))
        		keys = target;
        	else
        		keys = serializeTargetRequestKeys(newrks, false);
        	forRestore = false;
        }
        if ((keys != null) && (keys.length() > 0))
        	setTargetRequestKeys(keys, forRestore);
		if (Log.logger.isLoggable(Level.FINE))
    		Log.logger.exiting(CLASS_NAME, "buildTargetRequestKeys");
	}
	
	/**
	 * Sets the first value of key to value, adding the key if absent. A null value leaves the keys
	 * unchanged. _targetRequestKeys must already be non-null; collectData checks this before
	 * calling.
	 */
	private void updateTargetRequestKeys(String key, String value)
	{
		if (Log.logger.isLoggable(Level.FINE))
    		Log.logger.entering(CLASS_NAME, "updateTargetRequestKeys", new Object[]{key, value});
		if (value != null)
		{
			// replaceKey at index 0 changes only the first value, so any further values under the
			// same key remain.
			if (_targetRequestKeys.getValue(key) != null)
				_targetRequestKeys.replaceKey(key, value, 0);
			else
				_targetRequestKeys.addKey(key, value);
		}
		if (Log.logger.isLoggable(Level.FINE))
    		Log.logger.exiting(CLASS_NAME, "updateTargetRequestKeys");
	}
	
	/**
	 * Set the information required to login.
	 */	
	private void setLoginRequiredInformation(RequestKeys rks)
	{
		if (Log.logger.isLoggable(Level.FINE))
    		Log.logger.entering(CLASS_NAME, "setLoginRequiredInformation", rks);
		AppContext appContext = getAppContext();

        // Target keys are built from the request only when none exist yet, so a restored key set
        // is kept rather than rebuilt.
        if ((_targetRequestKeys == null) || (_targetRequestKeys.getNameCount() == 0))
        	buildTargetRequestKeys();
        
		// values from the target request keys
        _loginRequiredServer = HTTPHelper.fixString(_targetRequestKeys, "Server", null);
        _serverAlias = HTTPHelper.fixString(_targetRequestKeys, "ServerAlias", null);
        _loginRequiredProject = HTTPHelper.fixString(_targetRequestKeys, "Project", null);
        _loginRequiredUser = HTTPHelper.fixString(_targetRequestKeys,  "Uid", null);
        _loginRequiredPort = HTTPHelper.fixInt(_targetRequestKeys,  "Port", 0);
		
		// overridden by the given request keys
        _loginRequiredServer = HTTPHelper.fixString(rks,  "Server", _loginRequiredServer);
        _serverAlias = HTTPHelper.fixString(_targetRequestKeys, "ServerAlias", _serverAlias);
        _loginRequiredProject = HTTPHelper.fixString(rks,  "Project", _loginRequiredProject);
        _loginRequiredUser = HTTPHelper.fixString(rks,  "Uid", _loginRequiredUser);
        _loginRequiredPort = HTTPHelper.fixInt(rks,  "Port", _loginRequiredPort);
		
        // The user name is cleared for GET requests even if the target or request keys supplied
        // one.
        String method = appContext.getContainerServices().getMethod();
        if (!StringUtils.isEmpty(method) && "get".equalsIgnoreCase(method))
        {
        	_loginRequiredUser = null; // no prefilled user name for GET requests
        }
		if (Log.logger.isLoggable(Level.FINE))
    		Log.logger.exiting(CLASS_NAME, "setLoginRequiredInformation");
	}

	/**
	 * Collect data from the application context and the active session.
	 */
	@Override
	public void collectData() throws WebBeanException {	
		// log method call
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "collectData");
		}
		
		AppContext appContext = getAppContext();
		RequestKeys rks = appContext.getRequestKeys();
		WebAppSessionManager sessionMgr = appContext.getAppSessionManager();
		
		// standard authentication unless an active session says otherwise
		_loginRequiredAuth = 1;
		
		setLoginRequiredInformation(rks);		
		
		WebIServerSession currentSession = sessionMgr.getActiveSession();
		// A session's non-empty login, project and server override the request values. Its port
		// and authentication mode are always copied, even when empty or zero.
		if (currentSession != null)
		{
            String user = currentSession.getLogin();
            if (user != null && user.length() > 0)
                _loginRequiredUser = user;
            
            _loginRequiredPort = currentSession.getServerPort();

            String project = currentSession.getProjectName();
            if (project != null && project.length() > 0)
                _loginRequiredProject = project;

            String siserver = currentSession.getServerName();
            if (siserver != null && siserver.length() > 0)
                _loginRequiredServer = siserver;

            _loginRequiredAuth = currentSession.getAuthMode();			
		}
		// Writes the final values back into the target keys so the next request or state save sees
		// them. A null value leaves the existing key alone, and the port is always written as a
		// string.
		if (_targetRequestKeys != null)
		{
			updateTargetRequestKeys("Server", _loginRequiredServer);
			updateTargetRequestKeys("Project", _loginRequiredProject);
			updateTargetRequestKeys("Uid", _loginRequiredUser);
			updateTargetRequestKeys("Port", String.valueOf(_loginRequiredPort));
		}
        Preferences sysPref = null;
        Preferences prefs = ControllerHelper.getAdminPrefs();
        boolean loginFirst = false;
        // The login-first setting is consulted only when admin preferences exist; otherwise
        // loginFirst stays false.
        if (prefs != null)
        	loginFirst = sessionMgr.isLoginFirstEnabled();
        // System default preferences for the session are used only when a server is named,
        // login-first is off and WebTools.isConnected reports a connection. Any exception here
        // leaves sysPref null, so the admin preferences are used instead.
        try {
            if (_loginRequiredServer != null && !loginFirst) {
                String server = _loginRequiredServer.toUpperCase(Locale.ENGLISH);
                if (server != null && server.length() > 0) {
                        if (WebTools.isConnected(server, _loginRequiredPort)) {
                            sysPref = PreferencesMgr.getInstance().getSysDefaultPreferences(currentSession);
                        }
                }
            }
        } catch (Exception e) { }
        if (sysPref == null)
            sysPref = prefs;		

        // These are reset before the preference check. When no preferences exist, the auth modes
        // stay 0 and the web login mode fields keep their earlier values.
        _connInfoOnURL = false;
		_enabledAuthModes = 0;
		_defaultAuthMode = 0;
		if (sysPref != null)
		{
			// Fills all four mode fields from the preferences, and then bit 1 of the web login
			// modes is cleared unless isFacebookLoginEnabled returns true.
			resolveAuthModesWithOverride(sysPref);
			// If Facebook is not configured, then do not allow dss-facebook login modes
			if(!isFacebookLoginEnabled())
				_enabledWebLoginModes = _enabledWebLoginModes & ~(1);
			
			// The auth-mode repair below runs only when no web login mode remains enabled.
			if(_enabledWebLoginModes == 0) 
			{
				if(_enabledAuthModes == 0)
					_enabledAuthModes = 1; // Defaults to "Standard"	
 
				// When the default is not among the enabled modes, a new default is picked by
				// trying bits in the order 1, 16, 32, 8, 2, 128, 256 and taking the first one
				// enabled. For example, enabled 24 (16|8) with default 1 gives default 16. If no
				// listed bit is enabled, as with enabled 4, both fields become 1.
				if((_defaultAuthMode & _enabledAuthModes) == 0)
				{
					// resolve default auth mode ambiguity(if any)
					_defaultAuthMode = 1;
					if ((1 & _enabledAuthModes) == 0) {
						_defaultAuthMode = 16;
						if ((16 & _enabledAuthModes) == 0) {
							_defaultAuthMode = 32;
							if ((32 & _enabledAuthModes) == 0) {
								_defaultAuthMode = 8;
								if ((8 & _enabledAuthModes) == 0) {
									_defaultAuthMode = 2;
									if ((2 & _enabledAuthModes) == 0) {
										_defaultAuthMode = 128;
										if ((128 & _enabledAuthModes) == 0) {
											_defaultAuthMode = 256;
											if ((256 & _enabledAuthModes) == 0) {
												// if no valid auth mode is present, set standard as default in the returned beans
												// so as to prevent any kind of invalid log in attempt
												_enabledAuthModes = 1;
												_defaultAuthMode = 1;
												Log.logger.logp(Level.WARNING, CLASS_NAME, "collectData", "Enabled authentication modes provided is invalid. Please reset the value using the Administrator Console. Using Standard authentication mode as default.");
											}
										}
									}
								}
							}
						}
					}
					// This warning is logged whenever the default was replaced, including when the
					// repair fell all the way back to 1.
					Log.logger.logp(Level.WARNING, CLASS_NAME, "collectData", "Default authentication mode didn't match enabled modes. Defining as default authentication mode to be " + _defaultAuthMode);
				}
			}
			String value = sysPref.getValue("includeSessionUrl");
			_connInfoOnURL = (value != null && value.equals("1"));
		}
		// log method exit
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "collectData");
		}
	}	
	
	/**
	 * Override the project authentication modes with global authentication modes if the preference is set
	 * @param prefs the current preferences 
	 */
	private void resolveAuthModesWithOverride(Preferences prefs)
	{
		// Boolean.parseBoolean is true only for "true" in any letter case, so a missing or other
		// value selects the project-level branch.
		String value = prefs.getValue("overrideProjectLoginModes");
		if (Boolean.parseBoolean(value))
		{
			// project override is enabled. get the global authentication modes
			_enabledAuthModes = HTTPHelper.fixInt(prefs.getValueFrom("enabledloginmode", EnumPreferenceLevels.SYSTEM), 0);
			_enabledWebLoginModes = HTTPHelper.fixInt(prefs.getValueFrom("enabledwebloginmode", EnumPreferenceLevels.SYSTEM), 0);
			_defaultAuthMode = HTTPHelper.fixInt(prefs.getValueFrom("defaultloginmode", EnumPreferenceLevels.SYSTEM), 1);
			_defaultWebLoginMode = HTTPHelper.fixInt(prefs.getValueFrom("defaultwebloginmode", EnumPreferenceLevels.SYSTEM), 0);
		}
		else
		{
			// project override is not enabled. get the project level authentication modes(or the corresponding fall backs)
			_enabledAuthModes = HTTPHelper.fixInt(prefs.getValueFrom("enabledloginmode", EnumPreferenceLevels.PROJECT), 0);
			_enabledWebLoginModes = HTTPHelper.fixInt(prefs.getValueFrom("enabledwebloginmode", EnumPreferenceLevels.PROJECT), 0);
			_defaultAuthMode = HTTPHelper.fixInt(prefs.getValueFrom("defaultloginmode", EnumPreferenceLevels.PROJECT), 1);
			_defaultWebLoginMode = HTTPHelper.fixInt(prefs.getValueFrom("defaultwebloginmode", EnumPreferenceLevels.PROJECT), 0);			
		}
	}
	
	/**
	 * Determines if Facebook login preference is set or not
	 * @return true if facebook login preference is set
	 * 			false if facebook login preference is not set	
	 */
	private boolean isFacebookLoginEnabled()
	{
		// A PreferencesException is swallowed and leaves oPref null, so the result is false. The
		// result is true only when "enableFacebookLogin" equals "1", ignoring case.
		Preferences oPref = null;
		String enablerFacebookLogin = null;
		
		try 
		{
			oPref = PreferencesMgr.getInstance().getSysDefaultPreferences();
		}
		catch(PreferencesException e) 
		{}
		
		if(oPref != null)
			enablerFacebookLogin = oPref.getValue("enableFacebookLogin");

		return ((enablerFacebookLogin != null) && (enablerFacebookLogin.equalsIgnoreCase("1")));
	}

	/**
	 * Generate output - essentially, invoke the transform on this bean.
	 */
	@Override
	public MarkupOutput generateOutput() {

		// log method call
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "generateOutput");
		}
			
		// The output object is created before the try block, so an empty or partly written output
		// is still returned if transforming throws.
		MarkupOutput output = WebBeanFactory.getInstance().newMarkupOutput();
		try {
			// transform (transform instance holds pointer to transformer and source format)
			TransformInstance ti = getTransformInstance();
			// The configured transform is used only if it accepts this bean. Otherwise a new
			// LoginXHTMLTransform renders the bean directly.
			if (ti != null && ti.getTransform().canTransform(this))
				output.append(transform(ti));
			else
			{
		    	Log.logger.logp(Level.WARNING, CLASS_NAME,
		    		"generateOutput", "No transform was found to use with LoginBean. Default will be used.");
		    	Transform defaultTransform = new LoginXHTMLTransform();
		    	defaultTransform.transform(this, output); 
			}
			
		} catch (Exception exc) {
			// Exceptions are logged at WARNING level rather than rethrown, so a rendering failure
			// never reaches the caller.
			Log.logger.logp(Level.WARNING, CLASS_NAME,
					"generateOutput", "Error while transforming LoginBean: "
							+ exc.getMessage());
		}

		// log method exit
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "generateOutput", output);
		}

		return output;
	}
	
	/**
	 * Handle loading and saving of state (values that need to persist between http requests).
	 * 
	 * @param serializer the state serializer
	 * @param flags the state flags
	 * @param tokenizer the current state tokenizer
	 */
	@Override
	protected void doFlatState (FlatStateSerializer serializer,
		int flags, FlatStateTokenizer tokenizer) {
		
		// log method call
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering (CLASS_NAME, "doFlatState",
				new Object[] {serializer, String.valueOf (flags), tokenizer});
		}
		
		// the superclass handles its own state
		super.doFlatState(serializer, flags, tokenizer);        

		// A non-null serializer means state is being saved; otherwise the tokenizer is assumed
		// non-null and state is being loaded.
		boolean isPersisting = ((serializer != null) ? true:false);
		if (isPersisting) {
			// Serialized with forArgs false, so only the password keys are omitted from the saved
			// state.
			serializer.addStr(serializeTargetRequestKeys(_targetRequestKeys, false));
		} else {
			// Loads with restore false, so the saved string is parsed directly as a key string
			// instead of going through restoreState.
			setTargetRequestKeys(tokenizer.nextStr(), false);
		}	
		
		// log method exit
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "doFlatState");
		}
	}

	/**
	 * Returns the default event handler for this bean.
	 */  
	protected WebEventHandler newDefaultEventHandler() {
		// A new handler object is created on each call.
		return new SysEventHandler();
	}		
}
