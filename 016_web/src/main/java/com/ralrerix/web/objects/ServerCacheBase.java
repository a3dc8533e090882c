package com.ralrerix.web.objects;

import com.ralrerix.utils.cache.CacheBase;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.cache.CacheHint;

/**
 * A ServerCacheBase caches objects that are the same for every project of an Intelligence Server:
 * entries are keyed by the server name of the session only. A session without a server name is
 * not cached.
 */
public abstract class ServerCacheBase extends CacheBase {

	protected ServerCacheBase(String instanceName, boolean recyclable, int initialCapacity, int maxActiveSize, String guid)
	{
		super(instanceName, recyclable, initialCapacity, maxActiveSize, guid);
	}

	protected ServerCacheBase(String cacheName)
	{
		super(cacheName, false, -3, -2);
	}

	@Override
	protected Object getKey(CacheHint hint) throws CacheException {
		if (!(hint instanceof WebIServerSession)) {
			throw new CacheException("Hint does not implement WebIServerSession: " + hint);
		}
		String name = ((WebIServerSession) hint).getServerName();
		if ((name == null) || name.length() == 0) {
			return NO_KEY;
		}
		return name;
	}
}
