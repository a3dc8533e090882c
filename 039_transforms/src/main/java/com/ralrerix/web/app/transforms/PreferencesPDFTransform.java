/*
 * Renders the PDF settings form as HTML, both as the PDF preferences page and as the options
 * dialog shown before a PDF export. initializeTransform checks the report bean's status, then
 * finds the direct-export child bean, the paper-size picker, the DPI preference and the property
 * mapper that later rendering relies on. transformBody builds a table with one row per setting and
 * routes each setting key through renderPreference to its own render method. In the options dialog
 * some rows depend on the report, and the advanced settings go into a div that the DHTML button
 * and the script from renderJavascript show or hide. Margin and header/footer sizes pass through
 * unit conversion, locale formatting and truncation before they fill the inputs, and the options
 * footer submits a validate event and a save event in a fixed order.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.ShortcutList;
import com.ralrerix.web.app.WebAppRuntimeException;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.DirectExportBean;
import com.ralrerix.web.app.beans.PDFReportPreferencePropertyListMapper;
import com.ralrerix.web.app.beans.ServletEvent;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.app.utils.JavaScriptHelper;
import com.ralrerix.web.app.utils.OptionsHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.EnumWebPreferences;
import com.ralrerix.web.platform.ParameterBuilder;
import com.ralrerix.web.preferences.EnumPreferenceLevels;
import com.ralrerix.web.preferences.PreferenceDefinition;
import com.ralrerix.web.preferences.PreferenceDefinitionMinMax;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

import java.util.Locale;

/**
 * This transform renders the PDF option.
 */

public class PreferencesPDFTransform extends AbstractOptionsTransform implements EnumWebPreferences {
    /**
     * Passed as the source class name in every log call this class makes.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.PreferencesPDFTransform";

    /**
     * Registered in the constructor; initializeImages reads their values to build the image URLs
     * used by renderOrientation.
     */
    protected FormalParameter portraitImage;
    protected FormalParameter landscapeImage;
    protected FormalParameter PDFHeaderFooterGroupName;

    /**
     * Full image URLs made from the image resources folder plus the matching formal parameter
     * value. They stay null until initializeImages runs.
     */
    private String _portraitImage;
    private String _landscapeImage;
    /**
     * Element id of the advanced-options div. transformBody, the button's onclick code and the
     * startup script all use this one constant, so the id always matches across the three.
     */
    private static final String ADVANCED_OPTIONS_MESSAGE_DIV_NAME = "divPDFAdvancedOptions";
    /**
     * Reset and then looked up in initializeTransform. It stays null when there is no app context,
     * and it is handed unchanged to HTMLHelper.fillComboPaperList.
     */
    private ShortcutList _paperSizesList = null;
    /**
     * True only when a DirectExportBean child exists and its getDirectExport returns true. It
     * picks between the direct-export and the normal labels and descriptors.
     */
    private boolean _isDirectExport = false;
    private DirectExportBean _deb = null;
    /**
     * Replaced in initializeTransform by the dpiConversion preference, with 96 passed to fixInt as
     * the fallback. The unit conversions of margins and sizes use it.
     */
    private int _dpi = 96;
    /**
     * Locale ID cache. initializeTransform resets it to empty, and getLocaleId fills it from the
     * active session the first time it is needed.
     */
    private String _localeID = "";
    /**
     * Used three ways for each margin and header/footer input: as the size attribute, as the
     * maxlength attribute, and as the length that truncateDecimalVaule trims the shown value to.
     */
    private int _maxInputLength = 5;

    /**
     * Registers the three extra formal parameters with their default values and descriptions.
     * Their annotations are set right after, while six inherited parameters are marked NOT_USED so
     * this transform does not expose them.
     */
    public PreferencesPDFTransform() {

        portraitImage = addFormalParameter("portraitImage",
                1, "PreviewPortrait.gif",
                "Specifies the image used for the portrait option on the " +
                "paper orientation PDF setting.");
        landscapeImage = addFormalParameter("landscapeImage",
                1, "PreviewLandscape.gif",
                "Specifies the image used for the landscape option on the " +
                "paper orientation PDF setting.");
        PDFHeaderFooterGroupName = addFormalParameter("pdfHeaderFooterGroupName",
                1, "printHeaderFooter",
                "Specifies the preferences group name of the PDF header/footer editor. Used to create " +
                "the link to the Header/Footer editor.");
        setAnnotation(portraitImage, FormalParameterAnnotation.USABLE);
        setAnnotation(landscapeImage, FormalParameterAnnotation.USABLE);
        setAnnotation(PDFHeaderFooterGroupName, FormalParameterAnnotation.USABLE);
        setAnnotation(imgWait, FormalParameterAnnotation.NOT_USED);
        setAnnotation(extraInput, FormalParameterAnnotation.NOT_USED);
        setAnnotation(extraUrl, FormalParameterAnnotation.NOT_USED);
        setAnnotation(formID, FormalParameterAnnotation.NOT_USED);
        setAnnotation(upperLeftCornerImage, FormalParameterAnnotation.NOT_USED);
        setAnnotation(upperRightCornerImage, FormalParameterAnnotation.NOT_USED);
    }


    /**
     * Runs before rendering. When the report bean's status blocks setup, it copies that status to
     * the options bean and returns at once. The fields below then keep whatever values they
     * already held, and no mapper is built.
     */
    public void initializeTransform(Transformable t) {
        super.initializeTransform(t);

        ReportBean bean = getOptionsBean().getReportBean();

        //If the report bean has a bad status, we need to just
        //display the error message so the user knows what to do.
        if (bean != null
                && bean.getXMLStatus() != 3
                && bean.getXMLStatus() != 1) {
            getOptionsBean().setXMLStatus(bean.getXMLStatus());
            return;
        }


        AppContext appContext = getAppContext();
        // Cleared before the lookup so that a missing app context leaves null here instead of a
        // list from an earlier initialization.
        _paperSizesList = null;
        _deb = getDirectExportBean();
        // Null-safe: with no DirectExportBean child, direct export counts as off.
        _isDirectExport = ((_deb == null) ? false : _deb.getDirectExport());
        if (appContext != null) {
            _paperSizesList = appContext.getPageManager().getSystemPickerList().getPicker("paperTypesPicker");
        }
        _dpi = HTTPHelper.fixInt(getPreference("dpiConversion"), 96);
        // The mapper is only created for the options dialog. If creating it throws, statuses 2, 6
        // and 4 are copied to the options bean so their message can be shown. Any other status, or
        // a null bean, turns the failure into a WebAppRuntimeException.
        try {
            if (isShowingOptions()) {
                mapper = new PDFReportPreferencePropertyListMapper(bean, getAppContext().getRequestKeys());
            }
        } catch (Exception e) {
            //This is not a fully invalid XML, but we should just display this error.
            if (bean != null
                    && (bean.getXMLStatus()==2
                        || bean.getXMLStatus()==6
                        || bean.getXMLStatus()==4)) {
                getOptionsBean().setXMLStatus(bean.getXMLStatus());
            } else {
                throw new WebAppRuntimeException(e);
            }
        }
        // Clearing the cache makes getLocaleId read the session locale again during this rendering
        // pass.
        _localeID = "";
    }

