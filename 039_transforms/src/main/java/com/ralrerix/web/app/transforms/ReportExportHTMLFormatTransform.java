/*
 * Adapts the report export transform for HTML output. renderFilterDetails writes the report's
 * filter details as an encoded table row when the export bean asks for them, and applyLineBreak
 * turns CR LF line endings into HTML breaks.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanException;

public class ReportExportHTMLFormatTransform extends
		AbstractReportExportTransform {
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ReportExportHTMLFormatTransform";

	public ReportExportHTMLFormatTransform() {
	}

	/**
	 * Renders the filter details for Html format.
	 */
	public void renderFilterDetails(MarkupOutput out) {
		if (this.getExportBean().getExportFilterDetails()) {

			try {
				String filterDetails = null;
				String openTag = "<TR><TD COLSPAN=\"" + this.colspan
						+ "\">";
				String closeTag = "</TD></TR>";
				// The text is encoded before newlines become <br>, so the tags survive encoding.
				// It is also built before any append, so a failure writes no partial row.
				filterDetails = HTMLHelper.encode(this.getReportBean()
						.getReportData().getFilterDetails()).replace("\n",
						"<br>");
				out.append(openTag);
				out.append(filterDetails);
				out.append(closeTag);
				// An empty spacer row with the same colspan follows the details.
				out.append(openTag);
				out.append(closeTag);
			} catch (IllegalArgumentException e) {
				Log.logger
						.logp(Level.WARNING,
								"com.ralrerix.web.app.transforms.ReportExportHTMLFormatTransform",
								"renderFilterDetails",
								"Could not get report details", e);
			} catch (IllegalStateException e) {
				Log.logger
						.logp(Level.WARNING,
								"com.ralrerix.web.app.transforms.ReportExportHTMLFormatTransform",
								"renderFilterDetails",
								"Could not get report details", e);
			} catch (WebBeanException e) {
				Log.logger
						.logp(Level.WARNING,
								"com.ralrerix.web.app.transforms.ReportExportHTMLFormatTransform",
								"renderFilterDetails",
								"Could not get report details", e);
			}
		}
	}

	/**
	 * Applies the line breaks in the cell data.
	 */
	protected String applyLineBreak(String data) {
		// Only the CR LF pair is replaced, so a lone \n or \r passes through; data must not be
		// null.
		return data.replaceAll("\r\n", "<br/>");
	}
}
