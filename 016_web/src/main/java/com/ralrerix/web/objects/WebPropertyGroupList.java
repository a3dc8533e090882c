package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.webapi.EnumDSSXMLReportManipulationMethod;

import org.xml.sax.SAXException;

/**
 * The property groups of an instance, one for each report object type (RWPropertyGroupHelper
 * keeps a document's in slot 4): the group read from the server, the group of properties changed
 * since, and the filter naming the property sets the instance asks the server for.
 */
class WebPropertyGroupList {

    /**
     * one slot for each report object type (EnumDSSXMLReportObjects runs from 1 to 9) and for the
     * bulk export property sets (type 10, as subscription content asks for them)
     */
    static final int TYPE_COUNT = 11;

    /**
     * Names of the elements a property group delta or filter is written in. An empty name writes
     * no element; onReportObject gives raw XML.
     */
    interface PropertyGroupBuilder {
        String onStart();

        String onStartPropertyGroup();

        String onReportObject(int objectType);

        String onStartManipulation();

        String onStartManipulationMethod();
    }

    final WebObjectsFactory factory;

    /** the group read from the server, for each report object type */
    WebReportPropertyGroupImpl[] propertyGroup = new WebReportPropertyGroupImpl[TYPE_COUNT];

    /** the properties changed and not yet sent, for each report object type */
    WebReportPropertyGroupImpl[] changedPropertyGroup = new WebReportPropertyGroupImpl[TYPE_COUNT];

    private final SimpleList[] filters = new SimpleList[TYPE_COUNT];

    /** set when a filter gained a name after the last parse of property sets */
    private final boolean[] filterChanged = new boolean[TYPE_COUNT];

    WebPropertyGroupList(WebObjectsFactory factory) {
        this.factory = factory;
    }

    WebReportPropertyGroupImpl getPropertyGroup(int type) {
        return propertyGroup[type];
    }

    void setPropertyGroup(WebReportPropertyGroupImpl group, int type) {
        propertyGroup[type] = group;
    }

    void setChangedPropertyGroup(WebReportPropertyGroupImpl group, int type) {
        changedPropertyGroup[type] = group;
    }

    /**
     * The names of the property sets asked for the type; the list is made on first use.
     */
    SimpleList getFilter(int type) {
        if (filters[type] == null) {
            filters[type] = new SimpleListImpl();
        }
        return filters[type];
    }

    void filterModified(int type) {
        filterChanged[type] = true;
    }

    /**
     * Property sets are being parsed: what the filters name now is what the answer covers.
     */
    void callOnPropertySetParse() {
        for (int i = 0; i < TYPE_COUNT; i++) {
            filterChanged[i] = false;
        }
    }

