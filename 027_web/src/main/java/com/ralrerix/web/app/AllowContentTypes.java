package com.ralrerix.web.app;

import com.ralrerix.utils.config.AbstractConfigurationElementList;

/**
 * The &lt;allow-content-types&gt; of the resource feed configuration: the &lt;content-type&gt;
 * elements naming the content types the feed passes on.
 */
public class AllowContentTypes extends AbstractConfigurationElementList {

    public static final String NODE_NAME = "allow-content-types";

    public AllowContentTypes() {
        setNodeName(NODE_NAME);
        registerElementInList(ContentType.NODE_NAME, ContentType.class);
    }
}
