package com.ralrerix.utils.cache;

import com.ralrerix.utils.CustomizationInfo;
import com.ralrerix.utils.Customizations;
import com.ralrerix.utils.FileFinder;
import com.ralrerix.utils.FileLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Properties files read from the class path (a name without ".properties" gets it added), with
 * the properties of the customizations' copies ("/WEB-INF/classes/name" in a plug-in) laid over
 * them. The hints are {@link SimpleHint}s holding the name.
 */
public class PropertiesCache extends CustomizationsAwareCache {

    private static final PropertiesCache INSTANCE = new PropertiesCache();

    private PropertiesCache() {
        super("properties", -2, -2);
    }

    public static PropertiesCache getInstance() {
        return INSTANCE;
    }

    /**
     * @return the properties of the file, null if it can't be found or read
     */
    public static Properties getProperties(String name) {
        try {
            return (Properties) INSTANCE.get(new SimpleHint(name));
        } catch (CacheException e) {
            return null;
        }
    }

    protected Object load(CacheHint hint) throws CacheException {
        String name = String.valueOf(((SimpleHint) hint).getHint());
        String resource = name.endsWith(".properties") ? name : name + ".properties";
        InputStream in = FileFinder.getResourceAsStream(resource);
        if (in == null) {
            throw new CacheException("Properties file not found: " + resource);
        }
        Properties properties = new Properties();
        read(properties, in, resource);
        String applicationPath = "/WEB-INF/classes/" + (resource.startsWith("/") ? resource.substring(1) : resource);
        for (CustomizationInfo info : Customizations.getInstance().getCustomizations()) {
            if (info.isFileCustomized(applicationPath)) {
                InputStream custom = FileLoader.getInstance().getFileInputStream(info.getCustomPath(applicationPath));
                if (custom != null) {
                    read(properties, custom, applicationPath);
                }
            }
        }
        return properties;
    }

    private static void read(Properties properties, InputStream in, String name) throws CacheException {
        try {
            try {
                properties.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new CacheException("Error reading properties file: " + name, e);
        }
    }
}
