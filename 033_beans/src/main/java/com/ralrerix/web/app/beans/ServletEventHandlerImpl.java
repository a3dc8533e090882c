/*
 * Turns each servlet request into a ServletEvent and then into a page component that is built or
 * reused and then run. processRequest resolves the event and rewrites it through helper methods
 * for login replay, start pages, options pages, export, return, cancel, folders and logout. It
 * then hands the event to processEvent, which reuses the active page or builds one via createPage
 * and runs it via processPage. Failures go to getErrorPage and handlesSessionError, which can swap
 * in login, welcome or error pages. _servlet must be set through setWebComponent first,
 * _appContext is refreshed on every processRequest call, and _initContext is shared until a page
 * reset clears it.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.WebURLDecoder;
import com.ralrerix.utils.log.DebugUser;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.validator.ValidationUtils;
import com.ralrerix.web.app.BrowserSettings;
import com.ralrerix.web.app.ComponentInitializationContext;
import com.ralrerix.web.app.ComponentInitializationContextImpl;
import com.ralrerix.web.app.ErrorInfo;
import com.ralrerix.web.app.ExportFormat;
import com.ralrerix.web.app.ExportFormatList;
import com.ralrerix.web.app.ExternalSecurity;
import com.ralrerix.web.app.FolderMapping;
import com.ralrerix.web.app.FolderMappingList;
import com.ralrerix.web.app.JavaScriptInfo;
import com.ralrerix.web.app.PageInfo;
import com.ralrerix.web.app.RedirectCreateHttpSessionException;
import com.ralrerix.web.app.RedirectLoginException;
import com.ralrerix.web.app.RedirectToLibraryException;
import com.ralrerix.web.app.StringRequestKeys;
import com.ralrerix.web.app.WebAppSessionManager;
import com.ralrerix.web.app.WebBeanInfo;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.beans.GenericWebEvent;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.objects.WebIServerSessionList;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.platform.CSRFHelper;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.platform.DisconnectedContainerServices;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Handler created with type 3. It gets events from the base class's getWebEvent and keeps the
 * servlet-specific mapping here. Several paths rebuild request keys and call handleRequest again,
 * so one browser request can pass through handleRequest more than once.
 */
class ServletEventHandlerImpl extends AbstractAppComponentEventHandler {

    /**
     * Source class name given to every entering, exiting and logp call in this class.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.ServletEventHandlerImpl";
	
	/**
	 * Read by nearly every helper. processRequest reassigns it from the servlet on each call, so
	 * code that runs before that assignment sees the value an earlier call left.
	 */
	protected AppContext _appContext;
	/**
	 * The servlet component this handler serves, set only by setWebComponent. The request paths
	 * read its page, children, pending events, descriptors and features.
	 */
	private ServletWebComponent _servlet;
    /**
     * Created lazily by getInitializationContext and handed to each new page instance.
     * setOpenPageEvent and restoreLastSuccesfulPage set it to null so the next page gets a fresh
     * context.
     */
    private ComponentInitializationContext _initContext;
    /**
     * Set to true by handleRequest when the request carries evtwait=true. Nothing in this class
     * sets it back to false except an explicit setEventWait call.
     */
    private boolean _evtWait = false;
    // servlet events run by processExtraEvents
    private List _extraEvents = null;
    

	/**
	 * Handler type 3 is set before any component is attached through setWebComponent.
	 */
	ServletEventHandlerImpl() {
		setHandlerType(3);		
	}

