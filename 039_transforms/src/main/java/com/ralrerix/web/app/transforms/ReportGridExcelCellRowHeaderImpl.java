package com.ralrerix.web.app.transforms;

import com.ralrerix.web.beans.WebBean;
import com.ralrerix.web.objects.WebHeader;

import java.util.Locale;

/**
 * This class has the Report Grid attributes of the RowHeaderCell for the Excel
 * transform.
 */
public class ReportGridExcelCellRowHeaderImpl extends ReportGridCellRowHeaderImpl {

	/**
	 * For reusing, same as generating a new one.
	 */
	@Override
	public void reset() {
		super.reset();
	}

	/**
	 * @param context
	 * @param webHeader
	 */
	@Override
	public void init(TransformContext context, WebHeader webHeader) {
		// The base init runs first, so the Excel marker is appended to the extra info it set up.
		super.init(context, webHeader);
		addExcelInfo(webHeader);
	}

	private void addExcelInfo(WebHeader webHeader) {
		// The text flag takes precedence; number format is skipped even if addExcelFormatInfo is
		// true.
		if (isFPTrue("forceHeadersAndTitlesAsTextForExcel")) {
			setExtraInfo(getExtraInfo() + " x:str "); // Excel: text format
		} else if (isFPTrue("addExcelFormatInfo")) {
			// Retrieve the locale to be able to format properly the numbers
			// inside the template
			WebBean rb = super.getReportBean();
			// Stays null when there is no report bean, and the helper then receives a null locale.
			Locale locale = null;
			if (rb != null) {
				locale = rb.getSessionInfo().getLocale();
			}
			ReportTransformHelper.renderHeaderCellFormat(this, webHeader, locale);
		}
	}
}
