package com.ralrerix.web.preferences;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.cache.CacheBase;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.cache.CacheHint;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;

/**
 * The values of the project level for the preferences of a session: the administrator values set for
 * the session's project on its server, kept in {@link UnsessionedCaches#getProject()}, whose map this cache hands out by session.
 * Registered under "prfs.prj" for the "src" entries of the definitions.
 */
class ProjectPrefCache extends CacheBase {

    private static ProjectPrefCache instance;

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    static synchronized ProjectPrefCache getInstance() {
        if (instance == null) {
            instance = new ProjectPrefCache();
        }
        return instance;
    }

    private ProjectPrefCache() {
        super("prfs.prj", false, -3, -2);
    }

    protected Object getKey(CacheHint hint) throws CacheException {
        WebIServerSession session = (WebIServerSession) hint;
        try {
            String serverName = session.getServerName();
            String projectID = session.getProjectID();
            // A session without a server or a project has no project level.
            if (StringUtils.isEmpty(serverName) || StringUtils.isEmpty(projectID)) {
                return NO_KEY;
            }
            return serverName + StringUtils.NEWLINE + projectID;
        } catch (WebObjectsException e) {
            throw new CacheException(e);
        }
    }

    protected Object load(CacheHint hint) throws CacheException {
        return UnsessionedCaches.getInstance().getProject().get(hint);
    }
}
