package com.ralrerix.web.app;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.config.AbstractConfigurationElementList;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * A <shortcut-list-set> (a toolbar set or a main menu): its <shortcut-list> children keyed by
 * name, the script class and file driving it on the client, its HTML <attributes>, and the
 * <event-mapping> children telling which menu item a web event raised elsewhere (by a toolbar
 * button) updates.
 */
public class ShortcutListSet extends AbstractConfigurationElementList {

    public static final String NODE_NAME = "shortcut-list-set";

    protected static final String NODE_EVENT_MAPPING = "event-mapping";

    protected static final String ATT_NAME = "name";
    protected static final String ATT_FEATURE_ID = "feature-id";
    protected static final String ATT_BASE_BEAN = "base-bean";
    protected static final String ATT_JAVASCRIPT_FILE = "javascript-file";
    protected static final String ATT_SCRIPT_CLASS = "script-class";

    /** The HTML attributes of the set, kept apart from the lists. */
    private WebAttributeList attributes;

    /** The event mappings by event id, each a HashList of EventActionMapping. */
    private final Map<String, HashList> eventMapping = new HashMap<String, HashList>();

    public ShortcutListSet() {
        setNodeName(NODE_NAME);
        registerElementInList(ShortcutList.NODE_NAME, ShortcutList.class);
    }

    public ShortcutListSet(Node node) {
        this();
        initFromXML(node);
    }

    @Override
    public void initFromXML(Node node) {
        super.initFromXML(node);
        attributes = ShortcutList.readAttributes(node, attributes);
        if (node != null && node.getNodeType() == Node.DOCUMENT_NODE) {
            node = ((org.w3c.dom.Document) node).getDocumentElement();
        }
        for (Node child = node == null ? null : node.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE && NODE_EVENT_MAPPING.equals(child.getNodeName())) {
                EventActionMapping mapping = new EventActionMapping();
                mapping.initFromXML(child);
                String eventId = mapping.getEventId();
                HashList mappings = eventMapping.get(eventId);
                if (mappings == null) {
                    mappings = new HashList();
                    eventMapping.put(eventId, mappings);
                }
                mappings.add(String.valueOf(mappings.size()), mapping);
            }
        }
    }

    @Override
    protected String getKeyAttribute() {
        return ATT_NAME;
    }

    public String getName() {
        return getStrAttribute(ATT_NAME);
    }

    public String getFeatureId() {
        return getStrAttribute(ATT_FEATURE_ID);
    }

    /**
     * Returns the name of the bean the set acts on.
     */
    public String getBaseBean() {
        return getStrAttribute(ATT_BASE_BEAN);
    }

    /**
     * Returns the script file of the client-side object of the set.
     */
    public String getJavascriptFile() {
        return getStrAttribute(ATT_JAVASCRIPT_FILE);
    }

    /**
     * Returns the class of the client-side object of the set.
     */
    public String getScriptClass() {
        return getStrAttribute(ATT_SCRIPT_CLASS);
    }

    /**
     * Returns the list of the given name, null if the set has none.
     */
    public ShortcutList getShortcutList(String name) {
        Object element = get(name);
        return element instanceof ShortcutList ? (ShortcutList) element : null;
    }

    /**
     * Returns the HTML attributes of the set, created empty when it has none.
     */
    public WebAttributeList getAttributeList() {
        if (attributes == null) {
            attributes = new WebAttributeList();
        }
        return attributes;
    }

    /**
     * Returns the event mappings of the set: for each event id (as text, enumeration names
     * resolved), a HashList of EventActionMapping.
     */
    public Map<String, HashList> getEventMapping() {
        return eventMapping;
    }

    /**
     * One <event-mapping event="..." menu-block="..." menu-item="..." shortcut="..."> with its
     * <argument name="..." value="..."/> children: when the event is raised with these argument
     * values, the given menu item of the given menu block is updated.
     */
    public static class EventActionMapping extends com.ralrerix.utils.config.AbstractConfigurationElement {

        protected static final String ATT_EVENT = "event";
        protected static final String ATT_MENU_BLOCK = "menu-block";
        protected static final String ATT_MENU_ITEM = "menu-item";
        protected static final String ATT_SHORTCUT = "shortcut";

        public EventActionMapping() {
            setNodeName(NODE_EVENT_MAPPING);
            registerElementList(ShortcutArgument.NODE_NAME, ShortcutArgument.class);
        }

        @Override
        protected String getKeyAttribute() {
            return null;
        }

        /**
         * Returns the id of the event, an enumeration name resolved to its value.
         */
        public String getEventId() {
            String event = getStrAttribute(ATT_EVENT);
            String resolved = com.ralrerix.web.app.utils.HTTPHelper.getEnumerationValue(event);
            return resolved != null ? resolved : event;
        }

        public String getMenuBlock() {
            return getStrAttribute(ATT_MENU_BLOCK);
        }

        public String getMenuItemName() {
            return getStrAttribute(ATT_MENU_ITEM);
        }

        public String getShortcutName() {
            String shortcut = getStrAttribute(ATT_SHORTCUT);
            return shortcut != null ? shortcut : getMenuItemName();
        }

        /**
         * Returns the argument values that must match, keyed by argument id (as text).
         */
        public HashList getArguments() {
            HashList arguments = new HashList();
            FilteredList list = getList(ShortcutArgument.NODE_NAME);
            for (int i = 0; i < list.size(); i++) {
                ShortcutArgument argument = (ShortcutArgument) list.get(i);
                String id = com.ralrerix.web.app.utils.HTTPHelper.getEnumerationValue(argument.getName());
                arguments.add(id != null ? id : argument.getName(), argument.resolveValue());
            }
            return arguments;
        }
    }
}
