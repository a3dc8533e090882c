package com.ralrerix.web.app;

import com.ralrerix.utils.config.AbstractConfigurationElementList;

/**
 * The &lt;context-menu-list&gt; of the page configuration: the context menus, keyed by name.
 */
public class ContextMenuList extends AbstractConfigurationElementList {

    public static final String NODE_NAME = "context-menu-list";

    public ContextMenuList() {
        setNodeName(NODE_NAME);
        registerElementInList(ContextMenuInfo.NODE_CONTEXT_MENU, ContextMenuInfo.class);
    }

    /**
     * Returns the context menu of the given name, null if there is none.
     */
    public ContextMenuInfo getContextMenu(String name) {
        Object element = get(name);
        return element instanceof ContextMenuInfo ? (ContextMenuInfo) element : null;
    }
}
