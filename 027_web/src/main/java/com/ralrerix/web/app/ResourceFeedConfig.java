package com.ralrerix.web.app;

import com.ralrerix.utils.config.AbstractConfigurationElement;
import com.ralrerix.web.platform.ParameterInfoList;

/**
 * The configuration file of the resource feed: the domains it may fetch resources from
 * (&lt;allow-domains&gt;), the content types it passes on (&lt;allow-content-types&gt;) and its
 * &lt;parameters&gt;.
 */
public class ResourceFeedConfig extends AbstractConfigurationElement {

    public static final String NODE_NAME = "resource-feed";

    public ResourceFeedConfig() {
        setNodeName(NODE_NAME);
        registerElement(AllowDomains.NODE_NAME, AllowDomains.class, true);
        registerElement(AllowContentTypes.NODE_NAME, AllowContentTypes.class, true);
        registerElement(ParameterInfoList.NODE_NAME, ParameterInfoList.class, true);
    }

    @Override
    protected String getKeyAttribute() {
        return null;
    }
}
