/*
 * Integer codes for the supported export formats, numbered 0 to 12 with no gaps, where 0 stands
 * for an unknown format. A caller that stores or sends a format passes one of these numbers, so an
 * existing value must not be renumbered.
 */
package com.ralrerix.web.app.beans;

/**
 * Contains constants for all supported export formats.</br>
 */
public interface EnumExportFormats
{
    public static final int ExportFormatUnkown = 0;
    public static final int ExportFormatExcelWithPlaintext = 1;
    public static final int ExportFormatCsv = 2;
    public static final int ExportFormatExcelWithFormatting = 3;
    public static final int ExportFormatHtml = 4;
    public static final int ExportFormatPlaintext = 5;
    public static final int ExportFormatDocumentHtml = 6;
    public static final int ExportFormatDocumentExcel = 7;
    /**
     * The four IServer codes, 8 to 11, form their own group, separate from the Excel, CSV and
     * plaintext codes 1, 2, 3 and 5.
     */
    public static final int ExportFormatExcelWithFormattingIServer = 8;
    public static final int ExportFormatExcelWithPlaintextIServer = 9;
    public static final int ExportFormatCsvIServer = 10;
    public static final int ExportFormatPlaintextIServer = 11;
    public static final int ExportFormatFlash = 12;
}
