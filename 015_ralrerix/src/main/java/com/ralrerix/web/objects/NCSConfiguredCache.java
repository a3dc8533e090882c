/*
 * A lazily created singleton cache under the key "incs" whose load callback treats the hint as a
 * session and asks the subscription server about that session's ID.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.cache.CacheHint;
import com.ralrerix.webapi.MSTRWebAPIException;

/**
 * Caches, per session, the NCS check result returned by the subscription server.
 */
class NCSConfiguredCache extends SessionCacheBase {
	private static NCSConfiguredCache instance;
	/**
	 * Synchronized so that concurrent first calls cannot create two instances.
	 */
	static synchronized NCSConfiguredCache getInstance() {
		if (instance == null) {
			instance = new NCSConfiguredCache();
		}
		return instance;
	}
	
	private NCSConfiguredCache() {
		super("incs");
	}
	
	
	
	protected Object load(CacheHint hint) throws CacheException {
		WebIServerSessionImpl session = (WebIServerSessionImpl) hint;
		try {
			return WebUtils.getSubscriptionServer().CheckNCSCS(session.factory.getIServerSession().getSessionID());
		} catch (MSTRWebAPIException e) {
			throw new CacheException(e);
		} catch (WebObjectsException e) {
			throw new CacheException(e);
		}
	}
}
