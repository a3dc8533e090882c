package com.ralrerix.web.objects;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.SAXException;

/**
 * The view instance of a grid or graph of a document. Unlike a report instance it is never
 * executed on its own: its template comes with the document definition ("view_template"), its
 * working set is the one of the grid's data set, and its data is set by the document results. Its
 * changes go out inside the grid's view delta (see {@link RWGridGraphDefImpl#addDeltas}).
 */
class RWViewInstanceImpl extends WebReportInstanceImpl
{
    private static final String CLASSNAME = "com.ralrerix.web.objects.RWViewInstanceImpl";

    private RWGridGraphDefImpl owner;

    /** Where the template came from, as the "temp_origin" attribute of the grid gives it. */
    private int origin = 1;

    private boolean readOnly = false;

    private Boolean appendCSS = Boolean.FALSE;

    RWViewInstanceImpl(RWGridGraphDefImpl owner, WebObjectsFactory factory)
    {
        super(factory, null, -1);
        this.owner = owner;
    }

    RWGridGraphDefImpl getOwnerImpl()
    {
        return owner;
    }

    RWGridGraphDefImpl getGridGraphDefImpl()
    {
        return owner;
    }

    /** A grid of a document has the settings of its grid unit (its format), not a report's. */
    @Override
    public WebVisualizationSettings getVisualizationSettings() throws WebObjectsException
    {
        return owner.getVisualizationSettings();
    }

    int getOrigin()
    {
        return origin;
    }

    void setOrigin(int origin)
    {
        this.origin = origin;
    }

    public boolean isReadOnly()
    {
        return readOnly;
    }

    /**
     * @return whether the read-only state changed.
     */
    boolean setReadOnly(boolean readOnly)
    {
        boolean changed = this.readOnly != readOnly;
        this.readOnly = readOnly;
        return changed;
    }

    public Boolean shouldAppendCSS()
    {
        return appendCSS;
    }

    void setShouldAppendCSS(boolean flag)
    {
        appendCSS = Boolean.valueOf(flag);
    }

    /**
     * The working set is the one of the grid's data set.
     */
    void setWorkingSet(RWDataSetImpl dataSet)
    {
        workingSet = (dataSet == null) ? null : dataSet.getWorkingSetImpl();
    }

    public WebWorkingSet getWorkingSet()
    {
        return workingSet;
    }

    protected boolean workingSetExists()
    {
        return workingSet != null;
    }

    /**
     * The template comes with the document; a view that got none gets an empty one, with no call
     * to the server.
     */
    public WebTemplate getTemplate(boolean noFetch) throws WebObjectsException
    {
        if (template == null) {
            template = new WebTemplateImpl(factory, this);
            template.setFromRptDefn(true);
            template.setDependentContainer(getDependentContainer());
        }
        return template;
    }

    public WebTemplate getTemplate() throws WebObjectsException
    {
        return getTemplate(true);
    }

    /**
     * The data is the grid data the document results gave this view.
     */
    public WebGridData getGridData() throws WebObjectsException
    {
        return gridData;
    }

    public WebGridWidths getGridWidths() throws WebObjectsException
    {
        return gridWidths;
    }

    WebGridWidthsImpl getGridWidthsImpl()
    {
        return gridWidths;
    }

    void setGridWidths(WebGridWidths widths)
    {
        gridWidths = (WebGridWidthsImpl) widths;
    }

    /**
     * Reads the "view_template" of the grid from the document definition.
     */
    void handleViewTemplate(SAXSupport parser, WebObjectInfoImpl oiMap)
    {
        template = new WebTemplateImpl(factory, this);
        template.setFromRptDefn(true);
        template.setDependentContainer(oiMap);
        template.getWebTemplateParser().handleViewTemplate(parser);
    }

    /**
     * Reads the state written by {@link #saveXMLState}.
     */
    void handleTemplateState(SAXSupport parser, WebObjectInfoImpl oiMap)
    {
        new TemplateStateHandler(parser, oiMap);
    }

    /**
     * Reads the CSS formats the results give for this view.
     */
    void handleFormats(SAXSupport parser, String localName, AttributesXt attrs)
    {
        getCSSHandler().doStart(parser);
    }

