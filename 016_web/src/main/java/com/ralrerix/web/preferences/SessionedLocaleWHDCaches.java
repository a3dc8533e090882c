package com.ralrerix.web.preferences;

import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.cache.CacheHint;
import com.ralrerix.web.objects.SessionCacheBase;
import com.ralrerix.web.objects.WebIServerSession;

/**
 * Caches, per session, the warehouse data locale the session resolved (a
 * {@link com.ralrerix.web.objects.localization.WebLocale}); the entry goes with the session.
 */
class SessionedLocaleWHDCaches extends SessionCacheBase {

    private static SessionedLocaleWHDCaches instance;

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    static synchronized SessionedLocaleWHDCaches getInstance() {
        if (instance == null) {
            instance = new SessionedLocaleWHDCaches();
        }
        return instance;
    }

    private SessionedLocaleWHDCaches() {
        super("prfs.lcl.whd", false);
    }

    protected Object load(CacheHint hint) throws CacheException {
        return ((WebIServerSession) hint).getWarehouseDataWebLocale();
    }
}