    /**
     * Builds the whole body as one table, one preference per row, and renders it in a single step
     * at the end. The two branches differ in which rows are conditional and in where the advanced
     * settings go.
     */
    public void transformBody(MarkupOutput out) {

        // Create the basic layout Tables for the page

        TableTag bodyTableTag = getTagsFactory().newTableTag();
        bodyTableTag.setCssClass("preferenceList");

        // Preferences page: every row is always rendered, the project header/footer editor is
        // added for admin level only, and the PDFShowOptions checkbox comes last.
        if (!isShowingOptions()) {

            renderPreference("PDFExportSection", bodyTableTag.addRow().addCell().getContent());

            renderHeaderAndFooter(bodyTableTag.addRow().addCell().getContent());
            renderPreference("PDFScalingOption", bodyTableTag.addRow().addCell().getContent());
            renderPreference("PDFGridGraphSamePage", bodyTableTag.addRow().addCell().getContent());
            renderPreference("PDFPaperOrientationOption", bodyTableTag.addRow().addCell().getContent());
            renderPreference("PDFCoverPageFilterDetails", bodyTableTag.addRow().addCell().getContent());
            renderPreference("PDFExpandPageByFields", bodyTableTag.addRow().addCell().getContent());
            renderPreference("PDFPaperSize", bodyTableTag.addRow().addCell().getContent());
            renderMargin(bodyTableTag.addRow().addCell().getContent());
            renderMaxHeaderAndFooterSize(bodyTableTag.addRow().addCell().getContent());
            renderPreference("PDFUseBMPGraphs", bodyTableTag.addRow().addCell().getContent());
            renderPreference("PDFEmbedFonts", bodyTableTag.addRow().addCell().getContent());

            if (isAdminLevel()) {
                renderProjectHeaderAndFooter(bodyTableTag.addRow().addCell().getContent());
            }

            renderPreference("PDFShowOptions", bodyTableTag.addRow().addCell().getContent());
        } else   {

            // Options dialog: grid/graph, page-by and BMP rows show only when the report needs
            // them, PDFShowOptions is left out, and paper size, margins, sizes and fonts go into
            // the advanced div.
            renderPreference("PDFExportSection", bodyTableTag.addRow().addCell().getContent());

            renderHeaderAndFooter(bodyTableTag.addRow().addCell().getContent());
            renderPreference("PDFScalingOption", bodyTableTag.addRow().addCell().getContent());
            if(isGridGraphOptions()) {
                renderPreference("PDFGridGraphSamePage", bodyTableTag.addRow().addCell().getContent());
            }
            renderPreference("PDFPaperOrientationOption", bodyTableTag.addRow().addCell().getContent());
            renderPreference("PDFCoverPageFilterDetails", bodyTableTag.addRow().addCell().getContent());

         if (isReportPageByNotEmpty()) {
             renderPreference("PDFExpandPageByFields", bodyTableTag.addRow().addCell().getContent());
         }

            // The separator and the toggle button are written only for DHTML. renderJavascript
            // also emits the toggle script only for DHTML, so the button and its script always
            // come as a pair.
            if (isDhtml()) {
         bodyTableTag.addRow().addCell().addChild("hr");
         renderAdvancedPDFButton(bodyTableTag.addRow().addCell().getContent());
            }

            // create another table for advanced options
            Tag divTag = bodyTableTag.addRow().addCell().addChild("div");
            TableTag advancedOptionsTag = getTagsFactory().newTableTag();
            divTag.setId(ADVANCED_OPTIONS_MESSAGE_DIV_NAME);
            divTag.addChild(advancedOptionsTag);

            renderPreference("PDFPaperSize", advancedOptionsTag.addRow().addCell().getContent());
            renderMargin(advancedOptionsTag.addRow().addCell().getContent());
            renderMaxHeaderAndFooterSize(advancedOptionsTag.addRow().addCell().getContent());
            if (isGraphOptions()) {
                renderPreference("PDFUseBMPGraphs", advancedOptionsTag.addRow().addCell().getContent());
            }
            renderPreference("PDFEmbedFonts", advancedOptionsTag.addRow().addCell().getContent());
        }

        bodyTableTag.render(out);
    }

    /**
     * Writes the outline-mode hidden input before the base class's form-end output, so it comes
     * ahead of that markup.
     */
    public void renderFormEnd(MarkupOutput out, WebEvent validatePreferencesEvent) {
        renderOutlineModeHiddenInput(out);
        super.renderFormEnd(out, validatePreferencesEvent);

    }


    /**
     * Scans the options bean's children in order and returns the first DirectExportBean it finds.
     * It returns null when there is none, including when there are no children.
     */
    private DirectExportBean getDirectExportBean() {
        DirectExportBean directExportBean = null;
        for (int i = 0; i < getOptionsBean().getChildCount(); i++) {
            WebComponent child = getOptionsBean().getChild(i);
            if (child instanceof DirectExportBean) {
                directExportBean = (DirectExportBean) child;
                break;
            }
        }
        return directExportBean;
    }

    /**
     * Dispatches by exact, case-sensitive key to a render method. An unknown key writes nothing,
     * and a null key throws NullPointerException. Margin and size keys arrive here from
     * renderMargin and renderMaxHeaderAndFooterSize, and PDFMaxCells is never requested by
     * transformBody.
     */
    @Deprecated
    public void renderPreference(String key, MarkupOutput out) {
        if (key.equals("PDFExportSection")) {
            renderExportSection(out);
        } else if (key.equals("PDFScalingOption")) {
            renderScaling(out);
        } else if (key.equals("PDFPaperOrientationOption")) {
            renderOrientation(out);
        } else if (key.equals("PDFCoverPageFilterDetails")) {
            renderCoverPageFilterDetails(out);
        } else if (key.equals("PDFPaperSize")) {
            renderPaperSize(out);
        } else if (key.equals("PDFMarginSizeLeft")) {
            renderMarginLeft(out);
        } else if (key.equals("PDFMarginSizeRight")) {
            renderMarginRight(out);
        } else if (key.equals("PDFMarginSizeTop")) {
            renderMarginTop(out);
        } else if (key.equals("PDFMarginSizeBottom")) {
            renderMarginBottom(out);
        } else if (key.equals("PDFMaxHeaderSize")) {
            renderMaxHeaderSize(out);
        } else if (key.equals("PDFMaxFooterSize")) {
            renderMaxFooterSize(out);
        } else if (key.equals("PDFMaxCells")) {
            renderMaxCells(out);
        } else if (key.equals("PDFShowOptions")) {
            renderOptions(out);
        }
        else if (key.equals("PDFUseBMPGraphs")) {
            renderUseBMPGraphs(out);
        }
        else if (key.equals("PDFEmbedFonts")) {
            renderEmbedFonts(out);
        }
        else if (key.equals("PDFGridGraphSamePage")) {
            renderGridGraphSamePage(out);
        }
        else if(key.equals("PDFExpandPageByFields")) {
            renderExpandPageBy(out);
        }
    }