    /**
     * True when the group of the type was read and holds every property set its filter names.
     */
    boolean isFilterFulfilledByGroup(int type) {
        WebReportPropertyGroupImpl group = propertyGroup[type];
        if (group == null || filterChanged[type]) {
            return false;
        }
        SimpleList filter = getFilter(type);
        for (int i = 0; i < filter.size(); i++) {
            if (!group.hasItemByName((String) filter.item(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Drops the groups read from the server; filters and unsent changes stay.
     */
    void clearCache() {
        for (int i = 0; i < TYPE_COUNT; i++) {
            propertyGroup[i] = null;
        }
    }

    void clearProperySets(int type) {
        propertyGroup[type] = null;
    }

    /**
     * The names of the property sets held for the type.
     */
    SimpleList getCurrentPropertySetListInReportCache(int type) {
        SimpleList names = new SimpleListImpl();
        WebReportPropertyGroupImpl group = propertyGroup[type];
        if (group != null) {
            for (int i = 0; i < group.size(); i++) {
                names.add(group.getImpl(i).getName());
            }
        }
        return names;
    }

    /**
     * The "WebProperties" set of the template (type 4): the changed one if any, else the one read.
     */
    WebPropertySet getWebProperties() {
        for (WebReportPropertyGroupImpl group : new WebReportPropertyGroupImpl[] {changedPropertyGroup[4], propertyGroup[4]}) {
            if (group != null && group.hasItemByName("WebProperties")) {
                return group.getByName("WebProperties");
            }
        }
        return null;
    }

    void copyFilters(WebPropertyGroupList source) {
        for (int type = 0; type < TYPE_COUNT; type++) {
            if (source.filters[type] == null) {
                continue;
            }
            SimpleList filter = getFilter(type);
            for (int i = 0; i < source.filters[type].size(); i++) {
                Object name = source.filters[type].item(i);
                if (!contains(filter, name)) {
                    filter.add(name);
                }
            }
        }
    }

    private static boolean contains(SimpleList list, Object item) {
        for (int i = 0; i < list.size(); i++) {
            if (list.item(i).equals(item)) {
                return true;
            }
        }
        return false;
    }

    void setProperty(int type, String propertySet, String property, String value)
            throws WebObjectsException, IllegalArgumentException {
        getChangedProperty(type, propertySet, property).setValue(value);
    }

    void setDefaultForProperty(int type, String propertySet, String property)
            throws WebObjectsException, IllegalArgumentException {
        getChangedProperty(type, propertySet, property).setUseDefault(true);
    }

    /**
     * The property in the changed group of the type; its set is copied there from the group read
     * from the server the first time one of its properties changes.
     */
    private WebProperty getChangedProperty(int type, String propertySet, String property) throws IllegalArgumentException {
        WebReportPropertyGroupImpl changed = changedPropertyGroup[type];
        WebPropertySetImpl set = changed == null ? null : changed.getByName(propertySet);
        if (set == null) {
            WebPropertySetImpl source = propertyGroup[type] == null ? null : propertyGroup[type].getByName(propertySet);
            if (source == null) {
                throw new IllegalArgumentException("The property set " + propertySet + " is not loaded for the report object " + type);
            }
            if (changed == null) {
                changed = new WebReportPropertyGroupImpl(factory, null);
                changedPropertyGroup[type] = changed;
            }
            set = changed.createPropertySet(source);
            set.copy(source);
            changed.addPropertySet(set);
        }
        return set.getItemByName(property);
    }

    /**
     * Takes a group parsed for the type: its sets replace those of the same name in the group
     * read before.
     */
    void processPropertySet(WebReportPropertyGroupImpl parsed, int type) {
        WebReportPropertyGroupImpl group = propertyGroup[type];
        if (group == null) {
            propertyGroup[type] = parsed;
            return;
        }
        for (int i = 0; i < parsed.size(); i++) {
            WebPropertySetImpl set = parsed.getImpl(i);
            WebPropertySetImpl old = group.getByName(set.getName());
            if (old != null) {
                group.removeInternal(old);
            }
            group.addPropertySet(set);
        }
    }

    /**
     * Reads a property group the server sent: its "report_object" (the type, 4 when absent) and
     * its "properties_xml".
     */
    void handlePropertyGroup(SAXSupport parser, WebObjectsFactory factory) {
        new PropertyGroupHandler(parser, factory);
    }

    private class PropertyGroupHandler extends AbstractHandler {

        private final WebReportPropertyGroupImpl group;

        private int reportObjectType = 4;

        PropertyGroupHandler(SAXSupport parser, WebObjectsFactory factory) {
            super(parser);
            group = new WebReportPropertyGroupImpl(factory, null);
        }

        @Override
        protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws SAXException {
            if (depth == 1 && "properties_xml".equals(localName)) {
                group.handlePropertySets(parser);
            }
        }

        @Override
        protected void doEndElement(String uri, String localName, String qName) throws SAXException {
            if (depth == 1 && "report_object".equals(localName)) {
                reportObjectType = Integer.parseInt(getText().trim());
            } else if (depth == 0) {
                processPropertySet(group, reportObjectType);
            }
        }
    }

    boolean generateDelta(WebXMLBuilder builder, PropertyGroupBuilder pgb, boolean asManipulation) {
        return generateDelta(builder, pgb, asManipulation, false);
    }

    /**
     * Writes the changed properties of each type: in the builder's start and group elements, or,
     * asManipulation, as a put-properties manipulation. Returns whether anything was written.
     */
    boolean generateDelta(WebXMLBuilder builder, PropertyGroupBuilder pgb, boolean asManipulation, boolean setUndirty) {
        boolean result = false;
        for (int type = 0; type < TYPE_COUNT; type++) {
            WebReportPropertyGroupImpl changed = changedPropertyGroup[type];
            if (changed == null || !changed.isDirty()) {
                continue;
            }
            if (!result) {
                openElement(builder, pgb.onStart());
            }
            result = true;
            String group = asManipulation ? pgb.onStartManipulation() : pgb.onStartPropertyGroup();
            openElement(builder, group);
            if (asManipulation && pgb.onStartManipulationMethod().length() > 0) {
                builder.addChild(pgb.onStartManipulationMethod()).addText(String.valueOf(EnumDSSXMLReportManipulationMethod.DssXmlReportManipulationPutProperties)).closeElement();
            }
            builder.addRawXML(pgb.onReportObject(type));
            builder.addChild("properties_xml");
            changed.buildXMLBody(builder, true, setUndirty, false);
            builder.closeElement();
            closeElement(builder, group);
        }
        if (result) {
            closeElement(builder, pgb.onStart());
        }
        return result;
    }

    /**
     * As below, wrapped; a type of -1 (as the report instance asks) gives the missing property sets
     * of every type, a group for each in one start element.
     */
    String getMissingFilterXML(int type, PropertyGroupBuilder pgb) {
        if (type != -1) {
            return getMissingFilterXML(type, pgb, true);
        }
        WebXMLBuilder builder = new WebXMLBuilder();
        boolean missing = false;
        for (int t = 0; t < TYPE_COUNT; t++) {
            String sets = getMissingFilterXML(t, pgb, false);
            if (sets.length() > 0) {
                if (!missing) {
                    openElement(builder, pgb.onStart());
                    missing = true;
                }
                openElement(builder, pgb.onStartPropertyGroup());
                builder.addRawXML(pgb.onReportObject(t));
                builder.addRawXML(sets);
                closeElement(builder, pgb.onStartPropertyGroup());
            }
        }
        if (missing) {
            closeElement(builder, pgb.onStart());
        }
        return builder.getBuffer().toString();
    }

    /**
     * The request for the property sets the filter of the type names and the group read lacks
     * ({@code <properties_xml><prs n/>...}), in the builder's start and group elements when
     * wrapped; empty when none is missing.
     */
    String getMissingFilterXML(int type, PropertyGroupBuilder pgb, boolean wrapped) {
        SimpleList filter = getFilter(type);
        WebReportPropertyGroupImpl group = propertyGroup[type];
        WebXMLBuilder builder = new WebXMLBuilder();
        boolean missing = false;
        for (int i = 0; i < filter.size(); i++) {
            String name = (String) filter.item(i);
            if (group != null && !filterChanged[type] && group.hasItemByName(name)) {
                continue;
            }
            if (!missing) {
                if (wrapped) {
                    openElement(builder, pgb.onStart());
                    openElement(builder, pgb.onStartPropertyGroup());
                    builder.addRawXML(pgb.onReportObject(type));
                }
                builder.addChild("properties_xml");
                missing = true;
            }
            builder.addChild("prs").addAttribute("n", name).closeElement();
        }
        if (!missing) {
            return "";
        }
        builder.closeElement();
        if (wrapped) {
            closeElement(builder, pgb.onStartPropertyGroup());
            closeElement(builder, pgb.onStart());
        }
        return builder.getBuffer().toString();
    }

    void saveXMLState(WebXMLBuilder builder) {
        saveXMLState(builder, false);
    }

    /**
     * Writes the changed groups ({@code <properties_xml reportObjectType>}) and, withCache, the
     * groups read from the server too, which read back as unchanged.
     */
    void saveXMLState(WebXMLBuilder builder, boolean withCache) {
        for (int type = 0; type < TYPE_COUNT; type++) {
            if (changedPropertyGroup[type] != null) {
                builder.addChild("properties_xml").addAttribute("reportObjectType", type);
                changedPropertyGroup[type].buildXMLBody(builder, false, false, false);
                builder.closeElement();
            }
            if (withCache && propertyGroup[type] != null) {
                builder.addChild("properties_xml").addAttribute("reportObjectType", type);
                propertyGroup[type].buildXMLBody(builder);
                builder.closeElement();
            }
        }
    }

    private static void openElement(WebXMLBuilder builder, String name) {
        if (name != null && name.length() > 0) {
            builder.addChild(name);
        }
    }

    private static void closeElement(WebXMLBuilder builder, String name) {
        if (name != null && name.length() > 0) {
            builder.closeElement();
        }
    }
}
