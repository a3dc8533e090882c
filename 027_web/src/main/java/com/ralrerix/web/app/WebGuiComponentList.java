package com.ralrerix.web.app;

import com.ralrerix.utils.config.AbstractConfigurationElementList;

/**
 * The &lt;web-components&gt; of a page template, keyed by name.
 */
public class WebGuiComponentList extends AbstractConfigurationElementList {

    public static final String NODE_NAME = "web-components";

    public WebGuiComponentList() {
        setNodeName(NODE_NAME);
        registerElementInList(WebGuiComponent.NODE_NAME, WebGuiComponent.class);
    }

    /**
     * Returns the component of the given name, null if there is none.
     */
    public WebGuiComponent getWebGuiComponent(String name) {
        Object element = get(name);
        return element instanceof WebGuiComponent ? (WebGuiComponent) element : null;
    }
}
