/*
 * Builds the HTML form for a grid properties tab. The form has fieldsets for headers, view
 * options, drilling, incremental fetch and, for reports, full-screen execution. Current values
 * come mostly from report settings read through ViewBeanTransformHelper.ReadReportSettings on the
 * cached view bean; the full-screen value comes from the report instance's property set. Every
 * control carries a cmdid and an onchange or onclick handler that passes the control to the tab's
 * client object, found by tab id. initializeTransform must run before any render method, since it
 * caches the view bean, the preferences and two label texts the renderers use. Most controls are
 * disabled whenever isGridLinked is true.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.TabBean;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.BeanContext;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebProperty;
import com.ralrerix.web.objects.WebReportData;
import com.ralrerix.web.objects.WebTemplateMetrics;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.LayoutTransform;

/**
 * As a LayoutTransform it first tries renderLayout. It draws its own fixed sequence of sections
 * only when that call returns false.
 */
public class TabPropertiesGridTransform extends AbstractTabTransform implements LayoutTransform
{
    /**
     * Field that stores the Class name for logging purposes.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.TabPropertiesGridTransform";

    /**
     * Name of the property set searched by getReportPropertyValue for the full-screen execution
     * flag.
     */
    private static String PROPERTYSET_WEB_PROPERTIES = "WebProperties";
    /**
     * Serves three purposes: the property name looked up in that set, the checkbox cmdid, and the
     * suffix of the checkbox and label ids.
     */
    private static String PROPERTY_EXECUTION_FULL_SCREEN_MODE = "ExecutionFullScreenMode";
    /**
     * Taken from the TabBean in initializeTransform. Almost every settings read and feature check
     * goes through it.
     */
    private ViewBean _vb = null;
    /**
     * Set only when the bean context is an AppContext and left null otherwise.
     * renderAttributeFormsOption checks for null before using it.
     */
    private Preferences _pref = null;
    /**
     * Read once in initializeTransform. addIfMaxRows picks between this and ifBlocksLblText by row
     * mode, and addIfRowMode exposes both texts on the row-mode select as rowsLbl and blocksLbl.
     */
    private String ifRowsLblText;
    private String ifBlocksLblText;
    /**
     * Defaults written to the row-mode select as totalRows, totalBlocks and totalCols.
     * addIfRowMode overwrites the row and block totals from the report data when it can get them.
     * These are instance fields, so a value read on one render carries over to later renders on
     * the same instance.
     */
    private int ifTotalRows = 10000;
    private int ifTotalBlocks = 50;
    private int ifTotalCols = 20;

    /**
     * Calls super first, so _bean is set before it is cast to TabBean here. getSupportedBeanType
     * declares TabBean, which is what makes the unchecked casts in this class hold.
     */
    public void initializeTransform(Transformable t)
    {
        super.initializeTransform(t);
        _vb = ((TabBean)_bean).getViewBean();
        if (_bean.getBeanContext() instanceof AppContext) {
        	_pref = ((AppContext)_bean.getBeanContext()).getPreferences();
        }
        // Both label texts are fetched once here rather than on each render, because addIfRowMode
        // and addIfMaxRows both read them.
        ifRowsLblText = getDescriptor(9676);
        ifBlocksLblText = getDescriptor(9678);
    }

    /**
     * @see AbstractTabTransform#renderContentsBody(MarkupOutput)
     */
    public void renderContentsBody(MarkupOutput out)
    {
        // The guard skips building the entering record unless FINE logging is on. The same pattern
        // is used in every method that logs.
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderContentsBody", out);
        }

