package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;

/**
 * The definition of one property of a document (RW) format. Besides what every format property
 * definition holds, it carries the format version the property came with (the <code>ver</code>
 * attribute of its <code>pr</code> element, 0 when absent), so that default formats written with an
 * older version can take the properties added since.
 */
class RWFormatPropertyDefImpl extends WebFormatPropertyDefImpl {

    private int version;

    RWFormatPropertyDefImpl(WebObjectsFactory factory, WebPropertySet parentPS) {
        super(factory, parentPS);
    }

    RWFormatPropertyDefImpl(WebObjectsFactory factory, Node node, WebPropertySet parentPS) {
        super(factory, node, parentPS);
        if (node instanceof Element && node.getNodeName().equals("pr")) {
            try {
                version = Integer.parseInt(((Element) node).getAttribute("ver"));
            } catch (NumberFormatException e) {
                // A missing ver gives "", which becomes 0 like any unreadable value.
                version = 0;
            }
        }
    }

    public void populate(Attributes attributes) throws SAXSupportException {
        super.populate(attributes);
        version = SAXSupport.getIntAttribute("pr", attributes, "ver", 0);
    }

    /**
     * Returns the format version that brought this property.
     */
    int getVersion() {
        return version;
    }

    void setVersion(int version) {
        this.version = version;
    }

    protected WebPropertyImpl createProperty() {
        return new RWFormatPropertyDefImpl(factory, getPropertySet());
    }

    protected void copy(WebPropertyImpl prop) {
        super.copy(prop);
        if (prop instanceof RWFormatPropertyDefImpl) {
            this.version = ((RWFormatPropertyDefImpl) prop).version;
        }
    }
}
