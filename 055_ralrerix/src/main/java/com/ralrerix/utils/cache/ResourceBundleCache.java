package com.ralrerix.utils.cache;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Resource bundles of the class path.
 */
public class ResourceBundleCache {

    private ResourceBundleCache() {
    }

    /**
     * @throws java.util.MissingResourceException if there is no such bundle
     */
    public static ResourceBundle getBundle(String name) {
        return getBundle(name, Locale.getDefault());
    }

    /**
     * @throws java.util.MissingResourceException if there is no such bundle
     */
    public static ResourceBundle getBundle(String name, Locale locale) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return (loader == null) ? ResourceBundle.getBundle(name, locale) : ResourceBundle.getBundle(name, locale, loader);
    }
}