    public void renderExportSection(MarkupOutput out) {
        // The caption uses descriptor 314 when the bean is used for PDF print and this is either
        // the preferences page or a dialog without direct export. Otherwise it uses 246.
        // renderOptions and renderExportButton use the same test.
        if (getOptionsBean().getUseForPDFPrint() &&
            (!isShowingOptions() || !_isDirectExport)) {
            renderPreferenceBodyText("PDFExportSection", getDescriptor(314) + ":", out);
        }
        else {
            renderPreferenceBodyText("PDFExportSection", getDescriptor(246) + ":", out);
        }
        out.append("&nbsp;");
        String displaySelected = "";
        String displayUnselected = "";
        // Only the label of option "2" depends on direct export. With direct export on, the list
        // reads 328 for "1" and 2837 for "2".
        if(_isDirectExport) {
            displaySelected = getDescriptor(2837);
        }
        else {
                displaySelected = getDescriptor(329);
        }
        displayUnselected = getDescriptor(328);

        // Each pair is {submitted value, display label}. The PDFExportSection preference's current
        // value decides which entry starts selected.
        String[][] _displayOptions = new String[][] {
                {String.valueOf(1), displayUnselected},
                {String.valueOf(2), displaySelected},
        };

        HTMLHelper.generateComboBox(out, 0, "PDFExportSection",
        _displayOptions, getPreference("PDFExportSection"), "");
    }

    /** @deprecated */
    @Deprecated
    public void renderHeaderAndFooter(MarkupOutput out){
        renderPreferenceBodyText("HeaderAndFooter", getDescriptor(1927), out);
        out.append("<BR />");
        out.append("&nbsp;&nbsp;");

        WebEvent buildHeaderFooterEvent = getOptionsBean().getWebEvent(25002);

        if(buildHeaderFooterEvent!=null) {

            InputTag tag = HTMLHelper.newInputSubmit(String.valueOf(buildHeaderFooterEvent.getID()),
                    getDescriptor(2740), newNamespaceEncoder());
            tag.setCssClass("mstrButton");
            tag.render(out);
        }
    }

    /**
     * Two radios share the name PDFScalingOption: "0" means shrink font by a percentage, and "1"
     * means fit to N pages wide by M tall. A stored page count of "-1" shows as an empty box. For
     * example, wide "-1" and tall "2" show "" and "2".
     */
    public void renderScaling(MarkupOutput out) {
        String scale = getPreference("PDFScalingOption");
        String shrinkFont = getPreference("PDFShrinkFontPercentage");
        String fitToPage_wide = getPreference("PDFFitToPagesWide");
        if("-1".equals(fitToPage_wide)){
            fitToPage_wide = "";
        }
        String fitToPage_tall = getPreference("PDFFitToPagesTall");
        if("-1".equals(fitToPage_tall)){
            fitToPage_tall = "";
        }

        // Only the scaling choice gets a default. A missing or empty value selects the "0" radio,
        // and the other three values are passed on as read.
        if (scale == null || scale.length() == 0) {
            scale = "0";
        }

        renderPreferenceBodyText("PDFScalingOption", getDescriptor(2426) + "&nbsp;", out);
        out.append("<BR />");
        out.append("&nbsp;");
        HTMLHelper.newInputRadio("PDFScalingOption", "0", scale.equalsIgnoreCase("0"), newNamespaceEncoder()).render(out);
        out.append("&nbsp;");
        renderPreferenceBodyText("PDFShrinkFontPercentage", getDescriptor(1954), out);
        out.append("&nbsp;");
        InputTag fontTag = HTMLHelper.newInputText("PDFShrinkFontPercentage", shrinkFont, "3", "4", newNamespaceEncoder());
        fontTag.setCssClass("mstrInputText");
        // In DHTML, clicking a text box also selects the radio it belongs to, so typing a value
        // picks that scaling mode.
        if(isDhtml()){
            fontTag.setAttribute("onclick","selectAdjustFont('PDFScalingOption');");
        }
        fontTag.render(out);
        out.append("%&nbsp;");
        renderPreferenceBodyText("PDFShrinkFontPercentage", getDescriptor(1955), out);
        out.append("<BR />");
        out.append("&nbsp;");
        HTMLHelper.newInputRadio("PDFScalingOption", "1", scale.equalsIgnoreCase("1"), newNamespaceEncoder()).render(out);
        out.append("&nbsp;");
        renderPreferenceBodyText("PDFScalingOption", getDescriptor(2776), out);
        out.append("&nbsp;");
        InputTag wideTag = HTMLHelper.newInputText("PDFFitToPagesWide", fitToPage_wide, "3", "4", newNamespaceEncoder());
        wideTag.setCssClass("mstrInputText");
        if(isDhtml()){
            wideTag.setAttribute("onclick","selectFitToPage('PDFScalingOption','','');");
        }
        wideTag.render(out);
        out.append("&nbsp;");
        renderPreferenceBodyText("PDFFitToPagesWide", getDescriptor(2777), out);
        out.append("&nbsp;");
        InputTag tallTag = HTMLHelper.newInputText("PDFFitToPagesTall", fitToPage_tall, "3", "4", newNamespaceEncoder());
        tallTag.setCssClass("mstrInputText");
        if(isDhtml()){
            tallTag.setAttribute("onclick","selectFitToPage('PDFScalingOption','','');");
        }
        tallTag.render(out);
        out.append("&nbsp;");
        renderPreferenceBodyText("PDFFitToPagesTall", getDescriptor(2778), out);
    }

    /**
     * Two radios, "0" with the portrait icon and "1" with the landscape icon. equalsIgnoreCase is
     * called on the stored value, so that value must not be null.
     */
    public void renderOrientation(MarkupOutput out) {
        String selected = getPreference("PDFPaperOrientationOption");
        renderPreferenceBodyText("PDFPaperOrientationOption", getDescriptor(9) + "&nbsp;", out);

        out.append("<BR />");
        out.append("&nbsp;");
        HTMLHelper.newInputRadio("PDFPaperOrientationOption", "0",
        selected.equalsIgnoreCase("0"), newNamespaceEncoder()).render(out);
        out.append("&nbsp;");
        renderPreferenceBodyText("PDFPaperOrientationOption", getDescriptor(6), out);
        out.append("&nbsp;");

        ImageTag imageTag = TagsFactory.getInstance().newImageTag();
        imageTag.setSrc(_portraitImage);
        imageTag.setWidth("16");
        imageTag.setHeight("16");
        imageTag.render(out);

        out.append("<BR />");
        out.append("&nbsp;");
        HTMLHelper.newInputRadio("PDFPaperOrientationOption", "1",
            selected.equalsIgnoreCase("1"), newNamespaceEncoder()).render(out);
        out.append("&nbsp;");
        renderPreferenceBodyText("PDFPaperOrientationOption", getDescriptor(7), out);

        out.append("&nbsp;");

        // The same tag is rendered a second time with only its source changed, so the landscape
        // icon keeps the 16x16 size set above.
        imageTag.setSrc(_landscapeImage);
        imageTag.render(out);

    }

