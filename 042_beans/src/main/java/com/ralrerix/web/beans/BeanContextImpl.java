/*
 * Holds the shared services a web bean works with: messages, features, style and event-handler
 * catalogs, container services, request keys and a session manager. The style catalog,
 * event-handler catalog and messages manager are loaded lazily from ConfigurationFilesCache, at a
 * path given by an overridable protected method, and kept once found. The other getters just
 * return the stored field. Setters replace a value outright, so a value set before the first get
 * means no cache lookup happens. Getters and setters log the value at FINE or FINER when that
 * level is enabled.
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
	
	/**
	 * Passed to the logger calls so records name this class even when a subclass runs the method.
	 */
	private static final String CLASSNAME = "com.ralrerix.web.beans.BeanContextImpl";

	// The messages manager

	private MessagesManager _messagesManager;

	// The messages

	private Messages _messages;

	// The WebFeatures interface
	private WebFeatures _features;

	// The style catalog

	private StyleCatalog _styleCatalog;

	// The events catalog

	private EventHandlersCatalog _eventsCatalog;

	// The container services

	protected ContainerServices _containerServices;
	
	// The RequestKeys
	
	private RequestKeys _requestKeys;
	
	// The web session manager, created on first use
	
	protected WebSessionManager _newSessionMgr;

	public BeanContextImpl() {
		super();
	}
	
	BeanContextImpl(MessagesManager messagesManager) {
		super();
		// The manager is stored before the lookup. If getMessages throws a RuntimeException,
		// including when the manager is null, any non-null manager is kept and _messages stays
		// null.
		try{
			_messagesManager = messagesManager;
			_messages = _messagesManager.getMessages(Locale.US);
		}catch(RuntimeException rte)
		{
			//ignore this if exception.
		}
	}
	
	/**
	 * Same as the other constructor, but messages are resolved for the given locale instead of US
	 * English.
	 */
	BeanContextImpl(MessagesManager messagesManager, Locale locale) {
		super();
		try{
			_messagesManager = messagesManager;
			_messages = _messagesManager.getMessages(locale);
		}catch(RuntimeException rte){
			//ignore this if exception.
		}
	}

	public StyleCatalog getStyleCatalog() {
		
		// Loading is tried only while no catalog is stored, so a catalog from setStyleCatalog or
		// an earlier load is reused.
		if (_styleCatalog == null) {
			String styleCatalogPath = getStyleCatalogPath();
			if (styleCatalogPath != null) {
				try { 
					// On CacheException the field stays null and a warning is logged, so the next
					// call tries the cache again.
					_styleCatalog = (StyleCatalog) ConfigurationFilesCache.getConfiguration(styleCatalogPath, StyleCatalogImpl.class);
				} catch (CacheException e) {
					
					Log.logger.logp(Level.WARNING, CLASSNAME, "getStyleCatalog", "EXCEPTION", e);
				}
			}
		}
	
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getStyleCatalog", "Property value", _styleCatalog);
		return _styleCatalog;
		
	}

	public void setStyleCatalog(StyleCatalog aStyleCatalog) {
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "setStyleCatalog", "Property value", new Object[]{aStyleCatalog});
		_styleCatalog = aStyleCatalog;
	}

	/**
	 * Protected so a subclass can name its own file; a null return skips loading, and
	 * getStyleCatalog then returns null unless a catalog was set.
	 */
	protected String getStyleCatalogPath() {
		
		return "/WEB-INF/xml/styleCatalog.xml";
	}

	public Messages getMessages() {
		
		Messages retVal = null;
		retVal = _messages;
				
		if (Log.logger.isLoggable(Level.FINER))
			Log.logger.logp(Level.FINER, CLASSNAME, "getMessages", "Property value", retVal);
		return retVal;
	}

	public void setMessages(Messages aMessages) {
		
		if (Log.logger.isLoggable(Level.FINER))
			Log.logger.logp(Level.FINER, CLASSNAME, "setMessages", "Property value", new Object[]{aMessages});
		_messages = aMessages;

	}

	public MessagesManager getMessagesManager() {
		
		// Same lazy pattern as the style catalog, but a CacheException is swallowed without
		// logging; the manager stays null and the next call retries.
		if (_messagesManager == null) {
			String messagesManagerPath = getMessagesManagerPath();
			if (messagesManagerPath != null) {
				try {
					_messagesManager = (MessagesManager) (Object) ConfigurationFilesCache.getConfiguration(messagesManagerPath, MessagesManager.class);
				} catch (CacheException e) {
					;
				}
			}
		}
	
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getMessagesManager", "Property value", _messagesManager);
		return _messagesManager;
		
	}

	public void setMessagesManager(MessagesManager newManager) {
		
		if (Log.logger.isLoggable(Level.FINER))
			Log.logger.logp(Level.FINER, CLASSNAME, "setMessagesManager", "Property value", new Object[]{newManager});
		_messagesManager = newManager;
	}

	/**
	 * Subclasses may override; getMessagesManager consults this only while no manager is stored.
	 */
	protected String getMessagesManagerPath() {
		
		return "";
	}

	public WebFeatures getFeatures() {
		
		return _features;
	}

	public void setFeatures(WebFeatures aFeatures) {
		
		// Writes both the standard entering/exiting records and ENTRY/RETURN logp records around
		// the assignment.
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASSNAME, "setFeatures", new Object[]{aFeatures});
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "setFeatures", "ENTRY", aFeatures);
		_features = aFeatures;
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "setFeatures", "RETURN");
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASSNAME, "setFeatures");
	}

	public EventHandlersCatalog getEventHandlersCatalog() {
		
		if (_eventsCatalog == null) {
			String eventHandlersCatalogPath = getEventHandlersCatalogPath();
			if (eventHandlersCatalogPath != null) {
				try { 
					// Same lazy pattern as getStyleCatalog: failures are logged at WARNING and
					// retried on later calls.
					_eventsCatalog = (EventHandlersCatalog) (Object) ConfigurationFilesCache.getConfiguration(eventHandlersCatalogPath, EventHandlersCatalog.class);
				} catch (CacheException e) {
					
					Log.logger.logp(Level.WARNING, CLASSNAME, "getEventHandlersCatalog", "EXCEPTION", e);
				}
			}
		}
	
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getEventHandlersCatalog", "Property value", _eventsCatalog);
		return _eventsCatalog;
	}

	public void setEventHandlersCatalog(EventHandlersCatalog eventsCatalog) {
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "setEventHandlersCatalog", "Property value", new Object[]{eventsCatalog});
		_eventsCatalog = eventsCatalog;
	}

	protected String getEventHandlersCatalogPath() {
		
		return "";
	}

	public void setContainerServices(ContainerServices containerServices) {
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "setContainerServices", "Property value", containerServices);
		// getServletPath reads this field, so it yields an empty string until container services
		// are set.
		_containerServices = containerServices;
	}

	public ContainerServices getContainerServices() {
		
		ContainerServices retVal = null;
		retVal = _containerServices;
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getContainerServices", "Property value", retVal);
		return retVal;
	}
	
	public RequestKeys getRequestKeys() {
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getRequestKeys", "Property value", _requestKeys);
		return _requestKeys;
	}
	
	public void setRequestKeys(RequestKeys rk) {
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "setRequestKeys", "Property value", rk);
		_requestKeys = rk;
	}
	
	public WebSessionManager getWebSessionManager() {
		// Built on first request and reused afterwards; a manager a subclass stored in the
		// protected field is returned as is.
		if( _newSessionMgr == null) {
			_newSessionMgr = new WebSessionManagerImpl();
		}
		return _newSessionMgr;
	}	

	/**
	 * Returns the application path of the container services, or an empty
	 * string if none are set.
	 */
	
	public String getServletPath() {
		return (_containerServices != null) ? _containerServices.getApplicationPath() : "";
	}
}