    /**
     * Handles all the clicks that are sent to the application.
     * @param req The HTTP request received from the browser.
     * @return true if the request was handled properly, false otherwise.
     * @throws WebException
     */
    @Override
	public boolean handleRequest(RequestKeys req) throws WebException {
		String methodName = "handleRequest";
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, methodName, req);
		}
		// The base class handles the request first. The checks below run only after it returns,
		// and its result is returned unchanged.
		boolean bReturn = super.handleRequest(req);
        String hiddenSections = req.getValue("hiddensections");
        // Only a non-empty hiddensections value is validated; an absent or empty value passes. An
        // invalid value throws with the mstrWeb.8602 message followed by the parameter name.
        if(!StringUtils.isEmpty(hiddenSections) && !ValidationUtils.isValidHiddenSections(hiddenSections)){
            throw new WebException(_appContext.getMessages().getString("mstrWeb.8602") + " hiddensections");
        }
        // A page that ended with XML status 5, and whose template list has no entry for 5, is
        // rolled back to the last page painted without errors. The restored page replaces the
        // servlet's page as a side effect of createPage, so the returned value is not needed here.
        PageComponent activePage = _servlet.getPage();
        if(activePage != null && activePage.getXMLStatus() == 5 && activePage.getPageInfo().getTemplateInfoList().get(5) == null){
            restoreLastSuccesfulPage(activePage);
        }
        // Only the exact string true switches waiting on; any other value leaves the current flag
        // as it is.
        if("true".equals(req.getValue("evtwait"))){
            setEventWait(true);    
        }
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, methodName, String.valueOf(bReturn));
		}
		return bReturn;
	}

    /**
     * Invoke Events that must be processed during the current page execution.
     * Note that only RalreRix Servlet Events can be invoke with this method.
     * @throws WebException
     */
    public void processExtraEvents() throws WebException{
        // A null list does nothing. Otherwise each event runs in list order through processRequest
        // with keys built from the event, and the first WebException stops the loop.
        if(_extraEvents != null){
            for(WebEvent event : (List<WebEvent>) (List) _extraEvents){
                processRequest(new StringRequestKeys(event,880));
            }
        }
    }

    /**
     * Main method where events are mapped and processed.
     * @param req The HTTP request received from the browser.
     * @return true if the request was handled properly, false otherwise.
     * @throws WebException
     */
    @Override
	public boolean processRequest(RequestKeys req) throws WebException {
		String methodName = "processRequest";
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, methodName, req);
		}
		try {
            // The context is refreshed before anything else because setUpDebugFlags and every
            // mapping helper read it.
            _appContext = (AppContext) _servlet.getAppContext();
            // The flags are written to browser setting dbf first and read back on the next line,
            // so these two calls must stay in this order.
            setUpDebugFlags(req);
            DebugUser.getLocalInstance().startRequest(_appContext.getBrowserSettings().getValue("dbf"));

			String targetPage = null;
            String defaultTargetPage = null;
			ServletEvent launchEvent = null;
            boolean restoredFromHistory=false;
            // The base class resolves the request to an event, and the cast expects a
            // ServletEvent. A null result falls to the branches at the end of this block.
            launchEvent = (ServletEvent) getWebEvent(req);

			if (launchEvent != null) {
                // The mapping below goes by this ID; it is not refreshed when a login maps to an open page event.
                int eventID = launchEvent.getID();
				// The first pass handles events that replace the whole request. Event 3027 and the
				// fallback path of 3054 return directly, while a resolved login continues into the
				// second switch below.
				switch (eventID) {

					// The selected HTML menu item's stored keys run as a new request, and that
					// result is returned without any further mapping here.
					case 3027:
						return handleRequest(setHTMLMenuEvent(launchEvent, req));

					// The login event is replaced by the event stored in its original request.
					// Example: stored keys whose event key is 2001 and whose pg is x give eventID
					// 2001 and req from that URI. Because pg is set, launchEvent becomes event
					// 3004 targeting x, yet the second switch still runs the 2001 case on it.
					case 3054:
						launchEvent = setProcessLoginEvent(launchEvent, req);
                        eventID = launchEvent.getID();
                        // 0 is the default fixInt returns when the stored keys have no event
                        // value, for example when the stored URI is empty; 1024001 is excluded as
                        // well. Both cases run the original keys through handleRequest instead.
                        // When the login event has no original-event argument at all, the ID stays
                        // 3054 and this branch is taken.
                        if (eventID != 0 && eventID != 1024001)
                        {
                            // From here on req holds the replayed request's keys rather than the
                            // login form's, so every later case reads values from the replayed
                            // request.
                            req = launchEvent.getRequestKeys();
                            targetPage = req.getValue("pg");
                            
                            if(targetPage != null)
                            {
                                launchEvent = (ServletEvent) getWebEvent(3004);                                    
                                launchEvent.setTargetPage(targetPage);
                            }
                            // Session errors are not thrown here.
                            try{
                                // The session check runs before the replayed event is processed,
                                // so the pages it opens follow a validation attempt.
                                setupIServerSession();
                            }catch(WebException e){

                            }
                            break;
                        }
                        // Each getOriginalEventKeys call parses the stored URI again, so this
                        // rebuilds the same keys that setProcessLoginEvent already read.
                        return handleRequest(getOriginalEventKeys(launchEvent,req));

                    default:
                        break;

				}
                
                // Event 3010 keeps its own target page as defaultTargetPage, which createPage
                // opens when the start page needs a feature that is unavailable. Setting
                // isHomePage=1 on the rewritten keys lets a later blank-creation event carry that
                // marker.
                if(eventID == 3010)
                {
                    defaultTargetPage = launchEvent.getTargetPage();
                    
                    launchEvent = setOpenDesktopEvent(launchEvent,req);
                    eventID = launchEvent.getID();
                    req = launchEvent.getRequestKeys();
                    req.add("isHomePage","1");
                }
                
				// The second pass uses eventID, which can now be the start page's ID or the
				// replayed login's ID rather than the original request's.
				switch (eventID) {
                    
					// The rebuilt creation event runs as a fresh request, and its result returns
					// directly.
					case 3187:
					    return handleRequest(getCreateBlankVIEvent(launchEvent, req).getRequestKeys());  
						
					case 2001:
                        setBrowseFolderEvent(launchEvent, req);
						break;
						
					case 3004:
                        setOpenPageEvent(launchEvent, req);
                        // The history flag is read from req under argument 3173's name, not from
                        // keys decoded from argument 3018. It later marks the resulting page as
                        // restored from page history.
                        restoredFromHistory = "1".equals(req.getValue(launchEvent.getArgumentName(3173)));
						break;

					case 3192:
                        setOpenPageEvent(launchEvent, req);
						break;

					// The home page is used only when an active session reports alive and the
					// mapped start page exists in the page manager. Otherwise, including when
					// isAlive or the mapping throws, a bare event 3001 targeting welcome is built
					// without any request values.
					case 3195: {
                        WebAppSessionManager homeSmgr = _appContext.getAppSessionManager();
                        boolean homePageFound = false;
						if (homeSmgr.getActiveSession() != null) {
                            try{
                                if(homeSmgr.getActiveSession().isAlive()){
                                    defaultTargetPage = launchEvent.getTargetPage();
                                    launchEvent = setOpenDesktopEvent(launchEvent, req);
                                    req = launchEvent.getRequestKeys();
                                    req.add("isHomePage","1");
                                    String homePage = launchEvent.getTargetPage();
                                    if (_appContext.getPageManager().getPage(homePage) != null) {                                        
                                        homePageFound = true;
                                    }
                                }
                            }catch(Exception e){
                            }
						}
						if (!homePageFound) {
							launchEvent = new ServletEvent();
							launchEvent.setID(3001);
							launchEvent.setSource(_servlet);
							launchEvent.setTargetPage("welcome");
						}
						break;
					}
                        
                    // Events 3053, 3052 and 3068 can each be swapped for the options page event
                    // 3131; see getOptionsEvent.
                    case 3053:
                        launchEvent = getOpenPDFOptionsEvent(req, launchEvent);
                        break;

					case 3052:
                        launchEvent = getOpenPrintOptionsEvent(req, launchEvent);
						break;
						
					case 3068:
                        launchEvent = getOpenExportOptionsEvent(req, launchEvent);
						break;

					// Export takes its target page from the resolved export format. With no format
					// resolved, the event's own target page stays.
					case 3012:
                        setExportTargetPage(launchEvent, req);
						break;

					case 3025:
						setReturnToEvent(launchEvent, req);
					    break;						
					// Cancel restores the last page from the HTTP session, so the resulting page
					// is flagged as restored from history, as 3004 does with its history argument.
					case 3026:
					    setCancelEvent(launchEvent, req);
					    restoredFromHistory = true;
					    break;
					    
					// Logout acts only when a session manager exists. A failed preference save is
					// logged at WARNING and does not stop the logout. When the manager reports
					// isSSOLoging, the target becomes the logout page.
					case 3019: {
                        WebAppSessionManager smgr = _appContext.getAppSessionManager();
                        if (smgr != null) {
                            try{
                                // Save preferences before resetting the session
                                Preferences prefs = _appContext.getPreferences();
                                if (prefs != null)
                                    prefs.save();
                            }catch (Exception e){
                                Log.logger.logp(Level.WARNING,CLASS_NAME,methodName,e.getMessage());
                            }
                            if(smgr.isSSOLoging()){
                                launchEvent.setTargetPage("logout");
                            }
                            smgr.removeAllSessions();
                            // Avoid Auto login and navigation to existing sessions.
                            _appContext.getBrowserSettings().setHttpSessionValue("autoLogin", "0");    
                        }						
						break;
					}

                    // Both IDs are turned into event 2001 by setSelectFilterTemplateEvent. Unlike
                    // the 2001 case, that method does not check the event's source path.
                    case 3043:
                    case 3044:
                        setSelectFilterTemplateEvent(launchEvent, req);
                        break;

                    // Shared execution is mapped only when share is 1 and the flashvi or IE9Pre
                    // feature is available; otherwise the event is used as requested.
                    case 3140: 
                        if (shouldMapVIExecutionEvent(req))
                        {
                            launchEvent = getExecuteSharedVIEvent(launchEvent, req);                            
                        }
                        else{
                            launchEvent.initFromRequest(req);
                        }
                        break;
                    // Every other event copies the request values into its arguments.
                    default:
                    	launchEvent.initFromRequest(req);
                        break;
				}
			} else if (getEventID(req) != -1) {
				launchEvent = new ServletEvent();
				launchEvent.setSource(_servlet);
				launchEvent.setID(getEventID(req));
				launchEvent.initFromRequest(req);
			} else {
                /*if there is no event and we have a target page then open page event will be processed
                 *if there is no target page and no event the default event will be opened*/
				targetPage = req.getValue("pg");
				if (targetPage != null) {
					launchEvent = (ServletEvent) getWebEvent(3004);
					launchEvent.initFromRequest(req);
					launchEvent.setTargetPage(targetPage);
				} else {
                    AppContext appContext = (AppContext) _servlet.getAppContext();
                    // defaultEvent must be a non-empty integer naming a ServletEvent. Example:
                    // defaultEvent abc throws NumberFormatException and event 3001 is used. An ID
                    // that resolves to null or to a non-servlet event logs a warning and also
                    // falls back to 3001.
                    if (appContext != null && appContext.getConfigParameter("defaultEvent")!=null && appContext.getConfigParameter("defaultEvent").length()>0){
                        try {
                            int eventid = Integer.parseInt(appContext.getConfigParameter("defaultEvent"));
                            WebEvent tmpEvent = getWebEvent(eventid);
                            if(tmpEvent instanceof ServletEvent){
                                launchEvent = (ServletEvent) tmpEvent;
                            }else{
                                Log.logger.logp(Level.WARNING,CLASS_NAME,methodName,"Event indicated as default ("+eventid + ") is not a Servlet Event, it will default to EnumServletEvents.WebEventOpenHome");
                                launchEvent = (ServletEvent) getWebEvent(3001);
                            }

                            // A default 3010 is mapped to the start page as in the first switch,
                            // but here without isHomePage or a defaultTargetPage.
                            if(launchEvent.getID() == 3010)
                            {
                                launchEvent = setOpenDesktopEvent(launchEvent,req);
                            }                            
                        }catch (NumberFormatException e){
                            Log.logger.logp(Level.WARNING,CLASS_NAME,methodName,"Number format exception to get default event from app context.Event:"+appContext.getConfigParameter("defaultEvent"),e);
                            launchEvent = (ServletEvent) getWebEvent(3001);
                        }
                    }else{
                        launchEvent = (ServletEvent) getWebEvent(3001);
                    }
                    
				}
			}

			// The active page is read only after mapping because setOpenPageEvent may have removed
			// it. A null here makes processEvent build the target page again.
			PageComponent activePage = _servlet.getPage();

			if (launchEvent != null) {
                // The <id>_me refresh flag is copied onto the event's own keys when req has it
                // true and the event keys do not. Example: event 3004 with 3004_me=true in req
                // gains that key, and processEvent reads it as a refresh request. Events rebuilt
                // from other keys would otherwise lose the flag.
                String refreshAttr = String.valueOf(launchEvent.getID()) + "_me";
                String refreshAttrVal = req.getValue(refreshAttr);
                if("true".equals(refreshAttrVal) && !"true".equals(launchEvent.getRequestKeys().getValue(refreshAttr))){
                    launchEvent.getRequestKeys().add(refreshAttr,refreshAttrVal);
                }
				// Captured only for the log line and error message below when no page results.
				targetPage = launchEvent.getTargetPage();
                activePage = processEvent(launchEvent, activePage, defaultTargetPage);
                // The history flag goes on whatever page processEvent returned, which can be an
                // error page.
                if(restoredFromHistory && activePage!=null){
                    activePage.setRestoredFromPageHistory(true);
                }
			}

			// A null page means the target is unknown or no recovery page applied. This raises
			// code -12 with a message built from descriptors 455 and 456.
			if (activePage == null) {
				Log.logger.logp(Level.SEVERE,CLASS_NAME,methodName,"Page (" + targetPage + ") cannot be found.");
				throw new WebException(_servlet.getDescriptor(455) + "." + _servlet.getDescriptor(456), -12);
            }
            return true;             
		} finally {
			if(Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASS_NAME, methodName, String.valueOf(true));
			}
		}
	}

    @Override
    public boolean delegateRequest(RequestKeys req) {
        // Reports true for every request without inspecting it.
        return true;
    }

	
    /**
     * Builds flags from the xml and debug values, masks them with the debugFlagsMask config
     * parameter, and stores the decimal result as browser setting dbf. When neither value is
     * present nothing is written, so processRequest starts the request with whatever dbf already
     * holds.
     */
    private void setUpDebugFlags(RequestKeys req) 
    { 
        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "setUpDebugFlags", req);
        }

        int debugflags = 0; 
        boolean requestDebugFlags = false;
        
        String debugflagsargument = req.getValue("xml");
        if(debugflagsargument != null) 
        { 
            // debugflags is still 0 here, so xml=0 leaves it 0 and any other xml value sets the
            // lowest bit. Either way the value counts as requested, so xml=0 alone stores 0.
            if( "0".equals(debugflagsargument)) 
                debugflags &= ~1; 
            else 
                debugflags |= 1; 
            requestDebugFlags = true;
        } 
         
        debugflagsargument = req.getValue("debug"); 
        if(debugflagsargument!=null) 
        { 
            try
            {
                int overrideflags;
                // Only a lowercase 0x prefix selects hex. Example: debug=0x11 gives 17, and with
                // xml=1 the OR is still 17; debug=6 with xml=1 gives 7. A value that fails to
                // parse logs a warning and adds nothing, but an xml value is still stored.
                if (debugflagsargument.startsWith("0x"))
                    overrideflags = Integer.parseInt(debugflagsargument.substring(2),16);
                else
                    overrideflags = Integer.parseInt(debugflagsargument); 
                debugflags |= overrideflags;
                requestDebugFlags = true;
            }
            catch (NumberFormatException exc)
            {
                Log.logger.logp(Level.WARNING,CLASS_NAME,"setUpDebugFlags","Value of argument in URL ("+debugflagsargument+") is invalid, it should have a valid Integer. Debug information will not be set.",exc);
            }
        } 
        
        // The mask is applied only when debugFlagsMask is set and parses. Example: mask 0xFF with
        // debug=0x1FF stores 255. A missing or unparseable mask leaves the flags stored unmasked.
        if(requestDebugFlags == true){
            String xmlDebugFlagsMaskStr = _appContext.getConfigParameter("debugFlagsMask");
            int xmlDebugFlagsMask = 0x0000FFFF;
            if(xmlDebugFlagsMaskStr != null) {
                    try{
                        if (xmlDebugFlagsMaskStr.startsWith("0x"))
                            xmlDebugFlagsMask = Integer.parseInt(xmlDebugFlagsMaskStr.substring(2),16);
                        else
                            xmlDebugFlagsMask = Integer.parseInt(xmlDebugFlagsMaskStr); 
                        debugflags &= xmlDebugFlagsMask;
                    }catch (NumberFormatException e){
                        Log.logger.logp(Level.WARNING, CLASS_NAME, "setUpDebugFlags", "debugFlagsMask config parameter value ("+xmlDebugFlagsMaskStr+") is invalid, it should have a valid Integer. Debug information will not be masked.",e);
                    }
            }
            _appContext.getBrowserSettings().setValue("dbf", String.valueOf(debugflags));
        }
        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setUpDebugFlags", req);
        }
    }
    
    /**
     * Turns events 3043 and 3044 into browse event 2001. The folder name comes from req under
     * argument 2023 and is compared with each mapping's named folder through
     * HTTPHelper.getEnumerationValue; the first match sets the target page. Without a page manager
     * or folder map, only the ID change and the request copy happen.
     */
    private void setSelectFilterTemplateEvent(ServletEvent launchEvent, RequestKeys req) {
    	
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setSelectFilterTemplateEvent", new Object[] {launchEvent,req});
		}
    	
		if ((_appContext.getPageManager() != null)&&(_appContext.getPageManager().getFolderMapList() != null)){

    		String nameFolder = req.getValue(launchEvent.getArgumentName(2023));

    		if (nameFolder != null) {
    			FolderMappingList list = _appContext.getPageManager().getFolderMapList();
    			int i=0;
    			while (i<list.size()) {
    				FolderMapping folder = (FolderMapping)list.get(i);
    				if (nameFolder.equals(HTTPHelper.getEnumerationValue(folder.getNamedFolder()))) {
    					launchEvent.setTargetPage(folder.getTargetPage());
    					break;
    				}
    				i++;
    			}
    		}
    	}
    	launchEvent.setID(2001);
    	launchEvent.initFromRequest(req);
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setSelectFilterTemplateEvent");
		}    	
    }

    /**
     * Creates the event to create a blank new VI dashboard to be opened.
     * @param launchEvent
     * @param req
     * @return
     */
    private ServletEvent getCreateBlankVIEvent(ServletEvent launchEvent, RequestKeys req)
    {
		// Starts from fresh keys for the new event, so only isHomePage and the save folder carry
		// over from req. With flashvi the event is 3104, with argument 3158 set to 2048 and the id
		// from config blankAnalysisId. Otherwise it is 3185 with blankHtml5DashboardId. Both add
		// 3163=64, 3115=1 and the config id under argument 3001.
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getCreateBlankDashboardEvent", new Object[] {launchEvent,req});
		}
        
        ServletEvent flexCreateEvent;
        RequestKeys keys;
        String visCreateParameterName;
        
        if(_servlet.isFeatureAvailable("flashvi"))
        {
            visCreateParameterName = "blankAnalysisId";
            
            flexCreateEvent = (ServletEvent) getWebEvent(3104);

            keys  = new StringRequestKeys(flexCreateEvent,352);
            keys.add(flexCreateEvent.getArgumentName(3158), String.valueOf(2048));
        }
        else
        {
            visCreateParameterName = "blankHtml5DashboardId";
            
            flexCreateEvent = (ServletEvent) getWebEvent(3185);
            keys  = new StringRequestKeys(flexCreateEvent,352);
        }
        
        if("1".equals(req.getValue("isHomePage")))
        {
            keys.add("isHomePage","1");
        }
        
        keys.add(flexCreateEvent.getArgumentName(3163), String.valueOf(64));
        keys.add(flexCreateEvent.getArgumentName(3115), String.valueOf(1));
        keys.add(flexCreateEvent.getArgumentName(3001),_appContext.getConfigParameter(visCreateParameterName));

        // The save folder is looked up in req under the new event's argument 3185 name and passed
        // on as saveFolderId only when non-empty.
        String shareDocumentFolder = req.getValue(flexCreateEvent.getArgumentName(3185));
        if(StringUtils.isNotEmpty(shareDocumentFolder)){
            keys.add("saveFolderId", shareDocumentFolder);            
        }
        
        flexCreateEvent.initFromRequest(keys);
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getCreateBlankDashboardEvent", new Object[] {launchEvent,req});
		}

        return flexCreateEvent;
    }
    
    /**
     * True only when share is exactly 1 and either the flashvi or IE9Pre feature is available.
     */
    private boolean shouldMapVIExecutionEvent(RequestKeys req)
    {
        return ( "1".equals(req.getValue("share")) &&
                 (_servlet.isFeatureAvailable("flashvi") ||	_servlet.isFeatureAvailable("IE9Pre")));
    }
    
    /**
     * Builds event 2048001 from fresh keys, copying only documentID and fixing visMode 0 and share
     * 1. When the share condition fails, the given event is returned untouched.
     */
    private ServletEvent getExecuteSharedVIEvent(ServletEvent launchEvent, RequestKeys req) 
    {
        ServletEvent flexDocumentExecEvent;
	    RequestKeys keys;
	    
	    if (shouldMapVIExecutionEvent(req))
	    {
            flexDocumentExecEvent = (ServletEvent) getWebEvent(2048001); 
	        keys  = new StringRequestKeys(flexDocumentExecEvent,352);
	    
	        // Only the document ID is copied from the incoming request.
	        keys.add("documentID", req.getValue("documentID"));
            keys.add("visMode", "0"); // Default the view mode 
            keys.add("share", "1");
	        flexDocumentExecEvent.initFromRequest(keys);
	        return flexDocumentExecEvent;
	    }
	    return launchEvent;
    }
    
    /**
     * Gets the event to open a PDF options page based on
     * the pdf viewer parameter.
     * @param req
     * @param launchEvent
     * @return
     */
    private ServletEvent getOpenPDFOptionsEvent(RequestKeys req, ServletEvent launchEvent)
    {
	    // PDF uses preference PDFShowOptions, options ID 3014 and mode 1.
	    return getOptionsEvent(req, launchEvent,"PDFShowOptions", 3014, "1");
    }
    /**
     * Gets the event to open a Print options page based on
     * the print viewer parameter.
     * @param req
     * @param launchEvent
     * @return
     */
    private ServletEvent getOpenPrintOptionsEvent(RequestKeys req, ServletEvent launchEvent)
    {
	    // Print uses preference printShowOptionsOnPrint, options ID 3028 and mode 2.
	    return getOptionsEvent(req, launchEvent, "printShowOptionsOnPrint", 3028, "2");
    }    
    /**
     * Gets the event to open a Export options page based on
     * the export viewer parameter.
     * @param req
     * @param launchEvent
     * @return
     */
    private ServletEvent getOpenExportOptionsEvent(RequestKeys req, ServletEvent launchEvent)
	{
    	// Export uses preference exportShowOptions, options ID 3012 and mode 3.
    	return getOptionsEvent(req, launchEvent, "exportShowOptions", 3012, "3");
	}

	/**
	 * Updates the ServletEvent based on the export option and the exportOverride in request parameters.
	 * @param req
	 * @param launchEvent
     * @param exportDisplayOptionsSetting
     * @param exportDisplayOptionsID
     * @param exportMode
     * @return
	 */
	private ServletEvent getOptionsEvent(RequestKeys req, ServletEvent launchEvent, String exportDisplayOptionsSetting, int exportDisplayOptionsID, String exportMode) {
		// The session check runs before preferences are read. The options page is chosen when
		// preferences exist and either the setting is anything but 1 or the request's argument
		// 3161 is false. Example: print with printShowOptionsOnPrint 0 adds 3028 and 2 to req
		// under event 3131's argument names 3153 and 3154. It then returns a new event with 3131's
		// ID and target page.
		String methodName = "getOptionsEvent";
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, methodName, new Object[] { req, exportDisplayOptionsSetting, String.valueOf(exportDisplayOptionsID), exportMode });
		}
        // Session errors are not thrown here.
        try{
            setupIServerSession();
        }catch(WebException e){

        }
		Preferences pref = _appContext.getPreferences();
		if(pref != null && (!"1".equals(pref.getValue(exportDisplayOptionsSetting)) ||
				"false".equals(req.getValue(launchEvent.getArgumentName(3161))))){
			ServletEvent event = (ServletEvent) getWebEvent(3131);
			if (event != null) {
				// The two keys go into req itself, so the caller's request object changes too. The
				// new event gets no source and takes its arguments from req below.
				req.add(event.getArgumentName(3153), String.valueOf(exportDisplayOptionsID));				
				req.add(event.getArgumentName(3154), exportMode);				
				launchEvent = new ServletEvent();
				launchEvent.setTargetPage(event.getTargetPage());
				launchEvent.setID(event.getID());
			}
		}
		// Whichever event results, the original or its replacement, is filled from req.
		launchEvent.initFromRequest(req);	        
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, methodName, launchEvent);
		}
		return launchEvent;
	}

	private void setExportTargetPage(ServletEvent launchEvent, RequestKeys req) {
		String methodName = "setExportTargetPage";
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, methodName, new Object[] { launchEvent, req });
		}
		// Resolution can yield null, for example when the page manager has no export format list.
		ExportFormat exportFormat = getExportFormat(launchEvent, req);
		if(exportFormat != null){
			launchEvent.setTargetPage(exportFormat.getPageName());			
		}
		launchEvent.initFromRequest(req);
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, methodName);
		}		
	}

	/**
	 * Works out a flash event value and a requested mode, then asks the page manager's export
	 * format list to resolve a format for ReportBean. A null list gives null.
	 */
	private ExportFormat getExportFormat(ServletEvent exportEvent, RequestKeys req) {
		ExportFormat policy = null;
		String flashEventID = exportEvent.getArgumentValue(3005);
		// When argument 3005 is absent, the value is 2 if the request carries exportFormatGraphs
		// or defaultRunMode equals htmlGraphs, and 1 otherwise.
		if(flashEventID == null){
			if(req.getValue("exportFormatGraphs") == null &&
					!"htmlGraphs".equals(req.getValue("defaultRunMode"))){
				// Without a graph export format or an HTML graph run mode, export in grid mode.
				flashEventID = String.valueOf(1);
			}else{
				flashEventID = String.valueOf(2);
			}
		}
        
		String selectedExportFormat = null;
        ExportFormatList list = _appContext.getPageManager().getExportFormatList();
        if(list!=null){
        	String requestedMode = req.getValue("defaultRunMode");
            // Values 2 and 3 take the graph chain; anything else takes the grid chain. The chain
            // is defaultRunMode, then the request's format key when that is empty, then the
            // preference only when still null, so an empty request value blocks the preference.
            // Example: no 3005, exportFormatGraphs=pdf and no defaultRunMode give value 2 and mode
            // pdf.
            if(String.valueOf(2).equals(flashEventID) ||
            		String.valueOf(3).equals(flashEventID)){
            	if(StringUtils.isEmpty(requestedMode)){
            		requestedMode = req.getValue("exportFormatGraphs");
            	}
            	if(requestedMode == null && _appContext.getPreferences() != null){
            		requestedMode = _appContext.getPreferences().getValue("exportFormatGraphs");
            	}
            }
            else{  
            	if(StringUtils.isEmpty(requestedMode)){
            		requestedMode = req.getValue("exportFormatGrids");
            	}
            	if(requestedMode == null && _appContext.getPreferences() != null){
            		requestedMode = _appContext.getPreferences().getValue("exportFormatGrids");
            	}
            }
        	
        	policy = list.resolveSelectedExportFormat(requestedMode, "ReportBean", flashEventID, (ServletWebComponent) _servlet);
        }
		return policy;
	}
    
    /**
     * Maps the event to the start page set in the preferences, if there is one.
     * @param launchEvent
     * @param req
     */
    private ServletEvent setOpenDesktopEvent(ServletEvent launchEvent, RequestKeys req)
    {
		// Validates the session, then reads startPage from the component's AppContext preferences.
		// A value containing & is parsed as a query string, and its event key gives the ID, or 0
		// if that key is missing. Otherwise the value must be an integer naming a known event,
		// whose default keys are used. A failed session check or an unusable value skips the
		// mapping, and the event is filled from req as it is.
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setOpenDesktopEvent", new Object[] {launchEvent,req});
		}
        boolean usePreferences = false;
        try {
            setupIServerSession();
            if(getWebComponent().getBeanContext() instanceof AppContext){
                AppContext ac = (AppContext) getWebComponent().getBeanContext();
                if(ac.getPreferences()!= null){
                    String startPage =  ac.getPreferences().getValue("startPage");
                    if(startPage != null && startPage.length() >0){

                        StringRequestKeys startKeys = null;
                        int eventID = -1;

                        if(startPage.indexOf("&")>=0){
                            startKeys = new StringRequestKeys(startPage);
                            eventID = HTTPHelper.fixInt(startKeys,ServletEvent.URL_EVENT_NAME,0);
                        }else{      
                            try{        
                                eventID = Integer.parseInt(startPage);
                                WebEvent tmpEvent = getWebEvent(eventID);
                                if(tmpEvent != null){
                                    startKeys = new StringRequestKeys(tmpEvent,352);
                                }else{
                                    eventID = -1;
                                }

                            }catch(NumberFormatException e){
                                //Ignore exceptions
                            }
                        }   


                        if(eventID != -1){
                            WebEvent tmpEvent = getWebEvent(eventID);
                            if(tmpEvent != null && tmpEvent instanceof ServletEvent){
                                // A ServletEvent registered for the ID replaces the given event;
                                // otherwise only the given event's ID changes. Callers must
                                // therefore use the returned event.
                                launchEvent = (ServletEvent) tmpEvent;
                            }else{
                                launchEvent.setID(eventID);
                            }
                            // Start page keys override req: any key with the same name is removed
                            // before the new one is added, so req itself changes. Example: req
                            // with page=a and start keys with page=b ends with page=b.
                            for(int i = 0; i < (startKeys != null ? startKeys.getNameCount() : 0);i++){
                                String name = startKeys.getName(i);
                                String value = startKeys.getValue(name);


                                if(req.getValue(name) != null){
                                    req.remove(name);
                                }
                                req.add(name, value);
                            }

                            launchEvent.initFromRequest(req);
                            usePreferences = true;
                        }
                    }

                }
            }
        } catch (WebException e2) {

        }

        // A null req leaves the event unfilled.
        if(!usePreferences && req != null){
            launchEvent.initFromRequest(req);
        }
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setOpenDesktopEvent", launchEvent);
		}
        return launchEvent;
    }

    /**
     * Returns the request keys stored for the HTML menu item that was selected.
     * @param launchEvent
     * @param req
     */
    private RequestKeys setHTMLMenuEvent(ServletEvent launchEvent, RequestKeys req)
    {
		// Takes the first key that starts with argument 3019's name. The item ID is the text
		// between that prefix and the key's last two characters, so the key must be at least two
		// characters longer than the prefix. The value under argument 3020's name plus that ID is
		// parsed as keys. A missing item or any parse error yields empty keys.
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setHTMLMenuEvent", new Object[] {launchEvent,req});
		}
        RequestKeys returnRequestKeys = null;
        
        String itemID_key = null;
        String itemID = null;
        
        itemID_key = launchEvent.getArgumentName(3019);
        
        java.util.Enumeration elements = req.getKeyListByPrefix(itemID_key);
        while (elements.hasMoreElements()) 
        {
            String tmp = (String) elements.nextElement();
            itemID = tmp.substring(itemID_key.length(), tmp.length() - 2);
            break;
        } 
        
        returnRequestKeys = new StringRequestKeys();
        if(itemID != null){
            String toBeExecuted = req.getValue(launchEvent.getArgumentName(3020) + itemID);
            try{
                returnRequestKeys = new StringRequestKeys(toBeExecuted, true);
            }catch(Exception e){
                Log.logger.logp(Level.WARNING,CLASS_NAME, "setHTMLMenuEvent", "Error when trying to execute HTML Menu.",e);
            }
        }
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setHTMLMenuEvent", returnRequestKeys);
		}

        return returnRequestKeys;
    }    
    
    /**
     * Copies the event's arguments from the incoming request into the event keys.
     * @param req
     * @param eventKeys
     */
    private void includeSessionOnKeys(RequestKeys req, RequestKeys eventKeys, ServletEvent incomingEvent)
    {
		// Other key types are left unchanged, and arguments that have no value in req are skipped.
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "includeSessionOnKeys", new Object[] {req, eventKeys, incomingEvent});
		}
        if(eventKeys instanceof StringRequestKeys){
            StringRequestKeys eventSKeys = (StringRequestKeys)eventKeys;
            Enumeration enu = incomingEvent.getArguments();
            while(enu.hasMoreElements()){
                String toBeCopy = ((WebEvent.Argument)enu.nextElement()).getName();
                String value = req.getValue(toBeCopy);
                if(value != null){
                    eventSKeys.addKey(toBeCopy,value);
                }
            }
        }
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "includeSessionOnKeys");
		}
    }      
    
    /**
     * This method is used to look at the original request and override the 
     * parameters in the event for those values. This way we make sure that our
     * event does not get confused.
     * @param launchEvent
     * @param req
     */
    private ServletEvent setProcessLoginEvent(ServletEvent launchEvent, RequestKeys req)
    {
		// Returns the login event unchanged when it has no argument 3004 name, so processRequest
		// still sees ID 3054. Otherwise the stored keys' event key gives the ID, or 0 if it is
		// missing. A registered ServletEvent for that ID replaces the login event; if there is
		// none, the login event takes the ID. The resulting event is filled from the stored keys.
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setProcessLoginEvent", new Object[] {launchEvent,req});
		}
        StringRequestKeys originalRequestKeys = getOriginalEventKeys(launchEvent,req);
        if(originalRequestKeys != null)
        {
            int eventID = HTTPHelper.fixInt(originalRequestKeys, ServletEvent.URL_EVENT_NAME,
                    0);

            WebEvent tmpEvent = getWebEvent(eventID);
            if(tmpEvent != null && tmpEvent instanceof ServletEvent){
                launchEvent = (ServletEvent) tmpEvent;
            }else{
                launchEvent.setID(eventID);
            }
            launchEvent.initFromRequest(originalRequestKeys);
        }
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setProcessLoginEvent",launchEvent);
		}
        return launchEvent;
    } 

    /**
     * Gets the original event being executed and copies any relevant request 
     * parameter from current execution to the target event to be fired from the
     * login process.
     * @param launchEvent
     * @param req
     * @return StringRequestKeys
     */
    private StringRequestKeys getOriginalEventKeys(ServletEvent launchEvent, RequestKeys req){
        // There are three outcomes: null when the event has no 3004 argument name, empty keys when
        // req holds no stored URI under that name, and otherwise the parsed URI plus the current
        // request's values for the event's arguments.
        String originalEventTag = launchEvent.getArgumentName(3004);
        StringRequestKeys originalRequestKeys = null;
        if(originalEventTag != null && originalEventTag.length()>0){
            String originalEventURI = req.getValue(originalEventTag);
            originalRequestKeys =  new StringRequestKeys();
            if(originalEventURI != null && originalEventURI.length()>0){
                originalRequestKeys = new StringRequestKeys(originalEventURI,true);
                includeSessionOnKeys(req,originalRequestKeys,launchEvent);
            }
        }
        return originalRequestKeys;
    }

    /**
     * Handles the return to and return to refresh types of operations. 
     * The return page and request are taken from the HTTP session if present.
     * @param launchEvent
     * @param req
     */
	private void setReturnToEvent(ServletEvent launchEvent, RequestKeys req) {
		// The target page comes from HTTP session value rtn and the keys from rts. Each is used on
		// its own, and when neither is present the current target and req stay.
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setReturnToEvent", new Object[] { launchEvent, req });
		}
        RequestKeys rtnreq = req;
        // Session errors are not thrown here.
        try{
            setupIServerSession();
        }catch(WebException e){

        }
		if (_appContext.getBrowserSettings() != null) {
            BrowserSettings bSettings = _appContext.getBrowserSettings();
			String rtnPage = bSettings.getHttpSessionValue("rtn");
			if (rtnPage != null) {
				launchEvent.setTargetPage(rtnPage);
			}
			String rtnRequest = bSettings.getHttpSessionValue("rts");
			if (rtnRequest != null) {
				rtnreq = new StringRequestKeys(rtnRequest);
			}
		}

        launchEvent.initFromRequest(rtnreq);
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setReturnToEvent");
		}
    }

	
    /**
     * Opens a page based on the targetPage request parameter.
     * @param launchEvent
     * @param req
     */
    private void setOpenPageEvent(ServletEvent launchEvent, RequestKeys req){
		// The target page comes from argument 3004, and the keys from argument 3018, a URL-encoded
		// query string decoded as UTF-8 that replaces req for the event. When argument 3162 is
		// absent or true in any case, the current page is removed and the init context cleared.
		// processRequest then finds no active page and builds the target again; false keeps the
		// page for possible reuse.
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setOpenPageEvent", new Object[] {launchEvent,req});
		}
        RequestKeys rtnreq = req;
        if(req != null){
            String target = req.getValue(launchEvent.getArgumentName(3004));
            if(target!=null){
                launchEvent.setTargetPage(target);
            }
            String targetReq = req.getValue(launchEvent.getArgumentName(3018));
            try{
                if(targetReq != null){
                    rtnreq = new StringRequestKeys(WebURLDecoder.decode(targetReq,"UTF-8"));
                }
            }catch (UnsupportedEncodingException e) {
                // If decoding throws, the error is logged and the undecoded req is used.
                Log.logger.logp(Level.SEVERE,CLASS_NAME,"setOpenPageEvent",e.getMessage(),e);
            }
            
			String resetAttr = req.getValue(launchEvent.getArgumentName(3162));
			if (resetAttr == null || "true".equalsIgnoreCase(resetAttr)) {
				PageComponent pg = _servlet.getPage();
				if (pg != null) {
					_servlet.removeChild(pg.getName());	
				}
				_servlet.setPage(null);
                _initContext = null;
			}

        }
        launchEvent.initFromRequest(rtnreq);
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setOpenPageEvent");
		}
    }
    
    /**
     * Handles a cancel page operation on the application. 
     * The last page and request are taken from the HTTP session; when the active
     * project differs from the last one, the start page from the preferences is used.
     * @param launchEvent
     * @param req
     */
    private void setCancelEvent(ServletEvent launchEvent, RequestKeys req)
    {
		// lpn supplies the return page and lps its keys. lpID is compared with the active
		// session's project to decide whether lpn still applies.
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setCancelEvent", new Object[] {launchEvent,req});
		}
        RequestKeys rtnreq = req;
        // Session errors are not thrown here.
        try{
            setupIServerSession();
        }catch(WebException e){
        }        
        if (_appContext.getBrowserSettings() != null) 
        {
            BrowserSettings bSettings = _appContext.getBrowserSettings();            
            String rtnPage = null;
            try{
                if((_appContext.getAppSessionManager() != null) && (_appContext.getAppSessionManager().getActiveSession() != null) ){
                    String loginProject = _appContext.getAppSessionManager().getActiveSession().getProjectID();
                    // An empty or matching project uses lpn. A different project uses the target
                    // page of the event whose ID is the startPage preference. Any exception here,
                    // such as a non-integer startPage, leaves the target page unchanged.
                    if(StringUtils.isEmpty(loginProject) || loginProject.equalsIgnoreCase(bSettings.getHttpSessionValue("lpID"))){
                        rtnPage = bSettings.getHttpSessionValue("lpn");
                    }else{
                        int eventID = Integer.parseInt(_appContext.getPreferences().getValue("startPage"));
                        ServletEvent event = (ServletEvent)getWebEvent(eventID);
						rtnPage = event.getTargetPage();
                    }
                }
            }catch(Exception e){}
			if (rtnPage != null) {
				launchEvent.setTargetPage(rtnPage);
			}     
			String rtnRequest = bSettings.getHttpSessionValue("lps");
            // req is null when this is called from restoreLastSuccesfulPage, which skips the
            // resolveOnly step. Example: lps a=1 with resolveOnly=true in req gives
            // a=1&resolveOnly=true.
            if(req != null ){
                String valueOfResolveOnlyButton = req.getValue("resolveOnly");
                if(StringUtils.isNotEmpty(rtnRequest) && "true".equalsIgnoreCase(valueOfResolveOnlyButton))	{
                    rtnRequest += "&resolveOnly=true";
                }
            }
			// Without a stored lps the event is filled from req, which can be null.
			if (rtnRequest != null) {
				rtnreq = new StringRequestKeys(rtnRequest);				
			}
		}

        launchEvent.initFromRequest(rtnreq);
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setCancelEvent");
		}
    }

    /**
     * Handles the browse folder operation. Named folders are mapped to
     * the target pages of the folder mapping list.
     * @param launchEvent
     * @param req
     */
	private void setBrowseFolderEvent(ServletEvent launchEvent, RequestKeys req)
    {	
		// The event is filled from req before the folder lookup. Matching takes the first mapping
		// whose named folder equals the value of argument 2023. Without a page manager the event
		// is neither filled nor mapped.
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setBrowseFolderEvent", new Object[] { launchEvent, req });
		}    	
    	
        if(_appContext.getPageManager() != null){
	    	launchEvent.initFromRequest(req);
            // Only map when the event is not addressed to a child of the servlet
            if ((_appContext.getPageManager().getFolderMapList() != null) && (getNextSourceName(_servlet.getName(), launchEvent.getSourcePath()) == null)) {
                String nameFolder = req.getValue(launchEvent.getArgumentName(2023));
                if (nameFolder != null) {
                    FolderMappingList list = _appContext.getPageManager().getFolderMapList();
                    int i=0;
                    while (i<list.size()) {
                        FolderMapping folder = (FolderMapping)list.get(i);
                        if (nameFolder.equals(HTTPHelper.getEnumerationValue(folder.getNamedFolder()))) {
                            launchEvent.setTargetPage(folder.getTargetPage());
                            break;
                        }
                        i++;
                    }
                }
            }
        }

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setBrowseFolderEvent");
		}    	
    }
    
    /**
     * Rolls back the application to the last page that was painted without errors.
     * @param pgcmp
     * @return
     * @throws WebException
     */
    private PageComponent restoreLastSuccesfulPage(PageComponent pgcmp) throws WebException {

		// Replays a cancel (event 3026) filled only from HTTP session values, since req is null.
		// It clears the init context so the restored page gets a fresh one.
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "restoreLastSuccesfulPage", pgcmp);
		}  	
    	
    	PageComponent returnPage = null;

    	// The restore is handled like canceling the page.
    	ServletEvent launchEvent = (ServletEvent) getWebEvent(3026);

    	// Re-init the canceling operation with default params.
        setCancelEvent(launchEvent, null);
        _initContext = null;
        
        // Override the return page of the failed page with the restoration page.
    	pgcmp.saveReturnToPage(0);

    	// A null active page makes processEvent create and run the target page instead of reusing
    	// the failed one. saveReturnToPage is called with 0 on the failed page before this and
    	// with 1 on the new page after it.
    	returnPage = processEvent(launchEvent, null, null);

    	// Gives code -12 naming the page when no page results for the stored target.
    	if (returnPage == null) {
			throw new WebException("Could not initialize page (" + launchEvent.getTargetPage() + ")", -12);
		}

    	returnPage.saveReturnToPage(1);

        // Pending servlet events are dropped so none of them runs against the restored page, and
        // an INFO line records this.
        if (_servlet.getPendingEvents().size() > 0) {
			Log.logger.logp(Level.INFO,CLASS_NAME,"restoreLastSuccesfulPage","Restoring last successful page, clearing up list of pending events.");
			_servlet.getPendingEvents().clear();
		}    	

    	
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "restoreLastSuccesfulPage", returnPage);
		}  	
	
    	return returnPage;
    }

    /**
     * Takes the servlet event and renders a page component.
     * @param launchEvent
     * @param activePage
     * @param defaultTargetPage 
     * @return PageComponent
     * @throws WebException
     */
	private PageComponent processEvent(ServletEvent launchEvent, PageComponent activePage, String defaultTargetPage) throws WebException {
		// There are three paths: no active page creates and runs the target, an active page with a
		// different non-empty target may switch pages, and otherwise the active page runs again.
		// Before a page runs, the app context's keys are set to the event's keys when it has any,
		// because processPage reads its keys from the context.
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "processEvent", new Object[] { launchEvent, activePage });
		}

        PageComponent returnPage = null;
        String targetPage =  launchEvent.getTargetPage();

        if (activePage == null) {
            if(launchEvent.getRequestKeys() != null){
                _appContext.setRequestKeys(launchEvent.getRequestKeys());
            }
            returnPage = processPage(createPage(targetPage, defaultTargetPage));
        } else if (!(activePage.getName().equals(targetPage)) && StringUtils.isNotEmpty(targetPage) ) {
            PageInfo pageInfo = _appContext.getPageManager().getPage(activePage.getName());
            RequestKeys incomingKeys = launchEvent.getRequestKeys();
            
            // Tracked or cancellable pages apply changes toward the target first. Non-stage pages
            // then collect minimal data, and the saved context keys are restored in finally even
            // when collection fails.
            if (pageInfo.isTrack() || pageInfo.getAllowCancel()) {
                activePage.processApplyChanges(targetPage);
                if(!activePage.isStagePage()){
                    RequestKeys savedKeys = _appContext.getRequestKeys();
                    _appContext.setRequestKeys(incomingKeys); // the data is collected with the incoming keys
                    try{
                    activePage.collectMinimalData();
                    }catch (WebBeanException e) {

                    } finally {
                        _appContext.setRequestKeys(savedKeys);
                    }
                }
            }
            
            // Every non-stage page records itself as the last page; PageComponentImpl uses the
            // overload that takes true.
            if(!activePage.isStagePage()){
                if(activePage instanceof PageComponentImpl)
                    ((PageComponentImpl)activePage).saveLastPage(true);
                else
                    activePage.saveLastPage();
            }

            PageInfo pageTarget = _appContext.getPageManager().getPage(targetPage);
            String nameToReload = String.valueOf(launchEvent.getID()) + "_me";  
            
            boolean refreshMe = incomingKeys != null && "true".equals(incomingKeys.getValue(nameToReload)); 

            // A new page is built when any of three conditions holds. One: the active page has an
            // XML status page. Two: the target is known and unrelated to the active page, and
            // either no refresh was asked or the source path is exactly the source name, a dot and
            // the event ID. Three: the active status is 3, 1 or 2 with no error info. Otherwise
            // the active page returns without running again. Example: 3004_me=true from a deeper
            // source path to an unrelated page, with the other conditions false, keeps the current
            // page.
            if(activePage.hasXMLStatusPage() || 
        	(pageTarget != null && !pageTarget.isRelatedToPage(pageInfo) &&
        		(!refreshMe || 
                        launchEvent.getSourcePath().equals(launchEvent.getSource().getName() + "." + String.valueOf(launchEvent.getID())))) ||
        			((activePage.getXMLStatus() == 3 ||
                            activePage.getXMLStatus() == 1 ||
                            activePage.getXMLStatus() == 2) && 
                            activePage.getErrorInfo() == null))
            {
        	
                if(incomingKeys != null){
                    // The iframe mode is not carried over to the target page.
                    if("true".equals(incomingKeys.getValue("iframe"))){
                        incomingKeys.setValue("iframe", "false", 0);
                    }
                    
                    _appContext.setRequestKeys(incomingKeys);
                }
                
                returnPage = processPage(createPage(targetPage, defaultTargetPage));
            } else {
            	returnPage = activePage;
            }
        } else {        	        	
            // When the target is the same page or empty, the active page handles the request again
            // with the event's keys.
            if(launchEvent.getRequestKeys() != null){
                _appContext.setRequestKeys(launchEvent.getRequestKeys());
            }
            returnPage = processPage(activePage);
        }
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "processEvent", returnPage);
		}

        return returnPage;
    }

    /**
     * Create a default page instance to be opened 
     * @param strName
     * @param defaultTargetPage
     * @return PageComponent
     * @throws WebException
     */
    private PageComponent createPage(String strName, String defaultTargetPage) throws WebException {
        // Validates the session whenever the page requires login.
        return createPage(strName, true, defaultTargetPage);
    }

    /**
     * Create a default page instance to be opened 
     * @param strName
     * @param validateSession
     * @param defaultTargetPage
     * @return PageComponent
     * @throws WebException
     */
    private PageComponent createPage(String strName, boolean validateSession, String defaultTargetPage) throws WebException {
		// Looks the name up in the page manager. An unknown name returns null, which callers treat
		// as page not found. The exception is pegasus, built from a clone of the default page with
		// a credits bean, an onload showCredits script, login required and descriptor mstrWeb.413.
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "createPage", strName);
		}    	

        PageComponent returnPage = null;
        PageInfo pageInfoTemplate = _appContext.getPageManager().getPage(strName);

        if (pageInfoTemplate == null) {
            if(strName != null && strName.equals("pegasus")){
                WebBeanInfo bInfo =  new WebBeanInfo("about");
                JavaScriptInfo jsInfo = new JavaScriptInfo();
                jsInfo.setEvent("onload");
                jsInfo.setJavaScriptCode("showCredits();");
                bInfo.setBeanClass("com.ralrerix.web.app.beans.CreditsBean");
                pageInfoTemplate = (PageInfo) _appContext.getPageManager().getDefaultPage().clone();
                pageInfoTemplate.setIsLoginRequired(true);
                pageInfoTemplate.getWebBeanInfoList().put("about",bInfo);
                pageInfoTemplate.getJavaScripts().put("showcredits",jsInfo);
                pageInfoTemplate.setDescriptorID("mstrWeb.413");

            }else{
				if (Log.logger.isLoggable(Level.FINE)) {
					Log.logger.exiting(CLASS_NAME, "createPage", returnPage);
				}
            	return returnPage;
            }
        }

        try {

            // The checks run in this order: session, CSRF, projects list for welcome, external
            // authorization except for the empty page, then the library redirect. A WebException
            // from any of them produces a recovery page below instead of the template page.
            if(validateSession && pageInfoTemplate.isLoginRequired()){
                setupIServerSession();
            }

            // A CSRF failure stored in session attribute CSRFError sets isRandNumNew to true and
            // aborts with code -48. The CSRFConfirmation page, and pages that isCSRFCheckRequired
            // exempts, skip this check.
            if(CSRFHelper.isCSRFEnabled() && !"CSRFConfirmation".equalsIgnoreCase(strName) && isCSRFCheckRequired(strName)){
                String csrfFailedReason = (String)_appContext.getContainerServices().getSessionAttribute("CSRFError");
                if(!StringUtils.isEmpty(csrfFailedReason)){
                    _appContext.getContainerServices().setSessionAttribute("isRandNumNew", "true");
                    throw new WebException(csrfFailedReason, -48);
                }
            }

            if (pageInfoTemplate.getName().equals("welcome")) {
                // Validate that the projects list is available for the welcome page
                setupProjectsList();
            }

            // Validate that request is authorized by external security
            if(validateSession && !pageInfoTemplate.getName().equals("empty")){
                handleAuthorizationRequest();
            }

            // The library page never renders here. It either throws a WebException with descriptor
            // 16126 or 16127, which becomes a recovery page, or creates an identity token and
            // throws RedirectToLibraryException.
            if ("library".equalsIgnoreCase(pageInfoTemplate.getName()))
            {
                // Without the library link feature, throw so that the related error template can be displayed.
                if (!_appContext.getFeatures().isFeatureAvailable("show-dossier-library-link"))
                {
                    throw new WebException(_servlet.getDescriptor(16126));
                }
                
                // Create the token and redirect 
                try
                {
                    _appContext.getAppSessionManager().getActiveSession().createIdentityToken(0);
                }
                catch (Exception e)
                {
                    throw new WebException(_servlet.getDescriptor(16127));
                }
                
                // Redirect does the rest
                throw new RedirectToLibraryException();
            }
        } catch (WebException e) {
        	if(Log.logger.isLoggable(Level.WARNING)) {
        		Log.logger.logp(Level.WARNING,CLASS_NAME,"createPage","Error trying to create page (" + e.getErrorCode() + "): " + e.getMessage());
        	}
            // Code -8 is replaced by an exception with the same code and an empty message; other
            // codes pass through whole.
            if(e.getErrorCode() == -8){
                returnPage = handlesSessionError(new WebException("", e.getErrorCode()));
            }else{
                returnPage = handlesSessionError(e);
            }
         } catch (RedirectLoginException e1) {
             // These redirect exceptions follow the WebException catch, so the language rules them
             // out as WebException subclasses. Catching them here keeps the generic catch below
             // from wrapping them.
             throw e1;
         } catch (RedirectCreateHttpSessionException e2) {
             throw e2;
         } catch (RedirectToLibraryException e2) {
             throw e2;
         } catch (Exception e) {
            Log.logger.logp(Level.WARNING,CLASS_NAME,"createPage","Error trying to create page : " + e.getMessage());
            throw new WebException(e);
        }
        
        // Applies only when no recovery page was produced. If the page needs an unavailable
        // feature and a default target was given, that page is created instead, with a null
        // default so the fallback cannot chain. Otherwise the template is instantiated with the
        // shared init context.
        if(returnPage == null){
        	String requiredFeature = pageInfoTemplate.getFeatureId();
        	// default page to open for feature based page   
            if(defaultTargetPage != null && StringUtils.isNotEmpty(requiredFeature) && !_appContext.getFeatures().isFeatureAvailable(requiredFeature)){
                returnPage = createPage(defaultTargetPage, true, null);
            } else {
            	returnPage = (PageComponent) pageInfoTemplate.getPageInstance(_appContext, getInitializationContext());
            }
        }
        // Children are cleared even when no page results. Nested createPage calls have already
        // registered their own pages, so the outer call clears them and registers the page it
        // returns as the servlet's only child, page and current page.
        _servlet.clearChildren();
        if (returnPage != null) {
        	_servlet.addChild(returnPage.getName(), returnPage);
        	_servlet.setPage(returnPage);
        	_appContext.setCurrentPage(returnPage);
        }
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "createPage", returnPage);
		}

        return returnPage;
    }
    
    /**
     * Applies only when external security is configured. A refusal becomes code -26, which
     * handlesSessionError handles with failure URL type 2.
     */
    private void handleAuthorizationRequest() throws WebException
    {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "handleAuthorizationRequest");
		}    	    	
    	
        try
        {
            if (_appContext.getExternalSecurity() != null && !_appContext.getExternalSecurity().isRequestAuthorized(_appContext.getRequestKeys(),  _appContext.getContainerServices(), _appContext.getAppSessionManager().getActiveSession()))
            {
                WebException exception = new WebException("Request is not authorized", -26);
                Log.logger.logp(Level.WARNING, CLASS_NAME, "handleAuthorizationRequest", "External Security did not authorize the request.", exception);
                throw exception;
            }
               
        }
        finally 
        {
    		if (Log.logger.isLoggable(Level.FINE)) {
    			Log.logger.exiting(CLASS_NAME, "handleAuthorizationRequest");
    		}    	
    	}

    }

    /**
     * Returns null when reading the system defaults throws PreferencesException or when no
     * defaults exist.
     */
    private static String getDefaultPreference( String strPrefKey ){
        Preferences sysDefaultPref = null;
        try{
            sysDefaultPref = PreferencesMgr.getInstance().getSysDefaultPreferences();
        }catch(PreferencesException e){
        	
        }
        return (sysDefaultPref != null) ? sysDefaultPref.getValue(strPrefKey) : null;
    }

    /**
     * Granted only for the exact value 1.
     */
    private static boolean isSysPreferenceGranted( String strPrefName ){
        String strPrefValue = getDefaultPreference( strPrefName );
        return strPrefValue != null && strPrefValue.equals("1");
    }    

    /**
     * Handles a WebException coming from getPage method and does recovery implicit operations.
     */
	private PageComponent handlesSessionError(WebException e) throws WebException {
		// Recovery depends on the error code. Four session codes open the login page when the
		// session manager allows auth mode bit 1 or 0x10. Two codes return at once through
		// getErrorPage for a -2147209151 error with message mstrWeb.3422 over a welcome page
		// created without session validation, skipping the steps below. Anything else goes to
		// getErrorPage without a page, which rethrows undocumented codes.
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "handlesSessionError", new Object[] { e });
		}

		PageComponent returnPage = null;
		try {

			WebAppSessionManager smgr = _appContext.getAppSessionManager();
  
			int errorCode = e.getErrorCode();

			switch (errorCode) {
				case -2147212489:
				case -2147212462:
				case -2147204979:
				case -2147204978:
					
					int authModes = smgr.getAvailableAuthModes(smgr.getActiveSession());  // Only the first session is checked; all sessions share the login.

					// Example: authModes 0x11 or 0x01 open login, while 0x02 alone leaves
					// returnPage null, so the generic error page is used instead.
					if (((authModes & 1) != 0) || ((authModes & 0x10) != 0)) {
						returnPage = createPage("login", null);
					}

					if (returnPage != null) {
						returnPage.setErrorInfo(new AppBeanError(errorCode, null, e, _appContext, returnPage));
					}

					break;

				case -2147209151:
				case -2147206923:
					return getErrorPage(new WebException(_appContext.getMessages().getString("mstrWeb.3422"), -2147209151,e),createPage("welcome",false, null));

				default:
					break;
			}
			
			if (returnPage == null) {
				returnPage = getErrorPage(e,null);
			}
			
			RequestKeys req = _appContext.getRequestKeys();
			ExternalSecurity custom = _appContext.getExternalSecurity();
			ContainerServices appService = _appContext.getContainerServices();
			// With system preference createNewSession set to 1 and disconnected container
			// services, the HTTP session is invalidated unless two things hold:
			// reLoginWhenSwitchProjs is not 1, and some session has a non-empty ID. Example:
			// reLoginWhenSwitchProjs 0 with one of two sessions holding an ID keeps the HTTP
			// session.
			if( isSysPreferenceGranted("createNewSession") ){
				if( (_appContext.getContainerServices() instanceof DisconnectedContainerServices) ){
					try {
						boolean invalidateHttpSession = true;
						if( !isSysPreferenceGranted("reLoginWhenSwitchProjs") ){
							WebIServerSessionList listSessions = _appContext.getAppSessionManager().getSessionList();
							if( (listSessions.size() > 0) ){
								for (int jIndex=0; jIndex<listSessions.size(); jIndex++){
									if( StringUtils.isNotEmpty(listSessions.get(jIndex).getSessionID(false))){
										invalidateHttpSession = false;
										break;
									}
								}
							}
						}
						if( invalidateHttpSession ){
							_appContext.getContainerServices().invalidateHttpSession();
						}
					} catch (WebObjectsException e1) {
						Log.logger.logp(Level.SEVERE,CLASS_NAME,"handlesSessionError",e1.getMessage());
					}
				}
			}
			// External security can retarget the page's template. Code -27 uses failure URL type 1
			// and -26 uses type 2. Without a URL or page, an error page for code -9 with message
			// mstrWeb.728 replaces it.
			if (custom != null) {
				switch (e.getErrorCode()) {
						case -26:
						case -27: {
							int errorType = 1;
							if( e.getErrorCode() == -26 )
								errorType = 2;
							String errorUrl = custom.getFailureURL(errorType, appService);
							if (errorUrl != null && errorUrl.length() > 0 && returnPage!=null) {
								returnPage.setTemplateFileName(errorUrl);
							}else{
								returnPage = getErrorPage(new WebException(_appContext.getMessages().getString("mstrWeb.728"),-9),returnPage);
							}
							break;
						}
					// For a custom login, server, project and port come from the request or else
					// from the servlet's current values, and the login URL targets the root
					// component name plus the query string. Without that URL the type 1 failure
					// URL is tried, and without that an exception is thrown.
					case -25: {
						String server = HTTPHelper.fixString(req, "Server", null);
						String project = HTTPHelper.fixString(req, "Project", null);
						String port = HTTPHelper.fixString(req, "Port", null);
						if( server == null )
							server = _servlet.getCurrentServer();
						if( project == null )
							project = _servlet.getCurrentProject();
						if( port == null ){
							port = _servlet.getCurrentPort();
						}
						String queryString = _appContext.getContainerServices().getQueryString();
						if( queryString == null )
							queryString = "";
						String targetURL = getWebComponent().getRoot().getName()+"?"+queryString;
						String redirectToURL = custom.getCustomLoginURL(targetURL, server, HTTPHelper.fixInt(port, 0), project);
						if(StringUtils.isNotEmpty(redirectToURL) && returnPage!=null) {
							returnPage.setTemplateFileName(redirectToURL);
						}else{
							String failureUrl = custom.getFailureURL(1, appService);
                            if (StringUtils.isNotEmpty(failureUrl) && returnPage!=null) {
                                returnPage.setTemplateFileName(failureUrl);
                            }else{
                                WebException ex = new WebException("External Security Module returned USE_CUSTOM_LOGIN_PAGE, getCustomLoginURL() must return a valid URL.");
                                Log.logger.logp(Level.SEVERE,CLASS_NAME,"handlesSessionError",ex.getMessage());
                                throw ex;
                            }
						}
						break;
					}
					// Codes -31 and -1 keep the page as chosen; any other code gets the type 1
					// failure URL when one exists.
					case -31:
					case -1:
						break;
					default:{
						String errorUrl = custom.getFailureURL(1, appService);
						if (errorUrl != null && errorUrl.length() > 0 && returnPage!=null) {
							returnPage.setTemplateFileName(errorUrl);
						}
					}
			}
			}
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASS_NAME, "handlesSessionError");
			}
		}
		return returnPage;
	}
    
    /**
     *Process a given page and pipe any errors to the getErrorPage method.
     */
    private PageComponent processPage(PageComponent pageCompIn) throws WebException
    {
		// Runs the page with the context's keys. On a WebException, getErrorPage picks a
		// replacement. Getting the same page back means the error is attached and handling stops;
		// a different page is processed recursively. This continues until a page succeeds, a page
		// comes back unchanged, or getErrorPage throws. A null page or a null replacement yields
		// null.
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "processPage", pageCompIn);
		}    	        
    	
        PageComponent pageCompOut = null;
            try {
                if (pageCompIn == null) {
                    return null;
                }

                pageCompIn.handleRequest(_appContext.getRequestKeys());
                return pageCompIn;
            } catch (WebException e) {
                PageComponent alternatePage = getErrorPage(e, pageCompIn);

                if (alternatePage == pageCompIn) {
                    return pageCompIn;
                }
                pageCompOut = processPage(alternatePage);
            } finally {
                if (Log.logger.isLoggable(Level.FINE)) {
                    Log.logger.exiting(CLASS_NAME, "processPage");
                }
            }
        return pageCompOut;           
    }    
    
    /**
     * Invokes the web drivers to create a project list.
     * @throws WebException
     */
    private void setupProjectsList() throws WebException
    {
		// The returned list is discarded; a WebException from fetching it reaches createPage's
		// recovery handling.
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setupProjectsList");
		}    	        
    	
            try{    
                _appContext.getAppSessionManager().getProjectsList();
            }
            finally {
                if (Log.logger.isLoggable(Level.FINE)) {
                    Log.logger.exiting(CLASS_NAME, "setupProjectsList");
                }
            }
    
    }
    
    /** 
     * Validates the Intelligence Server session.
     * @throws WebException
     */
    private void setupIServerSession() throws WebException
    {
		// Exceptions from validateSession propagate. Several callers catch and ignore
		// WebException, while createPage routes it to recovery.
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setupIServerSession");
		}    	        
    	
        try{
            _appContext.getAppSessionManager().validateSession();
        }
        finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASS_NAME, "setupIServerSession");
            }        
        }
    }
    
    /**
     *  Another page needs to be shown given an error occured.
     */
    private PageComponent getErrorPage(WebException e, PageComponent currentPage) throws WebException
    {   
		// Looks the code up in the page manager's error info list. For an undocumented code, a
		// generic AppBeanError goes on the current page, or e is rethrown when there is no current
		// page. For a documented code, the error goes on the target page or on the current page,
		// which can be null.
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getErrorPage", e);
		}    	        
    	
        String methodName = "getErrorPage";
        PageComponent pageCompt = null;
        ErrorInfo errorInfo = null;
        String pageBean = null;
                   
        if(_appContext.getPageManager().getErrorInfoList() != null){
                errorInfo = _appContext.getPageManager().getErrorInfoList().getErrorInfo(e.getErrorCode()); 
        }
        if (errorInfo == null) {
            Log.logger.logp(Level.INFO,CLASS_NAME,methodName,"This error ID is not documented on the Errors XML file: " + e.getErrorCode() +" - "+e.getMessage());
            // Keep the current page to avoid loops
            if(currentPage != null){
                AppBeanError error = new AppBeanError(e, _appContext, currentPage);
                currentPage.setErrorInfo(error);
                return currentPage;
            }
            else {
				if (Log.logger.isLoggable(Level.FINE)) {
					Log.logger.exiting(CLASS_NAME, methodName);
				}				  	
            	
                throw e;
            }

        }else{
            if(currentPage!=null){
                pageBean = currentPage.getName();
            }
            String targetPage = errorInfo.getTarget();
            AppBeanError error = null;
            pageCompt = currentPage;
            // A target different from the current page is created, and code -9 creates it without
            // session validation. An empty or matching target reuses the current page.
            if (targetPage != null && targetPage.length() > 0 && !targetPage.equals(pageBean)) {
                if(e.getErrorCode() == -9){
                    pageCompt = createPage(targetPage, false, null);
                }else{
                    pageCompt = createPage(targetPage, null);
                }
            }
            if(pageCompt!= null){
                error = new AppBeanError(e.getErrorCode(),errorInfo,e,_appContext,pageCompt);
                pageCompt.setErrorInfo(error);

            }
        }
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, methodName, pageCompt);
		}
			
        return pageCompt;
    }

    @Override
	public void setWebComponent(WebComponent component) {
		// The component must be a ServletWebComponent; any other type fails the cast after the
		// base class has already received it.
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setWebComponent", component);
		}        	
	
		super.setWebComponent(component);
		_servlet = (ServletWebComponent) component;	
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setWebComponent");
		}		
	}
	
	/**
	 * Builds a ServletEvent from the XML element and registers it only if initFromXML reports
	 * success.
	 */
	@Deprecated
	public void addEvent(Element elem) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "addEvent", elem);
		}
		
		GenericWebEvent event = new ServletEvent();
		if (event.initFromXML(elem)) {
			addEvent(event);
		}
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "addEvent");
		}
	}

	/**
	 * Returns a ServletEvent, the type that the casts throughout this class expect.
	 */
	protected WebEvent newDefaultEventInstance() {
		return new ServletEvent();
	}

    @Override
    public WebEvent getWebEvent(int eventID) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getWebEvent", String.valueOf(eventID));
		}    	
    	
        WebEvent event = super.getWebEvent(eventID);
        
        if (event == null) {
            ServletEvent newEvent = null;
            switch (eventID) {
                case 3001:
                case 3004:
                case 3026: {
                    newEvent = new ServletEvent();
                    newEvent.setID(eventID);
                    
                    newEvent.setSource(_servlet);    // Set source to the component this request came from.
                    newEvent.setTargetPage("welcome");
                    break;
                }
                default:
                    break;
            }
            event = newEvent;
        }
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getWebEvent", event);
		}        
    	
        return event;
    }
    

    /**
     * Matches the cast in setWebComponent.
     */
    public Class getSupportedWebComponentType() {
        return ServletWebComponent.class;
    }
    
    public ComponentInitializationContext getInitializationContext(){
        // One context is shared by every page created until setOpenPageEvent or
        // restoreLastSuccesfulPage clears the field.
        if(_initContext==null){
            _initContext = new ComponentInitializationContextImpl();
        }
        return _initContext;
    }

    /**
     * targetPage must name a page known to the page manager, because its page info is used
     * directly.
     */
    public boolean isCSRFCheckRequired(String targetPage) throws WebException{
    	
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "isCSRFCheckRequired", targetPage);
		}        	

    	
    	//No CSRF check required if page is not login required.
        boolean requireCheck = _appContext.getPageManager().getPage(targetPage).isLoginRequired();
        
        //No CSRF check if no user provided form or query string values.
        if(requireCheck){
            requireCheck = _appContext.getContainerServices().getFormAndQueryStrings().getNameCount() != 0; 

        }
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "isCSRFCheckRequired", Boolean.valueOf(requireCheck));
		}				
    	
        return requireCheck;        
    }
    
    /**
     * Written by handleRequest when evtwait=true, and read back through isEventWait.
     */
    public void setEventWait(boolean evtWait){
       _evtWait = evtWait;  
    }
    
    public boolean isEventWait(){
        return _evtWait;
    }
}
