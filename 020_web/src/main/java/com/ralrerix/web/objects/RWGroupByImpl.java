package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.rw.RWGroupBy;
import com.ralrerix.web.objects.rw.RWGroupByUnit;
import com.ralrerix.web.objects.rw.RWSectionDef;
import com.ralrerix.web.objects.rw.RWSubsectionDef;
import com.ralrerix.web.objects.rw.RWSubtotals;
import com.ralrerix.web.objects.rw.RWTextDef;
import com.ralrerix.web.objects.rw.RWUnitDef;

import org.xml.sax.SAXException;

/**
 * An object of this class represents a group by of a document: the group-by section it is
 * connected to, the unit whose elements it groups on, its sorts, subtotals and page-by style.
 * Ordinary group bys take the levels 1 to 99 from their place in the section tree; the special
 * ones (root, document, layout and details) keep a fixed level, see {@link RWGroupBySpecialImpl}.
 */
class RWGroupByImpl implements RWGroupBy
{
    private final static String CLASSNAME = "com.ralrerix.web.objects.RWGroupByImpl";

    private RWGroupBysImpl groupBys;
    private String key;
    private RWGroupBySectionDefImpl section;
    private RWGroupByUnitImpl unit;
    private RWGroupBySortsImpl sorts;
    private RWSubtotalsImpl subtotals;
    private WebAttributeFormsImpl displayForms;
    private int attributeFormsDisplayType = 0;
    private int pageByStyle = 1;

    RWGroupByImpl(RWGroupBysImpl groupBys, String key)
    {
        this.groupBys = groupBys;
        this.key = key;
    }

    public String getKey()
    {
        // The key is the key of the connected section once there is one.
        String v = (section != null) ? section.getKey() : key;
        if( Log.logger.isLoggable(Level.FINE) ){
            Log.logger.logp(Level.FINE, CLASSNAME, "getKey", "Property value", v);
        }
        return v;
    }

    /**
     * The level is one more than the number of ordinary group-by sections above this one, so the
     * outermost group by is at level 1 in every layout.
     */
    public int getLevel()
    {
        int level = 1;
        if (section != null) {
            for (RWSectionDefImpl p = section.getParentImpl(); p != null; p = p.getParentImpl()) {
                RWGroupByImpl gb = p.getGroupByImpl();
                if (gb != null && !(gb instanceof RWGroupBySpecialImpl))
                    level++;
            }
        }
        if( Log.logger.isLoggable(Level.FINE) ){
            Log.logger.logp(Level.FINE, CLASSNAME, "getLevel", "Property value", String.valueOf(level));
        }
        return level;
    }

    public RWGroupBy getNext()
    {
        int ind = groupBys.indexOf(this);
        RWGroupBy next = (ind >= 0 && ind + 1 < groupBys.size()) ? groupBys.get(ind + 1) : null;
        if( Log.logger.isLoggable(Level.FINE) ){
            Log.logger.logp(Level.FINE, CLASSNAME, "getNext", "Property value", next);
        }
        return next;
    }

    public RWGroupBy getPrevious()
    {
        int ind = groupBys.indexOf(this);
        RWGroupBy prev = (ind > 0) ? groupBys.get(ind - 1) : null;
        if( Log.logger.isLoggable(Level.FINE) ){
            Log.logger.logp(Level.FINE, CLASSNAME, "getPrevious", "Property value", prev);
        }
        return prev;
    }

    public RWSectionDef getSection()
    {
        return section;
    }

    RWGroupBySectionDefImpl getSectionImpl()
    {
        return section;
    }

    void setSection(RWGroupBySectionDefImpl section)
    {
        this.section = section;
    }

    RWGroupBysImpl getGroupBysImpl()
    {
        return groupBys;
    }

    public RWGroupByUnit getUnit()
    {
        if( Log.logger.isLoggable(Level.FINE) ){
            Log.logger.logp(Level.FINE, CLASSNAME, "getUnit", "Property value", unit);
        }
        return unit;
    }

