package com.ralrerix.utils.cache;

/**
 * A named cache of objects, each kept under a key taken from a {@link CacheHint}.
 */
public interface Cache {

    public String getName();

    /**
     * @return the entry for the hint, loaded when it is not cached (or stale)
     */
    public Object get(CacheHint hint) throws CacheException;

    /**
     * @return whether an entry for the hint is cached
     */
    public boolean contains(CacheHint hint) throws CacheException;

    /**
     * Drops every entry.
     */
    public void clear();

    /**
     * Called when a hint (a session, for example) goes away.
     */
    public void onHintClose(CacheHint hint);
}
