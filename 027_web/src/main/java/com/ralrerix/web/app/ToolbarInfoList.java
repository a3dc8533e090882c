package com.ralrerix.web.app;

import com.ralrerix.utils.config.AbstractConfigurationElementList;

/**
 * The &lt;toolbars&gt; of the page configuration: each toolbar is a shortcut list set, kept by
 * name.
 */
public class ToolbarInfoList extends AbstractConfigurationElementList {

    public static final String NODE_NAME = "toolbars";

    public ToolbarInfoList() {
        setNodeName(NODE_NAME);
        registerElementInList(ShortcutListSet.NODE_NAME, ShortcutListSet.class);
    }

    /**
     * @return the toolbar of that name, null if there is none
     */
    public ShortcutListSet getToolbar(String name) {
        Object element = (name == null) ? null : get(name);
        return element instanceof ShortcutListSet ? (ShortcutListSet) element : null;
    }
}
