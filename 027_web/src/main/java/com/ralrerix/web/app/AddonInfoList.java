package com.ralrerix.web.app;

import com.ralrerix.utils.config.AbstractConfigurationElementList;

/**
 * The &lt;addons&gt; of a page: the add-ons run around its data collection, in order.
 */
public class AddonInfoList extends AbstractConfigurationElementList {

    public static final String NODE_NAME = "addons";

    public AddonInfoList() {
        setNodeName(NODE_NAME);
        registerElementInList(AddonInfo.NODE_ADDON, AddonInfo.class);
    }
}
