/*
 * Builds a WebReportInstanceImpl from SAX events. ReportInstanceHandler reads a report response
 * and StateHandler reads saved state. Each dispatches on element name and nesting depth, and for a
 * chosen element either fills a field of the report instance directly or creates a nested handler
 * on the same parser for that element's subtree. Every handler shares the one report instance
 * passed in, so the order of child elements decides which value a field ends with. Across these
 * handlers the depth checks are consistent with this reading: depth 1 marks direct children of the
 * element whose start created the handler, and depth 0 in doEndElement marks that element's own
 * end.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXXMLStringDumper;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

class WebReportInstanceHandlers {
	/**
	 * Base for handlers that write into one report instance; the two constructors differ only in
	 * whether a parent SAXSupport is passed up to AbstractHandler.
	 */
	abstract static class AbstractRIHandler extends AbstractHandler {
		WebReportInstanceImpl ri;

		AbstractRIHandler(WebReportInstanceImpl ri) {
			this.ri = ri;
		}

		AbstractRIHandler(WebReportInstanceImpl ri, SAXSupport parent) {
			super(parent);
			this.ri = ri;
		}
	}

	
	static class ReportInstanceHandler extends AbstractRIHandler {
    /**
     * Field initializers run after super(ri, parent) returns, so ri is already set when reportData
     * is copied from it.
     */
    private WebReportDataImpl reportData = ri.reportData;

    ReportInstanceHandler(WebReportInstanceImpl ri, SAXSupport parent) {
      super(ri, parent);
    }

    @Override
    protected void doStartElement(String ns, String name, String qname, AttributesXt atts) throws Exception {
      if (depth == 1) {
        // In append mode the report data is not fed these elements, so the existing data is kept;
        // the sub-handlers below still run.
        if (!ri.getParsingContext().appendFlag) { 
          reportData.handleElement(parser, name, atts, ns, qname);
        }
        if ("working_set".equals(name)) {
          new WorkingSetHandler(ri, parser);
        } else if ("view_report".equals(name)) {
          new ViewReportHandler(ri, parser);
        } else if ("report_instance_properties".equals(name)) {
          new RIPropertiesHandler(ri, parser);
        } else if ("stb".equals(name)) {
          // The fts attribute becomes the source restriction, with 0 when the attribute is absent.
          ri.setSourceRestriction(atts.getIntValue("fts", 0));
          new SourceTableHandler(ri, parser);
        } else if ("dri".equals(name)) {
          // The drpr attribute, default 0, becomes the drill flags of the new drill-path handler.
          new DrillPathsHandler(ri, parser, reportData, atts.getIntValue("drpr", 0));
        }
      }
    }

    @Override
    protected void doEndElement(String ns, String name, String qname) throws Exception {
      // Depth 0 here is the end of the element that created this handler, so onParsingEnd runs
      // once, after all its children.
      if (depth == 0) {
        ri.onParsingEnd();
      }
    }
  }

  static class WorkingSetHandler extends AbstractRIHandler {
    private boolean baseFilterIsNew = false;

    WorkingSetHandler(WebReportInstanceImpl ri, SAXSupport parent) {
      super(ri, parent);
      // A base filter is created only when none exists and saved state is not being loaded.
      // baseFilterIsNew records that, so the embedded filter is parsed only into a filter made
      // here.
      if ((ri.baseFilter == null) && (!ri.getParsingContext().isLoadingState())) {
        ri.baseFilter = new WebFilterCustomGroupImpl(ri.factory);
        baseFilterIsNew = true;
      }
    }

    @Override
    protected void doStartElement(String ns, String name, String qname, AttributesXt atts) throws SAXException {
      if (depth == 1) {
        if ("unit_objects_collection".equals(name))
          ri.getWorkingSetImpl().handleUnitObjectsCollection(parser);
        else if ("prompt_instances".equals(name))
          ri.getWorkingSetImpl().handlePromptInstances(parser);
        else if ("f".equals(name)) {
          // An existing base filter is left as it is; only a filter created by this handler is
          // filled from the embedded element.
          if (baseFilterIsNew) {
            ri.baseFilter.handleEmbedded(parser);
          }
          // Outside append mode the report data gets the base filter's name even when the filter
          // was not re-parsed.
          if (!ri.getParsingContext().appendFlag)
            ri.reportData.setBaseFilterName(ri.baseFilter.getName());
        }
      }
    }

    protected void doEndElement(String ns, String name, String qname) throws SAXException {
    }
  }

  /**
   * Parses drill-path elements into drill maps on the grid or on one grid title, then links those
   * maps to graph areas, either of a document's data units or of the report's own graph.
   */
  static class DrillPathsHandler extends AbstractHandler
  {
    WebGridData reportData;
    int drillFlags;
    String nodeKey = null;
    int treeType = 0;
    private static final String CLASSNAME = "com.ralrerix.web.objects.WebReportInstanceHandlers$DrillPathsHandler";
    private WebDrillMapImpl dMap = null;
    private List dataUnits = null;

    DrillPathsHandler(WebViewInstance viewInstance, SAXSupport parent, WebGridData reportData, int drillFlags)
    {
      this(viewInstance, parent, reportData, drillFlags, null, 0);
    }

    DrillPathsHandler(WebViewInstance viewInstance, SAXSupport parent, WebGridData reportData, int drillFlags, String nodeKey, int treeType)
    {
      super(parent);
      this.reportData = reportData;
      this.drillFlags = drillFlags;
      this.nodeKey = nodeKey;
      this.treeType = treeType;
    }

    DrillPathsHandler(WebViewInstance viewInstance, SAXSupport parent, WebGridData reportData, int drillFlags, String nodeKey, int treeType, List dataUnits)
    {
      this(viewInstance, parent, reportData, drillFlags, nodeKey, treeType);
      this.dataUnits = dataUnits;
    }

    protected void doStartElement(String namesp, String name, String qname, AttributesXt atts) throws SAXException
    {
      // axisType and pos fall back to -1 when absent, and a separate null check on fa tells a
      // missing axis apart from any parsed value.
      if ((this.depth == 1) && ("dru".equals(name)))
      {
        int axisType = -1; int pos = -1;
        boolean faMissing = false;
        axisType = atts.getIntValue("fa", -1);
        pos = atts.getIntValue("fps", -1);
        if (atts.getValue("fa") == null)
        {
          faMissing = true;
        }
        this.dMap = parseAndGetDrillMap(faMissing, axisType, pos, this.parser, name, atts);

        // The presence of dptr alone triggers the truncation warning; its value is not read.
        String temp = atts.getValue("dptr");
        if (temp != null)
        {
          Log.logger.logp(Level.WARNING, "com.ralrerix.web.objects.WebReportInstanceHandlers$DrillPathsHandler", "doStartElement", "Some of the drillpaths might be truncated. Please contact your administrator to increase the Maximum number of XML drill paths governing setting");
        }
      }
    }

    protected void doEndElement(String ns, String name, String qname)
      throws SAXException
    {
      // This end check does not test depth, so any element named dru ending inside this handler's
      // subtree runs the linking below.
      if ("dru".equals(name))
      {
        if (this.dMap != null)
        {
          this.dMap.setHasDrillPaths(true);
        }
        // A non-empty dataUnits list selects per-unit linking by slice; otherwise the report's own
        // graph areas are used.
        if ((this.dataUnits != null) && (this.dataUnits.size() > 0))
          associateDrillMapToGraphAreasRW();
        else
          associateDrillMapToGraphAreasReport();
      }
    }

    private static boolean isAxisMissing(WebGridTitles axis)
    {
      return (axis == null) || (axis.size() == 0);
    }

    private static boolean isGridMissing(WebReportGrid grid)
    {
      // The grid counts as missing when it is null or when its row, column and page title axes are
      // all null or empty; a single non-empty axis is enough to parse drill paths.
      return (grid == null) || ((isAxisMissing(grid.getRowTitles())) && (isAxisMissing(grid.getColumnTitles())) && (isAxisMissing(grid.getPageTitles())));
    }

    /**
     * Each data unit is cast to RWGridGraphObjectImpl. A unit whose value is null is skipped, and
     * a WebObjectsException while fetching its graph areas leaves that unit unlinked while the
     * loop goes on.
     */
    private void associateDrillMapToGraphAreasRW()
    {
      if ((this.dMap != null) && (this.dataUnits != null))
      {
        for (int j = 0; j < this.dataUnits.size(); j++)
        {
          RWGridGraphObjectImpl rwggo = (RWGridGraphObjectImpl)this.dataUnits.get(j);

          RWViewInstanceDataImpl graphData = (RWViewInstanceDataImpl)rwggo.getValue();
          if (graphData != null)
          {
            // Labels come from the unit's slice ID, so each unit gets only the area indices
            // recorded for its own slice.
            ArrayList labels = this.dMap.getGraphAreaIndicesPerSlice(rwggo.getSliceID());
            try
            {
              associateGraphAreasToDrillMap(labels, graphData.getGraphObject().getGraphAreas());
            }
            catch (WebObjectsException e)
            {
            }
          }
        }
      }
    }

    /**
     * Links the current drill map to the report data's graph areas; nothing happens without a
     * drill map or report data.
     */
    private void associateDrillMapToGraphAreasReport()
    {
      if ((this.dMap != null) && (this.reportData != null))
      {
        ArrayList labels = this.dMap.getGraphAreaIndices();

        try
        {
          associateGraphAreasToDrillMap(labels, this.reportData.getGraphAreas());
        }
        catch (WebObjectsException e)
        {
        }
      }
    }

    private void associateGraphAreasToDrillMap(ArrayList labels, SimpleList graphAreas)
    {
      for (int i = 0; i < labels.size(); i++)
      {
        // Labels are string numbers that are 1-based, so label "3" sets the drill map on item(2)
        // of the area list.
        int area = Integer.parseInt((String)labels.get(i));
        if (graphAreas != null)
        {
          ((WebGraphAreaImpl)graphAreas.item(area - 1)).setDrillMapInternal(this.dMap);
        }
      }
    }

    /**
     * Returns the drill map that was started, or null when the grid is missing, the axis type is
     * not 1, 2 or 3, or a RuntimeException was logged.
     */
    private WebDrillMapImpl parseAndGetDrillMap(boolean faMissing, int axisType, int pos, SAXSupport parser, String name, AttributesXt atts)
      throws SAXException
    {
      WebTitle wt = null;
      WebDrillMapImpl dMap = null;
      try
      {
        WebReportGridImpl grid = (WebReportGridImpl)this.reportData.getWebReportGrid();
        if (isGridMissing(grid))
        {
          Log.logger.logp(Level.WARNING, "com.ralrerix.web.objects.WebReportInstanceHandlers$DrillPathsHandler", "parseAndGetDrillMap", "Drill Paths not parsed as grid objects are not present.");
        }
        else
        {
          // Without an fa attribute the drill paths belong to the whole grid, so the grid's own
          // drill map receives them.
          if (faMissing)
          {
            dMap = grid.getDrillMapImpl();
            dMap.doStart(parser, name, atts, this.drillFlags);
            dMap.setNodeKeyAndTreeType(this.nodeKey, this.treeType);
          }
          else
          {
            // Axis type 1 selects row titles, 2 column titles and 3 page titles; any other value
            // leaves wt null, so no map is started.
            switch (axisType)
            {
            case 1:
              // fps is 1-based: fps 2 takes get(1) of the row titles.
              wt = grid.getRowTitles().get(pos - 1);
              break;
            case 2:
              wt = grid.getColumnTitles().get(pos - 1);
              break;
            case 3:
              wt = grid.getPageTitles().get(pos - 1);
              break;
            default:
              break;
            }

            // For a title the node key, tree type and the title's target are set before doStart,
            // whereas the grid branch starts the map before setting the node key.
            if (wt != null)
            {
              dMap = ((WebTitleImpl)wt).getDrillMapImpl();
              dMap.setNodeKeyAndTreeType(this.nodeKey, this.treeType);
              dMap.setTarget(wt.getTarget());
              dMap.doStart(parser, name, atts, this.drillFlags);
            }
          }
        }
      }
      catch (WebObjectsException e) {
        // A WebObjectsException stops parsing as a SAXException, while a RuntimeException below is
        // only logged and the map so far is returned.
        throw new SAXException(e);
      }
      catch (RuntimeException re)
      {
        Log.logger.logp(Level.WARNING, "com.ralrerix.web.objects.WebReportInstanceHandlers$DrillPathsHandler", "parseAndGetDrillMap", "Drill Paths could not be parsed", re);
      }

      return dMap;
    }
  }

  static class ViewReportHandler extends AbstractRIHandler {
    private boolean viewFilterIsNew = false;

    public ViewReportHandler(WebReportInstanceImpl ri, SAXSupport parent) {
      super(ri, parent);
      // As with the base filter, viewFilterIsNew limits parsing of the embedded filter to a filter
      // created here.
      if (ri.viewFilter == null) {
        ri.viewFilter = new WebFilterCustomGroupImpl(ri.factory);
        viewFilterIsNew = true;
      }
    }

    @Override
    protected void doStartElement(String ns, String name, String qname, AttributesXt atts) throws Exception {
      if (depth == 1) {
        // A template that already exists and is populated is kept; otherwise a new one is marked
        // as coming from the report definition and filled from view_template.
        if (("view_template".equals(name)) && (ri.template == null || !ri.template.isPopulated())) {
          ri.template = new WebTemplateImpl(ri.factory, ri);
          ri.template.setFromRptDefn(true);
          // The dependent container is set before the template parser runs, so references met
          // during parsing can go through the parsing context.
          ri.template.setDependentContainer(ri.getParsingContext());
          ri.template.getWebTemplateParser().handleViewTemplate(parser);
        }
      } else if (depth == 2) {
        // The view filter's element sits one level deeper, at depth 2, under some direct child of
        // view_report.
        if (("f".equals(name)) && (viewFilterIsNew))
          ri.viewFilter.handleEmbedded(parser);
      }
    }

    protected void doEndElement(String ns, String name, String qname) throws SAXException {
    }
  }

  static class RIPropertiesHandler extends AbstractRIHandler {
    RIPropertiesHandler(WebReportInstanceImpl ri, SAXSupport parent) {
      super(ri, parent);
    }

    @Override
    protected void doStartElement(String ns, String name, String qname, AttributesXt atts) throws SAXException {
      if ((depth == 1) && ("report_instance_property_group".equals(name)))
        ri.propertyGroupList.handlePropertyGroup(parser, ri.factory);
    }

    protected void doEndElement(String ns, String name, String qname) throws SAXException {
    }
  }

  static class PropertiesStateHandler extends AbstractRIHandler {
    PropertiesStateHandler(WebReportInstanceImpl ri, SAXSupport parent) {
      super(ri, parent);
    }

    @Override
    protected void doStartElement(String ns, String name, String qname, AttributesXt atts) throws SAXException {
      if ((depth == 1) && ("properties_xml".equals(name))) {
        // reportObjectType is read with no default, so the group is keyed by the type from the
        // saved state.
        int p = atts.getIntValue("reportObjectType");
        // The current group for this type is set to null first; the freshly parsed group is then
        // stored as the changed group for the same type.
        ri.propertyGroupList.setPropertyGroup((WebReportPropertyGroupImpl)null, p);
        int objectType = p;
        WebReportPropertyGroupImpl newPropertyGroup = new WebReportPropertyGroupImpl(ri.factory, null);
        newPropertyGroup.handlePropertySets(parser);
        ri.propertyGroupList.setChangedPropertyGroup(newPropertyGroup, objectType);
      }
    }

    protected void doEndElement(String ns, String name, String qname) throws SAXException {
    }
  }

  static class PropertyFilterStateHandler extends AbstractRIHandler {
    private SimpleList currentFilter = null;

    PropertyFilterStateHandler(WebReportInstanceImpl ri, SAXSupport parent) {
      super(ri, parent);
    }

    @Override
    protected void doStartElement(String ns, String name, String qname, AttributesXt atts) throws SAXException {
      if ((depth == 1) && ("prop_filter".equals(name))) {
        int objectType = atts.getIntValue("reportObjectType");
        // The filter list for the type is cleared, so the saved items replace the old ones rather
        // than being added to them.
        currentFilter = ri.propertyGroupList.getFilter(objectType);
        currentFilter.clear();
      }
    }

    protected void doEndElement(String ns, String name, String qname) throws SAXException {
      // Each item's text is added at its end tag, once getText holds the full content; items
      // outside a prop_filter are dropped because currentFilter is null there.
      if ((depth == 2) && ("item".equals(name))) {
        if (currentFilter != null)
          currentFilter.add(getText());
      }
      else if ((depth == 1) && ("prop_filter".equals(name)))
        currentFilter = null;
    }
  }

  static class StateHandler extends AbstractRIHandler
  {
    SAXXMLStringDumper deltaStringDumper = null;
    /**
     * As in ReportInstanceHandler, this initializer runs after super(ri), so ri.factory can be
     * read.
     */
    WebObjectsFactory factory = ri.factory;
    private static final String CLASSNAME = "com.ralrerix.web.objects.WebReportInstanceHandlers$StateHandler";

    StateHandler(WebReportInstanceImpl ri)
    {
      super(ri);
    }

    protected void doStartElement(String ns, String name, String qname, AttributesXt atts) throws SAXException
    {
      // StateHandler has no parent, so depth 1 is the document's root; report_instance there
      // restores properties and the status attribute.
      if ((this.depth == 1) && ("report_instance".equals(name)))
      {
        this.ri.restorePropertiesFromState(name, atts);
        this.ri.status = atts.getIntValue("status");
      }
      else if (this.depth == 2)
      {
        if ("wds".equals(name))
        {
          this.ri.resultWindow = new WebResultWindowImpl(this.factory, this.ri);
          this.ri.resultWindow.handleElement(atts);
        }
        else if ("template".equals(name))
        {
          this.ri.template = new WebTemplateImpl(this.factory, this.ri);
          this.ri.template.setFromRptDefn(true);
          this.ri.template.handleEmbedded(this.parser);
          this.ri.template.setDependentContainer(this.ri.template);
        }
        else if ("view_filter".equals(name))
        {
          this.ri.viewFilter = new WebFilterCustomGroupImpl(this.factory);
          this.ri.viewFilter.handleEmbedded(this.parser);
        }
        else if ("base_filter".equals(name))
        {
          this.ri.baseFilter = new WebFilterCustomGroupImpl(this.factory);
          this.ri.baseFilter.handleEmbedded(this.parser);
        }
        else if ("workingset_objects".equals(name))
        {
          this.ri.workingSet = new WebWorkingSetImpl(this.factory, this.ri);
          WebReportInstanceObjectInfo roi = this.ri.createObjectInfo(this.factory, true, this.ri);
          roi.setIsLoadingState(true);
          // The modified flag is read before the embedded parse and applied after it, so the
          // working set ends up with the saved value whatever parsing set.
          boolean modified = atts.getBoolValue("modified");
          roi.handleEmbedded(this.parser);
          this.ri.workingSet.setModified(modified);
        }
        else if ("workingset_to_be_added".equals(name))
        {
          // A fresh list is made before its handler starts, because WSUnitsToAddHandler adds
          // straight into ri.wsUnitsToAdd.
          this.ri.wsUnitsToAdd = new SimpleListImpl();
          new WSUnitsToAddHandler(this.ri, this.parser);
        }
        else if ("report_delta".equals(name))
        {
          // The delta subtree is captured as raw XML by pushing a string dumper as content
          // handler, instead of parsing it into objects.
          this.deltaStringDumper = new SAXXMLStringDumper();
          this.deltaStringDumper.addTopLevelNode(name, null);
          this.parser.pushContentHandler(this.deltaStringDumper);
        }
        else if ("properties".equals(name))
        {
          new WebReportInstanceHandlers.PropertiesStateHandler(this.ri, this.parser);
        }
        else if ("executionSettings".equals(name))
        {
          // Both the current and the last execution mode default to 1 when their attributes are
          // absent.
          int curMode = atts.getIntValue("curMode", 1);

          this.ri.setExecutionSettings(new WebReportExecutionSettingsImpl(curMode));
          this.ri._lastExecutionMode = atts.getIntValue("lastMode", 1);
        }
        else if ("prop_filters".equals(name))
        {
          new WebReportInstanceHandlers.PropertyFilterStateHandler(this.ri, this.parser);
        }
        else if ("drt".equals(name))
        {
          this.ri.drillInstance = new WebDrillInstanceImpl(this.factory, this.ri);

          this.ri.drillInstance.handleDrillXML(this.parser);
        }
        else if ("prompts".equals(name))
        {
          this.ri.handlePromptsState(this.parser, name, atts);
        }
        else if ("msg".equals(name))
        {
          this.ri.inboxMessage.handle(this.parser, ns, name, qname, atts);
        }
        else if ("stb".equals(name))
        {
          WebTableImpl t = new WebTableImpl(this.factory);
          t.handleEmbedded(this.parser);
          this.ri.setSourceTable(t);
        }
        else if ("datamartInfo".equals(name))
        {
          this.ri.handleDatamartState(this.parser, name, atts);
        }
        else if ("wrs".equals(name))
        {
          this.ri.getResultSettingsImpl().handleElement(atts);
        }
      }
    }

    protected void doEndElement(String ns, String name, String qname) throws SAXException {
      if ((this.depth == 2) && ("report_delta".equals(name)) && 
        (this.deltaStringDumper != null)) {
        this.deltaStringDumper.endTopLevelNode();

        // The dumped string starts with the 14-character opening tag <report_delta>, which
        // substring(14) removes.
        String deltaTemp = this.deltaStringDumper.getString().substring(14);

        // Cutting 15 characters removes the closing tag </report_delta>, leaving only the inner
        // XML for the delta.
        String deltaInnerXML = deltaTemp.substring(0, deltaTemp.length() - 15);

        this.ri.delta.loadFromXML(deltaInnerXML);

        this.deltaStringDumper = null;
      }
    }
  }

  static class WSUnitsToAddHandler extends AbstractRIHandler
  {
    private static final String CLASSNAME = "com.ralrerix.web.objects.WebReportInstanceHandlers$WSUnitsToAddHandler";

    WSUnitsToAddHandler(WebReportInstanceImpl ri, SAXSupport parent)
    {
      super(ri, parent);
    }

    protected void doStartElement(String ns, String name, String qname, AttributesXt atts) throws SAXException {
      if ((this.depth == 1) && ("oi".equals(name)))
        try
        {
          // Each oi element is looked up by its did and tp attributes and then filled from the
          // same element before being added.
          WebObjectInfoImpl object = (WebObjectInfoImpl)this.ri.factory.getObjectSource().getObject(atts.getValue("did"), atts.getIntValue("tp"));

          object.handleOi(this.parser, atts);
          this.ri.wsUnitsToAdd.add(object);
        }
        catch (Exception e)
        {
          // A failure for one object is logged and that object skipped; the others are still
          // added.
          Log.logger.logp(Level.WARNING, "com.ralrerix.web.objects.WebReportInstanceHandlers$WSUnitsToAddHandler", "doStartElement", e.getMessage(), e);
        }
    }

    protected void doEndElement(String ns, String name, String qname) throws SAXException
    {
    }
  }

  static class SourceTableHandler extends AbstractRIHandler {
    SourceTableHandler(WebReportInstanceImpl ri, SAXSupport parent) {
      super(ri, parent);
    }

    @Override
    protected void doStartElement(String ns, String name, String qname, AttributesXt atts) throws SAXException {
      if ((depth == 1) && ("tb".equals(name))) {
        String key = atts.getValue("rfd");
        WebObjectInfo oi = ri.getDependentContainer().getDependent(key);
        // The table is taken from the report's dependent container by the rfd key, and only a
        // dependent whose type is 15 is filled and set as source table.
        if (oi.getType() == 15) {
          WebTableImpl t = (WebTableImpl)oi;
          t.handleBody(parser, name, atts);
          ri.setSourceTable(t);
        }
      }
    }

    protected void doEndElement(String ns, String name, String qname) throws SAXException {
    }
  }
}
