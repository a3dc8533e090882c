/*
 * Renders the format editor's tab manager by writing two select boxes, axispospara and levelpara,
 * ahead of the inherited control bar, and by passing the current format target to the client
 * script. Which options appear depends on whether the bean shows a cross tab or a panel stack, on
 * the template's rows, columns, pages and metrics, and on feature flags and design mode. The bean
 * stored in _ftmb is shared by every method. An option is marked selected when its "axis,position"
 * value matches the string built from the bean's target axis and position. initializeTransform
 * must run before any render or property method, because _ftmb is null until then.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.FormatTabManagerBean;
import com.ralrerix.web.app.beans.GridFormatHelper;
import com.ralrerix.web.app.gui.Editor;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.objects.WebAxis;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebTemplateMetrics;
import com.ralrerix.web.objects.WebTemplateUnit;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;

/**
 *  The FormatEditorTabManagerTransform class defines how a FormatTabManager bean should be rendered.
 */
public class FormatEditorTabManagerTransform extends TabManagerTransform {

	/**
	 * Passed as the source class to every entering, exiting and logp call, so trace entries from
	 * this transform are grouped under this name.
	 */
	private static final String CLASS_NAME="com.ralrerix.web.app.transforms.FormatEditorTabManagerTransform";
    /**
     * The bean given to initializeTransform, cast once and read by every render method and by
     * getTabManagerBean; a render call made before initialization fails with a
     * NullPointerException.
     */
    private FormatTabManagerBean _ftmb;

    public void initializeTransform(Transformable transformable)
    {
        super.initializeTransform(transformable);
        // The cast throws ClassCastException for any other Transformable, which matches the type
        // reported by getSupportedBeanType.
        _ftmb = (FormatTabManagerBean)transformable;
        setRenderSubBlock(false);
    }

