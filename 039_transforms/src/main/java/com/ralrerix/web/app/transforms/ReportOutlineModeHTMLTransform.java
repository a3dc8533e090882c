/*
 * Declares a transform with no members of its own, so all its behavior comes unchanged from the
 * inherited outline-mode export transform.
 */
package com.ralrerix.web.app.transforms;

public class ReportOutlineModeHTMLTransform extends AbstractReportOutlineModeExportTransform {
}
