package com.ralrerix.web.app.transforms;

/**
 * The following transform creates an HTML export of a grid.
 */
public class ReportGridHTMLTransform extends AbstractReportGridExportTransform {
}
