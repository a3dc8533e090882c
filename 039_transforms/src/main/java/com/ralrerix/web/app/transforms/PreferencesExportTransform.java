/*
 * Renders the export preferences as HTML rows, in one of two modes chosen by isShowingOptions: a
 * general preferences list, or an options page for one report with its own form, a "do not prompt"
 * checkbox and an Export button. initializeTransform must run before rendering, because it loads
 * the report bean and the export format list and, in options mode, the cell counts behind the
 * export-limit message. transformBody picks which preference ids appear and passes each one
 * through renderPreference to a renderer that writes checkboxes, radio buttons, combo boxes or
 * text inputs. In DHTML mode, renderJavascript and the onclick/onchange attributes call
 * client-side functions that enable or disable dependent fields. Instance fields hold the report,
 * the format list, the resolved format and the cell-limit state between these steps.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.ExportFormat;
import com.ralrerix.web.app.ExportFormatList;
import com.ralrerix.web.app.WebAppRuntimeException;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.DirectExportBean;
import com.ralrerix.web.app.beans.ExportReportPreferencePropertyListMapper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.JavaScriptHelper;
import com.ralrerix.web.app.utils.OptionsHelper;
import com.ralrerix.web.app.utils.PrintBeanHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.config.ExportPlaintextDelimiter;
import com.ralrerix.web.config.ExportPlaintextDelimiterList;
import com.ralrerix.web.objects.EnumWebPreferences;
import com.ralrerix.web.platform.DefaultURIBuilderImpl;
import com.ralrerix.web.platform.ParameterBuilder;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;
import com.ralrerix.web.tags.UnmodifiableException;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Keeps per-render state in instance fields, so initializeTransform resets the cell-limit values
 * each time before anything reads them.
 */
public class PreferencesExportTransform extends AbstractOptionsTransform implements EnumWebPreferences {
    /**
     * The same id is used for the rendered message div and in every generated removeObj/getObj
     * call, so the client script finds the message through this one value.
     */
    private static final String EXPORT_LIMITS_MESSAGE_DIV_NAME = "divExportLimitsMessage";
    /**
     * Passed to each logp call below as the source class name.
     */
    private static final String CLASS_NAME =
            "com.ralrerix.web.app.transforms.PreferencesExportTransform";
    /**
     * Set only in initReportProperties and reset to false in initializeTransform, so it stays
     * false on the general preferences page and for graph views.
     */
    private boolean _reportExceedsCellLimit = false;
    /**
     * Written into the page script as the JavaScript variable wholeReportCells by
     * generateExportLimitsJavascript.
     */
    private int _wholeReportCells = 0;
    /**
     * Stays null when there is no AppContext; renderExportFormats and getExportFormatsCount then
     * render or count nothing.
     */
    private ExportFormatList _exportFormatList = null;
    /**
     * Taken from the options bean at initialization and may be null; renderExportFormats falls
     * back to the options bean as the component in that case.
     */
    private ReportBean _rb = null;
    /**
     * Set as a side effect of getSelectedExportFormat and cleared in initializeTransform;
     * generateExportLimitsJavascript reads it to choose the starting limit and uses the HTML limit
     * while it is still null.
     */
    private ExportFormat _selectedExportFormat = null;

    /**
     * The transform is overridden to small extent to help with the
     * creation of options page.
     * @param markupOutput
     * @param webEvent
     */
    @Override
    public void renderFormStart(MarkupOutput markupOutput, WebEvent webEvent) {
        // Only the options page opens its own form here; the general preferences page keeps the
        // base class form.
        if (isShowingOptions()) {
            if (webEvent != null) {
                // Stores the options bean's current level label under argument 25002 before the
                // form opens; the same number also appears in the field lists built by
                // getJSForGridExportFormats.
                webEvent.setArgumentValue(25002, "" + getOptionsBean().getCurrentLevel().getLabel());
                // Start form
                ParameterBuilder uriBuilder = new DefaultURIBuilderImpl();
                // The form target is the root component's name plus a name parameter holding the
                // 17-digit timestamp from getUniqueID.
                uriBuilder.setTargetBase(webEvent.getSource().getRoot().getName() + "?name=" + getUniqueID());
                // Opens a POST form under the name from getFormName, which disableButtonAndSubmit
                // in renderExportButton also refers to, so the two must stay equal.
                getOptionsBean().getEventManager().generateOpenFormForEvent(markupOutput, indent, uriBuilder.toString(), getFormName(), "POST", "", ""); // $NON-NLS-1$ $NON-NLS-2$
            }
        }
        else {
            super.renderFormStart(markupOutput, webEvent);
        }
    }

    /**
     * Single source of the form name, used both when the form is opened and in the Export button's
     * submit script.
     */
    private String getFormName() {
        return "PreferenceForm";
    }

    /**
     * Renders the outline-mode hidden input before closing the form.
     */
    @Override
    public void renderFormEnd(MarkupOutput markupOutput, WebEvent webEvent) {
        // Render hidden element for maintaining state in separate options-page mode
        renderOutlineModeHiddenInput(markupOutput);
        // The hidden input is written before the base class closes the form, so it lands inside
        // the form and is submitted with it.
        super.renderFormEnd(markupOutput, webEvent);
    }

    /**
     * Formats the current time down to milliseconds as yyyyMMddHHmmssSSS, giving 17 digits; two
     * calls in the same millisecond return the same string. A new SimpleDateFormat is built on
     * each call, so no formatter instance is shared between threads.
     */
    protected String getUniqueID() {
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");  //$NON-NLS-1$
        Date date = new Date();
        date.setTime(System.currentTimeMillis());
        return dateFormat.format(date);
    }

    @Override
    public String getDescription() {
        return "This transform is used to render preferences";
    }

    @Override
    public void initializeTransform(Transformable target) {
        // Base setup runs first; everything after it reads from the options bean.
        super.initializeTransform(target);

        // These fields outlive a single render, so they are cleared before the report is examined
        // again.
        _reportExceedsCellLimit = false;
        _wholeReportCells = 0;

        // retrieve the report to use from the environment
        _rb = getOptionsBean().getReportBean();


        // Verify whether the report exists and is properly instantiated.
        // If not, only its XML status is passed on to the options bean.
        if (_rb == null ||_rb.getXMLStatus() == 3
                         || _rb.getXMLStatus() == 1) {

            // retrieve the export formats from the page manager
            AppContext ac = getOptionsBean().getAppContext();
            // Without an AppContext the format list is not reassigned in this call.
            if (ac != null) {
                _exportFormatList = ac.getPageManager().getExportFormatList();
            }

            // get report-specific properties (e.g. number of cells)
            if (isShowingOptions()) {
                // Cell counts and the property mapper are only computed for the options page.
                initReportProperties();
            }

            // Cleared so that a format resolved during an earlier render is not reused; the next
            // format section to render resolves it again.
            _selectedExportFormat = null;
        }
        else {
            // Any other XML status is handed to the options bean, and the formats and cell counts
            // are not loaded.
            getOptionsBean().setXMLStatus(_rb.getXMLStatus());
        }
    }

