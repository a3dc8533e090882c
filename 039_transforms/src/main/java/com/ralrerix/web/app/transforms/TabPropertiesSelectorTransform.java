/*
 * Renders the selector properties tab as HTML: dropdowns and checkboxes for the first selected
 * control, a source dropdown, a target cart and a panel-stack dropdown. renderContentsBody uses
 * this layout only when renderLayout returns false. The selected control definitions are resolved
 * once from the frame bean's comma-separated selection string and cached in selectedControls, so
 * every render helper reads the same control. Each input carries a cmdid attribute and an onchange
 * handler that calls ralrerix.bone with the tab ID, so client script can react to changes. Static
 * helpers also collect dataset objects sorted by ID for other callers.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.RWFrameBean;
import com.ralrerix.web.app.beans.TabBean;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebWorkingSet;
import com.ralrerix.web.objects.rw.RWControl;
import com.ralrerix.web.objects.rw.RWControlDef;
import com.ralrerix.web.objects.rw.RWDataSet;
import com.ralrerix.web.objects.rw.RWDataSets;
import com.ralrerix.web.objects.rw.RWDefinition;
import com.ralrerix.web.objects.rw.RWElementSelector;
import com.ralrerix.web.objects.rw.RWPanelStackDef;
import com.ralrerix.web.objects.rw.RWUnitDef;
import com.ralrerix.web.objects.rw.RWUserAttribute;
import com.ralrerix.web.objects.rw.RWUserAttributes;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.LayoutTransform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeSet;

public class TabPropertiesSelectorTransform extends AbstractTabTransform implements LayoutTransform {
    /**
     * Used as the source class name in every log call of this transform.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.TabPropertiesSelectorTransform";
    /**
     * Values written to the cmdid attributes; SelectRenderer also builds element IDs from them as
     * tab ID plus "ob" plus the value, for example "obStyle" after the tab ID.
     */
    private static final String CMDID_ACTION = "Action";
    private static final String CMDID_TARGETS = "Targets";
    private static final String CMDID_SOURCE = "Source";
    private static final String CMDID_STYLE = "Style";
    private static final String CMDID_ALL_ALIAS = "AllAlias";
    private static final String CMDID_ORIENTATION = "Orientation";
    private static final String CMDID_MOUSE_OVER_ACTION = "MouseOverAction";

    private String _scope;

    /**
     * Parallel to the six labels built in renderDHTMLStyleOptions: label i gets value i, so the
     * fourth label is submitted as 5 and the fifth as 3.
     */
    private static int[] dhtmlStyleValues;

    /**
     * Joins an object ID and its type in each source option value, for example an ID followed by
     * "|" and the type number.
     */
    private static String _separator;
    /**
     * Null until the first getSelectedControlDefs call; after that, the same list is reused for
     * the rest of this transform's life.
     */
    private List<RWControlDef> selectedControls;

    static {
        _separator = "|";
        // style values in the order of the style labels shown in the style dropdown
        dhtmlStyleValues = new int[]{0, 1, 2, 5, 3, 6};
    }

    public TabPropertiesSelectorTransform() {
        _scope = String.valueOf(111);
    }

    /**
     * The source section is the fallback when renderLayout reports that it produced nothing.
     */
    public void renderContentsBody(MarkupOutput out) {
        if (!renderLayout(out)) {
            renderSourceSection(out);
        }
    }

    /**
     * Builds one div tree and renders it once at the end, so the order of the addRow calls is the
     * visual order. The target cart and the panel-stack block are both emitted. Their display:none
     * rules are complementary: the cart is hidden when the action type is 3, and the panel stacks
     * are hidden unless it is 3. Exactly one of them is visible.
     */
    public void renderSourceSection(MarkupOutput out) {
        Tag topDiv = getTagsFactory().newDivTag();
        // Appended straight to the output before topDiv renders, so the break comes before the
        // whole table.
        out.append("<br>");
        TableTag attrTagTable = (TableTag) topDiv.addChild(getTagsFactory().newTableTag());
        attrTagTable.setCellPadding(null);
        attrTagTable.setCellSpacing(null);
        attrTagTable.setCssClass(_cssPrefix + "tabSel");

        renderActionOptions(attrTagTable.addRow());
        renderSrcOptions(attrTagTable.addRow());
        renderDHTMLStyleOptions(attrTagTable.addRow());
        renderStyleOrientation(attrTagTable.addRow());
        // The mouse-over checkbox and the flash warning share one full-width row, and that row
        // exists only when the target bean offers the flash feature.
        if (this.isFlashModeAvailable()) {
            CellTag cellTag = attrTagTable.addRow().addCell();
            cellTag.setColSpan("2");
            this.renderMouseOverAction(cellTag.getContent());
            cellTag.getContent().append("&nbsp;&nbsp;");
            this.renderFlashWarning(cellTag.getContent());
        }

        CellTag cell = attrTagTable.addRow().addCell();
        cell.setColSpan("2");
        // The ShowAll checkbox is disabled exactly when the action type is 3. Its checked state
        // also drives whether the AllAlias controls below are enabled.
        renderSingleOption(cell.getContent(),
                "ShowAll", isShowAllSet(), getDescriptor(4741),
                renderShowAllDisabled(), false);
        CellTag allAliasCell = attrTagTable.addRow().addCell();
        allAliasCell.setColSpan("2");

        this.renderAllAliasSetting(allAliasCell.getContent());
        this.renderMultiSelectOption(attrTagTable);
        this.renderAutoSync(attrTagTable);
        this.renderTargetSelectionCart(topDiv.addChild(getTagsFactory().newDivTag()).getContent());
        this.renderPanelStackOptions(topDiv.addChild(getTagsFactory().newDivTag()));

        topDiv.render(out);
    }

    /**
     * The checkbox is disabled when the action type is 3, when the control cannot multi-select, or
     * when its style is 4. Style 4 is the extra value that renderDHTMLStyleOptions offers only for
     * actions other than 3 and 8.
     */
    private void renderMultiSelectOption(TableTag attrTagTable) {
        CellTag cellTag = attrTagTable.addRow().addCell();
        cellTag.setColSpan("2");
        boolean isDisabled = getActionTypeOfSelection() == 3 || !getSelectedControlDef().canMultiSelect() || getSelectedControlDef().getStyle() == 4;

        renderSingleOption(cellTag.getContent(),
                "MultiSelect", getSelectedControlDef().isMultiSelect(),
                getDescriptor(4742), isDisabled, false);
    }

    /**
     * The checkbox is checked only when the auto-sync mode equals 3. Unlike the other rows it
     * spans four columns and is never disabled.
     */
    private void renderAutoSync(TableTag attrTagTable) {
        CellTag cellTag = attrTagTable.addRow().addCell();
        cellTag.setColSpan("4");
        boolean isChecked = getSelectedControlDef().getAutoSyncMode() == 3;

        renderSingleOption(cellTag.getContent(),
                "AutoSync", isChecked, getDescriptor(5093), false, false);
    }

    private boolean isFlashModeAvailable() {
        // The null check on the target bean comes first, so a tab without a target simply reports
        // the feature as unavailable.
        return getTabBean().getTargetBean() != null && getTabBean().getTargetBean().isFeatureAvailable("rw-flash-view-mode-available");
    }

    /**
     * Renders a label and a text input bound to the AllAlias command. Both are disabled while
     * ShowAll is off, which keeps them in step with the checkbox. The input ID is the tab ID plus
     * "obAllAlias", matching the label's for/id pairing. Edits are sent through updateText rather
     * than updateDropdown.
     */
    public void renderAllAliasSetting(MarkupOutput out) {
        Tag label = getTagsFactory().newTag("label");
        label.setAttribute("for", "AllAlias");
        label.setAttribute("id", ((TabBean) _bean).getTabId() + "obAllAlias_label");
        label.addTextChild(getDescriptor(4851));
        label.addTextChild("&nbsp;");
        if (!isShowAllSet()) {
            label.setAttribute("class", "disabledLabel");
        }

        out.append("&nbsp;&nbsp;");
        label.render(out);
        InputTag inputTag = HTMLHelper.newInputText(((TabBean) _bean).getTabId() + "obAllAlias", getAllAlias(), "25", "250", newNamespaceEncoder());
        if (!isShowAllSet()) {
            inputTag.setAttribute("disabled", "1");
        }
        inputTag.setAttribute("cmdid", "AllAlias");
        inputTag.setAttribute("onchange", "ralrerix.bone('" + ((TabBean) _bean).getTabId() + "').updateText(this);");
        inputTag.render(out);
    }

    /**
     * The orientation dropdown is disabled for styles 0 and 2.
     */
    private boolean selectionStyleRestrictsOrientation() {
        int style = getSelectedControlDef().getStyle();
        return style == 0 || style == 2;
    }

    private boolean renderShowAllDisabled() {
        return getActionTypeOfSelection() == 3;
    }

    private boolean isShowAllSet() {
        return getSelectedControlDef().isShowAll();
    }

    /**
     * Maps a null alias to an empty string, so the text input always receives a value.
     */
    private String getAllAlias() {
        String allAlias = getSelectedControlDef().getAllAlias();
        return allAlias != null ? allAlias : "";
    }

    /**
     * Offers values 1, 2 and 3, and preselects the control's type. A type outside that set, such
     * as 8, leaves no option marked as selected.
     */
    private void renderActionOptions(RowTag tr) {
        SelectRenderer renderer = new SelectRenderer(tr, CMDID_ACTION, getDescriptor(4743), false, getActionTypeOfSelection());
        renderer.populate(new String[]{getDescriptor(4749), getDescriptor(4744), getDescriptor(4745)}, new int[]{1, 2, 3});
    }


    private void renderDHTMLStyleOptions(RowTag tr) {
        String[] labels = new String[]{getDescriptor(4729), getDescriptor(4730), getDescriptor(4731), getDescriptor(4734), getDescriptor(4732), getDescriptor(4735)};
        // The current style is the preselected value.
        SelectRenderer renderer = new SelectRenderer(tr, CMDID_STYLE, getDescriptor(5029), false, getSelectedControlDef().getStyle());

        // The second populate call below reuses the same select, because SelectRenderer creates it
        // only on the first call. The extra option is therefore appended after the six standard
        // ones.
        renderer.populate(labels, dhtmlStyleValues);
        int actionType = getActionTypeOfSelection();
        if (actionType != 3 && actionType != 8) {
            renderer.populate(new String[]{getDescriptor(4733)}, new int[]{4});
        }

    }

    /**
     * Reads the stored orientation from the control's format. If the lookup throws, the value
     * stays 0 and the first option is preselected.
     */
    private void renderStyleOrientation(RowTag tr) {
        int orientation = 0;
        try {
            orientation = getSelectedControlDef().getFormat().getIntValue("FormattingSelector", "Orientation");
        } catch (MSTRCheckedException e) {
        }
        SelectRenderer renderer = new SelectRenderer(tr,
                CMDID_ORIENTATION, getDescriptor(2879),
                selectionStyleRestrictsOrientation(), orientation);
        renderer.populate(new String[]{getDescriptor(3692), getDescriptor(3691)},
                new int[]{0, 1});
    }

    /**
     * The checkbox is checked when the stored mouse-over value is nonzero. A failed lookup leaves
     * 0, so the box renders unchecked.
     */
    private void renderMouseOverAction(MarkupOutput out) {
        int mouseOverAction = 0;

        try {
            mouseOverAction = getSelectedControlDef().getFormat().getIntValue("FormattingSelector", "MouseOverAction");
        } catch (MSTRCheckedException e) {
        }

        renderSingleOption(out, CMDID_MOUSE_OVER_ACTION,
                mouseOverAction != 0,
                getDescriptor(4936), false, false);

    }

    /**
     * Splits the frame's selection string on commas, skips empty tokens and looks up each ID in
     * the document definition. It keeps only the units that are found. A unit that fails to
     * resolve, or that is not an RWControlDef (the cast throws inside the try), is logged and
     * skipped. If the definition itself cannot be read, the list is already cached, so it stays
     * empty for every later call.
     */
    private List getSelectedControlDefs() {
        if (selectedControls != null)
            return selectedControls;
        selectedControls = new ArrayList();
        RWFrameBean _frameBean = (RWFrameBean) _bean.getRoot().searchChild("rwframe");
        // This local String shadows the field of the same name. The list is reached through
        // this.selectedControls below.
        String selectedControls = _frameBean.getSelections();
        RWBean _objEditor = (RWBean) _frameBean
                .getChildByType(1024);
        RWDefinition rwDef;
        try {
            rwDef = _objEditor.getRWInstance().getDefinition();
        } catch (MSTRCheckedException e) {
            Log.logger
                    .logp(
                            Level.WARNING,
                            TabPropertiesSelectorTransform.CLASS_NAME,
                            "getSelectedControlDefs",
                            "Could not check if selector is new or existing", e);
            return this.selectedControls;
        }
        StringTokenizer st = new StringTokenizer(selectedControls, ",");
        while (st.hasMoreTokens()) {
            String id = st.nextToken();
            if (StringUtils.isNotEmpty(id)) {
                RWControlDef def = null;
                try {
                    def = (RWControlDef) rwDef.findUnit(id);
                } catch (Exception ie) {
                    Log
                            .logger
                            .logp(
                                    Level.WARNING,
                                    TabPropertiesSelectorTransform.CLASS_NAME,
                                    "getSelectedControlDefs",
                                    "Could not check if selector is new or existing",
                                    ie);
                }
                if (def != null) {
                    this.selectedControls.add(def);
                }
            }
        }
        return this.selectedControls;
    }

    /**
     * The control's type selects which controls are enabled or shown throughout the tab. 1 enables
     * the source dropdown, and 3 switches from the target cart to the panel stacks.
     */
    private int getActionTypeOfSelection() {
        return getSelectedControl().getType();
    }

    /**
     * Renders the source label and dropdown, disabled unless the action type is 1. For type 1, a
     * placeholder with an empty value is added and preselected in two cases: when no source is
     * set, or when the set source ID is not among the available IDs. The available sources follow
     * as options sorted by alias.
     */
    private void renderSrcOptions(RowTag tr) {
        CellTag labelTag = tr.addCell();
        Tag label = getLabelTag(CMDID_SOURCE, getDescriptor(3689));
        labelTag.addChild(label);
        Tag srcTag = (tr.addCell()).addChild(getTagsFactory().newDivTag());
        srcTag.setId(((TabBean) _bean).getTabId() + "divSource");

        Tag selectDivTag = srcTag.addChild(getTagsFactory().newDivTag());
        selectDivTag.setCssClass("selectDiv");
        SelectTag selectTag = (SelectTag) selectDivTag.addChild(getTagsFactory().newSelectTag());

        selectTag.setAttribute("cmdid", CMDID_SOURCE);
        selectTag.setId(((TabBean) _bean).getTabId() + "obSource");
        selectTag.setAttribute("onchange", "ralrerix.bone('" + ((TabBean) _bean).getTabId() + "').updateDropdown(this);");

        // The dropdown stays in the page even when disabled. Only its label style and its disabled
        // attribute change.
        if (getActionTypeOfSelection() != 1) {
            label.setAttribute("class", "disabledLabel");
            selectTag.setAttribute("disabled", "true");
        }

        SrcInfo srcInfo = getAvailableSources();
        String selected = getSelectedSource();
        Tag option = null;

        if (getActionTypeOfSelection() == 1) {
            int errorMsgID = -1;

            if (StringUtils.isEmpty(selected)) {
                errorMsgID = 181;
            } else if (!srcInfo.srcIds.contains(selected)) {
                errorMsgID = 4994;
            }

            if (errorMsgID != -1) {
                option = selectTag.addOption();
                option.setAttribute("value", "");
                option.getContent().append(getDescriptor(errorMsgID));
                option.setAttribute("selected", "true");
            }

        }

        for (Object srcObject : srcInfo.srcObjects) {
            SrcObject src = (SrcObject) srcObject;
            String value = src.oi.getID() + _separator + src.oi.getType();
            option = selectTag.addOption();
            option.setAttribute("value", value);
            option.getContent().appendHtml(src.alias);

            // Matching uses the ID alone; the type part of the option value is ignored.
            if (StringUtils.isNotEmpty(selected) && selected.equals(src.oi.getID())) {
                option.setAttribute("selected", "true");
            }
        }

    }

    /**
     * Walks every dataset's working-set objects and keeps those that pass allowedTypeForSelector.
     * IDs are deduplicated across datasets, so the first dataset's alias wins. If a checked
     * exception occurs, whatever was collected so far is still sorted and returned.
     */
    private SrcInfo getAvailableSources() {
        SrcInfo srcInfo = new SrcInfo();
        try {
            RWBean rwBean = ((RWBean) _bean.getRoot().getChildByType(1024));
            RWDefinition tabContainer = rwBean.getRWInstance().getDefinition();
            RWDataSets dataSets = tabContainer.getDataSets();
            int n = dataSets.size();
            for (int i = 0; i < n; i++) {
                RWDataSet ds = dataSets.get(i);
                WebWorkingSet workingSet = ds.getWorkingSet();

                WebFolder wf = workingSet.getWorkingSetObjects();
                int m = wf.size();
                for (int j = 0; j < m; j++) {
                    WebObjectInfo oi = wf.get(j);
                    if (allowedTypeForSelector(oi)) {

                        // The ID is recorded before the alias check. An object with an empty alias
                        // therefore counts as available in renderSrcOptions, but it gets no option
                        // of its own.
                        if (!srcInfo.srcIds.contains(oi.getID())) {
                            srcInfo.srcIds.add(oi.getID());
                            String alias = workingSet.getAlias(oi);

                            if (StringUtils.isNotEmpty(alias)) {
                                srcInfo.srcObjects.add(new SrcObject(oi, alias));
                            }
                        }
                    }
                }
            }
        } catch (MSTRCheckedException mex) {
        }
        // Sorts the sources by alias through SrcObject.compareTo. The sort is stable, so equal
        // aliases keep the order in which they were found.
        Collections.sort(srcInfo.srcObjects);
        return srcInfo;
    }

    private boolean allowedTypeForSelector(WebObjectInfo oi) {
        // Accepts type 12, type 47, or type 1 with subtype 257. getSetOfAttributes repeats the
        // same test inline.
        return oi != null
                && (oi.getType() == 12
                || (oi.getType() == 1 && oi.getSubType() == 257) || oi.getType() == 47);
    }

    /**
     * Returns {object info, alias} pairs ordered by object ID. The TreeSet comparator looks only
     * at element 0's ID, so an ID seen again is not added, and the first pair found is kept.
     * Working-set objects need a non-empty name, while user attributes are added with their own
     * name as the label. A checked exception returns the pairs gathered so far.
     */
    public static SortedSet getSetOfAttributes(RWBean rb) {

        SortedSet<Object[]> attributeSet = new TreeSet<Object[]>(
                new Comparator<Object>() {
                    public int compare(Object o1, Object o2) {
                        Object oi1 = ((Object[]) o1)[0];
                        Object oi2 = ((Object[]) o2)[0];

                        return ((WebObjectInfo) oi1).getID().compareTo(
                                ((WebObjectInfo) oi2).getID());
                    }
                });

        try {
            RWDefinition defn = rb.getRWInstance().getDefinition();
            RWDataSets datasets = defn.getDataSets();
            int numberDatasets = datasets.size();
            for (int j = 0; j < numberDatasets; j++) {
                RWDataSet dataset = datasets.get(j);
                WebWorkingSet workingSet = dataset.getWorkingSet();
                WebFolder wf = workingSet.getWorkingSetObjects();
                int numberObjects = wf.size();

                for (int i = 0; i < numberObjects; i++) {
                    WebObjectInfo oi = wf.get(i);
                    if (oi != null
                            && (oi.getType() == 12
                            || (oi.getType() == 1
                            && oi.getSubType() == 257) || oi
                            .getType() == 47)) {

                        if (StringUtils.isNotEmpty(oi.getName())) {
                            attributeSet.add(new Object[]{oi, workingSet
                                    .getAlias(oi)});
                        }
                    }
                }

                RWUserAttributes userAttrs = dataset.getUserAttributes();
                // The null test sits in the loop condition, so a dataset without user attributes
                // adds nothing.
                for (int i = 0; userAttrs != null && i < userAttrs.size(); i++) {
                    RWUserAttribute userAttr = (RWUserAttribute) userAttrs
                            .get(i);
                    WebObjectInfo woi = userAttr.getAttribute();
                    attributeSet.add(new Object[]{woi, woi.getName()});
                }
            }
        } catch (MSTRCheckedException e) {
        }

        return attributeSet;
    }

    /**
     * Collects working-set objects of type 4 that have a non-empty name, ordered by ID with
     * duplicate IDs dropped. A checked exception returns what was gathered so far.
     */
    public static SortedSet getSetOfMetrics(RWBean rb) {

        SortedSet attributeSet = new TreeSet(new Comparator<WebObjectInfo>() {
            public int compare(WebObjectInfo o1, WebObjectInfo o2) {
                return o1.getID().compareTo(o2.getID());
            }
        });

        try {
            RWDefinition defn = rb.getRWInstance().getDefinition();
            RWDataSets datasets = defn.getDataSets();
            int numberDatasets = datasets.size();
            for (int j = 0; j < numberDatasets; j++) {
                RWDataSet dataset = datasets.get(j);
                WebWorkingSet workingSet = dataset.getWorkingSet();
                WebFolder wf = workingSet.getWorkingSetObjects();
                int numberObjects = wf.size();

                for (int i = 0; i < numberObjects; i++) {
                    WebObjectInfo oi = wf.get(i);
                    if (oi != null && oi.getType() == 4) {
                        if (StringUtils.isNotEmpty(oi.getName())) {
                            attributeSet.add(oi);
                        }
                    }
                }
            }
        } catch (MSTRCheckedException e) {
        }

        return attributeSet;
    }

    /**
     * Renders the panel-stack dropdown inside a div that is hidden unless the action type is 3. An
     * empty-valued first option, labelled with descriptor 181, is followed by one option per
     * panel-stack unit in the document.
     */
    private void renderPanelStackOptions(Tag tr) {
        Tag outerTag = tr.addChild(getTagsFactory().newDivTag());
        outerTag.setId(((TabBean) _bean).getTabId() + "divPanelStacks");
        if (getActionTypeOfSelection() != 3)
            outerTag.setStyle("display:none");
        TableTag innerTab = (TableTag) outerTag.addChild(getTagsFactory().newTableTag());
        innerTab.setCellPadding(null);
        innerTab.setCellSpacing(null);
        innerTab.setCssClass(_cssPrefix + "tabSel");
        RowTag trPS = innerTab.addRow();
        CellTag tdPS = trPS.addCell();
        tdPS.addTextChild(getDescriptor(4746));

        tdPS = trPS.addCell();
        Tag selectDivTag = tdPS.addChild(getTagsFactory().newDivTag());
        selectDivTag.setCssClass("selectDiv");
        SelectTag sel_PS = (SelectTag) selectDivTag.addChild(getTagsFactory().newSelectTag());

        RWUnitDef[] panelStacks;

        sel_PS.setAttribute("cmdid", "TargetPanelStack");
        sel_PS.setId(((TabBean) _bean).getTabId() + "obPanelStacks");
        sel_PS.setAttribute("onchange",
                "ralrerix.bone('" + ((TabBean) _bean).getTabId() + "').updateDropdown(this);");

        String selectedPS = null;
        if (getActionTypeOfSelection() == 3) {
            // Only the key of the control's first target is used, and only when the control has at
            // least one target.
            selectedPS = getSelectedControl().getTargetCount() > 0 ? getSelectedControl()
                    .getTarget(0).getKey()
                    : null;
        }

        panelStacks = getDocumentPanelStacks();

        Tag option = sel_PS.addOption();
        option.setAttribute("value", "");
        option.getContent().append(getDescriptor(181));
        for (int i = 0; i < panelStacks.length; i++) {
            RWPanelStackDef def = (RWPanelStackDef) panelStacks[i];
            option = sel_PS.addOption();
            option.setAttribute("value", def.getKey());
            option.getContent().appendHtml(def.getName());

            // When selectedPS is null this comparison is false for every stack, so no option is
            // marked and the empty first option is shown.
            if (def.getKey().equals(selectedPS)) {
                option.setAttribute("selected", "true");
            }
        }
    }

    /**
     * Fetches the units of type 8 from the document definition. A checked exception is rethrown as
     * MSTRUncheckedException, so here a failure stops the rendering, unlike the helpers that
     * swallow errors.
     */
    private RWUnitDef[] getDocumentPanelStacks() {
        try {
            RWDefinition _objRWDef = ((RWBean) _bean.getRoot().getChildByType(1024)).getRWInstance().getDefinition();
            return _objRWDef.findUnitsByType(8);
        } catch (MSTRCheckedException e) {
            throw new MSTRUncheckedException(e);
        }
    }

    /**
     * Returns the source ID only for action type 1, and an empty string otherwise. A
     * RuntimeException while reading the source, which includes a failed cast to
     * RWElementSelector, is logged and also yields an empty string.
     */
    private String getSelectedSource() {
        String selectedSrc = "";
        if (getActionTypeOfSelection() == 1) {
            WebObjectInfo src = null;
            try {
                src = ((RWElementSelector) getSelectedControl()).getSource();
            } catch (RuntimeException mre) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getSelectedSource",
                        mre.getMessage());
            }
            if (src != null) {
                selectedSrc = src.getID();
            }
        }
        return selectedSrc;
    }

    /**
     * Renders the available/selected target lists through SelectorTargetsCartRenderer for the
     * selected control. The div is hidden when the action type is 3, when the panel stacks take
     * its place.
     */
    private void renderTargetSelectionCart(MarkupOutput out) {
        Tag divAllTag = getTagsFactory().newDivTag();
        divAllTag.setAttribute("cmdid", CMDID_TARGETS);
        divAllTag.setId(((TabBean) _bean).getTabId() + "obTargets");
        divAllTag.setCssClass("targetDiv");

        divAllTag.getContent().append("<br>");

        SelectorTargetsCartRenderer targetsRenderer = new SelectorTargetsCartRenderer(
                this);
        String updFunCall = "ralrerix.bone('" + ((TabBean) _bean).getTabId() + "').";

        String SELECTED = "SelectedTargets";

        // Both arrays call updateCartSelections with the same two list IDs and differ only in the
        // last flag: false for add and true for remove. The quoted IDs must match the ones passed
        // to setAvailableID and setSelectedID below.
        String[] addJS = new String[]{updFunCall + "updateCartSelections",
                "'AvailableTargets'", "'" + SELECTED + "'", "false"};

        String[] removeJS = new String[]{updFunCall + "updateCartSelections",
                "'AvailableTargets'", "'" + SELECTED + "'", "true"};

        targetsRenderer.setAddJS(addJS);
        targetsRenderer.setRemoveJS(removeJS);
        targetsRenderer.setAvailableID("AvailableTargets");
        targetsRenderer.setSelectedID(SELECTED);

        targetsRenderer.render(getSelectedControl(), divAllTag.getContent());

        if (getActionTypeOfSelection() == 3)
            divAllTag.setStyle("display:none");
        divAllTag.render(out);
    }

    /**
     * Every setting on the tab reflects only the first resolved selection. This requires at least
     * one entry, because get(0) on an empty list throws IndexOutOfBoundsException.
     */
    private RWControlDef getSelectedControlDef() {
        return (RWControlDef) getSelectedControlDefs().get(0);
    }

    private RWControl getSelectedControl() {
        return getSelectedControlDef().getControl();
    }

    /**
     * srcIds serves for deduplication and the membership check in renderSrcOptions, and srcObjects
     * supplies the options in display order.
     */
    private static class SrcInfo {
        List<SrcObject> srcObjects = new ArrayList<>();
        Set<String> srcIds = new HashSet<>();
    }

    /**
     * Ordering, equality and hashing all use the alias alone, so two sources with different IDs
     * but the same alias compare as equal. compareTo expects a non-null alias, which holds because
     * only non-empty aliases are added.
     */
    private static class SrcObject implements Comparable {
        WebObjectInfo oi;
        String alias;

        SrcObject(WebObjectInfo oi, String alias) {
            this.oi = oi;
            this.alias = alias;
        }

        public int compareTo(Object o) {
            return this.alias.compareTo(((SrcObject) o).alias);
        }

        public int hashCode() {
            return alias.hashCode();
        }

        public boolean equals(Object o) {
            if (o instanceof SrcObject) {
                return alias == null ? ((SrcObject) o).alias == null : alias
                        .equals(((SrcObject) o).alias);
            } else
                return false;
        }
    }

    /**
     * Renders one label/select pair into a row. The select is created lazily on the first populate
     * call, so repeated calls append options to the same select. An option is marked selected when
     * its value equals selectedValue.
     */
    private class SelectRenderer {
        private String cmdId;
        private String label;
        private boolean isDisabled;
        private int selectedValue;
        private SelectTag select;
        private RowTag tr;


        SelectRenderer(RowTag tr, String cmdId, String label,
                       boolean isDisabled, int selectedValue) {

            this.cmdId = cmdId;
            this.label = label;
            this.isDisabled = isDisabled;
            this.selectedValue = selectedValue;
            this.tr = tr;
        }

        private void create() {
            CellTag labelTag = tr.addCell();
            // The label text gets a trailing " :" appended here, unlike the source label.
            Tag label = getLabelTag(cmdId, this.label + " :");
            labelTag.addChild(label);
            Tag selectDivTag = (tr.addCell()).addChild(getTagsFactory().newDivTag());
            selectDivTag.setCssClass("selectDiv");
            select = getTagsFactory().newSelectTag();

            select.setAttribute("id", ((TabBean) _bean).getTabId() + "ob" + cmdId);
            select.setAttribute("cmdid", cmdId);
            select.setAttribute("onchange", "ralrerix.bone('" + ((TabBean) _bean).getTabId() + "').updateDropdown(this);");

            if (isDisabled) {
                label.setAttribute("class", "disabledLabel");
                select.setAttribute("disabled", "true");
            }

            selectDivTag.addChild(select);

        }

        void populate(String labels[], int[] values) {
            // Labels and values are paired by index, so unequal lengths are rejected before
            // anything is rendered.
            if (labels.length != values.length) {
                throw new IllegalArgumentException(
                        "Mismatch in the length of descriptors and values passed for rendering select box");
            }

            if (select == null) {
                create();
            }

            int size = labels.length;
            for (int i = 0; i < size; i++) {
                Tag op = select.addOption();
                op.getContent().append(labels[i]);
                op.setAttribute("value", String.valueOf(values[i]));

                if (selectedValue == values[i]) {
                    op.setAttribute("selected", "1");
                }
            }
        }
    }

    public Class getSupportedBeanType() {
        return TabBean.class;
    }

    public String getDescription() {
        return "This transform renders the content of the Selector Tab.";
    }

    public void initializeTransform(Transformable t) {
        super.initializeTransform(t);
    }

    public void initializeCss() {
        super.initializeCss();
        // Replaces the inherited frame class with the tab-section class and clears the body class.
        cssFrame = _cssPrefix + "mstrTabSection";
        cssBody = null;
    }

    public void initializeJavaScriptAttributes() {
        super.initializeJavaScriptAttributes();
        styFrame = "tabSection";
        tyFrame = null;
        // Names the client-side implementation for this tab. selectorProp.js is loaded in
        // renderJavascriptLinks under the key "mstrSelectorPropTabImplScript".
        scriptClassFrame = "mstrSelectorPropTabImpl";
    }

    @Override
    public void renderJavascriptLinks(MarkupOutput output) {
        super.renderJavascriptLinks(output);

        AppContext appContext = this.getAppContext();
        // Without an application context only the inherited links are written, and the cart and
        // selector scripts are not loaded.
        if (appContext != null) {
            HTMLHelper.generateDynamicScript(output, appContext, "Cart.js", "cartScript");
            HTMLHelper.generateDynamicScript(output, appContext, "selectorProp.js", "mstrSelectorPropTabImplScript");
        }
    }
}
