/*
 * Renders the document properties "Document" tab for a TabBean whose target is an RWBean, as form
 * controls that show document property values read through RWTransformHelper and the RW instance.
 * renderContentsBody first stores the tab id and the RWBean in fields, and every other render
 * method reads them, so it must run before any of them. Unless renderLayout produces the output,
 * it then emits the miscellaneous, mobile and conditional formatting sections in that order; the
 * miscellaneous section nests the grid style, view mode, checkbox and width controls. Each control
 * carries a cmdid naming its property and an onchange or onclick handler that passes the element
 * to updateCheck or updateList on ralrerix.bone(tabId). renderJavascriptLinks and
 * initializeJavaScriptAttributes attach the matching otherProp.js script and mstrOtherPropTabImpl
 * script class.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.TabBean;
import com.ralrerix.web.app.utils.GridAutoStylesHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.BeanContext;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebPropertyGroup;
import com.ralrerix.web.objects.WebViewMediaSettings;
import com.ralrerix.web.objects.rw.RWDefinition;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;
import com.ralrerix.web.transform.LayoutTransform;

/**
 * {@link TabDocumentOtherTransform} renders the document properties "Document" tab for a {@link TabBean}.
 * 
 */
@Deprecated
public class TabDocumentOtherTransform extends AbstractTabTransform implements LayoutTransform {
    /**
     * Passed as the source class to every entering, exiting and logp call in this transform.
     */
    private final static String CLASS_NAME = "com.ralrerix.web.app.transforms.TabDocumentOtherTransform";

    /**
     * Property set read in renderMiscSection; its DefaultGridStyle entry picks the preselected
     * grid style option.
     */
    private final static String PROPERTYSET_NAME_FORMATTING_PAGE = "FormattingPage";

    private final static String PROPERTY_DEFAULT_GRID_AUTOSTYLE = "DefaultGridStyle";

    /**
     * Property set holding the full-screen, floating toolbar, auto-submit, autowire and document
     * width values; the property names below also appear as cmdid attributes on the controls that
     * edit them.
     */
    private final static String PROPERTYSET_RWDOCUMENT_PROPERTIES = "RWDocumentProperties";

    private final static String PROPERTY_EXECUTION_FULL_SCREEN_MODE = "ExecutionFullScreenMode";

    private final static String PROPERTY_SHOW_FLOATING_TOOLBARS = "ShowFloatingToolbars";

    private final static String PROPERTY_SHOW_CONDITIONAL_FORMATTING = "ShowConditionalFormatting";

    private final static String PROPERTY_DEFAULT_VIEW_MODE = "DefaultViewMode";

    /**
     * Used as the cmdid of the view and export mode checkboxes and their container divs.
     */
    private final static String PROPERTY_AVAILABLE_VIEW_MODES = "AvailableViewModes";

    private final static String PROPERTY_CTL_AUTOSUBMIT = "CtlAutoSubmit";

    private final static String PROPERTY_AUTOWIRE = "Autowire";

    private final static String PROPERTY_CALCULATE_DOC_WIDTH = "CalculateDocWidth";

    /**
     * Group looked up by name in the RW instance's document properties; whether it exists decides
     * if the mobile radio buttons are enabled.
     */
    private final static String PROPERTYSET_NAME_MOBILE = "Mobile";

    private final static String PROPERTY_MOBILE_VIEW = "View";

    /**
     * The RWBean
     */
    private RWBean _rwb;

    /**
     * The tab bean's id
     */
    private String _tabId;

    /**
     * View media values offered as view modes.
     */
    private int[] viewMediaArray = { 1, 2, 4 };

    /**
     * View media values offered as export modes.
     */
    private int[] exportMediaArray = { 16, 64, 32 };

    /**
     * Renders the contents of the properties tab.
     * 
     * @param output the output to which the contents of the properties tab are
     *            rendered
     */
    @Override
    public void renderContentsBody(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderContentsBody", output);
        }

