package com.ralrerix.web.app;

import com.ralrerix.utils.config.AbstractConfigurationElementList;

import org.w3c.dom.Node;

/**
 * <code>Widgets</code> represents the list of widgets as the &lt;widgets&gt; element in the
 * configuration, keyed by widget id.
 */
public class Widgets extends AbstractConfigurationElementList {

    public static final String NODE_WIDGETS = "widgets";

    public Widgets() {
        super();
        setNodeName(NODE_WIDGETS);
        registerElementInList(Widget.NODE_WIDGET, Widget.class);
    }

    public Widgets(Node node) {
        this();
        initFromXML(node);
    }

    /**
     * Retrieves a widget by its index position in the list.
     */
    public Widget getWidget(int index) {
        return (Widget) get(index);
    }

    /**
     * Retrieves a widget by its id, null if the list has none.
     */
    public Widget getWidget(String id) {
        return (Widget) get(id);
    }

    /**
     * Adds a new widget of the given id to the list and returns it.
     */
    public Widget newWidget(String id) {
        Widget widget = (Widget) newChildInstance(Widget.NODE_WIDGET, Widget.class);
        widget.setId(id);
        put(id, widget);
        return widget;
    }
}
