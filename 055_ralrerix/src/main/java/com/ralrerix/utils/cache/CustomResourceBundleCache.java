/*
 * Builds and keeps resource bundles whose keys are first looked up in properties read from the
 * customizations' copies of the bundle's files, with the class-path bundle from
 * ResourceBundleCache as the parent behind them. getBundle keeps one merged bundle per name and
 * locale and builds a CustomizedBundle when there is none. The observer registered on
 * Customizations empties the map, so the next call reads the customized files again. Every read
 * and write of the shared map happens while holding the map's monitor.
 */
package com.ralrerix.utils.cache;

import com.ralrerix.utils.CustomizationInfo;
import com.ralrerix.utils.Customizations;
import com.ralrerix.utils.FileLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Resource bundles with the entries of the customizations laid over them: a plug-in's
 * "/WEB-INF/classes/name_locale.properties" (or "name.properties") overrides the keys it holds.
 * Bundles are kept until the customizations are read again.
 */
public class CustomResourceBundleCache {

    private static final Map<String, ResourceBundle> bundles = new HashMap<String, ResourceBundle>();

    static {
        // Registered once, when the class is initialized; clearing drops every merged bundle,
        // including ones built from overrides that are now gone.
        Customizations.getInstance().addObserver((source, argument) -> {
            synchronized (bundles) {
                bundles.clear();
            }
        });
    }

    private CustomResourceBundleCache() {
    }

    /**
     * @throws java.util.MissingResourceException if there is no such bundle
     */
    public static ResourceBundle getBundle(String name, Locale locale) {
        // Locale.toString forms the key: name "msgs" with fr_CA gives "msgs_fr_CA", and the root
        // locale gives "msgs_".
        String key = name + "_" + locale;
        synchronized (bundles) {
            ResourceBundle bundle = bundles.get(key);
            if (bundle == null) {
                // Built while the lock is held, so a bundle for a key is built only once; a
                // MissingResourceException from the base lookup leaves nothing stored.
                bundle = new CustomizedBundle(ResourceBundleCache.getBundle(name, locale), readCustomizations(name, locale));
                bundles.put(key, bundle);
            }
            return bundle;
        }
    }

    private static Properties readCustomizations(String name, Locale locale) {
        Properties overrides = new Properties();
        String base = "/WEB-INF/classes/" + name.replace('.', '/');
        // For fr_CA these are base.properties, base_fr.properties and base_fr_CA.properties. Each
        // customization loads all three in turn, and later loads overwrite earlier keys, so a
        // later customization's plain file beats an earlier one's locale file.
        String[] paths = {base + ".properties", base + "_" + locale.getLanguage() + ".properties", base + "_" + locale + ".properties"};
        for (CustomizationInfo info : Customizations.getInstance().getCustomizations()) {
            for (String path : paths) {
                if (info.isFileCustomized(path)) {
                    InputStream in = FileLoader.getInstance().getFileInputStream(info.getCustomPath(path));
                    if (in != null) {
                        try {
                            try {
                                overrides.load(in);
                            } finally {
                                in.close();
                            }
                        } catch (IOException e) {
                            // the entries of this file are left out
                        }
                    }
                }
            }
        }
        return overrides;
    }

    private static class CustomizedBundle extends ResourceBundle {
        private final Properties overrides;

        CustomizedBundle(ResourceBundle base, Properties overrides) {
            this.overrides = overrides;
            setParent(base);
        }

        @Override
        protected Object handleGetObject(String key) {
            // Returning null for a key with no override lets ResourceBundle.getObject go on to the
            // parent bundle.
            return overrides.getProperty(key);
        }

        @Override
        public Enumeration<String> getKeys() {
            // Override keys come first, then the parent's keys; the LinkedHashSet drops duplicates
            // and keeps that order.
            Set<String> keys = new LinkedHashSet<String>(overrides.stringPropertyNames());
            keys.addAll(Collections.list(parent.getKeys()));
            return Collections.enumeration(keys);
        }
    }
}
