package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;

import org.w3c.dom.Node;
import org.xml.sax.Attributes;

/**
 * The property sets of a document (RW) format definition. Its sets hold
 * {@link RWFormatPropertyDefImpl} properties, and each level carries the format version of its
 * newest member, so a group or set that is not newer than a document has nothing newer inside it.
 * Every property gets a key unique in the definition: the properties read from the server are
 * numbered in order, and a property added later gets the next free key.
 */
class RWFormatPropertyGroupDefImpl extends WebPropertyGroupImpl {

    private static final WebPropertyObjectFactory SET_FACTORY = new RWFormatPropertySetFactory();

    private int nextKey;

    RWFormatPropertyGroupDefImpl(WebObjectsFactory factory, WebObjectInfo parent) {
        super(factory, SET_FACTORY, null, parent);
    }

    /**
     * Returns the newest format version of the property sets of this group, 0 when it has none.
     */
    int getVersion() {
        int result = 0;
        for (int i = 0, size = size(); i < size; i++) {
            result = Math.max(result, ((RWFormatPropertySetDefImpl) getImpl(i)).getVersion());
        }
        return result;
    }

    /**
     * Gives every property a key, in the order of the property sets and then of the properties:
     * with sets of 3 and 2 properties, the keys are 0, 1, 2 in the first set and 3, 4 in the second.
     */
    void setFieldKeys() {
        int key = 0;
        for (int i = 0, size = size(); i < size; i++) {
            WebPropertySetImpl set = getImpl(i);
            for (int j = 0, setSize = set.size(); j < setSize; j++) {
                ((WebFormatPropertyDefImpl) set.getImpl(j)).setKey(key++);
            }
        }
        nextKey = key;
    }

    synchronized int nextKey() {
        return nextKey++;
    }

    private static class RWFormatPropertySetFactory extends WebPropertyObjectFactory {

        WebPropertySet getPropertyset(WebObjectsFactory factory, String did, WebPropertyGroup parent) {
            return new RWFormatPropertySetDefImpl(factory, did, parent);
        }

        WebPropertySet getPropertyset(WebObjectsFactory factory, WebPropertySetImpl proto, WebPropertyGroup parent) {
            return new RWFormatPropertySetDefImpl(factory, proto, parent);
        }
    }

    /**
     * A property set of a document format definition, with the format version of its newest
     * property (or its own <code>ver</code> attribute when that is newer).
     */
    static class RWFormatPropertySetDefImpl extends WebPropertySetImpl {

        private int version;

        RWFormatPropertySetDefImpl(WebObjectsFactory factory, String did, WebPropertyGroup parent) {
            super(factory, SET_FACTORY, did, parent);
        }

        RWFormatPropertySetDefImpl(WebObjectsFactory factory, WebPropertySetImpl proto, WebPropertyGroup parent) {
            super(factory, proto, parent);
            if (proto instanceof RWFormatPropertySetDefImpl) {
                version = ((RWFormatPropertySetDefImpl) proto).version;
            }
        }

        void handleAttributes(Attributes attrs) throws SAXSupportException {
            super.handleAttributes(attrs);
            version = SAXSupport.getIntAttribute("prs", attrs, "ver", 0);
        }

        int getVersion() {
            int result = version;
            for (int i = 0, size = size(); i < size; i++) {
                WebPropertyObj property = getImpl(i);
                if (property instanceof RWFormatPropertyDefImpl) {
                    result = Math.max(result, ((RWFormatPropertyDefImpl) property).getVersion());
                }
            }
            return result;
        }

        protected WebProperty createProperty(Node prNode) {
            return new RWFormatPropertyDefImpl(factory, prNode, this);
        }

        /**
         * A property definition added without a key gets the next free key of its definition.
         */
        void add(WebProperty prop) {
            if (prop instanceof WebFormatPropertyDefImpl && ((WebFormatPropertyDefImpl) prop).getKey() == null
                    && parentPropGroup instanceof RWFormatPropertyGroupDefImpl) {
                ((WebFormatPropertyDefImpl) prop).setKey(((RWFormatPropertyGroupDefImpl) parentPropGroup).nextKey());
            }
            super.add(prop);
        }
    }
}
