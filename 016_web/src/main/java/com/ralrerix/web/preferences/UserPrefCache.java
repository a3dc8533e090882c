package com.ralrerix.web.preferences;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.cache.CacheHint;
import com.ralrerix.web.objects.SessionCacheBase;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;

/**
 * The values of the user level: what a user set for all projects. They are kept by user, not by
 * session, and written to the cache's files (prefix "prfu") when saved, so they outlast the session.
 * Registered under "prfs.user" for the "src" entries of the definitions.
 */
class UserPrefCache extends SessionCacheBase {

    private static UserPrefCache instance;

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    static synchronized UserPrefCache getInstance() {
        if (instance == null) {
            instance = new UserPrefCache();
        }
        return instance;
    }

    private UserPrefCache() {
        super("prfs.user", "prfu");
    }

    /**
     * The server, the user.
     */
    protected Object getKey(CacheHint hint) throws CacheException {
        WebIServerSession session = (WebIServerSession) hint;
        try {
            if (StringUtils.isEmpty(session.getSessionID(false))) {
                return NO_KEY;
            }
            WebObjectInfo user = session.getUserInfo();
            if (user == null || StringUtils.isEmpty(user.getID())) {
                return NO_KEY;
            }
            String key = session.getServerName() + StringUtils.NEWLINE + user.getID();

            return key;
        } catch (WebObjectsException e) {
            throw new CacheException(e);
        }
    }

    /**
     * A user who set nothing yet has an empty map.
     */
    protected Object load(CacheHint hint) throws CacheException {
        PreferencesMap map = new PreferencesMap("prfs.user", EnumPreferenceLevels.USER);
        map.setCache(this);
        return map;
    }

    /**
     * A map read back from the cache's files is saved through this cache again.
     */
    public Object get(CacheHint hint) throws CacheException {
        Object value = super.get(hint);
        if (value instanceof PreferencesMap) {
            ((PreferencesMap) value).setCache(this);
        }
        return value;
    }
}
