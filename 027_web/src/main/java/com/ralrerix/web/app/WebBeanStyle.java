package com.ralrerix.web.app;

import com.ralrerix.utils.config.AbstractConfigurationElement;

/**
 * One &lt;style name="..." preference-name="..."&gt; of a bean: the &lt;properties&gt; set on the
 * transform of that style, and the preference choosing it.
 */
public class WebBeanStyle extends AbstractConfigurationElement {

    public static final String NODE_NAME = "style";

    protected static final String ATT_NAME = "name";

    protected static final String ATT_PREFERENCE_NAME = "preference-name";

    public WebBeanStyle() {
        setNodeName(NODE_NAME);
        registerElement(WebBeanPropertyList.NODE_NAME, WebBeanPropertyList.class, true);
    }

    @Override
    protected String getKeyAttribute() {
        return ATT_NAME;
    }

    public String getName() {
        return getStrAttribute(ATT_NAME);
    }

    public String getPreferenceName() {
        return getStrAttribute(ATT_PREFERENCE_NAME);
    }

    public WebBeanPropertyList getPropertyList() {
        return (WebBeanPropertyList) getElement(WebBeanPropertyList.NODE_NAME);
    }
}
