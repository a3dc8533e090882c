package com.ralrerix.web.objects;

import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.cache.CacheHint;

/**
 * Caches, per server and project, the reference of the project in the active server definition,
 * read for the project's data import settings.
 */
class DISettingsProjectReferenceCache extends ProjectCacheBase {

    private static DISettingsProjectReferenceCache instance;

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    static synchronized DISettingsProjectReferenceCache getInstance() {
        if (instance == null) {
            instance = new DISettingsProjectReferenceCache();
        }
        return instance;
    }

    private DISettingsProjectReferenceCache() {
        super("dispr");
    }

    protected Object load(CacheHint hint) throws CacheException {
        return DSSettingsProjectReferenceCache.loadProjectReference((WebIServerSession) hint);
    }
}
