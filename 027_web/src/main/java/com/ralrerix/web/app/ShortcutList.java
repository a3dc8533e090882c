package com.ralrerix.web.app;

import com.ralrerix.utils.config.AbstractConfigurationElementList;
import com.ralrerix.web.beans.Messages;

import org.w3c.dom.Node;

/**
 * A <shortcut-list> (a toolbar, a menu, a picker, a list of links): its <shortcut> items keyed by
 * name, its text and type, the features that decide whether it is shown and enabled, and its HTML
 * <attributes>.
 */
public class ShortcutList extends AbstractConfigurationElementList {

    public static final String NODE_NAME = "shortcut-list";

    protected static final String ATT_NAME = "name";
    protected static final String ATT_DESC = "desc";
    protected static final String ATT_DESC_ID = "desc-id";
    protected static final String ATT_TYPE = "type";
    protected static final String ATT_FEATURE_ID = "feature-id";
    protected static final String ATT_ENABLE_FEATURE_ID = "enable-feature-id";
    protected static final String ATT_BASE_BEAN = "base-bean";

    /**
     * The HTML attributes of the list, kept apart from the shortcuts so the list holds only
     * shortcuts.
     */
    private WebAttributeList attributes;

    public ShortcutList() {
        setNodeName(NODE_NAME);
        registerElementInList(Shortcut.NODE_NAME, Shortcut.class);
    }

    public ShortcutList(Node node) {
        this();
        initFromXML(node);
    }

    @Override
    public void initFromXML(Node node) {
        super.initFromXML(node);
        attributes = readAttributes(node, attributes);
    }

    /**
     * Reads the <attributes> child of the node into the given list, a new one when it is null;
     * returns the list, null when the node has no such child.
     */
    static WebAttributeList readAttributes(Node node, WebAttributeList attributes) {
        if (node == null) {
            return attributes;
        }
        if (node.getNodeType() == Node.DOCUMENT_NODE) {
            node = ((org.w3c.dom.Document) node).getDocumentElement();
        }
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE && WebAttributeList.NODE_NAME.equals(child.getNodeName())) {
                if (attributes == null) {
                    attributes = new WebAttributeList();
                }
                attributes.initFromXML(child);
            }
        }
        return attributes;
    }

    @Override
    protected String getKeyAttribute() {
        return ATT_NAME;
    }

    public String getName() {
        return getStrAttribute(ATT_NAME);
    }

    public void setName(String name) {
        setStrAttribute(ATT_NAME, name);
    }

    public String getDescriptorID() {
        return getStrAttribute(ATT_DESC_ID);
    }

    /**
     * Returns the text of the list in the given messages: the message of its descriptor id when
     * it has one, its configured text otherwise.
     */
    public String getString(Messages messages) {
        return Shortcut.resolveDescriptor(messages, getDescriptorID(), getStrAttribute(ATT_DESC));
    }

    public int getType() {
        return getIntAttribute(ATT_TYPE, Shortcut.TYPE_DEFAULT);
    }

    public String getFeatureID() {
        return getStrAttribute(ATT_FEATURE_ID);
    }

    public String getEnableFeatureId() {
        return getStrAttribute(ATT_ENABLE_FEATURE_ID);
    }

    /**
     * Returns the name of the bean the list acts on.
     */
    public String getBaseBean() {
        return getStrAttribute(ATT_BASE_BEAN);
    }

    /**
     * Returns the shortcut of the given name, null if the list has none.
     */
    public Shortcut getShortcut(String name) {
        Object element = get(name);
        return element instanceof Shortcut ? (Shortcut) element : null;
    }

    /**
     * Returns the HTML attributes of the list, created empty when it has none.
     */
    public WebAttributeList getAttributeList() {
        return getAttributeList(true);
    }

    /**
     * Returns the HTML attributes of the list; when it has none, a new empty list with
     * <code>create</code>, null otherwise.
     */
    public WebAttributeList getAttributeList(boolean create) {
        if (attributes == null && create) {
            attributes = new WebAttributeList();
        }
        return attributes;
    }
}
