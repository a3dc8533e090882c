package com.ralrerix.utils.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base class of the caches. A subclass says how a hint gives the key of its entry
 * ({@link #getKey}) and how the entry is loaded ({@link #load}).
 * <p>
 * An entry is kept with the state id the hint held for this cache when it was loaded (or a new
 * one, given to the hint, when the hint held none); a hint holding another state id has the entry
 * loaded again ({@link #reLoad}). Entries kept under {@link #NO_KEY} are not kept: they are loaded
 * on every request.
 * <p>
 * The size and lifetime given to the constructor apply when positive; otherwise the values set for
 * the cache in the cache configuration ({@link CacheRegistry#init}) apply, and without those the
 * cache has no bound. A persistent cache also writes its (serializable) entries to files, read
 * back on a miss, as far as {@link #canUpdate} and {@link #canLoadFromPersistentStore} allow.
 */
public abstract class CacheBase implements Cache {

    /** Key of entries that are not kept. */
    public static final Object NO_KEY = new Object() {
        @Override
        public String toString() {
            return "NO_KEY";
        }
    };

    /** Name shown for the cache; the cache name unless the configuration gives one. */
    public String alias;

    private final String name;

    private final boolean persistent;

    private final String fileNamePrefix;

    private final int maximumSize;

    private long lifetimeMillis;

    private long lastStateId = 0L;

    private final LinkedHashMap<Object, Entry> entries = new LinkedHashMap<Object, Entry>(16, 0.75f, true);

    protected CacheBase() {
        this(null);
    }

    protected CacheBase(String name) {
        this(name, false, -2, -2);
    }

    /**
     * @param name the name the cache is registered under
     * @param persistent whether entries are also written to files
     * @param maximumSize the most entries kept (the least recently used go first)
     * @param lifetime seconds an entry is kept
     */
    protected CacheBase(String name, boolean persistent, int maximumSize, int lifetime) {
        this(name, persistent, maximumSize, lifetime, null);
    }

    /**
     * @param fileNamePrefix the prefix of the files of a persistent cache (the name by default)
     */
    protected CacheBase(String name, boolean persistent, int maximumSize, int lifetime, String fileNamePrefix) {
        this.name = (name == null) ? getClass().getName() : name;
        this.persistent = persistent;
        this.fileNamePrefix = (fileNamePrefix == null) ? this.name : fileNamePrefix;
        CacheRegistry registry = CacheRegistry.getInstance();
        this.maximumSize = (maximumSize > 0) ? maximumSize : registry.getConfiguredInt(this.name, "maxSize", 0);
        int seconds = (lifetime > 0) ? lifetime : registry.getConfiguredInt(this.name, "lifetime", 0);
        this.lifetimeMillis = seconds * 1000L;
        this.alias = registry.getConfiguredString(this.name, "alias", this.name);
        registry.register(this);
    }

    // ------------------------------------------------------------------------------------------
    // What subclasses define
    // ------------------------------------------------------------------------------------------

    /**
     * @return the key of the entry the hint asks for ({@link #NO_KEY} for one not to keep)
     */
    protected abstract Object getKey(CacheHint hint) throws CacheException;

    /**
     * @return the entry for the hint, loaded from where it comes from
     */
    protected abstract Object load(CacheHint hint) throws CacheException;

    /**
     * Loads an entry again when the one cached went stale.
     */
    protected Object reLoad(CacheHint hint, Object value) throws CacheException {
        return load(hint);
    }

    /**
     * Called with each value put in the cache (and each one loaded when {@link #canUpdate} allows);
     * a persistent cache writes it to its file.
     */
    protected void store(CacheHint hint, Object value) throws CacheException {
        Object key = getKey(hint);
        if (persistent && key != NO_KEY && value instanceof Serializable) {
            File file = getFile(key);
            file.getParentFile().mkdirs();
            try {
                ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
                try {
                    out.writeObject(value);
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                throw new CacheException(e);
            }
        }
    }

    /**
     * Called when the entry for the hint is removed.
     */
    protected void unLoad(CacheHint hint) throws CacheException {
    }

    /**
     * @return whether loaded entries for the hint are stored
     */
    protected boolean canUpdate(CacheHint hint) throws CacheException {
        return true;
    }

    /**
     * @return whether a persistent cache may read the entry for the hint from its file
     */
    protected boolean canLoadFromPersistentStore(CacheHint hint) throws CacheException {
        return canUpdate(hint);
    }

    /**
     * Sets how many seconds an entry is kept; 0 or less keeps entries until they are removed.
     */
    public synchronized void setTimeout(int seconds) {
        this.lifetimeMillis = (seconds > 0) ? seconds * 1000L : 0L;
    }

    /**
     * Called regularly (see {@link CacheRegistry}); drops the entries past their lifetime.
     */
    protected void onTimer() {
        if (lifetimeMillis <= 0) {
            return;
        }
        long now = System.currentTimeMillis();
        synchronized (this) {
            for (Iterator<Entry> it = entries.values().iterator(); it.hasNext();) {
                if (now - it.next().loadTime > lifetimeMillis) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Does nothing unless overridden.
     */
    public void onHintClose(CacheHint hint) {
    }

    // ------------------------------------------------------------------------------------------
    // Use
    // ------------------------------------------------------------------------------------------

    public String getName() {
        return name;
    }

    public Object get(CacheHint hint) throws CacheException {
        Object key = getKey(hint);
        if (key == NO_KEY) {
            return load(hint);
        }
        Long hintState = hint.getCacheStateId(name);
        Entry entry;
        synchronized (this) {
            entry = entries.get(key);
        }
        if (entry != null && !isExpired(entry) && (hintState == null || hintState.equals(entry.stateId))) {
            if (hintState == null) {
                hint.setCacheStateId(name, entry.stateId);
            }
            return entry.value;
        }
        Object value = null;
        if (entry == null && persistent && canLoadFromPersistentStore(hint)) {
            value = readStored(key);
        }
        boolean loaded = false;
        if (value == null) {
            value = (entry != null) ? reLoad(hint, entry.value) : load(hint);
            loaded = true;
        }
        if (value != null) {
            keep(key, hint, hintState, value);
            if (loaded && canUpdate(hint)) {
                store(hint, value);
            }
        }
        return value;
    }

    /**
     * Puts a value in the cache for the hint, in place of any entry there.
     */
    public void put(CacheHint hint, Object value) throws CacheException {
        Object key = getKey(hint);
        if (key != NO_KEY) {
            keep(key, hint, hint.getCacheStateId(name), value);
        }
        store(hint, value);
    }

    /**
     * Puts a value in the cache for the hint; the same as {@link #put}.
     */
    public void save(CacheHint hint, Object value) throws CacheException {
        put(hint, value);
    }

    /**
     * Loads the entry for the hint again, whether it is cached or not.
     *
     * @return the entry loaded
     */
    public Object refresh(CacheHint hint) throws CacheException {
        Object key = getKey(hint);
        if (key == NO_KEY) {
            return load(hint);
        }
        Entry entry;
        synchronized (this) {
            entry = entries.get(key);
        }
        Object value = (entry != null) ? reLoad(hint, entry.value) : load(hint);
        if (value != null) {
            keep(key, hint, null, value);
            if (canUpdate(hint)) {
                store(hint, value);
            }
        }
        return value;
    }

    public boolean contains(CacheHint hint) throws CacheException {
        Object key = getKey(hint);
        synchronized (this) {
            return key != NO_KEY && entries.containsKey(key);
        }
    }

    /**
     * Removes the entry for the hint from memory.
     */
    public void remove(CacheHint hint) throws CacheException {
        Object key = getKey(hint);
        synchronized (this) {
            entries.remove(key);
        }
        unLoad(hint);
    }

    /**
     * Removes the entry kept under the key from memory, without telling {@link #unLoad}.
     */
    protected synchronized void remove(Object key) {
        entries.remove(key);
    }

    /**
     * Removes the entry for the hint from memory and from the files of a persistent cache.
     */
    public void delete(CacheHint hint) throws CacheException {
        remove(hint);
        if (persistent) {
            getFile(getKey(hint)).delete();
        }
    }

    public synchronized void clear() {
        entries.clear();
    }

    public synchronized int size() {
        return entries.size();
    }

    // ------------------------------------------------------------------------------------------

    private void keep(Object key, CacheHint hint, Long hintState, Object value) {
        Long stateId = hintState;
        synchronized (this) {
            if (stateId == null) {
                stateId = Long.valueOf(++lastStateId);
            }
            entries.put(key, new Entry(value, stateId));
            if (maximumSize > 0) {
                List<Object> eldest = new ArrayList<Object>();
                Iterator<Map.Entry<Object, Entry>> it = entries.entrySet().iterator();
                for (int excess = entries.size() - maximumSize; excess > 0 && it.hasNext(); excess--) {
                    eldest.add(it.next().getKey());
                }
                entries.keySet().removeAll(eldest);
            }
        }
        if (hintState == null) {
            hint.setCacheStateId(name, stateId);
        }
    }

    private boolean isExpired(Entry entry) {
        return lifetimeMillis > 0 && System.currentTimeMillis() - entry.loadTime > lifetimeMillis;
    }

    private Object readStored(Object key) {
        File file = getFile(key);
        if (!file.isFile()) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (IOException | ClassNotFoundException e) {
            // an unreadable file is loaded again
            return null;
        }
    }

    private File getFile(Object key) {
        String digest;
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(String.valueOf(key).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            digest = hex.toString();
        } catch (NoSuchAlgorithmException e) {
            digest = Integer.toHexString(String.valueOf(key).hashCode());
        }
        return new File(CacheRegistry.getInstance().getStoreDirectory(), fileNamePrefix + "_" + digest + ".ser");
    }

    private static class Entry {
        final Object value;

        final Long stateId;

        final long loadTime = System.currentTimeMillis();

        Entry(Object value, Long stateId) {
            this.value = value;
            this.stateId = stateId;
        }
    }
}
