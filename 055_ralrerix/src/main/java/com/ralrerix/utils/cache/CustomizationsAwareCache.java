package com.ralrerix.utils.cache;

import com.ralrerix.utils.Customizations;

import java.util.Observable;
import java.util.Observer;

/**
 * A cache of what customizations (plug-ins) may change: it is cleared whenever the
 * customizations are read again. The hint is the key of its entry.
 */
public abstract class CustomizationsAwareCache extends CacheBase implements Observer {

    /**
     * @see CacheBase#CacheBase(String, boolean, int, int)
     */
    protected CustomizationsAwareCache(String name, int maximumSize, int lifetime) {
        super(name, false, maximumSize, lifetime);
        Customizations.getInstance().addObserver(this);
    }

    protected Object getKey(CacheHint hint) throws CacheException {
        return hint;
    }

    /**
     * Clears the cache when the customizations change.
     */
    public void update(Observable source, Object argument) {
        clear();
    }
}
