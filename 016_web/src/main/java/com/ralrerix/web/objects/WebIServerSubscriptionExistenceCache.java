package com.ralrerix.web.objects;

import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.cache.CacheHint;

/**
 * Caches, per session, whether the user of the session has any subscription (a Boolean).
 */
class WebIServerSubscriptionExistenceCache extends SessionCacheBase {

    private static WebIServerSubscriptionExistenceCache instance;

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    static synchronized WebIServerSubscriptionExistenceCache getInstance() {
        if (instance == null) {
            instance = new WebIServerSubscriptionExistenceCache();
        }
        return instance;
    }

    private WebIServerSubscriptionExistenceCache() {
        super("isubex");
    }

    protected Object load(CacheHint hint) throws CacheException {
        WebIServerSession session = (WebIServerSession) hint;
        try {
            // An unfiltered count, of every delivery type, of the subscriptions the user sees.
            int count = WebIServerSubscriptionContentHelper.getSubscriptionsCount(session.getFactory(), null);
            return Boolean.valueOf(count > 0);
        } catch (WebObjectsException e) {
            throw new CacheException(e);
        }
    }
}
