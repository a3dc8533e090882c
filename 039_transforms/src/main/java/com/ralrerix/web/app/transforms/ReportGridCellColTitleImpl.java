/*
 * Builds a column-title cell of a report grid from a title or a template unit, then answers
 * drag-and-drop, drill and sort questions about it. The main path, init with a TransformContext
 * and a WebTitle, runs the parent init, then initCell, then initTitleInformation, which sets span,
 * style, text, description and drill path. Drag-and-drop comes in two forms: design mode reads the
 * template unit, and execute mode reads the web title and the executed report grid. The sort
 * methods all derive from getSortID and check it against the inherited _appliedColSorts. Formal
 * parameters read through isFPTrue switch most optional features on or off.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.app.gui.ContextMenu;
import com.ralrerix.web.app.gui.DragAndDropItem;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebReportGrid;
import com.ralrerix.web.objects.WebSubTitle;
import com.ralrerix.web.objects.WebSubTitles;
import com.ralrerix.web.objects.WebTemplateAttribute;
import com.ralrerix.web.objects.WebTemplateUnit;
import com.ralrerix.web.objects.WebTitle;
import com.ralrerix.web.tags.Tag;

import java.util.HashMap;

public class ReportGridCellColTitleImpl extends AbstractReportGridCellTitle implements ReportGridCellColTitle {
    /**
     * Used as the source class name in every log entry and entering/exiting trace here.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ReportGridCellColTitleImpl";

    /**
     * Holds no state of its own, so resetting only delegates to the parent.
     */
    @Override
    public void reset() {
        super.reset();
    }

    /**
     * Sets type 2, the same number used below as the axis ID for drag-and-drop, cell IDs and sort
     * events, and the default "colTitle" style.
     */
    @Override
    protected void initCell() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "initCell");
        setCellType(2);
        setStyle("colTitle");
        // In accessibility mode the cell also carries a scope attribute.
        if(isAccessibilityMode()) {
	        addExtraAttribute("scope", "row");
        }
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "initCell");
    }

    /**
     * Unlike the title-based init, this template-unit path does not call initCell, so only the
     * style is set after the parent init.
     */
    @Override
    @Deprecated
    public void init(WebComponent wc, WebTemplateUnit webTemplateUnit, HashMap params) {
        // a unit will have either a webObject or a webTemplateUnit
        super.init(wc, webTemplateUnit, params);
        setStyle("colTitle");
    }

    @Override
    public void init(TransformContext tc, WebTemplateUnit webTemplateUnit) {
        super.init(tc, webTemplateUnit);
        setStyle("colTitle");
    }

    /**
     * initCell must run before initTitleInformation, because the title step replaces the default
     * "colTitle" style with one chosen from formal parameters.
     */
    @Override
    public void init(TransformContext tc, WebTitle webTitle) {
        super.init(tc);
        initCell();
        initTitleInformation(webTitle);
    }

    /**
     * The title's span becomes the row span and the column span is fixed at 1, so only the span
     * decides whether the cell gets content. For example, span 3 gives a cell three rows tall with
     * text, and span 0 turns the cell into empty HTML.
     */
    private void initTitleInformation(WebTitle webTitle) {
        setWebTitle(webTitle);

        // the span may be zero; such cells render empty
        setRowSpan(webTitle.getSpan());
        setColSpan(1);

        if (getRowSpan() != 0 && getColSpan() != 0) {

            // With built-in formatting the title's own CSS class is used, falling back to
            // "cssTextDecorationDefault" when it has none; otherwise the plain "colTitle" style
            // applies.
            if (isFPTrue("useBuiltInFormat")) {
                if (webTitle.getCssClass() != null) {
                    setStyle(webTitle.getCssClass());
                } else {
                    setStyle("cssTextDecorationDefault");
                }
            } else {
                setStyle("colTitle");
            }

            try {
                // Text is chosen in order: unit type 3 shows descriptor 1158, or a non-breaking
                // space when hideMetricsLabel is set; type 2 with subtitles shows the first
                // subtitle's name; any other unit shows its alias; with no unit, the target's
                // name. If there is neither a unit nor a target, the text is left unchanged.
                if (webTitle.getWebTemplateUnit() != null) {
                    WebTemplateUnit webTemplateUnit = webTitle.getWebTemplateUnit();
                    if (webTemplateUnit.getUnitType() == 3) {
                        if (!isFPTrue("hideMetricsLabel"))
                            setText(getDescriptor(1158)); // Metrics
                        else
                            setText("&nbsp;");
                    } else if (webTemplateUnit.getUnitType() == 2 && webTitle.getGridSubTitles().size() > 0) {
                        setText(HTMLHelper.encode(webTitle.getGridSubTitles().get(0).getName()));
                    } else {
                        setText(HTMLHelper.encode(webTemplateUnit.getAlias()));
                    }
                } else if (webTitle.getTarget() != null) {
                    setText(HTMLHelper.encode(webTitle.getTarget().getName()));
                }

                // The description comes from the target whichever branch supplied the text.
                if (webTitle.getTarget() != null) {
                    setDescription(HTMLHelper.encode(webTitle.getTarget().getDescription()));
                }

                // A drill path is recorded only when isDrillPathAvailable allows it, using the
                // name of the highest-importance path.
                if (isDrillPathAvailable(webTitle)) {
                    setDrillPath(getDrillPathWithHighImportance().getName());
                }
                if(isAccessibilityMode()) {
    	            addExtraAttribute("scope", "row");
                }
            } catch (WebObjectsException e) {
                // A failure skips the remaining steps in the try block but keeps whatever text or
                // description was already set, and nowrap is still added afterwards.
                Log.logger.logp(Level.WARNING, CLASS_NAME, "initTitleInformation", "EXCEPTION", e);
            }

            addExtraAttribute("nowrap", "1");
        } else
            setHTML("");
    }

    /**
     * Deprecated twin of the TransformContext initializer; it runs the same initCell and
     * initTitleInformation sequence after a component-based parent init.
     */
    @Override
    @Deprecated
    public void init(WebComponent wc, WebTitle webTitle, HashMap params) {
        super.init(wc, params);
        initCell();
        initTitleInformation(webTitle);

    }

    @Override
    protected void generatePivotButtons(MarkupOutput mo) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "generatePivotButtons", mo);

        // All pivot markup comes from the inherited renderPivotButtons.
        renderPivotButtons(mo);

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "generatePivotButtons");
    }

    
    /**
     * Returns true only when the cell has a title or unit, showDrillRMC is set and a title exists.
     * A metric title (type 3) is still excluded when showDrillRMCMetric is off or
     * showDrillDownOnly is on; for example, a metric title with showDrillRMCMetric true and
     * showDrillDownOnly true returns false.
     */
    public boolean isDrillAvailable() {
        boolean drillAvailable = false;
    
        if (hasWebObject() && isFPTrue("showDrillRMC") && getWebTitle() != null) {
            drillAvailable = true;
    
            if (getWebTitle().getType() == 3 && !isFPTrue("showDrillRMCMetric")) {
                drillAvailable = false;
            }
    
            if (getWebTitle().getType() == 3 && isFPTrue("showDrillDownOnly")) {
                drillAvailable = false;
            }
        }
    
        return drillAvailable;
    }

    /**
     * Adds no menu items; only the FINE entry and exit are logged.
     */
    @Override
    @Deprecated
    protected void appendContextMenuItems(ContextMenu appendedTo) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "appendContextMenuItems", appendedTo);

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "appendContextMenuItems");
    }


    @Override
    @Deprecated
    protected void renderContextMenu(MarkupOutput mo) {
        // Writes only the menu's trigger string for argument 1.
        mo.append(getContextMenu().getTriggerString(1));
    }

    /**
     * Fills the drag item from the template unit. The defaults (empty strings, form position 1,
     * maxPos -1) remain when a lookup fails.
     */
    @Override
    protected void initDNDForDesignMode(DragAndDropItem validItem) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "initDNDForDesignMode", validItem);

        WebAttributeForms forms = null;
        String attributeName = "";
        String attributeFormID = "";
        String objectID = "";
        int attFormPos = 1;
        String strAttFormList = "";
        int maxPos = -1;
        try {
            /* Determine if the template unit is an attribute */
            if (getWebTemplateUnit().getUnitType() == 1) {
                // Unit type 1 is treated as an attribute, so its target is cast to
                // WebTemplateAttribute.
                WebTemplateAttribute attr = (WebTemplateAttribute) getWebTemplateUnit().getTarget();

                strAttFormList = ViewBeanTransformHelper.generateAttributeFormListForContextMenus(getViewBean().getViewInstance().getWorkingSet(), attr, this.isRW());
                objectID = ((WebAttribute) attr.getAttributeInfo()).getID();
                forms = attr.getForms();
                // The subtitle index picks the form, and the stored position is one-based: index 0
                // gives position 1. If the list has no form at that index, the name and ID stay
                // empty and the position stays 1.
                if (forms != null && forms.size() > getSubtitleIndex()) {
                    attributeName = forms.get(getSubtitleIndex()).getUseName();
                    attributeFormID = forms.get(getSubtitleIndex()).getID();
                    attFormPos = getSubtitleIndex() + 1;
                }
            }

        } catch (WebBeanException wbe) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "initDNDForDesignMode", "Error retrieving attribute forms information for dnd", wbe);
        } catch (WebObjectsException woe) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "initDNDForDesignMode", "Error retrieving attribute forms information for dnd", woe);
        }

        try {
            // The maximum drop position is the row count plus one: template rows in design mode,
            // executed row titles otherwise. For example, two rows give 3; a lookup failure keeps
            // -1.
            if (isDesignMode()) {
                maxPos = getViewBean().getViewInstance().getTemplate().getRows().size() + 1;
            } else {
                maxPos = getViewBean().getViewInstance().getGridData().getWebReportGrid().getRowTitles().size() + 1;
            }
        } catch (WebBeanException wbe) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "initDNDForDesignMode", "Could not determine rows count, assuming -1", wbe);
        } catch (WebObjectsException woe) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "initDNDForDesignMode", "Could not determine rows count, assuming -1", woe);
        }

        validItem.setDraggable(true); // this is a drag and drop enabled cell

        validItem.setOrientation("H");

        // Axis 2 matches the cell type set in initCell.
        validItem.setAxisID(2);
        validItem.setDepth(getWebTemplateUnit().getPosition());
        validItem.setAttFormPosition(attFormPos);
        validItem.setDescription(getText());
        validItem.setObjectDescription(XMLUtils.encodeXMLAttribute(getDescription()));

        validItem.setMaxPosition(maxPos);
        // The cell ID combines the report ID, axis 2, the unit position and the form position, so
        // different forms of one unit get different IDs.
        setCellID(ViewBeanTransformHelper.getUnitCellId(getFPStringValue("uniqueReportId"), 2, getWebTemplateUnit().getPosition(), attFormPos));
        // Only when subtitles are shown and the attribute has more than one form is the item
        // dragged as a single form with object type 12; otherwise it is dragged as the whole unit.
        if (showSubtitle() && forms != null && forms.size() > 1) {
            // several forms are shown, so the item is dragged as an attribute form
            validItem.setType("ATTFORM");
            validItem.setObjectType(12);
            validItem.setObjectID(objectID);
            validItem.setAttFormID(attributeFormID);
            validItem.setAttFormName(attributeName);
            validItem.setAttFormList(strAttFormList);
        } else {
            validItem.setType("ATT");
            // A metrics unit is only flagged as metrics; any other unit gets its type, subtype and
            // ID from the helper.
            if (getWebTemplateUnit().getUnitType() == 3) {
                validItem.setMetrics(true);
            } else {
                int selectedElementsType = ViewBeanTransformHelper.getObjectType(getWebTemplateUnit());
                int selectedElementsSubType = ViewBeanTransformHelper.getObjectSubType(getWebTemplateUnit());
                String selectedElementID = ViewBeanTransformHelper.getObjectID(getWebTemplateUnit());
                validItem.setObjectType(selectedElementsType);
                validItem.setObjectSubType(selectedElementsSubType);
                validItem.setObjectID(selectedElementID);

            }
            // In the whole-unit case the first form is reported, whatever the subtitle index.
            if (forms != null && forms.size() > 0) {
                validItem.setAttFormID(forms.get(0).getID());
                validItem.setAttFormName(forms.get(0).getName());
                validItem.setAttFormList(strAttFormList);
            }
        }

        // The lock state is copied from the template unit.
        validItem.setIsLocked(getWebTemplateUnit().isLocked());

        // The pointer cursor is always added in design mode, unlike execute mode.
        addToStyle("cursor:pointer;");

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "initDNDForDesignMode");
    }

    /**
     * Execute-mode variant that reads the web title rather than the template unit. If fetching the
     * unit fails, it stays null, so neither the lock state nor the unit-based object IDs are set.
     */
    @Override
    protected void initDNDForExecuteMode(DragAndDropItem validItem) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "initDNDForExecuteMode", validItem);

        WebAttributeForms forms = null;
        WebTemplateUnit webTemplateUnit = null;
        String attributeName = "";
        String attributeFormID = "";
        String strAttFormList = "";

        int iAttFormPosition = 1;
        try {
            webTemplateUnit = getWebTitle().getWebTemplateUnit();
        } catch (WebObjectsException woe) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "initDNDForExecuteMode", "error getting template unit :" + woe.getLocalizedMessage());
        }

        if (webTemplateUnit != null) {
            validItem.setIsLocked(webTemplateUnit.isLocked());
        }
        // Form details are gathered only for attribute titles (type 1) whose unit targets a
        // WebTemplateAttribute.
        if (getWebTitle() != null && getWebTitle().getType() != 3 && webTemplateUnit != null && getWebTitle().getType() == 1 && webTemplateUnit.getTarget() instanceof WebTemplateAttribute) {

            WebTemplateAttribute attr = (WebTemplateAttribute) webTemplateUnit.getTarget();
            try {
                // A failure here leaves the form list empty, but the forms themselves are still
                // read below.
                strAttFormList = ViewBeanTransformHelper.generateAttributeFormListForContextMenus(getViewBean().getViewInstance().getWorkingSet(), attr, this.isRW());
            } catch (WebObjectsException e) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "initDNDForExecuteMode", "EXCEPTION", e);
            } catch (WebBeanException e) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "initDNDForExecuteMode", "EXCEPTION", e);
            }

            forms = attr.getForms();
            // The subtitle index selects the form, and the stored position is one-based.
            attributeName = forms.get(getSubtitleIndex()).getUseName();
            attributeFormID = forms.get(getSubtitleIndex()).getID();
            iAttFormPosition = getSubtitleIndex() + 1;
        }

        // Starts as a whole-unit drag; the block below may change it to a form drag.
        validItem.setDraggable(true);
        validItem.setType("ATT");
        validItem.setAxisID(2);

        validItem.setOrientation("H");
        validItem.setDepth(getWebTitle().getPosition());
        validItem.setAttFormPosition(iAttFormPosition);
        validItem.setDescription(getText());
        // Uses the same cell ID scheme as design mode, but with the title's position.
        setCellID(ViewBeanTransformHelper.getUnitCellId(getFPStringValue("uniqueReportId"), 2, getWebTitle().getPosition(), iAttFormPosition));

        try {
            // Title positions are one-based, so position 1 reads the first column header and takes
            // its first element's ID. Any failure here also skips the type and object settings
            // that follow.
            WebReportGrid reportGrid = getViewBean().getViewInstance().getGridData().getWebReportGrid();
            validItem.setMaxPosition(reportGrid.getRowTitles().size() + 1);
            
            // set first element of target node for axis constraint check
	        validItem.setFirstElement(reportGrid.getColumnHeaders().get(getWebTitle().getPosition()-1).get(0).getWebElement().getElementID());

            // An attribute title with a subtitle is dragged as a form with object type 12, and the
            // form fields are set only when forms were read.
            if (getWebTitle().getType() == 1 && getSubTitle() != null) {
                validItem.setType("ATTFORM");
                validItem.setObjectID(getWebTitle().getTarget().getID());
                validItem.setObjectType(12);
                if (forms != null && forms.size() > 0) {
                    validItem.setAttFormID(attributeFormID);
                    validItem.setAttFormPosition(iAttFormPosition);
                    validItem.setAttFormName(attributeName);
                    validItem.setAttFormList(strAttFormList);
                }
            } else if (getWebTitle().getType() != 3) {
                if (webTemplateUnit != null) {
                    validItem.setObjectID(ViewBeanTransformHelper.getObjectID(webTemplateUnit));
                    validItem.setObjectType(ViewBeanTransformHelper.getObjectType(webTemplateUnit));
                    validItem.setType("ATT");
                    if (forms != null && forms.size() > 0) {
                        validItem.setAttFormPosition(1);
                        validItem.setAttFormID(forms.get(0).getID());
                        validItem.setAttFormName(forms.get(0).getName());
                        validItem.setAttFormList(strAttFormList);
                    }
                }
            } else {
                    // metrics title
                    validItem.setHierarchyInfo(String.valueOf(getWebTitle().getHeaderCount()));
                    validItem.setMetrics(true);
            }
        } catch (WebBeanException wbe) {
            // Ignore if there is any problem in setting max pos
        } catch (WebObjectsException woe) {
            // Ignore if there is any problem in setting max pos
        }

        // In execute mode the pointer cursor depends on isDragAndDropEnabled.
        if (isFPTrue("isDragAndDropEnabled"))
            addToStyle("cursor:pointer;");

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "initDNDForExecuteMode");
    }

    /**
     * Starts true only when drill hyperlinks are enabled, a title or unit exists and the cell
     * needs a link. Each later check can only turn it off: metrics without
     * showDrillHyperlinkMetric, DHTML without showDrillCheckBox, metrics with showDrillDownOnly,
     * and accessibility mode.
     */
    @Override
    protected boolean isDrillPathAvailable(WebTitle wt) {
        boolean drillAvailable = false;

        if ((isFPTrue("showDrillHyperlink") && hasWebObject() && cellNeedsLink())) {
            drillAvailable = true;

            if (wt.getType() == 3 && !isFPTrue("showDrillHyperlinkMetric")) {
                drillAvailable = false;
            }

            if (isDhtml() && !isFPTrue("showDrillCheckBox"))
                drillAvailable = false;

            if (wt.getType() == 3 && isFPTrue("showDrillDownOnly")) {
                drillAvailable = false;
            }

            // No drilling in accessibility mode.
            if (isAccessibilityMode()) {
                drillAvailable = false;
            }
            
        }

        return drillAvailable;
    }

    @Override
    protected boolean hasWebObject() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASS_NAME, "hasWebObject", "Property value");

        // A template unit alone is enough; a web title is not required.
        return (getWebTitle() != null || getWebTemplateUnit() != null);
    }

    /**
     * Units that are neither attributes (type 1) nor new derived elements sort by the current
     * subtitle and its first child. An empty child list gives "", and a missing subtitle or child
     * list leaves null.
     */
    @Override
    protected String getSortID() {

        String sortID = null;
        WebTitle webTitle = getWebTitle();
        if (getUnitType() != 1 && !ReportTransformHelper.isNewDerivedElements(webTitle)) {
            WebSubTitle wst = getSubTitle();
            if (wst != null && wst.getSubTitles() != null) {

                if (wst.getSubTitles().size() > 0) {
                    sortID = ReportTransformHelper.generateRowTitleSortID(wst, wst.getSubTitles().get(0), webTitle.getAxisType());
                } else {
                    // sub titles can be missing; use an empty sort ID instead of failing
                    sortID = "";
                }

            }
        } else {
            // Attributes and derived elements share one sort ID, taken from the
            // current subtitle or else the first grid subtitle.
            WebSubTitles gridSubTitles = getWebTitle().getGridSubTitles();
            WebSubTitle sub = getSubTitle();
            // Falls back to the first grid subtitle only when no current subtitle exists; with
            // neither, null is passed.
            if(sub == null && gridSubTitles.size() > 0) {
                sub = gridSubTitles.get(0);
            }

            sortID = ReportTransformHelper.generateRowTitleSortID(getWebTitle(), sub);
        }
        return sortID;
    }

    /**
     * Both sort queries recompute the sort ID and look it up among the applied column sorts.
     */
    @Override
    public boolean isSorted() {
        return getSortStatus(getSortID(), _appliedColSorts);
    }

    @Override
    public boolean isSortAscending() {
        return isSortAscending(getSortID(), _appliedColSorts);
    }

    @Override
    public WebEvent getSortEvent(int sortType) {
        // Always uses axis 2; sort type 1 means ascending and 0 means descending.
        return getSortEventByAxisBySortOrder(2, sortType);
    }

    /**
     * returns SortEvent for ascending case
     */
    @Override
    protected WebEvent getSortAscendingEvent() {
        return getSortEvent(1);
    }

    /**
     * returns SortEvent for descending case
     */
    @Override
    protected WebEvent getSortDescendingEvent() {
        return getSortEvent(0);
    }

    /**
     * The button offers the opposite of the current state. When sorted ascending it sends
     * descending (0) with the active-ascending image and descriptor 192. When sorted descending it
     * sends ascending. When unsorted it sends ascending with the inactive image. It returns null
     * without a web object, without showSortButtonsForAttributes, or when canSort is false.
     */
    @Override
    protected Tag generateSortButton() {

        Tag sortButtonTag = null;
        WebEvent evt = null;
        String imgPath = null;
        String imgAlt = null;

        if (hasWebObject()) {
            if (isFPTrue("showSortButtonsForAttributes") && canSort()) {
                String sortID = getSortID();
                boolean isSorted = getSortStatus(sortID, _appliedColSorts);

                if (isSorted) {
                    boolean isAscending = isSortAscending(sortID, _appliedColSorts);

                    if (isAscending) {
                        /* 'Descending' is the action now */
                        evt = getSortEvent(0);
                        imgPath = _imgBasePath + getImgName("imgActiveSortAsc");
                        imgAlt = getDescriptor(192); // Descending
                    } else {
                        /* 'Ascending' is the action now */
                        evt = getSortEvent(1);
                        imgPath = _imgBasePath + getImgName("imgActiveSortDesc");
                        imgAlt = getDescriptor(191); // Ascending
                    }
                } else {
                    evt = getSortEvent(1);
                    imgPath = _imgBasePath + getImgName("imgInActiveSortAsc");
                    imgAlt = getDescriptor(191); // Ascending
                }
            }

            /*
             * the button is only rendered when a sort event is available
             */
            if (evt != null) {
                sortButtonTag = generateAnchor(evt);
                // The image size comes from the inherited _sortImgWidth and _sortImgHeight.
                sortButtonTag.addChild(HTMLHelper.newImageTag(imgPath, String.valueOf(_sortImgWidth), String.valueOf(_sortImgHeight), imgAlt));
            }
        }
        return sortButtonTag;
    }
}
