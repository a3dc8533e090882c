package com.ralrerix.web.app;

import com.ralrerix.utils.config.AbstractConfigurationElementList;

import org.w3c.dom.Node;

/**
 * The pickers of the application (font, color, line, pattern pickers...) as the
 * &lt;system-pickers&gt; element of the configuration: shortcut lists keyed by name.
 */
public class SystemPickerList extends AbstractConfigurationElementList {

    public static final String NODE_NAME = "system-pickers";

    public SystemPickerList() {
        setNodeName(NODE_NAME);
        registerElementInList(ShortcutList.NODE_NAME, ShortcutList.class);
    }

    public SystemPickerList(Node node) {
        this();
        initFromXML(node);
    }

    /**
     * Returns the picker of the given name, null if there is none.
     */
    public ShortcutList getPicker(String name) {
        Object element = get(name);
        return element instanceof ShortcutList ? (ShortcutList) element : null;
    }
}
