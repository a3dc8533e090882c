package com.ralrerix.web.preferences;

import java.util.Map;
import java.util.Set;

/**
 * Preference values by preference name, as a map of strings.
 */
interface PrefValues {

    /**
     * The value of the preference, or "" when it has none.
     */
    Object get(Object key);

    /**
     * Sets the value of the preference and returns the previous one.
     */
    Object put(Object key, Object value);

    void putAll(Map map);

    Object remove(Object key);

    Set keySet();

    void clear();
}
