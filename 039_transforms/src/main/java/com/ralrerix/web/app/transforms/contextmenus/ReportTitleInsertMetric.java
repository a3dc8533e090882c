/*
 * Parent menu for inserting a metric from a report grid title cell; enabled only when the cell is
 * a title that allows inserting a shortcut metric.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.ReportGridCellTitle;
import com.ralrerix.web.app.transforms.TransformContext;

public class ReportTitleInsertMetric extends AbstractReportCellParentMenu {

	public ReportTitleInsertMetric(Shortcut id) {
		super(id);
	}

	protected boolean isActionEnabled(TransformContext context) {
		return (getCell(context) instanceof ReportGridCellTitle) && (getCell(context).canInsertShortcutMetric());
	}
}
