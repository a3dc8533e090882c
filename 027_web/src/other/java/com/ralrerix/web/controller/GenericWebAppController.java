/*
 * Sets up the web application's shared configuration once at startup, then drives each HTTP
 * request from session restore to a rendered page, a redirect URL or an error page. initializeApp
 * must run before any request because it fills the global AppContext (configuration, preferences,
 * licences, block library, timing values) that later calls read. Per request, newRequestState
 * supplies an MSTRWebRequest, processRequest builds a fresh per-request AppContext from the
 * container services and records the outcome on that request state, and getPage reads back the
 * page or redirect URL. Login and session-creation exceptions become redirect URLs; other failures
 * are routed to a configured error page, with an optional cluster failover retry.
 */
package com.ralrerix.web.controller;

import com.ralrerix.utils.Customizations;
import com.ralrerix.utils.GUID_Generator;
import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.cache.CacheRegistry;
import com.ralrerix.utils.licensing.LicensingException;
import com.ralrerix.utils.licensing.LicensingSupport;
import com.ralrerix.utils.licensing.ProductLicenseInfo;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.admin.beans.AdminServersHelper;
import com.ralrerix.web.app.DefaultExternalSecurity;
import com.ralrerix.web.app.ErrorInfo;
import com.ralrerix.web.app.ExternalSecurity;
import com.ralrerix.web.app.MSTRWebRequest;
import com.ralrerix.web.app.PageInfo;
import com.ralrerix.web.app.PageManager;
import com.ralrerix.web.app.RedirectCreateHttpSessionException;
import com.ralrerix.web.app.RedirectLoginException;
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
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.app.utils.licensing.LicensingHelper;
import com.ralrerix.web.beans.BeanFactory;
import com.ralrerix.web.beans.GenericWebEvent;
import com.ralrerix.web.beans.MessagesManager;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.objects.WebCluster;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.localization.WebLocalizationFactory;
import com.ralrerix.web.platform.AbstractConfigurableContainerServices;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.platform.DisconnectedContainerServices;
import com.ralrerix.web.platform.ParameterBuilder;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.web.transform.StyleCatalog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Enumeration;

public class GenericWebAppController extends com.ralrerix.web.controller.AppControllerImpl {
  private static final String CLASS_NAME = "com.ralrerix.web.controller.GenericWebAppController";
  protected PageManager _pageManager = null;
  protected AppContext _globalAppContext = null;
  protected MessagesManager _messagesManager = null;
  protected StyleCatalog _styleCatalog = null;
  protected int _defaultEvent;
  /**
   * When true, the cache registry's file refresh time is set to 0 at startup, customizations are
   * reloaded on every request and the block library is rebuilt when it reports a change.
   */
  protected boolean _reloadConfigFiles = false;
  protected String _configServletPath;
  
  //IframeJSP
  protected String _xhrJSP = "/jsp/xhr.jsp";
  protected String _iframeJSP = "/jsp/iframe.jsp";
  
  protected String _iserverPollingFreq;
  protected String _servletName = "mstrWeb"; 
  protected String _servletPath = "/mstrWeb";  
  protected long _pageConfigLastModified;
  protected long _styleCatalogLastModified;
  protected long _messagesLastModified;
  protected static final String SESSION_SESSION_MANAGER = "mstrSmgr";
  /**
   * Null means licence information could not be read at startup, so checkLicenses rejects every
   * request; an empty array means no licence check is made.
   */
  private ProductLicenseInfo[] _licenses = null;
  
  /**
   * Built from the "blockLibrary" parameter in initializeApp and rebuilt in processRequest only
   * when reloading is enabled and hasChanged() reports true.
   */
  protected ControllerHelper.BlockLibraryInfo _blockLibraryInfo;
  
  /**
   * The global context is created here rather than in initializeApp so WebLocalizationFactory has
   * a bean context from construction on; 3001 is the default event until the "defaultEvent"
   * parameter replaces it.
   */
  public GenericWebAppController() {
    _defaultEvent = 3001;
    _configServletPath = "";
    _iserverPollingFreq = "300000";
    _globalAppContext = WebAppFactory.getInstance().newAppContext();    
    WebLocalizationFactory.setBeanContext(_globalAppContext);
  }
  
