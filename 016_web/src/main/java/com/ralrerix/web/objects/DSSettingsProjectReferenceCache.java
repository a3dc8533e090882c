package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.cache.CacheHint;

/**
 * Caches, per server and project, the reference of the project in the active server definition,
 * which holds the project's delivery (subscription) settings by module.
 */
class DSSettingsProjectReferenceCache extends ProjectCacheBase {

    private static DSSettingsProjectReferenceCache instance;

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    static synchronized DSSettingsProjectReferenceCache getInstance() {
        if (instance == null) {
            instance = new DSSettingsProjectReferenceCache();
        }
        return instance;
    }

    private DSSettingsProjectReferenceCache() {
        super("dsspr");
    }

    protected Object load(CacheHint hint) throws CacheException {
        return loadProjectReference((WebIServerSession) hint);
    }

    /**
     * @return the reference of the session's project in the active server definition, or null
     *         when the session has no project
     */
    static WebProjectReference loadProjectReference(WebIServerSession session) throws CacheException {
        try {
            String projectID = session.getProjectID();
            if (StringUtils.isEmpty(projectID)) {
                return null;
            }
            WebServerDef serverDef = session.getFactory().getObjectSource().getActiveServerDef();
            return serverDef.getProjectReferences().itemByID(projectID);
        } catch (WebObjectsException e) {
            throw new CacheException(e);
        }
    }
}