        // The cast relies on the bean being a TabBean, which matches getSupportedBeanType.
        TabBean obBean = (TabBean) _bean;
        _tabId = obBean.getTabId();
        // If the target is not an RWBean, _rwb keeps its earlier value, which is null if it was
        // never assigned.
        if (obBean.getTargetBean() instanceof RWBean) {
            _rwb = (RWBean) obBean.getTargetBean();
        }
        // The three sections are written only when renderLayout returns false.
        if (!renderLayout(output)) {
            renderMiscSection(output, obBean);
            renderMobileSection(output, obBean);
            renderConditionalFormattingSection(output, obBean);
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderContentsBody");
        }
    }

    /**
     * Reads ExecutionFullScreenMode and treats a missing or empty value as "0"; the box is checked
     * only when the stored value is exactly "-1", so "0", "1" or empty all render unchecked.
     */
    public void renderExecutionFullScreenMode(MarkupOutput output, TabBean bean) {
        String cbValue = RWTransformHelper.getRWPropertyValue(_rwb, PROPERTYSET_RWDOCUMENT_PROPERTIES, PROPERTY_EXECUTION_FULL_SCREEN_MODE);
        if (StringUtils.isEmpty(cbValue)) {
            cbValue = "0";
        }
        TagsFactory tagF = this.getTagsFactory();
        Tag div = tagF.newDivTag();
        div.setId("fullScreenDiv");
        // The same tab-prefixed name is used as the label's for target below, so the label and
        // checkbox stay linked.
        Tag checkbox = HTMLHelper.newInputCheck(_tabId + "obExecutionFullScreenMode", cbValue, "-1".equals(cbValue), newNamespaceEncoder());
        checkbox.setAttribute("cmdid", PROPERTY_EXECUTION_FULL_SCREEN_MODE);
        // The handler looks up the tab object by the bean's tab id and passes it the checkbox;
        // cmdid tells it which property the box edits.
        checkbox.setAttribute("onchange", "ralrerix.bone('" + ((TabBean) _bean).getTabId() + "').updateCheck(this);");
        checkbox.render(div.getContent());

        Tag label = this.getTagsFactory().newTag("label");
        label.setAttribute("for", _tabId + "obExecutionFullScreenMode");
        label.addTextChild(getDescriptor("mstrWeb.4655"));
        label.render(div.getContent());

        div.render(output);
    }

    /**
     * Same pattern as the full-screen checkbox, but an empty value defaults to "-1", so a document
     * with no stored value shows the box checked.
     */
    public void renderShowFloatingToolbars(MarkupOutput output, TabBean bean) {
        String cbValue = RWTransformHelper.getRWPropertyValue(_rwb, PROPERTYSET_RWDOCUMENT_PROPERTIES, PROPERTY_SHOW_FLOATING_TOOLBARS);
        if (StringUtils.isEmpty(cbValue)) {
            cbValue = "-1";
        }
        TagsFactory tagF = this.getTagsFactory();
        Tag div = tagF.newDivTag();
        div.setId("showToolbarsDiv");
        Tag checkbox = HTMLHelper.newInputCheck(bean.getTabId() + "obShowFloatingToolbars", cbValue, "-1".equals(cbValue), newNamespaceEncoder());
        checkbox.setAttribute("cmdid", PROPERTY_SHOW_FLOATING_TOOLBARS);
        checkbox.setAttribute("onchange", "ralrerix.bone('" + ((TabBean) _bean).getTabId() + "').updateCheck(this);");
        checkbox.render(div.getContent());

        Tag label = this.getTagsFactory().newTag("label");
        label.setAttribute("for", bean.getTabId() + "obShowFloatingToolbars");
        label.addTextChild(getDescriptor("mstrWeb.4991"));
        label.render(div.getContent());

        div.render(output);

    }

    /**
     * Empty defaults to "0", and only "-1" checks the box, as for the full-screen checkbox.
     */
    public void renderCtlAutoSubmit(MarkupOutput output, TabBean bean) {
        String cbValue = RWTransformHelper.getRWPropertyValue(_rwb, PROPERTYSET_RWDOCUMENT_PROPERTIES, PROPERTY_CTL_AUTOSUBMIT);
        if (StringUtils.isEmpty(cbValue)) {
            cbValue = "0";
        }
        TagsFactory tagF = this.getTagsFactory();
        Tag div = tagF.newDivTag();
        div.setId("ctlAutoSubmitDiv");
        Tag checkbox = HTMLHelper.newInputCheck(_tabId + "obCtlAutoSubmit", cbValue, "-1".equals(cbValue), newNamespaceEncoder());
        checkbox.setAttribute("cmdid", PROPERTY_CTL_AUTOSUBMIT);
        checkbox.setAttribute("onchange", "ralrerix.bone('" + ((TabBean) _bean).getTabId() + "').updateCheck(this);");
        checkbox.render(div.getContent());

        Tag label = this.getTagsFactory().newTag("label");
        label.setAttribute("for", _tabId + "obCtlAutoSubmit");
        label.addTextChild(getDescriptor(5033));
        label.render(div.getContent());

        div.render(output);

    }

    /**
     * Unlike the other checkboxes, any value other than "0" checks this box: "1" and "-1" both
     * render checked, while empty falls back to "0" and stays unchecked.
     */
    public void renderAutowire(MarkupOutput output, TabBean bean) {

        String cbValue = RWTransformHelper.getRWPropertyValue(_rwb, PROPERTYSET_RWDOCUMENT_PROPERTIES, PROPERTY_AUTOWIRE);
        if (StringUtils.isEmpty(cbValue)) {
            cbValue = "0";
        }
        TagsFactory tagF = this.getTagsFactory();
        Tag div = tagF.newDivTag();
        div.setId("ctlAutoSubmitDiv");
        Tag checkbox = HTMLHelper.newInputCheck(_tabId + "obAutowire", cbValue, !"0".equals(cbValue), newNamespaceEncoder());
        checkbox.setAttribute("cmdid", PROPERTY_AUTOWIRE);
        checkbox.setAttribute("onchange", "ralrerix.bone('" + ((TabBean) _bean).getTabId() + "').updateCheck(this);");
        checkbox.render(div.getContent());

        Tag label = this.getTagsFactory().newTag("label");
        label.setAttribute("for", _tabId + "obAutowire");
        label.addTextChild(getDescriptor(6125));
        label.render(div.getContent());

        div.render(output);

    }

    /**
     * Builds a two-option select for CalculateDocWidth, passing "-1" as the fallback value; the
     * result is parsed with Integer.parseInt, which throws NumberFormatException for a non-numeric
     * value and is not caught here.
     */
    public void renderDocumentWidthMode(MarkupOutput output) {
        int comboValue = Integer.parseInt(RWTransformHelper.getRWPropertyValue(_rwb, PROPERTYSET_RWDOCUMENT_PROPERTIES, PROPERTY_CALCULATE_DOC_WIDTH, "-1"));

        SelectTag selectTag = this.getTagsFactory().newSelectTag();
        // This id is the target of the label rendered separately in renderMiscSection.
        selectTag.setAttribute("id", ((TabBean) _bean).getTabId() + "obCalculateDocWidth");
        selectTag.setAttribute("cmdid", PROPERTY_CALCULATE_DOC_WIDTH);
        selectTag.setAttribute("onchange", "ralrerix.bone('" + ((TabBean) _bean).getTabId() + "').updateList(this);");
        selectTag.setAttribute("size", "1");

        Tag option = null;
        // labels and values are parallel arrays indexed by i, so numberOfItems must equal the
        // length of both.
        int numberOfItems = 2;
        int values[] = { -1, 0 };
        String labels[] = new String[numberOfItems];
        labels[0] = getDescriptor(4531);
        labels[1] = getDescriptor(4961);

        boolean anySelected = false;

        for (int i = 0; i < numberOfItems; i++) {

            option = selectTag.addOption();
            option.addTextChild(labels[i]);
            option.setAttribute("value", String.valueOf(values[i]));

            // Example: a stored "0" parses to 0 and marks the second option selected.
            if (comboValue == values[i]) {
                option.setAttribute("selected", "1");
                anySelected = true;
            }
        }
        // no value matched: select the last option
        if (!anySelected && option != null) {
            // Example: a stored 5 matches neither -1 nor 0, so option still points at the last
            // added option (value 0) and that one is selected.
            option.setAttribute("selected", "1");
        }

        selectTag.render(output);
    }

    /**
     * Renders the conditional formatting fieldset only when the RW instance and its definition
     * both exist; the checkbox is checked according to hasEnabledThresholds and disabled when
     * thresholds cannot be toggled or none exist.
     */
    public void renderConditionalFormattingSection(MarkupOutput output, TabBean bean) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderConditionalFormattingSection", new Object[] { output, bean });
        }

        RWDefinition rwDef;
        try {
            // A null instance yields a null definition, and then nothing is written for this
            // section.
            rwDef = _rwb.getRWInstance() != null ? _rwb.getRWInstance().getDefinition() : null;
            if (rwDef != null) {
                Tag fieldSet = this.getFieldSetTag(getDescriptor(3789));
                Tag ul = fieldSet.addChild("ul");
                Tag liWrapper = ul.addChild("li");

                // The checkbox always submits "1"; its checked state comes from whether any
                // thresholds are currently enabled.
                Tag checkbox = HTMLHelper.newInputCheck(_tabId + "obShowConditionalFormatting", "1", rwDef.hasEnabledThresholds(),
                        newNamespaceEncoder());
                checkbox.setAttribute("cmdid", PROPERTY_SHOW_CONDITIONAL_FORMATTING);
                checkbox.setAttribute("onclick", "ralrerix.bone('" + ((TabBean) _bean).getTabId() + "').updateCheck(this);");

                boolean canToggleThresholds = false;
                try {
                    canToggleThresholds = rwDef.canToggleThresholds();
                } catch (IllegalArgumentException ie) {
                    // treated as thresholds that cannot be toggled
                    Log.logger.logp(Level.WARNING, CLASS_NAME, "renderConditionalFormattingSection", ie.getMessage(), ie);

                }
                // disabled if the thresholds cannot be toggled OR
                // if there are no thresholds at all
                if (!canToggleThresholds || !rwDef.hasThresholds()) {
                    checkbox.setAttribute("disabled", "true");
                }

                liWrapper.addChild(checkbox);
                liWrapper.addTextChild("&nbsp;");

                Tag labelTag = this.getTagsFactory().newTag("label");
                labelTag.setAttribute("for", _tabId + "obShowConditionalFormatting");
                labelTag.setAttribute("id", _tabId + "obShowConditionalFormatting" + "_label");
                labelTag.addTextChild(getDescriptor(3788));

                // disabled if the thresholds cannot be toggled OR
                // if there are no thresholds at all
                if (!canToggleThresholds || !rwDef.hasThresholds()) {
                    // The label gets the same disabled state as the checkbox, from the same
                    // condition evaluated again, so the two are greyed out together.
                    labelTag.setAttribute("disabled", "true");
                }
                liWrapper.addChild(labelTag);
                // Rendering happens last and only inside this branch, so no empty fieldset is
                // written when there is no definition.
                fieldSet.render(output);
            }
        } catch (WebObjectsException e) {
            // Either exception is logged at WARNING and the whole section is left out, since
            // nothing was rendered before the failure point.
            Log.logger.logp(Level.WARNING, CLASS_NAME, "renderConditionalFormattingSection", e.getMessage());
        } catch (WebBeanException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "renderConditionalFormattingSection", e.getMessage());
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderConditionalFormattingSection");
        }

    }

    /**
     * Builds one fieldset whose list items appear in the order they are added: the grid style
     * select, the optional view mode table, the full-screen, floating toolbar and auto-submit
     * checkboxes, a label item, and the document width select.
     */
    public void renderMiscSection(MarkupOutput output, TabBean bean) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderMiscSection", new Object[] { output, bean });
        }

        Tag fieldSet = this.getFieldSetTag(getDescriptor(295));
        Tag ul = fieldSet.addChild("ul");
        Tag liWrapper = ul.addChild("li");
        // May be null or empty, in which case the blank first option is the one preselected.
        String defaultStyle = RWTransformHelper.getRWPropertyValue(_rwb, PROPERTYSET_NAME_FORMATTING_PAGE, PROPERTY_DEFAULT_GRID_AUTOSTYLE);

        Tag labelTag = this.getTagsFactory().newTag("label");
        labelTag.setAttribute("for", _tabId + "obDefaultGridStyle");
        labelTag.setAttribute("id", _tabId + "obDefaultGridStyle" + "_label");
        labelTag.addTextChild(getDescriptor(3791));
        liWrapper.addChild(labelTag);
        liWrapper.addTextChild("&nbsp;");

        Tag comboTag = liWrapper.addChild("select");
        comboTag.setAttribute("id", _tabId + "obDefaultGridStyle");
        comboTag.setAttribute("cmdid", PROPERTY_DEFAULT_GRID_AUTOSTYLE);
        comboTag.setAttribute("onchange", "ralrerix.bone('" + ((TabBean) _bean).getTabId() + "').updateList(this);");
        comboTag.setAttribute("size", "1");

        // Options are written into a separate MarkupOutput because generateOPTION writes markup
        // rather than building tags; the buffer is then added as the select's child.
        MarkupOutput newStyleOpt = WebBeanFactory.getInstance().newMarkupOutput();
        // Example: with defaultStyle null this blank option, whose value is "", is marked
        // selected.
        HTMLHelper.generateOPTION(newStyleOpt, 0, "", getDescriptor(3693), defaultStyle == null || defaultStyle.length() == 0, "");

        try {
            // The style folder comes from the active session's factory; any exception, including
            // one from renderOptionStyles, is logged and the select keeps the blank option plus
            // any options written before the failure.
            WebFolder autoStyles = GridAutoStylesHelper.getAllStyles(this.getAppContext().getAppSessionManager().getActiveSession().getFactory());
            renderOptionStyles(newStyleOpt, autoStyles, defaultStyle);
        } catch (Exception e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "renderMiscSection", "Error obtaining the list of styles: " + e.getMessage());
        }

        comboTag.addChild(newStyleOpt);

        // The view mode table is added only when the RWBean reports one of these two features.
        if (_rwb.isFeatureAvailable("check-design-mode") || _rwb.isFeatureAvailable("rw-editable-view-mode")) {
            Tag viewOpts = ul.addChild("li");
            renderViewModeSection(viewOpts.getContent(), bean);
        }

        Tag fullScreenDIV = ul.addChild("li");
        renderExecutionFullScreenMode(fullScreenDIV.getContent(), bean);

        Tag showToolbarsDIV = ul.addChild("li");
        renderShowFloatingToolbars(showToolbarsDIV.getContent(), bean);

        Tag ctlAutoSubmitDIV = ul.addChild("li");
        renderCtlAutoSubmit(ctlAutoSubmitDIV.getContent(), bean);

        // This item holds only the label; the width select goes into the next item, and the
        // label's for value points at the id set in renderDocumentWidthMode.
        Tag longCellNamesDIV = ul.addChild("li");

        Tag calculateDocWidthLabel = this.getTagsFactory().newTag("label");
        calculateDocWidthLabel.setAttribute("for", _tabId + "obCalculateDocWidth");
        calculateDocWidthLabel.setAttribute("id", _tabId + "obCalculateDocWidth" + "_label");
        calculateDocWidthLabel.addTextChild(getDescriptor(4962));
        longCellNamesDIV.addChild(calculateDocWidthLabel);

        Tag widthTypeDIV = ul.addChild("li");
        renderDocumentWidthMode(widthTypeDIV.getContent());

        fieldSet.render(output);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderMiscSection");
        }
    }

    /**
     * Lays out a three-row table: view mode label with its checkboxes, export mode label with its
     * checkboxes, and default run mode label with its select.
     */
    public void renderViewModeSection(MarkupOutput output, TabBean bean) {
        TagsFactory tagFactory = this.getTagsFactory();
        TableTag table = tagFactory.newTableTag();
        table.setCssClass("vmOptions");

        RowTag viewModeLabelRow = table.addRow();
        CellTag viewModeLabel = viewModeLabelRow.addCell();
        renderViewModeLabel(viewModeLabel.getContent());

        CellTag viewModeBlock = viewModeLabelRow.addCell();
        renderViewModeBlock(viewModeBlock.getContent(), bean);

        RowTag exportModeLabelRow = table.addRow();
        CellTag exportModeLabelBlock = exportModeLabelRow.addCell();
        renderExportModeLabel(exportModeLabelBlock.getContent());

        CellTag exportModeBlock = exportModeLabelRow.addCell();
        renderExportModeBlock(exportModeBlock.getContent(), bean);

        RowTag defaultRunModeLabelRow = table.addRow();
        CellTag defaultRunModeLabel = defaultRunModeLabelRow.addCell();
        renderDefaultRunMode(defaultRunModeLabel.getContent());

        CellTag defaultRunModeCombo = defaultRunModeLabelRow.addCell();
        renderDefaultRunModeCombo(defaultRunModeCombo.getContent());

        table.render(output);
    }

    /**
     * Returns null after a SEVERE log on either exception, so callers must check for null, as
     * renderViewModeBlock does.
     */
    private WebViewMediaSettings getViewMedia() {
        try {
            return _rwb.getRWInstance().getViewMediaSettings();
        } catch (WebObjectsException e) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "getViewMedia", "Could not obtain ViewMedia property: (" + e.getErrorCode() + ")" + e.getMessage());
            return null;
        } catch (WebBeanException e) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "getViewMedia", "Could not obtain ViewMedia property: (" + e.getErrorCode() + ")" + e.getMessage());
            return null;
        }
    }

    public void renderDefaultRunMode(MarkupOutput output) {
        TagsFactory tagFactory = this.getTagsFactory();
        Tag div = tagFactory.newDivTag();
        div.addTextChild(getDescriptor(5623));
        div.render(output);
    }

    @Deprecated
    public int getAvailableViewMedia() {
        // The result is used as a bit mask: callers test each media value against it with a
        // bitwise AND.
        return RWTransformHelper.getAvailableViewMedia(_rwb);
    }

    /**
     * Appends one option per media value, labelled by getDefaultViewModeLabel; only an option
     * equal to viewMedia is marked selected, so no match leaves none selected.
     */
    private void renderViewMediaOptions(SelectTag combo, int[] media, int viewMedia) {

        for (int i = 0; i < media.length; i++) {
            Tag option = combo.addOption();
            option.addTextChild(this.getDefaultViewModeLabel(media[i]));
            option.setAttribute("value", String.valueOf(media[i]));
            if (viewMedia == media[i]) {
                option.setAttribute("selected", "1");
            }
        }
    }

    /**
     * Builds the default run mode select from both media arrays, preselecting the stored default
     * view mode.
     */
    public void renderDefaultRunModeCombo(MarkupOutput output) {
        TagsFactory tagFactory = this.getTagsFactory();

        int viewMedia = RWTransformHelper.getDefaultViewMediaMode(_rwb);
        SelectTag combo = tagFactory.newSelectTag();
        combo.setId(_tabId + "obDefaultViewMode");
        combo.setAttribute("cmdid", PROPERTY_DEFAULT_VIEW_MODE);
        combo.setAttribute("onchange", "ralrerix.bone('" + ((TabBean) _bean).getTabId() + "').updateList(this);");
        combo.setAttribute("size", "1");

        // more than one media flag set: fall back to the first view mode
        if ((viewMedia & (viewMedia - 1)) != 0) {
            // Example: viewMedia 6 gives 6 & 5 = 4, so it becomes 1; 4 gives 4 & 3 = 0 and is
            // kept; 0 gives 0 & -1 = 0, is kept, and then matches no option.
            viewMedia = 1;
        }
        renderViewMediaOptions(combo, viewMediaArray, viewMedia);

        // View values and export values go into the same select, view values first, and since all
        // six are distinct at most one option is selected.
        renderViewMediaOptions(combo, exportMediaArray, viewMedia);
        combo.render(output);
    }

    public void renderViewModeLabel(MarkupOutput output) {
        TagsFactory tagFactory = this.getTagsFactory();
        Tag div = tagFactory.newDivTag();
        div.addTextChild(getDescriptor(4696));
        div.render(output);
    }

    public void renderExportModeLabel(MarkupOutput output) {
        TagsFactory tagFactory = this.getTagsFactory();
        Tag div = tagFactory.newDivTag();
        div.addTextChild(getDescriptor(5622));
        div.render(output);
    }

    /**
     * Wraps the view mode checkboxes in a div; cmdvl carries the available media mask only when
     * the view media settings exist and report isDefault.
     */
    public void renderViewModeBlock(MarkupOutput output, TabBean bean) {
        TagsFactory tagFactory = this.getTagsFactory();
        Tag div = tagFactory.newDivTag();
        div.setId(_tabId + "obAvailableViewModes");
        div.setAttribute("cmdid", PROPERTY_AVAILABLE_VIEW_MODES);
        WebViewMediaSettings viewMediaSettings = getViewMedia();
        if (viewMediaSettings != null && viewMediaSettings.isDefault()) {
            // Calls RWTransformHelper.getAvailableViewMedia through the wrapper method, so it is
            // the same mask renderMediaCheckboxes tests.
            div.setAttribute("cmdvl", String.valueOf(this.getAvailableViewMedia()));
        }

        renderMediaCheckboxes(div.getContent(), viewMediaArray);

        div.render(output);
    }

    /**
     * Same structure as the view mode block but for the export values and without the cmdvl
     * attribute.
     */
    public void renderExportModeBlock(MarkupOutput output, TabBean bean) {
        TagsFactory tagFactory = this.getTagsFactory();
        Tag div = tagFactory.newDivTag();
        div.setId(_tabId + "obAvailableViewModes");
        div.setAttribute("cmdid", PROPERTY_AVAILABLE_VIEW_MODES);

        renderMediaCheckboxes(div.getContent(), exportMediaArray);

        div.render(output);
    }

    /**
     * Renders one table row per media value, each with a checkbox and label; a box is checked when
     * its bit is set in the available mask, and the default mode's box is disabled and its label
     * styled disabledLabel.
     */
    private void renderMediaCheckboxes(MarkupOutput output, int[] media) {
        TagsFactory tagFactory = this.getTagsFactory();
        TableTag table = tagFactory.newTableTag();
        RowTag row = table.addRow();
        CellTag cell = row.addCell();

        // Both values are read once, before the loop, and shared by every row.
        int availableViewMedia = RWTransformHelper.getAvailableViewMedia(_rwb);
        int defaultViewMedia = RWTransformHelper.getDefaultViewMediaMode(_rwb);

        for (int i = 0; i < media.length; i++) {
            Tag checkbox = this.getTagsFactory().newInputCheckTag();
            checkbox.setId(_tabId + "obAvailableViewModeCheck");
            // Example: available 5 with media {1, 2, 4} gives 5 & 1 = 1 (checked), 5 & 2 = 0
            // (unchecked) and 5 & 4 = 4 (checked).
            if ((availableViewMedia & media[i]) > 0) {
                checkbox.setAttribute("checked", "1");
            }
            if (defaultViewMedia == media[i]) {
                checkbox.setAttribute("disabled", "true");
            }
            checkbox.setAttribute("value", String.valueOf(media[i]));
            checkbox.setAttribute("cmdid", PROPERTY_AVAILABLE_VIEW_MODES);
            checkbox.setAttribute("onclick", "ralrerix.bone('" + ((TabBean) _bean).getTabId() + "').updateCheck(this);");
            checkbox.render(cell.getContent());
            Tag label = this.getTagsFactory().newTag("label");
            label.setId(_tabId + "obAvailableViewModeLabel");
            label.setAttribute("value", String.valueOf(media[i]));
            if (defaultViewMedia == media[i]) {
                label.setCssClass("disabledLabel");
            } else {
                label.setCssClass("");
            }
            label.addTextChild(this.getViewModeLabel(media[i]));
            label.setAttribute("for", _tabId + "obViewMode" + String.valueOf(media[i]));
            label.render(cell.getContent());

            // The first row exists before the loop, and a new row is added only between items, so
            // the table ends without an empty row.
            if (i < media.length - 1) {
                row = table.addRow();
                cell = row.addCell();
            }
        }

        table.render(output);
    }

    /**
     * Renders view mode checkboxes straight into a div, without a table, using the mask passed in
     * as mode instead of reading it; each checkbox id ends with its media value.
     */
    public void renderAvailableViewModes(MarkupOutput output, int mode, TabBean bean) {
        TagsFactory tagFactory = this.getTagsFactory();
        Tag div = tagFactory.newDivTag();
        div.setId(_tabId + "obAvailableViewModes");
        div.setAttribute("cmdid", PROPERTY_AVAILABLE_VIEW_MODES);
        for (int i = 0; i < viewMediaArray.length; i++) {
            Tag checkbox = tagFactory.newInputCheckTag();
            checkbox.setId("obAvailableViewMode" + String.valueOf(viewMediaArray[i]));
            if ((mode & viewMediaArray[i]) > 0) {
                checkbox.setAttribute("checked", "1");
            }
            // The default mode is looked up again for each checkbox and again for its label below.
            if (RWTransformHelper.getDefaultViewMediaMode(_rwb) == viewMediaArray[i]) {
                checkbox.setAttribute("disabled", "true");
            }
            checkbox.setAttribute("value", String.valueOf(viewMediaArray[i]));
            checkbox.setAttribute("cmdid", PROPERTY_AVAILABLE_VIEW_MODES);
            checkbox.setAttribute("onclick", "ralrerix.bone('" + ((TabBean) _bean).getTabId() + "').updateCheck(this);");
            checkbox.render(div.getContent());
            Tag label = tagFactory.newTag("label");
            if (RWTransformHelper.getDefaultViewMediaMode(_rwb) == viewMediaArray[i]) {
                label.setAttribute("disabled", "true");
            }
            label.addTextChild(this.getViewModeLabel(viewMediaArray[i]));
            label.setAttribute("for", _tabId + "obViewMode" + String.valueOf(viewMediaArray[i]));
            label.render(div.getContent());
        }

        div.render(output);
    }

    @Deprecated
    public void renderDefaultViewMode(MarkupOutput output, int viewModes, TabBean bean) {
        // Delegates to renderDefaultRunModeCombo; viewModes and bean are not used.
        renderDefaultRunModeCombo(output);
    }

    /**
     * Export values 16, 32 and 64 get the longer export labels; every other value falls through to
     * getViewModeLabel.
     */
    private String getDefaultViewModeLabel(int viewMode) {
        String label = "";
        switch (viewMode) {
            case 16:
                label = "[Export to Excel]";
                break;
            case 32:
                label = "[Export to PDF]";
                break;
            case 64:
                label = "[Export to HTML]";
                break;
            default:
                label = getViewModeLabel(viewMode);
        }
        return label;
    }

    /**
     * Renders the mobile specific settings for the document.
     * 
     * @param output the output to which the contents of the properties tab are
     *            rendered
     */
    @Deprecated
    public void renderMobileSection(MarkupOutput output, TabBean bean) {
        // Starts with value "1" and controls disabled; only when the document properties contain
        // the Mobile group are its View value read and the controls enabled.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderMobileSection", new Object[] { output, bean });
        }

        String radioValue = "1";
        int disabled = 1;
        try {
            if (this._rwb != null) {
                // Dereferences the RW instance directly; either exception is logged and the
                // defaults set above stay in effect.
                WebPropertyGroup propGroup = this._rwb.getRWInstance().getDocumentProperties();

                if (propGroup.hasItemByName(PROPERTYSET_NAME_MOBILE)) {
                    // The View value picks the checked radio: "1" checks the first, "2" the
                    // second, and any other value checks neither.
                    radioValue = propGroup.getItemByName(PROPERTYSET_NAME_MOBILE).getItemByName(PROPERTY_MOBILE_VIEW).getValue();
                    disabled = 0;
                }
            }

        } catch (WebObjectsException e) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "renderMobileSection", "error in retrieving property sets from RW instance", e);
        } catch (WebBeanException e) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "renderMobileSection", "error in retrieving RW instance", e);
        }

        // The section title is written before the table, directly to output.
        this.renderTabSectionTitle(output, getDescriptor(5588));

        TagsFactory tagFactory = this.getTagsFactory();
        TableTag table = tagFactory.newTableTag();
        table.setCellPadding(null);
        table.setCellSpacing(null);
        table.setBorder(null);
        table.setCssClass(_cssPrefix + "tabLy");
        CellTag cell = table.addRow().addCell();

        Tag br = this.getTagsFactory().newTag("br");
        cell.addTextChild(getDescriptor(5589));
        cell.addChild(br);

        // Both radios share the name built from the tab id plus "obView", so the browser treats
        // them as one group with at most one selected.
        InputTag radioButton = HTMLHelper.newInputRadio(bean.getTabId() + "obView", "1", radioValue.equals(String.valueOf("1")), newNamespaceEncoder());
        radioButton.setAttribute("id", bean.getTabId() + "obViewTabular");
        radioButton.setAttribute("cmdid", PROPERTY_MOBILE_VIEW);
        if (disabled != 0) {
            radioButton.setAttribute("disabled", "true");
        }
        radioButton.setAttribute("onclick", "ralrerix.bone('" + bean.getTabId() + "').updateCheck(this);");

        Tag label = this.getTagsFactory().newTag("label");
        if (disabled != 0) {
            label.setAttribute("class", "disabledLabel");
        }
        label.addTextChild(" " + this.getDescriptor(5590));
        cell.addChild(radioButton);
        cell.addChild(label);
        cell.addChild(br);

        // The second radio submits "2" and is checked when the stored View value is "2".
        radioButton = HTMLHelper.newInputRadio(bean.getTabId() + "obView", "2", radioValue.equals(String.valueOf("2")), newNamespaceEncoder());
        radioButton.setAttribute("id", bean.getTabId() + "obViewXtab");
        radioButton.setAttribute("cmdid", PROPERTY_MOBILE_VIEW);
        if (disabled != 0) {
            radioButton.setAttribute("disabled", "true");
        }
        radioButton.setAttribute("onclick", "ralrerix.bone('" + ((TabBean) _bean).getTabId() + "').updateCheck(this);");

        label = this.getTagsFactory().newTag("label");
        if (disabled != 0) {
            label.setAttribute("class", "disabledLabel");
        }
        label.addTextChild(" " + this.getDescriptor(5591));
        cell.addChild(radioButton);
        cell.addChild(label);
        cell.addChild(br);

        table.render(output);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderMobileSection");
        }
    }

    /**
     * Values 1, 2 and 4 get localized descriptors, 16, 32 and 64 get bracketed fixed text, and
     * anything else gets "Unavailable".
     */
    private String getViewModeLabel(int mode) {
        String label = "";
        switch (mode) {
            case 1:
                label = getDescriptor(11694);
                break;
            case 2:
                label = getDescriptor(14529);
                break;
            case 4:
                label = getDescriptor(4694);
                break;
            case 16:
                label = "[Excel]";
                break;
            case 32:
                label = "[PDF]";
                break;
            case 64:
                label = "[HTML]";
                break;
            default:
                label = "Unavailable";
        }
        return label;
    }

    /**
     * Renders the javascript links required by this transform.
     * 
     * @param output the output to which the contents of the properties tab are
     *            rendered
     */
    @Override
    public void renderJavascriptLinks(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderJavascriptLinks", output);
        }

        // The base class links are written first; otherProp.js is added only when the bean context
        // is an AppContext.
        super.renderJavascriptLinks(output);
        BeanContext beanCon;
        beanCon = _bean.getBeanContext();
        if (beanCon instanceof AppContext) {
            // Loads the script that defines the class named in scriptClassFrame by
            // initializeJavaScriptAttributes.
            HTMLHelper.generateDynamicScript(output, (AppContext) beanCon, "otherProp.js", "mstrOtherPropTabImplScript");
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderJavascriptLinks");
        }
    }

    @Override
    public Class getSupportedBeanType() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getSupportedBeanType", "Property value");
        }
        // TabBean is the type renderContentsBody casts the bean to.
        return TabBean.class;
    }

    @Override
    public String getDescription() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getDescription", "Property value");
        }
        return "This transform renders the Document properties \"Document\" tab.";
    }

    /**
     * Initializes the CSS classes used for rendering
     */
    @Override
    public void initializeCss() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "initializeCss");
        }
        super.initializeCss();

        // The frame CSS class is prefixed with _cssPrefix; the body class is set to null after the
        // base class initializes its values.
        cssFrame = _cssPrefix + "mstrTabSection";
        cssBody = null;

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "initializeCss");
        }
    }

    /**
     * Initializes the JavaScript variables used for rendering
     */
    @Override
    public void initializeJavaScriptAttributes() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "initializeJavaScriptAttributes");
        }
        super.initializeJavaScriptAttributes();

        // Overrides the values set by the base class, which is why the super call comes first.
        styFrame = "tabSection";
        tyFrame = null;
        scriptClassFrame = "mstrOtherPropTabImpl";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "initializeJavaScriptAttributes");
        }
    }

    /**
     * Writes one option per style in the folder, with the style's ID as value and its name as
     * text, selecting the one whose ID equals currentStyleID; a null folder writes nothing.
     */
    private void renderOptionStyles(MarkupOutput outputStream, WebFolder autoStyles, String currentStyleID) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderOptionStyles", new Object[] { outputStream, autoStyles, currentStyleID });
        }
        if (autoStyles != null) {
            for (int i = 0; i < autoStyles.size(); i++) {
                String id = autoStyles.get(i).getID();

                // With a null currentStyleID, equals is always false, so the blank option stays
                // the only selected one.
                HTMLHelper.generateOPTION(outputStream, 0, id, autoStyles.get(i).getName(), id.equals(currentStyleID), "");
            }
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderOptionStyles");
        }
    }

}
