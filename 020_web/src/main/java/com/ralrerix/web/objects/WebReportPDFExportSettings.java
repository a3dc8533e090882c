package com.ralrerix.web.objects;

/**
 * The settings of a PDF export of a report: the export mode, the view mode and the custom
 * properties common to every export format.
 */
public interface WebReportPDFExportSettings extends WebReportExportSettings {
}
