package com.ralrerix.web.app.beans;

import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.SimpleListObj;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.serialization.ProjectInfoPersister;
import com.ralrerix.web.app.BrowserSettings;
import com.ralrerix.web.app.StringRequestKeys;
import com.ralrerix.web.app.WebAppSessionManager;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebEventHandler;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.controller.ControllerHelper;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.platform.AbstractConfigurableContainerServices;
import com.ralrerix.web.platform.ParameterBuilder;

/**
 * The <code>ServletWebComponent</code> class is used to model the servlet controlled application.
 * 
 * <p>
 * The page of the <code>ServletWebComponent</code> is the component set using
 * <code>setPage</code> or, if none was set, the last <code>PageComponent</code>
 * child added using the children collection methods.
 * </p>
 * <p>
 * Currently this implementation will <b>always</b> return
 * <code>true</code> for <code>isOpen()</code>.  This models a
 * servlet controlled application.
 * </p>
 *
 *
 * @see com.ralrerix.web.beans.WebComponent
 * @see com.ralrerix.web.app.beans.AbstractControlledWebComponent
 * @see com.ralrerix.web.app.beans.ServletEventHandlerImpl
 * 
 */

public class ServletWebComponent extends AbstractPersistableAppComponent {
	
	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.ServletWebComponent";
    private PageComponent _page;
	
	//the following variables are for tracking the current 
	//connection properties
	private String _currentServer;
	private String _currentProject;
	private String _currentPort;
    private PageHistoryList _pageHistoryList;
	
	/**
	 * Default component name is "mstrWeb".
	 */
	public ServletWebComponent () {
		this ("mstrWeb");
	}
	
	/**
	 * 
	 * Constructor
	 * @param name Name of component.
	 * @advanced
	 */
	public ServletWebComponent (String name) {
		super();
		setName(name);
		setParent(null);
        _pageHistoryList = null;
	}

	//IWebComponent
	
	/**
	 * Sets the open state of this component.
	 * <p>
	 * This option cannot be set in this implementation.
	 *
	 * @param bOpen true
	 * @exception IllegalArgumentException if an attempt is made to set this component's open state to <code>false</code>.
	 * @advanced
	 */
	public void setIsOpen(boolean bOpen) {
		// Only false is rejected; true is accepted and ignored because the component is always
		// open.
		if( !bOpen )
			throw new IllegalArgumentException();
	}
    
