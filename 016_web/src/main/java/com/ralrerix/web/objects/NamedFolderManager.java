/*
 * Resolves the ID of a named folder by folder type and remembers each answer in a map. The map is
 * cached per session for types 19 to 23 and per project for all other types. Both caches load an
 * empty HashMap that getDSSID fills lazily, with one server call per type, and reads and writes
 * synchronize on the map because it is shared between requests. When the session has no server or
 * project name, the cache is bypassed and the folder is fetched without validation. getNamedFolder
 * turns the server's object-not-found error into a null ID.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.cache.CacheHint;
import com.ralrerix.utils.log.Level;
import com.ralrerix.webapi.IDSSXMLObjectServer;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.HashMap;
import java.util.Map;

class NamedFolderManager {
	
	private static ProjectCache projectCache = new ProjectCache();
	private static UserCache userCache = new UserCache();
	private static final String CLASSNAME = "com.ralrerix.web.objects.NamedFolderManager";
	
	/**
	 * By default, validates that the folder object still exists.
	 */
	static String getDSSID(WebObjectsFactory factory, int folderType) throws WebObjectsException {
		return getDSSID(factory, folderType, true);
	}
	
	static String getDSSID(WebObjectsFactory factory, int folderType, boolean validate) throws WebObjectsException {
		String retVal = "";
		Map cachedItem = null;
		
		WebIServerSession is = factory.getIServerSession();
		try {                    
			if (folderType >= 19
					&& folderType <= 23) {
					
					cachedItem = (Map) userCache.get(is);
				} else {
					String svrName = null;
					String projName = null;		        	
					svrName = is.getServerName();
					projName = is.getProjectName();
					if (svrName==null || svrName.length() == 0 || projName==null || projName.length() == 0){
						// Not cached, and uses the overload that skips validation.
						return getNamedFolder(factory, folderType);
					}				
					cachedItem = (Map) projectCache.get(is);
				}
				
				String dssID = null;
				boolean found = false;
				// containsKey is checked separately because a null ID for a missing folder is
				// stored too, so a missing folder is not requested again.
				synchronized (cachedItem) {
					found = cachedItem.containsKey(Integer.valueOf(folderType));
					dssID = (String) cachedItem.get(Integer.valueOf(folderType));
				}
				
				// Two threads that miss the same type may both call the server; the later put
				// wins.
				if (!found) {		            
					dssID = getNamedFolder(factory, folderType, validate);
					synchronized (cachedItem) {
						cachedItem.put(Integer.valueOf(folderType), dssID);
					}
				}
				
				return dssID;
			} catch (CacheException e) {
				// If this was just a WebObjectsException error, return that error rather than wrapping it in the CacheException
				WebObjectsException wobEx = null;
				// A WebObjectsException raised while loading is rethrown as it is; any other cause
				// is wrapped and logged at SEVERE.
				if (e.getCause()!=null && e.getCause() instanceof WebObjectsException){
					wobEx = (WebObjectsException) e.getCause();
				}
				else {
					wobEx = new WebObjectsException(e);
					Log.logger.logp(Level.SEVERE, CLASSNAME, "getDSSID", "EXCEPTION", wobEx);
				}
				throw wobEx;
			}
	}
	
	private static class ProjectCache extends ProjectCacheBase {
		private ProjectCache() {
			super("pf");
		}
		
		protected Object load(CacheHint env) throws CacheException {
			return new HashMap();
		}
	}
	
	private static class UserCache extends SessionCacheBase {
		private UserCache() {
			super("uf");
		}
		
		protected Object load(CacheHint env) throws CacheException {
			return new HashMap();
		}
	}
	
	private static String getNamedFolder(WebObjectsFactory factory, int folderType) throws WebObjectsException {
		return getNamedFolder(factory, folderType, false);
	}
	
	/**
	 * A not-found error on lookup returns null, while any other server error is rethrown wrapped.
	 * With validate set, a non-empty ID is checked with FindObject: a not-found error turns it
	 * into null, and other errors are only logged at WARNING, so the unchecked ID is still
	 * returned.
	 */
	private static String getNamedFolder(WebObjectsFactory factory, int folderType, boolean validate) throws WebObjectsException {
		String rawFolderID = null;
		IDSSXMLObjectServer objServer = WebUtils.getObjectServer();
		
		String retVal = null;
		try {
			rawFolderID = objServer.GetFolderID(factory.getIServerSession().getSessionID(), folderType);
			retVal = rawFolderID;
		} catch (MSTRWebAPIException e) {
			if (e.getErrorCode() != -2147216373) { // ERR_ISERVER_OBJECT_NOT_FOUND
				throw new WebObjectsException(e);
			}
			rawFolderID = null;
			retVal = rawFolderID;
			
		}
		
		if (validate && rawFolderID != null && rawFolderID.length() > 0) {
			try {
				objServer.FindObject(factory.getIServerSession().getSessionID(), rawFolderID, 8, 2,
						0, 1, -1);
			} catch (MSTRWebAPIException e) {
				if (e.getErrorCode() == -2147216373) { // ERR_ISERVER_OBJECT_NOT_FOUND
					rawFolderID = null;
					retVal = rawFolderID;
				} else {
					Log.logger.logp(Level.WARNING, CLASSNAME, "getNamedFolder", e.getMessage(), e);
				}
			}
		}
		return retVal;
	}
}