    /**
     * For grid views, counts the report's total cells and marks the limit as exceeded when the
     * count is above either the plain-text or the HTML limit. For example, 60,000 cells with
     * limits of 50,000 and 100,000 gives true, because only one limit has to be passed. The
     * property mapper is then built from the options bean's report and the request keys. A failure
     * with report status 2, 6 or 4 only passes that status on to the options bean; any other
     * failure is wrapped in WebAppRuntimeException.
     */
    private void initReportProperties() {
        // Retrieve report-specific properties (e.g. export context)
        try {
            if (isGridOptions()) {
                _wholeReportCells = PrintBeanHelper.getTotalReportCells(_rb);
                // Both limits come from preference strings; a non-numeric value makes parseInt
                // throw, which is handled by the catch below.
                _reportExceedsCellLimit = (_wholeReportCells > Integer.parseInt(getPreference("exportMaxCellsPlainText")) || _wholeReportCells > Integer.parseInt(getPreference("exportMaxCellsHTML")));
            }
             // Built for every view mode, not only grids.
             mapper=new ExportReportPreferencePropertyListMapper(getOptionsBean().getReportBean(),getAppContext().getRequestKeys());
        } catch (Exception e) {
            // For these three statuses the exception counts as a report state that the options
            // bean shows, not as an error.
            if(_rb.getXMLStatus()==2
                    || _rb.getXMLStatus() == 6
                    || _rb.getXMLStatus() == 4) {
                getOptionsBean().setXMLStatus(_rb.getXMLStatus());
            } else {
                throw new WebAppRuntimeException(e);
            }
        }
    }

    @Override
    public void transformBody(MarkupOutput mo) {
        // Each preference goes into a row with a single cell of this one table, in the order shown
        // below.
        TableTag tableTag = getTagsFactory().newTableTag();
        tableTag.setCssClass("preferenceList");
        // The general preferences page lists all three format sections and every checkbox,
        // whatever report is loaded.
        if (!isShowingOptions()) {
            renderPreference("exportSection", tableTag.addRow().addCell().getContent());

            renderGridFormatsSection(tableTag.addRow().addCell().getContent());
            renderGraphFormatsSection(tableTag.addRow().addCell().getContent());
            renderDocumentFormatsSection(tableTag.addRow().addCell().getContent());

            // The two cell-limit inputs are offered only at admin level.
            if (isAdminLevel()) {
                renderMaxCells(tableTag.addRow().addCell().getContent());
            }

            renderPreference("exportMetricValuesAsText", tableTag.addRow().addCell().getContent());
            renderPreference("exportHeadersAsText", tableTag.addRow().addCell().getContent());
            renderPreference("exportFilterDetails", tableTag.addRow().addCell().getContent());
            renderPreference("exportUseLiveChartGraphs", tableTag.addRow().addCell().getContent());
            renderPreference("exportOverlapGridTitles", tableTag.addRow().addCell().getContent());
            renderPreference("exportShowOptions", tableTag.addRow().addCell().getContent());
        }

        else {
            // The options page shows only the format list for the report's current view, and puts
            // the limit message right below the export-section combo.
            renderPreference("exportSection", tableTag.addRow().addCell().getContent());
            renderExportLimitsMessage(tableTag.addRow().addCell().getContent());

            if (isGraphOptions()){
            renderPreference("exportFormatGraphs", tableTag.addRow().addCell().getContent());
            } else {
            renderPreference("exportFormatGrids", tableTag.addRow().addCell().getContent());
            }

            renderPreference("exportMetricValuesAsText", tableTag.addRow().addCell().getContent());
            renderPreference("exportHeadersAsText", tableTag.addRow().addCell().getContent());
            renderPreference("exportFilterDetails", tableTag.addRow().addCell().getContent());

            // Page-by options are only offered when the report has page-by fields.
            if (isReportPageByNotEmpty()) {
                renderPreference("exportExpandPageByFields", tableTag.addRow().addCell().getContent());
                renderPreference("exportUseSeparateSheets", tableTag.addRow().addCell().getContent());
            }

            // Live chart and overlap-title options depend on the view: graphs get the first, grids
            // the second.
            if (isGraphOptions()){
                renderPreference("exportUseLiveChartGraphs", tableTag.addRow().addCell().getContent());
            }

            if (isGridOptions()) {
                renderPreference("exportOverlapGridTitles", tableTag.addRow().addCell().getContent());
            }
        }
        // The table is rendered only after every row has been added.
        tableTag.render(mo);
    }

    /**
     * Each format section writes its label text first and then the radio list for the matching
     * preference.
     */
    private void renderDocumentFormatsSection(MarkupOutput mo) {
        renderPreferenceBodyText("exportFormatDocuments", getDescriptor(3792), mo);
        renderPreference("exportFormatDocuments", mo);
    }

    private void renderGraphFormatsSection(MarkupOutput mo) {
        renderPreferenceBodyText("exportFormatGraphs", getDescriptor(1030), mo);
        renderPreference("exportFormatGraphs", mo);
    }

    private void renderGridFormatsSection(MarkupOutput mo) {
        renderPreferenceBodyText("exportFormatGrids", getDescriptor(1029), mo);
        renderPreference("exportFormatGrids", mo);
    }

    /**
     * Finds the corresponding rendering method for the
     * given preference id and executes it.
     * @param id preference id
     * @param mo MarkupOutput stream to render into
     */
    @Override
    @Deprecated
    public void renderPreference(String id, MarkupOutput mo) {
        // Dispatches on the exact preference id; an id that matches no branch renders nothing. Ids
        // such as exportExcelVersion, exportReportOfficeRefresh, excelEmbedImages and
        // encodeCSVForExportingToExcel are not dispatched here and appear only when their public
        // methods are called directly.
        if (id.equals("exportSection")) {
            renderExportSection(mo);
        } else if (id.equals("exportFormatGrids")) {
            renderExportFormatGrids(mo);
        } else if (id.equals("exportFormatGraphs")) {
            renderExportFormatGraphs(mo);
        } else if (id.equals("exportFormatDocuments")) {
            renderExportFormatDocuments(mo);
        } else if (id.equals("exportMaxCellsPlainText")) {
            renderMaxCellsPlainText(mo);
        } else if (id.equals("exportMaxCellsHTML")) {
            renderMaxCellsHTML(mo);
        } else if (id.equals("exportMetricValuesAsText")) {
            renderExportMetricValuesAsText(mo);
        } else if (id.equals("exportHeadersAsText")) {
            renderExportHeaderAsText(mo);
        } else if (id.equals("exportFilterDetails")) {
            renderExportFilterDetails(mo);
        } else if (id.equals("exportPDF")) {
            renderEnableExportPDF(mo);
        }
        else if (id.equals("exportShowOptions")) {
            renderOptions(mo);
        } else if (id.equals("exportExpandPageByFields")) {
            renderExpandPageByFields(mo);
        } else if (id.equals("exportUseSeparateSheets")) {
            renderUseSeparateSheets(mo);
        } else if (id.equals("exportUseLiveChartGraphs")) {
            renderUseLiveChartGraphs(mo);
        } else if (id.equals("exportOverlapGridTitles")) {
            renderOverlapGridTitles(mo);
        }
    }

