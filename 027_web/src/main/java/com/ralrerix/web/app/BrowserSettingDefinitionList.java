package com.ralrerix.web.app;

import com.ralrerix.utils.config.AbstractConfigurationElementList;

/**
 * The &lt;browser-settings&gt; of the page configuration: the definitions of the browser
 * settings, keyed by setting name.
 */
public class BrowserSettingDefinitionList extends AbstractConfigurationElementList {

    public static final String NODE_NAME = "browser-settings";

    public BrowserSettingDefinitionList() {
        setNodeName(NODE_NAME);
        registerElementInList(BrowserSettingDefinition.NODE_BROWSER_SETTING_DEFINITION, BrowserSettingDefinition.class);
    }
}
