/*
 * Builds the HTML for a font-formatting tab: a two-row table holding lists for font name, style
 * and size, underline and strikeout controls, a color dropdown and a sample text span.
 * initializeTransform must run before any rendering. It decides whether the target counts as a
 * cross tab and, if so, loads per-cell format objects into _webFormats. Each section then reads
 * its current value through getGridProperty and hands it to HTMLHelper so the matching option can
 * be preselected. The pickers that supply the option lists are resolved lazily from the names held
 * in formal parameters. Each control carries a cmdid and an event handler that calls the tab's
 * client-side script object.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.ShortcutList;
import com.ralrerix.web.app.beans.FormatTabBean;
import com.ralrerix.web.app.beans.FormatTabManagerBean;
import com.ralrerix.web.app.beans.GridFormatHelper;
import com.ralrerix.web.app.beans.TabBean;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.LayoutTransform;

import java.util.ArrayList;

public class FormatTabFontTransform extends AbstractFormatTabTransform implements LayoutTransform
{
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.FormatTabFontTransform";

    private static final String PROP_GROUP = "FormattingFont";

    /**
     * The bean cast to FormatTabBean in initializeTransform. It is null until then, and while it
     * is null getGridProperty returns an empty string.
     */
    private FormatTabBean _fb;
    /**
     * Per-cell format objects, loaded only for cross-tab targets. initializeTransform resets this
     * to null first, so formats from a previous target are never reused.
     */
    private ArrayList _webFormats = null;
    /**
     * Set by initializeTransform. When false, every section skips getGridProperty and renders with
     * empty or zero values, so nothing is preselected from the target.
     */
    private boolean _isCrossTab = false;
    /**
     * -2 is the default passed to getGridProperty and HTTPHelper.fixInt throughout this class. The
     * sections treat a result equal to it as the conflict state: the font and size lists add a
     * selected option and the effects images show the conflict image. The string form on the next
     * line is what the string results are compared against.
     */
    private int iDefaultGenericValue = -2;
    private String sDefaultGenericValue = String.valueOf(iDefaultGenericValue);
    /**
     * Cached pickers. Each getter fills its field on first use, and the matching setter can
     * replace it.
     */
    private ShortcutList _fontNamePicker, _fontSizePicker, _fontStylePicker, _colorPicker;
    /**
     * Image paths set by initializeImages. generateOnOffDefaultCheckBox picks one of them per
     * value, so its src is null if images were not initialized first.
     */
    private String _imgCheckBoxOn, _imgCheckBoxOff, _imgCheckBoxConflict;

    public FormatTabFontTransform()
    {
        // Each of the four parameters is registered with a default picker name and marked USABLE.
        // The lazy picker getters read these parameters through getStringValue.
        super();
        fontNamePickerName = addFormalParameter(FP_FONT_NAME_PICKER_NAME, 1, "fontPicker", "Indicates the name of the system picker that contains the font names that shall be displayed to the user as possible options for font formatting.");
        setAnnotation(fontNamePickerName, FormalParameterAnnotation.USABLE);
        fontSizePickerName = addFormalParameter(FP_FONT_SIZE_PICKER_NAME, 1, "sizePicker", "Indicates the name of the system picker that contains the font sizes that shall be displayed to the user as possible options for font formatting.");
        setAnnotation(fontSizePickerName, FormalParameterAnnotation.USABLE);
        fontStylePickerName = addFormalParameter(FP_FONT_STYLE_PICKER_NAME, 1, "stylePicker", "Indicates the name of the system picker that contains the font styles that shall be displayed to the user as possible options for font formatting.");
        setAnnotation(fontStylePickerName, FormalParameterAnnotation.USABLE);
        colorPickerName = addFormalParameter(FP_COLOR_PICKER_NAME, 1, "advFontColorPicker", "Indicates the id of a system picker that contains the possible color options.");
        setAnnotation(colorPickerName, FormalParameterAnnotation.USABLE);
    }

    protected FormalParameter fontNamePickerName;
    protected FormalParameter fontSizePickerName;
    protected FormalParameter fontStylePickerName;
    protected FormalParameter colorPickerName;

    public static final String FP_FONT_NAME_PICKER_NAME = "fontNamePickerName";
    public static final String FP_FONT_SIZE_PICKER_NAME = "fontSizePickerName";
    public static final String FP_FONT_STYLE_PICKER_NAME = "fontStylePickerName";
    public static final String FP_COLOR_PICKER_NAME = "colorPickerName";
    
    public static final String FP_FORMAT_TARGET = "formatTarget";

    
    /**
     * Runs only when renderLayout reports that it rendered nothing. Row one holds the font, style
     * and size lists, in that order. Row two holds the effects cell with nowrap set, then one cell
     * holding the color dropdown, two line breaks and the sample text.
     */
    public void renderContentsBody(MarkupOutput out)
    {
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "renderContentsBody", out);

        if (!renderLayout(out))
        {
            TableTag mainTable = getTagsFactory().newTableTag();
            mainTable.setCellSpacing(null);
            mainTable.setCellPadding(null);
            mainTable.setBorder(null);

            RowTag firstMainRow = mainTable.addRow();
            MarkupOutput fontSectionContents = firstMainRow.addCell().getContent();
            renderFontSection(fontSectionContents);
            MarkupOutput styleSectionContents = firstMainRow.addCell().getContent();
            renderStyleSection(styleSectionContents);
            MarkupOutput sizeSectionContents = firstMainRow.addCell().getContent();
            renderSizeSection(sizeSectionContents);

            RowTag secondMainRow = mainTable.addRow();
            CellTag cellTagToSetNoWrap = secondMainRow.addCell();
            cellTagToSetNoWrap.setAttribute("nowrap", "1");
            MarkupOutput effectsSectionContents = cellTagToSetNoWrap.getContent();
            renderEffectsSection(effectsSectionContents);

            CellTag cellTagToSpanTwoColumns = secondMainRow.addCell();
            // Spanning two columns makes the second row match the three cells of the first row:
            // effects sits under the font list, and color plus sample sit under style and size.
            cellTagToSpanTwoColumns.setColSpan("2");
            MarkupOutput colorSectionContents = cellTagToSpanTwoColumns.getContent();
            renderColorSection(colorSectionContents);
            getTagsFactory().newTag("br").render(colorSectionContents);
            getTagsFactory().newTag("br").render(colorSectionContents);
            renderSampleSection(colorSectionContents);

            mainTable.render(out);
        }
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "renderContentsBody");
    }

    /**
     * Writes a label, a line break, then a four-row select with id tabId plus "Name" and cmdid
     * "Name". Its onchange passes the select to updateList on the script object for this tab's id.
     */
    public void renderFontSection(MarkupOutput out)
    {
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "renderFontSection", out);

        out.append(getDescriptor(2172));
        getTagsFactory().newTag("br").render(out);

        Tag fontsSelect = getTagsFactory().newTag("select");
        fontsSelect.setAttribute("id", ((TabBean) _bean).getTabId() + "Name");
        fontsSelect.setAttribute("size", "4");
        fontsSelect.setAttribute("cmdid", "Name");
        fontsSelect.setAttribute("onchange", "ralrerix.bone('" + ((TabBean) _bean).getTabId() + "').updateList(this);");
        fontsSelect.setCssClass(_cssPrefix + "fonts");

        Tag[] options = null;
        // In a cross tab, a "-2" result means a selected option with value "-2" and its own label
        // text is rendered into the select's content. The picker options are then added as
        // children, and the same value is passed to generateComboOptions. Outside a cross tab an
        // empty string is passed instead.
        if (_isCrossTab) {
            String strFontNameValue = getGridProperty("Name", sDefaultGenericValue);
            String sConflictFontNameOption = null;
            if (sDefaultGenericValue.equals(strFontNameValue)) {
                Tag conflictOption = getTagsFactory().newTag("option");
                conflictOption.setAttribute("value", strFontNameValue);
                conflictOption.setAttribute("selected", "1");
                MarkupOutput sOptionEntity = conflictOption.getContent();
                sOptionEntity.append(getDescriptor(2179));
                conflictOption.render(fontsSelect.getContent());
            }
            options = HTMLHelper.generateComboOptions(_bean, getAppContext(), getFontNamePicker(), strFontNameValue);
        }
        else {
            options = HTMLHelper.generateComboOptions(_bean, getAppContext(), getFontNamePicker(), "");
        }

        // A null option array is tolerated. The select then renders with only the conflict option,
        // or with no options at all.
        if (options != null) {
            for (int i = 0; i < options.length; i++) {
                fontsSelect.addChild(options[i]);
            }
        }

        fontsSelect.render(out);

        if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "renderFontSection");
    }

    /**
     * The style list uses a single numeric value encoding both flags, with id suffix and cmdid
     * "BoldItalic" and an extra cmdtp attribute of "1".
     */
    public void renderStyleSection(MarkupOutput out)
    {
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "renderStyleSection", out);

        out.append(getDescriptor(3059));
        getTagsFactory().newTag("br").render(out);

        Tag fontStyleSelect = getTagsFactory().newTag("select");
        fontStyleSelect.setAttribute("size", "4");
        fontStyleSelect.setAttribute("id", ((TabBean) _bean).getTabId() + "BoldItalic");
        fontStyleSelect.setAttribute("cmdid", "BoldItalic");
        fontStyleSelect.setAttribute("cmdtp", "1");
        fontStyleSelect.setAttribute("onchange", "ralrerix.bone('" + ((TabBean) _bean).getTabId() + "').updateList(this);");
        fontStyleSelect.setCssClass(_cssPrefix + "fontStyle");

        int iFontStyleValue = 0;
        if (_isCrossTab) {
            // Both flags are read as integers with -2 as the fixInt fallback. Each flag that comes
            // back as -2 is then zeroed on the next lines.
            int iBoldValue = HTTPHelper.fixInt(getGridProperty("Bold", sDefaultGenericValue), iDefaultGenericValue);
            int iItalicValue = HTTPHelper.fixInt(getGridProperty("Italic", sDefaultGenericValue), iDefaultGenericValue);
            iBoldValue = (iBoldValue == iDefaultGenericValue) ? 0 : iBoldValue;  // treat the conflict marker as 0
            iItalicValue = (iItalicValue == iDefaultGenericValue) ? 0 : iItalicValue;
            // Combined as bold plus twice italic. Bold 1 and italic 0 gives 1, bold 0 and italic 1
            // gives 2, and both set gives 3. If bold is -2 and italic is 1, bold is zeroed and the
            // result is 2. A negative sum such as -1 is flipped to 1 below.
            iFontStyleValue = iBoldValue + 2*(iItalicValue);
            if (iFontStyleValue < 0) {  // make the combined value positive
                iFontStyleValue = iFontStyleValue * (-1); 
            }        
        }
               
        // Outside a cross tab the value passed is "0", the same as both flags off.
        Tag[] options = HTMLHelper.generateComboOptions(_bean, getAppContext(), getFontStylePicker(), String.valueOf(iFontStyleValue));
        if (options != null) {
            for (int j = 0; j < options.length; j++) {
                fontStyleSelect.addChild(options[j]);
            }
        }
        fontStyleSelect.render(out);

        if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "renderStyleSection");
    }

    /**
     * Built the same way as the font section, with id suffix and cmdid "Size". A "-2" result adds
     * the selected option before the picker options.
     */
    public void renderSizeSection(MarkupOutput out)
    {
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "renderSizeSection", out);

        out.append(getDescriptor(2178));
        getTagsFactory().newTag("br").render(out);

        Tag fontSizeSelect = getTagsFactory().newTag("select");
        fontSizeSelect.setAttribute("size", "4");
        fontSizeSelect.setAttribute("id", ((TabBean) _bean).getTabId() + "Size");
        fontSizeSelect.setAttribute("cmdid", "Size");
        fontSizeSelect.setAttribute("onchange", "ralrerix.bone('" + ((TabBean) _bean).getTabId() + "').updateList(this);");
        fontSizeSelect.setCssClass(_cssPrefix + "fontSize");

        Tag[] options = null;
        if (_isCrossTab) {
            String strFontSizeValue = getGridProperty("Size", sDefaultGenericValue);
            String sConflictFontSizeOption = null;
            if (sDefaultGenericValue.equals(strFontSizeValue)) {
                Tag conflictOption = getTagsFactory().newTag("option");
                conflictOption.setAttribute("value", strFontSizeValue);
                conflictOption.setAttribute("selected", "1");
                MarkupOutput sOptionEntity = conflictOption.getContent();
                sOptionEntity.append(getDescriptor(2178));
                conflictOption.render(fontSizeSelect.getContent());
            }
            options = HTMLHelper.generateComboOptions(_bean, getAppContext(), getFontSizePicker(), strFontSizeValue);
        }
        else {
            options = HTMLHelper.generateComboOptions(_bean, getAppContext(), getFontSizePicker(), "");
        }
        if (options != null) {
            for (int k = 0; k < options.length; k++) {
                fontSizeSelect.addChild(options[k]);
            }
        }
        fontSizeSelect.render(out);

        if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "renderSizeSection");
    }

    /**
     * Underline and strikeout are read only in a cross tab. Each checkbox state is true only for a
     * value of exactly 1, so 0, -2 or any other number leaves it unchecked.
     */
    public void renderEffectsSection(MarkupOutput out)
    {
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "renderEffectsSection", out);

        // Get underline and strikeout value
        int iUnderlineValue = 0; 
        int iStrikeoutValue = 0;
        boolean bUnderlineCheckState = false;
        boolean bStrikeoutCheckState = false;
        if (_isCrossTab) {
            iUnderlineValue = HTTPHelper.fixInt(getGridProperty("Underline", sDefaultGenericValue), iDefaultGenericValue);
            iStrikeoutValue = HTTPHelper.fixInt(getGridProperty("Strikeout", sDefaultGenericValue), iDefaultGenericValue);
            bUnderlineCheckState = iUnderlineValue == 1 ? true : false;
            bStrikeoutCheckState = iStrikeoutValue == 1 ? true : false;
        }

        out.append(getDescriptor(3060));
        // This one br tag is rendered twice: once after the section label into out, and again
        // between the two effects inside the div.
        Tag lineBreak = getTagsFactory().newTag("br");
        lineBreak.render(out);

        Tag effectsContainer = getTagsFactory().newDivTag();
        effectsContainer.setCssClass(_cssPrefix + "effects");
        MarkupOutput effectsOut = effectsContainer.getContent();

        // Cross tabs whose target is not the grid container get a clickable image that can show
        // three states. Every other case gets a real checkbox with value "4", whose onclick calls
        // updateCheck on the tab's script object.
        if (_isCrossTab && !isGridContainerSelected()) {
            // Default value of cross tab is -2, so an on/off/conflict image is shown instead of a checkbox
            generateOnOffDefaultCheckBox(effectsOut, ((TabBean) _bean).getTabId() + "Underline", iUnderlineValue, "Underline");
        } else {
            InputTag underlineCheckbox = HTMLHelper.newInputCheck(((TabBean) _bean).getTabId() + "Underline", "4", bUnderlineCheckState, newNamespaceEncoder());
            underlineCheckbox.setAttribute("cmdid", "Underline");
            underlineCheckbox.setAttribute("onclick", "ralrerix.bone('" + ((TabBean) _bean).getTabId() + "').updateCheck(this);");
            underlineCheckbox.render(effectsOut);
        }

        effectsOut.append("&nbsp;");
        Tag underlineLabel = getTagsFactory().newTag("label");
        // The label's for attribute reuses the control's id, so it points at whichever element was
        // rendered above. Its own id adds "_label".
        underlineLabel.setAttribute("for", ((TabBean) _bean).getTabId() + "Underline");
        underlineLabel.setAttribute("id", ((TabBean) _bean).getTabId() + "Underline_label");
        underlineLabel.addTextChild(getDescriptor(3061));

        underlineLabel.render(effectsOut);

        lineBreak.render(effectsOut);

        if (_isCrossTab && !isGridContainerSelected()) {
            // Default value of cross tab is -2, so an on/off/conflict image is shown instead of a checkbox
            generateOnOffDefaultCheckBox(effectsOut, ((TabBean) _bean).getTabId() + "Strikeout", iStrikeoutValue, "Strikeout");
        } else {
            // Same as underline, but with value "8" and cmdid "Strikeout".
            InputTag strikeoutCheckbox = HTMLHelper.newInputCheck(((TabBean) _bean).getTabId() + "Strikeout", "8", bStrikeoutCheckState, newNamespaceEncoder());
            strikeoutCheckbox.setAttribute("cmdid", "Strikeout");
            strikeoutCheckbox.setAttribute("onclick", "ralrerix.bone('" + ((TabBean) _bean).getTabId() + "').updateCheck(this);");
            strikeoutCheckbox.render(effectsOut);
        }

        effectsOut.append("&nbsp;");
        Tag strikeoutLabel = getTagsFactory().newTag("label");
        strikeoutLabel.setAttribute("for", ((TabBean) _bean).getTabId() + "Strikeout");
        strikeoutLabel.setAttribute("id", ((TabBean) _bean).getTabId() + "Strikeout_label");
        strikeoutLabel.addTextChild(getDescriptor(3062));
        strikeoutLabel.render(effectsOut);

        effectsContainer.render(out);
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "renderEffectsSection");
    }

    /**
     * Renders a 13 by 13 image standing in for a checkbox. A value of 0 shows the off image, -2
     * shows the conflict image, and anything else, such as 1 or -1, shows the on image. The cl
     * attribute repeats the id, cv holds the raw value, and cmdid names the property. The onClick
     * calls toggleCheck with true as its second argument only when the value is -2.
     */
    private void generateOnOffDefaultCheckBox(MarkupOutput out, String idString, int value, String cmdIdString)
    {
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "generateOnOffDefaultCheckBox", new Object[]{out, idString, String.valueOf(value), cmdIdString});
        
        String imgSrc = null;
        switch (value) {
        case 0:  // Checkbox status - Off
            imgSrc = _imgCheckBoxOff;
            break;
        case -2:  // Checkbox status - Conflict
            imgSrc = _imgCheckBoxConflict;
            break;
        default:  // Checkbox status - On
            imgSrc = _imgCheckBoxOn;
            break;
        }

        ImageTag checkBox = getTagsFactory().newImageTag();
        checkBox.setId(idString);
        checkBox.setSrc(imgSrc);
        checkBox.setWidth("13");
        checkBox.setHeight("13");
        checkBox.setAttribute("cl", idString);
        checkBox.setAttribute("cv", String.valueOf(value));
        checkBox.setAttribute("cmdid", cmdIdString);
        checkBox.setAttribute("onClick","ralrerix.bone('" + ((TabBean) _bean).getTabId() + "').toggleCheck(this," + ((value == -2) ? "true" : "false") + ");");
        checkBox.render(out);
        
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "generateOnOffDefaultCheckBox");
    }

    /**
     * Writes the section label and a line break, then delegates to renderColorPicker.
     */
    public void renderColorSection(MarkupOutput out)
    {
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "renderColorSection", out);

        out.append(getDescriptor(3063));
        getTagsFactory().newTag("br").render(out);
        renderColorPicker(out);

        if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "renderColorSection");
    }

    /**
     * Writes the label, then a div containing a span marked sty="sample" that holds the descriptor
     * text.
     */
    public void renderSampleSection(MarkupOutput out)
    {
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "renderSampleSection", out);

        out.append(getDescriptor(2036));
        getTagsFactory().newTag("br").render(out);

        Tag sampleContainer = getTagsFactory().newDivTag();
        sampleContainer.setCssClass(_cssPrefix + "fontSample");
        Tag sampleText = getTagsFactory().newSpanTag();
        sampleContainer.addChild(sampleText);
        sampleText.setAttribute("sty", "sample");
        sampleText.addTextChild(getDescriptor(2037));

        sampleContainer.render(out);
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "renderSampleSection");
    }

    /**
     * The superclass links are written first. fontTab.js is added as a dynamic script only when an
     * application context exists, because generateDynamicScript needs it.
     */
    public void renderJavascriptLinks(MarkupOutput out)
    {
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "renderJavascriptLinks", out);

        super.renderJavascriptLinks(out);

        if (getAppContext() != null) {
            HTMLHelper.generateDynamicScript(out, getAppContext(), "fontTab.js", "mstrFontTabImplScript");
        }

        if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "renderJavascriptLinks");
    }

    /**
     * After the superclass images, the three image paths are built by appending file names to the
     * resource folder returned for "Image".
     */
    public void initializeImages()
    {
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "initializeImages");

        super.initializeImages();
        String resourceImgDir = getResourcesFolder("Image");
        
        _imgCheckBoxOn = resourceImgDir + "check_on.gif";
        _imgCheckBoxOff = resourceImgDir + "check_off.gif";
        _imgCheckBoxConflict = resourceImgDir + "Check_conflict.gif";
        
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "initializeImages");
    }

    /**
     * Must run before rendering, because it sets _fb, _isCrossTab and _webFormats, which every
     * section reads.
     */
    public void initializeTransform(Transformable bean)
    {
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "initializeTransform", bean);

        super.initializeTransform(bean);
        // _bean is set by super.initializeTransform. The cast relies on the bean matching
        // getSupportedBeanType.
        _fb = (FormatTabBean) _bean;

        // Resetting both fields keeps a reused instance from carrying state over from its previous
        // bean.
        _isCrossTab = false;
        _webFormats = null;

        // A "thresholds" format target is never treated as a cross tab, whatever the target bean
        // is.
        if (!getStringValue(formatTarget).equals("thresholds")){
            if (_fb.getTargetBean() instanceof ReportBean) {
                _isCrossTab = true;
            }
            else if (_fb.getSelectedTypes() != null && _fb.getSelectedTypes().equalsIgnoreCase("obj." + String.valueOf(52))) {
                _isCrossTab = true;
            }
        }

        if (_isCrossTab) {
            // reload all cell by cell formats from bean
            _webFormats = GridFormatHelper.getGridFormatObjectsArray(_fb.getViewBean(), _fb.getTargetAxis(), _fb.getTargetPosition(), _fb.getTargetLevel());
        }
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "initializeTransform");
    }

    /**
     * The frame's CSS class is the prefixed "mstrTabSection", and the body class is cleared to
     * null.
     */
    public void initializeCss()
    {
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "initializeCss");

        super.initializeCss();
        cssFrame = _cssPrefix + "mstrTabSection";
        cssBody = null;

        if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "initializeCss");
    }

    /**
     * Sets the frame's sty to "tabSection", clears its ty, and names "mstrFontTabImpl" as its
     * script class.
     */
    public void initializeJavaScriptAttributes()
    {
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "initializeJavaScriptAttributes");

        super.initializeJavaScriptAttributes();
        styFrame = "tabSection";
        tyFrame = null;
        scriptClassFrame = "mstrFontTabImpl";

        if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "initializeJavaScriptAttributes");
    }

    /**
     * Returns an empty string when there is no format bean. Otherwise it asks GridFormatHelper to
     * compare the named property in the FormattingFont group across the cached formats, passing
     * the second argument through. Every caller in this class passes "-2" as that argument.
     */
    private String getGridProperty(String propName, String propValue) {
        FormatTabBean tmpBean = getFormatTabBean();
        if (tmpBean == null) {
            return "";
        }
        return GridFormatHelper.getComparedPropertyValue(tmpBean.getViewBean(), _webFormats, PROP_GROUP, propName, propValue,
        		tmpBean.getTargetAxis(), tmpBean.getTargetPosition(), tmpBean.getTargetLevel());
    }
    
    /**
     * Returns the bean cached by initializeTransform without re-reading _bean.
     */
    protected FormatTabBean getFormatTabBean()
    {
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASS_NAME, "getFormatTabBean", "Property value");

        return this._fb;
    }

    public Class getSupportedBeanType()
    {
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASS_NAME, "getSupportedBeanType", "Property value");

        return com.ralrerix.web.app.beans.FormatTabBean.class;
    }

    public String getDescription()
    {
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASS_NAME, "getDescription", "Property value");

        return "This transform renders the content of the FormatTab bean, allowing users to change the alignment properties.";
    }

    /**
     * A value set here takes precedence over the lookup. Setting null lets the getter resolve the
     * picker again.
     */
    public void setFontNamePicker(ShortcutList value)
    {
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASS_NAME, "setFontNamePicker", "Property value");
    
        this._fontNamePicker = value;
    }

    /**
     * Looks the picker up by the parameter's string value only when none is cached and an
     * application context exists. A null lookup result is not cached, so the lookup is tried again
     * on the next call.
     */
    public ShortcutList getFontNamePicker()
    {
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASS_NAME, "getFontNamePicker", "Property value");
    
        if (this._fontNamePicker == null && getAppContext() != null) {
            this._fontNamePicker = getAppContext().getPageManager().getSystemPickerList().getPicker(getStringValue(fontNamePickerName));
        }
        return this._fontNamePicker;
    }

    public void setFontSizePicker(ShortcutList value)
    {
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASS_NAME, "setFontSizePicker", "Property value", value);
    
        this._fontSizePicker = value;
    }

    /**
     * Same lazy lookup as the font name picker, using the size picker parameter.
     */
    public ShortcutList getFontSizePicker()
    {
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASS_NAME, "getFontSizePicker", "Property value");
    
        if (this._fontSizePicker == null && getAppContext() != null) {
            this._fontSizePicker = getAppContext().getPageManager().getSystemPickerList().getPicker(getStringValue(fontSizePickerName));
        }
        return this._fontSizePicker;
    }

    public void setFontStylePicker(ShortcutList value)
    {
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASS_NAME, "setFontStylePicker", "Property value", value);
    
        this._fontStylePicker = value;
    }

    /**
     * Same lazy lookup, using the style picker parameter. The picker's option values are compared
     * against the combined bold-plus-italic number.
     */
    public ShortcutList getFontStylePicker()
    {
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASS_NAME, "getFontStylePicker", "Property value");
    
        if (this._fontStylePicker == null && getAppContext() != null) {
            this._fontStylePicker = getAppContext().getPageManager().getSystemPickerList().getPicker(getStringValue(fontStylePickerName));
        }
        return this._fontStylePicker;
    }

    public void setColorPicker(ShortcutList value)
    {
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASS_NAME, "setColorPicker", "Property value", value);
    
        this._colorPicker = value;
    }

    /**
     * Same lazy lookup, using the color picker parameter.
     */
    public ShortcutList getColorPicker()
    {
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASS_NAME, "getColorPicker", "Property value");
    
        if (this._colorPicker == null && getAppContext() != null) {
            this._colorPicker = getAppContext().getPageManager().getSystemPickerList().getPicker(getStringValue(colorPickerName));
        }
        return this._colorPicker;
    }

    /**
     * In a cross tab the color is read as a string, parsed with -2 as the fallback, and converted
     * from decimal to an HTML hex string by GridFormatHelper. Otherwise an empty string is passed.
     * The inherited renderColorDropdown then renders the control with cmdid "Color" and the picker
     * options.
     */
    private void renderColorPicker(MarkupOutput out)
    {
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "renderColorPicker", out);

        String strColorHex = "";
        if (_isCrossTab) {
            String strColorValue = getGridProperty("Color", sDefaultGenericValue);
            int iColorValue = HTTPHelper.fixInt(strColorValue, iDefaultGenericValue);
            strColorHex = GridFormatHelper.convertColorDecimalToHTMLHex(iColorValue);
        }

        renderColorDropdown(out, "Color", strColorHex, getColorPicker());

        if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "renderColorPicker");
    }
    
    // True when the grid container itself is the formatting target of a cross tab.
    private boolean isGridContainerSelected()
    {
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "isGridContainerSelected");
        // The instanceof test guards the cast that follows it. A tab manager of any other type, or
        // a non-cross-tab target, yields false.
        final boolean isSelected = this._isCrossTab &&
        						   (this.getTabManagerBean() instanceof FormatTabManagerBean) &&
        						   (((FormatTabManagerBean)this.getTabManagerBean()).getTargetPosition() == -9);    // Position of grid container is -9
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "isGridContainerSelected");
        return isSelected;
    }
}