    /**
     * Makes the object the unit of this group by; the target type must be one a group by unit
     * accepts (attribute, consolidation or filter).
     */
    void setUnit(WebObjectInfo target)
    {
        unit = (target == null) ? null : new RWGroupByUnitImpl(this, target);
    }

    public WebSorts getSorts()
    {
        return getSortsImpl();
    }

    RWGroupBySortsImpl getSortsImpl()
    {
        if (sorts == null)
            sorts = new RWGroupBySortsImpl(this);
        return sorts;
    }

    public RWSubtotals getSubtotals()
    {
        return getSubtotalsImpl();
    }

    RWSubtotalsImpl getSubtotalsImpl()
    {
        if (subtotals == null) {
            // Subtotal deltas name the group-by section, as every other section delta does.
            subtotals = new RWSubtotalsImpl() {

                RWDelta stratDelta(int reqId) {
                    return section.startDelta(reqId);
                }

                RWSubtotalDefinitionsImpl getDefinitions() {
                    return groupBys.getDefImpl().getSubtotalDefinitions();
                }
            };
        }
        return subtotals;
    }

    public int getAttributeFormsDisplayType()
    {
        return attributeFormsDisplayType;
    }

    public WebAttributeForms getDisplayAttributeForms()
    {
        return getDisplayFormsImpl();
    }

    private WebAttributeFormsImpl getDisplayFormsImpl()
    {
        if (displayForms == null)
            displayForms = new WebAttributeFormsImpl(groupBys.getDefImpl().getFactory());
        return displayForms;
    }

    /**
     * Returns the page-by style of this group by: 1, 2 or 3.
     */
    int getPageByStyle()
    {
        return pageByStyle;
    }

    /**
     * Sets the page-by style and spreads it to the other group bys as the collection requires.
     * With <code>generateDelta</code> the change is recorded as an edit of the group-by section.
     */
    void setPageByStyle(int value, boolean generateDelta)
    {
        if (value < 1 || value > 3)
            throw new IllegalArgumentException("Wrong page-by style " + value);
        setPageByStyleImpl(value);
        groupBys.onSetPageByStyle(this);
        if (generateDelta && section != null)
            section.generateEditDelta();
    }

    void setPageByStyleImpl(int value)
    {
        pageByStyle = value;
    }

    /**
     * Changes the page-by style to keep it consistent with its neighbours, recording the change.
     */
    void fixPageByStyle(int value)
    {
        if (pageByStyle == value)
            return;
        setPageByStyleImpl(value);
        if (section != null)
            section.generateEditDelta();
    }

    /**
     * Adds text fields carrying the given texts to the header and footer of the group-by section.
     * Empty texts add nothing.
     */
    void addHeaderFooter(String headerLeft, String headerCenter, String footerLeft, String footerRight)
    {
        RWSubsectionDef header = getSubsection(2);
        addText(header, headerLeft);
        addText(header, headerCenter);
        RWSubsectionDef footer = getSubsection(3);
        addText(footer, footerLeft);
        addText(footer, footerRight);
    }

    private RWSubsectionDef getSubsection(int sectionType)
    {
        if (section == null)
            return null;
        RWSectionDefImpl hfd = (RWSectionDefImpl) section.getChildOfTypeImpl(sectionType);
        if (hfd == null)
            return null;
        RWSectionDefImpl sub = (RWSectionDefImpl) hfd.getChildOfTypeImpl(4);
        if (sub == null)
            sub = (RWSectionDefImpl) hfd.addChild(4);
        return (RWSubsectionDef) sub;
    }

    private void addText(RWSubsectionDef subsection, String text)
    {
        if (subsection == null || StringUtils.isEmpty(text))
            return;
        RWUnitDef unit = subsection.addChild(106);
        ((RWTextDef) unit).setText(text);
    }

    // ---------------- state

    void buildStateOis(WebXMLBuilder builder, WebObjectInfoImpl oiMap, int flags)
    {
        if (unit != null)
            oiMap.addDependent(builder, (WebObjectInfoImpl) unit.getTarget());
        if (displayForms != null) {
            for (int i = 0, l = displayForms.size(); i < l; i++)
                oiMap.addDependent(builder, (WebAttributeFormImpl) displayForms.get(i));
        }
        if (sorts != null)
            sorts.buildOis(builder);
    }

