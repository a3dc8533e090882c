package com.ralrerix.web.objects;

import com.ralrerix.utils.IntegerPool;

import org.w3c.dom.Node;

/**
 * The definition of one property of a format: its id, name, type, value and default value in the
 * format definition, and the key under which formats of that definition store their own value.
 */
class WebFormatPropertyDefImpl extends WebPropertyImpl {

    private Integer key;

    WebFormatPropertyDefImpl(WebObjectsFactory factory, WebPropertySet parentPS) {
        super(factory, parentPS);
    }

    WebFormatPropertyDefImpl(WebObjectsFactory factory, Node node, WebPropertySet parentPS) {
        super(factory, node, parentPS);
    }

    /**
     * Returns the key of the property in its definition; null until the definition numbers its
     * properties.
     */
    Integer getKey() {
        return key;
    }

    void setKey(int key) {
        this.key = IntegerPool.get(key);
    }

    protected WebPropertyImpl createProperty() {
        return new WebFormatPropertyDefImpl(factory, getPropertySet());
    }

    protected void copy(WebPropertyImpl prop) {
        super.copy(prop);
        if (prop instanceof WebFormatPropertyDefImpl) {
            this.key = ((WebFormatPropertyDefImpl) prop).key;
        }
    }
}
