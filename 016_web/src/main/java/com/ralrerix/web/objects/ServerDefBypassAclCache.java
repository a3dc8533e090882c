package com.ralrerix.web.objects;

import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.cache.CacheHint;

/**
 * Per Intelligence Server, the server definition currently in use. It is read straight from the
 * server (the current definition), not loaded as an object, so the user's access rights on the
 * definition object are not checked: every session can read the settings the server runs with.
 */
public class ServerDefBypassAclCache extends ServerCacheBase {

	private static final ServerDefBypassAclCache _instance = new ServerDefBypassAclCache();

	private ServerDefBypassAclCache() {
		super("sdba");
	}

	public static ServerDefBypassAclCache getInstance() {
		return _instance;
	}

	protected Object load(CacheHint hint) throws CacheException {
		WebIServerSession session = (WebIServerSession) hint;
		try {
			return session.getFactory().getObjectSource().getDefaultServerDef();
		} catch (WebObjectsException e) {
			throw new CacheException(e);
		}
	}
}