    /**
     * The onclick flips the page-level bShowAdvancedOptions flag and calls showHideAdvancedOptions
     * with the div id and the two descriptor labels. The labels are JS-encoded because they sit
     * inside single-quoted script strings.
     */
    public void renderAdvancedPDFButton(MarkupOutput out) {
        InputTag bottonTag = getTagsFactory().newInputButtonTag();
        bottonTag.setAttribute("id","showAdvancedOptions");
        bottonTag.setAttribute("name","showAdvancedOptions");
        bottonTag.setAttribute("onclick","javascript: bShowAdvancedOptions = !(bShowAdvancedOptions); showHideAdvancedOptions(bShowAdvancedOptions, 'showAdvancedOptions','"+ADVANCED_OPTIONS_MESSAGE_DIV_NAME+"','"+JavaScriptHelper.encodeJSCode(getDescriptor(2455))+"','"+JavaScriptHelper.encodeJSCode(getDescriptor(2454))+"');");
        bottonTag.setValue(getDescriptor(2454));
        bottonTag.setCssClass("mstrButton");
        bottonTag.render(out);

    }

    /**
     * Fills the drop-down from the picker found in initializeTransform and selects the stored
     * PDFPaperSize value. The picker may be null.
     */
    public void renderPaperSize(MarkupOutput out) {
        String selected = getPreference("PDFPaperSize");
        renderPreferenceBodyText("PDFPaperSize", getDescriptor(12) + "&nbsp;", out);
        out.append("&nbsp;");
        Tag list = (Tag) HTMLHelper.fillComboPaperList("PDFPaperSize", selected, _paperSizesList, getOptionsBean().getAppContext());
        list.render(out);
    }


    /**
     * Draws the margin caption, then a 2x2 grid: left and right on the first row, top and bottom
     * on the second. Each cell goes through renderPreference.
     */
    public void renderMargin(MarkupOutput out) {

        renderMarginTitle(out);

        out.append("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0>\n");
            out.append("<TR>\n");
                out.append("<TD>&nbsp;&nbsp;&nbsp;</TD>");
                out.append("<TD ALIGN=MIDDLE>\n");
                    renderPreference("PDFMarginSizeLeft", out);
                out.append("</TD>\n");
                out.append("<TD>&nbsp;&nbsp;&nbsp;</TD>");
                out.append("<TD ALIGN=MIDDLE>\n");
                    renderPreference("PDFMarginSizeRight", out);
                out.append("</TD>\n");
            out.append("</TR>\n");
            out.append("<TR>\n");
                out.append("<TD>&nbsp;&nbsp;&nbsp;</TD>");
                out.append("<TD ALIGN=MIDDLE>\n");
                    renderPreference("PDFMarginSizeTop", out);
                out.append("</TD>\n");
                out.append("<TD>&nbsp;&nbsp;&nbsp;</TD>");
                out.append("<TD ALIGN=MIDDLE>\n");
                    renderPreference("PDFMarginSizeBottom", out);
                out.append("</TD>\n");
            out.append("</TR>\n");
        out.append("</TABLE>\n");
    }

    /**
     * Resolves the user/project "units" preference with the messages locale, turns it into a
     * display label, and adds it to the margin caption in parentheses.
     */
    public void renderMarginTitle(MarkupOutput out) {

        LocaleInfo localeInfo = LocaleInfo.getInstance(getPreferencesBean().getBeanContext().getMessages().getLocale());
        String unit = localeInfo.resolveMeasurementUnits(
            getPreference("units",
                EnumPreferenceLevels.USER_PROJECT));

        String unitsLabel = getUnitsLabel(unit);
        renderPreferenceBodyText("MarginOption", getDescriptor(3688)+"&nbsp;(" + unitsLabel + "):", out);
    }

    /**
     * Shown value pipeline: read the stored margin. Convert it to the user's units at _dpi, but
     * only when the preferences bean has no validation errors. Apply locale number formatting when
     * a locale ID exists and the options bean has no errors. Finally truncate to _maxInputLength
     * characters for display.
     */
    public void renderMarginLeft(MarkupOutput out) {
        String selected = getPreference("PDFMarginSizeLeft");

        Locale preferredLocale = getPreferencesBean().getBeanContext().getMessages().getLocale();
        // With validation errors present the value is shown as read, with no conversion.
        if(!getPreferencesBean().hasValidationErrors()) {
            selected = OptionsHelper.convertUnits(selected,
                preferredLocale,
                getPreference("units",EnumPreferenceLevels.USER_PROJECT),
                _dpi);
        }
        String localeID = getLocaleId();
        if(localeID != null && localeID.length() > 0) {
            if(!getOptionsBean().hasValidationErrors()) {
                selected = OptionsHelper.localizeDouble(selected,localeID);
            }
        }

        renderPreferenceBodyText("PDFMarginSizeLeft", getDescriptor(2433), out);
        out.append("<BR />");
        InputTag tag = HTMLHelper.newInputText(
            "PDFMarginSizeLeft",
            OptionsHelper.truncateDecimalVaule(selected,_maxInputLength, localeID),
            Integer.toString(_maxInputLength),
            Integer.toString(_maxInputLength),
            newNamespaceEncoder());
        tag.setCssClass("mstrInputText");
        tag.render(out);
    }

    /**
     * Same pipeline as renderMarginLeft, applied to the right margin.
     */
    public void renderMarginRight(MarkupOutput out) {
        String selected = getPreference("PDFMarginSizeRight");

        Locale preferredLocale = getPreferencesBean().getBeanContext().getMessages().getLocale();
        if(!getPreferencesBean().hasValidationErrors()) {
            selected = OptionsHelper.convertUnits(selected,
                preferredLocale,
                getPreference("units",EnumPreferenceLevels.USER_PROJECT),
                _dpi);
        }
        String localeID = getLocaleId();
        if(localeID != null && localeID.length() > 0) {
            if(!getOptionsBean().hasValidationErrors()) {
                selected = OptionsHelper.localizeDouble(selected,localeID);
            }
        }

        renderPreferenceBodyText("PDFMarginSizeRight", getDescriptor(2434), out);
        out.append("<BR />");
        InputTag tag = HTMLHelper.newInputText(
            "PDFMarginSizeRight",
            OptionsHelper.truncateDecimalVaule(selected,_maxInputLength, localeID),
            Integer.toString(_maxInputLength),
            Integer.toString(_maxInputLength),
            newNamespaceEncoder());
        tag.setCssClass("mstrInputText");
        tag.render(out);
    }

