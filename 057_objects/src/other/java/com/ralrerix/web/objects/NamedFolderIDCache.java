/*
 * Builds and holds one shared map from folder names to integer IDs, filled by asking the object
 * server for folder IDs twice: once with the caller's session and once with a copy that has no
 * project. Both replies are parsed into the same map, and the temporary session is closed whether
 * or not the calls succeed.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.cache.CacheHint;
import com.ralrerix.utils.log.Level;
import com.ralrerix.webapi.IDSSXMLObjectServer;
import com.ralrerix.webapi.MSTRWebAPIException;

public class NamedFolderIDCache extends ProjectCacheBase {

	private static final String CLASS_NAME = "com.ralrerix.web.objects.NamedFolderIDCache";
	
	private static final NamedFolderIDCache _instance = new NamedFolderIDCache();

	private NamedFolderIDCache() {
		super("blnfidc");
	}

	public static NamedFolderIDCache getInstance() {
		return _instance;
	}

	/**
	 * Parses entries like "12:Reports;7:Shared" into the map as Reports→12 and Shared→7; an entry
	 * without a colon is skipped, and a non-numeric first part makes parseInt throw.
	 */
	private void loadString2HashList(String str, HashList<String, Integer> map) {
		if (StringUtils.isNotEmpty(str)) {
			String[] items = StringUtils.split(str, ";");
			for (int i = 0; i < items.length; i++) {
				String[] single = StringUtils.split(items[i], ":");
				if (single.length > 1) {
					map.put(single[1], Integer.parseInt(single[0]));
				}
			}
		}
	}

	@Override
	protected Object load(CacheHint hint) throws CacheException {
		IDSSXMLObjectServer objServer = WebUtils.getObjectServer();

		String publicFolderIds = null;
		String projectFolderIds = null;

		HashList<String, Integer> idMap = new HashList<String, Integer>();

		// The hint must be a WebIServerSession, or this cast throws ClassCastException.
		WebIServerSession origSession = ((WebIServerSession) hint).getFactory().getIServerSession();

		// copy of the session without a project, used for the server-level folder IDs
		WebIServerSession tmpSession = origSession.createCopy();
		tmpSession.setProjectName(null);
		try {
			// If this first call throws, the second is never made and both strings stay null.
			publicFolderIds = objServer.GetFolderID(origSession.getSessionID(), 0);
			projectFolderIds = objServer.GetFolderID(tmpSession.getSessionID(), 0);
		}
		catch (MSTRWebAPIException mae) {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASS_NAME, "load", "EXCEPTION", mae);
			}
		}
		catch (WebObjectsException woe) {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASS_NAME, "load", "EXCEPTION", woe);
			}
		}
		finally {
			// The copied session is closed here so that it is not left open when either call
			// fails.
			try {
				tmpSession.closeSession();
			}
			catch (WebObjectsException woe) {
				if (Log.logger.isLoggable(Level.WARNING)) {
					Log.logger.logp(Level.WARNING, CLASS_NAME, "load", "EXCEPTION", woe);
				}
			}
		}
		
		// Null strings from a failed call are skipped, so the result may be empty or partial
		// instead of an error.
		loadString2HashList(publicFolderIds, idMap);
		loadString2HashList(projectFolderIds, idMap);

		return idMap;
	}
}
