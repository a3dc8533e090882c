package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.rw.RWControlDef;
import com.ralrerix.web.objects.rw.RWElementSelector;
import com.ralrerix.web.objects.rw.RWGroupByElement;
import com.ralrerix.web.objects.rw.RWGroupByElements;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;
import com.ralrerix.web.tags.UnmodifiableException;

/**
 * This class handles the rendering of either a select tag for DHTML
 * or fake content for static and design mode.
 */
class RWSelectTagControlRenderer extends AbstractRWSelectorControlRenderer {
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.RWSelectTagControlRenderer";

    // Indices of the selected options that get a strike-through overlay.
    // Collected as "x,y,z," and finally wrapped as "[x,y,z]".
    private String selectedIndices;

    RWSelectTagControlRenderer(RWLayoutTransform transform) {
        super(transform);
        // Starts empty so the loop in renderControl can append "i," pieces and the length check
        // afterwards can tell whether any index was recorded.
        selectedIndices = "";
    }

    @Override
    protected void renderControl(MarkupOutput output) {
        // open up a form for this control if in interactive HTML mode
        if (isInteractiveHtmlMode()) {
            WebEvent event = getElemSelectEvent();
            // The form is opened before any markup so the select and its hidden event inputs post
            // together; it is closed at the end of renderControl on the same interactive HTML
            // condition.
            transform.getEventManager().generateOpenFormForEvent(output, 0, event);
            HTMLHelper.generateHiddenInputsForEvent(output, 0, event, false);
        }

        // 508 mode always renders the real control, even for design or static views
        if ( !transform.is508() && (isDesignMode || isStaticViewMode)) {
            // render a fake control that cannot be edited
            if (ctlStyle == 0) {    // combo box
                // Style 0 is the combo box; every other style is drawn as a fake list box here.
                renderFakeComboBox(output, isStaticViewMode);
            } else {    // list box
                renderFakeListBox(output, isStaticViewMode);
            }
        } else {
            //The div for the selector control.
            Tag ctlDiv = getCtlDiv();
            setCtlStyle(ctlDiv);

            // create a select box for the selector
            SelectTag tag = getTagsFactory().newDropDownBoxTag();

            //Put the label for the control
            if (transform.is508()) {
                Tag tempTag = getTagsFactory().newTag("label");

                //Bind the label to the corresponding select tag
                tempTag.setAttribute("for", getElementIDArg(getElemSelectEvent()));
                //Give an id to the label
                tempTag.setAttribute("id", getBoneId() + "-group");
                //Prepend an invisible label for the select box
                tempTag.setAttribute("style", "position: absolute; left: -999px");
                tempTag.addTextChild(getGroupLabelText());
                ctlDiv.addChild(tempTag);

                //If it is a "ListBox", show it as a multi-select listbox
                if (ctlStyle == 2) {
                    // In 508 mode a list box style 2 becomes multi-select even when the definition
                    // does not allow it, so screen readers get a standard listbox.
                    tag.setAttribute("multiple", "");
                }
            }

            if (isDhtml() || isStaticHtmlExport()) {
                // DHTML and static export use the control key with an "_Sl" suffix as the id;
                // interactive HTML instead derives it from the select event, and gets no id when
                // that event is null.
                tag.setId(ctlDef.getKey() + "_Sl");
            } else {    // interactive HTML mode
                // Tag IDs are necessary to support multiple select objects and for use in event handling javascript
                WebEvent selEvent = getElemSelectEvent();
                if (selEvent != null) {
                    // set the tag's ID using the getElementIDArg function
                    tag.setId(getElementIDArg(selEvent));
                }
            }

            // make sure this tag renders to include a closing tag if empty
            tag.setIsClosedRequired(true);

            // combo boxes always have a size of one
            if (ctlStyle == 2
                    || ctlStyle == 9
                    || ctlStyle == 11) {
                RWGroupByElements elems = getElements();
                // set listbox size based on number of elements to render
                if (elems.size() < 2) {
                    // A size below 2 would render a list style as a single-line drop-down, so zero
                    // or one element still gets size 2. With 5 elements the size is 5.
                    tag.setAttribute("size", "2");
                } else {
                    tag.setAttribute("size", String.valueOf(elems.size()));
                }
                // list boxes can be set to allow multiple elements to be selected
                if (ctlDef.isMultiSelect()) {
                    tag.setAttribute("multiple", "true");
                }
            }

            // Loop through elements and create a select option for each
            RWGroupByElements elems = getElements();
            RWGroupByElements selectedElems = getSelected();
            // for multi-select, a selected Unset element selects every option
            boolean unsetSelected = ctlDef.isMultiSelect() && selectedElems!=null && selectedElems.contains("u;");
            boolean showOnlySelected = showAllForUnset();

            // Only combo boxes check validity: if none of the selected ids is among the rendered
            // elements, the browser would otherwise show the first option as if it were chosen.
            // selectedElems must not be null here, because isSelectionValid reads its size.
            if (ctlStyle == 0 && !isSelectionValid(elems, selectedElems)) {
                if (showAllForUnset() && elems.size() > 0) {
                    // When showing all for unset, the first element becomes the effective
                    // selection instead of adding a placeholder option.
                    selectedElems = ((RWElementSelector)this.ctl).createElements();
                    selectedElems.add(elems.get(0));
                } else {
                    // Placeholder option marked "dummy" and selected, so an invalid selection
                    // shows as blank or as the source name rather than a real element.
                    Tag dummyTag = tag.addOption();
                    dummyTag.setAttribute("selected", "1");
                    dummyTag.setAttribute("dummy", "1");

                    // Also display the name of the selector.
                    if (ctl.isUnset() && ctl instanceof RWElementSelector) {
                        RWElementSelector sel = (RWElementSelector)ctl;
                        // The source name is shown only for data filter modes 0 and 1; other modes
                        // leave the placeholder empty.
                        if (sel.getDataFilterMode() == 1
                                || sel.getDataFilterMode() == 0) {
                            WebObjectInfo source = sel.getSource();
                            if (source != null) {
                                String selName = "<" + source.getDisplayName() + ">";
                                dummyTag.getContent().appendHtml(HTMLHelper.encode(selName));
                            }
                        }
                    }
                }
            }

            //We can strikeout elements if the control excludes its selection, is a list style,
            //the browser is not of type 1024 and we are in DHTML
            boolean canStrikeOut = !ctlDef.getInclude()
                    && (ctlStyle == 2 || ctlStyle == 9)
                    && (transform.getAppContext().getBrowserSettings().getBrowserTypeAndVersion() != 1024)
                    && transform.isDhtml();

            Tag linethroughDiv = null;

            if (!ctlDef.getInclude()) {
                // The overlay container is added whenever the selection is excluded, even if
                // canStrikeOut is false; in that case it stays empty.
                linethroughDiv = ctlDiv.addChild("div");
                linethroughDiv.setCssClass("strikeoutContainer");
            }

            int elementsSize = elems.size();
            for (int i = 0; i < elementsSize; ++i) {
                RWGroupByElement elem = elems.get(i);

                // add an option Tag for each element
                Tag optionTag = tag.addOption();

                if (selectedElems != null) {
                    Tag lineThroughTag = null;
                    String id = elem.getID();

                    if (canStrikeOut) {
                        // add div tag here for striked over effect to prevent from applying it to whole control
                        lineThroughTag = linethroughDiv.addChild("div");

                        //index of the option so the overlay matches the text in the select element
                        lineThroughTag.setAttribute("idx", String.valueOf(i));

                        if (!"u;".equals(id)) {
                            //the Unset element gets no strike-out class
                            lineThroughTag.setCssClass("so");
                        }
                    }

                    // An element is also selected when showing all for unset and either the control is multi-select
                    // or the element is the Unset element.
                    boolean itemSelected = showOnlySelected && (ctlDef.isMultiSelect() || "u;".equals(elem.getID()));

                    // non-combo styles
                    if (ctlStyle != 0 && (selectedElems.contains(id) || itemSelected || unsetSelected)) {
                        // For list styles every matching option is selected, which allows more
                        // than one selection.
                        optionTag.setAttribute("selected", "1");

                        if (canStrikeOut) {
                            //overwrite the class name to "so selected" for selected options
                            lineThroughTag.setCssClass("so selected");

                            //record the index; the trailing comma is removed after the loop
                            selectedIndices = selectedIndices + i + ",";
                        }
                    } else if ((ctlStyle == 0 && ((itemSelected || unsetSelected) && i==0))
                            || selectedElems.contains(id))
                    {
                        optionTag.setAttribute("selected", "1");
                    }

                } else if (i == 0) {
                    //set the first item as selected when nothing is selected
                    optionTag.setAttribute("selected", "1");
                }

                // use the elements ID if available for the value
                optionTag.setAttribute("value", getElementID(elem));

                // set the elements text; display names are already XML escaped
                optionTag.getContent().appendHtml(getElementDisplayName(elem));

                // append the nAll class name to every option except the Unset element
                if (!"u;".equals(elem.getID())){
                    String currentClassName = optionTag.getCssClass();
                    // A null or empty class becomes " nAll", so the leading space is harmless; an
                    // existing "x" becomes "x nAll".
                    optionTag.setCssClass( ( StringUtils.isEmpty(currentClassName) ? "" : currentClassName) +  " nAll");
                }
            }

            // Cropped for final data passing
            if(selectedIndices.length() > 1){
                // Strips the trailing comma and wraps the list: "0,3," becomes "[0,3]". When
                // nothing was recorded the value stays "" rather than "[]". The field is never
                // reset, so a second call on the same instance would append to the wrapped value.
                selectedIndices = "[" + selectedIndices.substring(0, selectedIndices.length() -1 ) +"]";
            }

            // Add the tag to the div
            ctlDiv.addChild(tag);

            // add the mask image to the control
            addMaskImage(ctlDiv);

            // The div is rendered only after the select and mask image are attached; children
            // added after this point would not be written out.
            ctlDiv.render(output);

            if (isInteractiveHtmlMode() && shouldRenderSingleForms() ) {
                // the submit button for the selector
                renderApplyIcon( output );
            }
        }

        // close the form
        if (isInteractiveHtmlMode()) {
            output.append("</form>");
        }
    }

