/*
 * Keeps one shared keyed pool of Cognos clients, with a separate set of clients for each distinct
 * connection-settings key.
 */
package com.norrirex.jdbc.cognos;

import org.apache.commons.pool2.KeyedPooledObjectFactory;
import org.apache.commons.pool2.impl.GenericKeyedObjectPool;

class CognosClientPool extends GenericKeyedObjectPool<CognosConnectionSettings, CognosClient> {
  private static CognosClientPool singleton = new CognosClientPool(CognosClientFactory.getIntsance());
  
  static CognosClientPool getIntance() {
    return singleton;
  }
  
  private CognosClientPool(KeyedPooledObjectFactory<CognosConnectionSettings, CognosClient> factory) {
    super(factory);
    
    setMinIdlePerKey(4);
    setMaxIdlePerKey(32);
    setMaxTotalPerKey(1024);
    setMaxTotal(4096);
    // Idle clients become evictable after 300000*10 = 3,000,000 ms, or 50 minutes; the evictor
    // runs every 300,000 ms, or 5 minutes.
    setMinEvictableIdleTimeMillis(300000*10);
    setTimeBetweenEvictionRunsMillis(300000);
    setBlockWhenExhausted(true);
    setMaxWaitMillis(8000);
    setLifo(false);
    setTestOnBorrow(true);
  }

}
