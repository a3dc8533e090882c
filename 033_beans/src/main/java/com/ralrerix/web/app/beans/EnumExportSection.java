package com.ralrerix.web.app.beans;

/**
 * Contains constants for all supported export sections.</br>
 */
public interface EnumExportSection
{
    /**
     * Section codes start at 1.
     */
    public static final int ExportSectionWholeReport = 1;
    public static final int ExportSectionPortionDisplayed = 2;
}
