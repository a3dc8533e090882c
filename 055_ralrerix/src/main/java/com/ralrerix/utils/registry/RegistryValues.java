package com.ralrerix.utils.registry;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The named values of a registry key. Numbers are kept as their decimal text.
 */
public class RegistryValues {

    /**
     * One named value.
     */
    public static class Item {
        private final String value;

        Item(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * @throws NumberFormatException if the value is not a number
         */
        public long getLongValue() {
            return Long.parseLong(value.trim());
        }
    }

    private final RegistrySource source;

    private final Map<String, String> values;

    RegistryValues(RegistrySource source, Map<String, String> values) {
        this.source = source;
        this.values = values;
    }

    /**
     * Sets the value, in place of one of that name.
     */
    public void add(String name, String value) throws RegistryException {
        synchronized (source) {
            values.put(name, (value == null) ? "" : value);
        }
    }

    public void add(String name, int value) throws RegistryException {
        add(name, Integer.toString(value));
    }

    public void add(String name, long value) throws RegistryException {
        add(name, Long.toString(value));
    }

    public boolean contains(String name) {
        synchronized (source) {
            return values.containsKey(name);
        }
    }

    public void remove(String name) {
        synchronized (source) {
            values.remove(name);
        }
    }

    /**
     * @throws IllegalArgumentException if the key has no value of that name
     */
    public Item getItemByName(String name) {
        synchronized (source) {
            String value = values.get(name);
            if (value == null) {
                throw new IllegalArgumentException("No registry value named " + name);
            }
            return new Item(value);
        }
    }

    static Map<String, String> newValueMap() {
        return new LinkedHashMap<String, String>();
    }
}
