package com.ralrerix.web.app;

import com.ralrerix.utils.config.AbstractConfigurationElementList;

/**
 * A &lt;ribbon-list&gt;: the ribbons (tabs) of one ribbon toolbar keyed by name, the path the
 * toolbar targets and the preference keeping the selected tab.
 */
public class RibbonList extends AbstractConfigurationElementList {

    public static final String NODE_NAME = "ribbon-list";

    protected static final String ATT_NAME = "name";
    protected static final String ATT_TARGET_PATH = "target-path";
    protected static final String ATT_SELECTED_PREFERENCE = "selected-preference";

    public RibbonList() {
        setNodeName(NODE_NAME);
        registerElementInList(RibbonInfo.NODE_NAME, RibbonInfo.class);
    }

    @Override
    protected String getKeyAttribute() {
        return ATT_NAME;
    }

    public String getName() {
        return getStrAttribute(ATT_NAME);
    }

    public String getTargetPath() {
        return getStrAttribute(ATT_TARGET_PATH);
    }

    /**
     * Returns the name of the preference keeping the selected ribbon.
     */
    public String getSelectedPreferenceName() {
        return getStrAttribute(ATT_SELECTED_PREFERENCE);
    }
}
