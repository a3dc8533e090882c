package com.ralrerix.web.app;

import com.ralrerix.utils.config.AbstractConfigurationElementList;

/**
 * The &lt;ribbon-list-set&gt; of the page configuration: the ribbon lists keyed by name.
 */
public class RibbonListSet extends AbstractConfigurationElementList {

    public static final String NODE_NAME = "ribbon-list-set";

    public RibbonListSet() {
        setNodeName(NODE_NAME);
        registerElementInList(RibbonList.NODE_NAME, RibbonList.class);
    }
}