    /**
     * Will determine whether the selection is valid based on what elements are currently present in the control and which
     * are selected.
     *
     * @param elems the elements present in the control
     * @param selectedElems the selected elements
     * @return boolean flag, true if the selection is valid, false otherwise.
     */
    private boolean isSelectionValid(RWGroupByElements elems, RWGroupByElements selectedElems)
    {
        // Returns true as soon as any one selected id is present among the elements. An empty
        // selection therefore returns false.
        boolean isSelectionValid = false;

        int selectedElemsSize = selectedElems.size();
        for (int j = 0; j < selectedElemsSize; ++j) {
            RWGroupByElement selectedElem = selectedElems.get(j);

            if (elems.contains(selectedElem.getID())) {
                isSelectionValid = true;
                break;
            }
        }
        return isSelectionValid;
    }

    /**
     * Renders a non-interactive drop-down selector, used for design mode or static views.
     *
     * @param output the MarkUpOutput to be rendered to the HTML
     * @param staticHtmlOrPdf flag to specify whether this rendering is being performed in a static view.
     */
    void renderFakeComboBox(MarkupOutput output, boolean staticHtmlOrPdf) {
        // Adding the table to this output
        TableTag comboTabl = getTagsFactory().newTableTag();

        comboTabl.setCellSpacing("0");
        comboTabl.setCellPadding("0");
        comboTabl.setCssClass("controlPulldownTable");

        RowTag comboRow = comboTabl.addRow();
        comboRow.setCssClass("controlPulldown");

        // Add the first cell which will contain the combo's text
        CellTag optionCell = comboRow.addCell();
        optionCell.setCssClass("controlPulldownOptionCell");

        Tag optionDiv = getCtlDiv();
        optionDiv.setCssClass("controlPulldownOption");

        Tag optionInsetDiv = getTagsFactory().newDivTag();
        optionInsetDiv.setAttribute("sn", "itemList");
        optionInsetDiv.setCssClass("controlPulldownOptionInset");

        RWGroupByElements elements = getElements();

        if (staticHtmlOrPdf) {
            // getSelected() must be non-null here, because isSelectionValid reads its size.
            if (isSelectionValid( elements, getSelected())) {
                // there is selection, set the text to be the text of first selected element
                RWGroupByElement element = getSelected().get(0);
                // use the runtime element so its properties are set as well
                if ( elements != null && elements.contains(element.getID())) {
                    // Swaps in the runtime element with the same id so its display properties are
                    // set as well; the selected copy may lack them.
                    element = elements.get(element.getID());
                }
                // display names are already XML escaped
                optionInsetDiv.addTextChild(getElementDisplayName(element), true);
            } else {
                // no selection, render a line break ...
                // except for an unset element selector, which shows the name of its source.
                String selectorText = "<br/>";
                if (ctl.isUnset() && ctl instanceof RWElementSelector) {
                    RWElementSelector sel = (RWElementSelector)ctl;
                    WebObjectInfo source = sel.getSource();
                    if (source != null) {
                        // The angle brackets are encoded because the source name is written as
                        // markup, not text.
                        selectorText = HTMLHelper.encode("<" + source.getDisplayName() + ">");
                    }
                }
                optionInsetDiv.addTextChild(selectorText);
            }
        } else {
            // set the text to be the text of the first element
            optionInsetDiv.addTextChild(getElementDisplayName(getElements().get(0)), true);
        }

        StringBuilder style = new StringBuilder();
        generateTextDecorationProperties(style);

        if (!ctlDef.getInclude()) {
            if (style.length() > 0) {
                // A "none" that appears after position 0 means strike-through is deliberately
                // suppressed, so the whole style is cleared. A "none" at index 0 is not caught by
                // this check.
                if (style.indexOf("none") > 0) {
                    style.setLength(0); // empty the style as we have decided to not strikeout if none is defined
                }
            } else {
                // no text decoration styles are defined, drop the last character
                style.setLength(style.length() - 1);
            }

            // The line-through declaration is added only when the style is empty or starts with
            // "text-decoration"; any other existing style just gets the red color appended.
            if (style.length() == 0 || style.indexOf("text-decoration") == 0) {
                style.append("text-decoration: line-through");
            }
            style.append("; color: #c00;"); // color strikeout values in red
        }

        if (style.length() > 0) {
            optionInsetDiv.setStyle(style.toString());
        }

        optionDiv.addChild(optionInsetDiv);

        optionCell.addChild(optionDiv);

        // drop-down button we add to the cell in the drop-down
        CellTag buttonCell = comboRow.addCell();
        buttonCell.setCssClass("controlPulldownButtonCell");

        Tag button = getTagsFactory().newDivTag();
        button.setCssClass("controlPulldownButton");

        Tag buttonInner = getTagsFactory().newDivTag();
        buttonInner.setCssClass("controlPulldownButtonInset");

        // put the transparent image in here
        ImageTag img = getTagsFactory().newImageTag();
        img.setSrc("../images/1ptrans.gif");
        buttonInner.addChild(img);

        button.addChild(buttonInner);

        buttonCell.addChild(button);

        Tag ctlDiv = getCtlDiv();
        ctlDiv.addChild(comboTabl);

        ctlDiv.render(output);
    }