  /**
   * Runs the startup steps in a fixed order on the global context; container services are attached
   * first because each later helper reads its parameters and files through the context.
   */
  public void initializeApp(ContainerServices paramApplicationContext) {
    
    if(Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "initializeApp", paramApplicationContext);
    }
    try {
      _globalAppContext.setContainerServices(paramApplicationContext);
      // The parameter is read twice, once to test for null and again to use it; only the exact
      // text "true", in any case, turns reloading on.
      String str = ControllerHelper.getRequiredParameter(_globalAppContext,  "reloadConfigurationFiles");
      if(str != null) {
        _reloadConfigFiles = ControllerHelper.getRequiredParameter(_globalAppContext,  "reloadConfigurationFiles").equalsIgnoreCase("true");
      }
      // A refresh time of 0 makes cached configuration files eligible for reloading on every
      // access while reloading is on.
      if(_reloadConfigFiles) {
        CacheRegistry.getInstance().setDefaultFileRefreshTime(0);
      }      
            ControllerHelper.initializeDefaultLogging(_globalAppContext, "serverLogPropertiesFile", "logger.properties", "serverLogFilesDefaultLocation");            
            ControllerHelper.initializeCacheConfig(_globalAppContext);
            ControllerHelper.initializeSysAdminPrefs(_globalAppContext, "sysPreferenceDefinitionFile");
            ControllerHelper.initializeSysServerDefaultPrefs(_globalAppContext, "sysServerDefaultsFile");
            ControllerHelper.initializePrefsGroups(_globalAppContext, "preferencesGroupsFile");
            ControllerHelper.initializeMessagesManager(_globalAppContext, "locales.xml");            
      ControllerHelper.initializeFormatter(_globalAppContext);
      ControllerHelper.initializeFormatPropertiesMapping(_globalAppContext);
      ControllerHelper.initializeCustomLogging(_globalAppContext);
      ControllerHelper.dispenseWebAPIErrorProperties(_globalAppContext);
      ControllerHelper.initializeSSL(_globalAppContext);
      // Web Licensing: set up web license info for use in comparisons later on
      initWebLicenseInfo();
      // The licence list is already loaded by the call above; the dependency analyzer follows it
      // in the same startup sequence.
      ControllerHelper.initializeJavaScriptDependencyAnalyzer(_globalAppContext);
      // An empty or missing "defaultEvent" keeps 3001; a value that is not an integer is logged at
      // WARNING and also keeps the previous value.
      try {
        String str2 = _globalAppContext.getConfigParameter("defaultEvent");
        if (StringUtils.isNotEmpty(str2)) {
          _defaultEvent = Integer.parseInt(str2);
        }  
      } catch (NumberFormatException nfe) {
        Log.logger.logp(Level.WARNING, CLASS_NAME, "initializeApp", "Number format exception to get default event from app context. EventID:" + _globalAppContext.getConfigParameter("defaultEvent"), nfe);      
      }      
      str = ControllerHelper.getRequiredParameter(_globalAppContext, "configServletPath");
      if(str != null) {
        _configServletPath = ControllerHelper.getRequiredParameter(_globalAppContext, "configServletPath");
      }
      // Automatic cluster connection is switched off here; connection to intelligence servers is
      // instead scheduled below using the polling frequency and the admin servers file.
      WebObjectsFactory.getInstance().getClusterAdmin().setAutoConnect(false);
      str = ControllerHelper.getRequiredParameter(_globalAppContext, "intelligenceServerPollingFrequency");
      if(str != null) {
        _iserverPollingFreq = ControllerHelper.getRequiredParameter(_globalAppContext, "intelligenceServerPollingFrequency");
      }
      try {
        // A failure to load the admin servers file or schedule connections is logged as SEVERE and
        // does not stop the rest of startup.
        AdminServersHelper.getInstance().scheduleIServerConnect(_iserverPollingFreq, ControllerHelper.loadConfigDocument(_globalAppContext, "adminServersFile"));  
      }
      catch(WebAppException e){
        Log.logger.logp(Level.SEVERE, CLASS_NAME, "initializeApp", e.getMessage());
      }      
      ControllerHelper.initializeSubscriptionSetup(_globalAppContext, "subscriptionEngine.properties", "subscriptionPortal.properties", "subscriptionapi.properties", "subscriptionapi.properties", "serverConfigFilesDefaultLocation");      
      ControllerHelper.initializeAppEventHandlers(_globalAppContext, "appBeanEventsFile");
      ControllerHelper.initializeSDKEventHandlers(_globalAppContext, "mdBeanEventsFile");
      // Statistics use the admin preferences; if "statisticsMode" is not an integer (for example
      // blank), the mode falls back to 8.
      Preferences p =  ControllerHelper.getAdminPrefs();
      StatsHandlerSupport sh = StatsHandler.getInstance();
      sh.setLogFileName(p.getValue("statisticsFile"));
      try {
        sh.setMode(Integer.parseInt(p.getValue("statisticsMode")));  
      } catch (NumberFormatException nfe) {
        sh.setMode(8);
      }      
      ControllerHelper.setEncryption(p);
      _blockLibraryInfo = ControllerHelper.initializeBlockFactory(_globalAppContext, "blockLibrary");
      ControllerHelper.initializeClientLog(_globalAppContext, "clientLoggingLevel", "clientLoggingMode", "clientLoggingType", "clientLoggingFile", "clientLoggingPage", "clientLoggingForm");      
      // Iframe
      str = ControllerHelper.getRequiredParameter(_globalAppContext, "iframeJSP");
      // The iframe and XHR JSP paths keep their defaults ("/jsp/iframe.jsp", "/jsp/xhr.jsp")
      // unless the configuration supplies a value.
      if(str != null) {
        _iframeJSP = ControllerHelper.getRequiredParameter(_globalAppContext, "iframeJSP");
      }      
      str = ControllerHelper.getRequiredParameter(_globalAppContext, "xhrJSP");
      if(str != null) {
        _xhrJSP = ControllerHelper.getRequiredParameter(_globalAppContext, "xhrJSP");
      }
      //Preload Base url for later use.
      getBaseURL(paramApplicationContext);
      //intialize bean factory
      synchronized(GenericWebAppController.class) {
        // The class lock keeps two controllers starting at the same time from both setting the
        // bean factory path or initializing the shared mobile configuration manager; each is set
        // only if not already done.
        BeanFactory factory = BeanFactory.getInstance();
        if( StringUtils.isEmpty(factory.getConfigurationPath()) ) {
          factory.setConfigurationPath("/WEB-INF/xml/config/beanFactoryConfig.xml");      
        }  
        // Initialize Mobile Config Info component
        MobileConfigurationManager mobConfigMgr = MobileConfigurationManager.getInstance();
        if (!mobConfigMgr.isInitialized()) {
          mobConfigMgr.initialize(_globalAppContext);
        }
      }
    } finally {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "initializeApp");
        }        
    }
  }
  
  /**
   * Gives a new RequestState.
   */
  public com.ralrerix.web.controller.RequestState newRequestState() {
    
    if(Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "newRequestState");
    }
    
    // Each call returns a new MSTRWebRequest; processRequest and getPage cast the state to
    // MSTRWebRequest, so request states must come from this method.
    MSTRWebRequest ws = new MSTRWebRequest();
    
    if(Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "newRequestState", ws);
    }
    
    return ws;
  }
  
  /**
   * Implementation of AppController.processRequest()
   */
  public boolean processRequest(com.ralrerix.web.controller.RequestState requestStatexxx) {

    // Captured before any other work so the statistics handler measures the whole request,
    // including config reload and context creation.
    long start_processRequest = System.currentTimeMillis();
    
    // Clears the thread-scoped session map so this request starts from an empty map whatever the
    // worker thread handled before.
    ThreadSessionMap.clear();
    
    if(Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "processRequest", requestStatexxx);
    }    
    boolean success = false;

    checkReloadConfigFiles();
    
    ContainerServices ContainerServices = requestStatexxx.getContainerServices();
    
    // Without container services no context can be built; the method logs and returns true without
    // producing a page.
    if(ContainerServices == null) {
      Log.logger.logp(Level.SEVERE, CLASS_NAME, "processRequest", "ContainerServices not associated with RequestState");
      if(Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting(CLASS_NAME, "processRequest", String.valueOf(!success));
      }
      return !success;
    }
    Preferences sysPrefs = ControllerHelper.getAdminPrefs();
    int eid = 0;
        // Read once up front because the redirect handlers below need it after the try block has
        // already been left.
        boolean useSessionCookie = ControllerHelper.getSessionCookieUsage(sysPrefs);
	// Each request gets its own context; with the single-argument overload the global style
	// catalog, page manager and messages manager are not copied in.
	AppContext appcontext  = createNewAppContext(ContainerServices);
       
    // Following statistics is monitoring the processing of a web module    
    StatsHandler.getInstance().startRequest(null, appcontext.getRequestKeys(), start_processRequest);
    ServletWebComponent component = ControllerHelper.initializeServletWebComponent(appcontext,  sysPrefs, getBaseURL(ContainerServices));
    try {
        // Session state must be restored before the licence and page steps, since those read the
        // active session and the session manager key.
        setupSessionManager(appcontext, component);
        // The random-number check runs only when the "validateRandNum" system preference is
        // exactly "1"; it may also create the token on the first request of a session.
        if("1".equals(sysPrefs.getValue("validateRandNum"))) {
            validateRandomNum(ContainerServices);
        }
        // A licence problem throws WebAppException here, so the request ends up on the error page
        // before any page handling.
        checkLicenses(appcontext);
        if (_reloadConfigFiles && _blockLibraryInfo != null && _blockLibraryInfo.hasChanged()) {
          _blockLibraryInfo  = ControllerHelper.initializeBlockFactory(_globalAppContext, "blockLibrary");
        }
        // Runs the events carried by the request keys; afterwards component.getPage() is the page
        // to render, or null, in which case no headers or data collection happen.
        component.handleRequest(appcontext.getRequestKeys());
        PageComponent page = component.getPage();
        if(page != null) {             
          setupCacheHeaders(ContainerServices, sysPrefs, page);
          setupXFrameOptionsHeader(ContainerServices, sysPrefs);
          // Data is collected up front only when no events are pending; the status-page loop below
          // then collects each page it switches to.
          if(component.getPendingEvents().size() == 0) {
            page.collectData();
          }
          // Each pass replaces the page with its XML status page and collects its data, so a chain
          // of status pages ends on the first page that has none.
          while(page.hasXMLStatusPage()) {
            page.switchPage(page.getXMLStatusPageName(), component);              
            page = component.getPage();
            page.collectData();              
          }
          // Preferences are saved only for pages that require login, and the session manager only
          // for persistable pages; a page without PageInfo saves neither.
          page.saveLastPage();              
          PageInfo pageInfo = page.getPageInfo();              
          if (pageInfo != null) {
            if (pageInfo.isLoginRequired()) {
              // to save preferences
              ControllerHelper.savePreferences(appcontext, sysPrefs, page);
            }
            
            if (pageInfo.isPersistable()) {
              // to save session
              ControllerHelper.saveSessionManager(appcontext, ControllerHelper.getSessionCookieUsage(sysPrefs), appcontext.getAppSessionManager().getKey());
            }
          }
          // A page with XML status 3 and binary content is written directly; the request is marked
          // complete and the method returns true, so no JSP or iframe page is chosen.
          if(page.getXMLStatus() == 3 && page.hasBinaryContent()) {
              ControllerHelper.handleBinaryPage(ContainerServices, page);
              MSTRWebRequest rs = (MSTRWebRequest)requestStatexxx;
              success = true;
              rs.setRequestIsComplete(true);
              if(Log.logger.isLoggable(Level.FINE)) {
                  Log.logger.exiting(CLASS_NAME, "processRequest", String.valueOf(success));
              }
              return success;
          } 

          // process some special request keys:
          // - showIframe: set if Titlebar, Menubar and other iframe option are showed.
          processRequestKeys(appcontext);
          
          // Browser settings, including the iframe visibility just set from "showIframe", are
          // flushed before the page is published as the "mstrPage" request attribute.
          appcontext.getBrowserSettings().flush();
          ContainerServices.setRequestAttribute("mstrPage", page);
          
          // Iframe requests are rendered by the XHR JSP when the "xhr" key is "true" and by the
          // iframe JSP otherwise; other requests keep the page component itself.
          if (useIframe(component)) {
              if ("true".equals(component.getAppContext().getRequestKeys().getValue("xhr"))) {
                  ((MSTRWebRequest)requestStatexxx).setPage(_xhrJSP);
              } else {
                  ((MSTRWebRequest)requestStatexxx).setPage(_iframeJSP);
              }
          } else {
              ((MSTRWebRequest)requestStatexxx).setPageComponent(page);
          }
          // if error, retry for cluster failure
          if (page.getXMLStatus()== 4 && page.getErrorInfo()!= null) {
            // Status 4 with error info may re-run the whole request through failoverRetry when the
            // error code is one of its retry codes.
            failoverRetry(page.getErrorInfo().getErrorCode(), requestStatexxx, appcontext);              
          }
        }
    }
    catch (RedirectLoginException rle) {
          // Builds a redirect URL of the form
          // base?target-or-source/event&Server=..&Port=..&Project=..&...&r_d4776 and stores it as
          // the request's page; the method returns true.
          RequestKeys keys = appcontext.getRequestKeys();
          StringBuffer retval = preRedirectURL(requestStatexxx, ContainerServices, useSessionCookie, appcontext);
          
          // get login tokens
          String target = extractSessionManager(keys.getValue("target"));
          // A usable target is copied with its mstrSmgr parameter removed; a target starting with
          // "ForwardedRequest", or none, is replaced by the source and event names when present.
          if(StringUtils.isNotEmpty(target) && !target.startsWith("ForwardedRequest")) {
              retval.append(target).append("&");
          } else {              
            String lss = keys.getValue(GenericWebEvent.URL_SOURCE_NAME);
            if (StringUtils.isNotEmpty(lss)) {
              retval.append(GenericWebEvent.URL_SOURCE_NAME).append("=").append(lss).append("&");
            }
            String le = keys.getValue(GenericWebEvent.URL_EVENT_NAME);
            if (StringUtils.isNotEmpty(le)) {
              retval.append(GenericWebEvent.URL_EVENT_NAME).append("=").append(le).append("&");
            }
          }
          // keep server, project and port in the redirect URL.
          // If the includeSessionUrl preference cannot be read,
          // the session is included in the URL.
          String oldServer =  keys.getValue("Server");
          String oldProject =  keys.getValue("Project");
          String oldPort =  keys.getValue("Port");
          // The plain values are used unless the container can encrypt and session data must stay
          // out of the URL, in which case the encrypted values replace them.
          String server = oldServer;
          String port = oldPort;
          String project = oldProject;
          
          // Defaults to true so that a preference read failure leaves the URL unencrypted, as the
          // comment above states; only the value "1" keeps it true when the read succeeds.
          boolean allowIncludeSessionInPostURL = true;
          
          try {
            String allowIncludeSessionInPostURLStr =  PreferencesMgr.getInstance().getSysDefaultPreferences().getValue("includeSessionUrl");
            allowIncludeSessionInPostURL = "1".equals(allowIncludeSessionInPostURLStr);
          } catch(PreferencesException e){
            Log.logger.logp(Level.SEVERE,CLASS_NAME,"processRequest", e.getMessage(), e);
          }
          
          // when including session in URL is not allowed, encrypt the domain info 
          if (ContainerServices instanceof AbstractConfigurableContainerServices && !allowIncludeSessionInPostURL){  
              // Each of server, port and project is encrypted with the container's own encrypt
              // method; the flag appended below tells the receiving request they were encrypted.
              AbstractConfigurableContainerServices configContainer = (AbstractConfigurableContainerServices) ContainerServices;
                    server = configContainer.encrypt(oldServer);
		              port = configContainer.encrypt(oldPort);
                    project = configContainer.encrypt(oldProject);
          }
          // Server and project are URL-encoded as UTF-8 and port is appended as is; an empty value
          // is left out of the URL entirely.
          if(StringUtils.isNotEmpty(server)) {
            retval.append("Server").append("=").append(getEncodedStr(server)).append("&");
          }
          if(StringUtils.isNotEmpty(port)) {
        	  retval.append("Port").append("=").append(port).append("&");
          }
          if(StringUtils.isNotEmpty(project)) {
            retval.append("Project").append("=").append(getEncodedStr(project)).append("&");
          }
          if (ContainerServices instanceof AbstractConfigurableContainerServices && !allowIncludeSessionInPostURL){  
              retval.append("encryptedByRedir").append("=").append("true").append("&");
        }
          // pass validateRandNum along
          if("1".equals(sysPrefs.getValue("validateRandNum"))) {
              // The token the browser sent is forwarded so the redirected request can pass the
              // same random-number validation.
              String value = ContainerServices.getFormAndQueryStrings().getStringValue("validateRandNum");
              if (StringUtils.isNotEmpty(value)) {
                retval.append("validateRandNum").append("=").append(value).append("&");      
              }
          }
          // The URL always ends with this marker, which also absorbs the trailing "&" left by the
          // previous appends.
          retval.append("r_d4776");
          ((MSTRWebRequest)requestStatexxx).setPage(retval.toString());
          return true;
    }
    catch(RedirectCreateHttpSessionException re) {
        // The redirect carries a fresh r_d1446 token so the browser returns with it after the HTTP
        // session has been created.
        StringBuffer retval = preRedirectURL(requestStatexxx, ContainerServices, useSessionCookie, appcontext);
        String actionType = ContainerServices.getMethod();
        // For POST only a DisconnectedContainerServices gets status 307, which tells the client to
        // repeat the request with the same method and body; the query string is not rebuilt.
        if ("POST".equalsIgnoreCase(actionType)){
        	if (ContainerServices instanceof DisconnectedContainerServices) {
        		ContainerServices.setStatusCode(307);
        	}
        } else {
        	// get request parameters
            HttpRequestKeys reqkeys = new HttpRequestKeys(appcontext.getContainerServices()); 
            // For other methods the request parameters are copied into the redirect query string
            // from key space 2.
            reqkeys.setKeySpace(2);
            if (!reqkeys.isEmpty()) {
                ParameterBuilder paramBuidler  = ContainerServices.newURIParameterBuilder();
            	for(Enumeration iter = reqkeys.getKeyListByPrefix(""); iter.hasMoreElements();) {
                    String key = iter.nextElement().toString();
                    // Any existing token key is skipped so repeated redirects carry only the new
                    // token appended below, not an accumulation of old ones.
                    if (key.contains("r_d1446")) {
                        continue;
                    }
                    paramBuidler.addParameter(key, reqkeys.getValue(key));
                }
            	if (!paramBuidler.isEmpty()) {
            	    retval.append(paramBuidler.toString());
            	}
            }
            // Appended even when no parameters were copied, giving "base?&r_d1446=..." in that
            // case.
            retval.append("&");   
        }
        retval.append("r_d1446").append("=").append(WebAppSessionManagerImpl.getNewRedirectToken());
        ((MSTRWebRequest)requestStatexxx).setPage(retval.toString());            
        return true;
    }    
    catch(Throwable throwable) {              
      // The session manager is saved first so session state survives even when error handling
      // below fails; a failure while saving is only logged.
      try {      
        ControllerHelper.saveSessionManager(appcontext, ControllerHelper.getSessionCookieUsage(sysPrefs), appcontext.getAppSessionManager().getKey());    
      } catch(Throwable throwable1) {
          Log.logger.logp(Level.SEVERE, CLASS_NAME, "processRequest", throwable1.getMessage(), throwable1);
      }
              
      // Only MSTRCheckedException carries an error code that failoverRetry can test; every other
      // throwable is logged as SEVERE instead.
      if((throwable instanceof MSTRCheckedException)) {            
        // failure retry check              
        failoverRetry(((MSTRCheckedException)throwable).getErrorCode(), requestStatexxx, appcontext);              
      } else {
    	  // log exceptions that are not eligible for a failover retry
    	  Log.logger.logp(Level.SEVERE, CLASS_NAME, "processRequest", "EXCEPTION", throwable);
      }
      // continue with regular error handling              
      try {
        // The error page comes from the per-request page manager; a null result sends HTTP 404,
        // and any failure while building the error page sends HTTP 500.
        PageInfo targetPageInfo = getErrorPageInfo(appcontext.getPageManager(), throwable);
        if (targetPageInfo != null) {           
           PageComponent targetPage = (PageComponent) targetPageInfo.getPageInstance(appcontext);
           AppBeanError error = null;
           // The AppBeanError constructor is chosen by type; a throwable that is not an Exception,
           // such as an Error, is first wrapped in MSTRCheckedException.
           if (throwable instanceof com.ralrerix.utils.MSTRCheckedException)           
             error = new AppBeanError((MSTRCheckedException)throwable, appcontext, targetPage);
           else if (throwable instanceof MSTRUncheckedException) 
             error = new AppBeanError((MSTRUncheckedException)throwable, appcontext, targetPage);
           else if (throwable instanceof Exception) 
             error = new AppBeanError((Exception)throwable);
           else
             error = new AppBeanError(new com.ralrerix.utils.MSTRCheckedException(throwable));
           
           // The error page is parented to the servlet component and becomes the current page, the
           // "mstrPage" attribute and the request's page component, so it renders like a normal
           // page.
           targetPage.setErrorInfo(error);
           targetPage.setParent(component);
           ContainerServices.setRequestAttribute("mstrPage", targetPage);
           ((MSTRWebRequest)requestStatexxx).setPageComponent(targetPage);
           appcontext.setCurrentPage(targetPage);
        }
        else {
       	 Log.logger.logp(Level.SEVERE, CLASS_NAME, "processRequest", "Could not find the corresponding error page in the pageconfig-xml configuration file.", throwable);
         ContainerServices.sendError(404);
        }
      }
      catch(Throwable throwable2) {
        Log.logger.logp(Level.SEVERE, CLASS_NAME, "processRequest", throwable2.getMessage(), throwable2);
        ContainerServices.sendError(500);
      }
      }
    
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "processRequest", String.valueOf(success));
    }
    
    return success;
  }  
 
 
 
  
  /**
   * Shared start of both redirect branches: saves the session manager, marks the request
   * incomplete and returns "<base URL>?" ready for parameters.
   */
  private StringBuffer preRedirectURL(RequestState requestStatexxx, ContainerServices containerServices,  boolean useSessionCookie, AppContext appcontext) {
    // save the session manager before redirecting.
    ControllerHelper.saveSessionManager(appcontext, useSessionCookie, appcontext.getAppSessionManager().getKey());
    // we won't try to display page after this point.
    ((MSTRWebRequest)requestStatexxx).setRequestIsComplete(false);
    String requestURI = getBaseURL(containerServices);
    StringBuffer retval = new StringBuffer();
    retval.append(requestURI).append("?");
    return retval;
  }
  
 // this is used to set the X-Frame-Options value in response header.
  private void setupXFrameOptionsHeader(ContainerServices containerServices, Preferences sysPrefs) {
  // Preference value "1" sends DENY, "2" sends SAMEORIGIN; any other value, including null, sends
  // no X-Frame-Options header.
  String  xFrameOptionsValue = "";
  String xFrameOptions = sysPrefs.getValue("xFrameOptions");
  if ("1".equals(xFrameOptions)) {
    xFrameOptionsValue = "DENY";
  } else if ("2".equals(xFrameOptions)) {
    xFrameOptionsValue = "SAMEORIGIN";
  }

  if (StringUtils.isNotEmpty(xFrameOptionsValue)) {
    containerServices.setHeaderValue("X-Frame-Options", xFrameOptionsValue);
  }
}  
  private boolean shouldAppendParameter(String key) {
    return (!StringUtils.isEqualIgnoreCase(key, "Server") &&
       !StringUtils.isEqualIgnoreCase(key, "Project") &&
       !StringUtils.isEqualIgnoreCase(key, "Port"));
}
  
  /**
   * Re-runs processRequest once for the listed error codes when the active session's server
   * belongs to a cluster of two or more nodes; missing context, request keys or session manager
   * skip it.
   */
  private void failoverRetry(int errorCode, RequestState rs, AppContext appcontext) {
    // failure retry check
     if (appcontext == null || rs == null || appcontext.getRequestKeys() == null || appcontext.getAppSessionManager() == null) {
        return;
     }
      switch(errorCode) {
        case -2147206919 :
        case -2147206918 :
        case -2147206497 :
        case -2147206922 :
        case -2147207419 :
          // The "clusterRetry" key is added to this context's request keys just before the nested
          // call and removed after it returns, so it is present only during the retry.
          if (StringUtils.isNotEmpty(appcontext.getRequestKeys().getValue("clusterRetry"))) {
            return; // 2nd occurrence, give up
          }
          WebIServerSession session = appcontext.getAppSessionManager().getActiveSession();
          try {
            // A single-node or unknown cluster has no other node to try, so the error stands; a
            // WebObjectsException while reading the cluster also ends the retry silently.
            WebCluster wc = session.getFactory().getClusterAdmin().getCluster(session.getServerName());
            // this is for working with cluster.
            if (wc == null || wc.size() <= 1) {
              return;
            }
            String errorMsg = "Cluster node failure - retrying. If you see this message repeatedly, there may be a problem with one of the cluster nodes, or the network.";
              appcontext.getRequestKeys().add("clusterRetry", "1");
              Log.logger.logp(Level.SEVERE, CLASS_NAME, "failoverRetry", errorMsg, new Exception(errorMsg));
            // The nested call processes the same request state from the start, including creating
            // a new per-request context and writing its own page or redirect.
            processRequest(rs);
              appcontext.getRequestKeys().remove("clusterRetry");
          } catch (WebObjectsException woe) {
            // unable to get cluster info
          }

          break;           
        default:
          break;
      }
    
  }
  
  /**
   * Passes the raw "showIframe" request value, possibly null, to the browser settings.
   */
  private void processRequestKeys(AppContext appcontext) {
    
    // process showIframe at request keys
    appcontext.getBrowserSettings().setIframeVisibility(appcontext.getRequestKeys().getValue("showIframe"));
      
      }
  
    
  /**
   * Logs an error raised after redirecting.
   */
  public void errorAfterRedirect(RequestState requestStatexxx, Exception exception) {    
    // The stack trace goes to standard error in addition to the SEVERE log entry.
    exception.printStackTrace();
    Log.logger.logp(Level.SEVERE, CLASS_NAME, "errorAfterRedirect", "The URL you have selected for re-direction is invalid. Please verify that the URL syntax is correct, and note that it must be relative and not absolute. (" + exception.getMessage() + ")");
  }
  
  /**
   * Get the redirect URL for a RequestState
   */
  public String getPage(com.ralrerix.web.controller.RequestState requestState) {
    
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "getPage", requestState);
    }
    
    // Returns whatever processRequest stored: a JSP path, a redirect URL, or null when a page
    // component was set instead.
    String page = ((MSTRWebRequest)requestState).getPage();

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "getPage", page);
    }

    return page;
  }