	/**
     * Renders the zone selectors before delegating to the parent control bar, in two cases: on a Cross Tab and
     * on a Panel Stack.
     * 
     * On Cross Tab:
     *      AxisPosPara - the combo-box that is used to choose the target ViewObject, sent as "axis,position".
     *      LevelPara - the combo-box that is used to choose the target level.
     *                    It is disabled if the target ViewObject is 0,-99.
     *
     * On Panel Stack:
     *      AxisPosPara - allows the user to choose the target ViewObject, the values sent to the server are 0 or 1.
     *      LevelPara - allows the user to choose the target level. If AxisPosPara is 0 the values are 0 and 1.
     *                    If AxisPosPara is 1 the LevelPara is disabled and its value is 2.
     *
     * @param markupoutput Special output class for cleaner HTML output
     */
    public void renderControlBar(MarkupOutput markupoutput) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderControlBar", markupoutput);
        // The cross-tab check comes first, so a bean reporting both kinds gets only the grid
        // zones; a bean reporting neither gets no zone selects, only the parent control bar.
        if (getTabManagerBean().isCrossTab())
            renderGridZones(markupoutput);
        else
            if (getTabManagerBean().isPanelStack())
                renderPanelStackZones(markupoutput);
        // Runs on every path after the zone table, so the selects always come before the parent's
        // control bar in the markup.
        super.renderControlBar(markupoutput);
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderControlBar");
    }


	/**
     * Checks if the metrics unit of the given axis is the current target.
     *
     * @param webaxis the axis to search
     * @param axisNumber the number of the axis
     * @return boolean
     */
    private boolean isAllMetricsSelectedInAxis(WebAxis webaxis, int axisNumber) {
        // The guard keeps the Object array and the String.valueOf call from being built unless
        // FINE logging is on; the same pattern is used throughout.
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "isAllMetricsSelectedInAxis", new Object[]{webaxis,
                            String.valueOf(axisNumber)});
        // Stays false for a null axis, or when no unit of type 3 sits at the target position.
        boolean flag = false;
        if (webaxis != null) {
            int i = 0;
            // Scans the units in order and stops at the first one of type 3 whose 1-based code
            // equals the target. Example: rows [Region (type 1), unit of type 3], axisNumber 1,
            // target "1,2": i=0 is skipped on type, and i=1 builds "1,2" and returns true.
            do {
                if (i >= webaxis.size())
                    break;
                // Codes are 1-based (i + 1) while the axis list is 0-based, matching the values
                // written by renderGridZones.
                if (webaxis.get(i).getUnitType() == 3
                                && getTargetAxisPosition().equalsIgnoreCase(generateAxisPositionCode(axisNumber, i + 1))) {
                    flag = true;
                    break;
                }
                i++;
            } while (true);
        }
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "isAllMetricsSelectedInAxis", String.valueOf(flag));
        return flag;
    }
    
    /**
     * Checks if the metrics unit on rows, columns or pages is the current target.
     * @return boolean
     */
    protected boolean isAllMetricsSelected() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "isAllMetricsSelected");
        boolean flag = false;
        WebTemplate webtemplate = null;
        // Any failure along the bean, view and instance chain, including a null link, is caught
        // here; the template then stays null and the method returns false after a warning.
        try {
            webtemplate = getTabManagerBean().getViewBean().getViewInstance().getTemplate();
        } catch (Exception exception) {
        	Log.logger.logp(Level.WARNING, CLASS_NAME, "isAllMetricsSelected", "Grid template not found.");
        }
        // Axes are checked in the order rows (1), columns (2), pages (3), and each later check
        // runs only while nothing has matched yet.
        if (webtemplate != null) {
            if (!flag)
                flag = isAllMetricsSelectedInAxis(webtemplate.getRows(), 1);
            if (!flag)
                flag = isAllMetricsSelectedInAxis(webtemplate.getColumns(), 2);
            if (!flag)
                flag = isAllMetricsSelectedInAxis(webtemplate.getPages(), 3);
        }
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "isAllMetricsSelected", String.valueOf(flag));
        return flag;
    }

    /**
     * Renders the HTML select controls, that are used to choose the Grid's Zones
     */
    public void renderGridZones(MarkupOutput markupoutput) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderGridZones", markupoutput);
        WebTemplate webtemplate = null;
        // On failure the template stays null, and the table below is still rendered, but with an
        // empty cell and no selects.
        try {
            webtemplate = getTabManagerBean().getViewBean().getViewInstance().getTemplate();
        } catch (Exception exception) {
        	Log.logger.logp(Level.WARNING, CLASS_NAME, "renderGridZones", "Grid template not found.");
        }
        TableTag tabletag = getTagsFactory().newTableTag();
        tabletag.setCellPadding(null);
        tabletag.setCellSpacing(null);
        tabletag.setStyle("margin-bottom:6px;");
        // A single row and a single cell hold both selects, the spacer and the trailing line
        // break.
        CellTag celltag = tabletag.addRow().addCell();
        // True only for an RWBean target that reports the check-design-mode feature. In design
        // mode the only option that can be added is the RWBean "0,-9" one, and it is left out when
        // numberFormattingOnly is also true, which leaves the axis select empty.
        boolean isDesignMode = _ftmb.getTargetBean() instanceof RWBean
        	&& _ftmb.getTargetBean().isFeatureAvailable("check-design-mode");
        boolean numberFormattingOnly = false;
        if (webtemplate != null) {
            SelectTag selecttag = getTagsFactory().newSelectTag();
            selecttag.setAttribute("size", "1");
            selecttag.setAttribute("name", "axispospara");
            selecttag.setAttribute("id", "axispospara");
            selecttag.setAttribute("cmdid", "AxisPosPara");
            // Changing the axis calls changePosition on the client object registered under this
            // transform's ID.
            selecttag.setAttribute("onchange", "ralrerix.bone('" + getID() + "').changePosition(this);");
            // True when grid-graph-formatting is unavailable but number-formatting is available.
            // The leading fixed options and the per-axis unit options are then left out, and later
            // levels 3 and 4 are too; the "0,-999" and metric options still appear outside design
            // mode.
            numberFormattingOnly = !isFeatureAvailable("grid-graph-formatting") && isFeatureAvailable("number-formatting");
            if (!numberFormattingOnly) {
	            // The "0,-9" entry is offered only when the target bean is an RWBean.
	            if (_ftmb.getTargetBean() instanceof RWBean) {
	                Tag tag = selecttag.addChild("option");
	                tag.setAttribute("value", generateAxisPositionCode(0, -9));
	                // Every option follows this rule: SELECTED is set when its code equals
	                // getTargetAxisPosition() ignoring case.
	                if (getTargetAxisPosition().equalsIgnoreCase(generateAxisPositionCode(0, -9)))
	                    tag.setAttribute("SELECTED", "1");
	                tag.addTextChild(getDescriptor(4753));
	            }
	            if (!isDesignMode) {
	                Tag tag1 = selecttag.addChild("option");
	                tag1.setAttribute("value", generateAxisPositionCode(0, -99));
	                if (getTargetAxisPosition().equalsIgnoreCase(generateAxisPositionCode(0, -99)))
	                    tag1.setAttribute("SELECTED", "1");
	                tag1.addTextChild(getDescriptor(3798));
	                Tag tag2 = selecttag.addChild("option");
	                tag2.setAttribute("value", generateAxisPositionCode(0, -9999));
	                if (getTargetAxisPosition().equalsIgnoreCase(generateAxisPositionCode(0, -9999)))
	                    tag2.setAttribute("SELECTED", "1");
	                tag2.addTextChild(getDescriptor(4754));
	                Tag tag3 = selecttag.addChild("option");
	                tag3.setAttribute("value", generateAxisPositionCode(1, 0));
	                if (getTargetAxisPosition().equalsIgnoreCase(generateAxisPositionCode(1, 0)))
	                    tag3.setAttribute("SELECTED", "1");
	                tag3.addTextChild(getDescriptor(2185));
	                Tag tag4 = selecttag.addChild("option");
	                tag4.setAttribute("value", generateAxisPositionCode(2, 0));
	                if (getTargetAxisPosition().equalsIgnoreCase(generateAxisPositionCode(2, 0)))
	                    tag4.setAttribute("SELECTED", "1");
	                tag4.addTextChild(getDescriptor(2184));
	            }
            }
            if (!isDesignMode) {
	            // Created before the axis loops because those loops mark this "0,-999" option
	            // selected when the target points at a type-3 unit, which gets no option of its
	            // own.
	            Tag tag5 = selecttag.addChild("option");
	            tag5.setAttribute("value", generateAxisPositionCode(0, -999));
	            if (getTargetAxisPosition().equalsIgnoreCase(generateAxisPositionCode(0, -999)))
	                tag5.setAttribute("SELECTED", "1");
	            tag5.addTextChild(getDescriptor(2460));
	            if (!numberFormattingOnly) {
		            WebAxis webaxis = webtemplate.getRows();
		            int i = 0;
		            // Rows use axis code 1. Example: rows [Region, a type-3 unit, Year] with
		            // target "1,2" give options "1,1" and "1,3", and the "0,-999" option is marked
		            // SELECTED instead.
		            do {
		                if (i >= webaxis.size())
		                    break;
		                WebTemplateUnit webtemplateunit = webaxis.get(i);
		                if (webtemplateunit.getUnitType() != 3) {
		                    Tag tag6 = selecttag.addChild("option");
		                    tag6.setAttribute("value", generateAxisPositionCode(1, i + 1));
		                    if (getTargetAxisPosition().equalsIgnoreCase(generateAxisPositionCode(1, i + 1)))
		                        tag6.setAttribute("SELECTED", "1");
		                    // The alias is HTML-encoded once and used for both the visible text
		                    // and the title tooltip.
		                    String s1 = HTMLHelper.encode(webtemplateunit.getAlias());
		                    tag6.addTextChild(s1);
		                    tag6.setAttribute("title", s1);
		                } else if (getTargetAxisPosition().equalsIgnoreCase(generateAxisPositionCode(1, i + 1)))
		                    tag5.setAttribute("SELECTED", "1");
		                i++;
		            } while (true);
		            // Columns repeat the rows logic with axis code 2, and pages below use code 3.
		            WebAxis webaxis1 = webtemplate.getColumns();
		            for (int j = 0; j < webaxis1.size(); j++) {
		                WebTemplateUnit webtemplateunit1 = webaxis1.get(j);
		                if (webtemplateunit1.getUnitType() != 3) {
		                    Tag tag7 = selecttag.addChild("option");
		                    tag7.setAttribute("value", generateAxisPositionCode(2, j + 1));
		                    if (getTargetAxisPosition().equalsIgnoreCase(generateAxisPositionCode(2, j + 1)))
		                        tag7.setAttribute("SELECTED", "1");
		                    String s2 = HTMLHelper.encode(webtemplateunit1.getAlias());
		                    tag7.addTextChild(s2);
		                    tag7.setAttribute("title", s2);
		                } else if (getTargetAxisPosition().equalsIgnoreCase(generateAxisPositionCode(2, j + 1)))
		                    tag5.setAttribute("SELECTED", "1");
		            }
		
		            WebAxis webaxis2 = webtemplate.getPages();
		            for (int k = 0; k < webaxis2.size(); k++) {
		                WebTemplateUnit webtemplateunit2 = webaxis2.get(k);
		                if (webtemplateunit2.getUnitType() != 3) {
		                    Tag tag8 = selecttag.addChild("option");
		                    tag8.setAttribute("value", generateAxisPositionCode(3, k + 1));
		                    if (getTargetAxisPosition().equalsIgnoreCase(generateAxisPositionCode(3, k + 1)))
		                        tag8.setAttribute("SELECTED", "1");
		                    String s3 = HTMLHelper.encode(webtemplateunit2.getAlias());
		                    tag8.addTextChild(s3);
		                    tag8.setAttribute("title", s3);
		                } else if (getTargetAxisPosition().equalsIgnoreCase(generateAxisPositionCode(3, k + 1)))
		                    tag5.setAttribute("SELECTED", "1");
		            }
	            }
	
	            // Adds one option per template metric, and only outside design mode. The value
	            // joins the metric index with -1: index 0 gives "0,-1" and index 2 gives "2,-1".
	            // The label is the encoded alias.
	            if (webtemplate.hasMetrics()) {
	                WebTemplateMetrics webtemplatemetrics = webtemplate.getTemplateMetrics();
	                for (int l = 0; l < webtemplatemetrics.size(); l++) {
	                    Tag tag9 = selecttag.addChild("option");
	                    tag9.setAttribute("value", generateAxisPositionCode(l, -1));
	                    if (getTargetAxisPosition().equalsIgnoreCase(generateAxisPositionCode(l, -1)))
	                        tag9.setAttribute("SELECTED", "1");
	                    String s4 = HTMLHelper.encode(webtemplatemetrics.get(l).getAlias());
	                    tag9.addTextChild(s4);
	                    tag9.setAttribute("title", s4);
	                }
	            }
            }
            celltag.addChild(selecttag);
            // A non-breaking space separates the axis select from the level select inside the same
            // cell.
            celltag.addTextChild("&nbsp;");
            SelectTag selecttag1 = getTagsFactory().newSelectTag();
            selecttag1.setAttribute("size", "1");
            selecttag1.setAttribute("name", "levelpara");
            selecttag1.setAttribute("id", "levelpara");
            selecttag1.setAttribute("cmdid", "LevelPara");
            // The level options follow the target code: "0,-9" gives levels 8 and 9, "0,-99" gives
            // a disabled placeholder, and any other target gives levels 5, 1 and 2, plus possibly
            // 3 and 4.
            if (getTargetAxisPosition().equalsIgnoreCase(generateAxisPositionCode(0, -9))) {
                selecttag1.setAttribute("onchange", "ralrerix.bone('" + getID() + "').changeLevel(this);");
                Tag tag10 = selecttag1.addChild("option");
                // Values are the level numbers as strings, and each option is selected when it
                // equals the bean's current target level.
                tag10.setAttribute("value", String.valueOf(8));
                if (_ftmb.getTargetLevel() == 8)
                    tag10.setAttribute("SELECTED", "1");
                tag10.addTextChild(getDescriptor(4755));
                Tag tag11 = selecttag1.addChild("option");
                tag11.setAttribute("value", String.valueOf(9));
                if (_ftmb.getTargetLevel() == 9)
                    tag11.setAttribute("SELECTED", "1");
                tag11.addTextChild(getDescriptor(4756));
            } else if (getTargetAxisPosition().equalsIgnoreCase(generateAxisPositionCode(0, -99))) {
                // No onchange handler is set here, and under the HTML standard a disabled select
                // is not submitted with the form. Its single empty-valued option is always marked
                // SELECTED.
                selecttag1.setAttribute("DISABLED", "true");
                Tag tag12 = selecttag1.addChild("option");
                tag12.setAttribute("value", "");
                tag12.setAttribute("SELECTED", "1");
                tag12.addTextChild(getDescriptor(181));
            } else {
                selecttag1.setAttribute("onchange", "ralrerix.bone('" + getID() + "').changeLevel(this);");
                Tag tag13 = selecttag1.addChild("option");
                tag13.setAttribute("value", String.valueOf(5));
                if (_ftmb.getTargetLevel() == 5)
                    tag13.setAttribute("SELECTED", "1");
                tag13.addTextChild(getDescriptor(2461));
                Tag tag14 = selecttag1.addChild("option");
                tag14.setAttribute("value", String.valueOf(1));
                if (_ftmb.getTargetLevel() == 1)
                    tag14.setAttribute("SELECTED", "1");
                tag14.addTextChild(getDescriptor(2033));
                Tag tag15 = selecttag1.addChild("option");
                tag15.setAttribute("value", String.valueOf(2));
                if (_ftmb.getTargetLevel() == 2)
                    tag15.setAttribute("SELECTED", "1");
                tag15.addTextChild(getDescriptor(2175));
                // Levels 3 and 4 are added only when not in number-formatting-only mode and the
                // target position is 0 or more, or exactly -9999. Example: target "1,2" gives five
                // options, while target "0,-999" or "0,-1" gives three.
                if (!numberFormattingOnly && (getTabManagerBean().getTargetPosition() >= 0 || getTabManagerBean().getTargetPosition() == -9999)) {
                    Tag tag16 = selecttag1.addChild("option");
                    tag16.setAttribute("value", String.valueOf(3));
                    if (_ftmb.getTargetLevel() == 3)
                        tag16.setAttribute("SELECTED", "1");
                    tag16.addTextChild(getDescriptor(2034));
                    Tag tag17 = selecttag1.addChild("option");
                    tag17.setAttribute("value", String.valueOf(4));
                    if (_ftmb.getTargetLevel() == 4)
                        tag17.setAttribute("SELECTED", "1");
                    tag17.addTextChild(getDescriptor(2035));
                }
            }
            celltag.addChild(selecttag1);
            Tag tag18 = getTagsFactory().newTag("br");
            celltag.addChild(tag18);
        }
        // Rendered even when the template could not be loaded, producing a table with an empty
        // cell.
        tabletag.render(markupoutput);
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderGridZones");
    }

	/**
     * Renders the HTML for the Panel Stack
     */
    public void renderPanelStackZones(MarkupOutput markupoutput) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderPanelStackZones", markupoutput);
        TableTag tabletag = getTagsFactory().newTableTag();
        tabletag.setCellPadding(null);
        tabletag.setCellSpacing(null);
        CellTag celltag = tabletag.addRow().addCell();
        SelectTag selecttag = getTagsFactory().newSelectTag();
        selecttag.setAttribute("size", "1");
        selecttag.setAttribute("name", "axispospara");
        selecttag.setAttribute("id", "axispospara");
        selecttag.setAttribute("cmdid", "AxisPosPara");
        // On a panel stack the axis select calls changeTarget instead of changePosition, and its
        // options use plain "0" and "1" rather than "axis,position" codes.
        selecttag.setAttribute("onchange", "ralrerix.bone('" + getID() + "').changeTarget(this);");
        Tag tag = selecttag.addChild("option");
        tag.setAttribute("value", "0");
        tag.addTextChild(getDescriptor(4757));
        // Selection here depends only on the target axis; the target position is not consulted.
        if (_ftmb.getTargetAxis() == 0)
            tag.setAttribute("SELECTED", "1");
        Tag tag1 = selecttag.addChild("option");
        tag1.setAttribute("value", "1");
        tag1.addTextChild(getDescriptor(4758));
        if (_ftmb.getTargetAxis() == 1)
            tag1.setAttribute("SELECTED", "1");
        celltag.addChild(selecttag);
        celltag.addTextChild("&nbsp;");
        SelectTag selecttag1 = getTagsFactory().newSelectTag();
        selecttag1.setAttribute("size", "1");
        selecttag1.setAttribute("name", "levelpara");
        selecttag1.setAttribute("id", "levelpara");
        selecttag1.setAttribute("cmdid", "LevelPara");
        selecttag1.setAttribute("onchange", "ralrerix.bone('" + getID() + "').changeLevel(this);");
        // Axis 0 offers levels 0 and 1. Any axis other than 0 or 1 leaves the level select enabled
        // but empty, and no axis option is selected.
        if (_ftmb.getTargetAxis() == 0) {
            Tag tag2 = selecttag1.addChild("option");
            tag2.setAttribute("value", "0");
            if (_ftmb.getTargetLevel() == 0)
                tag2.setAttribute("SELECTED", "1");
            tag2.addTextChild(getDescriptor(4755));
            Tag tag3 = selecttag1.addChild("option");
            tag3.setAttribute("value", "1");
            if (_ftmb.getTargetLevel() == 1)
                tag3.setAttribute("SELECTED", "1");
            tag3.addTextChild(getDescriptor(4756));
        }
        if (_ftmb.getTargetAxis() == 1) {
            // For axis 1 the level select is disabled with one option "2". Unlike the grid's
            // disabled case, it is marked selected only when the target level is actually 2.
            selecttag1.setAttribute("DISABLED", "true");
            Tag tag4 = selecttag1.addChild("option");
            tag4.setAttribute("value", "2");
            if (_ftmb.getTargetLevel() == 2)
                tag4.setAttribute("SELECTED", "1");
            tag4.addTextChild(getDescriptor(181));
        }
        celltag.addChild(selecttag1);
        Tag tag5 = getTagsFactory().newTag("br");
        celltag.addChild(tag5);
        tabletag.render(markupoutput);
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderPanelStackZones");
    }

	/**
     * Initializes additional properties of the Format's Editor.
     * @param editor the editor to initialize
     */
	protected void initEditor(Editor editor) {
		// The parent's editor setup runs first, and the global CSS class is then set on the same
		// editor.
		super.initEditor(editor);
		editor.setGlobalCss("mstrDialogBone");
	}

	/**
     * Creates a value out of two parameters AxisNum,AxisPosition. Used in the generation of the Client Side
     * Combo-Box (Choose Report , Choose Column Axis, Page etc.)
     * @param axisNumber
     * @param axisPosition
     * @return Returns a string in the form: axisNumber,axisPosition
     */
	private String generateAxisPositionCode(String axisNumber, String axisPosition) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "generateAxisPositionCode", new Object[]{
                            axisNumber, axisPosition
                });
        // Joins the two parts with a comma and no spaces, so ("1", "2") gives "1,2". Every option
        // value and target comparison depends on this exact format.
        String retString= axisNumber + "," + axisPosition;
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "generateAxisPositionCode", retString);
		return retString;
	}
    
    private String generateAxisPositionCode(int axisNumber, int axisPosition) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "generateAxisPositionCode", new Object[]{
                            String.valueOf(axisNumber), String.valueOf(axisPosition)
                });
        // Converts both ints with String.valueOf, which keeps the minus sign, so (0, -99) gives
        // "0,-99", and then delegates to the String overload.
        String retString= generateAxisPositionCode(String.valueOf(axisNumber), String.valueOf(axisPosition));
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "generateAxisPositionCode", retString);
        return retString;
    }

    /**
     * Private Function that uses the TargetAxis and TargetPosition Properties to generate the two parameter value:
     *      generateAxisPositionCode(TargetAxis,TargetPosition)
     * @return String Value comprised out of TargetAxis and TargetPosition
     */
    private String getTargetAxisPosition() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "getTargetAxisPosition");
        // Reads the bean's target axis and position on every call, so each option comparison
        // reflects the bean's values at that moment.
        String retString= generateAxisPositionCode(getTabManagerBean().getTargetAxis(), getTabManagerBean().getTargetPosition());
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "getTargetAxisPosition", retString);
        return retString;
    }

	/**
     * Sets the bone properties that describe the target ViewObject and adds the format script.
     *
     * @param markupoutput A special markup class that includes clean up DHTML, HTML and XML code.
     *
     */
    protected void renderJavascript(MarkupOutput markupoutput) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderJavascript", markupoutput);
        // Properties are set only in DHTML mode, but the script file and the parent call below run
        // in every mode.
        JsonGenerator basePropGen=getClientSideHelper().getBonePropertiesGenerator();
        if (isDhtml()) {
            boolean isAllMetricsSelected = isAllMetricsSelected(); 
            boolean isDesignMode = _ftmb.getTargetBean() instanceof RWBean
        		&& _ftmb.getTargetBean().isFeatureAvailable("check-design-mode");
            // When the target sits on a type-3 unit, fixed values are reported: axis "0" (as a
            // string), position -999 and unit 6. These match the "0,-999" option that
            // renderGridZones marks selected in that case.
            if (isAllMetricsSelected) {
                basePropGen.setProperty("targetAxis", "0");
                basePropGen.setProperty("targetPosition", -999);
                basePropGen.setProperty("targetUnit", 6);
            } else {
                basePropGen.setProperty("targetAxis", _ftmb.getTargetAxis());
                basePropGen.setProperty("targetPosition", _ftmb.getTargetPosition());
                // Otherwise the bean's axis and position are sent as they are, and
                // GridFormatHelper derives the unit type from that pair.
                basePropGen.setProperty("targetUnit", GridFormatHelper.getUnitType(_ftmb.getTargetAxis(), _ftmb.getTargetPosition()));
            }
            basePropGen.setProperty("targetLevel", _ftmb.getTargetLevel());
            basePropGen.setProperty("showFormat", _ftmb.isFeatureAvailable("show-grid-format-editor"));
            // False for a panel stack, and false for a cross tab in design mode. It is true for a
            // cross tab outside design mode and for a bean that is neither kind.
            basePropGen.setProperty("submitUponTargetLevelChange", !getTabManagerBean().isPanelStack() && (!getTabManagerBean().isCrossTab() || !isDesignMode));
            // These IDs must equal the id attributes given to the two selects in the render
            // methods, or the client script cannot find the controls.
            basePropGen.setProperty("axisOptionId", "axispospara");
            basePropGen.setProperty("levelOptionId", "levelpara");
        }
        // Registers TabManager.js under the name mstrFormatImplScript before the parent renders
        // its own script output.
        addDynamicScriptFile("TabManager.js", "mstrFormatImplScript");
        super.renderJavascript(markupoutput);
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderJavascript");
    }
    
    /**
     * Returns the initialized bean with its concrete type, or null before initializeTransform,
     * which makes every caller in the render methods throw.
     */
    public FormatTabManagerBean getTabManagerBean() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASS_NAME, "getTabManagerBean", "Property value", _ftmb);
        return _ftmb;
    }

    /**
     * @return FormatTabManagerBean.class
     */
    public Class getSupportedBeanType() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "getSupportedBeanType");
        // The same type that initializeTransform casts the transformable to.
        Class obj = FormatTabManagerBean.class;
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "getSupportedBeanType", obj);
        return obj;
    }

	/*
     *  @return Description of the transform.
     */
    public String getDescription() {
        // A fixed string with no dependence on the bean or its state.
        String s = "This transform delegates the rendering action to the child of the Format Editor Manager that takes care of rendering the current tab.";
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASS_NAME,  "getDescription", "Property value", s);
        return s;
    }
}
