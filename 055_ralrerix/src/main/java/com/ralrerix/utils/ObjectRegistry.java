package com.ralrerix.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Objects of the application bound by name.
 */
public class ObjectRegistry {

    private static final ObjectRegistry INSTANCE = new ObjectRegistry();

    private final Map<String, Object> objects = new HashMap<String, Object>();

    private ObjectRegistry() {
    }

    public static ObjectRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Binds the object to the name, in place of the one bound before.
     */
    public synchronized void bind(String name, Object object) {
        objects.put(name, object);
    }

    /**
     * @return the object bound to the name, null if none
     */
    public synchronized Object lookup(String name) {
        return objects.get(name);
    }

    /**
     * Drops every binding.
     */
    public synchronized void destroy() {
        objects.clear();
    }
}