    /**
     * Renders a non-interactive list box, used for design mode or static views.
     *
     * @param output the MarkUpOutput to be rendered to the HTML
     * @param staticHtmlOrPDF flag to indicate whether we are rendering a static view or not
     */
    void renderFakeListBox(MarkupOutput output, boolean staticHtmlOrPDF) {
        TagsFactory factory = getTagsFactory();

        Tag listBoxDiv = factory.newDivTag();
        listBoxDiv.setCssClass("controlListboxInset1");
        // add an id so that we can access the element 'controlListboxInset1' in JS
        listBoxDiv.setId("insetDiv");

        Tag optionDiv = listBoxDiv.addChild(factory.newDivTag());

        // the selection is excluded when the control does not include it
        boolean ignore = !ctlDef.getInclude();

        if (staticHtmlOrPDF) {
            RWGroupByElements elements = getElements();
            // An empty element list renders an empty listbox rather than failing on get(0).
            if (elements.size() > 0) {
                RWGroupByElements selectedElems = getSelected();
                int elementsSize = elements.size(); 
                for (int i = 0; i < elementsSize; ++i) {
                    RWGroupByElement element = elements.get(i);
                    Tag tag = factory.newDivTag();

                    // if the selected elements exist, then use those to highlight elements
                    if (selectedElems != null) {
                        // highlight the selected option
                        if (selectedElems.contains(element.getID())) {
                            tag.setCssClass("selected");

                            // strike out the selected option when excluding
                            if (ignore)
                                tag.setStyle("text-decoration: line-through;");
                        }
                    }
                    // otherwise highlight the first value
                    else if (i == 0) {
                        tag.setCssClass("selected");
                    }

                    // display names are already XML escaped
                    tag.addTextChild(getElementDisplayName(element), true);
                    optionDiv.addChild(tag);
                }
            } else {
                // elements are unavailable, display an empty listbox
                optionDiv.addTextChild("");
            }
        } else {
            // As in the fake combo box, the design view shows only the first element's name and
            // needs at least one element. This name is encoded here, unlike the static path, which
            // treats display names as already escaped.
            optionDiv.addTextChild(HTMLHelper.encode(getElements().get(0).getDisplayName()));
        }

        optionDiv.setAttribute("sn", "itemList");
        if (ignore) {
            optionDiv.setStyle("text-decoration: line-through; color: #c00;");
        }

        Tag ctlDiv = getCtlDiv();
        ctlDiv.addChild(listBoxDiv);
        ctlDiv.render(output);
    }

