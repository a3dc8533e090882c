/*
 * A singleton that keeps IPAPerformanceMonitorBean objects in a named cache under generated string
 * ids, so a bean can be fetched again by id and later freed. Beans are made with newMonitorBean
 * and registered with saveMonitorBean, which returns the new id. They are read with getMonitorBean
 * and dropped with freeMonitorBean. A missing entry or a cache failure during lookup surfaces as
 * IllegalArgumentException. Building the singleton also sets the cache timeout to 600 and
 * configures the shared PerformanceMonitorManager.
 */
package com.ralrerix.web.ipa.beans;

import com.ralrerix.utils.cache.CacheBase;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.cache.CacheHint;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.tags.Log;
import com.ralrerix.web.objects.admin.monitors.PerformanceMonitorManager;

import java.util.HashMap;
import java.util.Map;

/**
 * A manager that keeps track of Monitor bean instances allows multiple handles to a
 * bean object.
 */
public class IPAPerformanceMonitorBeanManager
{

    /**
     * Built at class load, so the constructor's cache setup and monitor manager configuration run
     * once.
     */
    private static IPAPerformanceMonitorBeanManager managerSingleton = new IPAPerformanceMonitorBeanManager();

    /**
     * Created in the constructor before setMonitorBeanTimeout runs, because that setter writes the
     * timeout into this cache.
     */
    private PerfMonitorBeanCache persistanceCache;
    private int monitorBeanTimeout;

    // monitor bean id counter
    private static final String idPrefix = "IPAPerfMonitorBean";
    /**
     * Next number used for ids; read and advanced only inside the synchronized block of
     * saveMonitorBean.
     */
    private int nextID = 1;

    private static final String CLASSNAME = IPAPerformanceMonitorBeanManager.class.getName();

    /**
     * Lookup hint of the same shape as the one for session beans: an identifier plus per-cache
     * state ids.
     */
    static class MonitorCacheHint implements CacheHint
    {

        private String identifier;
        private Map<String, Long> cacheStateIdMap = new HashMap<String, Long>();

        MonitorCacheHint(String identifier)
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
     * load returns null rather than building a bean. getMonitorBean treats a null from get as an
     * unknown id.
     */
    static class PerfMonitorBeanCache extends CacheBase
    {

        PerfMonitorBeanCache(String cacheName)
        {
            super(cacheName, false, -3, -2);
        }

        PerfMonitorBeanCache(String cacheName, boolean allowOverflowToDisk, int memoryLimit, int numberMaxOfElements)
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
            // The cast is unchecked; a null or empty id maps to NO_KEY.
            String id = ((MonitorCacheHint) originalHint).getIdentifier();
            if (id == null || id.length() == 0)
            {
                return NO_KEY;
            }
            return id;
        }
    }

    private IPAPerformanceMonitorBeanManager()
    {
        // The cache must exist before the timeout call below passes the value on to it.
        persistanceCache = new PerfMonitorBeanCache("ipa_pmbc");
        // set timeout to default
        setMonitorBeanTimeout(600);
        PerformanceMonitorManager.getInstance().setMonitoringFrequency(5000);
        PerformanceMonitorManager.getInstance().setHistorySize(60);
    }

    public static IPAPerformanceMonitorBeanManager getInstance()
    {
        return managerSingleton;
    }

    public IPAPerformanceMonitorBean newMonitorBean()
    {

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "newMonitorBean", "Property value");
        }

        // Returns a fresh bean that is not in the cache until saveMonitorBean is called with it.
        return new IPAPerformanceMonitorBean();
    }

    public void setMonitorBeanTimeout(int aMonitorBeanTimeout)
    {

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "setMonitorBeanTimeout", "Property value", String.valueOf(aMonitorBeanTimeout));
        }

        this.monitorBeanTimeout = aMonitorBeanTimeout;
        // Keeps the cache timeout equal to the stored value; any int is accepted without checks.
        persistanceCache.setTimeout(this.monitorBeanTimeout);
    }

    public int getMonitorBeanTimeout()
    {

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "getMonitorBeanTimeout", "Property value",
                    String.valueOf(this.monitorBeanTimeout));
        }

        return monitorBeanTimeout;
    }

    public IPAPerformanceMonitorBean getMonitorBean(String beanId) throws IllegalArgumentException
    {

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "getMonitorBean", "ENTRY", beanId);
        }

        IPAPerformanceMonitorBean bean = null;

        try
        {
            Object tmp = persistanceCache.get(new MonitorCacheHint(beanId));
            if (tmp == null)
            {
                // Logged at WARNING before it is thrown, so misses appear in the log even when
                // FINE logging is off.
                IllegalArgumentException iae = new IllegalArgumentException("Cannot find object with identifier " + beanId);
                Log.logger.logp(Level.WARNING, CLASSNAME, "getMonitorBean", "EXCEPTION", iae);
                throw iae;
            }

            bean = (IPAPerformanceMonitorBean) tmp;

        }
        catch (CacheException e)
        {
            // Cache errors also become IllegalArgumentException, so callers handle a single
            // exception type.
            throw new IllegalArgumentException("Cannot retrieve object with identifier " + beanId + " from cache.");
        }
        finally
        {

            // Runs on both normal and exceptional exit, so RETURN is logged either way.
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.logp(Level.FINE, CLASSNAME, "getMonitorBean", "RETURN");
            }
        }

        return bean;
    }

    public String saveMonitorBean(IPAPerformanceMonitorBean info) throws CacheException, IllegalArgumentException
    {
        String id = null;

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "saveMonitorBean", "ENTRY");
        }

        if (info == null)
        {
            IllegalArgumentException ex = new IllegalArgumentException("Null object passed to save");
            Log.logger.logp(Level.WARNING, CLASSNAME, "saveMonitorBean", "EXCEPTION", ex);
            throw ex;
        }

        // Locking the manager keeps two concurrent saves from taking the same number.
        synchronized (this)
        {
            // Post-increment, so the first save gets "IPAPerfMonitorBean1". When nextID is
            // 100000000, that value goes into the id, nextID becomes 100000001 and is reset to 1,
            // so the numbers cycle from 1 to 100000000.
            id = idPrefix + nextID++;
            if (nextID > 100000000)
            {
                nextID = 1;
            }

            // A CacheException from put reaches the caller, and the number it would have used is
            // already consumed.
            persistanceCache.put(new MonitorCacheHint(id), info);
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "saveMonitorBean", "RETURN", id);
        }

        return id;
    }

    public void freeMonitorBean(String beanId)
    {

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "freeMonitorBean", "ENTRY", beanId);
        }

        try
        {
            // Any CacheException is swallowed, so this method never reports a failed removal.
            persistanceCache.remove(new MonitorCacheHint(beanId));
        }
        catch (CacheException e)
        {
            // nothing sensible can really be done
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.logp(Level.FINE, CLASSNAME, "freeMonitorBean", "RETURN");
            }
        }

    }
}