/**
 * Returns the global context's root name and stores it in _servletName as a side effect; the
 * container services argument is not read.
 */
public String getBaseURL(ContainerServices containerServices) {
    return _servletName = _globalAppContext.getRootName();
    }
  
  /**
   * Returns the resolved file's modification time, or 1 when the path cannot be resolved, has no
   * real path or the file does not exist.
   */
  protected long getLastModifiedTime(AppContext AppContext, String pageConfigFilename) {
    String truepath = "";
    long lastmod = 1L;
    pageConfigFilename = ControllerHelper.resolveFilePathParameter(AppContext, truepath, pageConfigFilename);
    if(pageConfigFilename != null) {
      truepath = AppContext.getRealPath(pageConfigFilename);
      
      if(truepath != null) {
        File file = new File(truepath);
        
        if(file.exists()) lastmod = file.lastModified();
      }
    }
    return lastmod;
  }

  /**
   * Subclasses override this to name the licences to require; the empty default makes
   * checkLicenses return at once on every request.
   */
  protected ProductLicenseInfo[] getApplicableLicenses() throws LicensingException {
    // override to specify license to check for at the startup
    // by default, it is no check.
    return new ProductLicenseInfo[0];
  }

  /**
   * Subclasses can return null; createNewAppContext then falls back to DefaultExternalSecurity and
   * logs at INFO.
   */
  public ExternalSecurity newExternalSecurity() {
    return ControllerHelper.initializeExternalSecurityComponent(_globalAppContext);
  }
  
  @Override
  public void terminateApp() {
    super.terminateApp();
  }

  public AppContext createNewAppContext(ContainerServices ContainerServices){
      return createNewAppContext(ContainerServices, false);
  }

  /**
   * When sharedMemoryAppContext is true the new context reuses the global style catalog, page
   * manager and messages manager instead of getting its own.
   */
  public AppContext createNewAppContext(ContainerServices ContainerServices, boolean sharedMemoryAppContext) {
    AppContext userAppContext = WebAppFactory.getInstance().newAppContext();
    userAppContext.setContainerServices(ContainerServices);
    ExternalSecurity externalSecurity;
    if(sharedMemoryAppContext) {      
            userAppContext.setStyleCatalog(_globalAppContext.getStyleCatalog());
            userAppContext.setPageManager(_globalAppContext.getPageManager());
            userAppContext.setMessagesManager(_globalAppContext.getMessagesManager());
    }    
    // Request keys are parsed from the container services before external security and features
    // are set, since features are derived from the context as built so far.
    userAppContext.setRequestKeys(ControllerHelper.initializeRequestKeys(ContainerServices));    
    externalSecurity = newExternalSecurity();

    if(externalSecurity == null) {
          externalSecurity = new DefaultExternalSecurity();          
      Log.logger.logp(Level.INFO, CLASS_NAME, "createNewAppContext", "ExternalSecurity instance provided by the newExternalSecurity() method was null. Creating default instance of ExternalSecurity.");
    }
    userAppContext.setExternalSecurity(externalSecurity);
    userAppContext.setFeatures(ControllerHelper.initializeFeatures(userAppContext));
    userAppContext.setConfigServletPath(_configServletPath);
    // The servlet path is read after the config servlet path is set; the returned value is not
    // used here.
    userAppContext.getServletPath();    
    return userAppContext;
  }
  
  
 
  /**
    Restores the WebAppSessionManager state from the request keys and
    initializes the active session from the request.
    Any WebAppException other than the login form one is rethrown.
   */
  protected void setupSessionManager(AppContext appcontext, ServletWebComponent servletComponent) throws WebAppException {
      // State is restored from the request keys before the active session is initialized, since
      // initialization reads the restored manager.
      WebAppSessionManager webAppSessionManager = appcontext.getAppSessionManager();
      
      webAppSessionManager.restoreStateFromRequest(appcontext.getRequestKeys());
      // Only error code -28 is swallowed and logged at FINE; every other WebAppException reaches
      // processRequest and leads to the error page.
      try {
          webAppSessionManager.initActiveSessionFromRequest(servletComponent);
      } catch (WebAppException wex) {
          // the login form exception is consumed here
          if (wex.getErrorCode() != -28) {
              throw wex;
          }
          Log.logger.logp(Level.FINE, CLASS_NAME, "setupSessionManager", "consumed login form exception in controller.");
      }
  }

  private void checkLicenses(AppContext appcontext) throws WebAppException {
      // Checks run in order and the first failure throws: support unavailable or no licence info
      // gives -39, no licensed product gives -40, no functional product gives -41 or -42.
      if (_licenses != null && _licenses.length == 0) {
          // dont check - 
          return;
      }
      boolean licenseable =
          LicensingSupport.getInstance().isRequiredSupportAvailable();
      if (!licenseable || _licenses == null) {
          throw new WebAppException(appcontext.getMessages().getString("mstrWeb.3962"), -39);
      }
      
      if (!LicensingHelper.containsLicensedProduct(_licenses)) {
          throw new WebAppException(appcontext.getMessages().getString("mstrWeb.3964"), -40);
      }
      
      if (!LicensingHelper.containsFunctionalProduct(_licenses)) {
          ProductLicenseInfo errorLicense = LicensingHelper.getNonfunctionalProductForError(_licenses);
          String errorMsg = LicensingHelper.getLicensingMessage(errorLicense, appcontext.getMessages());
          int errorCode = -42;
          // see which part of the license is missing, and set the error code accordingly
          if (errorLicense.getStatus() == -2) {
              errorCode = -41;
          }
          throw new WebAppException(errorMsg, errorCode);
      }
  }
  
  /**
   * A LicensingException leaves _licenses null, which makes checkLicenses reject every later
   * request with error -39.
   */
  private void initWebLicenseInfo() {
      try {
          _licenses = getApplicableLicenses();
      } catch (LicensingException lex) {
          if (Log.logger.isLoggable(Level.WARNING)) {
              Log.logger.logp(Level.WARNING,
                  CLASS_NAME, "initWebLicenseInfo",
                  "Unable to access product license information.", lex);
          }
      }
  }
  
  /**
   * Called at the start of each request, so customizations are reloaded per request only while
   * reloading is enabled.
   */
  private void checkReloadConfigFiles() {
    if(_reloadConfigFiles) {
      Customizations.getInstance().reload();
    }
  }  
  
  /**
   * The page's own setting wins: "on" always sends no-cache headers, "off" never does, and any
   * other value defers to the "preventBrowserCaching" preference being "1".
   */
  private void setupCacheHeaders(ContainerServices ContainerServices, Preferences sysPrefs, PageComponent page) {
    PageInfo pageInfo = page.getPageInfo();
    if (pageInfo != null) {
      String cacheControlValue = pageInfo.getCacheControl();
      if ("on".equalsIgnoreCase(cacheControlValue)) {
        ContainerServices.setHeaderValue("Cache-Control", "no-cache, no-store");
        ContainerServices.setHeaderValue("Pragma", "no-cache");      
      } else if(!"off".equalsIgnoreCase(cacheControlValue)) {
        String preventBrowserCaching = sysPrefs.getValue("preventBrowserCaching");
        if(preventBrowserCaching.equals("1")) {
          ContainerServices.setHeaderValue("Cache-Control", "no-cache, no-store");
          ContainerServices.setHeaderValue("Pragma", "no-cache");          
        } 
      }
    }
  }
  
  /**
   * Starts from the page key "error"; for MSTR exceptions with an error info list, an entry for
   * the error code with a non-empty target replaces that key.
   */
  private PageInfo getErrorPageInfo(PageManager pageManager, Throwable e) {
    String errorPageKey = "error";
    if (pageManager == null) {
      return null;
    }
    // Other throwables, and MSTR exceptions whose code has no entry or an empty target, all
    // resolve to the "error" page.
    if (e instanceof MSTRCheckedException || e instanceof MSTRUncheckedException) {
      if (pageManager.getErrorInfoList() == null){
        return pageManager.getPage(errorPageKey);
      }
      int errorCode = -1;
      if (e instanceof MSTRCheckedException) {
        errorCode = ((MSTRCheckedException) e).getErrorCode();
      } else {
        errorCode = ((MSTRUncheckedException) e).getErrorCode();
      }
      ErrorInfo errorInfo = pageManager.getErrorInfoList().getErrorInfo(errorCode);
      if (errorInfo != null && StringUtils.isNotEmpty(errorInfo.getTarget())) {
        errorPageKey = errorInfo.getTarget();
      }
    }
    return pageManager.getPage(errorPageKey);
  }
  
  
  /**
   * The decision rests only on the current page of the component, so it must be called after event
   * handling has set that page.
   */
  private boolean useIframe(ServletWebComponent component) {
    return HTTPHelper.isIFrameRequest(component.getPage());
  }
  /**
   * Removes the first mstrSmgr parameter and its trailing "&" from the target. Example:
   * "a=1&mstrSmgr=xyz&b=2" gives "a=1&b=2"; "a=1&mstrSmgr=xyz" gives "a=1&"; null gives null.
   */
  private String extractSessionManager(String target){
	 
	  if (target != null){
		  int smgrPos = target.indexOf("mstrSmgr=");
		  
		  if (smgrPos == -1) return target;
		  
		  // The search for "&" starts at the parameter, so an ampersand inside an earlier
		  // parameter is not taken as its end.
		  int smgrEnd = target.indexOf("&",smgrPos);
		  if (smgrEnd == -1)
			  return target.substring(0,smgrPos);
		  else
			  return target.substring(0,smgrPos) + target.substring(smgrEnd+1);
	  }
	
	return null;
	  
  }
  
  /**
   * URL-encodes with UTF-8, for example "my project" becomes "my+project"; null or empty input is
   * returned unchanged.
   */
  private String getEncodedStr(String orignal){	  
	  if(StringUtils.isEmpty(orignal)){
		  return orignal;
	  }
	  String encoded = orignal;
	  try {
		encoded = URLEncoder.encode(orignal,"UTF-8");
	} catch (UnsupportedEncodingException e) {
		 Log.logger.logp(Level.WARNING, CLASS_NAME, "getEncodedStr", e.getMessage(), e);
	}
	  return encoded;
  }
  
  /**
   * On the first request of a session stores a new random token; on later requests compares the
   * stored token with the "validateRandNum" form or query value and, on mismatch, sets the
   * "CSRFError" session attribute rather than changing the return value.
   */
  protected boolean validateRandomNum(ContainerServices ContainerServices) throws WebException {
	  boolean result = true;
	    if( ContainerServices != null ) {
	      String val = (String) ContainerServices.getSessionAttribute( "validateRandNum" );
        
        // A null or empty stored value means no token yet, so one is generated in the else branch.
        boolean b = val != null && val.length() != 0;
        if (b) {
          ContainerServices.setSessionAttribute("isRandNumNew", "false");
          // isRandNumNew is set to "false" whether or not the comparison succeeds, marking that
          // the stored token has been used.
          if (!val.equals(ContainerServices.getFormAndQueryStrings().getStringValue("validateRandNum"))){          
            ContainerServices.setSessionAttribute("CSRFError", "The CSRF token check failed.");
          }
        } else {
          SecureRandom r = null;
          try {
            // The token is the decimal text of a random long from SHA1PRNG, for example a value
            // such as "-4125…" including its sign.
            r = SecureRandom.getInstance("SHA1PRNG");
            val = String.valueOf(r.nextLong());
          } catch(NoSuchAlgorithmException e) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "validateRandomNum", e.getMessage());
            // If SHA1PRNG is unavailable, the error is logged and a GUID string is used as the
            // token instead.
            val = GUID_Generator.getGUID();
          } 
          ContainerServices.setSessionAttribute( "validateRandNum", val );
          ContainerServices.setSessionAttribute("isRandNumNew", "true");
        }
      }
	  return result;
  }
}
