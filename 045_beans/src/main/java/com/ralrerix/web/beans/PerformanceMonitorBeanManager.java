package com.ralrerix.web.beans;

import com.ralrerix.utils.cache.CacheBase;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.cache.CacheHint;
import com.ralrerix.utils.log.Level;

import java.util.HashMap;
import java.util.Map;

/**
 * Use a PerformanceMonitorBeanManager to create a reference to a performance monitor.
 *
 */
public class PerformanceMonitorBeanManager
{
    // The performance monitor bean manager is implemented as a singleton.
    // The managerSingleton field maintains the single instance of the
    // manager. The only method to get an instance of the singleton
    // object is getInstance().
    private static PerformanceMonitorBeanManager managerSingleton = new PerformanceMonitorBeanManager();
    
    // The following field holds all the objects that the manager is maintaining.
    // It is initialized in the constructor.
    private PerfMonitorBeanCache persistanceCache;

      // The timeout is set to 10 minutes by default, but can be set from the public setter method.
    private int monitorBeanTimeout = 600;
      
    // idPrefix is prepended to all ids used to identify persistent objects
    // in the cache. Each time a new identifier is created, nextID is incremented by 1.
     private static final String idPrefix = "PerfMonitorBean";
       private int nextID = 1;
          
    private static final String CLASSNAME = "com.ralrerix.web.beans.PerformanceMonitorBeanManager";

    /**
     * Private constructor; use {@linkplain #getInstance()}.
     */
    private PerformanceMonitorBeanManager()
    {
        // There is one cache for the whole process, created once, because the manager is a
        // singleton built eagerly at class load.
        persistanceCache = new PerfMonitorBeanCache("pmbc");
    }

    /**
     * The public method {@linkplain #getInstance()} is the only way to get a reference
     * to the {@linkplain PerformanceMonitorBeanManager}.
     *
     * @return the singleton instance of the manager object
     * @methodType get
     */
    public static PerformanceMonitorBeanManager getInstance()
    {
        return managerSingleton;
    }

