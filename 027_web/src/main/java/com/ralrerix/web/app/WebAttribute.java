package com.ralrerix.web.app;

import com.ralrerix.utils.config.AbstractConfigurationElement;

/**
 * One <attribute name="..." value="..." feature-id="..."/> of a shortcut or shortcut list: an
 * HTML attribute written on the element the shortcut renders, when its feature is available.
 */
public class WebAttribute extends AbstractConfigurationElement {

    public static final String NODE_NAME = "attribute";

    protected static final String ATT_NAME = "name";

    protected static final String ATT_VALUE = "value";

    protected static final String ATT_FEATURE_ID = "feature-id";

    public WebAttribute() {
        setNodeName(NODE_NAME);
    }

    @Override
    protected String getKeyAttribute() {
        return ATT_NAME;
    }

    public String getName() {
        return getStrAttribute(ATT_NAME);
    }

    public void setName(String name) {
        setStrAttribute(ATT_NAME, name);
    }

    public String getValue() {
        return getStrAttribute(ATT_VALUE);
    }

    public void setValue(String value) {
        setStrAttribute(ATT_VALUE, value);
    }

    /**
     * Returns the feature the attribute is written for, null when it is always written.
     */
    public String getFeatureId() {
        return getStrAttribute(ATT_FEATURE_ID);
    }
}