    /**
     * Writes the export-section label and a two-choice combo with values 1 and 2. The label of
     * choice 2 comes from getExportPortionDescriptor, so it changes when a direct-export child
     * bean is in direct-export mode.
     */
    public void renderExportSection(MarkupOutput mo) {
        // preference body text
        renderPreferenceBodyText("exportSection", getDescriptor(246) + ":&nbsp;", mo);

        // combo box for export of singular view or overall report
        String[][] exportChoices = {
                    { String.valueOf(1), getDescriptor(328) },
                    { String.valueOf(2), getExportPortionDescriptor() }
                };

        // An empty string means the combo gets no change handler.
        String onChangeJS = "";
        if (isShowingOptions()) {
            // The handler is added only on the options page, in DHTML mode, when the limit is
            // exceeded, which is also the only case where the script variables it uses are
            // declared.
            if (isCellsLimitExceeded() && isDhtml()){
                onChangeJS = "ONCHANGE=\"" +
                    "removeObj('" + EXPORT_LIMITS_MESSAGE_DIV_NAME + "'); ";
                // Simply flipping isWholeReport is enough because the combo has exactly two
                // choices.
                onChangeJS += "isWholeReport = " + "!isWholeReport; ";
                onChangeJS += generateShowHideExportLimitMessage();
                onChangeJS += "\"";
            }
        }
        // The choice matching the stored exportSection preference is shown as selected.
        HTMLHelper.generateComboBox(mo, 0, "exportSection", exportChoices, getPreference("exportSection"), onChangeJS);

    }

    /**
     * Writes nothing unless the cell limit is exceeded. In DHTML mode the message goes into a div
     * with a known id so the client script can remove it and show it again; otherwise a different
     * descriptor is written as plain text.
     */
    public void renderExportLimitsMessage(MarkupOutput mo){
        if(isCellsLimitExceeded()){
            if (isDhtml()){
                Tag divTag = getTagsFactory().newDivTag();
                divTag.setId(EXPORT_LIMITS_MESSAGE_DIV_NAME);
                divTag.setCssClass("exportLimitMsg");
                divTag.getContent().append(getDescriptor(2815));
                divTag.render(mo);
            }else {
                mo.append(getDescriptor(2814));
            }

        }
    }

    /**
     * Grid formats are filtered with bean type ReportBean and view mode "1".
     */
    public void renderExportFormatGrids(MarkupOutput mo) {
        renderExportFormats(mo, "exportFormatGrids", "ReportBean", String.valueOf(1));
    }

    /**
     * Graph formats use the same bean type with view mode "2".
     */
    public void renderExportFormatGraphs(MarkupOutput mo) {
        renderExportFormats(mo, "exportFormatGraphs", "ReportBean", String.valueOf(2));

    }

    /**
     * Document formats use bean type DocumentBean and an empty view mode.
     */
    public void renderExportFormatDocuments(MarkupOutput mo) {
        renderExportFormats(mo, "exportFormatDocuments", "DocumentBean", "");
    }

    /**
     * Resolves the selected format from the preference once, then walks the whole format list and
     * writes a radio option for each format available for this bean type, view mode and component.
     * Nothing is written when the list is null.
     */
    private void renderExportFormats(MarkupOutput mo, String preferenceName, String beanType, String viewMode) {
        if(_exportFormatList != null){
            // Use the report bean when there is one, otherwise the options bean.
            WebComponent webComponent = (_rb != null) ? (WebComponent)_rb : getOptionsBean();

            // Resolving before the loop also sets _selectedExportFormat, which the limits script
            // reads later.
            ExportFormat selectedFormat = getSelectedExportFormat(preferenceName, beanType, viewMode, webComponent);
            // loop through all export formats
            for (int exportFormatCtr = 0; exportFormatCtr < _exportFormatList.size(); exportFormatCtr++) {
                ExportFormat exportFormat = (ExportFormat) _exportFormatList.get(exportFormatCtr);
                // Null entries in the list are skipped.
                if (exportFormat != null) {
                    if (exportFormat.isExportFormatAvailable(beanType, viewMode, webComponent)) {
                        renderExportFormatOption(mo, exportFormat, preferenceName, selectedFormat.getName());
                    }
                }
            }
        }
    }

    /**
     * Leaves the choice between the stored value and the available formats to the list, and keeps
     * the result in _selectedExportFormat as well as returning it.
     */
    private ExportFormat getSelectedExportFormat(String preferenceName, String beanType, String viewMode,
            WebComponent webComponent) {
        String prefValue = getPreference(preferenceName);

        _selectedExportFormat = _exportFormatList.resolveSelectedExportFormat(prefValue, beanType, viewMode, webComponent);

        return _selectedExportFormat;
    }

