/*
 * Renders a tabbed editor form that changes the formatting of a report's graph, and keeps the
 * editor's selected tab and target between requests. doCollectData reads the feature flags that
 * enable the editor and widen its options, and initEditor sets up the form. renderEditorContent
 * then writes script and the tab control built by generateGraphFormatEditor, which copies the
 * graph's major and minor types and draws the general, format or axes tab chosen by _currentTab.
 * On the format tab, the target string "objectID,seriesIndex" parsed by setTarget chooses which
 * show, content, font and color controls appear, through support-mask bits. doFlatState saves and
 * restores the tab and target, and the object from newDefaultEventHandler handles the editor's
 * events.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.app.ShortcutList;
import com.ralrerix.web.app.gui.Editor;
import com.ralrerix.web.app.utils.ClientSideHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.app.utils.TabControlHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.ReportPageInfo;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebEventHandler;
import com.ralrerix.web.objects.WebGraph;
import com.ralrerix.web.objects.WebGraphProperties;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.platform.ParameterBuilder;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * GraphFormatEditorBeanImpl renders the graph format editor<br>
 * This editor is used to change the format of the different components in a
 * graph.
 */
class GraphFormatEditorBeanImpl extends AbstractFrameEditorBean implements
    GraphFormatEditorBean {

    /**
     * Series index placed in the option value of every target that is not a series, so such
     * options read "objectID,-1". isPropertySupported treats any series index above -1 as a
     * series.
     */
    private static final int SERIES_INDEX_UNDEFINED = -1;

    /**
     * Transparent image name. It is prefixed with the image resources
     * folder in adjustImageSources.
     */
    private String imgBlank = "1ptrans.gif";

    /**
     * Starting tab value. It matches no case in the tab switches, so their default branches show
     * the general tab and its help topic.
     */
    private static final int CURRENT_TAB_NOT_ASSIGNED = -1;
    /**
     * Indexes into the array returned by retrieveShowStepAndScaleIDs,
     * holding the step, scale and show attribute IDs.
     */
    private static final int STEP_INDEX = 0;
    private static final int SCALE_INDEX = 1;
    private static final int SHOW_INDEX = 2;

    /**
     * Names looked up in the system picker list when the font name, size or color picker was not
     * set through its setter.
     */
    private static final String FONT_NAME_PICKER_NAME = "fontPicker";
    private static final String FONT_SIZE_PICKER_NAME = "sizePicker";
    private static final String FONT_COLORS_PICKER_NAME = "fontColorPicker";

    /**
     * Class name passed to every log call of this bean.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.GraphFormatEditorBeanImpl";
    /**
     * Property that holds information on the graph being formatted
     */
    private WebGraphProperties _graphProps;

    /**
     * Graph minor and major types, copied from the graph properties at the start of each tab
     * render. Until then they hold 0. Target filtering, support checks and axis lookups use
     * whatever value was copied last.
     */
    private int _minorType;

    private int _majorType;

    /**
     * Index of the shown tab: 0 general, 1 format, 2 axes. It is written and read back by
     * doFlatState.
     */
    private int _currentTab = CURRENT_TAB_NOT_ASSIGNED;

    /**
     * Target in the form "objectID,seriesIndex". doCollectData fills in a default only while it is
     * null.
     */
    private String _currentTarget;

    /**
     * Object and series IDs parsed from the target by setTarget. An object ID of -1 comes from a
     * header option, and for it the format tab draws no options.
     */
    private int _currentObjectID;

    private int _currentSeriesID;

    /**
     * True when the output format is 2. In that case tab events use script action 368 instead of
     * 880, the descriptor script is written, and text fields get onchange handlers that call
     * selectCheckBox.
     */
    private boolean DHTML;

    /**
     * Set from the feature show-graph-format-editor. isEnabled returns it, so while it holds its
     * default false, initEditor and renderEditorContent do nothing beyond logging and the parent
     * set-up.
     */
    private boolean _pFormat;

    /**
     * Set from the feature grid-graph-formatting. It gates the axes tab, the extra target
     * categories, the series targets, the empty-rows and totals controls, and the content,
     * alignment and color options. It also allows every title target in hasPrivilegesForTitle.
     */
    private boolean _pAllEditor;

    /**
     * Pickers that supply the choices of the select controls. Each one still null is fetched from
     * the system picker list by name when first needed and then kept, so a picker set through its
     * setter takes precedence.
     */
    private ShortcutList majorTypePicker;
    private ShortcutList minorTypePicker;
    private ShortcutList fontNamePicker;
    private ShortcutList fontSizePicker;
    private ShortcutList fontColorPicker;

    @Override
    public boolean isEnabled() {
        // Returns the format privilege read in doCollectData. Before doCollectData has run, the
        // field still holds false.
        boolean value = _pFormat;
    	if(Log.logger.isLoggable(Level.FINE))
    		Log.logger.logp(Level.FINE,CLASS_NAME,"isEnabled","Property value",String.valueOf(value));
        return value;
    }

    /**
     * Returns the title of the editor
     *
     * @return String the title of the editor
     */
    @Override
    public String getTitle() {
        // The title text is the descriptor with ID 2026.
        String descriptor = getDescriptor(2026);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getTitle", "Property value", descriptor);
        }
        return descriptor;
    }

    @Override
    public void initEditor(Editor editor) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "initEditor", editor);
        // The parent set-up always runs, and the rest only runs when the editor is enabled.
        super.initEditor(editor);

        if (isEnabled()) {

            DHTML = (getOutputFormat() == 2);

            // The blank image name is made into a resources path here, before any tab draws it as
            // a spacer.
            adjustImageSources();

            // The form posts under the root bean's name, with the form name graphFormatEditorForm.
            editor.setForm(getRoot().getName(), "POST", "graphFormatEditorForm");
            editor.setContentsCss("graphEditor-editor-contents");
            editor.setGlobalContentCss("pane");

            // The help topic follows whatever tab is current at this point.
            setHelpEventInformation(editor);
        }
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "initEditor");
    }

    @Override
    public void renderEditorContent(MarkupOutput out) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderEditorContent");
        }
        if (isEnabled()) {
            // The editor script is written first, ahead of the inline descriptor script and the
            // tab control.
            HTMLHelper.generateDynamicScript(out, getAppContext(), "FormatEditor.js", "formatEditorScript");
            // Without a target bean, only the script is written.
            if (getTargetBean() != null) {
                if (DHTML) {
                    StringBuilder sbScript = new StringBuilder();
                    // Fills slots 0 and 20 to 23 of the script array asDescriptors with localized
                    // text. This happens only for DHTML output.
                    sbScript.append("asDescriptors[0] = '").append(getDescriptor(2377)).append("';\n");
                    sbScript.append("asDescriptors[20] = '").append(getDescriptor(2034)).append("';\n");
                    sbScript.append("asDescriptors[21] = '").append(getDescriptor(2035)).append("';\n");
                    sbScript.append("asDescriptors[22] = '").append(getDescriptor(2376)).append("';\n");
                    sbScript.append("asDescriptors[23] = '").append(getDescriptor(2559)).append("';\n");
                    ClientSideHelper.addInlineScript(out, getAppContext(), sbScript);
                }
                generateGraphFormatEditor(out);
            }
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderEditorContent");
        }
    }

    /**
     * Collects the privileges that control the editor and sets the
     * default target when none is set.
     */
    @Override
    public void doCollectData() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "doCollectData");
        }
        // Both flags are read again on every data collection, so a change of privilege shows on
        // the next collection.
        _pFormat = isFeatureAvailable("show-graph-format-editor");
        _pAllEditor = isFeatureAvailable("grid-graph-formatting");

        // The default target is "10000,-1" when grid-graph-formatting is available and "9,-1"
        // otherwise. It is stored as text only; the object and series ID fields change only
        // through setTarget.
        if (_currentTarget == null) {
            _currentTarget = String.valueOf((isFeatureAvailable("grid-graph-formatting")) ? String.valueOf(10000)
                    : String.valueOf(9)) + ","
                    + String.valueOf(-1);
        }
        // The parent collection runs after the flags and the default target are in place.
        super.doCollectData();
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "doCollectData");
        }
    }

    /**
     * Returns the current tab shown in the graph format editor
     *
     * @return the index of the current tab
     */
    @Override
    public int getCurrentTab() {
    	if(Log.logger.isLoggable(Level.FINE))
    	Log.logger.logp(Level.FINE,CLASS_NAME,"getCurrentTab","Property value",String.valueOf(_currentTab));
        return _currentTab;
    }

    /**
     * Sets the tab to be displayed when user selects the graph format
     * editor<br>
     * Also, it invalidates the children's state.
     *
     * @param currentTab
     *            index of the tab to be displayed.
     */
    @Override
    public void setCurrentTab(int currentTab) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "setCurrentTab", String.valueOf(currentTab));
        }
        _currentTab = currentTab;
        // doFlatState restores through this setter, so a restore also invalidates the children.
        invalidateChildrenState();
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setCurrentTab");
        }
    }

    /**
     * Returns the current target as "objectID,seriesIndex". The series
     * index is -1 when the target is not a series, e.g.: 9,-1.
     *
     * @return string containing the selected target and its series.
     */
    @Override
    public String getTarget() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getTarget", "Property value", _currentTarget);
        }
        return _currentTarget;
    }

    /**
     * Object and series IDs as last parsed by setTarget.
     */
    private int getCurrentObjectID() {
        return _currentObjectID;
    }

    private int getCurrentSeriesID() {
        return _currentSeriesID;
    }

    /**
     * Sets current target and series
     *
     * @see #getTarget
     * @param target
     *            String representing current targets selected
     */
    @Override
    public void setTarget(String target) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "setTarget", target);
        }
        // The raw string is stored first, for getTarget and doFlatState, and then parsed.
        _currentTarget = target;

        // The first two comma-separated tokens become the object and series IDs. For example,
        // "418,2" gives object 418 and series 2. Integer.parseInt throws NumberFormatException on
        // a token that is not a number. A string with a single token makes nextToken throw
        // NoSuchElementException. Tokens after the second are ignored.
        StringTokenizer st = new StringTokenizer(target, ",");

        _currentObjectID = Integer.parseInt(st.nextToken());
        _currentSeriesID = Integer.parseInt(st.nextToken());

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setTarget");
        }
    }

    @Override
    public int getGraphMajorType() {
    	if(Log.logger.isLoggable(Level.FINE))
    	Log.logger.logp(Level.FINE, CLASS_NAME,"getGraphMajorType","Property value",String.valueOf(_majorType));
        return _majorType;
    }

    @Override
    public int getGraphMinorType() {
    	if(Log.logger.isLoggable(Level.FINE))
    	Log.logger.logp(Level.FINE, CLASS_NAME,"getGraphMinorType","Property value",String.valueOf(_minorType));
        return _minorType;
    }

    /**
     * This method sets the picker to display the available major types.
     * If it is not set the picker "reportMajorGraphPicker" is taken from
     * the system picker list.
     */
    @Override
	public void setMajorTypePicker(ShortcutList majorTypePicker) {
    	if(Log.logger.isLoggable(Level.FINE))
    	Log.logger.logp(Level.FINE,CLASS_NAME, "setMajorTypePicker","Property value",majorTypePicker);
        // Stored as given. displayGeneralTab falls back to the system picker
        // "reportMajorGraphPicker" only while this is null.
        this.majorTypePicker = majorTypePicker;
    }

    /**
     * This method sets the picker to display the available minor types.
     * If it is not set the picker "reportMinorGraphPicker" is taken from
     * the system picker list.
     */
    @Override
	public void setMinorTypePicker(ShortcutList minorTypePicker) {
    	if(Log.logger.isLoggable(Level.FINE))
    	Log.logger.logp(Level.FINE,CLASS_NAME, "setMinorTypePicker","Property value",minorTypePicker);
        // Stored as given. displayGeneralTab falls back to the system picker
        // "reportMinorGraphPicker" only while this is null.
        this.minorTypePicker = minorTypePicker;
    }

    @Override
	public void setFontColorPicker(ShortcutList fontColorPicker) {
    	if(Log.logger.isLoggable(Level.FINE))
    	Log.logger.logp(Level.FINE,CLASS_NAME, "setFontColorPicker","Property value",fontColorPicker);
        // This picker also fills the fill color and line color combos drawn by displayColorOption.
        this.fontColorPicker = fontColorPicker;
    }

    @Override
	public void setFontNamePicker(ShortcutList fontNamePicker) {
    	if(Log.logger.isLoggable(Level.FINE))
    	Log.logger.logp(Level.FINE,CLASS_NAME, "setFontNamePicker","Property value",fontNamePicker);
        this.fontNamePicker = fontNamePicker;
    }

    @Override
	public void setFontSizePicker(ShortcutList fontSizePicker) {
    	if(Log.logger.isLoggable(Level.FINE))
    	Log.logger.logp(Level.FINE,CLASS_NAME, "setFontSizePicker","Property value",fontSizePicker);
        this.fontSizePicker = fontSizePicker;
    }

    @Override
    protected void doFlatState(FlatStateSerializer s, int iFlags, FlatStateTokenizer st) {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "doFlatState", new Object[]{s, String.valueOf(iFlags), st});
        // Parent state is written or read before this bean's fields, so both directions follow the
        // same token order.
        super.doFlatState(s, iFlags, st);
        // A non-null serializer means writing. Otherwise the values are read from the tokenizer.
        boolean is_serializing = (s != null) ? true : false;
        if (is_serializing) {
            // The order is tab, then target, and reading must follow it exactly. For example,
            // writing 1 and "10000,-1" restores tab 1 and object 10000 with series -1.
            s.addInt(_currentTab);
            s.addStr(_currentTarget);
        } else {
            // Restoring goes through the setters, so the target is parsed into its IDs and the
            // children are invalidated.
            setCurrentTab(st.nextInt());
            setTarget(st.nextStr());
        }
        if(Log.logger.isLoggable(Level.FINE))
        Log.logger.exiting(CLASS_NAME, "doFlatState");
    }

    /**
     * Sets the Help information to the graph format editor.<br>
     * Takes care of setting the help requests for the different tabs.
     */
    @Override
    protected void setHelpEventInformation(Editor editor) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "setHelpEventInformation", editor);
        }

        // Always user help. The topic depends on the tab: 1 gives format, 2 gives axes, and any
        // other value, including -1, gives general.
        editor.setHelpType("user");

        switch (_currentTab) {
        case 1:
            editor.setHelpTopic("Format_Graph_dialog_Format.htm");
            break;
        case 2:
            editor.setHelpTopic("Format_Graph_dialog_Axes.htm");
            break;
        case 0:
        default:
            editor.setHelpTopic("Format_Graph_dialog_General.htm");
            break;
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setHelpEventInformation");
        }
    }

    /**
     * This method displays the general tab.
     *
     * @param out
     *            markup stream that will contain the different controls.
     * @param reportBean
     *            the report whose page information is displayed.
     */
    private void displayGeneralTab(MarkupOutput out, ReportBean reportBean) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "displayGeneralTab", new Object[] { out, reportBean });
        }

        // Event 34003 supplies the names of this tab's posted fields. Event 34006 is written as a
        // hidden refresh action.
        WebEvent webEvent = getWebEvent(34003);

        WebEvent refreshEvent = getWebEvent(34006);

        AppContext appContext = getAppContext();

        ReportPageInfo pageInfo = null;

        WebGraphProperties graphProps = getGraphProps();
        // Page info is optional. On failure the error is logged, pageInfo stays null, and the rows
        // and columns row is left out.
        try {
            pageInfo = reportBean.getReportPageInfo(1);
        } catch (Exception e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "displayGeneralTab", "Report Page Info Object not found: " + e.getMessage());
        }

        // Nothing is written unless the graph properties, the event and the app context all exist.
        if (graphProps != null && webEvent != null && appContext != null) {

            // Field names come from the event's argument names, so each posted value maps back to
            // an event argument.
            final String rowsName = webEvent.getArgumentName(34020);
            final String colsName = webEvent.getArgumentName(34021);

            final String graphTypeName = webEvent.getArgumentName(34018);
            final String graphMinorName = webEvent.getArgumentName(34019);

            final String graphSeriesOrientationName = webEvent.getArgumentName(34033);

            final String totalSelectedName = webEvent.getArgumentName(34035);

            final String toggleEmpyRowsName = webEvent.getArgumentName(34034);

            out.append("<TABLE CELLPADDING=0 CELLSPACING=0>");

            if (pageInfo != null) {
                // Rows and columns per page are taken from the info of page 1 and shown in two
                // text inputs, after a spacer cell that spans six rows.
                final String sRows = String.valueOf(pageInfo.getRowsPerPage());
                final String sCols = String.valueOf(pageInfo.getColumnsPerPage());

                out.append("<TR>");
                out.append("<TD ROWSPAN=6>");
                ImageTag img = TagsFactory.getInstance().newImageTag();
                img.setSrc(imgBlank);
                img.setWidth("10");
                img.setHeight("3");
                img.render(out);
                out.append("</TD>");

                out.append("<TD>");
                out.append(getDescriptor(2402));
                out.append("&nbsp;");
                InputTag text = HTMLHelper.newInputText(rowsName, sRows, "4", "4", newNamespaceEncoder());
                text.render(out);
                out.append("</TD>");

                out.append("<TD>");
                out.append(getDescriptor(2401));
                out.append("&nbsp;");
                text = HTMLHelper.newInputText(colsName, sCols, "4", "4", newNamespaceEncoder());
                text.render(out);
                out.append("</TD></TR>");
            }

            out.append("<TR><TD>");
            out.append(getDescriptor(2079));
            out.append("</TD>");

            out.append("<TD NOWRAP>");
            out.append("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0>");
            out.append("<TR><TD>");

            // Falls back to the system major picker only when none was set. A missing page manager
            // or picker list leaves the picker null when it is handed to the helper.
            if (majorTypePicker == null && appContext.getPageManager() != null && appContext.getPageManager().getSystemPickerList() != null) {
                majorTypePicker = appContext.getPageManager().getSystemPickerList().getPicker("reportMajorGraphPicker");
            }
            // One tag is rendered per major graph type, with the current major type passed as the
            // selected value.
            Tag majorTags[] = GraphFormatHelper.generateMajorGraphTypesImages(this, appContext, majorTypePicker, graphTypeName, String.valueOf(_majorType), "graphTypeSelected");

            for (int i = 0; i < majorTags.length; i++) {
                majorTags[i].render(out);
            }

            // Minor type combo box

            out.append("</TD>");
            out.append("<TD VALIGN=MIDDLE>");

            if (minorTypePicker == null && appContext.getPageManager() != null && appContext.getPageManager().getSystemPickerList() != null) {
                minorTypePicker = appContext.getPageManager().getSystemPickerList().getPicker("reportMinorGraphPicker");
            }
            // The helper may return null, and then no minor combo is drawn.
            Tag minorCombo = GraphFormatHelper.generateMinorGraphTypesCombo(this, appContext, minorTypePicker, graphMinorName, String.valueOf(_minorType));

            if (minorCombo != null) {
                minorCombo.render(out);
            }

            out.append("</TD></TR></TABLE>");

            out.append("</TD></TR>");

            boolean isSeriesByCols = graphProps.isSeriesByColumns();

            boolean totalsEnabled = graphProps.isTotalsEnabled();

            // Empty rows count as toggled when attribute 604 of object 9999 reads "0", in any
            // case. A null reading leaves the flag false.
            boolean toggleEmptyRows = "0".equalsIgnoreCase(GraphFormatHelper.getGraphProperty(graphProps, 9999,
                    604));

            // Graph by rows

            out.append("<TR>");
            out.append("<TD valign=\"top\" rowspan=\"2\">");
            out.append(getDescriptor(3714));
            out.append("&nbsp;</td><td>");
            // Radio value 0 is checked when series are not by columns, and value 1 when they are.
            // Both radios share one name, so only one can be chosen.
            InputTag input = HTMLHelper.newInputRadio(graphSeriesOrientationName, "0", !isSeriesByCols, newNamespaceEncoder());
            input.setAttribute("id", graphSeriesOrientationName + "0");
            input.render(out);

            out.append(getDescriptor(3715));
            out.append("</td></tr>");

            // Graph By Columns

            out.append("<tr><td>");

            input = HTMLHelper.newInputRadio(graphSeriesOrientationName, "1", isSeriesByCols, newNamespaceEncoder());
            input.setAttribute("id", graphSeriesOrientationName + "1");
            input.render(out);

            out.append(getDescriptor(3716));
            out.append("</TD></tr>");

            // The empty-rows radios and the totals check box appear only with
            // grid-graph-formatting.
            if (_pAllEditor) {

                // Toggle empty rows

                out.append("<TR>");
                out.append("<td valign=\"top\" rowspan=\"2\">");
                out.append(getDescriptor(3717));
                out.append("&nbsp;</td><td>");
                // Radio value 1 is checked when toggleEmptyRows is false, and value 0 when it is
                // true, which mirrors the "0" reading of attribute 604 above.
                input = HTMLHelper.newInputRadio(toggleEmpyRowsName, "1", !toggleEmptyRows, newNamespaceEncoder());
                input.setAttribute("id", toggleEmpyRowsName + "false");
                input.render(out);
                out.append(getDescriptor(3718));
                out.append("</td></tr><tr><td>");

                input = HTMLHelper.newInputRadio(toggleEmpyRowsName, "0", toggleEmptyRows, newNamespaceEncoder());
                input.setAttribute("id", toggleEmpyRowsName + "true");
                input.render(out);

                out.append(getDescriptor(3719));

                out.append("</TD></tr>");

                out.append("<TR>");
                out.append("<TD colspan=\"2\">");
                HTMLHelper.newInputCheck(totalSelectedName, "1", totalsEnabled, newNamespaceEncoder()).render(out);
                out.append("&nbsp;");
                out.append(getDescriptor(3720));
                // Hidden input with value 0 under the check box's name. A browser does not post an
                // unchecked box, so this name is always posted, and 1 is posted as well when the
                // box is checked.
                HTMLHelper.newInputHidden(totalSelectedName, "0", newNamespaceEncoder()).render(out);
                out.append("</td></tr>");
            }

            // add hidden inputs.

            HTMLHelper.generateHiddenInputsForEvent(out, newHiddenInputBuilder(), 0, webEvent, DHTML);

            // refresh report action

            ParameterBuilder param = newHiddenInputBuilder();
            // The refresh action 352 is written from its own builder. It is followed by a hidden
            // input named after the refresh event's ID, with value 1.
            param.addEventInfo(refreshEvent, 352, 1);

            out.append(param.toString());

            HTMLHelper.newInputHidden(String.valueOf(refreshEvent.getID()), "1", newNamespaceEncoder()).render(out);

            out.append("</TABLE>");

        }
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "displayGeneralTab");
    }

    /**
     * Displays the appropriate controls when selecting the Format tab
     * from the graph format editor
     *
     * @param out
     * @param reportBean
     */
    private void displayFormatTab(MarkupOutput out, ReportBean reportBean) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "displayFormatTab", new Object[] { out, reportBean });

        // The format event supplies the option field names. Event 34007 supplies the target
        // select's ID and is written as a hidden event too.
        WebEvent formatEvent = getWebEvent(34008);

        ArrayList v = new ArrayList();

        if (getGraphProps() != null && formatEvent != null) {

            // The target list is always drawn. The options are drawn only for a real object, not
            // for a header option whose value is "-1,-1".
            displayTargetsComboBox(out);

            if (getCurrentObjectID() != -1) {
                displayFormatOptionsForCurrentTarget(out, formatEvent);
            }

            // Hidden inputs for both events are written after the controls.
            v.add(formatEvent);
            v.add(getWebEvent(34007));

            HTMLHelper.generateHiddenInputsForEventList(out, getContainerServices(), 0, v, newNamespaceEncoder());
        }

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "displayFormatTab");
    }

    /**
     * Returns the graph properties object
     *
     * @return WebGraphProperties object that holds information on the
     *         graph formatting
     */
    private WebGraphProperties getGraphProps() {
        // Loaded on first use from the target report's data and then cached. On either caught
        // exception it stays null, so the next call tries again.
        if (_graphProps == null) {
            try {
                _graphProps = ((ReportBean) getTargetBean()).getReportData().getGraphProperties();
            } catch (WebBeanException wbe) {
            	Log.logger.logp(Level.WARNING, CLASS_NAME, "getGraphProps","Graph Properties could not be obtained.");
            } catch (WebObjectsException e) {
            	Log.logger.logp(Level.WARNING, CLASS_NAME, "getGraphProps","Graph Properties could not be obtained.");
			}
        }

        return _graphProps;
    }

    /**
     * This method displays the options for the current target<br>
     * It displays checkbox and edit fields, only with the options
     * applicable for the current target. It checks what are the supported
     * features for the different targets to make sure to generate the
     * controls accordingly.
     *
     * @param out
     *            markup writer to append the formatting options.
     *
     * @see #isPropertySupported(int)
     */
    private void displayFormatOptionsForCurrentTarget(MarkupOutput out, WebEvent formatEvent) {

        // The text options go into a table with cell spacing 2, which is rendered once it is
        // filled.
        TableTag tableText = TagsFactory.getInstance().newTableTag();

        tableText.setCellSpacing("2");

        displayTextFormatOptions(tableText.getContent(), formatEvent);

        tableText.render(out);
    }

    /**
     * Determines if a property is supported by the current target. The
     * property is a bit of the support mask held by the information
     * object of the current series or title target.
     *
     * @param property
     *            bit of the property to check.
     * @return true if the property is supported by the current target.
     */
    private boolean isPropertySupported(int property) {
        boolean isSupported = false;
        // A series index above -1 selects series information, built from the object ID and the
        // current major and minor types. Otherwise title information is built from the object ID
        // alone. The property is a bit tested with AND: for example, support mask 10 with property
        // 8 gives 8 > 0, which is true, while property 1 gives 0, which is false.
        if (getCurrentSeriesID() > -1) {
            GraphSeriesInformation gsi = new GraphSeriesInformation(getCurrentObjectID(), getGraphMajorType(), getGraphMinorType());
            isSupported = (gsi.getPropertySupport() & property) > 0;
        } else {
            GraphTitleInformation gti = new GraphTitleInformation(getCurrentObjectID());
            isSupported = (gti.getPropertySupport() & property) > 0;
        }
        return isSupported;
    }

    /**
     * Displays the combo box with the targets for formatting, grouped by
     * category.
     *
     * @param out
     */
    private void displayTargetsComboBox(MarkupOutput out) {

        // Options are added in this order: general targets under header 3899; with
        // grid-graph-formatting, title targets, axis targets, header 3902 and the series color
        // targets; then header 3903 and the label targets; and with grid-graph-formatting, the
        // series label targets.
        Tag targetsDiv = TagsFactory.getInstance().newDivTag();

        // Add some space between the image and the top.
        ImageTag img = TagsFactory.getInstance().newImageTag();
        img.setSrc(imgBlank);
        img.setWidth("10");
        img.setHeight("3");
        targetsDiv.addChild(img);

        SelectTag selectTargets = TagsFactory.getInstance().newSelectTag();
        targetsDiv.addChild(selectTargets);

        // The select's ID is argument 34037 of event 34007, so the chosen value posts as that
        // argument.
        selectTargets.setId(getWebEvent(34007).getArgumentName(34037));

        displayTargetOptions(selectTargets, 3899, GraphFormatHelper.getGraphFormatTargets());

        if (_pAllEditor) {
            displayTargetOptions(selectTargets, 3900, GraphFormatHelper.getGraphTitleTargets());

            displayTargetOptions(selectTargets, 3901, GraphFormatHelper.getGraphAxisTargets());

            displayTargetDescription(selectTargets, 3902);

            displaySeriesTargetOptions(selectTargets, GraphFormatHelper.getGraphSeriesColorTargets(getAppContext(), getGraphProps(), GraphFormatHelper.getGraphSeriesTargetInfo(
                    getGraphObject(), isRWBean())));
        }
        displayTargetDescription(selectTargets, 3903);

    	displayTargetOptions(selectTargets, GraphFormatHelper.getGraphLabelTargets());

        if (_pAllEditor) {
            displaySeriesTargetOptions(selectTargets, GraphFormatHelper.getGraphSeriesLabelTargets(getAppContext(), getGraphProps(), GraphFormatHelper.getGraphSeriesTargetInfo(
                    getGraphObject(), isRWBean())));
        }

        // An image input with ID 34007 and the check icon follows the select inside the same div.
        InputTag id = TagsFactory.getInstance().newInputImageTag();
        id.setId(String.valueOf(34007));
        id.setAttribute("src", getAppContext().getResourcesFolder("Image") + "IconCheck_colored.gif");
        id.setAttribute("align", "absmiddle");

        targetsDiv.addChild(id);

        targetsDiv.render(out);

    }

    private WebGraph getGraphObject() {
        // Null when the target bean is not a ReportBean, or when the graph bean chain throws
        // WebBeanException, which is logged.
        WebGraph webGraph = null;
        if (getTargetBean() instanceof ReportBean) {
            try {
                webGraph = ((ReportBean) getTargetBean()).getViewBean().getGraphBean().getGraphObject();
            } catch (WebBeanException wbe) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getGraphObject", wbe.getMessage());
            }
        }
        return webGraph;
    }

    private boolean isRWBean() {
        if (getTargetBean() instanceof RWBean) {
            return true;
        } else {
            return false;
        }
    }

    private void displaySeriesTargetOptions(SelectTag combo, ArrayList targets) {

        GraphSeriesInformation gsi = null;

        // Adds one option per series target with the value "objectID,seriesIndex"; for example,
        // object 418 with series 2 gives "418,2". An option is selected only when both numbers
        // match the current IDs. The label is the custom descriptor when set, otherwise the text
        // of the target's descriptor ID, after two non-breaking spaces.
        for (int i = 0; i < targets.size(); i++) {

            gsi = (GraphSeriesInformation) targets.get(i);

            Tag child = combo.addOption();
            child.setAttribute("value", String.valueOf(gsi.getObjectID()) + "," + String.valueOf(gsi.getSeriesIndex()));

            child.addTextChild("&nbsp;&nbsp; " + ((gsi.getCustomDescriptor() != null) ? gsi.getCustomDescriptor() : getDescriptor(gsi.getDescriptorID())));

            if (getCurrentObjectID() == gsi.getObjectID() && getCurrentSeriesID() == gsi.getSeriesIndex()) {
                child.setAttribute("selected", "1");
            }
        }
    }

    /**
     * This displays a category, plus it's different targets.
     *
     * @param combo
     *            The combo to which information will be appended.
     * @param descriptorID
     *            The descriptor ID of the category name.
     * @param targets
     *            The component targets to be displayed in the combo.
     */
    private void displayTargetOptions(SelectTag combo, int descriptorID, GraphTitleInformation[] targets) {

        // A category is written as a header option followed by its targets.
        displayTargetDescription(combo, descriptorID);

        displayTargetOptions(combo, targets);
    }

    private boolean hasPrivilegesForTitle(int objectID) {

        // With grid-graph-formatting every title target is allowed. With only
        // simple-graph-formatting, just objects 9, 260 and 418 are allowed. Otherwise none are.
        boolean hasPrivilege = false;
        if (_pAllEditor) {
            hasPrivilege = true;
        } else if (isFeatureAvailable("simple-graph-formatting")) {
            switch (objectID) {
            case 9:
            case 260:
            case 418:
                hasPrivilege = true;
                break;
            default:
                hasPrivilege = false;
                break;
            }
        } else {
            hasPrivilege = false;
        }
        return hasPrivilege;
    }

    private void displayTargetOptions(SelectTag combo, GraphTitleInformation[] targets) {
        // A target is skipped unless it passes the privilege check and supports the current major
        // and minor types. A shown target has the value "objectID,-1" and is selected when its
        // object ID equals the current one, whatever the current series.
        for (int i = 0; i < targets.length; i++) {
            // only show the options if the privilege is enabled
            if (hasPrivilegesForTitle(targets[i].getObjectID()) && targets[i].isTypeSupported(getGraphMajorType(), getGraphMinorType())) {

                Tag child = combo.addOption();
                child.setAttribute("value", String.valueOf(targets[i].getObjectID()) + "," + String.valueOf(SERIES_INDEX_UNDEFINED));

                child.addTextChild("&nbsp;&nbsp; " + getDescriptor(targets[i].getDescriptorID()));

                if (getCurrentObjectID() == targets[i].getObjectID()) {
                    child.setAttribute("selected", "1");
                }
            }
        }
    }

    private void displayTargetDescription(SelectTag combo, int descriptionID) {

        // Header option with the value "-1,-1". Choosing it gives object ID -1, for which
        // displayFormatTab shows no options.
        final int objectID = -1;
        final int seriesID = -1;

        Tag child = combo.addOption();
        child.setAttribute("value", String.valueOf(objectID) + "," + String.valueOf(seriesID));
        child.addTextChild(getDescriptor(descriptionID));
    }

    /**
     * This method displays all of the different controls that a user
     * could use to set the step and scale of an axis.
     *
     * @param out
     *            document to append the formatting fields.
     * @param descriptor
     *            This is the text that is to be in the left title.
     *            For example 'X Axis', or 'Y axis'.
     * @param formatName
     *            This is the generic name to be used for all the controls.
     * @param specialDescriptors
     *            The step, scale and show attribute IDs, as returned by
     *            retrieveShowStepAndScaleIDs.
     */
    private void displayManualFormatOptions(MarkupOutput out, String descriptor, String formatName, int[] specialDescriptors) {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "displayManualFormatOptions", new Object[] { out, formatName, specialDescriptors });
        }

        // Each field name is formatName plus a digit: 1 scale text, 4 scale check, 2 max text, 5
        // its check, 3 interval text, 6 its check. For example, the prefix "ax" gives "ax1" to
        // "ax6", and displayAxesFormatOptions adds "ax0" for the show status.
        final String scaleID = formatName + "1";
        final String scaleCheck = formatName + "4";

        final String maxStartID = formatName + "2";
        final String maxCheckName = formatName + "5";

        final String minInterval = formatName + "3";
        final String minIntervalCheck = formatName + "6";

        WebGraphProperties graphProps = getGraphProps();

        // Scale and step values are read from object 9999 at the IDs in SCALE_INDEX and
        // STEP_INDEX. The scale array is read by index: 1 scale check, 3 scale text, 0 max check,
        // 2 max text.
        final String mimMaxVal = GraphFormatHelper.getGraphProperty(graphProps, 9999, specialDescriptors[SCALE_INDEX]);
        final String[] maxMinValues = GraphFormatHelper.retrieveMinMaxFromScale(mimMaxVal);

        final String minIntervalVal = GraphFormatHelper.getGraphProperty(graphProps, 9999, specialDescriptors[STEP_INDEX]);
        final String intervalVal = GraphFormatHelper.retrieveIntervalValues(minIntervalVal);

        out.append("<TABLE CELLPADDING=0 CELLSPACING=5 BORDER=0>");

        out.append("<TR>");
        out.append("<TD COLSPAN=8 NOWRAP VALIGN=TOP>");
        ImageTag img = TagsFactory.getInstance().newImageTag();
        img.setSrc(imgBlank);
        img.setWidth("1");
        img.setHeight("16");
        img.render(out);
        out.appendHtml(descriptor);
        out.append("</TD>");
        out.append("</TR>");

        out.append("<TR>");
        out.append("<TD ROWSPAN=2>");
        // The same image tag is reused with a new size as a spacer, and it is rendered in both
        // cells that span two rows.
        img.setWidth("10");
        img.setHeight("3");
        img.render(out);
        out.append("</TD>");
        out.append("<TD>");
        HTMLHelper.newInputCheck(scaleCheck, "1", (maxMinValues[1].equalsIgnoreCase("true")), newNamespaceEncoder()).render(out);

        out.append(getDescriptor(2099));
        out.append("&nbsp;</TD>");

        out.append("<TD>");
        InputTag text = HTMLHelper.newInputText(scaleID, maxMinValues[3], "10", "", newNamespaceEncoder());
        // In DHTML output, editing a text field calls selectCheckBox with the name of its paired
        // check box.
        if (DHTML) {
            text.setAttribute("onchange", "selectCheckBox('" + scaleCheck + "');");
        }
        text.render(out);
        out.append("</TD>");
        out.append("<TD ROWSPAN=2>");
        img.render(out);
        out.append("</TD>");
        out.append("<TD>");
        // A null interval leaves its check box unchecked and its text field empty.
        HTMLHelper.newInputCheck(minIntervalCheck, "1", (intervalVal != null), newNamespaceEncoder()).render(out);

        out.append(getDescriptor(2101));
        out.append("&nbsp;</TD>");

        final String interVal = (intervalVal != null) ? intervalVal : "" ;
        out.append("<TD>");
        text = HTMLHelper.newInputText(minInterval, interVal, "10", "", newNamespaceEncoder());
        if (DHTML) {
            text.setAttribute("onchange", "selectCheckBox('" + minIntervalCheck + "');");
        }
        text.render(out);
        out.append("</TD>");
        out.append("</TR>");
        out.append("<TR>");
        out.append("<TD>");

        HTMLHelper.newInputCheck(maxCheckName, "1", maxMinValues[0].equalsIgnoreCase("true"), newNamespaceEncoder()).render(out);

        out.append(getDescriptor(2100));
        out.append("&nbsp;</TD>");
        out.append("<TD>");

        text = HTMLHelper.newInputText(maxStartID, maxMinValues[2], "10", "", newNamespaceEncoder());
        if (DHTML) {
            text.setAttribute("onchange", "selectCheckBox('" + maxCheckName + "');");
        }
        text.render(out);
        out.append("</TD>");
        out.append("</TR>");

        out.append("</TABLE>");

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "displayManualFormatOptions");
    }

    /**
     * Acts as a helper method to determine the IDs for the already
     * assigned graph attribute properties.
     *
     * @param webEventID
     * @return array containing the three attribute IDs for each
     *         corresponding value. The order is predetermined, and it is
     *         as follows:
     *
     *         <OL start=0>
     *         <LI>Step ID</LI>
     *         <LI>Scale ID</LI>
     *         <LI>Show ID</LI>
     *         </OL>
     *
     */
    private int[] retrieveShowStepAndScaleIDs(int webEventID) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "retrieveShowStepAndScaleIDs", String.valueOf(webEventID));
        }
        // Entries that are not set stay 0. For example, 34010 gives step 647, scale 92 and show
        // 127. 34007 sets only show 318. 34009 chooses show 325 or 117 depending on whether the
        // major type is 3D. Any other ID returns all zeros.
        int[] properties = new int[3];
        switch (webEventID) {
        case 34007:
            properties[SHOW_INDEX] = 318;
            break;
        case 34008:
            properties[SHOW_INDEX] = 321;
            properties[SCALE_INDEX] = 93;
            properties[STEP_INDEX] = 645;
            break;
        case 34009:
            if (GraphFormatHelper.isGraph3D(_majorType)) {
                properties[SHOW_INDEX] = 325;
            } else {
                properties[SHOW_INDEX] = 117;
            }
            break;
        case 34010:
            properties[SHOW_INDEX] = 127;
            properties[SCALE_INDEX] = 92;
            properties[STEP_INDEX] = 647;
            break;
        case 34011:
            properties[SHOW_INDEX] = 128;
            properties[SCALE_INDEX] = 93;
            properties[STEP_INDEX] = 645;
            break;
        case 34012:
            properties[SHOW_INDEX] = 129;
            properties[SCALE_INDEX] = 94;
            properties[STEP_INDEX] = 646;
            break;
        default:
            break;

        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "retrieveShowStepAndScaleIDs", properties);
        }
        return properties;
    }

    /**
     * Determines wether the axes tab should be displayed<br>
     * If all of their corresponding graph attributes are null, it could
     * be deduced that it should not be shown.
     *
     * @return true if the axes tab should be displayed.
     */
    private boolean shouldAxesTabBeAvailable() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "shouldAxesTabBeAvailable");
        }
        // Becomes true at the first applicable axis of the major type whose show attribute on
        // object 9999 is not null. Any exception is logged and leaves the result false.
        boolean showAxesTab = false;
        try {
            WebGraphProperties graphProps = getGraphProps();
            GraphAxisInformation[] applicableAxes = null;
            applicableAxes = GraphFormatHelper.getApplicableAxisValues(_majorType);
            String property = null;
            int[] attributes;
            for (int i = 0; i < applicableAxes.length; i++) {
                attributes = retrieveShowStepAndScaleIDs(applicableAxes[i].getArgumentID());
                property = GraphFormatHelper.getGraphProperty(graphProps, 9999, attributes[SHOW_INDEX]);
                if (property != null) {
                    showAxesTab = true;
                    break;
                }
            }
        } catch (Exception e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "shouldAxesTabBeAvailable", e.getMessage());
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "shouldAxesTabBeAvailable", String.valueOf(showAxesTab));
        }
        return showAxesTab;
    }

    private void displayAxesFormatOptions(MarkupOutput out, GraphAxisInformation gai, WebEvent webEvent, WebGraphProperties graphProps) {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "displayAxesFormatOptions", new Object[] { out, gai, webEvent, graphProps });
        }

        // Both the attribute IDs and the field prefix come from the axis's argument ID.
        int[] graphAttributes = retrieveShowStepAndScaleIDs(gai.getArgumentID());

        String axisPrefix = webEvent.getArgumentName(gai.getArgumentID());

        // check the show status.
        String showStatus = GraphFormatHelper.getGraphProperty(graphProps, 9999, graphAttributes[SHOW_INDEX]);

        // The row is drawn only when the show attribute exists and the axis supports step and
        // scale.
        if (showStatus != null && gai.isStepScaleSupported()) {

            out.append("<TR>");

            out.append("<TD>");
            ImageTag img = TagsFactory.getInstance().newImageTag();
            img.setSrc(imgBlank);
            img.setWidth("10");
            img.setHeight("3");
            img.render(out);
            out.append("</TD>");

            out.append("<TD>");

            // After the options, a hidden prefix+"0" field carries "true" only for a show status
            // equal to "true" in any case, and "false" otherwise.
            displayManualFormatOptions(out, getDescriptor(gai.getDescriptorID()), axisPrefix, graphAttributes);

            // hidden field carrying the current show status.
            HTMLHelper.newInputHidden(axisPrefix + "0", showStatus.equalsIgnoreCase("true") ? "true" : "false", newNamespaceEncoder()).render(out);

            out.append("</TD>");

            out.append("</TR>");

        }
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "displayAxesFormatOptions");
    }

    /**
     * This method displays the axes tab.
     *
     * @param out
     *            markup stream that will contain the different controls.
     * @param reportBean
     *            the report being formatted.
     */
    private void displayAxesTab(MarkupOutput out, ReportBean reportBean) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "displayAxesTab", new Object[] { out, reportBean });
        }

        WebEvent webEvent = getWebEvent(34005);

        AppContext appContext = getAppContext();

        WebGraphProperties graphProps = getGraphProps();

        if (graphProps != null && webEvent != null && appContext != null) {

            out.append("<TABLE CELLPADDING=0 CELLSPACING=0>");
            // The axes depend on the major type copied in generateGraphFormatEditor. Each axis
            // goes to displayAxesFormatOptions, which may skip it.
            GraphAxisInformation[] axesList = GraphFormatHelper.getApplicableAxisValues(_majorType);
            for (int i = 0; i < axesList.length; i++) {
                displayAxesFormatOptions(out, axesList[i], webEvent, graphProps);
            }

            HTMLHelper.generateHiddenInputsForEvent(out, newHiddenInputBuilder(), 0, webEvent, DHTML);

            out.append("</TABLE>");
        }
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "displayAxesTab");
    }

    private void adjustImageSources() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "adjustImageSources");
        if (getAppContext() != null) {
            // Turns the bare file name into a path under the image resources folder. Without an
            // app context it stays bare.
            imgBlank = getAppContext().getResourcesFolder("Image") + imgBlank;
        }
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "adjustImageSources");
    }

    /**
     * This method will generate all of the graph controls for this
     * editor. e.g: check boxes.
     *
     * @param out
     *            document that will have all of the controls for this
     *            editor.
     */
    private void generateGraphFormatEditor(MarkupOutput out) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "generateGraphFormatEditor", out);
        }

        // Tab contents are written to a separate buffer and handed to the tab control, which
        // produces the whole output at the end.
        MarkupOutput contents = WebBeanFactory.getInstance().newMarkupOutput();

        // The tab control shares this bean's extra URL, extra input and event manager.
        TabControlHelper tabs = new TabControlHelper(getAppContext());
        tabs.setExtraUrl(getExtraUrl());
        tabs.setExtraInput(getExtraInput());
        tabs.setEventManager(getEventManager());

        WebEvent webEvent = getWebEvent(34001);

        ParameterBuilder eventGen = newURIBuilder();
        ParameterBuilder formatGen = newURIBuilder();
        ParameterBuilder axesGen = newURIBuilder();

        if (webEvent != null) {
            int scriptAction;
            // The tab argument is set to 0, 1 and 2 in turn, each just before that tab's builder
            // is filled. The axes builder is filled only with grid-graph-formatting. Without the
            // event, all three builders stay empty.
            webEvent.setArgumentValue(34001, String.valueOf(0));

            if (DHTML) {
                // Script action 368 is used for DHTML output and 880 otherwise.
                scriptAction = 368;
            } else {
                scriptAction = 880;
            }

            // generate the tab parameters
            eventGen.addEventInfo(webEvent, scriptAction, 0);

            webEvent.setArgumentValue(34001, String.valueOf(1));

            formatGen.addEventInfo(webEvent, scriptAction, 0);

            if (_pAllEditor) {
                webEvent.setArgumentValue(34001, String.valueOf(2));
                axesGen.addEventInfo(webEvent, scriptAction, 0);
            }

            tabs.setUseForm(false);
            tabs.setUseDHTML(DHTML);
        }
        String strGeneric = "&nbsp;&nbsp;";

        tabs.setTabAlignment(1);
        tabs.setStyleTab("graphEditor-selected-tab", "graphEditor-unselected-tab");
        tabs.setStyleText("graphEditor-selected-text-tab", "graphEditor-unselected-text-tab");
        tabs.setImageCellStyle("graphEditor-image-cell", "graphEditor-image-cell");
        tabs.setStyleUnselectedLastTab("graphEditor-tab");
        tabs.setBorderPadding(0);

        if (getAppContext() != null) {
            tabs.setBasePath(getAppContext().getResourcesFolder("Image"));
        }

        contents.append("<TABLE CELLPADDING=2 CELLSPACING=0 width=100% class=\"mstrTabContainer\">");
        contents.append("<TR><TD><BR />");

        try {

            // The major and minor types are copied before any tab draws, because the axes, targets
            // and support checks read them. Any exception, for example from null graph properties,
            // is logged, and the container table is still closed below.
            ReportBean bean = (ReportBean) getTargetBean();
            WebGraphProperties props = getGraphProps();
            _majorType = props.getMajorType();
            _minorType = props.getMinorType();

            tabs.addTab(String.valueOf(0), getDescriptor(2072), eventGen.toString(), strGeneric, strGeneric);
            tabs.addTab(String.valueOf(1), getDescriptor(3944), formatGen.toString(), strGeneric, strGeneric);
            // The axes tab is listed only with grid-graph-formatting and when some axis has a show
            // attribute.
            if (_pAllEditor && shouldAxesTabBeAvailable()) {
                tabs.addTab(String.valueOf(2), getDescriptor(2074), axesGen.toString(), strGeneric, strGeneric);
            }

            tabs.setSelectedTab(String.valueOf(_currentTab));

            // Tab 1 draws the format tab and tab 2 the axes tab. Any other value, including -1,
            // draws the general tab.
            switch (_currentTab) {
            case 1:
                displayFormatTab(contents, bean);
                break;
            case 2:
                displayAxesTab(contents, bean);
                break;
            case 0:
            default:
                displayGeneralTab(contents, bean);
                break;
            }

        } catch (Exception e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "generateGraphFormatEditor", e.getMessage());
        }
        contents.append("</TD></TR>");
        contents.append("</TABLE>");

        tabs.setContents(contents);

        // An IFrame is used only when getUseIFrame and isIFrameEnabled are both true.
        tabs.setUseIFrame(getUseIFrame() && isIFrameEnabled());

        out.append(tabs.generateOutput());
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "generateGraphFormatEditor");
    }

    /**
     * This method creates a "select" tag.
     *
     * @param idAndName
     *            the id for the select
     * @param size
     *            the size for the select
     * @param attrs
     *            additional attributes, may be null
     * @return the select tag, in order to add options to it.
     *
     * @see #addOptionsToSelect
     */
    private Tag generateSelect(String idAndName, String size, HashList attrs) {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "generateSelect", new Object[]{ idAndName, size, attrs });
        // Creates a select with the given ID and size. Optional attributes come from the HashList
        // key and value pairs, read by index.
        Tag select = TagsFactory.getInstance().newTag("select");
        select.setId(idAndName);
        select.setAttribute("size", size);
        if (attrs != null) {
            for (int i = 0; i < attrs.size(); i++) {
                select.setAttribute((String) attrs.getKey(i), (String) attrs.get(i));
            }
        }
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "generateSelect", select);
        return select;
    }

    /**
     * This method adds an array of option tags to the select tag passed
     * as a parameter.
     *
     * @param select
     *            the select tag receiving the options.
     * @param options
     *            the tags containing the options.
     */
    private void addOptionsToSelect(Tag select, Tag[] options) {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "addOptionsToSelect", new Object[] { select, options });
        // A null select or null options leave the select unchanged.
        if (select != null && options != null) {
            for (int i = 0; i < options.length; i++) {
                select.addChild(options[i]);
            }
        }
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "addOptionsToSelect");
    }

    /**
     * Displays the text formatting options <br>
     * It adds the controls for the show, content and position options,
     * the font options and, with full formatting privileges, the color
     * options of the current target.
     *
     * @param out
     *            document to append the tags for the text information.
     */
    private void displayTextFormatOptions(MarkupOutput out, WebEvent webEvent) {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "displayTextFormatOptions", new Object[]{out, webEvent });
        // The rows are, in order: show, content and position; then font; then, with
        // grid-graph-formatting, fill color (attribute 564, bit 4) and line color (attribute 588,
        // bit 2). Each row method returns early or leaves out controls whose bit the target lacks.
        displayShowContentAndPositionOptions(out, webEvent);

        // second: displays the font information
        displayFontOptions(out, webEvent);

        if (_pAllEditor) {
            // third: displays the fill color information
            displayColorOption(out, webEvent, 564, 2186, 34046,
                    4);

            // fourth: displays the line color
            displayColorOption(out, webEvent, 588, 3537, 34045,
                    2);
        }
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "displayTextFormatOptions");
    }

    /**
     * This displays the font change options<br>
     * It displays the font name, font size, font color, bold, italics,
     * underline and strikeout.
     *
     * @param out
     *            document in which all of the data must be appended
     *            to.
     */
    private void displayFontOptions(MarkupOutput out, WebEvent webEvent) {
        // displays the fonts
        WebGraphProperties props = getGraphProps();

        // The font row is drawn only when the target supports bit 1.
        if (!isPropertySupported(1)) {
            return;
        }
        String fontNameID = "";
        String fontSizeID = "";
        String fontFontID = "";
        int fontStyle = 0;

        // its for all editor, hence, i need to make the appropriate check.
        if (GraphFormatHelper.isTargetForAll(getCurrentObjectID())) {
            // An "all" target reads attributes 576, 574, 603 and 584 through
            // getGraphPropertyForAllTarget. Other targets read them for the current object and
            // series. In both cases 0 is the fallback given to fixInt for the style.
            fontFontID = getGraphPropertyForAllTarget(576);
            fontSizeID = getGraphPropertyForAllTarget(574);
            fontNameID = getGraphPropertyForAllTarget(603);
            fontStyle = HTTPHelper.fixInt(getGraphPropertyForAllTarget(584), 0);
        } else {
            fontFontID = GraphFormatHelper.getGraphProperty(props, getCurrentObjectID(), 576, getCurrentSeriesID());
            fontSizeID = "#" + String.valueOf(GraphFormatHelper.getGraphProperty(props, getCurrentObjectID(), 574, getCurrentSeriesID()));
            fontNameID = GraphFormatHelper.getGraphProperty(props, getCurrentObjectID(), 603, getCurrentSeriesID());
            fontStyle = HTTPHelper.fixInt(GraphFormatHelper.getGraphProperty(props, getCurrentObjectID(), 584, getCurrentSeriesID()), 0);
        }

        String colorName = webEvent.getArgumentName(34039);

        String fontName = webEvent.getArgumentName(34042);
        String fontSize = webEvent.getArgumentName(34040);
        String fontStyleBase = webEvent.getArgumentName(34041);

        // The style is a bit set: 1 bold, 2 italic, 4 underline, 8 strikeout. For example, 5
        // checks bold and underline. The four check boxes below share one name and each posts its
        // own bit as its value.
        boolean isBold = (fontStyle & 1) != 0;
        boolean isItalic = (fontStyle & 2) != 0;
      	boolean isUnderline = (fontStyle & 4) != 0;
     	boolean isStrikeOut = (fontStyle & 8) != 0;

        RowTag row = TagsFactory.getInstance().newRowTag();

        CellTag cell = row.addCell();

        cell.setStyle("width: 100px;");
        cell.setAttribute("nowrap", "1");
        ImageTag img = TagsFactory.getInstance().newImageTag();
        img.setSrc(imgBlank);
        img.setHeight("3");
        img.setWidth("10");
        cell.addChild(img);

        cell.addTextChild(getDescriptor(2172));

        cell = row.addCell();
        cell.setAttribute("nowrap", "1");

        Tag select = generateSelect(fontName, "1", null);

        // Like the type pickers, the font pickers are fetched lazily, and only when the system
        // picker list can be reached.
        if (fontNamePicker == null && isSystemPickerAvailable()) {
            fontNamePicker = getAppContext().getPageManager().getSystemPickerList().getPicker(FONT_NAME_PICKER_NAME);
        }

        Tag[] options = HTMLHelper.generateComboOptions(this, getAppContext(), fontNamePicker, fontFontID);

        addOptionsToSelect(select, options);
        cell.addChild(select);

        select = generateSelect(fontSize, "1", null);

        if (fontSizePicker == null && isSystemPickerAvailable()) {
            fontSizePicker = getAppContext().getPageManager().getSystemPickerList().getPicker(FONT_SIZE_PICKER_NAME);
        }

        options = HTMLHelper.generateComboOptions(this, getAppContext(), fontSizePicker, fontNameID);

        addOptionsToSelect(select, options);
        cell.addChild(select);

        select = generateSelect(colorName, "1", null);

        if (fontColorPicker == null && isSystemPickerAvailable()) {
            fontColorPicker = getAppContext().getPageManager().getSystemPickerList().getPicker(FONT_COLORS_PICKER_NAME);
        }
        options = HTMLHelper.generateComboOptions(this, getAppContext(), fontColorPicker, fontSizeID);

        addOptionsToSelect(select, options);
        cell.addChild(select);

        cell.addChild(HTMLHelper.newInputCheck(fontStyleBase, String.valueOf(1), isBold, newNamespaceEncoder()));

        Tag span = TagsFactory.getInstance().newSpanTag();

        span.setCssClass("mstrHighlighted");
        span.addTextChild(getDescriptor(2075));
        cell.addChild(span);

        cell.addChild(HTMLHelper.newInputCheck(fontStyleBase, String.valueOf(2), isItalic, newNamespaceEncoder()));

        span = TagsFactory.getInstance().newSpanTag();
        span.setCssClass("");
        span.setStyle("font-style:italic");
        span.addTextChild(getDescriptor(2076));
        cell.addChild(span);

        cell.addChild(HTMLHelper.newInputCheck(fontStyleBase, String.valueOf(4), isUnderline, newNamespaceEncoder()));

        span = TagsFactory.getInstance().newSpanTag();
        span.setStyle("text-decoration:underline");
        span.addTextChild(getDescriptor(2077));
        cell.addChild(span);

        cell.addChild(HTMLHelper.newInputCheck(fontStyleBase, String.valueOf(8), isStrikeOut, newNamespaceEncoder()));

        span = TagsFactory.getInstance().newSpanTag();
        span.setStyle("text-decoration:line-through");
        span.addTextChild(getDescriptor(2078));
        cell.addChild(span);

        row.render(out);
    }

    private boolean isSystemPickerAvailable() {
        // True only when the app context, its page manager and the system picker list all exist.
        return getAppContext() != null && getAppContext().getPageManager() != null && getAppContext().getPageManager().getSystemPickerList() != null;
    }

    /**
     * Displayes the show content and the position options.
     *
     * @param out
     *            document in which the options will be added
     */
    private void displayShowContentAndPositionOptions(MarkupOutput out, WebEvent webEvent) {
        String generic = getDescriptor(3296);
        WebGraphProperties graphProps = getGraphProps();
        // The show status is read from object 9999 at the attribute ID mapped from the current
        // object, for the current series.
        String showStatus = GraphFormatHelper.getGraphProperty(graphProps, 9999, GraphFormatHelper.getGraphAttributeID(getCurrentObjectID()), getCurrentSeriesID());

        String showID = webEvent.getArgumentName(34038);

        RowTag row = TagsFactory.getInstance().newRowTag();

        CellTag cell = row.addCell();

        cell.setStyle("width: 100px;");
        cell.setAttribute("nowrap", "1");
        ImageTag img = TagsFactory.getInstance().newImageTag();
        img.setSrc(imgBlank);
        img.setWidth("5");
        img.setHeight("3");
        cell.addChild(img);

        // The show check box appears only for targets with bit 16.
        if (isPropertySupported(16)) {
            cell.addChild(HTMLHelper.newInputCheck(showID, "true", showStatus.equalsIgnoreCase("true"), newNamespaceEncoder()));

            cell.addTextChild(generic + "&nbsp;");
        }

        final int objectID = getCurrentObjectID();

        // The content attribute is 10001 for macro objects and 9999 otherwise; for example, object
        // 4 reads attribute 10001.
        int valuePosition = getContentAttributeID(objectID);
        String value = null;

        // objects 534 and 561 read their content from object 299
        if (objectID == 534 || objectID == 561) {
            value = GraphFormatHelper.getGraphProperty(graphProps, 299, valuePosition, getCurrentSeriesID());
        } else {
            value = GraphFormatHelper.getGraphProperty(graphProps, getCurrentObjectID(), valuePosition, getCurrentSeriesID());
        }

        if (_pAllEditor) {

            cell = row.addCell();

            cell.setAttribute("nowrap", "1");

            // The content text box appears only with bit 8, and macro help is added for objects 3,
            // 4 and 5.
            if (isPropertySupported(8)) {
                cell.addChild(HTMLHelper.newInputText(webEvent.getArgumentName(34044), value, "30", "250", newNamespaceEncoder()));

                if (supportMacro(getCurrentObjectID())) {
                    cell.addChild(GraphFormatHelper.generateMacroInformationTag(this));
                }
            }

            // The alignment select appears only with bit 32 and is read from attribute 644 of
            // object 9999 for the current series.
            if (isPropertySupported(32)) {
                value = GraphFormatHelper.getGraphProperty(graphProps, 9999, 644, getCurrentSeriesID());

                String alignID = webEvent.getArgumentName(34043);

                cell.addTextChild(getDescriptor(3721));

                Tag select = generateSelect(alignID, "1", null);
                cell.addChild(select);

                // Parsed with -9999 as the fallback; 1 means left, 2 right, 3 center. Any other
                // value puts a blank option first and selects it, so a null reading shows the
                // blank option selected.
                int showAlignment = HTTPHelper.fixInt(value, -9999);

                boolean isLeft = (showAlignment == 1);
                boolean isRight = (showAlignment == 2);
                boolean isCenter = (showAlignment == 3);

                // optional attribute, we need to present the user with the
                // default value which is nothing.
                if (!isLeft && !isRight && !isCenter) {
                    HTMLHelper.generateOPTION(select.getContent(), 0, "", " ", true, "");
                }

                HTMLHelper.generateOPTION(select.getContent(), 0, String.valueOf(1), getDescriptor(3722), isLeft, "");

                HTMLHelper.generateOPTION(select.getContent(), 0, String.valueOf(2), getDescriptor(3723), isRight, "");

                HTMLHelper.generateOPTION(select.getContent(), 0, String.valueOf(3), getDescriptor(3724), isCenter, "");
            }
        }

        row.render(out);

    }

    private int getContentAttributeID(int objectID) {
        int valuePosition;
        if (supportMacro(objectID)) {
            valuePosition = 10001;
        } else {
            valuePosition = 9999;
        }
        return valuePosition;
    }

    /**
     *
     * @param gdsObjectID
     * @return true if the specified object supports the macro.
     */
    private boolean supportMacro(int gdsObjectID) {
        boolean supported = false;
        // Only objects 3, 4 and 5 support the macro.
        switch (gdsObjectID) {
        case 3:
        case 4:
        case 5:
            supported = true;
            break;
        default:
            break;
        }
        return supported;
    }

    /**
     * This method displays a color option for any graphics component.<br>
     * The 'combo' control used to select the color is filled through
     * generateComboOptions from the font color picker.
     *
     * @param out
     *            document in which controls for color will be added.
     * @param webEvent
     *            event providing the name of the 'combo'.
     * @param descriptor
     *            the graph attribute ID holding the color.
     * @param messageID
     *            the descriptor ID of the caption.
     * @param argumentID
     *            the event argument ID used to name the 'combo'.
     * @param property
     *            the property bit that the current target must support.
     */
    private void displayColorOption(MarkupOutput out, WebEvent webEvent, int descriptor, int messageID, int argumentID, int property) {

        if (!isPropertySupported(property)) {
            return;
        }

        int objectID = getCurrentObjectID();

        WebGraphProperties graphProperties = getGraphProps();

        String colorID = webEvent.getArgumentName(argumentID);

        String defaultColor = null;

        // An "all" target reads through getGraphPropertyForAllTarget. A series asking for
        // attribute 564 reads attribute 556 of object 9999 instead. Every other case reads the
        // attribute from the current object and series.
        if (GraphFormatHelper.isTargetForAll(getCurrentObjectID())) {
            defaultColor = getGraphPropertyForAllTarget(descriptor);
        } else {
            // for a series, attribute 564 is read from attribute 556 of the graph
            if (getCurrentSeriesID() > -1 && descriptor == 564) {
                defaultColor = GraphFormatHelper.getGraphProperty(graphProperties, 9999, 556,
                        getCurrentSeriesID());
            } else {
                defaultColor = GraphFormatHelper.getGraphProperty(graphProperties, objectID, descriptor, getCurrentSeriesID());
            }
        }

        RowTag row = TagsFactory.getInstance().newRowTag();

        CellTag cell = row.addCell();
        cell.setStyle("width: 100px;");

        ImageTag img = TagsFactory.getInstance().newImageTag();
        img.setSrc(imgBlank);
        img.setWidth("10");
        img.setHeight("3");
        cell.addChild(img);

        cell.addTextChild(getDescriptor(messageID));

        cell = row.addCell();

        Tag select = generateSelect(colorID, "1", null);

        // Color choices come from the font color picker, with the stored color prefixed by "#" as
        // the selected value.
        if (fontColorPicker == null && isSystemPickerAvailable()) {
            fontColorPicker = getAppContext().getPageManager().getSystemPickerList().getPicker(FONT_COLORS_PICKER_NAME);
        }

        Tag[] options = HTMLHelper.generateComboOptions(this, getAppContext(), fontColorPicker, "#" + defaultColor);

        addOptionsToSelect(select, options);

        cell.addChild(select);

        row.render(out);

    }

    /**
     * This method gets the value of a graph attribute for the selected
     * target, when we selected an "all" option.
     *
     * @param colorID
     *            the graph attribute ID to read.
     * @return the value for the attribute colorID taken from the targets
     *         of the current "all" option, or null for other targets.
     */
    private String getGraphPropertyForAllTarget(int colorID) {
        String value = null;

        int objID = getCurrentObjectID();

        // Objects 260 and 418 read the value across the series label targets. Objects 10000, 10001
        // and 10002 read it across the format, title and axis targets. Any other object returns
        // null.
        switch (objID) {
        case 260:
        case 418:
            ArrayList targetSeriesLabel = GraphFormatHelper.getGraphSeriesLabelTargets(getAppContext(), getGraphProps(), GraphFormatHelper.getGraphSeriesTargetInfo(getGraphObject(), isRWBean()));
            value = GraphFormatHelper.getValueForAllSeriesLabelTarget(getGraphProps(), targetSeriesLabel, colorID, this);
            break;
        case 10000:
            value = GraphFormatHelper.getValueForAllTitleTarget(getGraphProps(), GraphFormatHelper.getGraphFormatTargets(), objID, colorID, this);
            break;
        case 10001:
            value = GraphFormatHelper.getValueForAllTitleTarget(getGraphProps(), GraphFormatHelper.getGraphTitleTargets(), objID, colorID, this);
            break;
        case 10002:
            value = GraphFormatHelper.getValueForAllTitleTarget(getGraphProps(), GraphFormatHelper.getGraphAxisTargets(), objID, colorID, this);
            break;
        default:
            break;
        }

        return value;
    }

    /**
     * Returns a new GraphFormatEditorEventHandlerImpl as this bean's default event handler.
     */
    protected WebEventHandler newDefaultEventHandler() {
        return new GraphFormatEditorEventHandlerImpl();
    }
}