    @Override
    protected void renderElement(RWGroupByElement element, RWControlDef controlDef, Tag containerTag, boolean isSelected)
            throws UnmodifiableException {
        // elements are rendered as options in renderControl
    }

    @Override
    protected void generateControlStyle(StringBuilder style) {
        String controlKey = ctlDef.getKey();
        // The CSS class selector drops one leading underscore from the key: "_K12" produces ".K12
        // select". The "_item" rule below still uses the raw key.
        if (controlKey != null && controlKey.startsWith("_"))
            controlKey = controlKey.substring(1);
        style.append(".").append(controlKey).append(" select {\n");

        // white background for the select
        if (ctlStyle == 0 || ctlStyle == 2
                || ctlStyle == 9) {
            style.append("background-color:#ffffff;");
        }

        // make the select occupy the full area
        if (ctlStyle == 2 || ctlStyle == 9) {
            if (isDesignMode()) {
                style.append("height:100%;");
                style.append("width:100%;");
            } else {
                // A height or width mode of 0 makes the select fill its container; other modes
                // leave the size to the outer control style.
                if (heightMode == 0) {
                    style.append("height:100%;");
                    style.append("overflow:auto;");
                }

                if (widthMode == 0) {
                    style.append("width:100%;");
                }
            }
        } else {
            // make the select fill the width
            style.append("width:100%;");
        }

        generateCtlTextStyle(style);
        style.append("}\n");

        addRule(ctlDef.getKey() + "_item");
    }

    // pass the selected option indices to the client
    @Override
    protected void setBoneProperties(JsonGenerator json) {
        // Set before the parent's properties; the value is "" when no strike-out index was
        // recorded.
        json.setProperty("selectedIndices", selectedIndices);
        super.setBoneProperties(json);
    }
}
