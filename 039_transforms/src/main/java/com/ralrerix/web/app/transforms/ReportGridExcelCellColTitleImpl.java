package com.ralrerix.web.app.transforms;

import com.ralrerix.web.objects.WebTitle;

/**
 * This class has the Report Grid attributes of the ColTitleCell for the Excel
 * transform.
 */
public class ReportGridExcelCellColTitleImpl extends ReportGridCellColTitleImpl {

	/**
	 * For reusing, same as generating a new one.
	 */
	@Override
	public void reset() {
		super.reset();
	}

	/**
	 * Initialize the cell with the column title information.
	 */
	@Override
	public void init(TransformContext context, WebTitle webTitle) {
		// The base init runs first, so the text marker is appended to the extra info it set up.
		super.init(context, webTitle);
		addExcelInfo();
	}

	private void addExcelInfo() {
		// Titles only ever get the text marker; unlike headers, there is no number format branch.
		if (isFPTrue("forceHeadersAndTitlesAsTextForExcel")) {
			setExtraInfo(getExtraInfo() + " x:str "); // Excel: text format
		}
	}
}
