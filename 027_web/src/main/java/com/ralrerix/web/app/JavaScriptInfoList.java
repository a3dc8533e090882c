package com.ralrerix.web.app;

import com.ralrerix.utils.config.AbstractConfigurationElementList;

/**
 * The &lt;javascripts&gt; of a page: scripts keyed by name, each written for its page event.
 */
public class JavaScriptInfoList extends AbstractConfigurationElementList {

    public static final String NODE_NAME = "javascripts";

    public JavaScriptInfoList() {
        setNodeName(NODE_NAME);
        registerElementInList(JavaScriptInfo.NODE_JAVASCRIPT, JavaScriptInfo.class);
    }
}
