package com.ralrerix.web.objects;

import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.cache.CacheHint;
import com.ralrerix.webapi.MSTRWebAPIException;

/**
 * Single shared cache, under the name "itrg", that loads the trigger folder of a session without
 * the trigger details (WebIServerSubscriptionTriggerDetailCache keeps the folder with them).
 */
class WebIServerSubscriptionTriggerCache extends SessionCacheBase {
	private static WebIServerSubscriptionTriggerCache theInstance = new WebIServerSubscriptionTriggerCache();

	static WebIServerSubscriptionTriggerCache getInstance() {
		return theInstance;
	}

	private WebIServerSubscriptionTriggerCache() {
		super("itrg");
	}

	@Override
	protected Object load(CacheHint hint) throws CacheException {
		try {
			// the hint is the session; all triggers, in no particular folder
			return getFolder((WebIServerSession) hint, null, 0, null);
		} catch (WebObjectsException e) {
			throw new CacheException(e);
		}
	}

	static WebFolder getFolder(WebIServerSession session, String folderId, int folderType, String factoryId) throws WebObjectsException {
		try {
			String content = WebUtils.getScheduleServer().GetTriggers(session.getSessionID(), 2, false, folderId, folderType, factoryId);
			WebFolderImpl folder = new WebFolderImpl(session.getFactory());
			// Empty or null content gives an empty folder instead of an error.
			if (content != null && content.length() > 0) {
				folder.populate(content);
			}
			return folder;
		} catch (MSTRWebAPIException e) {
			throw new WebObjectsException(e);
		}
	}
}
