/*
 * Renders the watermark tab of a document properties dialog as HTML table rows. The rows hold four
 * radio buttons choosing the watermark type, the text watermark controls (text box, font button,
 * hidden font fields, auto size, washout, orientation) and the image watermark controls (source,
 * preview, scale). renderContentsBody stores the tab id and the target RWBean in fields. If
 * renderLayout returns false, it calls renderWatermarkSection, which writes the rows in a fixed
 * order using those fields, so every row method relies on renderContentsBody having run first.
 * Every stored value is read from the "WatermarkProperties" set through RWTransformHelper, and
 * every control gets a cmdid plus inline handlers that call the script object for this tab.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.TabBean;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;
import com.ralrerix.web.transform.LayoutTransform;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab transform for TabBean instances; each render method writes one finished row straight to the
 * output, so calling order equals row order on the page.
 */
@Deprecated
public class TabDocumentWatermarkTransform extends AbstractTabTransform implements LayoutTransform {
    /**
     * Source class name passed to every logger entering, exiting and logp call.
     */
    private static final String CLASS_NAME =
        "com.ralrerix.web.app.transforms.TabDocumentWatermarkTransform";
    /**
     * Property set that every RWTransformHelper.getRWPropertyValue lookup in this class reads
     * from.
     */
    private static String PROPERTYSET_WATERMARK_PROPERTIES = "WatermarkProperties";
    /**
     * Stored watermark type; it is the cmdid shared by the four radios and the hidden field, and
     * the radio group name is the tab id plus this value.
     */
    private static String PROPERTY_WATERMARK_TYPE = "WatermarkType";
    private static String PROPERTY_WATERMARK_TEXT = "Text";
    private static String PROPERTY_WATERMARK_FONT_NAME = "FontName";
    private static String PROPERTY_WATERMARK_FONT_BOLD = "FontBold";
    private static String PROPERTY_WATERMARK_FONT_ITALIC = "FontItalic";
    private static String PROPERTY_WATERMARK_FONT_SIZE = "FontSize";
    private static String PROPERTY_WATERMARK_FONT_STRIKEOUT = "FontStrikeout";
    private static String PROPERTY_WATERMARK_FONT_UNDELINE = "FontUnderline";
    private static String PROPERTY_WATERMARK_FONT_COLOR = "FontColor";
    private static String PROPERTY_WATERMARK_AUTO_FONT_SIZE = "AutoFontSize";
    private static String PROPERTY_WATERMARK_TEXT_WASHOUT = "TextWashout";
    private static String PROPERTY_WATERMARK_TEXT_ORIENTATION = "TextOrientation";
    private static String PROPERTY_WATERMARK_IMAGE_SOURCE = "ImageSource";
    private static String PROPERTY_WATERMARK_IMAGE_SCALE = "ImageScale";

    /**
     * Extra attribute placed on controls that belong to one watermark type, carrying that type's
     * radio value.
     */
    private static String ATT_MASTER_CMDVL = "mastercmdvl";
    /**
     * Equals the value of the text radio, so controls tagged with it pair with that radio.
     */
    private static String PROPERTY_WATERMARK_TYPE_TEXT = "2";
    /**
     * Used both as the image radio's value and as the mastercmdvl of the image controls.
     */
    private static String PROPERTY_WATERMARK_TYPE_IMAGE = "3";

    /**
     * Assigned in renderContentsBody only when the tab's target bean is an RWBean; every property
     * lookup in the row methods reads it.
     */
    private RWBean _rwb;
    /**
     * Prefix for every element id, the radio group name and the script lookup, so two tabs on one
     * page get distinct ids.
     */
    private String _tabId;

    /**
     * Entry point that fills _tabId and _rwb before any row is built, because the row methods read
     * both fields.
     */
    public void renderContentsBody(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderContentsBody", output);

        TabBean tabBean = (TabBean) _bean;
        _tabId = tabBean.getTabId();
        if (tabBean.getTargetBean() instanceof RWBean) {
            _rwb = (RWBean) tabBean.getTargetBean();
        }
        // The built-in watermark section is written only when renderLayout returns false.
        if (!renderLayout(output)) {
            renderWatermarkSection(output);
        }
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderContentsBody");
    }

