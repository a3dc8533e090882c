package com.ralrerix.utils.cache;

import com.ralrerix.utils.FileLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * A cache of what is read from files: an entry is read again when its file has changed. Whether
 * a file changed is checked at most once per {@link CacheRegistry#getDefaultFileRefreshTime()}.
 */
public abstract class FileCacheBase extends CacheBase {

    private final Map<Object, FileState> fileStates = new HashMap<Object, FileState>();

    protected FileCacheBase(String name) {
        super(name);
    }

    /**
     * @return the application path (see {@link FileLoader}) of the file the entry is read from
     */
    protected abstract String getPath(CacheHint hint);

    /**
     * @return the entry read from the file
     */
    protected abstract Object doLoad(CacheHint hint) throws CacheException;

    /**
     * The key of an entry is the path of its file.
     */
    protected Object getKey(CacheHint hint) throws CacheException {
        return getPath(hint);
    }

    protected final Object load(CacheHint hint) throws CacheException {
        String path = getPath(hint);
        long modified = FileLoader.getInstance().getLastModifiedTime(path);
        Object value = doLoad(hint);
        synchronized (fileStates) {
            fileStates.put(getKey(hint), new FileState(path, modified));
        }
        return value;
    }

    @Override
    public Object get(CacheHint hint) throws CacheException {
        Object key = getKey(hint);
        FileState state;
        synchronized (fileStates) {
            state = fileStates.get(key);
        }
        long now = System.currentTimeMillis();
        if (state != null && now - state.lastChecked >= CacheRegistry.getInstance().getDefaultFileRefreshTime()) {
            state.lastChecked = now;
            if (FileLoader.getInstance().getLastModifiedTime(state.path) != state.lastModified) {
                remove(hint);
            }
        }
        return super.get(hint);
    }

    @Override
    public synchronized void clear() {
        super.clear();
        synchronized (fileStates) {
            fileStates.clear();
        }
    }

    private static class FileState {
        final String path;

        final long lastModified;

        long lastChecked = System.currentTimeMillis();

        FileState(String path, long lastModified) {
            this.path = path;
            this.lastModified = lastModified;
        }
    }
}
