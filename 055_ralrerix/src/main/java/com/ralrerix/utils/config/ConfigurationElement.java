package com.ralrerix.utils.config;

import com.ralrerix.utils.HashList;

/**
 * An element of a configuration read from XML: attributes, a node value and child elements.
 */
public interface ConfigurationElement {

    /**
     * @return the key of the element in its parent
     */
    public Object getKey();

    public String getNodeName();

    public String getNodeValue();

    /**
     * @return the value of the attribute, null if it is not set
     */
    public ConfigurationValue getAttribute(String name);

    /**
     * @return the attributes: name to {@link ConfigurationValue}
     */
    public HashList getAttributes();

    /**
     * @return the child elements: key to element
     */
    public HashList getElements();

    public ConfigurationElement getParent();

    /**
     * @return the XML of the element and its children
     */
    public org.w3c.dom.Element toXML();
}
