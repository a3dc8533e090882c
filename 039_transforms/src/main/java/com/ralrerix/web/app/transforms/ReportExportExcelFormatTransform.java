/*
 * Adapts the report export transform for Excel output. initializeProperties reads the export bean
 * once and caches two flags: one for any Excel format and one for outline export. Every later
 * method consults these flags. When the Excel flag is set, getAttributesHTML adds the Office
 * namespaces, renderExcelHeader may emit the worksheet XML block, renderLinesBetweenGridAndGraph
 * pads the gap above the graph, and the initFormalParas methods push Excel settings into the grid,
 * graph and page-by child transforms. initializeProperties must run before those methods, because
 * until then both flags stay false and the output is the plain one.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.TransformInstance;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameters;

import java.util.Map;

public class ReportExportExcelFormatTransform extends AbstractReportExportTransform {
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ReportExportExcelFormatTransform";

    /**
     * Defaults to true, but outline export also needs an Excel format and the check-outline-mode
     * feature, as combined in initializeProperties.
     */
    protected FormalParameter enableExcelOutline = this.addFormalParameter(
            "enableExcelOutline",
            4,
            Boolean.TRUE,
            "This formal parameter determines whether to export outline reports as outline in Excel.");
    /**
     * Defaults to true, but number formatting is only requested of the grid when the export bean
     * also has raw data enabled.
     */
    protected FormalParameter enableExcelNumFormat = this.addFormalParameter(
            "enableExcelNumFormat",
            4,
            Boolean.TRUE,
            "This formal parameter determines whether to enable number formatting for Excel.");
    /**
     * Set only by initializeProperties from the export bean's format, and false until then.
     */
    private boolean _bIsExcel;
    private boolean _bIsExcelOutline;

    public ReportExportExcelFormatTransform() {
    }

    public void initializeProperties() {
        this._bIsExcel = this.getExportBean().getExportFormat().isExcel();
        // Outline mode needs all three conditions at once, so a non-Excel format turns it off even
        // when the parameter is true.
        this._bIsExcelOutline = (this.isTrue(this.enableExcelOutline) && this._bIsExcel && this
                .getExportBean().isFeatureAvailable("check-outline-mode"));
        super.initializeProperties();
    }

    public void renderExcelHeader(MarkupOutput out) {
        // Nothing is written for non-outline exports, so a plain Excel export gets no workbook XML
        // block at all.
        if (this._bIsExcelOutline) {
            // The block sits inside a conditional comment, so browsers treat it as a comment while
            // Excel reads the x: elements whose namespace getAttributesHTML declares.
            out.append(" <!--[if gte mso 9]><xml>\n");
            out.append(" <x:ExcelWorkbook>\n");
            out.append("  <x:ExcelWorksheets>\n");
            out.append("   <x:ExcelWorksheet>\n");
            this.renderWorksheetName(out);
            out.append("    <x:WorksheetOptions>\n");
            // Tells Excel that the outline's summary rows sit above their detail rows.
            out.append("     <x:NoSummaryRowsBelowDetail/>\n");
            out.append("    </x:WorksheetOptions>\n");
            out.append("   </x:ExcelWorksheet>\n");
            out.append("  </x:ExcelWorksheets>\n");
            out.append(" </x:ExcelWorkbook>\n");
            out.append("</xml><![endif]-->\n");
        }

    }

    /**
     * Writes the x:Name element from the report's object name, dropping characters Excel forbids
     * in sheet names and keeping at most 31 characters; for example "Sales: Q1/Q2" becomes "Sales
     * Q1Q2". An empty result, a missing report bean or a WebBeanException all fall back to
     * descriptor 3762, so an element is always written.
     */
    private void renderWorksheetName(MarkupOutput out) {
        StringBuffer validName = new StringBuffer(31);
        Object unused = null;

        int maxSheetNameLength;
        try {
            String excelWorksheetName;
            if (this.getReportBean() != null) {
                excelWorksheetName = this.getReportBean().getObjectName();
                if (excelWorksheetName != null && excelWorksheetName.length() > 0) {
                    maxSheetNameLength = 32;
                    int len = excelWorksheetName.length();

                    // The loop stops once 31 characters are kept, so a long name is cut after
                    // filtering rather than before it.
                    for (int i = 0; i < len && validName.length() < 31; ++i) {
                        char ch = excelWorksheetName.charAt(i);
                        if (!this.isExcelProhibitedCharacter(ch)) {
                            validName.append(ch);
                        }
                    }
                }
            }

            if (validName.length() == 0) {
                out.append("   <x:Name>" + this.getDescriptor(3762) + "</x:Name>");
            } else {
                // Encoding runs after filtering, so characters such as & or < are escaped rather
                // than dropped.
                excelWorksheetName = HTMLHelper.encode(validName.toString());
                out.append("   <x:Name>" + excelWorksheetName + "</x:Name>");
            }
        } catch (WebBeanException e) {
            Log.logger
                    .logp(Level.WARNING,
                            "com.ralrerix.web.app.transforms.ReportExportExcelFormatTransform",
                            "renderWorksheetName",
                            "Error computing worksheet name.", e);
            out.append("   <x:Name>" + this.getDescriptor(3762) + "</x:Name>");
        }

    }

    /**
     * Matches the colon plus, given by character code, backslash, slash, question mark, asterisk
     * and both square brackets.
     */
    private boolean isExcelProhibitedCharacter(char ch) {
        return ch == ':' || ch == 92 || ch == 47 || ch == 63 || ch == 42
                || ch == 91 || ch == 93;
    }

    /**
     * One line is always written. For Excel, blank rows follow to cover 400 units at 12 per row:
     * 400 / 12.0 is 33.33, cast to 33, and the loop from 0 to 33 inclusive adds 34 more, 35 lines
     * in all.
     */
    public void renderLinesBetweenGridAndGraph(MarkupOutput out) {
        this.renderNewLine(out);
        if (this._bIsExcel) {
            int EXCEL_GRAPH_HEIGHT = 400;
            double EM_TO_PT = 12.0D;
            int numberOfHiddenRows = (int) (EXCEL_GRAPH_HEIGHT / EM_TO_PT);

            for (int i = 0; i <= numberOfHiddenRows; ++i) {
                this.renderNewLine(out);
            }
        }

    }

    /**
     * Takes the superclass map and, for Excel only, adds the o and x prefixes used by the header
     * block plus the HTML 4.0 default namespace; other formats get the map unchanged.
     */
    public Map getAttributesHTML() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger
                    .entering("com.ralrerix.web.app.transforms.ReportExportExcelFormatTransform",
                            "getAttributesHTML");
        }

        Map attributesHTML = super.getAttributesHTML();
        if (this._bIsExcel) {
            attributesHTML.put("xmlns:o",
                    "urn:schemas-microsoft-com:office:office");
            attributesHTML.put("xmlns:x",
                    "urn:schemas-microsoft-com:office:excel");
            attributesHTML.put("xmlns", "http://www.w3.org/TR/REC-html40");
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger
                    .exiting("com.ralrerix.web.app.transforms.ReportExportExcelFormatTransform",
                            "getAttributesHTML", attributesHTML);
        }

        return attributesHTML;
    }

    /**
     * Runs after the superclass setup, so for any parameter both set, the value here wins. Each
     * setting is guarded by containsFormalParameter, so a grid transform that does not declare a
     * parameter is left as it is rather than failing.
     */
    protected void initFormalParasForGridTransform(TransformInstance instance) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger
                    .entering("com.ralrerix.web.app.transforms.ReportExportExcelFormatTransform",
                            "initFormalParasForGridTransform", instance);
        }

        super.initFormalParasForGridTransform(instance);
        FormalParameters formalParas = instance.getTransform().getFormalParams();
        if (this._bIsExcel) {
            if (this.getExportBean().getExportHeadersAsText() && formalParas
                    .containsFormalParameter("forceHeadersAndTitlesAsTextForExcel")) {
                formalParas
                        .getFormalParameter(
                                "forceHeadersAndTitlesAsTextForExcel")
                        .setValue(Boolean.TRUE);
            }

            if (this.getExportBean().getExportMetricValuesAsText() && formalParas
                    .containsFormalParameter("forceMetricValuesAsTextForExcel")) {
                formalParas
                        .getFormalParameter(
                                "forceMetricValuesAsTextForExcel")
                        .setValue(Boolean.TRUE);
            }

            if (this._bIsExcelOutline && formalParas
                    .containsFormalParameter("addExcelOutlineInfo")) {
                formalParas.getFormalParameter("addExcelOutlineInfo")
                        .setValue(Boolean.TRUE);
                // The outline state is copied only when it is non-empty, so an empty string leaves
                // the grid's own default in place.
                if (formalParas
                        .containsFormalParameter("outlineModeState") && this
                        .getExportBean().getOutlineModeState()
                        .length() > 0) {
                    formalParas
                            .getFormalParameter("outlineModeState")
                            .setValue(this.getExportBean()
                                    .getOutlineModeState());
                }
            }

            // Number formatting needs the parameter and raw data enabled together; if either is
            // off, the grid keeps its default.
            if (this.isTrue(this.enableExcelNumFormat) && this
                    .getExportBean().getRawDataEnabled() && formalParas
                    .containsFormalParameter("addExcelFormatInfo")) {
                formalParas.getFormalParameter("addExcelFormatInfo")
                        .setValue(Boolean.TRUE);
            }

            // For Excel the CSS path is blanked and the debug flags are zeroed whenever the grid
            // declares them, whatever the export bean settings.
            if (formalParas.containsFormalParameter("cssPathParameter")) {
                formalParas.getFormalParameter("cssPathParameter")
                        .setValue("");
            }

            if (formalParas.containsFormalParameter("debugFlags")) {
                formalParas.getFormalParameter("debugFlags").setValue(
                        Integer.valueOf(0));
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger
                    .exiting("com.ralrerix.web.app.transforms.ReportExportExcelFormatTransform",
                            "initFormalParasForGridTransform");
        }

    }

    /**
     * For Excel this only resets debugFlags to 0; graph transforms get no other Excel-specific
     * settings here.
     */
    protected void initFormalParasForGraphTransform(TransformInstance instance) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger
                    .entering("com.ralrerix.web.app.transforms.ReportExportExcelFormatTransform",
                            "initFormalParasForGraphTransform", instance);
        }

        super.initFormalParasForGraphTransform(instance);
        FormalParameters formalParas = instance.getTransform().getFormalParams();
        if (this._bIsExcel && formalParas
                .containsFormalParameter("debugFlags")) {
            formalParas.getFormalParameter("debugFlags").setValue(
                    Integer.valueOf(0));
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger
                    .exiting("com.ralrerix.web.app.transforms.ReportExportExcelFormatTransform",
                            "initFormalParasForGraphTransform");
        }

    }

    /**
     * As in the graph case, for Excel only debugFlags is zeroed, after the superclass setup.
     */
    protected void initFormalParasForPageByTransform(
            TransformInstance instance) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger
                    .entering("com.ralrerix.web.app.transforms.ReportExportExcelFormatTransform",
                            "initFormalParasForPageByTransform",
                            instance);
        }

        super.initFormalParasForPageByTransform(instance);
        FormalParameters formalParas = instance.getTransform().getFormalParams();
        if (this._bIsExcel && formalParas
                .containsFormalParameter("debugFlags")) {
            formalParas.getFormalParameter("debugFlags").setValue(
                    Integer.valueOf(0));
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger
                    .exiting("com.ralrerix.web.app.transforms.ReportExportExcelFormatTransform",
                            "initFormalParasForPageByTransform");
        }

    }
}
