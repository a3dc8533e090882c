/*
 * Base for subsection definitions. It fixes which unit kinds a subsection may contain, copies
 * format properties from another unit, parses its body with the section handler, and hands
 * orientation to its parent. The two-argument constructor uses tree type 4, while subclasses such
 * as the stitch section pass their own type and override the add check.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.rw.RWSubsectionDef;
import com.ralrerix.web.objects.rw.RWUnitDef;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class RWSubsectionDefImpl extends RWSectionDefImpl implements RWSubsectionDef
{
    private static final String CLASSNAME = "com.ralrerix.web.objects.RWSubsectionDefImpl";

    RWSubsectionDefImpl(int treeType, String key, RWDefinitionImpl root)
    {
        super(treeType, key, root);
    }

    RWSubsectionDefImpl(String key, RWDefinitionImpl root)
    {
        this(4, key, root);
    }

    void validateAdd(RWUnitDefImpl unit)
    {
        // The check is skipped when getTreeType() equals the string "4". Otherwise only field,
        // grid/graph, stitch section, control, info window parent and panel stack units pass, and
        // any other unit goes to reportInvalidUnitType.
        if(!String.valueOf(4).equals(getTreeType())
            && !(unit instanceof RWFieldDefImpl)
            && !(unit instanceof RWGridGraphDefImpl)
            && !(unit instanceof RWStitchSectionDefImpl)
            && !(unit instanceof RWControlDefImpl)
            && !(unit instanceof RWInfoWindowParentSectionDefImpl)
            && !(unit instanceof RWPanelStackDefImpl))
            reportInvalidUnitType(unit);
    }
    
    /**
     * Copies onto this format each property value that differs in def's format, walking def's
     * property groups in order; a null def does nothing.
     */
    public void inheritFormat(RWUnitDef def) throws WebObjectsException
    {
        if(def != null)
        {
            WebFormatImpl from = (WebFormatImpl) def.getFormat();
            WebFormatImpl to = (WebFormatImpl) getFormat();
            WebPropertyGroupImpl groups = from.getDefImpl().getPropertySetsImpl();
            int gc = groups.size();
            for(int gi = 0; gi < gc; gi++)
            {
                WebPropertySet group = groups.get(gi);
                String groupKey = group.getName();
                // The whole appearance group is left as it is on this subsection.
                if("FormattingAppearance".equals(groupKey))
                    continue;
               boolean forceNewPageExists = false;
               if("FormattingSection".equals(groupKey))
                    forceNewPageExists = true;
                int pc = group.size();
                for(int pi=0; pi<pc; pi++)
                {
                    WebProperty p = group.get(pi);
                    String key = p.getName();
                    // In the FormattingSection group ForceNewPage is never inherited, so a page
                    // break set on this subsection survives, while every other key in that group
                    // is copied.
                    if(!(forceNewPageExists == true && "ForceNewPage".equals(key)))
                    {
                        String value =from.getValue(groupKey,key);
                        String currentValue=to.getValue(groupKey,key);
                        if(!value.equals(currentValue))
                        {
                            to.setValue(groupKey, key, value);
                        }
                    }
                }
            }
        }       
    }

    void handleBody(SAXSupport sax, String tag, Attributes attrs, WebObjectInfoImpl root) throws SAXException
    {
        new RWSectionDefImpl.SectionHandler(sax, root);
    }

    public boolean isHorizontal()
    {
       // Orientation belongs to the parent, so both accessors need getParent() to be non-null.
       return getParent().isHorizontal();
    }
    
    public void setHorizontal(boolean b) throws WebObjectsException
    {
        getParent().setHorizontal(b);
    }
}
