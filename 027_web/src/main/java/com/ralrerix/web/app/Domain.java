package com.ralrerix.web.app;

import com.ralrerix.utils.config.AbstractConfigurationElement;

/**
 * A &lt;domain&gt; of the resource feed configuration: a host name, held as the element's text.
 */
public class Domain extends AbstractConfigurationElement {

    public static final String NODE_NAME = "domain";

    public Domain() {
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
