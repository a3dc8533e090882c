package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Units of a unit subtotal of a template subtotal: read from the "units" element of the subtotal
 * (each child refers by "rfd" to a dependent of the template's container) and written back as
 * object nodes.
 */
class WebSubtotalUnitSimpleListImpl extends SimpleListImpl {

    WebTemplateImpl ownerTemplate;
    WebTemplateSubtotalImpl ownerSubtotal;

    /**
     * The factory argument is not kept; the list depends only on the owning template and subtotal.
     */
    WebSubtotalUnitSimpleListImpl(WebObjectsFactory factory, WebTemplateImpl ownerTemplate, WebTemplateSubtotalImpl ownerSubtotal) {
        this.ownerTemplate = ownerTemplate;
        this.ownerSubtotal = ownerSubtotal;
    }

    void setUnits(WebObjectInfo[] units) {
        for (int i = 0; i < units.length; i++) {
            add(units[i]);
        }
    }

    void handleSubtotalTemplateUnits(SAXSupport parser) {
        new UnitsHandler(parser);
    }

    void buildOis(WebXMLBuilder builder) {
        WebObjectInfoImpl container = this.ownerTemplate.getDependentContainer();
        for (int i = 0, size = size(); i < size; i++) {
            container.addDependent(builder, (WebObjectInfoImpl) item(i));
        }
    }

    void buildXMLBody(WebXMLBuilder builder) {
        builder.addChild("units");
        for (int i = 0, size = size(); i < size; i++) {
            ((WebObjectInfoImpl) item(i)).buildObjectNode(builder);
        }
        builder.closeElements("units", true);
    }

    /**
     * Reads the direct children of the "units" element, resolving each "rfd" against the
     * template's dependent container.
     */
    private class UnitsHandler extends AbstractHandler {

        private final WebObjectInfoImpl dependentContainer;

        UnitsHandler(SAXSupport parser) {
            super(parser);
            this.dependentContainer = ownerTemplate.getDependentContainer();
        }

        protected void doStartElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            if (depth == 1) {
                add(this.dependentContainer.getDependent(attributes.getValue("rfd")));
            }
        }

        protected void doEndElement(String uri, String localName, String qName) throws SAXException {
        }
    }
}
