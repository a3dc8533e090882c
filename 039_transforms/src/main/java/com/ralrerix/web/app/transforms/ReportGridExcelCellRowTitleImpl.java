package com.ralrerix.web.app.transforms;

import com.ralrerix.web.objects.WebTitle;

/**
 * This class has the Report Grid attributes of the RowTitleCell for the Excel
 * transform.
 */
public class ReportGridExcelCellRowTitleImpl extends ReportGridCellRowTitleImpl {

	/**
	 * For reusing, same as generating a new one.
	 */
	@Override
	public void reset() {
		super.reset();
	}

	/**
	 * Initialize the cell with the row title information.
	 */
	@Override
	public void init(TransformContext context, WebTitle webTitle) {
		// The base init runs first, so the text marker is appended to the extra info it set up.
		super.init(context, webTitle);
		addExcelInfo();
	}

	private void addExcelInfo() {
		// Titles only ever get the text marker, never number format info.
		if (isFPTrue("forceHeadersAndTitlesAsTextForExcel")) {
			setExtraInfo(getExtraInfo() + " x:str "); // Excel: text format
		}
	}
}
