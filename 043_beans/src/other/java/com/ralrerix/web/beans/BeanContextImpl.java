/*
 * Holds the context values beans share, mostly as plain fields set by callers. The style catalog,
 * messages manager and event handler catalog are instead loaded on their first get from a
 * configuration file path, which a protected path method supplies, through
 * ConfigurationFilesCache, and are kept once loaded. A load that fails leaves the field null, so
 * the next get tries again. The package-private constructors take a messages manager and fill the
 * messages for the given locale, or for Locale.US when no locale is given.
 */
package com.ralrerix.web.beans;

import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.config.ConfigurationFilesCache;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.WebFeatures;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.transform.StyleCatalog;
import com.ralrerix.web.transform.StyleCatalogImpl;

import java.util.Locale;

public class BeanContextImpl implements BeanContext {


    private static final String CLASSNAME =  "com.ralrerix.web.beans.BeanContextImpl";
	private MessagesManager _messagesManager;
	private Messages _messages;
	private WebFeatures _features;
	private StyleCatalog _styleCatalog;
	private EventHandlersCatalog _eventsCatalog;
	/**
	 * Protected, so subclasses can reach the container services directly instead of through the
	 * logging getter.
	 */
	protected ContainerServices _containerServices;
	private RequestKeys _requestKeys;
	
	
	public BeanContextImpl() {
		
	}
	
	/**
	 * Any RuntimeException here, including the one a null manager causes, is caught, so
	 * construction always completes; the messages then stay null and, for a null manager, so does
	 * the manager.
	 */
	BeanContextImpl(MessagesManager messagesManager) {
		
		try {
			_messagesManager = messagesManager;
			_messages = _messagesManager.getMessages(Locale.US);
		}
		catch(RuntimeException e) {
			
		}
	}
	
	BeanContextImpl(MessagesManager messagesManager, Locale userLocale) {
		
		try {
			_messagesManager = messagesManager;
			_messages = _messagesManager.getMessages(userLocale);
		}
		catch(RuntimeException e) {
			
		}
	}
	
	
    /**
     * Loads only when no catalog is held yet, so a catalog passed to setStyleCatalog is never
     * replaced by the one from file. A CacheException is logged as a warning and null is returned;
     * a null path skips loading and also returns null.
     */
    public StyleCatalog getStyleCatalog() {
        if (_styleCatalog == null) {
            String styleCatalogPath = getStyleCatalogPath();
            if (styleCatalogPath != null) {
                try {
                    _styleCatalog = (StyleCatalog) ConfigurationFilesCache.getConfiguration(styleCatalogPath, 
                        StyleCatalogImpl.class);
                } catch ( CacheException e ) {
            			Log.logger.logp( Level.WARNING,
            							 CLASSNAME,
            							 "getStyleCatalog",
            							 "EXCEPTION",
            							 e );
                }
            }
        }
        if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp( Level.FINE,
							 CLASSNAME,
							 "getStyleCatalog",
							 "Property value",
							 _styleCatalog );
        return _styleCatalog;
    }

    public void setStyleCatalog(StyleCatalog styleCatalog) {
    	if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp( Level.FINE, 
							 CLASSNAME,
							 "setStyleCatalog",
							 "Property value",
							 new Object[]{styleCatalog} );
        _styleCatalog = styleCatalog;
    }
    
    
    /**
     * Subclasses may override this to point at another catalog file, or return null to turn off
     * loading from file.
     */
    protected String getStyleCatalogPath() {
        return "/WEB-INF/xml/styleCatalog.xml";
    }


    /**
     * No lazy loading here: the value comes only from a constructor or from setMessages.
     */
    public Messages getMessages() {
		
    	Messages localMessages = _messages;
		
        if (Log.logger.isLoggable(Level.FINER))
			Log.logger.logp( Level.FINER,
							 CLASSNAME,
							 "getMessages",
							 "Property value",
							 localMessages );

		return localMessages;
    }
 
    public void setMessages(Messages messages) {
    	if (Log.logger.isLoggable(Level.FINER))
			Log.logger.logp( Level.FINER, 
							 CLASSNAME,
							 "setMessages",
							 "Property value",
							 new Object[]{messages} );
        _messages = messages;
    }

