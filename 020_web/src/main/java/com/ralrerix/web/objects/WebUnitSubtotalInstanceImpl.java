/*
 * Holds the list of template units that a subtotal applies to, built either from object infos by
 * setUnits or from XML through SubtotalsHandler, and hands XML output to that list. The
 * constructor registers the instance with its subtotal, so creating one attaches it right away.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class WebUnitSubtotalInstanceImpl implements WebUnitSubtotalInstance {
    private WebTemplateImpl ownerTemplate;
    private WebObjectsFactory factory;
    /**
     * Null until setUnits runs or a units element is parsed, and buildOis and buildXMLBody use it
     * directly.
     */
    private WebSubtotalUnitSimpleListImpl units;
    private WebTemplateSubtotalImpl ownerSubtotal;

    WebUnitSubtotalInstanceImpl(WebObjectsFactory factory, WebTemplateImpl ownerTemplate, WebTemplateSubtotalImpl ownerSubtotal) {
        this.ownerTemplate = ownerTemplate;
        this.factory = factory;
        this.ownerSubtotal = ownerSubtotal;
        this.ownerSubtotal.setSubtotalInstanceInternally(this);
    }

    public SimpleList getUnits() {
        return this.units;
    }

    public int getType() {
        return 2;
    }

    public void handleSubtotal(SAXSupport parser) {
        new WebUnitSubtotalInstanceImpl.SubtotalsHandler(parser);
    }

    void setUnits(WebObjectInfo[] infos) {
        // A new list replaces any previous one, so repeated calls do not pile up units; infos must
        // not be null.
        this.units = new WebSubtotalUnitSimpleListImpl(this.factory, this.ownerTemplate, this.ownerSubtotal);

        for(int i = 0; i < infos.length; ++i) {
            this.units.add(infos[i]);
        }

    }

    void buildOis(WebXMLBuilder xmlBuilder) {
        this.units.buildOis(xmlBuilder);
    }

    void buildXMLBody(WebXMLBuilder xmlBuilder) {
        this.units.buildXMLBody(xmlBuilder);
    }

    private class SubtotalsHandler extends AbstractHandler {
        SubtotalsHandler(SAXSupport parser) {
            super(parser);
        }

        @Override
        protected void doStartElement(String namespaceURI, String localName, String qName, Attributes attributes) throws SAXException {
            // Only a units element at depth 1 of this handler is taken, and units elements at
            // other depths are ignored.
            if (1 == this.depth && "units".equals(localName)) {
                WebUnitSubtotalInstanceImpl.this.units = new WebSubtotalUnitSimpleListImpl(WebUnitSubtotalInstanceImpl.this.factory, WebUnitSubtotalInstanceImpl.this.ownerTemplate, WebUnitSubtotalInstanceImpl.this.ownerSubtotal);
                WebUnitSubtotalInstanceImpl.this.units.handleSubtotalTemplateUnits(this.parser);
            }

        }

        protected void doEndElement(String namespaceURI, String localName, String qName) throws SAXException {
        }
    }
}