	/**
	 * Always true for ServletWebComponent.
	 * @return boolean
	 * @advanced
	 */
	public boolean isOpen() {
        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.logp(Level.FINE, CLASS_NAME, "isOpen", "Property value", Boolean.TRUE);
        }
		return true;
	}
	
    void setPage(PageComponent page){
        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.logp(Level.FINE, CLASS_NAME, "setPage", "Property value", page);
        }
       _page = page;
    }
	
    /**
     * Returns the page for this component.
     * <p>
     * This method uses the following cascade of search for the page:
     * 
     *  <ol>
     *    <li>The page specifically set</li>
     *    <li>The first child page found while searching from the last child added to the first</li>
     * </ol> 
     * 
     * @return PageComponent, or <code>null</code> if no page is found
     * 
     */
    public PageComponent getPage(){
        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.entering(CLASS_NAME, "getPage");
        }
        
        // The page found is cached, so children added later are ignored until _page is cleared.
        if (_page == null) {
            //Search for the page in the chain of children
            for (int i = getChildCount() - 1; i >= 0; i--) {
                if (getChild(i) instanceof PageComponent ) {
					_page = ((PageComponent)getChild(i));
                    break;
                }
            }
        }   
        
        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.exiting(CLASS_NAME, "getPage",  _page);
        }
        
		return _page;
    }

	//MarkupRenderer
	public MarkupOutput generateOutput(){
        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.logp(Level.FINE, CLASS_NAME, "generateOutput", "Property value", "");
        }

		//Page contains root element of the entire application
		return null;
	}

	//FlatState capable
	
	/**
	 * Override serialization methods
	 * @advanced
	 */
	 protected void doFlatState(FlatStateSerializer serializer, int objectSpecificData,
            FlatStateTokenizer tokenizer) {
        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.entering(CLASS_NAME, "doFlatState");
        }
        // A non-null serializer means save; otherwise state is restored from the tokenizer.
        boolean bSerialize = (serializer != null);
        
        try{
            AbstractConfigurableContainerServices cs = (AbstractConfigurableContainerServices)getBeanContext().getContainerServices();
            if (bSerialize) {                       
                WebAppSessionManager mgr = getAppContext().getAppSessionManager();
                // With no session manager nothing is written, so the saved state has no entry for
                // the project info.
                if (mgr != null) {
                    WebIServerSession session = mgr.getActiveSession();
                    if (session != null && 
						StringUtils.isNotEmpty(session.getServerName())) {
                        serializer.addObject(
								new ProjectInfoPersister(session, cs));
                    } else {
                        // A null entry keeps the token layout stable when there is no session with
                        // a server name.
                        serializer.addObject(null);
                    }   
                }                              
            } else {
                FlatStateTokenizer t2 = tokenizer.nextTokenizer();
                // On restore a missing tokenizer leaves the current server, project and port
                // unchanged.
                if (t2 != null) {
                    
                    ProjectInfoPersister p = 
						new ProjectInfoPersister(t2, cs);
                    
                    _currentServer = p.getServer();
                    _currentProject = p.getProject();
                    _currentPort = p.getPort();                  
                }				
            }
        } catch (Exception e){
            return;
        }finally{
            if (Log.logger.isLoggable(Level.FINE)){
                Log.logger.exiting(CLASS_NAME, "doFlatState");
            }
        }
    }
	
	/**
	 * Returns the current server name
	 * @return String
	 * 
	 */
	public String getCurrentServer(){
        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.logp(Level.FINE, CLASS_NAME, "getCurrentServer", "Property value", _currentServer);
        }
		return _currentServer;
	}
	
	/**
	 * Returns the current project name
	 * @return String
	 * 
	 */	
	public String getCurrentProject(){
        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.logp(Level.FINE, CLASS_NAME, "getCurrentProject", "Property value", _currentProject);
        }
		return _currentProject;
	}
	/**
	 * Returns the current port
	 * @return String
	 * 
	 */	
	public String getCurrentPort(){
        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.logp(Level.FINE, CLASS_NAME, "getCurrentPort", "Property value", _currentPort);
        }
		return _currentPort;
	}
	
    /**
     * Returns the page history list.
     * @return PageHistoryList 
     */
    public PageHistoryList getPageHistoryList(){
        
        // Created lazily and only once an app context exists; before that this returns null.
        if (_pageHistoryList == null) {
            if (getAppContext() != null){
                _pageHistoryList = new PageHistoryList(getAppContext());
            }
        }        
        return _pageHistoryList;
    }
    
    /**
     * Returns the pending events of the event handler, or an empty
     * list if there are none.
     * <p>
     * <b>Note</b>: If <code>isEventWait()</code> returns true
     * then more events are ready to be handled
     */
    public SimpleList getPendingEvents() {
        SimpleList list = getWebEventHandler().getPendingEvents();
        
        // Never returns null, so callers can iterate without a check.
        if ( list == null)
            list = new SimpleListObj();
        
        return list;
    }
    
    public boolean isEventWait(){
    	// Handlers of other types are treated as never waiting.
    	if(getWebEventHandler() instanceof ServletEventHandlerImpl)
    		return ((ServletEventHandlerImpl)getWebEventHandler()).isEventWait();
    	return false;
    }
    
    /**
     * Save the name and state of a page that was successfully generated in the http session.
     *
     * @deprecated
     */
    public void saveLastSuccesfulPage(PageComponent page) {
        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.entering(CLASS_NAME, "saveLastSuccesfulPage", page);
        }
        if (getAppContext() != null) {
            BrowserSettings props = getAppContext()
					.getBrowserSettings();
            if (props != null) {
                ParameterBuilder param = newURIBuilder ();
                // The page's child state is serialized into a URI-style string and stored with the
                // page name in the HTTP session under "lpn" and "lps".
                page.addChildStateInfo(param, 0);
                String sState = param.toString();
                props.setHttpSessionValue("lpn", page.getPageInfo()
						.getName());
                props.setHttpSessionValue("lps", sState);
    	    }
        }
        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.exiting(CLASS_NAME, "saveLastSuccesfulPage");
        } 
    }
    
    /**
     * Save the name of the current page, which was successfully generated, in the http session.
     * <p>
     * A successful page is where an event has generated data to be returned
     * in the response. Saving this page allows us a way of determining what
	* page to redirect to when an error condition occurs
     * that requires a "hard" recovery. 
     *
     * @deprecated
     */
    public void saveLastSuccesfulPage() {
        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.entering(CLASS_NAME, "saveLastSuccesfulPage");
        }
        
        // Resolves the page before clearing the cache, then clears it so the next getPage searches
        // the children again.
        PageComponent page = getPage();
        
        //clear the cached page so it is searched again
        _page = null;
        saveLastSuccesfulPage(page);
        
        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.exiting(CLASS_NAME, "saveLastSuccesfulPage");
        } 
    }

	protected WebEventHandler newDefaultEventHandler () {
		WebEventHandler handler = null;
		AppContext context = this.getAppContext();
    	// A configured handler class replaces the default; if that class cannot be found, null is
    	// returned and only a SEVERE log records it.
    	if (ControllerHelper.getRequiredParameter(context,"servletEventHandler") != null) {
    		String handlerClassName = ControllerHelper.getRequiredParameter(context,"servletEventHandler");
    		// The class name must be registered as allowed before ReflectionHelper will
    		// instantiate it.
    		ReflectionHelper.addAllowedClassName(handlerClassName);
    		try {
    				handler = ((WebEventHandler)ReflectionHelper.newInstance(handlerClassName)) ;
    		} catch (ClassNotFoundException e) {
    			Log.logger.logp(Level.SEVERE, CLASS_NAME, "newDefaultEventHandler",
    					"The '" + handlerClassName
    					+ "' class was not found: " + e.getMessage());
    		}
    	} else {
    		handler = new ServletEventHandlerImpl();
    	}
		return handler;
	}
	
	/**
	 * Switches to the specified page.
	 * @param pageName the page to switch to
	 * @throws WebBeanException 
	 * @throws WebException 
	 */
    public void switchPage(String pageName) throws WebBeanException, WebException {
		// Builds a page-switch event and runs it through the normal request path, so the switch
		// goes through the same handling as a browser request.
		WebEvent webEvent = getWebEvent(3004);
		webEvent.setArgumentValue(3004, pageName);
		
		//Disable opening a new window
		webEvent.setArgumentValue(3162, "false");
		
		// The copy below must follow this constructor so the event's own keys are set before the
		// old request values are added.
		StringRequestKeys requestKeys = new StringRequestKeys(webEvent, 352);
		
		//Copy the existing request values (except for target, state, clear, evt and src)
		copyRequestKeys(getAppContext().getRequestKeys(), requestKeys);
		
		handleRequest(requestKeys);
	}

	/**
	 * Copies the request keys from an old set of request keys to a new set
	 * @param oldRequestKeys the old request keys
	 * @param newRequestKeys the container to hold the new keys
	 */
	private void copyRequestKeys(RequestKeys oldRequestKeys, RequestKeys newRequestKeys) {
		// Only the value returned by getValue for each name is copied, so a name with several
		// values carries one.
		int paramNameCount = oldRequestKeys.getNameCount();
		
		for(int i=0; i<paramNameCount; i++) {
			String name = oldRequestKeys.getName(i);
			
			if(shouldCopyKey(name))
				newRequestKeys.add(name, oldRequestKeys.getValue(name));
		}
	}
	
	/**
	 * These keys describe the old request's target, state and event; copying them would conflict
	 * with the new page switch.
	 */
	private static final String[] ARG_NAMES_NOT_TO_COPY =  {"target", "state", "clear", "evt", "src"};

	private boolean shouldCopyKey(String name) {
		for(int i=0; i<ARG_NAMES_NOT_TO_COPY.length; i++) {
			if(ARG_NAMES_NOT_TO_COPY[i].equals(name))
				return false;
		}
		
		return true;
	}
	

}