    /**
     * Render the option to export into a new window
     * @param mo MarkupOutput stream to render into
     */
    @Deprecated
    public void renderNewWindow(MarkupOutput mo) {
        // A checkbox with value 1 followed by a hidden input of the same name with value 0 is the
        // pattern every boolean preference here uses, so an unchecked box still submits a value
        // under that name.
        HTMLHelper.newInputCheck("exportNewWindow", "1", //$NON-NLS-1$ //$NON-NLS-2$
                "1".equals(getPreference("exportNewWindow")), //$NON-NLS-1$ //$NON-NLS-2$
                newNamespaceEncoder()).render(mo);
        HTMLHelper.newInputHidden("exportNewWindow", "0", newNamespaceEncoder()).render(mo); //$NON-NLS-1$ //$NON-NLS-2$
        renderPreferenceBodyText("exportNewWindow", "&nbsp;" + getDescriptor(251), mo); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Renders the number of cells to export in Plain Text and HTML
     * @param mo   MarkupOutput stream to render into
     */
    public void renderMaxCells(MarkupOutput mo) {
        // A nested two-row table keeps the plain-text and HTML limit inputs on separate lines;
        // both go through renderPreference.
        mo.append("<table border=0 cellspacing=0 cellpadding=0 id=\"max-cells\">\n");
        mo.append("<tr><td>\n");
        renderPreference("exportMaxCellsPlainText", mo);
        mo.append("\n</td></tr>\n");
        mo.append("<tr><td>\n");
        renderPreference("exportMaxCellsHTML", mo);
        mo.append("\n</td></tr>\n");
        mo.append("</table>\n");
    }

    /**
     * Renders the number of cells to export to Plain Text
     * @param mo   MarkupOutput stream to render into
     */
    public void renderMaxCellsPlainText(MarkupOutput mo) {
        // The current limit is shown as raw text; no check happens here, and the value is only
        // parsed in initReportProperties.
        renderPreferenceBodyText("exportMaxCellsPlainText", getDescriptor(2655) + "&nbsp;", mo);
        InputTag tag = HTMLHelper.newInputText("exportMaxCellsPlainText",
                getPreference("exportMaxCellsPlainText"), "7",
                "", newNamespaceEncoder());
        tag.setCssClass("standard-text");
        tag.render(mo);
    }

    /**
     * Renders the number of cells to export to HTML
     * @param mo   MarkupOutput stream to render into
     */
    public void renderMaxCellsHTML(MarkupOutput mo) {
        // Same layout as the plain-text limit, bound to the HTML limit preference.
        renderPreferenceBodyText("exportMaxCellsHTML", getDescriptor(2656) + "&nbsp;", mo);
        InputTag tag = HTMLHelper.newInputText("exportMaxCellsHTML",
                getPreference("exportMaxCellsHTML"), "7",
                "", newNamespaceEncoder());
        tag.setCssClass("standard-text");
        tag.render(mo);
    }

    /** *Render the version of the Excel generated
     *  @param mo - MarkupOutput stream to render into
     */
    public void renderExcelVersion(MarkupOutput mo) {
        // The stored Excel version decides the choices: values 1, 3 and 5 get three options, while
        // 2 and 4 get two options with values 2 and 4 that reuse the labels of 3 and 5. A missing
        // preference renders nothing.
        final String s = getPreference("exportExcelVersion");

        if (s == null)
            return;

        String[][] excelVersions = null;
        switch (Integer.parseInt(s)) {
        case 1:
        case 3:
        case 5:
            excelVersions = new String[][] {
                { String.valueOf(1), getDescriptor(2636) },
                { String.valueOf(3), getDescriptor(3961) },
                { String.valueOf(5), getDescriptor(8046)}
            };
            break;
        case 2:
        case 4:
            excelVersions = new String[][] {
                { String.valueOf(2), getDescriptor(3961) },
                { String.valueOf(4), getDescriptor(8046)}
            };
            break;
        }
        renderPreferenceBodyText(mo, "exportExcelVersion", getDescriptor(3960) + "&nbsp;");
        // In DHTML mode a change re-runs the script that enables or disables the separate-sheets
        // and embed-images inputs.
        String onchange = isDhtml()? (" onchange=\"" + generateExcelVersionJavascript() + "\"") : "";
        HTMLHelper.generateComboBox(mo, 0, "exportExcelVersion", excelVersions, s,
                onchange);
    }

    /** *Render the option whether to export
     *  metric values as text.
     *  @param mo - MarkupOutput stream to render into
     */
    public void renderExportMetricValuesAsText(MarkupOutput mo) {
        // The box is checked only when the preference is exactly "1"; null or any other value
        // leaves it unchecked.
        HTMLHelper.newInputCheck("exportMetricValuesAsText", "1", "1".equals(getPreference("exportMetricValuesAsText")), newNamespaceEncoder()).render(mo);
        HTMLHelper.newInputHidden("exportMetricValuesAsText", "0", newNamespaceEncoder()).render(mo);
        // The field name goes in as the fourth argument, the same position where
        // renderExportFormatOption passes the id of its radio input.
        renderPreferenceBodyText(mo, "exportMetricValuesAsText", getDescriptor(3974), "exportMetricValuesAsText"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /** *Render the option whether to export
     *  headers as text.
     *  @param mo - MarkupOutput stream to render into
     */
    public void renderExportHeaderAsText(MarkupOutput mo) {
        // Same checkbox pattern, for exporting headers as text.
        HTMLHelper.newInputCheck("exportHeadersAsText", "1", "1".equals(getPreference("exportHeadersAsText")), newNamespaceEncoder()).render(mo);
        HTMLHelper.newInputHidden("exportHeadersAsText", "0", newNamespaceEncoder()).render(mo);
        renderPreferenceBodyText(mo, "exportHeadersAsText", getDescriptor(3975), "exportHeadersAsText"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Same checkbox pattern; the label text gets a leading non-breaking space.
     */
    public void renderExportFilterDetails(MarkupOutput mo){
        HTMLHelper.newInputCheck("exportFilterDetails", "1", "1".equals(getPreference("exportFilterDetails")), newNamespaceEncoder()).render(mo);
        HTMLHelper.newInputHidden("exportFilterDetails", "0", newNamespaceEncoder()).render(mo);
        renderPreferenceBodyText(mo, "exportFilterDetails", "&nbsp;" + getDescriptor(325), "exportFilterDetails"); //$NON-NLS-1$ //$NON-NLS-2$
     }

    /**
     * Same checkbox pattern for the report title; transformBody does not call it.
     */
    public void renderExportReportTitle(MarkupOutput mo) {
        HTMLHelper.newInputCheck("exportReportTitle", "1", "1".equals(getPreference("exportReportTitle")), newNamespaceEncoder()).render(mo);
        HTMLHelper.newInputHidden("exportReportTitle", "0", newNamespaceEncoder()).render(mo);
        renderPreferenceBodyText(mo, "exportReportTitle", "&nbsp;" + getDescriptor(5632), "exportReportTitle"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Same checkbox pattern for page-by information; transformBody does not call it.
     */
    public void renderExportPageByInfo(MarkupOutput mo) {
        HTMLHelper.newInputCheck("exportPageByInfo", "1",  "1".equals(getPreference("exportPageByInfo")), newNamespaceEncoder()).render(mo);
        HTMLHelper.newInputHidden("exportPageByInfo", "0",  newNamespaceEncoder()).render(mo);
        renderPreferenceBodyText(mo, "exportPageByInfo", "&nbsp;" + getDescriptor(5633), "exportPageByInfo"); //$NON-NLS-1$ //$NON-NLS-2$

    }

    /**
     * Controls whether export to PDF should be allowed.
     *
     * @param bs - MarkupOutput stream to render into
     */
    @Deprecated
    public void renderEnableExportPDF(MarkupOutput bs) {
        // Reached from renderPreference through the exportPDF id, which transformBody never passes
        // in.
        HTMLHelper.newInputCheck("exportPDF", "1", "1".equals(getPreference("exportPDF")), newNamespaceEncoder()).render(bs); //$NON-NLS-1$ //$NON-NLS-2$
        HTMLHelper.newInputHidden("exportPDF", "0", newNamespaceEncoder()).render(bs); //$NON-NLS-1$ //$NON-NLS-2$
        renderPreferenceBodyText("exportPDF", "&nbsp;" + getDescriptor(2508), bs); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Shown only on the general preferences page, as the last row.
     */
    public void renderOptions(MarkupOutput mo) {
        HTMLHelper.newInputCheck("exportShowOptions", "1", "1".equals(getPreference("exportShowOptions")), newNamespaceEncoder()).render(mo);
        HTMLHelper.newInputHidden("exportShowOptions", "0", newNamespaceEncoder()).render(mo);
        renderPreferenceBodyText("exportShowOptions", "&nbsp;" + getDescriptor(1028), mo);
    }

    /**
     * On the options page in DHTML mode, a click runs the page-by script first and then
     * re-synchronizes the export-section combo.
     */
    public void renderExpandPageByFields(MarkupOutput mo) {
        InputTag inputTag = HTMLHelper.newInputCheck("exportExpandPageByFields", "1", "1".equals(getPreference("exportExpandPageByFields")), newNamespaceEncoder());
        if (isShowingOptions() && isDhtml()) {
            inputTag.setAttribute("onclick", generateExpandPagebyJavascript() + generateExportSectionRefreshJS());
        }
        inputTag.render(mo);
        HTMLHelper.newInputHidden("exportExpandPageByFields", "0", newNamespaceEncoder()).render(mo);
        renderPreferenceBodyText(mo, "exportExpandPageByFields", getDescriptor(3349), "exportExpandPageByFields"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Uses the three-argument label form, so no field id is passed with the label.
     */
    public void renderUseSeparateSheets (MarkupOutput mo) {
        HTMLHelper.newInputCheck("exportUseSeparateSheets", "1", "1".equals(getPreference("exportUseSeparateSheets")), newNamespaceEncoder()).render(mo);
        HTMLHelper.newInputHidden("exportUseSeparateSheets", "0", newNamespaceEncoder()).render(mo);
        renderPreferenceBodyText(mo, "exportUseSeparateSheets", getDescriptor(3882)); //$NON-NLS-1$
    }

    /**
     * The label text differs between the options page and the general preferences page.
     */
    public void renderUseLiveChartGraphs (MarkupOutput mo) {
        String liveChartGraphText = "";

        if(isShowingOptions()){
            liveChartGraphText = getDescriptor(3984);
        } else {
            liveChartGraphText = getDescriptor(3883);
        }

        HTMLHelper.newInputCheck("exportUseLiveChartGraphs", "1",  "1".equals(getPreference("exportUseLiveChartGraphs")), newNamespaceEncoder()).render(mo);
        HTMLHelper.newInputHidden("exportUseLiveChartGraphs", "0",  newNamespaceEncoder()).render(mo);
        renderPreferenceBodyText(mo, "exportUseLiveChartGraphs", liveChartGraphText, "exportUseLiveChartGraphs"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Offers values "1", "0" and "3"; a stored value outside these leaves no listed choice
     * matching the preference.
     */
    public void renderOverlapGridTitles(MarkupOutput mo) {
        renderPreferenceBodyText("exportOverlapGridTitles", getDescriptor(5101) + ": ", mo);
        mo.append("&nbsp;");
        String[][] choices = { {"1", getDescriptor(219)},
                               {"0", getDescriptor(218)},
                               {"3", getDescriptor(4531)}
                             };
        HTMLHelper.generateComboBox(mo, 0, "exportOverlapGridTitles", choices, getPreference("exportOverlapGridTitles"));

    }

    /**
     * Wired like the page-by checkbox: on the options page in DHTML mode a click runs the
     * office-refresh script and then re-synchronizes the export section. Its label also depends on
     * the mode.
     */
    public void renderReportOfficeRefresh(MarkupOutput mo) {
        InputTag inputTag = HTMLHelper.newInputCheck("exportReportOfficeRefresh", "1", //$NON-NLS-1$ //$NON-NLS-2$
                "1".equals(getPreference("exportReportOfficeRefresh")),  //$NON-NLS-1$ //$NON-NLS-2$
                newNamespaceEncoder());
        if (isShowingOptions() && isDhtml()) {
            inputTag.setAttribute("onclick", generateOfficeRefreshJavascript() + generateExportSectionRefreshJS());
        }
        inputTag.render(mo);
        HTMLHelper.newInputHidden("exportReportOfficeRefresh", "0", newNamespaceEncoder()).render(mo); //$NON-NLS-1$ //$NON-NLS-2$
        String descriptor = "";
        if(isShowingOptions()){
            descriptor = getDescriptor(3942);
        } else {
            descriptor = getDescriptor(3987);
        }

        renderPreferenceBodyText(mo, "exportReportOfficeRefresh", descriptor, "exportReportOfficeRefresh"); //$NON-NLS-1$ //$NON-NLS-2$
    }



    /**
     * Render an <radio> option for export formats
     * @param mo MarkupOutput stream to render into
     */
    private void renderExportFormatOption(MarkupOutput mo, ExportFormat exportFormat,  String preferenceName, String selectedExportFormatName) {

        // Each radio option starts on its own line.
        mo.append("      <BR /> \n");
        String format = exportFormat.getName();
        // For example, a format named PDF in the grids section gets the id exportFormatGrids_PDF,
        // which the label below targets.
        String inputId = preferenceName + "_" + format;
        InputTag inputTag = HTMLHelper.newInputRadio(preferenceName, format,
                format.equalsIgnoreCase(selectedExportFormatName), newNamespaceEncoder());
        inputTag.setAttribute("id", inputId);

        // Call JavaScript enable all depedent fields
        if (isShowingOptions() && isDhtml()) {
            // The click script first calls adjustAvailableExportOptions for this format's type.
            String onClickJS = getJSForGridExportFormats(exportFormat.getExportFormatType());
            // When the limit is exceeded, a click also points maxCells at the plain-text or HTML
            // limit, removes the old message and evaluates it again.
            if (isCellsLimitExceeded()) {
                if (exportFormat.isPlainText()){
                    onClickJS = onClickJS + "maxCells = maxCellsPlaintext; ";
                } else {
                    onClickJS = onClickJS + "maxCells = maxCellsHTML; ";
                }
                onClickJS = onClickJS + "removeObj('" + EXPORT_LIMITS_MESSAGE_DIV_NAME + "'); ";
                onClickJS += generateShowHideExportLimitMessage();
            }
            // Every click ends by re-synchronizing the export-section combo.
            onClickJS += generateExportSectionRefreshJS();
            inputTag.setAttribute("onclick", onClickJS);

            // Format type 8 gets an excelFormatting="1" attribute on its radio input.
            if (exportFormat.getExportFormatType() != null
                    && exportFormat.getExportFormatType().equals(String.valueOf(8))) {
                inputTag.setAttribute("excelFormatting", "1");
            }
        }
        inputTag.render(mo);

        // The label text is the format's own message from the application's message set.
        renderPreferenceBodyText(mo, preferenceName, "&nbsp;" + exportFormat.getMessage(getOptionsBean().getAppContext().getMessages()), inputId);

        String exportFormatType = exportFormat.getExportFormatType();

        // Format types 5 and 11 get the delimiter selector directly after their radio option.
        if(exportFormatType != null && (exportFormatType.equalsIgnoreCase(String.valueOf(5)) || (exportFormatType.equalsIgnoreCase(String.valueOf(11))))){
            renderDelimitersForPlaintext(mo);
        }
    }

    @Deprecated
    public void renderExportHeaderTextArea(MarkupOutput mo) {
        // Fills the text area from the AdminHeader value of the ExportProperties project
        // properties, and leaves it empty when the properties or the value are missing.
        Tag textAreaTag = getTagsFactory().newTag("textarea");
        textAreaTag.setId("AdminHeader");
        textAreaTag.setCssClass("prefs-textarea");
        textAreaTag.setAttribute("ROWS", "3");
        textAreaTag.setAttribute("COLS", "54");
        HashList projectProperties = OptionsHelper.loadProjectPropertyValues(getAppContext(), "ExportProperties");
        if (projectProperties != null && (String)projectProperties.get("AdminHeader") != null) {
            textAreaTag.addTextChild((String)projectProperties.get("AdminHeader"));
        }
        textAreaTag.render(mo);
    }

    @Deprecated
    public void renderExportFooterTextArea(MarkupOutput mo) {
        // Same as the header text area, reading the AdminFooter value.
        Tag textAreaTag = getTagsFactory().newTag("textarea");
        textAreaTag.setId("AdminFooter");
        textAreaTag.setCssClass("prefs-textarea");
        textAreaTag.setAttribute("ROWS", "3");
        textAreaTag.setAttribute("COLS", "54");
        HashList projectProperties = OptionsHelper.loadProjectPropertyValues(getAppContext(), "ExportProperties");
        if (projectProperties != null && (String)projectProperties.get("AdminFooter") != null) {
            textAreaTag.addTextChild((String)projectProperties.get("AdminFooter"));

        }
        textAreaTag.render(mo);
    }

    /**
     * Returns the JavaScript block to set up the grid export format
     * dependencies.
     * @param contextType The export format type of the option
     * @return the call to adjustAvailableExportOptions for that type
     */
    private String getJSForGridExportFormats(String contextType) {
        // Builds a call adjustAvailableExportOptions(first, second); with two slots, each either
        // null or a JavaScript array of field names. Types 1, 2, 4 and 5 pass null first and the
        // full list second; type 8 passes the full list first and null second; types 9, 10 and 11
        // split the names between the two arrays; type 3 puts eight names in the first array and
        // the 25002 entry in the second. Any other type produces a call with no arguments. For
        // example, type "5" yields adjustAvailableExportOptions(null,
        // ['exportMetricValuesAsText',...,'25002']); with a trailing space.
        StringBuffer sb = new StringBuffer("adjustAvailableExportOptions(");

        if (contextType.equals(String.valueOf(2))
                || contextType.equals(String.valueOf(4))
                || contextType.equals(String.valueOf(5))
                || contextType.equals(String.valueOf(1))) {
            sb.append("null, ['");
            sb.append("exportMetricValuesAsText");
            sb.append("',");
            sb.append("'");
            sb.append("exportHeadersAsText");
            sb.append("',");
            sb.append("'");
            sb.append("exportExpandPageByFields");
            sb.append("',");
            sb.append("'");
            sb.append("exportUseSeparateSheets");
            sb.append("',");
            sb.append("'");
            sb.append("exportReportOfficeRefresh");
            sb.append("',");
            sb.append("'");
            sb.append("exportUseLiveChartGraphs");
            sb.append("',");
            sb.append("'");
            sb.append("exportOverlapGridTitles");
            sb.append("',");
            sb.append("'");
            sb.append("excelEmbedImages");
            sb.append("',");
            sb.append("'");
            sb.append(25002);
            sb.append("']");
        } else if (contextType.equals(String.valueOf(8))) {
            sb.append("['");
            sb.append("exportMetricValuesAsText");
            sb.append("',");
            sb.append("'");
            sb.append("exportHeadersAsText");
            sb.append("',");
            sb.append("'");
            sb.append("exportUseLiveChartGraphs");
            sb.append("',");
            sb.append("'");
            sb.append("exportExpandPageByFields");
            sb.append("',");
            sb.append("'");
            sb.append("exportUseSeparateSheets");
            sb.append("',");
            sb.append("'");
            sb.append("exportReportOfficeRefresh");
            sb.append("',");
            sb.append("'");
            sb.append("excelEmbedImages");
            sb.append("',");
            sb.append("'");
            sb.append("exportOverlapGridTitles");
            sb.append("',");
            sb.append("'");
            sb.append(25002);
            sb.append("'], null");
        } else if (contextType.equals(String.valueOf(9))
                    || contextType.equals(String.valueOf(10))
                    || contextType.equals(String.valueOf(11))) {
            // Here the metric, header, page-by, overlap and 25002 entries go in the first array,
            // and separate sheets, office refresh and embed images go in the second.
            sb.append("['");
            sb.append("exportMetricValuesAsText");
            sb.append("',");
            sb.append("'");
            sb.append("exportHeadersAsText");
            sb.append("',");
            sb.append("'");
            sb.append("exportExpandPageByFields");
            sb.append("',");
            sb.append("'");
            sb.append("exportOverlapGridTitles");
            sb.append("',");
            sb.append("'");
            sb.append(25002);
            sb.append("'], ['");
            sb.append("exportUseSeparateSheets");
            sb.append("',");
            sb.append("'");
            sb.append("exportReportOfficeRefresh");
            sb.append("',");
            sb.append("'");
            sb.append("excelEmbedImages");
            sb.append("'");
            sb.append("]");
        } else if (contextType.equals(String.valueOf(3))) {
            sb.append("['");
            sb.append("exportMetricValuesAsText");
            sb.append("',");
            sb.append("'");
            sb.append("exportHeadersAsText");
            sb.append("',");
            sb.append("'");
            sb.append("exportUseLiveChartGraphs");
            sb.append("',");
            sb.append("'");
            sb.append("exportExpandPageByFields");
            sb.append("',");
            sb.append("'");
            sb.append("exportUseSeparateSheets");
            sb.append("',");
            sb.append("'");
            sb.append("exportReportOfficeRefresh");
            sb.append("',");
            sb.append("'");
            sb.append("excelEmbedImages");
            sb.append("',");
            sb.append("'");
            sb.append("exportOverlapGridTitles");
            sb.append("'], ['");
            sb.append("',");
            sb.append("'");
            sb.append(25002);
            sb.append("']");
        }
        // Closes the call in every branch, including the one with no arguments.
        sb.append("); ");

        return sb.toString();
    }

    private void renderDelimitersForPlaintext(MarkupOutput mo) {
        // The leading tab and non-breaking spaces indent the delimiter label under its radio
        // option.
        renderPreferenceBodyText("exportPlaintextDelimiter", " \t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +  getDescriptor(1051) + "&nbsp;", mo);

        SelectTag selectTag = TagsFactory.getInstance().newSelectTag();
        selectTag.setId("exportPlaintextDelimiter");
        Tag optionTag;

        // Without an AppContext or page manager the select is still rendered, but with no options.
        if(getAppContext() != null && getAppContext().getPageManager() != null){

            ExportPlaintextDelimiterList exportPlaintextDelimiters = getAppContext().getPageManager().getExportPlaintextDelimiterList();
            for(int i=0; i<exportPlaintextDelimiters.size();i++){
                ExportPlaintextDelimiter delimiter = (ExportPlaintextDelimiter)exportPlaintextDelimiters.get(i);

                // One option per configured delimiter, labelled with its localized message and
                // valued with its key.
                optionTag = selectTag.addOption();
                optionTag.addTextChild(delimiter.getMessage(getAppContext().getMessages()));
                optionTag.setAttribute("value",(String)delimiter.getKey());
                // The option whose key equals the stored exportPlaintextDelimiter preference is
                // marked selected.
                if( ((String)delimiter.getKey()).equals(getPreference("exportPlaintextDelimiter"))){
                    optionTag.setAttribute("selected", "1");
                }
            }
        }
        selectTag.render(mo);
    }

    /**
     * Returns the first DirectExportBean among the options bean's children, or null when there is
     * none.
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

    @Override
    public String getTitle() {
        // Uses the report's display name, and falls back to the options bean's current group when
        // there is no report or the name lookup fails.
        String title = null;
        ReportBean reportBean = getOptionsBean().getReportBean();
        if (reportBean != null) {
            try {
                title = reportBean.getDisplayName();
            }
            catch (WebBeanException ex) {
                // A failed lookup is logged as a warning and the fallback below is used.
                Log.logger.logp (Level.WARNING, CLASS_NAME, "getTitle", "Couldn't retrieve object name for ReportBean " + reportBean.getName(), ex);
            }
        }
        if (title == null) {
            title = getOptionsBean().getCurrentGroup();
        }
        return title;
    }

    @Override
    protected void transformFooter(MarkupOutput mo) {
        // On the options page the footer is a two-cell table, with the do-not-prompt checkbox on
        // the left and the Export button on the right.
        if (isShowingOptions()) {
            mo.append("<TABLE WIDTH=100% BORDER=0 CELLSPACING=0 CELLPADDING=0>\n");
            mo.append("<TR>\n");
            mo.append("<TD WIDTH=70% ALIGN=\"LEFT\" VALIGN=\"TOP\">\n");
            renderDoNotPrompt(mo);
            mo.append("</TD>\n");
            mo.append("<TD WIDTH=30% ALIGN=RIGHT VALIGN=TOP>\n");
            renderExportButton(mo);
            mo.append("</TD>\n");
            mo.append("</TR>\n");
            mo.append("</TABLE>\n");
        } else {
            super.transformFooter(mo);
        }
    }

    /**
     * Same checkbox pattern for the excelEmbedImages preference.
     */
    public void renderEmbedImages(MarkupOutput mo){
        HTMLHelper.newInputCheck("excelEmbedImages", "1", "1".equals(getPreference("excelEmbedImages")), newNamespaceEncoder()).render(mo);
        HTMLHelper.newInputHidden("excelEmbedImages", "0", newNamespaceEncoder()).render(mo);
        renderPreferenceBodyText(mo, "excelEmbedImages", getDescriptor(7916), "excelEmbedImages");
    }

    /**
     * True only when the system default preference hideEmbedImagesOption is exactly "0"; if the
     * preferences cannot be loaded, a warning is logged and false is returned.
     */
    public boolean isShowEmbedImagesForUser(){
        boolean embedImagesFlag = false;
        try{
            embedImagesFlag = "0".equals(PreferencesMgr.getInstance().getSysDefaultPreferences().getValue("hideEmbedImagesOption") );
        }
        catch (PreferencesException e) {
             Log.logger.logp (Level.WARNING, CLASS_NAME, "isDisplayEmbedImagesForUSer", "Could not obtain system preferences, link information will not be available.", e);
        }
        return embedImagesFlag;
    }

    public void renderDoNotPrompt(MarkupOutput mo) throws UnmodifiableException {
        // Renders nothing when the save-report-properties event is absent.
        WebEvent saveReportPropertiesEvent = getSaveReportPropertiesEvent();
        if (saveReportPropertiesEvent != null) {
            // The checkbox name is the event's own name for argument 3028, so the value is
            // submitted as that event argument.
            String doNotPromptArg = saveReportPropertiesEvent.getArgumentName(3028);
            Tag spanTag = getTagsFactory().newSpanTag();
            // Checked when the options bean's dontPromptAgain value has "1" as its string form.
            HTMLHelper.newInputCheck(doNotPromptArg, "1", "1".equals(String.valueOf(getOptionsBean().getDontPromptAgain())), newNamespaceEncoder()).render(spanTag.getContent());
            HTMLHelper.newInputHidden(doNotPromptArg, "0", newNamespaceEncoder()).render(spanTag.getContent());
            // The label's for attribute points at the checkbox argument name.
            Tag labelTag = spanTag.addChild("label");
            labelTag.setAttribute("for", doNotPromptArg);
            labelTag.addTextChild(getDescriptor(223));
            spanTag.render(mo);
        }
    }

    public void renderExportButton(MarkupOutput mo) {
        // The button and its hidden event fields are rendered only when the save-report-properties
        // event exists.
        WebEvent saveReportPropertiesEvent = getSaveReportPropertiesEvent();
        if (saveReportPropertiesEvent != null) {
            String eventID = String.valueOf(saveReportPropertiesEvent.getID());
            // The submit input is named after the event id and labelled with the same descriptor
            // as the export-section label.
            InputTag inputTag = HTMLHelper.newInputSubmit(eventID, getDescriptor(246), newNamespaceEncoder());

            inputTag.setCssClass("mstrButton");
            if (isDhtml()) {
                // In DHTML mode, a click disables the button and submits the form named by
                // getFormName.
                String personalizationJS = "disableButtonAndSubmit('" + eventID + "', '" + getFormName() + "');";
                if (isSaveNeeded()) {
                    // When the report has unsaved state, the click shows a warning first and
                    // passes the escaped submit script along for it to run; return false stops the
                    // browser from submitting on its own.
                    personalizationJS = "showOfficeEnabledWarning('" + getExportFormatPrefName() + "','exportReportOfficeRefresh','" + eventID + "','" + getFormName() + "','" + JavaScriptHelper.encodeJSCode(personalizationJS) + "' ); return false;";
                }
                inputTag.setAttribute("onClick", personalizationJS);
            }
            inputTag.render(mo);

            // Hidden inputs carry the event and its argument 352 with value 1, so the submit sends
            // them with the form.
            ParameterBuilder uriBuilder = newHiddenInputBuilder();
            uriBuilder.addEventInfo(saveReportPropertiesEvent, 352, 1);
            mo.append(uriBuilder.toString());
        }
    }

    public void renderExportAdminHeaderFooterButton(MarkupOutput mo) {
        // Passes the options bean's event 25013 to the base header/footer button renderer.
        renderCustomHeaderFooterButton(mo, getOptionsBean().getWebEvent(25013));
    }

    public void renderEncodeCSVForExportingToExcel(MarkupOutput mo) {
        // Same checkbox pattern for encodeCSVForExportingToExcel.
        HTMLHelper.newInputCheck("encodeCSVForExportingToExcel", "1", "1".equals(getPreference("encodeCSVForExportingToExcel")), newNamespaceEncoder()).render(mo);
        HTMLHelper.newInputHidden("encodeCSVForExportingToExcel", "0", newNamespaceEncoder()).render(mo);
        renderPreferenceBodyText(mo, "encodeCSVForExportingToExcel", getDescriptor(5850), "encodeCSVForExportingToExcel");
    }

    /**
     * View mode 1 maps to the grids preference and any other mode to the graphs preference; with
     * no report the result is an empty string, which then appears as '' in the generated scripts.
     */
    private String getExportFormatPrefName() {
        String exportFormatPrefName = "";
        if (_rb != null) {
            if (_rb.getViewMode() == 1) {
                exportFormatPrefName = "exportFormatGrids";
            }
            else {
                exportFormatPrefName = "exportFormatGraphs";
            }
        }
        return exportFormatPrefName;
    }

    private boolean isSaveNeeded() {
        try {
            // Save is needed when the report has a positive state id that differs from its
            // instance's saved state id.
            if (_rb.getStateID() > 0 && _rb.getStateID() != _rb.getReportInstance().getSaveStateID()) {
                return true;
            }
        }
        catch (WebBeanException ex) {
            // A failure to read the state is logged, and the method then reports that no save is
            // needed.
            Log.logger.logp (Level.WARNING, CLASS_NAME, "isSaveNeeded", "Error determining report state.", ex);
        }
        return false;
    }

    /**
     * Override to render JavaScript for form element.
     */
    @Override
    public void renderJavascript(MarkupOutput mo) {
        // Base script first; non-DHTML pages get nothing more.
        super.renderJavascript(mo);
        if (!isDhtml()) {
            return;
        }

        Tag scriptTag = getTagsFactory().newScriptTag();
        // These scripts run at page load in this order: the limit variables are declared first, so
        // the handlers that follow can use them.
        if (isShowingOptions()) {
            // JavaScript to validate if the export limits are violated
            scriptTag.addTextChild(generateExportLimitsJavascript());
            // JavaScript to enable/diable PageBy
            scriptTag.addTextChild(generateExpandPagebyJavascript());
            // JavaScript to enable/diable OfficeRefresh
            scriptTag.addTextChild(generateOfficeRefreshJavascript());
            // JavaScript to enable/diable Export Section
            scriptTag.addTextChild(generateExportSectionRefreshJS());
            // JavaScript to enable/diable options according to the exportFormatGrids/Graphs choice
            scriptTag.addTextChild(generateAdjustExportOptionsJavascript());
        } else {
            // The general preferences page only needs the Excel-version enabling script.
            scriptTag.addTextChild(generateExcelVersionJavascript());
        }
        scriptTag.render(mo);
    }

    private String generateExportLimitsJavascript() throws UnmodifiableException, IllegalStateException, IllegalArgumentException {
        // Returns an empty string unless the limit is exceeded, so the variables below exist only
        // when handlers that use them are rendered. isWholeReport is true when exportSection is
        // "1"; maxCells starts at the plain-text limit if the resolved format is plain text,
        // otherwise at the HTML limit. For example, 60,000 cells, exportSection "1", limits 50,000
        // and 100,000 and a plain-text format declare maxCells = maxCellsPlaintext, which is
        // 50,000.
        if (isCellsLimitExceeded()) {
            StringBuffer sf = new StringBuffer();
            boolean isWholeReport = getPreference("exportSection").equals(String.valueOf(1));
            sf.append("    var wholeReportCells = " + _wholeReportCells + ";\n");
            sf.append("    var isWholeReport = " + isWholeReport + ";\n");
            // The limit preferences are written into the script exactly as stored.
            sf.append("    var maxCellsPlaintext = " + getPreference("exportMaxCellsPlainText") + ";\n");
            sf.append("    var maxCellsHTML = " + getPreference("exportMaxCellsHTML") + ";\n");
            sf.append("    var oDivMsg = getObj('" + EXPORT_LIMITS_MESSAGE_DIV_NAME + "');\n");
            if (_selectedExportFormat != null && _selectedExportFormat.isPlainText()) {
                sf.append("    var maxCells = maxCellsPlaintext;\n");
            } else {
                sf.append("    var maxCells = maxCellsHTML;\n");
            }
            sf.append("    removeObj('" + EXPORT_LIMITS_MESSAGE_DIV_NAME + "'); ");
            sf.append("    ");
            sf.append(generateShowHideExportLimitMessage());
            sf.append("\n");
            return sf.toString();
        }
        return "";
    }

    private String generateOfficeRefreshJavascript() {
        // Links the office-refresh checkbox to the metric-values and headers-as-text fields, which
        // go in the third argument.
        return "enableSettings('exportReportOfficeRefresh', null, ['exportMetricValuesAsText','exportHeadersAsText'])" + ";";
    }

    private String generateExportSectionRefreshJS() {
        // A non-numeric exportSection preference leaves the current selection at 1.
        int currentSelection = 1;
        try {
            currentSelection = Integer.parseInt(getPreference("exportSection"));
        }
        catch (NumberFormatException ex) {
            // keep the whole-report selection
        }

        // Passes the office-refresh and page-by checkboxes, the exportSection select, the values 1
        // and 2 with their escaped labels, the value '1' and the current selection. For example, a
        // stored "2" ends the call with '1','2');.
        return "synchronizeExportSection("
         + "['exportReportOfficeRefresh','exportExpandPageByFields'],"
         + "'exportSection', new Array(" + 1 + ","
                                         + 2 + "),"
         + " new Array('"+ JavaScriptHelper.encodeJSCode(getDescriptor(328)) +"','"+ JavaScriptHelper.encodeJSCode(getExportPortionDescriptor()) + "')," + "'1','" + currentSelection + "');";
    }
    private String generateShowHideExportLimitMessage() {
        // Refers by name to wholeReportCells, maxCells, oDivMsg and isWholeReport, so it only
        // works where generateExportLimitsJavascript has declared them.
        return "showHideExportLimitMessage(" + "wholeReportCells, maxCells, oDivMsg, isWholeReport,'" + getSaveReportPropertiesEventID() + "');";
    }

    /**
     * Chooses the label for export-section choice 2 from whether a direct-export child bean is in
     * direct-export mode.
     */
    private String getExportPortionDescriptor() {
        String portionDesc = "";
        DirectExportBean directExportBean = getDirectExportBean();
        if(directExportBean != null && directExportBean.getDirectExport())  {
            portionDesc = getDescriptor(2837);
        }else {
            portionDesc = getDescriptor(329);
        }
        return portionDesc;
    }

    private String generateExpandPagebyJavascript() {
        // Two statements: when the current format preference is Excel-formatted, enable settings
        // tied to the page-by checkbox; then, if that checkbox exists and is checked, select the
        // live-chart checkbox.
        return "if (isExcelFormatting('" + getExportFormatPrefName() + "')) {enableSettings('exportExpandPageByFields', ['exportUseSeparateSheets'], ['exportUseLiveChartGraphs']);}" +
        "if (getCheckbox('exportExpandPageByFields') &&"+
        "getCheckbox('exportExpandPageByFields').checked) selectCheckBox('exportUseLiveChartGraphs');\n";
    }

    private String generateAdjustExportOptionsJavascript() {
        // The initial pass reads whichever format preference the current view shows, matching the
        // radio list rendered in transformBody.
        if (isGraphOptions()){
            return "initializeAvailableExportOptions('exportFormatGraphs');";
        } else {
            return "initializeAvailableExportOptions('exportFormatGrids');";
        }
    }

    private String generateExcelVersionJavascript(){
        // Runs the same enabling function for separate sheets and embed images, each keyed on
        // Excel version value '1'.
        return "enableExcelVersionSettings('exportExcelVersion','exportUseSeparateSheets','1');"+"\n"+
            "enableExcelVersionSettings('exportExcelVersion','excelEmbedImages','1');"+"\n";
    }

    /**
     * Get count of export formats for the report's view mode.
     * @return Int value of count of export formats for the report's view mode.
     */
    @Deprecated
    public int getExportFormatsCount() {
        // Counts ReportBean formats whose view mode string equals the report's view mode; unlike
        // renderExportFormats, it does not check isExportFormatAvailable.
        ReportBean reportBean = getOptionsBean().getReportBean();
        int count = 0;
        if (_exportFormatList != null) {
            for (int i = 0; i < _exportFormatList.size(); i++) {
                ExportFormat exportFormat = (ExportFormat) _exportFormatList.get(i);
                if (exportFormat != null && "ReportBean".equals(exportFormat.getBeanType()) && String.valueOf(reportBean.getViewMode()).equals(exportFormat.getViewMode())) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Get the open export event
     */
    public WebEvent getExportEvent() {
        // The same event number that getExportEventID looks up.
        return getOptionsBean().getWebEvent(3012);
    }

    /**
     * This method is deprecated and is mapped to getSaveReportPropertiesEvent()
     * @return the save report properties event
     * @deprecated use getSaveReportPropertiesEvent() instead
     */
    @Deprecated
    public WebEvent getExportSavePropertiesEvent() {
        // Kept as an alias that returns the same event.
        return getSaveReportPropertiesEvent();
    }

    /**
     * Gets the export limits setting
    */
    public boolean isCellsLimitExceeded() {
        // Reflects the result of initReportProperties; false on the general preferences page and
        // for graph views.
        return _reportExceedsCellLimit;
    }

    public boolean isNotExcel2000(){
        // True unless the application's exportExcelVersion preference equals "1"; a missing
        // context, preferences object or value also gives true.
        if(getAppContext() != null &&
           getAppContext().getPreferences()!= null &&
           getAppContext().getPreferences().getValue("exportExcelVersion") != null ) {
               return !getAppContext().getPreferences().getValue("exportExcelVersion").equals(String.valueOf(1));
        }
        else {
            return true;
        }
    }

    @Override
    protected String getExportEventID() {
        // Returns the event's id as a string; when the event is missing, it logs a warning and
        // returns an empty string.
        WebEvent event = getOptionsBean().getWebEvent(3012);
        if (event != null) {
            return String.valueOf(event.getID());
        }
        else {
            Log.logger.logp (Level.WARNING, CLASS_NAME, "getExportEventID", "Open export event not found");
        }
        return "";
    }
    @Override
    protected String getActionType() {
        // Fixed action type reported to the base options transform.
        return "3";
    }

}
