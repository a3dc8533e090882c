/*
 * Renders the graph titles formatting tab as HTML. The tab has a category select, a hidden master
 * list of format targets (title, axis, series color and label targets), and controls for font,
 * style, size, effects, colors, fill, opacity and position. initializeTransform must run before
 * rendering. It caches the tab bean, the allowed title IDs parsed from the titleList parameter,
 * and the graph properties that the render methods read. Most control sections emit their visible
 * control and then call renderHiddenInputsForControl. That method writes one hidden input per
 * supported title target and per supported series, each named with the same target key used as an
 * option value in the master list. The font, color and fill effect pickers are looked up lazily
 * from the system picker list, using names taken from formal parameters.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.ShortcutList;
import com.ralrerix.web.app.beans.GraphFormatHelper;
import com.ralrerix.web.app.beans.GraphSeriesInformation;
import com.ralrerix.web.app.beans.GraphSeriesTargetInfo;
import com.ralrerix.web.app.beans.GraphTitleInformation;
import com.ralrerix.web.app.beans.GraphTitleTabBean;
import com.ralrerix.web.app.beans.TabBean;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.app.gui.Scroller;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebGraph;
import com.ralrerix.web.objects.WebGraphProperties;
import com.ralrerix.web.objects.WebObjectsException;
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
import java.util.StringTokenizer;

public class TabGraphTitlesTransform extends AbstractTabTransform implements LayoutTransform
{
    // Constants
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.TabGraphTitlesTransform";

    /**
     * Category values for the category select. obtainTargetElementsSelectBox writes the same
     * strings "1" to "5" as literals into the cat attribute of each target option, so a change
     * here needs the matching literal changed there too.
     */
    private static final String GRAPH_TARGET_CATEGORY_FORMAT           = "1";
    private static final String GRAPH_TARGET_CATEGORY_TITLES           = "2";
    private static final String GRAPH_TARGET_CATEGORY_AXES             = "3";
    private static final String GRAPH_TARGET_CATEGORY_SERIES_COLORS    = "4";
    private static final String GRAPH_TARGET_CATEGORY_SERIES_LABELS    = "5";

    /**
     * Joins an object ID and a series index into a series target key, e.g. object 7 and series 2
     * give "7_2". Title targets use the bare object ID as their key, so the underscore is what
     * marks a key as a series key.
     */
    private static final String OBJECT_SERIES_SEPARATOR = "_";

    // formal parameters
    public FormalParameter titleList;
    /**
     * Each picker-name parameter holds the name of a system picker. The matching get...Picker
     * method reads that name on first use and caches the result in the private field of the same
     * kind below.
     */
    public FormalParameter colorPickerName;
    public FormalParameter fillColorPickerName;
    public FormalParameter fontColorPickerName;
    public FormalParameter fontNamePickerName;
    public FormalParameter fontSizePickerName;
    public FormalParameter fontStylePickerName;
    public FormalParameter fillEffectPickerName;

    // Formal parameter names
    public static final String FP_TITLE_LIST = "titleList";
    /**
     * Names under which the constructor registers the formal parameters; the FormalParameter
     * fields above are the registered objects, and getStringValue reads their current values.
     */
    public static final String FP_COLOR_PICKER_NAME = "colorPickerName";
    public static final String FP_FILL_COLOR_PICKER_NAME = "fillColorPickerName";
    public static final String FP_FONT_COLOR_PICKER_NAME = "fontColorPickerName";
    public static final String FP_FONT_NAME_PICKER_NAME = "fontNamePickerName";
    public static final String FP_FONT_SIZE_PICKER_NAME = "fontSizePickerName";
    public static final String FP_FONT_STYLE_PICKER_NAME = "fontStylePickerName";
    public static final String FP_FILL_EFFECT_PICKER_NAME = "fillEffectPickerName";


    /**
     * Allowed title target IDs as strings, filled in initializeTransform with each token as both
     * key and value. renderHiddenInputsForControl walks its keys and addTitleOptionTags tests
     * membership, so a title ID missing from the list gets neither an option nor hidden inputs.
     */
    private HashList _titles;
    /**
     * Graph properties read by every hidden-input value lookup, by the position section, and by
     * the major and minor type checks in the option builders.
     */
    private WebGraphProperties _graphProperties;
    /**
     * The bean cast to GraphTitleTabBean in initializeTransform. It supplies the current object
     * and series IDs for getCurrentTargetKey and the app context for option generation.
     */
    private GraphTitleTabBean _tabBean;

    /**
     * Lazily filled picker caches. A setter call replaces the cached list, and the matching getter
     * then returns it without any lookup.
     */
    private ShortcutList _fontNamePicker;
    private ShortcutList _fontSizePicker;


    private ShortcutList _fontStylePicker;
    private ShortcutList _colorPicker;
    private ShortcutList _fillColorPicker;
    private ShortcutList _fontColorPicker;
    private ShortcutList _fillEffectPicker;

    /**
     * Builds the default titleList value by joining 30 title target IDs with commas and no
     * trailing comma. Five of them, 260, 418, 10000, 10001 and 10002, are the IDs handled by the
     * combined-value switch in renderHiddenInputsForControl. It then registers the eight formal
     * parameters, each with its default value and description.
     */
    public TabGraphTitlesTransform()
    {
        StringBuffer sbTitleList = new StringBuffer();
        String separator = ",";

        // The blank lines only group the IDs visually. The last ID is appended without a
        // separator, and StringTokenizer would skip an empty trailing token in any case.
        sbTitleList.append(1).append(separator);
        sbTitleList.append(2).append(separator);
        sbTitleList.append(444).append(separator);
        sbTitleList.append(450).append(separator);
        sbTitleList.append(339).append(separator);

        sbTitleList.append(10000).append(separator);
        sbTitleList.append(10001).append(separator);
        sbTitleList.append(10002).append(separator);

        sbTitleList.append(9).append(separator);
        sbTitleList.append(6).append(separator);
        sbTitleList.append(418).append(separator);
        sbTitleList.append(260).append(separator);
        sbTitleList.append(5).append(separator);
        sbTitleList.append(4).append(separator);
        sbTitleList.append(3).append(separator);

        sbTitleList.append(515).append(separator);
        sbTitleList.append(555).append(separator);
        sbTitleList.append(534).append(separator);
        sbTitleList.append(561).append(separator);
        sbTitleList.append(293).append(separator);
        sbTitleList.append(299).append(separator);
        sbTitleList.append(305).append(separator);
        sbTitleList.append(512).append(separator);
        sbTitleList.append(558).append(separator);
        sbTitleList.append(531).append(separator);
        sbTitleList.append(552).append(separator);
        sbTitleList.append(272).append(separator);
        sbTitleList.append(290).append(separator);
        sbTitleList.append(296).append(separator);

        sbTitleList.append(302);

        // The joined string is only the default. initializeTransform tokenizes whatever value the
        // parameter ends up with, so a configured list replaces these IDs entirely.
        titleList = addFormalParameter(FP_TITLE_LIST, 
                                       1, 
                                       sbTitleList.toString(), 
                                       "A comma separated list of the titles that will be rendered by this format tab as options, as long as the current graph major type supports them.");

        colorPickerName = addFormalParameter(FP_COLOR_PICKER_NAME, 
                                             1, 
                                             "colorPicker", 
                                             "Indicates the id of a system picker that contains the possible color options.");

        fillColorPickerName = addFormalParameter(FP_FILL_COLOR_PICKER_NAME, 
                                                 1, 
                                                 "reportColorPicker", 
                                                 "Indicates the id of a system picker that contains the possible fill color options.");

        fontColorPickerName = addFormalParameter(FP_FONT_COLOR_PICKER_NAME, 
                                                 1, 
                                                 "advFontColorPicker", 
                                                 "Indicates the id of a system picker that contains the possible color options for font.");

        fontNamePickerName = addFormalParameter(FP_FONT_NAME_PICKER_NAME, 
                                                1, 
                                                "fontPicker", 
                                                "Indicates the name of the system picker that contains the font names that shall be displayed to the user as possible options for font formatting.");

        fontSizePickerName = addFormalParameter(FP_FONT_SIZE_PICKER_NAME, 
                                                1, 
                                                "sizePicker", 
                                                "Indicates the name of the system picker that contains the font sizes that shall be displayed to the user as possible options for font formatting.");

        fontStylePickerName = addFormalParameter(FP_FONT_STYLE_PICKER_NAME, 
                                                 1, 
                                                 "stylePicker", 
                                                 "Indicates the name of the system picker that contains the font styles that shall be displayed to the user as possible options for font formatting.");

        fillEffectPickerName = addFormalParameter(FP_FILL_EFFECT_PICKER_NAME, 
                                                   1, 
                                                   "fillEffectPicker", 
                                                   "Indicates the name of the system picker that contains the fill effects that shall be displayed to the user as possible options for font formatting.");

        setAnnotation(titleList,FormalParameterAnnotation.USABLE);
        setAnnotation(colorPickerName,FormalParameterAnnotation.USABLE);
        setAnnotation(fillColorPickerName,FormalParameterAnnotation.USABLE);
        setAnnotation(fontNamePickerName,FormalParameterAnnotation.USABLE);
        setAnnotation(fontSizePickerName,FormalParameterAnnotation.USABLE);
        setAnnotation(fontStylePickerName,FormalParameterAnnotation.USABLE);
        setAnnotation(fillEffectPickerName,FormalParameterAnnotation.USABLE);
    }

    /**
     * Renders the layout of the contents, unless a layout definition
     * already rendered it.
     */
    @Override
    public void renderContentsBody(MarkupOutput out)
    {
        if (Log.logger.isLoggable(Level.FINE ))
        {
            Log.logger.entering(CLASS_NAME, "renderContentsBody", out);
        }
        // The built-in layout is assembled only when renderLayout reports that no layout
        // definition produced the markup. Each section writes into a tag's own content, so nothing
        // reaches out until divTag.render at the end.
        if (!renderLayout(out))
        {
            // The outer div holds the combo boxes and both layout tables. Its CSS class carries
            // the same _cssPrefix as the other elements of this tab.
            Tag divTag = getTagsFactory().newDivTag();
            divTag.setCssClass(_cssPrefix + "comboSection");
            renderTitlesCombo(divTag.getContent());
            
            // The first table has five rows: show, tooltips, content with position,
            // font/style/size, and effects/color/sample. Single-cell rows take column spans of 2
            // or 3 against the three cells of the font row.
            TableTag tableTag = getTagsFactory().newTableTag();
            divTag.addChild(tableTag);
            tableTag.setCellSpacing(null);
            tableTag.setCellPadding(null);
            tableTag.setBorder(null);
            
            RowTag rowTag = tableTag.addRow();
            CellTag cellTag = rowTag.addCell();
            cellTag.setColSpan("2");
            renderShowSection(cellTag.getContent());

            rowTag = tableTag.addRow();
            cellTag = rowTag.addCell();
            cellTag.setColSpan("3");
            renderTooltipsSection(cellTag.getContent());

            rowTag = tableTag.addRow();
            // Content and position share one cell. Both sections write nothing when neither
            // graph-formatting feature is available, which leaves the cell empty.
            CellTag outerCellTag = rowTag.addCell();
            outerCellTag.setColSpan("3");
            renderContentSection(outerCellTag.getContent());
            renderPositionSection(outerCellTag.getContent());

            // The font name, style and size lists sit side by side in three cells of one row; each
            // is a four-line list box.
            rowTag = tableTag.addRow();
            CellTag midCellTag = rowTag.addCell();
            renderFontSection(midCellTag.getContent());
            outerCellTag = rowTag.addCell();
            renderStyleSection(outerCellTag.getContent());
            cellTag = rowTag.addCell();
            renderSizeSection(cellTag.getContent());
            
            // Effects go in a no-wrap cell. Color and the sample text share the second cell, which
            // spans two columns, separated by two line breaks.
            rowTag = tableTag.addRow();
            cellTag = rowTag.addCell();
            cellTag.setAttribute("nowrap", "1");
            renderEffectsSection(cellTag.getContent());
            cellTag = rowTag.addCell();
            cellTag.setColSpan("2");
            renderColorSection(cellTag.getContent());
            cellTag.addChild("br");
            cellTag.addChild("br");
            renderSampleSection(cellTag.getContent());
            
            // The second table groups the fill controls and the line controls into two fieldsets,
            // each headed by a legend built from a descriptor.
            tableTag = getTagsFactory().newTableTag();
            tableTag.setCellSpacing(null);
            tableTag.setCellPadding(null);
            tableTag.setBorder(null);
            divTag.addChild(tableTag);
            rowTag = tableTag.addRow();
            outerCellTag = rowTag.addCell();
            outerCellTag.setColSpan("2");
            Tag fieldSetTag = getTagsFactory().newTag("fieldset");
            outerCellTag.addChild(fieldSetTag);
            Tag legendTag = fieldSetTag.addChild("legend");
            legendTag.addTextChild(getDescriptor(2885)); // FILL LABEL
            
            // Fill fieldset: color and opacity side by side, then the fill effect list across both
            // columns. All three sections are gated on the graph-formatting features, so without
            // them the fieldset holds only its legend and empty cells.
            TableTag innerTableTag = getTagsFactory().newTableTag();
            fieldSetTag.addChild(innerTableTag);
            rowTag = innerTableTag.addRow();
            cellTag = rowTag.addCell();
            renderFillColorSection(cellTag.getContent());
            cellTag.addChild("br");
            cellTag = rowTag.addCell();
            renderTransparencySection(cellTag.getContent());
            cellTag.addChild("br");
            rowTag = innerTableTag.addRow();
            cellTag = rowTag.addCell();
            cellTag.setColSpan("2");
            renderFillEffectSection(cellTag.getContent());
            cellTag.addChild("br");

            // Line fieldset: the line color dropdown followed by the hidden inputs for the font
            // box property; renderFontBoxStyle adds no visible control.
            outerCellTag = tableTag.addRow().addCell();
            outerCellTag.setColSpan("2");
            fieldSetTag = getTagsFactory().newTag("fieldset");
            outerCellTag.addChild(fieldSetTag);
            legendTag = fieldSetTag.addChild("legend");
            legendTag.addTextChild(getDescriptor(2059)); // LINE LABEL
            
            innerTableTag = getTagsFactory().newTableTag();
            fieldSetTag.addChild(innerTableTag);
            rowTag = innerTableTag.addRow();
            cellTag = rowTag.addCell();
            cellTag.setCssClass("colorSectionCell");
            renderLineColorSection(cellTag.getContent());
            renderFontBoxStyle(cellTag.getContent());

            // Writes the whole assembled tree to the output in one call.
            divTag.render(out);
        }
        
        if (Log.logger.isLoggable(Level.FINE ))
        {
            Log.logger.exiting(CLASS_NAME, "renderContentsBody");
        }
    }

    /**
     * Emits three selects in one span: the category list, a title list that this code leaves
     * without options, and the full target list inside a hidden div, where each option carries a
     * cat attribute. Choosing a title calls fixSettingsForTitle on the object that ralrerix.bone
     * returns for this tab id.
     */
    public void renderTitlesCombo(MarkupOutput output)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderTitlesCombo", new Object[]{output});
        }

        Tag spantTag = getTagsFactory().newSpanTag();
        spantTag.setCssClass(_cssPrefix + "comboTitle");
        Tag selectTag = obtainTargetCategoriesSelectBox();
        spantTag.addChild(selectTag);

        selectTag = getTagsFactory().newTag("select");
        String id = ((TabBean)_bean).getTabId();
        selectTag.setId(((TabBean)_bean).getTabId() + "titleId");
        // The raw tab id is passed to ralrerix.bone, while the element ids append a suffix to it,
        // here "titleId".
        selectTag.setAttribute("onchange", "ralrerix.bone('" + id + "').fixSettingsForTitle();" );
        spantTag.addChild(selectTag);

        // The full target list is written inside a display:none div, so it is present in the page
        // but not visible; nothing in this code shows it.
        Tag divTag = getTagsFactory().newTag("div");
        divTag.setAttribute("style", "display:none");
        divTag.addChild(obtainTargetElementsSelectBox());
        spantTag.addChild(divTag);

        spantTag.render(output);

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderTitlesCombo");
        }
    }

    /**
     * Builds the key of the target the tab bean points at: series 2 of object 7 gives "7_2", and a
     * negative series ID gives just "7". The key matches the option values written by
     * addTitleOptionTags and addSeriesOptionTags, which is how the current target's option is
     * recognized.
     */
    private String getCurrentTargetKey()
    {
        String targetKey = "";
        if (_tabBean.getSeriesID() >= 0)
        {
            targetKey = _tabBean.getObjectID() + OBJECT_SERIES_SEPARATOR + _tabBean.getSeriesID();
        }
        else
        {
            targetKey = String.valueOf(_tabBean.getObjectID());
        }
        return targetKey;
    }

    /**
     * Emits a show-title checkbox, rendered unchecked, with its label inside a wrapper div that
     * starts hidden, then the hidden inputs. The wrapper id is the checkbox id plus "_wrapper",
     * and the label's for attribute points at the checkbox id.
     */
    public void renderShowSection(MarkupOutput output)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderShowSection", output);
        }

        String titleShowId = ((TabBean)_bean).getTabId() + "titleShow";
        InputTag inputTag = HTMLHelper.newInputCheck(titleShowId,
                                                     "true", // value
                                                     false, // checked
                                                     this.newNamespaceEncoder());
        String id = ((TabBean)_bean).getTabId();
        inputTag.setAttribute("onclick", "ralrerix.bone('" + id + "').updateCheck(this);"  );
        inputTag.setAttribute("cmdid", "titleShow");

        Tag labelTag = getTagsFactory().newTag("label");
        labelTag.setAttribute("for", titleShowId);
        labelTag.addTextChild(getDescriptor(3296)); // Show

        Tag divTag = getTagsFactory().newDivTag();
        divTag.setId(inputTag.getId()+"_wrapper");
        divTag.setAttribute("na", "0");
        divTag.setStyle("display:none; visibility:hidden;");
        divTag.addChild(inputTag);
        divTag.addChild(labelTag);
        divTag.render(output);

        // Property type -1: supported title targets read property -1 directly, while
        // renderSeriesHiddenInputsForControl swaps in a per-series attribute ID under target 9999.
        renderHiddenInputsForControl(output, titleShowId, -1, "titleShow");

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderShowSection");
        }
    }

    /**
     * Builds one row holding the tooltip checkbox with its label, a three-row text area, and the
     * macro information image when available. The row sits inside a wrapper div that starts
     * hidden, and hidden inputs for both controls follow it.
     */
    public void renderTooltipsSection(MarkupOutput output)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderTooltipsSection", output);
        }

        String tooltipsShowId = ((TabBean)_bean).getTabId() + "tooltipsShow";
        InputTag inputTag = HTMLHelper.newInputCheck(tooltipsShowId,
                                                     "true", // value
                                                     false, // checked
                                                     this.newNamespaceEncoder());
        String id = ((TabBean)_bean).getTabId();
        inputTag.setAttribute("onclick", "ralrerix.bone('" + id + "').updateCheck(this);" );
        inputTag.setAttribute("cmdid", "tooltipsShow");

        Tag labelTag = getTagsFactory().newTag("label");
        labelTag.setAttribute("for", tooltipsShowId);
        labelTag.addTextChild(getDescriptor(4972)); // Show Tooltips

        String tootipsEditorId = ((TabBean)_bean).getTabId() + "tooltipsEditor";
        Tag textareaTag = getTagsFactory().newTag("textarea");
        textareaTag.setId(tootipsEditorId);
        textareaTag.setAttribute("rows", "3");
        textareaTag.setAttribute("cols", "30");
        // Both blur and key-up call updateText, so the text area's content is passed on while the
        // user types as well as when the field loses focus.
        textareaTag.setAttribute("onblur", "ralrerix.bone('" + id + "').updateText(this);" );
        textareaTag.setAttribute("onkeyup", "ralrerix.bone('" + id + "').updateText(this);" );
        textareaTag.setAttribute("cmdid", "tooltipsEditor");

        TableTag tableTag = getTagsFactory().newTableTag();

        RowTag rowTag = tableTag.addRow();
        CellTag cellTag = rowTag.addCell();
        cellTag.addChild(inputTag);
        cellTag.addChild(labelTag);

        cellTag = rowTag.addCell();
        cellTag.addChild(textareaTag);

        cellTag = rowTag.addCell();
        renderMacroInformation(cellTag.getContent());

        Tag divTag = getTagsFactory().newDivTag();
        divTag.setId(tootipsEditorId+"_wrapper");
        divTag.setAttribute("na", "0");
        divTag.setStyle("display:none; visibility:hidden;");
        divTag.addChild(tableTag);
        divTag.render(output);

        // Two sets of hidden inputs: 10041 for the checkbox and 10042 for the text. In the series
        // pass these become attributes 10004 and 10005 on target 9999.
        renderHiddenInputsForControl(output, tooltipsShowId, 10041, "tooltipsShow");
        renderHiddenInputsForControl(output, tootipsEditorId, 10042, "tooltipsEditor");

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderTooltipsSection");
        }
    }

    /**
     * Renders the macro information image only when a graph-formatting feature is available and
     * GraphFormatHelper returns a tag; otherwise it writes nothing. Both the tooltip section and
     * the title content section call it.
     */
    public void renderMacroInformation(MarkupOutput output)
    {
        if (this.isFeatureAvailable("grid-graph-formatting") ||
            this.isFeatureAvailable("simple-graph-formatting"))
        {
            ImageTag imageTag = GraphFormatHelper.generateMacroInformationTag(_bean);
            if (imageTag != null)
            {
                imageTag.render(output);
            }
        }
    }

    /**
     * Renders the title text field, 30 wide with a 250-character limit, together with the macro
     * image in a wrapper that starts hidden. Everything here is written only when a
     * graph-formatting feature is available.
     */
    public void renderContentSection(MarkupOutput output)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderContentSection", output);
        }

        if (this.isFeatureAvailable("grid-graph-formatting") ||
            this.isFeatureAvailable("simple-graph-formatting"))
        {
            String titleContentId = ((TabBean)_bean).getTabId() + "titleContent";

            InputTag inputTag = HTMLHelper.newInputText(titleContentId,
                                                        "", // value
                                                        "30", // size
                                                        "250", // max lenth
                                                        this.newNamespaceEncoder());
            inputTag.setAttribute("cmdid", "titleContent");
            String id = ((TabBean)_bean).getTabId();
            inputTag.setAttribute("onchange", "ralrerix.bone('" + id + "').updateText(this);" );

            Tag divTag = getTagsFactory().newDivTag();
            divTag.setId(inputTag.getId()+"_wrapper");
            divTag.setAttribute("na", "0");
            divTag.setStyle("display:none; visibility:hidden;");
            inputTag.render(divTag.getContent());

            renderMacroInformation(divTag.getContent());

            divTag.render(output);

            // Property 9999 is handled specially in renderHiddenInputsForControl: a non-empty
            // property 10001 of the same target replaces the value read, and the transparency
            // blanking is skipped.
            renderHiddenInputsForControl(output, titleContentId, 9999, "titleContent");
        }
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderContentSection");
        }
    }

    /**
     * Renders a labeled position select with values "1", "2" and "3" in a wrapper that starts
     * hidden, followed by hidden inputs. All of it is written only with a graph-formatting
     * feature.
     */
    public void renderPositionSection(MarkupOutput output)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderPositionSection", output);
        }

        if (this.isFeatureAvailable("grid-graph-formatting") ||
            this.isFeatureAvailable("simple-graph-formatting"))
        {
            String titlePositionId = ((TabBean)_bean).getTabId() + "titlePosition";

            Tag labelTag = getTagsFactory().newTag("label");
            labelTag.setAttribute("for", titlePositionId);
            labelTag.setId(titlePositionId+"_LABEL");
            labelTag.addTextChild(getDescriptor(3721)); // Position
            labelTag.addTextChild(" ");

            Tag selectTag = getTagsFactory().newTag("select");
            selectTag.setAttribute("id", titlePositionId);
            selectTag.setAttribute("size", "1");
            selectTag.setAttribute("cmdid", "titlePosition");
            String id = ((TabBean)_bean).getTabId();
            selectTag.setAttribute("onchange", "ralrerix.bone('" + id + "').updateList(this);");

            Tag optionTag = null;
            // The current position is read as property 644 of target 9999 and compared below only
            // in its string form.
            String titlePosition = GraphFormatHelper.getGraphProperty(_graphProperties, 9999, 644);

            // add an empty option when the current position is none of the listed ones
            if (!(titlePosition != null && 
                (titlePosition.equals(String.valueOf(1)) ||
                 titlePosition.equals(String.valueOf(2)) ||
                 titlePosition.equals(String.valueOf(3)))))
            {
                // No option is marked selected here, and a browser shows the first option of such
                // a select. So a null or "5" position puts this blank entry first, and no listed
                // position appears chosen; a value of "2" leaves just the three options.
                optionTag = selectTag.addChild("option");
                optionTag.setAttribute("value", "");
                optionTag.addTextChild("&nbsp;");
            }

            // create the options
            optionTag = generateOptionTag(3722, String.valueOf(1));
            selectTag.addChild(optionTag);

            optionTag = generateOptionTag(3723, String.valueOf(2));
            selectTag.addChild(optionTag);

            optionTag = generateOptionTag(3724, String.valueOf(3));
            selectTag.addChild(optionTag);

            Tag divTag = getTagsFactory().newDivTag();
            divTag.setId(selectTag.getId() + "_wrapper");
            divTag.setAttribute("na", "0");
            divTag.setStyle("display:none; visibility:hidden;");
            labelTag.render(divTag.getContent());
            selectTag.render(divTag.getContent());
            divTag.render(output);

            // The hidden inputs use property 644, the same property read above for the current
            // position.
            renderHiddenInputsForControl(output, titlePositionId, 644, "titlePosition");
        }
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderPositionSection");
        }
    }

    /**
     * Renders a label, a line break and a four-line font list filled from the font name picker,
     * then hidden inputs for property 576. The label's for attribute and the select id are the
     * same string, the tab id plus "titleName".
     */
    public void renderFontSection(MarkupOutput output)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderFontSection", output);
        }
        
        String titleNameId = ((TabBean)_bean).getTabId() + "titleName";

        Tag labelTag = getTagsFactory().newTag("label");
        labelTag.setAttribute("for", titleNameId);
        labelTag.setId(titleNameId+"_label");
        labelTag.addTextChild(getDescriptor(2172)); // font
        labelTag.render(output);

        getTagsFactory().newTag("br").render(output);

        Tag selectTag = getTagsFactory().newTag("select");
        selectTag.setAttribute("id", titleNameId);
        selectTag.setAttribute("size", "4");
        selectTag.setAttribute("cmdid", "titleName");
        String id = ((TabBean)_bean).getTabId();
        selectTag.setAttribute("onchange", "ralrerix.bone('" + id + "').updateList(this);");

        // Set Font Name class...
        selectTag.setCssClass(_cssPrefix + "fonts");

        Tag[] options = HTMLHelper.generateComboOptions(_tabBean,
                                                        _tabBean.getAppContext(),
                                                        getFontNamePicker(),
                                                        null);
        // A null options array leaves the select empty, but the select and the hidden inputs are
        // still rendered.
        if (options != null)
        {
            for (int i = 0; i < options.length; i++)
            {
                selectTag.addChild(options[i]);
            }
        }
        selectTag.render(output);
        
        renderHiddenInputsForControl(output, titleNameId, 576, "titleName");

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderFontSection");
        }
    }

    /**
     * Follows the same pattern as renderFontSection, for font styles: a four-line list from the
     * style picker with CSS class fontStyle.
     */
    public void renderStyleSection(MarkupOutput output)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderStyleSection", output);
        }

        String titleBoldItalicId = ((TabBean)_bean).getTabId() + "titleBoldItalic";

        Tag labelTag = getTagsFactory().newTag("label");
        labelTag.setAttribute("for", titleBoldItalicId);
        labelTag.setId(titleBoldItalicId+"_label");
        labelTag.addTextChild(getDescriptor(3059)); // style
        labelTag.render(output);

        getTagsFactory().newTag("br").render(output);

        Tag selectTag = getTagsFactory().newTag("select");
        selectTag.setAttribute("size", "4");
        selectTag.setAttribute("id", titleBoldItalicId);
        selectTag.setAttribute("cmdid", "titleBoldItalic");
        // cmdtp "1" is also set on the underline and strikeout checkboxes; the font name and size
        // lists carry no cmdtp.
        selectTag.setAttribute("cmdtp", "1");
        String id = ((TabBean)_bean).getTabId();
        selectTag.setAttribute("onchange", "ralrerix.bone('" + id + "').updateList(this);");

        // Set Font Style class...
        selectTag.setCssClass(_cssPrefix + "fontStyle");

        Tag[] options = HTMLHelper.generateComboOptions(_tabBean,
                                                        _tabBean.getAppContext(),
                                                        getFontStylePicker(),
                                                        null);
        if (options != null)
        {
            for (int i = 0; i < options.length; i++)
            {
                selectTag.addChild(options[i]);
            }
        }
        selectTag.render(output);
        
        // Property 584 is shared with the underline and strikeout checkboxes rendered by
        // renderEffectsSection.
        renderHiddenInputsForControl(output, titleBoldItalicId, 584, "titleBoldItalic");

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderStyleSection");
        }
    }

    /**
     * Follows the same pattern as renderFontSection, for font sizes: a four-line list from the
     * size picker with CSS class fontSize, and hidden inputs for property 603.
     */
    public void renderSizeSection(MarkupOutput output)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderSizeSection", output);
        }

        String titleSizeId = ((TabBean)_bean).getTabId() + "titleSize";

        Tag labelTag = getTagsFactory().newTag("label");
        labelTag.setAttribute("for", titleSizeId);
        labelTag.setId(titleSizeId+"_label");
        labelTag.addTextChild(getDescriptor(2178)); // size
        labelTag.render(output);

        getTagsFactory().newTag("br").render(output);

        Tag selectTag = getTagsFactory().newTag("select");
        selectTag.setAttribute("size", "4");
        selectTag.setAttribute("id", titleSizeId);
        selectTag.setAttribute("cmdid", "titleSize");
        String id = ((TabBean)_bean).getTabId();
        selectTag.setAttribute("onchange", "ralrerix.bone('" + id + "').updateList(this);");

        // Set Font Size class...
        selectTag.setCssClass(_cssPrefix + "fontSize");

        // Populate the list box...
        Tag[] options = HTMLHelper.generateComboOptions(_tabBean,
                                                        _tabBean.getAppContext(),
                                                        getFontSizePicker(),
                                                        null);
        if (options != null)
        {
            for (int i = 0; i < options.length; i++)
            {
                selectTag.addChild(options[i]);
            }
        }
        selectTag.render(output);
        
        renderHiddenInputsForControl(output, titleSizeId, 603, "titleSize");

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderSizeSection");
        }
    }

    /**
     * Writes the effects caption, then a div holding the underline and strikeout checkboxes with
     * their labels, then hidden inputs for both.
     */
    public void renderEffectsSection(MarkupOutput output)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderEffectsSection", output);
        }

        // Both flags stay false, so the checkboxes always render unchecked; the stored value for
        // each target reaches the page through the hidden inputs at the end.
        boolean underline = false;
        boolean strikethrough = false;

        output.append(getDescriptor(3060)); // effects

        // This one br tag is rendered twice, once after the caption and once between the two
        // checkboxes.
        Tag brTag = getTagsFactory().newTag("br");
        brTag.render(output);

        Tag divTag = getTagsFactory().newDivTag();
        divTag.setCssClass(_cssPrefix + "effects");

        // Underline carries value "4" and strikeout carries "8"; both set cmdtp "1", as the style
        // list does.
        InputTag inputTag = HTMLHelper.newInputCheck(((TabBean)_bean).getTabId() + "titleUnderline",
                                                     "4", // value
                                                     underline, // checked
                                                     this.newNamespaceEncoder());
        inputTag.setAttribute("cmdid", "titleUnderline");
        inputTag.setAttribute("cmdtp", "1");
        String id = ((TabBean)_bean).getTabId();
        inputTag.setAttribute("onclick", "ralrerix.bone('" + id + "').updateCheck(this);");
        inputTag.render(divTag.getContent());
        divTag.getContent().append("&nbsp;");
        
        Tag labelTag = getTagsFactory().newTag("label");
        labelTag.setAttribute("for", ((TabBean)_bean).getTabId() + "titleUnderline");
        labelTag.setId(((TabBean)_bean).getTabId() + "titleUnderline" + "_label");
        labelTag.addTextChild(getDescriptor(3061)); // Underline
        labelTag.render(divTag.getContent());
        
        brTag.render(divTag.getContent());
        
        inputTag = HTMLHelper.newInputCheck(((TabBean)_bean).getTabId() + "titleStrikeout",
                                            "8", // value
                                            strikethrough, // checked
                                            this.newNamespaceEncoder());
        inputTag.setAttribute("cmdid", "titleStrikeout");
        inputTag.setAttribute("cmdtp", "1");
        id = ((TabBean)_bean).getTabId();
        inputTag.setAttribute("onclick", "ralrerix.bone('" + id + "').updateCheck(this);");
        inputTag.render(divTag.getContent());
        divTag.getContent().append("&nbsp;");
        
        labelTag = getTagsFactory().newTag("label");
        labelTag.setAttribute("for", ((TabBean)_bean).getTabId() + "titleStrikeout");
        labelTag.setId(((TabBean)_bean).getTabId() + "titleStrikeout" + "_label");
        labelTag.addTextChild(getDescriptor(3062)); // Strikethrough
        labelTag.render(divTag.getContent());
        
        divTag.render(output);
        
        // Both checkboxes report property 584, the same property as the style list, each under its
        // own control id and command id.
        renderHiddenInputsForControl(output, ((TabBean)_bean).getTabId() + "titleUnderline", 584, "titleUnderline" );
        renderHiddenInputsForControl(output, ((TabBean)_bean).getTabId() + "titleStrikeout", 584, "titleStrikeout" );

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderEffectsSection");
        }
    }

    /**
     * Renders the font color label and the inherited color dropdown fed by the font color picker,
     * then hidden inputs for property 574. Unlike the line and fill color sections, it is not
     * gated on a feature.
     */
    public void renderColorSection(MarkupOutput output)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderColorSection", output);
        }
        String titleColorId = ((TabBean)_bean).getTabId() + "titleColor";

        Tag labelTag = getTagsFactory().newTag("label");
        labelTag.setAttribute("for", titleColorId);
        labelTag.setId(titleColorId+"_label");
        labelTag.addTextChild(getDescriptor(3063)); // color
        labelTag.render(output);

        getTagsFactory().newTag("br").render(output);

        ShortcutList originalList = getFontColorPicker();
        // The command id "titleColor" and the string "#000000" are passed through to
        // renderColorDropdown along with the picker's list.
        renderColorDropdown(output, "titleColor", "#000000", originalList);

        renderHiddenInputsForControl(output, titleColorId, 574, "titleColor");

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderColorSection");
        }
    }

    /**
     * Line color counterpart, shown only with a graph-formatting feature. It puts no line break
     * between label and dropdown, and uses the general color picker and property 588. Values of
     * 588 are blanked when property 587 is "true".
     */
    public void renderLineColorSection(MarkupOutput output)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderLineColorSection", output);
        }

        if (this.isFeatureAvailable("grid-graph-formatting") ||
            this.isFeatureAvailable("simple-graph-formatting"))
        {   
            String titleLineColorId = ((TabBean)_bean).getTabId() + "titleLineColor";

            Tag labelTag = getTagsFactory().newTag("label");
            labelTag.setAttribute("for", titleLineColorId);
            labelTag.setId(titleLineColorId+"_label");
            labelTag.addTextChild(getDescriptor(2060));
            labelTag.render(output);

            ShortcutList originalList = this.getColorPicker();
            this.renderColorDropdown(output, "titleLineColor", "#000000", originalList);

            renderHiddenInputsForControl(output, titleLineColorId, 588, "titleLineColor");
        }
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderLineColorSection");
        }
    }

    /**
     * Fill color counterpart, using the fill color picker and property 564; its label uses the
     * same descriptor, 2060, as the line color section.
     */
    public void renderFillColorSection(MarkupOutput output)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderFillColorSection", output);
        }

        if (this.isFeatureAvailable("grid-graph-formatting") ||
            this.isFeatureAvailable("simple-graph-formatting"))
        {
            String titleFillColorId = ((TabBean)_bean).getTabId() + "titleFillColor";

            Tag labelTag = getTagsFactory().newTag("label");
            labelTag.setAttribute("for", titleFillColorId);
            labelTag.setId(titleFillColorId+"_label");
            labelTag.addTextChild(getDescriptor(2060));
            labelTag.render(output);

            ShortcutList originalList = this.getFillColorPicker();
            this.renderColorDropdown(output, "titleFillColor", "#000000", originalList);

            // Property 564 triggers two extra rules in the hidden-input pass. A true property 563
            // blanks the value as transparent, and a property 10002 value of 14 replaces it with
            // property 567.
            renderHiddenInputsForControl(output, titleFillColorId, 564, "titleFillColor");
        }
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderFillColorSection");
        }
    }

    /**
     * With a graph-formatting feature, renders a visible fill effect select with no options, then
     * a hidden select holding every option from the fill effect picker, then hidden inputs for
     * property 879.
     */
    public void renderFillEffectSection(MarkupOutput output)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderFillEffectSection", output);
        }

        if (this.isFeatureAvailable("grid-graph-formatting") ||
            this.isFeatureAvailable("simple-graph-formatting"))
        {   
            String titleFillEffectId = ((TabBean)_bean).getTabId() + "titleFillEffect";

            Tag labelTag = getTagsFactory().newTag("label");
            labelTag.setAttribute("for", titleFillEffectId);
            labelTag.setId(titleFillEffectId+"_label");
            labelTag.addTextChild(getDescriptor(4716)); // Effect:
            labelTag.render(output);

            getTagsFactory().newTag("br").render(output);

            Tag selectTag = getTagsFactory().newTag("select");
            selectTag.setAttribute("id", titleFillEffectId);
            selectTag.setAttribute("cmdid", "titleFillEffect");
            // cmdtp is "0" here, whereas the style list and the effect checkboxes use "1".
            selectTag.setAttribute("cmdtp", "0");
            String id = ((TabBean)_bean).getTabId();
            selectTag.setAttribute("onchange", "ralrerix.bone('" + id + "').updateList(this);");

            // Set the CSS class...
            selectTag.setCssClass(_cssPrefix + "fillEffect");
            selectTag.setAttribute("width", "100px");
            selectTag.render(output);

            // This hidden select's id is the tab id followed by "OriginalFillEffect"; it is the
            // only place the fill effect options appear in the markup.
            Tag organalSelectTag = getTagsFactory().newTag("select");
            organalSelectTag.setAttribute("style", "display:none");
            organalSelectTag.setAttribute("id",((TabBean)_bean).getTabId() + "" + "OriginalFillEffect");

            // Obtain the original list of fillEffects
            Tag[] originalOptions = HTMLHelper.generateComboOptions(_tabBean,
                                                                    _tabBean.getAppContext(),
                                                                    getFillEffectsPicker(),
                                                                    null);

            // Add them into the second, hidden select box
            if (originalOptions != null)
            {
                for (int i = 0; i < originalOptions.length; i++)
                {
                    organalSelectTag.addChild(originalOptions[i]);
                }
            }

            organalSelectTag.render(output);

            renderHiddenInputsForControl(output, titleFillEffectId, 879, "titleFillEffect");
        }
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderFillEffectSection");
        }
    }

    /**
     * Renders an opacity label and a scroller control inside a fixed-width div, then hidden inputs
     * for property 608. All of it is written only when a graph-formatting feature is available.
     */
    public void renderTransparencySection(MarkupOutput output)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderTransparencySection", output);
        }

        if (this.isFeatureAvailable("grid-graph-formatting") ||
            this.isFeatureAvailable("simple-graph-formatting"))
        {
            String titleTransparencyId = ((TabBean)_bean).getTabId() + "titleTransparency";
            String id = ((TabBean)_bean).getTabId();

            Tag labelTag = getTagsFactory().newTag("label");
            labelTag.setAttribute("for", titleTransparencyId);
            labelTag.setId(titleTransparencyId+"_label");
            labelTag.addTextChild(getDescriptor(4715)); // Opacity
            labelTag.render(output);

            getTagsFactory().newTag("br").render(output);

            // The scroller carries the tab id as targetBone and the command id as properties,
            // rather than an inline event handler like the other controls.
            Scroller scroller = GuiElementFactory.getInstance().newScroller(getAppContext());
            scroller.setName(titleTransparencyId);
            scroller.setType(0);
            scroller.addProperty("targetBone", id);
            scroller.addProperty("cmdid", "titleTransparency");

            Tag wrapperTag = getTagsFactory().newDivTag();
            // The wrapper width of 200px equals the 200 passed to setSize below.
            wrapperTag.setStyle("width: 200px;");

            // Configured with 101 units, start and end units both 0, a maximum window size of 1,
            // style 2, and no resizing.
            scroller.setMaxUnits(101);
            scroller.setStartUnit(0);
            scroller.setEndUnit(0);
            scroller.setMaxWindowSize(1);
            scroller.setSize(200);
            scroller.setIsResizable(false);
            scroller.setStyle(2);
            scroller.renderElement(wrapperTag.getContent());

            wrapperTag.render(output);           

            // Property 608 is not one of 556, 564 or 588, so isTransparentPropertyValue never
            // blanks its values.
            renderHiddenInputsForControl(output, 
                                         titleTransparencyId, 
                                         608, 
                                         "titleTransparency");
        }
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderTransparencySection");
        }
    }


    /**
     * Emits no visible control, only the hidden inputs for property 601 under the tab id plus
     * "titleFontBox"; renderContentsBody places them after the line color dropdown.
     */
    public void renderFontBoxStyle(MarkupOutput output)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderFontBoxStyle", output);
        }
        
        renderHiddenInputsForControl(output, ((TabBean)_bean).getTabId() + "titleFontBox", 601, "titleFontBox" );

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderFontBoxStyle");
        }
    }

    /**
     * Writes the sample caption and a div whose span, marked sty="sample", holds the localized
     * sample text; no hidden inputs are written for it.
     */
    public void renderSampleSection(MarkupOutput output)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderSampleSection", output);
        }

        output.append(getDescriptor(2036)); // sample:
        
        Tag divTag = getTagsFactory().newDivTag();
        divTag.setCssClass(_cssPrefix + "fontSample");
        Tag spanTag = getTagsFactory().newSpanTag();
        divTag.addChild(spanTag);
        // The sty attribute is the only marker this code puts on the sample span, besides the
        // fontSample class on its div.
        spanTag.setAttribute("sty", "sample");
        spanTag.addTextChild(getDescriptor(2037)); // sample text

        divTag.render(output);

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderSampleSection");
        }
    }

    /**
     * Renders the script <script> tags
     * 
     * @param out
     *            MarkupOutput the markup output object
     */
    @Override
    public void renderJavascriptLinks(MarkupOutput out)
    {
        if (Log.logger.isLoggable(Level.FINE ))
        {
            Log.logger.entering(CLASS_NAME, "renderJavascriptLinks", out);
        }

        super.renderJavascriptLinks(out);
        // The inherited script links are written first in every case; the tab-specific script is
        // added only when the tab bean has an app context.
        if(_tabBean.getAppContext()!=null)
        {
            HTMLHelper.generateDynamicScript(out, _tabBean.getAppContext(), "graphTitlesTab.js","mstrGraphTitlesTabImplScript");
        }
        if (Log.logger.isLoggable(Level.FINE ))
        {
            Log.logger.exiting(CLASS_NAME, "renderJavascriptLinks");
        }
    }

    /**
     * Must run before any render method, because it sets _tabBean, _titles and _graphProperties,
     * which those methods read.
     */
    @Override
    public void initializeTransform(Transformable parent)
    {
        if (Log.logger.isLoggable(Level.FINE ))
        {
            Log.logger.entering(CLASS_NAME, "initializeTransform", parent);
        }
        super.initializeTransform(parent);

        // The cast throws ClassCastException if the bean is any TabBean other than a
        // GraphTitleTabBean.
        _tabBean = (GraphTitleTabBean)_bean;

        // Splits the titleList value on commas: "1,2,444" yields keys "1", "2" and "444". They
        // stay strings so that they compare with String.valueOf(objectID) in addTitleOptionTags.
        StringTokenizer tokenizedTitles = new StringTokenizer(getStringValue(titleList), ",");
        _titles = new HashList();
        while (tokenizedTitles.hasMoreElements())
        {
            Object title = tokenizedTitles.nextElement();
            _titles.put(title,title);
        }

        ViewBean viewBean = ((TabBean)_bean).getViewBean();
        try
        {
            // Reaches the properties through the view bean's graph bean and graph object, passing
            // true to getGraphProperties. On either checked exception, the catch blocks below
            // leave _graphProperties as it was.
            _graphProperties = viewBean.getGraphBean().getGraphObject().getGraphProperties(true);
        }
        catch (WebObjectsException e)
        {
        }
        catch (WebBeanException e)
        {
        }

        if (Log.logger.isLoggable(Level.FINE ))
        {
            Log.logger.exiting(CLASS_NAME, "initializeTransform");
        }
    }

    /**
     * Initializes the CSS classes for the frame and the body.
     */
    @Override
    public void initializeCss()
    {
        if (Log.logger.isLoggable(Level.FINE ))
        {
            Log.logger.entering(CLASS_NAME, "initializeCss");
        }
        
        super.initializeCss();
        // These assignments come after super.initializeCss, so they take precedence over anything
        // it set for the frame and body classes.
        cssFrame = _cssPrefix + "mstrTabSection";
        cssBody = null;
        if (Log.logger.isLoggable(Level.FINE ))
        {
            Log.logger.exiting(CLASS_NAME, "initializeCss");
        }
    }

    @Override
    public void initializeJavaScriptAttributes()
    {
        if (Log.logger.isLoggable(Level.FINE ))
        {
            Log.logger.entering(CLASS_NAME, "initializeJavaScriptAttributes");
        }

        super.initializeJavaScriptAttributes();
        styFrame = "tabSection" ;
        tyFrame= null ;
        // The script class name here, followed by "Script", gives the identifier passed to
        // generateDynamicScript in renderJavascriptLinks.
        scriptClassFrame = "mstrGraphTitlesTabImpl";

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "initializeJavaScriptAttributes");
        }
    }

    @Override
    public Class getSupportedBeanType()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASS_NAME,
                            "getSupportedBeanType", "Property value");
        }

        return TabBean.class;
    }

    @Override
    public String getDescription()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASS_NAME,
                            "getDescription", "Property value");
        }

        return "This transform renders the Graph Titles Format tab.";
    }

    /**
     * Sets the fontNamePicker
     */
    public void setFontNamePicker(ShortcutList fontNamePicker)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASS_NAME,
                            "setFontNamePicker", "Property value");
        }
        this._fontNamePicker = fontNamePicker;
    }

    /**
     * Gets the fontNamePicker
     */
    public ShortcutList getFontNamePicker()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASS_NAME,
                            "getFontNamePicker", "Property value");
        }

        // Looks the picker up only while nothing is cached and an app context exists. A null
        // lookup result is not cached, so the next call tries again. Without an app context, the
        // method returns whatever a setter stored, possibly null.
        if (_fontNamePicker == null && this.getAppContext() != null)
        {
            _fontNamePicker = getAppContext().getPageManager().
                getSystemPickerList().getPicker(getStringValue(fontNamePickerName));
        }
            
        return _fontNamePicker;
    }

    /**
     * Sets the fontSizePicker
     */
    public void setFontSizePicker(ShortcutList fontSizePicker)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASS_NAME,
                            "setFontSizePicker", "Property value", fontSizePicker);
        }
        this._fontSizePicker = fontSizePicker;
    }

    /**
     * Gets the fontSizePicker
     */
    public ShortcutList getFontSizePicker()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASS_NAME,
                            "getFontSizePicker", "Property value");
        }

        // Same lazy lookup as getFontNamePicker, keyed by the fontSizePickerName value, default
        // "sizePicker".
        if (_fontSizePicker == null && this.getAppContext() != null)
        {
            _fontSizePicker = getAppContext().getPageManager().
                getSystemPickerList().getPicker(getStringValue(fontSizePickerName));
        }

        return _fontSizePicker;
    }

    /**
     * Sets the fontStylePicker
     */
    public void setFontStylePicker(ShortcutList fontStylePicker)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASS_NAME,
                            "setFontStylePicker", "Property value", fontStylePicker);
        }
        this._fontStylePicker = fontStylePicker;
    }

    /**
     * Gets the fontStylePicker
     */
    public ShortcutList getFontStylePicker()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASS_NAME,
                            "getFontStylePicker", "Property value");
        }

        // Same lazy lookup, keyed by the fontStylePickerName value, default "stylePicker".
        if (_fontStylePicker == null && this.getAppContext() != null)
        {
            _fontStylePicker = getAppContext().getPageManager().
                getSystemPickerList().getPicker(getStringValue(fontStylePickerName));
        }

        return _fontStylePicker;
    }

    /**
     * Gets the fillEffects picker
     */
    public ShortcutList getFillEffectsPicker()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASS_NAME,
                            "getFillEffectsPicker", "Property value");
        }

        // Same lazy lookup, keyed by the fillEffectPickerName value, default "fillEffectPicker";
        // within this class only this lookup assigns _fillEffectPicker.
        if (_fillEffectPicker == null && this.getAppContext() != null)
        {
            _fillEffectPicker = getAppContext().getPageManager().
                getSystemPickerList().getPicker(getStringValue(fillEffectPickerName));
        }

        return _fillEffectPicker;
    }

    /**
     * Replaces the cached color picker; a non-null value keeps getColorPicker from doing its own
     * lookup.
     */
    public void setColorPicker(ShortcutList colorPicker)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASS_NAME,
                            "setColorPicker", "Property value", colorPicker);
        }
        this._colorPicker = colorPicker;
    }

    /**
     * Replaces the cached fill color picker used by the fill color section.
     */
    public void setFillColorPicker(ShortcutList fillColorPicker)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASS_NAME,
                            "setFillColorPicker", "Property value", fillColorPicker);
        }
        this._fillColorPicker = fillColorPicker;
    }

    /**
     * Replaces the cached font color picker used by the font color section.
     */
    public void setFontColorPicker(ShortcutList fontColorPicker)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASS_NAME,
                            "setFontColorPicker", "Property value", fontColorPicker);
        }
        this._fontColorPicker = fontColorPicker;
    }

    /**
     * Lazy lookup keyed by the colorPickerName value, default "colorPicker"; the line color
     * section uses it.
     */
    public ShortcutList getColorPicker()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASS_NAME,
                            "getColorPicker", "Property value");
        }

        if (_colorPicker == null && this.getAppContext() != null)
        {
            _colorPicker = getAppContext().getPageManager().
                getSystemPickerList().getPicker(getStringValue(colorPickerName));
        }

        return _colorPicker;

    }

    public ShortcutList getFillColorPicker()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASS_NAME,
                            "getFillColorPicker", "Property value");
        }

        // Lazy lookup keyed by the fillColorPickerName value, default "reportColorPicker"; the
        // fill color section uses it.
        if (_fillColorPicker == null && this.getAppContext() != null)
        {
            _fillColorPicker = getAppContext().getPageManager().
                getSystemPickerList().getPicker(getStringValue(fillColorPickerName));
        }

        return _fillColorPicker;

    }

    public ShortcutList getFontColorPicker()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASS_NAME,
                            "getFontColorPicker", "Property value");
        }

        // Lazy lookup keyed by the fontColorPickerName value, default "advFontColorPicker"; the
        // font color section uses it.
        if (_fontColorPicker == null && this.getAppContext() != null)
        {
            _fontColorPicker = getAppContext().getPageManager().
                getSystemPickerList().getPicker(getStringValue(fontColorPickerName));
        }

        return _fontColorPicker;
    }

    /**
     * Tests whether a title target supports a property by ANDing the target's support mask with
     * the property's support bit. A mask of 6 (binary 110) with a bit of 4 gives 4, which is
     * positive, so the property is valid. A bit of 1 gives 0, and the caller skips the target. A
     * new GraphTitleInformation is built from the target ID on each call.
     */
    private boolean isValidTitleProperty(int targetID, int propertyID)
    {
        int supportID = GraphFormatHelper.getSupportPropertyId(propertyID);
        GraphTitleInformation currTitleInfo = new GraphTitleInformation(targetID);

        int titleSupport = currTitleInfo.getPropertySupport();
        return (titleSupport & supportID) > 0;
    }

    /**
     * Reports whether a color property is currently transparent by reading a companion flag on the
     * same target and series index: 556 and 564 check property 563, and 588 checks 587. The flag
     * must equal "true", ignoring case. A null or other value, or any other property ID, gives
     * false. For example, 564 with property 563 "TRUE" returns true.
     */
    private boolean isTransparentPropertyValue(int targetID, int propertyID, int seriesIndex)
    {
        String transparencyValue = null;

        switch (propertyID)
        {
            case 556:
            case 564:
               transparencyValue = GraphFormatHelper.getPropertyValue(_graphProperties, targetID, 563, seriesIndex);
               break;   
            case 588:
                transparencyValue = GraphFormatHelper.getPropertyValue(_graphProperties, targetID, 587, seriesIndex);
                break;
            default:
                break;
        }
        return "true".equalsIgnoreCase(transparencyValue);
    }

    /**
     * Writes the current values of one property for every target the control can edit, as hidden
     * inputs named controlId plus the target key. Title targets come from _titles, filtered by
     * support. Each value comes from a combined lookup or a single-target lookup, adjusted by the
     * rules for 9999 and 564. Then the series color targets and the series label targets both go
     * through renderSeriesHiddenInputsForControl.
     */
    private void renderHiddenInputsForControl (MarkupOutput output, String controlId, int propertyType, String commandId )
    {   
        if(Log.logger.isLoggable(Level.FINE)) 
        {
            Log.logger.entering(CLASS_NAME, "renderHiddenInputsForControl", 
                    new Object[] { output, controlId, String.valueOf(propertyType), commandId });
        }

        int titleTargetID;
        String titlesTargetKey;

        // Each string key here serves both as the suffix of the input id and, once parsed, as the
        // target ID for the property lookups.
        ArrayList currTitleList = _titles.getKeyList();
        for (int i = 0; i < currTitleList.size(); i++)
        {
            titlesTargetKey = (String)currTitleList.get(i);
            // HTTPHelper.fixInt receives the key and 0, and yields the int target ID used for
            // every lookup in this iteration; "444" becomes 444.
            titleTargetID = HTTPHelper.fixInt(titlesTargetKey, 0);

            // A target whose support mask lacks this property's bit gets no hidden input, so no
            // element with that id exists in the page.
            if (isValidTitleProperty(titleTargetID, propertyType) == false)
            {
                continue;
            }

            String value = "";
            // When GraphFormatHelper marks the target as a for-all target and the property as
            // combinable, the value comes from a getValueForAll helper over member targets chosen
            // by target ID. Any other ID that passes both checks keeps the empty string.
            if (GraphFormatHelper.isTargetForAll(titleTargetID) && GraphFormatHelper.isCombinableAttr(propertyType))
            {
                switch (titleTargetID)
                {
                    // 260 and 418 draw their members from the graph's series label targets, built
                    // from the graph object and the RW-bean flag.
                    case 260:
                    case 418:
                        GraphSeriesTargetInfo arrayOfSeriesInformation = GraphFormatHelper.getGraphSeriesTargetInfo(getGraphObject(), isRWBean());
                        ArrayList seriesLabelTargets = GraphFormatHelper.getGraphSeriesLabelTargets(getAppContext(), _graphProperties, arrayOfSeriesInformation);
                        value = GraphFormatHelper.getValueForAllSeriesLabelTarget(_graphProperties, seriesLabelTargets, propertyType, getTabBean());
                        break;
                    // 10000, 10001 and 10002 use the format, title and axis target arrays, the
                    // same arrays that fill categories 1, 2 and 3 of the hidden target list.
                    case 10000:
                        GraphTitleInformation[] formatTargets = GraphFormatHelper.getGraphFormatTargets();
                        value = GraphFormatHelper.getValueForAllTitleTarget(_graphProperties, formatTargets, titleTargetID, propertyType, getTabBean());
                        break;
                    case 10001:
                        GraphTitleInformation[] titleTargets = GraphFormatHelper.getGraphTitleTargets();
                        value = GraphFormatHelper.getValueForAllTitleTarget(_graphProperties, titleTargets, titleTargetID, propertyType, getTabBean());
                        break;
                    case 10002:
                        GraphTitleInformation[] axisTargets = GraphFormatHelper.getGraphAxisTargets();
                        value = GraphFormatHelper.getValueForAllTitleTarget(_graphProperties, axisTargets, titleTargetID, propertyType, getTabBean());
                        break;
                    default:
                        break;
                }
            }
            else
            {
                // Ordinary case: the property value of this single target, read without a series
                // index.
                value = GraphFormatHelper.getPropertyValue(_graphProperties, titleTargetID, propertyType);
            }

            // title content: a non-empty value of property 10001 takes precedence
            if (propertyType == 9999)
            {
                String titleContent =  GraphFormatHelper.getPropertyValue(_graphProperties, titleTargetID, 10001);
                if (StringUtils.isNotEmpty(titleContent))
                {
                    value = titleContent;
                }
            }
            else if (isTransparentPropertyValue(titleTargetID, propertyType, -1))
            {
                // Reached only for property types other than 9999. With the series index -1, fill
                // color 564 whose property 563 is "true" ends up as an empty value here.
                value = "";
            }

            // Fill color only: when property 10002 of the target parses to 14, property 567
            // replaces the value, including one just blanked as transparent. Integer.parseInt runs
            // only on a non-null, non-empty string; a non-numeric string would throw
            // NumberFormatException.
            if (propertyType == 564)
            {
                String graphRegionValue = GraphFormatHelper.getPropertyValue(_graphProperties, 
                                                                             titleTargetID, 
                                                                             10002);

                if (graphRegionValue != null && 
                    !graphRegionValue.equals("") && 
                    Integer.parseInt(graphRegionValue) == 14)
                {
                    value = GraphFormatHelper.getPropertyValue(_graphProperties, 
                                                               titleTargetID, 
                                                               567);
                }
            }

            // The id passed is controlId followed by the target key: "tab1titleColor" plus "444"
            // gives "tab1titleColor444". The same key is this target's option value in the hidden
            // target list, and cmdid repeats the visible control's command id.
            InputTag inputTag = HTMLHelper.newInputHidden(controlId + titlesTargetKey,
                                                          value,
                                                          newNamespaceEncoder());
            inputTag.setAttribute("cmdid", commandId );
            inputTag.render(output);
        }

        // Series pass: series color targets first, then series label targets, each list built from
        // its own freshly fetched GraphSeriesTargetInfo.
        GraphSeriesTargetInfo arrayOfSeriesInformation = GraphFormatHelper.getGraphSeriesTargetInfo(getGraphObject(), isRWBean());
        ArrayList seriesColorTargets = GraphFormatHelper.getGraphSeriesColorTargets(getAppContext(), _graphProperties, arrayOfSeriesInformation);
        renderSeriesHiddenInputsForControl(output, seriesColorTargets, controlId, propertyType, commandId);

        arrayOfSeriesInformation = GraphFormatHelper.getGraphSeriesTargetInfo(getGraphObject(), isRWBean());
        ArrayList seriesLabelTargets = GraphFormatHelper.getGraphSeriesLabelTargets(getAppContext(), _graphProperties, arrayOfSeriesInformation);
        renderSeriesHiddenInputsForControl(output, seriesLabelTargets, controlId, propertyType, commandId);

        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderHiddenInputsForControl");
        }
    }


    /**
     * True only when the bean is a GraphTitleTabBean whose target bean is an RWBean; the flag is
     * passed with the graph object to getGraphSeriesTargetInfo.
     */
    private boolean isRWBean()
    {
        boolean isRWBean = false;

        if (_bean instanceof GraphTitleTabBean)
        {
            Object targetBean = ((GraphTitleTabBean)_bean).getTargetBean();
            if (targetBean instanceof RWBean)
            {
                isRWBean = true;
            }
        }
        return isRWBean;
    }

    /**
     * Walks from the view bean to its graph bean to the graph object. On WebBeanException it logs
     * the message at WARNING and returns null, and callers pass that null on to
     * getGraphSeriesTargetInfo.
     */
    private WebGraph getGraphObject()
    {
        WebGraph graphObject = null;
        try
        {
            graphObject = ((TabBean)_bean).getViewBean().getGraphBean().getGraphObject();
        }
        catch (WebBeanException e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getGraphObject", e.getMessage());
        }
        return graphObject;
    }

    /**
     * Emits one hidden input per supported series entry, with the id controlId plus
     * "objectID_seriesIndex". The property and target IDs may be remapped first, transparent
     * values are blanked, and fill color gets the same override as title targets. Despite its
     * name, colorTargets also receives the series label list.
     */
    private void renderSeriesHiddenInputsForControl(MarkupOutput output, ArrayList colorTargets, String controlId, int propertyType, String commandId)
    {
        for (int i = 0; i < colorTargets.size(); i++)
        {
            GraphSeriesInformation gsi = (GraphSeriesInformation)colorTargets.get(i);

            // Same bitmask test as isValidTitleProperty, but against this series entry's own
            // support mask; an entry lacking the bit is skipped.
            int supportID = GraphFormatHelper.getSupportPropertyId(propertyType);
            if ((gsi.getPropertySupport() & supportID) <= 0)
            {
                continue;
            }
            
            int attributeID = propertyType;
            int targetID = gsi.getObjectID();
            // Remapping: a negative property type takes an attribute ID from getGraphAttributeID,
            // and 10041 and 10042 become 10004 and 10005; all three cases read from target 9999.
            // Any other property keeps its ID on the series object. For example, 10042 for series
            // 3 reads property 10005 of target 9999 at index 3.
            if (propertyType < 0)
            {
                // the attribute ID depends on the series
                attributeID = GraphFormatHelper.getGraphAttributeID(gsi.getObjectID(), gsi.getSeriesIndex());
                targetID = 9999;
            }
            else if (propertyType == 10041)
            {
                attributeID = 10004; 
                targetID = 9999;
            }
            else if (propertyType == 10042)
            {
                attributeID = 10005; 
                targetID = 9999;
            }
            else
            {
                targetID = gsi.getObjectID();
            }
            
            // isSupported is asked about this entry's own series index, so an entry that passed
            // the mask test can still produce no input.
            if (gsi.isSupported(gsi.getSeriesIndex()))
            {
                String titlesTargetKey = gsi.getObjectID() + OBJECT_SERIES_SEPARATOR + gsi.getSeriesIndex();
                String value = "";

                // Transparency is checked with the remapped IDs, so only an attribute ID of 556,
                // 564 or 588 can blank the value.
                if(!isTransparentPropertyValue(targetID, attributeID, gsi.getSeriesIndex()))
                {
                    // An attribute ID of -1 reads property 247 of target 9999 at this series
                    // index; otherwise the remapped target and attribute pair is read.
                    value = (attributeID == -1) ? GraphFormatHelper.getPropertyValue(_graphProperties, 9999, 247, gsi.getSeriesIndex()) :
                        GraphFormatHelper.getPropertyValue(_graphProperties, targetID, attributeID, gsi.getSeriesIndex());
                }

                // Per-series fill color override: property 10002 equal to 14 on the series object
                // swaps in property 567 at the same index, after any transparency blanking.
                // Parsing happens only for a non-empty string.
                if (attributeID == 564)
                {
                    String graphRegionValue = GraphFormatHelper.getPropertyValue(_graphProperties, 
                                                                                 gsi.getObjectID(),
                                                                                 10002,
                                                                                 gsi.getSeriesIndex());
                    if (graphRegionValue != null && 
                        !graphRegionValue.equals("") && 
                        Integer.parseInt(graphRegionValue) == 14)
                    {
                        value = GraphFormatHelper.getPropertyValue(_graphProperties, 
                                                                   gsi.getObjectID(), 
                                                                   567,
                                                                   gsi.getSeriesIndex());
                    }
                }

                if (attributeID == 564)
                {
                    String graphRegionValue = GraphFormatHelper.getPropertyValue(_graphProperties, 
                                                                                 targetID,
                                                                                 10002,
                                                                                 gsi.getSeriesIndex());
                    if (graphRegionValue != null && 
                        !graphRegionValue.equals("") && 
                        Integer.parseInt(graphRegionValue) == 14)
                    {
                        value = GraphFormatHelper.getPropertyValue(_graphProperties, 
                                                                   targetID, 
                                                                   567,
                                                                   gsi.getSeriesIndex());
                    }
                }

                // With object 7, series 2 and control "tab1titleColor", the id is
                // "tab1titleColor7_2", matching the option value "7_2" that addSeriesOptionTags
                // writes.
                InputTag inputTag = HTMLHelper.newInputHidden(controlId + titlesTargetKey,
                                                              value,
                                                              newNamespaceEncoder());
                inputTag.setAttribute("cmdid", commandId );
                inputTag.render(output);
            }
        }
    }
    
    /**
     * Builds the category select. Changing the category calls adjustAvailableTitles on the object
     * that ralrerix.bone returns for this tab id.
     */
    private Tag obtainTargetCategoriesSelectBox()
    {
        Tag selectTag = getTagsFactory().newTag("select");
        selectTag.setId(((TabBean)_bean).getTabId() + "categoryId");
        
        String id = ((TabBean)_bean).getTabId();
        selectTag.setAttribute("onchange", "ralrerix.bone('" + id + "').adjustAvailableTitles();");

        Tag optionTag = generateOptionTag(3899, // Format Graph
            GRAPH_TARGET_CATEGORY_FORMAT);
        selectTag.addChild(optionTag);

        // Titles & Labels, Axes and Series Colors appear only with the grid-graph-formatting
        // feature; Format Graph and Series Labels are always listed.
        if (this.isFeatureAvailable("grid-graph-formatting"))
        {
            optionTag = generateOptionTag(3900, // Titles & Labels
                GRAPH_TARGET_CATEGORY_TITLES);
            selectTag.addChild(optionTag);

            optionTag = generateOptionTag(3901, // Axes
                    GRAPH_TARGET_CATEGORY_AXES);
            selectTag.addChild(optionTag);

            optionTag = generateOptionTag(3902, // Series Colors
                    GRAPH_TARGET_CATEGORY_SERIES_COLORS);
            selectTag.addChild(optionTag);
        }

        optionTag = generateOptionTag(3903, // Series Labels
                GRAPH_TARGET_CATEGORY_SERIES_LABELS);
        // Only the series label option gets an id, the tab id plus "category_sLabel", which makes
        // it addressable on its own.
        optionTag.setId(((TabBean)_bean).getTabId()+"category_sLabel");

        selectTag.addChild(optionTag);

        return selectTag;
    }

    /**
     * Makes an option whose visible text and title attribute are both the localized descriptor,
     * with the given value; the position options, for instance, carry "1" to "3".
     */
    private Tag generateOptionTag(int descriptorID, String value)
    {
        Tag optionTag = getTagsFactory().newTag("option");

        optionTag.addTextChild(getDescriptor(descriptorID));
        optionTag.setAttribute("title", getDescriptor(descriptorID));
        optionTag.setAttribute("value", value);

        return optionTag;
    }

    /**
     * Adds one option per title target that the user has privileges for and that appears in
     * _titles; a null array adds nothing. Each option carries the target's filter as ftv, the
     * category as cat, and cf="1" when the filter is composed. An option whose key equals the
     * current target key also sets the tab manager's preselection.
     */
    private void addTitleOptionTags(Tag selectTag, GraphTitleInformation[] graphTitleTargets, String category)
    {
        if (graphTitleTargets != null)
        {
            Tag optionTag = null;
            for (int i = 0; i < graphTitleTargets.length; i++)
            {
                GraphTitleInformation graphTitleInformation = graphTitleTargets[i];
                String key = String.valueOf(graphTitleInformation.getObjectID());

                // The key is the plain object ID, e.g. "444", so it can equal the current target
                // key only when the tab bean's series ID is negative.
                if (GraphFormatHelper.hasPrivilegesForTitle(getTabBean(), graphTitleInformation.getObjectID()) && _titles.containsKey(key))
                {
                    int labelID = graphTitleInformation.getDescriptorID();

                    // target 339 gets a different label for major type 1048576
                    if (graphTitleInformation.getObjectID() == 339 &&
                        _graphProperties.getMajorType() == 1048576)
                    {
                        labelID = 3911;
                    }
                    
                    optionTag = generateOptionTag(labelID, key);
                    optionTag.setAttribute("ftv", graphTitleInformation.getFilter());
                    optionTag.setAttribute("cat", category);
                    // For category "2" and key "444", this stores
                    // {"tbTitles":{"categoryId":"2","titleId":"444"}}; each later match overwrites
                    // the earlier value.
                    if (key.equals(getCurrentTargetKey()))
                    {
                        StringBuffer SelectedTabOptions = new StringBuffer();
                        SelectedTabOptions.append("{\"tbTitles\":{\"categoryId\":\"")
                                .append(category).append("\",\"titleId\":\"")
                                .append(getCurrentTargetKey()).append("\"}}");
                        this.getTabManagerBean().setSelectedTabOptions(SelectedTabOptions.toString());
                    }
                    // cf="1" marks options whose filter is composed; the apply-change option
                    // always carries it too.
                    if (graphTitleInformation.isComposedFilter())
                    {
                        optionTag.setAttribute("cf", "1");
                    }
                    selectTag.addChild(optionTag);
                }
            }
        }
    }
    
    /**
     * Adds an option per series entry, keyed "objectID_seriesIndex", when the list is non-empty
     * and a graph-formatting feature is available. Unlike title options, these are not filtered by
     * _titles or privileges. The apply-change option is appended in every case, so each series
     * category ends with it even when no series options were added.
     */
    private void addSeriesOptionTags(Tag selectTag, ArrayList colorTargets, String category)
    {
        if (colorTargets != null && colorTargets.size() > 0)
        {
            Tag optionTag = null;

            if (this.isFeatureAvailable("grid-graph-formatting") ||
                this.isFeatureAvailable("simple-graph-formatting"))
            {
                for (int i = 0; i < colorTargets.size(); i++)
                {
                    GraphSeriesInformation gsi = (GraphSeriesInformation)colorTargets.get(i);
                    String key = gsi.getObjectID() + OBJECT_SERIES_SEPARATOR +
                        gsi.getSeriesIndex();
                    
                    optionTag = getTagsFactory().newTag("option");
                    // A custom descriptor on the series entry takes precedence over the localized
                    // descriptor ID; unlike generateOptionTag, no title attribute is set.
                    optionTag.addTextChild(gsi.getCustomDescriptor() != null ? 
                                           gsi.getCustomDescriptor() : getDescriptor(gsi.getDescriptorID()));
                    optionTag.setAttribute("value", key);
                    optionTag.setAttribute("ftv", gsi.getFilter());
                    optionTag.setAttribute("cat", category);
                   
                    // Same preselection as for title options; this match happens when the tab bean
                    // holds a series ID, e.g. the key "7_2".
                    if (key.equals(getCurrentTargetKey()))
                    {
                        StringBuffer SelectedTabOptions = new StringBuffer();
                        SelectedTabOptions.append("{\"tbTitles\":{\"categoryId\":\"")
                                .append(category).append("\",\"titleId\":\"")
                                .append(getCurrentTargetKey()).append("\"}}");
                        this.getTabManagerBean().setSelectedTabOptions(SelectedTabOptions.toString());
                    }

                    if (gsi.isComposedFilter())
                    {
                        optionTag.setAttribute("cf", "1");
                    }
                    selectTag.addChild(optionTag);
                }
            }
        }
        
        selectTag.addChild(generateApplyChangeOption(category));
    }

    /**
     * Builds the trailing option with value "-1", styled red, marked cf="1" and given the
     * category. Its xftv attribute joins the graph's major and minor type with an underscore:
     * major 5 and minor 2 give "5_2".
     */
    private Tag generateApplyChangeOption(String category)
    {
        Tag optionTag = generateOptionTag(3934, "-1");
        {
            // The bare braces above only scope these attribute settings; they run unconditionally.
            String xFilter = _graphProperties.getMajorType() + "_" + _graphProperties.getMinorType();
            optionTag.setAttribute("xftv", xFilter);
            optionTag.setAttribute("cf", "1");
            optionTag.setStyle("color: red;");
            optionTag.setAttribute("cat", category);
        }

        return optionTag;
    }

    /**
     * Fills the hidden master list in a fixed order. Format, title and axis targets go in
     * categories 1 to 3 and series colors in 4; label targets and series labels both go in 5.
     * Categories 4 and 5 each end with an apply-change option added by addSeriesOptionTags.
     */
    private Tag obtainTargetElementsSelectBox()
    {
        Tag selectTag = getTagsFactory().newTag("select");
        selectTag.setId(((TabBean)_bean).getTabId() + "OriginalTargetList");

        GraphTitleInformation[] graphFormatTargets = GraphFormatHelper.getGraphFormatTargets();
        addTitleOptionTags(selectTag, graphFormatTargets, "1");

        GraphTitleInformation[] graphTitleTargets = GraphFormatHelper.getGraphTitleTargets();
        addTitleOptionTags(selectTag, graphTitleTargets, "2");

        GraphTitleInformation[] graphAxisTargets = GraphFormatHelper.getGraphAxisTargets();
        addTitleOptionTags(selectTag, graphAxisTargets, "3");

        // Series target information is fetched separately for the color list and for the label
        // list, each time from a fresh graph object lookup.
        GraphSeriesTargetInfo arrayOfSeriesInformation = GraphFormatHelper.getGraphSeriesTargetInfo(getGraphObject(), isRWBean());
        ArrayList seriesColorTargets = GraphFormatHelper.getGraphSeriesColorTargets(getAppContext(), _graphProperties, arrayOfSeriesInformation);
        addSeriesOptionTags(selectTag, seriesColorTargets, "4");

        GraphTitleInformation[] graphLabelTargets = GraphFormatHelper.getGraphLabelTargets();
        addTitleOptionTags(selectTag, graphLabelTargets, "5");

        arrayOfSeriesInformation = GraphFormatHelper.getGraphSeriesTargetInfo(getGraphObject(), isRWBean());
        ArrayList seriesLabelTargets = GraphFormatHelper.getGraphSeriesLabelTargets(getAppContext(), _graphProperties, arrayOfSeriesInformation);
        addSeriesOptionTags(selectTag, seriesLabelTargets, "5");

        return selectTag;
    }
}
