package com.ralrerix.utils.cache;

/**
 * What a cache entry is asked for by: the cache takes the key of the entry from it and loads the
 * entry with it.
 * <p>
 * A hint also carries, per cache, the state id of the entry it last saw: an entry loaded for a
 * hint is kept with the hint's state id, and is loaded again when the hint later reports another
 * one.
 */
public interface CacheHint {

    /** State id of hints whose entries never go stale through the hint. */
    public static final Long ZERO_STATE_ID = Long.valueOf(0L);

    /**
     * @param cacheName the name of the cache
     * @return the state id the hint holds for that cache, null if none
     */
    public Long getCacheStateId(String cacheName);

    /**
     * Called by the cache with the state id of the entry it gave the hint.
     */
    public void setCacheStateId(String cacheName, Long stateId);
}
