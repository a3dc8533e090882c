package com.ralrerix.web.admin.beans;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.ValidationHelper;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.admin.AdminServer;
import com.ralrerix.web.admin.AdminServersList;
import com.ralrerix.web.app.StatsHandler;
import com.ralrerix.web.app.WebAppException;
import com.ralrerix.web.app.WebAppRuntimeException;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.transforms.AbstractAppTransform;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.controller.ControllerHelper;
import com.ralrerix.web.objects.WebCluster;
import com.ralrerix.web.objects.WebClusterAdmin;
import com.ralrerix.web.objects.WebClusterNode;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.platform.ThreadRegistry;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;

import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;

/**
 * <code>AdminServersHelper</code> implements utility methods for connecting to
 * and configuring the IServers set up in the administration settings.
 */
public final class AdminServersHelper {

	// Singleton instance
	private static final AdminServersHelper instance = new AdminServersHelper();

	public static final String MANUAL_START_MODE = "manual";
    public static final String AUTO_START_MODE = "auto";
    public static final String DEFAULT_START_MODE = MANUAL_START_MODE;

    //Class Name
    private static final String CLASS_NAME = "com.ralrerix.web.admin.beans.AdminServersHelper";

    public static final int MIN_ISERVER_MAJOR_VERSION = 10;
    public static final int MIN_ISERVER_MINOR_VERSION = 11;
    public static final String MIN_ISERVER_VERSION = "10.11.0000.0000";

