package com.ralrerix.utils.config;

import com.ralrerix.utils.HashList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A configuration element that is a list of child elements of registered node names, kept in
 * order under their keys.
 */
public abstract class AbstractConfigurationElementList extends AbstractConfigurationElement {

    protected AbstractConfigurationElementList() {
        super();
    }

    /**
     * Child nodes of that name are read into instances of <code>elementClass</code> and kept in
     * the list.
     */
    protected void registerElementInList(String childNodeName, Class elementClass) {
        registerElementList(childNodeName, elementClass);
    }

    /**
     * Adds the element under its key (a generated one when it has none), replacing an element
     * with the same key.
     */
    public void put(ConfigurationElement element) {
        setElement(element.getKey(), element);
    }

    public void put(Object key, ConfigurationElement element) {
        setElement(key, element);
    }

    /**
     * @return the element kept under the key, null if none
     */
    public ConfigurationElement get(Object key) {
        return getElement(key);
    }

    /**
     * @return the element at the position
     * @throws IndexOutOfBoundsException if there is none
     */
    public ConfigurationElement get(int index) {
        return (ConfigurationElement) getElements().get(index);
    }

    /**
     * @return the key of the element at the position
     */
    public Object getKey(int index) {
        return getElements().getKey(index);
    }

    public boolean containsKey(Object key) {
        return getElements().containsKey(key);
    }

    /**
     * Removes the element kept under the key.
     *
     * @return the element removed, null if none
     */
    public AbstractConfigurationElement remove(String key) {
        return delete(key);
    }

    /**
     * Orders the elements by their keys.
     *
     * @param keyComparator compares two keys
     */
    public void sort(Comparator keyComparator) {
        HashList elements = getElements();
        List<Object> keys = new ArrayList<Object>();
        for (int i = 0; i < elements.size(); i++) {
            keys.add(elements.getKey(i));
        }
        Collections.sort(keys, keyComparator);
        List<Object> values = new ArrayList<Object>();
        for (Object key : keys) {
            values.add(elements.get(key));
        }
        elements.clear();
        for (int i = 0; i < keys.size(); i++) {
            elements.add(keys.get(i), values.get(i));
        }
    }

    /**
     * Removes every element.
     */
    public void clear() {
        while (size() > 0) {
            delete(getElements().getKey(0));
        }
    }
}
