package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.rw.RWGroupBy;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * An object of this class represents a section of the document tree that stands for a group by:
 * the root, the document section, a group-by section or the details section, and the layouts
 * derived from it. Each such section holds its header and footer sections and the section of the
 * next group by. The group by connected to it is registered in the definition's group bys when the
 * section is parsed.
 */
class RWGroupBySectionDefImpl extends RWSectionDefImpl
{
    private static final String CLASSNAME = "com.ralrerix.web.objects.RWGroupBySectionDefImpl";

    private RWGroupByImpl groupBy;

    RWGroupBySectionDefImpl(String key, RWDefinitionImpl rwDefImpl)
    {
        super(1, key, rwDefImpl);
    }

    /**
     * A section without a group by of its own (a layout) belongs to the group by of its parent.
     */
    public RWGroupBy getGroupBy()
    {
        if (groupBy != null)
            return groupBy;
        return super.getGroupBy();
    }

    RWGroupByImpl getGroupByImpl()
    {
        return groupBy;
    }

    void setGroupBy(RWGroupByImpl groupBy)
    {
        this.groupBy = groupBy;
    }

    private boolean isOrdinaryGroupBy()
    {
        return groupBy != null && !(groupBy instanceof RWGroupBySpecialImpl);
    }

    /**
     * Returns the section of the next group by, which is the first group-by section among the
     * children, or <code>null</code> if there is none.
     */
    RWGroupBySectionDefImpl getChildGroupByImpl()
    {
        for (int i = 0, n = size(); i < n; i++) {
            RWUnitDefImpl child = getChildImpl(i);
            if (child instanceof RWGroupBySectionDefImpl)
                return (RWGroupBySectionDefImpl) child;
        }
        return null;
    }

    /**
     * Inserts the section of a new group by below this one: the new section takes the place of
     * the current child group-by section, gets a header and a footer, and the old child moves
     * under it.
     */
    void insertGroupBy(RWGroupByImpl newGroupBy)
    {
        RWDefinitionImpl def = getRwDefImpl();
        RWGroupBySectionDefImpl oldChild = getChildGroupByImpl();

        RWGroupBySectionDefImpl newSection = new RWGroupBySectionDefImpl(newGroupBy.getKey(), def);
        RWGroupBysImpl.connect(newGroupBy, newSection);

        RWUnitDefImpl header = getChildOfTypeImpl(2);
        addChildImpl(newSection, header != null ? header.getKey() : null);

        RWSectionDefImpl newHeader = (RWSectionDefImpl) newSection.addChild(2, def.getAutoKey());
        newHeader.addChild(4, def.getAutoKey());
        RWSectionDefImpl newFooter = (RWSectionDefImpl) newSection.addChild(3, def.getAutoKey());
        newFooter.addChild(4, def.getAutoKey());

        if (oldChild != null) {
            moveSection(oldChild, newSection);
            oldChild.generateMoveSectionDelta();
        }
    }

    /**
     * Moves a group-by section under another one, right after its header. Only the tree changes;
     * the callers record the delta of the whole operation.
     */
    static void moveSection(RWGroupBySectionDefImpl section, RWGroupBySectionDefImpl newParent)
    {
        if (section == null || newParent == null)
            return;
        RWSectionDefImpl oldParent = section.getParentImpl();
        if (oldParent == newParent)
            return;
        RWUnitDefImpl header = newParent.getChildOfTypeImpl(2);
        oldParent.internalMoveChild(section.getKey(), newParent, header != null ? header.getKey() : null);
    }

    /**
     * Group-by sections hold sections only; the root also holds the trees as they come.
     */
    void validateAdd(RWUnitDefImpl unit)
    {
        if (!(unit instanceof RWSectionDefImpl) && !(groupBy != null && groupBy.getLevel() == -2))
            reportInvalidUnitType(unit);
    }

    public boolean isHorizontal()
    {
        return isHorizontal("IsChildrenHorizontal");
    }

