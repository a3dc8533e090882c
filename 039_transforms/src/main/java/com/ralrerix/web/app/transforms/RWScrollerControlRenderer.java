/*
 * Renders a selector control as a scroller widget. In design mode, or when the control has no
 * elements, it writes a static HTML preview built from divs and a table. Otherwise it reads the
 * control's elements and current selection and works out a 1-based selected unit range. It then
 * configures a Scroller with size, unit count, range and bone properties, fills its label and
 * value lists, and renders it inside the control div. With show-all on a multi-select control, the
 * first element is skipped in every step so that unit counts, ranges, labels and values stay
 * aligned.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.web.app.PropertySetHelper;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.app.gui.Scroller;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.objects.rw.RWControlDef;
import com.ralrerix.web.objects.rw.RWGroupByElements;
import com.ralrerix.web.objects.rw.RWSelectorControl;
import com.ralrerix.web.objects.rw.RWSelectorControlObject;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.webapi.IntWrapper;

import java.util.List;

class RWScrollerControlRenderer extends AbstractRWControlRenderer {

    private static final String CLASSNAME = "com.ralrerix.web.app.transforms.RWScrollerControlRenderer";

    RWScrollerControlRenderer(RWLayoutTransform rwlt) {
        super(rwlt);
    }

    protected void renderControl(MarkupOutput output) {

        Scroller scroller = GuiElementFactory.getInstance().newScroller(getAppContext());


        if (isDesignMode()) {

            renderScrollerPreview(output);
        } else {


            // These casts expect rwObject to be a selector control object whose definition is an
            // RWControlDef holding an RWSelectorControl; any other type throws ClassCastException
            // here.
            RWSelectorControlObject rwoSelectorControl = (RWSelectorControlObject) rwObject;
            RWControlDef rwcd = (RWControlDef) rwoSelectorControl.getDefinition();
            RWSelectorControl rwSelectorControl = (RWSelectorControl) rwcd.getControl();


            RWGroupByElements elements = rwoSelectorControl.getElements();



            // elements is the full list shown as units, while currentElements is the control's
            // current selection; getSelectedRange matches element IDs against it.
            RWGroupByElements currentElements = rwSelectorControl.getCurrentElements();

            // With no elements there are no units to scroll, so the static preview is shown
            // instead.
            if (elements.size() == 0) {
                renderScrollerPreview(output);
                return;
            }


            // The two wrappers act as out-parameters so getSelectedRange can return both ends of
            // the range.
            IntWrapper startRangeWrapper = new IntWrapper();
            IntWrapper endRangeWrapper = new IntWrapper();

            getSelectedRange(elements, currentElements, startRangeWrapper, endRangeWrapper);

            Tag ctlDiv = getCtlDiv();

            Object toplayer = null;

            // With "show all" on a multi-select control the first element is not a scroller unit
            if (rwcd.isShowAll() && rwcd.isMultiSelect() && elements.size() > 1) {
                // For 5 elements where the first is the show-all entry, this gives 4 units,
                // matching the ranges shifted down by one in getSelectedRange and the lists filled
                // from index 1.
                toplayer = setupScroller(scroller, elements.size() - 1, startRangeWrapper.getInt(), endRangeWrapper
                        .getInt());
            } else {
                toplayer = setupScroller(scroller, elements.size(), startRangeWrapper.getInt(), endRangeWrapper
                        .getInt());
            }

            // Labels and values are appended in element order from the same start index used for
            // maxUnits, so unit n gets the nth label and value.
            populateScrollerTooltips(elements, scroller);
            populateScrollerDataValues(elements, scroller);

            ((Tag) toplayer).getContent().append(scroller.renderElement());

            // The scroller markup goes into the wrapper div returned by setupScroller, which is
            // then nested in the control div before rendering.
            ctlDiv.addChild((Tag) toplayer);


            ctlDiv.render(output);
        }

    }


    /**
     * Builds placeholder markup without element data: a full-size div holding a scroller div with
     * a background div and a table that has no cell spacing or padding. Orientation 0 gives the
     * vertical layout and 1 the horizontal one; any other value leaves the classes unset and the
     * table empty. Multi-select adds cells before and after the fixed 27px selection cell.
     */
    private void renderScrollerPreview(MarkupOutput output) {
        int orientation = getOrientation();


        Tag ctlDiv = getCtlDiv();

        Tag div = ctlDiv.addChild(getTagsFactory().newDivTag());
        div.setStyle("height:100%;width:100%");

        Tag scroller = div.addChild(getTagsFactory().newDivTag());


        Tag scrollerBackground = scroller.addChild(getTagsFactory().newDivTag());


        TableTag scrollerTable = (TableTag) scroller.addChild(getTagsFactory().newTableTag());
        scrollerTable.setCellSpacing("0");
        scrollerTable.setCellPadding("0");

        switch (orientation) {
            case 0:

                scroller.setCssClass("scroller-ver");
                scrollerBackground.setCssClass("scroller-background-ver");
                scrollerBackground.setAttribute("id", "scroller-background-ver");
                setDivDimension(orientation, scrollerBackground);
                scrollerTable.setCssClass("scroller-container-ver");
                scrollerTable.setStyle("top:0.0px");

                CellTag td = null;
                RowTag tr = null;

                // In the vertical layout each part is its own row, so multi-select puts a top row
                // and a bottom row around the selection row.
                if (ctlDef.isMultiSelect()) {
                    tr = scrollerTable.addRow();
                    td = tr.addCell();
                    td.setCssClass("scroller-top");
                }
                tr = scrollerTable.addRow();
                td = tr.addCell();
                td.setCssClass("scroller-selection-ver");
                td.setStyle("height:27.0px");

                if (ctlDef.isMultiSelect()) {
                    tr = scrollerTable.addRow();
                    td = tr.addCell();
                    td.setCssClass("scroller-bottom");
                }

                break;
            case 1:

                scroller.setCssClass("scroller-hor");
                scrollerBackground.setCssClass("scroller-background-hor");
                scrollerBackground.setAttribute("id", "scroller-background-hor");
                scrollerTable.setCssClass("scroller-container-hor");
                scrollerTable.setStyle("left:0.0px");

                // In the horizontal layout all parts are cells of a single row, placed side by
                // side.
                tr = scrollerTable.addRow();
                if (ctlDef.isMultiSelect()) {
                    td = tr.addCell();
                    td.setCssClass("scroller-left");
                }
                td = tr.addCell();
                td.setCssClass("scroller-selection-hor");
                td.setStyle("width:27.0px");
                if (ctlDef.isMultiSelect()) {
                    td = tr.addCell();
                    td.setCssClass("scroller-right");
                }
                break;
            default:
                break;
        }


        addMaskImage(ctlDiv);

        ctlDiv.render(output);
    }


    /**
     * Orientation 1 sets the background width; every other value sets its height.
     */
    private void setDivDimension(int orientation, Tag scrollerBackground) {

        if (orientation == 1) {
            scrollerBackground.setStyle("width: " + getWidth() + "px;");
        } else {
            scrollerBackground.setStyle("height: " + getHeight() + "px;");
        }

    }

    private double getHeight() throws NumberFormatException {
        return getSize("Height");
    }


    protected double getWidth() throws NumberFormatException {
        return getSize("Width");
    }


    /**
     * Reads the "Height" or "Width" value from FormattingSize and converts it from inches to
     * pixels using DPI, locale and zoom. It then subtracts the border thickness, which is
     * converted from points to pixels and rounded. A value that cannot be parsed makes parseDouble
     * throw NumberFormatException to the caller. Example: a 3D border of weight 2 gives an indent
     * of 4pt, and its rounded pixel value is taken off the total.
     */
    protected double getSize(String size) throws NumberFormatException {
        Double totalSize = new Double(0.0);
        Double adjustSize = new Double(0.0);


        String sSize = ctlFormat.getValue("FormattingSize", size, "");
        totalSize = Double.parseDouble(HTMLHelper.convertInchesToPixel(sSize, dpiConversion, locale, zoomFactor));

        double indent = 0.0;
        String sBorder3DStyle = null;

        // fixInt is given 0 as its fallback, and a style of 0 or less selects the plain-border
        // branch.
        int border3DStyle = (sBorder3DStyle = ctlFormat.getValue("FormattingBorder",
                "Border3DStyle", "")) != null ? HTTPHelper.fixInt(
                sBorder3DStyle, 0) : 0;
        int border3DWeight = 0;

        // A 3D border takes its weight on both sides; otherwise the two plain border widths are subtracted
        if (border3DStyle > 0) {
            border3DWeight = HTTPHelper.fixInt(ctlFormat.getValue("FormattingBorder",
                    "Border3DWeight", ""), 0);
            indent = border3DWeight * 2.0;
        } else {
            // Any size name other than "Height" (ignoring case) uses the left and right borders.
            if (size.equalsIgnoreCase("Height")) {
                indent += PropertySetHelper.extractBorderWidthFromStyle(ctlFormat,
                        "FormattingBorder",
                        "TopStyle");
                indent += PropertySetHelper.extractBorderWidthFromStyle(ctlFormat,
                        "FormattingBorder",
                        "BottomStyle");
            } else {
                indent += PropertySetHelper.extractBorderWidthFromStyle(ctlFormat,
                        "FormattingBorder",
                        "LeftStyle");
                indent += PropertySetHelper.extractBorderWidthFromStyle(ctlFormat,
                        "FormattingBorder",
                        "RightStyle");
            }

        }
        // The summed points are converted once and rounded to whole pixels; the total size itself
        // is not rounded.
        adjustSize = new Double(Math.round(HTMLHelper.convertPtsToPixels(indent, dpiConversion, zoomFactor)));


        return totalSize - adjustSize;
    }


    /**
     * Scans the elements in order and records the 1-based positions of the first contiguous run
     * whose IDs are in currentElements. The scan stops at the first unselected element after that
     * run, so later selected elements are ignored. Example: with positions 2, 3 and 5 of 5
     * selected, the range is 2..3.
     */
    private void getSelectedRange(RWGroupByElements elements, RWGroupByElements currentElements,
            IntWrapper startRangeWrapper, IntWrapper endRangeWrapper) {



        int range1 = -1;
        int range2 = -1;

        int len = elements.size();
        int id = 0;

        // Find the first contiguous run of selected elements (1-based positions)
        for (int counter = 0; counter < len; ++counter) {
            id = counter + 1;

            if (currentElements.contains(elements.get(counter).getID())) {

                if (range1 == -1) {
                    range1 = id;
                }
                range2 = id;

            } else if (range1 != -1) {
                break;
            }
        }
        // With nothing selected, the range defaults to unit 1. On a multi-select control with more
        // than one element, an unset control or a "u;" entry widens it to 1..size.
        if (range1 == -1) {
            range1 = 1;
            range2 = 1;

            if ((ctlDef.getControl().isUnset() || currentElements.contains("u;")) && ctlDef.isMultiSelect()
                    && elements.size() > 1) {
                range2 = elements.size();
            }
        } else if (ctlDef.isShowAll() && ctlDef.isMultiSelect() && elements.size() > 1) {

            // Units here exclude the first element, so a "u;" entry selects all units 1..size-1.
            // Otherwise positions shift down by one: a run 3..4 becomes 2..3, and a position of 1
            // (the show-all element) would become 0 and is clamped back to 1.
            if (currentElements.contains("u;")) {
                range1 = 1;
                range2 = elements.size() - 1;
            } else {

                range1--;
                range2--;
                if (range1 == 0) {
                    range1 = 1;

                }

                if (range2 == 0) {
                    range2 = 1;

                }
            }
        }

        startRangeWrapper.setInt(range1);
        endRangeWrapper.setInt(range2);

    }


    /**
     * Configures the given scroller in place. It sets a slice-specific name, type 1 for
     * orientation 0 and type 0 otherwise, bean path, target bone and command id properties, bone
     * properties, size, resizability and unit range. It returns a new div styled zoom:1 for the
     * caller to hold the scroller markup.
     */
    protected Tag setupScroller(Scroller scroller, int maxUnits, int startUnit, int endUnit) {

        scroller.setName(getScrollerBoneId());
        int orientation = getOrientation();

        scroller
                .setType(orientation == 0 ? 1
                        : 0);

        scroller.addProperty("beanPath", getBeanPath());
        scroller.addProperty("targetBone", getBoneId());
        scroller.addProperty("cmdid", scroller.getCmdid());

        setBoneProperties(scroller.getBonePropertiesGenerator());

        Tag tag = getTagsFactory().newDivTag();
        tag.setStyle("zoom:1;");

        // The int cast drops the fraction, so a height of 152.7 becomes a size of 152.
        scroller.setSize((int) (orientation == 0 ? getHeight()
                : getWidth()));
        // Only multi-select controls can resize the window to cover more than one unit.
        scroller.setIsResizable(ctlDef.isMultiSelect());
        scroller.setMaxWindowSize(1);
        scroller.setMaxUnits(maxUnits);
        scroller.setStartUnit(startUnit);
        scroller.setEndUnit(endUnit);

        return tag;
    }

    /**
     * Reads FormattingSelector/Orientation, defaulting to 0. If the format lookup throws
     * MSTRCheckedException, the exception is discarded and 0 is used.
     */
    protected int getOrientation() {
        int orientation = 0;

        try {
            orientation = rwObject.getDefinition().getFormat().getIntValue("FormattingSelector",
                    "Orientation", 0);
        } catch (MSTRCheckedException e) {
        }

        return orientation;
    }


    /**
     * Appends an HTML-encoded display name for each unit to the scroller's data labels, skipping
     * the first element under show-all multi-select. It also sets style 3 when canMultiSelect is
     * true and style 0 otherwise.
     */
    private void populateScrollerTooltips(RWGroupByElements elements, Scroller scroller) {

        List tooltipList = scroller.getDataLabels();
        int startIndex = 0;

        if (ctlDef.isShowAll() && ctlDef.isMultiSelect() && elements.size() > 1) {
            startIndex = 1;
        }

        int elementCount = elements.size();

        for (int counter = startIndex; counter < elementCount; ++counter) {
            tooltipList.add(HTMLHelper.encode(getElementDisplayName(elements.get(counter))));
        }

        if (ctlDef.canMultiSelect()) {
            scroller.setStyle(3);
        } else {
            scroller.setStyle(0);
        }
    }

    /**
     * Appends each unit's encoded element ID, starting at the same index as the labels so values
     * and labels share positions.
     */
    private void populateScrollerDataValues(RWGroupByElements elements, Scroller scroller) {
        List dataValueList = scroller.getDataValues();
        int startIndex = 0;

        if (ctlDef.isShowAll() && ctlDef.isMultiSelect() && elements.size() > 1) {
            startIndex = 1;
        }
        int elementCount = elements.size();
        for (int counter = startIndex; counter < elementCount; ++counter) {
            dataValueList.add(HTMLHelper.encode(elements.get(counter).getID(), false));
        }

    }

    @Override
    protected void renderJavascript(MarkupOutput output) {
        super.renderJavascript(output);
    }

    @Override
    protected String getScriptClass() {
        return "mstrRWControlImpl";
    }

    /**
     * Combines the control key, "_Ctl_scr_" and the current slice id for that key, so each slice
     * gets a distinct scroller name.
     */
    protected String getScrollerBoneId() {
        return ctlDef.getKey() + "_Ctl_scr_" + transform.getCurrentSliceId(ctlDef.getKey());
    }

    @Override
    protected void setBoneProperties(JsonGenerator bonePropertiesGenerator) {
        super.setBoneProperties(bonePropertiesGenerator);

        bonePropertiesGenerator.setProperty("itemFormats", transform.generateExtraFormats(rwObject));
        bonePropertiesGenerator.setProperty("showAll", ctlDef.isShowAll());
        bonePropertiesGenerator.setProperty("itemWidthMode", String.valueOf(ctlDef.getItemWidthMode()));
        bonePropertiesGenerator.setProperty("allAlias", ctlDef.getAllAlias());
    }

}
