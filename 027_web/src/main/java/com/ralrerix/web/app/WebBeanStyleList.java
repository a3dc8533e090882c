package com.ralrerix.web.app;

import com.ralrerix.utils.config.AbstractConfigurationElementList;

/**
 * The &lt;styles&gt; of the beans, keyed by style name.
 */
public class WebBeanStyleList extends AbstractConfigurationElementList {

    public static final String NODE_NAME = "styles";

    public WebBeanStyleList() {
        setNodeName(NODE_NAME);
        registerElementInList(WebBeanStyle.NODE_NAME, WebBeanStyle.class);
    }

    /**
     * Returns the style of the given name, null if there is none.
     */
    public WebBeanStyle getWebBeanStyle(String name) {
        Object element = get(name);
        return element instanceof WebBeanStyle ? (WebBeanStyle) element : null;
    }
}
