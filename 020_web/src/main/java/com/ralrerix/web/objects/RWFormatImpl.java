package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;

/**
 * Format of a document (RW) unit: a <code>WebFormatImpl</code> that also carries the format
 * version it was written with (the <code>ver</code> attribute of <code>rwfmt</code>), an optional
 * callback that can override property values at read time, and copying of the property values of
 * another format, optionally limited to some property sets.
 */
class RWFormatImpl extends WebFormatImpl {

    /**
     * Overrides property values at read time. Returning null leaves the property to the stored format.
     */
    interface Callback {
        String getValue(String propertySet, String propertyName) throws WebObjectsException, IllegalArgumentException;
    }

    /**
     * Chooses the property sets copied by {@link RWFormatImpl#copyFormat(RWFormatImpl, PropSetFilter)}.
     */
    interface PropSetFilter {
        boolean shallCopy(String propertySet);
    }

    private int version;

    private Integer controlDefault;

    private Callback callback;

    RWFormatImpl(String formatName, WebFormatHost host, WebFormatDefImpl definition) {
        super(formatName, host, definition);
    }

    /**
     * Returns a copy of the given format for another host: same definition, base, shared id,
     * values and version, with no pending changes.
     */
    static RWFormatImpl cloneFormat(RWFormatImpl source, WebFormatHost host) {
        RWFormatImpl result = new RWFormatImpl(source.getFormatName(), host, source.getDefImpl());
        result.setBaseImpl(source.getBaseImpl());
        result.setSharedId(source.getSharedId());
        result.version = source.version;
        result.controlDefault = source.controlDefault;
        copyValues(source, result);
        return result;
    }

    void setCallback(Callback callback) {
        this.callback = callback;
    }

    int getVersion() {
        return version;
    }

    void setVersion(int version) {
        this.version = version;
    }

    /**
     * Marks this format as the document-wide default format of the given format key.
     */
    void setControlDefault(Integer formatKey) {
        controlDefault = formatKey;
    }

    public String getValue(String propertySet, String property) throws WebObjectsException, IllegalArgumentException {
        if (callback != null) {
            String value = callback.getValue(propertySet, property);
            if (value != null)
                return value;
        }
        return super.getValue(propertySet, property);
    }

    public String getValue(String propertySet, String property, String defaultValue) {
        if (callback != null) {
            try {
                String value = callback.getValue(propertySet, property);
                if (value != null)
                    return value;
            } catch (WebObjectsException e) {
                // the stored format answers
            }
        }
        return super.getValue(propertySet, property, defaultValue);
    }

    /**
     * Copies every property value of the source format into this one.
     */
    void copyFormat(RWFormatImpl source) {
        copyFormat(source, null);
    }

    /**
     * Copies the property values of the source format, in the property sets the filter accepts
     * (all when the filter is null), into this format. Only differing values are set, each one
     * recording its change.
     */
    void copyFormat(RWFormatImpl source, PropSetFilter filter) {
        WebPropertyGroupImpl groups = source.getDefImpl().getPropertySetsImpl();
        for (int i = 0, gc = groups.size(); i < gc; i++) {
            WebPropertySet group = groups.get(i);
            String setName = group.getName();
            if (filter != null && !filter.shallCopy(setName))
                continue;
            if (!getDefImpl().getPropertySetsImpl().hasItemByName(setName))
                continue;
            for (int j = 0, pc = group.size(); j < pc; j++) {
                String name = group.get(j).getName();
                String value = source.getValue(setName, name, null);
                if (value != null && StringUtils.isNotEqual(value, getValue(setName, name, null)))
                    setValueImpl(setName, name, value);
            }
        }
    }

    void addAttributes(WebXMLBuilder builder, boolean deltaOnly) {
        super.addAttributes(builder, deltaOnly);
        if (!deltaOnly && version > 0)
            builder.addAttribute("ver", version);
    }
}
