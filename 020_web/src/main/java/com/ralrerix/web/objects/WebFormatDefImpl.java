package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;

import org.w3c.dom.Node;

/**
 * The definition of the formats of a project: the property sets of a format (read from the
 * server's default format, an "oi" of type 23 with its "prs" elements) whose properties hold the
 * server's values and defaults. Formats made from it (createFormat) store only their own values,
 * under the key of each property definition, and take the rest from it.
 */
class WebFormatDefImpl extends WebFormatImplBase {

    private final WebPropertyGroupImpl definitions;

    WebFormatDefImpl(String formatName, WebFormatHost host) {
        super(formatName, host);
        definitions = createDefinitions(getFactory());
        setPropertySetsInternally(definitions);
    }

    WebFormatDefImpl(WebObjectsFactory factory, String id) {
        super(factory, id);
        definitions = createDefinitions(factory);
        setPropertySetsInternally(definitions);
    }

    /**
     * Makes the property group of this definition; called by the constructors, before the fields
     * of a subclass are set.
     */
    protected WebPropertyGroupImpl createDefinitions(WebObjectsFactory factory) {
        return new WebPropertyGroupImpl(factory, new DefinitionObjectFactory(), null, this);
    }

    WebPropertyGroupImpl getPropertySetsImpl() {
        return definitions;
    }

    public WebPropertyGroup getPropertySets() {
        return definitions;
    }

    /**
     * Makes a format of this definition. With populate true the format starts with the values of
     * this definition as its own (not marked as changes); otherwise it holds no values and reads
     * through to this definition.
     */
    WebFormatImpl createFormat(String name, WebFormatHost host, boolean populate) {
        WebFormatImpl format = newFormat(name, host);
        if (populate) {
            for (int i = 0; i < definitions.size(); i++) {
                WebPropertySet set = definitions.get(i);
                for (int j = 0; j < set.size(); j++) {
                    WebFormatPropertyDefImpl def = (WebFormatPropertyDefImpl) set.get(j);
                    if (def.getKey() != null && def.getValue() != null) {
                        format.setValueNoDirty(def.getKey(), def.getValue());
                    }
                }
            }
        }
        return format;
    }

    /**
     * Makes an empty format of this definition.
     */
    protected WebFormatImpl newFormat(String name, WebFormatHost host) {
        return new WebFormatImpl(name, host, this);
    }

    /**
     * Returns the definition of a property, or null when this definition has no such property set
     * or property.
     */
    WebFormatPropertyDefImpl getPropDefImpl(String propertySet, String property) {
        WebPropertySetImpl set = definitions.getByName(propertySet);
        if (set == null) {
            return null;
        }
        return (WebFormatPropertyDefImpl) set.getByName(property);
    }

    WebFormatPropertyDefImpl getPropDefImplNoNull(String propertySet, String property) throws IllegalArgumentException {
        WebFormatPropertyDefImpl def = getPropDefImpl(propertySet, property);
        if (def == null) {
            throw new IllegalArgumentException("Unknown format property " + propertySet + "/" + property);
        }
        return def;
    }

    /**
     * Returns the key of a property, or null when there is no such property.
     */
    Integer getKey(String propertySet, String property) {
        WebFormatPropertyDefImpl def = getPropDefImpl(propertySet, property);
        return def == null ? null : def.getKey();
    }

    Integer getKeyNoNull(String propertySet, String property) throws IllegalArgumentException {
        return getPropDefImplNoNull(propertySet, property).getKey();
    }

    Integer getKeyNoNull(String propertySet, int propertyID) throws IllegalArgumentException {
        WebPropertySetImpl set = definitions.getByName(propertySet);
        WebFormatPropertyDefImpl def = set == null ? null : (WebFormatPropertyDefImpl) set.getByID(propertyID);
        if (def == null) {
            throw new IllegalArgumentException("Unknown format property " + propertySet + "/" + propertyID);
        }
        return def.getKey();
    }

    public WebFormat getDefinition() {
        return this;
    }

    /**
     * Walks the property sets and properties of this definition, with the server's values.
     */
    public WebFormatIterator getIterator() {
        return new DefinitionIterator(this);
    }

    public boolean propertySetEqual(WebFormat format, String propertySetName) {
        WebPropertySetImpl set = definitions.getByName(propertySetName);
        if (set == null) {
            return true;
        }
        for (int j = 0; j < set.size(); j++) {
            WebProperty property = set.get(j);
            String other = format.getValue(propertySetName, property.getName(), null);
            if (StringUtils.isNotEqual(property.getValue(), other)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The iterator of a definition: the value of a property is the one the server gave it; a
     * property with none uses the default.
     */
    private static class DefinitionIterator extends WebFormatIteratorBase {

        DefinitionIterator(WebFormatDefImpl definition) {
            reset(definition);
        }

        public void reset(WebFormat format) {
            super.reset(((WebFormatDefImpl) format).definitions);
            this.format = (WebFormatDefImpl) format;
        }

        public String getValue() {
            return getProperyDefinition().getValue();
        }

        public boolean getUseDefault() {
            return getValue() == null;
        }
    }

    /**
     * Makes the property sets of the definition, whose properties are property definitions.
     */
    private static class DefinitionObjectFactory extends WebPropertyObjectFactory {

        WebPropertySet getPropertyset(WebObjectsFactory factory, String did, WebPropertyGroup parent) {
            return new DefinitionSet(factory, this, did, parent);
        }

        WebPropertySet getPropertyset(WebObjectsFactory factory, WebPropertySetImpl proto, WebPropertyGroup parent) {
            return new DefinitionSet(factory, proto, parent);
        }
    }

    private static class DefinitionSet extends WebPropertySetImpl {

        DefinitionSet(WebObjectsFactory factory, WebPropertyObjectFactory propertyObjectFactory, String did,
                WebPropertyGroup parent) {
            super(factory, propertyObjectFactory, did, parent);
        }

        DefinitionSet(WebObjectsFactory factory, WebPropertySetImpl proto, WebPropertyGroup parent) {
            super(factory, proto, parent);
        }

        protected WebProperty createProperty(Node prNode) {
            return new WebFormatPropertyDefImpl(factory, prNode, this);
        }
    }

    /**
     * A definition holds the server's values and is never changed as a format is, so its delta
     * body is the format element with no changes in it.
     */
    public void generateDeltaBody(RWDelta delta, boolean clearModifications) {
        delta.addChild(getFormatName());
        delta.closeElement();
    }
}
