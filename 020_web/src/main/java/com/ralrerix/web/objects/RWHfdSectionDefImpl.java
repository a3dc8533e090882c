package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * An object of the <code>RWHfdSectionDefImpl</code> class represents
 * a header, details or footer section, which contains subsections.
 */
class RWHfdSectionDefImpl extends RWSectionDefImpl
{
    private final static String CLASSNAME = "com.ralrerix.web.objects.RWHfdSectionDefImpl";

    RWHfdSectionDefImpl(int sectionType, String key, RWDefinitionImpl def)
    {
        super(sectionType, key, def);
    }



    @Override
	/* package */ void validateAdd(RWUnitDefImpl unit)
    {
        if(!(unit instanceof RWSubsectionDefImpl))
            reportInvalidUnitType(unit);

        // Type 5 is the details section, which may hold only one subsection. Other sections accept
        // any number of subsections.
        if(getType() == 5 && size() > 0)
            throw new IllegalArgumentException("The details section can contain only one subsection.");
    }

    @Override
	/* package */ RWUnitDefImpl internalRemoveChildByKey(String key)
    {
        // At least one subsection must remain, so removing the only child is refused.
        if(getChildCount() <= 1)
            throw new UnsupportedOperationException("Can not remove the last subsection");
        return super.internalRemoveChildByKey(key);
    }

    @Override
    /* package */ void handleBody(SAXSupport parser, String tagName, Attributes atts, WebObjectInfoImpl topOis) throws SAXException
    {
        new RWSectionDefImpl.SectionHandler(parser, topOis);
    }


    @Override
	/**
     * Returns a boolean value specifying whether this section is a header, footer or details section.
     * @return          always <code>true</code>
     */
    /* package */ boolean isHeaderFooterDetails()
    {
        return true;
    }



    public boolean isHorizontal()
    {
        boolean eval;
        // Details sections take their layout from the parent's IsDataHorizontal property; header
        // and footer use the parent's own orientation.
        if(getType() == 5) {
            eval = getParentImpl().isHorizontal("IsDataHorizontal");
        } else {
            eval = getParent().isHorizontal();
        }
        return eval;
    }

    /**
     * Orientation is stored on the parent, so setting it changes all sibling sections too.
     */
    public void setHorizontal(boolean flag) throws WebObjectsException
    {
        getParent().setHorizontal(flag);
    }


}
