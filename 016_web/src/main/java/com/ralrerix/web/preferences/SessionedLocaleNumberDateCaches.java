package com.ralrerix.web.preferences;

import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.cache.CacheHint;
import com.ralrerix.web.objects.SessionCacheBase;
import com.ralrerix.web.objects.WebIServerSession;

/**
 * Caches, per session, the number and date locale the session resolved (a
 * {@link com.ralrerix.web.objects.localization.WebLocale}); the entry goes with the session.
 */
class SessionedLocaleNumberDateCaches extends SessionCacheBase {

    private static SessionedLocaleNumberDateCaches instance;

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    static synchronized SessionedLocaleNumberDateCaches getInstance() {
        if (instance == null) {
            instance = new SessionedLocaleNumberDateCaches();
        }
        return instance;
    }

    private SessionedLocaleNumberDateCaches() {
        super("prfs.lcl.nd", false);
    }

    protected Object load(CacheHint hint) throws CacheException {
        return ((WebIServerSession) hint).getNumberWebLocale();
    }
}
