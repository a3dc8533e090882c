/*
 * Builds the HTML for the alignment sub-tab of a format dialog: horizontal and vertical alignment
 * lists, a word-wrap control and text-direction list, and four padding text boxes. The class works
 * in one of two modes, chosen in initializeTransform and held in _isCrossTab. In that mode each
 * control reads its current grid value through getGridProperty and marks the matching option or
 * checkbox state; otherwise the controls are drawn with fixed values and nothing pre-selected from
 * the grid. initializeWebComponent, initializeTransform and initializeImages must run before
 * rendering, because they fill the bean reference, the mode flag, the grid format list, the unit
 * settings and the checkbox image paths that the render methods read.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.DerivedElementsEditorBean;
import com.ralrerix.web.app.beans.FormatTabBean;
import com.ralrerix.web.app.beans.GridFormatHelper;
import com.ralrerix.web.app.beans.TabBean;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.app.utils.OptionsHelper;
import com.ralrerix.web.beans.BeanContext;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.LayoutTransform;

import java.util.ArrayList;

/**
 * The FormatTabAlignmentTransform renders the Alignment format sub-tab on a Report FormatTabBean.
 *
 */
public class FormatTabAlignmentTransform extends AbstractFormatTabTransform
        implements LayoutTransform {
    /**
     * Passed as the source class name in every entering, exiting and logp trace call, so the log
     * shows this transform by full name.
     */
    private static final String CLASS_NAME = FormatTabAlignmentTransform.class.getName();

    /**
     * Default property group used by the two-argument getGridProperty; padding overrides it with
     * "FormattingPadding".
     */
    private static final String PROP_GROUP = "FormattingAlignment";

    /**
     * Grid format objects fetched in initializeTransform only when _isCrossTab is true; otherwise
     * reset to null there. getGridProperty hands this list to GridFormatHelper to compare values.
     */
    private ArrayList _webFormats = null;
    // Set when the target is a ReportBean or DerivedElementsEditorBean, or when a grid is selected.
    private boolean _isCrossTab = false;
    /**
     * Preferred measurement units read from preferences in initializeTransform; used to convert
     * padding values and to pick the units label after each padding box.
     */
    private String _prefUnits = "";
    /**
     * Dots-per-inch value from the "dpiConversion" preference, with 96 as the fallback argument to
     * fixInt; passed to OptionsHelper.convertUnits for padding.
     */
    private int _dpi = 0;

    /**
     * The three checkbox image paths stay null until initializeImages runs;
     * generateOnOffDefaultCheckBox uses them as the image src.
     */
    private String _imgCheckBoxOn;
    private String _imgCheckBoxOff;
    private String _imgCheckBoxConflict;

    /**
     * Set in initializeWebComponent and returned by getFormatTabBean; getGridProperty returns ""
     * while it is null.
     */
    private FormatTabBean _formatBean = null;

    /**
     * Renders the text alignment, text control and padding sections unless a layout is rendered instead.
     */
    public void renderContentsBody(MarkupOutput markupOutput) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderContentsBody", markupOutput);
        }

        // The three sections are drawn only when renderLayout reports false, and they are emitted
        // in the order alignment, text control, padding.
        if (!renderLayout(markupOutput)) {
            // Text Alignment
            renderTextAlignmentSection(markupOutput);
            // Text Control
            renderTextControlSection(markupOutput);
            // Padding
            renderPaddingSection(markupOutput);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderContentsBody");
        }
    }

    /*
     * Renders the Text Alignment section
     * 
     * @param markupOutput The MarkupOutput object used to add the html
     */
    public void renderTextAlignmentSection(MarkupOutput markupOutput) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderTextAlignmentSection", markupOutput);
        }

        Tag innerTag;

        // Each section is wrapped in a field set titled by a localized descriptor; the two lists
        // below are built as children of that field set before the whole tree is rendered once.
        Tag alignsTag = getFieldSetTag(getDescriptor(2065));

        // Horizontal and vertical selects each go into their own ul, and each section method
        // writes its li items into that ul's content.
        innerTag = alignsTag.addChild("ul");
        renderHorizontalAlignmentSection(innerTag.getContent());

        innerTag = alignsTag.addChild("ul");
        renderVerticalAlignmentSection(innerTag.getContent());

        alignsTag.render(markupOutput);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderTextAlignmentSection");
        }
    }

    /*
     * Renders the Horizontal selection
     * 
     * @param markupOutput The MarkupOutput object used to add the html
     */
    public void renderHorizontalAlignmentSection(MarkupOutput markupOutput) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderHorizontalAlignmentSection", markupOutput);
        }

        Tag labelTag;
        Tag liTag;

        labelTag = getTagsFactory().newTag("label");
        // The label's for attribute and the select's id are both built from the tab id plus
        // "Horizontal", so they must stay in step for the label to target the select.
        labelTag.setAttribute("for", ((TabBean) _bean).getTabId() + "Horizontal");
        labelTag.setAttribute("id", ((TabBean) _bean).getTabId() + "Horizontal_label");
        labelTag.addTextChild(getDescriptor(2066).concat(":"));

        liTag = getTagsFactory().newTag("li");
        liTag.addChild(labelTag);
        liTag.render(markupOutput);

        // Select Horizontal
        Tag listItemTag = getTagsFactory().newTag("li");
        // The select is a child of a separate li, so the label and the list land in two sibling li
        // elements.
        Tag align = listItemTag.addChild("select");
        align.setAttribute("size", "1");
        align.setCssClass(_cssPrefix + "aligns");
        // cmdid carries the same property name ("Horizontal") that getGridProperty reads, linking
        // the control to the grid property it edits.
        align.setAttribute("cmdid", "Horizontal");
        // On change, the tab's client object refreshes both the list and its tooltip; the title
        // set on each option is presumably what the tooltip shows.
        align.setAttribute(
                "onchange",
                "ralrerix.bone('" + ((TabBean) _bean).getTabId() + "').updateList(this);"
                        + "ralrerix.bone('" + ((TabBean) _bean).getTabId() + "').updateTooltip(this);");
        align.setAttribute("id", ((TabBean) _bean).getTabId() + "Horizontal");

        String horizontalValue = "";
        int value = 0;

        // In grid mode the stored value decides which option gets selected; for example a stored
        // "3" parses to 3, so only the Right option below is marked selected. Outside grid mode
        // value stays 0, which matches no option test because those run only in grid mode.
        if (_isCrossTab) {
            String horizontal = getGridProperty("Horizontal", "");
            value = HTTPHelper.fixInt(horizontal, -2);
        }

        // Auto
        if (_isCrossTab) {
            // The Auto option (value -2) exists only in grid mode, and -2 is also the fallback
            // given to fixInt, so an unreadable value lands on Auto.
            Tag horizontalAutoTag = align.addChild("option");
            horizontalAutoTag.setAttribute("value", String.valueOf(-2));
            if (value == -2) {
                horizontalAutoTag.setAttribute("selected", "1");
            }
            horizontalAutoTag.addTextChild(getDescriptor(2296));
            horizontalAutoTag.setAttribute("title", getDescriptor(2296));
        }

        // Left
        Tag horizontalLeftTag = align.addChild("option");
        // Grid mode and non-grid mode use different codes for the same choice: Left is 2 in grid
        // mode and "0" otherwise, Right 3 or "2", Center 4 or "1".
        if (_isCrossTab) {
            horizontalLeftTag.setAttribute("value", String.valueOf(2));
            if (value == 2)
                horizontalLeftTag.setAttribute("SELECTED", "1");
        } else {
            horizontalLeftTag.setAttribute("value", "0");
        }
        horizontalLeftTag.addTextChild(getDescriptor(2194));
        horizontalLeftTag.setAttribute("title", getDescriptor(2194));

        // Right
        Tag horizontalRightTag = align.addChild("option");
        if (_isCrossTab) {
            horizontalRightTag.setAttribute("value", String.valueOf(3));
            if (value == 3)
                horizontalRightTag.setAttribute("SELECTED", "1");
        } else {
            horizontalRightTag.setAttribute("value", "2");
        }
        horizontalRightTag.addTextChild(getDescriptor(2193));
        horizontalRightTag.setAttribute("title", getDescriptor(2193));

        // Center
        Tag horizontalCenterTag = align.addChild("option");
        if (_isCrossTab) {
            horizontalCenterTag.setAttribute("value", String.valueOf(4));
            if (value == 4)
                horizontalCenterTag.setAttribute("SELECTED", "1");
        } else {
            horizontalCenterTag.setAttribute("value", "1");
        }
        horizontalCenterTag.addTextChild(getDescriptor(2195));
        horizontalCenterTag.setAttribute("title", getDescriptor(2195));

        // JUSTIFY Horizontal
        if (_isCrossTab) {
            // Justify (value 6) is offered only in grid mode, so outside it the horizontal list
            // has just Left, Right and Center, in that order.
            Tag horizontalJustifyTag = align.addChild("option");
            horizontalJustifyTag.setAttribute("value", String.valueOf(6));
            if (value == 6) {
                horizontalJustifyTag.setAttribute("selected", "1");
            }
            horizontalJustifyTag.addTextChild(getDescriptor(2068));
            horizontalJustifyTag.setAttribute("title", getDescriptor(2068));
        }

        // Only the li holding the select is rendered here; the options were all attached to the
        // select above, so the order they were added is the order shown.
        listItemTag.render(markupOutput);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderHorizontalAlignmentSection");
        }
    }

    /*
     * Renders the vertical selection
     * 
     * @param markupOutput The MarkupOutput object used to add the html
     */
    public void renderVerticalAlignmentSection(MarkupOutput markupOutput) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderVerticalAlignmentSection", markupOutput);
        }

        Tag labelTag;
        Tag liTag;

        labelTag = getTagsFactory().newTag("label");
        labelTag.setAttribute("for", ((TabBean) _bean).getTabId() + "Vertical");
        labelTag.setAttribute("id", ((TabBean) _bean).getTabId() + "Vertical_label");
        labelTag.addTextChild(getDescriptor(2069).concat(":"));

        liTag = getTagsFactory().newTag("li");
        liTag.addChild(labelTag);
        liTag.render(markupOutput);

        // Select Vertical
        Tag listItemTag = getTagsFactory().newTag("li");
        // Same layout as the horizontal list: label li first, then an li with the select, with id
        // and label for built from the tab id plus "Vertical".
        Tag align = listItemTag.addChild("select");
        align.setAttribute("size", "1");
        align.setCssClass(_cssPrefix + "aligns");
        align.setAttribute("id", ((TabBean) _bean).getTabId() + "Vertical");
        align.setAttribute(
                "onchange",
                "ralrerix.bone('" + ((TabBean) _bean).getTabId() + "').updateList(this);"
                        + "ralrerix.bone('" + ((TabBean) _bean).getTabId() + "').updateTooltip(this);");
        align.setAttribute("cmdid", "Vertical");

        String verticalValue = "";
        int value = 0;

        // As with horizontal, the stored grid value picks the selected option; a stored "2" yields
        // 2, so only Center is marked.
        if (_isCrossTab) {
            String vertical = getGridProperty("Vertical", "");
            value = HTTPHelper.fixInt(vertical, -2);
        }

        // Auto Vertical
        Tag verticalAutoTag = align.addChild("option");
        verticalAutoTag.setAttribute("value", String.valueOf(-2));
        if (value == -2) {
            verticalAutoTag.setAttribute("selected", "1");
        }
        verticalAutoTag.addTextChild(getDescriptor(2296));
        verticalAutoTag.setAttribute("title", getDescriptor(2296));

        // Top vertical
        Tag verticalTopTag = align.addChild("option");
        // Grid codes are Top 1, Center 2, Bottom 3; outside grid mode Top, Center and Bottom use
        // "0", "1" and "2" and none is pre-selected.
        if (_isCrossTab) {
            verticalTopTag.setAttribute("value", String.valueOf(1));
            if (value == 1)
                verticalTopTag.setAttribute("selected", "1");
        } else {
            verticalTopTag.setAttribute("value", "0");
        }
        verticalTopTag.addTextChild(getDescriptor(2256));
        verticalTopTag.setAttribute("title", getDescriptor(2256));

        // Center vertical
        Tag verticalCenterTag = align.addChild("option");
        if (_isCrossTab) {
            verticalCenterTag.setAttribute("value", String.valueOf(2));
            if (value == 2)
                verticalCenterTag.setAttribute("selected", "1");
        } else {
            verticalCenterTag.setAttribute("value", "1");
        }

        verticalCenterTag.addTextChild(getDescriptor(2067));
        verticalCenterTag.setAttribute("title", getDescriptor(2067));

        // Bottom vertical
        Tag verticalBottomTag = align.addChild("option");
        if (_isCrossTab) {
            verticalBottomTag.setAttribute("value", String.valueOf(3));
            if (value == 3)
                verticalBottomTag.setAttribute("selected", "1");
        } else {
            verticalBottomTag.setAttribute("value", "2");
        }

        verticalBottomTag.addTextChild(getDescriptor(2257));
        verticalBottomTag.setAttribute("title", getDescriptor(2257));

        listItemTag.render(markupOutput);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderVerticalAlignmentSection");
        }
    }

    /*
     * Renders the padding section
     * 
     * @param markupOutput The MarkupOutput object used to add the html
     */
    public void renderPaddingSection(MarkupOutput markupOutput) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderPaddingSection", markupOutput);
        }

        Tag temp;

        Tag paddingTag = getFieldSetTag(getDescriptor(2883));

        // Table that contains left/right and top/bottom padding
        TableTag tableTag = (TableTag) paddingTag.addChild("table");
        // Passing null for padding, spacing and border leaves those attributes to the table tag's
        // own handling rather than fixed values.
        tableTag.setCellPadding(null);
        tableTag.setCellSpacing(null);
        tableTag.setBorder(null);
        // Two col elements give two columns, the first styled with the firstCol class; the single
        // row below fills one cell per column.
        tableTag.addChild("col").setCssClass(_cssPrefix + "firstCol");
        tableTag.addChild("col");

        RowTag row = tableTag.addRow();

        // Render the left and right padding
        CellTag cell = row.addCell();

        // The first cell stacks left then right padding, separated by two line breaks; the second
        // cell stacks top then bottom the same way.
        renderLeftPaddingSection(cell.getContent());
        temp = getTagsFactory().newTag("br");
        temp.render(cell.getContent());

        temp = getTagsFactory().newTag("br");
        temp.render(cell.getContent());

        renderRightPaddingSection(cell.getContent());

        // Render the top and bottom padding
        cell = row.addCell();

        renderTopPaddingSection(cell.getContent());
        temp = getTagsFactory().newTag("br");
        temp.render(cell.getContent());

        temp = getTagsFactory().newTag("br");
        temp.render(cell.getContent());

        renderBottomPaddingSection(cell.getContent());

        paddingTag.render(markupOutput);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderPaddingSection");
        }
    }

    /*
     * Renders a Left padding section
     * 
     * @param markupOutput The MarkupOutput object used to add the html
     */
    public void renderLeftPaddingSection(MarkupOutput markupOutput) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderLeftPaddingSection", new Object[] { markupOutput });
        }
        // Each side passes its own title descriptor, an input id of tab id plus the side name, the
        // bare property name used both as cmdid and grid property, and a side-specific error
        // message.
        renderSinglePaddingSection(markupOutput, getDescriptor(2173), ((TabBean) _bean).getTabId()
                + "LeftPadding", "LeftPadding", getDescriptor(8140));
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderLeftPaddingSection");
        }
    }

    /*
     * Renders a Right padding section
     * 
     * @param markupOutput The MarkupOutput object used to add the html
     */
    public void renderRightPaddingSection(MarkupOutput markupOutput) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderRightPaddingSection", new Object[] { markupOutput });
        }
        renderSinglePaddingSection(markupOutput, getDescriptor(2174), ((TabBean) _bean).getTabId()
                + "RightPadding", "RightPadding", getDescriptor(8141));
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderRightPaddingSection");
        }
    }

    /*
     * Renders a Top padding section
     * 
     * @param markupOutput The MarkupOutput object used to add the html
     */
    public void renderTopPaddingSection(MarkupOutput markupOutput) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderTopPaddingSection", new Object[] { markupOutput });
        }
        renderSinglePaddingSection(markupOutput, getDescriptor(2061), ((TabBean) _bean).getTabId()
                + "TopPadding", "TopPadding", getDescriptor(8142));
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderTopPaddingSection");
        }
    }

    /*
     * Renders a Bottom padding section
     * 
     * @param markupOutput The MarkupOutput object used to add the html
     */
    public void renderBottomPaddingSection(MarkupOutput markupOutput) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderBottomPaddingSection", new Object[] { markupOutput });
        }
        renderSinglePaddingSection(markupOutput, getDescriptor(2062), ((TabBean) _bean).getTabId()
                + "BottomPadding", "BottomPadding", getDescriptor(8143));
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderBottomPaddingSection");
        }
    }

    /*
     * Renders a Text Control section
     * 
     * @param markupOutput The MarkupOutput object used to add the html
     */
    public void renderTextControlSection(MarkupOutput markupOutput) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderTextControlSection", markupOutput);
        }

        Tag textControlTag = getFieldSetTag(getDescriptor(2884));

        Tag innerTag = textControlTag.addChild("ul");
        renderTextControlWordWrapSection(innerTag.getContent());
        renderTextControlVerticalTextSection(innerTag.getContent());

        textControlTag.render(markupOutput);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderTextControlSection");
        }
    }

    /*
     * Renders checkbox for Text Wrap
     * 
     * @param markupOutput The MarkupOutput object used to add the html
     */
    public void renderTextControlWordWrapSection(MarkupOutput markupOutput) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderTextControlWordWrapSection", markupOutput);
        }

        // Word wrap check box
        Tag listItemTag = getTagsFactory().newTag("li");

        // In grid mode word wrap uses the three-state image checkbox, so a mixed selection can
        // show a conflict state; otherwise it is a plain unchecked HTML checkbox with value "1".
        if (_isCrossTab) {
            // Both the property default and the fixInt fallback are -2, so a missing or unreadable
            // value renders the conflict image.
            String textWrap = getGridProperty("TextWrap", String.valueOf(-2));
            int value = HTTPHelper.fixInt(textWrap, -2);
            generateOnOffDefaultCheckBox(listItemTag.getContent(), ((TabBean) _bean).getTabId() + "TextWrap", value,
                    "TextWrap");
        } else {
            // Both branches give the control the id tab id plus "TextWrap", which the label's for
            // attribute below points at.
            InputTag check = HTMLHelper.newInputCheck(((TabBean) _bean).getTabId() + "TextWrap", "1", false,
                    newNamespaceEncoder());
            check.setAttribute("onclick",
                    "ralrerix.bone('" + ((TabBean) _bean).getTabId() + "').updateCheck(this);");
            check.setAttribute("cmdid", "TextWrap");
            listItemTag.addChild(check);
        }
        // The non-breaking space is added after the checkbox in either branch, separating it from
        // its label.
        listItemTag.addTextChild("&nbsp;");

        Tag labelTag = listItemTag.addChild("label");
        labelTag.setAttribute("for", ((TabBean) _bean).getTabId() + "TextWrap");
        labelTag.setAttribute("id", ((TabBean) _bean).getTabId() + "TextWrap_label");
        labelTag.addTextChild(getDescriptor(2070));

        listItemTag.render(markupOutput);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderTextControlWordWrapSection");
        }
    }

    /*
     * Renders Control Vertical Text Alignment section
     * 
     * @param markupOutput The MarkupOutput object used to add the html
     */
    public void renderTextControlVerticalTextSection(MarkupOutput markupOutput) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderTextControlVerticalTextSection", markupOutput);
        }

        Tag liTag = getTagsFactory().newTag("li");
        Tag labelTag = liTag.addChild("label");
        labelTag.setAttribute("for", ((TabBean) _bean).getTabId() + "TextDirection");
        labelTag.setAttribute("id", ((TabBean) _bean).getTabId() + "TextDirection_label");
        labelTag.addTextChild(getDescriptor(5159));

        liTag.addTextChild("&nbsp;");
        Tag selectTag = liTag.addChild("select");
        selectTag.setAttribute("size", "1");
        selectTag.setAttribute("id", ((TabBean) _bean).getTabId() + "TextDirection");
        selectTag.setAttribute("cmdid", "TextDirection");
        selectTag.setAttribute("onchange", "ralrerix.bone('" + ((TabBean) _bean).getTabId() + "').updateList(this);");

        String defaultText = "";
        int value = 0;

        // In grid mode the stored direction, defaulting to 0, selects the matching option; for
        // example "-90" selects the second option.
        if (_isCrossTab) {
            // default value is no rotation
            String textDirection = getGridProperty("TextDirection", String.valueOf(0));
            value = HTTPHelper.fixInt(textDirection, 0);
        } else {
            // The 90 option is offered only outside grid mode and is added first, ahead of the two
            // shared options.
            Tag verticalTextSelectTag = selectTag.addChild("option");
            verticalTextSelectTag.addTextChild(getDescriptor(5155));
            verticalTextSelectTag.setAttribute("value", "90");
        }
        // No rotation
        Tag tempTag = selectTag.addChild("option");
        tempTag.addTextChild(getDescriptor(5157));
        tempTag.setAttribute("value", String.valueOf(0));
        if (value == 0) {
            tempTag.setAttribute("selected", "1");
        }
        // Rotate text up
        tempTag = selectTag.addChild("option");
        tempTag.addTextChild(getDescriptor(5156));
        tempTag.setAttribute("value", String.valueOf(-90));
        if (value == -90) {
            tempTag.setAttribute("selected", "1");
        }

        liTag.render(markupOutput);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderTextControlVerticalTextSection");
        }
    }

    /*
     * Generates HTML for a check box with three states: on, off, and conflict. The state is set by the value parameter.
     * 
     * @param markupOutput The MarkupOutput object used to add the html
     * 
     * @param ID The String that contains the id for the checkbox.
     * 
     * @param value An integer with the state of the checkbox (-2 conflict, 0 off, any other value on)
     * 
     * @param command An String that contains the command associated with the check box.
     */
    private void generateOnOffDefaultCheckBox(MarkupOutput markupOutput, String ID, int value, String command) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "generateOnOffDefaultCheckBox", new Object[] { markupOutput, ID,
                    String.valueOf(value), command });
        }
        String strImg;

        // Maps the stored state to an image: -2 shows the conflict image, 0 the off image, and any
        // other value, for example 1, the on image.
        switch (value) {
        case -2:
            strImg = _imgCheckBoxConflict;
            break;
        case 0:
            strImg = _imgCheckBoxOff;
            break;
        default:
            strImg = _imgCheckBoxOn;
            break;
        }

        // Generate the check box
        ImageTag html = getTagsFactory().newImageTag();
        html.setId(ID);
        html.setSrc(strImg);
        html.setWidth("13");
        html.setHeight("13");
        // cl repeats the id and cv holds the current numeric state, so the client script can read
        // the state back from the image element.
        html.setAttribute("cl", ID);
        html.setAttribute("cv", String.valueOf(value));
        html.setAttribute("cmdid", command);
        // The second argument is the Java boolean printed as text: for value -2 the handler
        // becomes toggleCheck(this,true);, for any other value toggleCheck(this,false);.
        html.setAttribute("onClick", "ralrerix.bone('" + ((TabBean) _bean).getTabId() + "').toggleCheck(this,"
                + (value == -2) + ");");

        html.render(markupOutput);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "generateOnOffDefaultCheckBox");
        }
    }

    /**
     * this method links to the necessary .js files
     */
    public void renderJavascriptLinks(MarkupOutput markupOutput) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderJavascriptLinks", markupOutput);
        }
        super.renderJavascriptLinks(markupOutput);

        // the alignment tab script is only generated within an application context
        BeanContext ctx = _bean.getBeanContext();
        // The script is generated only for an AppContext; with any other bean context only the
        // parent class's links are written.
        if (ctx instanceof AppContext) {
            AppContext appCtx = (AppContext) ctx;
            HTMLHelper.generateDynamicScript(markupOutput, appCtx, "alignTab.js", "mstrAlignTabImplScript");
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderJavascriptLinks");
        }
    }

    /**
     * the GridFormatHelper method that needs to be called multiple times, to reduce code
     */
    private String getGridProperty(String property, String defaultValue) {
        // Alignment, text-wrap and text-direction lookups all share the "FormattingAlignment"
        // group through this overload.
        return getGridProperty(property, PROP_GROUP, defaultValue);
    }

    /**
     * the GridFormatHelper method that needs to be called multiple times, to reduce code
     */
    private String getGridProperty(String property, String group, String defaultValue) {
        FormatTabBean formatTabBean = getFormatTabBean();
        // With no format bean yet, the empty string is returned, so callers fall through to their
        // fixInt fallback.
        if (formatTabBean == null) {
            return "";
        }
        // The value is compared across the cached _webFormats for the bean's target axis, position
        // and level; defaultValue is handed through with them.
        return GridFormatHelper.getComparedPropertyValue(formatTabBean.getViewBean(), _webFormats, group, property,
                defaultValue, formatTabBean.getTargetAxis(), formatTabBean.getTargetPosition(),
                formatTabBean.getTargetLevel());
    }

    /**
     * This transform is currently supported by the FormatTabBean
     * <p>
     * 
     * @return the FormatTabBean class
     */
    public Class getSupportedBeanType() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger
                    .logp(Level.FINE, CLASS_NAME, "getSupportedBeanType", "Property value");
        }
        // The transform is tied to FormatTabBean, which is why the code casts _bean and the
        // component to FormatTabBean.
        return FormatTabBean.class;
    }

    /**
     * returns a description of this transform
     */
    public String getDescription() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getDescription", "Property value");
        }
        return "This transform renders the content of the FormatTab bean, allowing users to change the alignment properties.";
    }

    /**
     * this method returns the Bean cast as FormatTabBean, so that the subclass specific methods can be easily called.
     */
    protected FormatTabBean getFormatTabBean() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getFormatTabBean", "Property value");
        }
        // Returns the reference stored by initializeWebComponent rather than casting _bean on each
        // call.
        return _formatBean;
    }

    /**
     * initializes the check box images used by this transform
     */
    public void initializeImages() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "initializeImages");
        }
        // The parent's images are set up first; the three paths below are built by prefixing the
        // resources image folder to each file name.
        super.initializeImages();
        // Check box images
        String dir = getResourcesFolder("Image");

        _imgCheckBoxOn = dir + "check_on.gif";
        _imgCheckBoxOff = dir + "check_off.gif";
        _imgCheckBoxConflict = dir + "Check_conflict.gif";

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "initializeImages");
        }
    }

    /**
     * override initialization to set any necessary attributes on the transform after it has been initialized
     */
    public void initializeTransform(Transformable bean) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "initializeTransform", bean);
        }
        // The parent must initialize first because the cast below reads the _bean field.
        super.initializeTransform(bean);
        FormatTabBean formatBean = (FormatTabBean) _bean;
        // Mode and format list are reset on each call, so a reused transform does not keep grid
        // mode from a previous bean.
        _isCrossTab = false;
        _webFormats = null;

        // Units and dpi are read here, before any render, because renderSinglePaddingSection needs
        // both to convert padding values.
        _prefUnits = getPreferenceValue("units");
        AppContext appContext = getAppContext();
        _dpi = HTTPHelper.fixInt(appContext.getPreferences().getValue("dpiConversion"), 96);

        // Grid mode is chosen first by target bean type; only when that fails is the selected type
        // string tested, and a null type string leaves grid mode off.
        if ((formatBean.getTargetBean() instanceof ReportBean)
                || (formatBean.getTargetBean() instanceof DerivedElementsEditorBean))
            _isCrossTab = true;
        else if ((formatBean.getSelectedTypes() != null)
                && (formatBean.getSelectedTypes().equalsIgnoreCase("obj.52") || formatBean
                        .getSelectedTypes().equalsIgnoreCase("")))
            _isCrossTab = true;

        // The grid format list is fetched once for the bean's axis, position and level and then
        // reused by every getGridProperty call during rendering.
        if ((_isCrossTab)) {
            _webFormats = GridFormatHelper.getGridFormatObjectsArray(formatBean.getViewBean(),
                    formatBean.getTargetAxis(), formatBean.getTargetPosition(), formatBean.getTargetLevel());
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "initializeTransform");
        }
    }

    /**
     * declare the css to use for specific tags
     */
    public void initializeCss() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "initializeCss");
        }
        super.initializeCss();
        // The frame gets the tab section CSS class and the body gets none.
        cssFrame = _cssPrefix + "mstrTabSection";
        cssBody = null;
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "initializeCss");
        }
    }

    /**
     * initialize the javascript Class attributes
     */
    public void initializeJavaScriptAttributes() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "initializeJavaScriptAttributes");
        }
        super.initializeJavaScriptAttributes();
        styFrame = "tabSection";
        tyFrame = null;
        // The client class name set for the frame, alongside the frame style "tabSection" and a
        // null frame type.
        scriptClassFrame = "mstrAlignTabImpl";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "initializeJavaScriptAttributes");
        }
    }

    /**
     * keeps a reference to the component as a FormatTabBean
     */
    public void initializeWebComponent(Transformable component) {
        super.initializeWebComponent(component);

        // Stored after the parent call so getFormatTabBean and getGridProperty can reach the
        // FormatTabBean methods.
        _formatBean = (FormatTabBean) component;
    }

    /**
     * Renders a single Padding section
     * 
     * @param markupOutput The MarkupOutput object used to add the html
     * @param sPaddingTitle The String containing the padding title string
     * @param sPaddingID The String containing the padding input ID
     * @param sPrivatePaddingID The String containing the padding property name and command
     * @param sPaddingErrorMsg The String containing the validation error message
     */
    private void renderSinglePaddingSection(MarkupOutput markupOutput, String sPaddingTitle, String sPaddingID,
            String sPrivatePaddingID, String sPaddingErrorMsg) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderSinglePaddingSection", new Object[] { markupOutput, sPaddingTitle });
        }
        // One br tag object is created and rendered after the title, putting the input on the line
        // under it.
        Tag brTag = getTagsFactory().newTag("br");

        // Title string of padding section
        markupOutput.append(sPaddingTitle);
        brTag.render(markupOutput);

        // Text input
        Tag paddingTag = getTagsFactory().newTag("input");
        paddingTag.setAttribute("type", "text");
        paddingTag.setAttribute("id", sPaddingID);
        paddingTag.setAttribute("cmdid", sPrivatePaddingID);

        // Set the padding value of grid
        if (_isCrossTab) {
            // Padding is read from the "FormattingPadding" group, not the default alignment group,
            // with "1" as its default.
            String paddingValue = getGridProperty(sPrivatePaddingID, "FormattingPadding", "1");
            // The stored value is first turned into English number format so Float.parseFloat can
            // read it regardless of locale.
            String padding = OptionsHelper.localizeDoubleToEnglish(paddingValue);
            // The parsed value is divided by 72 before unit conversion; for example the default
            // "1" becomes about 0.0139 and then goes to convertUnits with the preferred units and
            // dpi.
            double fPadding = Float.parseFloat(padding) / 72.0;
            String fPaddingStr = OptionsHelper.convertUnits(String.valueOf(fPadding), _bean.getBeanContext()
                    .getMessages().getLocale(), _prefUnits, _dpi);
            // The converted number is put back into the user's locale format using the locale ID
            // of the bean's message locale.
            String paddingStr = OptionsHelper.localizeDouble(fPaddingStr, String.valueOf(LocaleInfo.getInstance(
                    _bean.getBeanContext().getMessages().getLocale()).getLocaleID()));
            paddingTag.setAttribute("value", paddingStr);
        }

        paddingTag.setAttribute("onchange", "ralrerix.bone('" + ((TabBean) _bean).getTabId() + "').updateList(this);");
        paddingTag.setAttribute("size", "5");

        // Attaches client-side validation data to the box, including this side's error message,
        // before the tag is rendered.
        addJSValidationInfo(paddingTag, "2", "0", "1584", sPaddingErrorMsg, "");
        paddingTag.render(markupOutput);

        // the units label next to the text box
        markupOutput.append("&nbsp;");
        // The units label is resolved from the same preferred units used in the conversion, so the
        // label matches the number shown.
        markupOutput.append(getUnitsLabel(LocaleInfo.getInstance(_bean.getBeanContext().getMessages().getLocale())
                .resolveMeasurementUnits(_prefUnits)));

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderSinglePaddingSection");
        }
    }
}
