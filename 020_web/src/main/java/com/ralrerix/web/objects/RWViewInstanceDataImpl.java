/*
 * Gives one rendered grid/graph object its own view instance. Template, drill, result window,
 * working set and property calls are passed to the shared view instance definition, and most
 * getters log the value at FINE on the way. Grid data is different: it is held here and filled by
 * handleReportData, which attaches a SAX handler. That handler creates the grid data when it is
 * first needed and routes grid, grid-property, graph-property, map-area, link, transaction-change
 * and selector elements to their parsers. When elements end, the handler records the slice ID,
 * tooltip and error text. Grid widths are wrapped so that deltas come from the definition while
 * the grid is resolved through this instance.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.web.objects.rw.RWGridGraphDef;

import org.xml.sax.SAXException;

class RWViewInstanceDataImpl implements WebViewInstance
{
    private static final String CLASSNAME = "com.ralrerix.web.objects.RWViewInstanceDataImpl";

    /**
     * The third argument is cast to RWGridGraphObjectImpl, and the definition's current widths to
     * WebGridWidthsImpl; any other type throws ClassCastException.
     */
    RWViewInstanceDataImpl(RWViewInstanceImpl viewInstanceDef, RWInstanceImpl owner, RWObjectImpl o) throws WebObjectsException
    {
        this.def = viewInstanceDef;
        this.gridGraphObject = (RWGridGraphObjectImpl) o;
        // owner must be assigned before the width wrapper below is built, because the
        // RWGridWidthsImpl constructor reads owner to get the server session.
        this.owner = owner;
        // Widths already wrapped by an earlier data instance on the same definition are left as
        // they are, so the definition keeps resolving its grid through that first instance.
        if (!(viewInstanceDef.getGridWidths() instanceof RWViewInstanceDataImpl.RWGridWidthsImpl))
            viewInstanceDef.setGridWidths((new RWViewInstanceDataImpl.RWGridWidthsImpl((WebGridWidthsImpl) viewInstanceDef.getGridWidths())));
    }

    @Override
    public WebTemplate getTemplate() throws WebObjectsException
    {
        WebTemplate prop = def.getTemplate();
        Log.logger.logp(Level.FINE, CLASSNAME, "getTemplate", "Property value", prop);
        return prop;
    }

    @Override
    public WebTemplate getTemplate(boolean noFetch) throws WebObjectsException
    {
        WebTemplate prop = def.getTemplate(noFetch);
        Log.logger.logp(Level.FINE, CLASSNAME, "getTemplate", "Property value", prop);
        return prop;
    }

    @Override
    public boolean isReadOnly() {
        return def.isReadOnly();
    }

    @Override
    public WebGridData getGridData() throws WebObjectsException
    {
        // Unlike the getters around it, this value lives here and not on def; it stays null until
        // handleReportData or a "gr" element creates it.
        Log.logger.logp(Level.FINE, CLASSNAME, "getGridData", "Property value", reportData);
        return reportData;
    }

    @Override
    public WebDrillInstance getDrillInstance() throws WebObjectsException
    {
        WebDrillInstance prop = def.getDrillInstance();
        Log.logger.logp(Level.FINE, CLASSNAME, "getDrillInstance", "Property value", prop);
        return prop;
    }

    @Override
    public WebResultWindow getResultWindow() throws WebObjectsException
    {
        WebResultWindow prop = def.getResultWindow();
        Log.logger.logp(Level.FINE, CLASSNAME, "getResultWindow", "Property value", prop);
        return prop;
    }

    @Override
    public SimpleList getTemplatePropertySetFilter()
    {
        SimpleList prop = def.getTemplatePropertySetFilter();
        Log.logger.logp(Level.FINE, CLASSNAME, "getTemplatePropertySetFilter", "Property value", prop);
        return prop;
    }

    @Override
    public WebPropertyGroup getTemplatePropertySets() throws WebObjectsException
    {
        WebPropertyGroup prop = def.getTemplatePropertySets();
        Log.logger.logp(Level.FINE, CLASSNAME, "getTemplatePropertySets", "Property value", prop);
        return prop;
    }

    @Override
    public WebPropertySet getTemplatePropertySet(java.lang.String propertySetName) throws WebObjectsException, IllegalArgumentException
    {
        WebPropertySet prop = def.getTemplatePropertySet(propertySetName);
        Log.logger.logp(Level.FINE, CLASSNAME,
                        "getTemplatePropertySet", "Property value", prop);
        return prop;
    }

    @Override
    public void setTemplateProperty(java.lang.String psid, java.lang.String property, java.lang.String strValue) throws WebObjectsException, IllegalArgumentException
    {
        // The three arguments are logged together as an array before delegating;
        // setDefaultForTemplateProperty below delegates without logging.
        Log.logger.logp(Level.FINE, CLASSNAME,
                        "setTemplateProperty", "Property value", new String[]
                {
                        psid, property, strValue
                });
        def.setTemplateProperty(psid, property, strValue);
    }

    @Override
    public void setDefaultForTemplateProperty(java.lang.String psid, java.lang.String property) throws IllegalArgumentException, WebObjectsException
    {
        def.setDefaultForTemplateProperty(psid, property);
    }

    @Override
    public WebWorkingSet getWorkingSet()
    {
        WebWorkingSet prop = def.getWorkingSet();
        Log.logger.logp(Level.FINE, CLASSNAME, "getWorkingSet", "Property value", prop);
        return prop;
    }

    protected boolean workingSetExists() {
        return def.workingSetExists();
    }

    protected WorkingSetHost getWorkingSetHost() {
        return def.getWorkingSetHost();
    }

    /**
     * Grid data is created before the handler is built, so "gdp", "ctps" and "er" elements find a
     * non-null reportData. If the definition has no grid data yet, this instance's data also
     * becomes the definition's; an existing one is never overwritten.
     */
    protected void handleReportData(SAXSupport parser, WebObjectInfoImpl dependentContainer)
    {
        this.def.setDependentContainer(dependentContainer);

        if (reportData == null)
        {
            reportData = new RWGridDataImpl(this.def);
            if (def.gridData == null)
                def.gridData = reportData; //creation of grid from results
        }

        new GridGraphDataHandler(parser); // process data
    }

    /**
     * Creates and caches a wrapper on first call. It is a separate object from the wrapper the
     * constructor may have installed on def, although both are tied to this instance.
     */
    public WebGridWidths getGridWidths() throws WebObjectsException
    {
        if (gridWidths == null)
            gridWidths = new RWGridWidthsImpl(this.def.getGridWidthsImpl());

        return gridWidths;
    }

    /**
     * The graph is looked up on the owner by the grid/graph definition key plus the current slice
     * ID, so the result changes once an "rwgsi" element sets the slice.
     */
    public WebGraph getGraphObject() throws WebObjectsException
    {
        return owner.getGraphObject(def.getGridGraphDefImpl().getKey(), gridGraphObject
                .getSliceIDImpl());
    }

    @Override
    public WebVisualizationSettings getVisualizationSettings() throws WebObjectsException {
        return def.getVisualizationSettings();
    }

    @Override
    public WebExpression getLimitSummary(int setID) throws WebObjectsException {
        return def.getLimitSummary(setID);
    }

    @Override
    public Boolean shouldAppendCSS() {
        return def.shouldAppendCSS();
    }

    /**
     * Elements are matched on the local-name argument s1. The tmpGraph and linkType fields carry
     * state from a start element to its end element, and the outer reportData is shared with
     * handleReportData.
     */
    private class GridGraphDataHandler extends AbstractHandler
    {
        public GridGraphDataHandler(SAXSupport parser1)
        {
            super(parser1);
        }

        @Override
        protected void doStartElement(String s, String s1, String s2, AttributesXt attributesxt) throws Exception
        {
            if ("gr".equals(s1))
            {
                // Covers a "gr" element that arrives with no grid data yet, using the same seeding
                // rule as handleReportData.
                if (reportData == null)
                {
                    reportData = new RWGridDataImpl(def);
                    if (def.gridData == null)
                        def.gridData = reportData; //creation of grid from results
                }

                reportData.parseGridData(parser, s1, attributesxt); // process data
            }
            else if ("gdp".equals(s1))
            {
                // Assumes reportData already exists; it is not created for this element.
                reportData.parseGridProperties(parser, s1, attributesxt);
            }
            else if ("gpp".equals(s1))
            {
                // graph properties	
                try {
                    // A negative slice ID means the slice is not known yet. A detached graph is
                    // then built for window -1 and held in tmpGraph until "rwgsi" ends. With a
                    // known slice, the properties are parsed straight into the owner's graph for
                    // that slice.
                    if (gridGraphObject.getSliceIDImpl() < 0) {
                        tmpGraph = WebGraphImpl.getInstanceForRW(owner.getFactory(), owner, (WebViewGraphImpl) def.getGraphObject(), -1);
                    } else {
                        ((WebGraphImpl) getGraphObject()).handleGraphProperties(parser, s1, attributesxt, null, false);
                    }
                } catch (WebObjectsException e) {
                    // The checked exception is wrapped so it can leave this parser callback.
                    throw new SAXException(e);
                }
            }
            else if ("mpp".equals(s1))
            {
                // map properties				
                ((WebGraphImpl) getGraphObject()).handleGraphAreas(parser, s1, attributesxt);
            }
            else if ("rwfl".equals(s1))
            {
                // The link type is kept until the matching end element, where it decides what the
                // element's text is used for.
                linkType = attributesxt.getIntValue("ltp");
            } else if ("ctps".equals(s1)) {
                if (reportData != null) {
                    reportData.handleTransactionChanges(parser);
                }
            } else if ("es".equals(s1)) {
                // Selector elements whose "ck" key matches no input control are skipped.
                RWTransactionSelectorImpl tSelector = getMatchingSelector(attributesxt.getValue("ck"));
                if (tSelector != null) {
                    tSelector.handleElements(parser);
                }
            }
        }

        /**
         * Searches only when the grid/graph definition has a transaction element. It checks each
         * form of each template attribute first, then each template metric. It returns the first
         * input control whose key equals ck, and null when nothing matches or there is no
         * transaction element.
         */
        private RWTransactionSelectorImpl getMatchingSelector(String ck) throws WebObjectsException {
            if (((RWGridGraphDef) gridGraphObject.getDefImpl()).getTransactionElement() != null) {
                SimpleList templateAttrs = getTemplate().getTemplateAttributes();
                for (int i = 0; i < templateAttrs.size(); i++) {
                    WebTemplateAttribute attribute = (WebTemplateAttribute) templateAttrs.item(i);
                    WebAttributeForms forms = attribute.getForms();
                    for (int j = 0; j < forms.size(); j++) {
                        WebTransactableUnit tu = attribute.getTransactableUnit(forms.get(j).getID());
                        if (tu != null && tu.getInputControl() != null && tu.getInputControl().getKey().equals(ck)) {
                            return (RWTransactionSelectorImpl) tu.getInputControl();
                        }
                    }
                }

                WebTemplateMetrics metrics = getTemplate().getTemplateMetrics();
                for (int i = 0; i < metrics.size(); i++) {
                    WebTransactableUnit unit = metrics.get(i).getTransactableUnit();
                    if (unit != null && unit.getInputControl() != null && unit.getInputControl().getKey().equals(ck)) {
                        return (RWTransactionSelectorImpl) unit.getInputControl();
                    }
                }
            }
            return null;
        }

        @Override
        protected void doEndElement(String s, String s1, String s2) throws SAXException
        {
            if ("rwgsi".equals(s1))
            {
                // The element text is the slice ID; non-numeric text throws NumberFormatException
                // out of this callback.
                int sliceID = Integer.parseInt(getText().trim());
                gridGraphObject.setSliceID(sliceID);
                // tmpGraph is set only when "gpp" came before the slice was known. It now receives
                // the real slice and is added to the owner's graphs container.
                if (tmpGraph != null) {
                    tmpGraph.setSlicedWindowID(sliceID);
                    owner.getGraphsContainer(true).addGraphObject(tmpGraph);
                }
            }
            else if ("gr".equals(s1))
            {
                try {
                    // A failure while filling empty columns is rethrown as SAXSupportException.
                    // Failures in the title-resolution block below are swallowed, so the grid
                    // still counts as parsed.
                    WebGridColumnHeaderPatch.populateEmptyColumn((com.ralrerix.web.objects.WebReportGridImpl) reportData.getWebReportGrid());

                    try
                    {
                        // resolve title units only when a grid is present
                        WebReportGrid reportGrid = reportData.getWebReportGrid();
                        if (reportGrid != null)
                        {
                            // The resolved units are discarded; only the resolution calls are
                            // wanted here.
                            reportGrid.getRowTitles().getResolvedTitleUnits();
                            reportGrid.getColumnTitles().getResolvedTitleUnits();
                            reportGrid.getPageTitles().getResolvedTitleUnits();
                        }
                        // Runs only when the title resolution above did not throw.
                        reportData.setModifiedInObjects();
                    }
                    catch (WebObjectsException e)
                    {
                        // ignored
                    }
                }
                catch (WebObjectsException e)
                {
                    throw new SAXSupportException(e);
                }
            } else if ("rwfl".equals(s1)) {
                // Only link type 3 has an effect, storing the text as the object's tooltip. For
                // example, "ltp"="3" on "rwfl" sets the tooltip, while "ltp"="1" leaves it
                // unchanged.
                switch (linkType) {
                case 3:
                    // save tooltip text
                    gridGraphObject.setToolTip(getText());
                    break;
                }
            } else if ("er".equals(s1)) {
                // Assumes reportData exists when an "er" element ends.
                reportData.setErrorMessage(getText());
            }
        }

        /**
         * Graph waiting for its slice ID; it stays null unless "gpp" arrives with a negative
         * slice.
         */
        WebGraphImpl tmpGraph = null;
        /**
         * Stays 0 until an "rwfl" start element supplies "ltp".
         */
        int linkType;
    }

    /**
     * Width wrapper that reads column deltas from the wrapped definition widths. The view instance
     * and grid come from the enclosing data instance, so widths apply to this instance's grid, and
     * supported() always reports true.
     */
    private class RWGridWidthsImpl extends WebGridWidthsImpl
    {
        RWGridWidthsImpl(WebGridWidthsImpl webGridWidthsImpl) throws WebObjectsException
        {
            super(owner.getFactory().getIServerSession());
            this.gridWidthsDef = webGridWidthsImpl;
        }

        @Override
        ColumnWidthDelta getDelta()
        {
            return (gridWidthsDef).getDelta();
        }

        @Override
        WebViewInstance getViewInstance()
        {
            return RWViewInstanceDataImpl.this;
        }

        @Override
        WebReportGridImpl getGrid() throws WebObjectsException
        {
            // Returns null while this instance has no grid data; getGridData is called twice,
            // logging each time.
            return getViewInstance().getGridData() != null ? ((WebReportGridImpl) getViewInstance().getGridData().getWebReportGrid()) : null;
        }

        @Override
        boolean supported()
        {
            return true;
        }

        private WebGridWidthsImpl gridWidthsDef;
    }

    /**
     * Shared definition; most calls are delegated to it, and it may share reportData as its own
     * grid data.
     */
    RWViewInstanceImpl def;
    RWInstanceImpl owner;
    /**
     * Grid data owned by this instance, created lazily while parsing.
     */
    RWGridDataImpl reportData;
    RWGridGraphObjectImpl gridGraphObject;
    public static final String Tag_MapProperties = "mpp";
    private WebGridWidths gridWidths;
}
