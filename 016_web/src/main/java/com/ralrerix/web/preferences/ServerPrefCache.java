package com.ralrerix.web.preferences;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.cache.CacheBase;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.cache.CacheHint;
import com.ralrerix.web.objects.WebIServerSession;

/**
 * The values of the server level for the preferences of a session: the administrator values set for
 * the session's server, kept in {@link UnsessionedCaches#getServer()}, whose map this cache hands out by session.
 * Registered under "prfs.srv" for the "src" entries of the definitions.
 */
class ServerPrefCache extends CacheBase {

    private static ServerPrefCache instance;

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    static synchronized ServerPrefCache getInstance() {
        if (instance == null) {
            instance = new ServerPrefCache();
        }
        return instance;
    }

    private ServerPrefCache() {
        super("prfs.srv", false, -3, -2);
    }

    protected Object getKey(CacheHint hint) throws CacheException {
        String serverName = ((WebIServerSession) hint).getServerName();
        // A session without a server has no server level.
        return StringUtils.isEmpty(serverName) ? NO_KEY : serverName;
    }

    protected Object load(CacheHint hint) throws CacheException {
        return UnsessionedCaches.getInstance().getServer().get(hint);
    }
}