    /**
     * Same pipeline as renderMarginLeft, applied to the top margin.
     */
    public void renderMarginTop(MarkupOutput out) {
        String selected = getPreference("PDFMarginSizeTop");

        Locale preferredLocale = getPreferencesBean().getBeanContext().getMessages().getLocale();
        if(!getPreferencesBean().hasValidationErrors()) {
            selected = OptionsHelper.convertUnits(selected,
                preferredLocale,
                getPreference("units",EnumPreferenceLevels.USER_PROJECT),
                _dpi);
        }
        String localeID = getLocaleId();
        if(localeID != null && localeID.length() > 0) {
            if(!getOptionsBean().hasValidationErrors()) {
                selected = OptionsHelper.localizeDouble(selected,localeID);
            }
        }

        renderPreferenceBodyText("PDFMarginSizeTop", getDescriptor(2432), out);
        out.append("<BR />");
        InputTag tag = HTMLHelper.newInputText(
            "PDFMarginSizeTop",
            OptionsHelper.truncateDecimalVaule(selected,_maxInputLength,localeID),
            Integer.toString(_maxInputLength),
            Integer.toString(_maxInputLength),
            newNamespaceEncoder());
        tag.setCssClass("mstrInputText");
        tag.render(out);
    }

    /**
     * Same pipeline as renderMarginLeft, applied to the bottom margin.
     */
    public void renderMarginBottom(MarkupOutput out) {
        String selected = getPreference("PDFMarginSizeBottom");

        Locale preferredLocale = getPreferencesBean().getBeanContext().getMessages().getLocale();
        if(!getPreferencesBean().hasValidationErrors()) {
            selected = OptionsHelper.convertUnits(selected,
                preferredLocale,
                getPreference("units",EnumPreferenceLevels.USER_PROJECT),
                _dpi);
        }
        String localeID = getLocaleId();
        if(localeID != null && localeID.length() > 0) {
            if(!getOptionsBean().hasValidationErrors()) {
                selected = OptionsHelper.localizeDouble(selected,localeID);
            }
        }

        renderPreferenceBodyText("PDFMarginSizeBottom", getDescriptor(2435), out);
        out.append("<BR />");
        InputTag tag = HTMLHelper.newInputText(
            "PDFMarginSizeBottom",
            OptionsHelper.truncateDecimalVaule(selected,_maxInputLength,localeID),
            Integer.toString(_maxInputLength),
            Integer.toString(_maxInputLength),
            newNamespaceEncoder());
        tag.setCssClass("mstrInputText");
        tag.render(out);
    }

    /**
     * Stacks the header-size row above the footer-size row inside a table with id
     * max-header-footer. Each row goes through renderPreference.
     */
    public void renderMaxHeaderAndFooterSize(MarkupOutput out) {
        out.append("<table border=0 cellspacing=0 cellpadding=0 id=\"max-header-footer\">\n");
        // header size
        out.append("<tr><td>\n");
        renderPreference("PDFMaxHeaderSize", out);
        out.append("\n</td></tr>\n");
        out.append("<tr><td>\n");
        renderPreference("PDFMaxFooterSize", out);
        out.append("\n</td></tr>\n");
        out.append("</table>");

    }

    /**
     * Uses the same conversion, localization and truncation steps as the margin inputs. It adds a
     * units label to the caption and, after the input, a maximum-value hint when the stored value
     * is invalid.
     */
    public void renderMaxHeaderSize(MarkupOutput out) {
        String selected = getPreference("PDFMaxHeaderSize");

        Locale preferredLocale = getPreferencesBean().getBeanContext().getMessages().getLocale();
        if(!getPreferencesBean().hasValidationErrors()) {
            selected = OptionsHelper.convertUnits(selected,
                preferredLocale,
                getPreference("units",EnumPreferenceLevels.USER_PROJECT),
                _dpi);
        }
        String localeID = getLocaleId();
        if(localeID != null && localeID.length() > 0) {
            if(!getOptionsBean().hasValidationErrors()) {
                selected = OptionsHelper.localizeDouble(selected,localeID);
            }
        }


        // The units label is resolved from the same locale and units preference that the
        // conversion above used.
        LocaleInfo localeInfo = LocaleInfo.getInstance(preferredLocale);
        String unit = localeInfo.resolveMeasurementUnits(
                getPreference("units",
                        EnumPreferenceLevels.USER_PROJECT));

        String unitsLabel = getUnitsLabel(unit);

        renderPreferenceBodyText("PDFMaxHeaderSize", getDescriptor(3708)+"&nbsp;(" + unitsLabel + "):&nbsp;", out);
        out.append("&nbsp;");
        InputTag tag = HTMLHelper.newInputText(
                "PDFMaxHeaderSize", OptionsHelper.truncateDecimalVaule(selected,_maxInputLength,localeID),
                Integer.toString(_maxInputLength),
                Integer.toString(_maxInputLength),
                newNamespaceEncoder());
        tag.setCssClass("mstrInputText");
        tag.render(out);

        displayErrorMsgWithMaximumValue("PDFMaxHeaderSize", out, preferredLocale, localeID);

    }

    /**
     * Same as renderMaxHeaderSize, applied to the footer-size preference and descriptor 3709.
     */
    public void renderMaxFooterSize(MarkupOutput out) {
        String selected = getPreference("PDFMaxFooterSize");

        Locale preferredLocale = getPreferencesBean().getBeanContext().getMessages().getLocale();
        if(!getPreferencesBean().hasValidationErrors()) {
            selected = OptionsHelper.convertUnits(selected,
                preferredLocale,
                getPreference("units",EnumPreferenceLevels.USER_PROJECT),
                _dpi);
        }
        String localeID = getLocaleId();
        if(localeID != null && localeID.length() > 0) {
            if(!getOptionsBean().hasValidationErrors()) {
                selected = OptionsHelper.localizeDouble(selected,localeID);
            }
        }

        LocaleInfo localeInfo = LocaleInfo.getInstance(preferredLocale);
        String unit = localeInfo.resolveMeasurementUnits(
                getPreference("units",
                        EnumPreferenceLevels.USER_PROJECT));

        String unitsLabel = getUnitsLabel(unit);

        renderPreferenceBodyText("PDFMaxFooterSize", getDescriptor(3709)+"&nbsp;(" + unitsLabel + "):&nbsp;", out);
        out.append("&nbsp;");
        InputTag tag = HTMLHelper.newInputText(
                "PDFMaxFooterSize", OptionsHelper.truncateDecimalVaule(selected,_maxInputLength,localeID),
                Integer.toString(_maxInputLength),
                Integer.toString(_maxInputLength),
                newNamespaceEncoder());
        tag.setCssClass("mstrInputText");
        tag.render(out);

        displayErrorMsgWithMaximumValue("PDFMaxFooterSize", out, preferredLocale, localeID);

    }

