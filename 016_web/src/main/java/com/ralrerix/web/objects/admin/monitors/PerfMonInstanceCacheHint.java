package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.utils.cache.CacheHint;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Per-server hint that keeps one cache state ID for each node key.
 */
class PerfMonInstanceCacheHint implements CacheHint {
   /** 
    * Store cacheStateId for all nodes 
    */
   private Map cacheStateIdMap;
   private String serverName;

   /**
    * Constructor.
    * @param server server name, stored in upper case
    */
   protected PerfMonInstanceCacheHint(String server) {
      // A raw HashMap accepts a null key and null values; unsynchronized, so concurrent writers
      // need outside locking.
      cacheStateIdMap = new HashMap();
      // Upper-casing with the default locale makes the stored name depend on the JVM locale; a
      // null server throws NullPointerException.
      serverName = server.toUpperCase(Locale.getDefault());
   }
   
   String getServerName() {
      return serverName;
   }

   /**
    * This method returns the cache state ID corresponding to a node.
    * @param key serverdefName
    * @return the store cacheStateId
    */
   public Long getCacheStateId(String key) {
      // Returns null both for an unknown key and for a key stored with a null ID.
      return (Long)cacheStateIdMap.get(key);
   }
   
   /**
    * This method sets cache state ID corresponding to a node.
    * @param key serverdefName
    * @param cacheStateId cache state ID to store
    */
   public void setCacheStateId(String key, Long cacheStateId) {
      // Setting an existing key replaces the earlier ID.
      cacheStateIdMap.put(key, cacheStateId);
   }
   
}
