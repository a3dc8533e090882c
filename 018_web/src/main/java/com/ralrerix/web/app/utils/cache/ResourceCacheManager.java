package com.ralrerix.web.app.utils.cache;

import com.ralrerix.utils.FileLoader;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.log.Level;

import org.w3c.dom.Document;

/**
 * A common entry point for cached resources. This provides various
 * functionality to cache objects loaded as resources. All objects are keyed with
 * <code>path</code>, <code>encode</code> and <code>localeID</code>.
 * 
 */
public class ResourceCacheManager {
	
	private  static final String CLASS_NAME = "com.ralrerix.web.app.utils.cache.ResourceCacheManager";
	//The one and only instance of this class
	private final static ResourceCacheManager theInstance = new ResourceCacheManager();
	// the one and only instance of the resource cache
	private final static ResourceCache _resourceCache = new ResourceCache();

	// defaults
	private final static String DEFAULT_ENCODING = "";
	private final static String DEFAULT_LOCALEID = "";

	/**
	 * ResourceCacheManager cannot be instantiated. Use getInstance method.
	 */
	private ResourceCacheManager() {
	}

	/**
	 * Gets a reference to the resource cache manager.
	 * 
	 * @return Reference to the one and only instance of the resource cache manager
	 */
	public static ResourceCacheManager getInstance() {
		if(Log.logger.isLoggable(Level.FINE)) { 
			Log.logger.logp(Level.FINE, CLASS_NAME, "getInstance", "Property value", theInstance); 	
		}
		return theInstance;
	}

	/**
	 * One-time property initialization.
	 * @param iLoader the file loader used to load resources.
	 * @deprecated
	 */
	@Deprecated
	public void init(FileLoader iLoader) {
		// set object locator properties
		_resourceCache.setFileLoader(iLoader);
	}

	/**
	 * Returns a resource object using the default encoding and localeID.
	 */
	public Resource getResourceObject(String iPath) {
		// The defaults are empty strings, giving keys such as "path::::".
		return getResourceObject(iPath, DEFAULT_ENCODING, DEFAULT_LOCALEID);
	}

	/**
	 * Returns the resource object cached in memory.
	 * 
	 * @param iPath the XML path.
	 * @returns Object representation of the cached object.
	 * @deprecated
	 */
	@Deprecated
	public Object getCachedObject(String iPath) {
		return getCachedObject(iPath, DEFAULT_ENCODING, DEFAULT_LOCALEID);
	}

	/**
	 * Returns a resource object using the specified encoding and localeID.
	 */
	public Resource getResourceObject(String iPath, String iEncoding, String iLocaleID) {
		// The cast throws ClassCastException if a non-Resource object was stored under the same
		// key with storeResourceObject.
		return (Resource) getCachedObject(iPath, iEncoding, iLocaleID);
	}

	/**
	 * Returns the resource object cached in memory.
	 * 
	 * @param iPath the XML path.
	 * @returns Object representation of the cached object.
	 */
	private Object getCachedObject(String iPath, String iEncoding, String iLocaleID) {
		Object rc = null;
		try {
			// A hint is built per call; equal path, encoding and locale strings map to the same
			// cached entry.
			ResourceCacheHint hint = new ResourceCacheHint(iPath, iEncoding, iLocaleID);
			rc = _resourceCache.get(hint);
		} catch (CacheException e) {
			// Cache failures are logged and swallowed, so callers get null instead of an
			// exception.
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getCachedObject", "EXCEPTION", e);
		}

		return rc;
	}

	/**
	 * Returns the resource object as a string.
	 * 
	 * @param iPath the XML path.
	 * @returns String representation of the cached resource object or null
	 * 		if the resource object is not found.
	 */
	public String getResourceObjectString(String iPath) {
		return getResourceObjectString(iPath, DEFAULT_ENCODING, DEFAULT_LOCALEID);
	}

