package com.ralrerix.utils.config;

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
     * Removes every element.
     */
    public void clear() {
        while (size() > 0) {
            delete(getElements().getKey(0));
        }
    }
}
