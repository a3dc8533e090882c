package com.ralrerix.utils.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The caches of the application, by name. Every {@link CacheBase} registers itself when it is
 * created; the registry calls their {@link CacheBase#onTimer()} once a minute.
 * <p>
 * The cache configuration (a properties file, see {@link #init}) may set, per cache name:
 * <code>name.alias</code>, <code>name.maxSize</code> and <code>name.lifetime</code> (seconds);
 * and <code>storeDirectory</code>, where persistent caches write their files.
 */
public class CacheRegistry {

    private static final long TIMER_PERIOD = 60 * 1000L;

    private static final CacheRegistry INSTANCE = new CacheRegistry();

    private final Map<String, Cache> caches = new LinkedHashMap<String, Cache>();

    private volatile Properties configuration = new Properties();

    private volatile long defaultFileRefreshTime = 10 * 1000L;

    private Timer timer;

    private CacheRegistry() {
    }

    public static CacheRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Reads the cache configuration; caches created afterwards use it.
     *
     * @param path the path of the properties file
     */
    public static void init(String path) {
        Properties properties = new Properties();
        File file = new File(path);
        if (file.isFile()) {
            try {
                InputStream in = new FileInputStream(file);
                try {
                    properties.load(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                // the caches keep their own settings
            }
        }
        INSTANCE.configuration = properties;
    }

    /**
     * Registers a cache under its name, in place of one registered under that name before.
     */
    void register(Cache cache) {
        synchronized (caches) {
            caches.put(cache.getName(), cache);
            if (timer == null) {
                timer = new Timer("CacheRegistry", true);
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        for (Cache registered : getCaches()) {
                            if (registered instanceof CacheBase) {
                                try {
                                    ((CacheBase) registered).onTimer();
                                } catch (RuntimeException e) {
                                    // one cache must not stop the others
                                }
                            }
                        }
                    }
                }, TIMER_PERIOD, TIMER_PERIOD);
            }
        }
    }

    public boolean isCacheAvailable(String name) {
        synchronized (caches) {
            return caches.containsKey(name);
        }
    }

    /**
     * @return the cache registered under the name, null if none
     */
    public Cache getCache(String name) {
        synchronized (caches) {
            return caches.get(name);
        }
    }

    public Collection<Cache> getCaches() {
        synchronized (caches) {
            List<Cache> all = new ArrayList<Cache>(caches.values());
            return all;
        }
    }

    /**
     * @param millis how long file-based caches trust a file before checking whether it changed;
     *            0 checks on every access
     */
    public void setDefaultFileRefreshTime(long millis) {
        this.defaultFileRefreshTime = millis;
    }

    public long getDefaultFileRefreshTime() {
        return defaultFileRefreshTime;
    }

    /**
     * @return the configured value <code>cacheName.setting</code>, or the default
     */
    String getConfiguredString(String cacheName, String setting, String defaultValue) {
        return configuration.getProperty(cacheName + "." + setting, defaultValue);
    }

    int getConfiguredInt(String cacheName, String setting, int defaultValue) {
        String value = getConfiguredString(cacheName, setting, null);
        if (value != null) {
            try {
                return Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                // the default applies
            }
        }
        return defaultValue;
    }

    /**
     * @return where persistent caches write their files
     */
    File getStoreDirectory() {
        return new File(configuration.getProperty("storeDirectory",
                new File(System.getProperty("java.io.tmpdir"), "ralrerix-caches").getPath()));
    }
}