    /**
     * Same lazy pattern as getStyleCatalog, but a CacheException is dropped without logging, so a
     * failed load shows up only as a null result.
     */
    public MessagesManager getMessagesManager() {
        
        if (_messagesManager == null) {
            
            String messagesManagerPath = getMessagesManagerPath();
            
            if (messagesManagerPath != null) {
                try {
                    _messagesManager = (MessagesManager) ConfigurationFilesCache.getConfiguration(messagesManagerPath, 
                        MessagesManager.class);                                                
                } catch ( CacheException e ) {
                	
                }
            }
        }
        
        if ( Log.logger.isLoggable( Level.FINE ) )
            Log.logger.logp( Level.FINE,
            				 CLASSNAME,
            				 "getMessagesManager",
            				 "Property value",
            				 _messagesManager );
        
        return _messagesManager;
    }

    public void setMessagesManager(MessagesManager messagesManager) {
    	if (Log.logger.isLoggable(Level.FINER))
			Log.logger.logp( Level.FINER, 
							 CLASSNAME,
							 "setMessagesManager",
							 "Property value",
							 new Object[]{messagesManager} );
        _messagesManager = messagesManager;
    }
    
    
    /**
     * Subclasses override this to name the messages manager file; returning null skips loading.
     */
    protected String getMessagesManagerPath() {
        return "";
    }


    public WebFeatures getFeatures() {
        return _features;
    }

    /**
     * Logs entry and exit at FINE around a plain assignment; the features are never loaded from
     * file.
     */
    public void setFeatures(WebFeatures features) {
		if ( Log.logger.isLoggable(Level.FINE ) )
			Log.logger.entering( CLASSNAME,
							     "setFeatures",
							     new Object[]{features} );
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp( Level.FINE,
							 CLASSNAME,
							 "setFeatures",
							 "ENTRY",
							 features );
        _features = features;
		if ( Log.logger.isLoggable( Level.FINE ) )
			Log.logger.logp( Level.FINE,
							 CLASSNAME,
							 "setFeatures",
							 "RETURN" );
		if ( Log.logger.isLoggable( Level.FINE ) )
			Log.logger.exiting( CLASSNAME,
			                    "setFeatures" );
    }

    /**
     * Loads lazily like getStyleCatalog, only when nothing is held, using the path from
     * getEventHandlersCatalogPath. A CacheException is logged as a warning and leaves the catalog
     * null, so a later call retries.
     */
    public EventHandlersCatalog getEventHandlersCatalog() {
        if (_eventsCatalog == null) {
            String eventHandlersPath  = getEventHandlersCatalogPath();
            if (eventHandlersPath != null) {
                try {
                    _eventsCatalog = (EventHandlersCatalog) ConfigurationFilesCache.getConfiguration(eventHandlersPath, 
                        EventHandlersCatalog.class);
                } catch ( CacheException e ) {
                        Log.logger.logp( Level.WARNING,
                        	CLASSNAME,
                        	"getEventHandlersCatalog",
                            "EXCEPTION",
                            e );
                }
            }
        }

        if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.logp( Level.FINE,
							 CLASSNAME,
							 "getEventHandlersCatalog",
							 "Property value",
				             _eventsCatalog );
        }
        
        return _eventsCatalog;
        
    }

    public void setEventHandlersCatalog(EventHandlersCatalog eventHandlersCatalog) {
    	if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp( Level.FINE, 
							 CLASSNAME,
							 "setEventHandlersCatalog",
							 "Property value",
							 new Object[]{eventHandlersCatalog} );
        _eventsCatalog = eventHandlersCatalog;
    }
   
    /**
     * Subclasses override this to name the event handler catalog file; returning null skips
     * loading.
     */
    protected String getEventHandlersCatalogPath() {
        return "";
    }


	public void setContainerServices(ContainerServices containerSvc) {
        if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp( Level.FINE, 
							 CLASSNAME,
							 "setContainerServices",
							 "Property value",
							 containerSvc );
        _containerServices = containerSvc;
    }

    public ContainerServices getContainerServices() {
    	if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp( Level.FINE,
							 CLASSNAME,
							 "getContainerServices",
							 "Property value",
							 _containerServices );
        return _containerServices;
    }
    
    /**
     * Request keys are only ever set from outside; this returns whatever was last set, or null.
     */
    public RequestKeys getRequestKeys() {
    	if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp( Level.FINE,
							 CLASSNAME,
							 "getRequestKeys",
							 "Property value",
							 _requestKeys );
        return this._requestKeys;
    }
    
    public void setRequestKeys(RequestKeys oReqKeys) {
    	if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp( Level.FINE, 
							 CLASSNAME,
							 "setRequestKeys",
							 "Property value",
							 oReqKeys );
        _requestKeys = oReqKeys;
    	
    }


}