    // Constants for Preferences
    public static final String PROPERTY_CONNECTMODE = "connectmode";
    public static final String PROPERTY_INI_POOL = "ini_pool";
    public static final String PROPERTY_KEEP_ALIVE = "keep_alive";
    public static final String PROPERTY_LOAD_BALANCE_FACTOR = "load_balance_factor";
    public static final String PROPERTY_MAX_POOL = "max_pool";
    public static final String PROPERTY_PORT = "port";
    // Constants for System Default Preferences
    public static final String PROPERTY_REQUEST_TIMEOUT = "requestTimeOut";
    public static final String PROPERTY_BUSY_TIMEOUT = "serverBusyTimeOut";
    public static final String PROPERTY_DEFAULT_LOGIN_MODE = "defaultloginmode";
    public static final String PROPERTY_DEFAULT_WEB_LOGIN_MODE = "defaultwebloginmode";
    public static final String PROPERTY_ENABLED_LOGIN_MODE = "enabledloginmode";
    public static final String PROPERTY_ENABLED_WEB_LOGIN_MODE = "enabledwebloginmode";
    public static final String PROPERTY_PROJECT_LIST_LOGIN_REQUIRED = "loginFirst";
    public static final String PROPERTY_USE_ENCRYPTION = "useEncryption";
    public static final String PROPERTY_SSL_VALIDATE = "sslValidate";
    public static final String PROPERTY_CUSTOMIZATION_MODE = "customizationMode";
    public static final String PROPERTY_CONNECTION_FAILURE_TOLERANCE = "initConnectionPoolFailureTolerance";
    public static final String PROPERTY_CONNECTION_USE_FLASH_PROFILER = "profileFlashDocs";
    private static final long	MAX_WAIT_DEFAULT = 5000;
    public static final String PROPERTY_SHOW_LOGIN_PAGE_AFTER_LOGOUT = "showLoginPageAfterLogout";
    public static final String PROPERTY_TRUSTED_AUTH_PROVIDER = "trustedAuthProvider";
    public static final String PROPERTY_OFFICE_LOCATION = "officeLocation";
    public static final String PROPERTY_APPEND_LOCALE_PATH = "appendLocalePath";
    public static final String PROPERTY_SHOW_OFFICE_LINK = "showOfficeLink";
    public static final String PROPERTY_USE_IE_EDGE_MODE = "useIEEdgeMode";
    public static final String PROPERTY_PREVENT_BROWSER_CACHING = "preventBrowserCaching";
    public static final String PROPERTY_USE_COOKIES = "useCookies";
    public static final String PROPERTY_ALLOW_HTML_ON_PRINT_HEADER = "allowHTMLOnPrintHeaders";
    public static final String PROPERTY_ALLOW_HTML_ON_OBJECT_DESC = "allowHTMLOnObjectDesc";
    public static final String PROPERTY_ALLOW_HTML_ON_METRIC_VALUES = "allowHTMLOnMetricValues";
    public static final String PROPERTY_ALLOW_HTML_ON_PROJECT_DESC = "allowHTMLOnProjectDesc";
    public static final String PROPERTY_ALLOW_JS_ON_RS_HYPERLINKS = "allowRSDHyperlinkJavaScript";
    public static final String PROPERTY_ALLOW_HTML_ON_PROMPT_DESC = "allowHTMLOnPromptDesc";
    public static final String PROPERTY_ENCODE_EXPORT_RESULTS = "encodeExportResults";
    public static final String PROPERTY_USE_SESSION_COOKIE = "useSessionCookie";
    public static final String PROPERTY_INCLUDE_SESSION_URL = "includeSessionUrl";
    public static final String PROPERTY_ALLOW_SEAMLESS_LOGIN = "allowSeamlessLogin";
    public static final String PROPERTY_DIAGNOSTIC_TYPE = "diagnosticType";
    public static final String PROPERTY_DIAGNOSTIC_FILE_LOCATION = "diagnosticFileLocation";
    public static final String PROPERTY_ALLOW_CHANGE_PASSWORD = "changePwd";
    public static final String PROPERTY_IFRAME = "iframe";
    public static final String PROPERTY_RECORD_LOGGING_LEVEL = "recordDiagnosticLevel";
    public static final String PROPERTY_VIEW_LOGGING_LEVEL = "viewDiagnosticLevel";
    public static final String PROPERTY_STATISTICS_MODE = "statisticsMode";
    public static final String PROPERTY_STATISTICS_FILE = "statisticsFile";
    public static final String PROPERTY_ENCODE_TOOLTIPS = "encodeTooltips";
    public static final String PROPERTY_ALLOW_HTML_ON_NO_DATA_RETURNED_DESC = "allowHTMLOnNoDataReturnedDesc";
    public static final String PROPERTY_RENDER_EXCEPTION_INFO = "renderExceptionInfo";
    public static final String PROPERTY_RENDER_REQUEST_INFO = "renderRequestInfo";
    public static final String PROPERTY_STATISTICS_USER = "statisticsUser";
    public static final String PROPERTY_AUTO_EXPAND_HIERARCHY_PREORION_BEHAVIOR	= "autoExpandHierarchyPreOrionBehavior";
    public static final String PROPERTY_SHOW_BACKWARDS_COMPATIBILITY_SWITCH_IN_PROMPT_EDITOR	= "showBackwardsCompatibilitySwitch";
    public static final String PROPERTY_ALLOW_LEGACY_ISERVERS = "allowLegacyIServers";
    public static final String PROPERTY_ALLOW_AUTOCOMPLETE = "autocomplete";
    public static final String PROPERTY_STATISTICS_ADVANCED_LOGGER	= "advLogger";
    public static final String PROPERTY_ALLOW_ADMIN_APPLY_ALL_PROJECTS = "allowAdminApplyAllProjects";
    public static final String PROPERTY_VALUE_YES = "1";
    public static final String PROPERTY_VALUE_NO = "0";
    @Deprecated
    public static final int PROPERTY_VALUE_DISABLE_COOKIES = 1;
    public static final int PROPERTY_VALUE_TEMP_COOKIES = 2;
    public static final int PROPERTY_VALUE_FIXED_COOKIES = 4;
    public static final String PROPERTY_VALUE_STATISTICS_ADVANCED_LOGGER_DISABLED	= "0";
    public static final String PROPERTY_VALUE_STATISTICS_ADVANCED_LOGGER_XMLAPI		= "1";
    public static final String PROPERTY_VALUE_STATISTICS_ADVANCED_LOGGER_OTHER		= "2";
    public static final String PROPERTY_VALUE_STATISTICS_ADVANCED_LOGGER_SESSION	= "3";
    public static final String PROPERTY_SAVE_TEMP_SETTINGS_IN_COOKIES = "saveTempSettingsInCookies";
    public static final String PROPERTY_PROJECT_SORTING = "projectSorting";
    public static final String PROPERTY_SERVER_SORTING = "serverSorting";
    @Deprecated
    public static final String PROPERTY_SHOW_ABOUT_PAGE_INFO = "showAboutPageInfo";
    public static final String PROPERTY_ALLOW_LOGIN_BY_URL = "allowLoginByUrl";
    public static final String PROPERTY_VALUE_SORTING_NONE = "0";
    public static final String PROPERTY_VALUE_SORTING_DEFAULT = "1";
    public static final String PROPERTY_VALUE_SORTING_NAME = "2";
    public static final String PROPERTY_VALUE_SORTING_DESCRIPTION = "3";
    public static final String PROPERTY_DISABLE_ONDEMAND_DRILLING = "disableOndemandDrilling";
    public static final String PROPERTY_SHOW_FILTER_ON_SELECTIONS_CHECKS = "showFilterOnSelectionCheckBox";
	public static final String PROPERTY_CREATE_NEW_SESSION = "createNewSession";
	public static final String PROPERTY_USE_OIVM = "useOivm";
	public static final String PROPERTY_OVERRIDE_ISEREVER_ERRORS = "1";
    public static final String PROPERTY_INCLUDE_TIMESTAMP_IN_ERROR = "1";
    public static final String PROPERTY_EXCLUDE_TIMESTAMP_IN_ERROR = "0";
    public static final String PROPERTY_HELP_URL = "helpUrl";
    public static final String PROPERTY_USER_HELP_PAGE = "userHelpPage";
    public static final String PROPERTY_HELP_LOCATION = "helpLocation";
    public static final String PROPERTY_VALUE_LOCATION_LOCAL = "0";
    public static final String PROPERTY_VALUE_LOCATION_REMOTE = "1";
    public static final String PROPERTY_SALESFORCE_CLIENT_ID = "sfClientID";
    public static final String PROPERTY_SALESFORCE_CLIENT_SECRET = "sfClientSecret";
    public static final String PROPERTY_SALESFORCE_REDIRECT_URL = "sfRedirectURL";
    public static final String PROPERTY_ENABLE_FACEBOOK_LOGIN = "enableFacebookLogin";
    public static final String PROPERTY_FORCE_PARAMETER_VALIDATION = "forceParameterValidation";
    public static final String PROPERTY_FORCE_CONTENT_TYPE_VALIDATION = "forceContentTypeValidation";
    public static final String PROPERTY_ENABLE_PROXY = "enableProxy";
	public static final String PROPERTY_X_FRAME_OPTIONS= "xFrameOptions";
	public static final String PROPERTY_ENABLE_FRAME_BREAKING = "enableFrameBreaking";
	public static final String PROPERTY_VALUE_DENY = "1";
	public static final String PROPERTY_VALUE_SAMEORIGIN = "2";
	public static final String PROPERTY_ENABLE_HTTP_PROXY = "enableHttpProxy";
	public static final String PROPERTY_HTTP_PROXY_SERVER_ADDRESS = "httpProxyServerAddress";
	public static final String PROPERTY_HTTP_PROXY_PORT = "httpProxyServerPort";
	public static final String PROPERTY_INCLUDE_TIMESTAMP = "includeTimeStamp";
	public static final String PROPERTY_CUSTOM_ERROR_MESSAGE = "customErrorMessage";
	public static final String PROPERTY_CUSTOM_ERROR_MESSAGE_DESC_ID = "customErrorMessageDescriptorId";
	public static final String PROPERTY_OVERRIDE_ISERVER_ERROR_MESSAGE = "overrideIServerErrorMessage";
	public static final String PROPERTY_OVERRIDE_CSRF_CHECK_FAIL = "allowRandNumUserOverride";
	public static final String PROPERTY_MAX_MESSAGES_IDS_IN_COOKIE = "MaxMessageIdsInCookie";
	public static final String PROPERTY_ENABLE_FENCING = "enableFencing";
	public static final String PROPERTY_USE_DEPRECATED_FEATURES = "useDeprecatedFeatures";
	public static final String PROPERTY_IDENTITY_TOKEN_SECRET_KEY = "identityTokenSecretKey";
	// Timer and Task object for iServer connection check
	private Timer timer = new Timer(true);
    private ServerConnectionsUpdateTask serverConnectionsTask;
    private static boolean connectionAttempted = false;
    private static boolean isConnecting = false;
	private static Object isConnectingSync = new Object();

