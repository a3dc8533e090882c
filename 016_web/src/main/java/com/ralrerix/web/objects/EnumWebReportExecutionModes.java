package com.ralrerix.web.objects;

/**
 * Enumeration that contains execution modes that can be specified when executing a report using the
 * {@link com.ralrerix.web.objects.WebObjectsFactory#getReport(int, String)} function. The
 * execution mode determines how a report is processed.
 */

public interface EnumWebReportExecutionModes
{

    /**
     * This flag indicates that a report should be executed in the default, that is normal mode.
     */
    public static final int REPORT_MODE_DEFAULT = 0x0001;
    /**
     * This flag indicates that a report should be executed in a mode that is suitable to produce
     * PDF.
     */
    public static final int REPORT_MODE_PDF = 0x0002;
    /**
     * This flag indicates that a report should be executed in a mode that is suitable to produce
     * execution results in excel format.
     */
    public static final int REPORT_MODE_EXCEL = 0x0003;
    /**
     * This flag indicates that a report should be executed in a mode that is suitable to produce
     * plain text.
     */
    @Deprecated
    public static final int REPORT_MODE_CSV = 0x0004;
    /**
     * This flag indicates that a report should be executed in a mode that is suitable to produce
     * plain text.
     */
    public static final int REPORT_MODE_PLAIN_TEXT = 0x0004;
    /**
     * This flag indicates that a report should be executed in a mode that is suitable to produce
     * flash.
     */
    public static final int REPORT_MODE_FLASH = 0x0005;
}
