/*
 * A singleton factory for CRSessionBean that also stores a timeout value, 600 until changed. Each
 * factory method logs at FINE and passes straight through to the matching CRSessionBean
 * constructor, returning a new bean every time. The nested hint and cache classes define how a
 * session identifier maps to a cache key. That key is the identifier string itself, or NO_KEY when
 * the identifier is null or empty.
 */
package com.ralrerix.web.ipa.beans;

import com.ralrerix.macmdmgr.Executor.ExecutorException;
import com.ralrerix.tools.mcdgnstc.pluginapi.DiagnosticException;
import com.ralrerix.utils.cache.CacheBase;
import com.ralrerix.utils.cache.CacheHint;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.tags.Log;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.ipa.IPAException;
import com.ralrerix.web.ipa.IPASessionManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates CRSessionBean instances and holds their timeout setting.
 */
public class CRSessionBeanManager
{
    /**
     * Created eagerly at class load, so getInstance never returns null and needs no locking.
     */
    private static CRSessionBeanManager managerSingleton = new CRSessionBeanManager();

    /**
     * Holds 600 until setCRSessionBeanTimeout replaces it; any int is accepted, including zero or
     * negative values.
     */
    private int mCRSessionBeanTimeout = 600;

    private static final String CLASSNAME = CRSessionBeanManager.class.getName();
    /**
     * Lookup hint carrying the identifier to key on, plus per-cache state ids stored by cache
     * name.
     */
    static class CRSessionCacheHint implements CacheHint
    {
        private String identifier;
        /**
         * getCacheStateId returns null for a cache name that was never set.
         */
        private Map<String, Long> cacheStateIdMap = new HashMap<String, Long>();

        CRSessionCacheHint(String identifier)
        {
            this.identifier = identifier;
        }

        String getIdentifier()
        {
            return identifier;
        }

        public Long getCacheStateId(String cacheName)
        {
            return cacheStateIdMap.get(cacheName);
        }

        public void setCacheStateId(String cacheName, Long stateID)
        {
            cacheStateIdMap.put(cacheName, stateID);
        }
    }

    /**
     * Cache whose load builds nothing and returns null, so entries can only come from an explicit
     * put.
     */
    static class CRSessionBeanCache extends CacheBase
    {
        CRSessionBeanCache(String cacheName)
        {
            // Turns overflow to disk off and hands the two negative limits to CacheBase unchanged.
            super(cacheName, false, -3, -2);
        }

        CRSessionBeanCache(String cacheName, boolean allowOverflowToDisk, int memoryLimit, int numberMaxOfElements)
        {
            super(cacheName, allowOverflowToDisk, memoryLimit, numberMaxOfElements);
        }

        @Override
        protected Object load(CacheHint originalHint)
        {
            return null;
        }

        @Override
        protected Object getKey(CacheHint originalHint)
        {
            // The cast is unchecked, so any other hint type throws ClassCastException. A null or
            // empty identifier maps to NO_KEY; the identifier "abc" maps to the key "abc".
            String id = ((CRSessionCacheHint) originalHint).getIdentifier();
            if (id == null || id.length() == 0)
            {
                return NO_KEY;
            }
            return id;
        }
    }

    /**
     * Private, so the static singleton is the only instance.
     */
    private CRSessionBeanManager()
    {
    }

    public static CRSessionBeanManager getInstance()
    {
        return managerSingleton;
    }

    public CRSessionBean newCRSessionBean(String sessionId, String serverId, IPASessionManager sessionManager, boolean isDiagnosticsLocal) throws DiagnosticException, WebException, ExecutorException, IPAException
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "newCRSessionBean", "Property value");
        }

        // Builds a new bean on each call and stores nothing; isDiagnosticsLocal chooses between
        // the local and the remote executor.
        return new CRSessionBean(serverId, sessionManager, isDiagnosticsLocal);


    }

    public CRSessionBean newCRSessionBeanConnectionLess(String projectId, IPASessionManager sessionManager, boolean isDiagnosticsLocal) throws DiagnosticException, ExecutorException, IPAException
    {

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "newCRSessionBean", "Property value");
        }

        // Only the session manager's locale is passed on, to the project-based constructor.
        return new CRSessionBean(projectId, sessionManager.getLocale(), isDiagnosticsLocal);


    }

    public void setCRSessionBeanTimeout(int aCRSessionBeanTimeout)
    {

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "setCRSessionBeanTimeout", "Property value", String.valueOf(aCRSessionBeanTimeout));
        }

        // Stored as given; reads through getCRSessionBeanTimeout see the new value.
        this.mCRSessionBeanTimeout = aCRSessionBeanTimeout;
    }

    public int getCRSessionBeanTimeout()
    {

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "setCRSessionBeanTimeout", "Property value",
                    String.valueOf(this.mCRSessionBeanTimeout));
        }

        return mCRSessionBeanTimeout;
    }

}
