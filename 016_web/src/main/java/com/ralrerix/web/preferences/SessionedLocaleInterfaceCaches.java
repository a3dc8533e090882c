package com.ralrerix.web.preferences;

import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.cache.CacheHint;
import com.ralrerix.web.objects.SessionCacheBase;
import com.ralrerix.web.objects.WebIServerSession;

/**
 * Caches, per session, the interface (display) locale the session resolved (a
 * {@link com.ralrerix.web.objects.localization.WebLocale}); the entry goes with the session.
 */
class SessionedLocaleInterfaceCaches extends SessionCacheBase {

    private static SessionedLocaleInterfaceCaches instance;

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    static synchronized SessionedLocaleInterfaceCaches getInstance() {
        if (instance == null) {
            instance = new SessionedLocaleInterfaceCaches();
        }
        return instance;
    }

    private SessionedLocaleInterfaceCaches() {
        super("prfs.lcl.ui", false);
    }

    protected Object load(CacheHint hint) throws CacheException {
        return ((WebIServerSession) hint).getDisplayWebLocale();
    }
}
