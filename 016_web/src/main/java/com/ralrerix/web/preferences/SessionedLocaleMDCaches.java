package com.ralrerix.web.preferences;

import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.cache.CacheHint;
import com.ralrerix.web.objects.SessionCacheBase;
import com.ralrerix.web.objects.WebIServerSession;

/**
 * Caches, per session, the metadata locale the session resolved (a
 * {@link com.ralrerix.web.objects.localization.WebLocale}); the entry goes with the session.
 */
class SessionedLocaleMDCaches extends SessionCacheBase {

    private static SessionedLocaleMDCaches instance;

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    static synchronized SessionedLocaleMDCaches getInstance() {
        if (instance == null) {
            instance = new SessionedLocaleMDCaches();
        }
        return instance;
    }

    private SessionedLocaleMDCaches() {
        super("prfs.lcl.md", false);
    }

    protected Object load(CacheHint hint) throws CacheException {
        return ((WebIServerSession) hint).getMetadataWebLocale();
    }
}