    /**
     * Writes a hint only when the preference is invalid and its definition is a
     * PreferenceDefinitionMinMax. The maximum is converted to the user's units, localized when a
     * locale ID exists, and put in place of "##" in descriptor 320. For example, a converted
     * maximum of "2.5" replaces "##" in that text.
     */
    private void displayErrorMsgWithMaximumValue(String preference, MarkupOutput out, Locale preferredLocale, String localeID) {
        if(!getPreferencesBean().isValidPreference(preference)) {
            PreferenceDefinition prefDef = (getAppContext()).getPreferences().getDefinition(preference);
            if( prefDef != null && prefDef instanceof PreferenceDefinitionMinMax) {
                PreferenceDefinitionMinMax minMaxDef = (PreferenceDefinitionMinMax) prefDef;
                String selected =String.valueOf(minMaxDef.getMax());
                if(StringUtils.isNotEmpty(selected)) {
                    selected = OptionsHelper.convertUnits(selected,
                            preferredLocale,
                            getPreference("units",EnumPreferenceLevels.USER_PROJECT),
                            _dpi);
                    // Unlike the input values, this localization does not depend on whether the
                    // options bean has validation errors.
                    if(StringUtils.isNotEmpty(localeID)) {
                        selected = OptionsHelper.localizeDouble(selected,localeID);
                    }
                    out.append("&nbsp;");
                    renderPreferenceBodyText(preference, StringUtils.replaceString(getDescriptor(320), "##", selected), out);

                }
            }
        }
    }


    /**
     * An unchecked checkbox is not submitted by the browser. The hidden input with the same name
     * and value "0" therefore means the field is always sent.
     */
    public void renderCoverPageFilterDetails(MarkupOutput out) {
        String selected = getPreference("PDFCoverPageFilterDetails");
        HTMLHelper.newInputCheck(
                "PDFCoverPageFilterDetails",
                "1",
                "1".equals(selected),
                newNamespaceEncoder()).render(out);
        HTMLHelper.newInputHidden(
                "PDFCoverPageFilterDetails",
                "0",
                newNamespaceEncoder()).render(out);
        out.append("&nbsp;");
        renderPreferenceBodyText("PDFCoverPageFilterDetails", getDescriptor(5112), out);
        //Add line break
        out.append("<br>");
    }
    
    /**
     * Two radios with values "0" and "1" for PDFCoverPageDetailsContents. The stored value must
     * not be null, because equalsIgnoreCase is called on it.
     */
    public void renderCoverPageDetailsContents(MarkupOutput out) {

        String selected = getPreference("PDFCoverPageDetailsContents");
        String rb1Val = "0";
        String rb2Val = "1";

        HTMLHelper.newInputRadio("PDFCoverPageDetailsContents", rb1Val,
          selected.equalsIgnoreCase(rb1Val), newNamespaceEncoder()).render(out);
        out.append("&nbsp;");
        renderPreferenceBodyText("PDFCoverPageDetailsContents", getDescriptor(5113), out);

        //Line Break
        out.append("<br>");

        HTMLHelper.newInputRadio("PDFCoverPageDetailsContents", rb2Val,
          selected.equalsIgnoreCase(rb2Val), newNamespaceEncoder()).render(out);
        out.append("&nbsp;");
        renderPreferenceBodyText("PDFCoverPageDetailsContents", getDescriptor(5114), out);
        
    }

    /**
     * Radio pair "0"/"1" for PDFCoverPageLocation, built the same way as
     * renderCoverPageDetailsContents and also needing a non-null stored value.
     */
    public void renderCoverPageLocation(MarkupOutput out) {
        String selected = getPreference("PDFCoverPageLocation");
        String rb1Val = "0";
        String rb2Val = "1";

        HTMLHelper.newInputRadio("PDFCoverPageLocation", rb1Val,
          selected.equalsIgnoreCase(rb1Val), newNamespaceEncoder()).render(out);
        out.append("&nbsp;");
        renderPreferenceBodyText("PDFCoverPageLocation", getDescriptor(5116), out);

        //Line Break
        out.append("<br>");

        HTMLHelper.newInputRadio("PDFCoverPageLocation", rb2Val,
          selected.equalsIgnoreCase(rb2Val), newNamespaceEncoder()).render(out);
        out.append("&nbsp;");
        renderPreferenceBodyText("PDFCoverPageLocation", getDescriptor(5117), out);

        //Line Break
        out.append("<br>");

    }


    /**
     * Writes its own TR and TD wrappers, so its output only fits when placed directly inside a
     * table body. The input allows seven characters.
     */
    @Deprecated
    public void renderMaxCells(MarkupOutput out) {
        out.append("<TR>\n");
        out.append("<TD>\n");
        out.append("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0>\n");
        out.append("<TR>\n");
        out.append("<TD>");
        renderPreferenceBodyText("PDFMaxCells", getDescriptor(3430) + "&nbsp;", out);
        out.append("</TD>");
        out.append("<TD>");
        out.append("&nbsp;");
        InputTag tag = HTMLHelper.newInputText("PDFMaxCells", getPreference("PDFMaxCells"), "7", "7", newNamespaceEncoder());
        tag.setCssClass("mstrInputText");
        tag.render(out);
        out.append("</TD>");
        out.append("</TR>\n");
        out.append("</TABLE>\n");
        out.append("</TD>\n");
        out.append("</TR>\n");
    }

    /**
     * Checkbox-plus-hidden pair for PDFShowOptions. The caption is 316 or 2002, chosen by the same
     * PDF-print and direct-export test as renderExportSection.
     */
    public void renderOptions(MarkupOutput out) {
        String showOption = getPreference("PDFShowOptions");

        HTMLHelper.newInputCheck("PDFShowOptions", "1", "1".equals(showOption), newNamespaceEncoder()).render(out);

        HTMLHelper.newInputHidden("PDFShowOptions", "0", newNamespaceEncoder()).render(out);

        out.append("&nbsp;");

        if (getOptionsBean().getUseForPDFPrint() &&
            (!isShowingOptions() || !_isDirectExport)) {
            renderPreferenceBodyText("PDFShowOptions", getDescriptor(316), out);
        }
        else {
            renderPreferenceBodyText("PDFShowOptions", getDescriptor(2002), out);
        }
    }


    //////////////////////////////////////////////////////////////////////////
    // Overrides
    //////////////////////////////////////////////////////////////////////////

    public void initializeImages() {
        // Builds both image URLs from the resources folder and the parameter values. It must run
        // before renderOrientation, which would otherwise write null sources.
        super.initializeImages();
        String imagePath = getResourcesFolder("Image");
        _landscapeImage = imagePath + landscapeImage.getValue();
        _portraitImage = imagePath + portraitImage.getValue();
    }

