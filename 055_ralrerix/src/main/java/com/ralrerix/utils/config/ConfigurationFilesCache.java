/*
 * Keeps one configuration element per file path and element class in a shared cache, building each
 * through the class's no-argument constructor and load. getConfiguration returns the cached
 * element but, at most once per file refresh interval per key, asks it whether its files changed
 * and, if so, drops and rebuilds it.
 */
package com.ralrerix.utils.config;

import com.ralrerix.utils.cache.CacheBase;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.cache.CacheHint;
import com.ralrerix.utils.cache.CacheRegistry;
import com.ralrerix.utils.cache.SimpleHint;

import java.util.HashMap;
import java.util.Map;

/**
 * The configuration files read into configuration elements, by path and class. A configuration
 * whose file changed is read again; files are checked at most once per
 * {@link CacheRegistry#getDefaultFileRefreshTime()}.
 */
public class ConfigurationFilesCache extends CacheBase {

    private static final ConfigurationFilesCache INSTANCE = new ConfigurationFilesCache();

    /**
     * Time in milliseconds of the last dirty check per cache key, guarded by its own monitor
     * because the static getters may run on many threads.
     */
    private final Map<Object, Long> lastChecked = new HashMap<Object, Long>();

    private ConfigurationFilesCache() {
        super("configurationFiles");
    }

    public static ConfigurationFilesCache getInstance() {
        return INSTANCE;
    }

    /**
     * @return the configuration in the file, read into an element of the class
     * @throws CacheException if it can't be read
     */
    public static AbstractConfigurationElement getConfiguration(String path, Class configurationClass) throws CacheException {
        ConfigurationHint hint = new ConfigurationHint(path, configurationClass);
        AbstractConfigurationElement configuration = (AbstractConfigurationElement) INSTANCE.get(hint);
        // isCheckDue runs before isDirty so files are checked at most once per refresh interval; a
        // due check is recorded even when the element proves clean.
        if (configuration != null && INSTANCE.isCheckDue(hint.getHint()) && configuration.isDirty()) {
            // Dropping the entry makes the get below read the changed file again through load.
            INSTANCE.remove(hint);
            configuration = (AbstractConfigurationElement) INSTANCE.get(hint);
        }
        return configuration;
    }

    /**
     * Drops the configuration, so it is read again when next asked for.
     */
    public static void removeConfiguration(String path, Class configurationClass) {
        INSTANCE.remove(new ConfigurationHint(path, configurationClass).getHint());
    }

    private boolean isCheckDue(Object key) {
        long now = System.currentTimeMillis();
        synchronized (lastChecked) {
            Long last = lastChecked.get(key);
            // With a refresh time of 5000 ms and a last check at 1000, a call at 4000 gives 3000,
            // under the limit, so false; a call at 7000 gives 6000, so 7000 is stored and true
            // returned.
            if (last != null && now - last.longValue() < CacheRegistry.getInstance().getDefaultFileRefreshTime()) {
                return false;
            }
            lastChecked.put(key, Long.valueOf(now));
            return true;
        }
    }

    @Override
    protected Object getKey(CacheHint hint) {
        return ((ConfigurationHint) hint).getHint();
    }

    @Override
    protected Object load(CacheHint hint) throws CacheException {
        ConfigurationHint configurationHint = (ConfigurationHint) hint;
        try {
            // setAccessible lets classes with a private no-argument constructor be built; a class
            // without one ends in the ReflectiveOperationException branch.
            java.lang.reflect.Constructor constructor = configurationHint.configurationClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            AbstractConfigurationElement configuration = (AbstractConfigurationElement) constructor.newInstance();
            configuration.load(configurationHint.path);
            return configuration;
        } catch (ConfigException e) {
            throw new CacheException(e);
        } catch (ReflectiveOperationException e) {
            throw new CacheException("Can't create a configuration of " + configurationHint.configurationClass.getName(), e);
        }
    }

    private static class ConfigurationHint extends SimpleHint {
        final String path;

        final Class configurationClass;

        ConfigurationHint(String path, Class configurationClass) {
            // Class name and path joined by a newline form the key, so one file read into two
            // classes gives two entries.
            super(configurationClass.getName() + "\n" + path);
            this.path = path;
            this.configurationClass = configurationClass;
        }
    }
}
