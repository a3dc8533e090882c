package com.ralrerix.web.preferences;

import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.cache.CacheHint;
import com.ralrerix.web.objects.SessionCacheBase;
import com.ralrerix.web.objects.WebIServerSession;

/**
 * Caches, per session, the messages locale the session resolved (a
 * {@link com.ralrerix.web.objects.localization.WebLocale}); the entry goes with the session.
 */
class SessionedLocaleMessagesCaches extends SessionCacheBase {

    private static SessionedLocaleMessagesCaches instance;

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    static synchronized SessionedLocaleMessagesCaches getInstance() {
        if (instance == null) {
            instance = new SessionedLocaleMessagesCaches();
        }
        return instance;
    }

    private SessionedLocaleMessagesCaches() {
        super("prfs.lcl.msg", false);
    }

    protected Object load(CacheHint hint) throws CacheException {
        return ((WebIServerSession) hint).getMessagesWebLocale();
    }
}