    /**
     * Use this method to get a new monitor bean reference. The monitor bean reference can be passed
     * between the client and the server.
     * @methodType get
     */
    public PerformanceMonitorBean newMonitorBean()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "newMonitorBean", "Property value");
        }
        return new PerformanceMonitorBeanImpl();
    }
    
    /**
     * Use the {@linkplain #setMonitorBeanTimeout} to set the timeout in seconds for monitor beans.
     * @methodType set
     */
    public void setMonitorBeanTimeout(int value)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "setMonitorBeanTimeout", "Property value", String.valueOf(value));
        }
        monitorBeanTimeout = value;
        // The new value is passed straight to the cache; it is not checked for zero or negative
        // values.
        persistanceCache.setTimeout(monitorBeanTimeout);
    }
    
    /**
     * Use the {@linkplain #getMonitorBeanTimeout} to get the timeout in seconds for monitor beans.
     * @methodType get
     */
    public int getMonitorBeanTimeout()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "getMonitorBeanTimeout", "Property value", String.valueOf(monitorBeanTimeout));
        }
        return monitorBeanTimeout;
    }
    
    /**
     * Use the {@linkplain #saveMonitorBean} to save the state of a monitor bean.
     * @methodType conv
     */
    public String saveMonitorBean(PerformanceMonitorBean pmb)
        throws CacheException, IllegalArgumentException
    {
        final String MN = "saveMonitorBean";
        final String identifier;

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, MN, "ENTRY");
        }

        if (pmb == null)
        {
            final IllegalArgumentException e = new IllegalArgumentException("Null object passed to save");
            Log.logger.logp(Level.WARNING, CLASSNAME, MN, "EXCEPTION", e);
            throw e;
        }

        // The save method creates a new identifier for the object, adds
        // the object to the cache, and then returns the new identifier.
        synchronized (this)
        {
            // IDs are generated and the entry is stored under the same lock, so two concurrent
            // saves never get the same ID.
            identifier = idPrefix + nextID;
            nextID++;
            // The counter wraps after 100,000,000, for example from "PerfMonitorBean100000000"
            // back to "PerfMonitorBean1". An old ID can then be issued again if its entry is still
            // in the cache.
            if (nextID > 1000000 * 100)
            {
                nextID = 1;
            }
            persistanceCache.put(new MonitorCacheHint(identifier), pmb);
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, MN, "RETURN", identifier);
        }

        return identifier;
    }

    /**
     * Use the {@linkplain #getMonitorBean} to restore the state of a monitor bean previously saved via the
     * {@linkplain #saveMonitorBean} routine.
     * @methodType conv
     */
    public PerformanceMonitorBean getMonitorBean(String identifier)
        throws IllegalArgumentException
    {
        final String MN = "getMonitorBean";

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, MN, "ENTRY", identifier);
        }
        
        final PerformanceMonitorBean result;
        try
        {
            // The load method here always returns null, so a miss, including an expired entry, is
            // reported as the IllegalArgumentException below.
            result = (PerformanceMonitorBean) persistanceCache.get(new MonitorCacheHint(identifier));

            if (result == null)
            {
                final IllegalArgumentException e = new IllegalArgumentException("Cannot find object with identifier " + identifier);
                Log.logger.logp(Level.WARNING, CLASSNAME, MN, "EXCEPTION", e);
                throw e;
            }
            
            return result;
        }
        catch (CacheException e)
        {
            // The CacheException is not attached as the cause; only the identifier shows up in the
            // message.
            throw new IllegalArgumentException("Cannot retrieve object with identifier " + identifier + " from cache.");
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.logp(Level.FINE, CLASSNAME, MN, "RETURN");
            }
        }
    }

    /**
     * Use the {@linkplain #freeMonitorBean} to remove the state of a performance monitor previously saved
     * through a call to {@linkplain #saveMonitorBean}.
     * @methodType conv
     */
    public void freeMonitorBean(String identifier)
    {
        final String MN = "freeMonitorBean";
        
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, MN, "ENTRY", identifier);
        }
        
        try
        {
            // Freeing an unknown or already removed identifier is silently ignored.
            persistanceCache.remove(new MonitorCacheHint(identifier));
        }
        catch (CacheException e)
        {
            // Do nothing - not a big problem.
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.logp(Level.FINE, CLASSNAME, MN, "RETURN");
            }
        }
    }

    static class PerfMonitorBeanCache extends CacheBase
    {
        PerfMonitorBeanCache(String cacheName)
        {
            // The negative limits are passed as they are to CacheBase, and their meaning is
            // defined there.
            super(cacheName, false, -3, -2);
        }
        PerfMonitorBeanCache(String cacheName, boolean tracking,int maxClients, int maxItemsPerClient)
        {
            super(cacheName, tracking, maxClients, maxItemsPerClient);
        }
        protected Object load(CacheHint cacheHint)
        {
            return null;
        }
        protected Object getKey(CacheHint cacheHint)
        {
            // A null or empty identifier maps to NO_KEY instead of being used as a key.
            Object key = NO_KEY;
            final String identifier = ((MonitorCacheHint) cacheHint).getIdentifier();
            if (identifier != null && identifier.length() != 0)
            {
                key = identifier;
            }
            return key;
        }
    }
    
    static class MonitorCacheHint implements CacheHint
    {
        MonitorCacheHint(String identifier)
        {
            _identifier = identifier;
        }

        String getIdentifier()
        {
            return _identifier;
        }

        private String _identifier;
        /**
         * Each hint has its own state map, so state IDs set on one hint are not seen by another
         * hint made for the same identifier.
         */
        private Map cacheStateIdMap = new HashMap();
        public Long getCacheStateId(String key)
        {
            return (Long) cacheStateIdMap.get(key);
        }
        public void setCacheStateId(String key, Long stateId)
        {
            cacheStateIdMap.put(key, stateId);
        }
    }
}
