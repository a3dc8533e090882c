/*
 * Holds one shared string-keyed cache, built on CacheBase, of values that callers store through
 * put. Each public method wraps its string in a new SimpleHint. Any CacheException is absorbed:
 * get returns null, contains returns false, and delete and put do nothing.
 */
package com.ralrerix.web.platform;

import com.ralrerix.utils.cache.CacheBase;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.cache.CacheHint;
import com.ralrerix.utils.cache.SimpleHint;

public class RandomNumberMap extends CacheBase {
    private static final RandomNumberMap instance = new RandomNumberMap();

    private RandomNumberMap() {
        super("randNumMap", false, -2, -3);
    }

    public static RandomNumberMap getInstance() {
        return instance;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.utils.cache.CacheBase#getKey(com.ralrerix.utils.cache.CacheHint)
     */
    @Override
    protected Object getKey(CacheHint hint) throws CacheException {
        // The hint object itself is the cache key, so lookups rely on SimpleHint equality between
        // hints built separately from the same string.
        return hint;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.utils.cache.CacheBase#load(com.ralrerix.utils.cache.CacheHint)
     */
    @Override
    protected Object load(CacheHint hint) throws CacheException {
        // No value is built here; it returns null for every hint.
        return null;
    }

    public String get(String randNum) {
        String rtn = null;
        SimpleHint sh = new SimpleHint(randNum);
        try {
            Object obj =  super.get(sh);
            // The stored value comes back through toString, so a non-String value is returned in
            // its string form.
            rtn = obj == null ? null : obj.toString();
        }
        catch(CacheException ce) {
            rtn = null;
        }
        return rtn;
    }

    public boolean contains(String randNum) {
        boolean rtn = false;
        SimpleHint sh = new SimpleHint(randNum);
        try {
            Object obj = super.get(sh);
            if (obj != null)
                rtn = true;
        } catch (CacheException e) {
            rtn = false;
        }
        return rtn;
    }

    public void delete(String randNum) {
        SimpleHint sh = new SimpleHint(randNum);
        try {
            super.delete(sh);
        } catch (CacheException e) {
        }
    }

    public void put(String randNum, Object value) {
        SimpleHint sh = new SimpleHint(randNum);
        try {
            super.put(sh, value);
        } catch (CacheException e) {
        }
    }
}