	/**
	 * Returns the resource object as a string.
	 * 
	 * @param iPath the XML path.
	 * @returns String representation of the cached resource object or null
	 * 		if the resource object is not found.
	 */
	public String getResourceObjectString(String iPath, String iEncoding, String iLocaleID) {
		String rc = null;
		Object obj = getCachedObject(iPath, iEncoding, iLocaleID);
		if(obj != null) {
			// Stored values may be any object, so each kind is turned into text separately; other
			// types fall back to toString.
			if(obj instanceof Resource) {
				rc = ((Resource)obj).getString();
			}
			else if(obj instanceof String) {
				rc = (String)obj;
			}
			else {
				rc = obj.toString();
			}
		}
		return rc;
	}
	
	

	/**
	 * Returns the resource object as a document.
	 * 
	 * @param iPath the XML path.
	 * @returns Document representation of the cached resource object or null
	 * 		if the resource object is not found.
	 */
	public Document getResourceObjectDocument(String iPath) {
		return getResourceObjectDocument(iPath, DEFAULT_ENCODING, DEFAULT_LOCALEID);
	}

	/**
	 * Returns the resource object as a document.
	 * 
	 * @param iPath the XML path.
	 * @returns Document representation of the cached resource object or null
	 * 		if the resource object is not found.
	 */
	public Document getResourceObjectDocument(String iPath, String iEncoding, String iLocaleID) {
		Document rc = null;
		// Goes through the casting lookup, so a stored non-Resource value makes this throw rather
		// than return null.
		Resource obj = getResourceObject(iPath, iEncoding, iLocaleID);
		if(obj != null) {
			rc = obj.getDocument();
		}
		
		return rc;
	}
	
	/**
	 * Adds an object to the cache.
	 * 
	 * @param iPath the path.
	 * @param iObject the object to store in the cache.
	 * @deprecated
	 */
	@Deprecated
	public void storeResourceObject(String iPath, Object iObject) {
		if(Log.logger.isLoggable(Level.FINE)) { 
			Log.logger.entering(CLASS_NAME, "storeResourceObject", new Object[]{iPath, iObject});					
		}
		
		storeResourceObject(iPath, DEFAULT_ENCODING, DEFAULT_LOCALEID, iObject);
		
		if(Log.logger.isLoggable(Level.FINE)) { 
			Log.logger.exiting(CLASS_NAME, "storeResourceObject");		
		}	
	}

	/**
	 * Adds an object to the cache. This method has been deprecated
	 * by the method storeResourceObject to avoid confusion with the
	 * method getCachedObject.
	 * 
	 * @param iPath the path.
	 * @param iObject the object to store in the cache.
	 * @deprecated
	 */
	@Deprecated
	public void storeObjectToCache(String iPath, Object iObject) {
		if(Log.logger.isLoggable(Level.FINE)) { 
			Log.logger.entering(CLASS_NAME, "storeObjectToCache", new Object[]{iPath, iObject});					
		}
		
		storeResourceObject(iPath, DEFAULT_ENCODING, DEFAULT_LOCALEID, iObject);
		
		if(Log.logger.isLoggable(Level.FINE)) { 
			Log.logger.exiting(CLASS_NAME, "storeObjectToCache");		
		}	
	}
	
	/**
	 * Adds an object to the cache.
	 * 
	 * @param iPath the path.
	 * @param iEncoding the encoding for the object.
	 * @param iLocaleID the localeID for the object.
	 * @param iObject the object to store in the cache.
	 */
	@Deprecated
	public void storeResourceObject(String iPath, String iEncoding, String iLocaleID, Object iObject) {
		if(Log.logger.isLoggable(Level.FINE)) { 
			Log.logger.entering(CLASS_NAME, "storeResourceObject", new Object[]{iPath, iEncoding, iLocaleID, iObject});					
		}
		
		try {
			ResourceCacheHint hint = new ResourceCacheHint(iPath, iEncoding, iLocaleID);
			// Stored under the same key shape as lookups, so a later get with the same path,
			// encoding and locale returns this object instead of loading the file.
			_resourceCache.put(hint, iObject);			
		}
		catch(CacheException e) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "storeResourceObject", e.getMessage(), e);
		}
		
		if(Log.logger.isLoggable(Level.FINE)) { 
			Log.logger.exiting(CLASS_NAME, "storeResourceObject");		
		}	
	}	
	
	/**
	 * Returns the file loader used by the resource cache.
	 * @deprecated
	 */
	@Deprecated
	public FileLoader getFileLoader() {
		return _resourceCache.getFileLoader();
	}	
}
