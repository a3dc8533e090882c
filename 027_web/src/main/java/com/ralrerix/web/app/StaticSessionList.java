package com.ralrerix.web.app;

import com.ralrerix.utils.config.AbstractConfigurationElementList;

/**
 * The &lt;session-list&gt; section of the page configuration (sessions configured ahead of any
 * request), kept as set through {@link PageManager#setStaticSessionList(StaticSessionList)}.
 */
public class StaticSessionList extends AbstractConfigurationElementList {

    public static final String NODE_NAME = "session-list";

    public StaticSessionList() {
        setNodeName(NODE_NAME);
    }
}
