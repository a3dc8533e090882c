package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * A panel of a panel stack (unit type 9): a section holding the same kinds of units as a
 * subsection, of which the stack shows one at a time.
 */
class RWPanelDefImpl extends RWSectionDefImpl
{
    RWPanelDefImpl(String key, RWDefinitionImpl def)
    {
        super(9, key, def);
    }

    void validateAdd(RWUnitDefImpl unit)
    {
        if(!(unit instanceof RWFieldDefImpl)
            && !(unit instanceof RWGridGraphDefImpl)
            && !(unit instanceof RWStitchSectionDefImpl)
            && !(unit instanceof RWControlDefImpl)
            && !(unit instanceof RWInfoWindowParentSectionDefImpl)
            && !(unit instanceof RWPanelStackDefImpl))
            reportInvalidUnitType(unit);
    }

    void handleBody(SAXSupport parser, String tag, Attributes attrs, WebObjectInfoImpl root) throws SAXException
    {
        new RWSectionDefImpl.SectionHandler(parser, root);
    }

    /**
     * Records in the delta that this panel became the current panel of its stack.
     */
    void generateSetCurrentDelta()
    {
        startDelta(72);
        endDelta();
    }

    /**
     * A panel has no orientation of its own; it follows its panel stack.
     */
    public boolean isHorizontal()
    {
        return getParent().isHorizontal();
    }

    public void setHorizontal(boolean flag) throws WebObjectsException
    {
        getParent().setHorizontal(flag);
    }
}
