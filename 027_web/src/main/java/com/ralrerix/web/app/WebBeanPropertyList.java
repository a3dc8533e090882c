package com.ralrerix.web.app;

import com.ralrerix.utils.config.AbstractConfigurationElementList;

/**
 * The <properties> of a bean, style, add-on or menu configuration, keyed by name.
 */
public class WebBeanPropertyList extends AbstractConfigurationElementList {

    public static final String NODE_NAME = "properties";

    public WebBeanPropertyList() {
        setNodeName(NODE_NAME);
        registerElementInList(WebBeanProperty.NODE_NAME, WebBeanProperty.class);
    }

    /**
     * Returns the property of the given name, null if there is none.
     */
    public WebBeanProperty getWebBeanProperty(String name) {
        Object element = get(name);
        return element instanceof WebBeanProperty ? (WebBeanProperty) element : null;
    }
}
