/*
 * Renders the properties dialog for one group-by of a document section as HTML form controls, and
 * passes one flag to the client script. initializeTransform stores the editor bean and its
 * group-by, and marks the group a detail group when its level is 100. renderEditorContents then
 * checks that the group-by and the apply event exist, and renders one of two sets of controls.
 * Each control reads its current value from the format properties of the group-by's section. Its
 * input is named by an argument name of the apply event, and a label is bound to it. The
 * preventAllFromHiding flag is computed while the contents render and is handed to the client
 * through renderJavascript.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.GroupbyPropertiesEditorBean;
import com.ralrerix.web.app.gui.Editor;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebWorkingSet;
import com.ralrerix.web.objects.rw.RWDataSet;
import com.ralrerix.web.objects.rw.RWGroupBy;
import com.ralrerix.web.objects.rw.RWSection;
import com.ralrerix.web.objects.rw.RWSectionDef;
import com.ralrerix.web.objects.rw.RWSubtotals;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameterAnnotation;

import java.util.List;

public class GroupbyPropertiesEditorTransform extends AbstractEditorTransform {
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.GroupbyPropertiesEditorTransform";
    /**
     * Set in initializeTransform, as is _groupBy. Every render method reads both, so
     * initializeTransform has to run before any rendering.
     */
    private GroupbyPropertiesEditorBean _gbe;
    private RWGroupBy _groupBy;
    private boolean _isDetailGroup = false;
    /**
     * Starts true and is cleared in renderEditorContents only when a visible section exists
     * outside this group-by. renderJavascript sends whatever value it holds at that moment, so it
     * stays true if the contents were never rendered.
     */
    private boolean preventAllFromHiding = true;
    

    public GroupbyPropertiesEditorTransform() {
        // Names the client-side class for this editor, and annotates the title parameter so that
        // getEditorTitle can read a caller-supplied title.
        scriptClass.setValue("mstrGroupbyPropsImpl");
        setAnnotation(titleLabelID, FormalParameterAnnotation.USABLE);
    }

    public void initializeTransform(Transformable target) {
        super.initializeTransform(target);
        // The cast relies on the bean type that getSupportedBeanType reports. A null group-by
        // leaves _isDetailGroup false, and renderEditorContents then shows an error instead of
        // controls.
        _gbe = (GroupbyPropertiesEditorBean) target;
        _groupBy = _gbe.getGroupBy();
        if (_groupBy != null) {
            _isDetailGroup = _groupBy.getLevel() == 100;
        }
        
        addDynamicScriptFile("mstrGroupbyProps.js", "mstrGroupbyPropsImplScript");
    }

    /**
     * Every control uses argument names of this event as its input name and label target, so a
     * null result makes renderEditorContents show an error instead of rendering.
     */
    public WebEvent getApplyEvent() {
        return _gbe.getWebEvent(70001);
    }

    public void renderEditorContents(MarkupOutput m) {
        if (_groupBy == null) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "renderEditorContents", "Groupby for properties editor is null (key: " + _gbe.getGroupByKey() + ").");
            displayError(m, CLASS_NAME, "",null, null, getDescriptor(3223), true);
        } else {
            // Checked before rendering because every render helper calls getArgumentName on this
            // event.
            if (getApplyEvent() == null) {
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "renderEditorContents", "Apply changes event is null (key: " + _gbe.getGroupByKey() + ").");
                displayError(m, CLASS_NAME, "",null, null, getDescriptor(3223), true);
            } else {
                List sections = null;
                RWSectionsVisitor visitor = new RWSectionsVisitor();
                try {
                    // A failure is displayed as an error but rendering goes on. sections stays
                    // null, so the visibility scan is skipped and preventAllFromHiding remains
                    // true.
                    sections = visitor.getSections((RWBean) _gbe.getTargetBean(), false);
                } catch (WebBeanException e) {
                    displayError(m, CLASS_NAME, "renderEditorContents", e);
                }
                if (sections != null) {
                    // Hiding is allowed when a visible section exists outside this group by
                    for (int i = 0; i < sections.size(); i++) {
                        RWSection section = (RWSection) sections.get(i);
                        // Example: a section whose parent is another group-by and whose Visible
                        // value is "-1" clears the flag and ends the scan. "-1" is also the
                        // default when the property is unset. Sections whose parent is this
                        // group-by never count.
                        if (!_groupBy.getKey().equals(section.getParent().getDefinition().getKey()) &&
                                "-1".equals(section.getDefinition().getFormat().getValue("FormattingAppearance", "Visible",
                                        "-1"))) { 
                            preventAllFromHiding = false;
                            break;
                        }
                    }
                }
                // When renderLayout returns true, a layout has already produced the contents, so
                // the default controls below are skipped.
                if (!renderLayout(m)) {
                    // A detail group gets only the two orientation checkboxes and section
                    // visibility, separated by a horizontal rule. Other groups get page-by style,
                    // visibility, orientation, subtotals and the PDF and Excel fieldsets, in that
                    // order.
                    if(isDetailGroup()) {
                        renderDetailHeaderFooterOrientation(m);
                        renderDetailOrientation(m);
                        getTagsFactory().newTag("hr").render(m);
                        renderSectionVisibility(m);
                    } else {
                        renderPageByStyle(m);
                        renderSectionVisibility(m);
                        renderGroupOrientation(m);
                        renderSubtotalSettings(m);
                        renderPDFSection(m);
                        renderExcelSection(m);                                                
                    }
                }
            }
        }
    }
    
    private void renderSubtotalSettings(MarkupOutput m) {
        Tag dlgDiv = getTagsFactory().newDivTag();
        RWSubtotals subtotals = _groupBy.getSubtotals();
        dlgDiv.setId(getID() + "SubtotalSettings"); 
        String id = this.getApplyEvent().getArgumentName(70011);
        // The checkbox starts checked from the show-total setting of the subtotals, and when
        // ticked it submits "1" under argument 70011.
        InputTag inputTag = HTMLHelper.newInputCheck(id, "1", subtotals.getShowTotal(), this.newNamespaceEncoder());
        dlgDiv.addChild(inputTag);
        Tag display = dlgDiv.addChild("label");
        display.setAttribute("for", id);
        display.getContent().append(getDescriptor(2118));
        dlgDiv.render(m);
    }
    
    protected void renderPDFSection(MarkupOutput m){
        // Each helper writes into the fieldset's content, so its checkbox appears after the legend
        // and the whole fieldset renders at once.
        Tag div = getFieldSetTag(getDescriptor(1877));
        renderKeepTogether(div.getContent());
        renderPageBreak(div.getContent());
        renderPageRestart(div.getContent());

        div.render(m);
    }

    protected void renderExcelSection(MarkupOutput m){
        Tag div = getFieldSetTag(getDescriptor(3958));
        // The Excel fieldset holds only the sheet-break option, written into its content after the
        // legend.
        renderSheetBreak(div.getContent());

        div.render(m);
    }
    
    private Tag getFieldSetTag(String title) {
        Tag fieldSetTag = getTagsFactory().newTag("fieldset");
        fieldSetTag.setId(getID() + "fieldset");
        Tag legend = fieldSetTag.addChild("legend");
        legend.addTextChild(title);
        return fieldSetTag;
    }

    protected void initEditor(Editor editor) {
        super.initEditor(editor);
    }

    /**
     * Returns the title of the editor: the details title for a detail group, otherwise the
     * given title parameter, or a default title with the unit's alias if none is given.
     * @return The editor title.
     */
    protected String getEditorTitle() {
        // For a non-detail group, a non-empty title parameter is itself used as the descriptor
        // key. When it is empty, the "##" in the default text is replaced by the HTML-encoded
        // alias of the unit's target.
        String title = getStringValue(titleLabelID);
        if (_isDetailGroup) {
            title = getDescriptor(4000);
        } else if (StringUtils.isEmpty(title) && _groupBy != null) {
            title = StringUtils.replaceString(getDescriptor(3645), "##", HTMLHelper.encode(getAlias(_groupBy.getUnit().getTarget())));
        } else {
            title = getDescriptor(title);
        }
        return title;
    }
    
    private String getAlias(WebObjectInfo oi) {
        // The object's name is the fallback. It is kept when no working set is found, or when the
        // working set throws IllegalArgumentException for the object, which is logged as a
        // warning.
        String uniqueName = oi.getName();
        WebWorkingSet ws = getWorkingSet();
        if (ws != null) {
            try {
                uniqueName = ws.getAlias(oi);                
            } catch (IllegalArgumentException e) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getAlias", "Didn't find object '" + uniqueName 
                        + "' within the dataset. It might have been removed. Will use object's name.", e);
            }
        }
        return uniqueName;
    }
    
    private WebWorkingSet getWorkingSet() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getWorkingSet");
        }
        WebWorkingSet ws = null;
        try {
            // Walks from the target bean through its instance and definition to the default data
            // set. A null data set, or either caught exception, leaves ws null, and getAlias then
            // falls back to the object name.
            RWDataSet dataSet = ((RWBean) _gbe.getTargetBean()).getRWInstance().getDefinition().getDataSets().getDefault();
            if (dataSet != null) {
                ws = dataSet.getWorkingSet();
            }
        } catch (WebBeanException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getWorkingSet", "Cannot retrieve RWInstance to read the unit alias. Will use object's name.", e);
        } catch (WebObjectsException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getWorkingSet", "Cannot retrieve datasets from rwd-definition to read the unit alias. Will use object's name.", e);
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getWorkingSet", ws);
        }
        return ws;
    }
    
    protected void renderKeepTogether(MarkupOutput m) {
        Tag dlgDiv = getTagsFactory().newDivTag();
        // The default is "0" when the property is unset, so the box starts clear. It is checked
        // only when the stored value is exactly "1".
        String strKeepGroupTogether = _groupBy.getSection().getFormat().getValue("FormattingGroup", "KeepGroupTogether",
                "0");
        dlgDiv.setId(getID() + "KeepTogether");
        dlgDiv.addChild(HTMLHelper.newInputCheck(getApplyEvent().getArgumentName(70001), "1", "1".equals(strKeepGroupTogether),
                        newNamespaceEncoder()));

        Tag display = dlgDiv.addChild("label");
        display.setAttribute("for", getApplyEvent().getArgumentName(70001));
        display.getContent().append(getDescriptor(3683));
        dlgDiv.render(m);
    }

    protected void renderPageBreak(MarkupOutput m) {
        Tag dlgDiv = getTagsFactory().newDivTag();
        // A stored value of "-1" checks the box. The "0" default, or any other value, leaves it
        // clear.
        String breakBetweenGroups = _groupBy.getSection().getFormat().getValue("FormattingGroup",
                "PageBreakBetweenGroups", "0");
        dlgDiv.setId(getID() + "PageBreak");
        dlgDiv.addChild(HTMLHelper.newInputCheck(getApplyEvent().getArgumentName(70003), "1", "-1".equals(breakBetweenGroups),
                newNamespaceEncoder()));

        Tag display = dlgDiv.addChild("label");
        display.setAttribute("for", getApplyEvent().getArgumentName(70003));
        display.getContent().append(getDescriptor(2953));
        dlgDiv.render(m);
    }
    
    protected void renderSheetBreak(MarkupOutput m) {
        Tag dlgDiv = getTagsFactory().newDivTag();
        // The default here is "-1", not the "0" the other options use, so a section without this
        // property shows the box checked.
        String oneSheetPerPage = _groupBy.getSection().getFormat().getValue("FormattingGroup",
                "UseOneSheetPerPage", "-1");
        dlgDiv.setId(getID() + "SheetBreak");
        dlgDiv.addChild(HTMLHelper.newInputCheck(getApplyEvent().getArgumentName(70010), "1",
                "-1".equals(oneSheetPerPage), this.newNamespaceEncoder()));

        Tag display = dlgDiv.addChild("label");
        display.setAttribute("for", getApplyEvent().getArgumentName(70010));
        display.getContent().append(getDescriptor(6044));
        dlgDiv.render(m);
    }
    
    protected void renderPageRestart(MarkupOutput m) {
        Tag dlgDiv = getTagsFactory().newDivTag();
        // The "-1" rule applies here too. An unset property defaults to "0" and the box starts
        // clear.
        String restartPageNumbering = _groupBy.getSection().getFormat().getValue("FormattingGroup",
                "RestartPageNumbering", "0");
        dlgDiv.setId(getID() + "PageRestart");
        dlgDiv.addChild(HTMLHelper.newInputCheck(getApplyEvent().getArgumentName(70002), "1", "-1".equals(restartPageNumbering),
                newNamespaceEncoder()));

        Tag display = dlgDiv.addChild("label");
        display.setAttribute("for", getApplyEvent().getArgumentName(70002));
        display.getContent().append(getDescriptor(2956));
        dlgDiv.render(m);
    }

    public void renderPageByStyle(MarkupOutput m) {
        Tag dlgDiv = getTagsFactory().newDivTag();
        SelectTag dropDown = getTagsFactory().newDropDownBoxTag();
        Tag display = dlgDiv.addChild("label");Tag optionTag;
        // The current style of this group-by's unit decides which option gets the selected
        // attribute.
        int pageByStyle = _groupBy.getUnit().getPageByStyle();
        dlgDiv.setId(getID() + "PageByStyle");
        display.setAttribute("for", getApplyEvent().getArgumentName(70004));
        display.getContent().append(getDescriptor(3219));
        dlgDiv.addChild(getTagsFactory().newTag("br"));
        dropDown.setId(getApplyEvent().getArgumentName(70004));
        // The options offered depend on the style of the group to the left. Value 2 is always
        // listed, 3 is listed unless the left style is 2, and 1 only when the left style is 1.
        // Example: a first-level group gives left = 1 and shows 2, 3, 1; left = 3 shows 2, 3; left
        // = 2 shows only 2.
        int left = leftGroupbyLevel(_groupBy);
        optionTag = dropDown.addOption();
        optionTag.setAttribute("value", String.valueOf(2));
        if (pageByStyle == 2) {
            optionTag.setAttribute("selected", "1");
        }
        optionTag.getContent().append(getDescriptor(3220));
        if (left != 2) {
            optionTag = dropDown.addOption();
            optionTag.setAttribute("value", String.valueOf(3));
            if (pageByStyle == 3) {
                optionTag.setAttribute("selected", "1");
            }
            optionTag.getContent().append(getDescriptor(3221));
        }
        if (left == 1) {
            optionTag = dropDown.addOption();
            optionTag.setAttribute("value", String.valueOf(1));
            if (pageByStyle == 1) {
                optionTag.setAttribute("selected", "1");
            }
            optionTag.getContent().append(getDescriptor(3222));
        }
        dlgDiv.addChild(dropDown);
        dlgDiv.render(m);
    }
    
    public void renderDetailHeaderFooterOrientation(MarkupOutput m) {
        Tag dlgDiv = getTagsFactory().newDivTag();
        // Reads IsChildrenHorizontal and posts it under argument 70006. The box is checked only
        // for "-1".
        String strOrientation = _groupBy.getSection().getFormat().getValue("FormattingGroup",
                "IsChildrenHorizontal", "0");
        dlgDiv.setId(getID() + "DetailChildrenOrientation");
        dlgDiv.addChild(HTMLHelper.newInputCheck(getApplyEvent().getArgumentName(70006), "1", "-1".equals(strOrientation), newNamespaceEncoder()));

        Tag display = dlgDiv.addChild("label");
        display.setAttribute("for", getApplyEvent().getArgumentName(70006));
        display.getContent().append(getDescriptor(4001));
        dlgDiv.render(m);
    }
    
    public void renderDetailOrientation(MarkupOutput m) {
        Tag dlgDiv = getTagsFactory().newDivTag();
        // Reads IsDataHorizontal and posts it under argument 70005. The box is checked only for
        // "-1".
        String strOrientation = _groupBy.getSection().getFormat().getValue("FormattingGroup",
                "IsDataHorizontal", "0");
        dlgDiv.setId(getID() + "DetailDataOrientation");
        dlgDiv.addChild(HTMLHelper.newInputCheck(getApplyEvent().getArgumentName(70005), "1", "-1".equals(strOrientation), newNamespaceEncoder()));

        Tag display = dlgDiv.addChild("label");
        display.setAttribute("for", getApplyEvent().getArgumentName(70005));
        display.getContent().append(getDescriptor(4002));
        dlgDiv.render(m);
    }

    public void renderGroupOrientation(MarkupOutput m) {
        Tag dlgDiv = getTagsFactory().newDivTag();
        String strOrientation = _groupBy.getSection().getFormat().getValue("FormattingGroup",
                "IsChildrenHorizontal", "0");
        dlgDiv.setId(getID() + "GroupDataOrientation");
        // Uses argument 70005, as the detail data orientation does, but reads
        // IsChildrenHorizontal. It is checked for any value other than "0", so "-1" and "1" both
        // check it.
        dlgDiv.addChild(HTMLHelper.newInputCheck(getApplyEvent().getArgumentName(70005), "1", !"0".equals(strOrientation), newNamespaceEncoder()));

        Tag display = dlgDiv.addChild("label");display.setAttribute("for", getApplyEvent().getArgumentName(70005));
        String title = getDescriptor(4003);
        // The label text replaces "##" with the HTML-encoded alias of the unit's target, as the
        // default title does.
        display.getContent().append(StringUtils.replaceString(title, "##", HTMLHelper.encode(getAlias(_groupBy.getUnit().getTarget()))));
        dlgDiv.render(m);
        
        dlgDiv = getTagsFactory().newDivTag();
        dlgDiv.setId(getID() + "GroupChildrenOrientation");
        // This hidden div posts the current IsChildrenHorizontal value unchanged under argument
        // 70006. Non-detail groups therefore still submit the argument that detail groups set
        // through a checkbox.
        dlgDiv.setStyle("display: none;");
        strOrientation = _groupBy.getSection().getFormat().getValue("FormattingGroup",
                "IsChildrenHorizontal", "0");
        dlgDiv.addChild(HTMLHelper.newInputHidden(getApplyEvent().getArgumentName(70006), strOrientation, newNamespaceEncoder()));
        dlgDiv.render(m);        
    }
    
    public void renderSectionVisibility(MarkupOutput m) {
        Tag dlgDiv = getTagsFactory().newDivTag();
        dlgDiv.setId(getID() + "SectionVisibility");
        // Only children of types 2, 3 and 5 get a checkbox, each posting under its own argument:
        // 70007, 70008 or 70009. Children of any other type are skipped.
        int count = _groupBy.getSection().getChildCount();
        for (int i = 0; i < count; ++i) {
            RWSectionDef sectionDef = (RWSectionDef) _groupBy.getSection().getChild(i);
            if (sectionDef.getType() == 2 || sectionDef.getType() == 3 || sectionDef.getType() == 5) {
                String checkBoxID = "";
                String title = "";
                if (sectionDef.getType() == 2) {
                    checkBoxID = getApplyEvent().getArgumentName(70007);
                } else if (sectionDef.getType() == 3) {
                    checkBoxID = getApplyEvent().getArgumentName(70008);
                } else if (sectionDef.getType() == 5) {
                    checkBoxID = getApplyEvent().getArgumentName(70009);
                }
                // Checked when the child's Visible value is "-1", which is also the default when
                // the property is unset.
                InputTag inputTag = HTMLHelper.newInputCheck(checkBoxID, "1",
                        "-1".equals(sectionDef.getFormat().getValue("FormattingAppearance", "Visible",
                                "-1")),
                        newNamespaceEncoder());
                // Each click calls the client bone of this editor, found by its ID, to validate
                // the change against the other visibility boxes.
                inputTag.setAttribute("onclick", "ralrerix.bone('" + getID() + "').validateSectionVisibility(this);");
                dlgDiv.addChild(inputTag);
                Tag display = dlgDiv.addChild("label");
                display.setAttribute("for", checkBoxID);
                
                title = getDescriptor(4578);
                List sections = null;
                RWSectionsVisitor visitor = new RWSectionsVisitor();
                try {
                    // The sections are read again for every matching child. A failure is
                    // displayed, and sections stays null for the check that follows.
                    sections = visitor.getSections((RWBean) _gbe.getTargetBean(), true);
                } catch (WebBeanException e) {
                    displayError(m, CLASS_NAME, "renderSectionVisibility", e);
                }
                // Only a type 2 child of a level-100 group-by, where the helper reports that just
                // the details header is visible, puts descriptor 4789 in place of "##". Every
                // other child uses its HTML-encoded section title from the helper.
                if (sectionDef.getType() == 2 && 
                        sectionDef.getGroupBy().getLevel() == 100 && 
                        RWTransformHelper.isOnlyDetailsHeaderVisible(sections)) {
                    display.getContent().append(StringUtils.replaceString(title, "##", getDescriptor(4789)));                    
                } else {
                    display.getContent().append(StringUtils.replaceString(title, "##",HTMLHelper.encode(RWTransformHelper.getSectionTitle(((RWBean) _gbe.getTargetBean()), this, sectionDef))));
                }
                dlgDiv.addChild(getTagsFactory().newTag("br"));                
            }
        }
        dlgDiv.render(m);

    }
    
    protected void renderJavascript(final MarkupOutput m) {
        // Set before the superclass renders the script, so the client bone receives the flag as
        // its preventAllFromHiding property.
        this.getClientSideHelper().getBonePropertiesGenerator().setProperty("preventAllFromHiding", preventAllFromHiding);
        super.renderJavascript(m);
    }
    
    private int leftGroupbyLevel(RWGroupBy group) {
        // A level-1 group has no group to its left, so it returns 1. Any other level reads the
        // page-by style of the previous group-by, which the cast assumes is an RWGroupBy.
        int ret = 1;
        if (group.getLevel() != 1) {
            RWGroupBy left = (RWGroupBy) group.getPrevious();
            ret = left.getUnit().getPageByStyle();
        }
        return ret;
    }

    public String getDescription() {
        return "";
    }

    public boolean isDetailGroup() {
        return _isDetailGroup;
    }

    /**
     * This matches the cast of the target in initializeTransform.
     */
    public Class getSupportedBeanType() {
        return GroupbyPropertiesEditorBean.class;
    }

}
