package com.ralrerix.web.objects;

import com.ralrerix.utils.MSTRMessage;
import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.NativeUtils;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.WebTools;
import com.ralrerix.utils.WebURLDecoder;
import com.ralrerix.utils.WebURLEncoder;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.log.LoggerHelper;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.objects.admin.licensing.LicenseSource;
import com.ralrerix.web.objects.admin.users.WebUser;
import com.ralrerix.web.objects.localization.RegionalOptionsHelper;
import com.ralrerix.web.objects.localization.WebLocale;
import com.ralrerix.web.objects.localization.WebLocalizationFactory;
import com.ralrerix.web.preferences.EnumPreferenceLevels;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IDSSXMLObjectServer;
import com.ralrerix.webapi.IDSSXMLServerSession;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.StringWrapper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.ietf.jgss.GSSCredential;
import org.xml.sax.SAXException;

/**
 * WebIServerSession is in responsible for managing a "session" between a web
 * object and a backend DSS server. It helps the webobjects to talk to the right
 * server for the right data. Session info is also important for WebRuntime,
 * which supports different authentication methods.
 */

class WebIServerSessionImpl extends WebSessionInfoImpl implements
                                                       WebIServerSession,
                                                       WebIServerSessionTrusted
{    
    private String serverName;
    private String projectName;
    private String clientID;
    private int regularWorkingSetSize;
    private int searchWorkingSetSize;
    private int sessionFlags;
    private int portNumber;

    private int authMode;
    private boolean authModeSet;

    private WebObjectInfo userInfo;
    
    private boolean hydraSessionExists;
    private int applicationType;

    private static final String CLASSNAME = "com.ralrerix.web.objects.WebIServerSessionImpl";
    
    List<WebLicenseDetails> invalidLicenses;
    
    private boolean trimPreferenceKnown;
    private boolean trimPreference;
    private String ntSID;
    private String projectDSSID;
    private String trustToken;
    private String LDAPDN;
    private GSSCredential delegCred = null;
    private String sessionKey;

    /**
     * The current server locale of the metadata fetching.
     * 
     */
    protected WebLocale mdLocale;
    /**
     * The current server locale of the warehouse data returning.
     * 
     */
    protected WebLocale whdLocale;
    /**
     * The current locale used by the server for return messages.
     * 
     */
    protected WebLocale msgsLocale;

    private Long lastAlive;
    private static long isAliveCheckInterval = 30000;
    private String partialURL = "";
    private static IDSSXMLObjectServer os;
    private StringLookupContainer strLookup = null;
    private static final String NT_LOGIN_SUPPORT_LIBRARY_NAME = "MBNTVSUP";
    private static boolean _libInitSuccessful = false;
    private String messageID;
    private String extraParams;
    
    private static class StringLookupContainer
    {
        int serverNameKey = -1;
        int projectNameKey = -1;
        int clientIDKey = -1;
    }

    /**
     * This class is instantiated by the <code>WebObjectsFactory</code> 
     * so it can create a WebIServerSession.
     */
    WebIServerSessionImpl(WebObjectsFactory factory, WebIServerSessionList owner){
        super(factory, owner);
        sessionType = 1;

        //Initialize defaults
        serverName = "";
        portNumber = 0;
        projectName = "";
        clientID = "";
        regularWorkingSetSize = 10;
        searchWorkingSetSize = 1;
        sessionFlags = 0;
        
        // Preference lookups here may fail routinely, so the next error log is suppressed and
        // always re-enabled in finally.
        LoggerHelper.setSuppressNextErrorLog(true);        
        try
        {
            Preferences defaultPrefs = PreferencesMgr.getInstance()
                    .getUserDefaultPreferences();
            try
            {
                // The stored flags are the bitwise OR of the "rj" and "cr" preferences. If either
                // is missing or not numeric, the flags stay 0.
                int rj = Integer.parseInt(defaultPrefs
                        .getValueAt("rj",
                                EnumPreferenceLevels.SYSTEM));
                int cr = Integer.parseInt( defaultPrefs
                        .getValueAt("cr",
                                EnumPreferenceLevels.SYSTEM));
                configureSessionFlag(rj, cr);
            }
            catch (Exception ex)
            {
            }
            
            try
            {
                regularWorkingSetSize = Integer.parseInt(defaultPrefs
                        .getValueAt("workingSetSize",
                                EnumPreferenceLevels.SYSTEM));
            }
            catch (Exception ex)
            {
            }
            
        }
        catch (PreferencesException ex)
        {
        } finally {
            LoggerHelper.setSuppressNextErrorLog(false);
        }
                    
        //other initializations
        userInfo = null;
        hydraSessionExists = false;
        authMode = 1;
        authModeSet = false;
        applicationType = 6;
        invalidLicenses = null;
        trimPreferenceKnown = false;
        this.ntSID = null;
        this.trustToken = null;
        this.sessionKey = null;
    }

    /*
     * Configure the session flags in IServer by combining the report job
     * flag and the cache result set flag.
     */
    private void configureSessionFlag(int rj, int cr)
    {
        int tmpReportJobFlag = rj;
        int tmpCacheResultSetFlag = cr;
        sessionFlags = tmpReportJobFlag | tmpCacheResultSetFlag;
    }

    /**
     * 
     * Returns the current server name for the object.
     * 
     * @return The name of the server.  If servername is not set,  returns empty string
     * ("") as default.
     * 
     */
    public String getServerName(){
        return serverName;
    }

    /**
     * 
     * Sets the name of the DSS server that the session connects to.
     * 
     * 
     * @param name is a String representing the server name.
     * 
     */
    public void setServerName(String name){
        // A null name is stored as empty. Names are upper-cased with the default locale, and any
        // change drops the current session.
        if (name == null) {
            name = "";
        }
        this.serverName = name.toUpperCase(Locale.getDefault());
        
        clearSession();
    }

    /**
     * 
     * Returns a Boolean. True if the hydra session exists.
     * 
     * 
     * @return A boolean value indicating whether a hydra session exists.
     * 
     */
    boolean hasHydraSession(){
        return hydraSessionExists;
    }

    /**
     * 
     * Returns the current port number for the object.
     * 
     * @return the current server port number.
     * 
     *  
     */
    public int getServerPort(){
        return portNumber;
    }

    /**
     * 
     * Sets the port number on the server.
     * 
     * 
     * @param portNumber is an integer representing the port number 
     * 
     */
    public void setServerPort(int portNumber){
        this.portNumber = portNumber;
        clearSession();
    }

    /**
     * 
     * Returns the name of the project that the session in connected to.
     * 
     * 
     * @return A String. The name of the project
     * 
     */
    public String getProjectName()
    {
        // If the name is missing, it is resolved lazily from the project ID and cached. If neither
        // is set, the result is empty. A lookup failure surfaces as an unchecked exception.
        if (StringUtils.isEmpty(projectName))
        {
            if (StringUtils.isEmpty(projectDSSID))
            {
                return "";
            }
            else
            {
                try
                {
                    projectName = WebProjectLookup.getInstance()
                            .getProjectName(this, projectDSSID);
                }
                catch (WebObjectsException e)
                {
                    throw new MSTRUncheckedException(e);
                }
            }
        }
        return projectName;
    }
    
    public String getPartialURL() {
        return partialURL;
    }
    
    public void setPartialURL(String URL)
    {
        partialURL = URL;
    }
    
    void addWebServerExtParam(XMLBuilder builder) {
        if (StringUtils.isNotEmpty(partialURL)) {
            builder.addChild("webserver").addText(partialURL).closeElement();
        }
    }

    public String getProjectID() throws WebObjectsException {
      
      // This is the mirror of getProjectName. The ID is resolved from the name and cached, and the
      // result is null when neither is set.
      if (StringUtils.isEmpty(projectDSSID)) {
          if (StringUtils.isEmpty(projectName)) {
              return null;
          }
          
          projectDSSID = WebProjectLookup.getInstance().getProjectID(this, projectName);
      }

      return projectDSSID;
    }

    /**
     * 
     * Sets the name of the project to which the session connects.
     * 
     * Either the project name or the project ID may be used to identify a
     * project.
     * 
     * 
     * @param projectName A String representing the project name 
     * 
     */
    public void setProjectName(String projectName){
        // Name and ID are mutually exclusive. Setting one clears the other, so the two can never
        // point at different projects.
        this.projectName = projectName;
        this.projectDSSID = null;
        clearSession();
    }

    /**
     * 
     * Sets the ID of the project to which the session connects.
     * Either the project name or the project ID may be used to identify
     * a project.
     * 
     * @param projectDSSID A String representing the project id 
     * 
     */
    public void setProjectID(String projectDSSID) {
        this.projectDSSID = projectDSSID;
        this.projectName = null;
        
        clearSession();
    }


    /**
     * 
     * Returns the authentication mode for the object. See
     * <code>setAuthMode()</code> for details.
     * 
     * @return An integer representing the EnumWebAuthMode.
     * 
     */
    public int getAuthMode(){
        return authMode;
    }

  
    public GSSCredential getGSSCredential()
    {
        return delegCred;
    }
    public void setGSSCredential(GSSCredential cred)
    {
        delegCred = cred;
    }
  
    /**
     * 
     * Allows you to set the authentication mode for the session. DSS Web API
     * supports several authentication modes:
     *  Standard RalreRix Authentication.
     *   NT Authentication
     *   Warehouse Authentication
     *  LDAP Authentication.
     * Before connecting to the DSS server, the authentication method must be set.
     * 
     * 
     * @param authMode is an integer representing the RalreRix authentication mode (see
     * EnumWebAuthMode for more information about the different authentication modes.  
     * 
     */
    public void setAuthMode(int authMode){
        this.authMode = authMode;
        clearSession();
        // The flag is set after clearSession, so a later setSessionID keeps this mode instead of
        // forcing mode 8.
        authModeSet = true;
    }

    /**
     * Returns the ID of the client that connects to the server during login.
     * 
     * The client ID is useful for session tracking and statistics on how long a
     * user is logged in to a server.
     * 
     * @return A String, the client ID .
     */
    public String getClientID(){
        return clientID;
    }

    /**
     * Sets the ID of the client that connects to the DSS server during login.
     * The client ID is useful for session tracking and statistics on how long a
     * user is logged in to a server.
     * 
     * @param clientID A String, the name of the client ID parameter.
     *  
     */
    public void setClientID(String clientID){
        this.clientID = clientID;
        clearSession();
    }

    /**
     * Allows you to indicate the number of megabytes in the DSS server's
     * memory. for regular work. The data may be lost if the working set of
     * regular work is exceeded.
     * 
     * In general, the higher the working set size number entered, the better the
     * performance, although this limits server resources for other tasks as
     * well. By default, this property is set to 10 megabytes.
     * 
     * @see setSearchWorkingSetSize
     * 
     * @param regularWorkingSetSize  size of working set in MB.
     * 
     */
    public void setRegularWorkingSetSize(int regularWorkingSetSize){
        this.regularWorkingSetSize = regularWorkingSetSize;

    }

    /**
     * Returns the value of the working set number of the server used for
     * regular work (non-search requests).
     * 
     * @return An Integer representing the working set size in MB.
     * 
     */
    public int getRegularWorkingSetSize(){
        return regularWorkingSetSize;
    }

    /**
     * Allows you to indicate the number of megabytes in the DSS server's
     * memory for search requests. The data may be lost if the working set of
     * the search is exceeded.
     * 
     * In general, the higher the working set size number entered, the better the
     * performance, although this limits server resources for regular work as well. 
     * By default, this property is set to 1 megabyte. The unit of this property
     * is megabytes.
     * 
     * @see setRegularWorkingSetSize
     * 
     * @param searchWorkingSetSize
     *            size of working set in MB.
     * 
     */
    public void setSearchWorkingSetSize(int searchWorkingSetSize){
        this.searchWorkingSetSize = searchWorkingSetSize;
    }

    /**
     * Returns the DSS Server search request working set size in MB.
     * 
     * @return searchWorkingSetSize
     *            size of working set in MB.
     * 
     */
    public int getSearchWorkingSetSize(){
        return searchWorkingSetSize;
    }

    /**
     * Returns an integer that holds the session flags for the object. The
     * returned integer is a bit-wise field with each bit representing a
     * separate property.
     * 
     * @return int
     */
    public int getSessionFlags()
    {
        return this.sessionFlags;
    }

    /**
     * Allows you to set the session flags. 
     * @param eSessionFlags  an integer that holds session flags in bit-wise fields.
     * 
     */
    public void setSessionFlags(int eSessionFlags)
    {
        this.sessionFlags = eSessionFlags;
        // Unlike the connection setters, this changes flags without dropping the session.
        // updateSessionParameters applies them to a live session.
        setDirty(true);
    }

    /**
     * This either gets the authentication info such as username, password from
     * the session, or gets some additional information of Iserver.
     */
    static void initAuthInfo(IDSSXMLServerSession pXMLSession,
                             WebIServerSession session) throws WebObjectsException {
        initConnInfo(pXMLSession, session);
        // Check for a valid connection.
        try {
            if (!WebTools.checkConnection(session.getServerName(),
                    session.getServerPort())) {
                String[] nameParam = new String[1];
                nameParam[0] = session.getServerName();
				MSTRMessage msg = new MSTRMessage(-2147206923,
                        														nameParam, session.getDisplayLocale());
                WebObjectsException webex = new WebObjectsException(msg);
                Log
                .logger.logp(Level.SEVERE,          					   
                             CLASSNAME, "initAuthInfo", "EXCEPTION", webex);
                throw webex;
            }

            pXMLSession.putRegularWorkingSetSize(session
                    .getRegularWorkingSetSize());
            pXMLSession.putSearchWorkingSetSize(session
                    .getSearchWorkingSetSize());
        } catch (MSTRWebAPIException wEx) {
            throw new WebObjectsException(wEx);
        }
        pXMLSession.setGSSCredential(session.getGSSCredential());
        if (session.getLDAPDistinguishedName() != null)
        {
            pXMLSession.setLDAPDistinguishedName(session
                .getLDAPDistinguishedName());
        }
         
	    if (session.getTrustToken() != null)
	    {
	        pXMLSession.setTrustToken(session.getTrustToken());
	    }

	    if (session.getSessionKey() != null) {
	    	pXMLSession.setSessionKey(session.getSessionKey());
	    }
	    
    }

    static void initConnInfo(IDSSXMLServerSession pXMLSession,
                             WebIServerSession session){

        pXMLSession.putServerName(session.getServerName());
        pXMLSession.putPort(session.getServerPort());
        pXMLSession.putApplicationType(session.getApplicationType());

    }

    private static native void setSID(String nTUserLogin); 

    private static native void clearSID();
      
    /**
     * Creates a new session to a server and stores its ID in this object.
     * 
     * @throws WebObjectsException in case of failure 
     */
    protected void createNewSessionID() throws WebObjectsException
    {
        IDSSXMLServerSession pXMLSession = null;

        String resultSessionId = null;
        
        pXMLSession = DSSXMLClassFactory.getServerSessionInstance();
        
        try {
            // Mode 8 is what setSessionID assigns when no mode was chosen explicitly, so reaching
            // here with mode 8 unset means a session ID was adopted before the authentication
            // settings were given.
            if (!authModeSet && authMode == 8) {
                throw new WebObjectsException("Authentication mode has not " +
                    "been set or set before setting session ID. " +
                    "Authentication mode (and other information) needs to be set " +
                    "before setting session ID." );
            }

            initAuthInfo(pXMLSession, this);

            // The NT SID is pushed to the native layer only around session creation and is always
            // cleared in the finally block, so a failed create cannot leave it set for a later
            // call on the same thread or process.
            setNTSID();

            try
            {
                // The returned string may carry a message ID after a '~'
                String sessionString = createSession(pXMLSession);
                int index = sessionString.lastIndexOf('~');
                if(index>0){
                    messageID = sessionString.substring(index+1);
                    resultSessionId = sessionString.substring(0,index);
                }else{
                    resultSessionId = sessionString;
                }
             }
            finally
            {
                clearNTSID();
            }

            sessionID = resultSessionId;

            // The server name is taken from the returned session ID, which overrides the
            // upper-cased name given to setServerName.
            serverName = StringUtils.getServerNameFromSessionID(sessionID);

            // we need to re-fetch the user info since we have a possibly new user session
            userInfo = null;
            
            authModeSet = true;
            invalidLicenses = null;
        } catch (MSTRWebAPIException wEx) {
            throw new WebObjectsException(wEx);
        }
        setDirty(true);
        // Login hooks run only after the new session ID, dirty flag and cleared caches are in
        // place, so they see the finished session.
        WebRunUponLoginMgr.getInstance().run(this);
    }

    public void setSessionID(String sessionID)
    {
        super.setSessionID(sessionID);

        // Adopting an external session ID resets the derived server name, the cached user and the
        // license cache, because all three depend on which session is current.
        this.serverName = StringUtils.getServerNameFromSessionID(sessionID);
        this.userInfo = null;
        
        // Without an explicit mode, an adopted session is treated as mode 8. createNewSessionID
        // then refuses to start a new session in that state.
        if (!authModeSet)
        {
            this.authMode = 8;
        }
        invalidLicenses = null;
    }
    
    /**
     * 
     * Change the user's password when in standard authentication mode.
     * 
     * 
     * @param oldPassword   a String representing the old password
     * @param newPassword   a String representing the new password
     * @throws WebObjectsException
     * 
     */

    public void changePassword(String oldPassword, String newPassword) 
        throws WebObjectsException
    {
        // Only mode 1 may change passwords. Every other mode fails before any server call is made.
        if (authMode != 1)
        {
            throw new WebObjectsException("Can not change password for "
                + "non-basic authentication mode.");
        }

        IDSSXMLServerSession pXMLSession =
            DSSXMLClassFactory.getServerSessionInstance();
        initAuthInfo(pXMLSession, this);
        
        try 
        {
            // With no open session, a temporary one is created carrying the old and new passwords
            // and is then closed again. Otherwise the password is changed on the live session.
            if (sessionID.length() == 0) {
                String localSessionId = null;
                
                try {
                    if (!authModeSet && authMode == 8) {
                        throw new WebObjectsException("Authentication mode has not " +
                            "been set or set before setting session ID. " +
                            "Authentication mode (and other information) needs to be set " +
                            "before setting session ID." );
                    }                    
                    
                    setNTSID();
                    
                    try
                    {
                        // The temporary session uses the fixed flags 4098 instead of this
                        // session's flags, and is closed with flags 2.
                        localSessionId = createSession(pXMLSession, oldPassword, newPassword,
                                                       4098);
                    }
                    finally
                    {
                        clearNTSID();
                    }
                    
                    pXMLSession.CloseSession(localSessionId,
                                             2);
                    
                } catch (MSTRWebAPIException wEx) {
                    throw new WebObjectsException(wEx);
                } 
            } else {
                pXMLSession.ChangePassword(sessionID, oldPassword, newPassword);
            }
        } catch (MSTRWebAPIException wEx) {
            throw new WebObjectsException(wEx);
        }
        
        // The stored password is updated only after the server accepted the change. Other sessions
        // in the same list with the same login on the same server and port are then given the new
        // password so they can reconnect.
        this.password = newPassword;
        if (getLogin()!=null)
        {
            WebIServerSession [] sessions = ((WebIServerSessionList) ownerList).getByServer(getServerName(), getServerPort());
            
            for (int i = 0; i < sessions.length; i++)
            {
                WebIServerSession session = sessions[i];
                // The reference check skips this instance, which has already been updated above.
                if (session!=this && getLogin().equals(session.getLogin()))
                {
                    ((WebIServerSessionImpl)session).setPasswordInternally(password);
                }
            }
        }
    }

    public void setNTSID()
    {
        // The native calls are made only when a SID was set and the native library loaded in the
        // static initializer. Otherwise both methods do nothing.
        if (this.ntSID != null && this.ntSID.length() > 0 && _libInitSuccessful)
        {
            setSID(this.ntSID);
        }
    }
    
    public void clearNTSID()
    {
        if (this.ntSID != null && this.ntSID.length() > 0 && _libInitSuccessful)
        {
            clearSID();
        }        
    }
    
    private void setPasswordInternally(String newPassword)
    {
        this.password = newPassword;
    }
    
    /**
     * 
     * Change the user's password when in standard authentication mode.
     * 
     * 
     * @param newPassword   a String representing the new password
     * @throws WebObjectsException
     * 
     */
    public void changePassword(String newPassword) throws WebObjectsException {
        if (authMode != 1) {
            throw new WebObjectsException("Can not change password for "
                    + "non-basic authentication mode.");
        }
        IDSSXMLServerSession pXMLSession = DSSXMLClassFactory
                .getServerSessionInstance();
        try {
            if (sessionID.length() == 0) {
                String localSessionId = null;

                try {
                    if (!authModeSet && authMode == 8) {
                        throw new WebObjectsException("Authentication mode has not " +
                            "been set or set before setting session ID. " +
                            "Authentication mode (and other information) needs to be set " +
                            "before setting session ID." );
                    }
                    
                    initAuthInfo(pXMLSession, this);

                    setNTSID();
                    
                    try
                    {
                        // Unlike the two-argument overload, this one sends the stored password as
                        // the old one, uses this session's own flags, and leaves the stored
                        // password and sibling sessions unchanged.
                        localSessionId = createSession(pXMLSession, password, newPassword, sessionFlags);
                    }
                    finally
                    {
                        clearNTSID();
                    }

                    pXMLSession.CloseSession(localSessionId, sessionFlags);
                } 
                catch (MSTRWebAPIException wEx) {
                    throw new WebObjectsException(wEx);
                } 
            } else {
                pXMLSession.ChangePassword(sessionID, password, newPassword);
            }
        } catch (MSTRWebAPIException wEx) {
            throw new WebObjectsException(wEx);
        }
    }

    /**
     * 
     * Checks whether the user is allowed to change the password for the current session.  
     * It makes a simple query to the user profile in the DSS Server's metadata.
     * 
     * 
     * @return True means the user is allowed to change password; False means
     *          the user can not change password.
     * 
     */
    public boolean canChangePassword(){
        boolean ret = false;
        if (authMode == 1) {
            try {
                WebUser user = (WebUser) getUserInfo();
                if (user == null) {
                    return false;
                }
                if (!user.isPopulated()) {
                    user.populate();
                }
                ret = user.getStandardLoginInfo().isPasswordModifiable();
            } catch (Exception ex) {
                ret = false;
            }
        }
        return ret;
    }

    public void closeSession() throws WebObjectsException {
        super.closeSession();
        
        // super.closeSession may empty the ID, so it is checked afterwards. A session with no ID
        // cannot be closed and raises an error instead of silently succeeding.
        if (sessionID.length() == 0)
		{
            String[] nameParam = new String[1];
            nameParam[0] = ErrorMsgLib.getAndFormatString(getDisplayLocale(),
                    -2147481523);
			String msg = ErrorMsgLib.getAndFormatString(getDisplayLocale(),
					-2147205069, nameParam);

            throw new WebObjectsException(msg,
					-2147205069);
         }
        
        this.hydraSessionExists = false;
        // call web api's closesession                
        IDSSXMLServerSession pXMLSession = DSSXMLClassFactory
                    .getServerSessionInstance();
        // Close failures from the server are ignored and the next error log is suppressed, so a
        // session the server has already dropped still gets cleared locally. The flag is reset in
        // finally whatever happens.
        try
        {
        	 //Mark the originating request as a recoverable exception
        	LoggerHelper.setSuppressNextErrorLog(true);
            pXMLSession.CloseSession(sessionID, sessionFlags);
        	 
        }
        catch (MSTRWebAPIException wEx)
        {
        	 //ignore errors.
        }
        finally
        {
        	//Restore to log nor-suppressed errors.
			LoggerHelper.setSuppressNextErrorLog(false); 
        }
        
        clearSession();
    }

    /**
     * The result always starts with "a", so null or empty input gives "a" and "x" gives "ax".
     */
    String getPrefixedString(String string)
    {
        String result = "a";
        
        if (string != null && string.length() > 0)
        {
            result += string;
        }
        
        return result;
    }

    void setHydraSessionFlag(){
        /**
         * This method is responsible for setting the hydra session flag.
         */
        hydraSessionExists = true;
    }

    protected WebSessionInfoImpl createSessionObject()
    {
        return new WebIServerSessionImpl(factory, (WebIServerSessionList) ownerList);
    }
    
    protected void copySession(WebSessionInfoImpl src, WebSessionInfoImpl dest)
    {
        super.copySession(src, dest);
        
        WebIServerSessionImpl srcImpl = (WebIServerSessionImpl) src;
        WebIServerSessionImpl destImpl = (WebIServerSessionImpl) dest;
        
        destImpl.authMode = srcImpl.authMode;
        destImpl.authModeSet = srcImpl.authModeSet;
        destImpl.clientID = srcImpl.clientID;
        destImpl.portNumber = srcImpl.portNumber;
        destImpl.projectName = srcImpl.projectName;
        destImpl.projectDSSID = srcImpl.projectDSSID;
        destImpl.regularWorkingSetSize = srcImpl.regularWorkingSetSize;
        destImpl.searchWorkingSetSize = srcImpl.searchWorkingSetSize;
        destImpl.serverName = srcImpl.serverName;
        destImpl.sessionFlags = srcImpl.sessionFlags;
        // userInfo, strLookup and delegCred are shared by reference, while the three WebLocale
        // objects are copied so the two sessions can change locales independently.
        destImpl.userInfo = srcImpl.userInfo;
        destImpl.hydraSessionExists = srcImpl.hydraSessionExists;
        destImpl.strLookup = srcImpl.strLookup;
        destImpl.LDAPDN=srcImpl.LDAPDN;
        destImpl.trustToken =srcImpl.trustToken;
        destImpl.sessionKey = srcImpl.sessionKey;
        
        destImpl.ntSID = srcImpl.ntSID;
        destImpl.delegCred = srcImpl.delegCred;

        if (srcImpl.mdLocale != null) {
            destImpl.mdLocale = srcImpl.mdLocale.createCopy();
        } else {
            destImpl.mdLocale = null;
        }
        if (srcImpl.whdLocale != null) {
            destImpl.whdLocale = srcImpl.whdLocale.createCopy();
        } else {
            destImpl.whdLocale = null;
        }
        if (srcImpl.msgsLocale != null) {
            destImpl.msgsLocale = srcImpl.msgsLocale.createCopy();
        } else {
            destImpl.msgsLocale = null;
        }
        destImpl.messageID = srcImpl.messageID;
        destImpl.lastAlive = srcImpl.lastAlive;
        destImpl.extraParams = srcImpl.extraParams;
    }
    
    /**
     * 
     * Returns an WebObjectInfo for the object. 
     * 
     * 
     * @return an WebObjectInfo object representing the user ID.
     * 
     * @throws WebObjectsException - if authentication fails.
     */
    public WebObjectInfo getUserInfo() throws WebObjectsException {
    	    	
    	return getUserInfo(true);
    	
    }
    
    public WebObjectInfo getUserInfo(boolean forceReload) throws WebObjectsException
    {
    	// The cached user is returned only while a session ID exists. With forceReload false and
    	// no usable cache, the result is null and the server is not called.
    	if (userInfo != null && (StringUtils.isNotEmpty(sessionID)))
    	{
    		return userInfo;
    	}
    	
    	if (!forceReload)
    	{
    		return null;
    	}
    	
    	IDSSXMLServerSession pXMLSession = DSSXMLClassFactory.getServerSessionInstance();
    	String aSessionId = getSessionID();
    	StringWrapper aUserId = new StringWrapper();
    	StringWrapper aUserName = new StringWrapper();
    	StringWrapper aUserLogin = new StringWrapper();
    	try
    	{
    		pXMLSession.GetUserInfo(aSessionId, aUserId, aUserName, aUserLogin );
    	}
    	catch (MSTRWebAPIException wEx)
    	{
    		throw new WebObjectsException(wEx);
    	}
    	WebObjectSource source = factory.getObjectSource();
    	int flags = source.getFlags();
    	// The object source flags are changed only for these lookups and restored afterwards. If a
    	// lookup throws before the restore, the flags stay at 3.
    	source.setFlags(3);
    	switch (getAuthMode())
    	{
    		case 8:
    			userInfo = source.getObject(aUserId.getString(), 34, 8704, false);
    			break;
    		// For modes 16, 32 and 128, a lookup failing with code -2147216373 is retried with
    		// subtype 8705. Any other error from this lookup is swallowed, which leaves userInfo
    		// null, and the setNameImpl call below then fails.
    		case 16: case 32: case 128:   
    			try
    			{
    				userInfo = source.getObject(aUserId.getString(), 34, true);
    			}
    			catch (WebObjectsException wx)
    			{
    				if (wx.getErrorCode() == -2147216373)
    					userInfo = source.getObject(aUserId.getString(), 34, 8705, false);
    			}
    			break;
    		default: 
    			userInfo = source.getObject(aUserId.getString(), 34, true);
    		    break;
    	}

    	((WebObjectInfoImpl)userInfo).setNameImpl(aUserName.getString());
    	source.setFlags(flags);
    	return userInfo;
    }

    /**
     * Returns the DSS XML API's version as a dotted decimal string.
     * <code> ex:  6.0.00.0</code>
     * 
     * @return A String
     */
    public String getWebVersion(){

        // This gets the XML API Version for now
        return DSSXMLClassFactory.getServerSessionInstance()
                .GetWebAPIVersion();
    }

    /**
     * Returns the actual DSS server's version as a dotted decimal string.
     * <code> 6.0.00.0</code>
     * 
     * @return A String
     * @throws WebObjectsException
     */
    public String getServerVersion() throws WebObjectsException {
        return WebUtils.getServerVersion(this);
    }

    
    /**
     * Finds out (synchronously) if the session is still alive. This is a heavy
     * call, since it issues a request to DSS server.
     *  
     */
    public boolean isAlive() throws WebObjectsException
    {
    	try {
    		// A successful check within the last isAliveCheckInterval milliseconds (30000 by
    		// default) is reused without a server round trip. Only positive results are cached
    		// this way.
    		if (lastAlive != null && (System.currentTimeMillis() - lastAlive.longValue()) < isAliveCheckInterval)
    			return true;
    	
    	if (sessionID == null || sessionID.length() == 0 || !WebTools.isConnected(getServerName(), getServerPort()))
    	{
    		lastAlive = null;
    		return false;
    	}
    	else
    	{
    		// The folder lookup acts only as a probe that the server still accepts this session
    		// ID. Its result is not used.
    		os.GetFolderID(sessionID, 39);
    		lastAlive = new Long(System.currentTimeMillis());
    		return true;
    	}
		}
		catch (MSTRWebAPIException e)
		{
			lastAlive = null;
			
			//Get the error code from the message
			int errorCode = e.getErrorCode();
			
		    // This error code means the session is gone, so the method answers false. Other server
		    // errors are rethrown, and any non-API throwable counts as not alive.
		    if (errorCode == -2147209051)
			{
				return false;
			}
			else
			{
				throw new WebObjectsException(e);
			}
		}
		catch (Throwable e) 
		{
			lastAlive = null;
			return false;
		}
    }

    public void refresh() throws WebObjectsException {
    	if (!isAlive()) {
    		clearSession();
    		// getSessionID is assumed to open a new session once clearSession has emptied the ID.
    		getSessionID();
		}
    }

    public void reconnect() throws WebObjectsException {
    	clearSession();
    	getSessionID();
    }
    
    public String toString(){
        return super.toString() + "\n Server  " + serverName + "\n Project "
                + projectName + "\n Port    " + portNumber;
    }

    /**
     * Creates a new session with configuration parameters like user name, user
     * password, authentication mode etc. same as that of this session.
     * 
     * @return WebIServerSession
     *         a new session with configuration information from this session
     */
    public WebIServerSession createCopy(){
        //Create a dummy com.ralrerix.web.objects.WebIServerSession and
        // return.
        WebIServerSessionImpl copy = (WebIServerSessionImpl) WebObjectsFactory.getInstance()
                .getIServerSession();
        copy.serverName = this.serverName;
        copy.portNumber = this.portNumber;
        copy.projectName = this.projectName;
        copy.authMode = this.authMode;
        copy.authModeSet = this.authModeSet;
        copy.login = this.login;
        copy.password = this.password;
        copy.regularWorkingSetSize = this.regularWorkingSetSize;
        copy.searchWorkingSetSize = this.searchWorkingSetSize;
        copy.sessionFlags = this.sessionFlags;
        copy.applicationType = this.applicationType;
        copy.displayLocale = this.displayLocale;
        copy.locale = this.locale;
        copy.mdLocale = this.mdLocale;
        copy.whdLocale = this.whdLocale;
        copy.trustToken = this.trustToken;

        copy.getFactory().setMessagesManager(getFactory().messages);
        copy.getFactory().setBrowserType(getFactory().getBrowserType());
        copy.extraParams = this.extraParams;

        return copy;
    }

    public int getApplicationType(){
        return this.applicationType;
    }

    public void setApplicationType(int applicationType){
        this.applicationType = applicationType;
    }
 
    private List<WebLicenseDetails> getOutOfComplianceLicenses() throws WebObjectsException
    {
    	// Servers older than this version, or any server whose version cannot be read (the
    	// fallback equals the minimum, so it counts as new), are handled by the two paths below.
    	String minVersion = "8.0.450.392";
    	
		String serverVersion = minVersion;
		
		try
		{
    		serverVersion = WebUtils.getServerVersion(factory.getIServerSession());
		}
		catch (Exception ex)
		{
			// no-op
		}

    	if (StringUtils.compareServerVersion(serverVersion, minVersion) < 0)
    	{
    		return getOutOfComplianceLicensesBefore802();
    	}
    	else if (invalidLicenses == null)
    	{
    		WebLicenseDetails oocIntelligentEnterprise = null, oocReport = null, oocAnalysis = null;
    		LicenseSource licenses = factory.getLicenseSource();
    		
    		if (!licenses.isServerCompliant(3))
    			oocIntelligentEnterprise = licenses.GetComplianceLevel(3);

    		if (!licenses.isServerCompliant(1))
    			oocAnalysis = licenses.GetComplianceLevel(1);

    		if (!licenses.isServerCompliant(2))
    			oocReport = licenses.GetComplianceLevel(2);
    		
    		invalidLicenses = new ArrayList<WebLicenseDetails>();
    		if (oocIntelligentEnterprise != null)
    			invalidLicenses.add(oocIntelligentEnterprise);
    		if (oocAnalysis != null)
    			invalidLicenses.add(oocAnalysis);
    		if (oocReport != null)
    			invalidLicenses.add(oocReport);
    	}

    	return invalidLicenses;
    }


    private List<WebLicenseDetails> getOutOfComplianceLicensesBefore802() throws WebObjectsException
    {
        if (invalidLicenses == null)
        {
            IDSSXMLServerSession pXMLSession = DSSXMLClassFactory.getServerSessionInstance();
            String aSessionId = getSessionID();
            IntWrapper modBody = new IntWrapper();
            String licenseInfoXML = null;
            try
            {
                licenseInfoXML = pXMLSession.GetLicensingInfo(aSessionId, 0, modBody);
            }
            catch (MSTRWebAPIException e)
            {
                throw new WebObjectsException(e);
            } 
            
            // A zero modBody means the server reported no license problems, so an empty list is
            // cached.
            if (modBody.getInt() == 0)
            {
                invalidLicenses = new ArrayList<WebLicenseDetails>();
            }
            else
            {
                try
                {
                    SAXSupport parser = SAXSupport.getInstance();
                    LicenseInfoHandler saxHandler = new LicenseInfoHandler();
                    parser.parse(licenseInfoXML, saxHandler);
                }
                catch (SAXException e)
                {
                    // On a parse error the partial list built by the handler is dropped, so the
                    // next call asks the server again.
                    invalidLicenses = null;
                    throw new WebObjectsException(e);
                }
            }
        }
        return invalidLicenses;
                
    }
    
    public SimpleList getOutOfComplianceLicenses(int[] levels) throws WebObjectsException
    {
        SimpleListImpl ao = new SimpleListImpl();
        ao.setObjectTypeAllowed(WebLicenseDetails.class);
        ao.setReadOnly(false);

        try 
        {
            List<WebLicenseDetails> aod = getOutOfComplianceLicenses();
            
            // With null or empty levels the returned list is empty instead of holding every
            // license. The list is always made read-only, even if the lookup throws.
            if (levels != null && levels.length >0 &&   aod != null && aod.size() > 0) 
            {
            	Set<Integer> complianceLevels = new HashSet<Integer>();
            	for (int i = 0; i < levels.length; i++)
            	{
            		complianceLevels.add(levels[i]);
            	}
            
            	
                Iterator<WebLicenseDetails> it = aod.iterator();

                WebLicenseDetails data = null;

                while (it.hasNext()) 
                {
                    data = it.next();
                    if (data != null && complianceLevels.contains(data.getComplianceLevel()))
                    {
                        ao.add(data); 
                    }
                }
            }
        }
        finally
        {
            ao.setReadOnly(true);
        }
          
        return ao;
        
    }
    
    /**
     * Fills the outer invalidLicenses directly. Its constructor resets that list, and each
     * prohibited_type element adds an entry. The numeric child elements then set fields on the
     * most recently added entry, so they must come after a prohibited_type element or get() fails
     * with index -1.
     */
    private class LicenseInfoHandler extends AbstractHandler
    {
        private static final String CLASSNAME = 
            "com.ralrerix.web.objects.WebIServerSessionImpl$LicenseInfoHandler";
        
        LicenseInfoHandler()
        {
            invalidLicenses = new ArrayList<WebLicenseDetails>();
        }
        
        protected void doStartElement(String namespaceURI, String localName, String rawName,
                AttributesXt atts) throws SAXException
        {
            if ("prohibited_type".equals(localName))
            {
                invalidLicenses.add(new WebLicenseDetailsImpl());
            }
        }

        protected void doEndElement(String uri, String localName, String rawName) throws SAXException
        {
            if ("license_type".equals(localName))
            {
                try
                {
                    ((WebLicenseDetailsImpl)invalidLicenses.get(invalidLicenses.size()-1)).setLicenseType(Integer.parseInt(getText().trim()));
                }
                catch (NumberFormatException e)
                {
                    Log.logger.logp(Level.SEVERE, CLASSNAME, "doEndElement",
                            "Illegal Numeric value encountered in License XML for license type", e);
                    throw new SAXException(e);
                }
            }
            else if ("level".equals(localName))
            {
                try
                {
                    ((WebLicenseDetailsImpl)invalidLicenses.get(invalidLicenses.size()-1)).setComplianceLevel(Integer.parseInt(getText().trim()));
                }
                catch (NumberFormatException e)
                {
                    Log.logger.logp(Level.SEVERE, CLASSNAME, "doEndElement",
                            "Illegal Numeric value encountered in License XML for compliance level", e);
                    throw new SAXException(e);
                }
            }
            else if ("days".equals(localName))
            {
                try
                {
                    ((WebLicenseDetailsImpl)invalidLicenses.get(invalidLicenses.size()-1)).setOutOfComplianceDays(Integer.parseInt(getText().trim()));
                }
                catch (NumberFormatException e)
                {
                    Log.logger.logp(Level.SEVERE, CLASSNAME, "doEndElement",
                            "Illegal Numeric value encountered in License XML for out-of-compliance days", e);
                    throw new SAXException(e);
                }
            }
            else if ("remainingdays".equals(localName))
            {
                try
                {
                    ((WebLicenseDetailsImpl)invalidLicenses.get(invalidLicenses.size()-1)).setRemainingDaysAtThisLevel(Integer.parseInt(getText().trim()));
                }
                catch (NumberFormatException e)
                {
                    Log.logger.logp(Level.SEVERE, CLASSNAME, "doEndElement",
                            "Illegal Numeric value encountered in License XML for out-of-compliance days", e);
                    throw new SAXException(e);
                }
            }
        }
    }
    
    protected void clearSession()
    {
        super.clearSession();
        invalidLicenses = null;
    }
    
    boolean getTrimReportCellPreference()
    {
        // The preference is read once per instance and cached. Values that are null, empty or "0",
        // an unconfigured manager, or any failure all mean "do not trim".
        if (!trimPreferenceKnown)
         {
         // check session preference
         trimPreferenceKnown=true;
         try {
                 PreferencesMgr mgr = PreferencesMgr.getInstance();
                 if (mgr.isConfigured())
                 { 
                         String value = mgr.getUserPreferences(this).getValue("trimWarehouseData");
                         if ("0".equals(value) || value==null || value.length()==0)
                         {
                         trimPreference=false;
                         }
                         else 
                         {
                                 trimPreference=true;
                         }
                 }
                 else
                 {
                 // not configured
                 trimPreference=false;
                 }
                 
         } catch (Exception e)
         {
         trimPreference=false;
         }
         }
        return trimPreference;
    }
    
    public void populate(WebIServerSession other)
     {
         // copySession overwrites the whole state, so the key is saved first and restored
         // afterwards, which keeps this instance's identity in the list. The stored key must parse
         // as an int.
         String storedKey = getKey();
         
         if(other == null)
         {
             throw new IllegalArgumentException("Cannot populate from a null session.");
             }
         
         copySession((WebIServerSessionImpl)other, this);
         
         //Do not overwrite the key.
         setKey(Integer.parseInt(storedKey));
         
        
     }


    
    public boolean isActive()
    {
        if (null != ownerList)
            return ownerList.getActiveSession() == this;
        
        return false;
    }
    
    public void setActive()
    {
        if (null != ownerList)
            ownerList.setActiveSession(this);
    }
    
    protected void fillSpecificInfo(FlatStateSerializer out, int level,
                                     WebIServerSessionListImpl.StateStringTable stringTable)
    {       
        // The field order here must match restoreSpecificInfo exactly, because the tokenizer reads
        // the values back by position.
        out.addInt(portNumber);    
        out.addInt(authMode);     
        out.addBoolean(authModeSet);
        
        /* Caching the server name only if session/login info does not exist */
        if (this.sessionID == null || this.sessionID.length() == 0)
            addCachableField(out, serverName, stringTable);
            
        addCachableField(out, projectName, stringTable);
        
        // If the project ID cannot be resolved, the raw stored ID is written, which may be null,
        // so serializing never fails on a lookup.
        try {
            String projectID = getProjectID();
            out.addStr(projectID);
        } catch (WebObjectsException e) {
            out.addStr(projectDSSID);
        } catch (MSTRUncheckedException e) {
            out.addStr(projectDSSID);
        }
        
        out.addBoolean(hydraSessionExists);
        
        out.addObject(getMetadataWebLocale());
        out.addObject(getWarehouseDataWebLocale());
        out.addObject(getMessagesWebLocale());
        
        out.addInt(regularWorkingSetSize);
        out.addInt(searchWorkingSetSize);
        out.addInt(sessionFlags);
        
        out.addStr(this.messageID);  
        // Level 0 omits the client ID, the application type and the user. "e" stands for no user,
        // and otherwise the ID, name and subtype follow.
        if (level != 0)
        {
            try
            {
                // If encoding fails, nothing is written for the client ID, and the positional read
                // back would then be shifted.
                addCachableField(out, WebURLEncoder.encode(clientID, "UTF-8"), stringTable);
            }
            catch (UnsupportedEncodingException e)
            {
            }
            out.addInt(applicationType);
            
            if (userInfo == null)
            {
                out.addStr("e");
            }
            else
            {
                out.addStr(userInfo.getID());
                out.addStr(userInfo.getName());
                out.addInt(userInfo.getSubType());
            }
        }
    }

    protected void restoreSpecificInfo(FlatStateTokenizer tokenizer, int level, boolean bLazy)
    {  
        // In lazy mode, cached strings are read as integer keys into the state string table and
        // are resolved later by resolveCachedStrings.
        if (bLazy)
            strLookup = new WebIServerSessionImpl.StringLookupContainer();
        
        portNumber = tokenizer.nextInt();

        authMode = tokenizer.nextInt();
        authModeSet = tokenizer.nextBoolean();
       
        if  ("".equals(sessionID))
        {
            if (bLazy)
            {
                strLookup.serverNameKey = tokenizer.nextInt();
            }
            else
                serverName = tokenizer.nextStr();
        } else
            serverName = StringUtils.getServerNameFromSessionID(sessionID);

        if (bLazy)
            strLookup.projectNameKey = tokenizer.nextInt();
        else
            projectName = tokenizer.nextStr();

        projectDSSID = tokenizer.nextStr();
        hydraSessionExists = tokenizer.nextBoolean();
        
        // The three locale getters create missing locales on demand, so restoring never sees null.
        getMetadataWebLocale().restoreState(tokenizer.nextStr());
        getWarehouseDataWebLocale().restoreState(tokenizer.nextStr());
        getMessagesWebLocale().restoreState(tokenizer.nextStr());

        regularWorkingSetSize = tokenizer.nextInt();
        searchWorkingSetSize = tokenizer.nextInt();
        sessionFlags = tokenizer.nextInt();
       
        messageID = tokenizer.nextStr(); 

        if (level != 0)
        {
            if (bLazy)
                strLookup.clientIDKey = tokenizer.nextInt();
            else
            {
                try {
                    clientID = WebURLDecoder.decode(tokenizer.nextStr(), "UTF-8");
                }
                catch (UnsupportedEncodingException e)
                {
                }
            }
            
            applicationType = tokenizer.nextInt();

            String userInfoObjID = tokenizer.nextStr();
            if (userInfoObjID != null && userInfoObjID.length() > 0 && !userInfoObjID.equals("e"))
            {
                String uid = userInfoObjID;
                String uname = tokenizer.nextStr();
                int subtype = tokenizer.nextInt();
    
                //populate the object only if the user ID, user name and the session are set
                if ( (uid.trim().length() > 0) && (uname != null) && (uname.length() > 0) && (sessionID.length() != 0))
                {
                    try
                    {
                        WebObjectsFactory factory = WebObjectsFactory.getInstance();
                        ((WebIServerSessionImpl)factory.getIServerSession()).sessionID = getSessionID();
                        
                        userInfo = factory.getObjectSource().getObject(uid, 34, subtype, false);
                        ((WebObjectInfoImpl)userInfo).setNameImpl(uname);

                    } catch (WebObjectsException wx) {}
                }
            }
         }
    } 
    
    protected void resolveCachedStrings(WebIServerSessionListImpl.StateStringTable stringTable)
    {
        super.resolveCachedStrings(stringTable);
        
        if (strLookup != null)
        {
            // A key of -1 means the field was not cached and keeps its current value. The
            // container is dropped so the strings are resolved only once.
            if (strLookup.serverNameKey >= 0)
            {
                serverName = stringTable.get(strLookup.serverNameKey);                       
            }

            if (strLookup.projectNameKey >= 0)
            {
                projectName = stringTable.get(strLookup.projectNameKey);
            }
            
            if (strLookup.clientIDKey >= 0)
            {
                clientID = stringTable.get(strLookup.clientIDKey);
            }
            
            strLookup = null;
        }
    }
    
	public boolean isMDUser() throws WebObjectsException {
		switch (authMode) {
		case 8:
			return false;

		case 16:
		case 32:
			// In modes 16 and 32, only users of subtype 8704 count as metadata users. Mode 8 never
			// does, and all other modes always do.
			return (getUserInfo().getSubType() == 8704);
		default:
			return true;
		}			
	}

	public void setToken(Object token) {
		// The token must be a String. Any other type fails the cast here.
		this.ntSID = (String)token;
	}
	
	public void clearToken() {
		this.ntSID = null;
	}
	
	public void setTrustToken(String token) {
		trustToken = token;

	}
	public String getTrustToken() {

		return trustToken;

	}
    
    public void setLDAPDistinguishedName(String distinguishedName)
    {
        this.LDAPDN = distinguishedName;
    }

    public String getLDAPDistinguishedName()
    {
        return this.LDAPDN;
    }
    
    public void setMetadataLocale(java.util.Locale locale){
        getMetadataWebLocale().setLocale(locale);
        setDirty(true);
    }

    public WebLocale getMetadataWebLocale(){
        if (this.mdLocale == null) {
            this.mdLocale = WebLocalizationFactory.getInstance().createWebLocale();
        }
        return this.mdLocale;
    }
    
    
    public void setWarehouseDataLocale(java.util.Locale locale){
        getWarehouseDataWebLocale().setLocale(locale);
        setDirty(true);
    }

    public WebLocale getWarehouseDataWebLocale() {
        if (this.whdLocale == null) {
            this.whdLocale = WebLocalizationFactory.getInstance().createWebLocale();
        }
        return this.whdLocale;
    }
    
    public void setMessagesLocale(java.util.Locale locale){
        getMessagesWebLocale().setLocale(locale);
        setDirty(true);
    }

    public WebLocale getMessagesWebLocale() {
        if (this.msgsLocale == null) {
            this.msgsLocale = WebLocalizationFactory.getInstance().createWebLocale();
        }
        return this.msgsLocale;
    }
    
    private String createSession(IDSSXMLServerSession pXMLSession) 
            throws MSTRWebAPIException, WebObjectsException
    {
        return createSession(pXMLSession, password, "", sessionFlags);
    }
   
    private String createSession(IDSSXMLServerSession pXMLSession, String oldPassword, 
                                 String newPassword, int sessionFlagsToUse)
        throws MSTRWebAPIException, WebObjectsException
    {
        final String serverName = getServerName();
        final int port =  getServerPort();
        
        // Servers that support V9 internationalization are addressed by project ID with XML
        // language settings. Older servers are addressed by project name with a locale LCID.
        if (RegionalOptionsHelper.supportsV9Internationalization(serverName, port))
        {
            final StringWrapper languageSettings = RegionalOptionsHelper.getXMLStringWrapper(this);
            String projectID = getProjectID();
            return pXMLSession.CreateSessionEx(login, oldPassword, newPassword, projectID, languageSettings, 
                    false, clientID, authMode, sessionFlagsToUse, extraParams);            
        }
        else
        {
            return pXMLSession.CreateSession(login, oldPassword, newPassword,
                getProjectName(), ErrorMsgLib.convertJavaLocaleToLCID(getLocale()),
                clientID, authMode, sessionFlagsToUse, extraParams);
        }

    }

    public String generateNewTrustToken(String webServerName) 
        throws WebObjectsException
    {
        String trustToken;
        IDSSXMLServerSession pXMLSession = null;
        
        pXMLSession = DSSXMLClassFactory.getServerSessionInstance();
        try{

            initAuthInfo(pXMLSession, this);
            
            // Register a new web server
            trustToken = pXMLSession.RegisterTrustedWebServer(getSessionID(), webServerName);
            
        }catch (MSTRWebAPIException e)
        {
            throw new WebObjectsException(e);
        }
        
        return trustToken;
    }
    public void deleteTrustToken(String webServerName, String trustToken) 
            throws WebObjectsException
    {
        IDSSXMLServerSession pXMLSession = null;
        
        pXMLSession = DSSXMLClassFactory.getServerSessionInstance();
        try{

            initAuthInfo(pXMLSession, this);
            
            pXMLSession.removeTrustedWebServer(getSessionID(), webServerName, trustToken);
            
        }catch (MSTRWebAPIException e)
        {
            throw new WebObjectsException(e);
        }
    }
    
    public void setNumberLocale(Locale l) {
    	setLocale(l);
    }
    
    public void resolveLocalesOnly() throws WebObjectsException
    {
    	resolveLocalesOnly(this);
    }
    
    static void resolveLocalesOnly(WebIServerSession session) throws WebObjectsException 
    {
    	if (RegionalOptionsHelper.supportsV9Internationalization(session.getServerName(), session.getServerPort()))
    	{
			IDSSXMLServerSession pXMLSession = DSSXMLClassFactory.getServerSessionInstance();
			try
			{
				initAuthInfo(pXMLSession, session);
				//Creates session
				final StringWrapper languageSettings = RegionalOptionsHelper.getXMLStringWrapper(session);
				// The session is created with the flag true and session flags 0. Its ID is not
				// kept on this object.
				pXMLSession.CreateSessionEx(session.getLogin(), null, 
						null, session.getProjectID(),
						languageSettings, true,
						session.getClientID(), session.getAuthMode(), 0				
				);
			}
			catch (MSTRWebAPIException wEx)
			{
				throw new WebObjectsException(wEx);
			}
		}
		else{
			throw new IllegalStateException("Intelligence Server does not support advanced internationalization features");
		}
    }

	public void updateSessionParameters() throws WebObjectsException 
	{
		// An empty session ID still passes this test, because only null skips the modify call.
		if (sessionID != null)
		{
			IDSSXMLServerSession pXMLSession = DSSXMLClassFactory.getServerSessionInstance();
			try
			{
				initAuthInfo(pXMLSession, this);
				//Modifies the existing session
				pXMLSession.modifySession(sessionID, sessionFlags, 
						regularWorkingSetSize,searchWorkingSetSize);
			}
			catch (MSTRWebAPIException wEx)
			{
				throw new WebObjectsException(wEx);
			}
		}
	}

	public boolean checkUserPrivilege(int feature) throws WebObjectsException {
		return factory.checkUserPrivilege(feature, this);

	}
	public void setSessionKey(String key) {

		this.sessionKey = key;
	}

	public String getSessionKey() {

		return sessionKey;
	}
	
	public String getMessageID(){
	    return this.messageID;

	}
	
	static 
    {
		try
		{
			// If the preference is missing or not numeric, the 30000 ms default stays in place.
			isAliveCheckInterval = Long.parseLong(PreferencesMgr.getInstance().getSysDefaultPreferences().getValue("isAliveCheckIntervalMillis"));
			
		}
		catch (Exception e)
		{
			
		}

        os = WebUtils.getObjectServer();
        
        try
        {
        	// If the native library fails to load, the class still initializes and the NT SID
        	// calls become no-ops.
        	NativeUtils.loadMSTRLibrary( NT_LOGIN_SUPPORT_LIBRARY_NAME );
            _libInitSuccessful = true;
        }
        catch ( UnsatisfiedLinkError e )
        {
        	_libInitSuccessful = false;
            Log.logger.logp(Level.WARNING, CLASSNAME, "<clinit>",
                "Unable to load native library (" + NT_LOGIN_SUPPORT_LIBRARY_NAME + "): " + e.getMessage(), e );
        }
    }

	public void setExtraParams(String extraParams) {
		
		this.extraParams = extraParams;
		
	}
	public String getExtraParams() {
		
		return 	extraParams;
		
	}

}
