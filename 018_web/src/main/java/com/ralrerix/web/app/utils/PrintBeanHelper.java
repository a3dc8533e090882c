package com.ralrerix.web.app.utils;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Messages;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebGridHeaders;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebReportData;
import com.ralrerix.web.objects.WebResultWindow;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers of the print and export pages: sizes and result window of the report grid, page-by and
 * filter details, the graph error and the date and time printed in headers and footers.
 */
public class PrintBeanHelper {

    private static final String CLASS_NAME = "com.ralrerix.web.app.utils.PrintBeanHelper";

    private PrintBeanHelper() {
    }

    /**
     * @return The number of rows of the report grid, 0 when the report has no data
     */
    public static int getReportTotalRows(ReportBean reportBean) {
        WebReportData data = getReportData(reportBean, "getReportTotalRows");
        return data != null ? data.getGridTotalRows() : 0;
    }

    /**
     * @return The number of columns of the report grid, 0 when the report has no data
     */
    public static int getReportTotalCols(ReportBean reportBean) {
        WebReportData data = getReportData(reportBean, "getReportTotalCols");
        return data != null ? data.getGridTotalColumns() : 0;
    }

    /**
     * @return The number of cells of the report grid
     */
    public static int getTotalReportCells(ReportBean reportBean) {
        return getReportTotalRows(reportBean) * getReportTotalCols(reportBean);
    }

    /**
     * Sets the grid window of the report to collect; a maximum of -1 takes all rows or columns.
     */
    public static void setResultWindow(ReportBean reportBean, int startRow, int startCol, int maxRows, int maxCols) {
        try {
            WebResultWindow resultWindow = reportBean.getReportInstance().getResultWindow();
            resultWindow.setGridStartRow(startRow);
            resultWindow.setGridStartCol(startCol);
            resultWindow.setGridMaxRows(maxRows);
            resultWindow.setGridMaxCols(maxCols);
        } catch (WebBeanException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "setResultWindow", "Error setting the result window", e);
        }
    }

    /**
     * @return true when the report has no page-by headers, or they can't be read
     */
    public static boolean isReportPageByEmpty(ReportBean reportBean) {
        try {
            WebGridHeaders pageHeaders = reportBean.getReportData().getWebReportGrid().getPageHeaders();
            return pageHeaders == null || pageHeaders.size() == 0;
        } catch (WebObjectsException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "isReportPageByEmpty", "Error reading the page-by", e);
        } catch (WebBeanException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "isReportPageByEmpty", "Error reading the page-by", e);
        }
        return true;
    }

    /**
     * Renders the page-by selections of the report with the given style; nothing when the report
     * has no page-by.
     */
    public static void renderPagebyInfo(MarkupOutput output, ReportBean reportBean, String styleName, Messages messages) {
        if (isReportPageByEmpty(reportBean)) {
            return;
        }
        try {
            BeanHelper.addStyle(reportBean, styleName);
            output.append(reportBean.transform(styleName));
        } catch (Exception e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "renderPagebyInfo", "Error rendering the page-by with style " + styleName, e);
        }
    }

    /**
     * Renders the filter details of the report as HTML, lines separated by line breaks.
     */
    public static void renderFilterDetails(MarkupOutput output, ReportBean reportBean, Messages messages) {
        renderFilterDetails(output, reportBean, messages, false, "<BR />", "", "", false);
    }

    /**
     * Renders the filter details of the report.
     *
     * @param output The output
     * @param reportBean The report
     * @param messages The messages of the user
     * @param plainText true to write the text as it is, false to encode it for HTML
     * @param newLine The text written between lines
     * @param prefix The text written before the details
     * @param suffix The text written after the details
     * @param oldStyle true to write the report filter, view filter and limits one by one instead of
     *        the filter details of the report
     */
    public static void renderFilterDetails(MarkupOutput output, ReportBean reportBean, Messages messages, boolean plainText,
            String newLine, String prefix, String suffix, boolean oldStyle) {
        WebReportData data = getReportData(reportBean, "renderFilterDetails");
        if (data == null) {
            return;
        }
        String details;
        if (oldStyle) {
            StringBuilder lines = new StringBuilder();
            String[] parts = { data.getFilterExpressionDescriptor(), data.getFilterExpressionViewDescriptor(),
                    data.getTemplateLimitDescriptor(), data.getTemplateLimitViewDescriptor() };
            for (int i = 0; i < parts.length; i++) {
                if (parts[i] != null && parts[i].length() > 0) {
                    if (lines.length() > 0) {
                        lines.append('\n');
                    }
                    lines.append(parts[i]);
                }
            }
            details = lines.toString();
        } else {
            details = data.getFilterDetails();
        }
        if (details == null) {
            details = "";
        }
        if (!plainText) {
            details = HTMLHelper.encode(details);
        }
        details = details.replace("\r\n", "\n").replace("\n", newLine);
        output.append(prefix);
        output.append(details);
        output.append(suffix);
    }

    /**
     * @return The error the graph of the report reported, "" when there is none
     */
    public static String getErrorInGraphReport(ReportBean reportBean, Messages messages, WebIServerSession session) {
        WebReportData data = getReportData(reportBean, "getErrorInGraphReport");
        String error = data != null ? data.getErrorInGraph() : null;
        return error != null ? error : "";
    }

    /**
     * @return Today's date in the short format of the locale
     */
    public static String getDate(String localeID) {
        return DateFormat.getDateInstance(DateFormat.SHORT, getLocale(localeID)).format(new Date());
    }

    /**
     * @return The current time in the short format of the locale
     */
    public static String getTime(String localeID) {
        return DateFormat.getTimeInstance(DateFormat.SHORT, getLocale(localeID)).format(new Date());
    }

    private static Locale getLocale(String localeID) {
        try {
            return LocaleInfo.getInstance(Integer.parseInt(localeID.trim())).getLocale();
        } catch (RuntimeException e) {
            return Locale.getDefault();
        }
    }

    private static WebReportData getReportData(ReportBean reportBean, String methodName) {
        if (reportBean == null) {
            return null;
        }
        try {
            return reportBean.getReportData();
        } catch (WebBeanException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, methodName, "Error reading the report data", e);
            return null;
        }
    }
}