    /**
     * Writes the group-by unit in the same "rwsgbu" form it is read from, followed by the page-by
     * style, display forms, sorts and subtotals of the group by.
     */
    void buildStateBody(WebXMLBuilder builder, WebObjectInfoImpl oiMap, int flags)
    {
        if (unit != null) {
            builder.addChild("rwsgbu");
            ((WebObjectInfoImpl) unit.getTarget()).buildObjectNode(builder);
            builder.closeElement();
        }
        builder.addValueTag("page_by_style", pageByStyle);
        builder.addValueTag("attribute_form_display_option", attributeFormsDisplayType);
        if (displayForms != null && displayForms.size() > 0) {
            builder.addChild("rwso");
            displayForms.buildLongBody(builder);
            builder.closeElement();
        }
        if (sorts != null && sorts.size() > 0 && getLevel() != 100)
            sorts.buildBody(builder);
        if (subtotals != null)
            subtotals.buildRwsbs(builder, oiMap, flags);
    }

    /**
     * Reads the group-by unit: the "at", "con" or "f" node under "rwsgbu" names the target object
     * through its "rfd" reference.
     */
    void handleRwsgbu(SAXSupport parser, WebObjectInfoImpl oiMap)
    {
        new RwsgbuHandler(parser, oiMap);
    }

    /**
     * Handles the group-by children of the section node. Returns false for elements that are not
     * the group by's.
     */
    boolean handleElement(SAXSupport parser, WebObjectInfoImpl oiMap, String localName, AttributesXt attrs)
        throws SAXException
    {
        if ("rwsgbu".equals(localName)) {
            handleRwsgbu(parser, oiMap);
        } else if ("sorts".equals(localName)) {
            getSortsImpl().handleSorts(parser, oiMap);
        } else if ("rwsbs".equals(localName)) {
            getSubtotalsImpl().handleRwsbs(parser, attrs);
        } else if ("rwso".equals(localName)) {
            new FormsHandler(parser, oiMap);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Reads the value tags written by buildStateBody; returns false for other elements.
     */
    boolean handleEndElement(String localName, String text)
    {
        if ("page_by_style".equals(localName)) {
            if (StringUtils.isNotEmpty(text))
                pageByStyle = Integer.parseInt(text);
        } else if ("attribute_form_display_option".equals(localName)) {
            if (StringUtils.isNotEmpty(text))
                attributeFormsDisplayType = Integer.parseInt(text);
        } else {
            return false;
        }
        return true;
    }

    class RwsgbuHandler extends WebAbstractHandler
    {
        RwsgbuHandler(SAXSupport parser, WebObjectInfoImpl oiMap)
        {
            super(parser, oiMap);
        }

        protected void doStartElement(String namespaceURI, String localName, String qName, AttributesXt attrs)
            throws SAXException
        {
            if (depth == 1 && ("at".equals(localName) || "con".equals(localName) || "f".equals(localName))) {
                String rfdKey = attrs.getValue("rfd");
                if (StringUtils.isNotEmpty(rfdKey)) {
                    WebObjectInfoImpl target = _oiMap.getDependent(rfdKey);
                    if (target != null)
                        setUnit(target);
                }
            }
        }

        protected void doEndElement(String namespaceURI, String localName, String qName) throws Exception
        {
        }
    }

    class FormsHandler extends WebAbstractHandler
    {
        FormsHandler(SAXSupport parser, WebObjectInfoImpl oiMap)
        {
            super(parser, oiMap);
        }

        protected void doStartElement(String namespaceURI, String localName, String qName, AttributesXt attrs)
            throws SAXException
        {
            if ("attribute_forms".equals(localName))
                getDisplayFormsImpl().handleLongEmbedded(parser, _oiMap);
        }

        protected void doEndElement(String namespaceURI, String localName, String qName) throws Exception
        {
        }
    }
}