    /**
     * Writes the template, the read-only flag and the template changes not yet sent, inside the
     * grid's "view_template_state" element.
     */
    void saveXMLState(WebXMLBuilder xml)
    {
        xml.addValueTag("read_only", readOnly ? "1" : "0");
        if (template != null) {
            xml.addChild("template");
            xml.addRawXML(template.getXML());
            xml.closeElement();
            String pending = template.getDeltaXML(false, false);
            if (StringUtils.isNotEmpty(pending)) {
                xml.addChild("template_delta");
                xml.addText(pending);
                xml.closeElement();
            }
        }
    }

    /**
     * Writes the template changes and the other changes of this view as report manipulations. With
     * <code>addApply</code> the changes count as sent and are cleared.
     */
    void addDelta(RWDelta delta, boolean addApply)
    {
        if (template != null) {
            String templateDelta = template.getDeltaXML(false, false);
            if (StringUtils.isNotEmpty(templateDelta))
                delta.addRawXML(templateDelta);
        }
        buildDelta(delta);
        if (addApply)
            discardDeltas();
    }

    /**
     * Clears the template changes, including the sort and hyperlink change flags that sending them
     * clears, and the other changes of this view.
     */
    void discardDeltas()
    {
        if (template != null) {
            template.discardDeltas();
            template.appendMiscDeltas(new WebXMLBuilder(), true);
        }
        resetDelta();
    }

    /**
     * Asks for the template property sets this view filters on, in the form the document settings
     * use for the template properties, naming the grid node they belong to.
     */
    void addExtendableParams(WebXMLBuilder builder)
    {
        SimpleList filter = getTemplatePropertySetFilter();
        if (filter == null || filter.size() == 0)
            return;
        builder.addChild("rw_template_grid_properties");
        builder.addValueTag("rw_node_key", owner.getKey());
        builder.addChild("rw_property_group");
        builder.addChild("properties_xml");
        builder.addBoolAttribute("dft", true);
        WebPropertyGroup pg = WebPropertyGroupFactory.getPgDefinition(factory.getIServerSession(), 2);
        for (int i = 0; i < filter.size(); i++) {
            String setName = String.valueOf(filter.item(i));
            // property sets unknown to the property group are skipped, as the settings do
            if (pg.hasItemByName(setName)) {
                builder.addChild("prs");
                builder.addAttribute("did", pg.getItemByName(setName).getID());
                builder.closeElement();
            }
        }
        builder.closeElement();
        builder.closeElement();
        builder.closeElement();
    }

    /**
     * Takes over the template, origin and read-only state of another view, the template as a copy
     * of its own.
     */
    void copy(RWViewInstanceImpl another)
    {
        origin = another.origin;
        readOnly = another.readOnly;
        workingSet = another.workingSet;
        if (another.template != null) {
            try {
                template = new WebTemplateImpl(factory, this);
                template.setFromRptDefn(true);
                template.populate(another.template.getXML());
                template.setDependentContainer(another.template.getDependentContainer());
            } catch (WebObjectsException e) {
                throw new MSTRUncheckedException(e);
            }
        }
    }

    class TemplateStateHandler extends AbstractHandler
    {
        private WebObjectInfoImpl oiMap;

        TemplateStateHandler(SAXSupport parser, WebObjectInfoImpl oiMap)
        {
            super(parser);
            this.oiMap = oiMap;
        }

        protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs)
            throws SAXException
        {
            if (depth == 1 && "template".equals(localName)) {
                template = new WebTemplateImpl(factory, RWViewInstanceImpl.this);
                template.setFromRptDefn(true);
                template.handleEmbedded(parser);
                template.setDependentContainer(oiMap);
            }
        }

        protected void doEndElement(String uri, String localName, String qName) throws SAXException
        {
            if (depth == 1) {
                if ("read_only".equals(localName)) {
                    readOnly = "1".equals(getText());
                } else if ("template_delta".equals(localName)) {
                    String pending = getText();
                    if (StringUtils.isNotEmpty(pending))
                        appendDelta(pending);
                }
            }
        }
    }
}