    /**
     * A horizontal layout also applies to the group-by sections below, down to the details.
     */
    public void setHorizontal(boolean flag) throws WebObjectsException
    {
        setOrientation(flag);
        if (flag) {
            for (RWGroupBySectionDefImpl c = getChildGroupByImpl(); c != null && c.getGroupByLevel() != 100; c = c.getChildGroupByImpl())
                c.setOrientation(true);
        }
    }

    /**
     * The section type tells which group by the section stands for: 1 the document, 9 the
     * details, 6 an ordinary group by. A layout (14) has no group by of its own.
     */
    void handleTag(SAXSupport parser, String localName, Attributes attrs, WebObjectInfoImpl oiMap)
        throws SAXException
    {
        super.handleTag(parser, localName, attrs, oiMap);
        int sectionType = SAXSupport.getIntAttribute(localName, attrs, "sctt", 6);
        RWGroupBysImpl groupBys = getRwDefImpl().getGroupBysImpl();
        switch (sectionType) {
            case 1:
                groupBys.addSpecial(-1, this);
                break;
            case 9:
                groupBys.addSpecial(100, this);
                break;
            case 14:
                break;
            default:
                groupBys.add(this);
                break;
        }
    }

    void handleBody(SAXSupport parser, String localName, Attributes attrs, WebObjectInfoImpl oiMap)
        throws SAXException
    {
        new GroupBySectionHandler(parser, oiMap);
    }

    void buildStateOis(WebXMLBuilder builder, WebObjectInfoImpl oiMap, int flags)
    {
        super.buildStateOis(builder, oiMap, flags);
        if (isOrdinaryGroupBy())
            groupBy.buildStateOis(builder, oiMap, flags);
    }

    void buildUnitTag(WebXMLBuilder builder, WebObjectInfoImpl oiMap, int flags)
    {
        super.buildUnitTag(builder, oiMap, flags);
        if (isOrdinaryGroupBy())
            groupBy.buildStateBody(builder, oiMap, flags);
    }

    /**
     * The add delta of a group-by section also names its group-by unit, in the form the control
     * group-by deltas use.
     */
    void generateAddDeltaBody(RWDelta delta)
    {
        super.generateAddDeltaBody(delta);
        if (isOrdinaryGroupBy() && groupBy.getUnit() != null) {
            WebObjectInfo target = groupBy.getUnit().getTarget();
            delta.addValueTag("rw_group_by_unit_type", groupBy.getUnit().getType());
            delta.addValueTag("unit_type", target.getType());
            delta.addValueTag("unit_id", target.getID());
        }
    }

    void generateEditDeltaBody(RWDelta delta)
    {
        super.generateEditDeltaBody(delta);
        if (isOrdinaryGroupBy())
            delta.addValueTag("page_by_style", groupBy.getPageByStyle());
    }

    /**
     * Changed sorts of the group by go out in an edit delta of the section.
     */
    void addDeltas(boolean onAdd)
    {
        super.addDeltas(onAdd);
        if (isOrdinaryGroupBy() && groupBy.getSortsImpl().isModified()) {
            RWDelta delta = startDelta(getEditActionCode());
            groupBy.getSortsImpl().appendDelta(delta, onAdd);
            endDelta();
        }
    }

    class GroupBySectionHandler extends RWSectionDefImpl.SectionHandler
    {
        public GroupBySectionHandler(SAXSupport parser, WebObjectInfoImpl oiMap)
        {
            super(parser, oiMap);
        }

        protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs)
            throws SAXException
        {
            // Only the direct children belong to the group by; a "rwsgbu" further down is the one
            // of a control group-by node.
            if (depth == 1 && isOrdinaryGroupBy() && groupBy.handleElement(parser, _oiMap, localName, attrs))
                return;
            super.doStartElement(uri, localName, qName, attrs);
        }

        protected void doEndElement(String uri, String localName, String qName) throws SAXException
        {
            if (depth == 1 && isOrdinaryGroupBy() && groupBy.handleEndElement(localName, getText()))
                return;
            super.doEndElement(uri, localName, qName);
        }
    }
}
