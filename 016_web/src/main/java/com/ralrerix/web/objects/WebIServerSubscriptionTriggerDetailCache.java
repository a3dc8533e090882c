/*
 * Process-wide singleton session cache, named itrgd, holding trigger folders fetched from the
 * schedule server. load treats the cache hint as the WebIServerSession, calls GetTriggers for the
 * listing and parses the returned XML into a WebFolderImpl.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.cache.CacheHint;
import com.ralrerix.webapi.MSTRWebAPIException;

class WebIServerSubscriptionTriggerDetailCache extends SessionCacheBase {
	private static WebIServerSubscriptionTriggerDetailCache theInstance = new WebIServerSubscriptionTriggerDetailCache();

	static WebIServerSubscriptionTriggerDetailCache getInstance() {
		return theInstance;
	}

	private WebIServerSubscriptionTriggerDetailCache() {
		super("itrgd");
	}

	@Override
	protected Object load(CacheHint hint) throws CacheException {
		// The cache's own load path passes no folder id, folder type 0 and no factory name.
		return this.load(hint, null, 0, null);
	}

	public Object load(CacheHint hint, String folderId, int folderType, String factoryName) throws CacheException {
		// Errors are wrapped twice on the way out: an API exception becomes a WebObjectsException
		// in getFolder, then a CacheException here. A hint that is not a WebIServerSession throws
		// ClassCastException.
		try {
			return getFolder((WebIServerSession) hint, folderId, folderType, factoryName);
		} catch (WebObjectsException e) {
			throw new CacheException(e);
		}
	}

	static WebFolder getFolder(WebIServerSession session, String folderId, int folderType, String factoryId) throws WebObjectsException {
		try {
			String content = WebUtils.getScheduleServer().GetTriggers(session.getSessionID(), 2, true, folderId, folderType, factoryId);
			WebFolderImpl folder = new WebFolderImpl(session.getFactory());
			// Null or empty content yields an empty folder instead of an error.
			if (content != null && content.length() > 0) {
				folder.populate(content);
			}
			return folder;
		} catch (MSTRWebAPIException e) {
			throw new WebObjectsException(e);
		}
	}
}
