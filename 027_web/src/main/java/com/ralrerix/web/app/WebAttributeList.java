package com.ralrerix.web.app;

import com.ralrerix.utils.config.AbstractConfigurationElementList;

/**
 * The <attributes> of a shortcut or shortcut list, keyed by name. Besides the attributes it may
 * hold <property> elements, read as WebBeanProperty.
 */
public class WebAttributeList extends AbstractConfigurationElementList {

    public static final String NODE_NAME = "attributes";

    public WebAttributeList() {
        setNodeName(NODE_NAME);
        registerElementInList(WebAttribute.NODE_NAME, WebAttribute.class);
        registerElementInList(WebBeanProperty.NODE_NAME, WebBeanProperty.class);
    }

    /**
     * Adds an attribute, replacing the attribute of the same name.
     */
    public void addWebAttribute(String name, String value) {
        WebAttribute attribute = (WebAttribute) newChildInstance(WebAttribute.NODE_NAME, WebAttribute.class);
        attribute.setName(name);
        attribute.setValue(value);
        put(name, attribute);
    }

    /**
     * Returns the attribute of the given name, null if there is none.
     */
    public WebAttribute getWebAttribute(String name) {
        Object element = get(name);
        return element instanceof WebAttribute ? (WebAttribute) element : null;
    }

    /**
     * Returns the property of the given name, null if there is none.
     */
    public WebBeanProperty getWebBeanProperty(String name) {
        Object element = get(name);
        return element instanceof WebBeanProperty ? (WebBeanProperty) element : null;
    }
}
