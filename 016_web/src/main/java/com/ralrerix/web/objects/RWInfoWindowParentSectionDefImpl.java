/*
 * Defines a section whose child units are limited to stitch sections, panel stacks and grid/graph
 * units; validateAdd reports any other unit type. The body is parsed by the generic section
 * handler of the base class. The two-argument constructor fixes the section type at 14, and the
 * section never reports itself as horizontal.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class RWInfoWindowParentSectionDefImpl extends RWSectionDefImpl {
    private static final String CLASSNAME = "com.ralrerix.web.objects.RWInfoWindowParentSectionDefImpl";

    RWInfoWindowParentSectionDefImpl(int nSectionType, String strName,
                                     RWDefinitionImpl rwDefImpl) {
        super(nSectionType, strName, rwDefImpl);

    }

    RWInfoWindowParentSectionDefImpl(String strName, RWDefinitionImpl rwDefImpl) {
        this(14, strName, rwDefImpl);
    }

    public boolean isHorizontal() {
        return false;
    }

    public void setHorizontal(boolean b) throws WebObjectsException {

    }

    void validateAdd(RWUnitDefImpl rwUnitDefImpl) {
        // Instance checks also accept subclasses of these three types. A null unit fails all three
        // checks and is reported.
        if (!(rwUnitDefImpl instanceof RWStitchSectionDefImpl) && !(rwUnitDefImpl instanceof RWPanelStackDefImpl) && !(rwUnitDefImpl instanceof RWGridGraphDefImpl)) {
            reportInvalidUnitType(rwUnitDefImpl);
        }
    }

    void handleBody(SAXSupport parser, String localName,
                    Attributes attributes, WebObjectInfoImpl webObjectInfoImpl) throws SAXException {
        // The handler is created only for its effect on the parser, and no reference to it is
        // kept.
        new RWSectionDefImpl.SectionHandler(parser, webObjectInfoImpl);
    }
}
