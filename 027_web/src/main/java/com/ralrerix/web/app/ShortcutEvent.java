package com.ralrerix.web.app;

import com.ralrerix.utils.config.AbstractConfigurationElement;

import org.w3c.dom.Node;

/**
 * One <event id="..." action="..." selected="..."> of a shortcut with its <argument> children:
 * the web event the shortcut raises (its id a number or an enumeration constant name), and for
 * menus the action ("enable", "disable", "check", "uncheck") the event has on the menu item.
 */
public class ShortcutEvent extends AbstractConfigurationElement {

    public static final String NODE_NAME = "event";

    protected static final String ATT_ID = "id";

    protected static final String ATT_ACTION = "action";

    /** "true" for an event raised when the shortcut is selected (checked). */
    protected static final String ATT_SELECTED = "selected";

    public ShortcutEvent() {
        setNodeName(NODE_NAME);
        registerElementList(ShortcutArgument.NODE_NAME, ShortcutArgument.class);
    }

    public ShortcutEvent(Node node) {
        this();
        if (node != null) {
            initFromXML(node);
        }
    }

    @Override
    protected String getKeyAttribute() {
        return null;
    }

    /**
     * Returns the event id as configured: a number or an enumeration constant name.
     */
    public String getEventId() {
        return getStrAttribute(ATT_ID);
    }

    public String getAction() {
        return getStrAttribute(ATT_ACTION);
    }

    /**
     * Returns true for an event raised when the shortcut is selected.
     */
    public boolean isSelected() {
        return "true".equalsIgnoreCase(getStrAttribute(ATT_SELECTED));
    }

    /**
     * Returns the arguments of the event, in order.
     */
    public FilteredList getEventArgumentList() {
        return getList(ShortcutArgument.NODE_NAME);
    }
}