    /**
     * Opens one table, emits all rows in order, closes the table, then appends a hidden field
     * holding the stored type. WebObjectsException and WebBeanException are logged as warnings
     * instead of thrown.
     */
    public void renderWatermarkSection(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderWatermarkSection", new Object[]{output});
        try {
            Object definition = null;
            // When there is no RW instance, or its definition is null, nothing at all is written
            // for the section.
            if (_rwb.getRWInstance() != null) {
                definition = _rwb.getRWInstance().getDefinition();
            }
            if (definition != null) {
                TableTag tagTable = getTagsFactory().newTableTag();
                tagTable.setCellPadding(null);
                tagTable.setCellSpacing(null);
                tagTable.setBorder(null);
                tagTable.renderOpenTag(output);

                renderUseProjectWatermark(output);
                renderNoWatermark(output);
                renderTextWatermark(output);
                renderTextInputBox(output);
                renderTextWatermarkOptions(output);
                renderOrientationOptions(output);

                renderImageWatermark(output);
                renderImageWatermarkContent(output);

                tagTable.renderCloseTag(output);
                // The hidden field gets the id prefix plus "ob" plus the property, e.g. tab id
                // "t1" gives "t1obWatermarkType", and its value is the stored type.
                Tag inputTag = HTMLHelper.newInputHidden(_tabId + "ob" + PROPERTY_WATERMARK_TYPE,
                    RWTransformHelper.getRWPropertyValue(_rwb, PROPERTYSET_WATERMARK_PROPERTIES,
                        PROPERTY_WATERMARK_TYPE),
                    newNamespaceEncoder());
                inputTag.setAttribute("cmdid", PROPERTY_WATERMARK_TYPE);
                inputTag.render(output);
            }
        } catch (WebObjectsException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "renderWatermarkSection", e.getMessage());
        } catch (WebBeanException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "renderWatermarkSection", e.getMessage());
        }
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderWatermarkSection");
    }

    /**
     * Radio with value "0" and the label from descriptor 4591. It is the only one of the four
     * radios built with true, the other three pass false.
     */
    public void renderUseProjectWatermark(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderUseProjectWatermark", new Object[]{output});

        RowTag tagRow = getTagsFactory().newRowTag();
        CellTag tagCell = tagRow.addCell();
        InputTag tagTextBox = HTMLHelper.newInputRadio(_tabId + "obProjectWatermarkType", "0", true, newNamespaceEncoder());
        // The name replaces the helper's default so all four radios share one group, tab id plus
        // "WatermarkType", and the browser keeps one of them selected.
        tagTextBox.setAttribute("name", _tabId + PROPERTY_WATERMARK_TYPE);
        tagTextBox.setAttribute("cmdid", PROPERTY_WATERMARK_TYPE);
        // The inline handlers pass the tab id to ralrerix.bone, so several tabs on one page
        // each reach their own script object.
        tagTextBox.setAttribute("onclick", "ralrerix.bone('" + _tabId + "').updateCheck(this);");
        tagCell.addChild(tagTextBox);

        // The label's "for" matches the radio id, so clicking the text toggles the radio.
        Tag tagLabel = getTagsFactory().newTag("label");
        tagLabel.setAttribute("for", _tabId + "obProjectWatermarkType");
        tagLabel.addTextChild(getDescriptor(4591));
        tagCell.addChild(tagLabel);

        tagRow.render(output);
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderUseProjectWatermark");
    }

    /**
     * Same layout as the project radio, but with value "1", the unchecked flag and descriptor
     * 4592.
     */
    public void renderNoWatermark(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderNoWatermark", new Object[]{output});

        RowTag tagRow = getTagsFactory().newRowTag();
        CellTag tagCell = tagRow.addCell();
        InputTag tagTextBox = HTMLHelper.newInputRadio(_tabId + "obNoWatermarkType", "1", false, newNamespaceEncoder());
        tagTextBox.setAttribute("name", _tabId + PROPERTY_WATERMARK_TYPE);
        tagTextBox.setAttribute("cmdid", PROPERTY_WATERMARK_TYPE);
        tagTextBox.setAttribute("onclick", "ralrerix.bone('" + _tabId + "').updateCheck(this);");
        tagCell.addChild(tagTextBox);

        Tag tagLabel = getTagsFactory().newTag("label");
        tagLabel.setAttribute("for", _tabId + "obNoWatermarkType");
        tagLabel.addTextChild(getDescriptor(4592));
        tagCell.addChild(tagLabel);

        tagRow.render(output);
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderNoWatermark");
    }

    /**
     * Radio with value "2", the same string as PROPERTY_WATERMARK_TYPE_TEXT, which the text
     * controls below carry as mastercmdvl.
     */
    public void renderTextWatermark(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderTextWatermark", new Object[]{output});

        RowTag tagRow = getTagsFactory().newRowTag();
        CellTag tagCell = tagRow.addCell();
        // The label is created before the radio but added after it, and addChild order decides the
        // output order, so the radio still comes first.
        Tag tagLabel = getTagsFactory().newTag("label");
        InputTag tagTextBox = HTMLHelper.newInputRadio(_tabId + "obTextWatermarkType", "2", false, newNamespaceEncoder());
        tagTextBox.setAttribute("name", _tabId + PROPERTY_WATERMARK_TYPE);
        tagTextBox.setAttribute("cmdid", PROPERTY_WATERMARK_TYPE);
        tagTextBox.setAttribute("onclick", "ralrerix.bone('" + _tabId + "').updateCheck(this);");
        tagCell.addChild(tagTextBox);

        tagLabel.setAttribute("for", _tabId + "obTextWatermarkType");
        tagLabel.addTextChild(getDescriptor(4593));
        tagCell.addChild(tagLabel);
        tagRow.render(output);
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderTextWatermark");
    }

    /**
     * Indented row with the text field, the font button and seven hidden font fields, all in one
     * cell.
     */
    public void renderTextInputBox(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderTextInputBox", new Object[]{output});

        RowTag tagRow = getTagsFactory().newRowTag();
        CellTag tagCell = tagRow.addCell();
        Tag tagLabel = getTagsFactory().newTag("label");
        tagCell.setStyle("padding-left:15pt;");
        tagLabel.addTextChild(getDescriptor(4595));
        // The label gets an id but no "for", so it is addressed by id rather than linked to the
        // field.
        tagLabel.setAttribute("id", _tabId + "ob" + PROPERTY_WATERMARK_TEXT + "_label");
        tagCell.addChild(tagLabel);
        tagCell.addTextChild("&nbsp;");
        // The text box is prefilled with the stored Text value and reports edits through
        // updateText.
        InputTag tagTextBox = HTMLHelper.newInputText(_tabId + "ob" + PROPERTY_WATERMARK_TEXT,
            RWTransformHelper.getRWPropertyValue(_rwb, PROPERTYSET_WATERMARK_PROPERTIES, PROPERTY_WATERMARK_TEXT), "15", "255", newNamespaceEncoder());
        tagTextBox.setAttribute("cmdid", PROPERTY_WATERMARK_TEXT);
        tagTextBox.setAttribute("onchange", "ralrerix.bone('" + _tabId + "').updateText(this);");
        tagTextBox.setAttribute(ATT_MASTER_CMDVL, PROPERTY_WATERMARK_TYPE_TEXT);
        tagCell.addTextChild("&nbsp;");
        tagCell.addChild(tagTextBox);
        tagCell.addTextChild("&nbsp;&nbsp;");

        // Button whose click calls openFormatEditor for this tab. It is tagged with the text type
        // like the other text controls.
        InputTag tagBtn = TagsFactory.getInstance().newInputButtonTag();
        tagBtn.setAttribute("id", _tabId + "obWatermarkFontBtn");
        tagBtn.setAttribute("onclick", "ralrerix.bone('" + _tabId + "').openFormatEditor();");
        tagBtn.setAttribute(ATT_MASTER_CMDVL, PROPERTY_WATERMARK_TYPE_TEXT);
        tagBtn.setValue(getDescriptor(4596));
        tagCell.addChild(tagBtn);

        // Reads the seven font properties. Each one feeds one hidden field below.
        String fontNameValue = RWTransformHelper.getRWPropertyValue(_rwb, PROPERTYSET_WATERMARK_PROPERTIES, PROPERTY_WATERMARK_FONT_NAME);
        String fontSizeValue = RWTransformHelper.getRWPropertyValue(_rwb, PROPERTYSET_WATERMARK_PROPERTIES, PROPERTY_WATERMARK_FONT_SIZE);
        String fontColorValue = RWTransformHelper.getRWPropertyValue(_rwb, PROPERTYSET_WATERMARK_PROPERTIES, PROPERTY_WATERMARK_FONT_COLOR);
        String fontBoldValue = RWTransformHelper.getRWPropertyValue(_rwb, PROPERTYSET_WATERMARK_PROPERTIES, PROPERTY_WATERMARK_FONT_BOLD);
        String fontItalicValue = RWTransformHelper.getRWPropertyValue(_rwb, PROPERTYSET_WATERMARK_PROPERTIES, PROPERTY_WATERMARK_FONT_ITALIC);
        String fontStrikeoutValue = RWTransformHelper.getRWPropertyValue(_rwb, PROPERTYSET_WATERMARK_PROPERTIES, PROPERTY_WATERMARK_FONT_STRIKEOUT);
        String fontUnderlineValue = RWTransformHelper.getRWPropertyValue(_rwb, PROPERTYSET_WATERMARK_PROPERTIES, PROPERTY_WATERMARK_FONT_UNDELINE);

        // The ids use "obWatermark" and the cmdids use "Watermark", so unlike the other fields the
        // cmdid is not the bare property name. Example: tab "t1" gives id "t1obWatermarkFontName"
        // and cmdid "WatermarkFontName".
        InputTag fontNameTag = HTMLHelper.newInputHidden(_tabId + "obWatermark" + PROPERTY_WATERMARK_FONT_NAME,
            fontNameValue, newNamespaceEncoder());
        fontNameTag.setAttribute("cmdid", "Watermark" + PROPERTY_WATERMARK_FONT_NAME);

        InputTag fontSizeTag = HTMLHelper.newInputHidden(_tabId + "obWatermark" + PROPERTY_WATERMARK_FONT_SIZE,
            fontSizeValue, newNamespaceEncoder());
        fontSizeTag.setAttribute("cmdid", "Watermark" + PROPERTY_WATERMARK_FONT_SIZE);

        InputTag fontColorTag = HTMLHelper.newInputHidden(_tabId + "obWatermark" + PROPERTY_WATERMARK_FONT_COLOR,
            fontColorValue, newNamespaceEncoder());
        fontColorTag.setAttribute("cmdid", "Watermark" + PROPERTY_WATERMARK_FONT_COLOR);

        InputTag fontBoldTag = HTMLHelper.newInputHidden(_tabId + "obWatermark" + PROPERTY_WATERMARK_FONT_BOLD,
            fontBoldValue, newNamespaceEncoder());
        fontBoldTag.setAttribute("cmdid", "Watermark" + PROPERTY_WATERMARK_FONT_BOLD);

        InputTag fontItalicTag = HTMLHelper.newInputHidden(_tabId + "obWatermark" + PROPERTY_WATERMARK_FONT_ITALIC,
            fontItalicValue, newNamespaceEncoder());
        fontItalicTag.setAttribute("cmdid", "Watermark" + PROPERTY_WATERMARK_FONT_ITALIC);

        InputTag fontStrikeoutTag = HTMLHelper.newInputHidden(_tabId + "obWatermark" + PROPERTY_WATERMARK_FONT_STRIKEOUT,
            fontStrikeoutValue, newNamespaceEncoder());
        fontStrikeoutTag.setAttribute("cmdid", "Watermark" + PROPERTY_WATERMARK_FONT_STRIKEOUT);

        InputTag fontUnderlineTag = HTMLHelper.newInputHidden(_tabId + "obWatermark" + PROPERTY_WATERMARK_FONT_UNDELINE,
            fontUnderlineValue, newNamespaceEncoder());
        fontUnderlineTag.setAttribute("cmdid", "Watermark" + PROPERTY_WATERMARK_FONT_UNDELINE);

        // The hidden fields are added after the button, so they follow it inside the same cell.
        tagCell.addChild(fontNameTag);
        tagCell.addChild(fontSizeTag);
        tagCell.addChild(fontColorTag);
        tagCell.addChild(fontBoldTag);
        tagCell.addChild(fontItalicTag);
        tagCell.addChild(fontStrikeoutTag);
        tagCell.addChild(fontUnderlineTag);
        tagRow.render(output);
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderTextInputBox");
    }

    /**
     * Writes two indented checkbox rows, auto font size and washout, each tagged with the text
     * type.
     */
    public void renderTextWatermarkOptions(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderTextWatermarkOptions", new Object[]{output});

        //Auto Font Size
        RowTag tagRow = getTagsFactory().newRowTag();
        CellTag tagCell = tagRow.addCell();
        tagCell.setStyle("padding-left:15pt;");
        // Checked only when the stored value is exactly "-1". A null or any other string leaves it
        // unchecked, since "-1".equals(null) is false.
        boolean bIsAutoFontSize = "-1".equals(RWTransformHelper.getRWPropertyValue(_rwb,
            PROPERTYSET_WATERMARK_PROPERTIES, PROPERTY_WATERMARK_AUTO_FONT_SIZE));

        // The checkbox's value is "-1", matching the string that marks it as checked when
        // rendered.
        InputTag tagCheckbox = HTMLHelper.newInputCheck(_tabId + "ob" + PROPERTY_WATERMARK_AUTO_FONT_SIZE,
            "-1", bIsAutoFontSize, newNamespaceEncoder());
        tagCheckbox.setAttribute("cmdid", PROPERTY_WATERMARK_AUTO_FONT_SIZE);
        tagCheckbox.setAttribute(ATT_MASTER_CMDVL, PROPERTY_WATERMARK_TYPE_TEXT);
        tagCheckbox.setAttribute("onclick", "ralrerix.bone('" + _tabId + "').updateCheck(this);");
        tagCell.addChild(tagCheckbox);

        Tag tagLabel = getTagsFactory().newTag("label");
        tagLabel.setAttribute("for", _tabId + "ob" + PROPERTY_WATERMARK_AUTO_FONT_SIZE);
        tagLabel.setAttribute("id", _tabId + "ob" + PROPERTY_WATERMARK_AUTO_FONT_SIZE + "_label");
        tagLabel.addTextChild(getDescriptor(4597));
        tagCell.addChild(tagLabel);
        tagRow.render(output);

        //Washout
        tagRow = getTagsFactory().newRowTag();
        tagCell = tagRow.addCell();
        tagCell.setStyle("padding-left:15pt;");
        // Same "-1" test as auto font size, applied to TextWashout.
        boolean bIsTextWashout = "-1".equals(RWTransformHelper.getRWPropertyValue(_rwb,
            PROPERTYSET_WATERMARK_PROPERTIES, PROPERTY_WATERMARK_TEXT_WASHOUT));

        tagCheckbox = HTMLHelper.newInputCheck(_tabId + "ob" + PROPERTY_WATERMARK_TEXT_WASHOUT,
            "-1", bIsTextWashout, newNamespaceEncoder());
        tagCheckbox.setAttribute("cmdid", PROPERTY_WATERMARK_TEXT_WASHOUT);
        tagCheckbox.setAttribute(ATT_MASTER_CMDVL, PROPERTY_WATERMARK_TYPE_TEXT);
        tagCheckbox.setAttribute("onclick", "ralrerix.bone('" + _tabId + "').updateCheck(this);");
        tagCell.addChild(tagCheckbox);

        tagLabel = getTagsFactory().newTag("label");
        tagLabel.setAttribute("for", _tabId + "ob" + PROPERTY_WATERMARK_TEXT_WASHOUT);
        tagLabel.setAttribute("id", _tabId + "ob" + PROPERTY_WATERMARK_TEXT_WASHOUT + "_label");
        tagLabel.addTextChild(getDescriptor(4598));
        tagCell.addChild(tagLabel);
        tagRow.render(output);
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderTextWatermarkOptions");
    }

    /**
     * Indented row with a label and a two-option orientation select for the text watermark.
     */
    public void renderOrientationOptions(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderOrientationOptions", new Object[]{output});

        RowTag tagRow = getTagsFactory().newRowTag();
        CellTag tagCell = tagRow.addCell();
        tagCell.setStyle("padding-left:15pt;");
        Tag tagLabel = getTagsFactory().newTag("label");
        tagLabel.setAttribute("id", _tabId + "ob" + PROPERTY_WATERMARK_TEXT_ORIENTATION + "_label");
        tagLabel.addTextChild(getDescriptor(4599));
        tagCell.addChild(tagLabel);

        SelectTag tagSelect = getTagsFactory().newSelectTag();
        tagSelect.setAttribute("id", _tabId + "ob" + PROPERTY_WATERMARK_TEXT_ORIENTATION);
        tagSelect.setAttribute(ATT_MASTER_CMDVL, PROPERTY_WATERMARK_TYPE_TEXT);
        tagSelect.setAttribute("cmdid", PROPERTY_WATERMARK_TEXT_ORIENTATION);
        tagSelect.setAttribute("onchange", "ralrerix.bone('" + _tabId + "').updateList(this);");
        // Each entry is {value, label}: "0" with descriptor 4600, then "1" with descriptor 4601.
        List options = new ArrayList();
        options.add(new String[]{"0", getDescriptor(4600)});
        options.add(new String[]{"1", getDescriptor(4601)});
        // renderOptions adds the options as children of the select and marks as selected the one
        // equal to the stored orientation.
        renderOptions(tagSelect.getContent(), options, tagSelect, RWTransformHelper.getRWPropertyValue(_rwb,
            PROPERTYSET_WATERMARK_PROPERTIES, PROPERTY_WATERMARK_TEXT_ORIENTATION));

        tagCell.addChild(tagSelect);
        tagRow.render(output);
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderOrientationOptions");
    }

    /**
     * Fourth radio in the shared group, with value "3" and descriptor 4594.
     */
    public void renderImageWatermark(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderImageWatermark", new Object[]{output});

        RowTag tagRow = getTagsFactory().newRowTag();
        CellTag tagCell = tagRow.addCell();
        InputTag tagTextBox = HTMLHelper.newInputRadio(_tabId + "obImageWatermarkType", PROPERTY_WATERMARK_TYPE_IMAGE, false, newNamespaceEncoder());
        tagTextBox.setAttribute("name", _tabId + PROPERTY_WATERMARK_TYPE);
        tagTextBox.setAttribute("cmdid", PROPERTY_WATERMARK_TYPE);
        tagTextBox.setAttribute("onclick", "ralrerix.bone('" + _tabId + "').updateCheck(this);");
        tagCell.addChild(tagTextBox);

        Tag tagLabel = getTagsFactory().newTag("label");
        tagLabel.setAttribute("for", _tabId + "obImageWatermarkType");
        tagLabel.addTextChild(getDescriptor(4594));
        tagCell.addChild(tagLabel);

        tagRow.render(output);
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderImageWatermark");
    }

    /**
     * One indented outer row holding a nested table of three rows: image source, preview and
     * scale.
     */
    public void renderImageWatermarkContent(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderImageWatermarkContent", new Object[]{output});

        RowTag tagRow = getTagsFactory().newRowTag();
        CellTag tagCell = tagRow.addCell();

        tagCell.setStyle("padding-left:15pt;");

        TableTag tagTable = getTagsFactory().newTableTag();
        tagTable.setCellPadding(null);
        tagTable.setCellSpacing(null);
        tagTable.setBorder(null);
        tagCell.addChild(tagTable);

        // addRow attaches the row to the nested table, so it is written when the outer row
        // renders, not on its own.
        RowTag tagRowTemp = tagTable.addRow(); //prompt and text box
        CellTag tagCellLeft = tagRowTemp.addCell();
        Tag tagLabel = getTagsFactory().newTag("label");
        tagLabel.addTextChild(getDescriptor(4602));
        tagLabel.setAttribute("id", _tabId + "ob" + PROPERTY_WATERMARK_IMAGE_SOURCE + "_label");
        tagCellLeft.addChild(tagLabel);
        tagCellLeft.addTextChild("&nbsp;");
        CellTag tagCellRight = tagRowTemp.addCell();
        // The source field is prefilled with the stored ImageSource and tagged with the image type
        // "3". It is given "40" and an empty string where the text box is given "15" and "255".
        InputTag inputTag = HTMLHelper.newInputText(_tabId + "ob" + PROPERTY_WATERMARK_IMAGE_SOURCE,
            RWTransformHelper.getRWPropertyValue(_rwb, PROPERTYSET_WATERMARK_PROPERTIES, PROPERTY_WATERMARK_IMAGE_SOURCE),
            "40", "", newNamespaceEncoder());
        inputTag.setAttribute("cmdid", PROPERTY_WATERMARK_IMAGE_SOURCE);
        inputTag.setAttribute(ATT_MASTER_CMDVL, PROPERTY_WATERMARK_TYPE_IMAGE);
        inputTag.setAttribute("onchange", "ralrerix.bone('" + _tabId + "').updateText(this);");
        tagCellRight.addChild(inputTag);

        //Image Display
        RowTag tagRowImageDisp = tagTable.addRow();
        // empty left cell
        tagRowImageDisp.addCell();

        // The div id comes from the bean name, not the tab id, e.g. bean "wm" gives "wm_preview",
        // and it has no children here.
        Tag tagDiv = tagRowImageDisp.addCell().addChild("div");
        tagDiv.setId(_bean.getName() + "_preview");
        tagDiv.setCssClass("small-image-preview");

        RowTag tagRowTemp2 = tagTable.addRow(); //Scale Row
        CellTag tagCellLeft2 = tagRowTemp2.addCell();

        Tag tagLabel2 = getTagsFactory().newTag("label");
        tagLabel2.addTextChild(getDescriptor(4603));
        tagLabel2.setAttribute("id", _tabId + "ob" + PROPERTY_WATERMARK_IMAGE_SCALE + "_label");
        tagCellLeft2.addChild(tagLabel2);
        tagCellLeft2.addTextChild("&nbsp;");
        CellTag tagCellRight2 = tagRowTemp2.addCell();
        SelectTag tagSelect = getTagsFactory().newSelectTag();
        tagSelect.setAttribute("id", _tabId + "ob" + PROPERTY_WATERMARK_IMAGE_SCALE);
        tagSelect.setAttribute(ATT_MASTER_CMDVL, PROPERTY_WATERMARK_TYPE_IMAGE);
        tagSelect.setAttribute("cmdid", PROPERTY_WATERMARK_IMAGE_SCALE);
        tagSelect.setAttribute("onchange", "ralrerix.bone('" + _tabId + "').updateList(this);");

        // The first option, "-1", uses descriptor 4604. The rest are percentages whose value is
        // the number, e.g. stored "150" selects "150%".
        List options = new ArrayList();
        options.add(new String[]{"-1", getDescriptor(4604)});
        options.add(new String[]{"300", "300%"});
        options.add(new String[]{"200", "200%"});
        options.add(new String[]{"150", "150%"});
        options.add(new String[]{"100", "100%"});
        options.add(new String[]{"50", "50%"});

        renderOptions(tagSelect.getContent(), options, tagSelect, RWTransformHelper.getRWPropertyValue(_rwb,
            PROPERTYSET_WATERMARK_PROPERTIES, PROPERTY_WATERMARK_IMAGE_SCALE));
        tagCellRight2.addChild(tagSelect);
        // Only the outer row is rendered. It contains the nested table, so all three inner rows
        // are written by this one call.
        tagRow.render(output);
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderImageWatermarkContent");
    }

    /**
     * Returns TabBean.class, the type renderContentsBody casts _bean to.
     */
    public Class getSupportedBeanType() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASS_NAME, "getSupportedBeanType", "Property value");
        return TabBean.class;
    }

    /**
     * Returns a fixed description string.
     */
    public String getDescription() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASS_NAME, "getDescription", "Property value");
        return "This transform renders the Document properties \"Watermark\" tab.";
    }

    /**
     * After the base setup, the frame CSS class becomes the prefix plus "mstrTabSection" and the
     * body class is cleared to null.
     */
    public void initializeCss() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "initializeCss");
        super.initializeCss();

        cssFrame = _cssPrefix + "mstrTabSection";

        cssBody = null;
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "initializeCss");
    }

    /**
     * After the base setup, sets the frame style to "tabSection", clears tyFrame and names
     * "mstrWatermarkPropTabImpl" as the frame's script class.
     */
    public void initializeJavaScriptAttributes() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "initializeJavaScriptAttributes");
        super.initializeJavaScriptAttributes();

        styFrame = "tabSection";
        tyFrame = null;
        scriptClassFrame = "mstrWatermarkPropTabImpl";
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "initializeJavaScriptAttributes");
    }

    /**
     * Adds one option child to selectTag for each {value, label} array in the list. A null list
     * adds nothing. The output argument is used only for logging.
     */
    private void renderOptions(final MarkupOutput output, final List options, final Tag selectTag,
                               final String optionValue) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderOptions", new Object[]{output, options, selectTag});
        }

        if (options != null) {
            for (int i = 0; i < options.size(); i++) {
                Tag tagOption = selectTag.addChild("option");
                tagOption.setAttribute("value", ((String[]) options.get(i))[0]);
                // Selection needs an exact string match, e.g. stored "100" selects "100%" but
                // "100.0" selects none. optionValue must not be null when the list has entries,
                // because equals is called on it.
                if (optionValue.equals(((String[]) options.get(i))[0])) {
                    // Any option whose value matches gets selected="true". The option lists built
                    // here hold distinct values, so at most one is marked.
                    tagOption.setAttribute("selected", "true");
                }
                tagOption.addTextChild(((String[]) options.get(i))[1]);
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderOptions");
        }
    }
}