    private AdminServersHelper() {
    	// register timer with ThreadRegistry 
    	//to enable cancellation at shutdown
    	ThreadRegistry.getInstance().register(timer);
	}

	/**
	 * Method to get the instance of AdminServersHelper class
	 *
	 * @return AdminServersHelper instance
	 */
	 public static AdminServersHelper getInstance(){
		 return instance;
	 }

    /**
     * Connect to iServer using the administration settings.
     * Only servers whose connect mode is "auto" are connected.
     * If successful check and set some iServer properties.
     * @param list
     */
    public static void connectIServers(AdminServersList list) {
    	// Ensure only one of these runs at a time
    	synchronized (isConnectingSync) {
	    	if (isConnecting)
	    		return;
	    	
	    	isConnecting = true;
    	}
    	
    	try {
	    	   // Get the connect mode and connection info
	        int port = 0;
	        int ini_pool = 0;
	        int max_pool = 0;
	        String connmode = null;
	        Preferences adminPrefs = null;
	
	        // Get the admin class for cluster
	        WebClusterAdmin admin = WebObjectsFactory.getInstance().getClusterAdmin();
	
	        // Go through the list of iServer Names
	        if (list != null) {
		        for (int i = 0; i < list.size(); i++ ) {
		            AdminServer server = (AdminServer) list.get(i);
		            if (server != null) {
		                String serverName = server.getName();
		                if (serverName != null) {
		                    serverName = serverName.toUpperCase(Locale.ENGLISH);
		                    try {
		                    	
		                        // Get preference for this particular iServerName
		                        adminPrefs = PreferencesMgr.getInstance().getSysDefaultPreferences(serverName);
		                        if (adminPrefs != null) {
		                            port = Integer.parseInt(adminPrefs.getValue(AdminServersHelper.PROPERTY_PORT));
		                            ini_pool = Integer.parseInt(adminPrefs.getValue(AdminServersHelper.PROPERTY_INI_POOL));
		                            max_pool = Integer.parseInt(adminPrefs.getValue(AdminServersHelper.PROPERTY_MAX_POOL));
		                        } 
		                    }
		                    catch (PreferencesException pe) {
		                        throw new WebAppRuntimeException(pe);
		                    }
		                    if (adminPrefs != null) {
		                        // Get the connect mode
		                        connmode = adminPrefs.getValue(AdminServersHelper.PROPERTY_CONNECTMODE);
		                        if (connmode != null && connmode.equalsIgnoreCase(AdminServersHelper.AUTO_START_MODE)) {
		                        	
		                            try {
		                               
		                                // Connect IServer and catch WebObjectsException just in case iServer is down
		                            	admin.connect(serverName, port, ini_pool, max_pool);
		
		                            	// If not configured to allow legacy versions of iServer check to see if user is connecting to
		                            	//   to supported version of the iServer.
		                            	if (!"1".equals(adminPrefs.getValue(AdminServersHelper.PROPERTY_ALLOW_LEGACY_ISERVERS, "0"))) {
		                            		
		                            		// Ensure system works with supported iServer versions only.  If iServer
		                            		//   is not supported disconnect from the iServer.
		                            		try {
		                            			checkIServerVersion(serverName, port);
		                            		}
		                            		catch (WebObjectsException wae) {
		                            			admin.disconnect(serverName);
		                            			continue;
		                            		}
		                            		catch (WebAppException wap) {
		                            			admin.disconnect(serverName);
		                            			continue;
		                            		}
		                            	}
		                            	
		                                // set node properties, request and busy timeouts and connection failure tolerance
		                                setIServerProperties(serverName);
		                                setIServerTimeouts(
		                                	adminPrefs.getValue(AdminServersHelper.PROPERTY_REQUEST_TIMEOUT),
		                                	adminPrefs.getValue(AdminServersHelper.PROPERTY_BUSY_TIMEOUT));
		                                setIServerConnectionFailureTolerance(
		                                	adminPrefs.getValue(AdminServersHelper.PROPERTY_CONNECTION_FAILURE_TOLERANCE)
		                                );
		                            }
		                            catch (WebObjectsException e) {
		                                // The exception is because the Analytical Server has probably been 
		                            	// taken offline so we can't connect.  This is okay to continue.
		                            	continue;
		                            }
		                        }
		
		                    }
		                }
		            }
		        }
	        }
    	} finally {
    		connectionAttempted = true;
       		synchronized (isConnectingSync) {
       			isConnecting = false;
       		}
    	}
    }