        // A true result from renderLayout means a layout already produced the body, so all
        // sections are skipped. Otherwise the sections are written in a fixed order: headers,
        // view, drill, incremental fetch, full screen.
        if (!renderLayout(out))
        {
            // Render Headers section
            renderHeadersSection(out);
            // Render View section
            renderViewSection(out);
            // Render Drill section
            if (drillOptionsAvailable()){
                // The drill section appears only when the "show-grid-options-drill" feature is
                // available.
                renderDrillSection(out);
            }
            // Render Incremental Fetch section
            renderIncrementalFetchSection(out);

            // render Report Specific Execution section if the target bean is report bean
            renderExecutionFullScreenMode(out);
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderContentsBody");
        }
    }

    // Render Drill section
    public void renderDrillSection(MarkupOutput out)
    {
        if (Log.logger.isLoggable(Level.FINE))
            {
            Log.logger.entering(CLASS_NAME, "renderDrillSection", new Object[]{out});
            }

        // The fieldset holds a single list item containing the label and the drill-options select.
        Tag fs = getFieldSetTag(getDescriptor(839));
        Tag ul = fs.addChild("ul");
        Tag li = ul.addChild("li");
        // The label and the select share the id tabId + "obDrillOptions", so the label's for
        // attribute points at the select.
        Tag drillCBLabel = getLabelTag(((TabBean)_bean).getTabId() + "obDrillOptions", getDescriptor(148));
        drillCBLabel.setStyle("padding-Left:4px;");
        // A linked grid gets a greyed label here and a disabled select just below, so the user
        // cannot change drilling.
        if (isGridLinked()) drillCBLabel.setAttribute("class", "disabledLabel");
        li.addChild(drillCBLabel);
        Tag drillCBTag = getTagsFactory().newTag("select");
        if (isGridLinked())
        	drillCBTag.setAttribute("disabled", "true");
        drillCBTag.setAttribute("size", "1");
        drillCBTag.setAttribute("name", ((TabBean)_bean).getTabId() + "obDrillOptions");
        drillCBTag.setAttribute("id", ((TabBean)_bean).getTabId() + "obDrillOptions");        
        drillCBTag.setAttribute("cmdid", "DrillOptions");
        // On change, the tab's client object is looked up by tab id and updateList is called with
        // this select.
        drillCBTag.setAttribute("onchange", "ralrerix.bone('" + ((TabBean)_bean).getTabId() + "').updateList(this);");

        // This flag records that some option is already marked selected, so later options do not
        // also claim selection. For example, with DrillingEnableReportDrilling "0" and
        // DrillingOptions "2", only the off option is selected.
        boolean selected = false;
    	Tag drillingOffElement = drillCBTag.addChild("option");
    	drillingOffElement.setAttribute("value", "0");
        drillingOffElement.addTextChild(getDescriptor(5845));
    	// When DrillingEnableReportDrilling is "0", drilling is off and the value-"0" option is
    	// selected regardless of DrillingOptions.
    	String offString = ViewBeanTransformHelper.ReadReportSettings(_vb, "GeneralTemplateProperties", "DrillingEnableReportDrilling");
    	if ("0".equals(offString))
    	{
            // Disable Drilling is turned on, additional options are no effect.
    	    drillingOffElement.setAttribute("selected", "1");
            selected = true;
    	}

      // Both branches add an option with value "2". They differ only in the descriptor used for
      // its text: one for an RWBean target, another for any other target.
      if ((((TabBean)_bean).getTargetBean() instanceof RWBean))
      {
	        Tag drilltoNodeElement = drillCBTag.addChild("option");
	        drilltoNodeElement.setAttribute("value", "2");
	        drilltoNodeElement.addTextChild(getDescriptor(5846));
	        String value = ViewBeanTransformHelper.ReadReportSettings(_vb, "GeneralTemplateProperties", "DrillingOptions");
          //This option is only available if disable drilling is not turned on.
	        if ("2".equals(value) && !selected)
	        {
                selected = true;
                drilltoNodeElement.setAttribute("selected", "1");
            }
      }
      else
      {
	        Tag drilltoFilterElement = drillCBTag.addChild("option");
	        drilltoFilterElement.setAttribute("value", "2");
	        drilltoFilterElement.addTextChild(getDescriptor(5848));
	        String value = ViewBeanTransformHelper.ReadReportSettings(_vb, "GeneralTemplateProperties", "DrillingOptions");
            //This option is only available if disable drilling is not turned on.
	        if ("2".equals(value) && !selected)
	        {
                selected = true;
                drilltoFilterElement.setAttribute("selected", "1");
            }
      }

        // The value-"1" option is always added last. It is selected when DrillingOptions is "1"
        // and drilling is not switched off; for example, DrillingEnableReportDrilling "-1" with
        // DrillingOptions "1" selects this option.
        Tag advancedDrillingOn = drillCBTag.addChild("option");
        advancedDrillingOn.setAttribute("value", "1");
        advancedDrillingOn.addTextChild(getDescriptor(5847));
        String value = ViewBeanTransformHelper.ReadReportSettings(_vb, "GeneralTemplateProperties", "DrillingOptions");
        //This option is only available if disable drilling is not turned on.
        if ("1".equals(value) && !selected)
        {
            advancedDrillingOn.setAttribute("selected", "1");
        }

        // The select is attached only after all its options exist. The fieldset render then writes
        // the whole tree to out.
        li.addChild(drillCBTag);
        fs.render(out);
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderDrillSection");
        }
    }

    public void renderIncrementalFetchSection(MarkupOutput out)
    {
        if (Log.logger.isLoggable(Level.FINE))
            {
            Log.logger.entering(CLASS_NAME, "renderIncrementalFetchSection", new Object[]{out});
            }

        // An empty IFRowMode is treated as "0". In that mode the maximum comes from the "maxRow"
        // preference instead of the report.
        String ifRowMode = ViewBeanTransformHelper.ReadReportSettings(_vb, "GeneralTemplateProperties", "IFRowMode");
        if (StringUtils.isEmpty(ifRowMode))
        	ifRowMode = "0";
        String ifMaxRows;
        // In any other row mode the report's IFMaxRows is used, and an empty value becomes "50".
        // For example, IFRowMode "1" with IFMaxRows empty gives "50".
        if ("0".equals(ifRowMode))
        	ifMaxRows = _pref.getValue("maxRow");
        else
        {
        	ifMaxRows = ViewBeanTransformHelper.ReadReportSettings(_vb, "GeneralTemplateProperties", "IFMaxRows");
	        if (StringUtils.isEmpty(ifMaxRows))
	        	ifMaxRows = "50";
        }
        // Columns follow the same rule: mode "0" reads the "maxCol" preference, and any other mode
        // reads IFMaxColumns with "10" as the default when empty.
        String ifColumnMode = ViewBeanTransformHelper.ReadReportSettings(_vb, "GeneralTemplateProperties", "IFColumnMode");
        if (StringUtils.isEmpty(ifColumnMode))
        	ifColumnMode = "0";
        String ifMaxCols;
        if ("0".equals(ifColumnMode))
        	ifMaxCols = _pref.getValue("maxCol");
        else
        {
        	ifMaxCols = ViewBeanTransformHelper.ReadReportSettings(_vb, "GeneralTemplateProperties", "IFMaxColumns");
	        if (StringUtils.isEmpty(ifMaxCols))
	        	ifMaxCols = "10";
        }

        Tag fs = getFieldSetTag(getDescriptor(5618));
        Tag ul = fs.addChild("ul");
		// The layout is a two-column table inside the list, with rows in column 0 and columns in
		// column 1. It has a header row, a mode-select row and a maximum-input row.
		TableTag ifTag = getTagsFactory().newTableTag();
		ul.addChild(ifTag);
		// Cell padding and spacing are passed as null rather than numbers, and the table's look
		// comes from the prefixed tabLy class.
		ifTag.setCellPadding(null);
		ifTag.setCellSpacing(null);
		ifTag.setCssClass(_cssPrefix + "tabLy");
        RowTag hdrRow = ifTag.addRow();
        CellTag treeCol = addCell(hdrRow, 0);
        treeCol.setCssClass(_cssPrefix + "hdrText");
        treeCol.addTextChild(getDescriptor(2968));
        CellTag formatsCol = addCell(hdrRow, 1);
        formatsCol.setCssClass(_cssPrefix + "hdrText");
        formatsCol.addTextChild(getDescriptor(122));
        RowTag modesRow = ifTag.addRow();
        // addCell gives column 1 a left indent, so the column controls line up under their
        // indented header.
        addIfRowMode(addCell(modesRow,0), ifRowMode);
        addIfColMode(addCell(modesRow,1), ifColumnMode);
        RowTag maxRow = ifTag.addRow();
        addIfMaxRows(addCell(maxRow,0), ifRowMode, ifMaxRows);
        addIfMaxCols(addCell(maxRow,1), ifColumnMode, ifMaxCols);
        fs.render(out);

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderIncrementalFetchSection");
        }
    }

    /**
     * Every cell gets nowrap. Any column index above 0 also gets an 18px left padding, so index 0
     * is the only unindented column.
     */
    private CellTag addCell(RowTag row, int colNum)
    {
		CellTag cell = row.addCell();
		cell.setAttribute("nowrap", "1");
		if (colNum > 0)
		{
	        cell.setStyle("padding-Left:18px;");
		}
		return cell;
    }

    private void addIfRowMode(Tag parent, String ifRowMode)
    {
        // The id is shared by the label and the select, and is tabId + "obIfRowMode".
        String id = ((TabBean)_bean).getTabId() + "obIfRowMode";

        parent.addChild(getLabelTag(id, getDescriptor(9671)));

        Tag modeElement = getTagsFactory().newTag("select");
        modeElement.setAttribute("size", "1");
        modeElement.setAttribute("name", id);
        modeElement.setAttribute("id", id);
        modeElement.setAttribute("cmdid", "IfRowMode");
        modeElement.setAttribute("onchange", "ralrerix.bone('" + ((TabBean)_bean).getTabId() + "').updateList(this);");
        // Both label texts and the "maxRow" preference are written as attributes on the select,
        // which makes them readable from the markup.
        modeElement.setAttribute("rowsLbl", ifRowsLblText);
        modeElement.setAttribute("blocksLbl", ifBlocksLblText);
        modeElement.setAttribute("prefMaxRows", _pref.getValue("maxRow"));
        // Only a ReportBean target supplies report data. When it does, its grid row and block
        // totals replace the fields. A WebBeanException is ignored, so the previous field values
        // are written instead.
        WebReportData gridData = null;
        if (((TabBean)_bean).getTargetBean() instanceof ReportBean)
        {
	        ReportBean targetBean = (ReportBean)((TabBean)_bean).getTargetBean();
	        try
	        {
	        	gridData = targetBean.getReportData();
		        if (gridData != null)
		        {
		        	ifTotalRows = gridData.getGridTotalRows();
		        	ifTotalBlocks = gridData.getGridTotalRowBlocks();
		        }
	        }
	        catch (WebBeanException e) {}
        }
        // The totals are written as decimal strings, for example "10000" and "50" when no report
        // data was read.
        modeElement.setAttribute("totalRows", String.valueOf(ifTotalRows));
        modeElement.setAttribute("totalBlocks", String.valueOf(ifTotalBlocks));

        // The options have values "0", "1" and "2", in that order. The option whose value equals
        // ifRowMode is marked selected; a mode outside those three leaves none marked.
        Tag allOption = modeElement.addChild("option");
        allOption.setAttribute("value", "0");
        allOption.addTextChild(getDescriptor(9672));
        if ("0".equals(ifRowMode))
            allOption.setAttribute("selected", "1");
        Tag rowsOption = modeElement.addChild("option");
        rowsOption.setAttribute("value", "1");
        rowsOption.addTextChild(getDescriptor(9673));
        if ("1".equals(ifRowMode))
            rowsOption.setAttribute("selected", "1");
        Tag blocksOption = modeElement.addChild("option");
        blocksOption.setAttribute("value", "2");
        blocksOption.addTextChild(getDescriptor(9675));
        if ("2".equals(ifRowMode))
            blocksOption.setAttribute("selected", "1");

        parent.addChild(modeElement);
    }

    private void addIfColMode(Tag parent, String ifColMode)
    {
        // Built the same way as the row-mode select, but with only two options. totalCols comes
        // from the ifTotalCols field, and no report data is read for it.
        String id = ((TabBean)_bean).getTabId() + "obIfColMode";

        parent.addChild(getLabelTag(id, getDescriptor(9671)));

        Tag modeElement = getTagsFactory().newTag("select");
        modeElement.setAttribute("size", "1");
        modeElement.setAttribute("name", id);
        modeElement.setAttribute("id", id);
        modeElement.setAttribute("cmdid", "IfColMode");
        modeElement.setAttribute("onchange", "ralrerix.bone('" + ((TabBean)_bean).getTabId() + "').updateList(this);");
        modeElement.setAttribute("prefMaxCols", _pref.getValue("maxCol"));
        modeElement.setAttribute("totalCols", String.valueOf(ifTotalCols));

        Tag allOption = modeElement.addChild("option");
        allOption.setAttribute("value", "0");
        allOption.addTextChild(getDescriptor(9672));
        if ("0".equals(ifColMode))
            allOption.setAttribute("selected", "1");
        Tag colsOption = modeElement.addChild("option");
        colsOption.setAttribute("value", "1");
        colsOption.addTextChild(getDescriptor(9674));
        if ("1".equals(ifColMode))
            colsOption.setAttribute("selected", "1");

        parent.addChild(modeElement);
    }

    private void addIfMaxRows(Tag parent, String ifRowMode, String ifMaxRows)
    {
        // The id is tabId + "obIfMaxRows" and is shared by the label and the input.
        String id = ((TabBean)_bean).getTabId() + "obIfMaxRows";

        // Row mode "2" counts blocks, so the blocks label is used. Any other mode uses the rows
        // label.
        String lblTxt = "2".equals(ifRowMode) ? ifBlocksLblText : ifRowsLblText;
		parent.addChild(getLabelTag(id, lblTxt));

        Tag maxRowsInput = getTagsFactory().newTag("input");
        maxRowsInput.setAttribute("type", "text");
        maxRowsInput.setAttribute("id", id);
        maxRowsInput.setAttribute("cmdid", "IfMaxRows");
        maxRowsInput.setAttribute("value", String.valueOf(ifMaxRows));
        maxRowsInput.setAttribute("onchange", "ralrerix.bone('" + ((TabBean)_bean).getTabId() + "').updateValue(this);");
        maxRowsInput.setAttribute("size", "5");
        // In mode "0" the maximum comes from preferences, so the input is disabled. In HTML the
        // disabled attribute disables the input even when its value is empty.
        if ("0".equals(ifRowMode))
            maxRowsInput.setAttribute("disabled", "");
        String tooltipInfo = getDescriptor(9676);
        // The tooltip text uses the same descriptor as the rows label read in initializeTransform.
        addJSValidationInfo(maxRowsInput, "1", "1", "", tooltipInfo, "");

        parent.addChild(maxRowsInput);
    }

    private void addIfMaxCols(Tag parent, String ifColMode, String ifMaxCols)
    {
        // Mirrors addIfMaxRows for columns. The label never changes, and the input is disabled
        // when the column mode is "0".
        String id = ((TabBean)_bean).getTabId() + "obIfMaxCols";

        parent.addChild(getLabelTag(id, getDescriptor(9677)));

        Tag maxColsInput = getTagsFactory().newTag("input");
        maxColsInput.setAttribute("type", "text");
        maxColsInput.setAttribute("id", id);
        maxColsInput.setAttribute("cmdid", "IfMaxCols");
        maxColsInput.setAttribute("value", String.valueOf(ifMaxCols));
        maxColsInput.setAttribute("onchange", "ralrerix.bone('" + ((TabBean)_bean).getTabId() + "').updateValue(this);");
        maxColsInput.setAttribute("size", "5");
        if ("0".equals(ifColMode))
            maxColsInput.setAttribute("disabled", "");
        String tooltipInfo = getDescriptor(9677);
        addJSValidationInfo(maxColsInput, "1", "1", "", tooltipInfo, "");

        parent.addChild(maxColsInput);
    }

    /**
     * Render the 'Execution Full Screen Mode'
     *
     * @param out
     */
    public void renderExecutionFullScreenMode(MarkupOutput out) {
		// render Report Specific Control only when target bean is Report
        ReportBean targetBean = null;
        // Nothing is rendered unless the tab's target bean is a ReportBean.
        if ((((TabBean)_bean).getTargetBean() instanceof ReportBean))
        {
        	targetBean = (ReportBean)((TabBean)_bean).getTargetBean();
        	// A missing property, or a lookup failure, comes back as an empty string, which is
        	// treated here as "0".
        	String executionModeValue = getReportPropertyValue(targetBean, PROPERTY_EXECUTION_FULL_SCREEN_MODE);

        	if (StringUtils.isEmpty(executionModeValue))
            {
            	executionModeValue = "0";
            }
        	
        	Tag br = getTagsFactory().newTag("br");
        	
            // This fieldset's texts are fetched by string key rather than by numeric descriptor
            // id.
            Tag fs = getFieldSetTag(getDescriptor("mstrWeb.4664"));
            Tag ul = fs.addChild("ul");
            Tag li = ul.addChild("li");
            
            Tag fullScreenDiv = getTagsFactory().newDivTag();
            li.addChild(fullScreenDiv);
            fullScreenDiv.setId("fullScreenDiv");

            // The checkbox is checked only when the value is "-1". For example, a property value
            // of "0" renders it unchecked with value "0".
            InputTag checkbox = HTMLHelper.newInputCheck(((TabBean)_bean).getTabId() + "ob" + PROPERTY_EXECUTION_FULL_SCREEN_MODE,
                executionModeValue,
                "-1".equals(executionModeValue), newNamespaceEncoder());           
            checkbox.setAttribute("cmdid", PROPERTY_EXECUTION_FULL_SCREEN_MODE);

            // Render the checkbox
            checkbox.setAttribute("onchange", "ralrerix.bone('" + ((TabBean)_bean).getTabId() + "').updateCheck(this);");
            // The checkbox and its label are written straight into the div's content buffer, so
            // they appear inside the div when the fieldset renders.
            checkbox.render(fullScreenDiv.getContent());

            // Render the label for the checkbox
            Tag label = getTagsFactory().newTag("label");
            // The for attribute repeats the checkbox id, tabId + "ob" + the property name, which
            // ties a label click to the checkbox.
            label.setAttribute("for", ((TabBean)_bean).getTabId() + "ob" + PROPERTY_EXECUTION_FULL_SCREEN_MODE);
            label.addTextChild(getDescriptor("mstrWeb.4654"));
            label.render(fullScreenDiv.getContent());
            
            fs.render(out);
        	        	
        }
    }
    
    
    /**
     * Return the report property value
     * @param targetBean report bean
     * @param propertyName property name
     * @return the report property value
     */
    private String getReportPropertyValue(ReportBean targetBean, String propertyName) {
        // Returns an empty string when the named property is absent from the set, when its entry
        // is null, or when a lookup throws.
        WebProperty webProperty = null;
        String propertyValue = "";

        try {

            // The property set is fetched once to test for the name and again to read it. Both
            // calls use the same arguments.
            if (targetBean.getReportInstance().getPropertySet(1, PROPERTYSET_WEB_PROPERTIES).hasItemByName(propertyName)) {
                webProperty = targetBean.getReportInstance().getPropertySet(1, PROPERTYSET_WEB_PROPERTIES).getItemByName(propertyName);
            }

            if (webProperty != null) {
                propertyValue = webProperty.getValue();
            }


        } catch (MSTRCheckedException mstrEx) {
            // Both exception types are logged at WARNING and swallowed, so callers only ever see
            // the empty-string default.
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getReportPropertyValue", "error in retrieving property sets from report instance", mstrEx);
        } catch (java.lang.IllegalArgumentException ille) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getReportPropertyValue", "error in retrieving property sets from report instance", ille);
        }

        return propertyValue;
    }

    // Render View section
    public void renderViewSection(MarkupOutput out)
    {
        if (Log.logger.isLoggable(Level.FINE))
            {
            Log.logger.entering(CLASS_NAME, "renderViewSection", new Object[]{out});
            }

        // The fieldset holds six list items. Each option renders into its own item's content, in
        // this order: outline, banding, attribute forms, thresholds, title overlap, hide nulls.
        Tag fs = getFieldSetTag(getDescriptor(1900));
        Tag ul = fs.addChild("ul");

        // Render Outlining option
        renderOutlineOption(ul.addChild("li").getContent());
        // Render Banding option
        renderBandingOption(ul.addChild("li").getContent());
        // Render Attribute Forms option
        renderAttributeFormsOption(ul.addChild("li").getContent());
        // Render thresholds option
        renderThresholdsOption(ul.addChild("li").getContent());
        // Render title add extra row/column option
        renderTitleOverlapOption(ul.addChild("li").getContent());
        // Render hide null/zero option
        renderHideNullsOption(ul.addChild("li").getContent());

        fs.render(out);
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderViewSection");
        }
    }

    /**
     * Renders the option checkbox to show, or not, thresholds on reports.
     *
     * @param out The output object to which markup is appended
     */
    public void renderThresholdsOption(MarkupOutput out)
    {
        // Without template metrics nothing is rendered, so the list item stays empty.
        com.ralrerix.web.objects.WebTemplateMetrics metrics = this.getTemplateMetrics();

        if (metrics != null) {
            try {
                // Uses the same flag encoding as the other checkboxes: "-1" means on and "0" means
                // off.
                String eventFlowStateValue = metrics.isThresholdsDisplayEnabled() ? "-1" : "0";
                boolean canToggle = false;

                // If canToggleThresholds throws IllegalArgumentException, the failure is logged
                // and canToggle stays false, which disables the option.
                try {
                    canToggle = metrics.canToggleThresholds();
                } catch(IllegalArgumentException e) {
        			Log.logger.logp(Level.WARNING, CLASS_NAME, "renderThresholdsOption", e.getMessage(), e);
                }

                String showThresholdStr = getDescriptor(3602);
                // The option is disabled when thresholds cannot be toggled, when the template has
                // none, or when the grid is linked.
                boolean disableOption = !canToggle || !metrics.hasThresholds() || isGridLinked();

                // render show/hide threshold  option
                renderSingleOption(out, "ShowThreshold", eventFlowStateValue, showThresholdStr, disableOption);
            } catch (WebObjectsException e) {
                // A WebObjectsException from any metrics call skips rendering this option
                // entirely.
                Log.logger.logp(Level.WARNING, CLASS_NAME, "renderThresholdsOption", "EXCEPTION", e);
            }
        }
    }

    /**
     * Renders the option Attribute Forms.
     * @param out
     */
    public void renderAttributeFormsOption(MarkupOutput out)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            // The log records use the name renderAttFormsSelection, not the method's own name.
            Log.logger.entering(CLASS_NAME, "renderAttFormsSelection", new Object[]{out});
        }

        boolean disable_attribute = false;

        // The select is disabled unless the "showSubtitle" preference is exactly "3". With no
        // preferences, or no such value, it stays enabled; "showSubtitle" of "1", for example,
        // disables it.
        if (_pref!=null && _pref.getValue("showSubtitle") != null)
        {
            disable_attribute = !_pref.getValue("showSubtitle").equals("3");
        }

        // LongNames decides which of the options below is marked selected.
        String aforms = ViewBeanTransformHelper.ReadReportSettings(_vb, "Template Formatting", "LongNames");

        Tag show_id_element = getLabelTag(((TabBean)_bean).getTabId() + "obAttForms",
            getDescriptor(8503));
        show_id_element.setStyle("padding-Left:4px;");
        
        if (disable_attribute || isGridLinked())
        {
        	show_id_element.setAttribute("class", "disabledLabel");
        }
        
        show_id_element.render(out);

        Tag show_id_option_checkbox = getTagsFactory().newTag("select");
        if (disable_attribute || isGridLinked())
        {
           	show_id_option_checkbox.setAttribute("disabled", "true");
        }
        show_id_option_checkbox.setAttribute("size", "1");
        show_id_option_checkbox.setAttribute("name", ((TabBean)_bean).getTabId() + "obAttForms");
        show_id_option_checkbox.setAttribute("id", ((TabBean)_bean).getTabId() + "obAttForms");
        show_id_option_checkbox.setAttribute("cmdid", "AttForms");
        show_id_option_checkbox.setAttribute("onchange", "ralrerix.bone('" + ((TabBean)_bean).getTabId() + "').updateList(this);");

        // For a LongNames of "-1", an option with no text and value "-1" is added first and
        // selected, so the select shows a value that matches none of the labelled choices.
        if ("-1".equalsIgnoreCase(aforms))
        {
            Tag mixedMode_choice = show_id_option_checkbox.addChild("option");
            mixedMode_choice.setAttribute("value", "-1");
            mixedMode_choice.setAttribute("selected", "1");
        }

        // The labelled options have values "0" to "4". At most one matches LongNames, and it is
        // marked selected.
        Tag smart_choice = show_id_option_checkbox.addChild("option");
        smart_choice.setAttribute("value", "0");
        smart_choice.addTextChild(getDescriptor(2411));

        if ("0".equalsIgnoreCase(aforms))
        {
            smart_choice.setAttribute("selected", "1");
        }

        Tag long_choice = show_id_option_checkbox.addChild("option");
        long_choice.setAttribute("value", "1");
        long_choice.addTextChild(getDescriptor(2410));

        if ("1".equalsIgnoreCase(aforms))
        {
            long_choice.setAttribute("selected", "1");
        }

        Tag id_choice = show_id_option_checkbox.addChild("option");
        id_choice.setAttribute("value", "2");
        id_choice.addTextChild(getDescriptor(8504));

        if ("2".equalsIgnoreCase(aforms))
        {
            id_choice.setAttribute("selected", "1");
        }

        Tag desc_choice = show_id_option_checkbox.addChild("option");
        desc_choice.setAttribute("value", "3");
        desc_choice.addTextChild(getDescriptor(8505));

        if ("3".equalsIgnoreCase(aforms))
        {
            desc_choice.setAttribute("selected", "1");
        }

        Tag report_default_choice = show_id_option_checkbox.addChild("option");
        report_default_choice.setAttribute("value", "4");
        report_default_choice.addTextChild(getDescriptor(4531));

        if ("4".equalsIgnoreCase(aforms))
        {
            report_default_choice.setAttribute("selected", "1");
        }
        show_id_option_checkbox.render(out);

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderAttFormsSelection");
        }
    }

    // Render Banding option
    public void renderBandingOption(MarkupOutput out)
    {
        // The value stays empty when there is no view bean or the template cannot be read.
        // Otherwise it is "-1" when banding is shown and "0" when it is not.
        String value = "";
        if (_vb != null)
        {
        	try
        	{
        		value = _vb.getViewInstance().getTemplate().isShowBanding() ? "-1" : "0";
        	}
            catch(WebBeanException e)
            {
            	// Both failures are logged at WARNING and the option is still rendered, with the
            	// empty value.
            	Log.logger.logp(Level.WARNING, CLASS_NAME,
            				"renderBandingOption", "Unable to retrieve view instance from vb.", e);
            }
            catch(WebObjectsException e)
            {
            	Log.logger.logp(Level.WARNING, CLASS_NAME,
            				"renderBandingOption", "Unable to retrieve template from view instance.", e);
            }
        }

        // render show/hide Banding option
        renderSingleOption(out,
            "Banding",
            value,
            getDescriptor(2137),
            isGridFormattingDisabled() || isGridLinked());
    }
    // Render Outlining
    public void renderOutlineOption(MarkupOutput out)
    {
        // render show/hide Indenting view option
        renderSingleOption(out,
            "Outline",
            ViewBeanTransformHelper.ReadReportSettings(_vb, "Template Formatting", "Indented"),
            getDescriptor(1074),
            isGridLinked());
    }
    // Render option for title add extra row/column
    public void renderTitleOverlapOption(MarkupOutput out) 
    {
        // A NullPointerException while reading the setting falls back to "0". The option is
        // disabled for a linked grid or when the "grid-layout" feature is unavailable.
        String value;
        try {
            value = ViewBeanTransformHelper.ReadReportSettings(_vb, "Template Formatting", "TitleOverlapViewMode");
        } catch(NullPointerException npe) {
            value = "0";
        }
        renderSingleOption(out, "TitleOverlap", value,
            getDescriptor(5101), isGridLinked() || !allowRemoveExtraColumn());
    }

    public void renderHeadersSection(MarkupOutput out)
    {
        if (Log.logger.isLoggable(Level.FINE))
            {
            Log.logger.entering(CLASS_NAME, "renderHeadersSection", new Object[]{out});
            }

        // A two-column table holds the row-header options and the column-header options side by
        // side. The first col element carries the prefixed "first" class.
        Tag fs = getFieldSetTag(getDescriptor(2967));
        Tag ul = fs.addChild("ul");
		TableTag formatsTag = getTagsFactory().newTableTag();
		formatsTag.setCellPadding(null);
		formatsTag.setCellSpacing(null);
		formatsTag.setCssClass(_cssPrefix + "tabLy");
		formatsTag.addChild("col").setCssClass(_cssPrefix + "first");
		formatsTag.addChild("col");
        RowTag hdrRow = formatsTag.addRow();
        // Both cells use column index 0, so neither gets the left indent that addCell gives to
        // later columns.
        CellTag treeCol = addCell(hdrRow, 0);
        Tag treeSpan = treeCol.addChild("span");
        treeSpan.setCssClass(_cssPrefix + "hdrText");
        treeSpan.addTextChild(getDescriptor(2968));
        // The same br tag object is added to both cells.
        Tag br = getTagsFactory().newTag("br");
        treeCol.addChild(br);
        // The row options are written into the first cell's content buffer, and the column options
        // into the second cell's.
        renderRowOptions(treeCol.getContent());
        CellTag formatsCol = addCell(hdrRow, 0);
        Tag gridSpan = formatsCol.addChild("span");
        gridSpan.setCssClass(_cssPrefix + "hdrText");
        gridSpan.addTextChild(getDescriptor(122));
        formatsCol.addChild(br);
        renderColumnOptions(formatsCol.getContent());
        ul.addChild(formatsTag);
        fs.render(out);

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderHeadersSection");
        }
    }

    // Render Row Options
    public void renderRowOptions(MarkupOutput out)
    {
        // Nothing is written when there is no view bean. Each option that does render is followed
        // by the same br tag, rendered again each time.
        if (_vb != null)
        {
            Tag br = getTagsFactory().newTag("br");

            // Show-headers appears only when the view bean's parent is not a ReportBean. Merge is
            // always offered, and lock depends on the "lock-grid-headers" feature.
            if (isShowHeadersAvailable())
            {
                // render show/hide row header option
                renderSingleOption(out,
                    "RHS",
                    ViewBeanTransformHelper.ReadReportSettings(_vb, "Template Formatting", "ShowRowHeaders"),
                    getDescriptor(2969),
                    isGridLinked());

                br.render(out);
            }

            // Merge is disabled when grid formatting is disabled or the grid is linked. The other
            // two options are disabled only for a linked grid.
            if (isMergeHeadersAvailable())
            {
                // render merge row header option
                renderSingleOption(out,
                    "RHM",
                    ViewBeanTransformHelper.ReadReportSettings(_vb, "Template Formatting", "MergeCells"),
                    getDescriptor(1095),
                    isGridFormattingDisabled() || isGridLinked());

                br.render(out);
            }

            if (isLockHeadersAvailable())
            {
                // render lock row header option
                renderSingleOption(out,
                    "RHL",
                    ViewBeanTransformHelper.ReadReportSettings(_vb, "Template Formatting", "LockRowHeaders"),
                    getDescriptor(2970),
                    isGridLinked());

                br.render(out);
            }
        }
    }

    // Render Column Options
    public void renderColumnOptions(MarkupOutput out)
    {
        // Mirrors renderRowOptions with the CHS, CHM and CHL cmdids and the column settings:
        // ShowColumnHeaders, MergeColumnCells and LockColumnHeaders.
        if (_vb != null)
        {
            Tag br = getTagsFactory().newTag("br");

            if (isShowHeadersAvailable())
            {
                // render show/hide column header option
                renderSingleOption(out,
                    "CHS",
                    ViewBeanTransformHelper.ReadReportSettings(_vb, "Template Formatting", "ShowColumnHeaders"),
                    getDescriptor(2969),
                    isGridLinked());

                br.render(out);
            }

            if (isMergeHeadersAvailable())
            {
                // render merge column header option
                renderSingleOption(out,
                    "CHM",
                    ViewBeanTransformHelper.ReadReportSettings(_vb, "Template Formatting", "MergeColumnCells"),
                    getDescriptor(1095),
                    isGridFormattingDisabled() || isGridLinked());

                br.render(out);
            }

            if (isLockHeadersAvailable())
            {
                // render lock column header option
                renderSingleOption(out,
                    "CHL",
                    ViewBeanTransformHelper.ReadReportSettings(_vb, "Template Formatting", "LockColumnHeaders"),
                    getDescriptor(2970),
                    isGridLinked());

                br.render(out);
            }
        }
    }

    // Render hide null/zero option
    public void renderHideNullsOption(MarkupOutput out) {
        final String savedShowAllRowsValue = ViewBeanTransformHelper.ReadReportSettings( _vb, "AnalyticalEngineProperties", "ShowAllRows" );
        String savedHideNullZeroValue = ViewBeanTransformHelper.ReadReportSettings( _vb, "AnalyticalEngineProperties", "HideNullZeroValues" );
        String cmdId = "HideNullsOrZeros";
        String selectCmdId = "HideNullZeroValues";
        
		// The checkbox is checked only when ShowAllRows is "0". Its value is always "-1" whatever
		// the saved state.
		boolean checked = (savedShowAllRowsValue != null && "0".equals(savedShowAllRowsValue));
		
		InputTag hideNullZeros = HTMLHelper.newInputCheck(((TabBean)_bean).getTabId() + "ob" + cmdId, "-1", checked, newNamespaceEncoder() );
        hideNullZeros.setAttribute("cmdid", cmdId);
        // This checkbox reports changes through onclick, whereas the selects use onchange.
        hideNullZeros.setAttribute("onclick", "ralrerix.bone('" + ((TabBean)_bean).getTabId() + "').updateCheck(this);");
        hideNullZeros.render( out );
        
    	// Non-breaking spaces separate the checkbox, its label and the select on one line.
    	out.append("&nbsp;");
        Tag hideNullsLabel = getTagsFactory().newTag( "label" );
        hideNullsLabel.setAttribute( "for", ((TabBean)_bean).getTabId() + "ob" + cmdId);
        // The label also gets its own id, the checkbox id plus "_label".
        hideNullsLabel.setAttribute( "id",  ((TabBean)_bean).getTabId() + "ob" + cmdId + "_label");
        hideNullsLabel.addTextChild( getDescriptor( 9843 ) );
        hideNullsLabel.render( out );
        
    	out.append("&nbsp;");
        
        // Add the select
        Tag selectElement = getTagsFactory().newTag("select");

        // While the checkbox is unchecked, the select is disabled.
        if (!checked)
        {
         	selectElement.setAttribute("disabled", "true");
        }
        selectElement.setAttribute("size", "1");
        selectElement.setAttribute("name", ((TabBean)_bean).getTabId() + "ob" + selectCmdId);
        selectElement.setAttribute("id", ((TabBean)_bean).getTabId() + "ob" + selectCmdId);
        selectElement.setAttribute("cmdid", selectCmdId);
        selectElement.setAttribute("onchange", "ralrerix.bone('" + ((TabBean)_bean).getTabId() + "').updateList(this);");

        // The options are listed in the order "2", "0", "1". The one equal to HideNullZeroValues
        // is selected. For example, ShowAllRows "0" with HideNullZeroValues "1" checks the box,
        // enables the select and selects the last option.
        Tag noZeros = selectElement.addChild( "option" );
        noZeros.setAttribute( "value", "2" );
        noZeros.addTextChild( getDescriptor( 9844 ) );
        if( "2".equalsIgnoreCase( savedHideNullZeroValue ) )
            noZeros.setAttribute( "selected", "1" );

        Tag zeros = selectElement.addChild( "option" );
        zeros.setAttribute( "value", "0" );
        zeros.addTextChild( getDescriptor( 9845 ) );
        if( "0".equalsIgnoreCase( savedHideNullZeroValue ) )
            zeros.setAttribute( "selected", "1" );

        Tag nulls = selectElement.addChild( "option" );
        nulls.setAttribute( "value", "1" );
        nulls.addTextChild( getDescriptor( 9846 ) );
        if( "1".equalsIgnoreCase( savedHideNullZeroValue ) )
            nulls.setAttribute( "selected", "1" );

        selectElement.render(out);
    }

    /**
     * Overriding this method to render Javascript links
     */
    public void renderJavascriptLinks(MarkupOutput out)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderJavascriptLinks", out);
        }
        // The superclass links are written first. The grid properties script is added only when
        // the bean context is an AppContext.
        super.renderJavascriptLinks(out);

        BeanContext context = _bean.getBeanContext();
        if (context instanceof AppContext)
        {
            HTMLHelper.generateDynamicScript(out, (AppContext)context, "gridProp.js", "mstrGridPropTabImplScript");
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderJavascriptLinks");
        }
    }

    /**
     * Overriding this method to return the supported bean
     */
    public Class getSupportedBeanType()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getSupportedBeanType", "Property value");
        }
        // TabBean here matches the casts of _bean used throughout this class.
        return TabBean.class;
    }

    /*
     * Returns the description of the transformation
     */
    public String getDescription()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getDescription", "Property value");
        }
        return "This transform renders the content of the " + "Grid Properties Tab.";
    }

    /**
     * Overriding this method in order to set the CSS elements to a new value
     */
    public void initializeCss()
    {

        if (Log.logger.isLoggable(Level.FINE))
            {
            Log.logger.entering(CLASS_NAME, "initializeCss");
            }
        // super.initializeCss must run first, because the frame class set after it would otherwise
        // be overwritten.
        super.initializeCss();

        // The frame uses the prefixed section class, and cssBody is cleared so no body class is
        // applied.
        cssFrame = _cssPrefix + "mstrTabSection";
        cssBody = null;

        if (Log.logger.isLoggable(Level.FINE))
            {
            Log.logger.exiting(CLASS_NAME, "initializeCss");
            }
    }

    /**
     * Overriding this method in order to set the JavaScript elements to a new value
     */
    public void initializeJavaScriptAttributes()
    {
        if (Log.logger.isLoggable(Level.FINE))
            {
            Log.logger.entering(CLASS_NAME, "initializeJavaScriptAttributes");
            }

        // As in initializeCss, super runs first so that the frame style, the cleared type and the
        // script class set here are the ones kept.
        super.initializeJavaScriptAttributes();
        styFrame = "tabSection";
        tyFrame = null;
        scriptClassFrame = "mstrGridPropTabImpl";

        if (Log.logger.isLoggable(Level.FINE))
            {
            Log.logger.exiting(CLASS_NAME, "initializeJavaScriptAttributes");
            }
    }

    /**
     * Returns null when the view instance, its template or the template's metrics is missing, or
     * when either exception is thrown. Each exception is logged at WARNING.
     */
    private WebTemplateMetrics getTemplateMetrics() {
        WebTemplateMetrics metrics = null;

        try {
            if (_vb.getViewInstance() != null && _vb.getViewInstance().getTemplate() != null && _vb.getViewInstance().getTemplate().getTemplateMetrics() != null) {
                metrics = _vb.getViewInstance().getTemplate().getTemplateMetrics();
            }
        } catch (WebObjectsException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getTemplateMetrics", "EXCEPTION", e);
        } catch (com.ralrerix.web.beans.WebBeanException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getTemplateMetrics", "EXCEPTION", e);
        }

        return metrics;
    }

    private boolean isShowHeadersAvailable()
    {
	    // Headers can be shown or hidden only when the view bean's parent is not a ReportBean.
	    return !(_vb.getParent() instanceof ReportBean);
    }

    private boolean isMergeHeadersAvailable()
    {
        // Merge header options are always offered.
        return true;
    }

    private boolean drillOptionsAvailable(){
        // Controls whether renderContentsBody draws the drill section at all.
        return isFeatureAvailable("show-grid-options-drill");
    }
    
    private boolean isLockHeadersAvailable()
    {
        return isFeatureAvailable("lock-grid-headers");
    }

    /**
     * Formatting is disabled only when the view bean's parent is a ReportBean and the
     * "enable-grid-format-editor" feature is unavailable. A ReportBean parent with the feature
     * available is not disabled.
     */
    private boolean isGridFormattingDisabled()
    {
        // runtime config check
        boolean isModifierVersion = _vb.getParent() instanceof ReportBean;
        return isModifierVersion && !isFeatureAvailable("enable-grid-format-editor");
    }

    private boolean isGridLinked() {
    	// A grid counts as linked whenever the view bean lacks the "embedded-template-node"
    	// feature. That result disables most of the controls in this tab.
    	return !_vb.isFeatureAvailable("embedded-template-node");
    }

    private boolean allowRemoveExtraColumn() {
        // Checks the view bean's "grid-layout" feature. When it is missing,
        // renderTitleOverlapOption disables its checkbox.
        return _vb.isFeatureAvailable("grid-layout");
    }
}
