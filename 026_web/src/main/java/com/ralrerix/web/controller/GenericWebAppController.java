package com.ralrerix.web.controller;

import com.ralrerix.utils.Customizations;
import com.ralrerix.utils.FileUtil;
import com.ralrerix.utils.GUID_Generator;
import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.MSTRJMXManager;
import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.SystemInfo;
import com.ralrerix.utils.WebURLEncoder;
import com.ralrerix.utils.cache.CacheRegistry;
import com.ralrerix.utils.crypto.CryptoConfigProperty;
import com.ralrerix.utils.encryptedobject.EncryptedObject;
import com.ralrerix.utils.encryptedobject.EncryptedObjectException;
import com.ralrerix.utils.licensing.LicensingException;
import com.ralrerix.utils.licensing.LicensingSupport;
import com.ralrerix.utils.licensing.ProductLicenseInfo;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.admin.beans.AdminServersHelper;
import com.ralrerix.web.app.BrowserSettings;
import com.ralrerix.web.app.DefaultExternalSecurity;
import com.ralrerix.web.app.ErrorInfo;
import com.ralrerix.web.app.ExternalSecurity;
import com.ralrerix.web.app.MSTRWebRequest;
import com.ralrerix.web.app.PageInfo;
import com.ralrerix.web.app.PageManager;
import com.ralrerix.web.app.RedirectCreateHttpSessionException;
import com.ralrerix.web.app.RedirectLoginException;
import com.ralrerix.web.app.RedirectToLibraryException;
import com.ralrerix.web.app.StatsHandler;
import com.ralrerix.web.app.StatsHandlerSupport;
import com.ralrerix.web.app.ThreadSessionMap;
import com.ralrerix.web.app.WebAppException;
import com.ralrerix.web.app.WebAppSessionManager;
import com.ralrerix.web.app.beans.AppBeanError;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.HttpRequestKeys;
import com.ralrerix.web.app.beans.PageComponent;
import com.ralrerix.web.app.beans.ServletWebComponent;
import com.ralrerix.web.app.beans.WebAppFactory;
import com.ralrerix.web.app.beans.WebAppSessionManagerImpl;
import com.ralrerix.web.app.mobile.config.MobileConfigurationManager;
import com.ralrerix.web.app.platform.ServletContainerServices;
import com.ralrerix.web.app.tasks.AuthenticationHelper;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.app.utils.licensing.LicensingHelper;
import com.ralrerix.web.beans.BeanFactory;
import com.ralrerix.web.beans.GenericWebEvent;
import com.ralrerix.web.beans.MessagesManager;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.objects.WebCluster;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.localization.WebLocalizationFactory;
import com.ralrerix.web.platform.AbstractConfigurableContainerServices;
import com.ralrerix.web.platform.CSRFHelper;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.platform.ContainerStringCollection;
import com.ralrerix.web.platform.DefaultURIBuilderImpl;
import com.ralrerix.web.platform.DisconnectedContainerServices;
import com.ralrerix.web.platform.GenericCookie;
import com.ralrerix.web.platform.ParameterBuilder;
import com.ralrerix.web.platform.RandomNumberMap;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.web.transform.StyleCatalog;
import com.ralrerix.webapi.ACMSessionIdResolver;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * This class contains all the generic features of the application
 * controller. A generic RalreRix WebXXX application should subclass
 * this class.
 */