    /**
     * Static method to connect the IServers
     * Load the admin servers config document through the context and pass it to the overloaded method
     * @param context
     */
    public static void connectIServers(AppContext context) {
    	if (context == null) return;
    	try {
    		connectIServers(new AdminServersList(
    				ControllerHelper.loadConfigDocument(context, "adminServersFile")
    		));
    	}
    	catch (WebAppException w) {
    		// No config file
    	}
    }

    /**
     * Method to set the request and server busy timeouts for the
     * Analytical Server.
     *
     * @param requestTimeOut iServer's request timeout property.
     * @param serverBusyTimeOut iServer's server busy timeout property.
     */
    public static void setIServerTimeouts(String requestTimeOut, String serverBusyTimeOut) {
        if (Log.logger.isLoggable(Level.FINE))
                Log.logger.entering(CLASS_NAME, "setIServerTimeouts", new Object[] {requestTimeOut, serverBusyTimeOut});
        try {
            // Get ClusterAdmin to set timeouts
            WebClusterAdmin admin = WebObjectsFactory.getInstance().getClusterAdmin();
            admin.setRequestTimeOutMillis(Integer.parseInt(requestTimeOut)*1000);
            admin.setServerBusyTimeOutMillis(Integer.parseInt(serverBusyTimeOut)*1000);
        }
        catch (NumberFormatException e) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "setIServerTimeouts",
            "Number format exception in setting the request timeout and server busy timeout on IServer", e);
        }
        finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASS_NAME, "setIServerTimeouts");
        }
    }

    public static void setIServerConnectionFailureTolerance(String tolerance) {
        if (Log.logger.isLoggable(Level.FINE))
                Log.logger.entering(CLASS_NAME, "setIServerConnectionFailureTolerance", new Object[] {tolerance});
        try {
            // Get ClusterAdmin to set the connection pool failure tolerance
            if (StringUtils.isNotEmpty(tolerance)) {
            	WebObjectsFactory.getInstance().getClusterAdmin().setInitConnectionPoolFailureTolerance(Integer.parseInt(tolerance));
            }
        }
        catch (NumberFormatException e) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "setIServerConnectionFailureTolerance",
            "Number format exception in setting the request timeout and server busy timeout on IServer", e);
        }
        finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASS_NAME, "setIServerConnectionFailureTolerance");
        }
    }

    /**
     * Throws WebAppException if the iServer is not available or a supported version
     *
     * @param serverName
     * @param serverPort
     * @throws WebAppException
     * @throws WebObjectsException
     */
    public static void checkIServerVersion(String serverName, int serverPort)
	    throws WebAppException, WebObjectsException {
    	
    	WebIServerSession iServerSession = WebObjectsFactory.getInstance().getIServerSession();
    	iServerSession.setServerName(serverName);
    	iServerSession.setServerPort(serverPort);

    	checkIServerVersion(iServerSession);
    }

    /**
     * Throws WebAppException if the iServer is not available or a supported version
     *
     * @param iServerSession
     * @throws WebAppException
     * @throws WebObjectsException
     */
    public static void checkIServerVersion(WebIServerSession iServerSession) 
    	throws WebAppException, WebObjectsException {
    	
    	String iServerVersion = iServerSession.getServerVersion();
        StringTokenizer tok = new StringTokenizer(iServerVersion, ".");

        int majorVersion, minorVersion;
        
        try {
            majorVersion = Integer.parseInt(tok.nextToken());
            minorVersion = Integer.parseInt(tok.nextToken());
        }
        catch (Exception w) {
        	throw new WebAppException("Invalid iServer version: " + iServerVersion, -36);
        }

        // Reject versions older than 10.11
        if ((majorVersion == 10 && minorVersion < 11) || majorVersion < 10) {
        	throw new WebAppException("Invalid iServer version: " + iServerVersion, -36);
        }
    }

    public static void checkIServerName(String serverName)
    	throws WebAppException
    {
    	if (serverName == null || serverName.length() == 0) {
    		WebAppException wae = new WebAppException("Blank server name sent as argument.", -15);
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "checkIServerName", "(" + wae.getErrorCode() + ") " + wae.getMessage(), wae);
            throw wae;
    	}
    	else if (serverName.indexOf("'") != -1 || serverName.indexOf("/") != -1 || serverName.indexOf("\\") != -1 || serverName.indexOf("\"") != -1) {
    		WebAppException wae = new WebAppException("Invalid characters in server name (" + HTMLHelper.encode(serverName) + "). The name cannot include '/\\\"", -21);
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "checkIServerName", "(" + wae.getErrorCode() + ") " + wae.getMessage(), wae);
            throw wae;
    	}
    }

    /**
     * Method to set the load balance and keep alive properties on the nodes of the iServer's cluster
     * @param iserverName
     */
    public static void setIServerProperties(String iserverName) {
        if (Log.logger.isLoggable(Level.FINE))
                Log.logger.entering( CLASS_NAME, "setIServerProperties", iserverName);
        try {
        	if (iserverName != null) {
        		// get the ClusterAdmin class
        		
        		WebClusterAdmin clustAdmin = WebObjectsFactory.getInstance().getClusterAdmin();
        		WebCluster cluster = null;
        		WebClusterNode node = null;
        		Preferences adminPrefs = null;
        		try {
        			clustAdmin.refreshCluster(null); // passing null will get all clusters configured by this admin.
        			
        			// get the Cluster for this iServer name
        			cluster = clustAdmin.getCluster(iserverName.toUpperCase(Locale.ENGLISH));
        			
        			// If clusters have been configured loop through and set the load balance and keep alive properties
        			if (cluster != null) {
        				
        				for (int i = 0; i < cluster.size(); i++) {
        					
        					// Get each node of the cluster
        					node = cluster.get(i);
        					
        					// Get the admin preferences for each ServerName for this cluster
        					adminPrefs = PreferencesMgr.getInstance().getSysDefaultPreferences(node.getNodeName().toUpperCase(Locale.ENGLISH));
        					
        					// Set the Load Balance Factor and Keep Alive Property for the node
        					node.setLoadBalanceFactor(Integer.parseInt(adminPrefs.getValue(PROPERTY_LOAD_BALANCE_FACTOR)));
        					node.setKeepAlive(Boolean.valueOf(adminPrefs.getValue(PROPERTY_KEEP_ALIVE)));
        				}
        			}
        		} 
        		catch (WebObjectsException e) {
	        		Log.logger.logp(Level.WARNING, CLASS_NAME, "setIServerProperties", "(" + e.getErrorCode() + ") Error obtaining cluster information: " + e.getMessage(), e);
	        		throw new WebAppRuntimeException(e);
	        	}
	        	catch (PreferencesException e) {
	        		Log.logger.logp(Level.WARNING, CLASS_NAME, "setIServerProperties", "(" + e.getErrorCode() + ") Error obtaining System Default Preferences for " + node.getNodeName() + ": " + e.getMessage(), e);
	        		throw new WebAppRuntimeException(e);
	        	} 
        	}
        	
        }
        finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASS_NAME, "setIServerProperties");
        }
    }

    /**
     * Get the iServer which was specified in the request.
     * @param context
     * @return the iServer name from the container servers or empty.
     */
    public static String getRequestServerName(AppContext context) {
        if (Log.logger.isLoggable(Level.FINE))
                Log.logger.entering( CLASS_NAME, "getRequestServerName", context);

        String serverName = "";
        if (context != null) {
            ContainerServices cServices = context.getContainerServices();
            if (cServices != null) {
                serverName = cServices.getRequestServerName();
                if (serverName != null) {
                    serverName = serverName.toUpperCase(Locale.ENGLISH);
                }
            }
        }
        if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASS_NAME, "getRequestServerName", serverName);
        return serverName;
    }

    /**
	 * AdminServersHelper can be used for synchronizing the iServer connections
	 * Replaces the AdminServersList used by the scheduled connection task.
	 * This allows to update this object if the admin settings are modified.
	 * @param serverList AdminServersList
	 */
	public void updateConnectedServersList(AdminServersList serverList){
		if(serverConnectionsTask != null){
			serverConnectionsTask._adminServerList = serverList;
		}
	}

	/**
	 * AdminServersHelper can be used for synchronizing the iServer connections
	 * This method creates a TimerTask to connect to the servers configured.
	 * @param interval Repeat interval for the task in milliseconds
	 * (default = 10000 ms)
	 * @param document The Administration settings Document
	 */
	public void scheduleIServerConnect(String interval, Document document){
		
		final long timeartInterval = ValidationHelper.fixInt(interval, 10000);

		serverConnectionsTask = new ServerConnectionsUpdateTask(new AdminServersList(document));
		try{
			timer.schedule(serverConnectionsTask, new Date(), timeartInterval);
		}
		catch (RuntimeException e)
		{
			Log.logger.logp(Level.SEVERE,
	                CLASS_NAME,
	                "scheduleIServerConnect",
	                "EXCEPTION",
	                e);
		}
   }


	/**
	 * AdminServersHelper can be used for synchronizing the iServer connections
	 * This method creates a TimerTask to connect to the servers configured.
	 * @param interval Repeat interval for the task in milliseconds
	 * (default = 10000 ms)
	 * @param context AppContext
	 */
	 public void scheduleIServerConnect(String interval, AppContext context){
		
		final long timeartInterval = ValidationHelper.fixInt(interval, 10000);
		
		serverConnectionsTask = new ServerConnectionsUpdateTask(context);
		try{
			timer.schedule(serverConnectionsTask, new Date(), timeartInterval);
		}
		catch (RuntimeException e)
		{
			Log.logger.logp(Level.SEVERE,
					CLASS_NAME,
					"scheduleIServerConnect",
					"EXCEPTION",
					e);
		}
	}

	/**
	 * Method to return an array of Apply Settings Options to save User changes
	 * @param userName = the NT user name
	 * @param sysName= the NT machine name
	 * @param transform - the transform
	 * @return String[][] {{value1,text1},{value2,text2}}
	 */
	public static String[][] getUserPrefApplyOptions(String userName, String sysName, AbstractAppTransform transform) {
		return new String[][] {
       	    {"1", StringUtils.replaceString(transform.getDescriptor(2820), "##", userName)},
       	    {"0", StringUtils.replaceString(transform.getDescriptor(2819), "##", sysName)},
       	};
	}

	/**
	 * Method to return a HashList of Apply Settings Options to save User changes
	 * @param userName = the NT user name
	 * @param sysName= the NT machine name
	 * @param transform - the transform
	 * @return HashList {"1"=text1},{"0"=text2}
	 */
	public static HashList<String, String> getApplyOptions(String userName, String sysName, AbstractAppTransform transform){
		HashList<String, String> applyOptions = new HashList<String, String>();
        String[][] values = getUserPrefApplyOptions(userName, sysName, transform);
        if (values != null) {
            for (int j=0; j < values.length; j++) {
                applyOptions.put(values[j][0], values[j][1]);
            }
        }
        return applyOptions;
	}
	
	/**
	 * Waits until the iServers connection has been attempted, or the maxServerAutoConnectionWaitTime
	 * preference time has elapsed; if it is not set, then
	 * MAX_WAIT_DEFAULT constant is used instead.  This method implements the wait.
	 * 
	 */
	public static void ensureServersAreConnected() {
		if (!connectionAttempted) {
			PreferencesMgr pm = PreferencesMgr.getInstance();
			long maxConnectionWaitTime = MAX_WAIT_DEFAULT;
			try {
				if(pm.isConfigured())
				{
					String maxWaitTimeStr = pm.getSysDefaultPreferences().getValue("maxServerAutoConnectionWaitTime",
							String.valueOf(MAX_WAIT_DEFAULT));
					if (StringUtils.isNotEmpty(maxWaitTimeStr)) {
						maxConnectionWaitTime = Long.parseLong(maxWaitTimeStr);
						if (maxConnectionWaitTime < 0) {
							maxConnectionWaitTime = MAX_WAIT_DEFAULT;
						}
						
						if (maxConnectionWaitTime == 0) {
							return;
						}
					}
				}
			} catch (Exception e) {
				// its okay to just ignore exceptions as we just use default if thats the case.
			}

			if (maxConnectionWaitTime <= 0)
				return;
		
			int timeWaited = 0;
			while (timeWaited < maxConnectionWaitTime/1000) {
				if(!connectionAttempted) {
					try {
						Thread.sleep(1000);
						timeWaited++;
					} catch (InterruptedException e) {
						return;
					}	
				} else {
					return;
				}
			}
		}
	}

	/** ********************************************************************************
	 * ****************** private classes **********************************************
	 * ********************************************************************************/
	/**
	 * Private class to execute the connection for each AdminServer
	 * at regular intervals
	 *
	 */
	private static class  ServerConnectionsUpdateTask extends TimerTask {
		
		private AdminServersList _adminServerList;
		private AppContext context;

		private ServerConnectionsUpdateTask(AppContext context){
			this.context = context;
		}

		private ServerConnectionsUpdateTask(AdminServersList adminServerList){
			_adminServerList = adminServerList;
		}

		public void run() {
	      		
			// Connect to the servers
			if (context != null) {
				AdminServersHelper.connectIServers(context);
			}

			if (_adminServerList != null) {
				AdminServersHelper.connectIServers(_adminServerList);
			}

			// Clear the STATS list
			StatsHandler.getInstance().clear();
		}
	}

}
