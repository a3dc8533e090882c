package com.ralrerix.web.app;

import com.ralrerix.utils.config.AbstractConfigurationElement;

/**
 * A &lt;content-type&gt; of the resource feed configuration: a content type ("*" for any), held as
 * the element's text.
 */
public class ContentType extends AbstractConfigurationElement {

    public static final String NODE_NAME = "content-type";

    public ContentType() {
        setNodeName(NODE_NAME);
    }

    @Override
    protected String getKeyAttribute() {
        return null;
    }

    @Override
    protected boolean useNodeValue() {
        return true;
    }
}
