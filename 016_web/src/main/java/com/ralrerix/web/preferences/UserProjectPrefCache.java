package com.ralrerix.web.preferences;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.cache.CacheHint;
import com.ralrerix.web.objects.SessionCacheBase;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;

/**
 * The values of the user in a project level: what a user set for one project. They are kept by user, not by
 * session, and written to the cache's files (prefix "prfp") when saved, so they outlast the session.
 * Registered under "prfs.usrprj" for the "src" entries of the definitions.
 */
class UserProjectPrefCache extends SessionCacheBase {

    private static UserProjectPrefCache instance;

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    static synchronized UserProjectPrefCache getInstance() {
        if (instance == null) {
            instance = new UserProjectPrefCache();
        }
        return instance;
    }

    private UserProjectPrefCache() {
        super("prfs.usrprj", "prfp");
    }

    /**
     * The server, the user and the project.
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
            String projectID = session.getProjectID();
            // A session without a project has no level of the user in a project.
            if (StringUtils.isEmpty(projectID)) {
                return NO_KEY;
            }
            key = key + StringUtils.NEWLINE + projectID;
            return key;
        } catch (WebObjectsException e) {
            throw new CacheException(e);
        }
    }

    /**
     * A user who set nothing yet has an empty map.
     */
    protected Object load(CacheHint hint) throws CacheException {
        PreferencesMap map = new PreferencesMap("prfs.usrprj", EnumPreferenceLevels.USER_PROJECT);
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