public class GenericWebAppController
    extends AppControllerImpl {

    private static final String CLASS_NAME =
        "com.ralrerix.web.controller.GenericWebAppController";

    /** session manager */
    protected static final String SESSION_SESSION_MANAGER =  "mstrSmgr";

    /** AppContext properties **/
    /**
     * Reference to the Page manager
     * @deprecated
     */
    @Deprecated
    protected PageManager _pageManager = null;

    /** Reference to Global App Context */
    protected AppContext _globalAppContext = null;

    /**
     * Reference to the MessagesManager
     * @deprecated
     */
    @Deprecated
    protected MessagesManager _messagesManager = null;

    /**
     * Reference to the StyleCatalog
     * @deprecated
     */
    @Deprecated
    protected StyleCatalog _styleCatalog = null;
    // ----------------------------------------------------------------

    /** Default event */
    protected int _defaultEvent = 3001;

    /** True if the application is to reload the configuration files. */
    protected boolean _reloadConfigFiles = false;

    /** config servlet path */
    protected String _configServletPath = "";

    /** xhr jsp */
    protected String _xhrJSP = "/jsp/xhr.jsp";

    /** iframe jsp location */
    protected String _iframeJSP = "/jsp/iframe.jsp";
    
    /** intelligence server polling frequency*/
    protected String _iserverPollingFreq = "300000"; // 5 mins

    /**
     * @deprecated
     */
    @Deprecated
    protected String _servletName = "mstrWeb";

    /**
     * @deprecated
     */
    @Deprecated
    protected String _servletPath = "/mstrWeb";

    /**
     * @deprecated
     */
    @Deprecated
    protected long _pageConfigLastModified;

    /**
     * @deprecated
     */
    @Deprecated
    protected long _styleCatalogLastModified;

    /**
     * @deprecated
     */
    @Deprecated
    protected long _messagesLastModified;
    // ----------------------------------------------------------------

    /** Cache of licenses */
    private ProductLicenseInfo[] _licenses = null;

    /**
     * Holds configured Block Library related information.
     */
    protected ControllerHelper.BlockLibraryInfo _blockLibraryInfo;
    
    /** map of redirect tokens (keys) to redirect pages (values) */
    private Map<String, Object> _redirectPageTokenMap = new WeakHashMap<String, Object>();
    
    /**
     * Creates a GenericWebAppController object.
     */
    public GenericWebAppController() {
        // Prepare global AppContext object
        _globalAppContext = WebAppFactory.getInstance().newAppContext();
        WebLocalizationFactory.setBeanContext(_globalAppContext);
    }

    /**
     * Initializes the application and sets the reference to the
     * ContainerServices object for future reference.
     * 
     * @param cs The ContainerServices object to be set.
     */
    @Override
    public void initializeApp(ContainerServices cs) {
        // prepare startup for JMX
        MSTRJMXManager.init();
        
        // associate container services & global context
        _globalAppContext.setContainerServices(cs);
        
        // process stdout redirect init parameters
        ControllerHelper.initializeStdOutRedirect(_globalAppContext);

        // check if the application is to reload the configuration files
        String initParam = ControllerHelper.getRequiredParameter(_globalAppContext,
                "reloadConfigurationFiles");
        // Any value other than "true", in any case, leaves reloading off. A missing parameter
        // keeps the default of false.
        if (initParam != null) {
            _reloadConfigFiles = initParam.equalsIgnoreCase("true");
        }
        // A refresh time of 0 makes every cache access check its files, which costs I/O on every
        // request.
        if (_reloadConfigFiles) {
            // force reload on every CacheRegistry access
            CacheRegistry.getInstance().setDefaultFileRefreshTime(0);
        }

        //Initialize Logging
        ControllerHelper.initializeDefaultLogging(_globalAppContext,
        "serverLogPropertiesFile","logger.properties",
        "serverLogFilesDefaultLocation");

        // initialize I18N cache configuration
        ControllerHelper.initializeCacheConfig(_globalAppContext);

        //initialize IServer 8 setPreferences parameters
        ControllerHelper.initializeSysAdminPrefs(_globalAppContext,
        "sysPreferenceDefinitionFile");

        //initialize setPreferences defaults values
        ControllerHelper.initializeSysServerDefaultPrefs(_globalAppContext,
        "sysServerDefaultsFile");

        // initialize the FileUtil class and the bIsEnabledFilePathValidation
        // parameter
        FileUtil.getInstance(cs);
        FileUtil.initEnableFilePathValidation();
        //Set up the Preferences Groups, button commands, and system strings for
        //Loading
        //the preference pages.
        ControllerHelper.initializePrefsGroups(_globalAppContext,
        "preferencesGroupsFile");

        // initialize messages manager
        ControllerHelper.initializeMessagesManager(_globalAppContext,
        "locales.xml");

        // initialize the formatter (configure using webformatter.properties file)
        ControllerHelper.initializeFormatter(_globalAppContext);

        // Initialize Format Properties mapping (datetime and number)
        ControllerHelper.initializeFormatPropertiesMapping(_globalAppContext);

        // initialize custom logging for the web layer
        ControllerHelper.initializeCustomLogging(_globalAppContext);


        // redirect WebAPI error messages to Web's message file
        ControllerHelper.dispenseWebAPIErrorProperties(_globalAppContext);
        
        
        // A failure here is only logged, so startup continues and later EncryptedObject use fails
        // instead.
        try {
            
            EncryptedObject.setKeyFileDirectory(
                    _globalAppContext.getRealPath("/WEB-INF/xml"));
            
            EncryptedObject.init();
        } catch (EncryptedObjectException e) {
            Log.logger.logp(Level.SEVERE,CLASS_NAME,"initializeApp",
                    "***EncryptedObject initialization failed*** " +
                    "All subsequent use of EncryptedObject will result in errors.",e);
        }

        // initialize secret key with encryption when property encryption enabled
        initializeSecretKeyWithEncryption();

        //Initialize SSL
        ControllerHelper.initializeSSL(_globalAppContext);

        // initialize the license statuses
        initWebLicenseInfo();
        
        //Setup JavaScriptDependencyAnalyzer from config file
        ControllerHelper.initializeJavaScriptDependencyAnalyzer(_globalAppContext);
        
        try {
            String eventID = _globalAppContext.getConfigParameter("defaultEvent");
            // A malformed value keeps the default event 3001 and logs a warning.
            if(StringUtils.isNotEmpty(eventID)) {
                _defaultEvent = Integer.parseInt(eventID);
            }
                
        } catch (NumberFormatException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "initializeApp",
                    "Number format exception to get default event from app context. EventID:" +
                    _globalAppContext.getConfigParameter("defaultEvent"), e );
        }
            
        String configServletPath = ControllerHelper.getRequiredParameter(_globalAppContext,
        "configServletPath");
        if (configServletPath != null) {
            _configServletPath = configServletPath;
        }
        
        // initialize the cluster executor polling mode
        WebObjectsFactory.getInstance().getClusterAdmin().setAutoConnect(false);
        
        String initParameter = ControllerHelper.getRequiredParameter(_globalAppContext, "intelligenceServerPollingFrequency");
        if (initParameter != null) {
            _iserverPollingFreq = initParameter;
        }
            
        AdminServersHelper.getInstance().scheduleIServerConnect(_iserverPollingFreq, _globalAppContext);
        
        ControllerHelper.initializeSubscriptionSetup(_globalAppContext, "subscriptionEngine.properties",
                                                                        "subscriptionPortal.properties",
                                                                        "subscriptionapi.properties",
                                                                        "subscriptionapi.properties",
                                                                        "serverConfigFilesDefaultLocation");

        // initialize controller event handlers
        ControllerHelper.initializeAppEventHandlers(_globalAppContext,
                "appBeanEventsFile");

        // initialize SDK model event handlers
        ControllerHelper.initializeSDKEventHandlers(_globalAppContext,
                "mdBeanEventsFile");

        Preferences prefs = ControllerHelper.getAdminPrefs();
        StatsHandlerSupport sh = StatsHandler.getInstance();
        sh.setLogFileName(prefs.getValue("statisticsFile"));
        try {
            // A missing or non-numeric statistics mode falls back to mode 8.
            sh.setMode(Integer.parseInt(prefs.getValue("statisticsMode")));
        } catch (NumberFormatException e) {
            sh.setMode(8);
        }

        ControllerHelper.setEncryption(prefs);

		// initialize block factory
        _blockLibraryInfo = ControllerHelper.initializeBlockFactory(_globalAppContext,"blockLibrary"); 
        
        
        String iframeJSP = ControllerHelper.getRequiredParameter(_globalAppContext,"iframeJSP");
        if (iframeJSP != null) {
            _iframeJSP = iframeJSP;
        }

        String xhrJSP = ControllerHelper.getRequiredParameter(_globalAppContext,"xhrJSP");
        if (xhrJSP != null) {
            _xhrJSP = xhrJSP;
        }
        // guarantee that AppContext has ContainerServices object
        this.getBaseURL(cs);

        // Initialize BeanFactory
        synchronized (GenericWebAppController.class) {
            BeanFactory beanFactory = BeanFactory.getInstance();
            String beanFactoryConfigFilePath = beanFactory.getConfigurationPath();
            if (StringUtils.isEmpty(beanFactoryConfigFilePath))
                beanFactory.setConfigurationPath("/WEB-INF/xml/config/beanFactoryConfig.xml");
            
            MobileConfigurationManager mobileConfig = MobileConfigurationManager.getInstance();
            if (!mobileConfig.isInitialized())
                mobileConfig.initialize(_globalAppContext);
        }
        
        setServerTypeToMstrSdk(cs);
    }

    /**
     * Initialize secret key with encryption when property encryption enabled
     */
    private void initializeSecretKeyWithEncryption() {

        // initialize secret key with encryption when property encryption enabled
        try {

            CryptoConfigProperty.setKeyFileDir(_globalAppContext
                    .getRealPath("WEB-INF/xml"));
            Preferences sysDefaultPrefs = com.ralrerix.web.preferences.
                                                PreferencesMgr.getInstance().getSysDefaultPreferences();

            if (sysDefaultPrefs != null) {

                String propertyEncryptionEnabledStr = sysDefaultPrefs.getValue("propertyEncryptionEnabled");

                // Encryption happens only when the flag is exactly "1". An already encrypted key
                // is left alone, so repeated startups do not encrypt it twice.
                if ("1".equals(propertyEncryptionEnabledStr)) {

                    try {

                        String identityTokenSecretKey = sysDefaultPrefs.getValue("identityTokenSecretKey", "");

                        if (StringUtils.isNotEmpty(identityTokenSecretKey) &&
                                !CryptoConfigProperty.isEncryptedText(identityTokenSecretKey)) {

                            sysDefaultPrefs.setValue("identityTokenSecretKey",
                                    CryptoConfigProperty.encrypt(identityTokenSecretKey));
                            sysDefaultPrefs.save();
                        }

                    } catch (IOException e) {
                        WebAppException wae = new WebAppException(
                                "Exception caught when automatically encrypt identityTokenSecretKey: " +
                                        e.getLocalizedMessage(), -22, e);

                        Log.logger.logp(Level.WARNING,
                                "com.ralrerix.web.controller.GenericWebAppController",
                                "initializeSecretKeyWithEncryption", "(" + wae.getErrorCode() + ") " + wae.getMessage(), e);
                    }
                }
            }

        } catch (com.ralrerix.web.preferences.PreferencesException e) {
            WebAppException wae = new WebAppException(
                    "Exception caught when automatically encrypt identityTokenSecretKey: " +
                            e.getLocalizedMessage(), -22, e);

            Log.logger.logp(Level.WARNING,
                    "com.ralrerix.web.controller.GenericWebAppController",
                    "initializeSecretKeyWithEncryption", "(" + wae.getErrorCode() + ") " + wae.getMessage(), e);

        }

    }
    
    private void setServerTypeToMstrSdk(ContainerServices cs) {
        String attribute = cs.getInitParameter("serverType");
        
        // "web" and "mobile" share flags 34, "library" uses 42, and any other or missing server
        // type clears the flags to 0.
        if ("web".equals(attribute)) {
            ACMSessionIdResolver.getInstance().setProcessFlags(34L);
        } else if ("mobile".equals(attribute)) {
            ACMSessionIdResolver.getInstance().setProcessFlags(34L);
        } else if ("library".equals(attribute)) {
            ACMSessionIdResolver.getInstance().setProcessFlags(42L);
        } else {
            ACMSessionIdResolver.getInstance().setProcessFlags(0L);
        }
    }

    /**
     * Returns a new RequestState object.
     * 
     * @return rs The default RequestState object.
     */
    @Override
    public RequestState newRequestState() {
        RequestState rs;
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "newRequestState");
        }

        rs = new MSTRWebRequest();

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "newRequestState", rs);
        }
        return rs;
    }

    /**
     * This is a convenience method to call:
     * <code>processRequest(requestState, true);</code>
     * 
     * @param requestState The RequestState object needed to process the request.
     * @return Returns <code> true </code> if the request has been fully
     *         processed, otherwise returns <code> false </code> .
     */
    @Override
    public boolean processRequest(RequestState requestState) {
        return processRequest(requestState, true);
    }
    
    /**
     * Calls the correct component (depending on the URL and event obtained
     * from this method), which then processes the request.
     *  
     * @param requestState The RequestState object needed to process the request.
     * @param allowRetry Specifies whether retry is allowed.
     * @return Returns <code> true </code> if the request has been fully
     * processed, otherwise returns <code> false </code> .
     */
    private boolean processRequest(RequestState requestState, boolean allowRetry) {
        
        long startTimeMillis = System.currentTimeMillis();
        boolean requestComplete = false;

        // Clear thread local store
        ThreadSessionMap.clear();

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "processRequest",
                    requestState);
        }

        // Reinitialize application configuration if necessary
        checkReloadConfigFiles();

        ContainerServices cs = requestState.getContainerServices();

        // Without container services no response can be built, so the request is reported as
        // complete and nothing is rendered.
        if (cs == null) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "processRequest",
                    "ContainerServices not associated with RequestState");
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASS_NAME, "processRequest",
                        String.valueOf(true));
            }
            return true;
        }
        
        // Load SystemAdminPrefs
        Preferences prefs = ControllerHelper.getAdminPrefs();

        int forwardCount = 0;

        boolean sessionCookieUsage = ControllerHelper
                .getSessionCookieUsage(prefs);

        // Create the app context for this web request
        AppContext ac = createNewAppContext(cs);
        StatsHandler.getInstance().startRequest(null, ac.getRequestKeys(),
                    startTimeMillis);

        // initialize base component for current application.
        ServletWebComponent comp = ControllerHelper
                    .initializeServletWebComponent(ac, prefs,
                            getBaseURL(cs));

        try {
            // setup session manager
            setupSessionManager(ac, comp);

            if (cs instanceof ServletContainerServices) {
                ServletContainerServices servletContainerService = (ServletContainerServices) cs;
                String encodedToken = (String)servletContainerService
                .getSession().getAttribute("SAML_OAUTH_IDTOKEN_ENCODED");
                
                // A SAML/OAuth ID token kept in the HTTP session is passed to the active session
                // as extra parameters. The value is inserted into the XML attribute unescaped.
                if(StringUtils.isNotEmpty(encodedToken))
                {
                String strExtraParams = "<u token=\"" +encodedToken +"\"/>";
                ac.getAppSessionManager().getActiveSession()
                        .setExtraParams(strExtraParams);
                }
            }
            // check for correct session handling method
            validateRandomNum(cs, ac);

            // check if the application is properly licensed
            checkLicenses(ac);

            if (_reloadConfigFiles &&
                _blockLibraryInfo != null &&
                _blockLibraryInfo.hasChanged()) {
                // call initializeBlockFactory to initialize BlockFactory
                _blockLibraryInfo = ControllerHelper.initializeBlockFactory(_globalAppContext,"blockLibrary");
            }
            // main processing loop for current request
            PageComponent st = null;
            // A page saved under an "rdToken" cookie on a failed login is restored before normal
            // event handling. WebSphere is excluded here and in the matching block below.
            if (!SystemInfo.isServerType("websphere") &&
                 ControllerHelper.shouldRedirectOnLogin() &&
                 hasRedirectTokenInRequestCookie(cs)) {
                st = getRedirectPageFromRequestCookie(cs);
            }

            if(st == null) {
                comp.handleRequest(ac.getRequestKeys());
                st = comp.getPage();
            }
            
            // Render the page
            if (st != null) {
                // set http headers
                setupCacheHeaders(cs, prefs, st);
                setupXFrameOptionsHeader(cs, prefs);
                setupXUACompatibleHeader(cs, ac);

                // Pending events mean a failover is still in progress and the previous page must
                // be updated first. collectData is skipped so its state is not overwritten.
                if (comp.getPendingEvents().size() == 0) {
                    // if we are in the middle of a failover event that requires the previous
                    // WebPage to update, then its collectData() must not be called.
                    st.collectData();
                }

                // loop if the page needs to request more xml info
                while (st.hasXMLStatusPage()) {
                    st.switchPage(st.getXMLStatusPageName(), comp);
                    st = comp.getPage();
                    st.collectData();
                }

                // restore last page if needed
                st.saveLastPage();

                // make login decision
                PageInfo pageInfo = st.getPageInfo();
                if (pageInfo != null) {
                    if (pageInfo.isLoginRequired()) {
                        ControllerHelper.savePreferences(ac, prefs, st);
                    }

                    if (pageInfo.isPersistable()) {
                        ControllerHelper.saveSessionManager(ac,
                                ControllerHelper.getSessionCookieUsage(prefs),
                                ac.getAppSessionManager().getKey());                      
                    }
                }

                // For a finished page (status 3) with binary content, the bytes are written
                // directly and the request is marked complete, so no JSP or redirect follows.
                if ((st.getXMLStatus() == 3)
                        && st.hasBinaryContent()) {
                    ControllerHelper.handleBinaryPage(cs, st);
                    
                    MSTRWebRequest mstrWebRequest = (MSTRWebRequest) requestState;
                    requestComplete = true;
                    mstrWebRequest.setRequestIsComplete(true);
                    if (Log.logger.isLoggable(Level.FINE)) {
                        Log.logger.exiting(CLASS_NAME, "processRequest",
                                String.valueOf(requestComplete));
                    }
                    return requestComplete;
                }
                
                processRequestKeys(ac);
                ac.getBrowserSettings().flush();
                
                cs.setRequestAttribute("mstrPage", st);

                if (useIframe(comp)) {
                    String xhrParam = comp.getAppContext().getRequestKeys()
                            .getValue("xhr");
                    if ("true".equals(xhrParam)) {
                        ((MSTRWebRequest) requestState).setPage(_xhrJSP);
                    } else {
                        ((MSTRWebRequest) requestState).setPage(_iframeJSP);
                    }
                } else {
                    ((MSTRWebRequest) requestState).setPageComponent(st);
                }
                // Status 4 with error info may trigger one cluster failover retry. allowRetry is
                // false on the retry itself, which prevents recursion.
                if (allowRetry && 
                    st.getXMLStatus() == 4 &&
                    st.getErrorInfo() != null) {
                    failoverRetry(st.getErrorInfo().getErrorCode(),
                                  requestState,
                                  ac);
                }
                // redirect on failed login
               if (!SystemInfo.isServerType("websphere") &&
                    ControllerHelper.shouldRedirectOnLogin() &&
                    st.getErrorInfo() != null) {

                   // A request that already carried a redirect token clears the cookie (max age
                   // 0), so the saved page is replayed only once.
                   if (hasRedirectTokenInRequestCookie(cs)) {
                       //need to set cookie here for subsequent redirection.
                       GenericCookie cookie = cs.newCookie("rdToken", "");
                       cookie.setMaxAge(0);
                       cs.addCookieToResponse(cookie);
                   }else {
                       // Only login failures start a redirect. The failing page is stored under a
                       // new GUID token, and the token cookie is HttpOnly.
                       if (AuthenticationHelper.isLoginFailureCode(st.getErrorInfo().getErrorCode())) {
                          
                           //set token to st after each redirection.
                           GenericCookie cookie = cs.newCookie("rdToken", getNewRedirectToken(st));
                           cookie.setHttpOnly(true);
                           cs.addCookieToResponse(cookie);
                           
                           StringBuffer url = preRedirectURL(requestState, cs, sessionCookieUsage, ac);
                           // preRedirectURL ends with "?". That character is removed and replaced
                           // by the marker, giving "base" + "r_d4776" with no query separator.
                           String value = url.deleteCharAt(url.length() - 1)
                                   .append("r_d4776").toString();
                           ((MSTRWebRequest) requestState).setPage(value);
                           return true;
                       }
                   }
               }
            }
        } catch (RedirectLoginException rle) {

            RequestKeys rk = ac.getRequestKeys();

            StringBuffer sb = preRedirectURL(requestState, cs, sessionCookieUsage,
                    ac);

            String targetURL = rk.getValue("target");
            // The session-manager parameter is also removed from the target, because the session
            // manager is saved separately by preRedirectURL.
            targetURL = extractParameterFromURL(targetURL,
                    GenericWebAppController.SESSION_SESSION_MANAGER);

            // The CSRF token is removed from the preserved target URL and passed through browser
            // settings instead, so it never appears in the redirect query string.
            if ("1".equals(prefs.getValue("validateRandNum"))) {
                
                // extract "validateRandNum" from targetURL
                targetURL = extractParameterFromURL(targetURL,
                        "validateRandNum");
                
                // get validateRandNum from session attribute, if not available, 
                // then from request http parameter
                String validateRandNum = null;                
                // While the token is still new, the session holds the real value. Otherwise the
                // client's copy is taken from the form or query strings.
                if (isRandNumNewInContainerSession(cs)) {
                    validateRandNum = (String) cs.getSessionAttribute(
                            "validateRandNum");
                }
                else {
                    ContainerStringCollection stringCollection 
                    = cs.getFormAndQueryStrings();
                    validateRandNum = stringCollection
                    .getStringValue("validateRandNum");
                }

                // verify the value of validateRandNum is not empty and set validateRandNum
                // in browserSettings
                if (!StringUtils.isEmpty(validateRandNum)) {
                    ac.getBrowserSettings().setValue("validateRandNum", validateRandNum);
                }
            }

            // flush the browser settings so the redirected request can read
            // the values stored above
            ac.getBrowserSettings().flush();
            
            // Targets beginning with "ForwardedRequest" are not reused as redirect targets; they
            // fall through to rebuilding the URL from the current request.
            if (StringUtils.isNotEmpty(targetURL)
                    && !targetURL.startsWith("ForwardedRequest")) {
                StringBuffer sbTarget = new StringBuffer(targetURL);
                sbTarget.append("&");
                // When the combined URL would reach 2000 characters, the target is dropped and the
                // default event link is used instead.
                if (!addUrl(sb, sbTarget)) {
                    sb.append(getDefaultURLLink(comp)).append("&");
                }
            } else {
                boolean bDisablePreserveURL =
                       StringUtils.isEqual("1",
                           ControllerHelper.getAdminPrefs().getValue(
                               "redirectOnLoginDisablePreserveUrl"));

                // Only GET requests have their query string preserved. POSTs and disconnected
                // containers rebuild the URL from the event's declared arguments, since a form
                // body cannot be replayed through a redirect.
                if ("GET".equalsIgnoreCase(cs.getMethod())
                        && !bDisablePreserveURL
                        && !(cs instanceof DisconnectedContainerServices)) {
                    String queryString = cs.getQueryString();
                    StringBuffer sbTarget = new StringBuffer(ControllerHelper
                            .filterQueryStringForRedirectOnLogin(queryString));
                    addUrl(sb, sbTarget);
                } else {
                    String eventSource = rk
                            .getValue(GenericWebEvent.URL_SOURCE_NAME);
                    addArgument(sb, GenericWebEvent.URL_SOURCE_NAME, eventSource);
                    String eventId = rk.getValue(GenericWebEvent.URL_EVENT_NAME);
                    addArgument(sb, GenericWebEvent.URL_EVENT_NAME, eventId);
                    addArgument(sb, "share", rk
                            .getValue("share"));
                    addArgument(sb, "hiddensections", rk
                            .getValue("hiddensections"));
                    // mstrwid is not part of the event arguments list, so it
                    // is picked up explicitly.
                    addArgument(sb, "mstrwid", rk
                            .getValue("mstrwid"));
                    
                    // pass on the resolve only flag
                    addArgument(sb, "resolveOnly", 
                            rk.getValue("resolveOnly"));

                    try {
                        StringBuffer sbArgs = new StringBuffer();
                        // A non-numeric or missing event id throws NumberFormatException, and an
                        // unknown event leaves webEvent null, which throws NullPointerException.
                        // Both are logged, and the redirect then proceeds without the event
                        // arguments.
                        WebEvent webEvent = comp.getWebEvent(Integer
                               .parseInt(eventId));
                        Enumeration args = webEvent.getArguments();
                        while (args.hasMoreElements()) {
                            WebEvent.Argument arg = (WebEvent.Argument) args
                                    .nextElement();
                            String value = rk.getValue(arg.getName());
                            addArgument(sbArgs, arg.getName(), value);
                        }

                        String urlArgs = sbArgs.toString();
                        urlArgs = ControllerHelper
                                .filterQueryStringForRedirectOnLogin(urlArgs);
                        StringBuffer sbTarget = new StringBuffer(urlArgs);
                        addUrl(sb, sbTarget);
                    } catch (NumberFormatException e) {
                        Log
                                .logger
                                .logp(
                                        Level.SEVERE,
                                        CLASS_NAME,
                                        "processRequest",
                                        e.getMessage(),
                                        e);
                    } catch (NullPointerException e) {
                        Log
                                .logger
                                .logp(
                                        Level.SEVERE,
                                        CLASS_NAME,
                                        "processRequest",
                                        e.getMessage(),
                                        e);
                    }
                }
            }

            String strServer = rk.getValue("Server");
            String strProject = rk.getValue("Project");
            String strPort = rk.getValue("Port");

            boolean needEncryptServerProjectPort = false;
            // encrypt server, project and port when required
            if (cs instanceof AbstractConfigurableContainerServices) {
               AbstractConfigurableContainerServices acs = (AbstractConfigurableContainerServices) cs;
               needEncryptServerProjectPort = needToEncryptServerProjectPort(acs);
               
               if (needEncryptServerProjectPort)
               {
                   strServer = acs.encrypt(strServer);
                   strPort = acs.encrypt(strPort);
                   strProject = acs.encrypt(strProject);
               }
            }
            
            if(StringUtils.isNotEmpty(strServer)){
                // Each value is added only if the URL does not already carry it. This check
                // depends on every earlier parameter having been appended with a trailing "&".
                if(sb.indexOf("&Server=") == -1){
                    sb.append("Server").append("=").append(getEncodedStr(strServer)).append("&");
                }
            }
            
            if(StringUtils.isNotEmpty(strPort)){
                if(sb.indexOf("&Port=") == -1){
                    // Unlike Server and Project, the port is not URL-encoded.
                    sb.append("Port").append("=").append(strPort).append("&");
                }
            }
            
            if(StringUtils.isNotEmpty(strProject)){
                if(sb.indexOf("&Project=") == -1){
                    sb.append("Project").append("=").append(getEncodedStr(strProject)).append("&");
                }
            }

            // the encryptedByRedir parameter tells that Server, Port and Project are encrypted
            if(needEncryptServerProjectPort){
                sb.append("encryptedByRedir").append("=").append("true").append("&");
            }

            // The URL built so far always ends with "?" or "&", so the marker parameter can be
            // appended directly.
            sb.append("r_d4776");
            ((MSTRWebRequest) requestState).setPage(sb.toString());
            return true;
            
        } catch (RedirectCreateHttpSessionException rchse) {
            StringBuffer rurl = preRedirectURL(requestState, cs,
                    sessionCookieUsage, ac);

            String mehth = cs.getMethod();
            // A POST is not replayed as a query string. For disconnected containers, status 307
            // asks the client to repeat the same method.
            if ("POST".equalsIgnoreCase(mehth)) {
                if (cs instanceof DisconnectedContainerServices) {
                    cs.setStatusCode(307);
                }
            } else {
                HttpRequestKeys rk = new HttpRequestKeys(
                        ac.getContainerServices());
                // Key space 2 limits the copied parameters to one subset of the request keys; each
                // of them is appended to the redirect URL.
                rk.setKeySpace(2);

                if (!rk.isEmpty()) {
                    ParameterBuilder pb = cs.newURIParameterBuilder();
                    Enumeration iter = rk.getKeyListByPrefix("");
                    while (iter.hasMoreElements()) {
                        String key = iter.nextElement().toString();
                        pb.addParameter(key, rk.getValue(key));
                    }

                    if (!pb.isEmpty()) {
                        String params = pb.toString();
                        rurl.append(params);
                    }
                }
            }
            // A fresh redirect token and any usher login marker travel through browser settings.
            // processRequestKeys clears both on the next rendered page, so each is used only once.
            ac.getBrowserSettings().setValue("r_d1446",
                    WebAppSessionManagerImpl.getNewRedirectToken());
            // add usherLoginRedirect
            String usherLoginRedirect = (String)cs.getSessionAttribute("usherLogin");
            if (StringUtils.isNotEmpty(usherLoginRedirect)) {
                ac.getBrowserSettings().setValue("usherLogin", usherLoginRedirect);
            }
            ac.getBrowserSettings().flush();    
            
            ((MSTRWebRequest) requestState).setPage(rurl.toString());
            return true;
        } catch (RedirectToLibraryException rle) {
            WebIServerSession currentSession = null;
            if(ac != null && ac.getAppSessionManager() != null ){
                currentSession = ac.getAppSessionManager().getActiveSession();
            }

            String libUrl;
            try {
                libUrl = PreferencesMgr.getInstance()
                        .getSysDefaultPreferences(currentSession).getValue(
                                "consumerWebBaseURL");
                com.ralrerix.web.objects.WebIServerSession configSession = WebObjectsFactory
                        .getInstance().getIServerSession();
                
                // Application type 35 and the identity-token argument 0 are values defined by the
                // server API. When no token comes back, the bare library URL is used.
                configSession.setApplicationType(35);
                configSession.createNewConfigSession(currentSession);               
                
                String identityToken = configSession.createIdentityToken(0);
                if (!StringUtils.isEmpty(identityToken)) {
                    libUrl = libUrl + "app?idToken=" + identityToken;
                } 
                ((MSTRWebRequest) requestState).setPage(libUrl);
            } catch (PreferencesException | WebObjectsException e) {      
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "processRequest",
                        e.getMessage(), e);
            }

        } catch (Throwable e) {
            // The session manager is saved first so session state survives even though the request
            // failed. A failure here is logged and does not stop error-page rendering.
            try {
                ControllerHelper.saveSessionManager(ac, ControllerHelper
                        .getSessionCookieUsage(prefs), ac
                        .getAppSessionManager().getKey());
            } catch (Throwable ex) {
                Log.logger.logp(Level.SEVERE,
                        CLASS_NAME,
                        "processRequest",
                        ex.getMessage(),
                        ex);
            }
            // Only MSTRCheckedException errors carry a code that can trigger failover. All other
            // throwables are just logged before the error page is chosen.
            if (allowRetry &&
                e instanceof MSTRCheckedException) {
                failoverRetry(((MSTRCheckedException)e).getErrorCode(),
                              requestState,
                              ac);
            } else {
                Log.logger.logp(Level.SEVERE,
                                CLASS_NAME,
                                "processRequest",
                                "EXCEPTION",
                                e);
            }
            try {
                PageInfo pi = getErrorPageInfo(ac.getPageManager(), e);

                // Without a configured error page the response is 404. Any failure while building
                // the error page gives 500.
                if (pi != null) {
                    PageComponent errorPage = (PageComponent) pi.getPageInstance(ac);
                    AppBeanError abe = null;

                    if (e instanceof MSTRCheckedException) {
                        abe = new AppBeanError((MSTRCheckedException) e, ac,
                                errorPage);
                    } else if (e instanceof MSTRUncheckedException) {
                        abe = new AppBeanError((MSTRUncheckedException)e,
                                ac,
                                errorPage);
                    } else if (e instanceof Exception) {
                        abe = new AppBeanError((Exception) e);
                    } else {
                        abe = new AppBeanError(new MSTRCheckedException(e));
                    }

                    errorPage.setErrorInfo(abe);
                    errorPage.setParent(comp);

                    // Render
                    cs.setRequestAttribute("mstrPage", errorPage);

                    ((MSTRWebRequest) requestState).setPageComponent(errorPage);

                    ac.setCurrentPage(errorPage);
                } else {
                    Log.logger.logp(Level.SEVERE, CLASS_NAME, "processRequest",
                            "Could not find the corresponding error page in the pageconfig-xml configuration file.",
                            e);
                    cs.sendError(404);
                }
            } catch (Throwable ex1) {
                Log.logger.logp(Level.SEVERE,
                        CLASS_NAME,
                        "processRequest",
                        ex1.getMessage(),
                        ex1);
                cs.sendError(500);
            }
        } 

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "processRequest",
                    String.valueOf(requestComplete));
        }
        return requestComplete;
    }
    
    private boolean needToEncryptServerProjectPort(
            AbstractConfigurableContainerServices acs) {
        boolean needEncrypt = false;

        if (null != acs) {

            // include the session URL by default if the property cannot be read
            boolean shouldIncludeSessionUrl = true;

            try {
                Preferences prefs = PreferencesMgr.getInstance().getSysDefaultPreferences();
                // If the preference cannot be loaded, the default of true is kept and only the
                // per-parameter checks apply.
                shouldIncludeSessionUrl = "1".equals(prefs.getValue("includeSessionUrl"));
            } catch (PreferencesException e) {}

            // When "includeSessionUrl" is off, or cannot be read as "1", encryption is always
            // forced. Otherwise it is forced only if any of the three parameters is already
            // encrypted.
            if (!shouldIncludeSessionUrl) {
                needEncrypt = true;
            } else if (acs.isEncryptedParameter("Server")
                    || acs.isEncryptedParameter("Project")
                    || acs.isEncryptedParameter("Port")) {
                needEncrypt = true;
            }
        }

        return needEncrypt;
    }
    
    protected String getDefaultURLLink(ServletWebComponent comp) {
        String longURL = null;
        if(comp != null) {
            WebEvent defEvent = comp.getWebEvent(3010);
            if(defEvent != null) {
                ParameterBuilder pb = new DefaultURIBuilderImpl();
                pb.addEventInfo(defEvent, 352, 0);
                longURL = pb.toString();
            }
        }
        return longURL;
    }
    
    private boolean addUrl(StringBuffer main, StringBuffer append) {
       // The limit is strict: a combined length of 1999 is accepted, and 2000 or more leaves main
       // unchanged and returns false.
       if(main.length() + append.length() < 2000) {
           main.append(append);
           return true;
       }
       return false;
    }
    
    private void addArgument(StringBuffer sb, String key, String value){
        if(StringUtils.isNotEmpty(value)){
            try {
                // Empty values are skipped entirely, so no "key=" pair is ever emitted for them.
                value = WebURLEncoder.encode(value, "UTF-8");
                
                sb.append(key).append("=").append(value).append("&");
            } catch (UnsupportedEncodingException e) {
                Log.logger.logp(Level.SEVERE,CLASS_NAME,"processRequest",e.getMessage(),e);
            }
        }
    }
    

    /**
     * pre redirect URL
     * 
     * @param requestState request state
     * @param cs           container services
     * @param sessionCookieUsage session cookie usage
     * @param ac           app context
     * @return url
     */
    private StringBuffer preRedirectURL(RequestState requestState,
            ContainerServices cs, boolean sessionCookieUsage, AppContext ac) {
        ControllerHelper.saveSessionManager(
                ac,
                sessionCookieUsage,
                ac.getAppSessionManager().getKey());

        ((MSTRWebRequest) requestState).setRequestIsComplete(false);

        String mcbr = this.getBaseURL(cs);

        StringBuffer sb = new StringBuffer();
        sb.append(mcbr);
        sb.append("?");
        return sb;
    }

    private void setupXFrameOptionsHeader(ContainerServices cs, Preferences prefs) {
        String value,
                settings = "";

        settings = prefs.getValue("xFrameOptions");

        // X-FRAME-OPTIONS
        // 2 = sameorigin, anything else sends no header
        value = "2".equals(settings) ? "SAMEORIGIN" : "";
        if (StringUtils.isNotEmpty(value)) {
            cs.setHeaderValue("X-Frame-Options", value);
        }
    }

    private void setupXUACompatibleHeader(ContainerServices cs, AppContext ac) {
        if (ac.getBrowserSettings().isEdgeModeEnabled()) {
            cs.setHeaderValue("X-UA-Compatible",
                    "IE=edge");
        }
    }
    
    private void failoverRetry(int mstrErrorCode,
                               RequestState requestState,
                               AppContext ac) {
        if (ac != null &&
            requestState != null &&
            ac.getRequestKeys() != null &&
            ac.getAppSessionManager() != null) {
            // Only these server error codes count as node failures. Any other code is neither
            // retried nor logged here.
            switch (mstrErrorCode) {
            case -2147207419:
            case -2147206922:
            case -2147206919:
            case -2147206918:
            case -2147206497:
                WebIServerSession session =
                     ac.getAppSessionManager().getActiveSession();
                try {
                    // no failover if the cluster doesn't exist
                    WebObjectsFactory factory = session.getFactory();
                    WebCluster cluster = 
                        factory.getClusterAdmin()
                                .getCluster(session.getServerName());
                    // A retry makes sense only when the cluster has another node. A missing or
                    // single-node cluster, or a lookup failure, skips failover.
                    if (cluster != null && cluster.size() > 1) {
                        String message =
                            new String("Cluster node failure - retrying. " +
                                       "If you see this message repeatedly, " +
                                       "there may be a problem with " +
                                       "one of the cluster nodes, or the " +
                                       "network.");
                        Log.logger.logp(Level.SEVERE,
                                        CLASS_NAME,
                                        "failoverRetry",
                                        message,
                                        new Exception(message));
                        // The nested call reprocesses the whole request with retry disabled, so at
                        // most one extra attempt is ever made.
                        processRequest(requestState, false);
                    }
                } catch (WebObjectsException woe) {
                    // assume no cluster
                }
            }
        }
    }
        
    /**
    * We always put iframeVisiblity into the browsersettings.
    *
    * burn the request key in the browser settings
    */
	private void processRequestKeys(AppContext ac) {        
	   // The iframe visibility from the request is saved, and one-shot redirect values are cleared
	   // so they do not leak into later requests.
	   BrowserSettings f = ac.getBrowserSettings();
	   f.setIframeVisibility(ac.getRequestKeys().getValue("showIframe"));
       f.setValue("r_d1446", "");
       f.setValue("usherLogin", "");
    }
    
    /**
     * Handles the redirection to the next page when an error occurs.
     * 
     * @param rs The RequestState object needed to process the request.
     * @param e The generated Exception object when an error occurs.
     */
    @Override
    public void errorAfterRedirect(RequestState rs, Exception e) {
        Log
                .logger
                .logp(
                        Level.SEVERE,
                        CLASS_NAME,
                        "errorAfterRedirect",
                        "The URL you have selected for re-direction is invalid. "
                                + "Please verify that the URL syntax is correct, "
                                + "and note that it must be relative and not absolute. "
                                + "(" + e.getMessage() + ")");
    }

    /**
     * Returns the URL of the next page to be processed
     * 
     * @param reqState The RequestState object needed to process the request.
     * @return page The URL of the next page to process.
     */
    @Override
    public String getPage(RequestState reqState) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getPage", reqState);
        }

        String page = ((MSTRWebRequest) reqState).getPage();

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getPage", page);
        }

        return page;
    }
    
    /**
     * Gets the root name of the application from the global AppContext.
     * 
     * @param cs The ContainerServices object for getting the default base
     *           application name.
     */
    @Override
    public String getBaseURL(ContainerServices cs) {
        // This also refreshes the deprecated _servletName field on every call.
        _servletName = _globalAppContext.getRootName();
        return _servletName;
    }

    /**
     * Creates a new ExternalSecurity object.
     * 
     * @return A new ExternalSecurity object.
     */
    @Override
    public ExternalSecurity newExternalSecurity() {
        return ControllerHelper.initializeExternalSecurityComponent(
                _globalAppContext);
    }
    
    /**
     * Removes references to objects that we no longer need when terminating
     * the application.
     */
    @Override
    public void terminateApp() {
        // The global context is released after the superclass has terminated. Any request arriving
        // after this point would fail on the null context.
        super.terminateApp();
        // Release AppContext object
        _globalAppContext = null;
        _pageManager = null;
        _messagesManager = null;
        _blockLibraryInfo = null;
        
        BeanFactory.getInstance().destroy();
        
        ACMSessionIdResolver.stop();
    }

    /**
     * Creates a new AppContext object that will be used by bean factory.
     * 
     * @deprecated Use {@link #createNewAppContext(ContainerServices, boolean)}.
     *  
     * @param cs ContainerServices object passed into the function.
     * @return AppContext The newly created AppContext object.
     */
    @Deprecated
    public AppContext createNewAppContext(ContainerServices cs) {
        return createNewAppContext(cs, false);
    }

    /**
     * Creates a new AppContext object that will be used by bean factory.
     * 
     * @param cs ContainerServices object passed into the function.
     * @param shareManagers if set false then it will always use new Managers in AppContext
     * @return AppContext The newly created AppContext object.
     */
    public AppContext createNewAppContext(ContainerServices cs, boolean shareManagers) {
        // Prepare AppContext object
        AppContext ac = WebAppFactory.getInstance().newAppContext();

        // save a reference to the container services
        ac.setContainerServices(cs);

        // Unless managers are shared, the new context creates its own style catalog, page manager
        // and messages manager. The deprecated overload never shares them.
        if (shareManagers) {
            ac.setStyleCatalog(_globalAppContext.getStyleCatalog());
            ac.setPageManager(_globalAppContext.getPageManager());
            ac.setMessagesManager(_globalAppContext.getMessagesManager());
        }

        // save a reference to request keys
        ac.setRequestKeys(ControllerHelper.initializeRequestKeys(cs));

        // save a reference to external security handler
        ExternalSecurity es = this.newExternalSecurity();

        if (es == null) {
            es = new DefaultExternalSecurity();
            Log
                    .logger
                    .logp(
                            Level.INFO,
                            CLASS_NAME,
                            "createNewAppContext",
                            "ExternalSecurity instance provided by the newExternalSecurity() method was null. "
                                    + "Creating default instance of ExternalSecurity.");

        }

        ac.setExternalSecurity(es);

        ac.setFeatures(ControllerHelper.initializeFeatures(ac));

        // save the config servlet path
        ac.setConfigServletPath(_configServletPath);
        
        // This call's return value is discarded and is made only for its side effect on the
        // context.
        ac.getServletPath();
        
        return ac;
    }

    /**
     * Sets up the session manager.
     * 
     * @param ac The AppContext object associated with this application.
     * @param comp The ServletWebComponent under which the session manager exists.
     */
    protected void setupSessionManager(AppContext ac, ServletWebComponent comp)
            throws WebAppException {
        WebAppSessionManager sm =
            ac.getAppSessionManager();

        sm.restoreStateFromRequest(ac.getRequestKeys());

        try {
            sm.initActiveSessionFromRequest(comp);
        } catch (WebAppException ex) {
            // Error code -28 is logged and ignored here; all other session initialization errors
            // propagate and end up in the error-page path.
            if (ex.getErrorCode() == -28) {
                Log.logger.logp(Level.FINE, CLASS_NAME,
                                "setupSessionManager",
                                "consumed login form exception in controller.");
            } else {
                throw ex;
            }
        }
    }

    /**
     * Gets the time when the file specified by
     * <code> fileParameter </code> was last modified. If the file does not exist,
     * returns <code> 1 </code> as default.
     * 
     * @param ac The AppContext object associated with this application.
     * @param fileParameter Name of file from which to get the modified time.
     * @return lastModified The time in milliseconds when the file was last modified.
     * @deprecated
     */
    @Deprecated
    protected long getLastModifiedTime(AppContext ac, String fileParameter) {
        long lastModified = 1L;
        
        String filepath = ControllerHelper.resolveFilePathParameter(ac, "", fileParameter);
        if (filepath != null && ac.getRealPath(filepath) != null) {
            File file = new File(ac.getRealPath(filepath));
            if (file.exists()) {
                lastModified = file.lastModified();
            }
        }
        return lastModified;
    }

    /**
     * This method needs to be overriden to accept applicable
     * ProductLicenseInfo's that are to be queried for validity.
     * 
     * @return Filtered array of ProductLicenseInfo's to be checked.
     */
    protected ProductLicenseInfo[] getApplicableLicenses()
        throws LicensingException {
        // Subclasses override this method. The default returns an empty array, which makes
        // checkLicenses skip all checks.
        return new ProductLicenseInfo[0];
    }

    
    /**
     * Checks that the application is properly licensed and throws a
     * WebAppException otherwise.
     */
    private void checkLicenses(AppContext ac) throws WebAppException {
        // Short-circuit the checking process: if no registered services
        // have been installed (i.e. the _licenses array is allocated but
        // empty), there is nothing to check.
        if (_licenses != null && _licenses.length == 0) {
            return;
        } else if (LicensingSupport.getInstance().isRequiredSupportAvailable()
                && _licenses != null) {
            if (!LicensingHelper.containsLicensedProduct(_licenses)) {
                String exceptionMessage = ac.getMessages().getString(
                        "mstrWeb.3964");
                throw new WebAppException(exceptionMessage, -40);
            } else if (!LicensingHelper.containsFunctionalProduct(_licenses)) {
                // Prepare exception message for first encountered entry    
                // that is not licensed,
                // but has the error status.
                ProductLicenseInfo info = LicensingHelper
                        .getNonfunctionalProductForError(_licenses);
                String licensingMessage = LicensingHelper.getLicensingMessage(
                        info, ac.getMessages());

                int code = -42;
                // A status of -2 on the first nonfunctional product reports code -41; every other
                // status reports -42.
                if (info.getStatus() == -2) {
                    code = -41;
                }
                throw new WebAppException(licensingMessage, code);
            }
        } else {
            // Raise "license manager is not installed, bundled or
            // found exception" due to a problem with licensing.
            String exceptionMessage = ac.getMessages().getString(
                    "mstrWeb.3962");
            throw new WebAppException(exceptionMessage, -39);
        }
    }

    private void initWebLicenseInfo() {
        try {
            _licenses = getApplicableLicenses();
        } catch (LicensingException le) {
            if (Log.logger.isLoggable(Level.WARNING)) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "initWebLicenseInfo",
                        "Unable to access product license information.",
                        le);
            }
        }
    }
    
    /**
     * Reinitializes the application configuration files when the 
     *  <code> ReloadConfigurationFiles </code> parameter
     * is set to true.
     */
    private void checkReloadConfigFiles() {
        if (_reloadConfigFiles) {
            Customizations.getInstance().reload();
        }
    }

    /**
     * Sets up the HTML header for application cache control.
     * 
     * @param cs The ContainerServices object that receives the headers.
     * @param prefs The Preferences object, which contains
     *              "preventBrowserCaching" as a parameter.
     * @param page The web PageComponent which generates the HTML page.
     */
    private void setupCacheHeaders(ContainerServices cs,
            Preferences prefs,  PageComponent page) {

        PageInfo pageInfo = page.getPageInfo();
        if(pageInfo!=null){
            String cc = pageInfo.getCacheControl();
            if ("on".equalsIgnoreCase(cc)) {
                addStandardCacheHeaders(cs);
            } else if ("off".equalsIgnoreCase(cc)) {
                // When "off" is set and the IE9Pre feature is available, no-store and an expiry of
                // -1 are sent. Otherwise it falls back to the standard no-cache headers.
                if(page.getAppContext().getFeatures().isFeatureAvailable("IE9Pre")){
                    cs.setHeaderValue("Cache-Control","no-store");
                    cs.setHeaderValue("expires", "-1");
                }
                else{
                    addStandardCacheHeaders(cs);
                }
            } else {
                // This assumes "preventBrowserCaching" always has a value, since a null value
                // would throw here.
                if (prefs.getValue("preventBrowserCaching").equals("1")) {
                    addStandardCacheHeaders(cs);
                }
            }
        }
    }

    /**
     * This method added for a convenience in case you need to use a custom
     * preference for disabling cache.
     * 
     * @param cs
     *            The ContainerServices object that receives the headers.
     */
    protected void addStandardCacheHeaders(ContainerServices cs) {
        cs.setHeaderValue("Cache-Control", "no-cache, no-store");
        cs.setHeaderValue("Pragma", "no-cache");
    }

    /**
     * Gets the PageInfo object of the error page to be processed.
     * 
     * @param pageManager The PageManager object that stores all
     *                    page information.
     * @param error The Throwable object to process.
     * @return pageInfo The PageInfo object of the error page.
     */
    private PageInfo getErrorPageInfo(PageManager pageManager, Throwable error) {
        // in case of exception during initialization
        if (pageManager == null) {
            return null;
        }

        String target = "error";

        // The error's code can redirect to a configured target page. When no mapping exists,
        // "error" is used.
        if (error instanceof MSTRCheckedException
            || error instanceof MSTRUncheckedException) {
            if (pageManager.getErrorInfoList() != null) {
                int code;
                if(error instanceof MSTRCheckedException) {
                    code = ((MSTRCheckedException)error).getErrorCode();
                } else {
                    code = ((MSTRUncheckedException) error).getErrorCode();
                }
                ErrorInfo errorInfo = pageManager.getErrorInfoList()
                        .getErrorInfo(code);
                if (errorInfo != null) {
                    if (StringUtils.isNotEmpty(errorInfo.getTarget())) {
                        target = errorInfo.getTarget();
                    }
                }
            }
        }

        PageInfo pageInfo = pageManager.getPage(target);

        return pageInfo;
    }

    /**
     * Returns <code> true </code> if an IFrame is needed for the current page,
     * and returns <code> false </code> otherwise.
     * 
     * @param comp The base ServletWebComponent of the application.
     * @return True if an IFrame is needed, otherwise returns false.
     */
    private boolean useIframe(ServletWebComponent comp) {
        return HTTPHelper.isIFrameRequest(comp.getPage());
    }
    
    /**
     * Extracts the parameter specified by <code> paramName </code> from the URL <code>url</code>.
     * 
     * @param originURL The URL from which to extract the parameter.
     * @param paramName Name of the parameter to remove from the URL.
     * @return url The URL after the parameter has been removed.
     */
    public String extractParameterFromURL(String originURL,
            String paramName) {
        // The match is a plain substring search, so a name that ends another parameter's name (for
        // example "xvalidateRandNum=") matches too. Only the first occurrence is removed.
        if (originURL==null) return null;
        int startIndex = originURL.indexOf(paramName + "=");

        // if parameter not found ,return original URL
        if (startIndex == -1) {
            return originURL;
        }

        int endIndex = originURL.indexOf("&", startIndex);

        // if parameter is in the end of the URL don't append '&' to the back of URL
        if (endIndex == -1) {
            // When the parameter is last, everything from its name onward is cut. Any separator
            // before it remains, so "a=1&b=2" without "b" gives "a=1&".
            return originURL.substring(0, startIndex);
        } else {
            return originURL.substring(0, startIndex)
                    + originURL.substring(endIndex + 1);
        }
    }    
    
    /**
     * Encodes the specified string with URLEncoder.
     * 
     * @param str String to be encoded.
     * @return String which will be encoded.
     */
    private String getEncodedStr(String str){
        if (StringUtils.isEmpty(str)) {
            return str;
        }
        try {
            str = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getEncodedStr", e.getMessage(), e);
        }

        return str;
    }
    
    /**
     * Validates the value of the random number provided by the
     * client against the value in the session.
     *
     * @param cs the container services to be checked.
     * @param ac the application context associated with this 
     *           application.
     */
    protected void validateRandomNum(ContainerServices cs, AppContext ac) throws WebException {
        
        // if the container services is not null and csrf is enabled,
        // then validate the CSRF token
        if (cs != null && CSRFHelper.isCSRFEnabled()) {
            //reset the CSRF Error message
            cs.setSessionAttribute("CSRFError", "");

            // Both the session value and the form value compare only as strings, and an empty
            // session value is treated the same as a missing one.
            String sessionValue = (String)cs.getSessionAttribute(
                        "validateRandNum");
            
            if (sessionValue != null && sessionValue.length() != 0) {
                // set isRandNumNew attribute to false because sessionValue has already checked
                cs.setSessionAttribute(
                        "isRandNumNew", "false");

                // A token that appears in the query string counts as exposed. The request is
                // flagged and the normal comparison is skipped. When invalidation is enabled, a
                // fresh random token replaces the session value so the exposed one stops matching.
                if (CSRFHelper.errorOnExposedTokens() && 
                    cs.getQueryString() != null && 
                    cs.getQueryString().indexOf(
                        "validateRandNum" + "=") >= 0) {

                    //security check failed set CSRF Error
                    cs.setSessionAttribute("CSRFError", 
                            "The CSRF token check failed. Token exposed in URL");
                    //generate a new token to guarantee the session value is not exposed
                    if (CSRFHelper.invalidateExposedTokens()) {
                        // The old token is discarded and "isRandNumNew" is set back to "true" to
                        // match the freshly generated value.
                        sessionValue = String.valueOf(GUID_Generator.getSecureRandom().nextLong());                            
                        cs.setSessionAttribute("validateRandNum", sessionValue);
                        cs.setSessionAttribute("isRandNumNew", "true");
                    }                        
                     
                    //null the ValidationRandNum inside the Browsersettings class
                    ac.getBrowserSettings().setValue("validateRandNum", null);
                    
                    //skip this validation
                    return;
                }

                ContainerStringCollection stringCollection 
                                = cs.getFormAndQueryStrings();
                String formValue = stringCollection
                        .getStringValue("validateRandNum");
                String eventValue = stringCollection
                        .getStringValue("state");
                // A "state" value that starts with "validateRandNum" takes precedence over the
                // form field. Everything after that prefix is used as the token, so
                // "validateRandNum123" yields "123".
                if (eventValue!=null && eventValue.startsWith("validateRandNum")) {
                    formValue = eventValue.substring("validateRandNum".length());
                }
                // retrieve validateRandNum from browser setting collection
                // when the request does not carry the token
                if (StringUtils.isEmpty(formValue)) {
                    // This fallback runs only when neither the form field nor the state parameter
                    // supplied a non-empty token.
                    formValue = ac.getBrowserSettings().getValue("validateRandNum");
                }

                // A mismatch does not throw or stop the request; it only records a CSRF error
                // message in the session. The request then carries on, so any check on "CSRFError"
                // has to happen after this method returns.
                if (!sessionValue.equals(formValue)) {
                    //security check failed set CSRF Error
                    cs.setSessionAttribute("CSRFError", "The CSRF token check failed.");
                }
            } else {
                // set isRandNumNew attribute as true if sessionValue is null/empty
                String validateRandNumFromGet = cs.getFormAndQueryStrings().
                                            getStringValue("validateRandNum");

                
                // A token that arrives with no session value is accepted only if RandomNumberMap
                // knows it. Its mapped value becomes the session token and the entry is deleted,
                // so each such token can be redeemed once.
                if(StringUtils.isNotEmpty(validateRandNumFromGet) &&
                                RandomNumberMap.getInstance().contains(validateRandNumFromGet)){
                    
                    try{                        
                        // The cast works only for disconnected containers. For any other container
                        // type the ClassCastException is logged and the session keeps no token for
                        // this request.
                        DisconnectedContainerServices dcs = (DisconnectedContainerServices)cs;
                        dcs.setSessionAttribute("validateRandNum",
                                RandomNumberMap.getInstance().get(validateRandNumFromGet));
                        
                        dcs.setSessionAttribute("isRandNumNew", "false");
                        RandomNumberMap.getInstance().delete(validateRandNumFromGet);
                    } catch (ClassCastException e){
                        Log.logger.logp(Level.WARNING, CLASS_NAME, "validateRandomNum", 
                                "Failed to cast ContainerServices to DisconnectedContainerServices");
                    }
                }else{               
                    // This is the first request without a usable token. A new secure random long
                    // is stored as the session token and flagged as new, so the redirect-on-login
                    // path reads it from the session rather than from the request.
                    cs.setSessionAttribute("validateRandNum",
                            String.valueOf(GUID_Generator.getSecureRandom().nextLong()));
                    cs.setSessionAttribute("isRandNumNew","true");
                }
            }
            //null the ValidationRandNum inside the Browsersettings class
            ac.getBrowserSettings().setValue("validateRandNum", null);
        }
    }
    
    /**
     * Returns true if the session attribute "isRandNumNew" is "true".
     */
    private boolean isRandNumNewInContainerSession(ContainerServices cs) {
        // "isRandNumNew" is read twice. It counts as new only when present and equal to "true",
        // ignoring case.
        return ((cs.getSessionAttribute("isRandNumNew") != null) 
                && ("true".compareToIgnoreCase((String) cs.getSessionAttribute(
                        "isRandNumNew")) == 0));
    }
    
    /**
     * get redirect token and save redirect page to redirect map.
     * @param redirectPage
     * @return new redirect token.
     */
    private String getNewRedirectToken(PageComponent redirectPage) {
        String rdToken = GUID_Generator.getGUID();
        // Writes are synchronized because WeakHashMap is not thread-safe, and the controller is
        // shared across requests.
        synchronized(_redirectPageTokenMap) {
            _redirectPageTokenMap.put(rdToken, redirectPage);
        }        
        return rdToken;
    }
    
    /**
     * check "rdToken" in request cookie(indicate that this redirected from other page). 
     * @param cs
     * @return true if have.
     */
    private boolean hasRedirectTokenInRequestCookie(ContainerServices cs) {      
        ContainerStringCollection requestCookie = cs.getCookieStrings();
        String rdTokenValue = requestCookie.getStringValue("rdToken");
        if (StringUtils.isNotEmpty(rdTokenValue)) {
            return true;
        } 
        return false;
    }
    
    private PageComponent getRedirectPageFromRequestCookie(ContainerServices cs) {
        PageComponent redirectPage = null;
        ContainerStringCollection requestCookie = cs.getCookieStrings();
        String rdTokenValue = requestCookie.getStringValue("rdToken");
        // The map is weakly keyed, so an entry can vanish before lookup, in which case null is
        // returned and the request is handled normally. The lookup and removal happen under the
        // same lock, so a token yields its page at most once.
        if (StringUtils.isNotEmpty(rdTokenValue) && _redirectPageTokenMap.containsKey(rdTokenValue ) ) {
            synchronized(_redirectPageTokenMap) {
                redirectPage = (PageComponent)_redirectPageTokenMap.get(rdTokenValue);
                _redirectPageTokenMap.remove(rdTokenValue);
            }                
        }
        return redirectPage;
    }
}