    /**
     * Uses the report's display name. If reading it throws WebBeanException, the error is logged
     * as a warning. When no name was found, whether from that error, a null result or no report
     * bean, the options bean's current group name is used instead.
     */
    public String getTitle() {
        String title = null;
        ReportBean rb = getOptionsBean().getReportBean();
        if (rb != null) {
            try {
                title = rb.getDisplayName();
            }
            catch (WebBeanException e) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getTitle", "Couldn't retrieve object name for report bean " + rb.getName(), e);
            }
        }
        if (title == null) {
            title = getOptionsBean().getCurrentGroup();
        }
        return title;
    }

    /**
     * The options dialog gets a two-cell footer, with the don't-prompt checkbox on the left (70%)
     * and the export button on the right (30%). The preferences page keeps the base class footer.
     */
    protected void transformFooter(MarkupOutput out) {
        if (isShowingOptions()) {
            out.append("<TABLE WIDTH=100% BORDER=0 CELLSPACING=0 CELLPADDING=0>\n");
            out.append("<TR>\n");

            out.append("<TD WIDTH=70% ALIGN=\"LEFT\" VALIGN=\"TOP\">\n");
            renderDoNotPrompt(out);
        	out.append("\n</TD>\n");

            out.append("<TD WIDTH=30% ALIGN=RIGHT VALIGN=TOP>\n");
            renderExportButton(out);
            out.append("\n</TD>\n");
        	out.append("</TR>\n");
            out.append("</TABLE>\n");
        }
        else {
            super.transformFooter(out);
        }
    }

    /**
     * Does nothing when there is no save-report-properties event. Otherwise the checkbox takes its
     * name from that event's argument 3028, is checked when getDontPromptAgain turns into the
     * string "1", and sits in a span with a label bound to the same name.
     */
    public void renderDoNotPrompt(MarkupOutput out) {
      WebEvent saveRptPropEvent = getSaveReportPropertiesEvent();
      if (saveRptPropEvent != null) {
        String doNotPromptArgument = saveRptPropEvent.getArgumentName(3028);
        Tag wrapper = getTagsFactory().newSpanTag();

        HTMLHelper.newInputCheck(
                doNotPromptArgument,
                "1",
                "1".equals(String.valueOf(getOptionsBean().getDontPromptAgain())),
                newNamespaceEncoder()).render(wrapper.getContent());
        HTMLHelper.newInputHidden(doNotPromptArgument, "0", newNamespaceEncoder()).render(wrapper.getContent());
        Tag label = wrapper.addChild("label");
        label.setAttribute("for", doNotPromptArgument);
        label.addTextChild(getDescriptor(223));
        wrapper.render(out);
      }
    }

    /**
     * Renders only when both the save and the validate events exist. The submit button is named by
     * the save event's ID, and the hidden inputs carry event info for both events plus a flag that
     * turns on the validate event.
     */
    public void renderExportButton(MarkupOutput out) {
      WebEvent saveRptPropEvent = getSaveReportPropertiesEvent();
      WebEvent validatePrefsEvent = getValidatePreferencesEvent();
      if (saveRptPropEvent != null && validatePrefsEvent != null) {
        InputTag tag = HTMLHelper.newInputSubmit(String.valueOf(saveRptPropEvent.getID()), "", newNamespaceEncoder());
        tag.setCssClass("mstrButton");
        // Same PDF-print and direct-export test as the section caption: 1076 for print use, 246
        // otherwise.
        if (getOptionsBean().getUseForPDFPrint() &&
            (!isShowingOptions() || !_isDirectExport)) {
            tag.setValue(getDescriptor(1076));
        }
        else {
            tag.setValue(getDescriptor(246));
        }
        if(isDhtml()) {
            // In DHTML the button disables itself before submitting the form named PreferenceForm,
            // which stops a second click from sending the form twice.
            tag.setAttribute("onClick","disableButtonAndSubmit(this, 'PreferenceForm');");
        }
        tag.render(out);
        ParameterBuilder savePrefsInfo = newHiddenInputBuilder();
        savePrefsInfo.addEventInfo(saveRptPropEvent, 352, 1);
        out.append(savePrefsInfo.toString());
        HTMLHelper.newInputHidden(String.valueOf(validatePrefsEvent.getID()), "1", newNamespaceEncoder())
                .render(out);
        // Add the event order here
        HTMLHelper.newInputHidden(ServletEvent.URL_EVENT_ORDER_NAME, String.valueOf(validatePrefsEvent.getID()) + "," + String.valueOf(saveRptPropEvent.getID()), newNamespaceEncoder()).render(out);
        ParameterBuilder validatePrefsInfo = newHiddenInputBuilder();
        validatePrefsInfo.addEventInfo(validatePrefsEvent, 352, 1);
        out.append(validatePrefsInfo.toString());
      }
    }


    /**
     * Rendered only for admin level, from transformBody. The button and the hidden event info
     * exist only when event 25007 is present. Its event info passes 0 as the last argument, while
     * the export button passes 1.
     */
    public void renderProjectHeaderAndFooter(MarkupOutput out) {
        renderPreferenceBodyText("ProjectHeaderAndFooter", getDescriptor(3352), out);
        out.append("&nbsp;&nbsp;");

        WebEvent buildProjectHeaderFooterEvent = getOptionsBean().getWebEvent(25007);

        if(buildProjectHeaderFooterEvent!=null) {

            InputTag tag = HTMLHelper.newInputSubmit(String.valueOf(buildProjectHeaderFooterEvent.getID()),
                    getDescriptor(3353), newNamespaceEncoder());
            tag.setCssClass("mstrButton");
            tag.render(out);

            ParameterBuilder builder = newHiddenInputBuilder();
            builder.addEventInfo(buildProjectHeaderFooterEvent,
                    352,
                    0);

            out.append(builder.toString());

        }
    }


    /**
     * Looks up event 25012 and hands it, possibly null, to the base class button renderer.
     */
    public void renderPDFReportHeaderButton(MarkupOutput out) {

        WebEvent customPDFHeaderFooterEvent = getOptionsBean().getWebEvent(25012);
        renderCustomHeaderFooterButton(out, customPDFHeaderFooterEvent);

    }

    /**
     * Any stored value other than "1", null included, is treated as "0" before the checkbox is
     * built.
     */
    public void renderExpandPageBy(MarkupOutput out) {

        String expandPageBy = "1".equals(getPreference("PDFExpandPageByFields")) ? "1" : "0";
        HTMLHelper.newInputCheck("PDFExpandPageByFields", "1", "1".equals(expandPageBy), newNamespaceEncoder()).render(out);

        HTMLHelper.newInputHidden("PDFExpandPageByFields", "0", newNamespaceEncoder()).render(out);

        out.append("&nbsp;");

        renderPreferenceBodyText("PDFExpandPageByFields", getDescriptor(3349), out);
    }

    /**
     * The BMP checkbox and the draft-quality checkbox are each paired with a hidden "0". In DHTML,
     * clicking BMP calls showHideDraftQualityGraphs, and renderJavascriptForGraphQualityOption
     * runs the same call on load so the draft option starts in the right state.
     */
    public void renderUseBMPGraphs(MarkupOutput out) {
        String useBMP = getPreference("PDFUseBMPGraphs");
        String useDraft = getPreference("PDFDraftQualityGraphs");
        InputTag bmpTag = HTMLHelper.newInputCheck("PDFUseBMPGraphs", "1", "1".equals(useBMP), newNamespaceEncoder());
        if(isDhtml()){
            bmpTag.setAttribute("onclick","showHideDraftQualityGraphs('PDFUseBMPGraphs', 'PDFDraftQualityGraphs');");
        }
        bmpTag.render(out);
        HTMLHelper.newInputHidden("PDFUseBMPGraphs", "0", newNamespaceEncoder()).render(out);
        out.append("&nbsp;");

        renderPreferenceBodyText("PDFUseBMPGraphs", getDescriptor(3350), out);
        out.append("<BR>");
        out.append("&nbsp;&nbsp;&nbsp;&nbsp;");
        HTMLHelper.newInputCheck("PDFDraftQualityGraphs", "1", "1".equals(useDraft), newNamespaceEncoder()).render(out);
        HTMLHelper.newInputHidden("PDFDraftQualityGraphs", "0", newNamespaceEncoder()).render(out);
        out.append("&nbsp;");
        // The draft label is written as raw markup with a FOR that names the preference directly,
        // rather than through renderPreferenceBodyText.
        out.append("<LABEL FOR=PDFDraftQualityGraphs>" + getDescriptor(3483)+ "</LABEL>");
    }

    /**
     * Checkbox-plus-hidden pair. Only the exact value "1" starts checked.
     */
    public void renderEmbedFonts(MarkupOutput out) {
        String embedFonts = getPreference("PDFEmbedFonts");

        HTMLHelper.newInputCheck("PDFEmbedFonts", "1", "1".equals(embedFonts), newNamespaceEncoder()).render(out);

        HTMLHelper.newInputHidden("PDFEmbedFonts", "0", newNamespaceEncoder()).render(out);

        out.append("&nbsp;");

        renderPreferenceBodyText("PDFEmbedFonts", getDescriptor(3351), out);
    }

    /**
     * Same checkbox-plus-hidden pattern, with the stored value normalized to "1" or "0" first.
     */
    public void renderGridGraphSamePage(MarkupOutput out) {

        String gridGraphSamePage = "1".equals(getPreference("PDFGridGraphSamePage")) ? "1" : "0";
        HTMLHelper.newInputCheck("PDFGridGraphSamePage", "1", "1".equals(gridGraphSamePage), newNamespaceEncoder()).render(out);
        HTMLHelper.newInputHidden("PDFGridGraphSamePage", "0", newNamespaceEncoder()).render(out);
        out.append("&nbsp;");
        renderPreferenceBodyText("PDFGridGraphSamePage", getDescriptor(1021), out);
    }


    /**
     * The base class script always comes first. The two extra scripts are added only for DHTML,
     * because they drive controls that only the DHTML markup wires up.
     */
    protected void renderJavascript(MarkupOutput out) {

        super.renderJavascript(out);

        if (!isDhtml()) {
            return;
        }

        renderJavascriptForGraphQualityOption(out);
        renderJavascriptForAdvancedOption(out);
    }

    /**
     * Emitted under the same condition under which transformBody renders the BMP row: always on
     * the preferences page, and in the dialog only when isGraphOptions is true.
     */
    private void renderJavascriptForGraphQualityOption(MarkupOutput out) {
        if (!isShowingOptions() || isGraphOptions()) {
            Tag jsTag = getTagsFactory().newScriptTag();
            jsTag.getContent().append("showHideDraftQualityGraphs('PDFUseBMPGraphs', 'PDFDraftQualityGraphs');");
            jsTag.render(out);
        }
    }

    /**
     * The advanced section starts expanded when any one of the six margin or size preferences is
     * invalid, so the field with the error is visible. For example, an invalid PDFMaxHeaderSize
     * alone makes bShowAdvancedOptions true.
     */
    private void renderJavascriptForAdvancedOption(MarkupOutput out) {
        if (isShowingOptions()) {
            Tag jsTag = getTagsFactory().newScriptTag();
            boolean showAdvancedOptions = !(getOptionsBean().isValidPreference("PDFMarginSizeLeft")
                            &&getOptionsBean().isValidPreference("PDFMarginSizeRight")
                            &&getOptionsBean().isValidPreference("PDFMarginSizeTop")
                            &&getOptionsBean().isValidPreference("PDFMarginSizeBottom")
                            &&getOptionsBean().isValidPreference("PDFMaxFooterSize")
                            &&getOptionsBean().isValidPreference("PDFMaxHeaderSize"));
            jsTag.getContent().append("var bShowAdvancedOptions = " + showAdvancedOptions + ";");
            jsTag.getContent().append("showHideAdvancedOptions(bShowAdvancedOptions, 'showAdvancedOptions','");
            jsTag.getContent().append(ADVANCED_OPTIONS_MESSAGE_DIV_NAME + "','");
            // appendJS is used for the labels because they land inside single-quoted script
            // strings.
            jsTag.getContent().appendJS(getDescriptor(2455) );
            jsTag.getContent().append("','");
            jsTag.getContent().appendJS(getDescriptor(2454));
            jsTag.getContent().append("');\n");
            jsTag.render(out);
        }
    }

    /**
     * Kept as a plain alias that returns the save-report-properties event.
     */
    @Deprecated
    public WebEvent getPDFSavePropertiesEvent() {
        return getSaveReportPropertiesEvent();
    }

    /**
     * Returns the ID of event 3014 as a string. When the options bean lacks that event, it logs a
     * warning and returns an empty string.
     */
    protected String getExportEventID() {
        WebEvent pdfEvent = getOptionsBean().getWebEvent(3014);
        if (pdfEvent != null) {
            return String.valueOf(pdfEvent.getID());
        }
        Log.logger.logp(Level.WARNING, CLASS_NAME, "getExportEventID", "PDF event not found");
        return "";
    }

    /**
     * Fixed action type for this transform.
     */
    protected String getActionType() {
        return "1";
    }

    /**
     * Reads the active session's locale ID once and caches its string form. Later calls reuse it
     * until initializeTransform clears the cache.
     */
    private String getLocaleId() {
        if(StringUtils.isEmpty(_localeID)) {
            _localeID = String.valueOf(getAppContext().getAppSessionManager().getActiveSession().getLocaleID());
        }
        return _localeID;
    }
}
