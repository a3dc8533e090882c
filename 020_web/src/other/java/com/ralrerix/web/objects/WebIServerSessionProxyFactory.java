/*
 * Wraps an underlying session in proxies that report their own project ID and, optionally, their
 * own user, and builds string cache keys that tell such proxies apart. A proxy that records cache
 * state registers itself in the shared sessionProxies cache under the underlying session's ID.
 * cleanupCacheProxies later fetches that set for a session and cleans the cache-state keys each
 * proxy recorded.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.cache.CacheBase;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.cache.CacheHint;
import com.ralrerix.web.objects.admin.users.WebUser;

import java.util.HashSet;
import java.util.Set;

/**
 * Creates session proxies that carry their own project ID (and optionally
 * their own user) on top of an underlying session.
 */
public class WebIServerSessionProxyFactory {

    /**
     * Shared by every proxy: maps an underlying session ID to the set of proxies that have stored
     * cache state for that session.
     */
    static SessionProxies sessionProxies = new SessionProxies();

    public static WebIServerSessionProxyFactory getInstance() {
        return instance;
    }

    public WebIServerSession newInstance(WebIServerSession session, String proxyProjectDSSID) {
        return new WebIServerSessionProxyImpl(session, proxyProjectDSSID);
    }

    public WebIServerSession newInstance(WebIServerSession session, WebUser proxyUser, String proxyProjectDSSID) {
        return new WebIServerSessionProxyImpl(session, proxyUser, proxyProjectDSSID);
    }

    /**
     * Joins the session ID, the project ID and, for a proxy with a proxy user, the user ID,
     * separated by newlines, leaving out empty parts. For example, session S1 with project P1 and
     * proxy user U1 gives S1, P1 and U1 on three lines, while the same session with no project and
     * no proxy user gives just S1. A null session gives null, and a session with no ID yet gives
     * NO_KEY.
     */
    public static Object getCacheKey(WebIServerSession session) throws WebObjectsException {
        if (session != null) {
            StringBuilder buf = new StringBuilder();
            if (StringUtils.isEmpty(session.getSessionID(false))) {
                return CacheBase.NO_KEY;
            }

            buf.append(session.getSessionID());

            String projectID = session.getProjectID();
            if (StringUtils.isNotEmpty(projectID)) {
                buf.append("\n");
                buf.append(projectID);
            }

            if (session instanceof WebIServerSessionProxyFactory.Proxy) {
                if (((WebIServerSessionProxyFactory.Proxy) session).hasProxyUser()) {
                    if (session.getUserInfo() != null) {
                        String userID = session.getUserInfo().getID();
                        if (StringUtils.isNotEmpty(userID)) {
                            buf.append("\n");
                            buf.append(userID);
                        }
                    }
                }
            }
            return buf.toString();
        }

        return null;
    }

    /**
     * The try wraps the whole loop, so a CacheException ends it and the proxies after the failing
     * one are not cleaned.
     */
    static void cleanupCacheProxies(WebSessionInfo caller) {
        try {
            for (WebIServerSessionProxyImpl proxiedSession : sessionProxies.get(caller)) {
                WebSessionInfoImpl.cleanupCaches(proxiedSession.cacheState.keySet().iterator(), proxiedSession);
            }
        } catch (CacheException e) {
            // Not much to do here.
        }
    }

    /**
     * Keyed by the session ID of the hint, which must be a WebIServerSession. A session ID not yet
     * present is loaded as a new empty set.
     */
    static class SessionProxies extends CacheBase {
        SessionProxies() throws IllegalArgumentException {
            super("pxs", false, -2, -1);
        }

        @Override
        protected String getKey(CacheHint hint) throws CacheException {
            try {
                return ((WebIServerSession) hint).getSessionID();
            } catch (WebObjectsException e) {
                throw new CacheException(e);
            }
        }

        @Override
        protected Set<WebIServerSessionProxyImpl> load(CacheHint hint) throws CacheException {
            return new HashSet<WebIServerSessionProxyImpl>();
        }

        @SuppressWarnings("unchecked")
        @Override
        public Set<WebIServerSessionProxyImpl> get(CacheHint hint) throws CacheException {
            return (Set<WebIServerSessionProxyImpl>) super.get(hint);
        }
    }

    public interface Proxy {
        WebIServerSession getUnderlyingSession();

        boolean hasProxyUser();
    };

    private static WebIServerSessionProxyFactory instance = new WebIServerSessionProxyFactory();
}
